package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.base.CorePopup;
import core.event.MenuItemChosenEvt;
import core.event.PopupOpeningEvt;

import java.awt.Component;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.folderBrowser.AddFavoritesEvt;
import nlk.event.folderBrowser.CopyFavoritesEvt;
import nlk.event.folderBrowser.DeleteFavoritesEvt;
import nlk.event.folderBrowser.MoveFavoritesEvt;
import nlk.event.placeManager.ChangeRootDirectoryEvt;
import nlk.event.resourceManager.RootDirectoryChangedEvt;
import nlk.placeManager.PlaceManagerMod;
import nlk.util.FolderFetcher;

public class FolderBrowserMod implements core.base.Module
{
	private Core _core;
	/**
	 * This module is passed as the voter on every popup and window menu call.
	 */
	private FolderBrowserMod _thisModule;
	private Vector _fbHelpers;

	public static class RemoveNodeRunnable implements Runnable
	{
		private DefaultTreeModel _model;
		private DefaultMutableTreeNode _node;
		public RemoveNodeRunnable(DefaultTreeModel model,DefaultMutableTreeNode node) { _model = model; _node = node;	};
		/**
		 * Both runnables lock the tree's root node, so each model change is serialized with any
		 * other code that locks the same root.
		 */
		public void run() { synchronized(_node.getRoot()) { _model.removeNodeFromParent(_node); }; }	
	}

	public static class InsertNodeRunnable implements Runnable
	{
		private DefaultTreeModel _model;
		private DefaultMutableTreeNode _node,_parent;
		private int _index;
		public InsertNodeRunnable(DefaultTreeModel model,DefaultMutableTreeNode node,DefaultMutableTreeNode parent,int index) 
		{ 
			_model = model; 
			_node = node; _parent = parent;_index = index;
		};
		public void run() { synchronized(_parent.getRoot()) { _model.insertNodeInto(_node,_parent,_index); }; }
	}

	protected Vector _folderBrowserWnds;
	protected FolderBrowserWnd _folderBrowserWnd;
	protected SelectedNodeInfo _selectedNodeInfo;
	protected JTree _myViewTree; 
	protected SortableTreeModel _myViewModel; 
	protected ViewNode _rootNodeMyView; 
	protected Hashtable _folderIdToNodeId; 
	private Hashtable _resourceIdToNodeId;
	private ResourceInfo _localRootResourceInfo = null;
	/**
	 * A private clipboard shared by all instances, separate from the system clipboard.
	 */
	private static final Clipboard _clipboard = new Clipboard("ViewNodes");
	private boolean _isCut= false;
	private boolean _enablePaste = false;
	private FolderFetcher _folderFetcher;
	private DefaultTreeModel _favoritesTreeModel;


