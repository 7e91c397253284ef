package nlk.folderBrowser;

import core.base.BaseEvt;
import core.event.MenuItemChosenEvt;
import core.util.CoreProgressDialog;
import core.util.I18N;
import java.util.Date;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import nlk.base.AliasResource;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.event.folderBrowser.AddFolderBrowserTabEvt;
import nlk.event.folderBrowser.ChangeViewEvt;
import nlk.event.folderBrowser.DeleteViewNodesEvt;
import nlk.event.folderBrowser.FixAndCopyResourcesEvt;
import nlk.event.folderBrowser.FixAndCopyResourcesRepEvt;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.event.resourceManager.SetProjectAclInfoEvt;
import nlk.event.resourceManager.SetProjectAclInfoRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.exception.resio.ResioXcp;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.resourceChoosers.ResourceIdentity;

public class FolderBrowserMod implements core.base.Module {
  private FolderBrowserMod _thisModule;

  protected FBHelper _fbHelper = null;
  protected Vector _folderBrowserWnds;
  protected FolderBrowserWnd _folderBrowserWnd;

  private I18N					_i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");
  protected JTree _myViewTree;
  protected SortableTreeModel _myViewModel;
  protected ViewNode _rootNodeMyView;
  private Hashtable _treeNodesCache;// id -> viewnode
  protected Hashtable _folderIdToNodeId;
  private FolderFetcher _folderFetcher;

  private CMapSettings _cmapSettings;
  private HistoryList _historyList;
  
  private Vector _resWnds = new Vector();

  public static class ChangedSortingRunnable implements Runnable {
    public ChangedSortingRunnable (DefaultTreeModel model) {
      _model = model;
    }
    private DefaultTreeModel _model;

    /**
     * Disables every PeerTreeModelListener on this model so nodeStructureChanged below does not
     * reach them, then re-enables them. The same listener array is reused for re-enabling, so
     * exactly the listeners disabled here are switched back on.
     */
    public void run () {
      // Disable my peer TreeModelListener for this master event.
      EventListener[] listeners = _model.getListeners(TreeModelListener.class);
      for (int i=0;i<listeners.length;i++) {
        if (listeners[i] instanceof PeerTreeModelListener) {
          ((PeerTreeModelListener)listeners[i]).setEnabled(false);
        }
      }

      _model.nodeStructureChanged((TreeNode)_model.getRoot());

      // Re-enable my peer TreeModelListener for this master event.
      for (int i=0;i<listeners.length;i++) {
        if (listeners[i] instanceof PeerTreeModelListener) {
          ((PeerTreeModelListener)listeners[i]).setEnabled(true);
        }
      }
    }
  }

  /**
  Specialized SortableTreeModel that removes non-preferred servers
  from the places tab.
  */
  public static class MyPlacesTreeModel extends SortableTreeModel {
    public MyPlacesTreeModel (TreeNode root, int sortBy) {
      super(root, sortBy);
    }
    /**
     * Removes every PlaceNode whose server is not preferred from the caller's vector itself before
     * sorting. The caller therefore sees the filtered list, not only a sorted one.
     */
    protected void sortNodes (Vector nodes) {
      // remove all these nodes before calling sortNodes
      Iterator it = nodes.iterator();
      while (it.hasNext()) {
        TreeNode node = (TreeNode)it.next();
        if (node instanceof PlaceNode) {
          if (!((PlaceNode)node).getServerInfo().isPreferred()) {
            it.remove();
          }
        }
      }
      super.sortNodes(nodes);
    }
  }

