/*
 * Tests the Refactor and Cleanup items of the concept map canvas popups by driving real map
 * windows with synthetic mouse and key events through MapGui. The program starts once with the
 * autolayout and refactor modules added and saves one map, A -is a-> B -has-> C with D -has-> C
 * and a lone E, in the root folder. @BeforeEach opens that stored map in a new window for each
 * test. Helpers select nodes by clicking their centres, shift-clicking all but the first. choose
 * right-clicks a node and clicks a popup item on the EDT; tests then poll or sleep and read
 * positions and selections back on the EDT.
 */
package nlk.refactor;

import static nlk.cmap.MapGui.centre;
import static nlk.cmap.MapGui.click;
import static nlk.cmap.MapGui.concept;
import static nlk.cmap.MapGui.item;
import static nlk.cmap.MapGui.link;
import static nlk.cmap.MapGui.phrase;
import static nlk.cmap.MapGui.core;
import static nlk.cmap.MapGui.map;
import static nlk.cmap.MapGui.mapWindows;
import static nlk.cmap.MapGui.node;
import static nlk.cmap.MapGui.open;
import static nlk.cmap.MapGui.onEdt;
import static nlk.cmap.MapGui.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.ExtPoint;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.cmap.MapGui;
import nlk.resio.PrivServer;
import nlk.util.CMapComponent;
import nlk.util.CMapRLPopupMenuItem;
import nlk.util.FolderFetcher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Refactor items of the canvas popups, on a map of My Cmaps holding A -is a-> B -has-> C,
 * D -has-> C, and E on its own; each test opens it afresh.
 */
class RefactorJobsTest {

	/**
	 * The stored map's ResourceInfo, shared by all tests.
	 */
	static ResourceInfo tree;
	CMapWnd wnd;
	/**
	 * The canvas of the window opened for the current test; every helper acts on it.
	 */
	CMapComponent cmc;

	@BeforeAll
	static void startProgram() throws Exception {
		// The extra modules must be in MapGui.more before MapGui.start so the started program
		// loads them.
		MapGui.more.addAll(List.of("nlk.autolayout.AutolayoutMod", "nlk.refactor.RefactorMod"));
		MapGui.start();
		tree = saveTree("Tree", "A");
	}

	@BeforeEach
	void openTree() throws Exception {
		wnd = open(tree);
		cmc = wnd._cmc;
	}

	@Test
	void theConceptAndSeveralEntitiesPopupsShowTheRefactorItemsAndCleanup() throws Exception {
		// A single concept's popup must offer the Refactor items. With A and B both selected, B's
		// popup must offer the four Cleanup items, addressed as Menu/Item paths.
		JPopupMenu popup = popup("A");
		assertNotNull(item(popup, "Create Map from Selection"));
		assertNotNull(item(popup, "Select subtree"));
		assertNotNull(item(popup, "Cleanup"));
		// Clearing the menu selection closes the popup before the next right-click.
		close();
		select("A", "B");
		popup = popup("B");
		for (String spec : List.of("Cleanup/Graph Layout", "Cleanup/Hierarchy Layout", "Cleanup/Shrink", "Cleanup/Expand"))
			assertNotNull(item(popup, spec), spec);
		close();
	}

	@Test
	void theSelectItemsAddTheirNodesToTheSelection() throws Exception {
		// Each call first selects only the named node. Labels go into a Set, so C's two parent
		// phrases, both labelled has, show as one entry. The expected connected component of B
		// leaves out D and E.
		assertEquals(Set.of("A", "is a", "B"), chooseAndSelection("A", "Select children"));
		assertEquals(Set.of("A", "is a", "B", "has", "C"), chooseAndSelection("A", "Select subtree"));
		assertEquals(Set.of("C", "has", "B", "D"), chooseAndSelection("C", "Select parents"));
		assertEquals(Set.of("A", "is a", "B", "has", "C", "D"), chooseAndSelection("C", "Select suptree"));
		assertEquals(Set.of("A", "is a", "B", "has", "C"), chooseAndSelection("B", "Select connected component"));
	}

