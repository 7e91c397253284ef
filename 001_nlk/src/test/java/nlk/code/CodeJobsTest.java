/*
 * Drives the ontology features of the running program through its windows, with the ontology
 * modules added to the list MapGui starts. Most tests build a map with openMap, which writes an
 * ontology-marked ConceptMap straight into the private store and opens it. They then act through
 * menus, popups, keys and drops, and check node types, style sheets, labels and store entries.
 * Output the program prints is caught by swapping System.out or System.err for a buffer, and a
 * finally block puts the stream back. All tests share one running program and store, and each uses
 * its own map names.
 */
package nlk.code;

import static nlk.cmap.MapGui.centre;
import static nlk.cmap.MapGui.click;
import static nlk.cmap.MapGui.clickEnabledMenu;
import static nlk.cmap.MapGui.clickMenu;
import static nlk.cmap.MapGui.concept;
import static nlk.cmap.MapGui.ctrl;
import static nlk.cmap.MapGui.dialogWith;
import static nlk.cmap.MapGui.find;
import static nlk.cmap.MapGui.item;
import static nlk.cmap.MapGui.key;
import static nlk.cmap.MapGui.labels;
import static nlk.cmap.MapGui.link;
import static nlk.cmap.MapGui.map;
import static nlk.cmap.MapGui.mapWindows;
import static nlk.cmap.MapGui.newWindow;
import static nlk.cmap.MapGui.node;
import static nlk.cmap.MapGui.onEdt;
import static nlk.cmap.MapGui.open;
import static nlk.cmap.MapGui.phrase;
import static nlk.cmap.MapGui.rightClick;
import static nlk.cmap.MapGui.type;
import static nlk.cmap.MapGui.waitUntil;
import static nlk.cmap.MapGui.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import att.grappa.GrappaPanel;

import core.Gui;

import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ResourceInfo;
import nlk.base.StyleSheet;
import nlk.cmap.CMapWnd;
import nlk.cmap.MapGui;
import nlk.code.gui.NewOntologyDialog;
import nlk.code.owlimport.NameSpaceTable;
import nlk.indexer.SearchResult;
import nlk.indexer.TransferableTemplate;
import nlk.resio.PrivServer;
import nlk.util.CMapComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The ontology-editing jobs, with the modules that modules.xml starts after the map modules.
 */
class CodeJobsTest {

	/** The modules of modules.xml that the ontology modules build on, and the ontology modules. */
	static final String SHAPE = "nlk.base.graphicalconcept.border.shape";
	/**
	 * The style sheet key for a connection's line style, compared between the CodeStyles
	 * connection styles and each connection.
	 */
	static final String LINE_STYLE = "nlk.base.graphicalconnection.line.style";

	static final List<String> MODULES = List.of("nlk.autolayout.AutolayoutMod", "nlk.refactor.RefactorMod",
			"nlk.findTool.FindToolMod", "nlk.indexer.SearchMod", "nlk.indexer.IndexerMod", "nlk.code.CodeMod",
			"nlk.code.TemplateMod", "nlk.code.TemplateSidePanelMod", "nlk.code.PropositionSidePanelMod",
			"nlk.code.nssp.NameSpaceSidePanelMod", "nlk.code.LPSuggesterMod", "nlk.code.ClassViewMod",
			"nlk.code.cloning.CloningMod", "nlk.code.layout.ServiceMod", "nlk.code.dme.DMEMod", "nlk.mom.MomMod",
			"nlk.code.owlimport.OWLImportMod", "nlk.code.owlexport.OntologyExportMod", "nlk.code.lint.LintMod",
			"nlk.code.inst.InstanceEditorMod", "nlk.code.inst.ManageInstMod");

	@BeforeAll
	static void startProgram() throws Exception {
		// more is filled before start is called, so the added modules are listed when the program
		// starts.
		MapGui.more.addAll(MODULES);
		MapGui.start();
	}

