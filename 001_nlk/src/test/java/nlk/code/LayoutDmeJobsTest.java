/*
 * Drives the running concept-map program through its menus, dialogs and child processes to test
 * the Graphviz auto layout, the layout option parser, the DME experiment runner, the data set
 * manager and the prefuse graph display. The program is started once for the whole class. Each GUI
 * test takes a snapshot of the open map windows with mapWindows and then asks newWindow(before)
 * for a window opened since, so tests that share the program do not see each other's maps. The DME
 * tests build OWL files in a temporary directory with importOwl and import them through Views, and
 * the command-line mains run in a separate JVM through run.
 */
package nlk.code;

import static nlk.cmap.MapGui.clickMenu;
import static nlk.cmap.MapGui.dialogWith;
import static nlk.cmap.MapGui.find;
import static nlk.cmap.MapGui.labels;
import static nlk.cmap.MapGui.map;
import static nlk.cmap.MapGui.mapWindows;
import static nlk.cmap.MapGui.newWindow;
import static nlk.cmap.MapGui.node;
import static nlk.cmap.MapGui.onEdt;
import static nlk.cmap.MapGui.waitUntil;
import static nlk.cmap.MapGui.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import core.Gui;

import edu.cmu.tetrad.graph.Edge;
import edu.cmu.tetrad.graph.EdgeListGraph;
import edu.cmu.tetrad.graph.Endpoint;
import edu.cmu.tetrad.graph.GraphNode;

import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import nlk.cmap.CMapWnd;
import nlk.cmap.MapGui;
import nlk.code.dme.DisplayCommandGraph;
import nlk.code.layout.LayoutGUI;
import nlk.code.layout.OptionDialog;
import nlk.code.layout.ServiceMod;
import nlk.util.CMapComponent;

import org.apache.jorphan.gui.JLabeledChoice;
import org.apache.jorphan.gui.JLabeledTextField;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import prefuse.Display;
import prefuse.visual.VisualItem;

/**
 * The Graphviz layout menu and the DME experiment runner, with the modules as modules.xml joins them.
 */
class LayoutDmeJobsTest {

	/**
	 * Three header lines, then eight rows. Four rows hold safi (ali and safi over food and water),
	 * one holds carl and dan, and two water rows are among the safi ones. The select and exclude
	 * runs below are checked against these rows.
	 */
	static final String CSV = "Conversation log\nEND_HEADER\nfrom,to,topic\nali,safi,food\nsafi,ali,food\nali,safi,water\n"
			+ "safi,ali,water\nbob,ali,news\nali,bob,news\nbob,carl,news\ncarl,dan,sports\n";

	@BeforeAll
	static void startProgram() throws Exception {
		// The modules CodeJobsTest lists are added to MapGui.more before MapGui.start is called.
		MapGui.more.addAll(CodeJobsTest.MODULES);
		MapGui.start();
	}

	@Test
	void autoLayoutOpensACopyAtTheGraphvizPositionsForDotNeatoAndCircoAndCancelDoesNothing() throws Exception {
		// Six concepts and two linking phrases, p and q, so the layout file has eight labelled
		// nodes. That is the count asserted after each algorithm.
		CMapWnd wnd = CodeJobsTest.openMap("Six", "A|p|B", "B|q|C", "D", "E", "F");
		// The null entry is the pass that presses Cancel, and it comes last, after the three real
		// layouts.
		for (String algorithm : new String[] {"dot", "neato", "circo", null}) {
			List<CMapWnd> before = mapWindows();
			clickMenu(wnd, "Auto Layout...");
			OptionDialog dlg = (OptionDialog)Gui.waitForWindow(w -> w instanceof OptionDialog);
			// The fields are collected in dialog order. The eight labels must match the eight
			// options the ServiceParser test below counts in LayoutOptions.xml.
			List<Object> fields = new LayoutGUI().getMyComponents(dlg.getContentPane(),
					new Class[] {JLabeledChoice.class, JLabeledTextField.class});
			assertEquals(List.of("algorithm", "rankdir", "ranksep", "mode", "model", "overlap", "center", "scale"), fields.stream()
					.map(f -> f instanceof JLabeledChoice ? ((JLabeledChoice)f).getLabel() : ((JLabeledTextField)f).getLabel()).toList());
			if (algorithm == null) {
				Gui.click(Gui.button(dlg, "Cancel"));
				// The pause gives a wrongly opened window time to show before the assertion that
				// none did.
				Thread.sleep(1500);
				assertNull(newWindow(before));
				continue;
			}
			// The choice is set on the event thread. The first field is the algorithm choice, as
			// the label list above proves.
			onEdt(() -> { ((JLabeledChoice)fields.get(0)).setText(algorithm); return null; });
			Gui.click(Gui.button(dlg, "OK"));
			waitUntil(algorithm + " layout", () -> newWindow(before) != null);
			CMapComponent laidOut = newWindow(before)._cmc;
			assertEquals("Six layout", newWindow(before).getTitle());
			// x as Graphviz gives it; y turned down, so y plus Graphviz's y is the same for every node
			Matcher m = Pattern.compile("label=(\\w+),\\s+pos=\"([\\d.]+),([\\d.]+)\"").matcher(Files.readString(Path.of("autoLayout.dot")));
			Set<Long> sums = new HashSet<>();
			int count = 0;
			for (; m.find(); count++) {
				// Math.round rounds half up, so a Graphviz x of 27.5 must appear on the map as x
				// 28.
				assertEquals(Math.round(Double.parseDouble(m.group(2))), node(laidOut, m.group(1)).getX(), algorithm + " " + m.group(1));
				// If the map y is some constant C minus the Graphviz y, every sum is C. For
				// example, with C = 200, a Graphviz y of 18 gives a map y of 182, and 182 + 18 =
				// 200.
				sums.add(node(laidOut, m.group(1)).getY() + Math.round(Double.parseDouble(m.group(3))));
			}
			assertEquals(8, count, algorithm);
			// A single distinct sum shows that every node was flipped by the same constant.
			assertEquals(1, sums.size(), algorithm + " " + sums);
		}
		// A is still at y 60 in the source map, so only the copy took the layout positions.
		assertEquals(60, node(wnd._cmc, "A").getY(), "the map laid out is left as it was");
	}

