package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.event.ModuleEvt;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ProgressReporter;

import java.awt.Component;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import nlk.base.AccountManagerInfo;
import nlk.base.AccountPassword;
import nlk.base.AccountsPasswords;
import nlk.base.ExtHashtable;
import nlk.base.ExtVector;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.event.resourceManager.SetUserHomeFolderEvt;
import nlk.event.resourceManager.SetUserHomeFolderRepEvt;
import nlk.event.resourceManager.UnsetUserHomeFolderEvt;
import nlk.event.resourceManager.UnsetUserHomeFolderRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.HomeFoldersHelper;

public class FolderBrowserMod implements core.base.Module {
    private ViewNode _homeFoldersRoot;
    private SortableTreeModel _homeFoldersModel;
    private HomeFoldersHelper _homeFoldersHelper;
    private ViewNode _noHomeFolderNode;
    private Core _core;
    private FolderBrowserMod _thisModule;

    public static class RemoveNodeRunnable implements Runnable {
        private DefaultTreeModel _model;
        private DefaultMutableTreeNode _node;

        public RemoveNodeRunnable(DefaultTreeModel model, DefaultMutableTreeNode node) {
            _model = model;
            _node = node;
        }

        @Override
        public void run() {
            // Locks on the tree root so this change is serialized with other code that locks the
            // same root.
            synchronized (_node.getRoot()) {
                _model.removeNodeFromParent(_node);
            }
        }
    }

    public static class InsertNodeRunnable implements Runnable {
        private DefaultTreeModel _model;
        private DefaultMutableTreeNode _node;
        private DefaultMutableTreeNode _parent;
        private int _index;

        public InsertNodeRunnable(DefaultTreeModel model, DefaultMutableTreeNode node, DefaultMutableTreeNode parent,
                int index) {
            _model = model;
            _node = node;
            _parent = parent;
            _index = index;
        }

        @Override
        public void run() {
            // Locks on the parent's tree root, like RemoveNodeRunnable, so inserts and removals on
            // one tree are serialized.
            synchronized (_parent.getRoot()) {
                _model.insertNodeInto(_node, _parent, _index);
            }
        }
    }

    protected FBHelper _fbHelper = null;
    protected Vector _folderBrowserWnds;
    protected FolderBrowserWnd _folderBrowserWnd;
    private I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");
    protected SortableTreeModel _placesViewModel;
    private nlk.util.CMapSettings _cmapSettings;

    public static class NodeChangedRunnable implements Runnable {
        private DefaultTreeModel _model;
        private TreeNode _node;

        public NodeChangedRunnable(DefaultTreeModel model, TreeNode node) {
            _model = model;
            _node = node;
        }

        @Override
        public void run() {
            _model.nodeChanged(_node);
        }
    }

    /**
     * Asks for an email address until one is valid. Returns null when the dialog is cancelled and
     * saves the address only when it differs from the stored one.
     */
    private String getUserEmailAddress() {
        UserInfo ui = UserInfo.getUserInfo(_cmapSettings);
        String email = ui.getEmail();
        // Null is replaced by "" so the validity check and the dialog's initial value never get
        // null.
        if (email == null) email = "";
        while (!UserInfo.isEmailAddressValid(email)) {
            email = (String)JOptionPane.showInputDialog( _folderBrowserWnd.getFrame(), 
                                                         _i18N.getString("emailRequiredForHomeFolderText"), 
                                                         _i18N.getString("emailRequiredForHomeFolderTitle"), 
                                                         JOptionPane.PLAIN_MESSAGE, 
                                                         null, null, email );
            if (email == null) return null;
        }
        // When no address was stored, any accepted address differs from it and is saved.
        if (!email.equals(ui.getEmail())) {
            ui.setEmail(email);
            UserInfo.setUserInfo(ui, _cmapSettings);
        }
	return email;
    }

