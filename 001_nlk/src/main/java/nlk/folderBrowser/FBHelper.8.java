package nlk.folderBrowser;

import core.base.Core;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.tree.TreePath;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.event.resourceManager.CopyResourceEvt;
import nlk.event.resourceManager.CopyResourceRepEvt;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapSettings;
import nlk.util.CopyUtils;
import nlk.util.FolderFetcher;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.UserInfo;

/**
 * Helper class for the FolderBrowser that encapsulates operations such as
 * saving, copying and reading resources, creating folders and keeping the
 * tree view state.
 * <p>
 * The operations are mostly event posting and reply processing operations
 * which are coordinated by the EventSynchronizer.
 */
public class FBHelper
{
    protected Core _core;
    protected FolderBrowserMod _folderBrowserMod;
    protected FolderBrowserWnd _folderBrowserWnd;
    private
    FolderBrowserWnd _FBModFBWndRef = null;  // used to save _folderBrowserMod._folderBrowserWnd while it is replaced
    private FolderFetcher  _folderFetcher;
    private  static I18N _i18N;
    private boolean _overwriteYesToAll;
    private CMapSettings _cmapSettings;

    /**
     * Overload of saveResource that takes a resource instead of a url as an argument
     */
    protected ResourceInfo saveResource (
     ObjectId serverId,
     ObjectId folderId,
     ResourceInfo ri,
     Resource res,
     boolean overwrite,
     CoreProgressDialog dlg, String path, boolean isPartOfMultipleSave)  throws Exception
    {
    	SaveResourceEvt sre = new SaveResourceEvt (
    				_folderBrowserMod,
    				serverId,
    				folderId,
    				ri,
    				"guest","guest",
    				res,
    				dlg, overwrite
    				);
    	return saveResource(sre, path, isPartOfMultipleSave);
    }

    protected ResourceInfo saveResource (
            ObjectId serverId,
            ObjectId folderId,
            ResourceInfo ri,
            URL url,
            boolean overwrite,
            CoreProgressDialog dlg, String path, boolean isPartOfMultipleSave)  throws Exception
       {
    	   return saveResource(serverId, folderId, ri, "", url, overwrite, dlg, path, isPartOfMultipleSave);
       }

    protected ResourceInfo saveResource (
        ObjectId serverId,
        ObjectId folderId,
        ResourceInfo ri,
        String partName, 
        URL url,
        boolean overwrite,
        CoreProgressDialog dlg, String path, boolean isPartOfMultipleSave)  throws Exception
    {
    	SaveResourceEvt sre = new SaveResourceEvt (
    			_folderBrowserMod,
    			serverId,
    			folderId,
    			ri,
    			partName,
    			"guest","guest",
    			url,
    			dlg, overwrite
    			);
    	return saveResource(sre, path, isPartOfMultipleSave);

    }

