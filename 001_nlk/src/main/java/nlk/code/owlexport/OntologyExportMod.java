/*
 * Registers an ontology export module with the host core. It adds an Export submenu with six
 * format items to both the folder-browser window and the concept-map window, and a single item to
 * the folder-browser popup. It then binds window, menu, popup and node-selection events to handler
 * methods, which are named by string. Each handler logs a message and forwards the event to one
 * ExportSessionManager built in initialize. initialize must therefore run before addMenus and
 * addEvtHandlers, because both use _core and the handlers use _session.
 */
package nlk.code.owlexport;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.PopupOpeningEvt;
import core.event.WndClosedEvt;
import core.event.WndOpenedEvt;

import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.util.i18nWrapper;

public class OntologyExportMod implements Module {
  /**
   * Loaded once by the static initializer below and shared by every instance; it supplies
   * localized menu labels and the optional menu-position overrides read in addEvtHandlers.
   */
  protected static i18nWrapper _i18n;

  static {
    _i18n = new i18nWrapper(
        "nlk.code.owlexport.encodings.OntologyExportMod");
  }

  /**
   * Serves both as a menu path segment and as the resource key for the popup label (see
   * addEvtHandlers), so changing it changes both the path and the key.
   */
  public static final String FBMTXT = "Export_Ontology_into";
  public static final String CWMTXT = "Ontology_File";

  /**
   * Each format label is both the visible item text and the last segment of its menu path; the
   * same string must appear in addMenus and in the matching registration in addEvtHandlers, or the
   * handler will not attach to the item.
   */
  public static final String OWL_FORMAT_MENU = "OWL";
  public static final String N_TRIPLE_FORMAT_MENU = "N-TRIPLE";
  public static final String N3_PP_FORMAT_MENU = "N3-PP";
  public static final String N3_PLAIN_FORMAT_MENU = "N3-PLAIN";
  public static final String N3_TRIPLE_FORMAT_MENU = "N3-TRIPLE";
  public static final String TURTLE_FORMAT_MENU = "TURTLE";

  public static final String CMAP_APPEARANCE_COMMENT = "<!-- Cmap Appearance Data";

  private Core _core = null;
  /**
   * Overwritten by every call to initialize, so getModule returns the most recently initialized
   * instance, or null before any.
   */
  protected static OntologyExportMod _this;
  private ExportSessionManager _session;

  public ExportSessionManager getSession() {
    return _session;
  }

  public Core getCore() {
    return _core;
  }

  public static Module getModule() {
    return _this;
  }

  /**
   * _core and _this are assigned before the session is built because the session constructor
   * receives both.
   */
  public void initialize(Core c) throws Exception {
    _core = c;
    _this = this;
    _session = new ExportSessionManager(_core, _this);
  }

  public void registerDSTypes() throws Exception {
  }

  public void registerPopupTypes() throws Exception {
  }

