package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.util.CoreProgressDialog;
import core.util.I18N;
import core.util.ProgressReporter;

import java.awt.Component;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.folderBrowser.CopyViewNodesEvt;
import nlk.event.folderBrowser.CopyViewNodesRepEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.folderBrowser.GetViewNodeEvt;
import nlk.event.folderBrowser.GetViewNodeRepEvt;
import nlk.event.placeManager.ServerChangedEvt;
import nlk.event.placeManager.ServerRemovedEvt;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.UserInfo;

public class FolderBrowserMod implements core.base.Module {
	public static class InsertNodeRunnable implements Runnable {
		private DefaultTreeModel _model;
		private DefaultMutableTreeNode _node;
		private DefaultMutableTreeNode _parent;
		private int _index;

		public InsertNodeRunnable(
			DefaultTreeModel model, 
			DefaultMutableTreeNode node,
			DefaultMutableTreeNode parent,
			int index
			) {
				_model = model;
				_node = node;
				_parent = parent;
				_index = index;
		}

		public void run() {
			// Tree inserts lock the tree root, so they are serialized with any other code that
			// locks the same root.
			synchronized(_parent.getRoot()) {
				_model.insertNodeInto(_node, _parent, _index);
			}
		}
	}

	private ViewNode _homeFoldersRoot;
	private SortableTreeModel _homeFoldersModel;
	private Core _core;
	private FolderBrowserMod _thisModule;
	protected FBHelper _fbHelper = null;
	protected Vector _folderBrowserWnds;
	protected FolderBrowserWnd _folderBrowserWnd;
	protected SelectedNodeInfo _selectedNodeInfo;
	private I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");
	protected SortableTreeModel _placesViewModel;
	protected ViewNode _rootNodeMyView;
	protected Hashtable _folderIdToNodeId;
	private Hashtable _resourceIdToNodeId;
	private ResourceInfo _localRootResourceInfo = null;
	private FolderFetcher _folderFetcher;
	private CMapSettings _cmapSettings;
	private static ImageIcon 
		_unknownPlaceIcon,
		_downPlaceIcon,
		_haventTriedPlaceIcon,
		_tryingPlaceIcon1,
		_upPlaceIcon;
	private TryingPlaceIconsThread _tryingPlaceIconsThread;
	
	public static class NodeChangedRunnable implements Runnable {
		private DefaultTreeModel _model;
		private TreeNode _node;
		public NodeChangedRunnable(DefaultTreeModel model, TreeNode node) {
			_model = model;
			_node = node;
		}
		public void run() {
			_model.nodeChanged(_node);
		}
	}
	public static class NodeStructureChangedRunnable implements Runnable {
		private DefaultTreeModel _model;
		private TreeNode _node;
		public NodeStructureChangedRunnable(DefaultTreeModel model, TreeNode node) {
			_model = model;
			_node = node;
		}
		public void run() {
			_model.nodeStructureChanged(_node);
		}
	}
	
