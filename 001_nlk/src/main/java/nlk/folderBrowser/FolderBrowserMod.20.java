package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.event.ModuleEvt;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.resourceManager.ResourceManagerMod;
import nlk.util.resourceChoosers.HomeFoldersHelper;

/**
 * A module that implements tree-style folder browsing.
 */
public class FolderBrowserMod implements core.base.Module {

	/**
	 * When set, postViewNodeSelectionEvt also prints the resource id of each selected node.
	 */
	private boolean _debug = false;

	private ViewNode _homeFoldersRoot;
	private HomeFoldersHelper _homeFoldersHelper;
	private ViewNode _noHomeFolderNode;

	private Core _core;
	private FolderBrowserMod _thisModule;

	protected FBHelper _fbHelper = null;

	protected Vector /* <FolderBrowserWnd> */ _folderBrowserWnds;
	protected FolderBrowserWnd _folderBrowserWnd;
	protected SelectedNodeInfo _selectedNodeInfo;
	protected ViewNode _rootNodeMyView;
	protected ViewNode _rootNodePlacesView;
	private ResourceInfo _localRootResourceInfo = null;
	/**
	 * This is static, so every module instance and window shares one private clipboard rather than
	 * the system clipboard. The paste votes below look for TVN_FLAVOR or FAVORITES_FLAVOR in its
	 * contents.
	 */
	private static final Clipboard _clipboard = new Clipboard("ViewNodes");
	private boolean _isCut = false;
	private boolean _enablePaste = false;
	private boolean _enablePasteFavorites = false;
	private boolean _enablePasteMyPlaces = false;


	/**
	 * A class that listens to tree expansion events.
	 */
	private class MyTreeExpansionListener implements TreeExpansionListener {

		/**
		 * The module will listen for expansion events
		 * and actually handle them in a separate thread.
		 */
		public MyTreeExpansionListener() {
			// intentionally empty
		}

		/**
		 * Does nothing (we act only on expansion events).
		 */
		public void treeCollapsed(TreeExpansionEvent evt) {
			// empty
		}

		/**
		 * Overrides the corresponding method in the TreeExpansionListener
		 * interface.  The expansion is handled in a separate thread.
		 *
		 *@param evt the tree expansion event received from the view
		 */
		public void treeExpanded(TreeExpansionEvent evt) {
			System.out.println("MyTreeExpansionListener ("+this+
				".treeExpanded "+evt.getPath().toString());
			// Each expansion gets its own new thread, so the listener returns at once. Two quick
			// expansions run in parallel, with no guaranteed order.
			new HandleNodeExpandedThread(evt).start();
		}

	} // end of class MyTreeExpansionListener


	/**
	 * A subclass of SortableTreeModel that renders only preferred places.
	 */
	public static class MyPlacesTreeModel extends SortableTreeModel {

		public MyPlacesTreeModel(TreeNode root, int sortBy) {
			super(root, sortBy);
		}

		/**
		 * Non-preferred PlaceNodes are removed from the given vector itself, not from a copy,
		 * before the usual sort. Nodes of other types are always kept.
		 */
		protected void sortNodes(Vector nodes) {
			Iterator it = nodes.iterator();
			while (it.hasNext()) {
				TreeNode node = (TreeNode)it.next();
				if (node instanceof PlaceNode &&
					!((PlaceNode)node).getServerInfo().
						isPreferred())
				{
					it.remove();
				}
			}
			super.sortNodes(nodes);
		}

	}


	/**
	 * A class that wraps a <code>JTree</code> giving it the ability
	 * to print itself (what a concept).
	 */
	private class PrintableJTree implements Printable {

		private JTree _tree;

		/**
		 * Creates an instance.
		 *
		 *@param tree the <code>JTree</code> instance to print
		 */
		public PrintableJTree(JTree tree) {
			_tree = tree;
		}