    /**
     * Posts sre, blocks until its single reply arrives, and resolves a name clash by asking the
     * user. On a confirmed overwrite it calls itself again with the same event. The ACL helper
     * stored on the event by the first call is reused by the retry rather than built again.
     */
    protected ResourceInfo saveResource (SaveResourceEvt sre, String path,  boolean isPartOfMultipleSave) throws Exception {
    	ResourceInfo resInfo = null;
    	    		boolean isTemporaryMap = (sre.getTrans("tempEmptyCmap") != null);
    	    		// a temporary map ignores the yes to all choice
    	    	   	if ((!isTemporaryMap) && isPartOfMultipleSave && _overwriteYesToAll)
    	    		{
    	    			sre._overwrite = true;
    	    		}
    	    		// prepare the acl exception helper
    	    		// it allows the user to respond to denied permissions
    	    		if (sre.getTrans("acl.xcp.helper")==null) {
    		    		// An empty path keeps the permission message from receiving a null
    		    		// argument.
    		    		if (path == null) {
    		    			path = "";
    		    		}
    		    		sre.putTrans("acl.xcp.helper", new ACLXcpHelper(
    		    																_i18N.getString(
    		    																					"writeResourcesPermForFolder", new String[]{path}
    		    																	)
    		    															)
    		    					);
    	    		}

    		        EventSynchronizer eventSync = new EventSynchronizer (_core, _folderBrowserMod);
    		        eventSync.reset ();
    		        eventSync.addEventToPost (sre);
    		        eventSync.addExpectedReplyEvent (new SaveResourceRepEvt ());
    		        eventSync.setNrExpectedReplies (1);
    		        eventSync.setTimeout (-1);              // serverResponse timeout
    		        eventSync.setBypassInterceptors (true);
    		        eventSync.go (0L, 17);  // post the event while blocking current thread until a reply event arrives
    		        SaveResourceRepEvt saveResRep = (SaveResourceRepEvt) eventSync.getReplyEvent ();
    			if (saveResRep == null)
    			{
    				throw new NullPointerException("FBHelper::saveResource:saveResRep = null!");
    			}
    			if (saveResRep._exception != null)
    			{
    				// a resource with the same name exists: ask the user whether to overwrite it
    				if (saveResRep._exception.getCode()==37)
    				{
    					String options[];
    					int defaultOption;
    			        // Both branches make the default the "no" entry: index 2 of four options,
    			        // or index 1 of two. With only two options, an index of 3 can never come
    			        // back, so the cancel branch is reachable only in a multiple save.
    			        if (isPartOfMultipleSave) {
    			        	options =
    		        			   new String[] {
    		        					   _i18N.getString("yes"),
    		        					   _i18N.getString("yesToAll"),
    		        					   _i18N.getString("no"),
    		        					   _i18N.getString("cancel")
    		        	       		};
    			        	defaultOption = 2;
    			        } else {
    			        	options =
    		        			   new String[] {
    		        					   _i18N.getString("yes"),
    		        					   _i18N.getString("no")
    		        	       		};

    		        	defaultOption = 1;
    			        }

    	           	    CoreProgressDialog.setEnableDelayedDialogs(false);  // no delayed progress dialogs while asking the user
    	           		try {
        	           		int optSelected;
    			           	while(true) {
    			           		optSelected = CoreOptionPane.showMessage(
				            					_folderBrowserMod._folderBrowserWnd,
				            					_i18N.getString("duplicateResourceNameTitle"),
				            					_i18N.getString(
				            										"duplicateResourceNameText",
				            										new String[] {
				            											sre._resourceInfo.getResourceName()+
				            											MIMETypeFileInfoMapper.getFileExtension(
				            																						sre._resourceInfo.getResourceMIMETypeRef()
				            																						),
				            											path
				            										}
				            								),
				            					options,
				            					options[defaultOption]
				            					);
        	   					// A result of -1 is treated like the default, which declines the
        	   					// overwrite.
        	   					if (optSelected == -1) optSelected = defaultOption;
				            	if (optSelected == 3) {  // cancel was selected, ask confirmation
				    		           String cancelOptions[] = {_i18N.getString("yes"), _i18N.getString("no")};
				    		           int cancelOptSelected = CoreOptionPane.showMessage(
				    									_folderBrowserMod._folderBrowserWnd,
				    									_i18N.getString("cancelConfirmTitle"),
				    									_i18N.getString("cancelConfirmTxt"),
				    									cancelOptions,
				    									cancelOptions[1]
				    									);
				    		           	// If the user backs out of the cancel, the loop shows the
				    		           	// duplicate-name prompt again. Confirming ends the save
				    		           	// with an exception whose message is "cancelSelected",
				    		           	// distinct from the server's own exception.
				    		           	if (cancelOptSelected == 0) // user indeed selected cancel
				    		           	{
				    		           		throw new Exception("cancelSelected");
				    		           	}

				            	} else {
				            		break;
				            	}

			           		}
			           			
				            	// Declining rethrows the server's exception unchanged, so the
				            	// caller sees the original name-clash error.
				            	if (optSelected==defaultOption)
				            	{
				            		throw saveResRep._exception;
				            	}
				            	// In a single save, index 1 is the default and has already thrown
				            	// above, so only "yes to all" in a multiple save sets this flag.
				            	// For a temporary map the flag is still set and applies to later
				            	// non-temporary parts.
				            	if (optSelected == 1) _overwriteYesToAll = true;
				            	// a temporary map is not overwritten
	            				if (isTemporaryMap) {
									// A temporary map is never overwritten. Even after a "yes",
									// the caller receives null instead of a ResourceInfo.
									return null;
	            				} else {
	       		            		sre._overwrite = true;
	       		            		// The retry runs inside this try, so delayed progress dialogs
	       		            		// stay off while it is posted. The finally turns them back on
	       		            		// whether the retry returns or throws.
	       		            		return saveResource(sre, path, isPartOfMultipleSave);
	            				}
    	           		}
    	           		finally
    	           		{
    	           			CoreProgressDialog.setEnableDelayedDialogs(true);
    	           		}
    				} else {
    					throw saveResRep._exception;

    				}
    			}
    			// get resource info associated with created/updated data
    			else
    			{
                    resInfo = saveResRep._resourceInfo;
                }
    		return resInfo;
    }