  public void handleResourceWndShownEvt (BaseEvt evt) {
    ResourceWndShownEvt rwse = (ResourceWndShownEvt)evt;

    if (rwse._xcp != null) {
      return;
    }

    if (rwse.resInfo != null) {
      if (rwse.resInfo.getCachedServerId() != null) {
        ResourceInfo ri = rwse.resInfo;
        MIMEType mimeType = ri.getResourceMIMETypeRef();
        // For an alias, the MIME type recorded in history is the target's type. The alias is
        // resolved to its target's ResourceInfo unless the target is an external file; in that
        // case the path and reference below stay those of the alias itself.
        if (ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias")) {
          mimeType = (MIMEType)ri.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
          try {
            AliasResource alias = _folderFetcher.getAliasResource(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId());
            if (!alias.isTargetExternalFile()) {
              ri = _folderFetcher.getResourceInfo(alias.getTargetServerId(),
                                                  alias.getTargetProjectId(),
                                                  alias.getTargetResourceIdRef(),
                                                  "guest", "guest", null);
            }
          } catch (Exception xcp) {
            xcp.printStackTrace();
            return;
          }
        }

        Vector pathToResource;

        try {
          pathToResource = _folderFetcher.getFolderPath(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(), false);
        } catch (Exception xcp) {
          // Error code 39 from getFolderPath queues the resource window on _resWnds instead of
          // printing the error. For any failure no history entry is added.
          if (xcp instanceof ResioXcp && ((ResioXcp)xcp).getCode() == 39) {
            // add to a pending list
            _resWnds.addElement(rwse.resWnd);
          } else {
            xcp.printStackTrace();
          }
          return;
        }

        ResourceReference rr = new ResourceReference(ri.getCachedServerId(),
                                                     ri.getCachedProjectId(),
                                                     ri.getResourceId());

        HistoryEntry entry = new HistoryEntry(rr,
                                              ri.getResourceName(),
                                              mimeType,
                                              pathToResource,
                                              new Date());
        _historyList.addEntry(entry);
      }
    }
  }

  // key is the requested view, value is the window's view index
  private Hashtable _tabViewMapping = new Hashtable();
  private Vector _folderBrowserTabEvts = new Vector();

  public static final String WINDOW_VIEW_KEY = "FolderBrowserMod_Window_View";
  public static final String THUMBNAIL_VIEW = "thumbnailView";
  public static final String TREE_VIEW = "treeView";
  
  private static Icon _loadingIcon1;
  private static Icon _loadingIcon2;

  private ViewNode _noHomeFolderNode;

  public void handleChangeViewEvt (ChangeViewEvt evt) {
    // The requested view is translated through _tabViewMapping, and the change is always applied
    // to the first window.
    Integer realView = (Integer) _tabViewMapping.get(evt._view);
    if (realView == null) {
      System.err.println("handleChangeViewEvt: no view found for " + evt._view);
    } else {
      ((FolderBrowserWnd) _folderBrowserWnds.elementAt(0)).changeView(realView.intValue());
    }
  }

  public void handleAddFolderBrowserTabEvt (AddFolderBrowserTabEvt evt) {
    // synchronized so the event is either queued until a window
    // exists or added to the first window, never lost in between
    synchronized (_folderBrowserWnds) {
      if (_folderBrowserWnds.isEmpty()) {
        _folderBrowserTabEvts.add(evt);
      } else {
        addTab(evt._tab, evt._view);
      }
    }
  }
  
  /**
   * Precondition: at least one window exists. The window's returned index is stored under the
   * requested view so handleChangeViewEvt can translate it.
   */
  private void addTab (FolderBrowserTab tab, int view) {
    // maps the requested view to the index the window assigned to the tab
    int realView = ((FolderBrowserWnd) _folderBrowserWnds.elementAt(0)).addTab(tab);
    _tabViewMapping.put(view, realView);
  }

  public void handleAddResourcesRepEvt (BaseEvt evt) {
    AddResourcesRepEvt repEvt = (AddResourcesRepEvt) evt;
    AddResourcesEvt origEvt = (AddResourcesEvt) repEvt.getOriginatingEvt();
    // Only replies to requests this module sent are handled, and only the first returned identity
    // is selected.
    if (origEvt.getOriginatingModule() == this) {
      if (repEvt._resourceIdentities != null) {
        if (!repEvt._resourceIdentities.isEmpty()) {
          ResourceIdentity ident = (ResourceIdentity) repEvt._resourceIdentities.firstElement();

          ViewNode vn = getViewNodeForResource(ident._resourceInfo.getCachedServerId(),
                                               ident._resourceInfo.getResourceId());

          if (vn != null) {
            selectNodeInWindow(vn);
          }
        }
      }
    }
  }

  /**
  For all shortcuts/cmaps we need to figure out their destination.
  */

