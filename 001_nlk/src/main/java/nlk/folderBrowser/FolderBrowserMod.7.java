package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.SysUtils;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;
import nlk.acl.gui.ACLDialog;
import nlk.acl.xml.XmlProfileHelper;
import nlk.base.AccountPassword;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.event.resourceManager.CreateDefaultUserHomeFolderEvt;
import nlk.event.resourceManager.CreateDefaultUserHomeFolderRepEvt;
import nlk.event.resourceManager.GetDefaultProjectAclInfoEvt;
import nlk.event.resourceManager.GetDefaultProjectAclInfoRepEvt;
import nlk.event.resourceManager.GetServerDefaultHomeFoldersDirectoryIdEvt;
import nlk.event.resourceManager.GetServerDefaultHomeFoldersDirectoryIdRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.EditLinkDialog;
import nlk.util.resourceChoosers.HomeFolderEntry;
import nlk.util.resourceChoosers.HomeFoldersHelper;
import nlk.util.resourceChoosers.LoadingEntry;
import nlk.util.resourceChoosers.ThumbTableModel;
import nlk.util.resourceChoosers.ThumbnailEntry;
import nlk.util.resourceChoosers.ViewEntry;

public class FolderBrowserMod implements core.base.Module {
    public static class ViewNodeEntry extends ViewEntry implements ThumbnailEntry {
        public ViewNode vn;

        public ViewNodeEntry(ViewNode vn, ImageIcon thumbIcon) {
            super();
            this.vn = vn;
            _name = vn.getLabel();
            _icon = thumbIcon;
        }
    }

    /**
     * Inner class that adds listeners to a ThumbTableModel so that the table view will sync
     * up whenever the nodes in the corresponding tree are manipulated
     */
    private class ThumbTreeModelListener implements TreeModelListener {

        ThumbTableModel _model;
        FBThumbTable _table;

        public ThumbTreeModelListener(ThumbTableModel model, FBThumbTable table) {
            this._model = model;
            this._table = table;
        }

        /**
         * This method is kind of a kludge to get the tree and the thumbnail
         * views to sync up with each other properly. It works, but we're only
         * updating the specific entries in the thumb view that correspond to
         * objects that have changed in the tree view.
         */
        @Override
        public void treeNodesChanged(TreeModelEvent e) {
            // Swing passes null children when the event describes the node at the path itself
            // rather than its children, and there is then nothing to update in the table.
            Object[] changedNodes = e.getChildren();

            if (changedNodes == null)
                return;

            for (int i = 0; i < changedNodes.length; i++) {
                ViewNode vn = (ViewNode) changedNodes[i];
                ViewEntry ve = null;
                boolean enabled = vn.isValid();
                ObjectId objectId = null;

                // Each node kind is looked up by a different key. Resources and folders use their
                // resource id, home folders use their server id, and places use their server id
                // wrapped in a new ObjectId.
                if (vn instanceof ResourceNode rn) {
                    objectId = rn.getResourceInfo().getResourceId();
                    ve = _model.getViewEntry(objectId);

                    if (ve == null)
                        return; // This means that the node being "changed" isn't currently shown in the table as a
                                // viewEntry

                    ve.setResourceInfo(rn.getResourceInfo());
                } else if (vn instanceof HomeFolderNode) {
                    HomeFolderNode node = (HomeFolderNode) vn;
                    objectId = node._serverId;
                    ve = _model.getViewEntry(objectId);

                    if (!(ve instanceof HomeFolderEntry))
                        return; // This means that the node being "changed" isn't currently shown in the table as a
                                // HomeFolderEntry

                    ve.setResourceInfo(node.getResourceInfo());
                    // For a home folder, the entry's enabled state comes from isEnabled() rather
                    // than isValid().
                    enabled = node.isEnabled();
                } else if (vn instanceof FolderNode fn) {
                    objectId = fn.getResourceInfo().getResourceId();
                    ve = _model.getViewEntry(objectId);

                    if (ve == null)
                        return; // This means that the node being "changed" isn't currently shown in the table as a
                                // viewEntry

                    ve.setResourceInfo(fn.getResourceInfo());
                } else if (vn instanceof PlaceNode) {
                    objectId = new ObjectId(((PlaceNode) vn).getServerInfo().getServerId());
                    ve = _model.getViewEntry(objectId);

                    if (ve == null || !ve.isPlace())
                        return; // This means that the node being "changed" isn't currently shown in the table as a
                                // PlaceEntry

                    ve.setServerInfo(((PlaceNode) vn).getServerInfo());
                    ve.setIcon(vn.getIcon(false));
                }

                // objectId stays null for node kinds not matched above, so those nodes never touch
                // the table.
                if (objectId != null) {
                    if (ve == null) {
                        ve = _model.getViewEntry(objectId);

                        if (ve == null)
                            return;
                    }
                    ve.setEnabled(enabled); // update the enabled status of the entry
                    _model.viewEntryChanged(objectId);
                }
            }
        }

