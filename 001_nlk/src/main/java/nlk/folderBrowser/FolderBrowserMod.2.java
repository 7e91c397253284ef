package nlk.folderBrowser;
import core.base.Core;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.MenuRadioButtonParams;
import core.base.MenuSeparatorParams;
import core.util.I18N;
import core.util.SysUtils;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import javax.swing.KeyStroke;

/**
 * This module builds the menus for the "FolderBrowserWnd" window, the application Window menu, and
 * the "FolderBrowserWndPopup", "TabbedPanePopup" and "FavoritesTreePopup" popups.
 */
public class FolderBrowserMod implements core.base.Module {
  // Core Service
  private Core _core;

  /**
   * Every label in this module is read from this bundle by key. The popup menus share keys with
   * the window menu, so one translation covers both.
   */
  private I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");

/**
 * Adds menu items to the menus.
 * Menu items can be added using Core.addWndMenuItem(), Core.addWndMenu(),
 * Core.addPopupMenuItem() or Core.addPopupMenu().
 * @see Core#addWndMenuItem
 * @see Core#addWndMenu
 * @see Core#addPopupMenuItem
 * @see Core#addPopupMenu
 */
public void addMenus() throws Exception {
  // Shortcuts
  KeyStroke shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_N, SysUtils.metaMask() + InputEvent.SHIFT_MASK);