  public void handleFixAndCopyResourcesEvt (BaseEvt evt) {
    System.out.println("FBMod: handleFixAndCopyResourcesEvt");
    // create a couple of tables
    FixAndCopyResourcesEvt fixEvt = (FixAndCopyResourcesEvt)evt;

    // for resolving cmaps and shortcut destinations
    Hashtable riMap = new Hashtable();

    // collect the cmaps

    Hashtable cmapRefTable = new Hashtable();
    // riMap is keyed by resource id, and the cmap and shortcut tables by (server, project,
    // resource) reference. The path value comes from the event's map for that ResourceInfo.
    Iterator it = fixEvt._cmapsToCopy.keySet().iterator();
    while (it.hasNext()) {
      ResourceInfo ri = (ResourceInfo)it.next();
      riMap.put(ri.getResourceId(), ri);


      ResourceReference resRef = new ResourceReference(ri.getCachedServerId(),
                                                       ri.getCachedProjectId(),
                                                       ri.getResourceId());

      String path = (String)fixEvt._cmapsToCopy.get(ri);
      FBHelper.NameAndPath nap = new FBHelper.NameAndPath(ri.getResourceName(), null, ri.getResourceName(), path, ri.getResourceMIMETypeRef());
      cmapRefTable.put(resRef, nap);
    }

    Hashtable shortcutRefTable = new Hashtable();
    it = fixEvt._shortcutsToCopy.keySet().iterator();
    while (it.hasNext()) {
      ResourceInfo ri = (ResourceInfo)it.next();

      riMap.put(ri.getResourceId(), ri);

      ResourceReference resRef = new ResourceReference(ri.getCachedServerId(),
                                                       ri.getCachedProjectId(),
                                                       ri.getResourceId());

      String path = (String)fixEvt._shortcutsToCopy.get(ri);
      FBHelper.NameAndPath nap = new FBHelper.NameAndPath(ri.getResourceName(), null, ri.getResourceName(), path, ri.getResourceMIMETypeRef());
      shortcutRefTable.put(resRef, nap);
    }

    Vector exceptions = new Vector();
    Vector successfullyCopiedRIs = new Vector();
    FixAndCopyResourcesRepEvt repEvt = new FixAndCopyResourcesRepEvt(_thisModule, successfullyCopiedRIs, exceptions);


    // then we create our mapping tables and fix

    Hashtable shortcutsToCmaps = new Hashtable();
    Hashtable shortcutsToFixLater = new Hashtable();
    try {
      // first copy the shortcuts
      Hashtable successfullyCopiedShortcuts = new Hashtable();

      if (shortcutRefTable.size() > 0) {
        // Shortcuts are copied first. fixAndCopyShortcuts fills shortcutsToFixLater, and those
        // entries are copied in a second pass after the cmaps, with empty cmap tables.
        successfullyCopiedShortcuts = _fbHelper.fixAndCopyShortcuts(shortcutRefTable, cmapRefTable,
                                                                  shortcutsToCmaps, shortcutsToFixLater,
                                                                  fixEvt._idMap,
                                                                  riMap,
                                                                  fixEvt._dstServerId, fixEvt._dstFolderId,
                                                                  false, (CoreProgressDialog)fixEvt._pr, false);
        System.out.println("FBMod: handleFixAndCopyResourcesEvt, copied shortcuts");
      }

      // then do all the cmaps
      Hashtable successfullyCopiedCMaps = new Hashtable();

      if (cmapRefTable.size() > 0) {
        successfullyCopiedCMaps = _fbHelper.fixAndCopyCMaps(cmapRefTable,
                                                          fixEvt._idMap,
                                                          riMap,
                                                          fixEvt._dstServerId, fixEvt._dstFolderId,
                                                          false, (CoreProgressDialog)fixEvt._pr, false, fixEvt._origSaveEvts);
       System.out.println("FBMod: handleFixAndCopyResourcesEvt, copied cmaps");
      }


      // then put the shortcuts that were deferred above
      if (shortcutsToFixLater.size() > 0) {
        // successfullyCopiedShortcuts starts as an empty table, so putAll works even when the
        // first shortcut pass was skipped.
        successfullyCopiedShortcuts.putAll(_fbHelper.fixAndCopyShortcuts(shortcutsToFixLater, new Hashtable(),
                                                                         new Hashtable(), new Hashtable(),
                                                                         fixEvt._idMap,
                                                                         riMap,
                                                                         fixEvt._dstServerId, fixEvt._dstFolderId,
                                                                         false, (CoreProgressDialog)fixEvt._pr, false));
      }

      // lastly fix the folder references
      if (fixEvt._foldersToFix.size() > 0) {
        _fbHelper.fixFolderRefs(fixEvt._foldersToFix, fixEvt._idMap,
                               fixEvt._dstServerId, fixEvt._dstFolderId,
                               (CoreProgressDialog)fixEvt._pr, false);
       System.out.println("FBMod: handleFixAndCopyResourcesEvt, copied folder refs");
      }


      // create successfullyCopiedRIs from successfullyCopiedShortcuts and successfullyCopiedCMaps

      Vector successfullyCopiedRefs = new Vector();
      successfullyCopiedRefs.addAll(successfullyCopiedShortcuts.keySet());
      successfullyCopiedRefs.addAll(successfullyCopiedCMaps.keySet());

      it = successfullyCopiedRefs.iterator();
      while (it.hasNext()) {
        ResourceReference ref = (ResourceReference)it.next();
        // Copied references are mapped through _idMap to their destination id, and riMap is then
        // looked up by that destination id. A reference with no mapping or no ResourceInfo is
        // logged and left out of the reply.
        ObjectId dstResourceId = (ObjectId)fixEvt._idMap.get(ref.getResourceId());
        if (dstResourceId != null) {
          ResourceInfo ri = (ResourceInfo)riMap.get(dstResourceId);
          if (ri != null) {
            successfullyCopiedRIs.add(ri);
          } else {
            System.err.println("handleFixAndCopyResources: could not find RI for " + dstResourceId);
          }
        } else {
          System.err.println("handleFixAndCopyResources: could not find destination rid for " + ref.getResourceId());
        }
      }
    } catch (Exception xcp) {
      // Any failure stops the remaining steps and is recorded in the reply, which is posted in
      // every case, so the requester always gets an answer.
      exceptions.add(xcp);
      xcp.printStackTrace();
    }

    System.out.println("FBMod: handleFixAndCopyResourcesEvt, about to post reply");
    fixEvt.reply(repEvt);
  }

