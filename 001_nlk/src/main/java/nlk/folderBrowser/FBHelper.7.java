package nlk.folderBrowser;

import core.base.Core;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import nlk.base.AliasResource;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.event.resourceManager.CopyResourceEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.exception.resio.ResioXcp;
import nlk.util.ACLXcpHelper;
import nlk.util.CopyUtils;
import nlk.util.FolderFetcher;
import nlk.util.MIMETypeFileInfoMapper;

/**
 * Helper for copying, moving and publishing cmaps in the folder browser. Copies rewrite each
 * cmap's resource links so they point at the copied resources.
 */
public class FBHelper {

  protected Core                  _core;
  protected FolderBrowserMod      _folderBrowserMod;
  private   FolderFetcher         _folderFetcher;
  private   ResourceInfo          _localRootResourceInfo;
  private   static I18N           _i18N;
  /**
   * When set, it is ORed into the overwrite flag of resource copies, together with isPublish.
   */
  private        boolean          _overwriteYesToAll;


  /**
   * Source and destination names and folder paths of one resource being copied. The getters join a
   * path and a name with generateFolderPath only when includeResourceName is true.
   */
  public static class NameAndPath {

    public String _srcName;
    public String _srcPath;
    public String _dstName;
    public String _dstPath;
    public MIMEType _mimeType;

    public NameAndPath (String srcName, String srcPath, String dstName,
               String dstPath, MIMEType mimeType) {
      _srcName = srcName;
      _srcPath = srcPath;
      _dstName = dstName;
      _dstPath = dstPath;
      _mimeType = mimeType;
    }
    public String  getSourcePath (boolean includeResourceName) {
      if (includeResourceName) {
        return generateFolderPath(_srcPath,_srcName);
      } else return _srcPath;
    }
    public String  getDestPath (boolean includeResourceName) {
      if (includeResourceName) {
        return generateFolderPath(_dstPath,_dstName);
      } else return _dstPath;
    }
  }