	public void handleChangeRootDirectoryEvt(ChangeRootDirectoryEvt evt)
	{
		// Without a local root there is nothing to clear. This returns before the clipboard, the
		// windows or My View are touched.
		if(_localRootResourceInfo == null)
		{
			return;
		}
		try
		{
			Transferable t = _clipboard.getContents(this);
			if(t != null)
			{
				if(t.isDataFlavorSupported(TransferableViewNodes.TVN_FLAVOR))
				{
					// Clipboard entries whose node is on the local root's server are dropped. Ids
					// that no longer map to a view node are kept.
					Vector viewNodeIds = (Vector)t.getTransferData(TransferableViewNodes.TVN_FLAVOR);
					Iterator it = viewNodeIds.iterator();
					while(it.hasNext())
					{
						ViewNode vn = getViewNode((ObjectId)it.next());
						if(vn != null)
						{
							if(vn instanceof FolderNode)
							{
								if(((FolderNode)vn).getResourceInfo().getCachedServerId().equals(_localRootResourceInfo.getCachedServerId()))
								{
									it.remove();
								}
							}
							else if (vn instanceof ResourceNode)
							{
								if(((ResourceNode)vn).getResourceInfo().getCachedServerId().equals(_localRootResourceInfo.getCachedServerId()))
								{
									it.remove();
								}
							}
						}
					}
					// Paste and cut are cleared only when no entry is left. An empty clipboard
					// skips this block and leaves both flags as they were.
					if(viewNodeIds.isEmpty())
					{
						_enablePaste = false;
						_isCut = false;
						updateMenuItems();
					}

				}
			}
		}
		catch(Exception xcp)
		{
			xcp.printStackTrace();
		}

		Enumeration fbWnds = _folderBrowserWnds.elements();
		while(fbWnds.hasMoreElements())
		{
			FolderBrowserWnd fbWnd = (FolderBrowserWnd)fbWnds.nextElement();
			Component c = fbWnd.getComponentShowing();
			// Only windows showing an FBTree or an FBThumbTable are checked. A window whose root
			// folder is on the local root's server is destroyed.
			if(c instanceof FBTree || c instanceof FBThumbTable )
			{
				TreeModel model;
				if(c instanceof FBTree)
				{
					model = ((FBTree)c).getModel();
				}
				else
				{
					model = ((FBThumbTable)c).getTreeModel();
				}
				ViewNode root = (ViewNode)model.getRoot();
				if(root instanceof FolderNode )
				{
					ObjectId serverId = ((FolderNode)root)._resourceInfo.getCachedServerId();
					if(serverId.equals(_localRootResourceInfo.getCachedServerId()))
					{
						try
						{
							_core.destroyWnd(fbWnd);
						}
						catch(Exception xcp)
						{
							xcp.printStackTrace();
						}

					}
				}
			}
			
		}
		// The key is the server id string followed by the resource id string, the same form that
		// handleRootDirectoryChangedEvt puts.
		_folderIdToNodeId.remove(_localRootResourceInfo.getCachedServerId().toString() +_localRootResourceInfo.getResourceId().toString());
		_resourceIdToNodeId.remove(_localRootResourceInfo.getCachedServerId().toString() +_localRootResourceInfo.getResourceId().toString());
		removeChildrenFromNode(_rootNodeMyView,1);
		final LoadingNode ln = new LoadingNode(_myViewModel);
		// The loading node is inserted before the root is expanded, so the expanded root has a
		// placeholder to show until the new root arrives.
		SwingUtilities.invokeLater
		(
			new Runnable()
			{
				public void run() 
				{
					(new InsertNodeRunnable(_myViewModel,ln,_rootNodeMyView,0)).run();
					ln.startLoadingLabelThread();
					_myViewTree.expandPath( new TreePath(_rootNodeMyView) );
				}
			}
		);

	}

	public void  handleRootDirectoryChangedEvt(RootDirectoryChangedEvt evt) 
	{
		try
		{
			_localRootResourceInfo = _folderFetcher.getLocalInfo();
			_folderIdToNodeId.put(_localRootResourceInfo.getCachedServerId().toString()+_localRootResourceInfo.getResourceId().toString(),_rootNodeMyView._id);
			_resourceIdToNodeId.put(_localRootResourceInfo.getCachedServerId().toString()+_localRootResourceInfo.getResourceId().toString(),_rootNodeMyView._id);

			// A selection that points at the My View root is given the new resource info, so later
			// actions use the new root.
			if(_selectedNodeInfo._viewNodeId.equals(_rootNodeMyView.getId()))
			{
				_selectedNodeInfo._resourceInfo = _localRootResourceInfo;
			}
			_rootNodeMyView.setUserObject(_localRootResourceInfo);
			((FBHelper)_fbHelpers.elementAt(0)).updateMyView();
		}
		catch(Exception xcp)
		{
			xcp.printStackTrace();
		}

	}