	@Test
	void newOntologyMakesAFolderAndAMapRootedAtItsNameAndSavingStoresTheOwlPart() throws Exception {
		// The windows open before the dialog, so newWindow can find the one that OK opens.
		List<CMapWnd> before = mapWindows();
		NewOntologyDialog dlg = newOntologyDialog();
		JTextField name = find(dlg.getContentPane(), JTextField.class);
		JTable namespaces = find(dlg.getContentPane(), JTable.class);

		// Both an empty name and a name with a colon must be refused with an Invalid Name message,
		// while the dialog stays open for the next try.
		for (String bad : new String[] {"", "a:b"}) {
			onEdt(() -> { name.setText(bad); return null; });
			// press rather than Gui.click, because OK here shows a modal message that would block
			// a waiting click.
			press(Gui.button(dlg, "OK"));
			Window msg = Gui.waitForWindow(w -> w != dlg && w instanceof java.awt.Dialog
					&& "Invalid Name".equals(((java.awt.Dialog)w).getTitle()));
			Gui.click(Gui.button((Container)msg, "OK"));
			// Both conditions must hold before the next name is tried: the message has closed and
			// the dialog is still up.
			waitUntil("the message closed", () -> !msg.isShowing() && dlg.isShowing());
		}
		onEdt(() -> {
			name.setText("Pets");
			// These are the first namespace row's cells: prefix in column 0, URI in column 1.
			namespaces.getModel().setValueAt("pets", 0, 0);
			namespaces.getModel().setValueAt("http://pets.example/#", 0, 1);
			return null;
		});
		Gui.click(Gui.button(dlg, "OK"));
		waitUntil("the map window", () -> newWindow(before) != null);
		CMapWnd wnd = newWindow(before);
		ConceptMap cm = map(wnd._cmc);
		// The map carries the IS_ONTOLOGY_CMAP property as TRUE.
		assertEquals("TRUE", cm.get("IS_ONTOLOGY_CMAP"));
		waitUntil("the root concept", () -> cm.getRootConceptRef() != null);
		assertEquals("Pets", cm.getRootConceptRef().getLabel());

		PrivServer ps = PrivServer.getPrivServer();
		// The ontology also makes a folder named after it under the store's root. Its keywords
		// carry each namespace as <namespace>prefix:uri. The keywords are printed on failure.
		ResourceInfo folder = child(ps.getRootFolderId(), "Pets");
		assertTrue(folder.getKeywords().contains("<namespace>pets:http://pets.example/#"),
				String.valueOf(folder.getKeywords()));

		clickMenu(wnd, "Save");
		Window save = dialogWith("Save");
		JTextField mapName = find((Container)save, JTextField.class);
		onEdt(() -> { mapName.setText("Pets"); return null; });
		Gui.click(Gui.button((Container)save, "Save"));
		// owlParts scans the whole home tree, so any file ending in .owl.part there satisfies this
		// wait.
		waitUntil("the map saved with its owl part", () -> owlParts().length > 0);
		waitUntil("the map's time that of the store", () -> {
			// the window gets the saved entry's time after the owl part is written
			ResourceInfo shown = map(wnd._cmc).getResourceInfoRef(), stored = stored(shown);
			return stored != null && stored.getTimeResourceModifiedRef().equals(shown.getTimeResourceModifiedRef());
		});
	}