        @Override
        public void treeNodesInserted(TreeModelEvent e) {
            updateTableEntries(e);
        }

        @Override
        public void treeNodesRemoved(TreeModelEvent e) {
            updateTableEntries(e);
        }

        @Override
        public void treeStructureChanged(TreeModelEvent e) {
            updateTableEntries(e);
        }

        private void updateTableEntries(TreeModelEvent e) {
            // see whether the treepath has the root node as its last path component
            DefaultTreeModel dtm = (DefaultTreeModel) e.getSource();

            // Only inserts, removals and structure changes whose parent is the root rebuild the
            // table, because the thumb view shows only the root's direct children.
            if (!dtm.getRoot().equals(e.getTreePath().getLastPathComponent()))
                return; // Bail out, because this path would never be represented in the thumb view anyway, and we
                        // shouldn't touch the selection.

            List selItems = _table.getSelectedItems(); // Save selected items, serverInfos, entries
            ViewEntry focusItem = _table.getFocusItem();

            _model.setViewEntries(getViewEntries((DefaultTreeModel) e.getSource(), _table));

            // Restore selected items, serverInfos, entries if possible
            _table.setSelectedItems(selItems);

            if (focusItem != null)
                _table.setFocusItem(focusItem);
        }

        /**
         * Reads all the child nodes of the root node in a JTree and returns
         * them as a vector of ViewEntries. This method is used to automatically
         * sync up the thumbnail views of the browser with the tree.
         */
        public Vector getViewEntries(DefaultTreeModel dtm, JComponent displayComp) {
            // Entries follow the root's child order. Children of kinds not matched below add no
            // entry, so the table can hold fewer entries than the root has children.
            Vector entries = new Vector();

            ViewNode vn = (ViewNode) dtm.getRoot();
            int max = dtm.getChildCount(vn);

            for (int i = 0; i < max; i++) {
                ViewNode child = (ViewNode) dtm.getChild(vn, i);

                if (child instanceof HomeFolderNode) {
                    HomeFolderNode node = (HomeFolderNode) child;
                    HomeFolderEntry entry = new HomeFolderEntry(node._serverId, node._folderId, node._label);

                    if (node._resourceInfo != null)
                        entry.setResourceInfo(node._resourceInfo);

                    entry.setEnabled(node.isEnabled());
                    entries.add(entry);
                } else if (child instanceof FolderNode) {
                    ViewEntry ve = new ViewEntry(((FolderNode) child).getResourceInfo());
                    ve.setEnabled(child.isValid());
                    entries.add(ve);
                } else if (child instanceof ResourceNode) {
                    ViewEntry ve = new ViewEntry(((ResourceNode) child).getResourceInfo());
                    ve.setEnabled(child.isValid());
                    entries.add(ve);
                } else if (child instanceof PlaceNode) {
                    PlaceNode pn = (PlaceNode) child;
                    // A place with PlaceInfo is shown from that info, and otherwise from its
                    // server info. In both cases the icon is cleared.
                    PlaceInfo pi = pn.getPlaceInfo();

                    if (pi != null) {
                        ViewEntry ve = new ViewEntry(pi);
                        ve.setEnabled(child.isValid());

                        // Don't set custom icons for PlaceInfo items
                        ve.setIcon(null);

                        entries.add(ve);
                    } else {
                        ViewEntry ve = new ViewEntry(pn.getServerInfo());
                        ve.setEnabled(child.isValid());

                        // Don't set custom icons for PlaceInfo items
                        ve.setIcon(null);

                        entries.add(ve);
                    }
                } else if (child instanceof LoadingNode) {
                    // The loading entry starts its own label thread as soon as it is created.
                    LoadingEntry le = new ThumbLoadingEntry(displayComp);
                    le.startLoadingLabelThread();
                    entries.add(le);
                } else if (child == _noHomeFolderNode) {
                    ViewNodeEntry entry = new ViewNodeEntry(child, IconMapper.getHomeFolderThumbnail());
                    entries.add(entry);
                } else if (child.getUserObject() == HomeFolderNode.NOT_REACHABLE_USER_OBJ) {
                    ViewNodeEntry entry = new ViewNodeEntry(child, IconMapper.getHomeFolderThumbnail());
                    entry.setEnabled(false);
                    entries.add(entry);
                }
            }

            return entries;
        }
    }

