package nlk.folderBrowser;
import core.base.Core;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.basic.BasicMod;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.util.CMapSettings;
import nlk.util.Mapper;
import nlk.util.ServerList;
import nlk.util.resourceChoosers.ThumbSelectionModel;
import nlk.util.resourceChoosers.ThumbnailEntry;
import nlk.util.resourceChoosers.ViewEntry;

public class FolderBrowserMod implements core.base.Module {
	private ViewNode _homeFoldersRoot;
	private SortableTreeModel _homeFoldersModel;
	private ViewNode _noHomeFolderNode;
	private Core _core;
	private FolderBrowserMod _thisModule;
	private Vector _fbHelpers;

	public static class InsertNodeRunnable implements Runnable {
		private DefaultTreeModel _model;
		private DefaultMutableTreeNode _node;
		private DefaultMutableTreeNode _parent;
		private int _index;

		public InsertNodeRunnable(
			DefaultTreeModel model,
			DefaultMutableTreeNode node,
			DefaultMutableTreeNode parent,
			int index) {
			_model = model;
			_node = node;
			_parent = parent;
			_index = index;
		}
		@Override
        public void run() {
			// Locking on the tree root serialises this insert with other code that locks the same
			// root, and insertNodeInto fires the insert event so every view on the model updates.
			synchronized (_parent.getRoot()) {
				_model.insertNodeInto(_node, _parent, _index);
			}
		}
	}

	protected FBHelper _fbHelper = null;
	protected Vector _folderBrowserWnds;
	protected FolderBrowserWnd _folderBrowserWnd;
	private Mapper _mapper;

	private int _maxWndIndex = 0;
	
	protected ViewNode _rootNodePlacesView;

	private Hashtable _resourceIdToNodeId;

	protected Vector _myViewTreeModels;
	
	protected Vector _placesViewTreeModels;

	private ResourceInfo _localRootResourceInfo = null;
	private CMapSettings _cmapSettings;

	private static int FOLDER_BROWSER_WND_WIDTH = 245;
	private static int FOLDER_BROWSER_WND_THUMBWIDTH = 360;
	private static int FOLDER_BROWSER_WND_HEIGHT = 585;
	private static int FOLDER_BROWSER_WND_POSX = 75;
	private static int FOLDER_BROWSER_WND_POSY = 100;

	public static class MyPlacesTreeModel extends SortableTreeModel {
		public MyPlacesTreeModel(TreeNode root, int sortBy) {
			super(root, sortBy);
		}

		@Override
        protected void sortNodes(Vector nodes) {
			// remove non-preferred place nodes;
			Iterator it = nodes.iterator();
			while (it.hasNext()) {
				TreeNode node = (TreeNode) it.next();
				if (node instanceof PlaceNode
					&& !((PlaceNode) node).getServerInfo().isPreferred()) {
					it.remove();
				}
			}
			super.sortNodes(nodes);
		}
	}

	private class HandleNodeExpandedThread extends Thread {
		private TreeExpansionEvent _evt;
		public HandleNodeExpandedThread(TreeExpansionEvent evt) {
			_evt = evt;
		}
		@Override
        public void run() {
			System.out.println("calling fbHelper.handleNodeExpanded");
			_fbHelper.handleNodeExpanded(_evt);
		}
	}

