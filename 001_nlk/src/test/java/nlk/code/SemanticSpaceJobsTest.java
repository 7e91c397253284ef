/*
 * Tests the This Semantic Space side panel, the Show Parents, Show Children, Show Ranges and Show
 * in Ontology menu entries, dragging a proposition hit onto a map, and the batch import of OWL
 * URLs, all against the running program. OWL files are written into one shared temporary directory
 * by owl and are reached by their file: URLs. Drags are made with a real java.awt.Robot: screen
 * turns a component rectangle into a screen point, and drag moves the mouse there in steps.
 * Component lookup goes through MapGui.find and the depth-first all, so the order of the fields
 * found matters.
 */
package nlk.code;

import static nlk.cmap.MapGui.centre;
import static nlk.cmap.MapGui.find;
import static nlk.cmap.MapGui.labels;
import static nlk.cmap.MapGui.map;
import static nlk.cmap.MapGui.mapWindows;
import static nlk.cmap.MapGui.menuItem;
import static nlk.cmap.MapGui.newWindow;
import static nlk.cmap.MapGui.node;
import static nlk.cmap.MapGui.onEdt;
import static nlk.cmap.MapGui.waitUntil;
import static nlk.cmap.MapGui.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import core.Gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import nlk.base.GraphicalNode;
import nlk.cmap.CMapWnd;
import nlk.cmap.MapGui;
import nlk.code.nssp.NameSpaceSidePanel;
import nlk.code.nssp.NameSpaceSidePanelMod;
import nlk.code.owlimport.NameSpaceTable;
import nlk.resio.PrivServer;
import nlk.util.CMapComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The This Semantic Space side panel, Show Parents and Show in Ontology, and the batch import of
 * OWL files.
 */
class SemanticSpaceJobsTest {
	/**
	 * Shared temporary directory for every OWL file and URL list the tests write.
	 */
	static Path dir;
	/**
	 * Shared robot that makes the real mouse presses and drags.
	 */
	static Robot robot;

	@BeforeAll
	static void startProgram() throws Exception {
		MapGui.more.addAll(CodeJobsTest.MODULES);
		MapGui.start();
		dir = Files.createTempDirectory("owl");
		robot = new Robot();
		// 40 ms between robot events gives Swing time to handle each one.
		robot.setAutoDelay(40);
	}