  /**
  Just do a soft update on the viewnode
  */
  public void handleSetProjectAclInfoRepEvt(BaseEvt evt) {
    SetProjectAclInfoRepEvt repEvt = (SetProjectAclInfoRepEvt)evt;

    // Failed ACL updates leave the view untouched.
    if (repEvt._exception != null) {
      return;
    }

    SetProjectAclInfoEvt origEvt = (SetProjectAclInfoEvt)repEvt.getOriginatingEvt();

    // got id of node representing folder id
    ObjectId nodeId = (ObjectId)_folderIdToNodeId.get(origEvt._serverId.toString() + origEvt._folderId.toString());

    if (nodeId != null) {
      // should grab node from treenodescache and then refresh.
      ViewNode vn = (ViewNode)_treeNodesCache.get(nodeId.toString());

      if (vn != null) {
        _fbHelper.refreshFolder(vn, null);
      }
    }
  }

  public void handleDeleteViewNodesEvt (BaseEvt evt) {
    DeleteViewNodesEvt dvne = (DeleteViewNodesEvt) (Object) evt;
    if (dvne._nodeIds != null) {
      Vector nodes = new Vector(dvne._nodeIds.size());

      Iterator it = dvne._nodeIds.iterator();
      while (it.hasNext()) {
        ObjectId id = (ObjectId) it.next();
        ViewNode vn = (ViewNode) getViewNode(id);
        nodes.addElement(vn);
      }

      // The node list is pruned by removeDescendants before any deletion, so each remaining node
      // is removed through removeViewNode exactly once.
      removeDescendants(nodes);

      CoreProgressDialog dlg = new CoreProgressDialog(_i18N.getString("deleteProgressTitle"), "", null,
                          1, _folderBrowserWnd, true);
      // A single-step progress dialog; only its upper message changes per node, and it is disposed
      // after the last removal.
      dlg.showDialog(0, true, 1);

      Iterator nodesIt = nodes.iterator();
      while (nodesIt.hasNext()) {
        ViewNode vn = (ViewNode)nodesIt.next();

        String arguments[] = {vn._label};
        dlg.updateUpperMessage(_i18N.getString("deleteProgressText", arguments));

        ResourceInfo ri;
        // Any node that is not a FolderNode is cast to ResourceNode, so another ViewNode type here
        // throws ClassCastException.
        if (vn instanceof FolderNode) {
          ri = ((FolderNode)vn).getResourceInfo();
        } else {
          ri = ((ResourceNode)vn).getResourceInfo();
        }

        _fbHelper.removeViewNode(vn.getId(), ri);
      }

      dlg.dispose();

    }
  }