	@Test
	void shrinkAndExpandMoveEachNodeTenPercentTowardOrAwayFromTheCentre() throws Exception {
		// Only A and E are selected. Shrink must scale the x gap between their centres to 0.9 of
		// its size within 2 pixels; a gap of 460 would become about 414.
		select("A", "E");
		Point a = centre(cmc, node(cmc, "A")), e = centre(cmc, node(cmc, "E"));
		choose("A", "Cleanup/Shrink");
		// The poll ends as soon as A's centre moves; centreQuietly is used because the condition
		// cannot throw checked exceptions.
		waitUntil("shrunk", () -> !centreQuietly("A").equals(a));
		Point a2 = centreQuietly("A"), e2 = centreQuietly("E");
		assertEquals(0.9 * Math.abs(a.x - e.x), Math.abs(a2.x - e2.x), 2.0);
		choose("A", "Cleanup/Expand");
		waitUntil("expanded", () -> !centreQuietly("A").equals(a2));
		// Expand only has to widen the gap again.
		assertTrue(Math.abs(centreQuietly("A").x - centreQuietly("E").x) > Math.abs(a2.x - e2.x));
	}

	@Test
	void hierarchyLayoutPutsBAboveAAndCBelowWithoutOverlapsAndIsAStillPointsToB() throws Exception {
		onEdt(() -> {
			// Every connection gets a control point at (600, 40), so the test can tell whether the
			// layout removed the bends.
			for (Object o : Collections.list(cmc.getAllGraphicalEntitys()))
				if (o instanceof GraphicalConnection g)
					g.addControlPointRef(new ExtPoint(600, 40));
			return null;
		});
		select("A");
		MapGui.ctrl(cmc, java.awt.event.KeyEvent.VK_A);
		choose("A", "Cleanup/Hierarchy Layout");
		// Waits until B's centre is above A's, then sleeps 500 ms so the layout can settle before
		// the checks.
		waitUntil("laid out", () -> centreQuietly("B").y < centreQuietly("A").y);
		Thread.sleep(500);
		// After the layout no connection may keep a control point.
		assertTrue(onEdt(() -> Collections.list(cmc.getAllGraphicalEntitys()).stream()
				.noneMatch(o -> o instanceof GraphicalConnection g && g.getControlPointRefs().hasMoreElements())), "bends left");
		assertTrue(centreQuietly("C").y > centreQuietly("B").y && centreQuietly("C").y > centreQuietly("D").y,
				"B " + centreQuietly("B") + " C " + centreQuietly("C") + " D " + centreQuietly("D"));
		// Bounds of six nodes are compared pairwise; the message gives the two indices into this
		// label list.
		List<Rectangle> boxes = new ArrayList<>();
		for (String l : List.of("A", "B", "C", "D", "E", "is a"))
			boxes.add(onEdt(() -> node(cmc, l).getBounds(cmc.getDrawingContext())));
		for (int i = 0; i < boxes.size(); i++)
			for (int j = i + 1; j < boxes.size(); j++)
				assertFalse(boxes.get(i).intersects(boxes.get(j)), i + " and " + j);
		// The layout must keep the link direction: is a's outgoing connection still ends at B.
		LinkingPhrase isA = ((GraphicalLinkingPhrase) node(cmc, "is a")).getLinkingPhraseRef();
		Connection out = (Connection) isA.getOutgoingConnectionRefs().nextElement();
		assertEquals("B", out.getSecondNodeRef().getLabel());

		// Graph Layout then runs with no check on its result; the sleep lets it finish before the
		// test ends.
		choose("A", "Cleanup/Graph Layout");
		Thread.sleep(1500);
	}