	@Test
	void semanticSpaceListsTheClassesAClassDroppedOnTheMapShowsItsParentAndItsOntologyMap() throws Exception {
		// Dog and Cat are subclasses of Animal, and Puppy is a subclass of Dog.
		String url = owl("pets.owl", "Dog", "Animal", "Cat", "Animal", "Puppy", "Dog");
		// Adds a walks property with domain Animal and range Dog by replacing the closing tag.
		// This is the range that Show Ranges must list for Dog.
		Files.writeString(dir.resolve("pets.owl"), Files.readString(dir.resolve("pets.owl")).replace("</rdf:RDF>",
				"<owl:ObjectProperty rdf:about=\"#walks\"><rdfs:domain rdf:resource=\"#Animal\"/><rdfs:range rdf:resource=\"#Dog\"/></owl:ObjectProperty></rdf:RDF>"));
		CMapWnd wnd = CodeJobsTest.openMap("Pet Shop", "Shop");
		CMapComponent cmc = wnd._cmc;
		waitUntil("the side-panel button", () -> wnd.getSidePanel().getSidePanelButton(NameSpaceSidePanelMod.BUTTON_TYPE) != null);
		assertEquals("This Semantic Space", wnd.getSidePanel().getSidePanelButton(NameSpaceSidePanelMod.BUTTON_TYPE).getToolTipText());
		Gui.click(wnd.getSidePanel().getSidePanelButton(NameSpaceSidePanelMod.BUTTON_TYPE));
		Container panel = wnd.getSidePanel();
		List<JTextField> fields = all(panel, JTextField.class);
		// The first text field takes the prefix and the second takes the namespace URL, in the
		// depth-first order all returns.
		onEdt(() -> { fields.get(0).setText("ex"); fields.get(1).setText(url); return null; });
		Gui.click(Gui.button(panel, "Add"));
		JTable table = find(panel, JTable.class);
		waitUntil("the namespace row", () -> table.getRowCount() == 1 && "ex".equals(table.getValueAt(0, 0)));
		// Centre of the URL cell in row 0.
		Point row = onEdt(() -> screen(table, table.getCellRect(0, 1, true)));
		robot.mouseMove(row.x, row.y);
		// Two press and release pairs at one spot make a double click.
		for (int i = 0; i < 2; i++) {
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		}
		// The glass pane shows while the ontology loads, so waiting for it to hide waits for the
		// load to finish.
		waitUntil("the ontology tree, loaded", () -> find(panel, JTree.class) != null && !wnd.getGlassPane().isVisible());
		JTree tree = find(panel, JTree.class);
		// Row 1 of the tree holds the class list. Names are cut after '#', so "…pets.owl#Dog"
		// gives "Dog".
		TreeNode classes = onEdt(() -> (TreeNode)tree.getPathForRow(1).getLastPathComponent());
		List<String> names = new ArrayList<>();
		for (Object c : Collections.list(classes.children()))
			names.add(c.toString().substring(c.toString().indexOf('#') + 1));
		assertEquals(List.of("Animal", "Cat", "Dog", "Puppy"), names);

		// A real drag, with the mouse, of Dog from the tree onto the map
		onEdt(() -> { tree.expandRow(1); wnd.getFrame().toFront(); return null; });
		// Child 2 of the sorted classes Animal, Cat, Dog, Puppy is Dog.
		Point from = onEdt(() -> screen(tree, tree.getRowBounds(tree.getRowForPath(tree.getPathForRow(1).pathByAddingChild(classes.getChildAt(2))))));
		// The drop point is the centre of the map's visible area.
		Point to = onEdt(() -> screen(cmc, cmc.getVisibleRect()));
		drag(from, to);
		waitUntil("the dropped class", () -> node(cmc, "ex:Dog") != null);
		assertEquals(CodeStyles.getClassNodeStyles().get(CodeJobsTest.SHAPE), node(cmc, "ex:Dog").getStyleSheet().get(CodeJobsTest.SHAPE));
		// The dropped node keeps the full class URL in COMMENT_DISPLAY.
		assertEquals(url + "#Dog", node(cmc, "ex:Dog").getNodeRef().get("COMMENT_DISPLAY"));

		CodeJobsTest.choose(cmc, centre(cmc, node(cmc, "ex:Dog")), "Show Parents");
		Gui.waitForWindow(w -> find(w, JList.class) != null && find(w, JList.class).getModel().getSize() == 1
				&& "ex:Animal".equals(find(w, JList.class).getModel().getElementAt(0)));
		// Dog's only child is Puppy, and the only property with range Dog is walks, so each list
		// must hold just one entry.
		for (String[] show : new String[][] {{"Show Children", "ex:Puppy"}, {"Show Ranges", "ex:walks"}}) {
			CodeJobsTest.choose(cmc, centre(cmc, node(cmc, "ex:Dog")), show[0]);
			Gui.waitForWindow(w -> find(w, JList.class) != null && find(w, JList.class).getModel().getSize() == 1
					&& show[1].equals(find(w, JList.class).getModel().getElementAt(0)));
		}

		List<CMapWnd> before = mapWindows();
		CodeJobsTest.choose(cmc, centre(cmc, node(cmc, "ex:Dog")), "Show in Ontology");
		waitUntil("the ontology map with Dog selected", () -> newWindow(before) != null
				&& Collections.list(newWindow(before)._cmc.getSelectedGraphicalEntitys()).stream().anyMatch(g -> "Dog".equals(((GraphicalNode)g).getNodeLabel())));
		CMapComponent ontology = newWindow(before)._cmc;
		assertEquals(List.of("Animal", "Cat", "Dog", "Puppy"), labels(map(ontology).getConceptRefs()).stream().distinct().sorted().toList());
		// A larger y is lower on screen, so Dog below Animal means the superclass is drawn above.
		assertTrue(node(ontology, "Dog").getY() > node(ontology, "Animal").getY(), "laid out, superclass above");
		// Looks up pets.owl in the Cache folder under the root folder, where the ontology map's
		// source is stored.
		CodeJobsTest.child(CodeJobsTest.child(PrivServer.getPrivServer().getRootFolderId(), "Cache").getResourceId(), "pets.owl");

		// Remove takes the selected row, whatever the fields hold, and nothing with no row selected
		onEdt(() -> { table.setRowSelectionInterval(0, 0); fields.get(0).setText("other"); return null; });
		Gui.click(Gui.button(panel, "Remove"));
		assertEquals(0, table.getRowCount());
		assertEquals(null, NameSpaceTable.getMappingsFromCmap(map(cmc)).getMapping("ex"));
		// A second Remove, with no row selected, must not fail or change anything.
		Gui.click(Gui.button(panel, "Remove"));
	}

	@Test
	void aHitOfMatchingPropositionsDraggedOntoAMapAddsItsNodes() throws Exception {
		// This map holds the proposition that the search for "zebra" must find.
		CodeJobsTest.openMap("Zebra Facts", "Zebra|has|Stripes");
		CMapWnd wnd = CodeJobsTest.openMap("Savanna", "Grass");
		waitUntil("the side-panel button", () -> wnd.getSidePanel().getSidePanelButton(PropositionSidePanelMod.BUTTON_TYPE) != null);
		Gui.click(wnd.getSidePanel().getSidePanelButton(PropositionSidePanelMod.BUTTON_TYPE));
		JTextField words = find(wnd.getSidePanel(), JTextField.class);
		onEdt(() -> { words.setText("zebra"); return null; });
		Gui.click(Gui.button(wnd.getSidePanel(), "Go"));
		JTable hits = find(wnd.getSidePanel(), PropositionDNDList.class);
		waitUntil("the hit", () -> hits.getRowCount() == 1);
		Point from = onEdt(() -> { wnd.getFrame().toFront(); return screen(hits, hits.getCellRect(0, 0, true)); });
		Point to = onEdt(() -> screen(wnd._cmc, wnd._cmc.getVisibleRect()));
		drag(from, to);
		waitUntil("the hit's nodes on the map", () -> node(wnd._cmc, "Zebra") != null && node(wnd._cmc, "Stripes") != null);
	}

