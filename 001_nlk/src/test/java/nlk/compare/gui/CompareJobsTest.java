/*
 * The tests share the static wnd, panel, server and port, and @Order runs them in a fixed
 * sequence, each one relying on the state the earlier ones leave. Test 1 sets panel, test 3
 * chooses B as the target, and test 6 saves the results test 5 produced. startProgram reserves a
 * free port and points the WordNet properties at it before MapGui.start. Since the server starts
 * only in test 5, tests 1 to 4 run while WordNet is unreachable. Both maps are saved to My Cmaps
 * through save, and map A is then opened in wnd.
 */
package nlk.compare.gui;

import static nlk.cmap.MapGui.core;
import static nlk.cmap.MapGui.dialogWith;
import static nlk.cmap.MapGui.find;
import static nlk.cmap.MapGui.map;
import static nlk.cmap.MapGui.mapWindows;
import static nlk.cmap.MapGui.onEdt;
import static nlk.cmap.MapGui.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import core.Gui;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import nlk.base.ConceptMap;
import nlk.base.ExtImageIcon;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.Proposition;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.cmap.MapGui;
import nlk.resio.PrivServer;
import nlk.serverManager.ServerManager;
import nlk.util.CMapComponentTest;
import nlk.util.FolderFetcher;
import nlk.util.resourceChoosers.OpenDialog;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import wordnetserver.WordnetServer;

