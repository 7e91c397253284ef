/*
 * Imports a small OWL document through the Views window's menu and checks the map that results,
 * including its labels, propositions, colours and layout. startProgram writes the document to a
 * temp file, serves it from a local HttpServer, and selects row 0 of the folder tree, so the
 * imported maps are stored there. The file test and the URL test both use checkMap, passing the
 * prefix the imported names get. The split test checks the folder, its keyword and the instance
 * data saved under the program's home. The last test captures System.out while testjena runs.
 */
package nlk.code;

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
import static nlk.code.CodeJobsTest.child;
import static nlk.code.CodeJobsTest.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import core.Gui;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.JTree;

import nlk.base.Connection;
import nlk.base.GraphicalNode;
import nlk.base.Node;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.cmap.MapGui;
import nlk.code.owlexport.testjena;
import nlk.code.owlimport.GetURLDlg;
import nlk.code.owlimport.ImportOptionsDlg;
import nlk.code.owlimport.ImportOptionsDlgWithNamespace;
import nlk.resio.PrivServer;
import nlk.util.CMapComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Importing an OWL file into a concept map from the Views window (File/Import), and the testjena
 * harness.
 */
class OwlImportJobsTest {

	/**
	 * The namespace of every name in OWL; the split test also expects it in the new folder's
	 * keywords.
	 */
	static final String NS = "http://pets.example/pets#";
	/**
	 * Declares the classes Animal, Dog and Cat, where Dog and Cat are subclasses of Animal and Cat
	 * is disjoint with Dog, plus the property hasFriend and the Dog rex with age 5 and a hasFriend
	 * link to tom; tom itself is not declared. Because the default xmlns is NS, the Dog and age
	 * elements resolve in it.
	 */
	static final String OWL = "<?xml version=\"1.0\"?>\n<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\""
			+ " xmlns:rdfs=\"http://www.w3.org/2000/01/rdf-schema#\" xmlns:owl=\"http://www.w3.org/2002/07/owl#\" xmlns=\"" + NS + "\">\n"
			+ " <owl:Class rdf:about=\"" + NS + "Animal\"/>\n"
			+ " <owl:Class rdf:about=\"" + NS + "Dog\"><rdfs:subClassOf rdf:resource=\"" + NS + "Animal\"/></owl:Class>\n"
			+ " <owl:Class rdf:about=\"" + NS + "Cat\"><rdfs:subClassOf rdf:resource=\"" + NS + "Animal\"/>"
			+ "<owl:disjointWith rdf:resource=\"" + NS + "Dog\"/></owl:Class>\n"
			+ " <owl:ObjectProperty rdf:about=\"" + NS + "hasFriend\"/>\n"
			+ " <Dog rdf:about=\"" + NS + "rex\"><age>5</age><hasFriend rdf:resource=\"" + NS + "tom\"/></Dog>\n"
			+ "</rdf:RDF>\n";

	static Path file;
	static HttpServer server;

