package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.event.MenuItemChosenEvt;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.event.folderBrowser.NewFolderBrowserWndEvt;
import nlk.event.folderBrowser.NewFolderBrowserWndRepEvt;
import nlk.event.folderBrowser.ShowContainingFolderEvt;
import nlk.event.folderBrowser.ShowContainingFolderRepEvt;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.resourceChoosers.ThumbSelectionModel;
import nlk.util.resourceChoosers.ThumbTableModel;

public class FolderBrowserMod implements core.base.Module {
    private Core _core;
    private FolderBrowserMod _thisModule;
    /**
     * Kept in step with _folderBrowserWnds, so the helper for a window sits at the same index.
     */
    private Vector _fbHelpers;
    
  /** Interface to core FolderBrowser dialogs common to every folder browser */
    protected FBHelper _fbHelper = null;
    
    /**
     * Element 0 is treated as the main window by handleShowMainWindow and handleFBWndClosed.
     */
    protected Vector _folderBrowserWnds;
  /** One of the folder browser windows.  All the folder browser windows share one set of menus.  The menus are accessed through _folderBrowserWnd */
    protected FolderBrowserWnd _folderBrowserWnd;
  
  protected SelectedNodeInfo _selectedNodeInfo;
  private I18N _i18N  = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");

      /** The root of the MyView folder tree model */      
  protected ViewNode _rootNodeMyView;
  private ViewNode _homeFoldersRoot;
      /** Maps the id of a ResourceInfo's folderId to the node id */      
  protected Hashtable _folderIdToNodeId;  // Maps folderId to ViewNode id
      /** Maps the resourceId of a ResourceInfo to the node id */      
  private Hashtable _resourceIdToNodeId;  // Maps resourceId to ViewNode node id

  protected Vector _myViewTreeModels;
  protected Vector _placesViewTreeModels;
  private ResourceInfo _localRootResourceInfo = null;
  private FolderFetcher _folderFetcher;
  private CMapSettings _cmapSettings;
  private static ImageIcon _upPlaceIcon;

    private class ThumbTableSelListener implements ThumbSelectionModel.ThumbSelectionListener {
	private FBThumbTable _table;

	/*--------------------------------------------------------------------------
	// ctor
	//------------------------------------------------------------------------*/
	public ThumbTableSelListener(FBThumbTable table) {
	    _table = table;
	}

	/*--------------------------------------------------------------------------
	// selectionChanged
	//------------------------------------------------------------------------*/
	public void selectionChanged() {
	    // Only the thumbnail table currently showing in the active window reports its selection.
	    if (_table == _folderBrowserWnd.getComponentShowing()) {
		ViewNode vn = _table.getSelectedViewNode();
		if (vn == _noHomeFolderNode) {
			// The placeholder node starts home folder access instead of being selected.
		    new Thread() {
			public void run() {
			    SwingUtilities.invokeLater(new Runnable() {
				public void run() {
				    _table.clearSelection();
				}});

			    handleAccessHomeFolderNodeClicked();
			}}.start();		    
		} else {
		    postViewNodeSelectionEvt(vn);
		}
	    }
	}
    }

  /**
   * Tree model that drops places whose server is not preferred before sorting. Nodes that are not
   * PlaceNodes are always kept.
   */
  public static class MyPlacesTreeModel extends SortableTreeModel {
      /*--------------------------------------------------------------------------
      // ctor
      //------------------------------------------------------------------------*/
      public MyPlacesTreeModel(TreeNode root, int sortBy) {
	  super(root, sortBy);
      }

    /*--------------------------------------------------------------------------
    // sortNodes
    //------------------------------------------------------------------------*/
      protected void sortNodes(Vector nodes) {
	  Iterator it = nodes.iterator();
	  while (it.hasNext()) {
	      TreeNode node = (TreeNode)it.next();
	      if (node instanceof PlaceNode) {
		  if (!((PlaceNode)node).getServerInfo().isPreferred()) {
		      // Removal has to go through the iterator. Calling nodes.remove inside this loop
		      // would make the next it.next() throw ConcurrentModificationException.
		      it.remove();
		  }
	      }
	  }
	  
	super.sortNodes(nodes);
      }
  }

