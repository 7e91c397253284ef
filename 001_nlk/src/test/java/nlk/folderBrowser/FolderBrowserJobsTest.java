/*
 * Drives the folder browser end to end through its menus, popups and dialogs, after starting the
 * whole program from a generated modules list with a temporary home directory. The tests share one
 * running Core, module, main window and private store through static fields that start fills, and
 * run in Order so each works on what the one before left: Alpha, Inner and Beta from the first,
 * the copies from the third. Every user action goes through onEdt on the Swing event thread. Every
 * effect the browser produces later is polled with waitFor. HomeFoldersTest imports these helpers
 * and fills the same static fields itself.
 */
package nlk.folderBrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import core.Gui;
import core.base.Core;
import core.base.CorePopup;
import core.base.CoreImp;
import core.event.ModuleEvt;
import core.util.CoreStarter;
import core.util.EventSynchronizer;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.event.folderBrowser.CopyViewNodesEvt;
import nlk.event.folderBrowser.CopyViewNodesRepEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.resourceViewerFactory.RegisterResourceViewerEvt;
import nlk.resio.PrivServer;
import nlk.resourceViewers.ResourceViewer;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.CMapSettings;

/**
 * The Views window as a user works with it, started from a modules file as the program is: the
 * jobs run one after the other on the same My Cmaps.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class FolderBrowserJobsTest {

	/**
	 * Set once by start and read by every test and helper; HomeFoldersTest overwrites them with
	 * the instances of its own program.
	 */
	static Core core;
	static FolderBrowserMod mod;
	static FolderBrowserWnd main;
	static PrivServer store;

	@BeforeAll
	static void start() throws Exception {
		// user.home is pointed at an empty temporary directory before the program starts, so
		// anything the program keeps under the home directory begins empty.
		Path dir = Files.createTempDirectory("fbjobs");
		Path home = Files.createDirectories(dir.resolve("home"));
		System.setProperty("user.home", home.toString());
		// Set before CoreStarter.main runs so that start-up already sees it.
		System.setProperty("checkForMultipleAppInstances", "false");
		Path list = dir.resolve("modules.xml");
		// One class name per line: the viewer windows, the map window and the modules the browser
		// works with.
		Files.writeString(list, "nlk.resourceViewers.ResourceWnd\nnlk.resourceViewers.GenericResWnd\nnlk.cmap.CMapWnd\n"
				+ "nlk.basic.BasicMod\nnlk.resourceManager.ResourceManagerMod\nnlk.resourceViewers.ResourceViewerFactoryMod\n"
				+ "nlk.folderBrowser.FolderBrowserWnd\nnlk.folderBrowser.FolderBrowserMod\n");
		// The Views window appears some time after this returns, so start waits for it rather than
		// reading the window list at once.
		CoreStarter.main(new String[] { list.toString().toLowerCase() });
		core = CoreImp.getCore();
		mod = (FolderBrowserMod) core.getModule(FolderBrowserMod.class.getName());
		waitFor("the Views window", () -> !mod._folderBrowserWnds.isEmpty());
		main = (FolderBrowserWnd) mod._folderBrowserWnds.firstElement();
		store = PrivServer.getPrivServer();
		// My Cmaps counts as loaded when it has no children or its first child is no longer a
		// LoadingNode placeholder; with an empty store the first test passes at once.
		waitFor("My Cmaps loaded", () -> mod._rootNodeMyView.getChildCount() == 0
				|| !(mod._rootNodeMyView.getChildAt(0) instanceof LoadingNode));
	}

	@Test
	@Order(1)
	void theViewsWindowShowsMyCmapsAsTreeOrThumbnailsInTheOrderChosen() throws Exception {
		assertTrue(main.isShowing());
		assertEquals("Views", main.getTitle());
		assertSame(mod._rootNodeMyView, tree(main).getModel().getRoot());
		// The folders are made directly in the store, so the tree shows them only after
		// Edit/Refresh reloads it.
		ResourceInfo alpha = store.createFolder(store.getRootFolderId(), folderInfo("Alpha"));
		store.createFolder(alpha.getResourceId(), folderInfo("Inner"));
		store.createFolder(store.getRootFolderId(), folderInfo("Beta"));

		choose(main, "Edit/Refresh");
		ViewNode alphaNode = waitForChild(mod._rootNodeMyView, "Alpha");
		waitForChild(mod._rootNodeMyView, "Beta");
		// Expanding is done on the event thread, and Inner is then awaited instead of being read
		// at once.
		onEdt(() -> {
			tree(main).expandPath(path(tree(main), alphaNode));
			return null;
		});
		waitForChild(alphaNode, "Inner");

		choose(main, "Window/ArrangeIconsBy/Type");
		// The tests expect getSortBy to report 1 for Type and 0 for Name.
		waitFor("sorted by type", () -> ((SortableTreeModel) tree(main).getModel()).getSortBy() == 1);
		choose(main, "Window/ArrangeIconsBy/Name");
		waitFor("sorted by name", () -> ((SortableTreeModel) tree(main).getModel()).getSortBy() == 0);

		choose(main, "Window/View/Thumbnails");
		waitFor("thumbnails", () -> main.getComponentShowing() instanceof FBThumbTable);
		FBThumbTable table = (FBThumbTable) main.getComponentShowing();
		// Name order was chosen last, so the first row of the thumbnail table is Alpha.
		assertEquals("Alpha", table.getModel().getValueAt(0, 0).toString());
		assertTrue(main.isThumbnailView());
		// Switching back matters: tree() casts getComponentShowing to FBTree, which fails while
		// thumbnails are showing.
		choose(main, "Window/View/Tree");
		waitFor("tree", () -> main.getComponentShowing() instanceof FBTree);
	}

	@Test
	@Order(2)
	void aNewFolderIsMadeRenamedEditedAndDeletedAndItsNameMustBeFree() throws Exception {
		// With the root selected, the new folder is made at the top of My Cmaps.
		selectRoot();
		choose(main, "File/New Folder");
		JDialog dlg = dialog("New Folder");
		setText(dlg, 0, "Gamma");
		click(dlg, "OK");
		ViewNode gamma = waitForChild(mod._rootNodeMyView, "Gamma");
		// the browser selects the new folder a little later
		waitForSelection(gamma);

		selectRoot();
		// The popup is built and shown at a fixed point of the tree, and its New Folder item is
		// clicked to ask for the name Gamma a second time.
		CorePopup popup = onEdt(() -> {
			CorePopup cp = core.createPopup(main, main.getViewInFocus(), "FolderBrowserWndPopup", tree(main));
			cp.show(tree(main), 5, 5);
			return cp;
		});
		AbstractButton popupItem = menuItem(popup.getPopupMenu().getSubElements(), "New/New Folder");
		waitFor("popup New Folder enabled", popupItem::isEnabled);
		onEdt(() -> {
			popupItem.doClick();
			return null;
		});
		dlg = dialog("New Folder");
		setText(dlg, 0, "Gamma");
		click(dlg, "OK");
		// The taken name brings up Name Already Used; after OK the New Folder dialog returns and
		// is cancelled.
		click(dialog("Name Already Used"), "OK");
		click(dialog("New Folder"), "Cancel");
		// Exactly one Gamma in the store root shows that the second folder was refused.
		assertEquals(1, store.getFolderTOC(store.getRootFolderId()).stream()
				.filter(o -> ((ResourceInfo) o).getResourceName().equals("Gamma")).count());

		select(gamma);
		choose(main, "Edit/Rename");
		// the Rename handler starts the editing on a pool thread, so the field may come a little later
		waitFor("editing", () -> onEdtQuietly(() -> tree(main).isEditing() && find(tree(main), JTextField.class, 0) != null));
		onEdt(() -> {
			JTextField field = find(tree(main), JTextField.class, 0);
			field.setText("Delta");
			// Committing the edit with Enter renames the node that was still called Gamma.
			field.postActionEvent(); // Enter
			return null;
		});
		// the new name re-sorts the tree, which restores its selection when done
		waitFor("renamed", () -> "Delta".equals(gamma.getLabel()) && idle("handleResourceInfoChanged"));

		// The node is selected again after the rename, so that Properties applies to it.
		select(gamma);
		choose(main, "Edit/Properties...");
		JDialog properties = dialog("Properties");
		onEdt(() -> {
			find(properties, JTextArea.class, 0).setText("the fourth");
			return null;
		});
		click(properties, "OK");
		waitFor("described", () -> "the fourth".equals(((FolderNode) gamma).getResourceInfo().getResourceDescription()));

		select(gamma);
		choose(main, "Edit/Delete");
		click(dialog("Delete Folder"), "Yes");
		// The folder is looked for by its new label Delta, since gamma was renamed above.
		waitFor("deleted", () -> child(mod._rootNodeMyView, "Delta") == null);
	}

	@Test
	@Order(3)
	void foldersAreCopiedPastedAndMovedAndAClashOfNamesIsAskedAbout() throws Exception {
		ViewNode alpha = child(mod._rootNodeMyView, "Alpha"), beta = child(mod._rootNodeMyView, "Beta");
		// Alpha goes into Beta, where no folder of that name exists yet.
		copy(alpha);
		select(beta);
		choose(main, "Edit/Paste");
		waitFor("pasted", () -> names(beta).contains("Alpha"));

		// Pasting at the root, where Alpha already is, makes Copy of Alpha instead of a clash.
		copy(alpha);
		selectRoot();
		choose(main, "Edit/Paste");
		ViewNode copy = waitForChild(mod._rootNodeMyView, "Copy of Alpha");
		// the browser selects the pasted folder a little later
		waitForSelection(copy);

		select(alpha);
		choose(main, "Edit/CopyTo");
		JDialog dlg = dialog("Copy To");
		chooseFolder(dlg, "Beta");
		click(dlg, "OK");
		// Beta already holds Alpha from the paste above; Yes to All merges the two, so Beta still
		// lists only [Alpha].
		click(dialog("Folder Exists"), "Yes to All");
		waitFor("merged", () -> names(beta).equals("[Alpha]"));

		// The copy is moved, so it must leave the root and appear in Beta.
		select(copy);
		choose(main, "Edit/MoveTo");
		dlg = dialog("Move To");
		chooseFolder(dlg, "Beta");
		click(dlg, "OK");
		waitFor("moved", () -> child(mod._rootNodeMyView, "Copy of Alpha") == null && names(beta).contains("Copy of Alpha"));
	}

	@Test
	@Order(4)
	void aFolderIsNotMovedIntoItselfOrBelowItself() throws Exception {
		ViewNode alpha = child(mod._rootNodeMyView, "Alpha");
		ViewNode inner = child(alpha, "Inner");
		// For each target, the module is asked through a request event to put Alpha into itself
		// and into its own child Inner. The reply must carry no exception and no copied resources.
		for (ViewNode target : new ViewNode[] { alpha, inner }) {
			Vector ids = new Vector();
			ids.add(alpha.getId());
			CopyViewNodesRepEvt rep = (CopyViewNodesRepEvt) request(new CopyViewNodesEvt(mod, ids, target.getId(), true),
					new CopyViewNodesRepEvt());
			assertNull(rep._xcp);
			assertTrue(rep._copiedResources.isEmpty());
		}
		// The same node object stays under the root, and in the store Alpha still holds only
		// Inner.
		assertSame(alpha, child(mod._rootNodeMyView, "Alpha"));
		assertEquals("[Inner]", store.getFolderTOC(((FolderNode) alpha).getResourceInfo().getResourceId()).stream()
				.map(o -> ((ResourceInfo) o).getResourceName()).toList().toString());
	}

	@Test
	@Order(5)
	void shortcutsAreMadeInTheFolderOrPastedElsewhere() throws Exception {
		ViewNode alpha = child(mod._rootNodeMyView, "Alpha"), beta = child(mod._rootNodeMyView, "Beta");
		select(beta);
		// Create Shortcut on Beta puts Shortcut to Beta inside Beta itself.
		choose(main, "Edit/CreateShortcut");
		waitFor("shortcut in the folder", () -> names(beta).contains("Shortcut to Beta"));

		// Beta is copied, then Paste Shortcut in Alpha makes a second shortcut there.
		copy(beta);
		select(alpha);
		choose(main, "Edit/PasteShortcut");
		waitFor("pasted shortcut", () -> names(alpha).contains("Shortcut to Beta"));
	}

	@Test
	@Order(6)
	void favoritesAreKeptAndOpenedResourcesAreRemembered() throws Exception {
		ViewNode alpha = child(mod._rootNodeMyView, "Alpha");
		select(alpha);
		choose(main, "Edit/AddToFavorites");
		// The favorites are kept in favorites.idx in the settings working directory;
		// savedFavorites reads them back.
		File favorites = new File(CMapSettings.getCMapSettings().getWorkingDirectory(), "favorites.idx");
		waitFor("favorites saved", () -> favorites.exists() && savedFavorites().contains("Alpha"));

		// Each call on this proxy viewer makes a GenericResWnd and gives it the ResourceInfo of
		// the ResourceReader that arrives as the first argument.
		ResourceViewer viewer = (ResourceViewer) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ResourceViewer.class }, (proxy, method, args) -> {
					ResourceWnd wnd = (ResourceWnd) core.createWnd("GenericResWnd", false);
					wnd.setResourceInfo(((ResourceReader) args[0]).getResourceInfo());
					return wnd;
				});
		// The proxy is registered for text/plain, so opening Notes below goes through it.
		RegisterResourceViewerEvt register = new RegisterResourceViewerEvt(mod);
		register.mt = new MIMEType("text", "plain");
		register.resViewer = viewer;
		core.postModuleEvt(register);
		File notes = File.createTempFile("notes", ".txt");
		Files.writeString(notes.toPath(), "notes");
		ResourceInfo ri = new ResourceInfo("Notes", "", "", "", new MIMEType("text", "plain"));
		// The file is saved straight into the store root, so Refresh is needed before its node
		// exists.
		store.saveResource(store.getRootFolderId(), ri, "", notes.toURI().toURL(), false);
		choose(main, "Edit/Refresh");
		select(waitForChild(mod._rootNodeMyView, "Notes"));
		choose(main, "File/Open");
		// Opening Notes must put it at the front of the history list kept in the settings under
		// historyList.
		waitFor("remembered", () -> {
			HistoryList history = (HistoryList) CMapSettings.getCMapSettings().get("historyList");
			return history != null && !history.isEmpty() && "Notes".equals(((HistoryEntry) history.firstElement())._resourceName);
		});
	}

	@Test
	@Order(7)
	void aFolderOpensInAWindowOfItsOwnThatCloses() throws Exception {
		// Opening a folder makes a second browser window titled Beta, with Beta as the root of its
		// tree.
		select(child(mod._rootNodeMyView, "Beta"));
		choose(main, "File/Open");
		waitFor("second window", () -> mod._folderBrowserWnds.size() == 2);
		FolderBrowserWnd second = (FolderBrowserWnd) mod._folderBrowserWnds.elementAt(1);
		assertEquals("Beta", second.getTitle());
		assertEquals("Beta", ((ViewNode) tree(second).getModel().getRoot()).getLabel());
		// the new window is shown, and active, after it is listed
		waitFor("second active", () -> mod._folderBrowserWnd == second);

		activate(main);
		// Closing the main window only hides it; the second window's Show main window brings it
		// back.
		choose(main, "File/Close");
		waitFor("main hidden", () -> !main.isShowing());
		activate(second);
		choose(second, "Window/Show main window");
		waitFor("main shown", () -> main.isShowing());

		// Activation is cycled so that the module's active window is the second one again before
		// its File/Close, which removes it from the window list.
		activate(main);
		activate(second);
		choose(second, "File/Close");
		waitFor("second closed", () -> mod._folderBrowserWnds.size() == 1 && !second.isShowing());
		activate(main);
	}

	@Test
	@Order(8)
	void otherModulesAreToldOfTheSelectionAndMayAskForIt() throws Exception {
		// Vector is synchronized, so the Core can add events from its own thread while the test
		// thread reads them.
		Vector events = new Vector();
		Recorder handler = new Recorder(events);
		core.registerForModuleEvt(mod, new ViewNodeSelectedEvt(), handler, "handle", 17);
		core.registerForModuleEvt(mod, new ViewNodeDeselectedEvt(), handler, "handle", 17);
		ViewNode beta = child(mod._rootNodeMyView, "Beta");
		// The root is selected first so that selecting Beta is a change and sends
		// ViewNodeSelectedEvt.
		selectRoot();
		select(beta);
		waitFor("selected", () -> events.stream().anyMatch(e -> e instanceof ViewNodeSelectedEvt
				&& "Beta".equals(((ViewNodeSelectedEvt) e)._resourceInfo.getResourceName())));
		// The reply to GetSelectedViewNodeEvt must describe Beta as a local folder.
		GetSelectedViewNodeRepEvt rep = (GetSelectedViewNodeRepEvt) request(new GetSelectedViewNodeEvt(mod),
				new GetSelectedViewNodeRepEvt());
		assertEquals("Beta", rep._resourceInfo.getResourceName());
		assertTrue(rep._isLocal);
		assertTrue(rep._isFolder);

		// Switching to the places view must send ViewNodeDeselectedEvt; the view is switched back
		// afterwards.
		onEdt(() -> {
			main.changeView(FolderBrowserWnd.PLACES_VIEW);
			return null;
		});
		waitFor("deselected", () -> events.lastElement() instanceof ViewNodeDeselectedEvt);
		onEdt(() -> {
			main.changeView(FolderBrowserWnd.MY_VIEW);
			return null;
		});
	}

	/** Stands for a module that listens to the selection. */
	public static class Recorder {
		Recorder(Vector events) {
			_events = events;
		}

		/**
		 * The Core is given the method name "handle" as a string in registerForModuleEvt, so this
		 * method must keep that name and stay public.
		 */
		public void handle(ModuleEvt evt) {
			_events.add(evt);
		}

		private Vector _events;
	}

	// ---- the user's hands ----

	static void choose(FolderBrowserWnd wnd, String menuSpec) throws Exception {
		// menuSpec is a component name such as Edit/Refresh, compared without case. The click
		// waits until the item is enabled, because the browser enables items some time after the
		// selection changes.
		AbstractButton item = menuItem(wnd.getFrame().getJMenuBar().getSubElements(), menuSpec);
		assertNotNull(item, menuSpec);
		waitFor(menuSpec + " enabled", item::isEnabled);
		onEdt(() -> {
			item.doClick();
			return null;
		});
	}

	/**
	 * Depth-first search that returns the first match, or null. A JMenu is never returned itself,
	 * but its sub-elements are searched, so only leaf items match.
	 */
	static AbstractButton menuItem(MenuElement[] elements, String menuSpec) {
		for (MenuElement e : elements) {
			Component c = e.getComponent();
			if (c instanceof AbstractButton && !(c instanceof JMenu) && menuSpec.equalsIgnoreCase(c.getName()))
				return (AbstractButton) c;
			AbstractButton item = menuItem(e.getSubElements(), menuSpec);
			if (item != null)
				return item;
		}
		return null;
	}

	/**
	 * Copies the node as the user does, waiting until the browser is done with it.
	 */
	static void copy(ViewNode vn) throws Exception {
		select(vn);
		// _clipboard is a static field of FolderBrowserMod, so it is read with get(null).
		java.lang.reflect.Field field = FolderBrowserMod.class.getDeclaredField("_clipboard");
		field.setAccessible(true);
		java.awt.datatransfer.Clipboard clipboard = (java.awt.datatransfer.Clipboard) field.get(null);
		// The contents are compared by identity. The copy counts as done once a new contents
		// object is set and no thread is running handleEditCopy.
		Object before = clipboard.getContents(null);
		choose(main, "Edit/Copy");
		// The handler copies the selection on a pool thread: the selection stays until it has run.
		waitFor("the copy", () -> clipboard.getContents(null) != before && idle("handleEditCopy"));
	}

	/** Whether no thread is in the method, e.g. a handler that the Core runs on a pool thread. */
	static boolean idle(String method) {
		// Walks the stack of every live thread and matches the method name alone, so a method of
		// that name in any class counts as busy.
		return Thread.getAllStackTraces().values().stream().flatMap(java.util.Arrays::stream)
				.noneMatch(f -> f.getMethodName().equals(method));
	}

	/**
	 * Sets the selection in the tree, then waits until the module's _selectedNodeInfo names the
	 * same node id.
	 */
	static void select(ViewNode vn) throws Exception {
		onEdt(() -> {
			JTree t = tree(main);
			TreePath p = path(t, vn);
			t.setSelectionPath(p);
			t.scrollPathToVisible(p);
			return null;
		});
		waitForSelection(vn);
	}

	static void waitForSelection(ViewNode vn) throws Exception {
		waitFor("selection of " + vn.getLabel(),
				() -> mod._selectedNodeInfo != null && mod._selectedNodeInfo._viewNodeId.equals(vn.getId()));
	}

	static void selectRoot() throws Exception {
		// The root is selected and then cleared; the wait below expects the module to report My
		// Cmaps as the selection afterwards.
		onEdt(() -> {
			tree(main).setSelectionPath(path(tree(main), mod._rootNodeMyView));
			tree(main).clearSelection();
			return null;
		});
		waitFor("selection of My Cmaps", () -> mod._selectedNodeInfo != null
				&& mod._selectedNodeInfo._viewNodeId.equals(mod._rootNodeMyView.getId()));
	}

	/**
	 * The window is brought to the front and focused. It counts as active once the module's
	 * _folderBrowserWnd is this window.
	 */
	static void activate(FolderBrowserWnd wnd) throws Exception {
		onEdt(() -> {
			wnd.toFront();
			wnd.getFrame().requestFocus();
			return null;
		});
		waitFor("active window", () -> mod._folderBrowserWnd == wnd);
	}

	/**
	 * Waits for a JDialog whose title matches exactly.
	 */
	static JDialog dialog(String title) throws Exception {
		return (JDialog) Gui.waitForWindow(w -> w instanceof JDialog && title.equals(((JDialog) w).getTitle()));
	}

	static void click(Container c, String text) throws Exception {
		// The button is found by its text, and the test fails if no button has it.
		AbstractButton b = Gui.button(c, text);
		assertNotNull(b, text);
		Gui.click(b);
	}

	/**
	 * index counts JTextFields in the order find collects them; a dialog's first field is 0, and
	 * HomeFoldersTest uses 0 and 2.
	 */
	static void setText(Container c, int index, String text) throws Exception {
		onEdt(() -> {
			find(c, JTextField.class, index).setText(text);
			return null;
		});
	}

	static void chooseFolder(JDialog dlg, String name) throws Exception {
		JTree t = find(dlg, JTree.class, 0);
		// Expands the dialog's first row, then polls the rows until one shows name and selects it.
		// While the folders are still loading, or when a row access fails, the check returns false
		// and waitFor retries.
		onEdt(() -> {
			t.expandRow(0);
			return null;
		});
		waitFor("folder " + name, () -> onEdtQuietly(() -> {
			for (int i = 0; i < t.getRowCount(); i++) {
				if (name.equals(t.getPathForRow(i).getLastPathComponent().toString())) {
					t.setSelectionRow(i);
					return true;
				}
			}
			return false;
		}));
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Container c, Class<T> type, int index) {
		Vector found = new Vector();
		collect(c, type, found);
		if (found.size() <= index)
			fail("no " + type.getSimpleName() + " " + index);
		return (T) found.elementAt(index);
	}

	/**
	 * Pre-order walk: each component is added before the components inside it.
	 */
	static void collect(Container c, Class type, Vector found) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				found.add(k);
			if (k instanceof Container)
				collect((Container) k, type, found);
		}
	}

	// ---- what the user sees ----

	static FBTree tree(FolderBrowserWnd wnd) {
		// Valid only while the tree view is showing; in thumbnail view the cast fails.
		return (FBTree) wnd.getComponentShowing();
	}

	public static TreePath path(JTree t, ViewNode vn) {
		// The path is built through the tree's own model, so it matches what that tree displays.
		return new TreePath(((DefaultTreeModel) t.getModel()).getPathToRoot(vn));
	}

	/**
	 * Returns the first direct child whose label matches, or null; only one level is searched.
	 */
	public static ViewNode child(ViewNode parent, String label) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			ViewNode vn = (ViewNode) parent.getChildAt(i);
			if (label.equals(vn.getLabel()))
				return vn;
		}
		return null;
	}

	public static ViewNode waitForChild(ViewNode parent, String label) throws Exception {
		// The message, with the children listed, is built once before waiting, so on a timeout it
		// shows the children as they were at the start.
		waitFor(label + " under " + parent.getLabel() + " " + java.util.Collections.list(parent.children()),
				() -> child(parent, label) != null);
		return child(parent, label);
	}

	static String names(ViewNode folder) {
		try {
			// Names come straight from the store, sorted, as a list string such as [Alpha, Copy of
			// Alpha]. On failure the exception text is returned, so equality and contains checks
			// fail and waitFor keeps polling.
			return store.getFolderTOC(((FolderNode) folder).getResourceInfo().getResourceId()).stream()
					.map(o -> ((ResourceInfo) o).getResourceName()).sorted().toList().toString();
		} catch (Exception xcp) {
			return xcp.toString();
		}
	}

	static String savedFavorites() {
		// Reads the serialized FavoritesNode root and joins its children's names, each followed by
		// a space. Any failure, such as a file still being written, gives an empty string.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(
				new File(CMapSettings.getCMapSettings().getWorkingDirectory(), "favorites.idx")))) {
			FavoritesNode root = (FavoritesNode) in.readObject();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < root.getChildCount(); i++)
				sb.append(((FavoritesNode) root.getChildAt(i)).getName()).append(' ');
			return sb.toString();
		} catch (Exception xcp) {
			return "";
		}
	}

	static ResourceInfo folderInfo(String name) {
		// All folders made in these tests use this MIME type.
		return new ResourceInfo(name, "", "", "", new MIMEType("x-nlk-project", "x-binary"));
	}

	// ---- waiting ----

	static ModuleEvt request(ModuleEvt evt, ModuleEvt reply) throws Exception {
		// Posts evt and waits for one reply of the same class as reply, with a timeout of 20 for
		// the whole exchange.
		EventSynchronizer sync = new EventSynchronizer(core, mod);
		sync.addEventToPost(evt);
		sync.addExpectedReplyEvent(reply);
		sync.setNrExpectedReplies(1);
		sync.setTimeout(20);
		sync.go(0L, 17);
		return sync.getReplyEvent();
	}

	static <T> T onEdt(Callable<T> c) throws Exception {
		// invokeAndWait runs the task on the event thread and blocks the caller. task.get returns
		// the result or throws the callable's exception wrapped in ExecutionException. This must
		// not be called from the event thread itself, since invokeAndWait throws an Error there.
		FutureTask<T> task = new FutureTask<>(c);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	static boolean onEdtQuietly(Callable<Boolean> c) {
		try {
			// Any failure, including an exception in the check, counts as false so that a polling
			// wait simply tries again.
			return onEdt(c);
		} catch (Exception xcp) {
			return false;
		}
	}

	static void waitFor(String what, BooleanSupplier condition) throws Exception {
		// Up to 300 tries 50 ms apart, about 15 seconds. On a timeout the message lists the titles
		// of the showing windows to tell which dialog was in the way.
		for (int i = 0; i < 300; i++) {
			if (condition.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		StringBuilder showing = new StringBuilder();
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w.isShowing())
				showing.append(" [").append(w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle()
						: w instanceof java.awt.Frame ? ((java.awt.Frame) w).getTitle() : w.getName()).append(']');
		fail("timed out waiting for " + what + "; showing:" + showing);
	}

}
