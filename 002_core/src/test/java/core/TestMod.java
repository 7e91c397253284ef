/*
 * Each life-cycle method appends its name to phases, so tests can check the order in which the
 * Core calls them. addMenus adds a File menu and a File/Hello item for the TestWnd window type.
 * addEvtHandlers registers handleHello for that item and handleEvt for CoreInitCompletedEvt by
 * method name, and both handlers store the event they get in received.
 */
package core;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.CoreInitCompletedEvt;
import core.event.MenuItemChosenEvt;

import java.util.Vector;

/**
 * A small module as the framework's caller: it records its phases, adds a window menu item
 * with its handler (registered by name) and can veto termination.
 */
public class TestMod implements Module {
	/**
	 * Set by every constructor, so a test can reach the instance the Core created.
	 */
	public static volatile TestMod last;
	public final Vector<String> phases = new Vector<>();
	public final Vector<Object> received = new Vector<>();
	public Core core;
	/**
	 * Returned by okToTerminate; a test sets it false to answer no.
	 */
	public boolean allowTerminate = true;

	public TestMod() { last = this; }

	public void initialize(Core c) { core = c; phases.add("initialize"); }
	public String getName() { return getClass().getSimpleName(); }
	public String getVersion() { return "1"; }
	public String getDescription() { return "test module"; }
	public void registerDSTypes() { phases.add("registerDSTypes"); }
	public void registerPopupTypes() { phases.add("registerPopupTypes"); }
	public void addMenus() throws Exception {
		phases.add("addMenus");
		core.addWndMenu(this, TestWnd.getStaticWndType(), "File", new MenuParams("File", 1));
		core.addWndMenuItem(this, TestWnd.getStaticWndType(), "File/Hello", new MenuItemParams("Hello", 1));
	}
	public void addEvtHandlers() {
		phases.add("addEvtHandlers");
		// addEvtHandlers declares no checked exception, so a failing registration is rethrown
		// unchecked.
		try {
			// The strings "handleHello" and "handleEvt" must match the handler methods below.
			core.registerForWndMenuItemEvt(this, TestWnd.getStaticWndType(), "File/Hello", new MenuItemChosenEvt(), this, "handleHello", 17);
		} catch (Exception xcp) { throw new RuntimeException(xcp); }
		core.registerForModuleEvt(this, new CoreInitCompletedEvt(), this, "handleEvt", 17);
	}
	public void addDSInstances() { phases.add("addDSInstances"); }
	public void getFromCore() { phases.add("getFromCore"); }
	public void initCompleted() { phases.add("initCompleted"); }
	public boolean okToTerminate() { phases.add("okToTerminate"); return allowTerminate; }
	public void preliminaryCleanup() { }
	public void finalCleanup() { }
	public String getAuthorAddress() { return "author@localhost"; }

	public void handleHello(MenuItemChosenEvt evt) { received.add(evt); }
	public void handleEvt(Object evt) { received.add(evt); }
}