		/**
		 * Overrides the corresponding method in the
		 * <code>Printable</code> interface.  The requested
		 * <code>pageIndex</code> may differ from 0 in case of
		 * trees that don't fit on one page.
		 *
		 *@param graphics the graphics context to use for printing
		 *@param pageFormat a description of the page to render
		 *@param pageIndex the zero-based page index
		 */
		public int print(Graphics graphics, PageFormat pageFormat, 
			int pageIndex) 
		{
			graphics.create();
			Rectangle bounds = graphics.getClipBounds();
			int maxheight;
			// In landscape the clip width serves as the page height and the clip height as the
			// width.
			if ( pageFormat.getOrientation() == 
				 PageFormat.PORTRAIT )
			{
				maxheight = bounds.height;
				int maxwidth = bounds.width;
			} else {
				maxheight = bounds.width;
				int maxwidth = bounds.height;
			}
			// This is the page count rounded up. For example, a tree 2500 px tall on a 700 px page
			// gives 3.57, which becomes 4 pages.
			float numPagesF = 
				(float) _tree.getHeight() / maxheight;
			int numPages = (int) numPagesF;
			if ( numPagesF > (int) numPagesF ) {
				numPages++;
			}
			// The page height is trimmed to whole rows so that a row is never split across two
			// pages. With 16 px rows, 700 / 16 = 43 rows, which is 688 px.
			int rowsPerPage = maxheight/_tree.getRowHeight();
			maxheight = rowsPerPage * _tree.getRowHeight();
			if ( pageIndex < numPages ) {
				// The page is shifted up by pageIndex page heights, so page 2 starts 2 * 688 =
				// 1376 px into the tree.
				graphics.translate
					(bounds.x, bounds.y - 
						(pageIndex*maxheight) );
				bounds = graphics.getClipBounds();
				// Clipping to the trimmed height keeps the next page's first row off this page.
				bounds.height = maxheight;
				graphics.setClip(bounds);
				_tree.print(graphics);
				return Printable.PAGE_EXISTS;
			} else {
				return Printable.NO_SUCH_PAGE;
			}
		}

	} // end of inner class PrintableJTree


	private class HandleOpenThread extends Thread {

		private ViewNode _vn;

		public HandleOpenThread(ViewNode vn) {
			_vn = vn;
		}

		public void run() {
			try {
				handleFileOpen(new BaseEvt());
			} catch (Exception xcp) {
				xcp.printStackTrace();
			}
		}

	}  // end of class HandleOpenThread


	/**
	 * A <code>Thread</code> subclass used by the
	 * module to handle tree expansion events off
	 * the calling thread.
	 */
	private class HandleNodeExpandedThread extends Thread {

		private TreeExpansionEvent _evt;


		/**
		 * Stores the event to handle.
		 */
		public HandleNodeExpandedThread(TreeExpansionEvent evt) {
			_evt = evt;
		}


		/**
		 * Asks the currently instantiated FBHelper to handle the
		 * tree expansion event.
		 */
		public void run() {
			System.out.println("calling fbHelper.handleNodeExpanded");
			// _fbHelper is read when the thread runs, not when the event arrived. The expansion
			// therefore goes to whichever helper is set at that moment.
			_fbHelper.handleNodeExpanded(_evt);
		}

	} // end of class HandleNodeExpandedThread


	/**
	 * Hooks necessary listeners up to a given <code>JTree</code>.
	 *
	 *@param tree the <code>JTree</code> instance to listen to
	 */
	private void addListenersToTree(JTree tree) {
		tree.addKeyListener(new MyKeyListener());
		tree.addMouseListener(new MyMouseListener());
		tree.addTreeSelectionListener(new MyTreeSelListener());
		tree.addTreeExpansionListener(new MyTreeExpansionListener());
		// A toggle click count of 0 stops JTree from expanding or collapsing a node on a double
		// click. Only the expand handle toggles it.
		tree.setToggleClickCount(0);
	}