	/**
	 * All status handling holds the lock on pn. An unchanged status returns early and skips every
	 * update, including the final nodeChanged. A null status throws.
	 */
	public void setPlaceStatus(PlaceNode pn, String status) {
		synchronized (pn) {
			String oldStatus = pn._serverInfo.getStatus();
			if (status.equals(oldStatus)) return;
			pn._serverInfo.setStatus(status);
			if (status.equals("up")) {
				_tryingPlaceIconsThread.removePlaceNode(pn);
				pn.setIcon(_upPlaceIcon);
				// Only an empty node gets the placeholder, so a place whose children survived
				// keeps them without a duplicate "Loading" entry.
				if (pn.getChildCount() == 0) {
					try {
						// This waits for the event thread, so the "Loading" child exists before
						// the selection event is reposted. invokeAndWait throws an Error when
						// called on the event dispatch thread, so this method must be called from
						// another thread.
						javax.swing.SwingUtilities.invokeAndWait(
							new InsertNodeRunnable(
									_placesViewModel, 
									new LoadingNode(_placesViewModel), 
									pn,
									0));
					} catch (Exception xcp) {
						xcp.printStackTrace();
					}
					// If the changed node is what the visible tree or thumb table shows as
					// selected, the selection is reposted so that view refreshes.
					if (_folderBrowserWnd != null) {
						Component c = _folderBrowserWnd.getComponentShowing();
						if (c instanceof FBTree || c instanceof FBThumbTable ) {
							ViewNode selNode;
							if (c instanceof FBTree) {
								selNode = (ViewNode) ((FBTree) c).getLastSelectedPathComponent();
							} else {
								selNode = ((FBThumbTable) c).getSelectedViewNode();
							}
							if (pn == selNode) {
								postViewNodeSelectionEvt (pn);
							}							
						}
					}
				}
				Enumeration homeFolders = _homeFoldersRoot.children();
				while (homeFolders.hasMoreElements()) {
					ViewNode vn = (ViewNode) homeFolders.nextElement();
					if (vn instanceof HomeFolderNode) {
						HomeFolderNode node = (HomeFolderNode) vn;
						if (node._serverId.equals(new ObjectId(pn._serverInfo.getServerId()))) {
							try {
								// A null resource info means the server went down earlier, which
								// cleared it, so the home folder is initialised again. Otherwise
								// it is just re-enabled.
								if (node._resourceInfo == null) {
									initHomeFolderNode(node, (ProgressReporter) null, false);
								} else {
									node.setEnabled(true);
									SwingUtilities.invokeLater(new NodeChangedRunnable(_homeFoldersModel, node));
								}
								if (_folderBrowserWnd != null) {
									Component c = _folderBrowserWnd.getComponentShowing();
									if (c instanceof FBTree || c instanceof FBThumbTable ) {
										ViewNode selNode;
										if (c instanceof FBTree) {
											selNode = (ViewNode) ((FBTree) c).getLastSelectedPathComponent();
										} else {
											selNode = ((FBThumbTable) c).getSelectedViewNode();
										}
										if (node == selNode) {
											postViewNodeSelectionEvt (node);
										}	
									}
								} 										
							} catch (Exception xcp) {
								System.err.println("Problem getting RI for home folder " + node.getLabel());
								xcp.printStackTrace();
							}
						}
					}
				}		
				UserInfo ui = UserInfo.getUserInfo(_cmapSettings);
				// The cloud folder check runs only for a user with a non-empty email, and only
				// when this server is the cloud server.
				if (ui.getEmail() != null && ui.getEmail().length() > 0
				&& getCloudServerId() != null && pn._serverInfo.getServerId().equals(getCloudServerId().toString()))
					checkIfCloudFolderExists(ui.getEmail(), ui.getPassword());
				} 
			else if (status.equals("trying"))  {
				// A "trying" report never overrides "up": the status already written above is put
				// back and the method returns before the final nodeChanged, so the icon and the
				// spinner thread stay untouched.
				if (oldStatus.equals("up")) {
					pn._serverInfo.setStatus(oldStatus);
					return;
				}
				pn.setIcon(_tryingPlaceIcon1);		
				_tryingPlaceIconsThread.addPlaceNode(pn);
			} else if (status.equals("havent_tried")) {
				pn.setIcon(_haventTriedPlaceIcon);
			} else if (status.equals("down") || status.equals("unknown")) {
				// Down and unknown places lose their children and their map entries. The map keys
				// are the cached server id string followed directly by the resource id string.
				removeChildrenFromNode (pn, 3);
				if (pn._placeInfo != null) {
					ResourceInfo ri = pn._placeInfo.getRootFolderInfo();
					_folderIdToNodeId.remove(ri.getCachedServerId().toString() + 
						ri.getResourceId().toString());
					_resourceIdToNodeId.remove(ri.getCachedServerId().toString() + 
						ri.getResourceId().toString());
					pn.clearPlaceInfo();
					pn.setExpanded(false);
				}
				_tryingPlaceIconsThread.removePlaceNode(pn);
				// Windows whose tree is rooted at this place are only collected here and destroyed
				// after the scan. If destroyWnd removes from _folderBrowserWnds, destroying inside
				// this loop would break the iterator. Other trees merely lose pn from their
				// selection.
				Iterator fbWnds = _folderBrowserWnds.iterator();
				Vector wndsToDestroy = new Vector();
				while (fbWnds.hasNext()) {
					FolderBrowserWnd fbWnd = (FolderBrowserWnd) fbWnds.next();
					Vector trees = fbWnd.getTrees(3);
					Iterator treesIt = trees.iterator();
					while (treesIt.hasNext()) {
						JTree t = (JTree) treesIt.next();
						if (((DefaultTreeModel) t.getModel()).getRoot().equals(pn)) {
							wndsToDestroy.addElement(fbWnd);
						} else {
							TreePath[] paths = t.getSelectionPaths();
							if (paths != null) {
								for (int i = 0; i < paths.length; i++) {
									if (paths[i].getLastPathComponent().equals(pn)) {
										t.removeSelectionPath(paths[i]);
									}
								}
							}
						}
					}
				}
				fbWnds = wndsToDestroy.iterator();
				while (fbWnds.hasNext()) {
					try {
						_core.destroyWnd((FolderBrowserWnd) fbWnds.next());
					} catch (Exception xcp) {
						xcp.printStackTrace();
					}
				}	
				if (status.equals("down")) {
					pn.setIcon(_downPlaceIcon);
				} else {
					pn.setIcon(_unknownPlaceIcon);
				}
				Enumeration homeFolders = _homeFoldersRoot.children();
				while (homeFolders.hasMoreElements()) {
					ViewNode vn = (ViewNode) homeFolders.nextElement();
					if (vn instanceof HomeFolderNode){
						HomeFolderNode node = (HomeFolderNode) vn;					
						if (node._serverId.equals(new ObjectId(pn._serverInfo.getServerId()))) {
							node.setEnabled (false);	
							node._resourceInfo = null;	
							FolderNode peerNode = node.getFolderNodePeer();									
							if (peerNode != null) {	
								peerNode.removeAllChildren();
								peerNode.setExpanded(false);
								try {
									node.setFolderNodePeer(null);
									SwingUtilities.invokeAndWait(new NodeStructureChangedRunnable(_homeFoldersModel, node));
									
									// The detached peer folder gets a "Loading" placeholder again
									// if it had content, so it can still be expanded later.
									if (peerNode.getResourceInfo().getResourceSize() > 0) {
										peerNode.add(new LoadingNode(_placesViewModel, peerNode.getId()));
										SwingUtilities.invokeLater(
											new NodeStructureChangedRunnable(_placesViewModel, peerNode));
									}
								} catch (Exception ie) {
									ie.printStackTrace();
								}														
							} else {
								SwingUtilities.invokeLater(new NodeChangedRunnable(_homeFoldersModel, node));
							}
							if (_folderBrowserWnd != null) {
								Component c = _folderBrowserWnd.getComponentShowing();
								if (c instanceof FBTree || c instanceof FBThumbTable ) {
									ViewNode selNode;
									if (c instanceof FBTree) {
										selNode = (ViewNode) ((FBTree) c).getLastSelectedPathComponent();
									} else {
										selNode = ((FBThumbTable) c).getSelectedViewNode();
									}
									if (node == selNode) {
										postViewNodeSelectionEvt (node);
									}	
								}
							}
							// Only the first home folder matching this server is reset on the way
							// down, while the "up" branch handles every match.
							break;
						}
					}
				}
			}
		}
		// This runs after the lock is released, for every status change that was accepted.
		SwingUtilities.invokeLater(new NodeChangedRunnable(_placesViewModel, pn));
	}
		
