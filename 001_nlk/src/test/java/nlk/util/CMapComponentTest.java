/*
 * Before each test, a fresh sample map is built by calling CMapViewerMod.generateDefaultMap
 * through reflection, its graphical map is wrapped in a CMapComponent, and handles are kept to the
 * drawing context and to the parts of the Plants, Have, Leaves chain. Tests call the component's
 * selection, move, add and remove, clipboard, merge, hit-test and scaling methods, then check both
 * the ConceptMap model and the graphical entities. Painting is checked by rendering the component
 * into a BufferedImage and sampling pixel colours. Locks and removals stay within one test because
 * the map is rebuilt each time, but the system clipboard and the static CMapCutCopyPaste.clipBoard
 * outlive a test.
 */
package nlk.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.DrawingContext;
import nlk.base.ExtPoint;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.Node;
import nlk.cmap.CMapViewerMod;

/**
 * The map component on the sample map of CMapViewerMod.generateDefaultMap: "Plants" (120,140)
 * -> "Have" (300,300) -> "Leaves\nAnd\nRoots." (400,400), and the lone concepts "wwwww", "WWWWW",
 * "ggygg", "WgWyWg" at x 400.
 */
public class CMapComponentTest {

	/**
	 * setAccessible lets the call work whatever access generateDefaultMap has; the method is
	 * public static so that SimpleCMapCompTest can draw the same map.
	 */
	public static ConceptMap defaultMap() throws Exception {
		Method m = CMapViewerMod.class.getDeclaredMethod("generateDefaultMap");
		m.setAccessible(true);
		// Each call builds a new map from a new module instance, so tests never share model
		// objects.
		return (ConceptMap) m.invoke(new CMapViewerMod());
	}

	static BufferedImage paint(javax.swing.JComponent c) {
		// The image takes the component's current size, so setSize or setScaleFactor must come
		// first; a width or height of zero makes the BufferedImage constructor throw.
		BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		// paint rather than paintComponent, so the component draws itself as it would on screen;
		// the graphics object is disposed afterwards.
		c.paint(g);
		g.dispose();
		return img;
	}

	@BeforeEach
	void setUp() throws Exception {
		cm = defaultMap();
		// The component is built on the map's selected graphical representation, not on the
		// ConceptMap itself.
		gcm = (GraphicalConceptMap) cm.getSelectedGraphicalRepRef();
		cmc = new CMapComponent(gcm);
		dc = cmc.getDrawingContext();
		plants = rep("Plants");
		leaves = rep("Leaves\nAnd\nRoots.");
		w = rep("wwwww");
		// The sample has a single linking phrase, so the first one is Have.
		have = (GraphicalLinkingPhrase) ((Node) cm.getLinkingPhraseRefs().nextElement()).getSelectedGraphicalRepRef();
		// Plants has one outgoing connection and Leaves one incoming connection, giving the two
		// halves of the chain.
		plantsHave = (GraphicalConnection) ((Connection) plants.getNodeRef().getOutgoingConnectionRefs().nextElement()).getSelectedGraphicalRepRef();
		haveLeaves = (GraphicalConnection) ((Connection) leaves.getNodeRef().getIncomingConnectionRefs().nextElement()).getSelectedGraphicalRepRef();
	}

	@Test
	void paintsConceptsAndConnections() {
		cmc.setSize(600, 600);
		BufferedImage img = paint(cmc);

		Rectangle2D.Float box = w.getInnerRect();
		Color bg = (Color) dc.get("nlk.base.graphicalconcept.background.color", w.getStyleSheet());
		// The sample point is 3 pixels inside the left edge of the inner rectangle at mid-height,
		// where the fill is expected rather than border or text.
		assertEquals(bg.getRGB(), img.getRGB((int) box.x + 3, (int) box.getCenterY()));

		// the dashed line of thickness 5 from "Have" to "Leaves": two thirds of it are dashes
		Rectangle ends = have.getBounds(dc).union(leaves.getBounds(dc));
		int n = 0;
		int dark = 0;
		float[] seg = new float[6];
		float[] last = null;
		// A flatness of 1 turns the shape into straight segments; currentSegment puts each end
		// point in seg[0] and seg[1].
		for (PathIterator pi = haveLeaves.getShape(dc).getPathIterator(null, 1); !pi.isDone(); pi.next()) {
			pi.currentSegment(seg);
			// Each segment is sampled at 20 even steps from its start, i/20 for i from 0 to 19;
			// the first segment has no start yet and is skipped. For example, from (300,300) to
			// (400,400), i = 10 gives (350,350).
			for (int i = 0; last != null && i < 20; i++) {
				int x = Math.round(last[0] + (seg[0] - last[0]) * i / 20);
				int y = Math.round(last[1] + (seg[1] - last[1]) * i / 20);
				if (ends.contains(x, y))
					continue;
				n++;
				Color c = new Color(img.getRGB(x, y));
				// A pixel counts as part of a dash only when all three channels are below 80.
				if (c.getRed() < 80 && c.getGreen() < 80 && c.getBlue() < 80)
					dark++;
			}
			last = new float[] { seg[0], seg[1] };
		}
		// Needs more than 20 samples and more than half of them dark; the message reports both
		// counts.
		assertTrue(n > 20 && dark * 2 > n, dark + " of " + n);
		// The bottom-right corner, away from every node, shows the white background.
		assertEquals(Color.white.getRGB(), img.getRGB(590, 590));
	}