	@Test
	void typesRestyleNodesAndLinksLiteralsGetATypeNewClassesAndCloneUnclone() throws Exception {
		// Three rows: Dog has Rex, a lone 5, and Dog eats Food. Dog is made once and reused by the
		// third row.
		CMapWnd wnd = openMap("Types", "Dog|has|Rex", "5", "Dog|eats|Food");
		CMapComponent cmc = wnd._cmc;
		// Each triple is a label, the menu item that types it, and text that node_type must
		// contain. For example, Rex, Individual, individual: Rex's shape must then equal the shape
		// CodeStyles gives individuals.
		for (String[] c : new String[][] {{"Dog", "Class", "Class"}, {"Rex", "Individual", "individual"}, {"5", "Literal", "literal"}}) {
			select(cmc, c[0]);
			clickEnabledMenu(wnd, c[1]);
			waitUntil(c[0] + " typed " + c[2], () -> String.valueOf(node(cmc, c[0]).getNodeRef().get("node_type")).contains(c[2]));
			assertEquals(CodeStyles.getNodeStyles(c[2]).get(SHAPE), node(cmc, c[0]).getStyleSheet().get(SHAPE));
		}
		// Classes and literals must get different shapes.
		assertNotEquals(node(cmc, "Dog").getStyleSheet().get(SHAPE), node(cmc, "5").getStyleSheet().get(SHAPE));

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Show tags prints to System.out. An autoflushing buffer takes its place, and finally
		// restores the stream even if the wait fails.
		System.setOut(new PrintStream(printed, true));
		try {
			select(cmc, "5");
			clickEnabledMenu(wnd, "Show tags");
			waitUntil("the tags printed", () -> printed.toString().contains("5: [literal]"));
		} finally {
			System.setOut(out);
		}

		// The path names nested popup items. Typing the literal adds its type to the label on a
		// second line.
		choose(cmc, centre(cmc, node(cmc, "5")), "Literal/Type/xsd:integer");
		waitUntil("the literal typed", () -> node(cmc, "5\n(xsd:integer)") != null);

		// A click on empty background clears the selection before the popup is opened at the same
		// point.
		click(cmc, new Point(600, 400), 1, 0);
		choose(cmc, new Point(600, 400), "New/Class");
		waitUntil("a new class", () -> node(cmc, "New Class") != null);
		assertEquals(CodeStyles.getClassNodeStyles().get(SHAPE), node(cmc, "New Class").getStyleSheet().get(SHAPE));
		click(cmc, new Point(600, 300), 1, 0);
		// Things Which makes a class whose label spans two lines.
		choose(cmc, new Point(600, 300), "New/Things Which");
		waitUntil("a new things-which class", () -> node(cmc, "Things\nwhich") != null
				&& String.valueOf(node(cmc, "Things\nwhich").getNodeRef().get("node_type")).contains("Class"));

		// Ctrl+A selects everything, so the popup's change applies to every connection.
		ctrl(cmc, KeyEvent.VK_A);
		choose(cmc, centre(cmc, node(cmc, "Dog")), "Change to Property Connection");
		// Each connection's line style must equal the domain-range style, and must then return to
		// the class style.
		waitUntil("the links restyled", () -> connections(cmc).stream().allMatch(g -> CodeStyles.getDomainRangeConnectionsStyles()
				.get(LINE_STYLE).equals(g.getStyleSheet().get(LINE_STYLE))));
		clickEnabledMenu(wnd, "Change to Class Connection");
		waitUntil("the links restyled back", () -> connections(cmc).stream().allMatch(g -> CodeStyles.getClassConnectionsStyles()
				.get(LINE_STYLE).equals(g.getStyleSheet().get(LINE_STYLE))));
		// With only the phrase has selected, Change to Class Connection must be disabled. The
		// pause gives the menu time to update its state.
		select(cmc, "has");
		waitUntil("has selected", () -> Collections.list(cmc.getSelectedGraphicalEntitys()).equals(List.of(node(cmc, "has"))));
		Thread.sleep(1000);
		assertFalse(MapGui.menuItem(wnd, "Change to Class Connection").isEnabled(), "enabled for a linking phrase alone");

		select(cmc, "Dog");
		clickEnabledMenu(wnd, "Clone");
		// Clone makes a second concept labelled Dog.
		waitUntil("a copy of Dog", () -> labels(map(cmc).getConceptRefs()).stream().filter("Dog"::equals).count() == 2);
		// The copy is whichever Dog node is not the one node returns.
		GraphicalNode copy = onEdt(() -> nodes(cmc, "Dog").stream().filter(g -> g != node(cmc, "Dog")).findFirst().get());
		click(cmc, centre(cmc, copy), 1, 0);
		// Unclone on the copy merges it back, leaving one Dog.
		clickEnabledMenu(wnd, "Unclone");
		waitUntil("Dog merged back", () -> labels(map(cmc).getConceptRefs()).stream().filter("Dog"::equals).count() == 1);
	}