    private void setUserHomeFolder(ResourceInfo ri, boolean setAsHomeFolder) {
	String email = getUserEmailAddress();
        if (email == null) return;  // user cancelled email address dialog

        CoreProgressDialog dlg = new CoreProgressDialog("", "", null, 1, _folderBrowserWnd, true);
	String setHomeFolderTitle;
	String setHomeFolderText;

	String setHomeFolderErrorTitle;
	String setHomeFolderErrorText;

        ModuleEvt evt;
        ModuleEvt repEvt;
        if (setAsHomeFolder) {
            setHomeFolderTitle = _i18N.getString("setHomeFolderTitle");
            setHomeFolderText = _i18N.getString("setHomeFolderText", new String[]{ri.getResourceName()});

            setHomeFolderErrorTitle = _i18N.getString("setHomeFolderErrorTitle");
            setHomeFolderErrorText = _i18N.getString("setHomeFolderErrorText", new String[]{ri.getResourceName()});


            // The progress dialog is handed to the event and is shown before the event is posted.
            evt = new SetUserHomeFolderEvt(_thisModule, ri.getCachedServerId(), ri.getResourceId(), email, false, "guest", "guest", dlg);
            repEvt = new SetUserHomeFolderRepEvt();
        } else {
            setHomeFolderTitle = _i18N.getString("unsetHomeFolderTitle");
            setHomeFolderText = _i18N.getString("unsetHomeFolderText", new String[]{ri.getResourceName()});

            setHomeFolderErrorTitle = _i18N.getString("unsetHomeFolderErrorTitle");
            setHomeFolderErrorText = _i18N.getString("unsetHomeFolderErrorText", new String[]{ri.getResourceName()});

            evt = new UnsetUserHomeFolderEvt(_thisModule, ri.getCachedServerId(), email, "guest", "guest", dlg);
            repEvt = new UnsetUserHomeFolderRepEvt();
        }

        dlg.setTitle(setHomeFolderTitle);
        dlg.updateUpperMessage(setHomeFolderText);
	dlg.showDialog(0, true, 1);

        try {
            EventSynchronizer eventSync = new EventSynchronizer(_core, _thisModule);

            eventSync.addEventToPost(evt);
            eventSync.addExpectedReplyEvent(repEvt);
            eventSync.setNrExpectedReplies(1);
            eventSync.setTimeout(-1);
            eventSync.go(0L, 17);
            // This blocks until the single expected reply arrives.
            repEvt = eventSync.getReplyEvent();  // may cause a wait
            
            // Delayed dialogs are switched off before the progress dialog is hidden.
            CoreProgressDialog.setEnableDelayedDialogs(false);
            dlg.setVisible(false);

            boolean showException = false;
            ResioXcp exception;
            if (setAsHomeFolder)
                exception = ((SetUserHomeFolderRepEvt)repEvt)._exception;
            else
                exception = ((UnsetUserHomeFolderRepEvt)repEvt)._exception;

            if (exception != null) {
                // propose override if the user already has a home folder
                if (setAsHomeFolder && (exception.getCode() == 26)) {
                    if (0 == JOptionPane.showConfirmDialog(_folderBrowserWnd.getFrame(), 
                                                           _i18N.getString("changeHomeFolderText", new String[]{ri.getResourceName()}),
                                                           _i18N.getString("changeHomeFolderTitle"),
                                                           JOptionPane.YES_NO_OPTION,
                                                           JOptionPane.QUESTION_MESSAGE)) {
                        ((SetUserHomeFolderEvt)evt)._overrideExisting = true;
                        // Retry with the override flag set: the progress dialog is shown again,
                        // the synchronizer is reset and the same event is posted, with a fresh
                        // expected reply.
                        dlg.showDialog(0, true, 1);
                        eventSync.reset();
                        eventSync.addEventToPost(evt);
                        eventSync.addExpectedReplyEvent(new SetUserHomeFolderRepEvt());
                        eventSync.setNrExpectedReplies(1);
                        eventSync.setTimeout(-1);
                        eventSync.go(0L, 17);
                        repEvt = eventSync.getReplyEvent();
                        // This cast holds because this path is only reached when setAsHomeFolder
                        // is true.
                        exception = ((SetUserHomeFolderRepEvt)repEvt)._exception;
                        if (exception != null) showException = true;
                    } else {
                        // No message will be displayed to the user, but ensure
                        // that a node exists for the existing home folder, whose
                        // id is carried in the exception message
                        ensureHomeFolderNodeExists( ri.getCachedServerId(), 
                                                    new ObjectId(exception.getMessage()) );
                    }
                } else {
                    showException = true;
                }
            }
            // The progress dialog is disposed before any error dialog is shown.
            dlg.dispose();
            if (showException) {
                _fbHelper.showException(setHomeFolderErrorTitle, setHomeFolderErrorText, exception, false);
            }
        } catch (Exception xcp) {
            // Failures here are only printed; no error is shown to the user.
            xcp.printStackTrace();
            if (dlg.isVisible()) dlg.dispose();
        }
    }