	@Test
	void selectsByName() {
		// The returned table maps each selection name to the entities whose selection changed;
		// selecting the same entity again returns an empty table.
		Hashtable ht = cmc.selectGraphicalEntity(w);
		assertEquals(List.of(w), ht.get("__default.name__"));
		assertTrue(cmc.isGraphicalEntitySelected(w));
		assertTrue(cmc.selectGraphicalEntity(w).isEmpty());

		// an entity is in one named selection at a time
		ht = cmc.selectGraphicalEntity(w, "found");
		// The table names both the default selection that w moved out of and the found selection
		// it joined.
		assertEquals(Set.of("__default.name__", "found"), ht.keySet());
		assertFalse(cmc.isGraphicalEntitySelected(w));
		assertTrue(cmc.isGraphicalEntitySelected(w, "found"));

		// Selects the six concepts (Plants, Leaves and the four lone ones), but not the linking
		// phrase or the connections.
		cmc.selectAllConcepts(null);
		List selected = Collections.list(cmc.getSelectedGraphicalEntitys());
		assertEquals(6, selected.size());
		assertTrue(selected.stream().allMatch(ge -> ge instanceof GraphicalConcept));
		cmc.unSelectGraphicalEntity(plants);
		assertFalse(cmc.isGraphicalEntitySelected(plants));
		cmc.unSelectAllGraphicalEntitys();
		assertFalse(cmc.getSelectedGraphicalEntitys().hasMoreElements());
	}

	@Test
	void movesNodesWithTheirConnections() {
		// Moving by (10,20) takes Plants from (120,140) to (130,160); the table keeps the old
		// position under orig_pos_info and sets is_transient_action to false.
		Hashtable ht = cmc.moveGraphicalEntitiesBy(new Vector(List.of(plants)), 10, 20);
		assertEquals(new Point(130, 160), new Point(plants.getX(), plants.getY()));
		assertEquals(new ExtPoint(120, 140), ((Vector) ht.get("orig_pos_info")).firstElement());
		assertEquals(Boolean.FALSE, ht.get("is_transient_action"));
		float[] start = new float[6];
		// The first path point of the Plants to Have connection is its start; finding it inside
		// Plants' bounds grown by one pixel shows the connection followed the node.
		plantsHave.getShape(dc).getPathIterator(null).currentSegment(start);
		Rectangle r = plants.getBounds(dc);
		r.grow(1, 1);
		assertTrue(r.contains(start[0], start[1]));
	}

	@Test
	void movesStopAtTheCanvasEdgeAndSkipLockedNodes() {
		// The -1000 move in x is clamped, so the left edge of w's bounds ends at 0.
		cmc.moveGraphicalEntitiesBy(new Vector(List.of(w)), -1000, 0);
		assertEquals(0, w.getBounds(dc).x);

		GraphicalConcept ww = rep("WWWWW");
		// A locked node ignores the move, so WWWWW stays at (400,60).
		ww.getNodeRef().setNodeLocked(true);
		cmc.moveGraphicalEntitiesBy(new Vector(List.of(ww)), 50, 50);
		assertEquals(new Point(400, 60), new Point(ww.getX(), ww.getY()));

		// a move to a place off the canvas is undone
		GraphicalConcept g = rep("ggygg");
		// The target (-50,100) is off the canvas, so ggygg keeps (400,100) and moved_entities
		// comes back empty.
		Hashtable ht = cmc.moveGraphicalEntitiesTo(new Vector(List.of(g)), new Vector(List.of(new ExtPoint(-50, 100))));
		assertEquals(new Point(400, 100), new Point(g.getX(), g.getY()));
		assertTrue(((Vector) ht.get("moved_entities")).isEmpty());
	}

