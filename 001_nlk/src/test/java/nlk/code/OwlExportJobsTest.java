/*
 * Drives the running map program through its Swing windows to export ontologies and check maps,
 * then reads the written files back with Jena and asserts on their statements. The first test
 * creates an ontology folder with the new-ontology dialog, types the nodes of a map and saves it,
 * then exports the folder as RDF/XML and Turtle and the map as N-Triples. It also shows that a
 * node whose label gives no valid URI is listed in an error dialog, and that clicking the row
 * selects that node and scrolls to it. The second test reads the construction errors, consistency
 * report and query tab of the Check Exportability window. The export helpers share the temp
 * directory dir, and saveTo must follow the menu choice that opens the file chooser.
 */
package nlk.code;

import static nlk.cmap.MapGui.clickEnabledMenu;
import static nlk.cmap.MapGui.clickMenu;
import static nlk.cmap.MapGui.find;
import static nlk.cmap.MapGui.menuItem;
import static nlk.cmap.MapGui.onEdt;
import static nlk.cmap.MapGui.waitUntil;
import static nlk.cmap.MapGui.window;
import static nlk.code.CodeJobsTest.openMap;
import static nlk.code.CodeJobsTest.select;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;

import core.Gui;
import core.base.CoreWnd;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import nlk.base.GraphicalNode;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.cmap.MapGui;
import nlk.code.gui.NewOntologyDialog;
import nlk.code.lint.ConstructionError;
import nlk.code.owlexport.ExportErrorsDlg;
import nlk.folderBrowser.FolderBrowserWnd;
import nlk.resio.PrivServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * OWL export of an ontology folder and of a map, and the exportability check of a map.
 */
class OwlExportJobsTest {
	/**
	 * Temp directory made once for the class; every exported file is written here, so each export
	 * uses its own file name.
	 */
	static File dir;

	@BeforeAll
	static void startProgram() throws Exception {
		// The extra modules are put in MapGui.more before MapGui.start launches the program.
		MapGui.more.addAll(CodeJobsTest.MODULES);
		MapGui.start();
		dir = Files.createTempDirectory("owlexport").toFile();
	}