	/**
	 * Makes selected nodes known to the rest of the viewer.
	 * Currently we create and post a <code>ViewNodeSelectedEvt</code>
	 * or <code>ViewNodeDeselectedEvt</code>, and update various
	 * menus that give the user access to resource actions.
	 *
	 *@param vn the newly selected view node (<code>null</code>
	 * 	if nothing is selected anymore)
	 */
	private void postViewNodeSelectionEvt(ViewNode vn) {
		System.out.println("posting vnse for "+
			(vn==null ? "null" : vn.getLabel()));
		ModuleEvt evt;
		boolean isLocal = false;
		// Each of these cases counts as no usable selection: nothing selected, the places root, no
		// local root info yet, a server that is not up, a home folder without resource info, the
		// home-folders root, an unreachable home folder, or the no-home-folder node. All of them
		// post a deselection and clear _selectedNodeInfo.
		if ( vn == null ||
			 vn == _rootNodePlacesView ||
			 _localRootResourceInfo == null ||
			 (vn instanceof PlaceNode && 
			  ((PlaceNode)vn).getServerInfo().getStatus() !=
			  	"up") ||
			 (vn instanceof HomeFolderNode &&
			  ((HomeFolderNode)vn).getResourceInfo() ==
			  	 null) ||
			 vn == _homeFoldersRoot ||
			 vn.getUserObject() == 
			  	 HomeFolderNode.NOT_REACHABLE_USER_OBJ ||
			 vn == _noHomeFolderNode )
		{
			_selectedNodeInfo = null;
			System.out.println("Posting VNDeselectedEvt");
			evt = new ViewNodeDeselectedEvt
				(_thisModule, _folderBrowserWnd);
		} else {
			_selectedNodeInfo = new SelectedNodeInfo
				(vn, _localRootResourceInfo.getCachedServerId());
			isLocal = _selectedNodeInfo._isLocal;
			if (_debug) {
				System.out.println("Selected resource with ID "+
					_selectedNodeInfo._resourceInfo.
						getResourceId());
			}
				
			// Nodes that carry server info are announced with it. All others are announced with
			// the local flag instead.
			if ( _selectedNodeInfo._serverInfo != null ) {
				evt = new ViewNodeSelectedEvt 
					(_thisModule, _folderBrowserWnd, 
					 _selectedNodeInfo._serverInfo, 
					 _selectedNodeInfo._resourceInfo,
					 _selectedNodeInfo._viewNodeId);
				
			} else {
				evt = new ViewNodeSelectedEvt
					(_thisModule, _folderBrowserWnd, 
					 _selectedNodeInfo._resourceInfo,
					 _selectedNodeInfo._isLocal,
					 _selectedNodeInfo._viewNodeId);
			}
		}
		// Menu votes are updated before posting. A failure to post therefore still leaves the
		// menus matching the new selection.
		voteOnMenuItems(vn, isLocal);
		try {
			_core.postModuleEvt(evt);
		} catch (Exception xcp) {
			System.out.println("Printing stack trace #2 in "+
				"FBMod::postViewNodeSelectionEvt");
			xcp.printStackTrace();
		}
	}


	private void updateMenuItems() {
		// voteOnMenuItems always votes on _folderBrowserWnd, so the field is pointed at each
		// window in turn. It is put back afterwards so that later calls target the window that was
		// current before.
		FolderBrowserWnd oldFBWnd = _folderBrowserWnd;
		for ( int i = 0;  i < _folderBrowserWnds.size();  i++ ) {
			_folderBrowserWnd =
				(FolderBrowserWnd)
					_folderBrowserWnds.elementAt(i);
			Component component =
				_folderBrowserWnd.getComponentShowing();
			if ( component instanceof FBTree ) {
				FBTree tree = (FBTree) component;
				TreeNode rootNode = ((ViewNode)
					tree.getModel().getRoot()).getRoot();
				boolean isLocal = true;
				// A tree is treated as local unless its root is the places view.
				if ( rootNode.equals(_rootNodePlacesView) ) {
					isLocal = false;
				}
				if ( tree.isSelectionEmpty() ) {
					voteOnMenuItems(null, isLocal); 
				} else {
					// Only the last selected path is voted on, even when several are selected.
					TreePath[] tp = tree.getSelectionPaths();
					voteOnMenuItems(
						(ViewNode) tp[tp.length-1].
							getLastPathComponent(), 
						isLocal);
				}
			} else if ( component instanceof FBThumbTable ) {
				FBThumbTable table = 
					(FBThumbTable) component;
				boolean isLocal = false;
				ViewNode vn = table.getSelectedViewNode();
				// A thumbnail selection counts as local only if its node belongs to the my-view
				// tree. An empty selection counts as not local.
				if ( vn != null && vn.getRoot() ==
					_rootNodeMyView )
				{
					isLocal = true;
				}
				voteOnMenuItems(vn, isLocal);
			} else {
				voteOnMenuItems(null, false); 
			}
		}
		_folderBrowserWnd = oldFBWnd;
	}


