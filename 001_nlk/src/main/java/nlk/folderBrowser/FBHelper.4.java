package nlk.folderBrowser;

import core.base.Core;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.event.resourceManager.MoveResourceEvt;
import nlk.event.resourceManager.MoveResourceRepEvt;
import nlk.util.FolderFetcher;
import nlk.util.MIMETypeFileInfoMapper;

public class FBHelper
{
	protected Core _core;
	protected FolderBrowserMod _folderBrowserMod;

	private FolderFetcher _folderFetcher;
	private static I18N _i18N;
	private boolean _overwriteYesToAll;
	private boolean _mergeFolderYesToAll;
	
	
	 /**
	  * Copies each node under the destination folder, then copies the collected shortcuts and
	  * cmaps once all the other copies exist. It returns the top-level copied resources keyed by
	  * source reference. The idMap passed in, or a new one when it is null, collects source ids
	  * mapped to copy ids.
	  */
	 protected Hashtable copyNodes(Vector viewNodes, ResourceInfo parentRI, String parentPath, boolean copyPerms, CoreProgressDialog dlg, boolean isMove, Hashtable idMap, boolean mergeFolder, boolean mergeFolderYesToAll) throws Exception
	    {
	        Hashtable cmapsToUpdate = new Hashtable();
	        Hashtable copiedFolders = new Hashtable();
	        if (idMap == null)
	            idMap = new Hashtable();
	        Hashtable successfullyCopiedResources = new Hashtable();
	        Hashtable foldersToUpdate = new Hashtable();
	        Hashtable shortcutsToUpdate = new Hashtable();
	        
	        // These two flags only live for the length of one call. They are seeded here and
	        // cleared again after the shortcuts and cmaps are copied.
	        _overwriteYesToAll = false;
	        _mergeFolderYesToAll = mergeFolderYesToAll;
			// The "yes to all" choices are only offered when more than one node is copied.
			boolean isPartOfMultipleCopy = viewNodes.size() > 1;
	
	        for (int i = 0; i < viewNodes.size() ; i++)
	        {
	            ViewNode vn = (ViewNode)viewNodes.elementAt(i);
	            ResourceInfo ri;
	            // A ViewNode that is not a FolderNode must be a ResourceNode, or the cast throws
	            // ClassCastException.
	            if (vn instanceof FolderNode)
	                ri = ((FolderNode)vn).getResourceInfo();
	            else
	                ri = ((ResourceNode)vn).getResourceInfo();
	
	            // copy the resource into the table of successfully copied resources
	            String srcPath = getFolderPathToNode(vn);		// set the source path in case we need it later
	            successfullyCopiedResources.putAll(newCopyResource(ri, srcPath,
	            		parentRI.getCachedServerId(), parentRI.getResourceId(), parentPath, 
	            		cmapsToUpdate, idMap, new Vector(), new Hashtable(), 
	            		copiedFolders, foldersToUpdate, shortcutsToUpdate, dlg, copyPerms, isPartOfMultipleCopy, isMove, mergeFolder));
	        }
	
	
	        // copy shortcuts and cmaps
	        // this is done at the end so references between the copied resources can be fixed
	        Hashtable shortcutsToCmaps = new Hashtable();
	        // The second shortcut pass below gets fresh empty tables, so any shortcut-to-cmap
	        // match it makes is not recorded in shortcutsToCmaps.
	        Hashtable shortcutsToFixLater = new Hashtable();
	        // shortcuts collected in shortcutsToFixLater are copied after the cmaps
	        Hashtable successfullyCopiedShortcuts = fixAndCopyShortcuts(shortcutsToUpdate, cmapsToUpdate, shortcutsToCmaps, shortcutsToFixLater, idMap, new Hashtable(),
	                parentRI.getCachedServerId(), parentRI.getResourceId(), /*saveServerId*/false, dlg, isMove);
	        // Cmaps are copied between the two shortcut passes. Shortcuts deferred into
	        // shortcutsToFixLater are therefore handled only after every cmap has been copied.
	        Hashtable successfullyCopiedCMaps = fixAndCopyCMaps(cmapsToUpdate, idMap, new Hashtable(), parentRI.getCachedServerId(),
	                parentRI.getResourceId(), /*saveServerId*/false, dlg, isMove);
	        successfullyCopiedShortcuts.putAll(fixAndCopyShortcuts(shortcutsToFixLater, new Hashtable(), new Hashtable(), new Hashtable(), idMap, new Hashtable(),
	                parentRI.getCachedServerId(), parentRI.getResourceId(), /*saveServerId*/false, dlg, isMove));
	        // we now need to see if any of the shortcuts were matched to the same cmap.  For all such cases, favor the shortcuts.
	        for (Iterator it = shortcutsToCmaps.keySet().iterator(); it.hasNext();)
	        {
	            // If a shortcut and its matched cmap were both copied, the cmap's entry is moved
	            // under the shortcut's key, so only one entry remains.
	            ResourceReference shortcutRef = (ResourceReference)it.next();
	            ResourceReference cmapRef = (ResourceReference)shortcutsToCmaps.get(shortcutRef);
	            if (successfullyCopiedCMaps.containsKey(cmapRef))
	            {
	                // the cmap was copied too, register its entry under the shortcut instead
	                Object o = successfullyCopiedCMaps.remove(cmapRef);
	                successfullyCopiedCMaps.put(shortcutRef,o);
	            }
	        }
	        this._overwriteYesToAll = false;
	        this._mergeFolderYesToAll = false;
	        // Cmap entries are added after shortcut entries, so on an equal key the cmap's value
	        // wins.
	        Hashtable successTable = new Hashtable(successfullyCopiedShortcuts);
	        successTable.putAll(successfullyCopiedCMaps);
	        Hashtable updateTable = new Hashtable(shortcutsToUpdate);
	        updateTable.putAll(cmapsToUpdate);
	        // at last, eliminate contained resources
	        for (Iterator it = successTable.keySet().iterator(); it.hasNext();)
	        {
	            // A resource whose parent is a copied folder is left out of the result, because
	            // that folder's entry already stands for it. Every success is removed from
	            // updateTable, which leaves only the shortcuts and cmaps that failed to copy.
	            ResourceReference ref = (ResourceReference)it.next();
	            // check if a folder contained the resource
	            if (!copiedFolders.containsKey(ref.getProjectId()))
	                // the resource was not contained by a folder
	                successfullyCopiedResources.put(ref, successTable.get(ref));
	            // remove it from the map that keeps track of what needs to be updated
	            updateTable.remove(ref);
	        }
	        // For each failed shortcut or cmap, the loop collects the chain of copied folders
	        // above it, from its own folder up to the topmost copied ancestor. Each of those
	        // folders is then replaced in the result by its successfully copied children.
	        for (Iterator it = updateTable.keySet().iterator(); it.hasNext();)
	        {
	            ResourceReference ref = (ResourceReference)it.next();
	            Vector foldersToRestore = new Vector();
	            ObjectId folderId = ref.getProjectId();
	            while (copiedFolders.containsKey(folderId))
	            {
	                ObjectId pid = ((CopiedFolderInfo)copiedFolders.get(folderId))._pid;
	                foldersToRestore.addElement(new ResourceReference(ref.getServerId(), pid, folderId));
	                folderId = pid;
	            }
	            // remove the folders on the path from the successfully copied resources and put in their successfully copied children instead.
	            for (int i = foldersToRestore.size() - 1 ; i >= 0; i--)
	            {
	                // The walk runs from the topmost ancestor down, and the order matters. For a
	                // failed cmap in C, where C is in B and B is in A, the list is [C, B, A]. A is
	                // replaced by its children, which include B. B is then replaced by its
	                // children, which include C. Finally C is replaced by its own children.
	                ResourceReference ref2 = (ResourceReference)foldersToRestore.elementAt(i);
	                // copiedFolders is keyed by source folder id. A removal only takes effect when
	                // the reference built above equals the key under which the folder was stored.
	                Hashtable successfullyCopiedChildRIs = ((CopiedFolderInfo)copiedFolders.get(ref2.getResourceId()))._tocRefs;
	                successfullyCopiedResources.remove(ref2);
	                successfullyCopiedResources.putAll(successfullyCopiedChildRIs);
	
	            }
	        }

	
	
	        // replace references to folders if necessary
	        fixFolderRefs(foldersToUpdate, idMap, parentRI.getCachedServerId(), parentRI.getResourceId(), dlg, /*isPublish*/false);
	
	        return successfullyCopiedResources;
	    }
	
	
	public String getFolderPathToNode(ViewNode vn)
	{
	    ResourceInfo ri;
	    if (vn instanceof FolderNode)
	        ri = ((FolderNode)vn).getResourceInfo();
	    else
	        ri = ((ResourceNode)vn).getResourceInfo();
	    // The path is looked up from the node's cached server and project ids.
	    Vector folderPath = _folderFetcher.getFolderPathNoXcp(ri.getCachedServerId(),
	            ri.getCachedProjectId(), ri.getResourceId(),
	            /*firstIsShallow*/false);
		return FolderFetcher.getFolderPathStr(folderPath);
	}
	