    private void addHomeFolderToHelper(ResourceInfo ri) {
        // Falls back to "Unknown" when no place node matches the server id.
        String serverName = "Unknown";
        PlaceNode pn = getPlaceNode( ri.getCachedServerId().toString() );
        if (pn != null) serverName = pn.getLabel();

        _homeFoldersHelper.addHomeFolder( ri.getCachedServerId(), ri.getResourceId(), serverName, ri.getResourceName() );
    }

    public void handleSetUserHomeFolderRepEvt(SetUserHomeFolderRepEvt evt) {
        // Error replies are ignored here; setUserHomeFolder reports them to the user.
        if (evt._exception != null) return;

        addHomeFolderToHelper(evt._newHomeFolderResourceInfo);

        // get the original FolderNode and former HomeFolderNode, remove both nodes
        FolderNode originalNode = (FolderNode)getViewNodeForResource( evt._originalResourceInfo.getCachedServerId(),
                                                                      evt._originalResourceInfo.getResourceId() );

        // This lookup uses the new home folder's id, and its parent is where the replacement node
        // for the former home folder is placed below.
        FolderNode formerNode = (FolderNode)getViewNodeForResource( evt._newHomeFolderResourceInfo.getCachedServerId(),
                                                                    evt._newHomeFolderResourceInfo.getResourceId() );

        // always remove the old nodes from the folders view and add new ones
        if (originalNode != null) {
            removeViewNode(originalNode.getId(), 3);
        }
        if (formerNode != null) {
            removeViewNode(formerNode.getId(), 3);
        }

        FolderNode newFolderNode;
        if (originalNode != null) {
            newFolderNode = new FolderNode( evt._newHomeFolderResourceInfo, null, 
                                            new ObjectId(), originalNode.getParentId() );
            // A LoadingNode placeholder is added only for non-empty folders, so empty folders show
            // nothing to expand.
            if (evt._newHomeFolderResourceInfo.getResourceSize() > 0L)
              newFolderNode.add( new LoadingNode( _placesViewModel, newFolderNode.getId() ) );
            addViewNode(newFolderNode, 3);
        }

        if (evt._formerHomeFolderResourceInfo != null) {
            if (formerNode != null) {
                FolderNode newFormerNode = new FolderNode(evt._formerHomeFolderResourceInfo, null,
                                                      new ObjectId(), formerNode.getParentId());

                if (evt._formerHomeFolderResourceInfo.getResourceSize() > 0L)
                  newFormerNode.add( new LoadingNode( _placesViewModel, newFormerNode.getId() ) );
                addViewNode( newFormerNode, 3 );
            }
        } 

        // Remove any existing HomeFolderNode for the new home folder resource.
        HomeFolderNode oldHomeNode = getHomeFolderNode(evt._newHomeFolderResourceInfo.getCachedServerId(),
                                                       evt._newHomeFolderResourceInfo.getResourceId());
        if (oldHomeNode != null) {
          try {
            // invokeAndWait makes the removal finish before addHomeFolderNode inserts the new
            // node. It must be called off the event dispatch thread, which invokeAndWait refuses
            // to run from.
            SwingUtilities.invokeAndWait( new RemoveNodeRunnable(_homeFoldersModel, oldHomeNode) );
          } catch (Exception xcp) { xcp.printStackTrace(); }
        }

        addHomeFolderNode(evt._newHomeFolderResourceInfo);
    }