	/**
	 * Builds, registers, shows and activates a browser window for vn in one of views 1 to 5; any
	 * other view logs an error and returns null before a window is created.
	 */
	private FolderBrowserWnd constructFolderBrowserWnd(ViewNode vn, boolean newNode, int view,
			int sortBy, boolean showAllPlaces, boolean thumbnailMode, ObjectId selectResourceId) throws Exception {

		if (view != 1
			&& view != 3
			&& view != 5 
			&& view != 4 
			&& view != 2) {

			System.err.println("constructFolderBrowserWnd: unknown view: " + view);
			return null;
		}

		FolderBrowserWnd folderBrowserWnd =
			(FolderBrowserWnd) _core.createWnd("FolderBrowserWnd", false);

		// Views 5 and 4 get no File/Open, File/Print... or ArrangeIconsBy menu state.
		if (view != 5 && view != 4) {
			
			folderBrowserWnd.setMenuItemEnableVote(_thisModule, "File/Open", true);
			folderBrowserWnd.setMenuItemEnableVote(_thisModule, "File/Print...", true);

			String menuSpec = "Window/ArrangeIconsBy/";
			// sortBy 0, 1 and 2 map to Name, Type and Modified; any other value leaves the spec as
			// "Window/ArrangeIconsBy/" alone.
			if (sortBy == 0) menuSpec += "Name";
			else if (sortBy == 1) menuSpec += "Type";
			else if (sortBy == 2) menuSpec += "Modified";
			
			folderBrowserWnd.setMenuItemState(_thisModule, menuSpec, true);
		}

		FBHelper fbHelper = new FBHelper(_core, _thisModule, folderBrowserWnd, _mapper, _cmapSettings);
		// Copies local info from the current helper, so _fbHelper must already be set before this
		// is first called.
		fbHelper.setLocalInfo(_fbHelper.getLocalInfo());

		JTree tree = null;

		boolean isExpanded = true;  // default

		// hierarchy view
		if (view == 1) {
			DefaultTreeModel treeModel = new SortableTreeModel(vn, sortBy);
			treeModel.addTreeModelListener(new RootNodeChangedListener(treeModel));
			_myViewTreeModels.addElement(treeModel);

			treeModel.addTreeModelListener(new PeerTreeModelListener(_myViewTreeModels));

			tree = new FBTree(treeModel, fbHelper);

			if (vn instanceof FolderNode) {
				isExpanded = ((FolderNode) vn).isExpanded();
			}
			else if (vn instanceof PlaceNode) {
				isExpanded = ((PlaceNode) vn).isExpanded();
			}
			
			// A new node, or a collapsed one with no children yet, gets a placeholder child at
			// index 0 so the tree still offers to expand it.
			if (newNode || (!isExpanded && vn.getChildCount() == 0)) {
				// Bogus node to force the "[+]" indicator
				LoadingNode ln = new LoadingNode(treeModel);
				SwingUtilities.invokeAndWait(new InsertNodeRunnable(treeModel, ln, vn, 0));
			}

			addListenersToTree(tree);

			tree.setShowsRootHandles(true);
			tree.setRootVisible(false);

			if(thumbnailMode) {
				folderBrowserWnd.buildScrollPane(createThumbTable(treeModel, fbHelper), treeModel, view);

				folderBrowserWnd.setThumbnailView(true);
				folderBrowserWnd.setMenuItemState(this,
					"Window/View/Thumbnails", true);

			} else {
				folderBrowserWnd.buildScrollPane(tree, view);

				folderBrowserWnd.setMenuItemState(this, "Window/View/Tree", true);
			}

		// places view or home folders view
		} else if (view == 3 || view == 2) {
			// My-places filtering hides non-preferred servers, so a node on such a server would
			// not appear there; the all-places view is forced instead.
			if (!showAllPlaces) {
				ServerInfo serverInfo = null;
				
				if (vn instanceof FolderNode) {
					ObjectId serverId = ((FolderNode) vn).getResourceInfo().getCachedServerId();
					serverInfo =
						ServerList.getServerList().getServerInfo(serverId);
				}
				else if (vn instanceof PlaceNode) {
					serverInfo = ((PlaceNode) vn).getServerInfo();
				}
				
				if (serverInfo != null && !serverInfo.isPreferred()) {
					showAllPlaces = true;  // override by non-user choice
				}
			}
			MyPlacesTreeModel myPlacesModel;
			SortableTreeModel allPlacesModel;
			
			if (showAllPlaces) {
				myPlacesModel = new MyPlacesTreeModel(_rootNodePlacesView, sortBy);

				if (view == 3) {
					allPlacesModel = new SortableTreeModel(vn, sortBy);
				} else {
					allPlacesModel = new SortableTreeModel(_rootNodePlacesView, sortBy);
				}
			} else {
				if (view == 3) {
					myPlacesModel = new MyPlacesTreeModel(vn, sortBy);
				} else {
					myPlacesModel = new MyPlacesTreeModel(_rootNodePlacesView, sortBy);
				}
	
				allPlacesModel = new SortableTreeModel(_rootNodePlacesView, sortBy);	
			}
			
			SortableTreeModel homeFoldersModel;
			
			// In the home folders view a FolderNode is swapped for its matching HomeFolderNode
			// when one exists, so the tree roots at the node held under _homeFoldersRoot.
			if (view == 2) {
				if (vn instanceof FolderNode) {
					FolderNode fn = (FolderNode) vn;
					HomeFolderNode hfn = getHomeFolderNode(fn.getResourceInfo().getCachedServerId(),
						fn.getResourceInfo().getResourceId());
					
					if (hfn != null) {
						vn = hfn;
					}
				}
				homeFoldersModel = new HomeFoldersTreeModel(vn, sortBy);
			}
			else {
				homeFoldersModel = new HomeFoldersTreeModel(
					(ViewNode) _homeFoldersModel.getRoot(), sortBy);
			}
			
			myPlacesModel.addTreeModelListener(new RootNodeChangedListener(myPlacesModel));
			allPlacesModel.addTreeModelListener(new RootNodeChangedListener(allPlacesModel));
			
			// All three models join one peer list, so a change made through any of them reaches
			// the others.
			_placesViewTreeModels.addElement(myPlacesModel);
			_placesViewTreeModels.addElement(allPlacesModel);
			_placesViewTreeModels.addElement(homeFoldersModel);

			myPlacesModel.addTreeModelListener(new PeerTreeModelListener(_placesViewTreeModels));
			allPlacesModel.addTreeModelListener(new PeerTreeModelListener(_placesViewTreeModels));
			homeFoldersModel.addTreeModelListener(new PeerTreeModelListener(_placesViewTreeModels));

			JTree myPlacesTree = new FBTree(myPlacesModel, fbHelper);
			JTree allPlacesTree = new FBTree(allPlacesModel, fbHelper);
			JTree homeFoldersTree = new FBTree(homeFoldersModel, fbHelper);
			
			if (view == 2) {
				tree = homeFoldersTree;
			}
			else if (showAllPlaces) {
				tree = allPlacesTree;
			}
			else {
				tree = myPlacesTree;
			}
			
			if (vn instanceof FolderNode) {
				isExpanded = ((FolderNode) vn).isExpanded();
			}
			else if (vn instanceof PlaceNode) {
				isExpanded = ((PlaceNode) vn).isExpanded();
			}
			
			if (newNode || (!isExpanded && vn.getChildCount() == 0)) {
				// Bogus node to force the "[+]" indicator
				LoadingNode ln = new LoadingNode(allPlacesModel);
				SwingUtilities.invokeAndWait(new InsertNodeRunnable(allPlacesModel, ln, vn, 0));
			}

			addListenersToTree(myPlacesTree);
			addListenersToTree(allPlacesTree);
			addListenersToTree(homeFoldersTree);

			myPlacesTree.setShowsRootHandles(true);
			allPlacesTree.setShowsRootHandles(true);
			homeFoldersTree.setShowsRootHandles(true);
			myPlacesTree.setRootVisible(false);
			allPlacesTree.setRootVisible(false);
			homeFoldersTree.setRootVisible(false);

			folderBrowserWnd.buildPlacesView(myPlacesTree, allPlacesTree, homeFoldersTree, view, !showAllPlaces);
			
			if (thumbnailMode) {
				folderBrowserWnd.setPlacesComponents(
					createThumbTable(myPlacesModel, fbHelper),
					createThumbTable(allPlacesModel, fbHelper),
					createThumbTable(homeFoldersModel, fbHelper));

				folderBrowserWnd.setThumbnailView(true);

				folderBrowserWnd.setMenuItemState(this,
					"Window/View/Thumbnails", true);

			} else {
				folderBrowserWnd.setMenuItemState(this, "Window/View/Tree", true);
			}
	    // recent files view
		} else if (view == 5) {
			JTable historyTable = createHistoryTable(folderBrowserWnd);
			
			folderBrowserWnd.buildScrollPane(historyTable);
	   	// favorites view
	   	} else if (view == 4) {
			JTree favoritesTree = createFavoritesTree();
			folderBrowserWnd.buildScrollPane(favoritesTree, 4);
		}
		// The window list, the helper list and the index change under one lock, so the two vectors
		// stay in step.
		synchronized (_folderBrowserWnds) {
			_folderBrowserWnds.addElement(folderBrowserWnd);
			_fbHelpers.addElement(fbHelper);
			_maxWndIndex++;
		}
		
		// isExpanded stays true for views 4 and 5, so the vn null check is what keeps thumbnails
		// from starting there without a node.
		if (thumbnailMode && isExpanded && vn != null) {
			fbHelper.startGetThumbnails(vn.getChildRIs(), view);
		}
		
		folderBrowserWnd.pack();
		
		if (thumbnailMode) {
			folderBrowserWnd.setSize(
				FOLDER_BROWSER_WND_THUMBWIDTH, FOLDER_BROWSER_WND_HEIGHT);
		} else {
			folderBrowserWnd.setSize(
				FOLDER_BROWSER_WND_WIDTH, FOLDER_BROWSER_WND_HEIGHT);
		}

		// Each new window is cascaded by 10 pixels; with _maxWndIndex at 3 it sits at (105, 130).
		folderBrowserWnd.setLocation(
			FOLDER_BROWSER_WND_POSX + (_maxWndIndex * 10),
			FOLDER_BROWSER_WND_POSY + (_maxWndIndex * 10));

		folderBrowserWnd.setVisible(true);

		// From here on the newest window's helper is the module's current one.
		_fbHelper = fbHelper;
		BasicMod.setActiveCoreWnd(folderBrowserWnd);

		if (tree != null) {
			final JTree t = tree;
			final ViewNode node = vn;
			final ObjectId selResourceId = selectResourceId;
			final boolean isExpandedF = isExpanded; 
			SwingUtilities.invokeAndWait
				(new Runnable() {
					@Override
                    public void run() {
						DefaultTreeModel dtm = (DefaultTreeModel)t.getModel();
						TreeNode[] nodePath = dtm.getPathToRoot(node);
	
						// If the model finds no path to vn, both a single-node path and vn's own
						// path are tried.
						if (nodePath == null || nodePath.length <= 0) {
							System.err.println("Problem expanding nodePath the correct way, trying alternatives");
							t.expandPath(new TreePath(node));
							TreePath tp = new TreePath(node.getPath());
							t.expandPath(tp);
						}
						else {
							TreePath tp = new TreePath(nodePath);
						
							if (!t.isExpanded(tp)) {
								t.expandPath(tp);
							}
							else if (!isExpandedF) {
								// Collapsed node was already expanded, so call handleNodeExpanded:
								TreeExpansionEvent evt = new TreeExpansionEvent(t, tp);
								new HandleNodeExpandedThread(evt).start();
							}
						}
					}
				}
			);
			
			// The window is already shown and registered by this point; a missing node for
			// selectResourceId throws without undoing that.
			if (selectResourceId != null) {
				_fbHelper.openNode(node);

				ObjectId serverId;

				if (node instanceof PlaceNode) {
					serverId = new ObjectId(((PlaceNode) node).getServerInfo().getServerId());
				}
				else if (node instanceof FolderNode) {
					serverId = ((FolderNode) node).getResourceInfo().getCachedServerId();
				}
				else {
					// Nodes that are neither places nor folders take the local root's server id.
					serverId = _localRootResourceInfo.getCachedServerId();
				}
				
				// The lookup key is the server id string directly followed by the resource id
				// string.
				ObjectId viewNodeId = (ObjectId) _resourceIdToNodeId.get(
					serverId.toString() + selResourceId.toString());

				if (viewNodeId == null) {
					throw new Exception("constructFolderBrowserWnd: can't find viewNode for resourceId " + selResourceId);
				}

				ViewNode nodeToSelect = getViewNode(viewNodeId);

				DefaultTreeModel dtm = (DefaultTreeModel)t.getModel();
				TreeNode[] tp = dtm.getPathToRoot(nodeToSelect);

				// Selection is skipped when the model has no path to the node.
				if (tp != null && tp.length > 0) {
					TreePath path = new TreePath((Object[]) tp);
					t.scrollPathToVisible(path);
					t.setSelectionPath(path);
				}
			}
		}
		return folderBrowserWnd;
	}