  /**
   * In each window an "Export" parent is added first (order 8500 in the folder browser, 3000 in
   * the map window), then a localized format submenu beneath it, then items 1 to 6 under that
   * submenu; one MenuItemParams object is reused for the matching item in both windows.
   */
  public void addMenus() throws Exception {
    MenuItemParams menuItemParams = null;
    MenuParams menuParams = new MenuParams("Export", 8500);
    _core.addWndMenu(this, "FolderBrowserWnd", "File/Export/", menuParams);
    menuParams = new MenuParams(_i18n.getString("export.ontology.into.format"),
        1);
    _core.addWndMenu(this, "FolderBrowserWnd", "File/Export/" + FBMTXT,
        menuParams);

    menuParams = new MenuParams("Export", 3000);
    _core.addWndMenu(this, "CMapWnd", "File/Export/", menuParams);
    menuParams = new MenuParams(_i18n.getString("ontology.file.in.format"), 2);
    _core
        .addWndMenu(this, "CMapWnd", "File/Export/" + CWMTXT, menuParams);

    menuItemParams = new MenuItemParams(OWL_FORMAT_MENU, 1);
    _core.addWndMenuItem(this, "FolderBrowserWnd", "File/Export/" + FBMTXT
        + "/" + OWL_FORMAT_MENU, menuItemParams);
    _core.addWndMenuItem(this, "CMapWnd", "File/Export/" + CWMTXT + "/"
        + OWL_FORMAT_MENU, menuItemParams);

    menuItemParams = new MenuItemParams(N_TRIPLE_FORMAT_MENU, 2);
    _core.addWndMenuItem(this, "FolderBrowserWnd", "File/Export/" + FBMTXT
        + "/" + N_TRIPLE_FORMAT_MENU, menuItemParams);
    _core.addWndMenuItem(this, "CMapWnd", "File/Export/" + CWMTXT + "/"
        + N_TRIPLE_FORMAT_MENU, menuItemParams);

    menuItemParams = new MenuItemParams(N3_PP_FORMAT_MENU, 3);
    _core.addWndMenuItem(this, "FolderBrowserWnd", "File/Export/" + FBMTXT
        + "/" + N3_PP_FORMAT_MENU, menuItemParams);
    _core.addWndMenuItem(this, "CMapWnd", "File/Export/" + CWMTXT + "/"
        + N3_PP_FORMAT_MENU, menuItemParams);

    menuItemParams = new MenuItemParams(N3_PLAIN_FORMAT_MENU, 4);
    _core.addWndMenuItem(this, "FolderBrowserWnd", "File/Export/" + FBMTXT
        + "/" + N3_PLAIN_FORMAT_MENU, menuItemParams);
    _core.addWndMenuItem(this, "CMapWnd", "File/Export/" + CWMTXT + "/"
        + N3_PLAIN_FORMAT_MENU, menuItemParams);

    menuItemParams = new MenuItemParams(N3_TRIPLE_FORMAT_MENU, 5);
    _core.addWndMenuItem(this, "FolderBrowserWnd", "File/Export/" + FBMTXT
        + "/" + N3_TRIPLE_FORMAT_MENU, menuItemParams);
    _core.addWndMenuItem(this, "CMapWnd", "File/Export/" + CWMTXT + "/"
        + N3_TRIPLE_FORMAT_MENU, menuItemParams);

    menuItemParams = new MenuItemParams(TURTLE_FORMAT_MENU, 6);
    _core.addWndMenuItem(this, "FolderBrowserWnd", "File/Export/" + FBMTXT
        + "/" + TURTLE_FORMAT_MENU, menuItemParams);
    _core.addWndMenuItem(this, "CMapWnd", "File/Export/" + CWMTXT + "/"
        + TURTLE_FORMAT_MENU, menuItemParams);
  }