    /**
     * Copies a resource on the server. Returns the ResourceInfo object corresponding to the copied
     * resource object. Resources with duplicate names are handled
     * by prompting the user or by overwriting the existing resource if overwrite is set to YES TO ALL.
     */
    protected ResourceInfo copyResource (
    		CopyResourceEvt cre, String path,boolean isPartOfMultipleSave) throws Exception
    {
    	ResourceInfo resInfo = null;
       	if (isPartOfMultipleSave && _overwriteYesToAll)
    		{
    			cre._overwrite = true;
    		}
    	// copyResourceNode stores its own helper before calling this method, so this branch only
    	// runs for events built elsewhere.
    	if (cre.getTrans("acl.xcp.helper")==null) {
    		String srcPath = cre._srcPath;
    		if (srcPath == null) {
    			srcPath = "";
    		} else {
				// Keeps only the parent part of the path. With "/" as separator, "a/b/c" becomes
				// "a/b". A path with no separator, or whose only separator is at index 0, is used
				// whole.
				int idx = srcPath.lastIndexOf(java.io.File.separator);
    			if (idx>0) {
    				srcPath = srcPath.substring(0, idx);
    			}

    		}
    		// An explicit path wins, and it is used as given. Only when it is null is the
    		// destination derived from the event's destination path, in the same way as the
    		// source.
    		String dstPath = path;
    		if (dstPath == null) {
    			
        		dstPath = cre._dstPath;
        		if (dstPath == null) {
        			dstPath = "";
        		} else {
    				int idx = dstPath.lastIndexOf(java.io.File.separator);
        			if (idx>0) {
        				dstPath = dstPath.substring(0, idx);
        			}

        		}
    		}
    		cre.putTrans("acl.xcp.helper", new CopyMoveResourceACLXcpHelper(
    													cre._srcServerId,
    													cre._srcFolderId,
    													srcPath,
    													cre._dstServerId,
    													cre._dstFolderId,
    													dstPath
    						)
    			);
    		}

        EventSynchronizer eventSync = new EventSynchronizer (_core, _folderBrowserMod);
        eventSync.reset ();
        eventSync.addEventToPost (cre);
        eventSync.addExpectedReplyEvent (new CopyResourceRepEvt ());
        eventSync.setNrExpectedReplies (1);
        eventSync.setTimeout (-1);              // serverResponse timeout
        eventSync.go (0L, 17);  // post the event while blocking current thread until a reply event arrives
        CopyResourceRepEvt copyResRep = (CopyResourceRepEvt) eventSync.getReplyEvent ();
		if (copyResRep == null)
		{
			throw new NullPointerException("FBHelper::copyResource:copyResRep = null!");
		}
		if (copyResRep._exception != null)
		{
			// a resource with the same name exists: ask the user whether to overwrite it
			if (copyResRep._exception.getCode()==37)
			{
				String options[];
				int defaultOption;
		        if (isPartOfMultipleSave) {
		        	options =
	        			   new String[] {
	        					   _i18N.getString("yes"),
	        					   _i18N.getString("yesToAll"),
	        					   _i18N.getString("no"),
	        					   _i18N.getString("cancel")
	        	       		};
		        	defaultOption = 2;
		        } else {
		        	options =
	        			   new String[] {
	        					   _i18N.getString("yes"),
	        					   _i18N.getString("no")
	        	       		};

	        	defaultOption = 1;
		        }

	           	    CoreProgressDialog.setEnableDelayedDialogs(false);  // no delayed progress dialogs while asking the user
	           		try {
    	           		int optSelected;
			           	while(true) {
			           		optSelected = CoreOptionPane.showMessage(
			            					_folderBrowserMod._folderBrowserWnd,
			            					_i18N.getString("duplicateResourceNameTitle"),
			            					_i18N.getString(
			            										"duplicateResourceNameText",
			            										new String[] {
			            											cre._dstResourceInfo.getResourceName()+
			            											MIMETypeFileInfoMapper.getFileExtension(
			            																						cre._dstResourceInfo.getResourceMIMETypeRef()
			            																						),
			            											path
			            										}
			            								),
			            					options,
			            					options[defaultOption]
			            					);
			            	// Dialog handling matches saveResource: -1 means the default "no", 3
			            	// can only come back in a multiple copy, and declining rethrows the
			            	// server's exception.
			            	if (optSelected == -1) optSelected = defaultOption;
			            	if (optSelected == 3) {  // cancel was selected, ask confirmation
			    		           String cancelOptions[] = {_i18N.getString("yes"), _i18N.getString("no")};
			    		           int cancelOptSelected = CoreOptionPane.showMessage(
			    									_folderBrowserMod._folderBrowserWnd,
			    									_i18N.getString("cancelConfirmTitle"),
			    									_i18N.getString("cancelConfirmTxt"),
			    									cancelOptions,
			    									cancelOptions[1]
			    									);
			    		           	if (cancelOptSelected == 0) // user indeed selected cancel
			    		           	{
			    		           		throw new Exception("cancelSelected");
			    		           	}

			            	} else {
			            		break;
			            	}

		           		}	
	            	
	            	if (optSelected==defaultOption)
	            	{
	            		throw copyResRep._exception;
	            	}
	            	if (optSelected == 1) _overwriteYesToAll = true;
		            // The retry posts the same event, now with overwrite set. Its ACL helper is
		            // already present, so it is not rebuilt.
		            cre._overwrite = true;
	            	return copyResource(cre, path, isPartOfMultipleSave);
	           		}
	           		finally
	           		{
	           			CoreProgressDialog.setEnableDelayedDialogs(true);
	           		}
			} else {
				throw copyResRep._exception;

			}
		}
		// get resource info associated with created/updated data
		else
		{
            resInfo = copyResRep._resourceInfo;
        }
		return resInfo;
    }