  /**
  Re-sorts the currently showing trees, or the view models when
  thumbnails are showing.
  */
  public void handleArrangeIconsBy(MenuItemChosenEvt evt) {
    // Get the currently showing trees.
    HashSet trees = new HashSet(3);
    trees.addAll(_folderBrowserWnd.getTrees(1));
    trees.addAll(_folderBrowserWnd.getTrees(3));

    // Set up a map of models->trees so that we get rid of duplicates.
    HashMap modelMap = new HashMap();
    if (!trees.isEmpty()) {
      Iterator it = trees.iterator();
      while (it.hasNext()) {
        JTree t = (JTree)it.next();
        modelMap.put(t.getModel(), t);
      }
    } else {
      // this happens if the views are thumbnails
      HashSet models = new HashSet(3);
      models.addAll(_folderBrowserWnd.getViewModels(1));
      models.addAll(_folderBrowserWnd.getViewModels(3));
      Iterator it = models.iterator();
      while (it.hasNext()) {
        modelMap.put(it.next(), null);
      }
    }

    int sort = -1;
    if (evt.menuSpec.indexOf("ArrangeIconsBy/Name") >= 0) {
      sort = 0;
    } else if (evt.menuSpec.indexOf("ArrangeIconsBy/Type") >= 0) {
      sort = 1;
    } else if (evt.menuSpec.indexOf("ArrangeIconsBy/Modified") >= 0) {
      sort = 2;
    }
    // A menu spec matching none of the three options changes no model.
    if (sort < 0) {
      System.err.println("unsupported menu option: " + evt.menuSpec);
      return;
    }

    Iterator it = modelMap.keySet().iterator();
    while (it.hasNext()) {
      SortableTreeModel model = (SortableTreeModel)it.next();
      JTree t = (JTree)modelMap.get(model);

      // Choosing the metric already in use toggles the direction instead of re-sorting. Choosing
      // Name, Type or Modified maps to sort codes 0, 1 and 2.
      if (model.getSortBy() != sort) {
        model.sortBy(sort);
      } else {
        // the same metric was used for sorting; toggle sort dir.
        model.toggleSortDirection();
      }

      // Expanded paths and selection are captured before the structure change, so they can be
      // reapplied to the tree afterwards.
      Vector expandedPaths = null;
      TreePath[] selectionPaths = null;
      if (t != null) {
        expandedPaths = _fbHelper.getExpandedPaths(t);
        selectionPaths = t.getSelectionPaths();
      }

      try {
        // notify listeners of the new structure on the event thread
        SwingUtilities.invokeAndWait(new ChangedSortingRunnable(model));

        if (t != null) {
          _fbHelper.setExpandedPaths(expandedPaths, t);
          t.addSelectionPaths(selectionPaths);
        }
      } catch (Exception xcp) {
        xcp.printStackTrace();
      }
    }
  }

  public void handleWindowView (MenuItemChosenEvt evt) {
    // Only the first window saves its view type to _cmapSettings. It is saved even when nothing
    // changed; secondary windows switch without saving.
    if (_folderBrowserWnd == (FolderBrowserWnd) _folderBrowserWnds.elementAt(0)) {
      // special code for first window

      Vector myViewTrees = _folderBrowserWnd.getTrees(1);
      String viewType;

      if (evt.menuSpec.indexOf("View/Thumbnails") >= 0) {

        // An empty tree list for this view means thumbnails are already showing.
        if (myViewTrees.size() > 0) {
          // trees showing at the moment
          setPlacesViewThumbs(true);
          _folderBrowserWnd.setMyViewComponent(createThumbTable((DefaultTreeModel) _myViewTree.getModel(), _fbHelper));
          _fbHelper.startGetThumbnails(_rootNodeMyView.getChildRIs(), 1);
        } else {
          // thumbnails are showing, do nothing
          System.out.println("handleWindowView: no change");
        }
        viewType = THUMBNAIL_VIEW;

      } else {
        // tree view
        if (myViewTrees.size() == 0) {
          // thumbnails showing, switch to trees
          setPlacesViewThumbs(false);
          // The root is expanded before the tree is shown again.
          _myViewTree.expandPath(new TreePath(_myViewModel.getRoot()));
          _folderBrowserWnd.setMyViewComponent(_myViewTree);
        } else {
          System.out.println("handleWindowView: no change");
        }
        viewType = TREE_VIEW;
      }

      _cmapSettings.put(WINDOW_VIEW_KEY, viewType);

    } else {
      // secondary window
      JComponent c = _folderBrowserWnd.getComponentShowing();
      if (evt.menuSpec.indexOf("View/Thumbnails") >= 0) {
        if (c instanceof FBTree) {
          FBTree tree = (FBTree)c;
          DefaultTreeModel treeModel = (DefaultTreeModel) tree.getModel();
          ViewNode rootNode = (ViewNode) treeModel.getRoot();
          // rootNode may be a subtree root, so getRoot climbs to the top node to decide whether
          // this component shows the my-view tree or places.
          ViewNode realRoot = (ViewNode) rootNode.getRoot();
          if (realRoot == _rootNodeMyView) {
            _folderBrowserWnd.setMyViewComponent(createThumbTable(treeModel, _fbHelper));
            _folderBrowserWnd.setThumbnailView(true);

            _fbHelper.startGetThumbnails(rootNode.getChildRIs(), 1);
          } else {
            // make thumbnails for places
            setPlacesViewThumbs(true);
          }

        } else {
          // thumbnails are showing, do nothing
          System.out.println("handleWindowView: no change");
        }
      } else {

        // tree view
        if (c instanceof FBThumbTable) {
          FBThumbTable table = (FBThumbTable)c;
          DefaultTreeModel treeModel = (DefaultTreeModel) table.getTreeModel();
          ViewNode rootNode = (ViewNode) treeModel.getRoot();
          ViewNode realRoot = (ViewNode) rootNode.getRoot();
          if (realRoot == _rootNodeMyView) {
            FBTree tree = createFBTree(treeModel, _fbHelper);
            _folderBrowserWnd.setMyViewComponent(tree);
            _folderBrowserWnd.setThumbnailView(false);
          } else {
            // trees showing for places, set em back
            setPlacesViewThumbs(false);
          }
        } else {
          System.out.println("handleWindowView: no change");
        }
      }
    }
  }