	@BeforeAll
	static void startProgram() throws Exception {
		MapGui.more.addAll(CodeJobsTest.MODULES);
		MapGui.start();
		file = Files.createTempDirectory("owl").resolve("pets.owl");
		Files.writeString(file, OWL);
		// Port 0 lets the system choose a free port; the tests read it back with
		// getAddress().getPort().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Sends the whole document with its exact length as the content length, then closes the
		// exchange; any other path gets the server's own error reply.
		server.createContext("/pets.owl", x -> {
			byte[] b = OWL.getBytes();
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		server.start();
		JTree tree = find(window("FolderBrowserWnd").getFrame().getContentPane(), JTree.class);
		// Row 0 is the tree's root, the folder the import menu items store the new maps in, as the
		// project check below shows.
		onEdt(() -> { tree.setSelectionRow(0); return null; });
	}

	@AfterAll
	static void stopServer() {
		server.stop(0);
	}

	@Test
	void importFromAFileOpensALaidOutColouredMapAndANamespaceThatIsNoUrlFallsBack() throws Exception {
		List<CMapWnd> before = mapWindows();
		chooseFile();
		// false leaves the split box unticked, so the import makes one map.
		ImportOptionsDlgWithNamespace dlg = options(ImportOptionsDlgWithNamespace.class, false);
		JTextField ns = find(dlg.getContentPane(), JTextField.class);
		// The text is no URL; the second import below shows the field back at a default namespace
		// rather than this text.
		onEdt(() -> { ns.setText("not a url"); return null; });
		Gui.click(Gui.button(dlg, "Ok"));
		// Names from the file carry no prefix here, so the prefix is empty.
		CMapComponent cmc = checkMap(before, "");
		assertEquals(PrivServer.getPrivServer().getRootFolderId(), map(cmc).getResourceInfoRef().getCachedProjectId());

		chooseFile();
		ImportOptionsDlgWithNamespace again = options(ImportOptionsDlgWithNamespace.class, false);
		assertEquals("http://cmap.example/default#", find(again.getContentPane(), JTextField.class).getText());
		// Cancel ends the second import, so it adds no map.
		Gui.click(Gui.button(again, "Cancel"));
	}

	static void chooseFile() throws Exception {
		press(menuItem(window("FolderBrowserWnd"), "Ontology Cmap From XML File..."));
		Window w = Gui.waitForWindow(x -> find(x, JFileChooser.class) != null);
		JFileChooser fc = find((Container)w, JFileChooser.class);
		onEdt(() -> { fc.setSelectedFile(file.toFile()); fc.approveSelection(); return null; });
	}

	/** The options dialog of type c, with its split box set to split. */
	static <T extends ImportOptionsDlg> T options(Class<T> c, boolean split) throws Exception {
		// ImportOptionsDlg itself matches the dialog from the URL import, and the subclass matches
		// the one from the file import.
		T dlg = c.cast(Gui.waitForWindow(c::isInstance));
		JCheckBox box = find(dlg.getContentPane(), JCheckBox.class);
		onEdt(() -> { box.setSelected(split); return null; });
		return dlg;
	}

	/**
	 * The map window that opens: the hierarchy and rex, each label once per node, the names after
	 * prefix; coloured by kind and laid out with no node over another.
	 */
	static CMapComponent checkMap(List<CMapWnd> before, String prefix) throws Exception {
		waitUntil("the map window", () -> newWindow(before) != null);
		CMapComponent cmc = newWindow(before)._cmc;
		// Finding rex is not enough, because the layout check can still fail then; the wait goes
		// on until no node overlaps another.
		waitUntil("the map laid out", () -> node(cmc, prefix + "rex") != null && laidOut(cmc));
		// Waits until no ProgressDlg is showing, so the labels are read only after the import has
		// finished.
		waitUntil("the import done", () -> List.of(Window.getWindows()).stream().noneMatch(w -> w instanceof ProgressDlg && w.isShowing()));
		List<String> all = labels(map(cmc).getConceptRefs());
		all.addAll(labels(map(cmc).getLinkingPhraseRefs()));
		// Strips the prefix, turning "n1:Dog" into "Dog"; labels without it, such as
		// "5\n(literal)", stay as they are.
		all.replaceAll(l -> l.startsWith(prefix) ? l.substring(prefix.length()) : l);
		Collections.sort(all);
		// The list is sorted, so order does not matter, but a label that appears more than once
		// has to appear exactly that many times.
		assertEquals(List.of("5\n(literal)", "????", "????", "Animal", "Animal", "Cat", "Cat", "Dog", "Dog", "Dog",
				"age", "are", "are", "cannot be", "hasFriend", "hasFriend\n(ObjectProperty)", "is a", "rex", "tom"), all);
		List<String> hierarchy = new ArrayList<>();
		// For each linking phrase, pairs the first node of each incoming connection with the
		// second node of each outgoing one; a phrase with two ins and one out gives two "subject
		// phrase object" strings.
		for (Node are : (List<Node>)Collections.list(map(cmc).getLinkingPhraseRefs()))
			for (Object in : Collections.list(are.getIncomingConnectionRefs()))
				for (Object out : Collections.list(are.getOutgoingConnectionRefs()))
					hierarchy.add(((Connection)in).getFirstNodeRef().getLabel() + " " + are.getLabel() + " " + ((Connection)out).getSecondNodeRef().getLabel());
		// containsAll allows propositions beyond these five.
		assertTrue(hierarchy.containsAll(List.of(prefix + "Dog are " + prefix + "Animal", prefix + "Cat are " + prefix + "Animal",
				prefix + "Cat cannot be " + prefix + "Dog", prefix + "rex is a " + prefix + "Dog", prefix + "rex " + prefix + "hasFriend " + prefix + "tom")),
				hierarchy.toString());
		String bg = "nlk.base.graphicalconcept.background.color";
		// Each kind's background must equal the colour CodeStyles gives that kind; the literal's
		// label never gets the prefix.
		for (String[] n : new String[][] {{"Animal", "Class"}, {"rex", "individual"}, {"5\n(literal)", "literal"}})
			assertEquals(CodeStyles.getNodeStyles(n[1]).get(bg), node(cmc, (n[1].equals("literal") ? "" : prefix) + n[0]).getStyleSheet().get(bg), n[0]);
		// Individuals and classes must differ in colour, not merely each match their own style.
		assertNotEquals(node(cmc, prefix + "rex").getStyleSheet().get(bg), node(cmc, prefix + "Animal").getStyleSheet().get(bg));
		return cmc;
	}

	/**
	 * True when every node box has non-negative x and y and overlaps no other box; each box is
	 * tested against all the others, and a map with no nodes counts as laid out.
	 */
	static boolean laidOut(CMapComponent cmc) {
		List<Rectangle> boxes = new ArrayList<>();
		for (Object o : Collections.list(cmc.getGraphicalEntities()))
			if (o instanceof GraphicalNode) boxes.add(((GraphicalNode)o).getBounds(cmc.getDrawingContext()));
		for (Rectangle r : boxes)
			if (r.x < 0 || r.y < 0 || boxes.stream().anyMatch(q -> q != r && q.intersects(r))) return false;
		return true;
	}

	@Test
	void importFromAUrlOpensTheSameMapAndAMissingUrlShowsTheErrorAndNoMap() throws Exception {
		List<CMapWnd> before = mapWindows();
		enterUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/pets.owl");
		Gui.click(Gui.button(options(ImportOptionsDlg.class, false), "Ok"));
		// the document's own default namespace differs from the URL, so its names get a prefix
		checkMap(before, "n1:");

		// Binding port 0 and closing the socket leaves a port with nothing listening, so
		// connecting to it is refused.
		int refused;
		try (ServerSocket s = new ServerSocket(0)) {
			refused = s.getLocalPort();
		}
		// Two failures: a path the server has no context for, and a port where nothing listens.
		for (String url : new String[] {"http://127.0.0.1:" + server.getAddress().getPort() + "/missing.owl",
				"http://127.0.0.1:" + refused + "/pets.owl"}) {
			List<CMapWnd> now = mapWindows();
			enterUrl(url);
			Gui.click(Gui.button(options(ImportOptionsDlg.class, false), "Ok"));
			Window error = Gui.waitForWindow(w -> w instanceof Dialog && ((Dialog)w).getTitle().contains("Import Exception"));
			Gui.click(Gui.button((Container)error, "OK"));
			// Gives a map window that opens late a second to appear before the check that no
			// window was added.
			Thread.sleep(1000);
			assertEquals(now, mapWindows(), url);
		}
	}

	static void enterUrl(String url) throws Exception {
		press(menuItem(window("FolderBrowserWnd"), "Ontology Cmap From URL..."));
		GetURLDlg dlg = (GetURLDlg)Gui.waitForWindow(w -> w instanceof GetURLDlg);
		JTextField field = find(dlg.getContentPane(), JTextField.class);
		onEdt(() -> { field.setText(url); return null; });
		Gui.click(Gui.button(dlg, "Ok"));
	}

	@Test
	void splitImportMakesAFolderWithTheDefinitionMapsInstancesAndAMapOfMaps() throws Exception {
		chooseFile();
		Gui.click(Gui.button(options(ImportOptionsDlgWithNamespace.class, true), "Ok"));
		PrivServer ps = PrivServer.getPrivServer();
		waitUntil("the map of maps", () -> {
			// child throws while the pets folder does not exist yet; catching that returns false,
			// so the wait retries.
			try {
				return names(child(ps.getRootFolderId(), "pets")).contains("Map of Maps");
			} catch (Throwable x) {
				return false;
			}
		});
		ResourceInfo folder = child(ps.getRootFolderId(), "pets");
		List<String> names = names(folder);
		assertTrue(names.containsAll(List.of("Class_Hierarchies", "Properties_Definitions", "instances", "Map of Maps")), names.toString());
		assertTrue(folder.getKeywords().contains("<namespace>:" + NS), String.valueOf(folder.getKeywords()));
		ResourceInfo instances = child(folder.getResourceId(), "instances");
		// The instances resource is stored with the major MIME type x-inst.
		assertEquals("x-inst", instances.getResourceMIMETypeRef().getMajorType());
		// Searches the whole home tree for the file named after the instances resource's id; get()
		// throws if no such file exists.
		try (java.util.stream.Stream<Path> files = Files.walk(MapGui.home)) {
			Path data = files.filter(f -> f.getFileName().toString().equals(instances.getResourceId() + ".res")).findFirst().get();
			assertTrue(Files.readString(data).contains(NS + "rex"));
		}
	}

	static List<String> names(ResourceInfo folder) throws Exception {
		List<String> names = new ArrayList<>();
		// Every entry of the folder's table of contents is read as a ResourceInfo, and its name is
		// kept.
		for (Object o : PrivServer.getPrivServer().getFolderTOC(folder.getResourceId()))
			names.add(((ResourceInfo)o).getResourceName());
		return names;
	}

	@Test
	void testjenaPrintsRdfXmlWithTheWellKnownPrefixes() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Uses an auto-flushing stream, and the finally block puts the real System.out back even
		// if main throws.
		System.setOut(new PrintStream(printed, true));
		try {
			testjena.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String s = printed.toString();
		assertTrue(s.contains("<rdf:RDF"), s);
		// Each well-known prefix has to appear bound to its standard namespace URI.
		for (String p : new String[] {"xmlns:owl=\"http://www.w3.org/2002/07/owl#\"", "xmlns:rdfs=\"http://www.w3.org/2000/01/rdf-schema#\"",
				"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema#\""})
			assertTrue(s.contains(p), p);
	}
}