/**
 * The Compare side panel of a map window: map A (Plants, dogs, oak, red car; Plants have dogs)
 * compared with map B (Plants, dog, tree, blue automobile; Plants have dog), first with WordNet
 * offline, then on the WordNet server stand-in.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CompareJobsTest {

	/**
	 * Found free in startProgram and kept so that test 5 can start the WordNet server on the port
	 * the properties already name.
	 */
	static int port;
	static WordnetServer server;
	static CMapWnd wnd;
	static ComparePanel panel;

	@BeforeAll
	static void startProgram() throws Exception {
		// The socket is closed right away, so it only finds a free port number.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		System.setProperty("wordnet.server.host", "127.0.0.1");
		System.setProperty("wordnet.server.port", "" + port);
		MapGui.more.add("nlk.wordnet.wordnetMod.WordnetMod");
		MapGui.more.add("nlk.compare.CompareMod");
		MapGui.start();
		ResourceInfo a = save("A", "dogs", "oak", "red car");
		save("B", "dog", "tree", "blue automobile");
		List<CMapWnd> open = mapWindows();
		// Opens A with the CMapEditMod module and keeps the window that was not open before.
		FolderFetcher.openResource("A", a.getCachedServerId(), a.getCachedProjectId(), a.getResourceId(), null, false,
				core, core.getModule("nlk.cmap.CMapEditMod"));
		waitUntil("A's window", () -> MapGui.newWindow(open) != null);
		wnd = MapGui.newWindow(open);
	}

	@AfterAll
	static void stopServer() {
		// server is null if test 5 did not run.
		if (server != null)
			server.stop();
	}

	@Test
	@Order(1)
	void theCompareButtonShowsThePanelWithNoTargetAndTheWordnetBoxesDisabled() throws Exception {
		waitUntil("the Compare button", () -> wnd.getSidePanel().getSidePanelButton(ComparePanel.COMPARE_BUTTON_TYPE) != null);
		Gui.click(wnd.getSidePanel().getSidePanelButton(ComparePanel.COMPARE_BUTTON_TYPE));
		panel = find(wnd.getFrame().getContentPane(), ComparePanel.class);
		waitUntil("the panel showing", () -> panel.isShowing());
		assertEquals("no target", panel.tfSelectedTarget.getText());
		// No WordNet server is reachable yet, so all three WordNet boxes stay disabled.
		assertFalse(panel.cbKeyword.isEnabled() || panel.cbSynonym.isEnabled() || panel.cbHypernym.isEnabled());
	}

	@Test
	@Order(2)
	void theMapItselfAsTargetIsRefused() throws Exception {
		chooseTarget("A");
		assertEquals("A", panel.tfSelectedTarget.getText());
		// press is used because the warning is modal and a waiting click would block here.
		press(Gui.button(panel, "Compare"));
		Window warning = dialogWith("OK");
		assertTrue(find((Container) warning, javax.swing.JOptionPane.class).getMessage().toString()
				.startsWith("The target map is the map being compared"));
		Gui.click(Gui.button((Container) warning, "OK"));
		// After the refusal, the panel clears the target again.
		waitUntil("no target", () -> "no target".equals(panel.tfSelectedTarget.getText()));
	}

	@Test
	@Order(3)
	void selectCmapOpensOnTheMapsFolderAndShowsTheChosenMap() throws Exception {
		chooseTarget("B");
		assertEquals("B", panel.tfSelectedTarget.getText());
	}

	@Test
	@Order(4)
	void offlinePlantsMatchesByExactTextAndItsRowSelectsPlants() throws Exception {
		List<String> rows = compare();
		assertTrue(rows.contains("Plants \u2194 Plants (Exact)"), rows.toString());
		int row = rows.indexOf("Plants \u2194 Plants (Exact)");
		onEdt(() -> {
			// _jlStats is a table; selecting the row on the event thread should select Plants in
			// map A.
			panel._jlStats.setRowSelectionInterval(row, row);
			return null;
		});
		// Exactly one entity is selected, and it is Plants.
		waitUntil("Plants selected in A", () -> {
			java.util.Enumeration e = wnd._cmc.getSelectedGraphicalEntitys();
			return e.hasMoreElements() && "Plants".equals(((nlk.base.GraphicalNode) e.nextElement()).getNodeLabel())
					&& !e.hasMoreElements();
		});
	}

	@Test
	@Order(5)
	void withWordnetKeywordHypernymPropositionAndSynonymAtHalfTheWords() throws Exception {
		server = WordnetServer.start(port);
		// refreshAll lets the manager see the new server; the boxes become enabled only after
		// that.
		ServerManager.getInstance().refreshAll();
		waitUntil("the WordNet boxes enabled",
				() -> panel.cbKeyword.isEnabled() && panel.cbSynonym.isEnabled() && panel.cbHypernym.isEnabled());
		onEdt(() -> {
			panel.cbHypernym.setSelected(true);
			// Substring matching is turned off, so the pairs below match by keyword, hypernym or
			// synonym.
			panel.cbSubstring.setSelected(false);
			return null;
		});
		List<String> rows = compare();
		assertTrue(rows.contains("dogs \u2194 dog (Keyword)"), rows.toString());
		assertTrue(rows.contains("oak \u2194 tree (Hypernym)"), rows.toString());
		assertTrue(rows.contains("Plants \u2014 Have \u2014 dogs \u2194 Plants \u2014 Have \u2014 dog (Exact, Keyword)"),
				rows.toString());
		// At the default slider value, red car matches nothing.
		assertFalse(rows.toString().contains("red car"));

		onEdt(() -> {
			// At 50, a half match is enough: of the two words in red car and blue automobile, only
			// car and automobile are synonyms, which is one word in two.
			find(panel, JSlider.class).setValue(50);
			return null;
		});
		assertTrue(compare().contains("red car \u2194 blue automobile (Synonym)"));
	}

	@Test
	@Order(6)
	void saveResultsWritesOneLinePerRowAsksBeforeReplacingAndResetEmptiesTheList() throws Exception {
		File file = Files.createTempDirectory("results").resolve("results.txt").toFile();
		// The rows are read before saving, so the line count can be compared with them.
		List<String> rows = onEdt(() -> rows());
		saveAs(file);
		waitUntil("the file", () -> file.length() > 0);
		List<String> lines = Files.readAllLines(file.toPath());
		assertEquals(rows.size(), lines.size());
		assertTrue(lines.contains("dogs \u2194 dog (Keyword)"), lines.toString());

		// "old" is three bytes long, so a length above 3 shows the file was replaced after Yes.
		Files.writeString(file.toPath(), "old");
		saveAs(file);
		Window ask = dialogWith("Yes");
		Gui.click(Gui.button((Container) ask, "Yes"));
		waitUntil("replaced", () -> file.length() > 3);

		Gui.click(Gui.button(panel, "Reset"));
		// Reset empties the result table and disables saving until there are results again.
		assertEquals(0, panel._jlStats.getRowCount());
		assertFalse(panel.btSaveResultsAsText.isEnabled());
	}

	static void saveAs(File file) throws Exception {
		press(panel.btSaveResultsAsText);
		Window w = Gui.waitForWindow(x -> x.isShowing() && find((Container) x, JFileChooser.class) != null);
		JFileChooser chooser = find((Container) w, JFileChooser.class);
		SwingUtilities.invokeLater(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/**
	 * Compares, and gives the rows once they show.
	 */
	static List<String> compare() throws Exception {
		onEdt(() -> {
			// Clearing the table first makes the wait below see only the new results, not rows
			// left from an earlier compare.
			panel._jlStats.setListData(new Vector());
			return null;
		});
		Gui.click(Gui.button(panel, "Compare"));
		waitUntil("the results", () -> panel._jlStats.getRowCount() > 0);
		return onEdt(() -> rows());
	}

	static List<String> rows() {
		List<String> rows = new ArrayList<>();
		for (int r = 0; r < panel._jlStats.getRowCount(); r++)
			rows.add(((javax.swing.JTextArea) panel._jlStats.getValueAt(r, 0)).getText());
		return rows;
	}

	/**
	 * Select Cmap, then the map by its name in the dialog, which opens on A's folder.
	 */
	static void chooseTarget(String name) throws Exception {
		press(Gui.button(panel, "Select Cmap"));
		Window w = Gui.waitForWindow(x -> x instanceof OpenDialog && x.isShowing());
		OpenDialog dlg = (OpenDialog) w;
		// The chooser must open on the folder of map A.
		assertEquals(map(wnd._cmc).getResourceInfoRef().getCachedProjectId(),
				dlg.getResourceChooser().getCurrentFolder().getResourceId());
		JList list = find(dlg.getContentPane(), JList.class);
		onEdt(() -> {
			// The list entry equal to name is selected and scrolled into view.
			list.setSelectedValue(name, true);
			return null;
		});
		Gui.click(Gui.button(dlg, "Open"));
		waitUntil("the dialog closed", () -> !dlg.isShowing());
	}

	/**
	 * Clicks a button whose action shows a modal dialog, without waiting for it.
	 */
	static void press(javax.swing.AbstractButton b) {
		// invokeLater returns at once, so the test thread can go on to find the dialog.
		SwingUtilities.invokeLater(b::doClick);
	}

	/**
	 * Stores in My Cmaps the sample map named name, its concepts relabelled: the one "Plants have"
	 * leads to, then two more; the others get labels that match nothing.
	 */
	static ResourceInfo save(String name, String haveWhat, String second, String third) throws Exception {
		ConceptMap cm = CMapComponentTest.defaultMap();
		cm.getRootConceptRef().getSelectedGraphicalRepRef().getStyleSheet()
				.put("nlk.base.graphicalconcept.background.bitmap", new ExtImageIcon(null));
		// Labels follow the order of getConceptRefs; null keeps the first concept's label, which
		// is Plants in the results. An array of six entries means the map can have at most six
		// concepts.
		String[] labels = { null, haveWhat, second, third, name + "x1", name + "x2" };
		int i = 0;
		for (java.util.Enumeration e = cm.getConceptRefs(); e.hasMoreElements(); i++) {
			Node n = (Node) e.nextElement();
			if (labels[i] != null)
				n.setLabel(labels[i]);
		}
		LinkingPhrase have = (LinkingPhrase) cm.getLinkingPhraseRefs().nextElement();
		// The first incoming path into have, extended with its first outgoing connection, forms
		// the proposition Plants have haveWhat.
		Vector path = (Vector) ConceptMap.getIncomingConnectionsTreeVector(have).elementAt(0);
		path.add(have.getOutgoingConnectionRefs().nextElement());
		cm.addPropositionRef(new Proposition(path));
		ResourceInfo ri = cm.getResourceInfoRef();
		ri.setResourceName(name);
		PrivServer ps = PrivServer.getPrivServer();
		// Saves into the root folder, My Cmaps, and returns the stored ResourceInfo that
		// startProgram opens A by.
		return ps.saveResource(ps.getRootFolderId(), ri, cm, false);
	}
}