    /**
     Checks if the HomeFolderNode for folderId exists and has an attached FolderNode.
     If it does not, then getResourceInfo() folderId, and if it exists, add a HomeFolderNode
     to the _homeFoldersModel. If the HomeFolderNode exists, but does not have an attached
     FolderNode, then attach a FolderNode to it.
     @param serverId The serverId on which the homeFolder resides
     @param folderId The objectId of the HomeFolder
     @return an Exception which occurred, maybe null
     */
    public Exception ensureHomeFolderNodeExists( ObjectId serverId, ObjectId folderId ) {
      return ensureHomeFolderNodeExists(serverId, folderId, false);
    }

    /**
     Checks if the HomeFolderNode for folderId exists and has an attached FolderNode.
     If it does not, then getResourceInfo() folderId, and if it exists, add a HomeFolderNode
     to the _homeFoldersModel. If the HomeFolderNode exists, but does not have an attached
     FolderNode, then attach a FolderNode to it.
     @param serverId The serverId on which the homeFolder resides
     @param folderId The objectId of the HomeFolder
     @param ignoreNotExistXcp If false, return any not-exist ResioXcp encountered. If true, ignore such Exceptions
     @return an Exception which occurred, maybe null
     */
    public Exception ensureHomeFolderNodeExists( ObjectId serverId, ObjectId folderId, boolean ignoreNotExistXcp ) {
      // Check if the HomeFolderNode exists
      HomeFolderNode node = getHomeFolderNode(serverId, folderId);
      if (node == null) {
        // Try and get the resourceInfo for this HomeFolderNode
        try {
          // The resource is fetched before any node is added, so a failing fetch leaves both the
          // helper and the home folder tree untouched.
          ResourceInfo ri = _fbHelper.getResourceInfo(serverId, null, folderId, "guest", "guest", null);
          addHomeFolderToHelper(ri);
          addHomeFolderNode(ri);
        } catch (Exception xcp) {
          if (ignoreNotExistXcp && xcp instanceof ResioXcp && ((ResioXcp)xcp).getCode() == 39) return null;
          else return xcp;
        }
        // Check if there is a FolderNode for this id in the _placesViewModel
        FolderNode vn = (FolderNode)getViewNodeForResource( serverId, folderId );
        // If it exists, update its ResourceInfo and refresh it
        if (vn != null) {
          vn.setResourceInfo(vn.getResourceInfo());
          NodeChangedRunnable runnable = new NodeChangedRunnable(_placesViewModel, vn); 
          // The change notification runs later on the event dispatch thread, after this method has
          // already returned.
          SwingUtilities.invokeLater(runnable);
        }
      } else if (node.getFolderNodePeer() == null) {
        try {
          initHomeFolderNode((HomeFolderNode)node, (ProgressReporter)null, true);
        } catch (Exception xcp) {
          if (ignoreNotExistXcp && xcp instanceof ResioXcp && ((ResioXcp)xcp).getCode() == 39) return null;
          else return xcp;
        }
      }
      return null;
    }

