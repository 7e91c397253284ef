/*
 * Drives CoreImp directly: each test gets a fresh core with TestWnd registered as a window type
 * and TestMod as its one instantiated module. TestMod records every event handed to it in
 * received, and the assertions read that list. The tests cover menu dispatch, window state events,
 * a popup check box, request/reply waiting, interception, menu name clashes and data structure
 * locks. PingEvt and PongEvt are bare ModuleEvt subclasses that serve as a request and its reply.
 */
package core.base;

import static org.junit.jupiter.api.Assertions.*;

import core.Gui;
import core.TestMod;
import core.TestWnd;
import core.event.DataStructModifiedEvt;
import core.event.MenuItemChosenEvt;
import core.event.MenuItemEvt;
import core.event.MenuItemSelectedEvt;
import core.event.ModuleEvt;
import core.event.WndDeiconifiedEvt;
import core.event.WndEvt;
import core.event.WndIconifiedEvt;
import core.exception.DSLockFailedXcp;
import core.exception.DSNotWLockedByModuleXcp;
import core.exception.InvalidDSLockModeXcp;
import core.exception.InvalidMenuXcp;
import core.exception.InvalidWndTypeXcp;
import core.util.EventSynchronizer;

import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class CoreImpTest {

	/**
	 * The no-arg constructor builds the template passed at registration; the Module one builds an
	 * event that is actually posted.
	 */
	public static class PingEvt extends ModuleEvt {
		public PingEvt() {}
		public PingEvt(Module m) { super(m); }
	}

	public static class PongEvt extends ModuleEvt {
		public PongEvt() {}
		public PongEvt(Module m) { super(m); }
	}

	/** Answers each ping twice: once as a stray reply to another event, once to the ping. */
	public static class Responder {
		public final Module mod;
		public Responder(Module mod) { this.mod = mod; }
		public void handlePing(PingEvt e) {
			// This reply answers a ping made on the spot, not the one being waited for, so a
			// synchronizer that took any PongEvt would count it.
			new PingEvt(mod).reply(new PongEvt(mod));
			e.reply(new PongEvt(mod));
		}
	}

	CoreImp core;
	TestMod mod;

	/** Joins a module and a window type as CoreStarter does. */
	@BeforeEach
	void start() throws Exception {
		core = new CoreImp();
		core.addCoreWndClass(TestWnd.class);
		core.addModuleClass(TestMod.class);
		// Window class registration is closed before the modules are built; getModule then finds
		// the module by its class name.
		core.finalizeWndClassRegistration();
		core.instantiateModules();
		mod = (TestMod)core.getModule(TestMod.class.getName());
	}

	@Test
	void windowMenuItemReachesTheHandlerRegisteredByName() throws Exception {
		CoreWnd wnd = core.createWnd(TestWnd.getStaticWndType());
		JMenu file = wnd.getFrame().getJMenuBar().getMenu(0);
		Gui.click(Gui.button(file, "Hello"));
		// Waits at most 50 × 100 ms, five seconds, for the chosen event to show up.
		for (int i = 0; i < 50 && mod.received.stream().noneMatch(e -> e instanceof MenuItemChosenEvt); i++)
			Thread.sleep(100); // the handler may run on a thread of the core's
		MenuItemChosenEvt chosen = (MenuItemChosenEvt)mod.received.stream()
			.filter(e -> e instanceof MenuItemChosenEvt).findFirst().orElseThrow();
		// menuSpec is the path of menu title and item, here "File/Hello".
		assertEquals("File/Hello", chosen.menuSpec);
		assertSame(wnd, chosen.menuContainer);
		assertTrue(core.destroyWnd(wnd));
		assertFalse(core.getAllWndInstances(TestWnd.getStaticWndType()).hasMoreElements());
	}

	@Test
	void minimizingAWindowPostsIconifiedAndRestoringDeiconified() throws Exception {
		CoreWnd wnd = core.createWnd(TestWnd.getStaticWndType());
		// Registering for the base WndEvt means the iconified and deiconified subclasses must
		// still reach the handler.
		core.registerForWndEvt(mod, wnd, new WndEvt(), mod, "handleEvt", 5);
		for (int id : new int[] {WindowEvent.WINDOW_ICONIFIED, WindowEvent.WINDOW_DEICONIFIED})
			SwingUtilities.invokeAndWait(() -> wnd.getFrame().dispatchEvent(new WindowEvent(wnd.getFrame(), id)));
		// Filtering to the two classes and taking distinct keeps first arrival order, so this
		// shows iconified came before deiconified and ignores any other window events.
		assertEquals(List.of(WndIconifiedEvt.class, WndDeiconifiedEvt.class), mod.received.stream().map(Object::getClass)
			.filter(c -> c == WndIconifiedEvt.class || c == WndDeiconifiedEvt.class).distinct().toList());
		core.destroyWnd(wnd);
	}

	@Test
	void aClickedPopupCheckBoxPostsItsNewStateAndKeepsItWhileDisabled() throws Exception {
		List<MenuItemEvt> posted = new Vector<>();
		// Overriding postMenuItemEvt captures the events instead of sending them through the core;
		// a Vector is used so the list can be filled on the event thread.
		CoreMenuContainer popup = new CoreMenuContainer(core) {
			public void postMenuItemEvt(String menuSpec, MenuItemEvt me) { posted.add(me); }
		};
		JCheckBoxMenuItem item = (JCheckBoxMenuItem)new MenuCheckBoxParams("Grid", 1, false).createPopupMenuComponent("Grid", "Grid", popup);
		SwingUtilities.invokeAndWait(() -> {
			item.doClick();
			item.setEnabled(false);
			item.setEnabled(true);
		});
		// Only the second posted event is checked, which must be the selected one; toggling
		// enabled must leave the checked state true.
		assertInstanceOf(MenuItemSelectedEvt.class, posted.get(1));
		assertTrue(item.getState());
	}

	@Test
	void synchronizerWaitsForTheReplyToItsOwnRequestOnly() throws Exception {
		core.registerForModuleEvt(mod, new PingEvt(), new Responder(mod), "handlePing", 17);
		PingEvt ping = new PingEvt(mod);
		EventSynchronizer sync = new EventSynchronizer(core, mod, ping, new PongEvt(), 5, 1);
		sync.go(0, 17);
		// The Responder replies twice, but only the reply to this ping counts, and it points back
		// to the ping and the module that sent it.
		assertEquals(1, sync.getReplyCount());
		ModuleEvt reply = sync.getReplyEvent();
		assertSame(ping, reply.getOriginatingEvt());
		assertSame(mod, reply.getOriginatingModule());
	}

	@Test
	void handlersGetSubclassEventsAndInterceptorsStopDelivery() throws Exception {
		TestMod other = new TestMod();
		// A handler registered for ModuleEvt also receives PingEvt, a subclass.
		core.registerForModuleEvt(mod, new ModuleEvt(), mod, "handleEvt", 5);
		PingEvt ping = new PingEvt(mod);
		core.postModuleEvt(ping);
		assertTrue(mod.received.contains(ping));

		// Once other intercepts PingEvt, a normal post reaches only other; the bypassing post
		// below reaches only mod's handler.
		core.registerInterceptorForModuleEvt(other, new PingEvt(), other, "handleEvt", 5);
		PingEvt intercepted = new PingEvt(mod);
		core.postModuleEvt(intercepted);
		assertTrue(other.received.contains(intercepted));
		assertFalse(mod.received.contains(intercepted));

		PingEvt bypassing = new PingEvt(mod);
		core.postModuleEvtBypassInterceptors(bypassing);
		assertTrue(mod.received.contains(bypassing));
		assertFalse(other.received.contains(bypassing));
	}

	@Test
	void menuSpecsClashAcrossWindowAndApplicationMenus() throws Exception {
		TestMod other = new TestMod();
		// The application menu "file" is refused though spelled in lowercase, and mod may not add
		// a File menu to TestWnd, while the other module may.
		assertThrows(InvalidMenuXcp.class, () -> core.addApplicationMenu(mod, "file", new MenuParams("File", 1)));
		assertThrows(InvalidMenuXcp.class, () -> core.addWndMenu(mod, TestWnd.getStaticWndType(), "File", new MenuParams("File", 1)));
		core.addWndMenu(other, TestWnd.getStaticWndType(), "File", new MenuParams("File", 1));
		core.addApplicationMenu(mod, "Tools", new MenuParams("Tools", 2));
		// After mod owns the application menu Tools, a window menu of the same name is refused,
		// and an unknown window type throws its own error.
		assertThrows(InvalidMenuXcp.class, () -> core.addWndMenu(other, TestWnd.getStaticWndType(), "Tools", new MenuParams("Tools", 2)));
		assertThrows(InvalidWndTypeXcp.class, () -> core.addWndMenu(mod, "NoSuchWnd", "Edit", new MenuParams("Edit", 1)));
	}

	@Test
	void writeLockExcludesOthersAndUnlockAnnouncesTheChange() throws Exception {
		TestMod other = new TestMod();
		core.registerDSType("TestDS", "java.util.Vector");
		core.registerForDataStructEvt(mod, "TestDS", new DataStructModifiedEvt(), mod, "handleEvt", 5);
		CoreDSHandle h = core.createDS("TestDS");

		// A mode 1 lock by mod makes the other module's mode 0 lock fail, and mode 2 is rejected
		// as an invalid mode.
		Object ds = core.lockDS(h, mod, 1, 0);
		assertThrows(DSLockFailedXcp.class, () -> core.lockDS(h, other, 0, -1));
		assertThrows(InvalidDSLockModeXcp.class, () -> core.lockDS(h, other, 2, -1));
		// Unlocking with an event announces it to the handler registered for TestDS, carrying this
		// type name and this handle.
		core.unlockDS(h, ds, mod, new DataStructModifiedEvt());
		assertTrue(mod.received.stream().anyMatch(e -> e instanceof DataStructModifiedEvt
			&& "TestDS".equals(((DataStructModifiedEvt)e)._dsType) && ((DataStructModifiedEvt)e)._dsHandle == h));

		// Both modules hold mode 0 locks together, and then destroying is refused because mod
		// holds no write lock.
		core.lockDS(h, other, 0, -1);
		core.lockDS(h, mod, 0, -1);
		assertThrows(DSNotWLockedByModuleXcp.class, () -> core.destroyDS(mod, h));
	}
}