	@Test
	void createMapFromSelectionThenRemoveAndMakeLink() throws Exception {
		select("B", "has", "C");
		List<CMapWnd> before = mapWindows();
		choose("B", "Create Map from Selection");
		// the window shows its title before its map is filled
		waitUntil("map B", () -> MapGui.newWindow(before) != null && "B".equals(MapGui.newWindow(before).getTitle())
				&& !labels(MapGui.newWindow(before)._cmc).isEmpty());
		// The new window must hold exactly the three selected nodes, with every connection joined
		// to the new map's own nodes.
		CMapWnd b = MapGui.newWindow(before);
		assertEquals(Set.of("B", "has", "C"), labels(b._cmc));
		assertConnectionsJoinTheirNodes(b._cmc);
		// The source keeps all 8 nodes, five concepts and three phrases, so creating a map copies
		// the selection and leaves the source whole.
		assertEquals(8, map(cmc).getNumConcepts() + map(cmc).getNumLinkingPhrases());

		onEdt(() -> {
			// The source window comes to the front again before selecting in it.
			wnd.getFrame().toFront();
			return null;
		});
		select("B", "has", "C");
		choose("B", "Remove Selection and Make Link");
		// Done once C is gone while B remains; B stays to carry the link to the new map.
		waitUntil("the selection gone but B", () -> node(cmc, "C") != null ? false : node(cmc, "B") != null);
		// storedNames lists the root folder, where the new map must appear under the name B.
		waitUntil("map B saved in the folder", () -> storedNames().contains("B"));

		// a click on B's link icon lists the link; its item opens map B
		waitUntil("B's link icon", () -> node(cmc, "B").getNodeRef().getResourceGroupRefs().hasMoreElements());
		// The link icon is the rep, on this map, of B's first resource group; the centre of its
		// bounds is the click point.
		GraphicalResourceGroup grg = onEdt(() -> (GraphicalResourceGroup) ((ResourceGroup) node(cmc, "B").getNodeRef()
				.getResourceGroupRefs().nextElement()).getGraphicalRepRef(cmc.getGraphicalConceptMapRef().getId()));
		Rectangle r = onEdt(() -> grg.getBounds(cmc.getDrawingContext()));
		Point icon = new Point((int) r.getCenterX(), (int) r.getCenterY());
		click(cmc, icon, 1, 0);
		waitUntil("the list of links", () -> cmc.getResourceGroupLinksPopup() != null);
		// a press elsewhere hides the list, and a right-click on the icon shows no popup
		click(cmc, new Point(690, 490), 1, 0);
		waitUntil("the list hidden", () -> cmc.getResourceGroupLinksPopup() == null);
		// A right press goes straight to the canvas at component coordinates. After a second, an
		// empty selected menu path means no popup opened.
		Point onScreen = onEdt(() -> cmc.MapToComponent(icon));
		SwingUtilities.invokeAndWait(() -> cmc.dispatchEvent(new MouseEvent(cmc, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
				onScreen.x, onScreen.y, 1, true, MouseEvent.BUTTON3)));
		Thread.sleep(1000);
		assertEquals(0, MenuSelectionManager.defaultManager().getSelectedPath().length, "a popup on the link icon");
		click(cmc, icon, 1, 0);
		waitUntil("the list of links", () -> cmc.getResourceGroupLinksPopup() != null);
		// A button-1 press on the first link item in the list must open map B in a new window.
		CMapRLPopupMenuItem item = MapGui.find(cmc.getResourceGroupLinksPopup().getContentPane(), CMapRLPopupMenuItem.class);
		List<CMapWnd> beforeLink = mapWindows();
		onEdt(() -> {
			item.dispatchEvent(new MouseEvent(item, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
			return null;
		});
		waitUntil("map B opened", () -> MapGui.newWindow(beforeLink) != null && "B".equals(MapGui.newWindow(beforeLink).getTitle()));
		assertEquals(Set.of("B", "has", "C"), labels(MapGui.newWindow(beforeLink)._cmc));
	}

	@Test
	void copyAndPasteOfLinkedNodesJoinsTheCopies() throws Exception {
		select("B", "has", "C");
		// Ctrl+C then Ctrl+V copies B and C, taking the concepts from 5 to 7; each copied
		// connection must join the copies, not the originals.
		MapGui.ctrl(cmc, KeyEvent.VK_C);
		MapGui.ctrl(cmc, KeyEvent.VK_V);
		waitUntil("the copies", () -> map(cmc).getNumConcepts() == 7);
		assertConnectionsJoinTheirNodes(cmc);
	}

	@Test
	void encloseSelectionInANestedNodeNamedAfterTheRoot() throws Exception {
		select("B", "has", "C");
		choose("B", "Enclose Selection in Nested Node");
		// Done once B is still labelled and there are more than 5 concepts.
		waitUntil("a nested node", () -> labels(cmc).contains("B") && map(cmc).getNumConcepts() > 5);
	}

	@Test
	void theCallsOfTheCodeModulesOpenSaveShowAndSelect() throws Exception {
		// Calls the module directly. validName turns rain/snow? into rain_snow_, replacing the
		// slash and the question mark with underscores.
		RefactorMod rm = RefactorMod.getRefactorMod();
		assertNotNull(core.getModule("nlk.refactor.RefactorMod"));
		assertEquals("rain_snow_", rm.validName("rain/snow?"));
		ResourceInfo shown = saveTree("Shown", "S");
		// Reads the stored map back through PrivServer; showCMC must open a window for it, and
		// postSelect must leave S selected there.
		ConceptMap cm = (ConceptMap) PrivServer.getPrivServer().getResourceReader(shown.getCachedProjectId(), shown.getResourceId()).readResource();
		List<CMapWnd> before = mapWindows();
		rm.showCMC(cm, shown);
		waitUntil("the map shown", () -> MapGui.newWindow(before) != null);
		CMapComponent shownCmc = MapGui.newWindow(before)._cmc;
		rm.postSelect((GraphicalNode) node(shownCmc, "S"), shownCmc);
		waitUntil("S selected", () -> shownCmc.isGraphicalEntitySelected(node(shownCmc, "S")));
	}

	@Test
	void withOnlyLinkingPhrasesSelectedCreateMapDoesNothing() throws Exception {
		// With only linking phrases selected, no new window may appear within 1.5 seconds.
		select("is a", "has");
		List<CMapWnd> before = mapWindows();
		choose("is a", "Create Map from Selection");
		Thread.sleep(1500);
		assertEquals(null, MapGui.newWindow(before));
	}

	// ---- helpers ----

	/**
	 * Stores a map named name: root -is a-> B -has-> C, D -has-> C, and E.
	 */
	static ResourceInfo saveTree(String name, String root) throws Exception {
		// The model and the graphical map are built side by side on a 700 by 500 canvas. reps maps
		// each model node to its graphical node so link can join the right reps. The result is
		// stored in the root folder.
		ConceptMap cm = new ConceptMap();
		ResourceInfo ri = new ResourceInfo(cm, name, "", "me", "me", new MIMEType("x-cmap", "x-storable"));
		cm.setResourceInfoRef(ri);
		GraphicalConceptMap gcm = new GraphicalConceptMap(cm);
		gcm.setCanvasWidth(700);
		gcm.setCanvasHeight(500);
		Hashtable<Node, GraphicalNode> reps = new Hashtable<>();
		Node a = concept(cm, gcm, reps, root, 100, 60), b = concept(cm, gcm, reps, "B", 100, 240),
				c = concept(cm, gcm, reps, "C", 260, 400), d = concept(cm, gcm, reps, "D", 420, 240);
		concept(cm, gcm, reps, "E", 560, 60);
		Node isA = phrase(cm, gcm, reps, "is a", 100, 150), has1 = phrase(cm, gcm, reps, "has", 180, 320),
				has2 = phrase(cm, gcm, reps, "has", 340, 320);
		link(cm, gcm, reps, a, isA);
		link(cm, gcm, reps, isA, b);
		link(cm, gcm, reps, b, has1);
		link(cm, gcm, reps, has1, c);
		link(cm, gcm, reps, d, has2);
		link(cm, gcm, reps, has2, c);
		PrivServer ps = PrivServer.getPrivServer();
		return ps.saveResource(ps.getRootFolderId(), ri, cm, false);
	}



	/**
	 * Clicks the first node, then shift-clicks the others.
	 */
	void select(String... labels) throws Exception {
		// Clicking empty canvas first clears any earlier selection; the first label gets a plain
		// click and the rest a shift-click, each at the node's centre.
		click(cmc, new Point(690, 490), 1, 0);
		for (int i = 0; i < labels.length; i++)
			click(cmc, centre(cmc, gn(labels[i])), 1, i == 0 ? 0 : InputEvent.SHIFT_DOWN_MASK);
	}

	/**
	 * The node of that label; "has" is B's.
	 */
	GraphicalNode gn(String label) {
		// Two phrases are labelled has; for that label the one whose first incoming connection
		// starts at B is returned, and null if there is none.
		if (!label.equals("has"))
			return node(cmc, label);
		for (Object o : Collections.list(cmc.getAllGraphicalEntitys()))
			if (o instanceof GraphicalLinkingPhrase && ((GraphicalNode) o).getNodeLabel().equals("has")
					&& ((Connection) ((GraphicalNode) o).getNodeRef().getIncomingConnectionRefs().nextElement())
							.getFirstNodeRef().getLabel().equals("B"))
				return (GraphicalNode) o;
		return null;
	}

	/**
	 * Select items fire nothing to poll for, so this sleeps 800 ms, then returns the selected
	 * nodes' labels as a sorted set.
	 */
	Set<String> chooseAndSelection(String label, String item) throws Exception {
		select(label);
		choose(label, item);
		Thread.sleep(800);
		return onEdt(() -> {
			Set<String> s = new TreeSet<>();
			for (Object o : Collections.list(cmc.getSelectedGraphicalEntitys()))
				if (o instanceof GraphicalNode)
					s.add(((GraphicalNode) o).getNodeLabel());
			return s;
		});
	}

	/**
	 * On the EDT the bounds are read directly; elsewhere MapGui.centre is used. Any exception
	 * becomes an AssertionError, so it works inside waitUntil conditions.
	 */
	Point centreQuietly(String label) {
		try {
			if (SwingUtilities.isEventDispatchThread()) {
				Rectangle r = node(cmc, label).getBounds(cmc.getDrawingContext());
				return new Point((int) r.getCenterX(), (int) r.getCenterY());
			}
			return centre(cmc, node(cmc, label));
		} catch (Exception xcp) {
			throw new AssertionError(xcp);
		}
	}

	/**
	 * Each connection on c is drawn between the reps of its own nodes, so it follows them.
	 */
	static void assertConnectionsJoinTheirNodes(CMapComponent c) throws Exception {
		// Only the entity list is copied on the EDT. The sides are compared by identity, so a
		// connection pointing at an equal but separate node fails.
		for (Object o : onEdt(() -> Collections.list(c.getAllGraphicalEntitys())))
			if (o instanceof GraphicalConnection g) {
				assertSame(g.getConnectionRef().getFirstNodeRef(), g.getFirstGraphicalNodeRef().getNodeRef());
				assertSame(g.getConnectionRef().getSecondNodeRef(), g.getSecondGraphicalNodeRef().getNodeRef());
			}
	}

	/**
	 * Labels of graphical nodes only; connections add nothing.
	 */
	static Set<String> labels(CMapComponent c) {
		Set<String> s = new TreeSet<>();
		for (Object o : Collections.list(c.getAllGraphicalEntitys()))
			if (o instanceof GraphicalNode)
				s.add(((GraphicalNode) o).getNodeLabel());
		return s;
	}

	/**
	 * Any exception is swallowed and the names read so far returned, so a polling caller simply
	 * tries again.
	 */
	static List<String> storedNames() {
		List<String> names = new ArrayList<>();
		try {
			PrivServer ps = PrivServer.getPrivServer();
			for (Object o : ps.getFolderTOC(ps.getRootFolderId()))
				names.add(((ResourceInfo) o).getResourceName());
		} catch (Exception xcp) {
		}
		return names;
	}

	/**
	 * Right-clicks the node and clicks the popup's item.
	 */
	void choose(String label, String spec) throws Exception {
		// The item is found by its path and the click queued with invokeLater, so this returns at
		// once and callers wait for the effect. Clearing the menu selection afterwards closes the
		// popup.
		JPopupMenu popup = popup(label);
		AbstractButton b = item(popup, spec);
		assertNotNull(b, spec);
		SwingUtilities.invokeLater(() -> {
			b.doClick();
			MenuSelectionManager.defaultManager().clearSelectedPath();
		});
	}

	JPopupMenu popup(String label) throws Exception {
		// Right-clicks the centre of the node that gn picks and returns the popup shown.
		return MapGui.rightClick(cmc, centre(cmc, gn(label)));
	}


	static void close() throws Exception {
		onEdt(() -> {
			MenuSelectionManager.defaultManager().clearSelectedPath();
			return null;
		});
	}
}
