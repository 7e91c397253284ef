package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.Component;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.security.Principal;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import nlk.acl.gui.ACLDialog;
import nlk.acl.xml.XmlProfileHelper;
import nlk.base.AccountPassword;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.event.resourceManager.GetDefaultProjectAclInfoEvt;
import nlk.event.resourceManager.GetDefaultProjectAclInfoRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.EditLinkDialog;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;

public class FolderBrowserMod implements core.base.Module {

    private Core _core;
    private FolderBrowserMod _thisModule;

    ///// NLK SECTION
    public static class InsertNodeRunnable implements Runnable {

        private DefaultTreeModel _model;
        private DefaultMutableTreeNode _node;
        private DefaultMutableTreeNode _parent;
        private int _index;

        public InsertNodeRunnable(DefaultTreeModel model, DefaultMutableTreeNode node,
                                  DefaultMutableTreeNode parent, int index) {
            _model = model;
            _node = node;
            _parent = parent;
            _index = index;
        }

        public void run() {
            // The insert runs on the event thread but locks the tree root, so code that
            // synchronizes on the same root object cannot see the tree while a child is being
            // added.
            synchronized(_parent.getRoot()) {
                _model.insertNodeInto(_node, _parent, _index);
            }
        }

    } // InsertNodeRunnable

    protected FBHelper _fbHelper = null;
    protected FolderBrowserWnd _folderBrowserWnd;
    protected SelectedNodeInfo _selectedNodeInfo;
    private I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");
    protected SortableTreeModel _myViewModel;
    protected SortableTreeModel _placesViewModel;
    protected ViewNode _rootNodeMyView;
    /**
     * Static, so every instance of this module shares one private clipboard, kept apart from the
     * system clipboard.
     */
    private static final Clipboard _clipboard = new Clipboard("ViewNodes");
    private boolean _isCut = false;
    private boolean _enablePaste = false;
    private boolean _enablePasteFavorites = false;
    private boolean _enablePasteMyPlaces = false;
    private FolderFetcher _folderFetcher;
    private CMapSettings _cmapSettings;

    /* Data for favorites */
    private DefaultTreeModel _favoritesTreeModel;

    // Tree model for My Places; leaves out place nodes of servers that are not preferred
    public static class MyPlacesTreeModel extends SortableTreeModel {

        public MyPlacesTreeModel(TreeNode root, int sortBy) {
            super(root, sortBy);
        }

        /**
         * Place nodes of servers that are not preferred are dropped before sorting, so My Places
         * never shows them. Removal goes through the iterator, which avoids a
         * ConcurrentModificationException.
         */
        protected void sortNodes(Vector nodes) {
            Iterator it = nodes.iterator();
            while (it.hasNext()) {
                TreeNode node = (TreeNode) it.next();
                if (node instanceof PlaceNode && !((PlaceNode) node).getServerInfo().isPreferred()) {
                    it.remove();
                }
            }
            super.sortNodes(nodes);
        }

    } // MyPlacesTreeModel