    /**
     * Retrieves a ResourceReader for reading the data of a resource (or one of its parts)
     * from the server.
     */
	protected ResourceReader getResourceReader(ObjectId serverId,
											   ObjectId folderId,
											   ObjectId resourceId,
											   CoreProgressDialog dlg) throws Exception{
		// Delegates with an empty part name.
		return getResourceReader(serverId, folderId, resourceId, "", dlg);
	}
	protected ResourceReader getResourceReader(ObjectId serverId,
			   ObjectId folderId,
			   ObjectId resourceId,
			   String partName,
			   CoreProgressDialog dlg) throws Exception
	{
		return _folderFetcher.getResourceReader(serverId, folderId, resourceId, partName, dlg);
	}

    /**
     * Copies the resource associated with a ResourceNode into the folder of parentRI.
     * A copy into the same folder gets a generated duplicate name.
     */
    private ResourceInfo copyResourceNode (ResourceNode resourceNode, ResourceInfo parentRI,
    						String path, CoreProgressDialog dlg, boolean isPartOfMultipleCopy ) throws Exception
    {
		ResourceInfo ri = resourceNode._resourceInfo;

		if (dlg != null)
		{
			Object args[] = { ri.getResourceName() +
								 MIMETypeFileInfoMapper.getFileExtension(ri.getResourceMIMETypeRef())
							};
			dlg.updateLowerMessage(_i18N.getString("copyingResource", args));
		}
		String resourceName = ri.getResourceName();
		// The source lies in the target folder exactly when the target's resource id equals the
		// source's cached project id. Only then is a new name needed, because otherwise the copy
		// would clash with its own source.
		if (parentRI.getResourceId().equals(ri.getCachedProjectId()))
		{
			resourceName = generateDuplicateNameForResource (resourceNode);
		}
		ResourceInfo newRi = CopyUtils.cloneResourceInfoForCopy(ri);
		// The new name is set on the object returned by cloneResourceInfoForCopy, not on ri.
		newRi.setResourceName(resourceName);
		ObjectId  serverId = parentRI.getCachedServerId();
		ObjectId  folderId = parentRI.getResourceId();

		//  Create CopyResourceEvt object using the information we have
		CopyResourceEvt cre = new CopyResourceEvt (
			_folderBrowserMod, // sourceRef
			ri.getCachedServerId(),
			ri.getCachedProjectId(),
			ri.getResourceId(),
			"guest","guest",
            serverId,
            folderId,
			newRi,
			"guest","guest",
			dlg);
		// Storing the helper here means copyResource will not derive source and destination paths
		// from the event. The source path shown is always empty.
		cre.putTrans("acl.xcp.helper", new CopyMoveResourceACLXcpHelper(
				ri.getCachedServerId(),
				ri.getCachedProjectId(),
				"",
				serverId,
				folderId,
				path
				));

		ResourceInfo retResInfo = copyResource(cre, path, isPartOfMultipleCopy);

		return retResInfo;
    }

