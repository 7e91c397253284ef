/*
 * Test helper that starts the program with the map modules in a fresh home directory and then
 * works its windows as a user would. The static core and home are set by start, so start must run
 * before any method that uses core, and more must be filled before start writes the module list.
 * Waits poll a condition on the Swing event thread, menu items are found by their text, and mouse
 * and key events are built in map coordinates, converted to component coordinates and dispatched
 * straight to the map component. The concept, phrase, place and link helpers build a map in memory
 * and keep a Hashtable from each node to its graphical node, which link reads.
 */
package nlk.cmap;

import static org.junit.jupiter.api.Assertions.assertTrue;

import core.Gui;
import core.base.Core;
import core.base.CoreFrame;
import core.base.CoreImp;
import core.base.CoreWnd;
import core.util.CoreStarter;
import core.util.EventSynchronizer;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ResourceInfo;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.util.CMapComponent;
import nlk.util.FolderFetcher;

/**
 * Starts the program with the map modules and works its windows as a user would: menus, mouse
 * and keys on a map.
 */
public class MapGui {
	/**
	 * Null until start has run.
	 */
	public static Core core;
	public static Path home;
	/** Modules started after the map modules, by a test of a module built on them. */
	public static List<String> more = new java.util.ArrayList<>();

	/**
	 * The settings come in key, value pairs, so their count must be even: start("a", "1", "b",
	 * "2") puts two settings, while an odd count makes settings[i + 1] throw on the last key.
	 */
	public static void start(String... settings) throws Exception {
		// Each call makes a new temporary directory and points user.home at it.
		home = Files.createTempDirectory("cmaphome");
		System.setProperty("user.home", home.toString());
		System.setProperty("checkForMultipleAppInstances", "false");
		for (int i = 0; i < settings.length; i += 2)
			nlk.util.CMapSettings.getCMapSettings().put(settings[i], settings[i + 1]);
		Path list = home.resolve("modules.xml");
		// One module class per line: the map modules first, then the entries of more, so modules
		// in more start after the modules they build on.
		Files.writeString(list, String.join("\n", "nlk.resourceViewers.ResourceWnd", "nlk.resourceViewers.GenericResWnd", "nlk.basic.BasicMod", "nlk.resourceManager.ResourceManagerMod",
			"nlk.resourceViewers.ResourceViewerFactoryMod", "nlk.placeManager.PlaceManagerMod", "nlk.folderBrowser.FolderBrowserWnd",
			"nlk.folderBrowser.FolderBrowserMod", "nlk.cmap.CMapWnd", "nlk.cmap.CMapViewerMod",
			"nlk.cmap.CMapEditMod", "nlk.cmap.CMapPropositionMod") + "\n" + String.join("\n", more) + "\n");
		CoreStarter.main(new String[] {list.toString().toLowerCase()});
		core = CoreImp.getCore();
	}

	public static void waitUntil(String what, BooleanSupplier cond) throws Exception {
		// Polls up to 150 times at 100 ms, about 15 seconds in all, and evaluates cond on the
		// event thread; an exception from cond ends the wait and is rethrown.
		for (int i = 0; i < 150; i++) {
			if (onEdt(() -> cond.getAsBoolean())) return;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting until " + what);
	}

	/** Asks the folder browser for its selected view node, the folder new maps go to. */
	public static GetSelectedViewNodeRepEvt selectedViewNode() throws Exception {
		// Posts the request as if from the map edit module and expects one reply of the given
		// type.
		EventSynchronizer es = new EventSynchronizer(core, core.getModule("nlk.cmap.CMapEditMod"));
		es.addEventToPost(new GetSelectedViewNodeEvt(core.getModule("nlk.cmap.CMapEditMod")));
		es.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());
		es.setNrExpectedReplies(1);
		es.setTimeout(10);
		es.go(0, 17);
		return (GetSelectedViewNodeRepEvt)es.getReplyEvent();
	}

