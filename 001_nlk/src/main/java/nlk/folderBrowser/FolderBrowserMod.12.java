package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;
import core.util.ProgressReporter;
import core.util.SysUtils;

import java.awt.Component;
import java.awt.print.PrinterJob;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import nlk.acl.directory.ldap.LDAPPrincipal;
import nlk.base.ExtDate;
import nlk.base.ExtVector;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.basic.DirectoryUserInfoChangedEvt;
import nlk.event.placeManager.ServerFoundEvt;
import nlk.exception.resio.ResioXcp;
import nlk.placeManager.PlaceManagerMod;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.HomeFoldersHelper;

public class FolderBrowserMod implements core.base.Module {

  // Home Folders data
  private ViewNode _homeFoldersRoot;
  private FBTree _homeFoldersTree;
  private SortableTreeModel _homeFoldersModel;
  private HomeFoldersHelper _homeFoldersHelper;
  private ViewNode _noHomeFolderNode;

  public static class RemoveNodeRunnable implements Runnable
  {
    private DefaultTreeModel _model;
    private DefaultMutableTreeNode _node;

    public RemoveNodeRunnable(DefaultTreeModel model, DefaultMutableTreeNode node)
    {
      _model = model;
      _node = node;
    }

    public void run()
    {
      // Locking the tree root keeps this removal from interleaving with other code that locks the
      // same root while walking the tree.
      synchronized (_node.getRoot())
      {
        _model.removeNodeFromParent(_node);
      }
    }
  }
  
  public static class InsertNodeRunnable implements Runnable
  {
    private DefaultTreeModel _model;
    private DefaultMutableTreeNode _node;
    private DefaultMutableTreeNode _parent;
    private int _index;

    public InsertNodeRunnable(DefaultTreeModel model, DefaultMutableTreeNode node, DefaultMutableTreeNode parent, int index)
    {
      _model = model;
      _node = node;
      _parent = parent;
      _index = index;
    }

    public void run()
    {
      // Locks the parent's root for the same reason as RemoveNodeRunnable.
      synchronized (_parent.getRoot())
      {
        _model.insertNodeInto(_node, _parent, _index);
      }
    }
  }

  
  private Core _core;
  private FolderBrowserMod _thisModule;

  protected FBHelper _fbHelper = null;
  protected Vector _folderBrowserWnds;
  protected FolderBrowserWnd _folderBrowserWnd;
  protected SelectedNodeInfo _selectedNodeInfo;
  private I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");
  protected SortableTreeModel _placesViewModel;
  protected ViewNode _rootNodePlacesView;
  private FolderFetcher _folderFetcher;
  protected CloudBrowserMod _cloudBrowserMod;
  private CMapSettings _cmapSettings;
  private static ImageIcon _unknownPlaceIcon;
  private static ImageIcon _downPlaceIcon;
  private static ImageIcon _haventTriedPlaceIcon;
  private static ImageIcon _upPlaceIcon;
  
  // Favorites data
  private DefaultTreeModel _favoritesTreeModel;