    /**
     * Generates the default name for a ResourceNode that is being duplicated
     */
    protected String generateDuplicateNameForResource(ResourceNode resourceNode)
    {
		ResourceInfo ri = (ResourceInfo) resourceNode.getResourceInfo();
		// Every sibling must be a FolderNode or a ResourceNode, otherwise the cast fails. The node
		// itself is among the siblings, but its own name only blocks a candidate if it already has
		// a "copy of" form.
		Enumeration siblings = resourceNode.getParent().children();
		Vector siblingNames = new Vector();
		while (siblings.hasMoreElements())
		{
			ViewNode sibling = (ViewNode) siblings.nextElement();
			ResourceInfo siblingRI;
			if (sibling instanceof FolderNode)
			{
				siblingRI = ((FolderNode) sibling).getResourceInfo();
			}
			else
			{
				siblingRI = ((ResourceNode) sibling).getResourceInfo();
			}

			// Only siblings of the same MIME type count, since names are compared without
			// extension. A resource of another type with the same name does not force a number.
			if (siblingRI.getResourceMIMETypeRef().equals(ri.getResourceMIMETypeRef()))
			{
				siblingNames.addElement(siblingRI.getResourceName());
			}
		}
		String duplicateName;
		String resourceName = ri.getResourceName();
		int duplicates = 1;
		Object args[] = { resourceName };
		duplicateName = _i18N.getString("copyOf", args);
		// Tries the copyOf name first, then copyOfNum with 2, 3 and so on. If both copyOf(X) and
		// copyOfNum(2, X) are taken, the result is copyOfNum(3, X).
		while (siblingNames.contains(duplicateName))
		{
			duplicates++;
			String dupStr = ""+duplicates;
			Object args2[] = { dupStr,  resourceName };
			duplicateName = _i18N.getString("copyOfNum", args2);
		}
		return duplicateName;
    }