	@Test
	void aFailedLayoutSaysSoAndOpensNoMap() throws Exception {
		CMapWnd wnd = CodeJobsTest.openMap("Two", "A|p|B");
		List<CMapWnd> before = mapWindows();
		clickMenu(wnd, "Auto Layout...");
		OptionDialog dlg = (OptionDialog)Gui.waitForWindow(w -> w instanceof OptionDialog);
		// Only the text fields are collected here, so index 0 is the first text field in dialog
		// order.
		List<Object> fields = new LayoutGUI().getMyComponents(dlg.getContentPane(), new Class[] {JLabeledTextField.class});
		// Emptying that field makes the layout run end in the import error asserted below.
		onEdt(() -> { ((JLabeledTextField)fields.get(0)).setText(""); return null; });
		Gui.click(Gui.button(dlg, "OK"));
		// Waits for any window that holds a JOptionPane, whatever its title.
		Window msg = Gui.waitForWindow(w -> find((Container)w, JOptionPane.class) != null);
		assertEquals("There was an error importing the map returned from autolayout", find((Container)msg, JOptionPane.class).getMessage());
		Gui.click(Gui.button((Container)msg, "OK"));
		assertNull(newWindow(before));
	}

	@Test
	void serviceParserMainReadsTheLayoutOptionsBesideIt() throws Exception {
		Path dir = Files.createTempDirectory("layout");
		// run uses dir as the working directory, so the options file must sit beside it there.
		Files.copy(ServiceMod.class.getResourceAsStream("LayoutOptions.xml"), dir.resolve("LayoutOptions.xml"));
		String out = run(dir, "nlk.code.layout.ServiceParser");
		// With limit -1, split keeps trailing empty pieces, so the number of pieces minus one is
		// the number of occurrences even when the text ends with the marker. For example, "Adding
		// Menu x" splits into 2 pieces, which counts as 1.
		assertEquals(1, out.split("Adding Menu", -1).length - 1, out);
		assertEquals(8, out.split("Adding Option", -1).length - 1, out);
		assertTrue(out.trim().endsWith("Done."), out);
	}