	@Test
	void addsAndRemovesEntities() throws Exception {
		Concept c = new Concept("Seeds");
		GraphicalConcept gc = new GraphicalConcept(c);
		gc.setX(200);
		gc.setY(450);
		// false adds a normal entity; the returned list holds what was added, here only gc, and
		// the concept joins cm.
		assertEquals(List.of(gc), cmc.addGraphicalEntity(gc, gcm, false));
		assertSame(cm, c.getConceptMapRef());
		assertSame(gc, cmc.getGraphicalEntity(gc.getId()));
		assertTrue(gcm.getDrawOrderListOfGEs(dc).contains(gc));
		// At (200,450) the topmost entity is now Seeds, where findsTheEntityAtAPoint gets the map
		// itself.
		assertSame(gc, cmc.getEntityAt(new Point(200, 450)));

		// a concept goes with its connections, and a linking phrase left without one side goes too
		Vector removed = (Vector) cmc.removeGraphicalEntity(leaves).get("normal_entities");
		assertTrue(removed.containsAll(List.of(leaves, haveLeaves, have, plantsHave)));
		assertEquals(0, cm.getNumLinkingPhrases());
		assertFalse(cm.getConnectionRefs().hasMoreElements());
		assertNull(cmc.getGraphicalEntity(have.getId()));

		GraphicalConcept hint = new GraphicalConcept(new Concept("hint"));
		hint.setX(50);
		hint.setY(450);
		// true adds the concept as transient: cm tracks it apart, and removal returns it under
		// transient_entities.
		cmc.addGraphicalEntity(hint, gcm, true);
		assertTrue(cm.containsTransientEntityRef(hint.getEntityRef().getId()));
		assertEquals(List.of(hint), cmc.removeGraphicalEntity(hint).get("transient_entities"));

		// A locked node is not removed, so the list is empty and w stays in cm.
		w.getNodeRef().setNodeLocked(true);
		assertTrue(((Vector) cmc.removeGraphicalEntity(w).get("normal_entities")).isEmpty());
		assertSame(cm, w.getNodeRef().getConceptMapRef());
	}

	@Test
	void copiesAndPastesThroughTheClipboard() throws Exception {
		// A second, empty map of 500 by 500 to paste into.
		ConceptMap cm2 = new ConceptMap();
		GraphicalConceptMap gcm2 = new GraphicalConceptMap(cm2);
		gcm2.setCanvasWidth(500);
		gcm2.setCanvasHeight(500);
		CMapComponent cmc2 = new CMapComponent(gcm2);

		cmc.selectVectorOfEntities(new Vector(List.of(plants, have, leaves)));
		// Copying Plants, Have and Leaves brings along the connections between them, so 5 entities
		// are pasted: two concepts, one phrase and two connections.
		cmc.copySelectedNodes();
		assertTrue(cmc2.isItemOnClipboardPastable());
		Vector pasted = (Vector) ((Hashtable) cmc2.pasteFromClipboard()).get("normal_entities");

		assertEquals(5, pasted.size());
		assertEquals(2, cm2.getNumConcepts());
		assertEquals(1, cm2.getNumLinkingPhrases());
		// Copying leaves the source map with all six of its concepts.
		assertEquals(6, cm.getNumConcepts());
		for (Object o : pasted) {
			GraphicalEntity ge = (GraphicalEntity) o;
			assertEquals(gcm2.getId(), ge.getGraphicalContainerId());
			assertSame(ge, cmc2.getGraphicalEntity(ge.getId()));
			// Pasted entities belong to gcm2 and wrap new model entities, not the originals.
			assertNotSame(ge.getEntityRef(), plants.getEntityRef());
		}
		Node plants2 = (Node) cm2.getRootConceptRef();
		assertEquals("Plants", plants2.getLabel());
		Connection con = (Connection) plants2.getOutgoingConnectionRefs().nextElement();
		assertSame(cm2, con.getSecondNodeRef().getConceptMapRef());
		assertEquals("Have", con.getSecondNodeRef().getLabel());
		// centred in the view: as much room left as right
		Rectangle b = cmc2.getBoundsOfNodes(pasted);
		// Compares the left margin b.x with the right margin 500 - b.x - b.width, allowing 2
		// pixels for rounding.
		assertTrue(Math.abs(b.x - (500 - b.x - b.width)) <= 2, b.toString());

		// text copied elsewhere since then replaces the label of the selected node
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("Flowers"), null);
		cmc.unSelectAllGraphicalEntitys();
		cmc.selectGraphicalEntity(w);
		// With one node selected and plain text on the system clipboard, paste relabels that node
		// and returns it.
		assertSame(w, cmc.pasteFromClipboard());
		assertEquals("Flowers", w.getNodeLabel());
		// The internal clipboard is emptied, while the text stays on the system clipboard.
		assertNull(CMapCutCopyPaste.clipBoard.getContents(null));
		assertEquals("Flowers", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
	}