    /**
     * Generates the default name for a resource that is being duplicated
     */
    protected String generateDuplicateNameForResource(ResourceInfo ri)
    {
    	try
    	{
			// Same rule as the ResourceNode version, but the siblings come from the server's
			// folder listing instead of the tree.
			Vector siblings = _folderFetcher.getFolderTOC(ri.getCachedServerId(), ri.getCachedProjectId(),"guest","guest",null);
			Vector siblingNames = new Vector();
			Iterator siblingsIt = siblings.iterator();
			while (siblingsIt.hasNext())
			{
				ResourceInfo siblingRI = (ResourceInfo) siblingsIt.next();
				if (siblingRI.getResourceMIMETypeRef().equals(ri.getResourceMIMETypeRef()))
				{
					siblingNames.addElement(siblingRI.getResourceName());
				}
			}
			String duplicateName;
			String resourceName = ri.getResourceName();
			int duplicates = 1;
			Object args[] = { resourceName };
			duplicateName = _i18N.getString("copyOf", args);
			while (siblingNames.contains(duplicateName))
			{
				duplicates++;
				String dupStr = ""+duplicates;
				Object args2[] = { dupStr,  resourceName };
				duplicateName = _i18N.getString("copyOfNum", args2);
			}
			return duplicateName;
    	}
    	catch (Exception xcp)
    	{
    		xcp.printStackTrace();
    		// Any failure, including the listing, falls back to the unchanged name, which may then
    		// clash with the original.
    		return ri.getResourceName();
    	}
    }
    /**
     * Creates a new folder by posting an event and waiting for its reply.
     */
    protected ResourceInfo createFolder (
        String name,
        String description,
        Vector keywords,
        boolean isKnowledgeModel,
        ObjectId serverId,
        ObjectId projectId) throws Exception
    {
        return createFolder(name, description, keywords, isKnowledgeModel, serverId, projectId, null);
    }

    /**
     * Creates a new folder by posting an event and waiting for its reply.
     * projectAclInfo, if not null, contains the initial acl to be used with the newly
     * created project.
     */
    protected ResourceInfo createFolder (
        String name,
        String description,
        Vector keywords,
        boolean isKnowledgeModel,
        ObjectId serverId,
        ObjectId projectId,
        ProjectAclInfo projectAclInfo) throws Exception
    {
    	return createFolder(name,  description,
                			keywords,  isKnowledgeModel,
                			serverId,  projectId, projectAclInfo, 0, null, null);
    }
    /**
     * Creates a new folder by posting an event and waiting for its reply.
     * projectAclInfo, if not null, contains the initial acl to be used with the newly
     * created project.
     * logicalCopyOrMove, srcFolderRef and srcPathWithName describe a source folder
     * whose contents are copied or moved to the new folder.
     */
    protected ResourceInfo createFolder (
        String name,
        String description,
        Vector keywords,
        boolean isKnowledgeModel,
        ObjectId serverId,
        ObjectId projectId,
        ProjectAclInfo projectAclInfo,
        int logicalCopyOrMove,
        ResourceReference srcFolderRef,
        String srcPathWithName) throws Exception
    {
    	UserInfo userInfo = UserInfo.getUserInfo(_cmapSettings);
    	// Creator and owner are both the current user's name, or empty strings when no user info
    	// is available.
    	String creator = "", owner = "";
        if (userInfo != null) {
        	creator = userInfo.getName();
        	owner = userInfo.getName();
        }
        String account = "guest", password = "guest";
    	CreateFolderEvt event = new CreateFolderEvt (
            _folderBrowserMod, // sourceRef
            serverId,
            projectId,
            name,
            description,
            keywords,
            creator, // creator
            owner, // owner
            projectAclInfo,
            account,password,
            null, // transactions
            isKnowledgeModel,
            logicalCopyOrMove,
            srcFolderRef,
            srcPathWithName
            );
        EventSynchronizer eventSync = new EventSynchronizer (_core, _folderBrowserMod);
        // Unlike the save and copy paths, reset() is not called and interceptors are not bypassed
        // before posting.
        eventSync.addEventToPost (event);
        eventSync.addExpectedReplyEvent (new CreateFolderRepEvt ());
        eventSync.setNrExpectedReplies (1);
        eventSync.setTimeout (-1);
        eventSync.go(0L, 17);
        CreateFolderRepEvt repEvent = (CreateFolderRepEvt) eventSync.getReplyEvent ();
        if (repEvent == null)
        {
            throw new NullPointerException("FBHelper::createFolder:CreateFolderRepEvt");
        }

        if (repEvent._exception != null)
        {
            throw repEvent._exception;
        }
        else
        {
            return repEvent._resourceInfo;
        }
    }