    /**
     * Entry in copiedFolders: _pid is the source parent id, used to climb toward the top of the
     * copied tree. _tocRefs holds the folder's successfully copied children, keyed by reference.
     */
    private class CopiedFolderInfo
    {
        public ObjectId _pid;
        public Hashtable _tocRefs;
        public CopiedFolderInfo(ObjectId pid, Hashtable tocRefs)
        {
            _pid = pid;
            _tocRefs = tocRefs;
        }
    }
	
	
    /**
     * This method fixes the root map and map of maps references in the copied folders.
     * @param foldersToUpdate
     * @param idMap
     * @param dstServerId
     * @param dstFolderId
     * @param dlg
     * @param isPublish
     */
    protected void fixFolderRefs(Hashtable foldersToUpdate, Hashtable idMap, ObjectId dstServerId, ObjectId dstFolderId, CoreProgressDialog dlg, boolean isPublish)
    {
        // Each entry maps a source folder reference to its name, and the name is used only in
        // messages. Any exception is caught per folder, so one failing folder does not stop the
        // others.
        for (Iterator it = foldersToUpdate.keySet().iterator(); it.hasNext();)
        {
            ResourceReference ref = (ResourceReference)it.next();
            String folderName = (String)foldersToUpdate.get(ref);
            
            try{
                // fetch the resource info of the source folder
                ResourceInfo sourceFolderRI = _folderFetcher.getResourceInfo(ref.getServerId(), ref.getProjectId(),
                        ref.getResourceId(), "guest", "guest", dlg);
               
                // A folder at the top of the copied tree has no copied parent, so its copy lives
                // directly in dstFolderId.
                ObjectId destFolderPid = (ObjectId)idMap.get(ref.getProjectId());
                if(destFolderPid == null)
                {
                	destFolderPid = dstFolderId;
                }
                
                ObjectId destFolderRid = (ObjectId)idMap.get(ref.getResourceId());
                
                ResourceInfo destFolderRI = null;
                ResourceReference destRootMapRef = null;
                ResourceReference sourceRootMapRef = (ResourceReference)sourceFolderRI.get("rootMapRef");
                boolean destFolderUpdated = false;
                // A missing source root map ref clears the destination's ref only when publishing.
                // On a plain copy the destination keeps whatever it has.
                if (sourceRootMapRef == null)
                {
                    // we need to remove the root map ref in the destination folder if any
                    // -> in the case of a publish, we'll get the old ref, see if any, and remove the field
                    if (isPublish)
                    {
                        // get the ri of the dest folder
                    	destFolderRI = _folderFetcher.getResourceInfo(dstServerId,destFolderPid, destFolderRid, "guest", "guest",
                                dlg);
                        destRootMapRef = (ResourceReference)destFolderRI.get("rootMapRef");
                        if (destRootMapRef != null)
                        {
                            // we can now remove the field
                            destFolderRI.remove("rootMapRef");
                            destFolderUpdated = true;
                        }
                    }
                }
                else if (idMap.containsKey(sourceRootMapRef.getResourceId()))
                {
                    // the root map was copied, so the destination folder must reference its copy
                	ObjectId destRootMapId = (ObjectId)idMap.get(sourceRootMapRef.getResourceId());
                    // get the ri of the dest folder
                    destFolderRI = _folderFetcher.getResourceInfo(dstServerId, destFolderPid,
                            destFolderRid, "guest", "guest",
                            dlg);
                    // This branch runs only when the root map itself was copied. If it was not,
                    // the destination folder's ref is left as it is.
                    destRootMapRef = (ResourceReference)destFolderRI.get("rootMapRef");
                    boolean updateRef = true;
                    // The write is skipped when the destination already points at the copy.
                    if (destRootMapRef != null)
                    {
                        // we need to see if the old id equals the new id
                        updateRef = !destRootMapRef.getResourceId().equals(destRootMapId);
                    }
                    if (updateRef)
                    {
                        // we need to construct the new rootMapRef
                        ObjectId newRefPid = (ObjectId)idMap.get(sourceRootMapRef.getProjectId());
                        // The new ref's parent is the copy of the root map's parent, or
                        // dstFolderId when that parent was not copied.
                        if (newRefPid == null)
                            // the root map parent was not copied, set the ref to the destination folder
                            newRefPid = dstFolderId;
                        ResourceReference rr = new ResourceReference(dstServerId, newRefPid, destRootMapId);
                        // we can now set the ref in the destination ri
                        destFolderRI.put("rootMapRef", rr);
                        destFolderUpdated = true;
                    }

                }
                // At this point destFolderUpdated reflects only root-map changes. The old root map
                // is unmarked only when it was replaced or removed and is not itself a copy made
                // by this operation.
                if (destFolderUpdated && destRootMapRef != null && !idMap.containsKey(destRootMapRef.getResourceId()))
                {
                    // we changed the rootMapRef of the destination folder.
                	// we must now unmark the old root map (destRootMapRef) if it was not in the set of copied objects
                	try{
	                	// we have to go fetch the old root map, unmark it
                		ResourceInfo oldRootMapRI = getResourceInfo(destRootMapRef.getServerId(), destRootMapRef.getProjectId(),
                								destRootMapRef.getResourceId(), "guest", "guest", dlg);
                		// Unmarking means removing "rootMapRef" from the old root map's own info.
                		oldRootMapRI.remove("rootMapRef");
                		setResourceInfo(oldRootMapRI);
                	}
                	catch(Exception xcp)
                	{
                		// failing to unmark the old root map is only reported
                		System.out.println("FBHelper.fixFolderRefs: exception trying to unmark old root map of folder " + folderName);
                		xcp.printStackTrace();
                	}
                }
                
                
                // now must do same thing with mapOfMaps references
                ResourceReference sourceMOMRef = (ResourceReference)sourceFolderRI.get("mapOfMapsRef");
                ResourceReference destMOMRef = null;
                // The destination info fetched in the root-map step is reused, so both edits go
                // into the single setResourceInfo call below. It is fetched here only if that step
                // did not fetch it.
                if(destFolderRI != null)
                {
                	destMOMRef = (ResourceReference)destFolderRI.get("mapOfMapsRef");
                }
                if (sourceMOMRef == null)
                {
                    // we need to remove the map of map ref in the destination folder if any
                    // -> in the case of a publish, we'll get the old ref, see if any, and remove the field
                    if (isPublish)
                    {
                        // get the ri of the dest folder
                    	if(destFolderRI == null)
                    	{
	                    	destFolderRI = _folderFetcher.getResourceInfo(dstServerId, destFolderPid,
	                            destFolderRid, "guest", "guest",
	                            dlg);
	                    	destMOMRef = (ResourceReference)destFolderRI.get("mapOfMapsRef");
                    	}
                    	if(destMOMRef != null)
                    	{
	                    	// we can now remove the field
                    		destFolderRI.remove("mapOfMapsRef");    
                    		destFolderUpdated = true;                    		
                    	}
                    }
                }
                else if (idMap.containsKey(sourceMOMRef.getResourceId()))
                {
                	ObjectId destMOMId = (ObjectId)idMap.get(sourceMOMRef.getResourceId());
                	if(destFolderRI == null)
                	{
                		destFolderRI = _folderFetcher.getResourceInfo(dstServerId, destFolderPid,
                            destFolderRid, "guest", "guest",
                            dlg);
                		destMOMRef = (ResourceReference)destFolderRI.get("mapOfMapsRef");
                	}	
                    boolean updateRef = true;
                    if (destMOMRef != null)
                    {
                        // we need to see if the old id equals the new id
                        updateRef = !destMOMRef.getResourceId().equals(destMOMId);
                    }
	                if (updateRef)
	                {
                        // we need to construct the new mapOfMapsRef
                        ObjectId newRefPid = (ObjectId)idMap.get(sourceMOMRef.getProjectId());
                        if (newRefPid == null)
                            // the map of map parent was not copied, set the ref to the destination folder
                            newRefPid = dstFolderId;
                        ResourceReference rr = new ResourceReference(dstServerId, newRefPid,
                                destMOMId);
                        // we can now set the ref in the destination ri
                        destFolderRI.put("mapOfMapsRef", rr);
                        destFolderUpdated = true;
	                }
                }
                // One write covers both the root-map change and the map-of-maps change. A failure
                // is only printed and is not rethrown.
                if(destFolderUpdated)
                {
                    try{
                        // we need to set the destination folder info with the new ri info
                        setResourceInfo(destFolderRI);
                    }
                    catch(Exception xcp)
                    {
                        System.out.println("FBHelper.fixFolderRefs: exception trying to set resource info for folder " + folderName);
                    }
                }
            }
            catch(Exception xcp)
            {
                System.out.println("FBHelper.fixFolderRefs: exception trying to get resource infos for folder " + folderName);
                xcp.printStackTrace();
            }
        }
    }
    
    
	/**
	 * Moves the given nodes into the destination folder by copying them and then removing the sources.
	 * @param viewNodes
	 * @param parentRI
	 * @param parentPath
	 * @param copyPerms
	 * @param dlg
	 * @return
	 * @throws Exception
	 */
	protected Hashtable moveNodes(Vector viewNodes, ResourceInfo parentRI, String parentPath, boolean copyPerms, CoreProgressDialog dlg)
		throws Exception
	{
		// An empty selection returns an empty table before any message is shown.
		Hashtable successfullyCopiedResources = new Hashtable();
		
		if (viewNodes.isEmpty())
			return successfullyCopiedResources;

		dlg.updateUpperMessage(_i18N.getString("moveNodesTo", new String[]{parentPath}));
		
		// Every source is removed from the first node's server, so all nodes are expected to share
		// it. If that node is neither a FolderNode nor a ResourceNode, the id stays null.
		Object o = viewNodes.elementAt(0);
		ObjectId srcServerId = null;
		if (o instanceof FolderNode)
			srcServerId = ((FolderNode)o).getResourceInfo().getCachedServerId();
		else if (o instanceof ResourceNode)
			srcServerId = ((ResourceNode)o).getResourceInfo().getCachedServerId();
	
        // maps the source ids to the ids of their copies
        Hashtable idMap = new Hashtable();
        // idMap is filled by the copy and is needed below to build the movedTo references.
        successfullyCopiedResources = copyNodes(viewNodes, parentRI, parentPath, copyPerms, dlg, /*isMove*/true, idMap);
        
        // now delete the sources of the successfully copied resources
        dlg.updateUpperMessage(_i18N.getString("moveCleaningUpTxt"));
        String[] args;
        String text;
        // Only top-level copied entries are removed here. Contained resources are not listed
        // separately.
        for (Iterator it = successfullyCopiedResources.keySet().iterator(); it.hasNext();)
        {
            ResourceReference ref = (ResourceReference)it.next();
            NameAndPath nap = (NameAndPath)successfullyCopiedResources.get(ref);
            
            boolean isFolder = false;
            // If either the type or the source path is null, the message falls back to the bare
            // source name.
            if (nap._mimeType == null || nap._srcPath == null)
            {
            	// the source path or type is unknown, show the resource name only
            	args = new String[]{"[Unknown Path]"+File.separator+nap._srcName};
            	text = _i18N.getString("deletingSourceResourceTxt", args);
            }
            else
            {
	            // Folders are recognised by the major type "x-nlk-project". Other resources get
	            // their file extension appended for display.
	            if (nap._mimeType.getMajorType().equals("x-nlk-project"))
	            {
	                isFolder = true;
	                args = new String[] {nap.getSourcePath(/*includeResourceName*/true)};
	                text = _i18N.getString("deletingSourceFolderTxt", args);
	            }
	            else
	            {
	            	args = new String[] {nap.getSourcePath(/*includeResourceName*/true)+MIMETypeFileInfoMapper.getFileExtension(nap._mimeType)};
	                text = _i18N.getString("deletingSourceResourceTxt", args);
	            }
            }
            dlg.updateLowerMessage(text);
            
            // we must first set the movedTo parameter on the delete operation
            ObjectId destProjectId, destResourceId;
            // A source parent that was not copied means the resource was at the top of the tree,
            // so its copy sits directly in parentRI.
            if (idMap.containsKey(ref.getProjectId()))
                destProjectId = (ObjectId)idMap.get(ref.getProjectId());
            else
                // the resource was at the top of the copied tree
                destProjectId = parentRI.getResourceId();
            
            destResourceId = (ObjectId)idMap.get(ref.getResourceId());
            ResourceReference movedTo = null;
            // When no copy id is known, the source is still removed, with a null movedTo.
            if (destResourceId == null)
            	System.err.println("\n\n!!!  moveNodes: could not generate movedTo ref for delete");
            else
            	movedTo = new ResourceReference(parentRI.getCachedServerId(), destProjectId, destResourceId);
            
            try{
            	_folderFetcher.removeResource(srcServerId, ref.getProjectId(), ref.getResourceId(), "guest", "guest", dlg,
	            		movedTo, nap.getDestPath(/*includeResourceName*/true));
            }
            catch(Exception xcp)
            {
                if (isFolder)
                    text = _i18N.getString("errorDeletingSourceFolderTxt", args);
                else
                    text = _i18N.getString("errorDeletingSourceResourceTxt", args);

                // Cancel is offered only while more entries remain.
                showException(_i18N.getString("moveErrorTitle"), text, xcp, /*allowCancel*/it.hasNext());
                // A failed removal drops the entry, so the result holds only resources that were
                // both copied and removed.
                it.remove();
            }
        }
		return successfullyCopiedResources;
	}
	
