package nlk.folderBrowser;

import core.util.CoreProgressDialog;
import core.util.I18N;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.tree.TreePath;
import nlk.base.ExtDate;
import nlk.base.ExtHashtable;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.event.resourceManager.CopyResourceEvt;
import nlk.event.resourceManager.MoveResourceEvt;
import nlk.exception.resio.ResioXcp;
import nlk.util.CopyUtils;
import nlk.util.FolderFetcher;
import nlk.util.MIMETypeFileInfoMapper;

/**
 * Helper for the folder browser module that publishes a folder tree to a destination folder and
 * copies tree nodes.
 */
public class FBHelper {

    /**
     * Set only by the top-level publishFolder call. It is excluded when deciding whether a moved
     * resource still lies inside the published tree, because every published resource has that
     * root as a parent.
     */
    private ObjectId publishedFolderId;

    private static I18N _i18N;

    protected FolderBrowserMod _folderBrowserMod;

    private FolderFetcher _folderFetcher;

    /**
     * Source and destination name and folder path of a resource whose save is put off until the
     * end of a publish (cmaps and shortcuts).
     */
    public static class NameAndPath {
        public String _srcName;
        public String _srcPath;
        public String _dstName;
        public String _dstPath;
        public MIMEType _mimeType;

        public NameAndPath(String srcName, String srcPath, String dstName, String dstPath, MIMEType mimeType) {
            _srcName = srcName;
            _srcPath = srcPath;
            _dstName = dstName;
            _dstPath = dstPath;
            _mimeType = mimeType;
        }

        /**
         * With includeResourceName the name is joined onto the folder path through
         * generateFolderPath. Otherwise only the folder path is returned.
         */
        public String getSourcePath(boolean includeResourceName) {
            if (includeResourceName) {
                return generateFolderPath(_srcPath, _srcName);
            } else {
                return _srcPath;
            }
        }

        public String getDestPath(boolean includeResourceName) {
            if (includeResourceName) {
                return generateFolderPath(_dstPath, _dstName);
            } else {
                return _dstPath;
            }
        }

    }
    /**
     * Handles expanding a view node in the tree.
     */
    protected void handleNodeExpanded(TreeExpansionEvent evt) {
        TreePath treePath = evt.getPath();
        ViewNode viewNode = (ViewNode) treePath.getLastPathComponent();
        // The second argument is false only when the expansion comes from an
        // FBTree.DragOverTreePath, so a drag hover does not open the node the same way a user
        // expansion does.
        openNode(viewNode, !(treePath instanceof FBTree.DragOverTreePath));
    }

    protected ViewNode getViewNode(ObjectId id) {
        return _folderBrowserMod.getViewNode(id);
    }

    /**
     * Handles publishing the given source folder and its children to the given
     * destination folder.
     * @return The ExtDate of the publication, or null if there was an error
     */
    protected ExtDate publishFolder(
      ResourceInfo sourceFolderRI,
      String srcPath,
      ExtHashtable extIdMap,
      ObjectId serverId,
      ObjectId folderId,
      String path,
      CoreProgressDialog dlg)
        throws Exception
    {
        Vector destTOC;
        try {
            // The destination listing is read before anything is changed. If it fails, the error
            // is shown and null is returned, and extIdMap is left untouched.
            destTOC = _folderFetcher.getFolderTOC(
              serverId, folderId, "guest", "guest", dlg);
        }
        catch (Exception xcp) {
            String[] args = { path };
            showException(_i18N.getString("publishErrorTitle"),
              _i18N.getString("errorGettingDestFolderContentsTxt", args),
              xcp, false);
            return null;
        }

        // Indexes the destination listing by resource id. The nested call looks up a previously
        // published folder by its destination id, so it needs this index.
        Hashtable destTOCTable = new Hashtable(destTOC.size());
        int i = 0;
        ResourceInfo ri = null;
        for (; i < destTOC.size(); i++) {
            ri = (ResourceInfo) destTOC.elementAt(i);
            destTOCTable.put(ri.getResourceId(), ri);
        }

        // Keys of extIdMap are read as Strings and turned into ObjectIds. Values are passed
        // through as they are.
        Hashtable idMap = new Hashtable(extIdMap.size());
        for (Enumeration keys = extIdMap.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            System.out.println( "extIdMap value = " + extIdMap.get(key).getClass().toString() );
            idMap.put(
                new ObjectId(key),
                extIdMap.get(key)
            );
        }

        // Fresh tables for cmaps, folders and shortcuts are passed with isNested false. This makes
        // this level run the final fix-up once, after the whole tree is walked.
        ExtDate date = publishFolder(
          sourceFolderRI, srcPath, idMap, serverId, folderId, destTOCTable, path,
          dlg, new Hashtable(), new Hashtable(), new Hashtable(), false);
        // We need to clear the extIdMap and add the new entries
        extIdMap.clear();
        // Written back even when the publish returned null, so ids recorded before an error are
        // kept. After this, extIdMap holds ObjectId keys, not Strings.
        for (Enumeration keys = idMap.keys(); keys.hasMoreElements();) {
            ObjectId key = (ObjectId) keys.nextElement();
            extIdMap.put(key, idMap.get(key));
        }
        return date;
    }