    private class ThumbLoadingEntry extends LoadingEntry {
        /**
         * Saves the first icon returned by super. When getIcon() is called
         * again, if the current icon of super matches this icon, then we'll
         * display the first loading icon; otherwise we'll display the second.
         */
        private Icon _firstIcon = super.getIcon();

        public ThumbLoadingEntry(JComponent comp) {
            super(comp);

            // The first instance loads the shared icons. If loading throws, for example because
            // getResource returns null and ImageIcon rejects it, the fields stay null and a later
            // instance tries again.
            if (_loadingIcon1 == null) {
                try {
                    // These icons are created only once and shared by all instances of this class
                    _loadingIcon1 = new ImageIcon(IconMapper.class.getResource("images/thumbnails/loading1.png"));
                    _loadingIcon2 = new ImageIcon(IconMapper.class.getResource("images/thumbnails/loading2.png"));
                } catch (Exception xcp) {
                    xcp.printStackTrace();
                }
            }
        }

        @Override
        public Icon getIcon() {
            // The superclass alternates between two icons. Its first icon is mapped to the first
            // thumbnail image, and any other icon is mapped to the second.
            if (super.getIcon() == _firstIcon)
                return _loadingIcon1;
            else
                return _loadingIcon2;
        }
    }

    private static Icon _loadingIcon1;
    private static Icon _loadingIcon2;

    private Core _core;
    private FolderBrowserMod _thisModule;

    protected FBHelper _fbHelper = null;
    protected FolderBrowserWnd _folderBrowserWnd;
    protected SelectedNodeInfo _selectedNodeInfo;
    private I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");

    /**
     * Home Folder info
     */
    private ViewNode _homeFoldersRoot;
    private HomeFoldersHelper _homeFoldersHelper;
    private ViewNode _noHomeFolderNode;

    protected CloudBrowserMod _cloudBrowserMod;

    /**
     * Holds persistently-cached settings for the application.
     */
    private CMapSettings _cmapSettings;

    private void initNoHomeFolderNode() {
        // The node is created lazily and reused, so getViewEntries can recognise it by identity.
        if (_noHomeFolderNode == null) {
            _noHomeFolderNode = new ViewNode(IconMapper.getHomeFolderIcon(), _i18N.getString("noHomeFolderNode"));
        }
    }

    private void initHomeFolders() {
        List<HomeFoldersHelper.HomeFolderInfo> homeFolderInfos = _homeFoldersHelper.getHomeFolders();
        ArrayList<ViewNode> nodes = new ArrayList<ViewNode>();
        for (HomeFoldersHelper.HomeFolderInfo info : homeFolderInfos) {
            String label = _i18N.getString("homeFolderNodeLabel",
                    new String[] { info.cachedFolderName, info.cachedServerName });
            // Every home folder node gets a fresh id and has the home-folders root as its parent.
            // The unreachable label is passed in for use when the folder cannot be reached.
            HomeFolderNode node = new HomeFolderNode(new ObjectId(), _homeFoldersRoot.getId(), label, info.serverId,
                    info.folderId, _i18N.getString("unreachableHomeFolder"));
            // Initially, they are not enabled.
            node.setEnabled(false);
            nodes.add(node);
        }
        // The sort mode is read from "fbTreeDefaultSortMode" and falls back to 0 when that setting
        // is absent.
        int sortBy = 0; // default
        Integer i = (Integer) _cmapSettings.get("fbTreeDefaultSortMode");
        if (i != null)
            sortBy = i.intValue();
        Collections.sort(nodes, new ViewNodeCollator(sortBy));
        // The placeholder is added only when there are no home folders, and it is added after
        // sorting so it never takes part in the sort.
        if (nodes.isEmpty()) {
            initNoHomeFolderNode();
            nodes.add(_noHomeFolderNode);
        }
        for (ViewNode node : nodes) {
            _homeFoldersRoot.add(node);
        }
    }