	private class RootNodeChangedListener implements TreeModelListener {
		private DefaultTreeModel _dtm;

		public RootNodeChangedListener(DefaultTreeModel dtm) {
			_dtm = dtm;
		}

		@Override
        public void treeNodesChanged(TreeModelEvent e) {		}
		@Override
        public void treeNodesInserted(TreeModelEvent e) {		}
		@Override
        public void treeNodesRemoved(TreeModelEvent e) {		}

		/**
		 * A structure change with a one-element path and no child list is the case this listener
		 * acts on; it posts a selection of the root only when this model belongs to the component
		 * the window is showing.
		 */
		@Override
        public void treeStructureChanged(TreeModelEvent e) {
			if (e.getPath().length == 1 && e.getChildren() == null) {
			
				Component c = _folderBrowserWnd.getComponentShowing();
				TreeModel model = null;

				if (c instanceof FBTree) {
					model = ((FBTree) c).getModel();
				} else if (c instanceof FBThumbTable) {
					model = ((FBThumbTable) c).getTreeModel();
				}

				// ignore model change if it isn't for the currently-showing view
				if (_dtm != model)
					return;
	
				ViewNode vn = (ViewNode) _dtm.getRoot();
				
				postViewNodeSelectionEvt(vn);
			}
		}
	}