    /**
     * Handles a "New Folder" event.
     */
    public void handleNewFolder(BaseEvt evt) throws Exception {
        // Are we dealing with favorites?
        if (_folderBrowserWnd.getComponentShowing() instanceof FavoritesTree) {
            FavoritesTree t = (FavoritesTree) _folderBrowserWnd.getComponentShowing();
            FavoritesNode parent, node = (FavoritesNode) t.getLastSelectedPathComponent();
            // No node selected? Add folder to root then.
            if (node == null) {
                parent = (FavoritesNode) _favoritesTreeModel.getRoot();
            } else {
                // Selected node allows children? Add folder there; otherwise,
                // add folder to the node's parent.
                if (node.getAllowsChildren()) {
                    parent = node;
                } else {
                    parent = (FavoritesNode) node.getParent();
                }
            }

            // Determine default new folder name
            Enumeration children = parent.children();
            Vector     childNames = new Vector();
            while (children.hasMoreElements()) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) children.nextElement();
                if (child instanceof FavoritesFolderNode) {
                    childNames.addElement(((FavoritesFolderNode) child).getName());
                }
            }
            // The plain localized name is tried first, then the numbered form with 1, 2, 3, and so
            // on. If "new folder" and number 1 exist among the sibling folders, number 2 is used.
            // Only folder children are compared, so a link of the same name does not count.
            int    duplicates    = 0;
            String duplicateName = _i18N.getString("newFavoritesFolder");
            while (childNames.contains(duplicateName)) {
                duplicates++;
                String   dupStr          = "" + duplicates;
                Object[] args            = new Object[] {dupStr};
                duplicateName            = _i18N.getString("newFavoritesFolderNum", args);
            }
            FavoritesFolderNode newFolder = new FavoritesFolderNode(duplicateName);
            // invokeAndWait rather than invokeLater, so the new folder is already in the model
            // when editing starts on its path below; with an asynchronous insert the path could
            // point at a node the tree does not show yet.
            SwingUtilities.invokeAndWait(new InsertNodeRunnable(_favoritesTreeModel, newFolder, parent, newFolder.getInsertionIndex(parent)));
            t.startEditingAtPath(new TreePath(newFolder.getPath()));
        } else {
            UserInfo userInfo = UserInfo.getUserInfo(_cmapSettings);
            String creator = "";
            if (userInfo != null) {
                creator = userInfo.getName();
            }
            ViewNode vn = getViewNode(_selectedNodeInfo._viewNodeId);
            System.out.println("FBMod.handleNewFolder: selected node = " + (vn == null ? "null" : vn.getLabel()));

            CoreProgressDialog cpd = new CoreProgressDialog(_i18N.getString("newFolderTitle"), "",
                                                            null, 1,
                                                            _folderBrowserWnd, true);
            cpd.showDialog(0, true, 1);

            // A place node has only server info, so the place info is fetched before the resource
            // info is read below. A null result ends the command.
            if (_selectedNodeInfo._resourceInfo == null && _selectedNodeInfo._serverInfo != null) {
                // Only server info is available, so fetch the place info first
                cpd.updateUpperMessage(_i18N.getString("getPlaceInfoText",
                                                        new String[] { vn.getLabel() }));
                PlaceInfo pi = getPlaceInfoNoXcp((PlaceNode)vn, cpd);
                if (pi == null) return;
            }
            ObjectId serverId = _selectedNodeInfo._resourceInfo.getCachedServerId();
            ObjectId folderId;
            // A selected folder becomes the parent. For any other resource the new folder goes
            // into the project that holds it.
            if (_selectedNodeInfo._isFolder) {
                folderId = _selectedNodeInfo._resourceInfo.getResourceId();
            } else {
                folderId = _selectedNodeInfo._resourceInfo.getCachedProjectId();
            }

            // Get the default project acl info
            cpd.updateUpperMessage(_i18N.getString("getDefaultPermsText"));
            GetDefaultProjectAclInfoEvt evt2 = new GetDefaultProjectAclInfoEvt(_thisModule,
                                                                                serverId,
                                                                                folderId,
                                                                                "guest",
                                                                                "guest",
                                                                                null);
            // Posts one request and blocks until its single reply arrives. A timeout of -1 is
            // passed, so the shown code sets no time limit here.
            EventSynchronizer eventSync = new EventSynchronizer(_core, _thisModule);
            eventSync.addEventToPost(evt2);
            eventSync.addExpectedReplyEvent(new GetDefaultProjectAclInfoRepEvt());
            eventSync.setNrExpectedReplies(1);
            eventSync.setTimeout(-1);

            eventSync.go(0L, 17);
            GetDefaultProjectAclInfoRepEvt repEvt = (GetDefaultProjectAclInfoRepEvt) eventSync.getReplyEvent();
            // The progress dialog is disposed before the error is shown, so it does not stay open
            // behind the error window.
            if (repEvt._exception != null) {
                cpd.dispose();
                _fbHelper.showException(_i18N.getString("getDefaultPermsErrorTitle"),
                                        _i18N.getString("getDefaultPermsErrorText"),
                                        repEvt._exception, false);
                return;
            }

            ProjectAclInfo projectAclInfo = repEvt._defaultProjectAclInfo;

            // If the acl contains a dummy owner entry, replace it
            if (projectAclInfo.getPermissions().containsKey("dummy_owner")) {
                if (ACLDialog.supportsUserDirectory(serverId)) {
                    cpd.updateUpperMessage(_i18N.getString("getAdminPrincipalText"));
                    Principal p = getUserPrincipal(serverId);
                    if (p != null) {
                        Vector perms = projectAclInfo.getPermissionsForEntry("dummy_owner");
                        projectAclInfo.removeEntry("dummy_owner");
                        projectAclInfo.addEntry(p, perms);
                    } else {
                        // no principal; fall back to standard authentication if supported
                        if (ACLDialog.supportsStandardAuth(serverId)) {
                            projectAclInfo.replaceEntry("dummy_owner",
                                                        userInfo.getAccount(),
                                                        userInfo.getPassword());
                        }
                    }
                } else {
                    // no user directory
                    projectAclInfo.replaceEntry("dummy_owner",
                                                userInfo.getAccount(),
                                                userInfo.getPassword());
                }
            }
            cpd.dispose();
            FolderFetcher ff = new FolderFetcher(_core, _thisModule);
            // The folder id is passed twice, as both the resource and its project.
            ResourceReference parentRef = new ResourceReference(serverId, folderId, folderId);

            EditLinkDialog eld = new EditLinkDialog("", "x-nlk-project/x-binary", null, "", new Vector(), (String) null, (Date) null, (Date) null, 0L, ff, projectAclInfo, parentRef, false, _folderBrowserWnd);
            eld.setTitle(_i18N.getString("newFolder"));
            SysUtils.centerDialog(eld);

            // Only a name clash (code 26) sets the flag again, so the same dialog is shown once
            // more. Cancel, success or any other error ends the loop.
            boolean duplicateName = true; // force loop to run again and again until we get a nonduplicate name or the user cancels
            while (duplicateName) {
                duplicateName = false;
                if (eld.showDlg() == 1) {
                    EditLinkDialog.Properties props = eld.getInput();

                    // A new, empty ProjectAclInfo is passed as the first argument, with the ACL
                    // from the dialog as the second.
                    updateAccountManagerInfo(new ProjectAclInfo(), props._projectAclInfo);

                    // Now create the folder
                    cpd = new CoreProgressDialog(_i18N.getString("creatingFolderTitle"),
                                                 _i18N.getString("creatingFolderText", new String[] { props._resourceName }),
                                                 null, 1,
                                                 _folderBrowserWnd, true);
                    cpd.showDialog(0, true, 1);
                    try {
                        ResourceInfo folderRI = _fbHelper.createFolder(props._resourceName,
                                                                       props._description,
                                                                       props._keywords,
                                                                       props._resourceMIMEType.equals("x-nlk-project/x-nlk-knowledgemodel"),
                                                       serverId, folderId, props._projectAclInfo);
                        folderRI.setResourceOtherTypeInfo(props._resourceOtherTypeInfo);
                        cpd.dispose();
                        // Cache the admin
                        if (props._cacheAdmin) {
                            XmlProfileHelper xph = XmlProfileHelper.getXmlProfileHelper(PrivServer.getWorkingDirectory());
                            AccountPassword ap = props._projectAclInfo.getAccountPasswordForEntry(props._admin);
                            xph.addPrincipal(ap._account, ap._password, serverId);
                        }
                    } catch (ResioXcp xcp) {
                        cpd.dispose();
                        // Code 26 means the parent already holds a resource of this name. It is
                        // reported as a message, not as an exception, so the user can pick another
                        // name.
                        if (xcp.getCode() == 26) {
                            // There's already a resource with this name in the parent folder
                            duplicateName = true;
                            CoreOptionPane.showMessage(_folderBrowserWnd, _i18N.getString("renameDuplicateTitle"),
                                                       _i18N.getString("renameDuplicateFolderText",
                                                                       new String[] { props._resourceName }
                                                       ),
                                                       2);
                        } else {
                            _fbHelper.showException(_i18N.getString("errorCreatingFolderTitle"),
                                                    _i18N.getString("errorCreatingFolderText", new String[] {props._resourceName}),
                                                    xcp, false);
                        }
                    }
                } // else cancelled
            }
        }
    }

    // Returns the principal for the current user, to be used as admin of a new folder.
    // If a cloud e-mail address is set and the server is the cloud server, the cloud account
    // is tried first; otherwise, the login account is used.
    private Principal getUserPrincipal(ObjectId serverId) {
        String  cloudEmail = (String) _cmapSettings.get("cloud.email.address");
        ObjectId cloudId = getCloudServerId();
        // The cloud account is tried only when a cloud e-mail is set and this server is the cloud
        // server. It is tried with an empty password. A failure with code 57 is silent, other
        // failures are printed, and either way the login account is tried next.
        if ((cloudId != null) && (cloudEmail != null) && getCloudServerId().equals(serverId)) {
            // Try the cloud account first
            try {
                return _folderFetcher.authenticateUser(serverId, cloudEmail, "", null, true, true);
            } catch (ResioXcp xcp) {
                if (xcp.getCode() != 57) {
                    System.err.println("getUserPrincipal: problem getting principal for cloud account");
                    xcp.printStackTrace();
                }
                // Fall through
            }
        }
        // Use regular account
        UserInfo ui = UserInfo.getUserInfo(_cmapSettings);
        try {
            return _folderFetcher.authenticateUser(serverId, ui.getAccount(), ui.getPassword(), null);
        } catch (ResioXcp xcp) {
            if (xcp.getCode() != 57) {
                xcp.printStackTrace();
            }
        }
        // Reached when both attempts failed, which makes the caller fall back to standard
        // authentication.
        return null;
    }

    public void handleEditCut(BaseEvt evt) {
        System.out.println("FBMod: handleEditCut");
        _enablePasteMyPlaces = false;
        _enablePasteFavorites = false;
        _enablePaste = false;
        // A new cut first marks the nodes of the previous cut valid again. Otherwise they would
        // stay greyed out once the clipboard is overwritten.
        if (_isCut) {
            // undo last cut
            Transferable t = _clipboard.getContents(this);
            if (t != null) {
                if (t.isDataFlavorSupported(TransferableViewNodes.TVN_FLAVOR)) {
                    // Map nodes
                    try {
                        Vector nodeIds = (Vector) t.getTransferData(TransferableViewNodes.TVN_FLAVOR);
                        unCut(nodeIds);
                    } catch (Exception xcp) {
                        System.out.println("Stack trace #1 in FBMod::handleEditCopy");
                        xcp.printStackTrace();
                    }
                } else if (t.isDataFlavorSupported(FavoritesTree.TransferableFavoritesNodes.FAVORITES_FLAVOR)) {
                    // Favorites nodes
                    try {
                        Vector nodes = (Vector) t.getTransferData(FavoritesTree.TransferableFavoritesNodes.FAVORITES_FLAVOR);
                        Iterator it = nodes.iterator();
                        while (it.hasNext()) {
                            FavoritesNode fn = (FavoritesNode) it.next();
                            fn.setValid(true);
                            _favoritesTreeModel.nodeChanged(fn);
                        }
                    } catch (Exception xcp) {
                        System.out.println("FBMod: trouble getting favorites nodes to un-cut");
                        xcp.printStackTrace();
                    }
                }
            }
        }
        Component component = _folderBrowserWnd.getComponentShowing();
        Vector selNodes = null;
        if (component instanceof JTree) {
            TreePath[] tp = ((JTree) component).getSelectionPaths();
            // if no path is selected, return
            if (tp == null) return;
            // For the Favorites tree the clipboard is filled in place and selNodes stays null, so
            // the view-node block below is skipped.
            if (component instanceof FBTree) {
                selNodes = new Vector();
                for (int i = 0; i < tp.length; i++) {
                    selNodes.add(tp[i].getLastPathComponent());
                }
            } else if (component instanceof FavoritesTree) {
                Vector nodes = new Vector();
                for (int i = 0; i < tp.length; i++) {
                    FavoritesNode fn = (FavoritesNode) tp[i].getLastPathComponent();
                    fn.setValid(false);
                    nodes.addElement(fn);
                    _favoritesTreeModel.nodeChanged(fn);
                }
                FavoritesTree.TransferableFavoritesNodes tfn = new FavoritesTree.TransferableFavoritesNodes(nodes);
                _clipboard.setContents(tfn, tfn);
                _isCut = true;
                _enablePaste = true;
                updateMenuItems();
            }
        } else if (component instanceof FBThumbTable) {
            FBThumbTable table = (FBThumbTable) component;
            selNodes = new Vector(table.getSelectedViewNodes());
        }
        if (selNodes != null) {
            Vector viewNodes = new Vector();
            Iterator it = selNodes.iterator();
            int i = 0;
            DefaultTreeModel treeModel = null;

            while (it.hasNext()) {
                ViewNode vn = (ViewNode) it.next();
                if (vn != null) {
                    // The target model is chosen from the first node only. All selected nodes are
                    // assumed to sit in the same tree, My View or My Places.
                    if (i == 0) {
                        /* Get the root of the tree in which this view node resides
                           (could be my places or my view). */
                        ViewNode root = (ViewNode) vn.getRoot();
                        // Roots are compared by id. Any root other than the My View root is
                        // treated as My Places.
                        if (root.getId().equals(_rootNodeMyView.getId())) {
                            treeModel = _myViewModel;
                        } else {
                            treeModel = _placesViewModel;
                        }
                    }
                    // Only resources and folders can be cut. Place nodes in the selection are
                    // neither greyed out nor put on the clipboard.
                    if (vn instanceof ResourceNode ||
                            vn instanceof FolderNode) {
                        // The node is marked invalid and the model is told it changed, so the tree
                        // repaints it as cut until it is pasted or un-cut.
                        vn.setValid(false);
                        treeModel.nodeChanged(vn);
                        viewNodes.addElement(vn);
                    }
                }
                i++;
            }
            TransferableViewNodes tvn = new TransferableViewNodes(null, viewNodes, _fbHelper, false, false);
            _clipboard.setContents(tvn, tvn);
            _isCut = true;
            _enablePaste = true;
            updateMenuItems();
        }
    }

    public static class FolderEntriesTransferable implements Transferable, ClipboardOwner {

        private Vector _entries;

        public FolderEntriesTransferable(Vector entries) {
            _entries = entries;
        }

        /**
         * Only the folder-entries flavor is reported as supported.
         */
        public boolean isDataFlavorSupported(DataFlavor df) {
            return df.equals(FolderEntry.FOLDER_ENTRIES_FLAVOR);
        }

        public Object getTransferData(DataFlavor df) throws UnsupportedFlavorException, IOException {
            if (df.equals(FolderEntry.FOLDER_ENTRIES_FLAVOR)) {
                // Returns the vector passed to the constructor, so later changes to it show up in
                // the pasted data.
                return _entries;
            } else {
                throw new UnsupportedFlavorException(df);
            }
        }

        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[]{FolderEntry.FOLDER_ENTRIES_FLAVOR,
                                    DataFlavor.stringFlavor};
        }

        /**
         * Nothing is held that needs releasing when another transferable replaces this one.
         */
        public void lostOwnership(Clipboard clipboard, Transferable contents) {
        }

    }

    public void handleEditCopy(BaseEvt evt) {
        System.out.println("FBMod: handleEditCopy");
        _enablePasteMyPlaces = false;
        _enablePasteFavorites = false;
        _enablePaste = false;
        // A copy ends any pending cut, so the cut nodes are restored to valid before the clipboard
        // is replaced.
        if (_isCut) {
            // undo last cut
            Transferable t = _clipboard.getContents(this);
            if (t != null) {
                if (t.isDataFlavorSupported(TransferableViewNodes.TVN_FLAVOR))
                // Map nodes
                {
                    try {
                        Vector nodeIds = (Vector) t.getTransferData(TransferableViewNodes.TVN_FLAVOR);
                        unCut(nodeIds);
                    } catch (Exception xcp) {
                        System.out.println("Stack trace #1 in FBMod::handleEditCopy");
                        xcp.printStackTrace();
                    }
                } else if (t.isDataFlavorSupported(FavoritesTree.TransferableFavoritesNodes.FAVORITES_FLAVOR)) {
                    // Favorites nodes
                    try {
                        Vector nodes = (Vector) t.getTransferData(FavoritesTree.TransferableFavoritesNodes.FAVORITES_FLAVOR);
                        Iterator it = nodes.iterator();
                        while (it.hasNext()) {
                            FavoritesNode fn = (FavoritesNode) it.next();
                            fn.setValid(true);
                            _favoritesTreeModel.nodeChanged(fn);
                        }
                    } catch (Exception xcp) {
                        System.out.println("Problem un-cutting favorites nodes");
                        xcp.printStackTrace();
                    }
                }
            }
        }
        Component component = _folderBrowserWnd.getComponentShowing();
        if (component instanceof JTree) {
            TreePath[] tp = ((JTree) component).getSelectionPaths();
            // Gotta watch out when nothing at all is selected
            if (tp == null) return;

            if (component instanceof FBTree) {
                Vector viewNodes = new Vector();
                for (int i = 0; i < tp.length; i++) {
                    ViewNode vn = (ViewNode) tp[i].getLastPathComponent();
                    // Unlike cut, copy also takes place nodes.
                    if (vn instanceof ResourceNode ||
                            vn instanceof FolderNode ||
                            vn instanceof PlaceNode)
                        viewNodes.addElement(vn);
                }
                copyViewNodes(viewNodes, ((FBTree) component).getModel() instanceof MyPlacesTreeModel);
            } else if (component instanceof FavoritesTree) {
                Vector nodes = new Vector();
                for (int i = 0; i < tp.length; i++) {
                    FavoritesNode fn = (FavoritesNode) tp[i].getLastPathComponent();
                    nodes.addElement(fn);
                }
                FavoritesTree.TransferableFavoritesNodes tfn = new FavoritesTree.TransferableFavoritesNodes(nodes);
                _clipboard.setContents(tfn, tfn);
                _isCut = false;
                // Paste targets follow the flavors the favorites transferable offers. Favorites
                // nodes can always be pasted back into Favorites.
                _enablePaste = tfn.isDataFlavorSupported(FolderEntry.FOLDER_ENTRIES_FLAVOR);
                _enablePasteFavorites = true; // Favorites nodes can be pasted into Favorites tab
                _enablePasteMyPlaces = tfn.isDataFlavorSupported(TransferableViewNodes.SERVER_INFOS_FLAVOR);
                updateMenuItems();
            }
        } else if (component instanceof FBThumbTable) {
            FBThumbTable table = (FBThumbTable) component;
            Vector viewNodes = new Vector(table.getSelectedViewNodes());
            // An empty thumbnail selection leaves the clipboard and menu state untouched.
            if (viewNodes.isEmpty()) return;
            copyViewNodes(viewNodes, table.getTreeModel() instanceof MyPlacesTreeModel);
        } else if (component instanceof JTable) {
            JTable histTable = (JTable) component;
            int [] rows = histTable.getSelectedRows();
            HistoryTableModel model = (HistoryTableModel) histTable.getModel();

            // Construct a folder entry vector from the selected rows
            Vector entries = new Vector(rows.length);
            for (int i = 0; i < rows.length; i++) {
                HistoryEntry entry = model.getEntryForRow(rows[i]);
                ResourceLink rl = new ResourceLink(entry._ref,entry._resourceName,"",entry._resourceName,entry._mimeType, entry._pathToResource);
                LinkEntry linkEntry = new LinkEntry(rl, null);
                entries.addElement(linkEntry);
            }
            FolderEntriesTransferable fet = new FolderEntriesTransferable(entries);
            _clipboard.setContents(fet, fet);
            _isCut = false;
            _enablePaste = true;
            updateMenuItems();
        }
    }

    /**
     * The myPlaces flag tells the transferable that the nodes were copied from the My Places tree.
     */
    private void copyViewNodes(Vector viewNodes, boolean myPlaces) {
        TransferableViewNodes tvn = new TransferableViewNodes(null, viewNodes, _fbHelper, false, myPlaces);
        _clipboard.setContents(tvn, tvn);
        _isCut = false;
        // Paste into folder views needs the view-node flavor, Favorites needs the server-infos
        // flavor, and My Places needs server infos without the My Places flavor.
        _enablePaste = tvn.isDataFlavorSupported(TransferableViewNodes.TVN_FLAVOR);
        _enablePasteFavorites = tvn.isDataFlavorSupported(TransferableViewNodes.SERVER_INFOS_FLAVOR); // favorites nodes can be pasted into Favorites tab
        // A copy from My Places can be pasted into Favorites but not back into My Places: the My
        // Places flavor turns off paste there while the server-infos flavor still allows it for
        // Favorites.
        _enablePasteMyPlaces = tvn.isDataFlavorSupported(TransferableViewNodes.SERVER_INFOS_FLAVOR) &&
                               !tvn.isDataFlavorSupported(TransferableViewNodes.MY_PLACES_FLAVOR);
        updateMenuItems();
    }

}