  /*--------------------------------------------------------------------------
  // createThumbTable
  //------------------------------------------------------------------------*/
  private FBThumbTable createThumbTable(DefaultTreeModel treeModel, FBHelper fbHelper) {
      ThumbTableModel tableModel = new ThumbTableModel();
      FBThumbTable table = new FBThumbTable(tableModel, treeModel, fbHelper);
      ThumbTreeModelListener listener = new ThumbTreeModelListener(tableModel, table);
      tableModel.setViewEntries(listener.getViewEntries(treeModel, table));
      treeModel.addTreeModelListener(listener);
      table.getThumbSelectionModel().addThumbSelectionListener(new ThumbTableSelListener(table));
      table.addMouseListener(new ThumbTableMouseListener());
      table.addKeyListener(new MyKeyListener());

      return table;
  }
 
    /*--------------------------------------------------------------------------
  // handleFBWndActivated
  //------------------------------------------------------------------------*/
    public void handleFBWndActivated(BaseEvt evt) throws Exception {
	int index;
	
	WndActivatedEvt wae = (WndActivatedEvt)evt;
	_folderBrowserWnd = (FolderBrowserWnd)wae._coreWnd;
	System.out.println("HandleFBWndActivated:: window title = " + _folderBrowserWnd.getTitle());
	
	// If the window is not registered, _fbHelper keeps the previous window's helper.
	index = _folderBrowserWnds.indexOf(_folderBrowserWnd);
	if (index > -1) {
	    _fbHelper = (FBHelper)_fbHelpers.elementAt(index);
	} else {
	    System.out.println("FBMod::handleFBWndActivated:window not found in vector!");
	}
	
	// Re-posts the selection so the menus reflect the newly active window.
	handleChangedTabbedViewPane(new BaseEvt());
    }

    /* ------------------------------------------------------------------------
     * -- handleFBWndClosed ------------------------------------------------------------*/
    public void handleFBWndClosed(BaseEvt evt) throws Exception {
        int index;

        WndClosedEvt wce = (WndClosedEvt) evt;
        FolderBrowserWnd wnd = (FolderBrowserWnd) wce._coreWnd;

        // Fall back to the main window when the active window is closed.
        if (wnd == _folderBrowserWnd) {
            _folderBrowserWnd = (FolderBrowserWnd) _folderBrowserWnds.elementAt(0);
        }

        index = _folderBrowserWnds.indexOf(wnd);
        if (index > -1) {
            JComponent comp = wnd.getComponentShowing();
            TreeModel tm = null;

            if (comp instanceof FBTree) {
                tm = ((JTree) comp).getModel();
            } else if (comp instanceof FBThumbTable) {
                tm = ((FBThumbTable) comp).getTreeModel();
            }

            // The closing window's model is dropped from whichever list holds it.
            if (tm != null) {
                if (_myViewTreeModels.contains(tm)) {
                    _myViewTreeModels.removeElement(tm);
                                    } else if (_placesViewTreeModels.contains(tm)) {
                    _placesViewTreeModels.removeElement(tm);
                }
            }

            // Both vectors lose the same index, which keeps windows and helpers aligned.
            _folderBrowserWnds.removeElementAt(index);
            _fbHelpers.removeElementAt(index);
        } else {
            System.out.println("FBMod::handleFBWndClosed:window not found in vector!");
        }
    }