	@Test
	void anOntologyFolderAndAMapExportToFilesAndUnparseableNodesAreListed() throws Exception {
		List<CMapWnd> before = MapGui.mapWindows();
		NewOntologyDialog dlg = CodeJobsTest.newOntologyDialog();
		JTextField name = find(dlg.getContentPane(), JTextField.class);
		JTable namespaces = find(dlg.getContentPane(), JTable.class);
		onEdt(() -> {
			name.setText("Zoo");
			// Row 0 of the namespace table holds the prefix in column 0 and its URI in column 1;
			// the export check later expects this same prefix to map to this URI.
			namespaces.getModel().setValueAt("zoo", 0, 0);
			namespaces.getModel().setValueAt("http://zoo.example/#", 0, 1);
			return null;
		});
		Gui.click(Gui.button(dlg, "OK"));
		// newWindow compares against the windows listed before OK, so it finds the ontology's own
		// map window.
		waitUntil("the new ontology's map", () -> MapGui.newWindow(before) != null);
		ResourceInfo zoo = CodeJobsTest.child(PrivServer.getPrivServer().getRootFolderId(), "Zoo");
		// Pet\n(individual) is a lone concept whose label already has a second line; typing it as
		// a Class is what the later "Pet type Class" check relies on.
		CMapWnd wnd = openMap(zoo.getResourceId(), "Pets", "Dog|are|Animal", "rex|is a|Dog", "rex|born|1963", "Pet\n(individual)");
		type(wnd, "Class", "Dog", "Animal", "Pet\n(individual)");
		type(wnd, "Individual", "rex");
		type(wnd, "Literal", "1963");
		// After the type is chosen, the node's label gains a "(xsd:int)" line, which is what the
		// wait looks for.
		CodeJobsTest.choose(wnd._cmc, MapGui.centre(wnd._cmc, MapGui.node(wnd._cmc, "1963")), "Literal/Type/xsd:int");
		waitUntil("1963 an int", () -> MapGui.node(wnd._cmc, "1963\n(xsd:int)") != null);
		clickMenu(wnd, "Save");
		// The save has to finish before exporting, because the N-Triples check on "Pet type Class"
		// depends on the saved typing.
		waitUntil("the map saved", () -> CodeJobsTest.owlParts().length > 0);

		CoreWnd views = window("FolderBrowserWnd");
		// Each format name is the menu item clicked and the file extension; "OWL" is read back as
		// RDF/XML and "TURTLE" as Turtle.
		for (String format : new String[] {"OWL", "TURTLE"}) {
			selectInViews(views, "Zoo");
			File f = new File(dir, "zoo." + format);
			clickEnabledMenu(views, format);
			saveTo(f);
			// Each export ends with a message dialog that has to be dismissed before the file is
			// read.
			Gui.click(Gui.button((Container)MapGui.dialogWith("OK"), "OK"));
			Model m = read(f, format.equals("OWL") ? "RDF/XML" : "TURTLE");
			Set<String> t = triples(m);
			// The map's "Dog are Animal" comes out as the triple "Dog subClassOf Animal", and "rex
			// is a Dog" as "rex type Dog".
			assertTrue(t.contains("Dog subClassOf Animal") && t.contains("rex type Dog"), t.toString());
			assertEquals("http://zoo.example/#", m.getNsPrefixURI("zoo"));
		}
		selectInViews(views, "My Cmaps");
		// With the tree's root selected, the Ontology export item is disabled; the wait retries
		// until the menu reflects the new selection.
		waitUntil("export disabled on My Cmaps", () -> !menuItem(views, "Ontology").isEnabled());

		File nt = new File(dir, "pets.nt");
		clickMenu(wnd, "N-TRIPLE");
		saveTo(nt);
		Gui.click(Gui.button((Container)MapGui.dialogWith("OK"), "OK"));
		Set<String> t = triples(read(nt, "N-TRIPLE"));
		assertTrue(t.contains("Dog subClassOf Animal") && t.contains("rex born 1963^^http://www.w3.org/2001/XMLSchema#int"), t.toString());
		assertTrue(t.contains("Pet type Class"), "the save before the export kept the class: " + t);

		// The curly braces in Big{Dog} keep its label from forming a URI; the nine concepts before
		// it push it out of the visible part of the map, as the next assertion shows.
		CMapWnd bad = openMap("Bad", "Cat", "Cow", "Pig", "Hen", "Ant", "Bee", "Elk", "Yak", "Emu", "Big{Dog}");
		GraphicalNode big = MapGui.node(bad._cmc, "Big{Dog}");
		// The node's centre is in map coordinates and is turned into component coordinates so it
		// can be compared with the visible rectangle.
		Point c = bad._cmc.MapToComponent(MapGui.centre(bad._cmc, big));
		assertFalse(onEdt(() -> bad._cmc.getVisibleRect().contains(c)));
		clickMenu(bad, "N-TRIPLE");
		saveTo(new File(dir, "bad.nt"));
		Window errors = Gui.waitForWindow(w -> w instanceof ExportErrorsDlg);
		JList<?> rows = find((Container)errors, JList.class);
		assertEquals("[Big{Dog}]  Couldn't parse URI from http://localhost/default#Big{Dog}", rows.getModel().getElementAt(0));
		Rectangle cell = onEdt(() -> rows.getCellBounds(0, 0));
		// A press and then a release of button 1, five pixels inside the first row's cell; only
		// the press carries BUTTON1_DOWN_MASK, because the button is no longer down on release.
		for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
			SwingUtilities.invokeAndWait(() -> rows.dispatchEvent(new MouseEvent(rows, id, System.currentTimeMillis(),
					id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, cell.x + 5, cell.y + 5, 1, false, MouseEvent.BUTTON1)));
		// The clicked error row must leave exactly one entity selected, and that entity must be
		// the node the row names.
		waitUntil("Big{Dog} selected", () -> bad._cmc.isGraphicalEntitySelected(big)
				&& Collections.list(bad._cmc.getSelectedGraphicalEntitys()).size() == 1);
		// The same click also scrolled the map, so the centre that was out of view at the start is
		// now visible.
		assertTrue(onEdt(() -> bad._cmc.getVisibleRect().contains(c)));
	}

	@Test
	void theExportabilityCheckListsLinkedLiteralsJudgesConsistencyAndAnswersQueries() throws Exception {
		// "rex|has age|5" gives the literal 5 an incoming link, and "5|is|Number" gives it an
		// outgoing one, which is the construction error expected first.
		CMapWnd wnd = openMap("Ages", "Dog|are|Animal", "rex|is a|Dog", "rex|has age|5", "5|is|Number");
		type(wnd, "Class", "Dog", "Animal");
		type(wnd, "Individual", "rex");
		type(wnd, "Literal", "5");
		Container lint = check(wnd);
		JList<?> errors = find(lint, JList.class);
		assertEquals("Literal 5 cannot have outgoing links", ((ConstructionError)errors.getModel().getElementAt(0)).getError());
		assertTrue(text(find(lint, JEditorPane.class)).startsWith("The ontology is consistent."));
		Container query = (Container)find(lint, JTabbedPane.class).getComponentAt(2);
		onEdt(() -> { find(query, JTextArea.class).setText("select ?s where {?s a :Dog}"); return null; });
		Gui.click(Gui.button(query, "Go"));
		String rows = text(find(query, JEditorPane.class));
		assertTrue(rows.contains("http://localhost/default#rex"), rows);
		Gui.click(Gui.button(lint, "Close"));

		// "Cat cannot be Dog" makes the two classes disjoint, so tom, a member of both, makes the
		// ontology inconsistent and the report names it as the culprit.
		CMapWnd tom = openMap("Tom", "tom|is a|Dog", "tom|is a|Cat", "Cat|cannot be|Dog");
		type(tom, "Class", "Dog", "Cat");
		type(tom, "Individual", "tom");
		String report = text(find(check(tom), JEditorPane.class));
		assertTrue(report.contains("The ontology is not consistent.") && report.contains("Individual a member of disjoint classes")
				&& report.contains("Culprit = http://localhost/default#tom"), report);
	}

