package nlk.folderBrowser;

import core.base.Core;
import core.util.CoreProgressDialog;
import core.util.I18N;
import core.util.ProgressReporter;

import edu.cyverix.utils.AppSettings;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;
import nlk.serverManager.ServerManager;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.Mapper;
import nlk.util.Thumbnail;

/**
 * Fills and refreshes the my-view tree (view 1) and the places tree (view 3) from folder listings
 * fetched as guest, and loads thumbnails in the background.
 */
public class FBHelper {
  private ResourceInfo _localRootResourceInfo;
  private boolean _firstUpdateViews = true;
  private static I18N _i18N;
  private static final int THUMBNAIL_BATCH_COUNT = 50;
  private static final long THUMBNAIL_RETRY_INTERVAL = 2500;
  private static final long THUMBNAIL_MAX_RETRIES    = 20;  // 50 seconds
  protected Core _core;
  protected FolderBrowserMod _folderBrowserMod;
  protected FolderBrowserWnd _folderBrowserWnd;

  protected FBHelper(Core core, FolderBrowserMod folderBrowserMod, FolderBrowserWnd folderBrowserWnd, Mapper mapper,
                     AppSettings appSettings) {
    if (core == null) {
      throw new NullPointerException("core");
    }
    if (folderBrowserMod == null) {
      throw new NullPointerException("folderBrowserMod");
    }
    if (folderBrowserWnd == null) {
      throw new NullPointerException("folderBrowserWnd");
    }
    if (mapper == null) {
      throw new NullPointerException("mapper");
    }
    _core = core;
    _folderBrowserMod = folderBrowserMod;
    _folderBrowserWnd = folderBrowserWnd;
    _mapper = mapper;
    // appSettings must be a CMapSettings or null; any other type throws ClassCastException.
    _cmapSettings = (CMapSettings)appSettings;
    _folderFetcher = new FolderFetcher(_core, _folderBrowserMod);
    // The bundle is static and is created by the first instance only.
    if (_i18N == null) {
      _i18N = new I18N("nlk.folderBrowser.encodings.FBHelper");
    }
  }

  protected ResourceInfo getResourceInfo(ObjectId serverId, ObjectId parentId, ObjectId resourceId, 
                                         String account, String password, CoreProgressDialog dlg) throws Exception {
    return _folderFetcher.getResourceInfo(serverId, parentId, resourceId, account, password, dlg);
  }

  protected void updateViews() {
    updateMyView();
  }

  protected void updateMyView() {
    try {
      _localRootResourceInfo = _folderFetcher.getLocalInfo();
    } catch (Exception xcp) {
      System.out.println("stack trace in FBHelper::updateViews");
      xcp.printStackTrace();
      return;
    }
    // The local root is its own project, so its id is cached as the project id.
    _localRootResourceInfo.cacheProjectId(_localRootResourceInfo.getResourceId());
    try {
      Vector folderTOC = _folderFetcher.getFolderTOC(_localRootResourceInfo.getCachedServerId(), _localRootResourceInfo.getResourceId(),
                                                     "guest", "guest", null);
      // The placeholder is removed on success and on failure alike, so the tree never stays in a
      // loading state.
      removeLoadingNode(_folderBrowserMod._rootNodeMyView, 1);
      _folderBrowserMod._myViewTree.setShowsRootHandles(true);
      updateFolder(folderTOC, _folderBrowserMod._rootNodeMyView._id, 1);
      if (_firstUpdateViews) {
        restoreSavedTreeView(1);
      }
    } catch (Exception xcp) {
      removeLoadingNode(_folderBrowserMod._rootNodeMyView, 1);
      System.out.println("Printing stack trace in FBHelper::updateViews");
      xcp.printStackTrace();
    }
       // Posted to the event thread, and runs even when the fetch failed.
       SwingUtilities.invokeLater(new Runnable() {
          public void run() {
                  _folderBrowserMod._myViewTree.expandPath(new TreePath(_folderBrowserMod._rootNodeMyView.getPath()));
          }
      });
  }

