/*
 * Drives the folder browser's tree views and its resource operations. Folder contents come from a
 * FolderFetcher and are reconciled into the ViewNode children of the my-view tree (view 1) and the
 * places tree (view 3); tree changes go to the Swing event thread as runnables, while server calls
 * block the calling thread. Copy, move, save, publish, shortcut and folder requests post one event
 * through an EventSynchronizer and wait for its single reply. Copy, move and publish fill shared
 * tables as they walk the source: idMap from source to destination ids, plus queues of cmaps,
 * shortcuts and folders. These are then consumed in order by fixAndCopyShortcuts, fixAndCopyCMaps,
 * a second shortcut pass and fixFolderRefs. Most methods compare server ids against
 * _localRootResourceInfo, so updateMyView or setLocalInfo must have set it first.
 */
package nlk.folderBrowser;

import core.base.Core;
import core.exception.InvalidNodeXcp;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ProgressReporter;
import core.util.SysUtils;

import edu.cyverix.utils.AppSettings;

import java.awt.Component;
import java.awt.Font;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import nlk.base.AliasResource;
import nlk.base.ConceptMap;
import nlk.base.ExtDate;
import nlk.base.ExtHashtable;
import nlk.base.ExtVector;
import nlk.base.GraphicalConceptMap;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ProjectACL;
import nlk.base.ProjectAclInfo;
import nlk.base.Resource;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.event.folderBrowser.NewFolderBrowserWndEvt;
import nlk.event.folderBrowser.NewFolderBrowserWndRepEvt;
import nlk.event.resourceManager.CopyResourceEvt;
import nlk.event.resourceManager.CopyResourceRepEvt;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.GetProjectACLEvt;
import nlk.event.resourceManager.GetProjectACLRepEvt;
import nlk.event.resourceManager.GetThumbnailsEvt;
import nlk.event.resourceManager.GetThumbnailsRepEvt;
import nlk.event.resourceManager.MoveResourceEvt;
import nlk.event.resourceManager.MoveResourceRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceManager.SetProjectAclInfoEvt;
import nlk.event.resourceManager.SetProjectAclInfoRepEvt;
import nlk.event.resourceManager.SetResourceInfoEvt;
import nlk.event.resourceManager.SetResourceInfoRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.serverManager.ServerManager;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapSettings;
import nlk.util.CmapCloudUtils;
import nlk.util.CopyDelete;
import nlk.util.CopyUtils;
import nlk.util.FolderFetcher;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.Mapper;
import nlk.util.Thumbnail;
import nlk.util.UserInfo;

/**
 * Helper class for the FolderBrowser that encapsulates operations such as
 * saving, copying and reading resources, creating folders and keeping the
 * tree view state.
 * <p>
 * The operations are mostly event posting and reply processing operations
 * which are coordinated by the EventSynchronizer.
 */
public class FBHelper {

	/** resource info of the local root. */
    // Root folder info used for the "My View" root node
  private ResourceInfo _localRootResourceInfo;
  /**
   * Decides whether updateMyView calls restoreSavedTreeView after loading the local root. It
   * starts true, so the first reload of the local root asks for the saved expansion state to be
   * restored.
   */
  private boolean _firstUpdateViews = true;
	/** map of localized resource strings. */
  private static I18N _i18N;
  /**
   * The largest number of resource ids that startGetThumbnails sends in one GetThumbnailsEvt. For
   * example, a folder whose TOC holds 120 non-folder entries without thumbnails is requested as
   * three batches of 50, 50 and 20.
   */
  private static final int THUMBNAIL_BATCH_COUNT = 50;
  /**
   * Target spacing in milliseconds between rounds of re-requesting thumbnails that the server
   * reported as pending. startGetThumbnails sleeps only for the part of this interval not already
   * spent since the first pending reply of the round.
   */
  private static final long THUMBNAIL_RETRY_INTERVAL = 2500;
  /**
   * The thumbnail thread gives up once the retry counter exceeds this value. The counter grows
   * only when a round's pending list equals the list of infos requested in that round, and it is
   * reset to zero by any round that makes progress.
   */
  private static final long THUMBNAIL_MAX_RETRIES    = 20;  // 50 seconds
    // Services
  protected Core _core;
	/*==================================================
		INSTANCE DATA.
	==================================================*/
	/** owning folder browser module. */
  //
  // ===================== members ==========================================
  //
  protected FolderBrowserMod _folderBrowserMod;
  /**
   * Window that owns this helper. It parents the refresh progress dialog, supplies the
   * cloud-folder dialog and the error-dialog owner in createShortcut, and is swapped into the
   * module by setFBModFBWndRef so that dialogs anchored on the module's window appear over it.
   */
  protected FolderBrowserWnd _folderBrowserWnd;