	@Test
	void callDmeRunsTheImportedExperimentOnTheCsvAndOpensTheResultsMap() throws Exception {
		Path dir = Files.createTempDirectory("dme");
		Path csv = Files.writeString(dir.resolve("talk.csv"), CSV);
		// The plain DataSet input has no extra properties.
		CMapWnd exp = importOwl(dir, "DataSet", "", csv);
		List<CMapWnd> before = mapWindows();
		clickMenu(exp, "Call DME");
		// The DME run shows this frame before the results map opens.
		Gui.waitForWindow(w -> w instanceof JFrame && "COE Data (Scenario 1)".equals(((JFrame)w).getTitle()));
		waitUntil("the results map", () -> newWindow(before) != null);
		CMapWnd results = newWindow(before);
		assertEquals("ResultsMap", results.getTitle());
		// A TreeSet sorts the labels and drops repeats, so a label on more than one concept counts
		// once.
		assertEquals(List.of("ali", "bob", "safi"), new TreeSet<>(labels(map(results._cmc).getConceptRefs())).stream().toList());
		assertEquals(2, Collections.list(map(results._cmc).getConnectionRefs()).size());

		// another input type: the select writes talkOut.csv with the rows of safi, and the run uses them
		CMapWnd selected = importOwl(dir, "Conversations", "<dme:select><dme:Selection rdf:about='#sel1'>"
				+ "<dme:include>safi</dme:include></dme:Selection></dme:select>", csv);
		List<CMapWnd> before2 = mapWindows();
		clickMenu(selected, "Call DME");
		waitUntil("the second results map", () -> newWindow(before2) != null);
		assertEquals(List.of("ali", "safi"), new TreeSet<>(labels(map(newWindow(before2)._cmc).getConceptRefs())).stream().toList());
		// The select writes talkOut.csv next to talk.csv. It keeps the three header lines and the
		// four rows that contain safi, in their original order.
		assertEquals(List.of("Conversation log", "END_HEADER", "from,to,topic", "ali,safi,food", "safi,ali,food", "ali,safi,water",
				"safi,ali,water"), Files.readAllLines(dir.resolve("talkOut.csv")));

		// an exclusion drops the rows that hold its value
		CMapWnd excluded = importOwl(dir, "Talks", "<dme:exclude><dme:Selection rdf:about='#ex1'>"
				+ "<dme:include>water</dme:include></dme:Selection></dme:exclude>", csv);
		List<CMapWnd> before3 = mapWindows();
		clickMenu(excluded, "Call DME");
		waitUntil("the third results map", () -> newWindow(before3) != null);
		// The same output file is overwritten. The two water rows are gone, and the six other rows
		// stay in order.
		assertEquals(List.of("Conversation log", "END_HEADER", "from,to,topic", "ali,safi,food", "safi,ali,food", "bob,ali,news",
				"ali,bob,news", "bob,carl,news", "carl,dan,sports"), Files.readAllLines(dir.resolve("talkOut.csv")));
	}

	@Test
	void callDmeOnAMapWithoutExperimentsSaysSoAndDoesNothingElse() throws Exception {
		CMapWnd wnd = CodeJobsTest.openMap("Plain", "Dog|has|Tail");
		// Snapshot of the showing windows, compared after the message closes to prove nothing else
		// opened.
		Set<Window> before = showing();
		clickMenu(wnd, "Call DME");
		Window msg = Gui.waitForWindow(w -> find((Container)w, JOptionPane.class) != null);
		// String.valueOf copes with a message object that is not a String. contains allows for
		// more text around the expected sentence.
		assertTrue(String.valueOf(find((Container)msg, JOptionPane.class).getMessage())
				.contains("No experiments of type \"http://cmap.quadenia.us/coe/dme.owl#Experiment\" were defined"));
		Gui.click(Gui.button((Container)msg, "OK"));
		// The pause lets a wrongly opened window show before the two sets are compared.
		Thread.sleep(1000);
		assertEquals(before, showing(), "no window opened");
	}

	static Set<Window> showing() throws Exception {
		// Window.getWindows also returns hidden and disposed windows that still exist, so only the
		// showing ones are kept.
		return onEdt(() -> Set.of(Window.getWindows()).stream().filter(Window::isShowing).collect(java.util.stream.Collectors.toSet()));
	}

	@Test
	void dataSetManagerMainWritesTheSafiRowsWithSuperSafi() throws Exception {
		Path dir = Files.createTempDirectory("dsm");
		// Where backslash is an ordinary file-name character, this is one file in dir whose name
		// is the whole string. The main, run with dir as its working directory, reads it under
		// that name.
		Files.writeString(dir.resolve("c:\\cmap\\nlkExec\\ali1.csv"), "Conversation log\nEND_HEADER\nfrom,to,topic\n"
				+ "ali,safi,food\nbob,carl,news\ncarl,safi,news\ndan,bob,safi\n");
		run(dir, "nlk.code.dme.dsm.DataSetManager");
		// Rows with safi in the to column get SuperSafi, as ali,safi and carl,safi do.
		// dan,bob,safi has safi only as its topic and is kept unchanged. bob,carl,news holds no
		// safi and is dropped.
		assertEquals(List.of("Conversation log", "END_HEADER", "from,to,topic", "ali,SuperSafi,food", "carl,SuperSafi,news", "dan,bob,safi"),
				Files.readAllLines(dir.resolve("c:\\cmap\\nlkExec\\ali1Out.csv")));
	}