	@Test
	void mergesNodesIntoTheSurvivor() {
		// Merges Leaves into w: Leaves leaves the map, and its incoming connection from Have now
		// ends at w.
		Hashtable ht = cmc.mergeNodes(w, new Vector(List.of(leaves)));
		assertNull(leaves.getNodeRef().getConceptMapRef());
		Connection con = (Connection) w.getNodeRef().getIncomingConnectionRefs().nextElement();
		assertSame(have.getNodeRef(), con.getFirstNodeRef());
		GraphicalConnection gcon = (GraphicalConnection) con.getSelectedGraphicalRepRef();
		assertSame(w, gcon.getSecondGraphicalNodeRef());
		// The rewired connection's graphical form is listed under added_normal_entities_key.
		assertTrue(((Vector) ht.get("added_normal_entities_key")).contains(gcon));
		// Have still has a connection on both sides, so the linking phrase survives.
		assertEquals(1, cm.getNumLinkingPhrases());
	}

	@Test
	void findsTheEntityAtAPoint() {
		// (400,20) lies in wwwww, empty canvas at (200,450) gives the map itself, (300,380) hits
		// the Have to Leaves line, and (300,300) hits Have.
		assertSame(w, cmc.getEntityAt(new Point(400, 20)));
		assertSame(gcm, cmc.getEntityAt(new Point(200, 450)));
		assertSame(haveLeaves, cmc.getEntityAt(new Point(300, 380)));
		assertSame(have, cmc.getEntityAt(new Point(300, 300)));

		// the resize handle of the one selected node comes first
		cmc.selectGraphicalEntity(w);
		// Point of resize handle 4 of w; getCtrlPointAt reports that handle index there, and
		// getEntityAt still gives w.
		Point p = w.getResizePoint(dc, 4);
		assertEquals(4, cmc.getCtrlPointAt(p));
		assertSame(w, cmc.getEntityAt(p));
	}

	@Test
	void convertsCoordinatesWithTheScaleFactor() {
		// A scale of 2 doubles the component from 500 by 500 to 1000 by 1000 and maps (x,y) to
		// (2x,2y) one way and back, e.g. (400,20) to (800,40).
		cmc.setScaleFactor(2.0);
		assertEquals(new Dimension(1000, 1000), cmc.getSize());
		assertEquals(new Point(800, 40), cmc.MapToComponent(new Point(400, 20)));
		assertEquals(new Point(400, 20), cmc.ComponentToMap(new Point(800, 40)));
		// Rectangles scale both position and size: (10,20,30,40) becomes (20,40,60,80).
		assertEquals(new Rectangle(20, 40, 60, 80), cmc.MapToComponent(new Rectangle(10, 20, 30, 40)));
		assertSame(w, cmc.getEntityAt(cmc.ComponentToMap(new Point(800, 40))));

		BufferedImage img = paint(cmc);
		Rectangle2D.Float box = w.getInnerRect();
		// The same fill sample as in paintsConceptsAndConnections, converted to component pixels.
		Point p = cmc.MapToComponent((int) box.x + 3, (int) box.getCenterY());
		Color bg = (Color) dc.get("nlk.base.graphicalconcept.background.color", w.getStyleSheet());
		assertEquals(bg.getRGB(), img.getRGB(p.x, p.y));
	}

	/**
	 * Returns the first concept whose label matches exactly, or null; Have is a linking phrase, so
	 * it is never found here.
	 */
	private GraphicalConcept rep(String label) {
		for (Enumeration en = cm.getConceptRefs(); en.hasMoreElements();) {
			Node n = (Node) en.nextElement();
			if (n.getLabel().equals(label))
				return (GraphicalConcept) n.getSelectedGraphicalRepRef();
		}
		return null;
	}

	/**
	 * All fields are rebuilt by setUp before each test.
	 */
	private ConceptMap cm;
	private GraphicalConceptMap gcm;
	private CMapComponent cmc;
	private DrawingContext dc;
	private GraphicalConcept plants;
	private GraphicalConcept leaves;
	private GraphicalConcept w;
	private GraphicalLinkingPhrase have;
	private GraphicalConnection plantsHave;
	private GraphicalConnection haveLeaves;
}
