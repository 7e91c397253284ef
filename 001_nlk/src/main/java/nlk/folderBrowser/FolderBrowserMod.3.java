package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.event.MenuItemChosenEvt;
import core.event.PopupOpeningEvt;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;
import java.util.Vector;
import nlk.event.basic.DirectoryUserInfoChangedEvt;
import nlk.event.basic.UserInfoChangedEvt;
import nlk.event.folderBrowser.AddFavoritesEvt;
import nlk.event.folderBrowser.AddFolderBrowserTabEvt;
import nlk.event.folderBrowser.ChangeViewEvt;
import nlk.event.folderBrowser.ChangeViewNodeLabelEvt;
import nlk.event.folderBrowser.ChangedTabbedViewPaneEvt;
import nlk.event.folderBrowser.CopyFavoritesEvt;
import nlk.event.folderBrowser.CopyViewNodesEvt;
import nlk.event.folderBrowser.DeleteFavoritesEvt;
import nlk.event.folderBrowser.DeleteViewNodesEvt;
import nlk.event.folderBrowser.FixAndCopyResourcesEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetViewNodeEvt;
import nlk.event.folderBrowser.MoveFavoritesEvt;
import nlk.event.folderBrowser.NewFolderBrowserWndEvt;
import nlk.event.folderBrowser.ShowContainingFolderEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.event.placeManager.ChangeRootDirectoryEvt;
import nlk.event.placeManager.ServerChangedEvt;
import nlk.event.placeManager.ServerFoundEvt;
import nlk.event.placeManager.ServerRemovedEvt;
import nlk.event.resourceManager.CopyResourceRepEvt;
import nlk.event.resourceManager.CreateDefaultUserHomeFolderRepEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.MoveResourceRepEvt;
import nlk.event.resourceManager.RemoveResourceRepEvt;
import nlk.event.resourceManager.ResMngrReadyEvt;
import nlk.event.resourceManager.RootDirectoryChangedEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceManager.SetProjectAclInfoRepEvt;
import nlk.event.resourceManager.SetResourceInfoRepEvt;
import nlk.event.resourceManager.SetUserHomeFolderRepEvt;
import nlk.event.resourceManager.UnsetUserHomeFolderRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.util.CMapSettings;
import nlk.util.resourceChoosers.HomeFoldersHelper;

/**
 * Module that builds the folder browser window and wires its menus, popups and module events to
 * handle* methods named by string. Renaming such a method needs the matching name in
 * addEvtHandlers changed too.
 */
public class FolderBrowserMod implements core.base.Module {
    private String _authorEmailAddress = null;
    private Core _core = null;
    private CMapSettings _cmapSettings = null;
    private HomeFoldersHelper _homeFoldersHelper = null;
    private HistoryList _historyList = null;

    /**
     * Resource windows tracked by this module. Entries are removed when a ResWnd, CMapWnd or
     * GenericResWnd closes.
     */
    private Vector _resWnds = new Vector();