    private void addHomeFolderNode(ResourceInfo ri) {
        HomeFolderNode node = new HomeFolderNode(new ObjectId(), _homeFoldersRoot.getId(), "", 
                                                 ri.getCachedServerId(), 
                                                 ri.getResourceId(),
                                                 _i18N.getString("unreachableHomeFolder"));
        try {
          // if the root node has only one child, and that child is the _noHomeFolderNode, then get rid
          // of that _noHomeFolderNode before adding any HomeFolderNodes
          if ((_homeFoldersRoot.getChildCount() == 1) && (_homeFoldersRoot.getChildAt(0) == _noHomeFolderNode)) {
            SwingUtilities.invokeAndWait( new RemoveNodeRunnable(_homeFoldersModel, _noHomeFolderNode) );
          }
          // The insert index is read on the calling thread, so the node is appended after the
          // children present at that moment.
          SwingUtilities.invokeAndWait( new InsertNodeRunnable(_homeFoldersModel, node, _homeFoldersRoot, _homeFoldersRoot.getChildCount()) {
            @Override
            public void run() {
              // Insertion and the root switch run in one event-thread task, so no window sees one
              // without the other.
              super.run();
              _homeFoldersModel.setRoot(node);
              // update the home folder models of the other windows still showing the old root
              for (int i=0; i < _folderBrowserWnds.size(); i++) {
                FolderBrowserWnd wnd = (FolderBrowserWnd)_folderBrowserWnds.get(i);
                DefaultTreeModel model = wnd.getHomeFoldersModel();
                if (model != null && model.getRoot()==_homeFoldersRoot) model.setRoot(node);
              }
            }
          });
        } catch (Exception xcp) {
            xcp.printStackTrace();
        }
        try {
          // Initialisation runs after the node is in the tree. A failure is only printed and
          // leaves the node in place with the unreachable-home-folder text it was built with.
          initHomeFolderNode(node, ri, true);
        } catch (Exception xcp) {
            xcp.printStackTrace();
        }
    }

    public void handleUnsetUserHomeFolderRepEvt(UnsetUserHomeFolderRepEvt evt) {
        // The reply is ignored on error, because the error is reported by the code that posted the
        // event.
        if (evt._exception != null) return;  // exception handled in setUserHomeFolder()

        _homeFoldersHelper.removeHomeFolder( evt._formerHomeFolderResourceInfo.getCachedServerId(),
                                             evt._formerHomeFolderResourceInfo.getResourceId() );

        // get the FolderNode remove it, and add a new FolderNode for the 
        // new folderResourceInfo
        FolderNode folderNode = (FolderNode)getViewNodeForResource( evt._formerHomeFolderResourceInfo.getCachedServerId(),
                                                                    evt._formerHomeFolderResourceInfo.getResourceId(), true );
        if (folderNode != null) {
            removeViewNode(folderNode.getId(), 3);

            FolderNode fn = new FolderNode(evt._newResourceInfo, null, 
                                           new ObjectId(), folderNode.getParentId());

            // As above, only non-empty folders get a LoadingNode placeholder.
            if (evt._newResourceInfo.getResourceSize() > 0L)
              fn.add(new LoadingNode(_placesViewModel, fn.getId()));
            addViewNode(fn, 3);
        }

        HomeFolderNode homeNode = getHomeFolderNode(evt._formerHomeFolderResourceInfo.getCachedServerId(), 
                                                    evt._formerHomeFolderResourceInfo.getResourceId());
        if (homeNode != null) {
            // Unlike the set path, removal here is queued with invokeLater and may finish after
            // this method returns.
            SwingUtilities.invokeLater( new RemoveNodeRunnable(_homeFoldersModel, homeNode) );
        }
    }