	public void handleServerChangedEvt(BaseEvt evt) throws Exception {
		ServerChangedEvt sce = (ServerChangedEvt) evt;
		// Only "cmapV3" events with an empty filter are handled. The node is looked up by the old
		// server id.
		if (! sce._serviceType.equals("cmapV3")) return;
		if (! sce._filter.equals("")) return;
		
		checkInitCloudServerId (sce._newServerInfo);
		PlaceNode pn = getPlaceNode (sce._oldServerInfo.getServerId());
		if (pn == null) {
			System.out.println("FolderBrowserMod.handleServerChangedEvt: "
				+ "no PlaceNode found for serverId " + sce._oldServerInfo.getServerId());
			return;
		}
		setServerInfo (pn, sce._newServerInfo);
	}
	
	private void setServerInfo (PlaceNode pn, ServerInfo sInfo) {
		synchronized (pn) {
			// The new status goes through the old node first, and its resulting status is then
			// copied into sInfo. Because "trying" is refused while "up", the node can keep "up"
			// even when sInfo said "trying".
			setPlaceStatus(pn, sInfo.getStatus());
			String oldServerId = pn._serverInfo.getServerId();
			sInfo.setStatus (pn._serverInfo.getStatus());
			pn._serverInfo = sInfo;
			// If the id and the name are the same, the node is updated in place. A rename removes
			// the node and adds it again. A new server id replaces the node with a fresh PlaceNode
			// under a new ObjectId.
			if (oldServerId.equals(sInfo.getServerId())) {
				if (pn._label.equals(sInfo.getServerName())) {
					if (pn._placeInfo != null) {
						pn._placeInfo = new PlaceInfo (
							sInfo, pn._placeInfo.getRootFolderInfo());
					}
					SwingUtilities.invokeLater(new NodeChangedRunnable(_placesViewModel, pn));
				} else {
					// have to move it
					removeViewNode (pn.getId(), 3);
					pn._label = sInfo.getServerName();
					pn._placeInfo = null;
					addViewNode (pn, 3);
				}
			} else {
				// have to delete it and start over
				removeViewNode (pn.getId(), 3);
				pn = new PlaceNode (
					sInfo, _haventTriedPlaceIcon, new ObjectId());
				String newStatus = pn._serverInfo.getStatus();
				// Starting from "havent_tried" makes the following setPlaceStatus see a change and
				// run the full transition for the fresh node, unless the new status is
				// "havent_tried" itself, whose icon the constructor already set.
				pn._serverInfo.setStatus("havent_tried");
				addViewNode (pn, 3);
				setPlaceStatus(pn, newStatus);
			}
		}
	}
	