  //FILE
  // File->New Folder
  MenuItemParams menuItemParams = new MenuItemParams(_i18N.getString("fileNewFolder"), 500, KeyEvent.VK_F, shortcut);
  // The New Folder shortcut adds SysUtils.metaMask() to SHIFT_MASK. This equals a bitwise OR only
  // while metaMask() does not itself include the Shift bit.
  _core.addWndMenuItem(this, "FolderBrowserWnd", "File/New Folder", menuItemParams);
  // Each enable-voting call repeats the exact path given to addWndMenuItem, ellipsis included. The
  // path is the only link between the two calls. New Folder and Refresh pass true here, and the
  // other window items pass false.
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "File/New Folder", true);
  // File -----------------------------
  menuItemParams = new MenuSeparatorParams(2000);
  // Each separator in one menu gets its own path, with one more dash than the last ("File/-",
  // "File/--", "File/---"), so no two entries share a path. The number places it among its
  // siblings: 2000 falls between New Folder (500) and Open (2500).
  _core.addWndMenuItem(this, "FolderBrowserWnd", "File/-", menuItemParams);
  // File->Open
  shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
  // Open uses Enter with no modifier. Properties uses Alt+Enter, so the two bindings differ only
  // by the Alt mask.
  menuItemParams = new MenuItemParams(_i18N.getString("fileOpen"), 2500, KeyEvent.VK_O, shortcut);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "File/Open", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "File/Open", false);
  // File->Close
  shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_W, SysUtils.metaMask());
  menuItemParams = new MenuItemParams(_i18N.getString("fileClose"), 3000, KeyEvent.VK_C, shortcut);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "File/Close", menuItemParams);
  // File-------------------------------
  menuItemParams = new MenuSeparatorParams(4500);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "File/--", menuItemParams);
  // File----------------------------------
  menuItemParams = new MenuSeparatorParams(7000);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "File/---", menuItemParams);
  // File->Print
  shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_P, SysUtils.metaMask());
  menuItemParams = new MenuItemParams(_i18N.getString("filePrint"), 9000, KeyEvent.VK_V, shortcut);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "File/Print...", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "File/Print...", false);

  //EDIT
  // Edit->Cut
  shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_X, SysUtils.metaMask());
  // Order numbers restart in each menu. Edit begins at 100 while File already reached 9000,
  // because the two menus are sorted separately.
  menuItemParams = new MenuItemParams(_i18N.getString("editCut"), 100, KeyEvent.VK_T, shortcut);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Cut", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/Cut", false);
  // Edit->Copy
  shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_C, SysUtils.metaMask());
  menuItemParams = new MenuItemParams(_i18N.getString("editCopy"), 500, KeyEvent.VK_C, shortcut);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Copy", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/Copy", false);
  // Edit->Paste
  shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_V, SysUtils.metaMask());
  menuItemParams = new MenuItemParams(_i18N.getString("editPaste"), 1000, KeyEvent.VK_P, shortcut);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Paste", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/Paste", false);
  // Edit----
  menuItemParams = new MenuSeparatorParams(1100);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/-", menuItemParams);
  // Edit->Copy to
  menuItemParams = new MenuItemParams(_i18N.getString("editCopyTo"), 1200);
  // Copy To and Move To use the two-argument MenuItemParams constructor, so they get neither a
  // mnemonic nor a shortcut.
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/CopyTo", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/CopyTo", false);
  // Edit->Move to
  menuItemParams = new MenuItemParams(_i18N.getString("editMoveTo"), 1300);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/MoveTo", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/MoveTo", false);
  // Edit-------------------------
  menuItemParams = new MenuSeparatorParams(2000);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/--", menuItemParams);
  // Edit->Rename
  shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0);
  menuItemParams = new MenuItemParams(_i18N.getString("editRename"), 2500, KeyEvent.VK_N, shortcut);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Rename", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/Rename", false);
  // Edit->Delete
  if (SysUtils.currentOS() == 4) {
    // When SysUtils.currentOS() returns 4, Delete is bound to meta+Backspace. Any other value gets
    // the plain Delete key.
    shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, SysUtils.metaMask());
  } else {
    shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
  }
  menuItemParams = new MenuItemParams(_i18N.getString("editDelete"), 3000, KeyEvent.VK_D, shortcut);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Delete", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/Delete", false);
  // Edit->Refresh
  shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0);
  menuItemParams = new MenuItemParams(_i18N.getString("editRefresh"), 3500, KeyEvent.VK_R, shortcut);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Refresh", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/Refresh", true);
  // Edit----
  menuItemParams = new MenuSeparatorParams(4000);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/---", menuItemParams);
  // Edit->Create shortcut
  menuItemParams = new MenuItemParams(_i18N.getString("editCreateShortcut"), 4100, KeyEvent.VK_E);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/CreateShortcut", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/CreateShortcut", false);
  // Edit->Paste Shortcut
  menuItemParams = new MenuItemParams(_i18N.getString("editPasteShortcut"), 4200, KeyEvent.VK_S);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/PasteShortcut", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/PasteShortcut", false);
  // Edit->Add to favorites
  menuItemParams = new MenuItemParams(_i18N.getString("editAddToFavorites"), 4300, KeyEvent.VK_A);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/AddToFavorites", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/AddToFavorites", false);
  // Edit->Add to my places
  menuItemParams = new MenuItemParams(_i18N.getString("addToMyPlaces"), 4400);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/AddToMyPlaces", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/AddToMyPlaces", false);
  // Edit----------
  menuItemParams = new MenuSeparatorParams(4500);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/----", menuItemParams);
  // Edit->Permissions
  menuItemParams = new MenuItemParams(_i18N.getString("editPermissions"), 6950, KeyEvent.VK_M);
  // Permissions uses 6950 so it lands just before Properties at 7000, after the separator at 4500.
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Permissions...", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/Permissions...", false);
  // Edit->Properties
  shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.ALT_MASK);
  menuItemParams = new MenuItemParams(_i18N.getString("editProperties"), 7000, KeyEvent.VK_I, shortcut);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Properties...", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/Properties...", false);

  //TOOLS
  MenuParams mp = new MenuParams(_i18N.getString("ToolsMenu"), Integer.parseInt(_i18N.getString("ToolsMenuOrder")), SysUtils.getKeyCode(_i18N.getString("ToolsMenuMnemonic")));
  // The Tools menu takes its label, position and mnemonic from resource strings. Integer.parseInt
  // throws NumberFormatException if "ToolsMenuOrder" is not a whole number, and that exception
  // leaves addMenus before any later menu is added.
  _core.addWndMenu(this, "FolderBrowserWnd", "Tools", mp);
  //Tools->Publish
  menuItemParams = new MenuItemParams(_i18N.getString("toolsPublish"), 500, KeyEvent.VK_P);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Tools/Publish...", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Tools/Publish...", false);

  //WINDOW
  //Window->Show main window
  menuItemParams = new MenuItemParams(_i18N.getString("windowShowMainWindow"), 100, KeyEvent.VK_S);
  // This item goes into the application menu, so it takes no window id. Like New Folder and
  // Refresh, it registers for voting with true.
  _core.addApplicationMenuItem(this, "Window/Show main window", menuItemParams);
  _core.registerForApplicationMenuItemEnableVoting(this, "Window/Show main window", true);
  //Window->View
  mp = new MenuParams(_i18N.getString("windowView"), 125, KeyEvent.VK_V);
  // The View submenu is added before the Tree and Thumbnails items that are placed under its
  // "Window/View/" path.
  _core.addWndMenu(this, "FolderBrowserWnd", "Window/View", mp);
  // Window->View->Tree
  menuItemParams = new MenuRadioButtonParams(_i18N.getString("viewTree"), 100, KeyEvent.VK_N, false, "View");
  // Entries that pass the same last argument ("View" here, "ArrangeIconsBy" below) belong to one
  // radio-button group.
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Window/View/Tree", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Window/View/Tree", false);
  // Window->View->Thumbnails
  menuItemParams = new MenuRadioButtonParams(_i18N.getString("viewThumbnails"), 100, KeyEvent.VK_N, false, "View");
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Window/View/Thumbnails", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Window/View/Thumbnails", false);
  //Window->Arrange icons by
  mp = new MenuParams(_i18N.getString("windowArrangeIconsBy"), 150, KeyEvent.VK_A);
  _core.addWndMenu(this, "FolderBrowserWnd", "Window/ArrangeIconsBy", mp);
  // Window->Arrange icons by->Name
  menuItemParams = new MenuRadioButtonParams(_i18N.getString("arrangeIconsByName"), 100, KeyEvent.VK_N, false, "ArrangeIconsBy");
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Window/ArrangeIconsBy/Name", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Window/ArrangeIconsBy/Name", false);
  // Window->Arrange icons by->Type
  menuItemParams = new MenuRadioButtonParams(_i18N.getString("arrangeIconsByType"), 200, KeyEvent.VK_T, false, "ArrangeIconsBy");
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Window/ArrangeIconsBy/Type", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Window/ArrangeIconsBy/Type", false);
  // Window->Arrange icons by->Modified
  menuItemParams = new MenuRadioButtonParams(_i18N.getString("arrangeIconsByModified"), 300, KeyEvent.VK_M, false, "ArrangeIconsBy");
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Window/ArrangeIconsBy/Modified", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Window/ArrangeIconsBy/Modified", false);
  
  //POPUP MENUS
  //New Folder
  menuItemParams = new MenuItemParams(_i18N.getString("popupNewFolder"), 500, KeyEvent.VK_F);
  // Popup items are only added. Unlike the window menu items, none of them registers for enable
  // voting.
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "New/New Folder", menuItemParams);
  //Open
  menuItemParams = new MenuItemParams(_i18N.getString("fileOpen"), 500, KeyEvent.VK_O);
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Open", menuItemParams);
  //Close
  menuItemParams = new MenuItemParams(_i18N.getString("fileClose"), 1000, KeyEvent.VK_C);
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Close", menuItemParams);
  //Cut
  shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_CUT, 0);
  menuItemParams = new MenuItemParams(_i18N.getString("editCut"), 2500, KeyEvent.VK_T);
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Cut", menuItemParams);
  //Copy
  shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_COPY, 0);
  menuItemParams = new MenuItemParams(_i18N.getString("editCopy"), 3000, KeyEvent.VK_Y);
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Copy", menuItemParams);
  //Paste
  shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_PASTE, 0);
  menuItemParams = new MenuItemParams(_i18N.getString("editPaste"), 3500, KeyEvent.VK_P);
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Paste", menuItemParams);
  //--------------------
  menuItemParams = new MenuSeparatorParams(4000);
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "--", menuItemParams);
  //Rename
  menuItemParams = new MenuItemParams(_i18N.getString("editRename"), 4500, KeyEvent.VK_R);
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Rename", menuItemParams);
  //Delete
  shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
  menuItemParams = new MenuItemParams(_i18N.getString("editDelete"), 5000, KeyEvent.VK_D);
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Delete", menuItemParams);
  //Shortcut submenu
  mp = new MenuParams(_i18N.getString("popupShortcutMenu"), 5500, KeyEvent.VK_H);
  _core.addPopupMenu(this, "FolderBrowserWndPopup", "Shortcut", mp);
  //Shortcut
  menuItemParams = new MenuItemParams(_i18N.getString("popupCreateShortcut"), 100, KeyEvent.VK_C);
  // Orders inside the Shortcut submenu count from 100 again, even though the submenu itself sits
  // at 5500 in the popup.
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Shortcut/CreateShortcut", menuItemParams);
  //Paste shortcut
  menuItemParams = new MenuItemParams(_i18N.getString("popupPasteShortcut"), 500, KeyEvent.VK_P);
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Shortcut/PasteShortcut", menuItemParams);
  //Add to favorites
  menuItemParams = new MenuItemParams(_i18N.getString("popupAddToFavorites"), 5600, KeyEvent.VK_A);
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "AddToFavorites", menuItemParams);
  //Add to My Places
  menuItemParams = new MenuItemParams(_i18N.getString("addToMyPlaces"), 5600, KeyEvent.VK_A);
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "AddToMyPlaces", menuItemParams);
  //--------------------
  menuItemParams = new MenuSeparatorParams(6000);
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "---", menuItemParams);
  //--------------------
  menuItemParams = new MenuSeparatorParams(8000);
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "----", menuItemParams);
  //Publish
  menuItemParams = new MenuItemParams(_i18N.getString("toolsPublish"), 9000, KeyEvent.VK_B);
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Publish...", menuItemParams);
  //Arrange icons by
  mp = new MenuParams(_i18N.getString("windowArrangeIconsBy"), 14500, KeyEvent.VK_A);
  // The Arrange Icons By submenu is placed at 14500 so that Permissions (14950) and Properties
  // (15000) follow it at the end of the popup.
  _core.addPopupMenu(this, "FolderBrowserWndPopup", "ArrangeIconsBy", mp);
  // Arrange icons by->Name
  menuItemParams = new MenuRadioButtonParams(_i18N.getString("arrangeIconsByName"), 100, KeyEvent.VK_N, false, "ArrangeIconsBy");
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "ArrangeIconsBy/Name", menuItemParams);
  // Arrange icons by->Type
  menuItemParams = new MenuRadioButtonParams(_i18N.getString("arrangeIconsByType"), 200, KeyEvent.VK_T, false, "ArrangeIconsBy");
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "ArrangeIconsBy/Type", menuItemParams);
  // Arrange icons by->Modified
  menuItemParams = new MenuRadioButtonParams(_i18N.getString("arrangeIconsByModified"), 300, KeyEvent.VK_M, false, "ArrangeIconsBy");
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "ArrangeIconsBy/Modified", menuItemParams);
  //Permissions
  menuItemParams = new MenuItemParams(_i18N.getString("editPermissions"), 14950, KeyEvent.VK_M);
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Permissions...", menuItemParams);
  //Properties
  shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.ALT_MASK);
  menuItemParams = new MenuItemParams(_i18N.getString("editProperties"), 15000, KeyEvent.VK_I);
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Properties...", menuItemParams);
  //TABBED PANE POPUP
  menuItemParams = new MenuItemParams(_i18N.getString("openInNewWindow"), 10);
  // The tabbed-pane popup and the favorites-tree popup are separate menu ids with their own order
  // sequences. Here the orders step by 10 from 10.
  _core.addPopupMenuItem(this, "TabbedPanePopup", "Open", menuItemParams);
  
  //FAVORITE TREE POPUP
  menuItemParams = new MenuItemParams(_i18N.getString("newFavoritesFolder"), 10);
  _core.addPopupMenuItem(this, "FavoritesTreePopup", "NewFolder", menuItemParams);
  menuItemParams = new MenuItemParams(_i18N.getString("openFavorite"), 20);
  _core.addPopupMenuItem(this, "FavoritesTreePopup", "Open", menuItemParams);
  // The favorites popup reuses the "fileClose", "editCut", "editCopy", "editPaste" and
  // "editRename" labels from the window menu. Only New Folder, Open and Delete have
  // favorites-specific keys.
  menuItemParams = new MenuItemParams(_i18N.getString("fileClose"), 30);
  _core.addPopupMenuItem(this, "FavoritesTreePopup", "Close", menuItemParams);
  
  // The separators at 40 and 80 split the favorites popup into three groups: open and close,
  // clipboard, and rename and delete.
  menuItemParams = new MenuSeparatorParams(40);
  _core.addPopupMenuItem(this, "FavoritesTreePopup", "-", menuItemParams);
  menuItemParams = new MenuItemParams(_i18N.getString("editCut"), 50);
  _core.addPopupMenuItem(this, "FavoritesTreePopup", "Cut", menuItemParams);
  menuItemParams = new MenuItemParams(_i18N.getString("editCopy"), 60);
  _core.addPopupMenuItem(this, "FavoritesTreePopup", "Copy", menuItemParams);
  menuItemParams = new MenuItemParams(_i18N.getString("editPaste"), 70);
  _core.addPopupMenuItem(this, "FavoritesTreePopup", "Paste", menuItemParams);
  menuItemParams = new MenuSeparatorParams(80);
  _core.addPopupMenuItem(this, "FavoritesTreePopup", "--", menuItemParams);
  menuItemParams = new MenuItemParams(_i18N.getString("editRename"), 90);
  _core.addPopupMenuItem(this, "FavoritesTreePopup", "Rename", menuItemParams);
  menuItemParams = new MenuItemParams(_i18N.getString("deleteFavorite"), 100);
  _core.addPopupMenuItem(this, "FavoritesTreePopup", "Delete", menuItemParams);
}
}