    /**
     * Removes the resource described by resourceInfo from the server.
     * The user is notified in case the removal was unsuccessful.
     */
   protected void removeViewNode(ObjectId viewNodeId, ResourceInfo resourceInfo)
   {
   	   		// The removal error and any failure while showing it are both caught, so neither
   	   		// reaches the caller.
   	   		try
   	   		{
   	   		_folderFetcher.removeResource(
	   	   		resourceInfo.getCachedServerId(),
	   	   		resourceInfo.getCachedProjectId(),
			   resourceInfo.getResourceId(),
			      "guest",
			      "guest",
			      null);

   	   		}
   	   		catch (Exception xcp)
   	   		{
   	   			try
   	   			{
					showException(
						_i18N.getString ("deleteResourceErrorTitle"),
						_i18N.getString ("deleteResourceErrorText",
							new String[] {
								resourceInfo.getResourceName()
							}),
						xcp,
						true);
   	   			}
   	   			catch (Exception e)
				{
					// ignored
				}
			}

    }

    private class ExpandedNodes implements Serializable
    {
        public ExpandedNodes()
        {
            _myViewExpandedNodes = null;
            _placesViewExpandedNodes = null;
            _myViewSelectionPath = null;
            _placesViewSelectionPath = null;
        }

        public ExpandedNodes (Vector myViewExpNodes, Vector myViewSelPath, Vector placesViewExpNodes, Vector placesViewSelPath)
        {
            _myViewExpandedNodes = myViewExpNodes;
            _myViewSelectionPath = myViewSelPath;
            _placesViewExpandedNodes = placesViewExpNodes;
            _placesViewSelectionPath = placesViewSelPath;
        }
        /**
         * Serialization method for the expanded node state
         */
        private void writeObject(java.io.ObjectOutputStream out)
             throws IOException
        {
            // Fields are written in this order, not declaration order, and readObject must read
            // them back in the same order. Since defaultWriteObject is not called, only these four
            // vectors reach the stream, and the enclosing FBHelper does not.
            out.writeObject(_myViewExpandedNodes);
            out.writeObject(_myViewSelectionPath);
            out.writeObject(_placesViewExpandedNodes);
            out.writeObject(_placesViewSelectionPath);
        }
        /**
         * Deserialization method for the expanded node state
         */
        private void readObject(java.io.ObjectInputStream in)
             throws IOException, ClassNotFoundException
        {
            _myViewExpandedNodes = (Vector) in.readObject();
            _myViewSelectionPath = (Vector) in.readObject();
            _placesViewExpandedNodes = (Vector) in.readObject();
            _placesViewSelectionPath = (Vector) in.readObject();
        }
        public Vector _myViewExpandedNodes;
        public Vector _placesViewExpandedNodes;
        public Vector _myViewSelectionPath;
        public Vector _placesViewSelectionPath;
    }
    /**
     * Saves the current state of the tree views including the expanded nodes
     * and the selected node to the app settings.
     */
    protected void saveCurrentTreeView()
    {
        Vector myViewExpPaths = getExpandedPaths(_folderBrowserMod._myViewTree);

        Vector myViewExpLabels = convertPathsToLabels(myViewExpPaths);

        Vector placesViewExpPaths = getExpandedPaths(_folderBrowserMod._placesViewTree);

        Vector placesViewExpLabels = convertPathsToLabels(placesViewExpPaths);

        // The single selection is wrapped in a one-element Vector so it can go through
        // convertPathsToLabels. With no selection that element is null, and the stored labels
        // become null.
        Vector myViewSelectionPath = new Vector(1);
        myViewSelectionPath.addElement(_folderBrowserMod._myViewTree.getSelectionPath());
        Vector myViewSelectionLabels = convertPathsToLabels(myViewSelectionPath);

        Vector placesViewSelectionPath = new Vector(1);
        placesViewSelectionPath.addElement(_folderBrowserMod._placesViewTree.getSelectionPath());
        Vector placesViewSelectionLabels = convertPathsToLabels(placesViewSelectionPath);


        ExpandedNodes expNodes = new ExpandedNodes (
                        myViewExpLabels, myViewSelectionLabels,
                        placesViewExpLabels, placesViewSelectionLabels
                        );
        // now save to core
        try
        {
            CMapSettings cmapSettings = (CMapSettings ) _core.getAppSettings();
            // Saved under "expandedNodes". A failure here is only printed; it does not interrupt
            // the caller.
            cmapSettings.put("expandedNodes", expNodes);
        }
        catch (Exception xcp)
        {
        System.out.println("stack trace in FBHelper::saveCurrentTreeView");

            xcp.printStackTrace();
        }
    }
    /**
     * Converts a vector of TreePaths to a vector of vectors containing the labels
     * associated with each node in the entire path.
     */
    private Vector convertPathsToLabels(Vector paths)
    {
        if (paths == null)
        {
            System.out.println("paths is null, returning");
            return null;
        }
        Vector labels = new Vector(paths.size());
        for (int i = 0; i < paths.size(); i++)
        {
            TreePath tp = (TreePath) paths.elementAt(i);
            // One null path discards the whole result, including paths already converted, instead
            // of skipping that entry.
            if (tp == null)    // e.g. no selection in the tree
            {
                return null;
            }
            // Each path becomes the labels of its nodes from root down. For example, root, A, B
            // gives [root label, "A", "B"]. Every node must be a ViewNode.
            Object nodes[] = tp.getPath();
            Vector label = new Vector(nodes.length);
            for (int j = 0; j < nodes.length; j++)
            {
                label.addElement(((ViewNode) nodes[j]).getLabel());
            }
            labels.addElement(label);
        }
        return labels;
    }
    /**
     * Meant to restore the saved tree view; currently only logs.
     */
    protected void restoreSavedTreeView(int view)
    {
        System.out.println("Trying to restore the tree view");
        System.out.println("finished restoring");

    }
    /**
     * Saves the mod's folderBrowserWnd reference and sets it to this helper's window
     */
    protected void setFBModFBWndRef()
    {
        // Must be paired with resetFBModFBWndRef. Calling this twice without a reset overwrites
        // the saved reference with this helper's own window.
        _FBModFBWndRef = _folderBrowserMod._folderBrowserWnd;
        _folderBrowserMod._folderBrowserWnd = _folderBrowserWnd;
    }
    /**
     * Resets the folderBrowserWnd of mod to its previous value.
     */
    protected void resetFBModFBWndRef()
    {
        // With no saved reference, including when the mod's window was null at set time, the mod
        // keeps this helper's window.
        if (_FBModFBWndRef != null)
            _folderBrowserMod._folderBrowserWnd = _FBModFBWndRef;
    }
}