	/** Chooses Tools/Check Exportability and gives the check window. */
	static Container check(CMapWnd wnd) throws Exception {
		// The check window is recognised by the title of its first tab, not by its type.
		clickMenu(wnd, "Check Exportability");
		return (Container)Gui.waitForWindow(w -> w.isShowing() && find((Container)w, JTabbedPane.class) != null
				&& "Construction Check".equals(find((Container)w, JTabbedPane.class).getTitleAt(0)));
	}

	/** The text that the pane shows. */
	static String text(JEditorPane p) throws Exception {
		// The document is read on the event thread; trim drops surrounding whitespace so the
		// startsWith check works on the pane's text.
		return onEdt(() -> p.getDocument().getText(0, p.getDocument().getLength()).trim());
	}

	/**
	 * For each label, selects its node, picks the enabled menu item named item (Class, Individual
	 * or Literal), and waits until the node's node_type is set, so the next node is only selected
	 * after the previous typing has taken effect.
	 */
	static void type(CMapWnd wnd, String item, String... labels) throws Exception {
		for (String l : labels) {
			select(wnd._cmc, l);
			clickEnabledMenu(wnd, item);
			waitUntil(l + " typed", () -> MapGui.node(wnd._cmc, l).getNodeRef().get("node_type") != null);
		}
	}

	/** Selects the folder in the tree of the Views window, or My Cmaps (its root) by clearing the selection. */
	static void selectInViews(CoreWnd views, String label) throws Exception {
		JTree t = (JTree)((FolderBrowserWnd)views).getComponentShowing();
		// Runs as a wait condition, so it keeps retrying until a newly added folder, such as Zoo,
		// shows up as a tree row.
		waitUntil(label + " selected", () -> {
			Object root = t.getModel().getRoot();
			if (label.equals(root.toString())) {
				t.setSelectionPath(new TreePath(root));
				t.clearSelection();
				return true;
			}
			// getRowCount counts only visible rows, so a folder inside a collapsed one is not
			// found and the wait goes on.
			for (int i = 0; i < t.getRowCount(); i++)
				if (label.equals(t.getPathForRow(i).getLastPathComponent().toString())) {
					t.setSelectionRow(i);
					return true;
				}
			return false;
		});
	}

	/** Answers the file chooser that shows with the file. */
	static void saveTo(File f) throws Exception {
		// Any window holding a JFileChooser counts, whatever its title.
		Window w = Gui.waitForWindow(x -> find((Container)x, JFileChooser.class) != null);
		JFileChooser chooser = find((Container)w, JFileChooser.class);
		// invokeLater lets the test thread go on without waiting for whatever approving leads to,
		// such as the OK dialog that follows the export.
		SwingUtilities.invokeLater(() -> {
			chooser.setSelectedFile(f);
			chooser.approveSelection();
		});
	}

	/** Reads the file that the export writes, once written. */
	static Model read(File f, String lang) throws Exception {
		// A non-zero length is taken as the sign that the export has written the file.
		waitUntil(f + " written", () -> f.length() > 0);
		Model m = ModelFactory.createDefaultModel();
		try (FileInputStream in = new FileInputStream(f)) {
			// The base URI only resolves relative references in the file.
			m.read(in, "http://base/", lang);
		}
		return m;
	}

	/** The statements of the model, as "subject predicate object" local names. */
	static Set<String> triples(Model m) {
		Set<String> found = new HashSet<>();
		for (Object o : m.listStatements().toList()) {
			Statement s = (Statement)o;
			String obj = s.getObject().isResource() ? ((Resource)s.getObject()).getLocalName() : s.getObject().toString();
			// For example zoo:Dog rdfs:subClassOf zoo:Animal becomes "Dog subClassOf Animal"; the
			// set keeps repeated strings only once.
			found.add(s.getSubject().getLocalName() + " " + s.getPredicate().getLocalName() + " " + obj);
		}
		return found;
	}
}