    public void updateAccountManagerInfo(ProjectAclInfo origProjectAclInfo, ProjectAclInfo projectAclInfo) {
        UserInfo ui = UserInfo.getUserInfo(_cmapSettings);
        AccountManagerInfo amInfo = new AccountManagerInfo(ui.getName(), ui.getAccount(), ui.getEmail());

        ExtHashtable amInfoTable = origProjectAclInfo.getAccountManagerInfoTable();
        if (amInfoTable == null) amInfoTable = new ExtHashtable();

        AccountsPasswords origAPs = origProjectAclInfo.getAccountsPasswords();
        AccountsPasswords newAPs = projectAclInfo.getAccountsPasswords();

        ExtVector userIds = null;
        Enumeration e = newAPs.elements();
        HashSet emptyAMInfos = new HashSet();
        // Each newly added account moves to the current user's list and is removed from every
        // other manager's list. For example, with orig {alice} and new {alice, bob}, bob goes
        // under the current user, and another manager whose list was [bob] is dropped.
        while (e.hasMoreElements()) {
            AccountPassword ap = (AccountPassword)e.nextElement();
            // Guest accounts, matched case-insensitively, are never assigned to an account
            // manager.
            if (ap._account.equalsIgnoreCase("guest")) continue;
            if (origAPs.contains(ap)) continue;
 
            // The current user's entry is created lazily, so no empty entry is added when no
            // account was added.
            if (userIds == null) {
                if (!amInfoTable.containsKey(amInfo.toString())) amInfoTable.put(amInfo.toString(), new ExtVector());
                userIds = (ExtVector)amInfoTable.get(amInfo.toString());
            }
            userIds.addElement(ap._account);
            Enumeration e2 = amInfoTable.keys();
            while (e2.hasMoreElements()) {
                String key = (String)e2.nextElement();
                if (!key.equals(amInfo.toString())) {
                    ExtVector userIdV = (ExtVector)amInfoTable.get(key);
                    userIdV.removeElement(ap._account);
                    if (userIdV.isEmpty()) emptyAMInfos.add(key);
                }
            }
        }

        // now check for AccountPasswords which were previously present, but are 
        // no longer; remove any corresponding userId instances in the AMInfoTable
        e = origAPs.keys();
        // Second pass: accounts present before but absent now are removed from every manager's
        // list, including the current user's, so the current user's key can end up empty and be
        // dropped too.
        while (e.hasMoreElements()) {
            String account = (String)e.nextElement();
            if (newAPs.containsKey(account)) continue;
            Enumeration e2 = amInfoTable.keys();
            while (e2.hasMoreElements()) {
                String key = (String)e2.nextElement();
                ExtVector userIdV = (ExtVector)amInfoTable.get(key);
                userIdV.removeElement(account);
                if (userIdV.isEmpty()) emptyAMInfos.add(key);
            }
        }

        // Empty keys are collected during the enumerations and removed only here, so the table is
        // never changed while its keys are being enumerated.
        Iterator it = emptyAMInfos.iterator();
        while (it.hasNext()) amInfoTable.remove(it.next());

        System.out.println("FolderBrowserMod: updateAccountManagerInfo: updated amInfoTable == " + amInfoTable);
        projectAclInfo.setAccountManagerInfoTable(amInfoTable);
    }

    public void handleEditRename(BaseEvt evt) {
        Component c = _folderBrowserWnd.getComponentShowing();
        if (c instanceof JTree) {
            JTree t = (JTree)c;
            t.startEditingAtPath(t.getSelectionPath());
        } else if (c instanceof FBThumbTable) {
            FBThumbTable table = (FBThumbTable)c;
            int row = table.getSelectedRow();
            int col = table.getSelectedColumn();
            // A negative row or column means nothing is selected, so there is no cell to edit.
            if (row < 0 || col < 0) return;
            table.editCellAt(row, col);
        }
    }

    protected static void removeDescendants(List vns) {
        Iterator vnsIt = vns.iterator();
        Vector descendants = new Vector();

        while (vnsIt.hasNext()) {
            // remove all of VNs which are children of other VNs remaining in vns
            DefaultMutableTreeNode vn = (DefaultMutableTreeNode)vnsIt.next();
            Iterator vnsIt2 = vns.iterator();
            while (vnsIt2.hasNext()) {
                DefaultMutableTreeNode vn2 = (DefaultMutableTreeNode)vnsIt2.next();
                // isNodeDescendant(vn) is true when vn lies under vn2, so only topmost nodes
                // survive: [A, A/B, A/B/C] becomes [A]. The vn != vn2 check is by identity, so the
                // same node listed twice is kept.
                if ((vn != vn2) && vn2.isNodeDescendant(vn)) {
                    if (!descendants.contains(vn)) descendants.addElement(vn);
                    break;
                }
            }
        }
        // Removal is deferred until both iterators are done to avoid a
        // ConcurrentModificationException; vns must therefore be modifiable.
        Iterator descendantsIt = descendants.iterator();
        while (descendantsIt.hasNext()) vns.remove(descendantsIt.next());
    }
}
