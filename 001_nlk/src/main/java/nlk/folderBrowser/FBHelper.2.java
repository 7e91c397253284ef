package nlk.folderBrowser;

import core.base.Core;
import core.exception.InvalidNodeXcp;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ProgressReporter;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import nlk.base.AliasResource;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ProjectACL;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.event.folderBrowser.NewFolderBrowserWndEvt;
import nlk.event.folderBrowser.NewFolderBrowserWndRepEvt;
import nlk.event.resourceManager.GetProjectACLEvt;
import nlk.event.resourceManager.GetProjectACLRepEvt;
import nlk.event.resourceManager.GetThumbnailsEvt;
import nlk.event.resourceManager.GetThumbnailsRepEvt;
import nlk.event.resourceManager.SetProjectAclInfoEvt;
import nlk.event.resourceManager.SetProjectAclInfoRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.util.ACLXcpHelper;
import nlk.util.CopyDelete;
import nlk.util.FolderFetcher;
import nlk.util.Mapper;

public class FBHelper 
{
	protected Core				_core;
	protected FolderBrowserMod	_folderBrowserMod;
	private FolderFetcher		_folderFetcher;

	private ResourceInfo		_localRootResourceInfo;

	private static I18N         _i18N;

	protected void handleResourceInfoChanged(ViewNode vn, ResourceInfo ri,
			boolean copyThumbnail) {
		// determine if look of node will change: create appropriate event
		// view 1: local view, view 3: places view
		int view;
		// Info from the local root's server goes to view 1, everything else to view 3;
		// setLocalInfo must have been called before this runs.
		if (ri.getCachedServerId().equals(
				this._localRootResourceInfo.getCachedServerId()))
			view = 1;
		else
			view = 3;
		boolean sortOrderChanged = false;
		// Defaults to true so a node that is neither folder nor resource always gets a
		// node-changed event.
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
				// Only checked when the sort order is unchanged; a sort-order change already
				// forces the repaint.
				appearanceChanged = !oldRI.getResourceMIMETypeRef().equals(
						ri.getResourceMIMETypeRef());
			}
		} else if (vn instanceof ResourceNode) {
			ResourceInfo oldRI = ((ResourceNode) vn).getResourceInfo();
			// if the mime type differs or if the
			// ResourceInfo.ResourceOtherTypeInfo Object differs, or if the
			// icon changed, the nodes appearance will also change
			boolean mimeTypeChanged = !oldRI.getResourceMIMETypeRef().equals(
					ri.getResourceMIMETypeRef());
			boolean otherInfoChanged = false;
			// Null-safe comparison: a change from null to a value, or the reverse, counts as
			// changed.
			if (oldRI.getResourceOtherTypeInfo() != null) {
				if (!oldRI.getResourceOtherTypeInfo().equals(
						ri.getResourceOtherTypeInfo()))
					otherInfoChanged = true;
			} else if (ri.getResourceOtherTypeInfo() != null)
				otherInfoChanged = true;

			// preserve the old thumbnail if requested
			if (copyThumbnail && oldRI.getThumbnail() != null)
				ri.setThumbnail(oldRI.getThumbnail());

			sortOrderChanged = !oldRI.getResourceName().equals(ri.getResourceName())
				|| !oldRI.getResourceMIMETypeRef().equals(ri.getResourceMIMETypeRef())
				|| !oldRI.getTimeResourceModifiedRef().equals(ri.getTimeResourceModifiedRef());

			// Reference comparison: a new thumbnail object with identical content still counts as
			// changed.
			boolean thumbnailChanged = (oldRI.getThumbnail() != ri.getThumbnail());
			appearanceChanged = mimeTypeChanged || otherInfoChanged || thumbnailChanged;
			// check whether this resource info has a (newly added) rootMap KMRef
			if (!appearanceChanged) {
				// Only the appearance or disappearance of rootMapKMRef matters; a change of its
				// value alone does not trigger a repaint.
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

		// Selection and expansion must be captured before the structure-changed event, because
		// that event makes the tree collapse and drop selection below the refreshed node.
		if (sortOrderChanged) {
			// prepare to expand and set selected paths
			Iterator it = this._folderBrowserMod._folderBrowserWnds.iterator();
			while (it.hasNext()) {
				FolderBrowserWnd wnd = (FolderBrowserWnd) it.next();
				System.out.println("wnd title = " + wnd.getTitle());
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
					// When the changed node is the tree root it has no parent path, so expansion
					// is read from the node itself; otherwise from its parent, whose children are
					// the ones being re-sorted.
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
				// invokeAndWait throws an Error on the event dispatch thread, so this method must
				// be called from another thread whenever the sort order changes. Waiting here
				// ensures the structure refresh completes before paths are restored.
				SwingUtilities.invokeAndWait(r);
			} catch (Exception xcp) {
				xcp.printStackTrace();
			}
		}

		// update ResourceInfo of selected node info
		if (_folderBrowserMod._selectedNodeInfo != null
				&& _folderBrowserMod._selectedNodeInfo._viewNodeId.equals(vn
						.getId())) {
			// Keeps the cached selected-node info in step with the node just updated.
			_folderBrowserMod._selectedNodeInfo._resourceInfo = ri;
		}

		if (sortOrderChanged) {
			// do expand paths and set selection paths
			// on expandAndSelectPathsRunnable
			try {
				SwingUtilities.invokeAndWait(
						new ExpandAndSelectPathsRunnable(expandedPaths, selectionPaths));
			} catch (Exception xcp) {
				xcp.printStackTrace();
			}
		}

		// create event for ChangedNodes, if appearance changed or sortorder changed
		if (appearanceChanged || sortOrderChanged) {
			Runnable r = null;
			if (view == 1)
				r = new FolderBrowserMod.NodeChangedRunnable(
					(DefaultTreeModel) _folderBrowserMod._myViewTreeModels.elementAt(0),
					vn);
			else
				r = new FolderBrowserMod.NodeChangedRunnable(_folderBrowserMod._placesViewModel, vn);
			
			// The node repaint is queued, and this method returns without waiting for it.
			SwingUtilities.invokeLater(r);
		}
	}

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
				// Each stored Enumeration is consumed here, so a runnable restores the expansion
				// state only once.
				Enumeration e = (Enumeration) _expandedPaths.get(t);
				while (e.hasMoreElements())
					t.expandPath((TreePath) e.nextElement());
			}

			// ...then set selection paths
			it = _selectionPaths.keySet().iterator();
			while (it.hasNext()) {
				JTree t = (JTree) it.next();
				TreePath[] sPaths = (TreePath[]) _selectionPaths.get(t);
				for (int i = 0; i < sPaths.length; i++)
					System.out.println("setting selection path: " + sPaths[i]);
				t.setSelectionPaths(sPaths);
			}
		}
	}

	protected void setLocalInfo(ResourceInfo localRootResourceInfo) {
		// The local root info is mandatory, because every view decision compares against its
		// server id.
		if (localRootResourceInfo == null)
			throw new NullPointerException("localRootResourceInfo");

		this._localRootResourceInfo = localRootResourceInfo;
	}

	protected ResourceInfo getLocalInfo() {
		return this._localRootResourceInfo;
	}

	protected ProjectACL getProjectACL(ObjectId serverId, ObjectId folderId,
			String account, String password, CoreProgressDialog dlg)
			throws ResioXcp {
		GetProjectACLRepEvt repEvt;
		try {
			// post GetProjectACLEvt
			GetProjectACLEvt getProjectACLEvt = new GetProjectACLEvt(
					_folderBrowserMod, serverId, folderId, account, password,
					dlg);
			// Blocks until the single expected reply arrives. A failure while posting or waiting
			// is printed and yields null; an exception carried in the reply is rethrown to the
			// caller.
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

		if (repEvt._exception != null)
			throw repEvt._exception;

		return repEvt._projectACL;
	}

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

	protected void setProjectAclInfo(ProjectAclInfo projectAclInfo,
			ObjectId serverId, ObjectId folderId, String account,
			String password, CoreProgressDialog dlg) throws ResioXcp {
		SetProjectAclInfoRepEvt repEvt;
		try {
			// post SetProjectAclInfoEvt
			SetProjectAclInfoEvt setProjectAclInfoEvt = new SetProjectAclInfoEvt(
					_folderBrowserMod, projectAclInfo, serverId, folderId,
					account, password, dlg);
			// Same round trip as getProjectACL, except that a posting failure returns silently
			// without any result.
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
				try {
					placeNode.wait();
				} catch (Exception xcp) {
					xcp.printStackTrace();
				}
				return;
			} else if (placeNode.isExpanded())
				return;
			else {
				placeNode.setLoading(true);
				placeNode.setExpanded(true);
			}
		}

		// first: get the place's root resource info
		startLoadingNode(placeNode);

		try {
			PlaceInfo pi = this._folderBrowserMod.getPlaceInfo(placeNode,
					allowCancel);

			ResourceInfo resourceInfo = pi.getRootFolderInfo();

			// second: get the TOC and remove the loading node
			long startTime = System.currentTimeMillis();
			ACLXcpHelper aclHelper;
			if (allowCancel)
				aclHelper = new ACLXcpHelper(_i18N.getString(
						"readPermForFolder", new String[] {
								placeNode.getLabel() }));
			else
				aclHelper = new ACLXcpHelper(false);
			// The table of contents is always fetched with guest credentials.
			Vector folderTOC = _folderFetcher.getFolderTOC(resourceInfo
					.getCachedServerId(),
					resourceInfo.getResourceId(), "guest", "guest", null,
					aclHelper);

			long endTime = System.currentTimeMillis();
			System.out.println("Time to get TOC:" + (endTime - startTime));
			updateFolder(folderTOC, placeNode._id, 3);
			removeLoadingNode(placeNode, 3);
			// loading finished; wake up waiting open requests
			synchronized (placeNode) {
				placeNode.setLoading(false);
				placeNode.notifyAll();
			}

		} catch (Exception xcp) {
			// stop the loading node; close associated places folder
			// browser windows and exit
			try {
				// showException may throw when the user picks a dialog button; the exception is
				// swallowed so the cleanup below still runs.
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
				// Both flags are cleared after a failure so that a later open can retry; waiting
				// callers are woken.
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
			HomeFolderNode homeNode = (HomeFolderNode) folderNode;
			// A home folder without resource info is only initialized here and not opened in this
			// call; otherwise its peer folder node is opened, and the flags and locking apply to
			// that peer.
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

		startLoadingNode(folderNode);

		// get resource info
		ResourceInfo resourceInfo = folderNode._resourceInfo;

		// determine the view: 1 for local folders, 3 otherwise
		int view;
		// A folder without resource info is placed in view 3.
		if (resourceInfo == null
				|| !resourceInfo.getCachedServerId().equals(
						this._localRootResourceInfo.getCachedServerId())) {
			view = 3;
		} else {
			view = 1;
		}

		// then open folder
		CoreProgressDialog progressDialog = null;
		ACLXcpHelper aclHelper;
		if (allowCancel) {
			String[] args = { folderNode.getLabel() }; //$NON-NLS-1$
			aclHelper = new ACLXcpHelper(_i18N.getString(
					"readPermForFolder", args)); //$NON-NLS-1$
		}
		else
			aclHelper = new ACLXcpHelper(false);
		try {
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

			// On failure the loading node is removed when the folder's size is zero or less, and
			// otherwise only stopped.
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
				folderNode.setExpanded(false);
				folderNode.setLoading(false);
				folderNode.notifyAll();
			}
		}
	}

	protected void openResource(ResourceNode resourceNode) {
		/*
		 * If the resource is a shortcut to a project, start a new folder
		 * browser window on that project. Otherwise, open the resource itself.
		 */

		System.out.println("resourceNode: "+resourceNode);
		System.out.println("resourceInfo: "+resourceNode._resourceInfo);
		System.out.println("target mimeType: "+resourceNode._resourceInfo.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY));
		
		// A project alias opens a new folder browser window instead of the resource. The second
		// check expects an alias to carry its target MIME type under ALIAS_TARGET_MIMETYPE_KEY.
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
				
				// An exception in the reply is rethrown so that the same error dialog is shown as
				// for a local failure.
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
		_folderFetcher.openResource(resourceName, serverId, folderId, resourceId, _folderBrowserMod._folderBrowserWnd);
	}

	protected File getFileRef(ObjectId viewNodeId, boolean createTempFile)
			throws Exception {
		return this.getFileRef(viewNodeId, createTempFile, ""); //$NON-NLS-1$
	}
	
	/**
	 * Falls back to the working directory when java.io.tmpdir is unset, and always returns a
	 * trailing separator so callers can append names directly; for example /tmp becomes /tmp/.
	 */
	public static String getTempDir() {
		String tempDir = System.getProperty("java.io.tmpdir", "."); //$NON-NLS-1$
		if (!tempDir.endsWith(java.io.File.separator)) 
		    tempDir += java.io.File.separator;
		return tempDir;
	}

	/**
	 * Resolves name against baseDir and rejects any result whose canonical path leaves it; for
	 * example a baseDir of /tmp/ and a name of ../etc/x resolve to /etc/x and throw IOException.
	 * The separator appended to basePath keeps a sibling such as /tmpx/ from passing the prefix
	 * test.
	 */
	private static File fileInDir(String baseDir, String name) throws IOException {
		String basePath = new File(baseDir).getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		// Plain concatenation, so baseDir must already end with a separator, which getTempDir
		// guarantees.
		File file = new File(baseDir + name);
		if (!file.getCanonicalPath().startsWith(basePath))
			throw new IOException("FBHelper::getFileRef:path outside of temp directory: " + name);
		return file;
	}

	protected File getFileRef(ObjectId viewNodeId, boolean createTempFile, String path)
			throws Exception {

		String tempDir = getTempDir();
                                         
		ViewNode vn = this.getViewNode(viewNodeId);
		URL urlToResource = this.getURLToResource(viewNodeId);
		String urlFilename = urlToResource.getFile();

		// Only the http protocol counts as remote; every other URL is treated as a local file
		// named by its file part.
		if (urlToResource.getProtocol().equals("http")) { // remote resource
			// vn may be either
			if (vn instanceof ResourceNode) {
				ResourceInfo ri = ((ResourceNode) vn)._resourceInfo;
				String filename = ri.getResourceName() + Mapper.getFileExtension(ri.getResourceMIMETypeRef());
				ResourceReader reader = this.getResourceReader(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(), null);
				String tempFilename = tempDir + path + filename;
				// The containment check runs before readResource, so nothing is written for a name
				// that escapes the temp directory.
				File file = fileInDir(tempDir, path + filename);
				reader.readResource(tempFilename);
				file.deleteOnExit();
				return file;
			} else if (vn instanceof FolderNode) {
				// traverse children and call ourselves
				
				path += vn.getLabel()+File.separator;
				File file = fileInDir(tempDir, path);
				// mkdir fails if the directory already exists or its parent is missing; the
				// children are then not visited and an IOException is thrown.
				boolean successful = file.mkdir();
				if (successful) {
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
			File file = new File(urlFilename);
			// With createTempFile the local file is copied into the temp directory under its own
			// name; otherwise the original file itself is returned.
			if (createTempFile) {
				File tempFile = fileInDir(tempDir, file.getName());
				CopyDelete.copyFile(file, tempFile, true, null);
				tempFile.deleteOnExit();
				return tempFile;
			} else
				return file;
		}
	}
}