	/**
	 * Runs c on the event thread and waits for it, rethrowing its exception on the calling thread;
	 * as invokeAndWait throws an Error on the event thread itself, this must be called from
	 * another thread.
	 */
	public static <T> T onEdt(Callable<T> c) throws Exception {
		AtomicReference<T> r = new AtomicReference<>();
		AtomicReference<Exception> x = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try { r.set(c.call()); } catch (Exception e) { x.set(e); }
		});
		if (x.get() != null) throw x.get();
		return r.get();
	}

	public static CoreWnd window(String wndType) throws Exception {
		// Accepts only a CoreFrame whose parent CoreWnd has that container type, such as
		// "FolderBrowserWnd".
		Window w = Gui.waitForWindow(f -> f instanceof CoreFrame && ((CoreFrame)f).getParentCoreWnd() != null
			&& wndType.equals(((CoreFrame)f).getParentCoreWnd().getContainerType()));
		return ((CoreFrame)w).getParentCoreWnd();
	}

	public static List<CMapWnd> mapWindows() throws Exception {
		return Collections.list((Enumeration<CMapWnd>)core.getAllWndInstances("CMapWnd"));
	}

	public static void clickMenu(CoreWnd w, String text) throws Exception {
		Gui.click(menuItem(w, text));
	}

	/** Clicks the menu item once it is enabled, as the selection may enable it a little later. */
	public static void clickEnabledMenu(CoreWnd w, String text) throws Exception {
		AbstractButton b = menuItem(w, text);
		waitUntil(text + " enabled", b::isEnabled);
		Gui.click(b);
	}

	public static AbstractButton menuItem(CoreWnd w, String text) {
		JMenuBar mb = w.getFrame().getJMenuBar();
		AbstractButton b = null;
		// Searches the menus from left to right and stops at the first match; the assertion fails
		// when no menu holds the text.
		for (int i = 0; b == null && i < mb.getMenuCount(); i++)
			b = Gui.button(mb.getMenu(i), text);
		assertTrue(b != null, "menu item " + text);
		return b;
	}

	/**
	 * Chooses File/New Sample Map in the Views window and returns the map window it opens.
	 */
	public static CMapWnd openSampleMap() throws Exception {
		// The windows open before the click are remembered, so that the one the click opens can be
		// told apart.
		List<CMapWnd> before = mapWindows();
		clickMenu(window("FolderBrowserWnd"), "New Sample Map");
		waitUntil("a new map window shows", () -> newWindow(before) != null);
		CMapWnd w = newWindow(before);
		waitUntil("the map is drawn", () -> w._cmc != null && w._cmc.isShowing() && w._cmc.getGraphicalConceptMapRef() != null);
		// Gives the drawing a further 300 ms after the map is showing.
		Thread.sleep(300);
		return w;
	}

	/** A map window, with its map component, that is showing and not among before; or null. */
	public static CMapWnd newWindow(List<CMapWnd> before) {
		try {
			for (CMapWnd w : mapWindows())
				if (!before.contains(w) && w.getFrame().isShowing() && w._cmc != null) return w;
		} catch (Exception xcp) {}
		return null;
	}

	public static ConceptMap map(CMapComponent cmc) {
		return cmc.getGraphicalConceptMapRef().getConceptMapRef();
	}

	public static List<String> labels(Enumeration nodes) {
		return ((List<Node>)Collections.list(nodes)).stream().map(Node::getLabel).collect(Collectors.toList());
	}

	public static GraphicalNode node(CMapComponent cmc, String label) {
		for (Enumeration en = cmc.getGraphicalEntities(); en.hasMoreElements();) {
			GraphicalEntity ge = (GraphicalEntity)en.nextElement();
			// Gives the first node with that label in the component's order, or null.
			if (ge instanceof GraphicalNode && label.equals(((GraphicalNode)ge).getNodeLabel())) return (GraphicalNode)ge;
		}
		return null;
	}

	/** The centre of gn, in map coordinates. */
	public static Point centre(CMapComponent cmc, GraphicalNode gn) throws Exception {
		// The bounds are read on the event thread.
		Rectangle r = onEdt(() -> gn.getBounds(cmc.getDrawingContext()));
		return new Point((int)r.getCenterX(), (int)r.getCenterY());
	}

	public static void mouse(CMapComponent cmc, int id, Point ptMap, int clicks, int modifiers) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The point is converted on each call, so the event lands at the same map point
			// whatever the component's scroll or scale.
			Point p = cmc.MapToComponent(ptMap);
			// Press and drag carry BUTTON1_DOWN_MASK but release does not, since AWT no longer
			// reports a button as down once it is released.
			int mods = modifiers | (id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK);
			cmc.dispatchEvent(new MouseEvent(cmc, id, System.currentTimeMillis(), mods, p.x, p.y, clicks, false, MouseEvent.BUTTON1));
		});
	}

	/** Right-clicks the map at ptMap and gives the popup that shows. */
	public static javax.swing.JPopupMenu rightClick(CMapComponent cmc, Point ptMap) throws Exception {
		javax.swing.MenuSelectionManager msm = javax.swing.MenuSelectionManager.defaultManager();
		SwingUtilities.invokeAndWait(() -> {
			msm.clearSelectedPath();
			Point p = cmc.MapToComponent(ptMap);
			// Marked as popup trigger with the right button down; the stale menu selection was
			// cleared first, so a selected path afterwards belongs to this popup.
			cmc.dispatchEvent(new MouseEvent(cmc, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.BUTTON3_DOWN_MASK, p.x, p.y, 1, true, MouseEvent.BUTTON3));
		});
		waitUntil("a popup", () -> msm.getSelectedPath().length > 0);
		// The first element of the selected path is the popup itself.
		return (javax.swing.JPopupMenu)msm.getSelectedPath()[0];
	}

	public static void click(CMapComponent cmc, Point ptMap, int clicks, int modifiers) throws Exception {
		// The click count rises with each press and release, so clicks = 2 sends counts 1 and then
		// 2, as a double click arrives.
		for (int i = 1; i <= clicks; i++) {
			mouse(cmc, MouseEvent.MOUSE_PRESSED, ptMap, i, modifiers);
			mouse(cmc, MouseEvent.MOUSE_RELEASED, ptMap, i, modifiers);
		}
	}

	public static void drag(CMapComponent cmc, Point from, Point to) throws Exception {
		mouse(cmc, MouseEvent.MOUSE_PRESSED, from, 1, 0);
		// Five drag steps along the straight line, with integer division: from (0,0) to (100,50)
		// they are (20,10), (40,20), (60,30), (80,40) and (100,50).
		for (int i = 1; i <= 5; i++)
			mouse(cmc, MouseEvent.MOUSE_DRAGGED, new Point(from.x + (to.x - from.x) * i / 5, from.y + (to.y - from.y) * i / 5), 1, 0);
		mouse(cmc, MouseEvent.MOUSE_RELEASED, to, 1, 0);
	}

	public static void key(CMapComponent cmc, int code, char c, int modifiers) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			long when = System.currentTimeMillis();
			// Redispatching through the focus manager hands the event to cmc without cmc holding
			// the focus.
			kfm.redispatchEvent(cmc, new KeyEvent(cmc, KeyEvent.KEY_PRESSED, when, modifiers, code, c));
			// A KEY_TYPED is sent only for a real character, so ctrl, which passes CHAR_UNDEFINED,
			// sends only press and release.
			if (c != KeyEvent.CHAR_UNDEFINED)
				kfm.redispatchEvent(cmc, new KeyEvent(cmc, KeyEvent.KEY_TYPED, when, modifiers, KeyEvent.VK_UNDEFINED, c));
			kfm.redispatchEvent(cmc, new KeyEvent(cmc, KeyEvent.KEY_RELEASED, when, modifiers, code, c));
		});
	}

	public static void type(CMapComponent cmc, String text) throws Exception {
		for (char c : text.toCharArray())
			key(cmc, KeyEvent.getExtendedKeyCodeForChar(c), c, 0);
	}

	public static void ctrl(CMapComponent cmc, int code) throws Exception {
		key(cmc, code, KeyEvent.CHAR_UNDEFINED, InputEvent.CTRL_DOWN_MASK);
	}

	/** Finds a showing window of a dialog that holds a button with the given text. */
	public static Window dialogWith(String buttonText) throws Exception {
		// A dialog is recognised by holding a button with that text.
		return Gui.waitForWindow(w -> w instanceof java.awt.Dialog && Gui.button((Container)w, buttonText) != null);
	}

	/**
	 * Depth first in component order; a container that matches is returned before its children are
	 * searched.
	 */
	public static <T extends Component> T find(Container c, Class<T> type) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) return type.cast(k);
			if (k instanceof Container) {
				T t = find((Container)k, type);
				if (t != null) return t;
			}
		}
		return null;
	}

	public static Node concept(ConceptMap cm, GraphicalConceptMap gcm, Hashtable<Node, GraphicalNode> reps, String label,
			int x, int y) throws Exception {
		Concept c = new Concept(label);
		// The concept joins the model before its graphical node is placed.
		cm.addConceptRef(c);
		GraphicalConcept gc = new GraphicalConcept(c);
		place(gcm, reps, c, gc, x, y);
		return c;
	}

	public static Node phrase(ConceptMap cm, GraphicalConceptMap gcm, Hashtable<Node, GraphicalNode> reps, String label,
			int x, int y) throws Exception {
		LinkingPhrase lp = new LinkingPhrase(label);
		cm.addLinkingPhraseRef(lp);
		place(gcm, reps, lp, new GraphicalLinkingPhrase(lp), x, y);
		return lp;
	}

	public static void place(GraphicalConceptMap gcm, Hashtable<Node, GraphicalNode> reps, Node n, GraphicalNode gn, int x,
			int y) throws Exception {
		gn.setX(x);
		gn.setY(y);
		gn.setGraphicalConceptMapRef(gcm);
		n.addGraphicalRepRef(gcm, gn);
		// The node's graphical node is recorded here for link to look up.
		reps.put(n, gn);
	}

	public static void link(ConceptMap cm, GraphicalConceptMap gcm, Hashtable<Node, GraphicalNode> reps, Node from, Node to)
			throws Exception {
		Connection cn = new Connection(from, to);
		from.addOutgoingConnectionRef(cn);
		to.addIncomingConnectionRef(cn);
		cm.addConnectionRef(cn);
		GraphicalConnection g = new GraphicalConnection(cn);
		// Both nodes must have been placed through reps first; otherwise the connection gets null
		// ends.
		g.setFirstGraphicalNodeRef(reps.get(from));
		g.setSecondGraphicalNodeRef(reps.get(to));
		cn.addGraphicalRepRef(gcm, g);
	}

	public static AbstractButton item(MenuElement menu, String spec) {
		// spec is a path such as "Format/Style": "Format" is matched here, and the rest is looked
		// up in that menu's popup.
		String first = spec.contains("/") ? spec.substring(0, spec.indexOf('/')) : spec;
		for (MenuElement me : menu.getSubElements()) {
			// A popup has no text of its own, so its items are searched with the whole spec.
			if (me instanceof JPopupMenu) {
				AbstractButton b = item(me, spec);
				if (b != null)
					return b;
			} else if (me instanceof AbstractButton && first.equals(((AbstractButton) me).getText()))
				return (me instanceof JMenu && spec.contains("/"))
						? item(((JMenu) me).getPopupMenu(), spec.substring(spec.indexOf('/') + 1))
						: (AbstractButton) me;
		}
		return null;
	}

	/** Opens the stored map in a map window and gives the window once the map shows. */
	public static CMapWnd open(ResourceInfo ri) throws Exception {
		List<CMapWnd> before = mapWindows();
		// The map is opened from the folder and server ids cached in its info.
		FolderFetcher.openResource(ri.getResourceName(), ri.getCachedServerId(), ri.getCachedProjectId(),
				ri.getResourceId(), null, false, core, core.getModule("nlk.cmap.CMapEditMod"));
		waitUntil("the map window", () -> newWindow(before) != null);
		CMapWnd w = newWindow(before);
		// Unlike openSampleMap, this waits only for the map component to show, not for its
		// graphical map, and adds no pause.
		waitUntil("the map drawn", () -> w._cmc != null && w._cmc.isShowing());
		return w;
	}
}