    //--------------------------------------------------------------
    // Module interface functions
    //--------------------------------------------------------------
    public void addEvtHandlers() throws Exception
    {
        //---------------------------------
        // System/Application Events
        //---------------------------------
        _core.registerForWndEvt(this, "FolderBrowserWnd",
                                new WndActivatedEvt(), this,
                                "handleFBWndActivated", 9);
         // The same WndClosedEvt type is routed to different handlers depending on the window
         // name: FolderBrowserWnd here, resource windows below.
         _core.registerForWndEvt(this, "FolderBrowserWnd",
                                 new WndClosedEvt(), this,
                                 "handleFBWndClosed", 17);

        // ResWnd, CMapWnd and GenericResWnd closes all share one handler, so it must not assume
        // which of the three window kinds it is given.
        _core.registerForWndEvt(this, "ResWnd",
                                new WndClosedEvt(), this,
                                "handleResourceWndClosedEvt", 17);
        _core.registerForWndEvt(this, "CMapWnd",
                                new WndClosedEvt(), this,
                                "handleResourceWndClosedEvt", 17);
        _core.registerForWndEvt(this, "GenericResWnd",
                                new WndClosedEvt(), this,
                                "handleResourceWndClosedEvt", 17);
        _core.registerForWndEvt(this, "FolderBrowserWnd",
                                new ChangeViewNodeLabelEvt(), this,
                                "handleChangeViewNodeLabelEvt", 17);
        _core.registerForWndEvt(this, "FolderBrowserWnd",
                                new ChangedTabbedViewPaneEvt(), this,
                                "handleChangedTabbedViewPane", 9);
        _core.registerForWndEvt(this, "FolderBrowserWnd",
                                new DeleteViewNodesEvt(), this,
                                "handleDeleteViewNodesEvt", 17);

        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "File/Open", new MenuItemChosenEvt(), this,
                                        "handleFileOpen", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "File/New Folder", new MenuItemChosenEvt(), this,
                                        "handleNewFolder", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Edit/Cut", new MenuItemChosenEvt(), this,
                                        "handleEditCut", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Edit/Copy", new MenuItemChosenEvt(), this,
                                        "handleEditCopy", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Edit/Paste", new MenuItemChosenEvt(), this,
                                        "handleEditPaste", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Edit/PasteShortcut", new MenuItemChosenEvt(), this,
                                        "handleEditPasteShortcut", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Edit/CopyTo", new MenuItemChosenEvt(), this,
                                        "handleEditCopyTo", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Edit/MoveTo", new MenuItemChosenEvt(), this,
                                        "handleEditMoveTo", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Edit/Refresh", new MenuItemChosenEvt(), this,
                                        "handleEditRefresh", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Edit/Delete", new MenuItemChosenEvt(), this,
                                        "handleEditDelete", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Edit/Permissions...", new MenuItemChosenEvt(), this,
                                        "handleEditPermissions", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Edit/Properties...", new MenuItemChosenEvt(), this,
                                        "handleEditProperties", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Edit/CreateShortcut", new MenuItemChosenEvt(), this,
                                        "handleEditCreateShortcut", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Edit/AddToFavorites", new MenuItemChosenEvt(), this,
                                        "handleEditAddToFavorites", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Edit/AddToMyPlaces", new MenuItemChosenEvt(), this,
                                        "handleEditAddToMyPlaces", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Tools/Publish...", new MenuItemChosenEvt(), this,
                                        "handleToolsPublish", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Edit/Rename", new MenuItemChosenEvt(), this,
                                        "handleEditRename", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "File/Print...", new MenuItemChosenEvt(), this,
                                        "handleFilePrint", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "File/Close", new MenuItemChosenEvt(), this,
                                        "handleFileClose", 17);
        // Tree and Thumbnails share handleWindowView, so that handler must tell the views apart
        // from the chosen item.
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Window/View/Tree", new MenuItemChosenEvt(), this,
                                        "handleWindowView", 9);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Window/View/Thumbnails", new MenuItemChosenEvt(), this,
                                        "handleWindowView", 9);
        // All three ArrangeIconsBy items share one handler, which must tell the sort key apart
        // from the chosen item.
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Window/ArrangeIconsBy/Name", new MenuItemChosenEvt(), this,
                                        "handleArrangeIconsBy", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Window/ArrangeIconsBy/Type", new MenuItemChosenEvt(), this,
                                        "handleArrangeIconsBy", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Window/ArrangeIconsBy/Modified", new MenuItemChosenEvt(), this,
                                        "handleArrangeIconsBy", 17);

        // Registered on the application menu rather than on FolderBrowserWnd, so it does not
        // depend on that window.
        _core.registerForApplicationMenuItemEvt(this, "Window/Show main window",
                                                new MenuItemChosenEvt(), this, "handleShowMainWindow",
                                                17);
        //---------------------------------
        // Module Events
        //---------------------------------
        _core.registerForModuleEvt(this, new ResMngrReadyEvt(), this,
                                   "handleResMngrReadyEvt", 17);
        _core.registerForModuleEvt(this, new UserInfoChangedEvt(), this,
                                   "handleUserInfoChangedEvt", 17);
        _core.registerForModuleEvt(this, new GetViewNodeEvt(), this,
                                   "handleGetViewNodeEvt", 17);
        _core.registerForModuleEvt(this, new GetSelectedViewNodeEvt(), this,
                                   "handleGetSelectedViewNodeEvt", 17);
        _core.registerForModuleEvt(this, new SaveResourceRepEvt(), this,
                                   "handleSaveResourceRepEvt", 17);
        _core.registerForModuleEvt(this, new RemoveResourceRepEvt(), this,
                                   "handleRemoveResourceRepEvt", 17);
        _core.registerForModuleEvt(this, new CreateFolderRepEvt(), this,
                                   "handleCreateFolderRepEvt", 17);
        _core.registerForModuleEvt(this, new SetResourceInfoRepEvt(), this,
                                   "handleSetResourceInfoRepEvt", 17);
        _core.registerForModuleEvt(this, new CopyResourceRepEvt(), this,
                                   "handleCopyResourceRepEvt", 17);
        _core.registerForModuleEvt(this, new MoveResourceRepEvt(), this,
                                   "handleMoveResourceRepEvt", 17);
        _core.registerForModuleEvt(this, new CopyViewNodesEvt(), this,
                                   "handleCopyViewNodesEvt", 17);
        _core.registerForModuleEvt(this, new ChangeRootDirectoryEvt(), this,
                                   "handleChangeRootDirectoryEvt", 17);
        _core.registerForModuleEvt(this, new RootDirectoryChangedEvt(), this,
                                   "handleRootDirectoryChangedEvt", 17);
        _core.registerForModuleEvt(this, new ServerFoundEvt(), this,
                                   "handleServerFoundEvt", 17);
        _core.registerForModuleEvt(this, new ServerRemovedEvt(), this,
                                   "handleServerRemovedEvt", 17);
        _core.registerForModuleEvt(this, new ServerChangedEvt(), this,
                                   "handleServerChangedEvt", 17);
        _core.registerForModuleEvt(this, new NewFolderBrowserWndEvt(), this,
                                   "handleNewFolderBrowserWnd", 17);
        _core.registerForModuleEvt(this, new ShowContainingFolderEvt(), this,
                                   "handleShowContainingFolder", 17);
        _core.registerForModuleEvt(this, new SetProjectAclInfoRepEvt(), this,
                                   "handleSetProjectAclInfoRepEvt", 17);
        // This is the only module event registered with exec type 18; all others here use 17.
        _core.registerForModuleEvt(this, new ResourceWndShownEvt(), this,
                                   "handleResourceWndShownEvt", 18);
        _core.registerForModuleEvt(this, new AddFavoritesEvt(), this,
                                   "handleAddFavoritesEvt", 17);
        _core.registerForModuleEvt(this, new CopyFavoritesEvt(), this,
                                   "handleCopyFavoritesEvt", 17);
        _core.registerForModuleEvt(this, new MoveFavoritesEvt(), this,
                                   "handleMoveFavoritesEvt", 17);
        _core.registerForModuleEvt(this, new DeleteFavoritesEvt(), this,
                                   "handleDeleteFavoritesEvt", 17);
        _core.registerForModuleEvt(this, new FixAndCopyResourcesEvt(), this,
                                   "handleFixAndCopyResourcesEvt", 17);
        _core.registerForModuleEvt(this, new AddFolderBrowserTabEvt(), this,
                                   "handleAddFolderBrowserTabEvt", 17);
        _core.registerForModuleEvt(this, new ChangeViewEvt(), this,
                                   "handleChangeViewEvt", 17);
        _core.registerForModuleEvt(this, new AddResourcesRepEvt(), this,
                                   "handleAddResourcesRepEvt", 17);
        _core.registerForModuleEvt(this, new SetUserHomeFolderRepEvt(), this,
                                   "handleSetUserHomeFolderRepEvt", 17);
        _core.registerForModuleEvt(this, new CreateDefaultUserHomeFolderRepEvt(), this,
                                   "handleCreateDefaultUserHomeFolderRepEvt", 17);
        _core.registerForModuleEvt(this, new UnsetUserHomeFolderRepEvt(), this,
                                   "handleUnsetUserHomeFolderRepEvt", 17);
        _core.registerForModuleEvt(this, new DirectoryUserInfoChangedEvt(), this,
                                   "handleDirectoryUserInfoChangedEvt", 17);
        //---------------------------------
        // Popup Menu Events
        //---------------------------------
        MenuItemChosenEvt mice =  new MenuItemChosenEvt();
        // One MenuItemChosenEvt instance and this one exec type are reused for every popup item
        // registration below.
        int execType = 17;
        // All three popups (FolderBrowserWndPopup, TabbedPanePopup, FavoritesTreePopup) send their
        // opening event to handlePopupOpenEvts with exec type 5, so that handler must tell the
        // popups apart.
        _core.registerForPopupEvt(this, "FolderBrowserWndPopup", new PopupOpeningEvt(),
                                  this, "handlePopupOpenEvts",
                                  5);
        // Every FolderBrowserWndPopup item goes to handlePopupMenuItemEvts, which must distinguish
        // the items by their path.
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup", "Open", mice,
                                          this, "handlePopupMenuItemEvts", execType);
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup", "Close", mice,
                                          this, "handlePopupMenuItemEvts", execType);
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
                                          "New/New Folder", mice,
                                          this, "handlePopupMenuItemEvts", execType);
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup", "Delete", mice,
                                          this, "handlePopupMenuItemEvts", execType);
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup", "Cut", mice,
                                          this, "handlePopupMenuItemEvts", execType);
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup", "Copy", mice,
                                          this, "handlePopupMenuItemEvts", execType);
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup", "Paste", mice,
                                          this, "handlePopupMenuItemEvts", execType);
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
                                          "Shortcut/PasteShortcut", mice,
                                          this, "handlePopupMenuItemEvts", execType);
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
                                          "Permissions...", mice,
                                          this, "handlePopupMenuItemEvts", execType);
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
                                          "Properties...", mice,
                                          this, "handlePopupMenuItemEvts", execType);
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
                                          "Shortcut/CreateShortcut", mice,
                                          this, "handlePopupMenuItemEvts", execType);
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
                                          "AddToFavorites", mice,
                                          this, "handlePopupMenuItemEvts", execType);
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
                                          "AddToMyPlaces", mice,
                                          this, "handlePopupMenuItemEvts", execType);
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
                                          "Publish...", mice,
                                          this, "handlePopupMenuItemEvts", execType);
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
                                          "Rename", mice,
                                          this, "handlePopupMenuItemEvts", execType);
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
                                          "ArrangeIconsBy/Name", mice,
                                          this, "handlePopupMenuItemEvts", execType);
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
                                          "ArrangeIconsBy/Type", mice,
                                          this, "handlePopupMenuItemEvts", execType);
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
                                          "ArrangeIconsBy/Modified", mice,
                                          this, "handlePopupMenuItemEvts", execType);

        // Only the items listed in this block take part in enable voting for this popup. Close and
        // the ArrangeIconsBy items are not listed.
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup",
                                                   "Open", false);
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup",
                                                   "New/New Folder", false);
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup",
                                                   "Delete", false);
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup",
                                                   "Cut", false);
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup",
                                                   "Copy", false);
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup",
                                                   "Paste", false);
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup",
                                                   "Shortcut/PasteShortcut", false);
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup",
                                                   "Permissions...", false);
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup",
                                                   "Properties...", false);
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup",
                                                   "Shortcut/CreateShortcut", false);
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup",
                                                   "AddToFavorites", false);
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup",
                                                   "AddToMyPlaces", false);
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup",
                                                   "Publish...", false);
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup",
                                                   "Rename", false);

        // For the FolderBrowserWnd tabbed pane
        _core.registerForPopupEvt(this, "TabbedPanePopup", new PopupOpeningEvt(), this,
                                  "handlePopupOpenEvts", 5);
        // The tab popup's Open reuses handleNewFolderBrowserWnd, which is also the target of
        // NewFolderBrowserWndEvt. That handler therefore receives both a menu-item event and a
        // module event.
        _core.registerForPopupMenuItemEvt(this, "TabbedPanePopup", "Open", mice, this,
                                          "handleNewFolderBrowserWnd", execType);
        _core.registerForPopupMenuItemEnableVoting(this, "TabbedPanePopup", "Open", false);

        // For the Favorites Tree
        _core.registerForPopupEvt(this, "FavoritesTreePopup", new PopupOpeningEvt(), this,
                                  "handlePopupOpenEvts", 5);
        // The favorites tree popup reuses the menu-bar handlers, so those handlers receive events
        // from both the FolderBrowserWnd menu and this popup. NewFolder and Close here have no
        // enable-voting registration.
        _core.registerForPopupMenuItemEvt(this, "FavoritesTreePopup", "NewFolder", mice, this,
                                          "handleNewFolder", execType);
        _core.registerForPopupMenuItemEvt(this, "FavoritesTreePopup", "Open", mice, this,
                                          "handleFileOpen", execType);
        _core.registerForPopupMenuItemEnableVoting(this, "FavoritesTreePopup", "Open", false);
        _core.registerForPopupMenuItemEvt(this, "FavoritesTreePopup", "Close", mice, this,
                                          "handleFileClose", execType);
        _core.registerForPopupMenuItemEvt(this, "FavoritesTreePopup", "Cut", mice, this,
                                          "handleEditCut", execType);
        _core.registerForPopupMenuItemEnableVoting(this, "FavoritesTreePopup", "Cut", false);
        _core.registerForPopupMenuItemEvt(this, "FavoritesTreePopup", "Copy", mice, this,
                                          "handleEditCopy", execType);
        _core.registerForPopupMenuItemEnableVoting(this, "FavoritesTreePopup", "Copy", false);
        _core.registerForPopupMenuItemEvt(this, "FavoritesTreePopup", "Paste", mice, this,
                                          "handleEditPaste", execType);
        _core.registerForPopupMenuItemEnableVoting(this, "FavoritesTreePopup", "Paste", false);
        _core.registerForPopupMenuItemEvt(this, "FavoritesTreePopup", "Delete", mice, this,
                                          "handleEditDelete", execType);
        _core.registerForPopupMenuItemEnableVoting(this, "FavoritesTreePopup", "Delete", false);
        _core.registerForPopupMenuItemEvt(this, "FavoritesTreePopup", "Rename", mice, this,
                                          "handleEditRename", execType);
        _core.registerForPopupMenuItemEnableVoting(this, "FavoritesTreePopup", "Rename", false);
    }

    // 2. module creates its data structures here if it has any
    public void addDSInstances() throws Exception
    {

    }

    // 3. module gets references to data structures from core here if it has any
    public void getFromCore() throws Exception
    {

    }

    // 4(Optional). exists in case more info have to be queried from other modules
    public void initCompleted()
    {
        _cmapSettings = (CMapSettings) _core.getAppSettings();
        _historyList = (HistoryList) _cmapSettings.get("historyList");
        // No history list has been saved yet, so start from a new default one. A stored value of
        // another type would already have failed the cast above.
        if (_historyList == null) {
          // Only do this the first time.
          _historyList = new HistoryList();
        } else {
          // Force the stored history list to have at least the default length.
          int newMax = new HistoryList().getMaxEntries();
          // The stored maximum is only ever raised, never lowered. For example, a stored maximum
          // of 10 with a default of 20 becomes 20, while a stored 30 stays 30.
          if (_historyList.getMaxEntries() < newMax) {
            _historyList.setMaxEntries(newMax);
          }
        }

        // Every change to the list writes it back into the settings under "historyList". A freshly
        // created list is therefore not stored until its first change fires this listener.
        _historyList.addListDataListener(
          new HistoryList.ListDataListener() {
            public void listDataChanged() {
              _cmapSettings.put("historyList", _historyList);
            }
          }
        );

        // The helper must be obtained before initHomeFolders runs, and the home folders are
        // initialised before the browser window is built below.
        _homeFoldersHelper = HomeFoldersHelper.getInstance();

        // Force the initialization of the Home Folders (create it first if needed)
        initHomeFolders();

        // A missing "iconsOnly" setting means false.
        Boolean iconsOnlyB = (Boolean) _cmapSettings.get("iconsOnly");
        boolean iconsOnly = false;
        if (iconsOnlyB != null)
            iconsOnly = iconsOnlyB.booleanValue();

        // The window is built only after the history list, the home folders and the icons-only
        // flag are ready.
        constructFolderBrowserWnd(true,iconsOnly);

        // The id is written only when none is stored, so an existing "cloud.server.id" is never
        // overwritten here.
        String cloudServerId = (String)_cmapSettings.get("cloud.server.id");
        if (cloudServerId == null) {
            _cmapSettings.put("cloud.server.id","1RKCVQGZD-Z62RZC-1");
        }
    }

    // 5. prepare the module to terminate
    public boolean okToTerminate()
    {
        // Always true, so this module never blocks termination.
        return true;
    }

    public void preliminaryCleanup() throws Exception
    {

    }

    public void finalCleanup()
    {

    }

    public String getAuthorAddress()
    {
        return _authorEmailAddress;
    }

    //------------------------------------------------
    //  Event handlers
    //------------------------------------------------
    public void handleResourceWndClosedEvt(BaseEvt evt)
    {
        // This cast holds because every registration that routes to this handler (ResWnd, CMapWnd,
        // GenericResWnd) subscribes to WndClosedEvt only.
        WndClosedEvt closedEvt = (WndClosedEvt) evt;

        // removeElement drops only the first matching entry and does nothing if the window was
        // never added, so a close for an untracked window is harmless.
        _resWnds.removeElement(closedEvt._coreWnd);
    }

}