  protected void refreshFolder(ViewNode vn, CoreProgressDialog dlg) {
    if (vn == null) {
      throw new NullPointerException("FBHelper::refreshFolder:vn");
    }
    // A file node refreshes the folder that holds it.
    if (vn instanceof ResourceNode) {
      vn = (ViewNode)vn.getParent();
    }
    ResourceInfo ri = null;
    if (vn instanceof HomeFolderNode) {
      FolderNode peer = ((HomeFolderNode)vn).getFolderNodePeer();
      // A home folder with no peer yet is loaded by initialization instead, so nothing is left to
      // refresh here.
      if (peer == null) {
        try {
          _folderBrowserMod.initHomeFolderNode((HomeFolderNode)vn, (ProgressReporter)null, true);
        } catch (Exception xcp) {
          try {
            showException(_i18N.getString("openFolderErrorTitle"),
              _i18N.getString("openFolderErrorText", new String[] {vn.getLabel()}), xcp, false);
          } catch (Exception e) {
          
          }
        }
        return;
      } else {
        vn = peer;
      }
    }
    if (vn instanceof PlaceNode) {
      ri = ((PlaceNode)vn)._placeInfo.getRootFolderInfo();
    } else if (vn instanceof FolderNode) {
      ri = ((FolderNode)vn)._resourceInfo;
    }  else if (vn.equals(_folderBrowserMod._rootNodeMyView)) {
      ri = _localRootResourceInfo;
    }
    boolean createdCPD = false;
    // view 1 is the my-view tree, view 3 the places tree
    int view;
    if (ri != null) {
      // Relies on updateMyView having set _localRootResourceInfo; folders on the local server
      // belong to view 1.
      if (ri.getCachedServerId().equals(_localRootResourceInfo.getCachedServerId())) {
        view = 1;
      } else {
        view = 3;
      }
      String[] folderName = new String[] {vn.getLabel()};
      // A dialog is made only when the caller passed none and is disposed only by the call that
      // made it; recursive calls share it.
      if (dlg == null) {
        dlg = new CoreProgressDialog(_i18N.getString("refreshFolder"), _i18N.getString("openFolderText", folderName),
                                     "", 1, _folderBrowserWnd, false, 2, 
                                     0, _i18N.getString("hide"));
        createdCPD = true;
        dlg.showDialog(1, true, 1);
      } else {
        dlg.updateUpperMessage(_i18N.getString("openFolderText", folderName));
      }
      try {
        Vector folderTOC = _folderFetcher.getFolderTOC(ri.getCachedServerId(), ri.getResourceId(),
                                                       "guest", "guest", null,
                                                       new ACLXcpHelper(false));
        System.out.println("calling updateFolder for " + vn.getLabel());
        updateFolder(folderTOC, vn._id, view);
      } catch (Exception xcp) {
        // On ResioXcp code 55 the node is emptied, gets a placeholder back if it had children, has
        // its windows closed and is collapsed, so the next expansion fetches again.
        if ((xcp instanceof ResioXcp) && (((ResioXcp)xcp).getCode() == 55)) {
          int childCount = vn.getChildCount();
          _folderBrowserMod.removeChildrenFromNode(vn, view);
          DefaultTreeModel treeModel;
          if (view == 1) {
            treeModel = _folderBrowserMod._myViewModel;
          } else {
            treeModel = _folderBrowserMod._placesViewModel;
          }
          if (childCount > 0) {
            SwingUtilities.invokeLater(new FolderBrowserMod.InsertNodeRunnable(treeModel, new LoadingNode(treeModel), vn, 0));
          }
          _folderBrowserMod.closeWndsWithRootNode(vn);
          _folderBrowserMod.collapsePathsForNode(vn, view);
          synchronized(vn) {
            if (vn instanceof FolderNode) {
              ((FolderNode)vn).setExpanded(false);
            } else if (vn instanceof PlaceNode) {
              ((PlaceNode)vn).setExpanded(false);
            }
          }
        } else {
          System.out.println("Printing stack trace #1 in FBHelper::refreshFolder");
          xcp.printStackTrace();
        }
      }
    } else {
      // A node with no folder info is handled by refreshing all servers, counted as view 3.
      view = 3;
      try {
        ServerManager slm = ServerManager.getInstance();
        slm.refreshAll();
      } catch (Exception xcp) {
        xcp.printStackTrace();
      }
    }
    // Expanded children are refreshed if shown expanded somewhere; otherwise they are emptied and
    // collapsed, keeping a placeholder when non-empty, so they reload lazily.
    Enumeration children = vn.children();
    while (children.hasMoreElements()) {
      ViewNode child = (ViewNode)children.nextElement();
      if (child instanceof HomeFolderNode) {
        // A home folder without a peer gives null here and matches none of the checks below, so it
        // is skipped.
        child = ((HomeFolderNode)child).getFolderNodePeer();
      }
      if (((child instanceof FolderNode) && ((FolderNode)child).isExpanded()) || 
        ((child instanceof PlaceNode) && ((PlaceNode)child).isExpanded())) {
        if (isNodeVisiblyExpanded(child, view)) {
          refreshFolder(child, dlg);
        } else {
          _folderBrowserMod.removeChildrenFromNode(child, view);
          boolean addLoadingNode = false;
          if (child instanceof FolderNode) {
            FolderNode fn = (FolderNode)child;
            fn.setExpanded(false);
            if (fn.getResourceInfo().getResourceSize() > 0) {
              addLoadingNode = true;
            }
          } else if (child instanceof PlaceNode) {
            PlaceNode pn = (PlaceNode)child;
            pn.setExpanded(false);
            PlaceInfo pi = pn.getPlaceInfo();
            if (pi != null) {
              // The old size is kept if fetching the place info again fails.
              addLoadingNode = pi.getRootFolderInfo().getResourceSize() > 0;
              pn.clearPlaceInfo();
              try {
                pi = _folderBrowserMod.getPlaceInfo(pn, false);
                addLoadingNode = pi.getRootFolderInfo().getResourceSize() > 0;
              } catch (Exception xcp) {
                xcp.printStackTrace();
              }
            }
          }
          if (addLoadingNode) {
            DefaultTreeModel treeModel;
            if (view == 1) {
              treeModel = _folderBrowserMod._myViewModel;
            } else {
              treeModel = _folderBrowserMod._placesViewModel;
            }
            SwingUtilities.invokeLater(new FolderBrowserMod.InsertNodeRunnable(treeModel, new LoadingNode(treeModel), child, 0));
          }
        }
      }
    }
    if (createdCPD && (dlg != null)) {
      dlg.dispose();
    }
  }