	@Test
	void showPrefuseShowsTheLabelledGraph() throws Exception {
		EdgeListGraph g = new EdgeListGraph();
		GraphNode ali = new GraphNode("ali"), safi = new GraphNode("safi"), bob = new GraphNode("bob");
		g.addNode(ali);
		g.addNode(safi);
		g.addNode(bob);
		g.addEdge(new Edge(ali, safi, Endpoint.NULL, Endpoint.ARROW));
		g.addEdge(new Edge(bob, ali, Endpoint.NULL, Endpoint.ARROW));
		// showPrefuse returns the frame, and it is built on the event thread.
		JFrame f = onEdt(() -> new DisplayCommandGraph(g).showPrefuse());
		Display d = find(f.getContentPane(), Display.class);
		Set<String> shown = new TreeSet<>();
		// Walks the visual items of the "graph.nodes" group and reads each one's
		// DisplayCommandGraph.LABEL field. The raw Iterator is cast item by item.
		for (java.util.Iterator it = d.getVisualization().items("graph.nodes"); it.hasNext();)
			shown.add(((VisualItem)it.next()).getString(DisplayCommandGraph.LABEL));
		assertEquals(Set.of("ali", "bob", "safi"), shown);
		// A width over 100 pixels shows that the display was laid out at a real size and is not
		// just attached.
		assertTrue(onEdt(() -> d.isShowing() && d.getWidth() > 100), "the display shows");
		onEdt(() -> { f.dispose(); return null; });
	}

	/**
	 * Imports, by Views File/Import, an OWL file whose experiment has as input data a resource of
	 * the given dme type (with more properties) with the CSV as its data file, and WDL (window 2,
	 * threshold 1) as its algorithm; returns the map window it opens.
	 */
	static CMapWnd importOwl(Path dir, String dataType, String more, Path csv) throws Exception {
		// The file name includes dataType, so the three imports in one test write three separate
		// OWL files. The CSV is given to the experiment as a file: URI.
		Path owl = Files.writeString(dir.resolve("exp" + dataType + ".owl"), "<rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'"
				+ " xmlns:owl='http://www.w3.org/2002/07/owl#' xmlns:dme='http://cmap.quadenia.us/coe/dme.owl#'"
				+ " xmlns:cmd='http://cmap.quadenia.us/coe/command.owl#' xml:base='http://cmap.quadenia.us/coe/dme.owl'>"
				+ "<owl:Class rdf:about='#Experiment'/><owl:Class rdf:about='#" + dataType + "'/><owl:Class rdf:about='#Algorithm'/>"
				+ "<owl:ObjectProperty rdf:about='#inputData'/><owl:ObjectProperty rdf:about='#hasAlgorithm'/>"
				+ "<owl:DatatypeProperty rdf:about='#dataFile'/><owl:Class rdf:about='#Selection'/>"
				+ "<owl:ObjectProperty rdf:about='#select'/><owl:DatatypeProperty rdf:about='#include'/>"
				+ "<dme:Experiment rdf:about='#exp1'><dme:inputData><dme:" + dataType + " rdf:about='#data1'><dme:dataFile>"
				+ csv.toUri() + "</dme:dataFile>" + more + "</dme:" + dataType + "></dme:inputData><dme:hasAlgorithm>"
				+ "<dme:Algorithm rdf:about='#WDL'><cmd:hasWindowWidth>2</cmd:hasWindowWidth><cmd:hasWDLThreshold>1</cmd:hasWDLThreshold>"
				+ "</dme:Algorithm></dme:hasAlgorithm></dme:Experiment></rdf:RDF>");
		List<CMapWnd> before = mapWindows();
		clickMenu(window("FolderBrowserWnd"), "Ontology Cmap From XML File...");
		Window w = Gui.waitForWindow(x -> find((Container)x, JFileChooser.class) != null);
		JFileChooser chooser = find((Container)w, JFileChooser.class);
		// The chooser may be in a modal dialog that blocks this thread, so the file is chosen and
		// approved later on the event thread.
		SwingUtilities.invokeLater(() -> {
			chooser.setSelectedFile(owl.toFile());
			chooser.approveSelection();
		});
		// The import then asks for confirmation with an Ok dialog before the map opens.
		Gui.click(Gui.button((Container)dialogWith("Ok"), "Ok"));
		waitUntil("the imported map", () -> newWindow(before) != null);
		return newWindow(before);
	}

	/** Runs the main of the class in dir, as from the README, and gives what it printed. */
	static String run(Path dir, String mainClass) throws Exception {
		// Starts a new JVM from the same java.home, with the test class path and dir as its
		// working directory. Stderr is merged into stdout so one read gets everything.
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), mainClass).directory(dir.toFile()).redirectErrorStream(true).start();
		// The output is read to its end before waitFor, so a child that fills its output pipe is
		// not left blocked.
		String out = new String(p.getInputStream().readAllBytes());
		// A non-zero exit fails the test and shows the printed output.
		assertEquals(0, p.waitFor(), out);
		return out;
	}
}