  /*--------------------------------------------------------------------------
  // handleChangedTabbedViewPane
  //------------------------------------------------------------------------*/
    public void handleChangedTabbedViewPane(BaseEvt evt) throws Exception {
	ViewNode vn = null;
	JTree t = null;
	JComponent component;
	boolean fbView = false;
	
	System.out.println("View pane changed");
	
	component = _folderBrowserWnd.getComponentShowing();
	if (component instanceof FBTree) {
	    fbView = true;
	    t = (JTree)_folderBrowserWnd.getComponentShowing();
	    if (t != null) {
              // An empty tree selection stands for the tree's root.
              if (t.isSelectionEmpty()) {
		  vn = (ViewNode)((JTree)t).getModel().getRoot();
	      } else  {
	            TreePath[] tp = t.getSelectionPaths();
	            vn = (ViewNode) tp[tp.length - 1].getLastPathComponent();
	            
	            // now get lead select path:
	              
	        vn = (ViewNode) t.getLeadSelectionPath().getLastPathComponent();
	            System.out.println("lead selection path = " + vn);
	            System.out.println("plain selection path = " + t.getSelectionPath());
	            for (int i = 0; i < tp.length; i++) System.out.println("selected path: " + tp[i]);
	      }
	    }
	} else if (component instanceof FBThumbTable) {
	    fbView = true;
	    vn = ((FBThumbTable)component).getSelectedViewNode();
	}

	// The thumbnail button is enabled only for tree or thumbnail views. Other views post a null
	// selection.
	_folderBrowserWnd.setThumbnailBtnEnabled(fbView);
	postViewNodeSelectionEvt(vn);
  }

    /* -- handleShowMainWindow ------------------------------------------------------------
     * brings main window of folder browser to front.
     */
    public void handleShowMainWindow(BaseEvt evt) throws Exception {
        FolderBrowserWnd mainWnd = (FolderBrowserWnd) _folderBrowserWnds.elementAt(0);
        if (mainWnd.isShowing()) {
            mainWnd.toFront();
        } else {
            mainWnd.setVisible(true);
        }
    }


