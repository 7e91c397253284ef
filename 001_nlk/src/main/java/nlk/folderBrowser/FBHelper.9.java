package nlk.folderBrowser;

import core.base.Core;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.SysUtils;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import nlk.base.AliasResource;
import nlk.base.ExtVector;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.event.resourceManager.CopyResourceEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SetResourceInfoEvt;
import nlk.event.resourceManager.SetResourceInfoRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapSettings;
import nlk.util.CmapCloudUtils;
import nlk.util.CopyUtils;
import nlk.util.FolderFetcher;
import nlk.util.Mapper;
import nlk.util.UserInfo;

public class FBHelper {
    // Services
    protected Core _core;
    protected FolderBrowserMod _folderBrowserMod;
    protected FolderBrowserWnd _folderBrowserWnd;
    private FolderBrowserWnd _FBModFBWndRef = null;
    private FolderFetcher _folderFetcher;
    private Mapper _mapper;
    // Root folder info used for the "My View" root node
    private ResourceInfo _localRootResourceInfo;

    private boolean _firstUpdateViews = true;
    private static final int PROGRESS_DIALOG_DELAY = 1;
    /**
     * This is static because the static nested ACL helpers use it, so it must be set before any
     * helper is built.
     */
    private static I18N _i18N;
    private boolean _overwriteYesToAll;
    private boolean _mergeFolderYesToAll;
    private CMapSettings _cmapSettings;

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
            // The source folder is checked first, so when source and destination are the same
            // folder, the source name is used. Read is only reported for the source. Returning
            // null means no custom message for that folder or permission.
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
        public SetResourceInfoACLXcpHelper(ResourceInfo ri) {
            // The message names the resource together with the file extension derived from its
            // MIME type.
            super(_i18N.getString("modifyPerm", new String[] { ri.getResourceName() + Mapper.getFileExtension(ri.getResourceMIMETypeRef()) }));
        }
    }

    /**
     * Creates a shortcut for a given resource.
     */
    protected void createShortcut(ViewNode parent, ViewNode source) {

        // Resolve parent and source resource infos
        ResourceInfo parentRI = null;
        // A resource cannot hold children, so a shortcut requested on a resource is created in
        // that resource's parent.
        if (parent instanceof ResourceNode)
            parent = (ViewNode)parent.getParent();
        if (parent instanceof FolderNode)
            parentRI = ((FolderNode)parent).getResourceInfo();
        else if (parent instanceof PlaceNode) {
            PlaceInfo pi = _folderBrowserMod.getPlaceInfoNoXcp((PlaceNode)parent, null);
            // An unresolved place aborts silently. Any other unsupported parent throws below.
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
        Vector siblingNames = new Vector();
        while (siblings.hasMoreElements()) {
            ViewNode sibling = (ViewNode)siblings.nextElement();
            if (sibling instanceof ResourceNode) {
                ResourceInfo siblingRI = ((ResourceNode)sibling).getResourceInfo();
                // Only sibling aliases are collected, so a shortcut may share its name with a
                // non-alias sibling.
                if (siblingRI.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias"))
                    siblingNames.addElement(siblingRI.getResourceName());
            }
        }
        String resourceName;
        // For an alias source, the name comes from its target, so the shortcut is named after the
        // real resource and not "shortcut of shortcut".
        if (sourceRI.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias"))
            resourceName = (String)sourceRI.get(ResourceInfo.ALIAS_TARGET_NAME_KEY);
        else
            resourceName = sourceRI.getResourceName();
        resourceName = _i18N.getString("shortcut", new String[] { resourceName });
        // The first collision yields "B (2)", then "B (3)", and so on, where B is the localized
        // base name. The loop ends at the first name not used by a sibling alias.
        int duplicates = 1;
        String shortcutName = resourceName;
        while (siblingNames.contains(shortcutName)) {
            duplicates++;
            shortcutName = resourceName + " (" + duplicates + ")";
        }
        Vector destPath = _folderFetcher.getFolderPathNoXcp(parentRI.getCachedServerId(), parentRI.getCachedProjectId(),
                                                            parentRI.getResourceId(), true);
        String destPathStr = FolderFetcher.getFolderPathStr(destPath);

        // Create alias
        try {
            // An alias source is copied under the new name, so the new shortcut points straight at
            // the same target instead of at the alias.
            if (sourceRI.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias")) {
                ResourceInfo newRI = CopyUtils.cloneResourceInfoForCopy(sourceRI);
                newRI.setResourceName(shortcutName);
                CopyResourceEvt cre = new CopyResourceEvt(_folderBrowserMod, sourceRI.getCachedServerId(), sourceRI.getCachedProjectId(), sourceRI.getResourceId(), "guest", "guest",
                                                          parentRI.getCachedServerId(), parentRI.getResourceId(), newRI, "guest", "guest", null);
                copyResource(cre, destPathStr, false);
            } else {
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
        String destPath = null;
        Iterator it = saveResourceEvts.iterator();
        // The "yes to all" answer is reset before and after the batch so that an answer given
        // during this batch never carries over to another operation.
        _overwriteYesToAll = false;
        while (it.hasNext()) {
            SaveResourceEvt sre = (SaveResourceEvt)it.next();
            // The destination path is resolved once, from the first event, and reused for all
            // events, so every event in the vector must target the same server and folder.
            if (destPath == null) {
                Vector path = _folderFetcher.getFolderPathNoXcp(sre._serverId, null, sre._folderId, true);
                destPath = FolderFetcher.getFolderPathStr(path);
            }
            try {
                // The last argument is true for every event except the last one.
                saveResource(sre, destPath, it.hasNext());
            } catch (Exception xcp) {
                String[] args2 = { generateFolderPath(destPath, sre._resourceInfo.getResourceName()) };
                try {
                    showException(_i18N.getString("errorCreatingShortcutTitle"), _i18N.getString("errorCreatingShortcutTxt", args2), xcp, false);
                    // After a shown error the batch goes on with the next shortcut. The break
                    // below is reached only when showing the error itself threw.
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
        AliasResource alias = new AliasResource(srcServerId, srcFolderId, srcResourceId);
        alias.put(ResourceInfo.ALIAS_TARGET_NAME_KEY, resourceName);
        alias.put(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY, mimeType);
        UserInfo userInfo = UserInfo.getUserInfo(_cmapSettings);
        String userName = "";
        if (userInfo != null)
            userName = userInfo.getName();
        // The alias MIME type has major type x-nlk-alias, which createShortcut uses to recognize
        // aliases.
        ResourceInfo shortcutRI = new ResourceInfo(alias, shortcutName, "", userName, userName, new MIMEType("x-nlk-alias", "x-storable"));
        // The target name and MIME type are stored on the alias and again on the shortcut's info.
        shortcutRI.put(ResourceInfo.ALIAS_TARGET_NAME_KEY, resourceName);
        shortcutRI.put(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY, mimeType);
        if (otherTypeInfo != null)
            shortcutRI.put(ResourceInfo.ALIAS_TARGET_OTHERTYPEINFO_KEY, otherTypeInfo);
        // The folder path is copied element by element into an ExtVector before it is stored as
        // the target location.
        ExtVector resourcePathExt = new ExtVector(pathToResource.size());
        Enumeration en = pathToResource.elements();
        while (en.hasMoreElements())
            resourcePathExt.addElement(en.nextElement());
        shortcutRI.put(ResourceInfo.ALIAS_TARGET_LOCATION_KEY, resourcePathExt);
        SaveResourceEvt sre = new SaveResourceEvt(_folderBrowserMod, dstServerId, dstFolderId, shortcutRI, "guest", "guest", alias, null);
        return sre;
    }

    protected File createAliasURLFile(String url) {
        String tempDir = getTempDir();
        // Every call writes the same fixed file name, so a second call overwrites the first file.
        // The name is appended directly, so the temp dir must end with a separator.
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
        // A write failure is only printed above, and it surfaces here as a NullPointerException.
        if (tempURLFile == null)
            throw new NullPointerException("tempURLFile");
        return tempURLFile;
    }

    /**
     * Extracts the URL from the data of a URL resource.
     */
    protected String getURLInURLResource(ObjectId serverId, ObjectId folderId, ObjectId urlResourceId) throws Exception {
        String url = null;
        ResourceReader reader = getResourceReader(serverId, folderId, urlResourceId, null);
        URL urlToResource = reader.getURLToResource();
        String filename = urlToResource.getFile();
        String tempFilename = null;
        // Resources not reachable as local files are first downloaded into a fixed temp file. A
        // file URL is read in place.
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
            // A missing file and any other read error map to different ResioXcp codes.
            if (xcp instanceof FileNotFoundException)
                throw new ResioXcp(32, xcp);
            else
                throw new ResioXcp(38, xcp);
        }
        // Only the downloaded copy is deleted. A local file read in place is never touched.
        if (tempFilename != null)
            (new File(tempFilename)).delete();
        return url;
    }

    /**
     * Gets the URL to the resource associated with the given view node.
     */
    protected URL getURLToResource(ObjectId viewNodeId) throws Exception {
        ViewNode vn = getViewNode(viewNodeId);
        // Only resource and folder nodes have a URL. Any other node, or a node without info,
        // yields null.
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
        setResourceInfo(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(), ri);
    }

    protected void setResourceInfo(ObjectId serverId, ObjectId folderId, ObjectId resourceId, ResourceInfo ri) throws Exception {
        // Send the Set Resource Info event
        EventSynchronizer eventSync = new EventSynchronizer(_core, _folderBrowserMod);
        SetResourceInfoEvt evt = new SetResourceInfoEvt(_folderBrowserMod, serverId, folderId, resourceId, ri, "guest", "guest", null);
        // Helpers for ACLException
        ACLXcpHelper aclXcpHelper = new SetResourceInfoACLXcpHelper(ri);
        // This helper gives a readable message if the server rejects the change for lack of
        // permission.
        evt.putTrans("acl.xcp.helper", aclXcpHelper);
        // The synchronizer waits for exactly one SetResourceInfoRepEvt. A timeout of -1 is passed.
        eventSync.reset();
        eventSync.addEventToPost(evt);
        eventSync.addExpectedReplyEvent(new SetResourceInfoRepEvt());
        eventSync.setNrExpectedReplies(1);
        eventSync.setTimeout(-1);
        eventSync.go(0L, 17);

        // Process the reply
        SetResourceInfoRepEvt repEvt = (SetResourceInfoRepEvt)eventSync.getReplyEvent();
        // A missing reply is turned into an exception, and an exception carried by the reply is
        // rethrown to the caller.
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
            // Paths that are already expanded are skipped. The paths are expanded in the given
            // order.
            if (!t.isExpanded(tp))
                t.expandPath((TreePath)expandedPaths.elementAt(i));
        }
    }

    /**
     * Returns the current expanded paths.
     */
    protected Vector getExpandedPaths(JTree t) {
        Vector expandedPaths = new Vector();
        int rowCount = t.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            // Rows are visited top to bottom, so parents come before their children. Expanded
            // nodes hidden under a collapsed ancestor have no row and are not returned.
            if (t.isExpanded(i))
                expandedPaths.addElement(t.getPathForRow(i));
        }
        return expandedPaths;
    }

    public void createCloudFolder() {
        FolderBrowserWnd.CreateCloudFolderDlg dlg = _folderBrowserWnd.getCreateCloudFolderDlg();
        dlg.centerOnCoreWnd();
        // The dialog is shown again after every failed attempt. The loop ends on success, or when
        // showDlg returns anything other than 1.
        while (dlg.showDlg() == 1) {
            if (dlg.isSocialLoginSelected()) {
                try {
                    String result[] = CmapCloudUtils.doSocialLogin(false);
                    if (result != null) {
                        // A social login result holds the email at index 0 and the token at index
                        // 1. A null result shows the dialog again.
                        String socialLoginEmail = result[0];
                        String jwt = result[1];
                        try {
                            boolean loggedIn = _folderBrowserMod.accessCloudFolder(null, null, null, socialLoginEmail, jwt, false);
                            if (loggedIn) {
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
                        // Stored user info is filled only where it is blank, so existing values
                        // are never overwritten. The organization is taken only if one was
                        // entered.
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
                        // The loop ends once the account exists, whether or not the stored info
                        // changed.
                        break;
                    }
                } catch (Exception xcp) { xcp.printStackTrace(); }
            } else {
                try {
                    boolean loggedIn = _folderBrowserMod.accessCloudFolder(null, null, null, dlg._userInfoPanel.getEmail(),
                                                                           dlg._userInfoPanel._passwordFld.getText(), false);
                    if (loggedIn)
                        break;
                } catch (Exception xcp) { xcp.printStackTrace(); }
            }
        }
    }

    protected void showException(String title, String text, Exception xcp, boolean allowCancel) throws Exception {
        // Duplicate exceptions are ignored by default.
        showException(title, text, xcp, allowCancel, true);
    }

    protected void showException(String title, String text, Exception xcp, boolean allowCancel,
                                 boolean ignoreDuplicateXcp) throws Exception {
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
        Enumeration children = parent.children();
        while (children.hasMoreElements()) {
            ViewNode child = (ViewNode)children.nextElement();
            // Only the first loading node under the parent is started or stopped.
            if (child instanceof LoadingNode) {
                ((LoadingNode)child).startLoadingLabelThread();
                break;
            }
        }
    }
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
    private void removeLoadingNode(ViewNode parent, int view) {
        ViewNode rootNode;
        // A view value of 1 selects My View. Any other value selects the Places view, both for the
        // lock root and for the tree model.
        if (view == 1)
            rootNode = _folderBrowserMod._rootNodeMyView;
        else
            rootNode = _folderBrowserMod._rootNodePlacesView;
        LoadingNode loadingNode = null;
        // The search holds the view's root node lock, which every caller of a view must share. The
        // removal itself runs on the event thread outside the lock.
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
            loadingNode.stopLoadingLabelThread();
            DefaultTreeModel dtm;
            if (view == 1)
                dtm = (DefaultTreeModel)_folderBrowserMod._myViewTreeModels.elementAt(0);
            else
                dtm = (DefaultTreeModel)_folderBrowserMod._placesViewTreeModels.elementAt(0);
            try {
                // invokeAndWait throws an Error if called on the Swing event thread, and the catch
                // below only handles Exception, so this method must be called from a worker
                // thread. It blocks until the node is removed from the tree model.
                SwingUtilities.invokeAndWait(new FolderBrowserMod.RemoveNodeRunnable(dtm, loadingNode));
            } catch (Exception xcp) {
                xcp.printStackTrace();
            }
        }
    }
}