    public void handleNewHomeFolder(BaseEvt evt) throws Exception {
        if (_selectedNodeInfo == null)
            return;

        // This only proceeds for a selected PlaceNode whose server does not report support for a
        // default home folders directory.
        ViewNode vn = getViewNode(_selectedNodeInfo._viewNodeId);
        if (!(vn instanceof PlaceNode))
            return;

        if (_selectedNodeInfo._serverInfo.supportsDefaultHomeFoldersDirectory())
            return;

        addHomeFolder(new ObjectId(_selectedNodeInfo._serverInfo.getServerId()), ((PlaceNode) vn).getLabel());
    }

    public CloudBrowserMod getCloudBrowserMod() {
        return _cloudBrowserMod;
    }

    //********************************************************************************
    // Begin methods to delegate to CloudBrowserMod
    //********************************************************************************

    public ObjectId getCloudServerId() {
        // getCloudServerId and setCloudServerId tolerate a missing cloud module. The other
        // delegates below call it directly.
        return (_cloudBrowserMod != null ? _cloudBrowserMod.getCloudServerId() : null);
    }

    public void setCloudServerId(ObjectId id) {
        if (_cloudBrowserMod != null) {
            _cloudBrowserMod.setCloudServerId(id);
        }
    }

    public void checkIfCloudFolderExists(final String email, final String password) {
        _cloudBrowserMod.checkIfCloudFolderExists(email, password);
    }

    public boolean accessCloudFolder(final String firstName, final String lastName, final String organization,
            final String email, final String password, final boolean createAccount) throws Exception {
        return _cloudBrowserMod.accessCloudFolder(firstName, lastName, organization, email, password, createAccount);
    }

    public boolean accessCloudFolder(final String firstName, final String lastName, final String organization,
            final String email, final String password, final boolean createAccount,
            final boolean promptForCredentials) throws Exception {
        return _cloudBrowserMod.accessCloudFolder(firstName, lastName, organization, email, password, createAccount,
                promptForCredentials);
    }

    public boolean accessCloudFolder(Principal p, String email) throws Exception {
        return _cloudBrowserMod.accessCloudFolder(p, email);
    }

    public Principal createCloudAccount(final String firstName, final String lastName, final String organization,
            final String email, final String password) throws Exception {
        return _cloudBrowserMod.createCloudAccount(firstName, lastName, organization, email, password);
    }

    public boolean createCloudFolderNew(final String principalName, final String email) throws Exception {
        return _cloudBrowserMod.createCloudFolderNew(principalName, email);
    }

    public void showCloudServerNotFound() {
        _cloudBrowserMod.showCloudServerNotFound();
    }

    public void showCloudServerNotFound(String reason, Throwable cause) {
        _cloudBrowserMod.showCloudServerNotFound(reason, cause);
    }

    //********************************************************************************
    // End methods to delegate to CloudBrowserMod
    //********************************************************************************