  public void addEvtHandlers() throws Exception {
    int execType = 17;
    int cwmenupos = 21000;
    int fbmenupos = 3500;
    int fbpopupmpos = 1500;
    int fbpopupspos = 2000;
    // A missing or non-numeric resource string makes parseInt throw, and the empty catch keeps the
    // default position.
    try {
      fbmenupos = Integer.parseInt(_i18n.getstr("fb_mitem_pos"));
    } catch (Exception x) {
    }
    try {
      cwmenupos = Integer.parseInt(_i18n.getstr("cw_mitem_pos"));
    } catch (Exception x) {
    }
    // Both popup positions share one try: if the first parse fails the second is not attempted,
    // and if only the second fails the first keeps its parsed value.
    try {
      fbpopupmpos = Integer.parseInt(_i18n.getstr("fb_popup_mpos"));
      fbpopupspos = Integer.parseInt(_i18n.getstr("fb_popup_spos"));
    } catch (Exception x) {
    }
    MenuItemChosenEvt mice = new MenuItemChosenEvt();
    // The handler is given as a method name string, so it must exactly match a public method of
    // this class; renaming a handler without updating its string detaches it.
    _core.registerForWndEvt(this, "CMapWnd", new WndOpenedEvt(), this,
        "CMapWndOpenedEvtHandler", execType);
    _core.registerForWndEvt(this, "CMapWnd", new WndClosedEvt(), this,
        "CMapWndClosedEvtHandler", execType);

    // All six folder-browser format items route to the same handler, so the chosen format can only
    // be told apart from the MenuItemChosenEvt itself.
    _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "File/Export/"
        + FBMTXT + "/" + OWL_FORMAT_MENU, new MenuItemChosenEvt(), this,
        "handleExportCodeOntology", execType);
    _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "File/Export/"
        + FBMTXT + "/" + N_TRIPLE_FORMAT_MENU, new MenuItemChosenEvt(), this,
        "handleExportCodeOntology", execType);
    _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "File/Export/"
        + FBMTXT + "/" + N3_PP_FORMAT_MENU, new MenuItemChosenEvt(), this,
        "handleExportCodeOntology", execType);
    _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "File/Export/"
        + FBMTXT + "/" + N3_PLAIN_FORMAT_MENU, new MenuItemChosenEvt(), this,
        "handleExportCodeOntology", execType);
    _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "File/Export/"
        + FBMTXT + "/" + N3_TRIPLE_FORMAT_MENU, new MenuItemChosenEvt(), this,
        "handleExportCodeOntology", execType);
    _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "File/Export/"
        + FBMTXT + "/" + TURTLE_FORMAT_MENU, new MenuItemChosenEvt(), this,
        "handleExportCodeOntology", execType);
    _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd",
        "File/Export/" + FBMTXT, false);

    _core.registerForWndMenuItemEvt(this, "CMapWnd", "File/Export/" + CWMTXT
        + "/" + OWL_FORMAT_MENU, new MenuItemChosenEvt(), this,
        "handleExportCodeCmap", execType);
    _core.registerForWndMenuItemEvt(this, "CMapWnd", "File/Export/" + CWMTXT
        + "/" + N_TRIPLE_FORMAT_MENU, new MenuItemChosenEvt(), this,
        "handleExportCodeCmap", execType);
    _core.registerForWndMenuItemEvt(this, "CMapWnd", "File/Export/" + CWMTXT
        + "/" + N3_PP_FORMAT_MENU, new MenuItemChosenEvt(), this,
        "handleExportCodeCmap", execType);
    _core.registerForWndMenuItemEvt(this, "CMapWnd", "File/Export/" + CWMTXT
        + "/" + N3_PLAIN_FORMAT_MENU, new MenuItemChosenEvt(), this,
        "handleExportCodeCmap", execType);
    _core.registerForWndMenuItemEvt(this, "CMapWnd", "File/Export/" + CWMTXT
        + "/" + N3_TRIPLE_FORMAT_MENU, new MenuItemChosenEvt(), this,
        "handleExportCodeCmap", execType);
    _core.registerForWndMenuItemEvt(this, "CMapWnd", "File/Export/" + CWMTXT
        + "/" + TURTLE_FORMAT_MENU, new MenuItemChosenEvt(), this,
        "handleExportCodeCmap", execType);
    _core.registerForWndMenuItemEnableVoting(this, "CMapWnd",
        "File/Export/" + CWMTXT, false);

    // The popup label is looked up with FBMTXT as its resource key and placed at fbpopupmpos.
    MenuItemParams fbpmip = new MenuItemParams(_i18n.getString(FBMTXT),
        fbpopupmpos);
    _core.addPopupMenuItem(this, "FolderBrowserWndPopup", FBMTXT, fbpmip);

    _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup", FBMTXT,
        mice, this, "FBWndPopupOntologyExportMenuItemEvtHandler",
        execType);
    _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup",
        FBMTXT, true);

    // Popup opening and node selection and deselection all reach the session through its
    // overloaded update method.
    _core.registerForPopupEvt(this, "FolderBrowserWndPopup",
        new PopupOpeningEvt(), this, "handlePopupOpenEvt", execType);

    _core.registerForModuleEvt(this, new ViewNodeSelectedEvt(), this,
        "ViewNodeSelectedEvtHandler", execType);

    _core.registerForModuleEvt(this, new ViewNodeDeselectedEvt(), this,
        "ViewNodeDeselectedEvtHandler", execType);
  }

  public void addDSInstances() throws Exception {
  }

  public void getFromCore() throws Exception {
  }

  public void initCompleted() {
  }

  @Override
  public String getName() {
    return "OntologyExportMod";
  }

  public String getVersion() {
    return "1.0";
  }

  public String getDescription() {
    return "Exports CODE Ontologies and Cmaps into the selected ontology format; OWL, N-TRIPLE, N3-PP, N3-PLAIN, N3-TRIPLE or TURTLE";
  }

  public boolean okToTerminate() {
    return true;
  }

  public void preliminaryCleanup() throws Exception {
  }

  public void finalCleanup() {
  }

  public String getAuthorAddress() {
    return "maintainer@mail.example;";
  }

  /**
   * The synchronized handlers lock this module instance, so they run one at a time;
   * handleExportCodeOntology and handleExportCodeCmap are not synchronized.
   */
  public synchronized void CMapWndOpenedEvtHandler(WndOpenedEvt e) {
    _session.CMapWindowOpened(e);
  }

  public synchronized void CMapWndClosedEvtHandler(WndClosedEvt e) {
    _session.CMapWindowClosed(e);
  }

  /**
   * Both the folder-browser menu items and the folder-browser popup item end in the session's
   * FBWndOntologyExportMenuItemHandler.
   */
  public void handleExportCodeOntology(MenuItemChosenEvt mice)
      throws Exception {
    msg("Running handleExportCodeOntology");
    _session.FBWndOntologyExportMenuItemHandler(mice);
  }

  public void handleExportCodeCmap(MenuItemChosenEvt mice) {
    msg("Exporting cmap handler");
    _session.CMapWndOntologyExportMenuItemHandler(mice);
  }

  public synchronized void ViewNodeSelectedEvtHandler(ViewNodeSelectedEvt sevt) {
    msg("ViewNodeSelectedEvtHdlr");
    _session.update(sevt);
  }

  public synchronized void ViewNodeDeselectedEvtHandler(
      ViewNodeDeselectedEvt devt) {
    msg("ViewNodeDeselectedEvtHdlr");
    _session.update(devt);
  }

  public synchronized void handlePopupOpenEvt(PopupOpeningEvt poe) {
    msg("handlePopupOpenEvt");
    _session.update(poe);
  }

  public synchronized void FBWndOntologyExportMenuItemEvtHandler(
      MenuItemChosenEvt michevt) {
    msg("Running FBWndOntologyExportMenuItemEvtHandler");
    _session.FBWndOntologyExportMenuItemHandler(michevt);
  }

  public synchronized void CMapWndOntologyExportMenuItemEvtHandler(
      MenuItemChosenEvt michevt) {
    msg("Running CMapWndOntologyExportMenuItemEvtHandler");
    _session.CMapWndOntologyExportMenuItemHandler(michevt);
  }

  public synchronized void FBWndPopupOntologyExportMenuItemEvtHandler(
      MenuItemChosenEvt michevt) {
    msg("Running FBWndOntologyExportMenuItemEvtHandler");
    _session.FBWndOntologyExportMenuItemHandler(michevt);
  }

  /**
   * Returns the raw resource string through getstr, whereas menu labels in this class are read
   * through getString.
   */
  public static String intl(String key) {
    return _i18n.getstr(key);
  }

  /**
   * msg adds the class-name prefix; msgnoh prints the text unchanged.
   */
  protected static void msg(String m) {
    System.out.println("OntologyExportMod: " + m);
  }

  protected static void msgnoh(String m) {
    System.out.println(m);
  }
}