	private class ThumbTableSelListener implements ThumbSelectionModel.ThumbSelectionListener {
		private FBThumbTable _table;

		public ThumbTableSelListener(FBThumbTable table) {
			_table = table;
		}
		@Override
        public void selectionChanged() {

			// Selection changes in tables that are not showing are ignored.
			if (_table != _folderBrowserWnd.getComponentShowing())
				return;

			ViewNode vn = _table.getSelectedViewNode();

			// The no-home-folder entry is not a real selection: it is cleared on the event thread
			// and handleAccessHomeFolderNodeClicked runs on its own thread.
			if (vn == _noHomeFolderNode) {
				new Thread() {
					@Override
                    public void run() {
						SwingUtilities.invokeLater(
							new Runnable() {
								@Override
                                public void run() {
									_table.clearSelection();
								}
							}
						);
						handleAccessHomeFolderNodeClicked();
					}
				}.start();
			}
			else {
				postViewNodeSelectionEvt(vn);
			}
		}
	}

	/**
	 * Same setup as the inline trees: listeners added, root handles shown, root hidden.
	 */
	private FBTree createFBTree(TreeModel treeModel, FBHelper fbHelper) {
        FBTree tree = new FBTree(treeModel, fbHelper);
        addListenersToTree(tree);

        tree.setShowsRootHandles(true);
        tree.setRootVisible(false);
				
		return tree;
    }