  /**
   * Each required collaborator is checked for null before any field is assigned, so a half-built
   * helper is never left behind. appSettings is not checked: null leaves _cmapSettings null, and
   * any object that is not a CMapSettings fails the cast with ClassCastException.
   */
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
    _cmapSettings = (CMapSettings)appSettings;
    // One FolderFetcher per helper, bound to the module; every TOC, resource info, alias and
    // removal request below goes through it.
    _folderFetcher = new FolderFetcher(_core, _folderBrowserMod);
    // The localized strings are static and loaded by the first helper built. The static nested ACL
    // helpers read _i18N too, so they depend on some FBHelper having been constructed before them.
    if (_i18N == null) {
      _i18N = new I18N("nlk.folderBrowser.encodings.FBHelper");
    }
  }

  /**
   * Delegates to the FolderFetcher, and its exceptions reach the caller unchanged. The copy code
   * uses this to read destination folders and existing merge targets.
   */
  protected ResourceInfo getResourceInfo(ObjectId serverId, ObjectId parentId, ObjectId resourceId, 
                                         String account, String password, CoreProgressDialog dlg) throws Exception {
    return _folderFetcher.getResourceInfo(serverId, parentId, resourceId, account, password, dlg);
  }

  /**
   * Only the my-view tree is reloaded here; places are reloaded one at a time through openPlace
   * and refreshFolder.
   */
  protected void updateViews() {
    updateMyView();
  }

  /**
   * Reloads the local root in this order: fetch the root info, read the root's TOC, swap the
   * loading placeholder for real children, then expand the root on the event thread. If the root
   * info cannot be fetched, the method returns early and leaves the tree as it was. A failed TOC
   * read still removes the placeholder and still expands the root.
   */
  protected void updateMyView() {
    try {
      _localRootResourceInfo = _folderFetcher.getLocalInfo();
    } catch (Exception xcp) {
      System.out.println("stack trace in FBHelper::updateViews");
      xcp.printStackTrace();
      return;
    }
    // The local root has no parent folder, so its own id is stored as its cached project id. Later
    // calls that pass getCachedProjectId for the root then carry a value.
    _localRootResourceInfo.cacheProjectId(_localRootResourceInfo.getResourceId());
    try {
      // The local root is always read with the guest account and without a progress dialog.
      Vector folderTOC = _folderFetcher.getFolderTOC(_localRootResourceInfo.getCachedServerId(), _localRootResourceInfo.getResourceId(),
                                                     "guest", "guest", null);
      // The placeholder must go before reconciliation: updateFolder leaves LoadingNodes out of its
      // index, so a placeholder still present would neither be matched nor removed and would stay
      // beside the real children.
      removeLoadingNode(_folderBrowserMod._rootNodeMyView, 1);
      _folderBrowserMod._myViewTree.setShowsRootHandles(true);
      // parentId is the view node id of the my-view root, which updateFolder resolves back to the
      // node through the module's registry.
      updateFolder(folderTOC, _folderBrowserMod._rootNodeMyView._id, 1);
      if (_firstUpdateViews) {
        restoreSavedTreeView(1);
      }
    } catch (Exception xcp) {
      removeLoadingNode(_folderBrowserMod._rootNodeMyView, 1);
      System.out.println("Printing stack trace in FBHelper::updateViews");
      xcp.printStackTrace();
    }
       // Expansion is queued with invokeLater because this method may run off the event thread.
       // The tree then expands after the queued insertions from updateFolder.
       SwingUtilities.invokeLater(new Runnable() {
          public void run() {
                  _folderBrowserMod._myViewTree.expandPath(new TreePath(_folderBrowserMod._rootNodeMyView.getPath()));
          }
      });
  }

  /**
   * Re-reads a folder or place and then, recursively, each child that is still expanded. A
   * ResourceNode is replaced by its parent folder, and a home folder without a peer is initialised
   * instead of refreshed. A progress dialog is created only when the caller passes none; only that
   * one is disposed at the end, and recursive calls reuse whichever dialog is in use.
   */
  protected void refreshFolder(ViewNode vn, CoreProgressDialog dlg) {
    if (vn == null) {
      throw new NullPointerException("FBHelper::refreshFolder:vn");
    }
    // Refreshing a resource means refreshing the folder that lists it, so the walk starts one
    // level up.
    if (vn instanceof ResourceNode) {
      vn = (ViewNode)vn.getParent();
    }
    ResourceInfo ri = null;
    // A home folder keeps its contents in a peer FolderNode. Until initHomeFolderNode creates that
    // peer there is nothing to re-read, so the method initialises it and returns without visiting
    // any children.
    if (vn instanceof HomeFolderNode) {
      FolderNode peer = ((HomeFolderNode)vn).getFolderNodePeer();
      if (peer == null) {
        try {
          _folderBrowserMod.initHomeFolderNode((HomeFolderNode)vn, (ProgressReporter)null, true);
        } catch (Exception xcp) {
          try {
            // Failures while initialising are reported to the user. showException throws when the
            // user picks Continue or Cancel, and the empty catch drops that exception because the
            // method returns right after anyway.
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
    // A place is re-read through the root folder of its cached PlaceInfo, a folder through its own
    // info, and the my-view root through the cached local root info. Any other node leaves ri
    // null.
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
    // The view follows the server: a folder on the local root's server belongs to view 1, and
    // anything else to view 3. For example, a place on a remote server gives view 3, and its
    // expanded children are then looked up in the places trees.
    if (ri != null) {
      if (ri.getCachedServerId().equals(_localRootResourceInfo.getCachedServerId())) {
        view = 1;
      } else {
        view = 3;
      }
      String[] folderName = new String[] {vn.getLabel()};
      // A dialog made here is shown at once and marked as owned, so the dispose at the end closes
      // it. A caller's dialog only gets its upper message changed.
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
        // The TOC is read as guest with an ACLXcpHelper built with false, and then merged into the
        // node by updateFolder.
        Vector folderTOC = _folderFetcher.getFolderTOC(ri.getCachedServerId(), ri.getResourceId(),
                                                       "guest", "guest", null,
                                                       new ACLXcpHelper(false));
        System.out.println("calling updateFolder for " + vn.getLabel());
        updateFolder(folderTOC, vn._id, view);
      } catch (Exception xcp) {
        // Error code 55 collapses the node back to an unloaded state: its children are removed,
        // and one LoadingNode is put back if it had children. Windows rooted at it are closed, its
        // paths collapsed, and its expanded flag cleared so the next open fetches again. Any other
        // error is only logged, and the child walk below still runs.
        if ((xcp instanceof ResioXcp) && (((ResioXcp)xcp).getCode() == 55)) {
          int childCount = vn.getChildCount();
          _folderBrowserMod.removeChildrenFromNode(vn, view);
          DefaultTreeModel treeModel;
          if (view == 1) {
            treeModel = _folderBrowserMod._myViewModel;
          } else {
            treeModel = _folderBrowserMod._placesViewModel;
          }
          // The placeholder is re-added only if the node had children, so a folder that was empty
          // keeps no expand handle.
          if (childCount > 0) {
            SwingUtilities.invokeLater(new FolderBrowserMod.InsertNodeRunnable(treeModel, new LoadingNode(treeModel), vn, 0));
          }
          _folderBrowserMod.closeWndsWithRootNode(vn);
          _folderBrowserMod.collapsePathsForNode(vn, view);
          // The expanded flag is changed under the node's monitor, the same lock openFolder and
          // openPlace use to test and set the loading and expanded flags.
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
      // With no resource info to re-read, the node's children are taken to be places, and all
      // servers are refreshed through the ServerManager singleton. Its failures are only logged.
      view = 3;
      try {
        ServerManager slm = ServerManager.getInstance();
        slm.refreshAll();
      } catch (Exception xcp) {
        xcp.printStackTrace();
      }
    }
    // Each child that is marked expanded is handled in one of two ways. If some window really
    // shows it expanded, it is refreshed recursively. Otherwise it is reset: its children are
    // dropped, its flag is cleared, and a LoadingNode is added when it has content, so expanding
    // it later loads fresh data.
    Enumeration children = vn.children();
    while (children.hasMoreElements()) {
      ViewNode child = (ViewNode)children.nextElement();
      if (child instanceof HomeFolderNode) {
        // A home folder is visited through its peer. A null peer fails both instanceof tests
        // below, so an uninitialised home folder is skipped.
        child = ((HomeFolderNode)child).getFolderNodePeer();
      }
      if (((child instanceof FolderNode) && ((FolderNode)child).isExpanded()) || 
        ((child instanceof PlaceNode) && ((PlaceNode)child).isExpanded())) {
        // A node can be flagged expanded while every window shows it collapsed. Refreshing such a
        // node would fetch data nobody sees, so it is reset instead.
        if (isNodeVisiblyExpanded(child, view)) {
          refreshFolder(child, dlg);
        } else {
          _folderBrowserMod.removeChildrenFromNode(child, view);
          boolean addLoadingNode = false;
          if (child instanceof FolderNode) {
            FolderNode fn = (FolderNode)child;
            fn.setExpanded(false);
            // A positive size means the folder has entries, which the placeholder advertises with
            // an expand handle; a size of zero or less gets none.
            if (fn.getResourceInfo().getResourceSize() > 0) {
              addLoadingNode = true;
            }
          } else if (child instanceof PlaceNode) {
            PlaceNode pn = (PlaceNode)child;
            pn.setExpanded(false);
            // For a place, the size from the old PlaceInfo is kept as a fallback. The cached info
            // is then cleared and fetched again without allowing cancel; if the new fetch succeeds
            // its root size wins, and if it throws the fallback decides.
            PlaceInfo pi = pn.getPlaceInfo();
            if (pi != null) {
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
          // Insertion is queued on the event thread at index 0, into the model of the view that is
          // being refreshed.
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
    // Only a dialog created in this call is disposed. A dialog passed in, including the one handed
    // down the recursion, stays open for its creator.
    if (createdCPD && (dlg != null)) {
      dlg.dispose();
    }
  }

  /**
   * Reports whether any open folder browser window shows vn expanded in the given view. For each
   * window it checks two places: the showing component, when that component is one of the view's
   * trees and has vn's path expanded, and every thumbnail table of the view whose model root is
   * vn. The first match returns true.
   */
  protected boolean isNodeVisiblyExpanded(ViewNode vn, int view) {
    Iterator it = _folderBrowserMod._folderBrowserWnds.iterator();
    while (it.hasNext()) {
      FolderBrowserWnd fbWnd = (FolderBrowserWnd)it.next();
      // Only the component currently showing counts. A tree of the view that sits in a hidden tab
      // does not make the node visibly expanded.
      Vector trees = fbWnd.getTrees(view);
      Component component = fbWnd.getComponentShowing();
      if (trees.contains(component)) {
        JTree t = (JTree)component;
        DefaultTreeModel dtm = (DefaultTreeModel)t.getModel();
        // The path is computed in the showing tree's own model; a null or empty path is skipped
        // instead of being tested.
        TreeNode[] nodes = dtm.getPathToRoot(vn);
        if ((nodes != null) && (nodes.length > 0)) {
          if (t.isExpanded(new TreePath(nodes))) {
            return true;
          }
        }
      }
      // A thumbnail table showing the folder as its root counts as expanded even when no tree
      // shows it open.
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

  /**
   * Reconciles a parent node's children with a fresh TOC. It first re-reads the parent's own info
   * (folders only) and applies any change. It then indexes the existing children by resource id,
   * updates matches in place and builds nodes for new entries. Children missing from the TOC are
   * removed, and thumbnails are requested when the parent is shown as thumbnails. Null input or an
   * unknown parent id throws NullPointerException.
   */
  protected void updateFolder(Vector folderTOC, ObjectId parentId, int view) {
    if (folderTOC == null) {
      throw new NullPointerException("FBHelper::updateFolder:folderTOC");
    }
    ViewNode parentNode = getViewNode(parentId);
    if (parentNode == null) {
      throw new NullPointerException("FBHelper::updateFolder:parentNode");
    }
    // Only a FolderNode parent has its own info re-read. A failure there is logged, and
    // reconciliation of the children goes on with the old parent info.
    if (parentNode instanceof FolderNode) {
      ResourceInfo parentRI = ((FolderNode)parentNode)._resourceInfo;
      try {
        System.out.println("Trying to get resource info");
        ResourceInfo newParentRI = _folderFetcher.getResourceInfo(parentRI.getCachedServerId(), parentRI.getCachedProjectId(),
                                                       parentRI.getResourceId(), "guest", "guest", null);
        System.out.println("Got resource info");
        // handleResourceInfoChanged is called only when the fetched info differs, so an unchanged
        // parent causes no repaint.
        if (!parentRI.equals(newParentRI)) {
          handleResourceInfoChanged(parentNode, newParentRI);
        }
      } catch (Exception xcp) {
        System.out.println("Printing stack trace #1 in FBHelper::updateFolder");
        xcp.printStackTrace();
      }
    }

    // Children are keyed by the string form of their resource id, so matching against the TOC uses
    // string equality. LoadingNodes are left out, so they are neither matched nor deleted here.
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
         // A child that is neither a LoadingNode, a FolderNode nor a ResourceNode has no info and
         // stops the whole update with a NullPointerException.
         if (ri == null) {
          throw new NullPointerException("FBHelper::updateFolder:ri");
         }
        resourceIds.put(ri.getResourceId().toString(), child);
      }
    }
    
    System.out.println("in updateFolder, numEntries = " + folderTOC.size());
    System.out.println("parent id = " + parentId + ", label: " + parentNode._label);
    // New nodes are collected and added in one addViewNodes call after the loop, instead of one
    // insertion per entry.
    Vector newNodes = new Vector(folderTOC.size());
    Iterator folderIt = folderTOC.iterator();
    while (folderIt.hasNext()) {
      ResourceInfo resourceInfo = (ResourceInfo)folderIt.next();
      // remove, not get: each matched child is taken out of the index, so after the loop the index
      // holds exactly the children that are absent from the TOC. For example, with children A, B
      // and C and a TOC of B and D, B is updated, D is created, and A and C are removed.
      ViewNode child = (ViewNode)resourceIds.remove(resourceInfo.getResourceId().toString());
      if (child == null) {
        ViewNode newViewNode;
        // Entries whose major type is x-nlk-project become FolderNodes, with an empty child list,
        // a fresh view node id and parentId as parent. Everything else becomes a ResourceNode.
        if (resourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) {
          newViewNode = new FolderNode(resourceInfo, new Vector(), new ObjectId(), parentId);
          // A non-empty folder gets one LoadingNode, which gives it an expand handle without
          // reading its contents now. Its contents are fetched on the first expansion.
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
        // The old thumbnail is not carried over (copyThumbnail is false), so the node's new info
        // starts without one. startGetThumbnails asks for it again when the parent is shown as
        // thumbnails.
        if (!oldRI.equals(resourceInfo)) {
          handleResourceInfoChanged(child, resourceInfo, false);
          if (isFolder) {
            // The folder's size can move across zero. One that goes from empty to non-empty gains
            // a LoadingNode and is marked collapsed, so the next expansion loads it; one that
            // becomes empty loses all its children.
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

    // The batch insertion is timed and the time logged; nothing is added when every TOC entry
    // matched an existing child.
    if (!newNodes.isEmpty()) {
          long startTime = System.currentTimeMillis();
      _folderBrowserMod.addViewNodes(newNodes, parentId, view);
          long endTime = System.currentTimeMillis();
          System.out.println("\n\ntime to load TOC: " + (endTime - startTime) + "\n\n");
    }
    // What is left in the index are children that the server no longer lists; each is removed from
    // the view by its view node id.
    if (!resourceIds.isEmpty()) {
      Enumeration nodesToDelete = resourceIds.elements();
      while (nodesToDelete.hasMoreElements()) {
        ViewNode vn = (ViewNode)nodesToDelete.nextElement();
        _folderBrowserMod.removeViewNode(vn.getId(), view);
      }
    }

    // The whole TOC is passed in. startGetThumbnails filters out folders and entries that already
    // have a thumbnail.
    if (_folderBrowserMod.isThumbnailShowing(parentNode, view)) {
      startGetThumbnails(folderTOC, view);
    }
  }

  /**
   * Replaces a node's info and, for resources, keeps the old thumbnail on the new info.
   */
  protected void handleResourceInfoChanged(ViewNode vn, ResourceInfo ri) {
    handleResourceInfoChanged(vn, ri, true);
  }

	/** fetches folder contents, ACLs and aliases. */
  private FolderFetcher _folderFetcher;
  private Mapper _mapper;
  /**
   * Transient key under which fixAndCopyCMaps attaches idMap to a cmap before copying it, so that
   * the map travels with the copy request. The call there writes the same literal.
   */
  public static final String ID_MAP_KEY = "IdMap";

	/** user settings. */
  private CMapSettings _cmapSettings;

  /**
   * Destination folder of the outermost publish in progress, set on each non-nested publishFolder
   * call. When a vanished resource is checked for having moved inside the published tree, an
   * ancestor equal to this id does not count as evidence.
   */
  private ObjectId publishedFolderId;
  /**
   * Transient key that marks a SaveResourceEvt carrying an empty placeholder cmap. saveResource
   * never applies yes-to-all to such an event, and returns null instead of overwriting when the
   * user agrees. fixAndCopyCMaps sets the key with the same literal.
   */
  public static final String TEMPORARY_MAP_KEY = "tempEmptyCmap";

  /**
   * Fetches thumbnails for a TOC on a new background thread, so the caller is not blocked.
   * Non-folder entries without a thumbnail are requested in batches. Ready images are stored on
   * the matching ResourceNode's info and announced to the tree model on the event thread. Entries
   * the server reports as pending are requested again in later rounds until none remain or the
   * retry limit is passed.
   */
  public void startGetThumbnails(Vector folderTOC, int view) {
    // The TOC is copied into a new Vector, so the thread iterates its own list even if the caller
    // changes the original afterwards.
    final Vector ris = new Vector(folderTOC);
    // The model is chosen by view number, view 1 for my view and anything else for places, and is
    // captured for the runnables the thread posts.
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
        long startTime = -1;
        while (it.hasNext()) {
          ResourceInfo ri = (ResourceInfo)it.next();
          // Folders are never asked for thumbnails, and neither is an entry that already has one.
          // riTable maps each requested id back to its info, because the reply carries only
          // resource ids.
          if (!ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project") && (ri.getThumbnail() == null)) {
            riTable.put(ri.getResourceId(), ri);
            rids.add(ri.getResourceId());
          }
          // A batch goes out when it reaches the batch size, or when the last entry has been
          // looked at. The server id is taken from the entry that triggered the flush, so every
          // entry of the TOC is expected to be on one server.
          if ((rids.size() == THUMBNAIL_BATCH_COUNT) || !it.hasNext()) {
            try {
              // The request runs as guest without a dialog. A failure of the whole batch is
              // logged, and the batch's ids are cleared anyway.
              Vector thumbnails = getThumbnails(ri.getCachedServerId(), rids, "guest", "guest", null);
              ArrayList viewNodes = new ArrayList(thumbnails.size());
              Iterator it2 = thumbnails.iterator();
              while (it2.hasNext()) {
                Thumbnail thumb = (Thumbnail)it2.next();
                Object status = thumb.getStatus();
                ObjectId resId = thumb.getResourceId();
                // ri is switched to the info that was requested for this thumbnail's id, so a
                // pending entry is queued with its own info and not with the loop's current entry.
                ri = (ResourceInfo)riTable.get(resId);
                // startTime is set only by the first pending reply of a round; it anchors the
                // delay before the next round.
                if (status.equals("Pending-Thumbnail")) {
                  if (startTime < 0) {
                    startTime = System.currentTimeMillis();
                  }
                  pendingRIs.add(ri);
                } else {
                  // A ready image is applied to the info held by the tree node, not to the TOC
                  // copy, because the node may have received newer info since the TOC was read.
                  // Only resource nodes are updated, and a node no longer in the tree is skipped.
                  ViewNode vn = _folderBrowserMod.getViewNodeForResource(ri.getCachedServerId(), ri.getResourceId());
                  if (vn instanceof ResourceNode) {
                    ri = ((ResourceNode)vn).getResourceInfo();
                    // A reply with no image still clears a thumbnail the node had, while a node
                    // that had none and gets none is left alone and not repainted.
                    if ((thumb.getBytes() != null) || (ri.getThumbnail() != null)) {
                      ri.setThumbnail(thumb.getBytes());
                      viewNodes.add(vn);
                    }
                  }
                }
              }
              if (!viewNodes.isEmpty()) {
                // One notification per batch, addressed to the parent of the first changed node.
                // Every node in a batch comes from the same TOC, so they share that parent.
                SwingUtilities.invokeLater(new FolderBrowserMod.ThumbnailsChangedRunnable(treeModel, (ViewNode)((ViewNode)viewNodes.get(0)).getParent(), viewNodes));
              }
            } catch (Exception xcp) {
              xcp.printStackTrace();
            }
            // The batch list is cleared even after a failed request, so failed ids are not re-sent
            // in the next batch.
            rids.clear();
          }
          // When the pass is over and some entries are pending, a new round is set up over the
          // pending list.
          if (!it.hasNext() && !pendingRIs.isEmpty()) {
            Vector previousRIs = new Vector(riTable.values());
            // A round with no progress is one whose pending list equals the list of infos
            // requested in it. Five such rounds in a row leave the counter at 5, and any round in
            // which something resolves resets it to zero.
            if (previousRIs.equals(pendingRIs)) {
              retryCount++;
            } else {
              retryCount = 0;
            }
            // The counter must exceed the limit, so the thread stops on the twenty-first round in
            // a row without progress.
            if (retryCount > THUMBNAIL_MAX_RETRIES) {
              break;
            }
            // Example: if the first pending reply came 800 ms ago, the thread sleeps 2500 − 800 =
            // 1700 ms; if the round has already taken longer than 2500 ms, it does not sleep at
            // all.
            long delay = THUMBNAIL_RETRY_INTERVAL - (System.currentTimeMillis() - startTime);
            if (delay > 0) {
              try {
                Thread.sleep(delay);
              } catch (Exception xcp) {
                xcp.printStackTrace();
              }
            }
            // Swapping in an iterator over the pending list keeps the outer while loop going for
            // another round instead of ending it. riTable, the pending list and startTime are
            // reset for that round.
            it = pendingRIs.iterator();
            riTable.clear();
            pendingRIs = new Vector();
            startTime = -1;
          }
        }
      }
    }.start();
  }

	/**
	 * Installs new info on a tree node and decides how much of the tree to redraw. A change in a
	 * sort key (name or modified time, and MIME type for resources) may move the node, so the
	 * parent's structure is rebuilt. Before the rebuild the expanded and selected paths of every
	 * tree of the view in every window are saved, and afterwards they are restored. Otherwise only
	 * the node is repainted, and only when its look changed.
	 */
	protected void handleResourceInfoChanged(ViewNode vn, ResourceInfo ri,
			boolean copyThumbnail) {
		// determine if look of node will change: create appropriate event
		// view 1: local view, view 3: places view
		int view;
		// The view follows the server of the new info: the local root's server means the my-view
		// trees, and anything else the places trees.
		if (ri.getCachedServerId().equals(
				this._localRootResourceInfo.getCachedServerId()))
			view = 1;
		else
			view = 3;
		boolean sortOrderChanged = false;
		// appearanceChanged starts true, so a node that is neither a folder nor a resource, such
		// as a place, is always repainted.
		boolean appearanceChanged = true;
		boolean isFolder = false;
		if (vn instanceof FolderNode) {
			isFolder = true;
			ResourceInfo oldRI = ((FolderNode) vn).getResourceInfo();
			// if sort order will change, do expensive repainting of whole
			// tree
			sortOrderChanged = !oldRI.getResourceName().equals(
					ri.getResourceName())
					|| !oldRI.getTimeResourceModifiedRef().equals(
							ri.getTimeResourceModifiedRef());
			// if sort order didn't change, do less expensive node repaint
			if (!sortOrderChanged) {
				// When a folder's sort keys are unchanged, only a change of MIME type alters how
				// it is drawn.
				appearanceChanged = !oldRI.getResourceMIMETypeRef().equals(
						ri.getResourceMIMETypeRef());
			}
		} else if (vn instanceof ResourceNode) {
			// Resources compare more fields than folders: MIME type, other-type info, thumbnail
			// and the presence of a root-map KM reference all affect the drawing.
			ResourceInfo oldRI = ((ResourceNode) vn).getResourceInfo();
			// if the mime type differs or if the
			// ResourceInfo.ResourceOtherTypeInfo Object differs, or if the
			// icon changed, the nodes appearance will also change
			boolean mimeTypeChanged = !oldRI.getResourceMIMETypeRef().equals(
					ri.getResourceMIMETypeRef());
			boolean otherInfoChanged = false;
			// Other-type info may be null on either side. Old null with new non-null counts as
			// changed, and both null counts as unchanged.
			if (oldRI.getResourceOtherTypeInfo() != null) {
				if (!oldRI.getResourceOtherTypeInfo().equals(
						ri.getResourceOtherTypeInfo()))
					otherInfoChanged = true;
			} else if (ri.getResourceOtherTypeInfo() != null)
				otherInfoChanged = true;

			// preserve the old thumbnail if requested
			if (copyThumbnail && oldRI.getThumbnail() != null)
				ri.setThumbnail(oldRI.getThumbnail());

			// For resources the MIME type is also a sort key, so a type change forces the full
			// rebuild just as a rename does.
			sortOrderChanged = !oldRI.getResourceName().equals(ri.getResourceName())
				|| !oldRI.getResourceMIMETypeRef().equals(ri.getResourceMIMETypeRef())
				|| !oldRI.getTimeResourceModifiedRef().equals(ri.getTimeResourceModifiedRef());

			// Thumbnails are compared by reference. When copyThumbnail carried the old image over,
			// both references are the same and this counts as no change.
			boolean thumbnailChanged = (oldRI.getThumbnail() != ri.getThumbnail());
			appearanceChanged = mimeTypeChanged || otherInfoChanged || thumbnailChanged;
			// check whether this resource info has a (newly added) rootMap KMRef
			if (!appearanceChanged) {
				// Only the presence of rootMapKMRef is compared. Gaining or losing the entry marks
				// the appearance changed, while a change in its value alone does not.
				Object kmRef = oldRI.get("rootMapKMRef"); //$NON-NLS-1$
				Object newKMRef = ri.get("rootMapKMRef"); //$NON-NLS-1$
				if (kmRef == null)
					appearanceChanged = (newKMRef != null);
				else
					appearanceChanged = (newKMRef == null);
			}
		}
		
		// if sort order changed, we need to repaint the whole folder 
		// to bring new sort order into effect
		Hashtable selectionPaths = new Hashtable();
		Hashtable expandedPaths = new Hashtable();

		// Paths must be captured before the node's info is replaced and the parent rebuilt,
		// because the rebuild drops the tree's expansion and selection state under that parent.
		if (sortOrderChanged) {
			// prepare to expand and set selected paths
			Iterator it = this._folderBrowserMod._folderBrowserWnds.iterator();
			while (it.hasNext()) {
				FolderBrowserWnd wnd = (FolderBrowserWnd) it.next();
				System.out.println("wnd title = " + wnd.getTitle());
				// Every tree of the view in every window is recorded, keyed by the JTree object,
				// so each is restored separately.
				Vector trees = wnd.getTrees(view);
				Iterator treesIt = trees.iterator();
				while (treesIt.hasNext()) {
					JTree t = (JTree) treesIt.next();
					DefaultTreeModel dtm = (DefaultTreeModel) t.getModel();

					// save which nodes of this tree are in the selection path
					TreePath[] paths = t.getSelectionPaths();
					if (paths != null) {
						for (int i = 0; i < paths.length; i++) {
							System.out.println("got selection path: " + paths[i]);
						}
						selectionPaths.put(t, paths);
					}

					// store the currently expanded paths
					// regard special case that changed folder is root of tree
					Enumeration e = null;
					// When the changed node is a tree's root it has no parent, so the expanded
					// paths are collected under the node itself. Otherwise they are collected
					// under its parent, whose structure is about to be rebuilt.
					if (dtm.getRoot() == vn)
						e = t.getExpandedDescendants(new TreePath(vn));
					else {
						TreeNode[] nodePath = dtm.getPathToRoot(vn.getParent());
						if (nodePath != null && nodePath.length > 0)
							e = t.getExpandedDescendants(new TreePath(dtm
									.getPathToRoot(vn.getParent())));
					}
					if (e != null)
						expandedPaths.put(t, e);
				}
			}
		}

		// now update the TreeNode of the ViewNode itself
		if (vn instanceof ResourceNode)
			((ResourceNode) vn).setResourceInfo(ri);
		else if (vn instanceof FolderNode)
			((FolderNode) vn).setResourceInfo(ri);
		else
			System.err
					.println("FBHelper:handleResourceInfoChanged: can't update PlaceNode");

		// repaint the whole folder if sort order changed
		if (sortOrderChanged) {
			// The rebuild goes to the first model of the view's model list and uses invokeAndWait.
			// The path restore queued below, also with invokeAndWait, then runs after the rebuild
			// has finished.
			Runnable r;
			if (view == 1)
				r = new FolderBrowserMod.NodeStructureChangedRunnable(
					(DefaultTreeModel) _folderBrowserMod._myViewTreeModels.elementAt(0),
					vn.getParent());	
			else
				r = new FolderBrowserMod.NodeStructureChangedRunnable(
					(DefaultTreeModel) _folderBrowserMod._placesViewTreeModels.elementAt(0), 
					vn.getParent());

			// this task (calc/set selection paths)
			// has to be done after updating the ViewNode
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (Exception xcp) {
				xcp.printStackTrace();
			}
		}

		// update ResourceInfo of selected node info
		if (_folderBrowserMod._selectedNodeInfo != null
				&& _folderBrowserMod._selectedNodeInfo._viewNodeId.equals(vn
						.getId())) {
			// The module's selected-node record is pointed at the new info when it describes this
			// node, so panels reading it do not keep the stale info.
			_folderBrowserMod._selectedNodeInfo._resourceInfo = ri;
		}

		if (sortOrderChanged) {
			// do expand paths and set selection paths
			// on expandAndSelectPathsRunnable
			try {
				// Expanded paths are restored first and selections second. Both run on the event
				// thread and finish before the repaint below is queued.
				SwingUtilities.invokeAndWait(
						new ExpandAndSelectPathsRunnable(expandedPaths, selectionPaths));
			} catch (Exception xcp) {
				xcp.printStackTrace();
			}
		}

		// create event for ChangedNodes, if appearance changed or sortorder changed
		if (appearanceChanged || sortOrderChanged) {
			// The repaint goes to the first my-view model for view 1 and to _placesViewModel for
			// view 3. It is queued with invokeLater, so this method does not wait for it.
			Runnable r = null;
			if (view == 1)
				r = new FolderBrowserMod.NodeChangedRunnable(
					(DefaultTreeModel) _folderBrowserMod._myViewTreeModels.elementAt(0),
					vn);
			else
				r = new FolderBrowserMod.NodeChangedRunnable(_folderBrowserMod._placesViewModel, vn);
			
			SwingUtilities.invokeLater(r);
		}
	}

	/**
	 * Replays on the event thread the expansion and selection state saved per JTree before a
	 * structure change. _expandedPaths maps each tree to an Enumeration of TreePaths from
	 * getExpandedDescendants, and _selectionPaths maps each tree to the TreePath array from
	 * getSelectionPaths.
	 */
	private class ExpandAndSelectPathsRunnable implements Runnable {
		private Hashtable _expandedPaths;
		private Hashtable _selectionPaths;

		public ExpandAndSelectPathsRunnable(Hashtable expandedPaths,
				Hashtable selectionPaths) {
			_expandedPaths = expandedPaths;
			_selectionPaths = selectionPaths;
		}

		public void run() {
			// expand paths first ...
			Iterator it = _expandedPaths.keySet().iterator();
			while (it.hasNext()) {
				JTree t = (JTree) it.next();
				// Each stored Enumeration can be walked only once, so running this runnable a
				// second time expands nothing.
				Enumeration e = (Enumeration) _expandedPaths.get(t);
				while (e.hasMoreElements())
					t.expandPath((TreePath) e.nextElement());
			}

			// ...then set selection paths
			it = _selectionPaths.keySet().iterator();
			while (it.hasNext()) {
				JTree t = (JTree) it.next();
				// Only trees that had a selection were stored, so sPaths is never null here.
				TreePath[] sPaths = (TreePath[]) _selectionPaths.get(t);
				for (int i = 0; i < sPaths.length; i++)
					System.out.println("setting selection path: " + sPaths[i]);
				t.setSelectionPaths(sPaths);
			}
		}
	}

	/**
	 * Lets the module supply the local root info without a fetch. Null is rejected because the
	 * view checks throughout this class read its server id.
	 */
	protected void setLocalInfo(ResourceInfo localRootResourceInfo) {
		if (localRootResourceInfo == null)
			throw new NullPointerException("localRootResourceInfo");

		this._localRootResourceInfo = localRootResourceInfo;
	}

	/**
	 * Returns null until updateMyView or setLocalInfo has set the root info. A later failed fetch
	 * in updateMyView keeps the previous value.
	 */
	protected ResourceInfo getLocalInfo() {
		return this._localRootResourceInfo;
	}

	/**
	 * Posts a GetProjectACLEvt and blocks until its single reply. The reply can fail in two ways
	 * with different results: a failure to post or wait is logged and yields null, while an
	 * exception carried in the reply is rethrown as ResioXcp. Callers must handle both.
	 */
	protected ProjectACL getProjectACL(ObjectId serverId, ObjectId folderId,
			String account, String password, CoreProgressDialog dlg)
			throws ResioXcp {
		GetProjectACLRepEvt repEvt;
		try {
			// post GetProjectACLEvt
			GetProjectACLEvt getProjectACLEvt = new GetProjectACLEvt(
					_folderBrowserMod, serverId, folderId, account, password,
					dlg);
			EventSynchronizer eventSync = new EventSynchronizer(_core,
					_folderBrowserMod);
			eventSync.addEventToPost(getProjectACLEvt);
			eventSync.addExpectedReplyEvent(new GetProjectACLRepEvt());
			eventSync.setNrExpectedReplies(1);
			eventSync.setTimeout(-1);
			eventSync.go(0l, 17);
			repEvt = (GetProjectACLRepEvt) eventSync
					.getReplyEvent();

		} catch (Exception xcp) {
			xcp.printStackTrace();
			return null;
		}

		// The reply's exception field takes precedence; _projectACL is returned only when it is
		// null.
		if (repEvt._exception != null)
			throw repEvt._exception;

		return repEvt._projectACL;
	}

	/**
	 * Same post-and-wait pattern for thumbnails. It returns the reply's vector of Thumbnail
	 * objects, null when posting failed, and rethrows an exception carried in the reply.
	 */
	protected Vector getThumbnails(ObjectId serverId, Vector resourceIds,
			String account, String password, CoreProgressDialog dlg)
			throws ResioXcp {
		GetThumbnailsRepEvt repEvt;
		try {
			// post GetThumbnailsEvt
			GetThumbnailsEvt getThumbnailsEvt = new GetThumbnailsEvt(
					_folderBrowserMod, serverId, /*projectId*/ null,
                    resourceIds, account,
					password, dlg);
			EventSynchronizer eventSync = new EventSynchronizer(_core,
					_folderBrowserMod);
			eventSync.addEventToPost(getThumbnailsEvt);
			eventSync.addExpectedReplyEvent(new GetThumbnailsRepEvt());
			eventSync.setNrExpectedReplies(1);
			eventSync.setTimeout(-1);
			eventSync.go(0l, 17);
			repEvt = (GetThumbnailsRepEvt) eventSync
					.getReplyEvent();

		} catch (Exception xcp) {
			xcp.printStackTrace();
			return null;
		}

		if (repEvt._exception != null)
			throw repEvt._exception;

		return repEvt._thumbnails;
	}

	/**
	 * Same pattern for writing a folder's ACL info. A failure to post or wait is logged and the
	 * method returns normally, while a server-side exception in the reply is rethrown.
	 */
	protected void setProjectAclInfo(ProjectAclInfo projectAclInfo,
			ObjectId serverId, ObjectId folderId, String account,
			String password, CoreProgressDialog dlg) throws ResioXcp {
		SetProjectAclInfoRepEvt repEvt;
		try {
			// post SetProjectAclInfoEvt
			SetProjectAclInfoEvt setProjectAclInfoEvt = new SetProjectAclInfoEvt(
					_folderBrowserMod, projectAclInfo, serverId, folderId,
					account, password, dlg);
			EventSynchronizer eventSync = new EventSynchronizer(_core,
					_folderBrowserMod);
			eventSync.addEventToPost(setProjectAclInfoEvt);
			eventSync.addExpectedReplyEvent(new SetProjectAclInfoRepEvt());
			eventSync.setNrExpectedReplies(1);
			eventSync.setTimeout(-1);
			eventSync.go(0l, 17);
			repEvt = (SetProjectAclInfoRepEvt) eventSync
					.getReplyEvent();

		} catch (Exception xcp) {
			xcp.printStackTrace();
			return;
		}

		if (repEvt._exception != null)
			throw repEvt._exception;
	}

	/**
	 * The one-argument form allows cancel, so the user may be prompted while the node opens.
	 */
	protected void openNode(ViewNode viewNode) {
		this.openNode(viewNode, true);
	}

	/**
	 * A generic auxiliary method for node opening. Opens a folder, a
	 * resource or a place, depending on the type of the node.
	 * 
	 * @param viewNode
	 *            The node to be opened.
	 * @param allowCancel
	 *            Defines whether the user may be prompted while opening.
	 */
	protected void openNode(ViewNode viewNode, boolean allowCancel) {
		// A node of any other kind, for example a LoadingNode, is ignored.
		if (viewNode instanceof FolderNode)
			openFolder((FolderNode) viewNode, allowCancel);
		else if (viewNode instanceof ResourceNode)
			openResource((ResourceNode) viewNode);
		else if (viewNode instanceof PlaceNode) // either Local or server
			openPlace((PlaceNode) viewNode, allowCancel);
	}

	/**
	 * Opens a <b>PlaceNode</b> node of the <b>My View</b> or <b>Places View</b>
	 * tree.
	 * 
	 * @param placeNode
	 *            The selected <b>PlaceNode</b> node, either Local or server
	 *            <b>PlaceNode</b> node.
	 * @see getPlaceInfo()
	 */
	protected void openPlace(PlaceNode placeNode, boolean allowCancel) {
		/*
		 * Open place node in Places View: Retrieve the place info through
		 * getPlaceInfo(), then get the root folder's TOC through
		 * getFolderTOC().
		 */
		// default: guest access
		synchronized (placeNode) {
			// handle safely open requests that are too early
			if (placeNode.isLoading()) {
				// A second open that arrives while the first is still loading blocks here until
				// the loader calls notifyAll, then returns without loading again. An open of a
				// place that is already expanded returns at once.
				try {
					placeNode.wait();
				} catch (Exception xcp) {
					xcp.printStackTrace();
				}
				return;
			} else if (placeNode.isExpanded())
				return;
			else {
				// Both flags are set inside the lock before any fetch, so a concurrent open sees
				// the place as busy.
				placeNode.setLoading(true);
				placeNode.setExpanded(true);
			}
		}

		// first: get the place's root resource info
		startLoadingNode(placeNode);

		// The PlaceInfo comes from the module, which may prompt when allowCancel is true. Its root
		// folder info gives the server and resource id to list.
		try {
			PlaceInfo pi = this._folderBrowserMod.getPlaceInfo(placeNode,
					allowCancel);

			ResourceInfo resourceInfo = pi.getRootFolderInfo();

			// second: get the TOC and remove the loading node
			long startTime = System.currentTimeMillis();
			// With allowCancel the ACL helper carries a message naming the place. Otherwise it is
			// built with false, as for drag-over expansions.
			ACLXcpHelper aclHelper;
			if (allowCancel)
				aclHelper = new ACLXcpHelper(_i18N.getString(
						"readPermForFolder", new String[] {
								placeNode.getLabel() }));
			else
				aclHelper = new ACLXcpHelper(false);
			Vector folderTOC = _folderFetcher.getFolderTOC(resourceInfo
					.getCachedServerId(),
					resourceInfo.getResourceId(), "guest", "guest", null,
					aclHelper);

			long endTime = System.currentTimeMillis();
			System.out.println("Time to get TOC:" + (endTime - startTime));
			// Places always belong to view 3. The placeholder is removed after reconciliation,
			// which leaves LoadingNodes untouched.
			updateFolder(folderTOC, placeNode._id, 3);
			removeLoadingNode(placeNode, 3);
			// loading finished; wake up waiting open requests
			synchronized (placeNode) {
				// Clearing the loading flag and waking waiters happens under the same monitor as
				// the check at the top, so a blocked open resumes only after the tree has been
				// updated.
				placeNode.setLoading(false);
				placeNode.notifyAll();
			}

		} catch (Exception xcp) {
			// stop the loading node; close associated places folder
			// browser windows and exit
			try {
				// The error is shown without a cancel option, and the exception showException
				// throws when the user dismisses the dialog is dropped.
				showException(_i18N.getString("openPlaceErrorTitle"),
						_i18N.getString("openPlaceErrorText", new String[] { placeNode
								.getLabel() }), xcp, false);

			} catch (Exception x_cp) {
				// user selected "Continue" or "Cancel" button on error
				// dlg
			}
			stopLoadingNode(placeNode);
			// close any folder browser windows that contain this
			// root node and collapse the
			// branch for this node in all other folder browser windows
			if (xcp instanceof ResioXcp
					&& ((ResioXcp)xcp).getCode() == 55){
				this._folderBrowserMod
						.closeWndsWithRootNode(placeNode);
				this._folderBrowserMod.collapsePathsForNode(
					placeNode, 3);
			} else { // server down?
				this._folderBrowserMod.setPlaceStatus(placeNode, "down");
			}
			// unset expansion flag to allow repeated opens
			synchronized (placeNode) {
				// Flags are cleared and waiters released on failure too. Without the notifyAll, a
				// thread blocked in a second open would wait forever, and without clearing
				// expanded the place could not be opened again.
				placeNode.setExpanded(false);
				placeNode.setLoading(false);
				placeNode.notifyAll();
			}
		}
	}

	/**
	 * Opens a <b>FolderNode</b> node.
	 * 
	 * @param folderNode
	 *            The selected <b>FolderNode</b> node.
	 */
	protected void openFolder(FolderNode folderNode, boolean allowCancel) {

		// check for home folder
		if (folderNode instanceof HomeFolderNode) {
			// A home folder whose info has not been loaded is initialised, and the method returns
			// without listing anything. Once the info is loaded, the listing works on its peer
			// FolderNode, so the lock and flags below belong to the peer.
			HomeFolderNode homeNode = (HomeFolderNode) folderNode;
			if (homeNode.getResourceInfo() == null) {
				try {
					_folderBrowserMod.initHomeFolderNode(homeNode, (ProgressReporter) null, allowCancel);
				} catch (Exception xcp) {
					try {
						showException(
								_i18N.getString("openFolderErrorTitle"),
								_i18N.getString("openFolderErrorText",
										new String[] { folderNode.getLabel() }), //$NON-NLS-1$
								xcp, false);

					} catch (Exception x_cp) {
						// user selected "Continue" or "Cancel" button on error
						// dlg
					}
				}
				return;
			}
			folderNode = (((HomeFolderNode) folderNode).getFolderNodePeer());
		}

		// Same guard as openPlace: a concurrent open waits for the loader and returns, an already
		// expanded folder returns at once, and otherwise both flags are set before loading starts.
		synchronized (folderNode) {
			// handle safely these open requests that are too early
			if (folderNode.isLoading()) {
				try {
					folderNode.wait();
				} catch (Exception xcp) {
					xcp.printStackTrace();
				}
				return;
			} else if (folderNode.isExpanded())
				return;
			else {
				folderNode.setLoading(true);
				folderNode.setExpanded(true);
			}
		}

		// The placeholder animation is started before the fetch and stopped or removed on every
		// exit path below.
		startLoadingNode(folderNode);

		// get resource info
		ResourceInfo resourceInfo = folderNode._resourceInfo;

		// determine the view: 1 for local folders, 3 otherwise
		int view;
		// A folder with no info is treated as view 3; one whose server differs from the local
		// root's is view 3 as well.
		if (resourceInfo == null
				|| !resourceInfo.getCachedServerId().equals(
						this._localRootResourceInfo.getCachedServerId())) {
			view = 3;
		} else {
			view = 1;
		}

		// then open folder
		CoreProgressDialog progressDialog = null;
		// The ACL helper names the folder when prompting is allowed, so a permission error can
		// tell the user which folder needs read access.
		ACLXcpHelper aclHelper;
		if (allowCancel) {
			String[] args = { folderNode.getLabel() }; //$NON-NLS-1$
			aclHelper = new ACLXcpHelper(_i18N.getString(
					"readPermForFolder", args)); //$NON-NLS-1$
		}
		else
			aclHelper = new ACLXcpHelper(false);
		try {
			// The listing runs without a progress dialog, since progressDialog is never assigned,
			// so only the LoadingNode animation shows the wait.
			Vector folderTOC = this._folderFetcher.getFolderTOC(
					resourceInfo.getCachedServerId(),
					resourceInfo.getResourceId(),
					"guest", "guest", progressDialog,
					aclHelper);

			updateFolder(folderTOC, folderNode._id, view);
			removeLoadingNode(folderNode, view);
			synchronized (folderNode) {
				folderNode.setLoading(false);
				folderNode.notifyAll();
			}

		} catch (Exception xcp) {
			try {
				showException(_i18N.getString("openFolderErrorTitle"), //$NON-NLS-1$
						_i18N.getString("openFolderErrorText", new String[] { //$NON-NLS-1$
								folderNode.getLabel()
							}), //$NON-NLS-1$
						xcp, false);

			} catch (Exception x_cp) {
			// user selected "Continue" or "Cancel" button on error dlg
				}

			// On failure, a folder whose info reports no content loses its placeholder. Any other
			// folder keeps it with the animation stopped, so it still shows an expand handle for a
			// retry.
			if(resourceInfo != null && resourceInfo.getResourceSize() <= 0)
				removeLoadingNode(folderNode, view);
			else
				stopLoadingNode(folderNode);
			
		// close any folder browser windows that contain this root node
			// and collapse the branch for this node in all other folder browser
			// windows
			this._folderBrowserMod.closeWndsWithRootNode(folderNode);
			this._folderBrowserMod.collapsePathsForNode(folderNode, view);
			// unset expansion flag to allow repeated opens
			synchronized (folderNode) {
				// Resetting the flags and notifying waiters mirrors the success path, so repeated
				// opens stay possible after an error.
				folderNode.setExpanded(false);
				folderNode.setLoading(false);
				folderNode.notifyAll();
			}
		}
	}

	/**
	 * Two paths: an alias whose recorded target type is a folder opens a new folder browser window
	 * on the target, through NewFolderBrowserWndEvt and a blocking wait. Everything else goes to
	 * FolderFetcher.openResource with the module's current window.
	 */
	protected void openResource(ResourceNode resourceNode) {
		/*
		 * If the resource is a shortcut to a project, start a new folder
		 * browser window on that project. Otherwise, open the resource itself.
		 */

		System.out.println("resourceNode: "+resourceNode);
		System.out.println("resourceInfo: "+resourceNode._resourceInfo);
		System.out.println("target mimeType: "+resourceNode._resourceInfo.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY));
		
		// Both tests must hold: the node must be an alias, and the target MIME type stored under
		// ALIAS_TARGET_MIMETYPE_KEY must be a folder type. Because of the short-circuit &&, the
		// stored target type is read only when the first test passes.
		if (resourceNode._resourceInfo.getResourceMIMETypeRef().getMajorType()
				.equals("x-nlk-alias") //$NON-NLS-1$
				&& ((MIMEType) resourceNode._resourceInfo
						.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY))
						.getMajorType().equals("x-nlk-project")) { //$NON-NLS-1$
			// open new folder browser window
			try {
				// get alias target
				AliasResource alias = this._folderFetcher
						.getAliasResource(resourceNode._resourceInfo
								.getCachedServerId(), resourceNode._resourceInfo
								.getCachedProjectId(),
								resourceNode._resourceInfo.getResourceId());
				// The target's server, project and resource ids come from the alias resource read
				// from the server, not from the node's cached info.
				NewFolderBrowserWndEvt evt = new NewFolderBrowserWndEvt(
						this._folderBrowserMod, alias.getTargetServerId(),
						alias.getTargetProjectId(), alias
								.getTargetResourceIdRef());
				EventSynchronizer eventSync = new EventSynchronizer(_core,
						this._folderBrowserMod);
				eventSync.addEventToPost(evt);
				eventSync
						.addExpectedReplyEvent(new NewFolderBrowserWndRepEvt());
				eventSync.setNrExpectedReplies(1);
				eventSync.setTimeout(-1);
				eventSync.go(0l, 17);
				NewFolderBrowserWndRepEvt repEvt = (NewFolderBrowserWndRepEvt) eventSync
						.getReplyEvent();
				
				// An exception in the reply is thrown into the catch below, so a failed window
				// open is reported like a failed alias lookup.
				if (repEvt._xcp != null)
					throw repEvt._xcp;

			} catch (Exception xcp) {
				try {
					String[] args = { resourceNode._resourceInfo
							.getResourceName() }; //$NON-NLS-1$
					showException(_i18N.getString("openShortcutErrorTitle"), //$NON-NLS-1$
							_i18N.getString("openShortcutErrorText", args), //$NON-NLS-1$
							xcp, false);

				} catch (Exception x_cp) {
					// user selected "OK" or "Cancel" button on error dlg
				}
			}
			return;
		}
		
		ResourceInfo resourceInfo = resourceNode._resourceInfo;

		this.openResource(resourceInfo.getResourceName(), resourceInfo
				.getCachedServerId(), resourceInfo.getCachedProjectId(),
				resourceInfo.getResourceId());
	}

	protected void openResource(String resourceName, ObjectId serverId,
			ObjectId folderId, ObjectId resourceId) {
		// The module's current window is the owner for whatever the fetcher shows;
		// setFBModFBWndRef can point it at this helper's window.
		_folderFetcher.openResource(resourceName, serverId, folderId, resourceId, _folderBrowserMod._folderBrowserWnd);
	}

	protected File getFileRef(ObjectId viewNodeId, boolean createTempFile)
			throws Exception {
		// An empty relative path places a downloaded file directly in the temp directory.
		return this.getFileRef(viewNodeId, createTempFile, ""); //$NON-NLS-1$
	}

	/**
	 * Always ends with the platform separator, so callers can append a name directly. For example,
	 * /tmp becomes /tmp/, and a missing java.io.tmpdir property gives "." plus the separator.
	 */
	public static String getTempDir() {
		String tempDir = System.getProperty("java.io.tmpdir", "."); //$NON-NLS-1$
		if (!tempDir.endsWith(java.io.File.separator)) 
		    tempDir += java.io.File.separator;
		return tempDir;
	}

	/**
	 * Resolves name under baseDir and rejects any result whose canonical path leaves it. For
	 * example, with base /tmp/ and name a/../../etc the canonical path is /etc, which does not
	 * start with /tmp/, so an IOException is thrown.
	 */
	private static File fileInDir(String baseDir, String name) throws IOException {
		// The separator is appended before the prefix test, so a sibling directory such as /tmpx
		// does not pass as being inside /tmp.
		String basePath = new File(baseDir).getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		File file = new File(baseDir + name);
		// The file is built from plain string concatenation, so baseDir must already end with a
		// separator, which getTempDir guarantees.
		if (!file.getCanonicalPath().startsWith(basePath))
			throw new IOException("FBHelper::getFileRef:path outside of temp directory: " + name);
		return file;
	}

	/**
	 * Produces a local File for a node's resource. An http resource is downloaded under
	 * tempDir/path, and a folder is recreated as a directory and filled recursively from the
	 * children present in the tree. A local resource is returned in place, or copied into the temp
	 * directory when createTempFile is true. Downloaded and copied files are marked deleteOnExit.
	 */
	protected File getFileRef(ObjectId viewNodeId, boolean createTempFile, String path)
			throws Exception {

		String tempDir = getTempDir();
                                         
		ViewNode vn = this.getViewNode(viewNodeId);
		URL urlToResource = this.getURLToResource(viewNodeId);
		String urlFilename = urlToResource.getFile();

		// Only the exact protocol http counts as remote; every other protocol falls to the
		// local-file branch and is opened by URL path.
		if (urlToResource.getProtocol().equals("http")) { // remote resource
			// vn may be either
			if (vn instanceof ResourceNode) {
				ResourceInfo ri = ((ResourceNode) vn)._resourceInfo;
				// The download is named after the resource plus the extension the Mapper assigns
				// to its MIME type.
				String filename = ri.getResourceName() + Mapper.getFileExtension(ri.getResourceMIMETypeRef());
				ResourceReader reader = this.getResourceReader(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(), null);
				String tempFilename = tempDir + path + filename;
				// The containment check runs before readResource, so nothing is written outside
				// the temp directory. The string form given to the reader names the same file as
				// the checked File.
				File file = fileInDir(tempDir, path + filename);
				reader.readResource(tempFilename);
				file.deleteOnExit();
				return file;
			} else if (vn instanceof FolderNode) {
				// traverse children and call ourselves
				
				path += vn.getLabel()+File.separator;
				// path grows by one folder label per level. For folder Docs holding Sub with
				// a.txt, the calls create tmp/Docs/, then tmp/Docs/Sub/, and a.txt is read to
				// tmp/Docs/Sub/a.txt.
				File file = fileInDir(tempDir, path);
				// mkdir returns false when the directory already exists or its parent is missing,
				// and either case ends in the IOException below.
				boolean successful = file.mkdir();
				if (successful) {
	      		    	// Only children already present in the tree are visited, so the copy
	      		    	// reflects what has been loaded, not the full server folder.
	      		    	for (int i = 0; i < vn.getChildCount(); ++i) {
	      		      		ViewNode child = (ViewNode) vn.getChildAt(i);
	      		      		getFileRef(child.getId(), createTempFile, path);
	      		    	}
	      		    	return file;
				}
				else
	      		    	throw new IOException("FBHelper::getFileRef:File.mkdir() failed");
			} else
				throw new InvalidNodeXcp("FBHelper::getFileRef:ViewNode not folder or resource");
		} else { // from local filesystem
			// A local resource's URL path is used directly as the file name.
			File file = new File(urlFilename);
			if (createTempFile) {
				// The temp copy keeps the file's own name, so two files with the same name from
				// different folders land on the same temp path.
				File tempFile = fileInDir(tempDir, file.getName());
				CopyDelete.copyFile(file, tempFile, true, null);
				tempFile.deleteOnExit();
				return tempFile;
			} else
				return file;
		}
	}

    /**
     * Handles expanding a view node in the tree.
     */
    protected void handleNodeExpanded(TreeExpansionEvent evt) {
        // The last path component is the node being expanded. A DragOverTreePath marks an
        // expansion during a drag, and opens it without prompting (allowCancel false).
        TreePath treePath = evt.getPath();
        ViewNode viewNode = (ViewNode) treePath.getLastPathComponent();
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
        // Publishes a source folder tree into a destination folder. extIdMap is the persistent
        // record of which source id was published as which destination id, with string keys. The
        // destination TOC is read once to find earlier publishes; the keys are converted to
        // ObjectIds for the worker, and the updated map is written back as strings afterwards.
        Vector destTOC;
        try {
            destTOC = _folderFetcher.getFolderTOC(
              serverId, folderId, "guest", "guest", dlg);
        }
        catch (Exception xcp) {
            // A destination that cannot be listed aborts the publish with null before any id is
            // converted or written.
            String[] args = { path };
            showException(_i18N.getString("publishErrorTitle"),
              _i18N.getString("errorGettingDestFolderContentsTxt", args),
              xcp, false);
            return null;
        }

        // Keyed by destination resource id, so an earlier publish's id from extIdMap can be looked
        // up directly.
        Hashtable destTOCTable = new Hashtable(destTOC.size());
        int i = 0;
        ResourceInfo ri = null;
        for (; i < destTOC.size(); i++) {
            ri = (ResourceInfo) destTOC.elementAt(i);
            destTOCTable.put(ri.getResourceId(), ri);
        }

        // Keys arrive as strings and are rebuilt as ObjectIds; values are copied unchanged and are
        // expected to be destination ObjectIds.
        Hashtable idMap = new Hashtable(extIdMap.size());
        for (Enumeration keys = extIdMap.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            System.out.println( "extIdMap value = " + extIdMap.get(key).getClass().toString() );
            idMap.put(
                new ObjectId(key),
                extIdMap.get(key)
            );
        }

        // Three fresh tables collect cmaps, folders and shortcuts across the whole recursion.
        // isNested false makes this the outermost call, which also runs the fix-up passes.
        ExtDate date = publishFolder(
          sourceFolderRI, srcPath, idMap, serverId, folderId, destTOCTable, path,
          dlg, new Hashtable(), new Hashtable(), new Hashtable(), false);
        // We need to clear the extIdMap and add the new entries
        extIdMap.clear();
        // Written back even when the publish returned null, so ids recorded before an error are
        // kept. The keys go back as Strings, as they are read above.
        for (Enumeration keys = idMap.keys(); keys.hasMoreElements();) {
            ObjectId key = (ObjectId) keys.nextElement();
            extIdMap.put(key.toString(), idMap.get(key));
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
        // Only folders can be published. Anything else returns null without touching idMap.
        if (!sourceFolderRI.getResourceMIMETypeRef().getMajorType()
          .equals("x-nlk-project"))
        {
            System.out.println("FBHelper::publishFolder:sourceFolderRI is not a folder!");
            return null;
        }

        // The outermost call maps the source folder's parent to the destination folder, so
        // references to that parent resolve to the publish target. It also records the target for
        // the moved-resource check.
        if (!isNested) {
            idMap.put(sourceFolderRI.getCachedProjectId(), folderId);
            publishedFolderId = folderId;
        }

        // Remember that the idMap Map is a Mapping of source to dest IDs
        ObjectId destFolderId = (ObjectId) idMap.get(sourceFolderRI.getResourceId());
        // destFolderId, looked up just above, decides three cases: null means never published, so
        // the folder is created; an id found in destTOCTable means it still exists and may need
        // its info updated; an id missing from the table means it was deleted, so it is created
        // again.
        ResourceInfo destFolderRI = null;
        String[] args;
        // Display paths for messages. generateFolderPath returns null when the parent path is
        // null.
        String newDstPath = generateFolderPath(
          dstPath, sourceFolderRI.getResourceName());
        String newSrcPath = generateFolderPath(
          srcPath, sourceFolderRI.getResourceName());

        System.out.print(
          "PUBLISH: folder " + sourceFolderRI.getResourceName());
        // The new folder is created with logicalCopyOrMove 2, the value newCopyResource uses for a
        // plain copy, and with the source folder's reference and path.
        if (destFolderId == null) {
            System.out.println(" has not been published before, so creating...");
            if (dlg != null) {
                args = new String[] { newDstPath };
                dlg.updateLowerMessage(_i18N.getString("createFolder", args));
            }

            // Create the folder
            boolean isKnowledgeModel = sourceFolderRI.getResourceMIMETypeRef().getMinorType()
              .equals("x-nlk-knowledgemodel");
            // A folder that cannot be created aborts this level with null. Its contents are then
            // not published, and the outer loop moves on to the next sibling.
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
            // Looked up in the TOC of the parent destination, which is passed in: at the top the
            // destination TOC, deeper down the TOC read for the parent level.
            destFolderRI = (ResourceInfo) destTOCTable.get(destFolderId);
            if (destFolderRI != null) {

                // Remember this folder so its references can be fixed later
                foldersToUpdate.put(new ResourceReference(
                  sourceFolderRI.getCachedServerId(),
                  sourceFolderRI.getCachedProjectId(),
                  sourceFolderRI.getResourceId()),
                  sourceFolderRI.getResourceName());

                // An existing folder is compared on name, MIME type, description and keywords.
                // Only when one differs are the source values copied onto the destination info and
                // sent back. A failed update is shown but does not stop the publish.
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
                // A previously published folder that was deleted at the destination is created
                // again and given a new idMap entry, which replaces the stale id.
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
        // The source listing drives the loop below. A failure aborts this level, but what has
        // already been created stays.
        try {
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

        // The destination listing is read fresh, so resources added by earlier publishes are found
        // by their ids.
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
        // Maps destination id to info; a published resource is found by its mapped destination id.
        Hashtable destTable = new Hashtable();
        for (int i = 0; i < destRIs.size(); i++) {
            ResourceInfo ri = (ResourceInfo) destRIs.elementAt(i);
            destTable.put(ri.getResourceId(), ri);
        }

        // Iterate through the source Vector, publishing as needed
        for (int i = 0; i < sourceRIs.size(); i++) {
            ResourceInfo sourceRI = (ResourceInfo) sourceRIs.elementAt(i);
            // Subfolders recurse with the destination folder as parent and this level's
            // destination table, so a subfolder published earlier is found among its own parent's
            // contents.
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
                // Full destination name used in messages: the path, the resource name and the file
                // extension for its MIME type.
                String resourceNameWithPath = newDstPath + File.separator
                  + sourceRI.getResourceName()
                  + MIMETypeFileInfoMapper.getFileExtension(sourceRI.getResourceMIMETypeRef());
                // A missing mapping means the resource was never published, so it must be saved.
                ObjectId destId = (ObjectId) idMap.get(sourceRI.getResourceId());
                boolean needToSave = false;
                if (destId == null) {
                    // Does not exist, so needs to be created
                    System.out.print(" has not been published before, saving...");
                    needToSave = true;
                }
                else {
                    System.out.print(" has been published before ");
                    ResourceInfo destRI = (ResourceInfo) destTable.get(destId);
                    // The resource is no longer in this destination folder. Its current ancestors
                    // are fetched, the first entry is skipped, and it counts as moved inside the
                    // published tree when some ancestor other than the top destination folder is a
                    // destination value in idMap. Hashtable.contains tests values, and the values
                    // are destination ids.
                    if (destRI == null) {
                        // It's no longer in the dest folder, so check whether it's been
                        // moved within the knowledge model (vs. moved out of it)
                        boolean movedWithinKM = false;
                        ResourceInfo movedRI = null;
                        try {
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
                            // Error code 39 from the ancestor lookup is handled as the resource
                            // being gone, so it is saved again. Other errors are shown and the
                            // resource is skipped.
                            if (xcp instanceof ResioXcp && ((ResioXcp) xcp).getCode()
                              == 39)
                            {
                                System.out.print("but no longer exists, saving...");
                                needToSave = true;
                            }
                            else {
                                // Cancel is offered unless this is the last entry of the outermost
                                // folder. For example, with three entries at the top level, i = 2
                                // gives false, since nothing would be left to cancel.
                                args = new String[] { resourceNameWithPath };
                                showException(_i18N.getString("publishErrorTitle"),
                                  _i18N.getString("errorUpdatingResourceTxt", args),
                                  xcp, (i + 1) < sourceRIs.size() || isNested);
                                continue;
                            }
                        }

                        // Move the resource from its current location
                        if (movedWithinKM) {
                            // A resource moved inside the tree is moved back into this destination
                            // folder, and the result takes the place of destRI for the comparison
                            // below.
                            MoveResourceEvt mre = new MoveResourceEvt(_folderBrowserMod,
                              serverId, null, destId, "guest", "guest", 
                              destFolderRI.getResourceId(), "guest", "guest",
                              true, null);
                            try {
                                // The name and path are split at the last separator. For example,
                                // /Pub/Docs/a.txt gives the name a.txt and the path /Pub/Docs.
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
                    if (destRI != null) {
                        destRIs.removeElement(destRI);

                        ResourceInfo resolvedSourceRI = sourceRI;
                        // When the source is an alias but the published copy is not, the alias was
                        // resolved at publish time, so the comparison uses the resolved target.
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
                            // A resolved target may have no time added and a negative size. Those
                            // values are taken from the destination, so an info sent in an update
                            // below still carries them.
                            if (resolvedSourceRI.getResourceSize() < 0)
                                resolvedSourceRI.setResourceSize(
                                  destRI.getResourceSize());
                        }

                        // Differing modification times mean the content changed, and the resource
                        // is saved again in place. Equal times lead to a metadata comparison
                        // instead.
                        ExtDate sourceModified = resolvedSourceRI.getTimeResourceModifiedRef();
                        ExtDate destModified = destRI.getTimeResourceModifiedRef();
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
                            if (!riChanged && resolvedSourceRI.getResourceMIMETypeRef().getMajorType().equals(
                              "x-cmap"))
                            {
                                // For CMaps, check for these specific fields
                                String sourceAuthor = resolvedSourceRI.getResourceAuthor();
                                // Author, organisation and email are compared only when the source
                                // has an author. The source organisation and email are then
                                // dereferenced directly, so they must be set whenever an author
                                // is.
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
                                // A source without a KM reference flags a change only if the
                                // destination has one. A source reference is translated through
                                // idMap: if the destination already points at the translated id
                                // nothing changes, otherwise a new reference on serverId is
                                // prepared.
                                if (sourceKMRef == null) {
                                    if (destKMRef != null)
                                        riChanged = true;
                                }
                                else { // Source KMRef is not null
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
                                    // The update sends a clone of the source info carrying the
                                    // destination's id, plus the rewritten KM reference when there
                                    // is one.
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

                // Cmaps and shortcuts are not saved here but queued, keyed by server, source
                // folder and resource id. The fix-up passes at the end then rewrite their links
                // and targets using the ids gathered for every plain resource.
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
                        // A plain resource is copied at once into this destination folder, and its
                        // new id goes into idMap so later links and shortcuts can point at it.
                        ResourceInfo newRI =
                          CopyUtils.cloneResourceInfoForCopy(sourceRI);
                        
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
            // The order of the passes matters. First come shortcuts, which may defer those
            // pointing at cmaps of this publish, and then the cmaps, whose links are rewritten
            // through idMap. Next the deferred shortcuts run now that those cmaps have ids, and
            // folder root-map references come last once every target is mapped. isPublish true is
            // passed to each pass.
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

        // A fresh ExtDate is returned even when single resources failed; only failures at folder
        // level return null.
        return new ExtDate();
    }

    protected Hashtable copyNodes(Vector viewNodes, ResourceInfo parentRI,
      String parentPath, boolean copyPerms, CoreProgressDialog dlg,
      boolean isMove)
        throws Exception
    {
        // A fresh idMap, so the copy's id mapping is not visible to the caller.
        return copyNodes(viewNodes, parentRI, parentPath, copyPerms, dlg, isMove,
          new Hashtable());
    }

    protected Hashtable copyNodes(Vector viewNodes, ResourceInfo parentRI,
      String parentPath, boolean copyPerms, CoreProgressDialog dlg,
      boolean isMove, Hashtable idMap)
        throws Exception
    {
        // No merge into existing folders unless the user confirms, and no earlier yes-to-all.
        return copyNodes(viewNodes, parentRI, parentPath, copyPerms, dlg,
            isMove, idMap, false, false);
    }    

	/**
	 * Set when the user answers yes-to-all to a duplicate-name prompt in saveResource,
	 * copyResource or moveResource. While set, later saves and copies that are part of a multiple
	 * operation overwrite without asking. copyNodes and saveShortcuts reset it at their start and
	 * end.
	 */
	private boolean _overwriteYesToAll;
	/** set once the user answered "yes to all" when merging into an existing folder. */
	private boolean _mergeFolderYesToAll;

	 /**
	  * Copies the selection, or moves it when isMove is set, into parentRI. newCopyResource copies
	  * plain resources and folders at once and queues cmaps and shortcuts. The queued items are
	  * then copied with their references rewritten through idMap: shortcuts, then cmaps, then the
	  * deferred shortcuts. The result maps source references to NameAndPath for fully copied
	  * top-level items; for a folder where something failed, its copied descendants are listed
	  * instead.
	  */
	 protected Hashtable copyNodes(Vector viewNodes, ResourceInfo parentRI, String parentPath, boolean copyPerms, CoreProgressDialog dlg, boolean isMove, Hashtable idMap, boolean mergeFolder, boolean mergeFolderYesToAll) throws Exception
	    {
	        Hashtable cmapsToUpdate = new Hashtable();
	        Hashtable copiedFolders = new Hashtable();
	        // A caller's idMap is filled in place, so moveNodes can read the destination ids
	        // afterwards.
	        if (idMap == null)
	            idMap = new Hashtable();
	        Hashtable successfullyCopiedResources = new Hashtable();
	        Hashtable foldersToUpdate = new Hashtable();
	        Hashtable shortcutsToUpdate = new Hashtable();
	        
	        _overwriteYesToAll = false;
	        _mergeFolderYesToAll = mergeFolderYesToAll;
			// With more than one node selected, duplicate prompts offer yes-to-all and cancel.
			boolean isPartOfMultipleCopy = viewNodes.size() > 1;
	
	        for (int i = 0; i < viewNodes.size() ; i++)
	        {
	            ViewNode vn = (ViewNode)viewNodes.elementAt(i);
	            ResourceInfo ri;
	            if (vn instanceof FolderNode)
	                ri = ((FolderNode)vn).getResourceInfo();
	            else
	                ri = ((ResourceNode)vn).getResourceInfo();
	
	            // copy the resource into the table of successfully copied resources
	            String srcPath = getFolderPathToNode(vn);		// set the source path in case we need it later
	            // Each node's walk shares the same queues, copiedFolders and idMap, so references
	            // between items of the selection resolve. Exceptions and already-copied folders
	            // are tracked per node.
	            successfullyCopiedResources.putAll(newCopyResource(ri, srcPath,
	            		parentRI.getCachedServerId(), parentRI.getResourceId(), parentPath, 
	            		cmapsToUpdate, idMap, new Vector(), new Hashtable(), 
	            		copiedFolders, foldersToUpdate, shortcutsToUpdate, dlg, copyPerms, isPartOfMultipleCopy, isMove, mergeFolder));
	        }
	
	
	        // copy shortcuts and cmaps
	        // this is done at the end so references between the copied resources can be fixed
	        Hashtable shortcutsToCmaps = new Hashtable();
	        // Shortcuts that point at a cmap queued in this copy land here and are copied after
	        // the cmaps.
	        Hashtable shortcutsToFixLater = new Hashtable();
	        // shortcuts collected in shortcutsToFixLater are copied after the cmaps
	        Hashtable successfullyCopiedShortcuts = fixAndCopyShortcuts(shortcutsToUpdate, cmapsToUpdate, shortcutsToCmaps, shortcutsToFixLater, idMap, new Hashtable(),
	                parentRI.getCachedServerId(), parentRI.getResourceId(), /*saveServerId*/false, dlg, isMove);
	        // Cmaps are copied after the first shortcut pass, which may have queued extra cmaps,
	        // namely the targets of resolved shortcuts.
	        Hashtable successfullyCopiedCMaps = fixAndCopyCMaps(cmapsToUpdate, idMap, new Hashtable(), parentRI.getCachedServerId(),
	                parentRI.getResourceId(), /*saveServerId*/false, dlg, isMove);
	        successfullyCopiedShortcuts.putAll(fixAndCopyShortcuts(shortcutsToFixLater, new Hashtable(), new Hashtable(), new Hashtable(), idMap, new Hashtable(),
	                parentRI.getCachedServerId(), parentRI.getResourceId(), /*saveServerId*/false, dlg, isMove));
	        // we now need to see if any of the shortcuts were matched to the same cmap.  For all such cases, favor the shortcuts.
	        for (Iterator it = shortcutsToCmaps.keySet().iterator(); it.hasNext();)
	        {
	            // A shortcut resolved to its target maps to that target's cmap reference. The
	            // cmap's success entry is moved under the shortcut's key, so the caller sees the
	            // item that was selected.
	            ResourceReference shortcutRef = (ResourceReference)it.next();
	            ResourceReference cmapRef = (ResourceReference)shortcutsToCmaps.get(shortcutRef);
	            if (successfullyCopiedCMaps.containsKey(cmapRef))
	            {
	                // the cmap was copied too, register its entry under the shortcut instead
	                Object o = successfullyCopiedCMaps.remove(cmapRef);
	                successfullyCopiedCMaps.put(shortcutRef,o);
	            }
	        }
	        // The answers are reset, so yes-to-all does not carry over into the next operation.
	        this._overwriteYesToAll = false;
	        this._mergeFolderYesToAll = false;
	        Hashtable successTable = new Hashtable(successfullyCopiedShortcuts);
	        successTable.putAll(successfullyCopiedCMaps);
	        // Starts as every queued cmap and shortcut; the loop below removes those that
	        // succeeded, leaving the failures.
	        Hashtable updateTable = new Hashtable(shortcutsToUpdate);
	        updateTable.putAll(cmapsToUpdate);
	        // at last, eliminate contained resources
	        for (Iterator it = successTable.keySet().iterator(); it.hasNext();)
	        {
	            // A successful cmap or shortcut whose source folder was copied as a whole is
	            // already covered by that folder's entry. Only those whose folder was not copied
	            // become top-level entries.
	            ResourceReference ref = (ResourceReference)it.next();
	            // check if a folder contained the resource
	            if (!copiedFolders.containsKey(ref.getProjectId()))
	                // the resource was not contained by a folder
	                successfullyCopiedResources.put(ref, successTable.get(ref));
	            // remove it from the map that keeps track of what needs to be updated
	            updateTable.remove(ref);
	        }
	        // For each failed item, walk up through copiedFolders to the top copied folder, then
	        // replace each folder's entry, top down, with its children's entries. Example: a map
	        // failed in B inside A, both copied. A's entry is replaced by A's children, including
	        // B, and then B's by B's children, so neither folder is reported as fully copied.
	        for (Iterator it = updateTable.keySet().iterator(); it.hasNext();)
	        {
	            ResourceReference ref = (ResourceReference)it.next();
	            Vector foldersToRestore = new Vector();
	            ObjectId folderId = ref.getProjectId();
	            // copiedFolders maps a source folder id to the id of its source parent, so the
	            // loop climbs until it reaches a folder that was not copied.
	            while (copiedFolders.containsKey(folderId))
	            {
	                ObjectId pid = ((CopiedFolderInfo)copiedFolders.get(folderId))._pid;
	                foldersToRestore.addElement(new ResourceReference(ref.getServerId(), pid, folderId));
	                folderId = pid;
	            }
	            // remove the folders on the path from the successfully copied resources and put in their successfully copied children instead.
	            for (int i = foldersToRestore.size() - 1 ; i >= 0; i--)
	            {
	                ResourceReference ref2 = (ResourceReference)foldersToRestore.elementAt(i);
	                Hashtable successfullyCopiedChildRIs = ((CopiedFolderInfo)copiedFolders.get(ref2.getResourceId()))._tocRefs;
	                successfullyCopiedResources.remove(ref2);
	                successfullyCopiedResources.putAll(successfullyCopiedChildRIs);
	
	            }
	        }

	
	
	        // replace references to folders if necessary
	        fixFolderRefs(foldersToUpdate, idMap, parentRI.getCachedServerId(), parentRI.getResourceId(), dlg, /*isPublish*/false);
	
	        return successfullyCopiedResources;
	    }

	/**
	 * Returns the display path of a node's folder on the server. copyNodes uses it as the source
	 * path in messages and in NameAndPath records.
	 */
	public String getFolderPathToNode(ViewNode vn)
	{
	    ResourceInfo ri;
	    if (vn instanceof FolderNode)
	        ri = ((FolderNode)vn).getResourceInfo();
	    else
	        ri = ((ResourceNode)vn).getResourceInfo();
	    Vector folderPath = _folderFetcher.getFolderPathNoXcp(ri.getCachedServerId(),
	            ri.getCachedProjectId(), ri.getResourceId(),
	            /*firstIsShallow*/false);
		return FolderFetcher.getFolderPathStr(folderPath);
	}

	/*==================================================
		INNER CLASS.
	==================================================*/
	/**
		contains resource info.
	*/
    private class CopiedFolderInfo
    {
        /**
         * The source parent folder's id, which copyNodes follows to climb from a folder to its
         * copied ancestors.
         */
        public ObjectId _pid;
        /**
         * Success entries of the folder's children, keyed like the top-level table. They replace
         * the folder's own entry when something inside it failed.
         */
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
        // For each copied or published folder, points its destination copy's rootMapRef and
        // mapOfMapsRef at the copies of the source folder's root map and map of maps. References
        // to resources that were not copied stay as they are. In a publish, though, a reference
        // absent from the source is removed at the destination. The destination info is fetched at
        // most once per folder and written only if something changed. Errors for one folder are
        // logged, and the loop goes on.
        for (Iterator it = foldersToUpdate.keySet().iterator(); it.hasNext();)
        {
            ResourceReference ref = (ResourceReference)it.next();
            String folderName = (String)foldersToUpdate.get(ref);
            
            try{
                // fetch the resource info of the source folder
                ResourceInfo sourceFolderRI = _folderFetcher.getResourceInfo(ref.getServerId(), ref.getProjectId(),
                        ref.getResourceId(), "guest", "guest", dlg);
               
                // A folder copied as a top item has its parent outside the copy, so it lives
                // directly in the destination folder.
                ObjectId destFolderPid = (ObjectId)idMap.get(ref.getProjectId());
                if(destFolderPid == null)
                {
                	destFolderPid = dstFolderId;
                }
                
                ObjectId destFolderRid = (ObjectId)idMap.get(ref.getResourceId());
                
                ResourceInfo destFolderRI = null;
                ResourceReference destRootMapRef = null;
                // Root map handling comes first, and it may fetch destFolderRI, which the
                // map-of-maps step below then reuses.
                ResourceReference sourceRootMapRef = (ResourceReference)sourceFolderRI.get("rootMapRef");
                boolean destFolderUpdated = false;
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
                    destRootMapRef = (ResourceReference)destFolderRI.get("rootMapRef");
                    // The reference is rewritten only when the destination does not already point
                    // at the root map's copy, which avoids a pointless write.
                    boolean updateRef = true;
                    if (destRootMapRef != null)
                    {
                        // we need to see if the old id equals the new id
                        updateRef = !destRootMapRef.getResourceId().equals(destRootMapId);
                    }
                    if (updateRef)
                    {
                        // we need to construct the new rootMapRef
                        ObjectId newRefPid = (ObjectId)idMap.get(sourceRootMapRef.getProjectId());
                        // When the root map's folder was not copied, the reference uses the
                        // destination folder as its folder id.
                        if (newRefPid == null)
                            // the root map parent was not copied, set the ref to the destination folder
                            newRefPid = dstFolderId;
                        ResourceReference rr = new ResourceReference(dstServerId, newRefPid, destRootMapId);
                        // we can now set the ref in the destination ri
                        destFolderRI.put("rootMapRef", rr);
                        destFolderUpdated = true;
                    }

                }
                // When the destination's root map reference was replaced or removed, the old root
                // map also carries a rootMapRef entry that is removed. This is skipped when the
                // old root map is itself one of the copies, and its failure is only logged.
                if (destFolderUpdated && destRootMapRef != null && !idMap.containsKey(destRootMapRef.getResourceId()))
                {
                    // we changed the rootMapRef of the destination folder.
                	// we must now unmark the old root map (destRootMapRef) if it was not in the set of copied objects
                	try{
	                	// we have to go fetch the old root map, unmark it
                		ResourceInfo oldRootMapRI = getResourceInfo(destRootMapRef.getServerId(), destRootMapRef.getProjectId(),
                								destRootMapRef.getResourceId(), "guest", "guest", dlg);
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
                // Starts from the already fetched destination info when the root map step loaded
                // it, so the folder is fetched at most once.
                ResourceReference destMOMRef = null;
                if(destFolderRI != null)
                {
                	destMOMRef = (ResourceReference)destFolderRI.get("mapOfMapsRef");
                }
                // Same rules as for the root map: in a publish a source without a map of maps
                // clears it at the destination, and a copied map of maps is pointed at its copy.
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
                // A single write per folder covers both references. Its failure is logged and the
                // next folder is processed.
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
		// Moves by copying with copyNodes in move mode, then deleting each source that was copied,
		// with a movedTo reference to its copy. A source that cannot be deleted is reported and
		// left out of the result. Every source is assumed to be on the server of the first node.
		Hashtable successfullyCopiedResources = new Hashtable();
		
		// An empty selection returns at once, before the dialog is touched.
		if (viewNodes.isEmpty())
			return successfullyCopiedResources;

		// dlg is used without null checks throughout, so callers must pass one.
		dlg.updateUpperMessage(_i18N.getString("moveNodesTo", new String[]{parentPath}));
		
		Object o = viewNodes.elementAt(0);
		ObjectId srcServerId = null;
		if (o instanceof FolderNode)
			srcServerId = ((FolderNode)o).getResourceInfo().getCachedServerId();
		else if (o instanceof ResourceNode)
			srcServerId = ((ResourceNode)o).getResourceInfo().getCachedServerId();
	
        // maps the source ids to the ids of their copies
        Hashtable idMap = new Hashtable();
        // Same-server moves are done by newCopyResource with MoveResourceEvt and never enter the
        // result, so only cross-server moves are deleted below.
        successfullyCopiedResources = copyNodes(viewNodes, parentRI, parentPath, copyPerms, dlg, /*isMove*/true, idMap);
        
        // now delete the sources of the successfully copied resources
        dlg.updateUpperMessage(_i18N.getString("moveCleaningUpTxt"));
        String[] args;
        String text;
        for (Iterator it = successfullyCopiedResources.keySet().iterator(); it.hasNext();)
        {
            ResourceReference ref = (ResourceReference)it.next();
            NameAndPath nap = (NameAndPath)successfullyCopiedResources.get(ref);
            
            boolean isFolder = false;
            // With no path or type known, the message shows an unknown-path prefix and the source
            // name alone.
            if (nap._mimeType == null || nap._srcPath == null)
            {
            	// the source path or type is unknown, show the resource name only
            	args = new String[]{"[Unknown Path]"+File.separator+nap._srcName};
            	text = _i18N.getString("deletingSourceResourceTxt", args);
            }
            else
            {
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
            // The copy's folder is the mapped source folder, or parentRI for an item at the top of
            // the selection.
            if (idMap.containsKey(ref.getProjectId()))
                destProjectId = (ObjectId)idMap.get(ref.getProjectId());
            else
                // the resource was at the top of the copied tree
                destProjectId = parentRI.getResourceId();
            
            destResourceId = (ObjectId)idMap.get(ref.getResourceId());
            ResourceReference movedTo = null;
            // A missing mapping leaves movedTo null; the source is still removed.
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

                // Cancel is offered while more sources remain. The failed entry is removed from
                // the result through the iterator, which is safe during iteration.
                showException(_i18N.getString("moveErrorTitle"), text, xcp, /*allowCancel*/it.hasNext());
                it.remove();
            }
        }
		return successfullyCopiedResources;
	}

    /**
     * Posts a MoveResourceEvt and waits for the reply. A duplicate name (code 37) on a non-folder
     * prompts the user. Yes repeats the move with _overwrite set, and yes-to-all also sets
     * _overwriteYesToAll. No rethrows the error, and cancel, once confirmed, throws
     * cancelSelected. Folders and other codes rethrow.
     */
    private ResourceInfo moveResource(MoveResourceEvt mre, String resourceNamePlusExt, String path, boolean isPartOfMultipleMove, boolean isFolder) throws Exception
	{
		// In a multiple move after yes-to-all, a resource is overwritten without asking; folders
		// never are.
		if (isPartOfMultipleMove && _overwriteYesToAll && !isFolder)
		    mre._overwrite = true;
		// The ACL helper built here names the destination path. It passes the source server id as
		// the destination server, which fits same-server moves.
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
		if (moveResRep == null)
			throw new NullPointerException("FBHelper::moveResource:moveResRep = null!");
		if (moveResRep._exception == null)
			return moveResRep._resourceInfo;
		else if (moveResRep._exception.getCode() == 37 && !isFolder)
		{
            String[] choices; int noSelected;

            // With four choices the indices are yes 0, yes-to-all 1, no 2 and cancel 3. With two
            // choices they are yes 0 and no 1, so cancel (3) can only come up in a multiple move.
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
            // Delayed progress dialogs are disabled while the question is open and re-enabled in
            // the finally block, so no progress window covers it.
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
		            if (choice == -1) // if the dialog was closed, then choose default to be safe!
		                choice = noSelected;
		
		            // Cancel asks for confirmation; answering no shows the duplicate question
		            // again instead of proceeding.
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
	
	            // The default answer means no. Anything else overwrites: it sets the flag and
	            // calls this method again, which can prompt again if the retry also fails.
	            if (choice == noSelected)
	                // occurs when "no" selected (note cancel was handled above)
	                throw moveResRep._exception;
	            else if (choice == 1)
	                // occurs when "yes to all" was selected
	                _overwriteYesToAll = true;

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
  //
  // source and destination names and paths of a resource being copied
  //
	/**
		Contains name and path info about a given resource.
	*/
	public static class NameAndPath
	{
		public String _srcName;
		public String _srcPath;
		public String _dstName;
		public String _dstPath;
		/**
		 * May be null. moveNodes then shows only the name. fixAndCopyShortcuts overwrites it with
		 * the alias's own type after a copy.
		 */
		public MIMEType _mimeType;

		/**
			This is used in copy/move operations.
			
			@param srcName source name.	*/
		public NameAndPath(String srcName, String srcPath, String dstName, String dstPath, MIMEType  mimeType)
		{
			_srcName = srcName;
			_srcPath = srcPath;
			_dstName = dstName;
			_dstPath = dstPath;
			_mimeType = mimeType;
		}

		/************************************
			Return the source path.
		
			@param bIncludeResourceName if true, we include the resource name at the end of the path, everything's separated by os path separators.
			@return the source path.
		*/
		public String getSourcePath(boolean bIncludeResourceName)
		{
			// Example: _srcPath /Docs and _srcName a give /Docs/a through generateFolderPath; a
			// null _srcPath returns null either way.
			if (bIncludeResourceName) return FBHelper.generateFolderPath(_srcPath, _srcName);
			return _srcPath;
		}

		/************************************
			Return the dest path.
		
			@param bIncludeResourceName if true, we include the resource name at the end of the path, everything's separated by os path separators.
			@return the dest path.
		*/
		public String getDestPath(boolean bIncludeResourceName)
		{
			if (bIncludeResourceName) return FBHelper.generateFolderPath(_dstPath, _dstName);
			return _dstPath;
		}
	}

	/*==================================================
		HELPERS.
	==================================================*/
	/************************************
		copy/move resource.
		
		@param ri resource info.
		@param srcPath the path of the source resource, separated by the os specific path separator.
		@param dstParentServerId destination parent server id.
		@param dstFolderId destination folder id. if it is the source's own parent, the copy gets a duplicate name.
		@param dstPath string containing the destination path
		@param cmapsToUpdate if one of the resource copied was a cmap, put its info here. ResourceReference to NameAndPath.
		@param aliasesResourceToUpdate maps the source resource ids to the ids of their copies. ObjectId to ObjectId.
		@param alreadyCopiedResources ids of the folders created or reused at the destination. Vector of ObjectId.
		@param exceptions hashtable containing the resources for which an error occurred (key: ObjectId, value: Exception).
		@param copiedFolders folders copied without error (key: ObjectId, value: CopiedFolderInfo).
		@param foldersToUpdate hashtable containing the folders that were created at the destination. ResourceReference to name of the resource.
		@param shortcutsToUpdate hashtable containing the aliases met during the copy. ResourceReference to NameAndPath.
		@param dlg progress dialog, may be null.
		@param bCopyParentPerms if true, we copy the folder permissions to the new folder.
		@param bIsPartOfMultipleCopy passed to the error dialogs to allow cancelling; true for the children of a copied folder.
		@param bIsMove	if true, we're in move mode.
		@param mergeFolder if true, an existing folder at the destination is merged into without asking.
		@return list of the successfully copied resources ResourceReference to NameAndPath.
	*/
	private Hashtable newCopyResource(ResourceInfo ri, String srcPath, ObjectId dstParentServerId, ObjectId dstFolderId, String dstPath, Hashtable cmapsToUpdate, Hashtable aliasesResourceToUpdate, Vector alreadyCopiedResources, Hashtable exceptions, Hashtable copiedFolders, Hashtable foldersToUpdate, Hashtable shortcutsToUpdate, CoreProgressDialog dlg, boolean bCopyParentPerms, boolean bIsPartOfMultipleCopy, boolean bIsMove, boolean mergeFolder) throws Exception
	{
		// Copies or moves one resource or folder tree. Plain resources are copied now (or moved,
		// on the same server), cmaps and shortcuts are only queued, and folders are recreated and
		// filled recursively. A folder may also be moved as a whole, or merged into an existing
		// one after confirmation. A folder is reported only when none of its children failed.
		// Errors are shown and stored in exceptions without stopping siblings, and cancel throws
		// cancelSelected.
		String[] args;
		String errTitle, errTxt, text;
		Object[] args2;
		Hashtable successfullyCopiedResources = new Hashtable();

		// update the dialog to show the item that is going to be copied.
		if (dlg != null)
		{
			args = new String[] { dstPath };
			if (bIsMove)	text = _i18N.getString("moveNodesTo", args);
			else			text = _i18N.getString("copyingTo", args);
			dlg.updateUpperMessage(text);
		}

		// set error dialog title.
		if (bIsMove)	errTitle = _i18N.getString("moveErrorTitle");
		else			errTitle = _i18N.getString("copyErrorTitle");
	
		// Folders are recognised by the x-nlk-project major type; everything else is a single
		// resource.
		boolean bIsFolder = ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project");

		// check if we copy or move resources to a different server.
		boolean sameServer = dstParentServerId.equals(ri.getCachedServerId());

		// try/catch to display error msg, and put it in the
		// exceptions array if not a folder.
		if (!bIsFolder)
		{
			try
			{
				// On one server a move is a real MoveResourceEvt and nothing enters the success
				// table, so moveNodes later has nothing to delete for it. Across servers the move
				// is a copy with the move flag, and the caller deletes the source.
				if (bIsMove && sameServer)
				{
					MoveResourceEvt mre = new MoveResourceEvt(_folderBrowserMod, ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(), "guest", "guest", dstFolderId, "guest", "guest", dlg);
					String name = ri.getResourceName() + MIMETypeFileInfoMapper.getFileExtension(ri.getResourceMIMETypeRef());
					moveResource(mre, name, dstPath, bIsPartOfMultipleCopy, bIsFolder);
				}
				else
				{
					// copying, or moving to another server.
					String resourceName = ri.getResourceName();
					// Copying into the source's own folder would clash with the original's name,
					// so a free "copy of" name is generated from the server listing.
					if (dstFolderId.equals(ri.getCachedProjectId()))
					{
						// if ended-up copying to the same parent folder, generate a new name.
						resourceName = generateDuplicateNameForResource(ri);
					}
					NameAndPath nap = new NameAndPath(ri.getResourceName(), srcPath, resourceName, dstPath, ri.getResourceMIMETypeRef());
		
					// Queued cmaps and shortcuts are not yet in the success table; copyNodes adds
					// them once the fix-up passes report them copied.
					if (ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias"))
					{
						// if it's an alias, store info to fix their entry-point, within the folders.
						shortcutsToUpdate.put(new ResourceReference(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId()), nap);
					}
					else if (ri.getResourceMIMETypeRef().getMajorType().equals("x-cmap"))
					{
						// if it's a CMap, store info to handle it after the copy is made.
						cmapsToUpdate.put(new ResourceReference(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId()), nap);
					}
					else
					{
						String origFullName = ri.getResourceName() + MIMETypeFileInfoMapper.getFileExtension(ri.getResourceMIMETypeRef());

						// update the dialog to show the item that is going to be copied.
						if (dlg != null)
						{
							args2 = new Object[] { origFullName };
							if (bIsMove)	text = _i18N.getString("moving", args2);
							else			text = _i18N.getString("copyingResource", args2);
							dlg.updateLowerMessage(text);
						}

						// clone the resource info and give the clone the new name.
						ResourceInfo newRi = CopyUtils.cloneResourceInfoForCopy(ri);
						newRi.setResourceName(resourceName);
						// The clone carries the possibly renamed name. The event gets full source
						// and destination paths for the server-side log of the copy.
						CopyResourceEvt cre = new CopyResourceEvt(_folderBrowserMod, ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(), "guest", "guest", dstParentServerId, dstFolderId, newRi, "guest", "guest", false, bIsMove, nap.getSourcePath(true), nap.getDestPath(true), dlg);
						cre._logicalMove = bIsMove;
						// The ACL helper names the destination path, so a write denial there
						// produces a message about that folder.
						cre.putTrans("acl.xcp.helper", new CopyMoveResourceACLXcpHelper(ri.getCachedServerId(), ri.getCachedProjectId(), "", dstParentServerId, dstFolderId, dstPath));

						// copy the resource.
						ResourceInfo newRI = copyResource(cre, dstPath, bIsPartOfMultipleCopy);
						// The new id is recorded so that shortcuts and cmap links to this resource
						// point at the copy.
						aliasesResourceToUpdate.put(ri.getResourceId(), newRI.getResourceId());	// fixes Alias target.
						successfullyCopiedResources.put(new ResourceReference(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId()), nap);
					}
				}
			}
			catch(Exception xcp)
			{
				// put the original name in the error message (not the possibly updated resource name).
				String resNameWithPath = ri.getResourceName() + MIMETypeFileInfoMapper.getFileExtension(ri.getResourceMIMETypeRef());
				// The error shows the original name and source path, not the generated duplicate
				// name.
				if (srcPath != null) resNameWithPath = srcPath + File.separator + resNameWithPath;
				args = new String[] { resNameWithPath, dstPath };
				if (bIsMove)	text = _i18N.getString("errorMovingResourceTxt", args);
				else			text = _i18N.getString("errorCopyingResourceTxt", args);

				showException(errTitle, text, xcp, bIsPartOfMultipleCopy);
					
				// Recording the failure makes the enclosing folder's exception count grow, which
				// keeps that folder out of the success table.
				exceptions.put(ri.getResourceId(), xcp);
					
				// error 37 carries the id of the resource at the destination.
				if (xcp instanceof ResioXcp)
				{
					ResioXcp resioXcp = (ResioXcp)xcp;
					if (resioXcp.getCode() == 37)
					{
						// The existing resource's id is mapped, so links and shortcuts to the
						// source point at the resource already at the destination.
						ObjectId newId = new ObjectId(resioXcp.getInformation());
						aliasesResourceToUpdate.put(ri.getResourceId(), newId);
					}
				}
			}

			// The abort flag is checked after each resource, whether it succeeded or failed.
			if (dlg != null && dlg.checkAbort()) throw new Exception("cancelSelected");
		}
		else
		{
			boolean bIsKnowledgeModel = ri.getResourceMIMETypeRef().getMinorType().equals("x-nlk-knowledgemodel");

			// put the original name in the error message (not the possibly updated resource name).
			String resNameWithPath = ri.getResourceName();
			if (srcPath != null) resNameWithPath = srcPath + File.separator + resNameWithPath;
			String[] errArgs = { resNameWithPath, dstPath };
			if (bIsMove)	errTxt = _i18N.getString("errorMovingFolderTxt", errArgs);
			else			errTxt = _i18N.getString("errorCopyingFolderTxt", errArgs);

			// copy folder case. this is a recursive call.
			if (!alreadyCopiedResources.contains(ri.getResourceId()))
			{
				// update the dialog to show the item that is going to be copied.
				if (dlg != null)
				{
					args = new String[] { ri.getResourceName() };
					if (bIsMove)	text = _i18N.getString("moving", args);
					else			text = _i18N.getString("copyingFolder", args);
					dlg.updateLowerMessage(text);
				}

				// first, create the folder at the destination and keep its ResourceInfo for later.
				ResourceInfo newParentRI = null;
				String folderName = ri.getResourceName();
				try
				{
					// A folder moved on its own server keeps its children. The moved folder is not
					// reported as copied, and nothing below it is walked.
					if (bIsMove && sameServer)
					{
						MoveResourceEvt mre = new MoveResourceEvt(_folderBrowserMod, ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(), "guest", "guest", dstFolderId, "guest", "guest", dlg);
						String name = ri.getResourceName() + MIMETypeFileInfoMapper.getFileExtension(ri.getResourceMIMETypeRef());
						moveResource(mre, name, dstPath, bIsPartOfMultipleCopy, bIsFolder);
						return successfullyCopiedResources;
					}
					else
					{
						// if ended-up copying or moving to the same parent folder, generate a new name.
						if (dstFolderId.equals(ri.getCachedProjectId()))
						{
							folderName = generateDuplicateNameForResource(ri);
						}

						// get the current user info.
						UserInfo.getUserInfo(_cmapSettings);

						// copy to another server and/or to another folder or copy in place case.
						ProjectAclInfo projectAclInfo = null;
						// The new folder records whether it comes from a move (1) or a copy (2),
						// together with the source folder's reference and path.
						int logicalCopyOrMove = 0;
						if (bCopyParentPerms)
						{
							// Only with bCopyParentPerms is the source folder's ACL info read and
							// given to the new folder.
							projectAclInfo = _folderFetcher.getProjectAclInfo(ri.getCachedServerId(), ri.getResourceId(), dlg);
						}
						if (bIsMove) logicalCopyOrMove = 1;
						else logicalCopyOrMove = 2;

						ResourceReference sourceFolderRef = new ResourceReference(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId());
						newParentRI = createFolder(folderName, ri.getResourceDescription(), ri.getKeywords(),
								bIsKnowledgeModel, dstParentServerId, dstFolderId,
								projectAclInfo, logicalCopyOrMove, sourceFolderRef, generateFolderPath(srcPath, ri.getResourceName()));
						if (newParentRI == null) throw new NullPointerException("FBHelper::createFolder returned null");

						// prepare data to move-in the children.
						foldersToUpdate.put(new ResourceReference(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId()), ri.getResourceName());
						// The folder's reference is queued for fixFolderRefs, and its new id
						// mapped so shortcuts to the folder point at the copy.
						aliasesResourceToUpdate.put(ri.getResourceId(), newParentRI.getResourceId());	// fixes Alias target.
					}
				}
				catch(Exception xcp)
				{
					boolean showXcp = true;

					args = new String[] { dstPath + folderName };
					if (xcp instanceof ResioXcp)
					{
						ResioXcp resioXcp = (ResioXcp)xcp;
						// retCode starts at 0, the index of yes. When the prompt is skipped
						// because of mergeFolder or an earlier yes-to-all, the existing folder is
						// therefore merged into.
						if (resioXcp.getCode() == 26)	// error: 26, folder exists.
						{
							int retCode = 0;
							showXcp = false;

							// show a dialog box to *confirm* to move the items into the
							// existing folder.
							if (!_mergeFolderYesToAll &&
								!mergeFolder)
							{
								String[] buttons = { _i18N.getString("yes"), _i18N.getString("yesToAll"), _i18N.getString("no"), _i18N.getString("cancel") };
								String[] folderArgs = { dstPath, folderName };
								String msg;
								if (bIsMove) msg = _i18N.getString("folderExistsMoveTxt", folderArgs);
								else msg = _i18N.getString("folderExistsTxt", folderArgs);

								// disable any delayed dialog box so that the user can properly choose an answer.
								CoreProgressDialog.setEnableDelayedDialogs(false);
								try
								{
									while (true)
									{
										// The default button is yes. Closing the dialog returns an
										// index that is not 3, which ends the loop; values other
										// than 0 or 1 then count as no.
										retCode = CoreOptionPane.showMessage(_folderBrowserMod._folderBrowserWnd, _i18N.getString("folderExistsTitle"), msg, buttons, buttons[0]);
										if (retCode == 3)
										{
											// show second dialog box.
											String[] buttons2 = { _i18N.getString("yes"), _i18N.getString("no") };
											int retCode2 = CoreOptionPane.showMessage(_folderBrowserMod._folderBrowserWnd, _i18N.getString("cancelConfirmTitle"), _i18N.getString("cancelConfirmTxt"), buttons2, buttons2[1]);
											if (retCode2 == 0) throw new Exception("cancelSelected");
										}
										else break;
									}
								}
								finally
								{
									CoreProgressDialog.setEnableDelayedDialogs(true);
								}

							}

							// if user confirmed the overwrite, then try to merge everything
							if (retCode == 0/* yes */ ||
								retCode == 1/* yes to all*/)
							{
								if (retCode == 1)
								{
									_mergeFolderYesToAll = true;
								}

								// get the id of the existing resource.
								ObjectId newId = new ObjectId(resioXcp.getInformation());
								try
								{
									newParentRI = getResourceInfo(dstParentServerId, dstFolderId, newId, "guest", "guest", dlg);
									aliasesResourceToUpdate.put(ri.getResourceId(), newParentRI.getResourceId());
								}
								catch(Exception xcp2)
								{
									showException(errTitle, _i18N.getString("errorGettingFolderInfoTxt", args), xcp2, bIsPartOfMultipleCopy, false);
									exceptions.put(ri.getResourceId(), xcp2);
									return successfullyCopiedResources;
								}
							}
							else
							{
								// Declining the merge records the failure and returns without
								// copying the folder's contents.
								exceptions.put(ri.getResourceId(), xcp);
								return successfullyCopiedResources;
							}
						}
					}

					if (showXcp)
					{
						showException(errTitle, errTxt, xcp, bIsPartOfMultipleCopy);
						exceptions.put(ri.getResourceId(), xcp);
						return successfullyCopiedResources;
					}
				}
				// Recording the new destination folder's id lets the check at the top of this
				// branch skip it if the walk meets it. For example, with folder A copied into
				// itself, A's listing may contain the new copy, and without this the copy would be
				// copied again forever.
				alreadyCopiedResources.addElement(newParentRI.getResourceId());

				// abort the copy if cancel is hit.
				if (dlg != null && dlg.checkAbort()) throw new Exception("cancelSelected");

				// now get the target's children and copy each item.
				// if however a TOC cannot be returned, display error and return.
				Vector folderTOC = null;
				// The TOC is read with a helper naming the source folder, so a read denial
				// produces a message about it.
				ACLXcpHelper helper = new ACLXcpHelper(_i18N.getString("readPermForFolder", new String[] { ri.getResourceName() }));
				try
				{
					folderTOC = _folderFetcher.getFolderTOC(ri.getCachedServerId(), ri.getResourceId(), "guest", "guest", null, helper);
				}
				catch(Exception xcp)
				{
					showException(errTitle, errTxt, xcp, bIsPartOfMultipleCopy);
					exceptions.put(ri.getResourceId(), xcp);
					return successfullyCopiedResources;
				}

				// tag every item in the folder and recurse.
				String dstPath2 = generateFolderPath(dstPath, folderName);
				String srcPath2 = generateFolderPath(srcPath, folderName);
				Hashtable successfullyCopiedResources2 = null;
				Hashtable successfullyCopiedResources3 = new Hashtable();
				// Comparing the exception count before and after the children tells whether
				// anything inside this folder failed, including deep in subfolders.
				int oldExceptionsSize = exceptions.size();
				for (int i = 0; i < folderTOC.size(); i++)
				{
					ResourceInfo children = (ResourceInfo)folderTOC.elementAt(i);

					// Children always count as part of a multiple copy, so their prompts offer
					// yes-to-all and cancel. Merging is never forced below the top.
					successfullyCopiedResources2 = newCopyResource(children, srcPath2, newParentRI.getCachedServerId(), newParentRI.getResourceId(), dstPath2, cmapsToUpdate, aliasesResourceToUpdate, alreadyCopiedResources, exceptions, copiedFolders, foldersToUpdate, shortcutsToUpdate, dlg, bCopyParentPerms, true, bIsMove, false);
					successfullyCopiedResources3.putAll(successfullyCopiedResources2);
					// Example: child c1 succeeds and c2 fails. From c2 on, the collected entries,
					// c1's included, are merged into the result, and the folder itself is not
					// added.
					if (exceptions.size() > oldExceptionsSize) successfullyCopiedResources.putAll(successfullyCopiedResources3);	// after a failure, report the children that were copied one by one
				}
				if (exceptions.size() == oldExceptionsSize)
				{
					successfullyCopiedResources.put(new ResourceReference(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId()), new NameAndPath(ri.getResourceName(), srcPath, folderName, dstPath, ri.getResourceMIMETypeRef()));	// only add folder if no exception has been thrown within the TOC
					// Only a folder copied without any failure is recorded in copiedFolders, with
					// its source parent and its children's entries.
					copiedFolders.put(ri.getResourceId(), new CopiedFolderInfo(ri.getCachedProjectId(), successfullyCopiedResources3));	// remember the items copied into this folder.
				}
			}
		}
		return successfullyCopiedResources;
	}

	/************************************
		Return an OS display-friendly path.
	
		@param parentPath parent path.
		@param childName child resource name.
		@return a folder path with proper separators.
	*/
	public static String generateFolderPath(String parentPath, String childName)
	{
		// Joins a parent path and a child name with the platform separator. For example, /A/B and
		// c give /A/B/c, and /A/ and c give /A/c. A null parent returns null, which callers pass
		// on as an unknown path.
		if (parentPath == null) return null;
		String path = new String(parentPath);
		if (!path.endsWith(File.separator))
		{
			if (path.indexOf(File.separator) < 0) path += File.separator;
			path += File.separator;
		}
		path += childName;
		return path;
	}

	/************************************
		Resolve an alias resource if needed.
	
		@param ri input resourceInfo
		@param destServerId output server id.
	*/
	protected ResourceInfo resolveAliasResourceIfNeeded(ResourceInfo ri, ObjectId destServerId) throws Exception
	{
		// if it's an alias, then resolve its target.
		if (ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias"))
		{
			// Non-aliases come back unchanged. For an alias to a server resource, the target's
			// info is fetched only when the target is on the local server and the destination is
			// not; otherwise the alias's own info is returned. For an alias to an external file, a
			// new info is built from the alias's recorded target type and other-type info, with
			// the file's modification time.
			AliasResource aliasRes = _folderFetcher.getAliasResource(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId());
			if (!aliasRes.isTargetExternalFile())
			{
				// resolve the target only when it is on the local server and the destination is not.
				boolean bResolveUrl = false;
				// Example: a target on the local server with a remote destination resolves to the
				// target. A target on a remote server, or a destination on the local server, keeps
				// the alias.
				if (!_localRootResourceInfo.getCachedServerId().equals(aliasRes.getTargetServerId()) ||
					_localRootResourceInfo.getCachedServerId().equals(destServerId))
				{
					bResolveUrl = false;
				}
				else
				{
					bResolveUrl = true;
				}

				if (bResolveUrl)
				{
					ri = getResourceInfo(aliasRes.getTargetServerId(), aliasRes.getTargetProjectId(), aliasRes.getTargetResourceIdRef(), "guest", "guest", null);
				}
			}
			else
			{
				// a local file. we fill in the resource with various info.
				ResourceInfo newRI = new ResourceInfo(ri.getResourceName(), ri.getResourceDescription(), ri.getResourceOwner(), ri.getResourceCreator(), (MIMEType)ri.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY));
				newRI.setKeywords(ri.getKeywords());
				// File.lastModified returns 0 for a missing file, so the built info then carries
				// that time.
				File f = new File(aliasRes.getTargetURL().getFile());
				newRI.setTimeResourceModifiedRef(new ExtDate(f.lastModified()));
				newRI.setResourceOtherTypeInfo((String)ri.get(ResourceInfo.ALIAS_TARGET_OTHERTYPEINFO_KEY));
				ri = newRI;
			}
		}
		return ri;
	}

  //
  // ===================== fix and copy shortcuts ===========================
  //

  //
  // fix and copy the shortcuts in the given hashtable (and their targets)
  //
  protected Hashtable fixAndCopyShortcuts(Hashtable shortcutsToFix, Hashtable cmapsToUpdate, Hashtable shortcutsToCmaps, Hashtable shortcutsToFixLater, Hashtable idMap, Hashtable riMap, ObjectId dstServerId, ObjectId dstFolderId, boolean isPublish, CoreProgressDialog dlg, boolean isMove) throws Exception 
  {
    // Copies each queued shortcut into the mapped copy of its source folder, else into
    // dstFolderId. A shortcut whose target was copied is rewritten to point at the copy. One to a
    // queued cmap is deferred to shortcutsToFixLater. A local shortcut copied off the local server
    // is replaced by a copy of its target, or, for a cmap, by a queued cmap noted in
    // shortcutsToCmaps. External-file shortcuts may prompt. Each success updates idMap, riMap and
    // the result.
    Hashtable successfullyCopiedResources = new Hashtable();
    if (dlg != null) dlg.updateUpperMessage(_i18N.getString("fixAndCopyShortcutsTxt"));
    // The answers to the external-file question, held for the whole pass once the apply-to-all box
    // is ticked.
    boolean extFileCopyFileToAll = false;      // Warn user about external files -- ask to copy the file
    boolean extFileCopyShortcutToAll = false;  // Warn user about external files -- ask to copy the shortcut
    for (Iterator it=shortcutsToFix.keySet().iterator(); it.hasNext();) {
      if ((dlg != null) && dlg.checkAbort()) throw new Exception("cancelSelected");

      ResourceReference ref = (ResourceReference)it.next();
      ObjectId dstPid = (ObjectId)idMap.get(ref.getProjectId());
      if (dstPid == null) {
	dstPid = dstFolderId;
      }
      NameAndPath nameAndPath = (NameAndPath)shortcutsToFix.get(ref);
      // Source path shown if the copy fails; later branches replace it with the target's path when
      // the target itself is copied.
      String srcPathAndName = nameAndPath._srcPath + File.separator + nameAndPath._srcName + ".alias";
      dlg.updateLowerMessage(_i18N.getString("copyShortcutTo", 
					     new String[] { nameAndPath._dstName,
							      nameAndPath._dstPath }));
      try {
	// The alias is read from the source, so its target ids are the current ones and not those
	// cached in the shortcut's info.
	AliasResource alias = _folderFetcher.getAliasResource(ref.getServerId(), ref.getProjectId(), ref.getResourceId());
	System.out.println("fixAndCopyShortcuts: fixing and copying " + alias.getResourceInfoRef().getResourceName() + ".alias");
	ResourceInfo ri;
	ResourceInfo destRI;
	if (!alias.isTargetExternalFile()) {
	  // does the shortcut point to a resource copied in this operation?
	  ObjectId targetDestId = (ObjectId)idMap.get(alias.getTargetResourceIdRef());
	  // The rewrite applies only when the target was copied under an id other than the one mapped
	  // for the shortcut itself. Resolving a shortcut maps both ids to the same copy.
	  if ((targetDestId != null) && !targetDestId.equals(idMap.get(ref.getResourceId()))) {
	    System.out.println("shortcut points to a copied resource, so updating and saving");
	    // update the alias (using idMap) and then save new resource
	    ObjectId rid = (ObjectId)idMap.get(alias.getTargetResourceIdRef());
	    ObjectId pid = (ObjectId)idMap.get(alias.getTargetProjectId());
	    if (pid == null) {
	      pid = dstFolderId;
	    }
	    // Server, folder and id of the target are all set to the copy. A target whose folder was
	    // not copied is placed in dstFolderId.
	    alias.setTargetServerId(dstServerId);
	    alias.setTargetProjectId(pid);
	    alias.setTargetResourceId(rid);
	    Vector pathToResource = _folderFetcher.getFolderPathNoXcp(dstServerId, pid, rid, false);
	    ExtVector resourcePathExt = new ExtVector(pathToResource.size());
	    for (Enumeration en = pathToResource.elements(); en.hasMoreElements();) {
	      resourcePathExt.addElement(en.nextElement());
	    }
	    // riMap may hold an updated info for the shortcut from an earlier pass; otherwise the
	    // alias's own info is used.
	    ri = (ResourceInfo)riMap.get(ref.getResourceId());
	    if (ri == null) {
	      ri = alias.getResourceInfoRef();
	    }
	    ResourceInfo newRI = CopyUtils.cloneResourceInfoForCopy(ri);
	    newRI.put(ResourceInfo.ALIAS_TARGET_LOCATION_KEY, resourcePathExt);
	    newRI.setResourceName(nameAndPath._dstName);
	    ObjectId destId = (ObjectId)idMap.get(ri.getResourceId());
	    if (destId != null) {
	      newRI.setNewResourceId(destId);
	    }
	    SaveResourceEvt sre = new SaveResourceEvt(_folderBrowserMod,
					dstServerId, 
					dstPid, 
					newRI, 
					"guest", 
					"guest", 
					alias, 
					null);
	    // In a publish the save overwrites, and otherwise a duplicate name prompts.
	    sre._overwrite = isPublish;
	    destRI = saveResource(sre, nameAndPath._dstPath, true);
	  } else {
	    // A shortcut to a cmap that is queued in this operation is put off until the cmap has been
	    // copied, so its target id is known.
	    MIMEType mimeType = (MIMEType)alias.getResourceInfoRef().get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
	    boolean isCmap = false;
	    // a shortcut to a cmap that is part of this copy is fixed after the cmaps are copied
	    if (mimeType != null && mimeType.getMajorType().equals("x-cmap")) {
	      isCmap = true;
	      boolean fixLater = false;
	      for (Iterator it2=cmapsToUpdate.keySet().iterator(); it2.hasNext();) {
		ResourceReference pr = (ResourceReference)it2.next();
		if (pr.getResourceId().equals(alias.getTargetResourceIdRef())) {
		  shortcutsToFixLater.put(ref, nameAndPath);
		  System.out.println("shortcut points to a cmap which is part of this copy, so need to fix after cmaps are copied");
		  fixLater = true;
		  break;
		}
	      }
	      if (fixLater) {
		continue;
	      }
	    }
	    boolean isShortcutCopy = false;
	    ResourceInfo newRi;
	    // Local target with a remote destination: the shortcut would point at a resource the
	    // remote server cannot reach, so the target is copied instead of the shortcut.
	    if (alias.getTargetServerId().equals(_localRootResourceInfo.getCachedServerId()) &&
		!dstServerId.equals(_localRootResourceInfo.getCachedServerId())) {
	      System.out.println("shortcut points to a local resource, and dest is not local, so copying target");
	      ResourceInfo aliasRI = alias.getResourceInfoRef();
	      // The source path for messages comes from the alias's recorded target location when
	      // there is one, and then from the target's current path on the server.
	      ExtVector srcPathV = (ExtVector)aliasRI.get(ResourceInfo.ALIAS_TARGET_LOCATION_KEY);
	      if (srcPathV != null) {
		String srcPath = FolderFetcher.getFolderPathStr(srcPathV.getVector(), true);
		srcPathAndName = srcPath + aliasRI.get(ResourceInfo.ALIAS_TARGET_NAME_KEY) + MIMETypeFileInfoMapper.getFileExtension((MIMEType)aliasRI.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY));
	      }
	      ri = getResourceInfo(alias.getTargetServerId(), 
					    alias.getTargetProjectId(), 
					    alias.getTargetResourceIdRef(), 
					    "guest", 
					    "guest", 
					    dlg);
	      String srcPath = FolderFetcher.getFolderPathStr(_folderFetcher.getFolderPath(alias.getTargetServerId(), 
											   alias.getTargetProjectId(), 
											   alias.getTargetResourceIdRef(), 
											   false));
	      srcPathAndName = srcPath + File.separator + ri.getResourceName() + MIMETypeFileInfoMapper.getFileExtension(ri.getResourceMIMETypeRef());
	      if (isCmap) {
		System.out.println("delayed because its a cmap");
		// The queued cmap reference combines the shortcut's source server and folder with the
		// target's resource id. fixAndCopyCMaps maps that folder through idMap to place the copy
		// where the shortcut would have gone.
		ResourceReference cmapRef = new ResourceReference(ref.getServerId(), ref.getProjectId(), ri.getResourceId());
		cmapsToUpdate.put(cmapRef, new NameAndPath(ri.getResourceName(), srcPath, ri.getResourceName(), nameAndPath._dstPath, 
							   alias.getResourceInfoRef().getResourceMIMETypeRef()));
		shortcutsToCmaps.put(ref, cmapRef);
		continue;
	      } else {
		newRi = CopyUtils.cloneResourceInfoForCopy(ri);
		dlg.updateLowerMessage(_i18N.getString("copyTargetTo", 
						       new String[] { nameAndPath._dstName,
								        nameAndPath._dstPath }));
	      }
	    } else {
	      System.out.println("shortcut just needs to be copied, so copying");
	      // Plain copy of the shortcut itself under its destination name, reusing an info from
	      // riMap if an earlier pass stored one.
	      ri = (ResourceInfo)riMap.get(ref.getResourceId());
	      if (ri == null) {
		ri = alias.getResourceInfoRef();
	      }
	      newRi = CopyUtils.cloneResourceInfoForCopy(ri);
	      newRi.setResourceName(nameAndPath._dstName);
	      isShortcutCopy = true;
	    }
	    // An id already mapped for this resource is reused, so a second pass overwrites the same
	    // destination resource instead of adding another.
	    ObjectId destId = (ObjectId)idMap.get(ri.getResourceId());
	    if (destId != null) {
	      newRi.setNewResourceId(destId);
	    }
	    CopyResourceEvt cre = new CopyResourceEvt(_folderBrowserMod,
				      ri.getCachedServerId(), 
				      ri.getCachedProjectId(), 
				      ri.getResourceId(), 
				      "guest", 
				      "guest", 
				      dstServerId, 
				      dstPid, 
				      newRi, 
				      "guest", 
				      "guest", 
				      dlg);
	    cre.putTrans("acl.xcp.helper", new CopyMoveResourceACLXcpHelper
		      (ri.getCachedServerId(), 
		       ri.getCachedProjectId(), 
		       "", 
		       dstServerId, 
		       dstPid, 
		       nameAndPath._dstPath));
	    cre._overwrite = isPublish;
	    // logical move only when the shortcut itself is copied
	    if (isShortcutCopy) {
	      cre._logicalMove = isMove;
	    }
	    // Copies are part of a multiple save, so yes-to-all from another prompt applies.
	    destRI = copyResource(cre, nameAndPath._dstPath, true);
	  }
	} else {
	  // shortcut to external file, so ask user if they really want to copy
	  // the file
	  boolean resolveShortcut = false;
	  // The question comes up only when copying off the local server; on the local server the
	  // shortcut is copied as it is.
	  if (!dstServerId.equals(_localRootResourceInfo.getCachedServerId())) {
	    if (extFileCopyFileToAll) {
	      resolveShortcut = true;
	    } else if (extFileCopyShortcutToAll) {
	      resolveShortcut = false;
	    } else {
	      // resolveShortcut starts true, so any answer other than 1, including closing the dialog,
	      // copies the file.
	      resolveShortcut = true;
	      String[] options = new String[] { _i18N.getString("extFileWarnCopyFile"), _i18N.getString("extFileWarnCopyShortcut") };
	      // disable delayed dialogs, so user interacts immediately
	      CoreProgressDialog.setEnableDelayedDialogs(false);
	      // The apply-to-all box is shown under the two choices in a slightly smaller font.
	      JCheckBox applyToAllBox = new JCheckBox(_i18N.getString("applyToAll"));
	      // tweak apply to all box alignment & font
	      applyToAllBox.setAlignmentX(Component.CENTER_ALIGNMENT);
	      Font f = applyToAllBox.getFont();
	      applyToAllBox.setFont(new Font(f.getName(), f.getStyle(), f.getSize() - 2));
	      int choice = CoreOptionPane.showMessage(_folderBrowserWnd,
				      _i18N.getString("extFileWarnTitle"),
				      _i18N.getString("extFileWarnText", new String[] { nameAndPath._srcName, getFilePathFromURL(alias.getTargetURL()) }),
				      options, 
				      options[0], 
				      2, 
				      applyToAllBox);
	      CoreProgressDialog.setEnableDelayedDialogs(true);
	      // Choice 1 keeps the shortcut, 0 copies the file. The ticked box makes either answer
	      // stick for the rest of this pass.
	      if (choice == 1) {
		resolveShortcut = false;
		if (applyToAllBox.isSelected()) {
		  extFileCopyShortcutToAll = true;
		}
	      } else if (choice == 0) {
		if (applyToAllBox.isSelected()) {
		  extFileCopyFileToAll = true;
		}
	      }
	    }
	  }
	  if (resolveShortcut) {
	    // copy the external file instead of the shortcut pointing to it
	    System.out.println("shortcut points to an external file, so copying target");
	    ri = (ResourceInfo)riMap.get(ref.getResourceId());
	    if (ri == null) {
	      ri = alias.getResourceInfoRef();
	    }
	    ResourceInfo info = ri;
	    MIMEType mimeType = (MIMEType)ri.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
	    ResourceInfo info1 = ri;
	    String otherTypeInfo = (String)ri.get(ResourceInfo.ALIAS_TARGET_OTHERTYPEINFO_KEY);
	    ResourceInfo newRI = new ResourceInfo(ri.getResourceName(), ri.getResourceDescription(), 
						  ri.getResourceOwner(), ri.getResourceCreator(), mimeType);
	    newRI.setKeywords(ri.getKeywords());
	    newRI.setResourceOtherTypeInfo(otherTypeInfo);
	    // The file's modification time becomes the new resource's time, and the file's URL is
	    // given to saveResource as the data source.
	    newRI.setTimeResourceModifiedRef(new ExtDate(new File(alias.getTargetURL().getFile()).lastModified()));
	    srcPathAndName = getFilePathFromURL(alias.getTargetURL());
	    // reuse the destination id if one is already mapped
	    ObjectId destId = (ObjectId)idMap.get(ri.getResourceId());
	    if (destId != null) {
	      newRI.setNewResourceId(destId);
	    }
	    // The file is saved as a new resource in the destination folder. It overwrites in a
	    // publish and otherwise follows the duplicate prompt.
	    destRI = saveResource(dstServerId, 
				      dstPid, 
				      newRI, 
				      alias.getTargetURL(), 
		                      isPublish,
				      dlg, 
				      nameAndPath._dstPath,
				      true);
	  } else {
	    // copy the shortcut since the external file wasn't okay to copy
	    System.out.println("shortcut just needs to be copied, so copying");
	    // Fallback copy of the shortcut itself. Unlike the earlier plain copy, this one does not
	    // consult riMap.
	    ri = alias.getResourceInfoRef();
	    ResourceInfo newRi = CopyUtils.cloneResourceInfoForCopy(ri);
	    newRi.setResourceName(nameAndPath._dstName);
	    ObjectId destId = (ObjectId)idMap.get(ri.getResourceId());
	    if (destId != null) {
	      newRi.setNewResourceId(destId);
	    }
	    CopyResourceEvt cre = new CopyResourceEvt(_folderBrowserMod,
				      ri.getCachedServerId(), 
				      ri.getCachedProjectId(), 
				      ri.getResourceId(), 
				      "guest", 
				      "guest", 
				      dstServerId, 
				      dstPid, 
				      newRi, 
				      "guest", 
				      "guest", 
				      isPublish,
				      isMove,
				      nameAndPath.getSourcePath(true),
				      nameAndPath.getDestPath(true),
				      dlg);
	    cre.putTrans("acl.xcp.helper", new CopyMoveResourceACLXcpHelper
		      (ri.getCachedServerId(), 
		       ri.getCachedProjectId(), 
		       "", 
		       dstServerId, 
		       dstPid, 
		       nameAndPath._dstPath));
	    destRI = copyResource(cre, nameAndPath._dstPath, true);
	  }
	}
	// update maps
	idMap.put(ri.getResourceId(), destRI.getResourceId());
	idMap.put(ref.getResourceId(), destRI.getResourceId());
	riMap.put(destRI.getResourceId(), destRI);
	nameAndPath._mimeType = alias.getResourceInfoRef().getResourceMIMETypeRef();
	successfullyCopiedResources.put(ref, nameAndPath);
      } catch (Exception xcp) {
	// Failures are shown with cancel allowed, and the loop moves on to the next shortcut.
	showException(_i18N.getString("copyErrorTitle"), 
		      _i18N.getString("errorCopyingResourceTxt", 
				      new String[] { srcPathAndName, nameAndPath._dstPath }), xcp, true);
      }
    }
    return successfullyCopiedResources;
  }

  //
  // get the file path portion of URL in platform dependent format
  //
  public static String getFilePathFromURL(URL url) {
    // Example: the file URL path /C:/dir/a.txt becomes C:/dir/a.txt and, on Windows, C:\dir\a.txt.
    // A path such as /home/a.txt keeps its leading slash. Only an uppercase drive letter is
    // stripped.
    String pathStr = url.getFile();
    if (pathStr.matches("^/[A-Z]:.*"))
      pathStr = pathStr.substring(1);
    if (File.separatorChar == '\\') {
      pathStr = pathStr.replaceAll("/", "\\\\");
    }
    return pathStr;
  }

  protected Hashtable fixAndCopyCMaps(Hashtable cmapsToFix, Hashtable idMap, Hashtable riMap, ObjectId dstServerId, ObjectId dstFolderId, boolean isPublish, CoreProgressDialog dlg, boolean isMove) throws Exception {
    // An empty vector means no prepared save events, so every cmap is read from its source.
    return fixAndCopyCMaps(cmapsToFix,idMap,riMap,dstServerId,dstFolderId,isPublish,dlg,isMove, new Vector());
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
    // The header is set unless a prepared save event exists for every queued cmap.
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
    // Every queued cmap first gets a destination id in idMap. Links between maps of the same set
    // then resolve before either map is saved.
    Vector newIds = new Vector();
    while (it.hasNext()) {
      ResourceReference ref = (ResourceReference)it.next();
      // linksToOtherMaps maps a queued cmap's id to the maps that link to it. If that cmap ends up
      // under another id, those maps can be recopied.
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

    // The bound is read again on each pass because linked cmaps found below are appended to
    // cmapsToFixIds and handled by this same loop.
    for (int i = 0;i < cmapsToFixIds.size();++i) {
      if (dlg != null && dlg.checkAbort()) throw new Exception("cancelSelected");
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
        // riMap may hold an info renamed or rewritten by an earlier pass; otherwise the info read
        // with the map is used under its destination name.
        ResourceInfo ri = (ResourceInfo)riMap.get(ref.getResourceId());
        SaveResourceEvt sre = null;
        ConceptMap cmap;
        // When a prepared save event exists at position i, its cmap and planned id are used as
        // they are, and riMap must then hold the info.
        if (origSaveEvts != null && i < origSaveEvts.size()) {
          sre = (SaveResourceEvt)origSaveEvts.elementAt(i);
          cmap = (ConceptMap)sre._resource;
          if (ri == null) throw new NullPointerException(
            "riMap does not contain resourceInfo for cmap " + 
            cmap.getResourceInfoRef().getResourceName());
        } else {
          ResourceReader rr = getResourceReader(ref.getServerId(),
                  ref.getProjectId(),ref.getResourceId(),dlg);
          cmap = (ConceptMap)rr.readResource();
          if (ri == null) {
            ri = rr.getResourceInfo();
            ri.setResourceName(nap._dstName);
          }
        }
        // Name of the folder for resources copied for this map's links, built from the map's name.
        String resourcesFolderName = _i18N.getString("folderForCmapResources",
                              new String[] {ri.getResourceName()});
        // dstResourceId is the destination id for this resource,
        // or, if there was an SRE, the id the SRE holds for the cmap.
        ObjectId dstResourceId;
        if (sre == null) {
          dstResourceId = (ObjectId)idMap.get(ri.getResourceId());
        } else dstResourceId = sre._resourceInfo.getResourceId();
        // folderId is the destination folder id for this resource
        ObjectId folderId;
        // Destination folder, in order of preference: the mapped copy of the source folder, then
        // the folder recorded for this map's planned id, then dstFolderId. For example, a map
        // queued as a linked cmap is found through pidForRid.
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
        // rootMapKMRef is translated through idMap. An unmapped folder falls back to dstFolderId,
        // and an unmapped map removes the entry altogether.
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

        // momFolderRef is translated the same way, but left as it is when the folder itself is
        // unmapped.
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

        ResourceInfo newRI = CopyUtils.cloneResourceInfoForCopy(ri);

        // If no resource with the destination id exists yet, reuse that id for the copy.
        try {
          _folderFetcher.getResourceInfo(
              dstServerId,dstFolderId,dstResourceId,
              "guest","guest",
              null);
        } catch (Exception xcp) {
          // Any error other than 39 aborts this map through the outer catch, which also removes a
          // placeholder already saved.
          if (xcp instanceof ResioXcp  &&
              ((ResioXcp)xcp).getCode() == 39) {
            newRI.setNewResourceId(dstResourceId);
          } else throw xcp;
        }
        // A minimal map bound to the new info is saved first at the destination. If anything later
        // fails for this map, the outer catch removes it again.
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
        tempSRE.putTrans("tempEmptyCmap","true");
        // Save an empty placeholder cmap at the destination.
        tempCmapRI = saveResource(tempSRE,nap.getDestPath(false),true);
        // Collect the resource links of each concept.
        Hashtable resourceLinksTable = new Hashtable();
        // Each concept contributes its shortcut link, if it has one, and every link of its
        // resource groups. Concepts without links are left out.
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
            // A link to a queued map records this map as one that links to it, at most once.
            if (linksToOtherMaps.containsKey(oldResourceId)) {
              Vector cmapIds = (Vector)linksToOtherMaps.get(oldResourceId);
              // the referenced resourceId is a map on the list of maps to fix, thus...if
              // the current map is not in this referenced map's linksToOtherMaps list, put it there
              if (! cmapIds.contains(ref)) cmapIds.addElement(ref);
            }
            //  check any ids returned against the idMap
            if (idMap.containsKey(oldResourceId)) {
              // A mapped link is pointed at the copy. Its folder is chosen like the map's own: the
              // mapped source folder, else the folder recorded for the copy's id, else
              // dstFolderId.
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
              // The cached path is recomputed for the new folder, so the link shows the
              // destination location.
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
              // The publish prompt offers ignore (0), ignore all (1), more info (2), which shows
              // details and asks again, and cancel (3). A closed dialog counts as ignore. The link
              // is never copied in a publish.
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
                  // Confirming cancel throws out of the method. Declining shows the broken-link
                  // question again.
                  if (chosen == 0) throw new Exception("cancelSelected");
                  continue;
                }
                break; } } finally {
                  CoreProgressDialog.setEnableDelayedDialogs(true);
                }
              }
              continue;
            }
            // The copy prompt offers yes (0), yes to all (1), ignore (2), ignore all (3), more
            // info (4) and cancel (5). Ignore and a closed dialog leave yes false, so the link is
            // skipped.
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
            if (!yes && !yesToAll) continue;
            // The name is built from the link's cached name and type for the messages below.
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
            // The path starts with the linked resource's own info, followed by its ancestors;
            // element 1 is its folder.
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
              // The resources folder is created once per map in the map's destination folder. If
              // it already exists (code 26), the id carried in the error is used.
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
            // Resources are placed in the resources folder itself unless a subfolder is needed
            // below.
            ObjectId folderIdForThisResource = tempFolderId;
            // The first element of the path is the resource itself; leave it out of the path string.
            Vector tempRIPath = new Vector(oldRefRIPath);
            // The resource itself is dropped from the path copy, so the path string names only its
            // folders.
            tempRIPath.removeElementAt(0);
            String oldRefPathStr = FolderFetcher.getRIPathStr(tempRIPath);
            String folderName = resourcesFolderName;
            // A resource outside the map's own source folder goes into a subfolder named after its
            // source folder. That subfolder is created once per map and source folder, keyed by
            // the map id string plus the source folder id string.
            if (oldRefRIPath.size() > 1) {
              ResourceInfo refParentRI = (ResourceInfo)oldRefRIPath.elementAt(1);
              // Use a subfolder unless the resource is in the map's own folder.
              if (! refParentRI.getResourceId().equals(ref.getProjectId())) {
                boolean parentCreated = false;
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
                        // The name is taken by a folder created here for another source folder, so
                        // a numbered name is tried: Images, then Images (2), Images (3). An
                        // existing folder not created here is reused.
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
                    // A subfolder that cannot be created abandons this link and continues with the
                    // next link of the same concept.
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
            // The clone is used for plain copies. Aliases below build their own info.
            ResourceInfo newRefRI = CopyUtils.cloneResourceInfoForCopy(oldRefRI);
            Vector folderPathForThisResource = _folderFetcher.getFolderPathNoXcp(
                      dstServerId,null,folderIdForThisResource,true);
            String folderPathForThisResourceStr = FolderFetcher.getFolderPathStr(folderPathForThisResource);
            // A linked cmap is not copied here. It is appended to the work list with a fresh
            // destination id, pidForRid records its folder, and the link already points at that
            // id; the map is saved in its own turn.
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
                // A linked alias is not copied as an alias. The data behind its target URL is
                // saved as a new resource with the target's recorded type and other-type info.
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
                // Saves overwrite when publishing or after yes-to-all, and otherwise follow the
                // duplicate prompt.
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
              // The mapping is recorded so further links to the same resource from this or later
              // maps reuse the copy.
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
                // The resource already exists at the destination. The error's information field
                // gives its id, and the link is pointed at it instead of failing.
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
                showException(_i18N.getString("copyErrorTitle"),
                      _i18N.getString("errorCopyingResourceTxt",
                                    new String[] {resNameWithPath,folderName}),
              xcp,true);
              }
            }
          }
        }
        // A prepared event is posted as it is, bypassing interceptors and without waiting, so the
        // map is not added to the success table.
        if (sre != null) {
          _core.postModuleEvtBypassInterceptors(sre);

        } else {
          // The copy request gets a fresh id, and the placeholder saved earlier keeps the planned
          // one.
          newRI.setNewResourceId(new ObjectId());
          if (dlg != null) {
            String args[] = new String[] {ri.getResourceName(),nap._dstPath};
            dlg.updateLowerMessage(_i18N.getString("copyingCMapTo",args));
          }
          System.out.println("********************* folderId3 = " + folderId);
          // Pass the id map along with the cmap.
          cmap.putTrans("IdMap",idMap);
          // The map being copied is the one read from the source, with its links rewritten above;
          // the cmap, not the server copy, supplies the content.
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
                  ObjectId actualResourceId = null;
                  try {
                    newRI = copyResource(cre,nap._dstPath,true);
                    riMap.put(newRI.getResourceId(),newRI);
                    // Two cases mean the map is not under its planned id: the copy reports another
                    // id, or the destination already had the map (code 37, whose information gives
                    // the existing id). idMap is then corrected, and every map known to link here
                    // is dropped from the success table and queued for recopying.
                    if (! (newRI.getResourceId().equals(dstResourceId))) {
                      actualResourceId = newRI.getResourceId();
                    }
                    successfullyCopiedResources.put(ref,nap);
                  } catch (Exception xcp) {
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
        // On any failure the placeholder saved for this map is removed again. A failure to remove
        // it is only logged.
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
        // Cancel is offered while maps remain to copy or to recopy.
        showException(_i18N.getString("copyErrorTitle"),
          _i18N.getString("errorCopyingCmapTxt",
              new String[] {nap.getSourcePath(true),nap._dstPath}),xcp,
          i+1 < cmapsToFixIds.size() || cmapsToRefix.size() > 0);
      }
    }
    // Now recopy the cmaps whose linked cmaps were copied with a different id.
    for (int i = 0;i < cmapsToRefix.size();++i) {
      // Each map is read again from its source. Its KM and folder references and its links are
      // translated with the final idMap, and the map is copied to its planned id. No resources are
      // copied in this pass, and links not in idMap stay as read.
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
        ObjectId dstResourceId = (ObjectId)idMap.get(ri.getResourceId());
        ObjectId folderId;
        // Here the source folder comes from the info's cached project id, not from the queued
        // reference.
        if (idMap.containsKey(ri.getCachedProjectId())) {
          folderId = (ObjectId)idMap.get(ri.getCachedProjectId());
        } else if (pidForRid.containsKey(dstResourceId)) {
          folderId = (ObjectId)pidForRid.get(dstResourceId);
        } else {
          folderId = dstFolderId;
        }
        ResourceInfo newRI = CopyUtils.cloneResourceInfoForCopy(ri);
        // The planned destination id is set explicitly. The copy overwrites when publishing or
        // after yes-to-all.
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
        // Cancel is offered except for the last map to recopy.
        showException(_i18N.getString("copyErrorTitle"),
          _i18N.getString("errorCopyingCmapTxt",
              new String[] {nap.getSourcePath(true),nap._dstPath}),xcp,
            (i+1 >= cmapsToRefix.size()) ?
              false:true);
      }
    }
    return successfullyCopiedResources;
  }

    /**
     * Holds the module's previous window between setFBModFBWndRef and resetFBModFBWndRef. Null
     * means no swap has happened yet.
     */
    private
    FolderBrowserWnd _FBModFBWndRef = null;  // used to save _folderBrowserMod._folderBrowserWnd while it is replaced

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
    	// Builds the save event from an in-memory resource and delegates to the event-based
    	// saveResource for the duplicate handling.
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
    	   // An empty part name saves the resource's main data.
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
    	// The URL is the data source that the save reads.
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
     * Posts a SaveResourceEvt, bypassing interceptors, and waits for the reply. A duplicate name
     * (code 37) prompts: yes retries with _overwrite set, yes-to-all also sets _overwriteYesToAll,
     * no rethrows, and a confirmed cancel throws cancelSelected. A temporary placeholder map is
     * never overwritten, and agreeing returns null. Other errors rethrow.
     */
    protected ResourceInfo saveResource (SaveResourceEvt sre, String path,  boolean isPartOfMultipleSave) throws Exception {
    	ResourceInfo resInfo = null;
    	    		boolean isTemporaryMap = (sre.getTrans("tempEmptyCmap") != null);
    	    		// a temporary map ignores the yes to all choice
    	    	   	if ((!isTemporaryMap) && isPartOfMultipleSave && _overwriteYesToAll)
    	    		{
    	    			// During a multiple save after yes-to-all, a real resource is overwritten
    	    			// without asking.
    	    			sre._overwrite = true;
    	    		}
    	    		// prepare the acl exception helper
    	    		// it allows the user to respond to denied permissions
    	    		if (sre.getTrans("acl.xcp.helper")==null) {
    		    		// The default ACL helper names the destination path, with an empty path
    		    		// when none is given.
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
    			        // With four options the indices are yes 0, yes-to-all 1, no 2 and cancel
    			        // 3, and the default is no. With two options, yes is 0 and no is 1.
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
        	   					// A closed dialog (-1) counts as the default, which is no.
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
				            		throw saveResRep._exception;
				            	}
				            	// Yes-to-all is remembered even for a placeholder map, which
				            	// itself is still not overwritten.
				            	if (optSelected == 1) _overwriteYesToAll = true;
				            	// a temporary map is not overwritten
	            				if (isTemporaryMap) {
									return null;
	            				} else {
	       		            		// The retry reposts the same event with _overwrite set. If
	       		            		// that also fails, the prompt can appear again.
	       		            		sre._overwrite = true;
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
    	// Posts a CopyResourceEvt and waits for the reply, with the same duplicate-name prompt as
    	// saveResource but without the placeholder case.
    	ResourceInfo resInfo = null;
       	if (isPartOfMultipleSave && _overwriteYesToAll)
    		{
    			cre._overwrite = true;
    		}
    	if (cre.getTrans("acl.xcp.helper")==null) {
    		// When no ACL helper is attached, one is built from the event's paths with the file
    		// name cut off. For example, /Docs/a.txt becomes /Docs, while /a.txt, whose only
    		// separator is at index 0, is kept whole.
    		String srcPath = cre._srcPath;
    		if (srcPath == null) {
    			srcPath = "";
    		} else {
				int idx = srcPath.lastIndexOf(java.io.File.separator);
    			if (idx>0) {
    				srcPath = srcPath.substring(0, idx);
    			}

    		}
    		// The destination path given by the caller takes precedence. Otherwise the event's
    		// destination path is trimmed the same way.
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
	            	
	            	// The default, which a closed dialog also selects, rethrows the duplicate
	            	// error to the caller.
	            	if (optSelected==defaultOption)
	            	{
	            		throw copyResRep._exception;
	            	}
	            	if (optSelected == 1) _overwriteYesToAll = true;
		            // The same event is reposted with overwrite. A second failure can prompt
		            // again.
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
		return getResourceReader(serverId, folderId, resourceId, "", dlg);
	}
	protected ResourceReader getResourceReader(ObjectId serverId,
			   ObjectId folderId,
			   ObjectId resourceId,
			   String partName,
			   CoreProgressDialog dlg) throws Exception
	{
		// Every reader is obtained from the FolderFetcher with the guest account, and a null part
		// name reads the main part.
		return _folderFetcher.getResourceReader(serverId, folderId, resourceId, partName, dlg);
	}

    /**
     * Copies the resource associated with a ResourceNode into the folder of parentRI.
     * A copy into the same folder gets a generated duplicate name.
     */
    private ResourceInfo copyResourceNode (ResourceNode resourceNode, ResourceInfo parentRI,
    						String path, CoreProgressDialog dlg, boolean isPartOfMultipleCopy ) throws Exception
    {
		// Copies one tree resource node into parentRI's folder. When that folder is the node's own
		// parent, the copy is renamed from the node's siblings in the tree, and a permission
		// helper naming both folders is attached.
		ResourceInfo ri = resourceNode._resourceInfo;

		if (dlg != null)
		{
			Object args[] = { ri.getResourceName() +
								 MIMETypeFileInfoMapper.getFileExtension(ri.getResourceMIMETypeRef())
							};
			dlg.updateLowerMessage(_i18N.getString("copyingResource", args));
		}
		String resourceName = ri.getResourceName();
		if (parentRI.getResourceId().equals(ri.getCachedProjectId()))
		{
			resourceName = generateDuplicateNameForResource (resourceNode);
		}
		ResourceInfo newRi = CopyUtils.cloneResourceInfoForCopy(ri);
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
		// Picks a name not used by a sibling of the same MIME type. It tries the copyOf text
		// first, then copyOfNum with 2, 3 and so on. For example, if copyOf and copyOfNum with 2
		// are taken, 3 is used. Siblings of other types never block a name.
		ResourceInfo ri = (ResourceInfo) resourceNode.getResourceInfo();
		// The siblings come from the tree, so only children already loaded are considered.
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

    /**
     * Generates the default name for a resource that is being duplicated
     */
    protected String generateDuplicateNameForResource(ResourceInfo ri)
    {
    	// Same naming rule, but the siblings come from the server listing of the resource's
    	// folder. If the listing fails, the resource's own name is returned.
    	try
    	{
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
        // No ACL info: the server's default permissions apply to the new folder.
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
    	// logicalCopyOrMove 0 and no source folder mark a plain new folder, not one copied or
    	// moved.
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
    	// Creator and owner are the stored user's name, or empty when there is no user info.
    	UserInfo userInfo = UserInfo.getUserInfo(_cmapSettings);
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
        eventSync.addEventToPost (event);
        eventSync.addExpectedReplyEvent (new CreateFolderRepEvt ());
        eventSync.setNrExpectedReplies (1);
        eventSync.setTimeout (-1);
        eventSync.go(0L, 17);
        CreateFolderRepEvt repEvent = (CreateFolderRepEvt) eventSync.getReplyEvent ();
        // A missing reply and an exception in the reply both throw. Only a clean reply returns the
        // new folder's info.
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
   	   		// Deletes on the server only; the tree is not changed here. An error is shown with
   	   		// cancel allowed, and whatever showException throws is dropped, so this method never
   	   		// throws.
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

    /**
     * Serializable holder for the label paths of expanded and selected nodes in both trees, stored
     * in the app settings under expandedNodes. writeObject and readObject handle the four vectors
     * in the same fixed order, which both must keep.
     */
    private class ExpandedNodes implements Serializable
    {
        public ExpandedNodes()
        {
            _myViewExpandedNodes = null;
            _placesViewExpandedNodes = null;
            _myViewSelectionPath = null;
            _placesViewSelectionPath = null;
        }

        /**
         * Each vector holds label vectors as built by convertPathsToLabels; a selection vector is
         * null when its tree had no selection.
         */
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
        // Each path is stored as the labels from the root down, for example [root, Docs, Sub], and
        // not as node objects.
        Vector myViewExpPaths = getExpandedPaths(_folderBrowserMod._myViewTree);

        Vector myViewExpLabels = convertPathsToLabels(myViewExpPaths);

        Vector placesViewExpPaths = getExpandedPaths(_folderBrowserMod._placesViewTree);

        Vector placesViewExpLabels = convertPathsToLabels(placesViewExpPaths);

        // A tree with no selection yields a null path, which makes the whole selection entry null.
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
            // Stored in the core's app settings under expandedNodes, with a cast to CMapSettings;
            // failures are only logged.
            CMapSettings cmapSettings = (CMapSettings ) _core.getAppSettings();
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
        // A null entry aborts the whole conversion and returns null, not a partial list.
        if (paths == null)
        {
            System.out.println("paths is null, returning");
            return null;
        }
        Vector labels = new Vector(paths.size());
        for (int i = 0; i < paths.size(); i++)
        {
            TreePath tp = (TreePath) paths.elementAt(i);
            if (tp == null)    // e.g. no selection in the tree
            {
                return null;
            }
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
        // Calls must be paired. Calling this twice before a reset saves this helper's own window
        // as the previous one.
        _FBModFBWndRef = _folderBrowserMod._folderBrowserWnd;
        _folderBrowserMod._folderBrowserWnd = _folderBrowserWnd;
    }
    /**
     * Resets the folderBrowserWnd of mod to its previous value.
     */
    protected void resetFBModFBWndRef()
    {
        // Without an earlier swap there is nothing to restore, and the module's window stays as it
        // is.
        if (_FBModFBWndRef != null)
            _folderBrowserMod._folderBrowserWnd = _FBModFBWndRef;
    }

    private static final int PROGRESS_DIALOG_DELAY = 1;

    // ACL Exceptions helpers
    public static class CopyMoveResourceACLXcpHelper extends ACLXcpHelper {
        private ObjectId _srcServerId;
        private ObjectId _srcFolderId;
        private String _srcFolderName;
        private ObjectId _dstServerId;
        private ObjectId _dstFolderId;
        private String _dstFolderName;
        public CopyMoveResourceACLXcpHelper(ObjectId srcServerId, ObjectId srcFolderId, String srcFolderName,
                                            ObjectId dstServerId, ObjectId dstFolderId, String dstFolderName) {
            super(true);
            _srcServerId = srcServerId; _srcFolderId = srcFolderId; _srcFolderName = srcFolderName;
            _dstServerId = dstServerId; _dstFolderId = dstFolderId; _dstFolderName = dstFolderName;
        }
        @Override
        public String getUserMessage(ObjectId serverId, ObjectId folderId, String requiredActionPermission) {
            // The denied folder is matched against the source first and the destination second.
            // The source gives messages for read and add_modify_delete_resources, the destination
            // only for add_modify_delete_resources. Any other pair returns null. When source and
            // destination are the same folder, the source message wins.
            if (serverId.equals(_srcServerId) && folderId.equals(_srcFolderId)) {
                if (requiredActionPermission.equals("read"))
                    return _i18N.getString("readPermForFolder", new String[] { _srcFolderName });
                else if (requiredActionPermission.equals("add_modify_delete_resources"))
                    return _i18N.getString("writeResourcesPermForFolder", new String[] { _srcFolderName });
            } else if (serverId.equals(_dstServerId) && folderId.equals(_dstFolderId)) {
                if (requiredActionPermission.equals("add_modify_delete_resources"))
                    return _i18N.getString("writeResourcesPermForFolder", new String[] { _dstFolderName });
            }
            return null;
        }
    }

    public static class SetResourceInfoACLXcpHelper extends ACLXcpHelper {
        /**
         * The message names the resource with the extension the Mapper gives its type, and the
         * helper is attached to each SetResourceInfoEvt.
         */
        public SetResourceInfoACLXcpHelper(ResourceInfo ri) {
            super(_i18N.getString("modifyPerm", new String[] { ri.getResourceName() + Mapper.getFileExtension(ri.getResourceMIMETypeRef()) }));
        }
    }

    /**
     * Creates a shortcut for a given resource.
     */
    protected void createShortcut(ViewNode parent, ViewNode source) {

        // Resolve parent and source resource infos
        ResourceInfo parentRI = null;
        // Creates a shortcut to source inside parent. A resource as parent means its folder, a
        // place means its root folder, and the my-view root means the local root. An alias source
        // is copied under the new name; anything else gets a new alias saved through
        // createAliasResourceSRE. Errors are shown without cancel.
        if (parent instanceof ResourceNode)
            parent = (ViewNode)parent.getParent();
        if (parent instanceof FolderNode)
            parentRI = ((FolderNode)parent).getResourceInfo();
        else if (parent instanceof PlaceNode) {
            PlaceInfo pi = _folderBrowserMod.getPlaceInfoNoXcp((PlaceNode)parent, null);
            // A place whose info cannot be fetched creates nothing and reports nothing.
            if (pi == null) return;
            parentRI = pi.getRootFolderInfo();
        }
        else if (parent == _folderBrowserMod._rootNodeMyView)
            parentRI = _localRootResourceInfo;
        if (parentRI == null)
            throw new NullPointerException("createShortcut: invalid parent node");

        ResourceInfo sourceRI = null;
        if (source instanceof ResourceNode)
            sourceRI = ((ResourceNode)source).getResourceInfo();
        else if (source instanceof FolderNode)
            sourceRI = ((FolderNode)source).getResourceInfo();
        if (sourceRI == null)
            throw new NullPointerException("createShortcut: invalid source node");

        // Find a suitable name for shortcut
        Enumeration siblings = parent.children();
        // Only existing aliases in the folder can clash with the new name.
        Vector siblingNames = new Vector();
        while (siblings.hasMoreElements()) {
            ViewNode sibling = (ViewNode)siblings.nextElement();
            if (sibling instanceof ResourceNode) {
                ResourceInfo siblingRI = ((ResourceNode)sibling).getResourceInfo();
                if (siblingRI.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias"))
                    siblingNames.addElement(siblingRI.getResourceName());
            }
        }
        String resourceName;
        // For an alias source the name comes from its recorded target name, so a shortcut to a
        // shortcut is named after the real target.
        if (sourceRI.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias"))
            resourceName = (String)sourceRI.get(ResourceInfo.ALIAS_TARGET_NAME_KEY);
        else
            resourceName = sourceRI.getResourceName();
        resourceName = _i18N.getString("shortcut", new String[] { resourceName });
        int duplicates = 1;
        String shortcutName = resourceName;
        // Example: with shortcut text S, existing aliases S and S (2) give S (3).
        while (siblingNames.contains(shortcutName)) {
            duplicates++;
            shortcutName = resourceName + " (" + duplicates + ")";
        }
        // The destination path is used only for messages and the ACL prompt.
        Vector destPath = _folderFetcher.getFolderPathNoXcp(parentRI.getCachedServerId(), parentRI.getCachedProjectId(),
                                                            parentRI.getResourceId(), true);
        String destPathStr = FolderFetcher.getFolderPathStr(destPath);

        // Create alias
        try {
            if (sourceRI.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias")) {
                ResourceInfo newRI = CopyUtils.cloneResourceInfoForCopy(sourceRI);
                newRI.setResourceName(shortcutName);
                CopyResourceEvt cre = new CopyResourceEvt(_folderBrowserMod, sourceRI.getCachedServerId(), sourceRI.getCachedProjectId(), sourceRI.getResourceId(), "guest", "guest",
                                                          parentRI.getCachedServerId(), parentRI.getResourceId(), newRI, "guest", "guest", null);
                copyResource(cre, destPathStr, false);
            } else {
                // The target's folder path is stored in the alias so the shortcut can show where
                // its target lives.
                Vector pathToResource = _folderFetcher.getFolderPathNoXcp(sourceRI.getCachedServerId(), sourceRI.getCachedProjectId(),
                                                                          sourceRI.getResourceId(), false);
                SaveResourceEvt sre = createAliasResourceSRE(sourceRI.getCachedServerId(), sourceRI.getCachedProjectId(), sourceRI.getResourceId(),
                                                             sourceRI.getResourceName(), pathToResource, sourceRI.getResourceMIMETypeRef(), sourceRI.getResourceOtherTypeInfo(),
                                                             parentRI.getCachedServerId(), parentRI.getResourceId(), shortcutName);
                System.out.println("Create shortcut: before save, RI key value:" + sre._resourceInfo.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY));
                ResourceInfo savedRI = saveResource(sre, destPathStr, false);
                System.out.println("Create shortcut: after save, RI = " + savedRI + ", RI key value:" + savedRI.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY));
            }
        } catch(Exception xcp) {
            String[] args2 = { generateFolderPath(destPathStr, shortcutName) };
            try { showException(_i18N.getString("errorCreatingShortcutTitle"), _i18N.getString("errorCreatingShortcutTxt", args2), xcp, false);
            } catch(Exception xcp2) { }
        }
    }

    /**
     * Saves shortcuts.
     */
    public void saveShortcuts(Vector saveResourceEvts) {
        // Saves prepared alias events in order. The path shown in messages comes from the first
        // event's folder and is computed once. Every event but the last is saved as part of a
        // multiple save, so yes-to-all applies. An error is shown and the loop goes on; if showing
        // it throws, the loop stops.
        String destPath = null;
        Iterator it = saveResourceEvts.iterator();
        // The yes-to-all answer is cleared before and after, so it covers only this batch.
        _overwriteYesToAll = false;
        while (it.hasNext()) {
            SaveResourceEvt sre = (SaveResourceEvt)it.next();
            if (destPath == null) {
                Vector path = _folderFetcher.getFolderPathNoXcp(sre._serverId, null, sre._folderId, true);
                destPath = FolderFetcher.getFolderPathStr(path);
            }
            try {
                saveResource(sre, destPath, it.hasNext());
            } catch (Exception xcp) {
                String[] args2 = { generateFolderPath(destPath, sre._resourceInfo.getResourceName()) };
                try {
                    showException(_i18N.getString("errorCreatingShortcutTitle"), _i18N.getString("errorCreatingShortcutTxt", args2), xcp, false);
                    continue;
                } catch(Exception xcp2) { }
                // Stop when showing the error failed
                break;
            }
        }
        _overwriteYesToAll = false;
    }

    /**
     * Creates a SaveResourceEvt for an alias on the destination location.
     */
    public SaveResourceEvt createAliasResourceSRE(ObjectId srcServerId, ObjectId srcFolderId, ObjectId srcResourceId, String resourceName,
                                                  Vector pathToResource, MIMEType mimeType, String otherTypeInfo,
                                                  ObjectId dstServerId, ObjectId dstFolderId, String shortcutName) {
        // Builds the alias and its info. The alias records the target name and type; the info also
        // records other-type info and the target's folder path as an ExtVector under
        // ALIAS_TARGET_LOCATION_KEY. The returned event has no progress dialog.
        AliasResource alias = new AliasResource(srcServerId, srcFolderId, srcResourceId);
        alias.put(ResourceInfo.ALIAS_TARGET_NAME_KEY, resourceName);
        alias.put(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY, mimeType);
        UserInfo userInfo = UserInfo.getUserInfo(_cmapSettings);
        String userName = "";
        if (userInfo != null)
            userName = userInfo.getName();
        // The shortcut's own type is always x-nlk-alias/x-storable. Creator and owner are the user
        // name, empty when unknown.
        ResourceInfo shortcutRI = new ResourceInfo(alias, shortcutName, "", userName, userName, new MIMEType("x-nlk-alias", "x-storable"));
        shortcutRI.put(ResourceInfo.ALIAS_TARGET_NAME_KEY, resourceName);
        shortcutRI.put(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY, mimeType);
        if (otherTypeInfo != null)
            shortcutRI.put(ResourceInfo.ALIAS_TARGET_OTHERTYPEINFO_KEY, otherTypeInfo);
        // The path is copied element by element into an ExtVector, the type stored under the
        // location key.
        ExtVector resourcePathExt = new ExtVector(pathToResource.size());
        Enumeration en = pathToResource.elements();
        while (en.hasMoreElements())
            resourcePathExt.addElement(en.nextElement());
        shortcutRI.put(ResourceInfo.ALIAS_TARGET_LOCATION_KEY, resourcePathExt);
        SaveResourceEvt sre = new SaveResourceEvt(_folderBrowserMod, dstServerId, dstFolderId, shortcutRI, "guest", "guest", alias, null);
        return sre;
    }

    protected File createAliasURLFile(String url) {
        // Writes the url into a shortcut file with a fixed name in the temp directory, so each
        // call replaces the previous file. For a url u the file holds u, then [DEFAULT] with
        // BASEURL=u, then [InternetShortcut] with URL=u. A write failure is logged and surfaces as
        // NullPointerException.
        String tempDir = getTempDir();
        String tempURLFilename = tempDir + "tempurl2.url";
        File tempURLFile = null;
        try {
            FileOutputStream fos = new FileOutputStream(tempURLFilename);
            PrintWriter pw = new PrintWriter(fos);
            pw.println(url);
            pw.println("[DEFAULT]");
            pw.println("BASEURL=" + url);
            pw.println("[InternetShortcut]");
            pw.println("URL=" + url);
            pw.close();
            fos.close();
            tempURLFile = new File(tempURLFilename);
            tempURLFile.deleteOnExit();
        } catch(Exception xcp) { xcp.printStackTrace(); }
        if (tempURLFile == null)
            throw new NullPointerException("tempURLFile");
        return tempURLFile;
    }

    /**
     * Extracts the URL from the data of a URL resource.
     */
    protected String getURLInURLResource(ObjectId serverId, ObjectId folderId, ObjectId urlResourceId) throws Exception {
        // Non-file URLs are downloaded to a fixed temp file, and the URL is then parsed from the
        // local file. A missing file maps to ResioXcp 32 and any other IO error to 38. The temp
        // file is deleted only on success.
        String url = null;
        ResourceReader reader = getResourceReader(serverId, folderId, urlResourceId, null);
        URL urlToResource = reader.getURLToResource();
        String filename = urlToResource.getFile();
        String tempFilename = null;
        // A file URL is read in place; only other protocols need the download.
        if (!urlToResource.getProtocol().startsWith("file")) {
            String tempDir = getTempDir();
            tempFilename = tempDir + "tempurl.url";
            reader.readResource(tempFilename);
            filename = tempFilename;
        }
        try {
            FileReader fileReader = new FileReader(filename);
            url = SysUtils.getURLInURLFile(fileReader);
            fileReader.close();
        } catch (IOException xcp) {
            xcp.printStackTrace();
            if (xcp instanceof FileNotFoundException)
                throw new ResioXcp(32, xcp);
            else
                throw new ResioXcp(38, xcp);
        }
        if (tempFilename != null)
            (new File(tempFilename)).delete();
        return url;
    }

    /**
     * Gets the URL to the resource associated with the given view node.
     */
    protected URL getURLToResource(ObjectId viewNodeId) throws Exception {
        // Returns null for nodes other than resources and folders, and for one without info.
        ViewNode vn = getViewNode(viewNodeId);
        if (vn instanceof ResourceNode || vn instanceof FolderNode) {
            EventSynchronizer eventSync = new EventSynchronizer(_core, _folderBrowserMod);
            ResourceInfo ri = null;
            if (vn instanceof ResourceNode)
                ri = ((ResourceNode)vn)._resourceInfo;
            else if (vn instanceof FolderNode)
                ri = ((FolderNode)vn)._resourceInfo;
            if (ri != null) {
                ResourceReader resourceReader = getResourceReader(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(), null);
                return resourceReader.getURLToResource();
            }
        }
        return null;
    }

    protected void setResourceInfo(ResourceInfo ri) throws Exception {
        // Writes the info back to where its own cached server, folder and id point.
        setResourceInfo(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(), ri);
    }

    protected void setResourceInfo(ObjectId serverId, ObjectId folderId, ObjectId resourceId, ResourceInfo ri) throws Exception {
        // Send the Set Resource Info event
        EventSynchronizer eventSync = new EventSynchronizer(_core, _folderBrowserMod);
        SetResourceInfoEvt evt = new SetResourceInfoEvt(_folderBrowserMod, serverId, folderId, resourceId, ri, "guest", "guest", null);
        // Helpers for ACLException
        ACLXcpHelper aclXcpHelper = new SetResourceInfoACLXcpHelper(ri);
        // The modify-permission helper names the resource, so an ACL denial produces a message
        // about it.
        evt.putTrans("acl.xcp.helper", aclXcpHelper);
        eventSync.reset();
        eventSync.addEventToPost(evt);
        eventSync.addExpectedReplyEvent(new SetResourceInfoRepEvt());
        eventSync.setNrExpectedReplies(1);
        eventSync.setTimeout(-1);
        eventSync.go(0L, 17);

        // Process the reply
        SetResourceInfoRepEvt repEvt = (SetResourceInfoRepEvt)eventSync.getReplyEvent();
        // A missing reply throws NullPointerException, and an exception in the reply is rethrown
        // after a log line.
        if (repEvt == null)
            throw new NullPointerException("FBHelper::setResourceInfo: repEvt = null!");
        if (repEvt._exception != null) {
            System.out.println("FBHelper::setResourceInfo: repEvt contains unhandled exceptions!");
            throw repEvt._exception;
        }
    }

    protected boolean isPlacesRootNode(ViewNode vn) {
        return _folderBrowserMod.isPlacesRootNode(vn);
    }

    /**
     * Force the folder browser window to come to front.
     */
    protected void bringFBWndToFront() {
        _folderBrowserWnd.toFront();
    }

    /**
     * Expand the nodes indicated.
     */
    protected void setExpandedPaths(Vector expandedPaths, JTree t) {
        for (int i = 0; i < expandedPaths.size(); i++) {
            TreePath tp = (TreePath)expandedPaths.elementAt(i);
            // Paths already expanded are skipped; each remaining one is expanded in list order.
            if (!t.isExpanded(tp))
                t.expandPath((TreePath)expandedPaths.elementAt(i));
        }
    }

    /**
     * Returns the current expanded paths.
     */
    protected Vector getExpandedPaths(JTree t) {
        // Walks visible rows only, so a branch expanded under a collapsed parent is not listed.
        Vector expandedPaths = new Vector();
        int rowCount = t.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            if (t.isExpanded(i))
                expandedPaths.addElement(t.getPathForRow(i));
        }
        return expandedPaths;
    }

    public void createCloudFolder() {
        // Shows the dialog again after every failed attempt, until an action succeeds or showDlg
        // returns something other than 1. The three actions are social login, account creation and
        // login with email and password.
        FolderBrowserWnd.CreateCloudFolderDlg dlg = _folderBrowserWnd.getCreateCloudFolderDlg();
        dlg.centerOnCoreWnd();
        while (dlg.showDlg() == 1) {
            if (dlg.isSocialLoginSelected()) {
                try {
                    // A null result from the social login means no account to use, and the dialog
                    // is shown again.
                    String result[] = CmapCloudUtils.doSocialLogin(false);
                    if (result != null) {
                        String socialLoginEmail = result[0];
                        String jwt = result[1];
                        try {
                            boolean loggedIn = _folderBrowserMod.accessCloudFolder(null, null, null, socialLoginEmail, jwt, false);
                            if (loggedIn) {
                                // A successful social login is remembered in the settings as the
                                // cloud account type.
                                CMapSettings.getCMapSettings().put("cloud.account.type", "social");
                                break;
                            }
                        } catch (Exception xcp) { xcp.printStackTrace(); }
                    }
                } catch (Exception e) {
                    try {
                        showException(_i18N.getString("socialLoginErrorTitle"), _i18N.getString("socialLoginErrorText"), e, false);
                    } catch (Exception xcp) { }
                }
            } else if (dlg.isCreateSelected()) {
                try {
                    Object r = _folderBrowserMod.createCloudAccount(dlg._userInfoPanel.getFirstName(), dlg._userInfoPanel.getLastName(),
                                                                    dlg._userInfoPanel.getOrganization(), dlg._userInfoPanel.getEmail(),
                                                                    dlg._userInfoPanel.getPassword());
                    if (r != null) {
                        // Update the stored user info
                        UserInfo ui = UserInfo.getUserInfo(CMapSettings.getCMapSettings());
                        boolean changed = false;
                        if (ui.getName().trim().length() == 0) {
                            ui.setName(dlg._userInfoPanel.getFirstName() + " " + dlg._userInfoPanel.getLastName());
                            changed = true;
                        }
                        if (dlg._userInfoPanel.getOrganization().trim().length() > 0 && ui.getOrganization().trim().length() == 0) {
                            ui.setOrganization(dlg._userInfoPanel.getOrganization());
                            changed = true;
                        }
                        if (ui.getEmail().trim().length() == 0) {
                            ui.setEmail(dlg._userInfoPanel.getEmail());
                            changed = true;
                        }
                        if (changed)
                            UserInfo.setUserInfo(ui, CMapSettings.getCMapSettings());
                        break;
                    }
                } catch (Exception xcp) { xcp.printStackTrace(); }
            } else {
                try {
                    // Email and password login. A false result or an exception shows the dialog
                    // again.
                    boolean loggedIn = _folderBrowserMod.accessCloudFolder(null, null, null, dlg._userInfoPanel.getEmail(),
                                                                           dlg._userInfoPanel._passwordFld.getText(), false);
                    if (loggedIn)
                        break;
                } catch (Exception xcp) { xcp.printStackTrace(); }
            }
        }
    }

    protected void showException(String title, String text, Exception xcp, boolean allowCancel) throws Exception {
        // Default: duplicate exceptions are ignored by the shared error dialog.
        showException(title, text, xcp, allowCancel, true);
    }

    protected void showException(String title, String text, Exception xcp, boolean allowCancel,
                                 boolean ignoreDuplicateXcp) throws Exception {
        // The error dialog is parented to the module's current window, which setFBModFBWndRef can
        // redirect.
        FolderFetcher.showException(title, text, xcp, allowCancel, ignoreDuplicateXcp, _folderBrowserMod._folderBrowserWnd);
    }

    // *********************************************************************************
    // Constants
    // *********************************************************************************
    public static final String EXPANDED_NODES = "expandedNodes";

    // *********************************************************************************
    // Loading node management
    // *********************************************************************************
    private void startLoadingNode(ViewNode parent) {
        // Only the first LoadingNode child is animated; a parent without one is left alone.
        Enumeration children = parent.children();
        while (children.hasMoreElements()) {
            ViewNode child = (ViewNode)children.nextElement();
            if (child instanceof LoadingNode) {
                ((LoadingNode)child).startLoadingLabelThread();
                break;
            }
        }
    }
    /**
     * Stops the animation but keeps the node, so a failed folder still shows an expand handle.
     */
    private void stopLoadingNode(ViewNode parent) {
        Enumeration children = parent.children();
        while (children.hasMoreElements()) {
            ViewNode child = (ViewNode)children.nextElement();
            if (child instanceof LoadingNode) {
                ((LoadingNode)child).stopLoadingLabelThread();
                break;
            }
        }
    }
    /**
     * The search holds the view root's lock. The removal runs through invokeAndWait on the view's
     * first model, so the caller continues only after the placeholder is gone.
     */
    private void removeLoadingNode(ViewNode parent, int view) {
        ViewNode rootNode;
        if (view == 1)
            rootNode = _folderBrowserMod._rootNodeMyView;
        else
            rootNode = _folderBrowserMod._rootNodePlacesView;
        LoadingNode loadingNode = null;
        synchronized (rootNode) {
            Enumeration children = parent.children();
            while (children.hasMoreElements()) {
                ViewNode child = (ViewNode)children.nextElement();
                if (child instanceof LoadingNode) {
                    loadingNode = (LoadingNode)child;
                    break;
                }
            }
        }
        if (loadingNode != null) {
            // The animation thread is stopped before the node leaves the model.
            loadingNode.stopLoadingLabelThread();
            DefaultTreeModel dtm;
            if (view == 1)
                dtm = (DefaultTreeModel)_folderBrowserMod._myViewTreeModels.elementAt(0);
            else
                dtm = (DefaultTreeModel)_folderBrowserMod._placesViewTreeModels.elementAt(0);
            try {
                SwingUtilities.invokeAndWait(new FolderBrowserMod.RemoveNodeRunnable(dtm, loadingNode));
            } catch (Exception xcp) {
                xcp.printStackTrace();
            }
        }
    }
}