  /*--------------------------------------------------------------------------
  // handleFileOpen
  //------------------------------------------------------------------------*/
    public void handleFileOpen(BaseEvt evt) throws Exception {
	ViewNode selection;
	Component component;
	
	// Without a selected node, the action depends on the kind of component showing: a tree or
	// thumbnail table, a history table, or a favorites tree.
	if (_selectedNodeInfo == null) {
	    component = _folderBrowserWnd.getComponentShowing();
	    if(component instanceof FBTree || component instanceof FBThumbTable){
		if (component instanceof FBTree) {
		    selection = (ViewNode) ((FBTree) component).getLastSelectedPathComponent();
		} else {
		    selection = ((FBThumbTable) component).getSelectedViewNode();
		}
		
		// The not-reachable placeholder acts for its parent home folder.
		if (selection != null && selection.getUserObject() == HomeFolderNode.NOT_REACHABLE_USER_OBJ) {
		    selection = (HomeFolderNode)selection.getParent();
		}
		
		if (selection != null && selection instanceof PlaceNode && 
                    //place is not up											
                    !((( PlaceNode )selection ).getServerInfo() ).getStatus().equals( "up" )) { 
                    PlaceNode pn = (PlaceNode)selection;
                    // While the status is "trying" a retry thread is already running, so no second
                    // one is started.
                    if ( !pn.getServerInfo().getStatus().equals( "trying" ) ) {
                        // place is not up, haven't started retry thread yet
                        TryDownPlaceThread tryDownThread = new TryDownPlaceThread( pn );
                        tryDownThread.start();
                    }                    
                    // status is "trying": a retry is already running
		} else if (selection instanceof HomeFolderNode) {
                    CoreProgressDialog dlg = new CoreProgressDialog(_i18N.getString("getHomeFolderInfoTitle"), 
                        _i18N.getString("getHomeFolderInfoText", new String[] {selection.getLabel()}), null,
                        1, _folderBrowserWnd, true);
                    dlg.showDialog(0, true, 1);

                    // The progress dialog is disposed on both the success path and the failure
                    // path.
                    try {
                        initHomeFolderNode((HomeFolderNode)selection, dlg, true);
                        dlg.dispose();
                    } catch (Exception xcp) {
                        dlg.dispose();

                        _fbHelper.showException(_i18N.getString("getHomeFolderInfoErrorTitle"),
                        _i18N.getString("getHomeFolderInfoErrorText", new String[] {selection.getLabel()}),
                            xcp, false);
                    }
		} else {
		    handleNewFolderBrowserWnd(new MenuItemChosenEvt("Open", null));
		}
	    } else {
		if (component instanceof JTable) {
		    JTable historyTable = (JTable)component;
		    
		    int row = historyTable.getSelectedRow();
		    // With no row selected, this falls back to opening a new window.
		    if (row >= 0) {
			HistoryTableModel model = (HistoryTableModel)historyTable.getModel();
			HistoryEntry entry = model.getEntryForRow(row);
			_fbHelper.openResource(entry._resourceName, entry._ref.getServerId(), 
			    entry._ref.getProjectId(), entry._ref.getResourceId());
		    }  else {
			MenuItemChosenEvt mice = new MenuItemChosenEvt();
			mice.menuSpec = "Open";
			handleNewFolderBrowserWnd(mice);
		    }
		} else if (component instanceof FavoritesTree) {
		    FavoritesTree t = (FavoritesTree)component;

		    Object obj = t.getLastSelectedPathComponent();
		    if (obj instanceof FavoritesEntryNode) {
			FavoritesEntryNode entry = (FavoritesEntryNode)obj;
			if (entry._mimeType.getMajorType().equals("x-nlk-project")) {
			    NewFolderBrowserWndEvt fbWndEvt = new NewFolderBrowserWndEvt(_thisModule, entry._ref.getServerId(),
			        entry._ref.getProjectId(), entry._ref.getResourceId());
			    // Posts the event and waits for the single expected reply. A non-null _xcp in the
			    // reply means the window could not be opened.
			    EventSynchronizer eventSync = new EventSynchronizer(_core, _thisModule);
			    eventSync.addEventToPost(fbWndEvt);
			    eventSync.addExpectedReplyEvent(new NewFolderBrowserWndRepEvt());
			    eventSync.setNrExpectedReplies(1);
			    eventSync.setTimeout(-1);
			    eventSync.go(0, 0x11);

			    NewFolderBrowserWndRepEvt repEvt =(NewFolderBrowserWndRepEvt) eventSync.getReplyEvent();
			    if (repEvt._xcp != null) {
			        String[] args = new String[1];
				args[0] = entry.getName();
				
				_fbHelper.showException(_i18N.getString("openShortcutErrorTitle"),
				_i18N.getString("openShortcutErrorText", args), repEvt._xcp, false);
			    }
			} else {
			    _fbHelper.openResource(entry.getName(), entry._ref.getServerId(), entry._ref.getProjectId(),
			        entry._ref.getResourceId());
			}
		    } else if (obj instanceof FavoritesPlaceNode) {
		        FavoritesPlaceNode fpn = (FavoritesPlaceNode)obj;
			NewFolderBrowserWndEvt fbWndEvt = new NewFolderBrowserWndEvt(_thisModule, fpn.getServerInfo());
			EventSynchronizer eventSync = new EventSynchronizer(_core, _thisModule);
			eventSync.addEventToPost(fbWndEvt);
			eventSync.addExpectedReplyEvent(new NewFolderBrowserWndRepEvt());
			eventSync.setNrExpectedReplies(1);
			eventSync.setTimeout(-1);
			eventSync.go(0, 0x11);

			NewFolderBrowserWndRepEvt repEvt =(NewFolderBrowserWndRepEvt) eventSync.getReplyEvent();
			if (repEvt._xcp != null) {
			    String[] args = new String[1];
			    args[0] = fpn.getName();
				
			_fbHelper.showException(_i18N.getString("openShortcutErrorTitle"),
			    _i18N.getString("openShortcutErrorText", args), repEvt._xcp, false);
			}
		    } else {
			MenuItemChosenEvt mice = new MenuItemChosenEvt();
			mice.menuSpec = "Open";
			handleNewFolderBrowserWnd(mice);
		    }
		}
	    }
	} else {
	    ViewNode vn = getViewNode(_selectedNodeInfo._viewNodeId);
	    if (vn instanceof ResourceNode) {
		_fbHelper.openNode(vn);
	    } else {
		// A plain BaseEvt takes the final branch of handleNewFolderBrowserWnd, which uses
		// _selectedNodeInfo and the Arrange Icons menu state.
		this.handleNewFolderBrowserWnd(new BaseEvt());
	    }
	}
  }