	public ViewNode getViewNodeForResource(ObjectId serverId, ObjectId resourceId) {
		return getViewNodeForResource(serverId, resourceId, false);
	}

	/**
	 * Returns null when no node is mapped to the resource; ignoreError only suppresses the log
	 * line.
	 */
	public ViewNode getViewNodeForResource(ObjectId serverId, ObjectId resourceId, boolean ignoreError) {
		ObjectId viewNodeId = (ObjectId) _resourceIdToNodeId.get(
			serverId.toString() + resourceId.toString());

		if (viewNodeId == null) {
			if (!ignoreError) {
				System.err.println("No ViewNode found for resource (" + resourceId + ")");
			}
			return null;
		}
		return getViewNode(viewNodeId);
	}

	/**
	 * Looks only at direct children of _homeFoldersRoot and returns the first match on both ids,
	 * or null.
	 */
	public HomeFolderNode getHomeFolderNode(ObjectId serverId, ObjectId folderId) {
		Enumeration children = _homeFoldersRoot.children();

		while (children.hasMoreElements()) {
			ViewNode vn = (ViewNode) children.nextElement();

			if (vn instanceof HomeFolderNode) {
				HomeFolderNode hfn = (HomeFolderNode) vn;

				if (hfn._serverId.equals(serverId)
					&& hfn._folderId.equals(folderId)) {
					return hfn;
				}
			}
		}
		return null;
	}

	public static class ViewNodeEntry extends ViewEntry
		implements ThumbnailEntry {
	
		public ViewNode vn;
	
		/**
		 * The entry's name is the node's label at the time the entry is built.
		 */
		public ViewNodeEntry(ViewNode node, ImageIcon thumbnailIcon) {
			vn = node;
			_name = vn.getLabel();
			_icon = thumbnailIcon;
		}
	}
}