	public void handleServerStateChangedEvt(BaseEvt evt) throws Exception {
		System.err.println(
			"*********\n" 
			+ " *********\n" 
			+ " handleServerStateChangedEvt!!!");
	} 
	
	public void handleServerRemovedEvt(BaseEvt evt) throws Exception {
		ServerRemovedEvt sre = (ServerRemovedEvt) evt;
		if (! sre._serviceType.equals("cmapV3")) return;
		if (! sre._filter.equals("")) return;
		System.out.println("handleServerRemoved: " + sre._serverInfo.getServerName());
		PlaceNode pn = getPlaceNode(sre._serverInfo.getServerId());
		// Unlike a server change, a removal for an unknown server throws instead of returning.
		if (pn == null) {
			throw new NullPointerException (
				"no PlaceNode found for serverId " + sre._serverInfo.getServerId()); 
		}
		removeViewNode (pn.getId(), 3);
	}
	
	public void handleCopyViewNodesEvt (BaseEvt evt) throws Exception {
		CopyViewNodesEvt cvne = (CopyViewNodesEvt) evt;
		Vector nodeIds = cvne._nodeIds;
		ObjectId parentId = cvne._parentId;
		boolean isMove = cvne._isMove;
		Hashtable successfullyCopiedRIs = new Hashtable();
		CoreProgressDialog dlg = null;
		CopyViewNodesRepEvt repEvt;
		try {
			ViewNode newParent = null;
			ResourceInfo parentRI = cvne._parentRI;
			Vector folderIdPath = null;
			String parentPath = "";
			if (parentId != null) {
				newParent = getViewNode(parentId);
				if (newParent == null) {
					throw new NullPointerException("FBMod::handleCopyViewNodesEvt:newParent");
				}
				if (newParent instanceof FolderNode) {
					parentRI = ((FolderNode) newParent)._resourceInfo;
					// Folders not on the local cached server skip the tree root, so the path
					// begins at the place label. For example, the path [root, Place, A, B] gives
					// "Place//A/B/" with '/' as separator, since a second separator follows the
					// first component.
					int start = 0;
					if (! parentRI.getCachedServerId().equals(
					_localRootResourceInfo.getCachedServerId())) {
						start = 1;
					}
					TreeNode[] nodes = newParent.getPath();
					for (int i=start; i<nodes.length; i++) {
						ViewNode node = (ViewNode) nodes[i];
						parentPath += ((ViewNode) nodes[i]).getLabel()+File.separator;
						if (i == start) {
							parentPath += File.separator;
						}
					}
				} else if (newParent instanceof PlaceNode) {
					PlaceInfo pi = 
						getPlaceInfoNoXcp (((PlaceNode) newParent), null);
					if (pi == null) return;
					parentRI = pi.getRootFolderInfo();
					parentPath = newParent.getLabel() + File.separator + File.separator;
				} else if (newParent.getId().equals (_rootNodeMyView.getId())) {
					parentRI = _localRootResourceInfo;
					parentPath = newParent.getLabel() + File.separator + File.separator;
				} else {
					throw new NullPointerException("FBMod::handleCopyViewNodesEvt:parentRI");
				}
			} else {
				// no parent node given: build the path from the parent resource info
				Vector folderPath = _folderFetcher.getParentResourceInfos (
					parentRI.getCachedServerId(), null, parentRI.getResourceId());							
				folderIdPath = new Vector(folderPath.size());
				if (folderPath.size() > 0) {		
					Iterator it = folderPath.iterator();
					// The first parent resource info is skipped, so folderIdPath holds only the
					// folders below it.
					it.next();
					while (it.hasNext()) {
						Object o = it.next();
						if (o instanceof ResourceInfo) {
							folderIdPath.addElement(((ResourceInfo) o).getResourceId());
						}
					}
				}	
				parentPath = FolderFetcher.getRIPathStr(folderPath, false);
			}
			Vector viewNodes = new Vector();
			for (int i=0; i<nodeIds.size(); i++) {
				ViewNode vn = getViewNode((ObjectId) nodeIds.elementAt(i));
				ObjectId folderId = null;
				boolean isFolder= false;
				if (vn instanceof FolderNode) {
					folderId = ((FolderNode) vn).getResourceInfo().getResourceId();
					isFolder = true;
				} else if (vn instanceof ResourceNode) {
					folderId = ((ResourceNode) vn).getResourceInfo().getCachedProjectId();
				} else {
					throw new IllegalArgumentException("source node of type "
						+ vn.getClass().toString() + " not expected");
				}
				// A node is rejected when the destination lies inside it, or when a move would put
				// it back under its current parent. Without a parent node, the folder id path from
				// the parent resource infos is used instead. For a move, one rejected node cancels
				// the whole batch, while a copy only skips that node.
				if (newParent!= null 
				&& (vn.isNodeDescendant(newParent) || (isMove && vn.getParentId().equals(newParent.getId()))) 
				|| (folderIdPath != null && 
					(  (isFolder && folderIdPath.contains(folderId)) || (isMove && folderId.equals(parentRI.getResourceId())) ))
					) {
					System.out.println(
						"FBMod::handleCopyViewNodesEvt:"
						+ "source node is descendant or direct parent of destination");
					if (isMove) {
						viewNodes.clear();
						break;
					}	
				} else {
					viewNodes.addElement(vn);
				}
			}	
			System.out.println("Viewnodes.size = " + viewNodes.size());
			removeDescendants (viewNodes);
			System.out.println("Viewnodes.size = " + viewNodes.size());
			// The progress dialog is created only when nodes remain after filtering. The reply
			// then carries the keys of the copied resource infos, or an empty set if nothing was
			// copied.
			if (viewNodes.size() > 0) {
				Object[] args = { parentPath };
				String title;
				if (isMove) {
					title = _i18N.getString("moveNodes");
				} else {
					title = _i18N.getString("copyNodes");
				}
				dlg = new CoreProgressDialog(
					title, "", "", 1,
					_folderBrowserWnd, true, 2, 3);
				dlg.showDialog(1, true, 1);
				if (isMove) {
					successfullyCopiedRIs = 
						_fbHelper.moveNodes (viewNodes, parentRI, parentPath, cvne._copyPerms, dlg);
				} else {
					successfullyCopiedRIs = 
						_fbHelper.copyNodes (viewNodes, parentRI, parentPath, cvne._copyPerms, dlg, false);
				}
			}
			repEvt = new CopyViewNodesRepEvt (_thisModule, successfullyCopiedRIs.keySet());
		} catch (Exception xcp) {
			xcp.printStackTrace();
			repEvt = new CopyViewNodesRepEvt(_thisModule, xcp);
		} finally {
			// The dialog is disposed on every path, and the reply, which may carry the exception,
			// is sent after it.
			if (dlg != null) {
				dlg.dispose();
			}
		}
		cvne.reply(repEvt);
	}
	