  /**
  * Switches the places views between thumbnails and trees and starts
  * fetching thumbnails for the places and home folder nodes.
  */
  private void setPlacesViewThumbs (boolean thumbs) {
    Vector models = _folderBrowserWnd.getViewModels(3);

    // Exactly two places models are expected, one of them a MyPlacesTreeModel; otherwise nothing
    // changes. The home folders model is handled separately as the third component.
    if (models.size() != 2) {
      System.err.println("setPlacesViewThumbs: Unexpected number of places models " + models.size());
      return;
    }

    DefaultTreeModel model1 = (DefaultTreeModel)models.elementAt(0);
    DefaultTreeModel model2 = (DefaultTreeModel)models.elementAt(1);

    DefaultTreeModel myPlacesModel, allPlacesModel;

    if (model1 instanceof MyPlacesTreeModel) {
      myPlacesModel = model1;
      allPlacesModel = model2;
    } else {
      if (model2 instanceof MyPlacesTreeModel) {
        myPlacesModel = model2;
        allPlacesModel = model1;
      } else {
        System.err.println("setPlacesViewThumbs: did not find MyPlacesTreeModel");
        return;
      }
    }

    if (thumbs) {
      _folderBrowserWnd.setPlacesComponents(createThumbTable(myPlacesModel, _fbHelper),
                                            createThumbTable(allPlacesModel, _fbHelper),
                                            createThumbTable(_folderBrowserWnd.getHomeFoldersModel(), _fbHelper));
      _folderBrowserWnd.setThumbnailView(true);
    } else {
      _folderBrowserWnd.setPlacesComponents(createFBTree(myPlacesModel, _fbHelper),
                                            createFBTree(allPlacesModel, _fbHelper),
                                            createFBTree(_folderBrowserWnd.getHomeFoldersModel(), _fbHelper));
      _folderBrowserWnd.setThumbnailView(false);
    }

    ViewNode modelRoot = (ViewNode)myPlacesModel.getRoot();
    // Thumbnails are fetched from the my-places root unless it is a root node; then the all-places
    // root is tried, and nothing is fetched if that is a root node too. This runs when switching
    // either way.
    if (modelRoot.isRoot()) {
      modelRoot = (ViewNode)allPlacesModel.getRoot();
    }

    if (!modelRoot.isRoot()) {
      _fbHelper.startGetThumbnails(modelRoot.getChildRIs(), 3);
    }

    // if there's a folder in the home folders tab, get its thumbnails too
    ViewNode homeFolderRoot = (ViewNode)_folderBrowserWnd.getHomeFoldersModel().getRoot();
    // Home folder thumbnails are fetched only when the home folders root is a HomeFolderNode with
    // a folder peer.
    if (homeFolderRoot instanceof HomeFolderNode) {
      FolderNode folderNode = ((HomeFolderNode)homeFolderRoot).getFolderNodePeer();
      if (folderNode != null) {
        _fbHelper.startGetThumbnails(folderNode.getChildRIs(), 3);
       }
    }
  }

}