    /*--------------------------------------------------------------------------
     * handleShowContainingFolder
     *------------------------------------------------------------------------*/
    public void handleShowContainingFolder(BaseEvt evt) {
        ShowContainingFolderRepEvt repEvt = new ShowContainingFolderRepEvt(_thisModule, null);

        ObjectId serverId, folderId, resourceId;
        // Ids come from the event when there is one. Otherwise they come from the current
        // selection. With neither, nothing happens and nothing is replied.
        if (evt instanceof ShowContainingFolderEvt) {
            ShowContainingFolderEvt showEvt = (ShowContainingFolderEvt)evt;
            serverId = showEvt._serverId;  folderId = showEvt._folderId; resourceId = showEvt._resourceId;
        } else {
            if (_selectedNodeInfo == null) {
                return;
            }

            ResourceInfo ri = _selectedNodeInfo._resourceInfo;
            serverId = ri.getCachedServerId();  folderId = ri.getCachedProjectId(); resourceId = ri.getResourceId(); 
        }
        
        Iterator it = _folderBrowserWnds.iterator();
        FolderBrowserWnd fbWnd = null;  ViewNode parent = null; FBTree tree = null;
        while (it.hasNext()) {
            FolderBrowserWnd wnd = (FolderBrowserWnd)it.next();
            if (!(wnd.getComponentShowing() instanceof FBTree)) {
                continue;
            }
            
            FBTree t = (FBTree)wnd.getComponentShowing();
            ViewNode root = (ViewNode)((DefaultTreeModel)t.getModel()).getRoot();
            ResourceInfo rootRI = null;
            if (root instanceof PlaceNode) {
                rootRI = ((PlaceNode)root).getPlaceInfo().getRootFolderInfo();
            } else if (root instanceof FolderNode) {
                rootRI = ((FolderNode)root).getResourceInfo();
            } else if (root == _rootNodeMyView) {
                rootRI = _localRootResourceInfo;
            }

            // A window qualifies only if it shows a tree whose root is the containing folder
            // itself on the same server. The first such window wins.
            if (rootRI != null) {
                if (serverId.equals(rootRI.getCachedServerId()) && 
                        folderId.equals(rootRI.getResourceId())) {
                    fbWnd = wnd;  tree = t; parent = root;
                    break;
                }
            }
        }

        try {
            if (fbWnd != null) {
                fbWnd.toFront();
                _fbHelper.openNode(parent);

                // Both lookup maps use the server id string followed by the resource or folder id
                // string as key, with no separator.
                ObjectId viewNodeId = (ObjectId)_resourceIdToNodeId.get(serverId.toString() + resourceId.toString());
                if (viewNodeId == null) {
                    throw new Exception("showContainingFolder: can't find viewNode for resourceId " + resourceId);
                }

                ViewNode vn = getViewNode(viewNodeId);
                DefaultTreeModel dtm = (DefaultTreeModel)tree.getModel();
                TreeNode[] tp = dtm.getPathToRoot(vn);
                if (tp != null && tp.length > 0) {
                    TreePath path = new TreePath(tp);
                    tree.scrollPathToVisible(path);
                    tree.setSelectionPath(path);
                }
            } else {
                boolean newNode = false;
                int view;
                // View 1 is used for the local server and view 3 for any other server.
                if (serverId.equals(_localRootResourceInfo.getCachedServerId())) {
                    view = 1;
                } else {
                    view = 3;
                }

                ObjectId vnId = (ObjectId)_folderIdToNodeId.get(serverId.toString() + folderId.toString());
                ViewNode vn; 
                if (vnId != null) {
                    vn = getViewNode(vnId);
                } else {
                    vn = constructFolderNode(serverId, folderId, view);
                    newNode = true;
                }

                this.constructFolderBrowserWnd(vn, newNode, view, 0, false,
                        _folderBrowserWnd.getMenuItemState(this, "Window/View/Thumbnails"), resourceId);
            }
        } catch (Exception xcp) {
            repEvt = new ShowContainingFolderRepEvt(_thisModule, xcp);
        }

        // Only a ShowContainingFolderEvt receives the outcome. For other callers an exception
        // caught above goes unreported.
        if (evt instanceof ShowContainingFolderEvt) {
            ((ShowContainingFolderEvt)evt).reply(repEvt);
        }
    }
    