    /**
     * Creates a new home folder for the user in the server's default home
     * folders directory, after letting the user edit its name and permissions.
     */
    public void addHomeFolder(ObjectId serverId, String serverName) throws Exception {
        CoreProgressDialog cpd = new CoreProgressDialog(_i18N.getString("newFolderTitle"), "", null,
                1, _folderBrowserWnd, true);
        cpd.showDialog(0, true, 1);

        EventSynchronizer eventSync = new EventSynchronizer(_core, _thisModule);
        eventSync.addEventToPost(new GetServerDefaultHomeFoldersDirectoryIdEvt(_thisModule, serverId, "guest", "guest",
                cpd));
        eventSync.addExpectedReplyEvent(new GetServerDefaultHomeFoldersDirectoryIdRepEvt());
        eventSync.setNrExpectedReplies(1);
        eventSync.setTimeout(-1);
        eventSync.go(0L, 17);
        GetServerDefaultHomeFoldersDirectoryIdRepEvt defaultFolderIdRepEvt = (GetServerDefaultHomeFoldersDirectoryIdRepEvt) eventSync
                .getReplyEvent();
        // The progress dialog is disposed before each error is shown and before returning, so it
        // is never left open after an early exit.
        if (defaultFolderIdRepEvt._exception != null) {
            cpd.dispose();
            _fbHelper.showException(_i18N.getString("getDefaultHomeFolderIdErrorTitle"),
                    _i18N.getString("getDefaultHomeFolderIdErrorText", new String[] { serverName }),
                    defaultFolderIdRepEvt._exception, false);
            return;
        }

        ObjectId folderId = defaultFolderIdRepEvt._homeFoldersDirectoryId;

        cpd.updateUpperMessage(_i18N.getString("getDefaultPermsText"));
        GetDefaultProjectAclInfoEvt evt = new GetDefaultProjectAclInfoEvt(_thisModule, serverId, folderId, "guest",
                "guest", null);
        // One synchronizer is reused for every request. reset() must come before the next event
        // and expected reply are configured.
        eventSync.reset();
        eventSync.addEventToPost(evt);
        eventSync.addExpectedReplyEvent(new GetDefaultProjectAclInfoRepEvt());
        eventSync.setNrExpectedReplies(1);
        eventSync.setTimeout(-1); // Timeout completely disabled
        eventSync.go(0L, 17);
        GetDefaultProjectAclInfoRepEvt repEvt = (GetDefaultProjectAclInfoRepEvt) eventSync.getReplyEvent();
        if (repEvt._exception != null) {
            cpd.dispose();
            _fbHelper.showException(_i18N.getString("getDefaultPermsErrorTitle"),
                    _i18N.getString("getDefaultPermsErrorText"), repEvt._exception, false);
            return;
        }
        ProjectAclInfo projectAclInfo = repEvt._defaultProjectAclInfo;
        final UserInfo userInfo = UserInfo.getUserInfo(_cmapSettings);
        // A "dummy_owner" placeholder in the default ACL is replaced by the current user. A
        // principal from the server's user directory is used when one is available, and otherwise
        // the stored account and password. If the server has a user directory but no principal is
        // found and standard auth is unsupported, the placeholder stays.
        if (projectAclInfo.getPermissions().containsKey("dummy_owner")) {
            if (ACLDialog.supportsUserDirectory(serverId)) {
                cpd.updateUpperMessage(_i18N.getString("getAdminPrincipalText"));
                Principal p = getUserPrincipal(serverId);
                if (p != null) {
                    // The placeholder's permissions are read before its entry is removed, so the
                    // principal receives the same rights.
                    Vector v = projectAclInfo.getPermissionsForEntry("dummy_owner");
                    projectAclInfo.removeEntry("dummy_owner");
                    projectAclInfo.addEntry(p, v);
                } else if (ACLDialog.supportsStandardAuth(serverId)) {
                    // We tried to get a User Manager associated with the server but we were unable to,
                    // so we fall back on Standard Authentication.
                    projectAclInfo.replaceEntry("dummy_owner", userInfo.getAccount(),
                            userInfo.getPassword());
                }
            } else {
                projectAclInfo.replaceEntry("dummy_owner", userInfo.getAccount(),
                        userInfo.getPassword());
            }
        }

        final FolderFetcher ff = new FolderFetcher(_core, _thisModule);
        ResourceReference parentRef = new ResourceReference(serverId, folderId, folderId);
        String defaultFolderName = userInfo.getAccount();
        // Only names of x-nlk-project resources in the home folders directory count as taken. If
        // listing them fails, the bare account name is offered, and a clash then shows up as the
        // duplicate-name case when creating.
        try {
            Vector toc = ff.getFolderTOC(serverId, folderId, "guest", "guest", cpd);
            Iterator it = toc.iterator();
            HashSet<String> existingNames = new HashSet<String>();
            while (it.hasNext()) {
                ResourceInfo ri = (ResourceInfo) it.next();
                if (ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project"))
                    existingNames.add(ri.getResourceName());
            }
            // Suffixes start at 1. If "jdoe" and "jdoe (1)" already exist, the suggested name is
            // "jdoe (2)".
            int i = 1;
            while (existingNames.contains(defaultFolderName)) {
                defaultFolderName = userInfo.getAccount() + " (" + (i++) + ")";
            }
        } catch (Exception xcp) {
            System.err.println("Exception getting home folder directory table of contents for server " + serverName
                    + ", will not try to ensure unique folder name");
            xcp.printStackTrace();
        }
        // The progress dialog is closed before the edit dialog opens, and a new progress dialog is
        // created for each creation attempt.
        cpd.dispose();

        EditLinkDialog eld = new EditLinkDialog(defaultFolderName, "x-nlk-project/x-binary", null, "",
                new Vector(), (String) null, (Date) null, (Date) null, 0L, ff, projectAclInfo, parentRef,
                true/* administrator */, _folderBrowserWnd);
        eld.setTitle(_i18N.getString("newHomeFolder"));
        SysUtils.centerDialog(eld);
        // The edit dialog is shown again only when creation reports a duplicate name. Cancelling,
        // success or any other error ends the loop.
        boolean duplicateName = true;
        while (duplicateName) {
            duplicateName = false;
            if (eld.showDlg() == 1) {
                EditLinkDialog.Properties props = eld.getInput();

                updateAccountManagerInfo(new ProjectAclInfo(), props._projectAclInfo);

                String creator = "";
                String owner = "";
                if (userInfo != null) {
                    creator = userInfo.getName();
                    owner = userInfo.getName();
                }
                String email = props._email;
                UserInfo ui = UserInfo.getUserInfo(_cmapSettings);
                // The email entered in the dialog is saved to the settings only when the stored
                // email is missing or invalid. A valid stored email is kept.
                if (ui.getEmail() == null || !UserInfo.isEmailAddressValid(ui.getEmail())) {
                    ui.setEmail(email);
                    UserInfo.setUserInfo(ui, _cmapSettings);
                }

                cpd = new CoreProgressDialog(_i18N.getString("creatingFolderTitle"),
                        _i18N.getString("creatingFolderText", new String[] { props._resourceName }), null,
                        1, _folderBrowserWnd, true);
                cpd.showDialog(0, true, 1);
                try {
                    // The knowledge-model flag is true only when the chosen MIME type is
                    // "x-nlk-project/x-nlk-knowledgemodel".
                    CreateDefaultUserHomeFolderEvt createHomeFolderEvt = new CreateDefaultUserHomeFolderEvt(this,
                            serverId, folderId, props._resourceName, props._description, props._keywords, creator, owner,
                            props._projectAclInfo, "guest", "guest", cpd,
                            props._resourceMIMEType.equals("x-nlk-project/x-nlk-knowledgemodel"), email,
                            false /* createHomeFolderTable */);
                    eventSync.reset();
                    eventSync.addEventToPost(createHomeFolderEvt);
                    eventSync.addExpectedReplyEvent(new CreateDefaultUserHomeFolderRepEvt());
                    eventSync.setNrExpectedReplies(1);
                    eventSync.setTimeout(-1); // Timeout completely disabled
                    eventSync.go(0L, 17);
                    CreateDefaultUserHomeFolderRepEvt createHomeFolderRepEvt = (CreateDefaultUserHomeFolderRepEvt) eventSync
                            .getReplyEvent();
                    if (createHomeFolderRepEvt._exception != null) {
                        // The reply's exception is rethrown so the ResioXcp cases below handle it.
                        // Other exception types propagate to the caller.
                        throw createHomeFolderRepEvt._exception;
                    }

                    cpd.dispose();

                    // When the admin is to be cached, the account and password from the admin's
                    // ACL entry are recorded with this server id in the profile in the working
                    // directory.
                    if (props._cacheAdmin) {
                        XmlProfileHelper xph = XmlProfileHelper.getXmlProfileHelper(PrivServer.getWorkingDirectory());
                        AccountPassword ap = props._projectAclInfo.getAccountPasswordForEntry(props._admin);
                        xph.addPrincipal(ap._account, ap._password, serverId);
                    }
                } catch (ResioXcp xcp) {
                    cpd.dispose();
                    // Only this branch sets duplicateName, so only a name clash brings the dialog
                    // back. The existing user input is kept for the retry.
                    if (xcp.getCode() == 26) {
                        // A resource with the same name already exists. Present the dialog again.
                        duplicateName = true;
                        CoreOptionPane.showMessage(_folderBrowserWnd, _i18N.getString("renameDuplicateTitle"),
                                _i18N.getString("renameDuplicateFolderText", new String[] { props._resourceName }),
                                2);
                    } else if (xcp.getCode() == 117) {
                        // The home folder already exists; make sure its node is shown.
                        ensureHomeFolderNodeExists(serverId, new ObjectId(xcp.getMessage()));
                        // The exception message is taken as the id of the existing home folder.
                        // After the message, the loop ends without reopening the dialog.
                        CoreOptionPane.showMessage(_folderBrowserWnd, _i18N.getString("newHomeFolderExistsTitle"),
                                _i18N.getString("newHomeFolderExistsText", new String[] { serverName }),
                                2);
                    } else {
                        _fbHelper.showException(_i18N.getString("errorCreatingFolderTitle"),
                                _i18N.getString("errorCreatingFolderText", new String[] { props._resourceName }), xcp,
                                false);
                    }
                }
            }
        }
    }
}