    /**
     * Handles publishing the given source folder and its children to the given
     * destination folder.
     * @return The ExtDate of the publication, or null if there was an error
     */
    private ExtDate publishFolder(ResourceInfo sourceFolderRI, String srcPath,
      Hashtable idMap, ObjectId serverId, ObjectId folderId, Map destTOCTable,
      String dstPath, CoreProgressDialog dlg, Hashtable cmapsToUpdate,
      Hashtable foldersToUpdate, Hashtable shortcutsToUpdate, boolean isNested)
        throws Exception
    {
        // Only folders (major type x-nlk-project) can be published. Any other type is logged, and
        // null is returned without touching the destination.
        if (!sourceFolderRI.getResourceMIMETypeRef().getMajorType()
          .equals("x-nlk-project"))
        {
            System.out.println("FBHelper::publishFolder:sourceFolderRI is not a folder!");
            return null;
        }

        // Only the top-level call maps the source project id to the target folder, so references
        // to the project resolve to the folder being published into.
        if (!isNested) {
            idMap.put(sourceFolderRI.getCachedProjectId(), folderId);
            publishedFolderId = folderId;
        }

        // Remember that the idMap Map is a Mapping of source to dest IDs
        ObjectId destFolderId = (ObjectId) idMap.get(sourceFolderRI.getResourceId());
        ResourceInfo destFolderRI = null;
        String[] args;
        String newDstPath = generateFolderPath(
          dstPath, sourceFolderRI.getResourceName());
        String newSrcPath = generateFolderPath(
          srcPath, sourceFolderRI.getResourceName());

        System.out.print(
          "PUBLISH: folder " + sourceFolderRI.getResourceName());
        // No mapping means this folder was never published, so it is created under folderId.
        if (destFolderId == null) {
            System.out.println(" has not been published before, so creating...");
            if (dlg != null) {
                args = new String[] { newDstPath };
                dlg.updateLowerMessage(_i18N.getString("createFolder", args));
            }

            // Create the folder
            boolean isKnowledgeModel = sourceFolderRI.getResourceMIMETypeRef().getMinorType()
              .equals("x-nlk-knowledgemodel");
            try {
                ResourceReference sourceFolderRef = new ResourceReference(
                  sourceFolderRI.getCachedServerId(),
                  sourceFolderRI.getCachedProjectId(),
                  sourceFolderRI.getResourceId());

                // Create the folder
                destFolderRI = createFolder(
                  sourceFolderRI.getResourceName(),
                  sourceFolderRI.getResourceDescription(),
                  sourceFolderRI.getKeywords(), isKnowledgeModel,
                  serverId, folderId, null, 2,
                  sourceFolderRef, newSrcPath);
                  
                // Remember this folder so its references can be fixed later
                foldersToUpdate.put(sourceFolderRef, sourceFolderRI.getResourceName());

                // Remember that the idMap Hash is a Hash of source to dest IDs
                idMap.put(sourceFolderRI.getResourceId(),
                  destFolderRI.getResourceId());
            }
            catch (Exception xcp) {
                args = new String[] { newDstPath };
                showException(_i18N.getString("publishErrorTitle"),
                  _i18N.getString("errorCreatingFolderTxt", args), xcp,
                  isNested);
                return null;
            }
        }
        else {
            System.out.print(" has been published before ");
            // The folder was published before. It is looked up in the parent's destination
            // listing, and if it is missing there it is treated as deleted and created again.
            destFolderRI = (ResourceInfo) destTOCTable.get(destFolderId);
            if (destFolderRI != null) {

                // Remember this folder so its references can be fixed later
                foldersToUpdate.put(new ResourceReference(
                  sourceFolderRI.getCachedServerId(),
                  sourceFolderRI.getCachedProjectId(),
                  sourceFolderRI.getResourceId()),
                  sourceFolderRI.getResourceName());

                // Name, MIME type, description and keywords are compared. If any one differs, all
                // four are copied onto the destination info and saved.
                if (sourceFolderRI.getResourceName().equals(destFolderRI.getResourceName()) &&
                  sourceFolderRI.getResourceMIMETypeRef().equals(
                  destFolderRI.getResourceMIMETypeRef()) &&
                  sourceFolderRI.getResourceDescription().equals(
                  destFolderRI.getResourceDescription()) &&
                  sourceFolderRI.getKeywords().equals(destFolderRI.getKeywords())) {
                    System.out.println("and does not need to be updated");
                }
                else {
                    System.out.print("but needs to be updated...");
                    destFolderRI.setResourceName(
                      sourceFolderRI.getResourceName());
                    destFolderRI.setResourceMIMETypeRef(
                      sourceFolderRI.getResourceMIMETypeRef());
                    destFolderRI.setResourceDescription(
                      sourceFolderRI.getResourceDescription());
                    destFolderRI.setKeywords(sourceFolderRI.getKeywords());
                    if (dlg != null) {
                        args = new String[] { newDstPath };
                        dlg.updateLowerMessage(
                          _i18N.getString("updateFolder", args));
                    }
                    try {
                        // A failed update is reported but does not stop the publish. The folder's
                        // contents are still processed.
                        setResourceInfo(serverId, folderId, destFolderId, destFolderRI);
                    }
                    catch (Exception xcp) {
                        args = new String[] { newDstPath };
                        showException(_i18N.getString("publishErrorTitle"),
                          _i18N.getString("errorUpdatingFolderTxt", args),
                          xcp, isNested);
                    }
                }
            }
            else {
                System.out.print("but no longer exists, so creating...");
                if (dlg != null) {
                    args = new String[] { newDstPath };
                    dlg.updateLowerMessage(
                      _i18N.getString("createFolder", args));
                }

                // Create the folder
                boolean isKnowledgeModel = sourceFolderRI.getResourceMIMETypeRef()
                  .getMinorType().equals("x-nlk-knowledgemodel");
                try {
                    ResourceReference sourceFolderRef = new ResourceReference(
                      sourceFolderRI.getCachedServerId(),
                      sourceFolderRI.getCachedProjectId(),
                      sourceFolderRI.getResourceId());

                    // Create the folder
                    destFolderRI = createFolder(
                            sourceFolderRI.getResourceName(),
                            sourceFolderRI.getResourceDescription(),
                            sourceFolderRI.getKeywords(), isKnowledgeModel,
                            serverId, folderId, null, 2,
                            sourceFolderRef, newSrcPath);
                      
                    // Remember this folder so its references can be fixed later
                    foldersToUpdate.put(sourceFolderRef, sourceFolderRI.getResourceName());

                    // Remember that the idMap Hash is a Hash of source to dest IDs
                    idMap.put(
                            sourceFolderRI.getResourceId(),
                            destFolderRI.getResourceId()
                            );
                }
                catch (Exception xcp) {
                    args = new String[] { newDstPath };
                    showException(_i18N.getString("publishErrorTitle"),
                      _i18N.getString("errorCreatingFolderTxt", args),
                      xcp, isNested);
                    return null;
                }
            }
        }

        // Get the contents of the source and dest folders
        Vector sourceRIs = null;
        Vector destRIs = null;
        try {
            // The source listing uses the source folder's server and the destination listing uses
            // the destination folder's server, because the two may differ.
            sourceRIs = _folderFetcher.getFolderTOC(
              sourceFolderRI.getCachedServerId(),
              sourceFolderRI.getResourceId(), "guest",
              "guest", dlg);
        }
        catch (Exception xcp) {
            args = new String[] { sourceFolderRI.getResourceName() };
            showException(_i18N.getString("publishErrorTitle"),
              _i18N.getString("errorGettingSourceFolderContentsTxt", args),
              xcp, isNested);
            return null;
        }

        try {
            System.out.println("PUBLISH: ************");
            System.out.println("destFolder name = " + destFolderRI.getResourceName() );
            destRIs = _folderFetcher.getFolderTOC(
              destFolderRI.getCachedServerId(),
              destFolderRI.getResourceId(), "guest",
              "guest", dlg);
        }
        catch (Exception xcp) {
            args = new String[] { newDstPath };
            showException(_i18N.getString("publishErrorTitle"),
              _i18N.getString("errorGettingDestFolderContentsTxt", args),
              xcp, isNested);
            return null;
        }
        // Children of this destination folder, indexed by id. This becomes the destTOCTable of
        // each nested call and the lookup for resources published earlier.
        Hashtable destTable = new Hashtable();
        for (int i = 0; i < destRIs.size(); i++) {
            ResourceInfo ri = (ResourceInfo) destRIs.elementAt(i);
            destTable.put(ri.getResourceId(), ri);
        }

        // Iterate through the source Vector, publishing as needed
        for (int i = 0; i < sourceRIs.size(); i++) {
            ResourceInfo sourceRI = (ResourceInfo) sourceRIs.elementAt(i);
            // Subfolders recurse with isNested true. The return value is ignored, so a failed
            // subfolder does not stop its siblings.
            if (sourceRI.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) {
                // Recurse to the subfolder
                publishFolder(sourceRI, newSrcPath, idMap,
                  destFolderRI.getCachedServerId(), destFolderRI.getResourceId(),
                  destTable, newDstPath, dlg, cmapsToUpdate, foldersToUpdate,
                  shortcutsToUpdate, true);
            }
            else {
                System.out.print("PUBLISH: resource "
                  + sourceRI.getResourceName());
                // Used for messages and split at the last separator when moving. For example, with
                // newDstPath "A/B", name "notes" and an extension of ".txt", it gives
                // "A/B/notes.txt" on a "/" platform.
                String resourceNameWithPath = newDstPath + File.separator
                  + sourceRI.getResourceName()
                  + MIMETypeFileInfoMapper.getFileExtension(sourceRI.getResourceMIMETypeRef());
                ObjectId destId = (ObjectId) idMap.get(sourceRI.getResourceId());
                boolean needToSave = false;
                // A source id missing from idMap has never been published and is saved as new.
                if (destId == null) {
                    // Does not exist, so needs to be created
                    System.out.print(" has not been published before, saving...");
                    needToSave = true;
                }
                else {
                    System.out.print(" has been published before ");
                    ResourceInfo destRI = (ResourceInfo) destTable.get(destId);
                    // The id is known but no longer in this destination folder, so the resource
                    // was either moved or deleted.
                    if (destRI == null) {
                        // It's no longer in the dest folder, so check whether it's been
                        // moved within the knowledge model (vs. moved out of it)
                        boolean movedWithinKM = false;
                        ResourceInfo movedRI = null;
                        try {
                            // The first parent entry is skipped. Hashtable.contains tests values,
                            // so a parent counts as inside the published tree when it is a
                            // destination id in idMap other than the published root.
                            Vector riPathV = _folderFetcher.getParentResourceInfos(
                              serverId, null, destId);
                            Iterator riIterator = riPathV.iterator();
                            if (riIterator.hasNext())
                                // Throw away the first entry, it's the KM ref RI
                                riIterator.next();
                            while (riIterator.hasNext()) {
                                Object item = riIterator.next();
                                if (item instanceof ResourceInfo) {
                                    ObjectId resourceId = ((ResourceInfo) item).getResourceId();
                                    if (!resourceId.equals(publishedFolderId) &&
                                      idMap.contains(resourceId)) {
                                        // Found a parent that's in the KM
                                        movedWithinKM = true;
                                        break;
                                    }
                                }
                            }
                            if (movedWithinKM) {
                                System.out.print("but has moved within the KM, so moving... ");
                            }
                            else {
                                System.out.print("but has moved outside the KM, so saving a new copy");
                                needToSave = true;
                            }
                        }
                        catch (Exception xcp) {
                            // Only ResioXcp code 39 leads to a fresh save. Any other failure is
                            // reported and this resource is skipped.
                            if (xcp instanceof ResioXcp && ((ResioXcp) xcp).getCode()
                              == 39)
                            {
                                System.out.print("but no longer exists, saving...");
                                needToSave = true;
                            }
                            else {
                                args = new String[] { resourceNameWithPath };
                                showException(_i18N.getString("publishErrorTitle"),
                                  _i18N.getString("errorUpdatingResourceTxt", args),
                                  xcp, (i + 1) < sourceRIs.size() || isNested);
                                continue;
                            }
                        }

                        // Move the resource from its current location
                        if (movedWithinKM) {
                            // Moves destId from where it now sits into the current destination
                            // folder, keeping the same destination resource.
                            MoveResourceEvt mre = new MoveResourceEvt(_folderBrowserMod,
                              serverId, null, destId, "guest", "guest", 
                              destFolderRI.getResourceId(), "guest", "guest",
                              true, null);
                            try {
                                // The name part after the last separator includes the file
                                // extension added above.
                                int idx = resourceNameWithPath.lastIndexOf(File.separator);
                                destRI = moveResource(
                                  mre, resourceNameWithPath.substring(idx + 1),
                                  resourceNameWithPath.substring(0, idx),
                                  false, false);
                            }
                            catch (Exception xcp) {
                                args = new String[] { resourceNameWithPath };
                                showException(_i18N.getString("publishErrorTitle"),
                                  _i18N.getString("errorUpdatingResourceTxt", args),
                                  xcp, (i + 1) < sourceRIs.size() || isNested);
                                continue;
                            }
                        }
                                                    
                    }
                    // destRI is still null here when the resource moved outside the tree or no
                    // longer exists. In that case needToSave is already true and no comparison is
                    // done.
                    if (destRI != null) {
                        // Removes the matched entry from the destination listing.
                        destRIs.removeElement(destRI);

                        ResourceInfo resolvedSourceRI = sourceRI;
                        // An alias in the source published as a non-alias is compared against its
                        // resolved target. Missing time-added and negative size values are filled
                        // from the destination copy.
                        if (sourceRI.getResourceMIMETypeRef().getMajorType().equals(
                          "x-nlk-alias") &&
                          !destRI.getResourceMIMETypeRef().getMajorType().equals(
                          "x-nlk-alias")) {
                            // The source resource is an alias but the dest isn't, so
                            // compare against the resolved source resource
                            resolvedSourceRI = resolveAliasResourceIfNeeded(
                              sourceRI, destFolderRI.getCachedServerId());

                            // Copy the time added and size from the dest resource
                            if (resolvedSourceRI.getTimeResourceAddedRef() == null)
                                resolvedSourceRI.setTimeResourceAddedRef(
                                  destRI.getTimeResourceAddedRef());
                            if (resolvedSourceRI.getResourceSize() < 0)
                                resolvedSourceRI.setResourceSize(
                                  destRI.getResourceSize());
                        }

                        ExtDate sourceModified = resolvedSourceRI.getTimeResourceModifiedRef();
                        ExtDate destModified = destRI.getTimeResourceModifiedRef();
                        // A different modification time forces a full save into the same location.
                        // Only when the times match is the info compared field by field.
                        if (!sourceModified.equals(destModified)) {
                            // Modification times differ, so save it to the same location
                            System.out.print("but has been changed, saving...");
                            needToSave = true;
                        }
                        else {
                            // Check if the ResourceInfo has changed
                            boolean riChanged = false;
                            ResourceReference newDestKMRef = null;
                            if (!resolvedSourceRI.getResourceName().equals(destRI.getResourceName()) ||
                              !resolvedSourceRI.getResourceMIMETypeRef().equals(destRI.getResourceMIMETypeRef()) ||
                              !resolvedSourceRI.getResourceDescription().equals(destRI.getResourceDescription()) ||
                              !resolvedSourceRI.getKeywords().equals(destRI.getKeywords()))
                            {
                                riChanged = true;
                            }
                            // Cmap-specific fields are checked only if the common fields matched.
                            // Author, organization and email are compared only when the source has
                            // an author.
                            if (!riChanged && resolvedSourceRI.getResourceMIMETypeRef().getMajorType().equals(
                              "x-cmap"))
                            {
                                // For CMaps, check for these specific fields
                                String sourceAuthor = resolvedSourceRI.getResourceAuthor();
                                if (sourceAuthor != null) {
                                    String sourceOrg = resolvedSourceRI.getResourceAuthorOrganization();
                                    String sourceEmail = resolvedSourceRI.getResourceAuthorEmail();
                                    String destAuthor = destRI.getResourceAuthor();
                                    String destOrg = destRI.getResourceAuthorOrganization();
                                    String destEmail = destRI.getResourceAuthorEmail();
                                    if (!sourceAuthor.equals(destAuthor) ||
                                      !sourceOrg.equals(destOrg) ||
                                      !sourceEmail.equals(destEmail)) {
                                        riChanged = true;
                                    }
                                }
                                // Check whether the rootmap ResourceRef has changed
                                ResourceReference sourceKMRef =
                                  (ResourceReference) resolvedSourceRI.get("rootMapKMRef");
                                ResourceReference destKMRef =
                                  (ResourceReference) destRI.get("rootMapKMRef");
                                if (sourceKMRef == null) {
                                    if (destKMRef != null)
                                        riChanged = true;
                                }
                                else { // Source KMRef is not null
                                    // The source rootMapKMRef is translated through idMap into
                                    // destination ids. The reference is rewritten when the
                                    // destination has none or points at a different resource.
                                    ObjectId destKMId = (ObjectId) idMap.get(sourceKMRef.getResourceId());
                                    ObjectId destKMProjectId = (ObjectId) idMap.get(sourceKMRef.getProjectId());
                                    boolean updateRef = true;
                                    if (destKMRef != null) // There is a KM already
                                        updateRef = !destKMRef.getResourceId().equals(destKMId);
                                    if (updateRef) {
                                        riChanged = true;
                                        newDestKMRef = new ResourceReference(
                                          serverId, destKMProjectId, destKMId);
                                    }
                                }
                            }
                            if (riChanged) {
                                System.out.println("but RI has changed, setting");
                                if (dlg != null) {
                                    args = new String[] { resourceNameWithPath };
                                    dlg.updateLowerMessage(_i18N.getString("updateResource",
                                      args));
                                }
                                try {
                                    // The source info is cloned but given the destination resource
                                    // id, so the existing destination resource's info is
                                    // overwritten in place rather than a new resource being made.
                                    ResourceInfo newRI = CopyUtils.cloneResourceInfoForCopy(resolvedSourceRI);
                                    newRI.setNewResourceId(destRI.getResourceId());
                                    if (newDestKMRef != null)
                                        newRI.put("rootMapKMRef",
                                          newDestKMRef);
                                    setResourceInfo(destRI.getCachedServerId(),
                                      destRI.getCachedProjectId(), destRI.getResourceId(), newRI);
                                }
                                catch (Exception xcp) {
                                    args = new String[] { resourceNameWithPath };
                                    showException(_i18N.getString("publishErrorTitle"),
                                      _i18N.getString("errorUpdatingResourceTxt", args),
                                      xcp, (i + 1) < sourceRIs.size() || isNested);
                                        continue;
                                }
                            }
                            else {
                                System.out.println("and has not changed");
                            }
                        }
                    }
                }

                // Cmaps and shortcuts are not copied here. They are queued, keyed by source
                // server, source folder and resource id, and copied by the fix-up step once idMap
                // holds every other published id.
                if (needToSave) {
                    // Save the resource
                    if (sourceRI.getResourceMIMETypeRef().getMajorType().equals(
                      "x-cmap"))
                    {
                        System.out.println("delayed because it's a cmap");
                        cmapsToUpdate.put(new ResourceReference(
                          sourceFolderRI.getCachedServerId(),
                          sourceFolderRI.getResourceId(),
                          sourceRI.getResourceId()),
                          new NameAndPath(sourceRI.getResourceName(),
                          newSrcPath, sourceRI.getResourceName(),
                          newDstPath, sourceRI.getResourceMIMETypeRef()));
                    }
                    else if (sourceRI.getResourceMIMETypeRef().getMajorType().equals(
                        "x-nlk-alias"))
                    {
                      System.out.println("delayed because it's a shortcut");
                        shortcutsToUpdate.put(new ResourceReference(
                          sourceFolderRI.getCachedServerId(),
                          sourceFolderRI.getResourceId(),
                          sourceRI.getResourceId()),
                          new NameAndPath(sourceRI.getResourceName(),
                          newSrcPath, sourceRI.getResourceName(),
                          newDstPath, sourceRI.getResourceMIMETypeRef()));
                    }
                    else {
                        if (dlg != null) {
                            args = new String[] { resourceNameWithPath };
                            dlg.updateLowerMessage(_i18N.getString("saveResource",
                              args));
                        }
                        ResourceInfo newRI =
                          CopyUtils.cloneResourceInfoForCopy(sourceRI);
                        
                        // Copies into destFolderRI. On success the new source-to-destination id
                        // pair goes into idMap, so the next publish finds it and later fix-ups can
                        // resolve references to it.
                        CopyResourceEvt cre = new CopyResourceEvt(
                          _folderBrowserMod, 
                          sourceRI.getCachedServerId(),
                          sourceRI.getCachedProjectId(),
                          sourceRI.getResourceId(), "guest", "guest",
                          destFolderRI.getCachedServerId(),
                          destFolderRI.getResourceId(), // PARENT Dest FOLDER ID
                          newRI, "guest", "guest", true, false,
                          generateFolderPath(newSrcPath, sourceRI.getResourceName()),
                            generateFolderPath(newDstPath, sourceRI.getResourceName()), dlg);
                        try {
                            ResourceInfo destRI = copyResource(cre, "", false);
                            idMap.put(sourceRI.getResourceId(),
                              destRI.getResourceId());
                        }
                        catch (Exception xcp) {
                            args = new String[] { resourceNameWithPath };
                            showException(_i18N.getString("publishErrorTitle"),
                              _i18N.getString("errorSavingResourceTxt", args),
                              xcp, (i + 1) < sourceRIs.size() || isNested);
                        }
                    }
                }
            }
        }
        
        // If this is the first call to this nested method, fix up the cmaps, shortcuts, and
        // folders
        if (!isNested) {
            // The order matters. The first shortcut pass fills shortcutsToFixLater, which is
            // processed only after the cmaps are copied. Folder references are fixed last, using
            // the completed idMap.
            Hashtable shortcutsToFixLater = new Hashtable();
            fixAndCopyShortcuts(shortcutsToUpdate, cmapsToUpdate, new Hashtable(),
              shortcutsToFixLater, idMap, new Hashtable(), serverId, folderId, true,
              dlg, false);
            fixAndCopyCMaps(cmapsToUpdate, idMap, new Hashtable(),
              serverId, folderId, true, dlg, false);
            fixAndCopyShortcuts(shortcutsToFixLater, new Hashtable(), new Hashtable(),
              new Hashtable(), idMap, new Hashtable(), serverId, folderId, true, dlg, false);
            fixFolderRefs(foldersToUpdate, idMap, serverId, folderId, dlg, true);
        }

        // Errors on single resources or subfolders are only reported, so a walk that gets this far
        // returns a date even if some items failed.
        return new ExtDate();
    }

    protected Hashtable copyNodes(Vector viewNodes, ResourceInfo parentRI,
      String parentPath, boolean copyPerms, CoreProgressDialog dlg,
      boolean isMove)
        throws Exception
    {
        // Starts with an empty idMap.
        return copyNodes(viewNodes, parentRI, parentPath, copyPerms, dlg, isMove,
          new Hashtable());
    }

    protected Hashtable copyNodes(Vector viewNodes, ResourceInfo parentRI,
      String parentPath, boolean copyPerms, CoreProgressDialog dlg,
      boolean isMove, Hashtable idMap)
        throws Exception
    {
        // Both trailing flags default to false.
        return copyNodes(viewNodes, parentRI, parentPath, copyPerms, dlg,
            isMove, idMap, false, false);
    }    

}