  /*--------------------------------------------------------------------------
  // handleNewFolderBrowserWnd
  //------------------------------------------------------------------------*/
    public void handleNewFolderBrowserWnd(BaseEvt evt) throws Exception {
	ViewNode vn = null;
	String menuSpec;
	int sortBy, view = -1;
	boolean newNode = false, showAllPlaces = false;
	Integer i;
	
	sortBy = 0;
	i = (Integer)_cmapSettings.get("fbTreeDefaultSortMode");
	if (i != null) {
	    sortBy = i.intValue();
	}
	
	if (evt instanceof MenuItemChosenEvt) {
	    MenuItemChosenEvt mice = (MenuItemChosenEvt)evt;
	    if (!mice.menuSpec.equals("Open")) {
		return;
	    }

	    Component component = _folderBrowserWnd.getComponentShowing();
	    if (component instanceof FBTree || component instanceof FBThumbTable) {
		SortableTreeModel model;
		if (component instanceof FBTree) {
		    FBTree t = (FBTree)component;
		    model = (SortableTreeModel)t.getModel();
		} else {
		    model = (SortableTreeModel)(((FBThumbTable)component).getTreeModel());
		}
		
		sortBy = model.getSortBy();
		vn = (ViewNode)model.getRoot();
		TreeNode realRoot = vn.getRoot();
		// Compares the tree's real root, not the model root. A model rooted at a folder inside My
		// View therefore still opens in view 1.
		if (realRoot.equals(_rootNodeMyView)) {
		    view = 1;
		} else {
		    view = 3;
		    // Only a MyPlacesTreeModel hides non-preferred places, so every other model opens with
		    // all places shown.
		    if (!(model instanceof MyPlacesTreeModel)) {
			showAllPlaces = true;
		    }

                    // A home folders tree model opens in the home folders view.
                    if (model instanceof HomeFoldersTreeModel) {
                        view = 2;
                        showAllPlaces = false;
                    }
		}
	    } else if (component instanceof FavoritesTree) {
		view = 4;
	    } else if (component instanceof JTable) {
	        view = 5;
	    } else {
		return;
	    }
	} else if (evt instanceof NewFolderBrowserWndEvt) {
	    NewFolderBrowserWndEvt fbwEvt = (NewFolderBrowserWndEvt)evt;

	    if (fbwEvt._serverInfo != null) {
		PlaceNode pn = getPlaceNode(fbwEvt._serverInfo.getServerId());
		if (pn == null) {
		    // An unknown place is created and cached so that later lookups find it.
		    pn = new PlaceNode(fbwEvt._serverInfo, _upPlaceIcon, new ObjectId());
		    addViewNodeToCache(pn);
		}
		
		vn = pn;
		view = 3;
	    } else {
		if (fbwEvt._serverId.equals(_localRootResourceInfo.getCachedServerId())) {
		    view = 1;
		} else {
		    view = 3;
		}
		ObjectId vnId = (ObjectId)_folderIdToNodeId.get(fbwEvt._serverId.toString() + fbwEvt._resourceId.toString());
		if (vnId != null) {
		    vn = getViewNode(vnId);
                    if (vn != null) {
                        // A folder lying under a home folder opens in view 2.
                        if (isDescendantOfHomeFolder(vn)) {
                            view = 2;
                        }
                    }
		} else {
		    try {
			vn = constructFolderNode(fbwEvt._serverId, fbwEvt._resourceId, view);
			newNode = true;
		    } catch (Exception xcp) {
			NewFolderBrowserWndRepEvt repEvt = new NewFolderBrowserWndRepEvt(_thisModule, xcp);
			// Construction failed, so the exception goes back to the sender and no window is
			// opened.
			fbwEvt.reply(repEvt);
			return;
		    }
		}
	    }

	    // Success is replied before the window is built. Failures in constructFolderBrowserWnd
	    // never reach the sender.
	    NewFolderBrowserWndRepEvt repEvt = new NewFolderBrowserWndRepEvt(_thisModule, null);
	    fbwEvt.reply(repEvt);
	} else {
	    menuSpec = "Window/ArrangeIconsBy/";
	    // The first checked item wins: Name gives 0, Type gives 1, Modified gives 2. If none is
	    // checked, the settings default stays.
	    if (_folderBrowserWnd.getMenuItemState(this, menuSpec + "Name")) {
		sortBy = 0;
	    } else if (_folderBrowserWnd.getMenuItemState(this, menuSpec + "Type")) {
		sortBy = 1;
	    } else if (_folderBrowserWnd.getMenuItemState(this, menuSpec + "Modified")) {
		sortBy = 2;
	    } 

	    vn = getViewNode(_selectedNodeInfo._viewNodeId);
	    if (_selectedNodeInfo._isLocal) {
		view = 1;
	    } else {
                if (isDescendantOfHomeFolder(vn)) {
                    view = 2;
                } else {
                    view = 3;
                }
	    }
	}

	this.constructFolderBrowserWnd(vn, newNode, view, sortBy, showAllPlaces, 
                    _folderBrowserWnd.getMenuItemState(this, "Window/View/Thumbnails"), null);
    }