	public void  handlePopupOpenEvts(PopupOpeningEvt poe)
	{
		CorePopup cp = poe._corePopup;
		if (cp.getContainerType().equals("FolderBrowserWndPopup")) //popup menu in a folder browser window
		{
			try
			{
				// Each popup vote is taken from the matching window menu spec, so the popup
				// enables exactly what the window menu enables.
				cp.setMenuItemEnableVote(_thisModule,"Open",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"File/Open"));
				cp.setMenuItemEnableVote(_thisModule,"Delete",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"Edit/Delete"));
				cp.setMenuItemEnableVote(_thisModule,"New/New Folder",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"File/New Folder"));
				cp.setMenuItemEnableVote(_thisModule,"Cut",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"Edit/Cut"));
				cp.setMenuItemEnableVote(_thisModule,"Copy",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"Edit/Copy"));
				cp.setMenuItemEnableVote(_thisModule,"Paste",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"Edit/Paste"));
				cp.setMenuItemEnableVote(_thisModule,"Shortcut/PasteShortcut",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"Edit/PasteShortcut"));
				cp.setMenuItemEnableVote(_thisModule,"Permissions...",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"Edit/Permissions..."));
				cp.setMenuItemEnableVote(_thisModule,"Properties...",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"Edit/Properties..."));
				cp.setMenuItemEnableVote(_thisModule,"Shortcut/CreateShortcut",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"Edit/CreateShortcut"));
				cp.setMenuItemEnableVote(_thisModule,"AddToFavorites",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"Edit/AddToFavorites"));
				cp.setMenuItemEnableVote(_thisModule,"AddToMyPlaces",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"Edit/AddToMyPlaces"));
				cp.setMenuItemEnableVote(_thisModule,"Rename",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"Edit/Rename"));
				cp.setMenuItemEnableVote(_thisModule,"Publish...",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"Tools/Publish..."));
				String currentSortMenuSpec = "Window/ArrangeIconsBy/Name";

				// If neither Name nor Type is checked in the window menu, Modified is assumed to
				// be the current sort.
				if(!_folderBrowserWnd.getMenuItemState(_thisModule,currentSortMenuSpec))
				{
					currentSortMenuSpec = "Window/ArrangeIconsBy/Type";
					if(!_folderBrowserWnd.getMenuItemState(_thisModule,currentSortMenuSpec))
					{
						currentSortMenuSpec = "Window/ArrangeIconsBy/Modified";
					}
				}
				// substring(7) strips the seven characters of "Window/", so
				// "Window/ArrangeIconsBy/Type" becomes the popup spec "ArrangeIconsBy/Type".
				cp.setMenuItemState(_thisModule,currentSortMenuSpec.substring(7),true);
			}
			catch(Exception xcp)
			{
				xcp.printStackTrace();
			}
		}		
		else if(cp.getContainerType().equals("TabbedPanePopup")) //popup menu from FolderBrowserWnd's tabbed pane
		{
			try
			{
				cp.setMenuItemEnableVote(_thisModule,"Open",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"File/Open"));
			}
			catch(Exception xcp)
			{
				xcp.printStackTrace();
			}
		}


		else if(cp.getContainerType().equals("FavoritesTreePopup")) //popup menu for the Favorites tree
		{
			try
			{
				cp.setMenuItemEnableVote(_thisModule,"Open",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"File/Open"));
				cp.setMenuItemEnableVote(_thisModule,"Delete",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"Edit/Delete"));
				cp.setMenuItemEnableVote(_thisModule,"Rename",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"Edit/Rename"));
				cp.setMenuItemEnableVote(_thisModule,"Cut",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"Edit/Cut"));
				cp.setMenuItemEnableVote(_thisModule,"Copy",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"Edit/Copy"));
				cp.setMenuItemEnableVote(_thisModule,"Paste",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"Edit/Paste"));
			}
			catch(Exception xcp)
			{
				xcp.printStackTrace();
			}
		}

	}// end handlePopupOpenEvts




	public void  handlePopupMenuItemEvts(MenuItemChosenEvt evt)
	{
		System.out.println("Handling PopupMenuItemEvts");
		// Only events coming from a popup are handled here. Menu specs are compared without regard
		// to case.
		if(!(evt.menuContainer instanceof core.base.CorePopup))
		{
			return;
		}
		if(evt.menuSpec.equalsIgnoreCase("Open"))
		{
			try
			{
				handleFileOpen(new BaseEvt());
			}
			catch(Exception xcp)
			{
				xcp.printStackTrace();
			}
		}
		else if(evt.menuSpec.equalsIgnoreCase("Close"))
		{
			try
			{
				handleFileClose(new BaseEvt());
			}
			catch(Exception xcp)
			{
				xcp.printStackTrace();
			}
		}
		else if(evt.menuSpec.equalsIgnoreCase("New/New Folder"))
		{
			try
			{
				handleNewFolder(new BaseEvt());
			}
			catch(Exception xcp)
			{
				System.out.println("stack trace #2 in FolderBrowserMod::handlePopupMenuItemEvts");
				xcp.printStackTrace();
			}
		}

		else if(evt.menuSpec.equalsIgnoreCase("New/New Home Folder"))
		{
			try
			{
				handleNewHomeFolder(new BaseEvt());
			}
			catch(Exception xcp)
			{
				System.out.println("stack trace #2.5 in FolderBrowserMod::handlePopupMenuItemEvts");
				xcp.printStackTrace();
			}
		}


		else if(evt.menuSpec.equalsIgnoreCase("Delete"))
		{
			try
			{
				handleEditDelete(new BaseEvt());
			}
			catch(Exception xcp)
			{
				System.out.println("stack trace #3 in FolderBrowserMod::handlePopupMenuItemEvts");
				xcp.printStackTrace();
			}
		}


		else if(evt.menuSpec.equalsIgnoreCase("Cut"))
		{
			try
			{
				handleEditCut(new BaseEvt());
			}
			catch(Exception xcp)
			{
				System.out.println("stack trace #5 in FolderBrowserMod::handlePopupMenuItemEvts");
				xcp.printStackTrace();
			}
		}
		else if(evt.menuSpec.equalsIgnoreCase("Copy"))
		{
			try
			{
				handleEditCopy(new BaseEvt());
			}
			catch(Exception xcp)
			{
				System.out.println("stack trace #6 in FolderBrowserMod::handlePopupMenuItemEvts");
				xcp.printStackTrace();
			}
		}
		else if(evt.menuSpec.equalsIgnoreCase("Paste"))
		{
			try
			{
				handleEditPaste(new BaseEvt());
			}
			catch(Exception xcp)
			{
				System.out.println("stack trace #7 in FolderBrowserMod::handlePopupMenuItemEvts");
				xcp.printStackTrace();
			}
		}

		else if(evt.menuSpec.equalsIgnoreCase("Shortcut/PasteShortcut"))
		{
			try
			{
				handleEditPasteShortcut(new BaseEvt());
			}
			catch(Exception xcp)
			{
				System.out.println("stack trace #7.5 in FolderBrowserMod::handlePopupMenuItemEvts");
				xcp.printStackTrace();
			}
		}

		else if(evt.menuSpec.equalsIgnoreCase("Permissions..."))
		{
			try
			{
				handleEditPermissions(evt);
			}
			catch(Exception xcp)
			{
				System.out.println("stack trace #7.75 in FolderBrowserMod::handlePopupMenuItemEvts");
				xcp.printStackTrace();
			}
		}

		else if(evt.menuSpec.equalsIgnoreCase("Properties..."))
		{
			try
			{
				handleEditProperties(evt);
			}
			catch(Exception xcp)
			{
				System.out.println("stack trace #8 in FolderBrowserMod::handlePopupMenuItemEvts");
				xcp.printStackTrace();
			}
		}
		else if(evt.menuSpec.equalsIgnoreCase("Shortcut/CreateShortcut"))
		{
			try
			{
				handleEditCreateShortcut(evt);
			}
			catch(Exception xcp)
			{
				System.out.println("stack trace #8.5 in FolderBrowserMod::handlePopupMenuItemEvts");
				xcp.printStackTrace();
			}
		}
		else if(evt.menuSpec.equalsIgnoreCase("AddToFavorites"))
		{
			try
			{
				handleEditAddToFavorites(evt);
			}
			catch(Exception xcp)
			{
				System.out.println("stack trace #8.5 in FolderBrowserMod::handlePopupMenuItemEvts");
				xcp.printStackTrace();
			}
		}
		else if(evt.menuSpec.equalsIgnoreCase("AddToMyPlaces"))
		{
			try
			{
				handleEditAddToMyPlaces(evt);
			}
			catch(Exception xcp)
			{
				System.out.println("stack trace #8.5 in FolderBrowserMod::handlePopupMenuItemEvts");
				xcp.printStackTrace();
			}
		}
		else if(evt.menuSpec.equalsIgnoreCase("Publish..."))
		{
			try
			{
				handleToolsPublish(new BaseEvt());
			}
			catch(Exception xcp)
			{
				System.out.println("stack trace #9 in FolderBrowserMod::handlePopupMenuItemEvts");
				xcp.printStackTrace();
			}
		}
		else if(evt.menuSpec.equalsIgnoreCase("Rename"))
		{
			// Unlike the other branches, this call has no try, so its exceptions reach the caller.
			handleEditRename(new BaseEvt());

		}
		else if(evt.menuSpec.startsWith("ArrangeIconsBy"))
		{
			try
			{
				// Prepending "Window/" reverses the substring(7) above, so the window menu's check
				// mark follows the choice made in the popup.
				_folderBrowserWnd.setMenuItemState(_thisModule,"Window/" + evt.menuSpec,true);
			}
			catch(Exception xcp)
			{
				xcp.printStackTrace();
			}
			handleArrangeIconsBy(evt);
		}

	}// end handlePopupMenuItemEvts

	public void handleEditAddToMyPlaces(BaseEvt evt)
	{
		Component component = _folderBrowserWnd.getComponentShowing();
		Vector viewNodes = new Vector();
		if(component instanceof FBTree)
		{
			FBTree tree = (FBTree)component;
			TreePath[] tp = tree.getSelectionPaths();
			for(int i=0;i<tp.length;i++)
			{
				viewNodes.add(tp[i].getLastPathComponent());
			}	
		}
		else if(component instanceof FBThumbTable)
		{
			FBThumbTable table = (FBThumbTable)component;
			viewNodes.addAll(table.getSelectedViewNodes());
		}
		
		
		Iterator it = viewNodes.iterator();
		while(it.hasNext())
		{
			ViewNode node = (ViewNode)it.next();
			// Only PlaceNode entries are marked preferred. Other selected nodes are ignored, and a
			// component that is neither a tree nor a thumb table yields no nodes.
			if(node instanceof PlaceNode)
			{
				ServerInfo si = ((PlaceNode)node).getServerInfo();
				PlaceManagerMod.getPlaceManager().setPreferred(si.getServerId(),true);
			}
		}

	}

	public void  handleCopyFavoritesEvt(BaseEvt evt)
	{
		System.out.println("FBMOD: handleCopyFavoritesEvt");
		CopyFavoritesEvt cfe = (CopyFavoritesEvt)evt;
		Vector nodes = new Vector();
		nodes.addAll(cfe._nodes);
		// Each node passed to cloneFavoritesNodeForCopy brings its whole subtree along, so a
		// selected node inside another selected node would otherwise be copied twice.
		removeDescendants(nodes);
		Vector newNodes = new Vector();
		Iterator it = nodes.iterator();
		while(it.hasNext())
		{
			FavoritesNode node = (FavoritesNode)it.next();
			newNodes.addElement(cloneFavoritesNodeForCopy(node));
		}
		addFavorites(cfe._parent,newNodes);
		
	}



	public static FavoritesNode cloneFavoritesNodeForCopy(FavoritesNode node)
	{
		// DefaultMutableTreeNode.clone copies neither parent nor children, so each child is cloned
		// and added here to copy the whole subtree.
		FavoritesNode newNode = (FavoritesNode)node.clone();
		Enumeration children = node.children();
		while(children.hasMoreElements())
		{
			FavoritesNode child = (FavoritesNode)children.nextElement();
			newNode.add(cloneFavoritesNodeForCopy(child));
		}
		return newNode;
	}


	public void  handleMoveFavoritesEvt(BaseEvt evt)
	{
		MoveFavoritesEvt mfe = (MoveFavoritesEvt)evt;
		Vector nodes = new Vector();
		nodes.addAll(mfe._nodes);
		removeDescendants(nodes);
		Iterator it = nodes.iterator();
		while(it.hasNext())
		{
			FavoritesNode node = (FavoritesNode)it.next();
			// isNodeDescendant is true for the node itself as well, so a node dropped onto itself,
			// into its own subtree or onto its current parent is removed from the list and neither
			// detached nor re-added.
			if(node.isNodeDescendant(mfe._parent) || mfe._parent == node.getParent())
			{
				it.remove();
			}
			else
			{
				try
				{
					// invokeAndWait makes sure the node is detached from its old parent before
					// addFavorites inserts it again. It throws if called on the event dispatch
					// thread, so this handler must run on another thread.
					javax.swing.SwingUtilities.invokeAndWait(new RemoveNodeRunnable(_favoritesTreeModel,node));
				}
				catch(Exception xcp)
				{
					xcp.printStackTrace();
				}
			}
		}
		addFavorites(mfe._parent,nodes);
	}

	public void  handleDeleteFavoritesEvt(BaseEvt evt)
	{
		DeleteFavoritesEvt dfe = (DeleteFavoritesEvt)evt;
		Iterator it = dfe._nodes.iterator();
		while(it.hasNext())
		{
			FavoritesNode fn = (FavoritesNode)it.next();
			try
			{
				// invokeLater queues the removals, so the nodes are still in the tree when this
				// method returns.
				javax.swing.SwingUtilities.invokeLater(new RemoveNodeRunnable(_favoritesTreeModel,fn));
			}
			catch(Exception xcp)
			{
				xcp.printStackTrace();
			}
		}
	}

	public void  handleAddFavoritesEvt(BaseEvt evt)
	{
		AddFavoritesEvt afe = (AddFavoritesEvt)evt;
		List nodes = getFavoritesNodesForEntries(afe._entries);
		addFavorites(afe._parent,nodes);
	}



}//end FolderBrowserMod