  // Runnable that notifies a model that a node's structure has changed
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

  
  public void handleEditDelete(BaseEvt evt) throws Exception {
    boolean yesToAll = false;
    Component component = _folderBrowserWnd.getComponentShowing();
    Vector nodesToDelete = new Vector();

    if (component instanceof JTree) {
      JTree currentTree = (JTree) component;
      TreePath[] tp = currentTree.getSelectionPaths();
      if (tp == null) return;
      for (int i = 0; i < tp.length; i++) {
        nodesToDelete.addElement(tp[i].getLastPathComponent());
      }
    }
    else if (component instanceof FBThumbTable) {
      FBThumbTable fbThumbTable = (FBThumbTable) component;
      nodesToDelete.addAll(fbThumbTable.getSelectedViewNodes());
    }
    
    if (nodesToDelete.isEmpty()) return;
    
    removeDescendants(nodesToDelete);

    if (component instanceof FavoritesTree)
    {
      Iterator it = nodesToDelete.iterator();
      while (it.hasNext())
      {
        // Every selected node in the favorites tree must be a FavoritesNode. These are removed
        // without any confirmation prompt.
        FavoritesNode node = (FavoritesNode) it.next();
        SwingUtilities.invokeLater(new RemoveNodeRunnable(_favoritesTreeModel, node));
      }
    }
    else
    {

      // Set up the status display for the results of a series of deletions
      String[] arguments;
      int choice;
      
      CoreProgressDialog dlg =
        new CoreProgressDialog(
          _i18N.getString("deleteProgressTitle"),  // Status
          "",
          null,
          1,
          _folderBrowserWnd,
          true);

      dlg.showDialog(0, true, 1);

      Iterator nodesToDeleteIt = nodesToDelete.iterator();
      try {
        while (nodesToDeleteIt.hasNext()) {
          ViewNode vn = (ViewNode)nodesToDeleteIt.next();
          String[] options;
          int noSelected;
          
          arguments = new String[] {vn._label};
          String text = _i18N.getString("deleteProgressText", arguments);
          dlg.updateUpperMessage(text);
          if (nodesToDelete.size() > 1) {
            options = new String[4];
            options[0] = _i18N.getString("yes");
            options[1] = _i18N.getString("yesToAll");
            options[2] = _i18N.getString("no");
            options[3] = _i18N.getString("cancel");
            noSelected = 2;
          }
          else {
            options = new String[2];
            options[0] = _i18N.getString("yes");
            options[1] = _i18N.getString("no");
            noSelected = 1;
          }
          
          // Once yesToAll is set, choice stays 0 ("Yes") and later nodes are deleted without a
          // prompt.
          choice = 0;
          if (!yesToAll)
          {
            String title = "";
            text = "";
            
            if (vn instanceof FolderNode)
            {
              title = _i18N.getString("deleteFolder");
              text = _i18N.getString("deleteFolderMsg", arguments);
            }
            else if (vn instanceof ResourceNode)
            {
              ResourceNode rn = (ResourceNode)vn;
              if (rn._resourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias"))
              {
                title = _i18N.getString("deleteShortcutTitle");
                text = _i18N.getString("deleteShortcutText", arguments);
              }
              else
              {
                title = _i18N.getString("delete");
                text = _i18N.getString("deleteMsg", arguments);
              }
            }
            else if (vn instanceof PlaceNode)
            {
              title = _i18N.getString("deletePlaceTitle");
              text = _i18N.getString("deletePlaceText", arguments);
            }
            // Delayed progress dialogs are switched off while the modal prompt is up and switched
            // on again after it.
            CoreProgressDialog.setEnableDelayedDialogs(false);

            choice =
                CoreOptionPane.showMessage(
                  this._folderBrowserWnd,
                  title, //caption
                  text,
                  options,
                  options[noSelected]);

            CoreProgressDialog.setEnableDelayedDialogs(true);
          }
          // With four options "Cancel" is index 3; -1 is handled the same way. Returning skips
          // every remaining node, and the finally block still disposes the progress dialog.
          if(choice == 3 || choice == -1) {
            return;
          }
          else if(choice != noSelected) {
            if(choice == 1) {
              yesToAll = true;
            }
            // A place is not deleted; it is only marked as not preferred.
            if (vn instanceof FolderNode)
            {
              _fbHelper.removeViewNode(vn.getId(), ((FolderNode)vn).getResourceInfo());

            }
            else if (vn instanceof ResourceNode)
            {
              _fbHelper.removeViewNode(vn.getId(), ((ResourceNode)vn).getResourceInfo());
            }
            else if (vn instanceof PlaceNode)
            {
              ServerInfo sInfo = ((PlaceNode)vn).getServerInfo();
              PlaceManagerMod.getPlaceManager().setPreferred(sInfo.getServerId(), false);
            }
            else
              throw new Exception("invalid node type");
          }
        }
      }
      catch(Exception xcp) {
        throw xcp;
      }
      finally {
        dlg.dispose();
      }
    }
  }

  
  public void handleToolsPublish(BaseEvt evt) throws Exception {
    ResourceInfo ri = _selectedNodeInfo._resourceInfo;
    String srcPath = _fbHelper.getFolderPathToNode(getViewNode(_selectedNodeInfo._viewNodeId));
    PublishDlg publishDlg;

    // A missing key is treated as an empty list.
    ExtVector publishInfosExt = (ExtVector)ri.get("knowledgeModelInfo");
    if (publishInfosExt == null)
      publishInfosExt = new ExtVector();

    // The entries are copied into a separate Vector so they can be compared with the dialog's list
    // afterwards to decide whether to save.
    Vector publishInfos = new Vector();
    for (int i = 0; i < publishInfosExt.size(); i++)
      publishInfos.addElement(publishInfosExt.elementAt(i));
  
    publishDlg = new PublishDlg(
                      ri.getResourceName(), // Publish Knowledge Model 
                      publishInfos,
                      new FolderFetcher(_core, _thisModule),
                      _folderBrowserWnd);
    
    publishDlg.setModal(true);
    SysUtils.centerDialog(publishDlg);
    int selection = publishDlg.showDlg();
    // Only selection 1 starts publishing.
    if (selection == 1)
    {
      CoreProgressDialog cpd = new CoreProgressDialog(
        _i18N.getString("publishKMTitle"),
        "", 
        "",
        1,
        _folderBrowserWnd,
        true, 2, 3);
      
      cpd.showDialog(1, true);
      
      Iterator it = publishDlg.getSelectedPublishInfos().iterator();
      while (it.hasNext())
      {
        PublishInfo pi = (PublishInfo)it.next();
        String[] args = new String[2];
        args[0] = ri.getResourceName();
        args[1] = pi._path;
        cpd.updateStatusMessage(_i18N.getString("publishToServer", args));
        try
        {
          ExtDate date = _fbHelper.publishFolder(ri, srcPath, pi._idMap, pi._serverId,
                    pi._folderId, pi._path, cpd);
          // A null date is stored as ExtDate(0L), so every published target gets a non-null time.
          if (date != null)
            pi._lastPublished = date;
          else
            pi._lastPublished = new ExtDate(0L);
        }
        catch (Exception xcp)
        {
          // "cancelSelected" cancels only the current target; the loop goes on with the next one.
          if (xcp.getMessage() != null && xcp.getMessage().equals("cancelSelected"))
          {
            // cancelled for this target, go on with the next one
          }
          else
            xcp.printStackTrace();
        }
      }
      cpd.dispose();

    }
    
    // The resource info is written back only when the dialog's list differs from the copy taken
    // before it opened.
    if (publishInfos.equals(publishDlg.getPublishInfos()))
      System.out.println("publish: dialog closed, nothing changed");
    else
    {
      publishInfosExt = new ExtVector();
      Iterator it = publishDlg.getPublishInfos().iterator();
      while (it.hasNext())
        publishInfosExt.addElement(it.next());
      ri.put("knowledgeModelInfo", publishInfosExt);
      _fbHelper.setResourceInfo(ri);
    }
  } 
  
  public void handleFilePrint(BaseEvt evt) throws Exception {
    // Only a tree view is printed. Any other view does nothing.
    if (_folderBrowserWnd.getComponentShowing() instanceof JTree)
    {
      PrinterJob printerJob = PrinterJob.getPrinterJob();
      printerJob.setPrintable(new PrintableJTree((JTree)_folderBrowserWnd.getComponentShowing()));
      System.out.println("about to show dialog");
      if (printerJob.printDialog())
      {
        printerJob.print();
      }
    }
  }

  public void handleFileClose(BaseEvt evt) throws Exception {
    // The first registered window is the main one. It is hidden rather than destroyed, and other
    // windows are destroyed.
    FolderBrowserWnd mainWnd = (FolderBrowserWnd)_folderBrowserWnds.elementAt(0);
    if (!_folderBrowserWnd.equals(mainWnd))
    {
      _core.destroyWnd(_folderBrowserWnd);
    }
    else
    {
      _folderBrowserWnd.setVisible(false);
    }
  }
  
  public void handleResMngrReadyEvt(BaseEvt evt) throws Exception {
    // Startup work runs on its own thread so the event handler returns without waiting.
    new Thread(new StartupManager(), "FolderBrowser-StartupManager").start();
  }

  public static ImageIcon getPlaceIconForStatus(String status)
  {
    // A null status shows as down. Any status other than "up" or "down" shows as unknown.
    if (status == null)
      return _downPlaceIcon;
    if (status.equals("up"))
      return _upPlaceIcon;
    if (status.equals("down"))
      return _downPlaceIcon;
    return _unknownPlaceIcon;

  }

  public void handleServerFoundEvt(BaseEvt evt) throws Exception {
    ServerFoundEvt sfe = (ServerFoundEvt)evt;
    // Only "cmapV3" servers found with an empty filter are added as places.
    if (sfe._serviceType.equals("cmapV3"))
    {
      if (sfe._filter.equals(""))
      {
        PlaceNode pn = new PlaceNode(sfe._serverInfo,
            _haventTriedPlaceIcon, new ObjectId());

        addViewNode(pn, 3);
        
        // check whether this server is the configured cloud server
        checkInitCloudServerId(sfe._serverInfo);
        return;
      }
    }
  }

  /**
   * Sets the cloud server id from the given server if none is set yet, the server
   * matches the configured cloud server and it is up.
   */
  public void checkInitCloudServerId(ServerInfo si)
  {
    // Runs only while no cloud server id is set. It also needs a match with the configured id and
    // an "up" status.
    if (getCloudServerId() == null)
    {
      try
      {
        String cloudServerId = (String)_cmapSettings.get("cloud.server.id");
        // Without a cloud browser module nothing matches.
        boolean isMatch = _cloudBrowserMod != null ? _cloudBrowserMod.isCloudServer(si, cloudServerId) : false;
        if (isMatch && si.getStatus().equals("up"))
        {
          setCloudServerId(new ObjectId(si.getServerId()));
          // The matched id is written back to the settings.
          _cmapSettings.put("cloud.server.id", si.getServerId());
          System.out.println("[CmapCloud Log] checkInitCloudServerId: Matched cloud server UP, set _cloudServerId = "
              + si.getServerId());
        }
      }
      catch (Exception xcp)
      {
        xcp.printStackTrace();
      }
    }
  }

  public void ensureCloudServerPreferred(ServerInfo cloudServerInfo)
  {
    _cloudBrowserMod.ensureCloudServerPreferred(cloudServerInfo);
  }

  public void initCloudServerId(String userId, String password, CoreProgressDialog cpd)
  {
    _cloudBrowserMod.initCloudServerId(userId, password, cpd);
  }

  /**
   * Finds the place node for the given server id, or the cloud place node.
   */
  public PlaceNode getPlaceNode(String serverId)
  {
    PlaceNode pn = null;

    String configCloudId = (String)_cmapSettings.get("cloud.server.id");

    // Locks the same root object that RemoveNodeRunnable and InsertNodeRunnable lock, so the
    // children cannot change during the scan.
    synchronized (_rootNodePlacesView)
    {
      Enumeration children = _rootNodePlacesView.children();
      while (children.hasMoreElements())
      {
        // Every child of the places root is cast to PlaceNode. Any other node type there throws
        // ClassCastException.
        PlaceNode child = (PlaceNode)children.nextElement();
        // When place info is present its server id is used, and the node's own server info is not
        // checked.
        if (child.getPlaceInfo() != null)
        {
          if (serverId != null && serverId.equals(
              child.getPlaceInfo().getServerInfoRef().getServerId()))
          {
            pn = child;
            break;
          }
        }
        else if (child.getServerInfo() != null)
        {
          if (serverId != null && serverId.equals(child.getServerInfo().getServerId()))
          {
            pn = child;
            break;
          }
        }
        // The cloud test runs for every child, so the first child in order that matches by id or
        // counts as the cloud place wins. An earlier cloud node can be returned before a later
        // exact id match.
        if (_cloudBrowserMod != null && _cloudBrowserMod.isCloudPlaceNode(child, serverId, configCloudId))
        {
          pn = child;
          break;
        }
      }
    }
    return pn;
  }
  

  public void handleUserInfoChangedEvt(BaseEvt event)
  {
    UserInfo ui = UserInfo.getUserInfo(_cmapSettings);
    // A null or empty email ends here, and no cloud folder lookup happens.
    if (ui.getEmail() == null || ui.getEmail().length() <= 0)
    {
      // no email is set, so the cloud folder can't be accessed
      return;
    }
    checkIfCloudFolderExists(ui.getEmail(), ui.getPassword());
  }
  
  /**
   * Fetches the ResourceInfo of the specified Home Folder node and initializes
   * the node with it.
   */
  protected void initHomeFolderNode(HomeFolderNode node, ProgressReporter reporter,
                                    boolean promptUser)
    throws Exception
  {
    // The resource info is fetched with guest credentials.
    ResourceInfo ri = _folderFetcher.getResourceInfo(
        node._serverId, null, node._folderId,
        "guest", "guest", reporter);
    
    initHomeFolderNode(node, ri, promptUser);
  }

  private void showNoHomeFolderNode(HomeFolderNode parent)
  {
    // If the placeholder is already the only child, nothing changes.
    if (parent.getChildCount() == 1 && parent.getChildAt(0) == _noHomeFolderNode)
    {
      // nothing to do
      return;
    }
    initNoHomeFolderNode();
    final HomeFolderNode finalParent = parent;
    SwingUtilities.invokeLater(new Runnable() {
      public void run()
      {
        // detach the folder peer
        finalParent.setFolderNodePeer(null);
        // The placeholder is inserted at index 0 first, then children are removed from index 1
        // until only the placeholder remains.
        InsertNodeRunnable inserter = new InsertNodeRunnable(
            _homeFoldersModel, _noHomeFolderNode, finalParent, 0);
        inserter.run();
        // keep only the "no home folder" node
        while (finalParent.getChildCount() > 1)
        {
          _homeFoldersModel.removeNodeFromParent(
              (ViewNode)finalParent.getChildAt(1));
        }
        _homeFoldersModel.nodeStructureChanged(finalParent);
      }
    });
  }
  
  /**
   * Handler for DirectoryUserInfoChangedEvt.
   */

  public void handleDirectoryUserInfoChangedEvt(DirectoryUserInfoChangedEvt event)
  {
    DirectoryUserInfoChangedEvt evt = event;
    // Nothing happens unless the email changed.
    if (evt._emailChanged)
    {
      if (evt._principalChanged)
      {
        SwingUtilities.invokeLater(new Runnable() {
          public void run()
          {
            if (evt._oldCloudServerId != null)
            {
              // this is a different user, remove the former home folder
              HomeFolderNode hfn = null;
              for (int i = 0; i < _homeFoldersRoot.getChildCount(); i++) {
                if (_homeFoldersRoot.getChildAt(i) instanceof HomeFolderNode) {
                  HomeFolderNode node = (HomeFolderNode)_homeFoldersRoot.getChildAt(i);
                  if (node._serverId.equals(evt._oldCloudServerId)) {
                    hfn = node;
                    break;
                  }
                }
              }
              
              // Direct node edits bypass the model, so the model is then told through
              // nodeStructureChanged, or through setRoot when it holds another root.
              _homeFoldersRoot.removeAllChildren();

              initNoHomeFolderNode();

              _homeFoldersRoot.insert(_noHomeFolderNode, 0);
              
              if (_homeFoldersModel.getRoot() == _homeFoldersRoot)
              {
                _homeFoldersModel.nodeStructureChanged(_homeFoldersRoot);
              }
              else
              {
                _homeFoldersModel.setRoot(_homeFoldersRoot);
                
                // Every window's home folders model is pointed at the shared root so all windows
                // show the same tree.
                for (int i = 0; i < _folderBrowserWnds.size(); i++)
                {
                  FolderBrowserWnd wnd = (FolderBrowserWnd)_folderBrowserWnds.get(i);
                  DefaultTreeModel model = wnd.getHomeFoldersModel();
                  if (model != null && model.getRoot() != _homeFoldersRoot)
                  {
                    model.setRoot(_homeFoldersRoot);
                  }
                }
              }
              
              if (hfn != null)
              {
                _homeFoldersHelper.removeHomeFolder(hfn._serverId, hfn._folderId);
              }
            }

            // now try to access the new cloud folder
            new Thread() {
              public void run()
              {
                
                  boolean isPlaceUp = false;
                  PlaceNode pn = getPlaceNode(evt._newCloudServerId.toString());
                  if (pn != null && pn.getServerInfo() != null)
                  {
                    if (pn.getPlaceInfo() == null)
                    {
                      PlaceInfo pi = getPlaceInfoNoXcp(pn, null);
                      if (pi != null)
                      {
                        // update GUI
                        isPlaceUp = true;
                        setPlaceStatus(pn, "up");
                      }
                    }
                    else
                      isPlaceUp = pn.getPlaceInfo().getServerInfoRef().getStatus().equals("up");
                  }
                  
                  if (isPlaceUp)
                  {
                    setCloudServerId(evt._newCloudServerId);
                    try
                    {
                      accessCloudFolder(evt._principal, evt._email);
                    }
                    catch (Exception xcp)
                    {
                      xcp.printStackTrace();
                    }
                  }
                  else
                  {
                    setCloudServerId(null);
                  }
              }
            }.start();
          }
        });
      }
      else
      {
        // only Email was changed, so if HomeFolder mounted 
        // replace contents with NoHomeFolder message
        
        for (int i = 0; i < _homeFoldersRoot.getChildCount(); i++) {
          // Only the first home folder on the cloud server is swapped for the placeholder.
          if (_homeFoldersRoot.getChildAt(i) instanceof HomeFolderNode) {
            HomeFolderNode hfn = (HomeFolderNode)_homeFoldersRoot.getChildAt(i);
            if (hfn._serverId.equals(getCloudServerId())) {
              // mounted, have to unmount
              showNoHomeFolderNode(hfn);
              return; // can only be one
            }
          }
        }
      }
    }
  }

  
  protected void initHomeFolderNode(HomeFolderNode node, ResourceInfo ri,
                                    boolean promptUser)
    throws Exception
  {
    // for the cloud server, check that the account is activated
    if (getCloudServerId() != null && node._serverId.equals(getCloudServerId())) {
      String cloudEmail = (String)_cmapSettings.get("cloud.email.address");
      if (cloudEmail != null)
      {
        try
        {
          // Authenticates with the configured email and an empty password.
          LDAPPrincipal p = (LDAPPrincipal) _folderFetcher.authenticateUser(
              node._serverId, 
              cloudEmail, "",
              null,
              true,
              true, 
              promptUser);
          if (p.getExtraAttributes() != null) {
            // Boolean.valueOf gives false for a missing or non-"true" value, so an absent
            // "activated" attribute counts as not activated.
            Boolean activated = Boolean.valueOf((String)p.getExtraAttributes().get("activated"));
            if (activated == false) {
              showNoHomeFolderNode(node);
              return;
            }
          }
        }
        catch (ResioXcp xcp)
        {
          if (xcp.getCode() == 55 ||
              xcp.getCode() == 57)
          {
            showNoHomeFolderNode(node);
          }
          else
          {
            System.out.println("problem authenticating home folder user, will continue anyway");
            xcp.printStackTrace();
          }
        }
      }
    }
    
    node.setResourceInfo(ri);
    // An existing view node for the same resource is reused as the peer. A new one is built only
    // when none exists.
    FolderNode peerFolderNode = (FolderNode)getViewNodeForResource(
            ri.getCachedServerId(), ri.getResourceId(), true);
    if (peerFolderNode == null) {
      peerFolderNode = constructFolderNode(ri.getCachedServerId(),
                                        ri.getResourceId(),
                                        3);
      // Initialize the new peer node to be collapsed with a dummy loading node
      // only if there will be something there.
      if (ri.getResourceSize() > 0) {
        peerFolderNode.add(new LoadingNode(_placesViewModel, peerFolderNode.getId()));
      }
      
    }
    
    node.setFolderNodePeer(peerFolderNode);
    node.setEnabled(true);
    
    // invokeAndWait makes sure the model has reported the new structure before the node is
    // selected, opened or expanded below. It throws if called on the event dispatch thread, so
    // this method must run on a worker thread.
    SwingUtilities.invokeAndWait(new NodeStructureChangedRunnable(_homeFoldersModel, node));


    FolderBrowserWnd mainWnd = (FolderBrowserWnd)_folderBrowserWnds.get(0);
    ViewNode homeFoldersRoot = (ViewNode)mainWnd.getHomeFoldersModel().getRoot();
    // Selecting, opening, loading thumbnails and expanding happen only when this node is the home
    // folders root of the main window.
    if (homeFoldersRoot == node)
    {
      if (_folderBrowserWnd == mainWnd)
      {
        Component c = _folderBrowserWnd.getComponentShowing();
        if (c instanceof FBTree || c instanceof FBThumbTable)
        {
          TreeModel model;
          
          if (c instanceof FBTree)
            model = ((FBTree)c).getModel();
          else 
            model = ((FBThumbTable)c).getTreeModel();
          
          // The selection event is posted only when the main window is the current one and is
          // showing the home folders model.
          if (model instanceof HomeFoldersTreeModel)
          {
            postViewNodeSelectionEvt(node);
          }
        }
      }

      _fbHelper.openNode(node);

      if (_folderBrowserWnd.isThumbnailView()) {
        _fbHelper.startGetThumbnails(peerFolderNode.getChildRIs(), 3);
      }

      final HomeFolderNode finalHFNode = node;
      SwingUtilities.invokeLater(new Runnable() {
        public void run()
        {
          _homeFoldersTree.expandPath(new TreePath(finalHFNode));
        }
      });
    }
  }
  
}