  /**
   * True if any window shows one of this view's trees with the node expanded, or has a thumbnail
   * table of this view rooted at the node.
   */
  protected boolean isNodeVisiblyExpanded(ViewNode vn, int view) {
    Iterator it = _folderBrowserMod._folderBrowserWnds.iterator();
    while (it.hasNext()) {
      FolderBrowserWnd fbWnd = (FolderBrowserWnd)it.next();
      Vector trees = fbWnd.getTrees(view);
      Component component = fbWnd.getComponentShowing();
      if (trees.contains(component)) {
        JTree t = (JTree)component;
        DefaultTreeModel dtm = (DefaultTreeModel)t.getModel();
        TreeNode[] nodes = dtm.getPathToRoot(vn);
        if ((nodes != null) && (nodes.length > 0)) {
          if (t.isExpanded(new TreePath(nodes))) {
            return true;
          }
        }
      }
      Vector components = fbWnd.getViewComponents(view);
      Iterator it2 = components.iterator();
      while (it2.hasNext()) {
        Object comp = it2.next();
        if (comp instanceof FBThumbTable) {
          DefaultTreeModel treeModel = (DefaultTreeModel)((FBThumbTable)comp).getTreeModel();
          if (vn == treeModel.getRoot()) {
            return true;
          }
        }
      }
    }
    return false;
  }
  