	public void handleGetViewNodeEvt (BaseEvt evt) throws Exception {
		GetViewNodeEvt gvne = (GetViewNodeEvt) evt;
		if (gvne._viewNodeId == null) {
			throw new NullPointerException("FBMod::handleGetViewNodeEvt:viewNodeId");
		}
		ViewNode vn = getViewNode(gvne._viewNodeId);
		GetViewNodeRepEvt repEvt = new GetViewNodeRepEvt (_thisModule, vn);
		gvne.reply(repEvt);
	}
	
	public void handleGetSelectedViewNodeEvt (BaseEvt evt) throws Exception {
		GetSelectedViewNodeEvt getSelectedViewNodeEvt = (GetSelectedViewNodeEvt) evt;
		GetSelectedViewNodeRepEvt repEvt;
		// There are three reply forms: nothing selected, a server selected, or a resource with its
		// local flag. For a selected server without a resource, the root folder info is used when
		// it can be fetched, and otherwise stays null.
		if (_selectedNodeInfo == null) {
			repEvt = new GetSelectedViewNodeRepEvt (_thisModule);
		} else if (_selectedNodeInfo._serverInfo != null) {	
			ResourceInfo ri = _selectedNodeInfo._resourceInfo;
			ServerInfo si = _selectedNodeInfo._serverInfo;
			if (ri == null) {
				PlaceNode pn = getPlaceNode(si.getServerId());
				if (pn != null) {
					PlaceInfo pi = getPlaceInfoNoXcp (pn, null, false);
					if (pi != null) {
						ri = pi.getRootFolderInfo();
					}
				}
			}
			repEvt = new GetSelectedViewNodeRepEvt (_thisModule, si, ri);
		} else {
			repEvt = new GetSelectedViewNodeRepEvt (
				_thisModule, _selectedNodeInfo._resourceInfo, _selectedNodeInfo._isLocal);
		}
		getSelectedViewNodeEvt.reply(repEvt);
	}
}