  /**
   * Save copies of all the specified cmaps and fix all their resource links,
   * copying new resources as necessary.
   * @param cmapsToFix a Hashtable mapping ResourceReferences of the cmaps that need fixing to their NameAndPaths
   * @param idMap a Hashtable mapping source ids to new ids in the destination
   * @param riMap a Hashtable mapping resource ids to ResourceInfos
   * @throws Exception upon any non-recoverable error, or when the user cancels.
   * @return a Hashtable mapping the ResourceReferences of successfully copied cmaps to their NameAndPaths.
   */
  protected Hashtable fixAndCopyCMaps (Hashtable cmapsToFix,Hashtable idMap,Hashtable riMap,
                             ObjectId dstServerId,ObjectId dstFolderId,
                             boolean isPublish,CoreProgressDialog dlg,
                             boolean isMove,Vector origSaveEvts)
          throws Exception
  {
    // List of cmaps that were successfully copied, to eventually be returned.
    // Maps ResourceReferences to their NameAndPaths.
    Hashtable successfullyCopiedResources = new Hashtable();
    // The upper message is shown only when there are no save events or more cmaps than save
    // events. That is, only when some cmaps must be read and copied here rather than just posted.
    if (dlg != null && (origSaveEvts == null || cmapsToFix.size() > origSaveEvts.size())) {
      dlg.updateUpperMessage(_i18N.getString("fixAndCopyCMapsTxt"));
    }
    // Maintain an ordered vector of map ids in cmapsToFix in order to track their src and dst names and paths.
    Vector cmapsToFixIds = new Vector(cmapsToFix.keySet());
    // Maintain a list of maps that link to each other
    // srcId -> [(ResourceReference)id1,...]
    Hashtable linksToOtherMaps = new Hashtable(cmapsToFix.size());
    // Also add new destination ids for these maps to the idMap and a vector,
    // so that when a link to a Resource not on the cmapsToFix list is needed,
    // these generated ids can be used.
    Iterator it = cmapsToFixIds.iterator();
    Vector newIds = new Vector();
    // Every map to fix gets an empty back-link list. It also gets a destination id unless idMap
    // already has one, so links between maps can be rewritten before the target map itself is
    // copied.
    while (it.hasNext()) {
      ResourceReference ref = (ResourceReference)it.next();
      linksToOtherMaps.put(ref.getResourceId(),new Vector());
      if (! idMap.containsKey(ref.getResourceId())) {
        ObjectId newId = new ObjectId();
        idMap.put(ref.getResourceId(),newId);
        newIds.addElement(newId);
      }
    }
    // List of ResourceReferences to cmaps that need to be recopied (linked cmap changed)
    Vector cmapsToRefix = new Vector();

    // List of folders recently created, so that cmaps copied to similar paths can point to the same folders.
    // Folders are indexed by creator resource id + folder-in-which-to-create-it id.
    Hashtable createdFolders = new Hashtable();
    // Maps new resource ids to the destination folder ids in which they were saved.
    Hashtable pidForRid = new Hashtable();

    // Remembers that the user chose to ignore all missing links.
    boolean ignoreAll = false;
    // Yes to all
    boolean yesToAll = false;

    // The size is re-read on every pass because linked cmaps are appended to cmapsToFixIds while
    // the loop runs. An Iterator would fail here, and the index also pairs a cmap with
    // origSaveEvts.
    for (int i = 0;i < cmapsToFixIds.size();++i) {
      // Checked once per cmap, outside the per-cmap try, so a cancel here leaves the method rather
      // than being reported as a copy error.
      if (dlg != null && dlg.checkAbort()) throw new Exception("cancelSelected");
      // Reset for each cmap, so each cmap gets its own folder for copied linked resources, created
      // only when the first linked resource is copied.
      ObjectId tempFolderId = null;
      // For each cmap, discover all the resource links (if any)
      // for each resource link, check to see if the idMap has a replacement id
      // if not, copy the file, add it to the idMap and create an updated link (overwriting the one in the cmap)
      ResourceReference ref = (ResourceReference)cmapsToFixIds.elementAt(i);
      NameAndPath nap = (NameAndPath)cmapsToFix.get(ref);
      if (dlg != null) {
       dlg.updateLowerMessage(_i18N.getString("updateResourceLinksIn",new String[] {nap._dstName}));
      }
System.out.println("fixAndCopyCmaps: copying " + nap._srcName + " to " + ref.getProjectId());
      ResourceInfo tempCmapRI = null;
      boolean destCmapExisted = false;
      try {
        ResourceInfo ri = (ResourceInfo)riMap.get(ref.getResourceId());
        SaveResourceEvt sre = null;
        ConceptMap cmap;
        // The first origSaveEvts.size() entries are taken to match the save events by position.
        // Those cmaps come from the event and are not read from the server.
        if (origSaveEvts != null && i < origSaveEvts.size()) {
          sre = (SaveResourceEvt)origSaveEvts.elementAt(i);
          cmap = (ConceptMap)sre._resource;
          // Thrown inside the per-cmap try, so it is reported through showException and the loop
          // moves on to the next cmap.
          if (ri == null) throw new NullPointerException(
            "riMap does not contain resourceInfo for cmap " + 
            cmap.getResourceInfoRef().getResourceName());
        } else {
          ResourceReader rr = getResourceReader(ref.getServerId(),
                  ref.getProjectId(),ref.getResourceId(),dlg);
          cmap = (ConceptMap)rr.readResource();
          // An info read from the source is renamed to the destination name. The resources folder
          // name and the prompts then use that name.
          if (ri == null) {
            ri = rr.getResourceInfo();
            ri.setResourceName(nap._dstName);
          }
        }
        String resourcesFolderName = _i18N.getString("folderForCmapResources",
                              new String[] {ri.getResourceName()});
        // dstResourceId is the destination id for this resource,
        // or, if there was an SRE, the id the SRE holds for the cmap.
        ObjectId dstResourceId;
        if (sre == null) {
          // Present for every map in the list. It was set in the setup loop, or when a linked cmap
          // was queued further down.
          dstResourceId = (ObjectId)idMap.get(ri.getResourceId());
        } else dstResourceId = sre._resourceInfo.getResourceId();
        // folderId is the destination folder id for this resource
        ObjectId folderId;
        // The destination folder is chosen in this order: the mapped copy of the source folder,
        // then the folder recorded for this new id, then dstFolderId. Links below use the same
        // order.
        if (idMap.containsKey(ref.getProjectId())) {
          folderId = (ObjectId)idMap.get(ref.getProjectId());
        } else if (pidForRid.containsKey(dstResourceId)) {
          folderId = (ObjectId)pidForRid.get(dstResourceId);
        } else {
          folderId = dstFolderId;
        }

        // Update the ResourceInfo's "rootMapKMRef" and "momFolderRef" properties if
        // other elements in the map are being modified (thus their ObjectIds are changing).
        ResourceReference kmRef = (ResourceReference)ri.get("rootMapKMRef");
        if (kmRef != null) {
          ObjectId newKMid = (ObjectId)idMap.get(kmRef.getResourceId());
          ObjectId newKMprojectId = (ObjectId)idMap.get(kmRef.getProjectId());
          // Because of this fallback, newKMprojectId is never null below. The reference is removed
          // only when the KM resource itself has no new id.
          if (newKMprojectId == null) newKMprojectId = dstFolderId;
          if (newKMid != null && newKMprojectId != null) {
            ResourceReference newKMRef =
              new ResourceReference(dstServerId,newKMprojectId,newKMid);
            ri.put("rootMapKMRef",newKMRef);
          } else ri.remove("rootMapKMRef");
        }

        ResourceReference folderRef = (ResourceReference)ri.get("momFolderRef");
        if (folderRef != null) {
          ObjectId newId = (ObjectId)idMap.get(folderRef.getResourceId());
          ObjectId newProjectId = (ObjectId)idMap.get(folderRef.getProjectId());
          // Unlike rootMapKMRef, an unmapped momFolderRef is left as it was rather than removed.
          if (newProjectId == null) newProjectId = dstFolderId;
          if (newId != null && newProjectId != null) {
            ResourceReference newFolderRef =
              new ResourceReference(dstServerId,newProjectId,newId);
            ri.put("momFolderRef",newFolderRef);
          }
        }

        // Cloned only after both properties are rewritten, so what the clone takes from ri already
        // holds the new references.
        ResourceInfo newRI = CopyUtils.cloneResourceInfoForCopy(ri);

        // If no resource with the destination id exists yet, reuse that id for the copy.
        try {
          // Only the error code 39 is absorbed, and then the planned id is kept for the copy. Any
          // other failure is rethrown to the per-cmap catch. On success the clone keeps whatever
          // id it was given.
          _folderFetcher.getResourceInfo(
              dstServerId,dstFolderId,dstResourceId,
              "guest","guest",
              null);
        } catch (Exception xcp) {
          if (xcp instanceof ResioXcp  &&
              ((ResioXcp)xcp).getCode() == 39) {
            newRI.setNewResourceId(dstResourceId);
          } else throw xcp;
        }
        ConceptMap cm = new ConceptMap();
        GraphicalConceptMap gcm = new GraphicalConceptMap(cm);
        // It's just a temporary map, so the canvas size does not matter.
        gcm.setCanvasWidth(1);
        gcm.setCanvasHeight(1);
        cm.setResourceInfoRef(newRI);
        SaveResourceEvt tempSRE = new SaveResourceEvt(_folderBrowserMod,
           dstServerId,folderId,newRI,
           "guest","guest",
           cm,dlg,false);
        // The transient flag marks this save as the empty placeholder.
        tempSRE.putTrans("tempEmptyCmap","true");
        // Save an empty placeholder cmap at the destination.
        tempCmapRI = saveResource(tempSRE,nap.getDestPath(false),true);
        // Collect the resource links of each concept.
        Hashtable resourceLinksTable = new Hashtable();
        Enumeration conceptRefs = cmap.getConceptRefs();
        while (conceptRefs.hasMoreElements()) {
          Node node = (Node)conceptRefs.nextElement();
          Vector resourceLinksV = new Vector();
          if (node.hasShortCut()) {
            resourceLinksV.addElement(node.getShortcut());
          }
          Enumeration resourceGroups = node.getResourceGroupRefs();
          while (resourceGroups.hasMoreElements()) {
            ResourceGroup rg = (ResourceGroup)resourceGroups.nextElement();
            Enumeration resourceLinks = rg.getResourceLinkRefs();
            while (resourceLinks.hasMoreElements()) {
              resourceLinksV.addElement(resourceLinks.nextElement());
            }
          }
          if (!resourceLinksV.isEmpty())
            resourceLinksTable.put(node, resourceLinksV);
        }

        Vector resourceLinksV;
        Iterator nodeIt = resourceLinksTable.keySet().iterator();
        // for each node iterate through the resource links
        while (nodeIt.hasNext()) {
          Node node = (Node)nodeIt.next();
          resourceLinksV = (Vector)resourceLinksTable.get(node);
          Iterator it2 = resourceLinksV.iterator();
          linkLoop:
          while (it2.hasNext()) {
            if (dlg != null) {
              dlg.updateLowerMessage(_i18N.getString("updateResourceLinksIn",new String[] {nap._dstName}));
            }
            ResourceLink link = (ResourceLink)it2.next();
            ResourceReference oldRef = link.getResourceReferenceRef();
            ObjectId oldResourceId = oldRef.getResourceId();
            // Records that the current map links to a map being copied. If that map later lands
            // under a different id, the current map is recopied.
            if (linksToOtherMaps.containsKey(oldResourceId)) {
              Vector cmapIds = (Vector)linksToOtherMaps.get(oldResourceId);
              // the referenced resourceId is a map on the list of maps to fix, thus...if
              // the current map is not in this referenced map's linksToOtherMaps list, put it there
              if (! cmapIds.contains(ref)) cmapIds.addElement(ref);
            }
            //  check any ids returned against the idMap
            if (idMap.containsKey(oldResourceId)) {
              ObjectId newResourceId = (ObjectId)idMap.get(oldResourceId);
              ObjectId newFolderId;
              if (idMap.containsKey(oldRef.getProjectId())) {
                newFolderId = (ObjectId)idMap.get(oldRef.getProjectId());
              } else if (pidForRid.containsKey(newResourceId)) {
                newFolderId = (ObjectId)pidForRid.get(newResourceId);
              } else {
                newFolderId = dstFolderId;
              }
              //  if so, set it to the new copy
              ResourceReference newRef =
                new ResourceReference(dstServerId,newFolderId,newResourceId);
              link.setResourceReferenceRef(newRef);
              link.setCachedPathToResource(_folderFetcher.getFolderPathNoXcp(
                      dstServerId,null,newFolderId,true));
              continue;
            }
            // Only links to resources on the local server need handling when
            // the destination is a different server.
            if (! (oldRef.getServerId().equals(_localRootResourceInfo.getCachedServerId())) ||
                (dstServerId).equals(_localRootResourceInfo.getCachedServerId())) continue;

            // When publishing, the linked resource is not copied; the user is told about the broken link.
            if (isPublish) {
              // Choices: 0 ignore, 1 ignore all, 2 more info (shows the prompt again), 3 cancel
              // after a yes/no confirmation whose default is no. Declining the confirmation shows
              // the prompt again.
              if (!ignoreAll) {
                String options[] = new String[]
                  {_i18N.getString("ignore"),
                   _i18N.getString("ignoreAll"),
                   _i18N.getString("moreInfo"),
                   _i18N.getString("cancel")};
                Object args[] = new Object[]
                  {ri.getResourceName(),node.getLabel(),link.getResourceName()};
                int chosen;
                // Keep delayed progress dialogs from popping up while the message is shown.
                CoreProgressDialog.setEnableDelayedDialogs(false);
                // The finally block re-enables delayed dialogs even when cancel throws out of the
                // loop.
                try { while (true) {
                  chosen = CoreOptionPane.showMessage(
                    _folderBrowserMod._folderBrowserWnd,
                    _i18N.getString("brokenLinkPublishTitle"),
                    _i18N.getString("brokenLinkPublishText",args),
                    options,options[0]);
                  if (chosen == 1) ignoreAll = true;
                  else if (chosen == 2) {
                    CoreOptionPane.showMessage(
                      _folderBrowserMod._folderBrowserWnd,
                      _i18N.getString("moreInfoTitle"),
                      _i18N.getString("moreInfoText"),
                      2);
                    continue;
                } else if (chosen == 3) {
                  // Confirm?
                  String options2[] = new String[]
                    {_i18N.getString("yes"),
                    _i18N.getString("no")};
                  chosen = CoreOptionPane.showMessage(
                     _folderBrowserMod._folderBrowserWnd,
                     _i18N.getString("cancelConfirmTitle"),
                     _i18N.getString("cancelConfirmTxt"),
                     options2,options2[1]);
                  if (chosen == 0) throw new Exception("cancelSelected");
                  continue;
                }
                break; } } finally {
                  CoreProgressDialog.setEnableDelayedDialogs(true);
                }
              }
              continue;
            }
            // yes covers only this link. yesToAll and ignoreAll last for the rest of this call,
            // across all cmaps, and ignoreAll is shared with the publish prompt.
            boolean yes = false;
            if (! yesToAll) {
              if (! ignoreAll) {
                String options[] = new String[]
                  {_i18N.getString("yes"),
                   _i18N.getString("yesToAll"),
                   _i18N.getString("ignore"),
                   _i18N.getString("ignoreAll"),
                   _i18N.getString("moreInfo"),
                   _i18N.getString("cancel")};
                int chosen;
                String resourceName;
                if (link.getCachedResourceName() != null) {
                  resourceName = link.getCachedResourceName() +
                                 MIMETypeFileInfoMapper.getFileExtension(link.getCachedResourceMIMEType());
                } else {
                  resourceName = link.getResourceName();
                }
                Object args[] = new Object[]
                  {ri.getResourceName(),resourceName};
                // Keep delayed progress dialogs from popping up while the message is shown.
                CoreProgressDialog.setEnableDelayedDialogs(false);
                try { while (true) {
                  chosen = CoreOptionPane.showMessage(
                    _folderBrowserMod._folderBrowserWnd,
                    _i18N.getString("brokenLinkTitle"),
                    _i18N.getString("brokenLinkText",args),
                    options,options[0]);
                  // Choices: 0 yes, 1 yes to all, 2 ignore, 3 ignore all, 4 more info (shows the
                  // prompt again), 5 cancel after confirmation. Choice 2 falls through to the
                  // break with yes still false.
                  if (chosen == 0) {
                    yes = true;
                    break;
                  } else if (chosen == 1) {
                    yesToAll = true;
                    break;
                  } else if (chosen == 3) {
                    ignoreAll = true;
                    break;
                  } else if (chosen == 4) {
                    CoreOptionPane.showMessage(
                      _folderBrowserMod._folderBrowserWnd,
                      _i18N.getString("moreInfoTitle"),
                      _i18N.getString("moreInfoText"),
                      2);
                    continue;
                } else if (chosen == 5) {
                  // Confirm?
                  String options2[] = new String[]
                    {_i18N.getString("yes"),
                    _i18N.getString("no")};
                  chosen = CoreOptionPane.showMessage(
                     _folderBrowserMod._folderBrowserWnd,
                     _i18N.getString("cancelConfirmTitle"),
                     _i18N.getString("cancelConfirmTxt"),
                     options2,options2[1]);
                  if (chosen == 0) throw new Exception("cancelSelected");
                  continue;
                }
                break; } } finally {
                  CoreProgressDialog.setEnableDelayedDialogs(true);
                }
              }
            }
            // Ignore, ignore all, or an earlier ignore all all leave the link pointing at the
            // source.
            if (!yes && !yesToAll) continue;
            String resourceName = link.getCachedResourceName() +
                           MIMETypeFileInfoMapper.getFileExtension(link.getCachedResourceMIMEType());
            String resNameWithPath = resourceName;
            Vector cachedPath = link.getCachedPathToResource();
            if (cachedPath != null) {
              resNameWithPath = FolderFetcher.getFolderPathStr(cachedPath,true) + resNameWithPath;
            }
            if (dlg != null) {
              dlg.updateLowerMessage(_i18N.getString("copyingResource",new String[] {resourceName}));
            }
            // Copy the linked resource into a folder for this cmap's resources,
            // creating a subfolder that mirrors the resource's source folder where needed,
            // then update the resource link to point to the copy.
            Vector oldRefRIPath = null;
            // If the source path cannot be read, an error is shown and the link keeps its old
            // reference.
            try {
              oldRefRIPath = _folderFetcher.getParentResourceInfos(oldRef.getServerId(),
                                  oldRef.getProjectId(),oldRef.getResourceId());
            } catch (Exception xcp) {
              showException(_i18N.getString("copyErrorTitle"),
                  _i18N.getString("errorCopyingResourceTxt",
                                  new String[] {resNameWithPath,resourcesFolderName}),
                  xcp,true);
              continue;
            }
            // Create the folder to contain all these copied resources, as necessary.
            if (tempFolderId == null) {
              try {
                ResourceInfo folderRI = createFolder(resourcesFolderName,_i18N.getString("folderDescForLinkedCmapResources",
                                                                              new String[] {ri.getResourceName()}),
                                          new Vector(),false,dstServerId,folderId);
                tempFolderId = folderRI.getResourceId();
              } catch (Exception xcp) {
                // Reuse the folder if it already exists.
                if (xcp instanceof ResioXcp  &&
                    ((ResioXcp)xcp).getCode() == 26) {
                  ResioXcp resioXcp = (ResioXcp)xcp;
                  tempFolderId = new ObjectId(resioXcp.getInformation());
                } else {
                  showException(_i18N.getString("errorCreatingFolderTitle"),
                                _i18N.getString("errorCreatingFolderTxt",
                                                new String[] {resourcesFolderName}),
                                xcp,true);
                  continue;
                }
              }
            }
            // Identify which child folder is going to hold the resource, possibly creating it if necessary.
            int folderNum = 1;
            ObjectId folderIdForThisResource = tempFolderId;
            // The first element of the path is the resource itself; leave it out of the path string.
            Vector tempRIPath = new Vector(oldRefRIPath);
            tempRIPath.removeElementAt(0);
            String oldRefPathStr = FolderFetcher.getRIPathStr(tempRIPath);
            String folderName = resourcesFolderName;
            // Element 1 is the resource's parent folder. A path of size 1 means the resource goes
            // straight into the cmap's resources folder.
            if (oldRefRIPath.size() > 1) {
              ResourceInfo refParentRI = (ResourceInfo)oldRefRIPath.elementAt(1);
              // Use a subfolder unless the resource is in the map's own folder.
              if (! refParentRI.getResourceId().equals(ref.getProjectId())) {
                boolean parentCreated = false;
                // The key is the cmap's source id string followed by the source folder id string.
                // Resources from the same source folder, linked from the same cmap, share one
                // subfolder.
                if (createdFolders.containsKey(ref.getResourceId().toString() +
                                              oldRef.getProjectId().toString())) {
                  folderIdForThisResource = (ObjectId)createdFolders.get(ref.getResourceId().toString() +
                                              oldRef.getProjectId().toString());
                } else {
                  folderName = refParentRI.getResourceName();
                  while (! parentCreated) {
                    boolean exceptionOccurred = false;
                    try {
                      ResourceInfo newFolderRI = createFolder(folderName,_i18N.getString("folderDescForCopiedResources",
                                                        new String[] {oldRefPathStr}),
                                                        new Vector(),false,
                                                        dstServerId,tempFolderId);
                      folderIdForThisResource = newFolderRI.getResourceId();
                    } catch (Exception xcp) {
                      if (xcp instanceof ResioXcp  &&
                          ((ResioXcp)xcp).getCode() == 26) {
                        ResioXcp resioXcp = (ResioXcp)xcp;
                        ObjectId existingFolderId = new ObjectId(resioXcp.getInformation());
                        // Hashtable.contains tests values, so this asks whether this call already
                        // created that folder for another source folder. If so, a numbered name is
                        // tried so that different source folders with the same name are not
                        // merged.
                        if (createdFolders.contains(existingFolderId)) {
                          ++folderNum;
                          folderName = refParentRI.getResourceName() + " (" + folderNum + ")";
                          continue;
                        } else {
                          folderIdForThisResource = existingFolderId;
                          // Fall through to copy code below.
                        }
                      } else {
                        showException(_i18N.getString("errorCreatingFolderTitle"),
                                      _i18N.getString("errorCreatingFolderTxt",
                                                      new String[] {folderName}),
                                      xcp,true);
                        exceptionOccurred = true;
                      }
                    }
                    // On any other folder error the link is skipped and keeps its source
                    // reference.
                    if (exceptionOccurred) continue linkLoop;
                    // Remember that we already made /that/ folder.
                    createdFolders.put(ref.getResourceId().toString() +
                                       oldRef.getProjectId().toString(),folderIdForThisResource);
                    parentCreated = true;
                  }
                }
              }
            }
            // Save the resource in the appropriate dest folder.
            ResourceInfo oldRefRI = (ResourceInfo)oldRefRIPath.elementAt(0);
            ResourceInfo newRefRI = CopyUtils.cloneResourceInfoForCopy(oldRefRI);
            Vector folderPathForThisResource = _folderFetcher.getFolderPathNoXcp(
                      dstServerId,null,folderIdForThisResource,true);
            String folderPathForThisResourceStr = FolderFetcher.getFolderPathStr(folderPathForThisResource);
            // Linked cmaps are not copied here. They are appended to the work list under a new id,
            // and the link is rewritten to that planned id now.
            if (oldRefRI.getResourceMIMETypeRef().getMajorType().equals("x-cmap")) {
              // Queue the linked cmap to be fixed and copied too.
              ResourceReference pr = new ResourceReference(oldRefRI.getCachedServerId(),
                        oldRefRI.getCachedProjectId(),oldRefRI.getResourceId());
              cmapsToFixIds.addElement(pr);
              cmapsToFix.put(pr,new NameAndPath(oldRefRI.getResourceName(),oldRefPathStr,
                                    oldRefRI.getResourceName(),
                                    folderPathForThisResourceStr,
                                    oldRefRI.getResourceMIMETypeRef()));
              
              // Add the reference to the destination id table so that
              // map-to-map links will point to the new copies of the maps.
              if (! linksToOtherMaps.containsKey(oldRef.getResourceId())) {
                linksToOtherMaps.put(oldRefRI.getResourceId(),new Vector());
              }
              Vector cmapIds = (Vector)linksToOtherMaps.get(oldRefRI.getResourceId());
              // the referenced resourceId is a map on the list of maps to fix,
              // thus...if the current map is not in this referenced map's
              // linksToOtherMaps list, put it there
              if (! cmapIds.contains(ref)) cmapIds.addElement(ref);
              ObjectId newId = new ObjectId();
              // No entry exists yet for this id, since mapped ids were handled further up. Later
              // links to this cmap reuse the planned id without prompting.
              idMap.put(oldRefRI.getResourceId(),newId);
              pidForRid.put(newId,folderIdForThisResource);
              newIds.addElement(newId);
              ResourceReference newRef =
                new ResourceReference(dstServerId,folderIdForThisResource,newId);
              link.setResourceReferenceRef(newRef);
              link.setCachedPathToResource(folderPathForThisResource);
              // The linked cmap is copied later, when its turn comes in the loop.
              continue;
            }
            try {
              // Aliases are saved as new resources pointing at the alias target.
              if (oldRefRI.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias")) {
                AliasResource alias =
                  _folderFetcher.getAliasResource(
                      oldRefRI.getCachedServerId(),
                      oldRefRI.getCachedProjectId(),
                      oldRefRI.getResourceId());
                newRefRI = new ResourceInfo(
                    oldRefRI.getResourceName(),
                    oldRefRI.getResourceDescription(),
                    oldRefRI.getResourceOwner(),
                    oldRefRI.getResourceCreator(),
                    (MIMEType)oldRefRI.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY));
                newRefRI.setKeywords(oldRefRI.getKeywords());
                String otherTypeInfo = (String)oldRefRI.get(ResourceInfo.ALIAS_TARGET_OTHERTYPEINFO_KEY);
                newRefRI.setResourceOtherTypeInfo(otherTypeInfo);
                ObjectId destId = (ObjectId)idMap.get(oldRefRI.getResourceId());
                if (destId != null) newRefRI.setNewResourceId(destId);
                newRefRI = saveResource(dstServerId,folderIdForThisResource,
                    newRefRI,alias.getTargetURL(),isPublish || _overwriteYesToAll,
                    dlg,
                    folderPathForThisResourceStr,
                    true);
              } else {
                CopyResourceEvt cre = new CopyResourceEvt(this._folderBrowserMod,
                                       oldRef.getServerId(),oldRef.getProjectId(),oldRef.getResourceId(),
                                       "guest","guest",
                                       dstServerId,folderIdForThisResource,newRefRI,
                                       "guest","guest",
                                       isPublish || _overwriteYesToAll,false,null,
                                       generateFolderPath(folderPathForThisResourceStr,newRefRI.getResourceName()),
                                       dlg);
                newRefRI = copyResource(cre,folderPathForThisResourceStr,true);
              }
              // The mapping is recorded so that later links to the same resource, from this or
              // other cmaps, reuse the copy without prompting.
              idMap.put(oldRefRI.getResourceId(),newRefRI.getResourceId());
              pidForRid.put(newRefRI.getResourceId(),folderIdForThisResource);
              ResourceReference newRef =
                new ResourceReference(dstServerId,folderIdForThisResource,newRefRI.getResourceId());
              link.setResourceReferenceRef(newRef);
              link.setCachedPathToResource(folderPathForThisResource);
            } catch (Exception xcp) {
              // If the resource already exists at the destination, link to the existing one.
              if (xcp instanceof ResioXcp  &&
                  ((ResioXcp)xcp).getCode() == 37) {
                ResioXcp resioXcp = (ResioXcp)xcp;
                ObjectId existingResourceId = new ObjectId(resioXcp.getInformation());
                idMap.put(oldRefRI.getResourceId(),existingResourceId);
                pidForRid.put(existingResourceId,folderIdForThisResource);
                ResourceReference newRef =
                  new ResourceReference(dstServerId,folderIdForThisResource,
                      existingResourceId);
                link.setResourceReferenceRef(newRef);
                link.setCachedPathToResource(folderPathForThisResource);
            } else {
                // Other copy failures are reported and the link keeps its source reference. The
                // next link is then processed.
                showException(_i18N.getString("copyErrorTitle"),
                      _i18N.getString("errorCopyingResourceTxt",
                                    new String[] {resNameWithPath,folderName}),
              xcp,true);
              }
            }
          }
        }
        // The cmap from the save event was changed in place, so posting the event carries the
        // rewritten links.
        if (sre != null) {
          _core.postModuleEvtBypassInterceptors(sre);

        } else {
          newRI.setNewResourceId(new ObjectId());
          if (dlg != null) {
            String args[] = new String[] {ri.getResourceName(),nap._dstPath};
            dlg.updateLowerMessage(_i18N.getString("copyingCMapTo",args));
          }
          System.out.println("********************* folderId3 = " + folderId);
          // Pass the id map along with the cmap.
          cmap.putTrans("IdMap",idMap);
          CopyResourceEvt cre = new CopyResourceEvt(_folderBrowserMod,
                                     ri.getCachedServerId(),
                                     ri.getCachedProjectId(),
                                     ri.getResourceId(),
                                     "guest","guest",
                                     dstServerId,folderId,
                                     newRI,cmap,
                                     "guest","guest",
                                     true,isMove,nap.getSourcePath(true),nap.getDestPath(true),
                                     dlg);
                  // Stays null when the copy keeps dstResourceId. It is set when the copy got
                  // another id or when error 37 names an existing resource.
                  ObjectId actualResourceId = null;
                  try {
                    newRI = copyResource(cre,nap._dstPath,true);
                    riMap.put(newRI.getResourceId(),newRI);
                    if (! (newRI.getResourceId().equals(dstResourceId))) {
                      actualResourceId = newRI.getResourceId();
                    }
                    // Recorded only on a successful copy. It may be removed again below if a map
                    // it links to changes id.
                    successfullyCopiedResources.put(ref,nap);
                  } catch (Exception xcp) {
                    // With error 37 the cmap is not counted as copied, but its existing id is
                    // still used for relinking.
                    if (xcp instanceof ResioXcp  &&
                       ((ResioXcp)xcp).getCode() == 37) {
                      ResioXcp resioXcp = (ResioXcp)xcp;
                      actualResourceId = new ObjectId(resioXcp.getInformation());
                    } else throw xcp;
                  }
                  // If the copy got a different resource id, update the idMap and
                  // recopy the cmaps that link to this one.
                  if (actualResourceId != null) {
                      idMap.put(ri.getResourceId(),actualResourceId);
                      pidForRid.put(actualResourceId,folderId);
                      
                      // Maps that link here are taken out of the success table and queued for the
                      // second pass. They reference an id that is no longer right.
                      Vector cmapIds = (Vector)linksToOtherMaps.get(ri.getResourceId());
                      for (int j = 0;j < cmapIds.size();++j) {
                        ResourceReference ref2 = (ResourceReference)cmapIds.elementAt(j);
                        if (successfullyCopiedResources.containsKey(ref2)) {
                          successfullyCopiedResources.remove(ref2);
                        }
                        if (! cmapsToRefix.contains(ref2)) cmapsToRefix.addElement(ref2);
                      }
                  }

        }
          
      } catch (Exception xcp) {
        // The placeholder is removed on any failure of this cmap. A failed removal is only logged,
        // so the original error is still reported.
        if (tempCmapRI != null) {
          try {
            _folderFetcher.removeResource(tempCmapRI.getCachedServerId(),tempCmapRI.getCachedProjectId(),
                tempCmapRI.getResourceId(),"guest","guest",
                null,null,null,new ACLXcpHelper(false));
          } catch (Exception xcp2) {
            System.err.println("Error cleaning up temporary cmap " + tempCmapRI.getResourceName());
            xcp2.printStackTrace();
          }
        }
        // The last argument is true while more cmaps remain in either pass.
        showException(_i18N.getString("copyErrorTitle"),
          _i18N.getString("errorCopyingCmapTxt",
              new String[] {nap.getSourcePath(true),nap._dstPath}),xcp,
          i+1 < cmapsToFixIds.size() || cmapsToRefix.size() > 0);
      }
    }
    // Now recopy the cmaps whose linked cmaps were copied with a different id.
    for (int i = 0;i < cmapsToRefix.size();++i) {
      if (dlg != null && dlg.checkAbort()) throw new Exception("cancelSelected");
      ResourceReference ref = (ResourceReference)cmapsToRefix.elementAt(i);
      NameAndPath nap = (NameAndPath)cmapsToFix.get(ref);
      if (dlg != null) {
       dlg.updateLowerMessage(_i18N.getString("updateResourceLinksIn",new String[] {nap._dstName}));
      }
      try {
        ResourceReader rr = getResourceReader(ref.getServerId(),
                  ref.getProjectId(),ref.getResourceId(),dlg);
        ResourceInfo ri = (ResourceInfo)riMap.get(ref.getResourceId());
        if (ri == null) {
          ri = rr.getResourceInfo();
          ri.setResourceName(nap._dstName);
        }
        // Update the ResourceInfo's "rootMapKMRef" and "momFolderRef" properties if
        // other elements in the map are being modified (thus their ObjectIds are changing).
        ResourceReference kmRef = (ResourceReference)ri.get("rootMapKMRef");
        if (kmRef != null) {
          ObjectId newKMid = (ObjectId)idMap.get(kmRef.getResourceId());
          ObjectId newKMprojectId = (ObjectId)idMap.get(kmRef.getProjectId());
          if (newKMprojectId == null) newKMprojectId = dstFolderId;
          if (newKMid != null && newKMprojectId != null) {
            ResourceReference newKMRef =
              new ResourceReference(dstServerId,newKMprojectId,newKMid);
            ri.put("rootMapKMRef",newKMRef);
          } else ri.remove("rootMapKMRef");
        }
        ResourceReference folderRef = (ResourceReference)ri.get("momFolderRef");
        if (folderRef != null) {
          ObjectId newId = (ObjectId)idMap.get(folderRef.getResourceId());
          ObjectId newProjectId = (ObjectId)idMap.get(folderRef.getProjectId());
          if (newProjectId == null) newProjectId = dstFolderId;
          if (newId != null && newProjectId != null) {
            ResourceReference newFolderRef =
              new ResourceReference(dstServerId,newProjectId,newId);
            ri.put("momFolderRef",newFolderRef);
          }
        }
        ConceptMap cmap = (ConceptMap)rr.readResource();
        // Collect the resource links of all concepts.
        Vector resourceLinksV = new Vector();
        Enumeration conceptRefs = cmap.getConceptRefs();
        while (conceptRefs.hasMoreElements()) {
          Node node = (Node)conceptRefs.nextElement();
          if (node.hasShortCut()) {
            resourceLinksV.addElement(node.getShortcut());
          }
          Enumeration resourceGroups = node.getResourceGroupRefs();
          while (resourceGroups.hasMoreElements()) {
            ResourceGroup rg = (ResourceGroup)resourceGroups.nextElement();
            Enumeration resourceLinks = rg.getResourceLinkRefs();
            while (resourceLinks.hasMoreElements()) {
              resourceLinksV.addElement(resourceLinks.nextElement());
            }
          }
        }
        Iterator it2 = resourceLinksV.iterator();
        while (it2.hasNext()) {
          ResourceLink link = (ResourceLink)it2.next();
          ResourceReference oldRef = link.getResourceReferenceRef();
          ObjectId oldResourceId = oldRef.getResourceId();
          //  check any ids returned against the idMap
          if (idMap.containsKey(oldResourceId)) {
            ObjectId newResourceId = (ObjectId)idMap.get(oldResourceId);
            ObjectId newFolderId;
            if (idMap.containsKey(oldRef.getProjectId())) {
              newFolderId = (ObjectId)idMap.get(oldRef.getProjectId());
            } else if (pidForRid.containsKey(newResourceId)) {
              newFolderId = (ObjectId)pidForRid.get(newResourceId);
            } else {
              newFolderId = dstFolderId;
            }
            //  if so, set it to the new copy
            ResourceReference newRef =
              new ResourceReference(dstServerId,newFolderId,newResourceId);
            link.setResourceReferenceRef(newRef);
            link.setCachedPathToResource(_folderFetcher.getFolderPathNoXcp(
                      dstServerId,null,newFolderId,true));
          }
        }
        // The copy is given the id already recorded for this cmap, so links saved by other cmaps
        // still match it.
        ObjectId dstResourceId = (ObjectId)idMap.get(ri.getResourceId());
        ObjectId folderId;
        if (idMap.containsKey(ri.getCachedProjectId())) {
          folderId = (ObjectId)idMap.get(ri.getCachedProjectId());
        } else if (pidForRid.containsKey(dstResourceId)) {
          folderId = (ObjectId)pidForRid.get(dstResourceId);
        } else {
          folderId = dstFolderId;
        }
        ResourceInfo newRI = CopyUtils.cloneResourceInfoForCopy(ri);
        newRI.setNewResourceId(dstResourceId);
        CopyResourceEvt cre = new CopyResourceEvt(_folderBrowserMod,
                                   ri.getCachedServerId(),
                                   ri.getCachedProjectId(),
                                   ri.getResourceId(),
                                   "guest","guest",
                                   dstServerId,folderId,
                                   newRI,
                                   cmap,
                                   "guest","guest",
                                   isPublish || _overwriteYesToAll,isMove,nap.getSourcePath(true),nap.getDestPath(true),
                                   dlg);
        newRI = copyResource(cre,nap._dstPath,true);
        riMap.put(newRI.getResourceId(),newRI);
        successfullyCopiedResources.put(ref,nap);
      } catch (Exception xcp) {
        // The last argument is false only for the last cmap in this pass.
        showException(_i18N.getString("copyErrorTitle"),
          _i18N.getString("errorCopyingCmapTxt",
              new String[] {nap.getSourcePath(true),nap._dstPath}),xcp,
            (i+1 >= cmapsToRefix.size()) ?
              false:true);
      }
    }
    // Holds only cmaps whose latest copy succeeded. Those removed for recopying come back only if
    // the second pass succeeds.
    return successfullyCopiedResources;
  }
}