    /**
     * Only HomeFolderNode children that already have a folder node peer are checked.
     */
    private boolean isDescendantOfHomeFolder(ViewNode vn) {
      for (int i = 0; i < _homeFoldersRoot.getChildCount(); i++) {
        TreeNode node = (TreeNode)_homeFoldersRoot.getChildAt(i);
        if (node instanceof HomeFolderNode) {
          HomeFolderNode hfn = (HomeFolderNode)node;
          if (hfn.getFolderNodePeer() != null) {
            if (hfn.getFolderNodePeer().isNodeDescendant(vn)) {
              return true;
            }
          }
        }
      }

      return false;
    }
    
    /**
     * Builds the chain of view nodes from the folder up to the first ancestor already in the
     * cache. The fetched list starts with the folder itself and runs toward the root. Each entry
     * is either a ResourceInfo or a PlaceInfo. Returns the node for the folder, not the top of the
     * chain.
     */
    private FolderNode constructFolderNode(ObjectId serverId, ObjectId folderId, int view) throws Exception {
	Object o; ViewNode parent, child;
	boolean foundParent = false;
	
	Vector resourceInfos = _folderFetcher.getParentResourceInfos(serverId, null, folderId);

	Iterator it = resourceInfos.iterator();
	// The first element is taken as the folder itself and must be a ResourceInfo. An empty list
	// makes next() throw NoSuchElementException.
	ResourceInfo ri = (ResourceInfo)it.next();
	FolderNode fn = new FolderNode(ri, null, new ObjectId(), null);
	addViewNodeToCache(fn);
	child = fn;
	
	while (it.hasNext() && !foundParent) {
	    o = it.next();
	    if (o instanceof ResourceInfo) {
		ResourceInfo parentRI = (ResourceInfo)o;
		ObjectId parentId = (ObjectId)_folderIdToNodeId.get(parentRI.getCachedServerId().toString() + parentRI.getResourceId().toString());
		if (parentId == null) {
		    parent = new FolderNode(parentRI, null, new ObjectId(), null);
		} else {
		    parent = getViewNode(parentId);
		    foundParent = true;
		}
	    } else {
		PlaceInfo pi = (PlaceInfo)o;
		parent = getPlaceNode(pi.getServerInfoRef().getServerId());
		if (parent == null) {
		    parent = new PlaceNode(pi, _upPlaceIcon, new ObjectId());
		} else {
		    foundParent = true;
		}
	    }

	    // A found ancestor is already cached, so only newly created nodes are added.
	    if (!foundParent) {
		addViewNodeToCache(parent);
	    }
	    // The found ancestor is still linked as the parent of the topmost new node, and then the
	    // loop stops.
	    child.setParent(parent);
	    child._parentId = parent.getId();
	    child = parent;
	}

	// A chain with no cached ancestor is attached to the My View root in the My View view.
	if (view == 1 && !foundParent) {
	    child.setParent(_rootNodeMyView);
	    child._parentId = _rootNodeMyView.getId();
	}

	return fn;
    }
}
