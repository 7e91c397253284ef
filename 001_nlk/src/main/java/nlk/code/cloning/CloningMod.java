package nlk.code.cloning;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.event.MenuItemChosenEvt;
import core.event.WndClosedEvt;
import core.event.WndOpenedEvt;

import nlk.cmap.CMapWnd;
import nlk.util.i18nWrapper;

public class CloningMod implements core.base.Module {

    /** The internationalization wrapper */
    protected static i18nWrapper _i18n =
	    new i18nWrapper("nlk.code.cloning.encodings.CloningMod");
    
    // ------------------------------------------------------------------------
    // Module menu strings
    // ------------------------------------------------------------------------
    public static final String CLONE_TXT = intl("clone");
    public static final String DECLONE_TXT = intl("declone");
    
    // ------------------------------------------------------------------------
    // Instance variables
    // ------------------------------------------------------------------------

    private Core _core = null;
    private CMapWnd _cmapWnd;
    /**
     * Set in initialize, so getModule returns null until the core has initialized this module.
     */
    protected static CloningMod _this;

    /** The core */
    public Core getCore() { return _core; }

    /** Access to this module */
    public static core.base.Module getModule() { return _this; }
    
    public void initialize(Core c) throws Exception {
        _core = c;
        _this = this;
    } 
    
    public void registerDSTypes() throws Exception {
        // do this if your module defines new data structures that the core needs to know about
        }

    public void registerPopupTypes() throws Exception {
    }
    	  
    public void addMenus() throws Exception {
        MenuItemParams menuItemParams = null;
        try {
        	// The Tools menu may already exist, for example when another module added it, so a
        	// failure to add it is ignored. The items below are still added either way.
        	MenuParams mp = new MenuParams("Tools", 8500);
        	_core.addWndMenu(this, "CMapWnd", "Tools", mp);
        }catch (Exception e ){
        }
        menuItemParams = new MenuItemParams(CLONE_TXT, 560);
        _core.addWndMenuItem(this, "CMapWnd", "Tools/" + CLONE_TXT, menuItemParams);
        menuItemParams = new MenuItemParams(DECLONE_TXT, 561);
        _core.addWndMenuItem(this, "CMapWnd", "Tools/" + DECLONE_TXT, menuItemParams);
    }
    
    public void addEvtHandlers() throws Exception {
		
		// Cmap actions
		
		int execType = 17;
		// Handlers are bound by method name, so the strings "CloningHandler" and
		// "DecloningHandler" must match the method names in this class.
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "Tools/" +CLONE_TXT, new MenuItemChosenEvt(), this, "CloningHandler", execType);
        // The clone item is registered for enable voting with false, unlike the declone item.
        _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Tools/" +CLONE_TXT, false);
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "Tools/" +DECLONE_TXT, new MenuItemChosenEvt(), this, "DecloningHandler", execType);
    }
    
    public void addDSInstances() throws Exception {
        // do this if your module needs to add instances to the desktop
    }
    
    public void getFromCore() throws Exception {
        // do this if you want to initialize a data structure that some other module (even the base)
        // has already defined and initialized
    }
    
    public void initCompleted() {
        // do this if the core has to do something after all the modules are initialized
    }
        
    public String getName() { return "CloningMod"; }
    
    public String getVersion() { return "1.0"; }
    
    public String getDescription() { return intl("module_description"); }
    
    public boolean okToTerminate() { 
        return true;  // put the conditions under which is OK for the core to shut down
    }
    
    public void preliminaryCleanup() throws Exception {
    }
    
    public void finalCleanup() {
    }
    
    public String getAuthorAddress() { return "module.author@mail.example;"; }
    
    public  synchronized void CMapWndOpenedEvtHandler(WndOpenedEvt e) {
    	msg("Running CMapWndOpenedEvtHanlder");
    }
    
    public  synchronized void CMapWndClosedEvtHandler(WndClosedEvt e) {
    	msg("Running CMapWndClosedEvtHanlder");
    }
    
    /**
     * Only logs, with no cloning work started.
     */
    public  synchronized void CloningHandler(MenuItemChosenEvt michevt) {
    	msg("Running CloningHandler");
    }
    
    public synchronized void DecloningHandler(MenuItemChosenEvt michevt) {
    	msg("Running DecloningHandler");    	
    	// The Decloner is created for the window that raised the event and is not kept in a field.
    	new Decloner((CMapWnd) michevt.menuContainer, "Decloning", "Creating Equivalent Decloned Cmap...", true, 0, 0);
    }
    
    /**
     * Shortcut for nlk.util.i18nWrapper.getstr(String)
     *
     * @param key the key for a translation
     * @return the translated value
     */
    public static String intl(String key) {
        return _i18n.getstr(key);
    }
    
    protected void msg(String m) {
        System.out.println("CloningMod: "+m);
    }
    
    protected void msgnoh(String m) {
        System.out.println(m);
    }
}