	@Test
	void batchImportSavesAMapALineAndTheStandAlonePanelListsTwoNamespaces() throws Exception {
		String cats = owl("cats.owl", "Lion", "Cat"), birds = owl("birds.owl", "Robin", "Bird");
		// Each line is a map name, a tab and an OWL URL. One map is saved per line.
		Path list = Files.writeString(dir.resolve("urls.txt"), "Cats\t" + cats + "\nBirds\t" + birds + "\n");
		// the maps go to the folder selected in Views
		OwlExportJobsTest.selectInViews(window("FolderBrowserWnd"), "My Cmaps");
		// getRootFolderId can throw while the program is busy, and that counts as not yet selected
		// so the wait keeps polling.
		waitUntil("My Cmaps selected", () -> {
			try { return PrivServer.getPrivServer().getRootFolderId().equals(MapGui.selectedViewNode()._resourceId); } catch (Exception x) { return false; }
		});
		List<CMapWnd> before = mapWindows();
		CodeJobsTest.press(menuItem(window("FolderBrowserWnd"), "Import Batch URLs"));
		JFileChooser jfc = find(Gui.waitForWindow(w -> find(w, JFileChooser.class) != null), JFileChooser.class);
		onEdt(() -> { jfc.setSelectedFile(list.toFile()); jfc.approveSelection(); return null; });
		waitUntil("both maps saved", () -> saved("Cats") && saved("Birds"));
		// The saved map's description is the URL it was imported from.
		assertEquals(birds, CodeJobsTest.child(PrivServer.getPrivServer().getRootFolderId(), "Birds").getResourceDescription());
		waitUntil("their windows closed", () -> newWindow(before) == null);

		NameSpaceSidePanel.main(new String[0]);
		// The standalone panel's frame is told apart by its width of 600.
		Window frame = Gui.waitForWindow(w -> w instanceof Frame && find(w, JTable.class) != null && w.getWidth() == 600);
		JTable table = find(frame, JTable.class);
		assertEquals(List.of("ns1:http://www.cmaps.example/xml/cmap.dtd", "ns2:http://golf.example/xml/golf.owl"),
				onEdt(() -> List.of(table.getValueAt(0, 0) + ":" + table.getValueAt(0, 1), table.getValueAt(1, 0) + ":" + table.getValueAt(1, 1))));
		frame.dispose();
	}

	/** Writes an OWL file of the given (class, superclass) pairs and gives its file: URL. */
	static String owl(String name, String... pairs) throws Exception {
		StringBuilder s = new StringBuilder("<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\""
				+ " xmlns:rdfs=\"http://www.w3.org/2000/01/rdf-schema#\" xmlns:owl=\"http://www.w3.org/2002/07/owl#\">\n");
		// pairs alternate class and superclass. For example, owl("cats.owl", "Lion", "Cat") writes
		// one Lion class that is a subclass of Cat.
		for (int i = 0; i < pairs.length; i += 2)
			s.append("<owl:Class rdf:about=\"#" + pairs[i] + "\"><rdfs:subClassOf><owl:Class rdf:about=\"#" + pairs[i + 1]
					+ "\"/></rdfs:subClassOf></owl:Class>\n");
		return Files.writeString(dir.resolve(name), s + "</rdf:RDF>\n").toUri().toString();
	}

	static boolean saved(String name) {
		try {
			return CodeJobsTest.child(PrivServer.getPrivServer().getRootFolderId(), name) != null;
		} catch (Throwable t) {
			return false;
		}
	}

	/** Drags with the mouse from one point of the screen to another. */
	static void drag(Point from, Point to) {
		robot.mouseMove(from.x, from.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// Twenty intermediate moves with integer division end exactly at to. From (100,100) to
		// (300,200), step 1 goes to (110,105).
		for (int i = 1; i <= 20; i++)
			robot.mouseMove(from.x + (to.x - from.x) * i / 20, from.y + (to.y - from.y) * i / 20);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}

	/** The centre of r, a rectangle of c, on the screen. */
	static Point screen(Component c, Rectangle r) {
		// The centre is truncated to whole pixels, and then c's coordinates are turned into screen
		// coordinates.
		Point p = new Point((int)r.getCenterX(), (int)r.getCenterY());
		SwingUtilities.convertPointToScreen(p, c);
		return p;
	}

	static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) found.add(type.cast(k));
			// The search recurses into every container, including a match, in component order.
			// fields.get(0) and get(1) rely on that order.
			if (k instanceof Container) found.addAll(all((Container)k, type));
		}
		return found;
	}
}