  protected void updateFolder(Vector folderTOC, ObjectId parentId, int view) {
    if (folderTOC == null) {
      throw new NullPointerException("FBHelper::updateFolder:folderTOC");
    }
    ViewNode parentNode = getViewNode(parentId);
    if (parentNode == null) {
      throw new NullPointerException("FBHelper::updateFolder:parentNode");
    }
    // The parent's own info is fetched again first; a failure is only logged and the children are
    // still reconciled.
    if (parentNode instanceof FolderNode) {
      ResourceInfo parentRI = ((FolderNode)parentNode)._resourceInfo;
      try {
        System.out.println("Trying to get resource info");
        ResourceInfo newParentRI = _folderFetcher.getResourceInfo(parentRI.getCachedServerId(), parentRI.getCachedProjectId(),
                                                       parentRI.getResourceId(), "guest", "guest", null);
        System.out.println("Got resource info");
        if (!parentRI.equals(newParentRI)) {
          handleResourceInfoChanged(parentNode, newParentRI);
        }
      } catch (Exception xcp) {
        System.out.println("Printing stack trace #1 in FBHelper::updateFolder");
        xcp.printStackTrace();
      }
    }

    // Existing children are keyed by the text form of their resource id; loading nodes are
    // skipped, and any other child without resource info is an error.
    Hashtable resourceIds = new Hashtable(parentNode.getChildCount());
    Enumeration children = parentNode.children();
    while (children.hasMoreElements()) {
      ViewNode child = (ViewNode)children.nextElement();
      if (!(child instanceof LoadingNode)) {
        ResourceInfo ri = null;
        if (child instanceof FolderNode) {
          ri = ((FolderNode)child)._resourceInfo;
        } else if (child instanceof ResourceNode) {
          ri = ((ResourceNode)child)._resourceInfo;
        }
         if (ri == null) {
          throw new NullPointerException("FBHelper::updateFolder:ri");
         }
        resourceIds.put(ri.getResourceId().toString(), child);
      }
    }
    
    System.out.println("in updateFolder, numEntries = " + folderTOC.size());
    System.out.println("parent id = " + parentId + ", label: " + parentNode._label);
    Vector newNodes = new Vector(folderTOC.size());
    Iterator folderIt = folderTOC.iterator();
    while (folderIt.hasNext()) {
      ResourceInfo resourceInfo = (ResourceInfo)folderIt.next();
      // Removing matched children leaves in resourceIds only nodes no longer listed, which are
      // deleted below; a second entry with the same id finds nothing and gets a new node.
      ViewNode child = (ViewNode)resourceIds.remove(resourceInfo.getResourceId().toString());
      if (child == null) {
        ViewNode newViewNode;
        if (resourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) {
          newViewNode = new FolderNode(resourceInfo, new Vector(), new ObjectId(), parentId);
          // A non-empty folder gets a loading placeholder so it shows an expand handle and loads
          // its contents on first expansion.
          if (resourceInfo.getResourceSize() > 0) {
            DefaultTreeModel treeModel;
            if (view == 1) {
              treeModel = _folderBrowserMod._myViewModel;
            } else {
              treeModel = _folderBrowserMod._placesViewModel;
            }
            LoadingNode ln = new LoadingNode(treeModel);
            newViewNode.add(ln);
          }
        } else {
          newViewNode = new ResourceNode(resourceInfo, new ObjectId(), parentId);
        }
        newNodes.add(newViewNode);
      } else {
        boolean isFolder = false;
        ResourceInfo oldRI;
        if (child instanceof FolderNode) {
          oldRI = ((FolderNode)child)._resourceInfo;
          isFolder = true;
        } else {
          oldRI = ((ResourceNode)child)._resourceInfo;
        }
        System.out.println("child exists: name = " + child.getLabel());
        if (!oldRI.equals(resourceInfo)) {
          handleResourceInfoChanged(child, resourceInfo, false);
          if (isFolder) {
            // A folder that became non-empty gets a placeholder and is marked collapsed so its
            // contents load on the next expansion; one that became empty loses its children.
            if ((oldRI.getResourceSize() <= 0) && (resourceInfo.getResourceSize() > 0)) {
              DefaultTreeModel treeModel;
              if (view == 1) {
                treeModel = _folderBrowserMod._myViewModel;
              } else {
                treeModel = _folderBrowserMod._placesViewModel;
              }
              SwingUtilities.invokeLater(new FolderBrowserMod.InsertNodeRunnable(treeModel,
                new LoadingNode(treeModel), child, 0));
              ((FolderNode)child).setExpanded(false);
            } else if ((oldRI.getResourceSize() > 0) && (resourceInfo.getResourceSize() <= 0)) {
              _folderBrowserMod.removeChildrenFromNode(child, view);
            }
          }
        } else {
          System.out.println("RI is not different! not setting!");
        }
      }
    }

    if (!newNodes.isEmpty()) {
          long startTime = System.currentTimeMillis();
      _folderBrowserMod.addViewNodes(newNodes, parentId, view);
          long endTime = System.currentTimeMillis();
          System.out.println("\n\ntime to load TOC: " + (endTime - startTime) + "\n\n");
    }
    if (!resourceIds.isEmpty()) {
      Enumeration nodesToDelete = resourceIds.elements();
      while (nodesToDelete.hasMoreElements()) {
        ViewNode vn = (ViewNode)nodesToDelete.nextElement();
        _folderBrowserMod.removeViewNode(vn.getId(), view);
      }
    }

    // Thumbnails are fetched only when the parent is shown as thumbnails in this view.
    if (_folderBrowserMod.isThumbnailShowing(parentNode, view)) {
      startGetThumbnails(folderTOC, view);
    }
  }


  protected void handleResourceInfoChanged(ViewNode vn, ResourceInfo ri) {
    handleResourceInfoChanged(vn, ri, true);
  }
  
  private FolderFetcher _folderFetcher;
  private Mapper _mapper;
  public static final String ID_MAP_KEY = "IdMap";
  