    /**
     * Posts the move event and waits for its single reply. On error code 37 for a non-folder it
     * asks whether to overwrite, then retries with the overwrite flag set.
     */
    private ResourceInfo moveResource(MoveResourceEvt mre, String resourceNamePlusExt, String path, boolean isPartOfMultipleMove, boolean isFolder) throws Exception
	{
		// An earlier "yes to all" in a multiple move forces overwrite for later non-folder moves
		// without asking again.
		if (isPartOfMultipleMove && _overwriteYesToAll && !isFolder)
		    mre._overwrite = true;
		// The ACL helper is attached only once, so on a retry the same event keeps its existing
		// helper. A null path becomes "".
		if (mre.getTrans("acl.xcp.helper") == null)
        {
            String dstPath = path;
            if (dstPath == null)
                dstPath = "";
            mre.putTrans("acl.xcp.helper", new CopyMoveResourceACLXcpHelper(mre._srcServerId, mre._srcFolderId, "",
                    mre._srcServerId, mre._dstFolderId, dstPath));
        }
		
		
		EventSynchronizer eventSync = new EventSynchronizer(_core,_folderBrowserMod);
		eventSync.reset();
		eventSync.addEventToPost(mre);
		eventSync.addExpectedReplyEvent(new MoveResourceRepEvt());
		eventSync.setNrExpectedReplies(1);
		eventSync.setTimeout(-1);
		eventSync.go(0L, 17);
		MoveResourceRepEvt moveResRep = (MoveResourceRepEvt)eventSync.getReplyEvent();
		// A missing reply is turned into a NullPointerException.
		if (moveResRep == null)
			throw new NullPointerException("FBHelper::moveResource:moveResRep = null!");
		// Only code 37 on a non-folder leads to the prompt. Every other exception is rethrown.
		if (moveResRep._exception == null)
			return moveResRep._resourceInfo;
		else if (moveResRep._exception.getCode() == 37 && !isFolder)
		{
            String[] choices; int noSelected;

            // Indexes in the multiple list are 0 yes, 1 yes to all, 2 no, 3 cancel. In the single
            // list they are 0 yes, 1 no. noSelected is always the index of "no".
            if (isPartOfMultipleMove)
            {
                choices = new String[] { _i18N.getString("yes"), _i18N.getString("yesToAll"),
                        _i18N.getString("no"), _i18N.getString("cancel")};
                noSelected = 2;
            }
            else
            {
                choices = new String[] { _i18N.getString("yes"), _i18N.getString("no")};
                noSelected = 1;
            }
            int choice;
            // The retry runs inside this try, and each nested call re-enables delayed dialogs in
            // its own finally.
            CoreProgressDialog.setEnableDelayedDialogs(false);
            try
            {
	            while (true)
	            {
		            choice = CoreOptionPane.showMessage(_folderBrowserMod._folderBrowserWnd,
	                    _i18N.getString("duplicateResourceNameTitle"),
	                    _i18N.getString("duplicateResourceNameText", new String[]
	                                    { resourceNamePlusExt, path }),
	                    choices, choices[noSelected]);
		            // Closing the dialog counts as "no".
		            if (choice == -1) // if the dialog was closed, then choose default to be safe!
		                choice = noSelected;
		
		            // Cancel must be confirmed. Declining the confirmation shows the overwrite
		            // prompt again, and confirming throws.
		            if (choice == 3)
		            {
		                String[] confirmChoices = new String[] { _i18N.getString("yes"), _i18N.getString("no")};
		                int confirmChoice = CoreOptionPane.showMessage(_folderBrowserMod._folderBrowserWnd,
		                        _i18N.getString("cancelConfirmTitle"),
		                        _i18N.getString("cancelConfirmTxt"),
		                        confirmChoices, confirmChoices[1]);
		                if (confirmChoice == 0)
		                    throw new Exception("cancelSelected");
		            }
		            else
		                break;
	            }
	
	            // The noSelected check must come first. In the single list index 1 is "no", so
	            // testing for "yes to all" first would wrongly enable overwrite for all.
	            if (choice == noSelected)
	                // occurs when "no" selected (note cancel was handled above)
	                throw moveResRep._exception;
	            else if (choice == 1)
	                // occurs when "yes to all" was selected
	                _overwriteYesToAll = true;

	            // Any choice other than "no" retries the move with overwrite set. A second code 37
	            // would prompt again.
	            mre._overwrite = true;
	            return moveResource(mre, resourceNamePlusExt, path, isPartOfMultipleMove, isFolder);
            }
            finally
            {
	            CoreProgressDialog.setEnableDelayedDialogs(true);
            }
		}
		else
			throw moveResRep._exception;
	}
	/**
	 * Source and destination names and paths of one copied resource, used for progress messages
	 * and for the removal. _srcPath and _mimeType may be null.
	 */
	public static class NameAndPath
	{
		public String _srcName;
		public String _srcPath;
		public String _dstName;
		public String _dstPath;
		public MIMEType _mimeType;

		public NameAndPath(String srcName, String srcPath, String dstName, String dstPath, MIMEType mimeType)
		{
			_srcName = srcName;
			_srcPath = srcPath;
			_dstName = dstName;
			_dstPath = dstPath;
			_mimeType = mimeType;
		}
		
		public String getSourcePath(boolean includeResourceName)
		{
			if (includeResourceName)
				return FBHelper.generateFolderPath(_srcPath, _srcName);
			else
				return _srcPath;
		}
		
		public String getDestPath(boolean includeResourceName)
		{
			if (includeResourceName)
				return FBHelper.generateFolderPath(_dstPath, _dstName);
			else
				return _dstPath;
		}
	}

}
// end of FBHelper.java