	/** 
	 * This is where enabling and disabling of menu items and 
	 * toolbar buttons is performed.
	 *
	 *@param vn the node for which we are voting
	 * (<code>null</code> if no node is selected)
	 *@param isLocal <code>true</code> iff the resource displayed
	 * 	in the tree or table is local (not on Internet servers)
	 */
	private void voteOnMenuItems(ViewNode vn, boolean isLocal) {
		System.out.println("Voting on menu items for "+vn);
		try {
			// AddToMyPlaces starts out disabled because only the PlaceNode branches vote on it
			// again. For folders, resources and everything else it stays off.
			_folderBrowserWnd.setMenuItemEnableVote(_thisModule,
				"Edit/AddToMyPlaces",false);
			JComponent component = 
				_folderBrowserWnd.getComponentShowing();
			// This is true when the showing tree or thumbnail table is backed by the
			// preferred-places model. There, places may be deleted but not added again.
			boolean myPlaces = false;
			if ( component instanceof FBTree ) {
				myPlaces = ((FBTree)component).getModel()
					instanceof MyPlacesTreeModel;
			} else if ( component instanceof FBThumbTable ) {
				FBThumbTable table = 
					(FBThumbTable)component;
				myPlaces = table.getTreeModel()
					instanceof MyPlacesTreeModel;
			} 
			if ( vn instanceof PlaceNode ) {
			    	PlaceNode pn = (PlaceNode)vn;
				if ( pn.getServerInfo().getStatus() ==
					"up" )
				{
			    		ObjectId serverId =
					    new ObjectId(pn.getServerInfo().
						getServerId());
				    	boolean enableNewHomeFolder =
					    ResourceManagerMod.
					    	supportsDefaultHomeFoldersDirectory(serverId)
					    	&&
					    	!_homeFoldersHelper.
						    	hasHomeFolder(serverId);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule, 
						"File/New Folder", true);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule,
						"Edit/Delete", myPlaces);
			    		_folderBrowserWnd.setTrashEnabled(
						myPlaces);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule, 
						"Edit/Cut", false);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule, 
						"Edit/Copy", true);
			    		// After a cut, Paste is offered only while the clipboard still holds view
			    		// nodes. After a copy, it depends on _enablePaste alone.
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule,
						"Edit/Paste", _enablePaste &&
							(!_isCut ||
							(_isCut &&_clipboard.
							getContents(this).
				isDataFlavorSupported(
				TransferableViewNodes.TVN_FLAVOR))));
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule,
						"Edit/CopyTo", false);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule,
						"Edit/MoveTo", false);
			    		// Shortcuts can be pasted only after a copy, never after a cut.
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule,
						"Edit/PasteShortcut",
						_enablePaste && !_isCut);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule, 
						"Edit/Properties...", true);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule, 
						"Edit/Permissions...", true);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule, 
						"Edit/CreateShortcut", false);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule,
						"Edit/AddToFavorites", true);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule, 
						"Edit/AddToMyPlaces", 
						!myPlaces);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule,
						"Edit/Rename", false);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule,
						"Tools/Publish...", false);
				} else {
			    		// For a server whose status is not "up", only Copy, AddToFavorites,
			    		// AddToMyPlaces (outside My Places) and Delete (inside My Places) stay
			    		// available.
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule, 
						"File/New Folder", false);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule,
						"Edit/Delete", myPlaces);
			    		_folderBrowserWnd.setTrashEnabled(
						myPlaces);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule, 
						"Edit/Cut", false);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule, 
						"Edit/Copy", true);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule, 
						"Edit/Paste", false);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule,
						"Edit/CopyTo", false);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule,
						"Edit/MoveTo", false);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule,
						"Edit/PasteShortcut", false);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule,
						"Edit/Properties...", false);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule, 
						"Edit/Permissions...", false);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule, 
						"Edit/CreateShortcut", false);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule,
						"Edit/AddToFavorites", true);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule, 
						"Edit/AddToMyPlaces", 
						!myPlaces);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule,
						"Edit/Rename", false);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule,
						"Tools/Publish...", false);
				}
			} else if ( vn instanceof FolderNode &&
				((FolderNode)vn).getResourceInfo() != null)
			{
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"File/New Folder", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Delete", true);
		    		_folderBrowserWnd.setTrashEnabled(true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Cut", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Copy", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					 "Edit/Paste", _enablePaste &&
						(!_isCut ||
						(_isCut &&_clipboard.
						getContents(this).
				isDataFlavorSupported(
				  TransferableViewNodes.TVN_FLAVOR))));
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/CopyTo", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/MoveTo", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/PasteShortcut", 
					_enablePaste && !_isCut);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Properties...", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Permissions...", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/CreateShortcut", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule,
					"Edit/AddToFavorites", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule,
					"Edit/Rename", true);
		    		// Publish is offered only for folders that report being a knowledge model.
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule,
					"Tools/Publish...", 
					((FolderNode)vn).
						isKnowledgeModel());
			} else if ( vn instanceof ResourceNode ) {
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"File/New Folder", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Delete", true);
				_folderBrowserWnd.setTrashEnabled(true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Cut", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Copy", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Paste", _enablePaste &&
						(!_isCut ||
						(_isCut &&_clipboard.
						getContents(this).
				isDataFlavorSupported(
				  TransferableViewNodes.TVN_FLAVOR))));
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/CopyTo", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/MoveTo", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/PasteShortcut",
					_enablePaste && !_isCut);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Properties...", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule,
					 "Edit/Permissions...", false);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule,
					"Edit/CreateShortcut", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule,
					 "Edit/AddToFavorites", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule,
					"Edit/Rename", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule,
					"Tools/Publish...", false);
			} else {
				// In My Places, Paste follows _enablePasteMyPlaces alone. Elsewhere it needs a
				// local view plus the same rule about cut and clipboard contents as above.
				boolean enablePaste = 
					myPlaces ? _enablePasteMyPlaces :
						isLocal && _enablePaste && 
						(!_isCut || _isCut &&
						_clipboard.getContents(this).
						  isDataFlavorSupported(
							TransferableViewNodes.
							  TVN_FLAVOR));
		    		// New Folder with no node selected is allowed in local views and in the
		    		// favorites tree.
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"File/New Folder", isLocal ||
						component instanceof 
						FavoritesTree);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Delete", false);
		    		_folderBrowserWnd.setTrashEnabled(false);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Cut", false);
		    		// Copy and AddToFavorites need a table with at least one selected row. No tree
		    		// qualifies here.
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Copy", 
				component instanceof JTable && 
				((JTable)component).getSelectedRowCount() > 0);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Paste", enablePaste);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/CopyTo", false);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/MoveTo", false);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/PasteShortcut", 
					isLocal && _enablePaste && !_isCut);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Properties...", false);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule,
					"Edit/Permissions...", false);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule,
					"Edit/CreateShortcut", false);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule,
					"Edit/AddToFavorites", 
				component instanceof JTable && 
				((JTable)component).getSelectedRowCount() > 0);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule,
					"Edit/Rename", false);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule,
					"Tools/Publish...", false);
			}
			boolean fileOpen = true;
			// This block runs after the node branches and overrides their Delete, Cut, Copy,
			// Rename, Paste and PasteShortcut votes while the favorites tree is showing.
			if ( component instanceof FavoritesTree ) {
				FavoritesTree favTree =
					(FavoritesTree)component;
				FavoritesNode node = 
					(FavoritesNode)favTree.
					getLastSelectedPathComponent();
				// Folders in the favorites tree cannot be opened. Other favorites, or no
				// selection, leave Open enabled.
				fileOpen = !(node instanceof 
					FavoritesFolderNode);
				boolean enablePaste =
					_enablePaste || _enablePasteFavorites;
						
				// After a cut, paste into favorites is allowed only if the clipboard holds
				// favorites nodes.
				if ( enablePaste && _isCut ) {
					enablePaste = _clipboard.
					getContents(this).
					isDataFlavorSupported(
						FavoritesTree.
						TransferableFavoritesNodes.
						FAVORITES_FLAVOR);
				}
				boolean itemsAreSel = 
					favTree.getSelectionCount() > 0;
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Delete", itemsAreSel);
		    		_folderBrowserWnd.setTrashEnabled(itemsAreSel);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Cut", itemsAreSel);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Copy", itemsAreSel);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Rename", itemsAreSel);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Paste", enablePaste);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/PasteShortcut", false);
			}
			// Print, Refresh, Arrange and View switching apply only to the tree and thumbnail
			// views.
			boolean isViewsComponent =
				component instanceof FBTree || 
				component instanceof FBThumbTable;
			_folderBrowserWnd.
				setMenuItemEnableVote(_thisModule, 
				"File/Print...", isViewsComponent);
			_folderBrowserWnd.
				setMenuItemEnableVote(_thisModule, 
				"File/Open", fileOpen);
			_folderBrowserWnd.
				setMenuItemEnableVote(_thisModule, 
				"Edit/Refresh", isViewsComponent);
			_folderBrowserWnd.
				setMenuItemEnableVote(_thisModule, 
				"Window/ArrangeIconsBy/Name", 
				isViewsComponent);
			_folderBrowserWnd.
				setMenuItemEnableVote(_thisModule, 
				"Window/ArrangeIconsBy/Type", 
				isViewsComponent);
			_folderBrowserWnd.
				setMenuItemEnableVote(_thisModule, 
				"Window/ArrangeIconsBy/Modified", 
				isViewsComponent);
			_folderBrowserWnd.
				setMenuItemEnableVote(_thisModule, 
				"Window/View/Tree", isViewsComponent);
			_folderBrowserWnd.
				setMenuItemEnableVote(_thisModule, 
				"Window/View/Thumbnails", 
				isViewsComponent);
		} catch (Exception xcp) {
			System.out.println("Caught exception in "+
				"FBMod::voteOnMenuItems");
			xcp.printStackTrace();
		}
	}


} // end of module FolderBrowserMod