  private CMapSettings _cmapSettings;

  private ObjectId publishedFolderId;
  public static final String TEMPORARY_MAP_KEY = "tempEmptyCmap";

  public void startGetThumbnails(Vector folderTOC, int view) {
    // The thread works on its own copy of the list, so later changes to folderTOC do not reach it.
    final Vector ris = new Vector(folderTOC);
    final SortableTreeModel treeModel;
    if (view == 1) {
      treeModel = _folderBrowserMod._myViewModel;
    } else {
      treeModel = _folderBrowserMod._placesViewModel;
    }
    new Thread() {
      public void run() {
        int retryCount = 0;
        Iterator it = ris.iterator();
        Vector rids = new Vector();
        Hashtable riTable = new Hashtable();
        Vector pendingRIs = new Vector();
        // -1 means no pending answer has been seen yet in the current pass.
        long startTime = -1;
        while (it.hasNext()) {
          ResourceInfo ri = (ResourceInfo)it.next();
          if (!ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project") && (ri.getThumbnail() == null)) {
            riTable.put(ri.getResourceId(), ri);
            rids.add(ri.getResourceId());
          }
          // A request goes out each time 50 ids are gathered and once more at the last entry, so a
          // list of 120 makes requests of 50, 50 and 20.
          if ((rids.size() == THUMBNAIL_BATCH_COUNT) || !it.hasNext()) {
            try {
              // The whole batch is sent with the server id of the entry just read, so the list is
              // taken to come from one server.
              Vector thumbnails = getThumbnails(ri.getCachedServerId(), rids, "guest", "guest", null);
              ArrayList viewNodes = new ArrayList(thumbnails.size());
              Iterator it2 = thumbnails.iterator();
              while (it2.hasNext()) {
                Thumbnail thumb = (Thumbnail)it2.next();
                Object status = thumb.getStatus();
                ObjectId resId = thumb.getResourceId();
                ri = (ResourceInfo)riTable.get(resId);
                if (status.equals("Pending-Thumbnail")) {
                  if (startTime < 0) {
                    startTime = System.currentTimeMillis();
                  }
                  pendingRIs.add(ri);
                } else {
                  ViewNode vn = _folderBrowserMod.getViewNodeForResource(ri.getCachedServerId(), ri.getResourceId());
                  if (vn instanceof ResourceNode) {
                    ri = ((ResourceNode)vn).getResourceInfo();
                    // Bytes are stored when the server sent some, or cleared when it sent none but
                    // the node had a thumbnail; nodes with nothing to change are not reported.
                    if ((thumb.getBytes() != null) || (ri.getThumbnail() != null)) {
                      ri.setThumbnail(thumb.getBytes());
                      viewNodes.add(vn);
                    }
                  }
                }
              }
              if (!viewNodes.isEmpty()) {
                // The change event names the parent of the first node, so all nodes in the list
                // must share one parent.
                SwingUtilities.invokeLater(new FolderBrowserMod.ThumbnailsChangedRunnable(treeModel, (ViewNode)((ViewNode)viewNodes.get(0)).getParent(), viewNodes));
              }
            } catch (Exception xcp) {
              xcp.printStackTrace();
            }
            rids.clear();
          }
          // After the last entry, ids still reported pending are polled again; the loop ends only
          // when none are pending or the retry limit is passed.
          if (!it.hasNext() && !pendingRIs.isEmpty()) {
            Vector previousRIs = new Vector(riTable.values());
            // riTable holds every id asked for in this pass, so equality means nothing came back
            // finished; any progress resets the count, so the limit counts consecutive idle
            // passes.
            if (previousRIs.equals(pendingRIs)) {
              retryCount++;
            } else {
              retryCount = 0;
            }
            if (retryCount > THUMBNAIL_MAX_RETRIES) {
              break;
            }
            // Waits out the rest of the interval since the first pending answer of this pass:
            // first pending 900 ms ago gives a 1600 ms sleep, and past 2500 ms there is no sleep.
            long delay = THUMBNAIL_RETRY_INTERVAL - (System.currentTimeMillis() - startTime);
            if (delay > 0) {
              try {
                Thread.sleep(delay);
              } catch (Exception xcp) {
                xcp.printStackTrace();
              }
            }
            // The next pass walks only the pending entries, and riTable is rebuilt from those that
            // still have no thumbnail.
            it = pendingRIs.iterator();
            riTable.clear();
            pendingRIs = new Vector();
            startTime = -1;
          }
        }
      }
    }.start();
  }

}