	@Test
	void editingALabelOfAMapWithoutNamespacesUpdatesTheInstanceRowsAndPrintsNoError() throws Exception {
		CMapWnd wnd = openMap("Owners", "Dog|has|Rex");
		CMapComponent cmc = wnd._cmc;
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		// Both streams go into one buffer, so errors from the edits are caught as well.
		System.setErr(new PrintStream(printed, true));
		try {
			// Whatever the first edit prints comes before the second edit's row update
			for (String[] edit : new String[][] {{"Rex", "Max"}, {"Max", "Rex"}}) {
				click(cmc, centre(cmc, node(cmc, edit[0])), 2, 0);
				type(cmc, edit[1]);
				key(cmc, KeyEvent.VK_ENTER, '\n', 0);
				waitUntil("the row of " + edit[1] + " updated", () -> printed.toString().contains("update Dog has " + edit[1]));
			}
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		// No exception trace may be printed. The buffer is shown on failure.
		assertFalse(printed.toString().contains("Exception"), printed.toString());
	}

	@Test
	void newClassViewShowsTheDotLayoutOfTheAreLinks() throws Exception {
		CMapWnd wnd = openMap("Animals", "Dog|are|Animal", "Cat|are|Animal", "Dog|has|Tail");
		clickMenu(wnd, "New Class View");
		// The class view is found as any window holding a GrappaPanel.
		Window view = Gui.waitForWindow(w -> find((Container)w, GrappaPanel.class) != null);
		// The class view writes classView.dot to the working directory. The laid-out file has
		// positions and holds only the are links: Dog and Animal appear, while Tail, reached only
		// through has, does not.
		String laidOut = Files.readString(Path.of("classView.dot"));
		assertTrue(laidOut.contains("pos=") && laidOut.contains("Dog") && laidOut.contains("Animal") && !laidOut.contains("Tail"), laidOut);
		GrappaPanel gp = find((Container)view, GrappaPanel.class);
		// Both sides over 50 pixels shows the layout was actually drawn.
		assertTrue(onEdt(() -> gp.isShowing() && view.getWidth() > 50 && view.getHeight() > 50), "the layout shows");
		onEdt(() -> { view.dispose(); return null; });

		// labels with quotes and a backslash
		clickMenu(openMap("Sayings", "Say \"hi\"|are|C:\\"), "New Class View");
		// w != view skips the earlier view window.
		Window quoted = Gui.waitForWindow(w -> w != view && find((Container)w, GrappaPanel.class) != null);
		assertTrue(Files.readString(Path.of("classView.dot")).contains("pos="));
		onEdt(() -> { quoted.dispose(); return null; });
	}

	@Test
	void typingALinkingPhraseShowsSuggestionsTabPicksOneAndKeepsAPhraseNoneStartsWith() throws Exception {
		CMapWnd wnd = openMap("Phrases", "Dog|has|Tail");
		CMapComponent cmc = wnd._cmc;
		GraphicalNode has = node(cmc, "has");
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// stderr is caught to check that the suggester reports no failure in suggestionChosen.
		System.setErr(new PrintStream(printed, true));
		try {
			click(cmc, centre(cmc, has), 2, 0);
			// Double-clicking the phrase starts editing and shows a suggestion popup: a JWindow
			// holding a JList.
			Window box = Gui.waitForWindow(w -> w instanceof JWindow && find((Container)w, JList.class) != null);
			JList list = find((Container)box, JList.class);
			type(cmc, "cont");
			// Typing cont must pick out contains in the list. Tab then takes the picked suggestion
			// as the label.
			waitUntil("a suggestion picked out", () -> "contains".equals(list.getSelectedValue()));
			key(cmc, KeyEvent.VK_TAB, '\t', 0);
			waitUntil("the label set", () -> "contains".equals(has.getNodeLabel()));

			key(cmc, KeyEvent.VK_ENTER, '\n', 0);
			click(cmc, centre(cmc, has), 2, 0);
			type(cmc, "cozz");
			// cozz matches no suggestion, so nothing is selected and the index is below zero.
			waitUntil("no suggestion picked out", () -> "cozz".equals(has.getNodeLabel()) && list.getSelectedIndex() < 0);
			// Tab with nothing picked must keep the typed text.
			key(cmc, KeyEvent.VK_TAB, '\t', 0);
			key(cmc, KeyEvent.VK_ENTER, '\n', 0);
			waitUntil("the edit ended", () -> !cmc.isInTextEditMode());
			assertEquals("cozz", onEdt(() -> has.getNodeLabel()));
		} finally {
			System.setErr(err);
		}
		assertFalse(printed.toString().contains("LPSuggesterModHelper.suggestionChosen"), printed.toString());
	}

	@Test
	void copyAndPasteBetweenOntologyMapsKeepsTheTypesAndMergesTheNamespaces() throws Exception {
		CMapWnd from = openMap("From", "ex:Dog|are|ex:Animal");
		CMapWnd to = openMap("To", "ex:Cat");
		// The two maps map ex to different URIs, so a paste from one into the other must rename a
		// prefix.
		NameSpaceTable a = new NameSpaceTable(), b = new NameSpaceTable();
		a.addMapping("ex", "http://a.example/#");
		b.addMapping("ex", "http://b.example/#");
		NameSpaceTable.addMappingsToCmap(a, map(from._cmc));
		NameSpaceTable.addMappingsToCmap(b, map(to._cmc));
		select(from._cmc, "ex:Dog");
		clickEnabledMenu(from, "Class");
		waitUntil("Dog typed", () -> String.valueOf(node(from._cmc, "ex:Dog").getNodeRef().get("node_type")).contains("Class"));

		ctrl(from._cmc, KeyEvent.VK_C);
		click(to._cmc, new Point(600, 400), 1, 0);
		ctrl(to._cmc, KeyEvent.VK_V);
		// The pasted prefix becomes ex1, since ex is already taken in the target map.
		waitUntil("the pasted prefix renamed", () -> node(to._cmc, "ex1:Dog") != null);
		assertTrue(String.valueOf(node(to._cmc, "ex1:Dog").getNodeRef().get("node_type")).contains("Class"));
		NameSpaceTable merged = NameSpaceTable.getMappingsFromCmap(map(to._cmc));
		assertEquals("http://a.example/#", merged.getMapping("ex1"));
		// The target keeps its own ex and gains ex1 for the source's URI.
		assertEquals("http://b.example/#", merged.getMapping("ex"));
	}

	@Test
	void aSavedTemplateIsListedInTheTemplatesPanelDroppingItCopiesItAndSameAsLinksIndividuals() throws Exception {
		List<CMapWnd> before = mapWindows();
		// New Template in the folder browser opens a map window for the template.
		clickMenu(window("FolderBrowserWnd"), "New Template");
		waitUntil("the template window", () -> newWindow(before) != null);
		CMapWnd tpl = newWindow(before);
		click(tpl._cmc, new Point(100, 100), 2, 0);
		type(tpl._cmc, "Person");
		key(tpl._cmc, KeyEvent.VK_ENTER, '\n', 0);
		waitUntil("Person", () -> node(tpl._cmc, "Person") != null);
		clickMenu(tpl, "Save as Template...");
		Window save = dialogWith("Save");
		JTextField mapName = find((Container)save, JTextField.class);
		onEdt(() -> { mapName.setText("Person Template"); return null; });
		Gui.click(Gui.button((Container)save, "Save"));
		// Saved means both that the title has changed and that the store holds the entry.
		waitUntil("the template saved", () -> "Person Template".equals(tpl.getTitle()) && stored(map(tpl._cmc).getResourceInfoRef()) != null);
		ResourceInfo saved = map(tpl._cmc).getResourceInfoRef();

		CMapWnd wnd = openMap("Target", "Rex", "Fido");
		// The side panel's template button may appear late, so the test waits for it and then
		// opens that panel.
		waitUntil("the templates panel", () -> wnd.getSidePanel().getSidePanelButton(TemplateSidePanelMod.BUTTON_TYPE) != null);
		Gui.click(wnd.getSidePanel().getSidePanelButton(TemplateSidePanelMod.BUTTON_TYPE));
		TemplateDNDList list = onEdt(() -> find(wnd.getSidePanel(), TemplateDNDList.class));
		String name = saved.getResourceName();
		// The list must hold exactly the saved template's name.
		assertEquals(List.of(name), onEdt(() -> List.of(list.getModel().getElementAt(0))));
		// The template is read back from the store to get a graphical node to drag.
		ConceptMap template = (ConceptMap)PrivServer.getPrivServer().getResourceReader(saved.getCachedProjectId(), saved.getResourceId())
				.readResource();
		GraphicalNode person = (GraphicalNode)((Node)template.getConceptRefs().nextElement()).getSelectedGraphicalRepRef();
		// The dropped TransferableTemplate pairs the list's search result for that name with the
		// Person node.
		drop(wnd._cmc, new Point(300, 300), new TransferableTemplate((SearchResult)list._templateHt.get(name), new Vector(List.of(person))));
		waitUntil("the template copied", () -> node(wnd._cmc, "Person") != null);

		select(wnd._cmc, "Rex");
		// A shift-click adds Fido to the selection alongside Rex.
		click(wnd._cmc, centre(wnd._cmc, node(wnd._cmc, "Fido")), 1, InputEvent.SHIFT_DOWN_MASK);
		clickEnabledMenu(wnd, "Individual");
		waitUntil("Fido typed", () -> String.valueOf(node(wnd._cmc, "Fido").getNodeRef().get("node_type")).contains("individual"));
		clickEnabledMenu(wnd, "Same As");
		// Same As becomes a node with one outgoing connection to each of the two individuals.
		waitUntil("Rex and Fido linked", () -> node(wnd._cmc, "Same As") != null
				&& Collections.list(node(wnd._cmc, "Same As").getNodeRef().getOutgoingConnectionRefs()).size() == 2);
		Node sameAs = node(wnd._cmc, "Same As").getNodeRef();
		// The targets are sorted by label so the check does not depend on connection order.
		assertEquals(List.of("Fido", "Rex"), labels(Collections.enumeration(Collections.list(sameAs.getOutgoingConnectionRefs()).stream()
				.map(c -> ((Connection)c).getSecondNodeRef()).sorted(java.util.Comparator.comparing(Node::getLabel)).toList())));

		// ( is a query that fails, and it must give an empty list.
		assertTrue(TemplateMod.getTemplateMod().getTemplates("(").isEmpty(), "a query that fails lists no template");
	}

	/**
	 * Chooses New Ontology... in the folder browser and returns the dialog once it shows.
	 */
	static NewOntologyDialog newOntologyDialog() throws Exception {
		clickMenu(window("FolderBrowserWnd"), "New Ontology...");
		return (NewOntologyDialog)Gui.waitForWindow(w -> w instanceof NewOntologyDialog);
	}

	/**
	 * Saves in My Cmaps an ontology map of the propositions, each "from|phrase|to" or a lone
	 * concept, one a row, with each concept label once, and opens it.
	 */
	static CMapWnd openMap(String name, String... props) throws Exception {
		return openMap(PrivServer.getPrivServer().getRootFolderId(), name, props);
	}

	/** Saves the map of openMap in the folder and opens it. */
	static CMapWnd openMap(nlk.base.ObjectId folderId, String name, String... props) throws Exception {
		ConceptMap cm = new ConceptMap();
		cm.put("IS_ONTOLOGY_CMAP", "TRUE");
		// The map and its ResourceInfo point to each other.
		ResourceInfo ri = new ResourceInfo(cm, name, "", "me", "me", new MIMEType("x-cmap", "x-storable"));
		cm.setResourceInfoRef(ri);
		GraphicalConceptMap gcm = new GraphicalConceptMap(cm);
		// The canvas is 700 by 500, which keeps the click point that select uses inside it.
		gcm.setCanvasWidth(700);
		gcm.setCanvasHeight(500);
		Hashtable<Node, GraphicalNode> reps = new Hashtable<>();
		Map<String, Node> concepts = new HashMap<>();
		for (int row = 0; row < props.length; row++) {
			String[] p = props[row].split("\\|");
			// Each row sits 90 pixels below the last, starting at 60: row 0 at y 60, row 2 at y
			// 240. From concepts go at x 80, phrases at 240, and to concepts at 400.
			int y = 60 + row * 90;
			// A label already placed is reused, so a concept named in several rows is one node,
			// kept at its first place.
			Node from = concepts.containsKey(p[0]) ? concepts.get(p[0]) : concept(cm, gcm, reps, p[0], 80, y);
			concepts.put(p[0], from);
			// A lone concept row ends here, with no phrase or links.
			if (p.length < 3)
				continue;
			Node lp = phrase(cm, gcm, reps, p[1], 240, y);
			Node to = concepts.containsKey(p[2]) ? concepts.get(p[2]) : concept(cm, gcm, reps, p[2], 400, y);
			concepts.put(p[2], to);
			// Each proposition gets two connections: from to phrase, and phrase to to.
			link(cm, gcm, reps, from, lp);
			link(cm, gcm, reps, lp, to);
		}
		// Every node and connection gets an empty style sheet of its own, whose parent is the
		// map's default named sheet.
		List<GraphicalEntity> all = new ArrayList<>(reps.values());
		for (Object cn : Collections.list(cm.getConnectionRefs()))
			all.add(((Connection)cn).getGraphicalRepRef(gcm.getId()));
		for (GraphicalEntity ge : all) {
			StyleSheet ss = new StyleSheet();
			ss.setParent(gcm.getDefaultNamedStyleSheet());
			ge.setStyleSheet(ss);
		}
		PrivServer ps = PrivServer.getPrivServer();
		// The entry returned by saving in folderId is what gets opened.
		return open(ps.saveResource(folderId, ri, cm, false));
	}

	static void select(CMapComponent cmc, String label) throws Exception {
		// (690,490) is a point where openMap places nothing, so this click clears the selection
		// and the next one leaves only the node selected.
		click(cmc, new Point(690, 490), 1, 0);
		click(cmc, centre(cmc, node(cmc, label)), 1, 0);
	}

	/** Right-clicks the map at pt and chooses the popup item of that path. */
	static void choose(CMapComponent cmc, Point pt, String path) throws Exception {
		// Fails with the path as message when the popup has no such item.
		AbstractButton b = item(rightClick(cmc, pt), path);
		assertNotNull(b, path);
		// The click runs later on the event thread, so an action that opens a modal dialog does
		// not block the test. Clearing the path closes the popup.
		SwingUtilities.invokeLater(() -> {
			b.doClick();
			MenuSelectionManager.defaultManager().clearSelectedPath();
		});
	}

	/**
	 * Every graphical node with that label, for example a concept and its clone.
	 */
	static List<GraphicalNode> nodes(CMapComponent cmc, String label) {
		List<GraphicalNode> found = new ArrayList<>();
		for (Object o : Collections.list(cmc.getGraphicalEntities()))
			if (o instanceof GraphicalNode && label.equals(((GraphicalNode)o).getNodeLabel())) found.add((GraphicalNode)o);
		return found;
	}

	static List<GraphicalConnection> connections(CMapComponent cmc) {
		List<GraphicalConnection> found = new ArrayList<>();
		for (Object o : Collections.list(cmc.getGraphicalEntities()))
			if (o instanceof GraphicalConnection) found.add((GraphicalConnection)o);
		return found;
	}

	/** Drops t on the map at pt, as the map's drop target gets it from a drag. */
	static void drop(CMapComponent cmc, Point pt, Transferable t) throws Exception {
		// Calls the drop target directly on the event thread with a copy action at pt, converted
		// to component coordinates. getTransferable is overridden so the drop handler reads t.
		onEdt(() -> {
			DropTarget target = cmc.getDropTarget();
			target.drop(new DropTargetDropEvent(target.getDropTargetContext(), cmc.MapToComponent(pt), DnDConstants.ACTION_COPY,
					DnDConstants.ACTION_COPY) {
				@Override
				public Transferable getTransferable() {
					return t;
				}
			});
			return null;
		});
	}

	/** The entry of ri as the store has it, or null. */
	static ResourceInfo stored(ResourceInfo ri) {
		try {
			// Any exception, such as a missing entry, gives null, which suits the waits that poll
			// this.
			return PrivServer.getPrivServer().getResourceInfo(ri.getResourceId());
		} catch (Exception xcp) {
			return null;
		}
	}

	static ResourceInfo child(nlk.base.ObjectId folderId, String name) throws Exception {
		for (Object o : PrivServer.getPrivServer().getFolderTOC(folderId))
			if (name.equals(((ResourceInfo)o).getResourceName())) return (ResourceInfo)o;
		// Fails with a message rather than returning null.
		throw new AssertionError("no " + name + " in the folder");
	}

	static File[] owlParts() {
		List<File> found = new java.util.ArrayList<>();
		collect(MapGui.home.toFile(), found);
		return found.toArray(new File[0]);
	}

	static void collect(File dir, List<File> found) {
		// Walks every subdirectory depth-first, collecting the files whose names end in .owl.part.
		for (File f : dir.listFiles()) {
			if (f.isDirectory()) collect(f, found);
			else if (f.getName().endsWith(".owl.part")) found.add(f);
		}
	}

	/** Clicks a button whose action shows a modal dialog, without waiting for it. */
	static void press(javax.swing.AbstractButton b) {
		SwingUtilities.invokeLater(b::doClick);
	}
}
