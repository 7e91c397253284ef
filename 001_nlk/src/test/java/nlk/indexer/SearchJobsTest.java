/*
 * Tests searching from the Search window opened by Edit/Search... and from the Search view of
 * Views, over maps saved before the tests, a local place server and a small web page server. The
 * tests run in a fixed order and share one SearchPanelGUI in gui, and later tests count on earlier
 * state: the "Later" map from test 1, the restored check boxes, and the place maps from test 4.
 * search is the main helper. It clears the status, types the query as a key press would, presses
 * Go, waits until the stop button is disabled and the status starts with "Found:", and reads the
 * hits from the result table model.
 */
package nlk.indexer;

import static nlk.cmap.MapGui.clickMenu;
import static nlk.cmap.MapGui.find;
import static nlk.cmap.MapGui.map;
import static nlk.cmap.MapGui.mapWindows;
import static nlk.cmap.MapGui.onEdt;
import static nlk.cmap.MapGui.waitUntil;
import static nlk.cmap.MapGui.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import core.Gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JTree;

import nlk.base.ConceptMap;
import nlk.base.ExtImageIcon;
import nlk.base.GraphicalNode;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.cmap.MapGui;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.resio.PrivServer;
import nlk.serverManager.CmapPingClient;
import nlk.serverManager.ServerManager;
import nlk.util.CMapComponentTest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import placeserver.PlaceServer;
import websearch.WebSearchServer;

/**
 * Search, from Edit/Search... in Views and from the Search view, over four maps of My Cmaps:
 * "Map One" with a concept "rain", "Rain forest", "Sub map" in folder "Sub" with "rain" in its
 * description, and "Dry" without the word; then a place with 30 maps and a folder of web pages.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SearchJobsTest {

	/**
	 * The search window found once in startProgram and used by every test.
	 */
	static SearchPanelGUI gui;
	/**
	 * Started in test 4 and stopped in stopServers. Null if that test did not run.
	 */
	static PlaceServer place;
	static WebSearchServer web;
	static Path browserOut;

	@BeforeAll
	static void startProgram() throws Exception {
		// The find tool, search and search view modules are added before start.
		MapGui.more.addAll(List.of("nlk.findTool.FindToolMod", "nlk.indexer.SearchMod", "nlk.searchView.SearchViewMod"));
		MapGui.start();
		PrivServer ps = PrivServer.getPrivServer();
		ObjectId root = ps.getRootFolderId();
		// Map One has the concept rain, and Rain forest has rain only in its name. Sub map, in the
		// folder Sub, has it only in its description, and Dry has no rain at all.
		save(ps, root, "Map One", "rain", "");
		save(ps, root, "Rain forest", "trees", "");
		ResourceInfo sub = new ResourceInfo("Sub", "", "me", "me", new nlk.base.MIMEType("x-nlk-project", "x-binary"));
		ps.createFolder(root, sub);
		save(ps, sub.getResourceId(), "Sub map", "clouds", "a map of rain");
		save(ps, root, "Dry", "sand", "");
		clickMenu(window("FolderBrowserWnd"), "Search...");
		waitUntil("the search window", () -> searchGui() != null && searchGui().isShowing());
		gui = searchGui();
	}

	@AfterAll
	static void stopServers() {
		// Each server is stopped only if its test started it.
		if (place != null)
			place.stop();
		if (web != null)
			web.stop();
	}

	@Test
	@Order(1)
	void rainListsTheThreeMapsWithScoresAndTheStatusTellsTotalAndTimeAndANewMapIsFound() throws Exception {
		List<SearchResult> hits = search("rain");
		assertTrue(names(hits).containsAll(List.of("Map One", "Rain forest", "Sub map")), names(hits).toString());
		assertFalse(names(hits).contains("Dry"));
		for (SearchResult sr : hits)
			if (sr.getName().equals("Map One"))
				assertTrue(sr.getScore() > 0);
		// The status must count three hits and end with "sec" or "secs", for example "Found: 3 in
		// 0.4 secs".
		assertTrue(gui.whereSearchingLabel.getText().matches("Found: 3.*secs?"), gui.whereSearchingLabel.getText());

		PrivServer ps = PrivServer.getPrivServer();
		// The map saved after the first search must be found by the next one.
		save(ps, ps.getRootFolderId(), "Later", "rain", "");
		assertTrue(names(search("rain")).contains("Later"));
	}

	@Test
	@Order(2)
	void theConceptFieldTheViewsFolderAndTheImageTypeRestrictTheHits() throws Exception {
		onEdt(() -> {
			// Opens the restrictions panel the way a mouse release on the open/closed icon does.
			gui.openClosedIcon_mouseReleased(null);
			return null;
		});
		waitUntil("the restrictions showing", () -> gui._rp.isShowing());
		// With Concept checked, only Map One's concept holds rain. The box is clicked again
		// afterwards so later searches are unrestricted.
		box("Concept").doClick();
		List<String> names = names(search("rain"));
		assertTrue(names.contains("Map One") && !names.contains("Rain forest") && !names.contains("Sub map"),
				names.toString());
		box("Concept").doClick();

		Container views = window("FolderBrowserWnd").getFrame().getContentPane();
		// Map One is selected first so the Refresh that follows shows the Sub folder. The wait
		// then selects Sub once its row appears.
		onEdt(() -> selectInViews(views, "Map One"));
		clickMenu(window("FolderBrowserWnd"), "Refresh");
		waitUntil("Sub in Views", () -> selectInViews(views, "Sub"));
		onEdt(() -> {
			// Sets the folder restriction to the selected Sub folder. The same button is pressed
			// again below to lift it.
			gui._rp.restrictSearchButton.doClick();
			return null;
		});
		waitUntil("the folder restriction", () -> !gui._rp._folderRestriction.isEmpty());
		// The case-sensitive filter keeps only names with "map" or "Rain", such as Rain forest and
		// Sub map. Only Sub map may remain.
		assertEquals(List.of("Sub map"), names(search("rain")).stream().filter(n -> n.contains("map") || n.contains("Rain")).toList());
		onEdt(() -> {
			gui._rp.restrictSearchButton.doClick();
			return null;
		});

		box("Image").doClick();
		// No map matches the Image type, so the two rain maps must be gone.
		assertFalse(names(search("rain")).stream().anyMatch(n -> n.contains("Map One") || n.contains("Rain forest")));
		box("Image").doClick();
	}

	@Test
	@Order(3)
	void aDoubleClickOpensTheMapWithTheLabelsSelectedACtrlDoubleClickShowsTheIndexData() throws Exception {
		List<SearchResult> hits = search("rain");
		int row = names(hits).indexOf("Map One");
		List<CMapWnd> before = mapWindows();
		// Double click with the left button and no modifier key.
		doubleClick(row, InputEvent.BUTTON1_MASK);
		waitUntil("Map One opens", () -> MapGui.newWindow(before) != null);
		CMapWnd w = MapGui.newWindow(before);
		// The map opens with the matched rain concept selected.
		waitUntil("rain selected", () -> {
			Enumeration e = w._cmc.getSelectedGraphicalEntitys();
			return e.hasMoreElements() && "rain".equals(((GraphicalNode) e.nextElement()).getNodeLabel());
		});

		// Adding Ctrl opens the index data frame for the same hit.
		doubleClick(row, InputEvent.BUTTON1_MASK | InputEvent.CTRL_MASK);
		waitUntil("the index data", () -> indexData() != null && indexData().textPane.getText().contains("Map One"));

		assertTrue(gui._jpum == gui._expPanel.getComponentPopupMenu());
		popup("Sort by score");
		List<Float> scores = new ArrayList<>();
		// After sorting by score, the scores must be in non-increasing order, so they must equal
		// their own copy sorted in reverse.
		for (SearchResult sr : hits())
			scores.add(sr.getScore());
		List<Float> sorted = new ArrayList<>(scores);
		sorted.sort(java.util.Collections.reverseOrder());
		assertEquals(sorted, scores);
		popup("Sort by type");
		waitUntil("the types", () -> find(gui, IdMapPanel.class) != null);
		javax.swing.tree.TreeModel types = find(gui, IdMapPanel.class).getTree().getModel();
		// All hits are concept maps, so the type tree has a single child, "Concept Map".
		assertEquals(1, types.getChildCount(types.getRoot()));
		assertTrue(String.valueOf(types.getChild(types.getRoot(), 0)).startsWith("Concept Map"));
		popup("Check for duplicates");
		waitUntil("the duplicates", () -> find(gui, IdMapPanel.class) != null && find(gui, IdMapPanel.class).isShowing());
		popup("Show Workers");
		waitUntil("the workers", () -> find(gui, javax.swing.JTable.class) != null
				&& java.util.Arrays.stream(gui.getComponents()).anyMatch(Component::isShowing));
	}

	static void popup(String item) throws Exception {
		onEdt(() -> {
			// Clicks, on the event thread, every popup item whose text matches.
			for (Component c : gui._jpum.getComponents())
				if (c instanceof javax.swing.JMenuItem && item.equals(((javax.swing.JMenuItem) c).getText()))
					((javax.swing.JMenuItem) c).doClick();
			return null;
		});
	}

	@Test
	@Order(4)
	void aPlacesMapsAreFoundAndOpenAndNextBringsTheNextPage() throws Exception {
		// The place server needs two ports.
		int[] ports = freePorts();
		File dir = Files.createTempDirectory("place").toFile();
		PlaceServer.setServerId(dir, "S:" + new ObjectId());
		PrivServer store = new PrivServer(dir);
		// Thirty matching maps are saved, more than one page of results.
		for (int i = 0; i < 30; i++)
			save(store, store.getRootFolderId(), "Place map " + i, "rain", "");
		place = PlaceServer.start(ports[0], ports[1], dir, "Rainy Place");
		// The ping reply is a Vector whose first element describes the place. The wait is 5000 ms.
		Vector pong = (Vector) CmapPingClient.sendPing("cmapV3", new edu.cyverix.net.HostConnectionInfo("127.0.0.1",
				ports[0], ports[1]), 5000);
		ServerInfo si = (ServerInfo) pong.elementAt(0);
		// The place is marked preferred and added to the server manager so searches include it.
		si.setPreferred(true);
		ServerManager.getInstance().addServer(si);
		ServerManager.getInstance().refreshAll();

		long fromPlace = names(search("rain")).stream().filter(n -> n.startsWith("Place map")).count();
		// The first page shows 25 of the 30 place maps, so Next must bring the other 5.
		assertEquals(25, fromPlace);
		onEdt(() -> {
			gui._nextButton.doClick();
			return null;
		});
		waitUntil("the next page", () -> names(hits()).stream().filter(n -> n.startsWith("Place map")).count() == 5);

		List<CMapWnd> before = mapWindows();
		doubleClick(names(hits()).indexOf(names(hits()).stream().filter(n -> n.startsWith("Place map")).findFirst().get()),
				InputEvent.BUTTON1_MASK);
		waitUntil("the place's map opens", () -> MapGui.newWindow(before) != null);
		assertTrue(MapGui.newWindow(before).getTitle().startsWith("Place map"));
	}

	@Test
	@Order(5)
	void theWebPagesAreListedAndADoubleClickRunsTheBrowserCommand() throws Exception {
		Path pages = Files.createTempDirectory("pages");
		Files.writeString(pages.resolve("a.html"), "<html><title>Rain gauge</title><body>rain rain</body></html>");
		Files.writeString(pages.resolve("b.html"), "<html><title>Deserts</title><body>sand</body></html>");
		int port = freePorts()[0];
		web = WebSearchServer.start(port, pages.toFile());
		// The web search goes to this local server.
		System.setProperty("websearch.url", "http://127.0.0.1:" + port + "/search");
		browserOut = Files.createTempFile("browser", ".txt");
		Path script = Files.createTempFile("browser", ".sh");
		// The script writes its first argument to browserOut, which shows what the browser command
		// was given.
		Files.writeString(script, "#!/bin/sh\necho \"$1\" > " + browserOut + "\n");
		script.toFile().setExecutable(true);
		System.setProperty("browser.command", script.toString());

		onEdt(() -> {
			// Only the web is searched here. The map and place boxes are turned back on just below
			// for the later tests.
			gui._rp._cmapCheckBox.setSelected(false);
			gui._rp._placesCheckBox.setSelected(false);
			gui._rp._webCheckBox.setSelected(true);
			return null;
		});
		List<SearchResult> hits = search("rain");
		onEdt(() -> {
			gui._rp._cmapCheckBox.setSelected(true);
			gui._rp._placesCheckBox.setSelected(true);
			return null;
		});
		assertTrue(names(hits).contains("Rain gauge"), names(hits).toString());
		assertFalse(names(hits).contains("Deserts"));
		doubleClick(names(hits).indexOf("Rain gauge"), InputEvent.BUTTON1_MASK);
		// The command must receive a.html, the page holding rain, and browserOut is read until it
		// does.
		waitUntil("the browser command ran", () -> {
			try {
				return Files.readString(browserOut).contains("a.html");
			} catch (Exception xcp) {
				return false;
			}
		});
	}

	@Test
	@Order(6)
	void theSearchViewListsEachResourceOnceAndOpensIt() throws Exception {
		nlk.searchView.SearchControlsPanel controls = find(window("FolderBrowserWnd").getFrame().getContentPane(),
				nlk.searchView.SearchControlsPanel.class);
		nlk.searchView.SearchResultsComp results = find(window("FolderBrowserWnd").getFrame().getContentPane(),
				nlk.searchView.SearchResultsComp.class);
		JList list = find(results, JList.class);
		// Each of the four choices in the first combo box is tried, with the second combo box on
		// its first entry.
		for (int where = 0; where < 4; where++) {
			int w = where;
			onEdt(() -> {
				find(controls, JTextField.class).setText("rain");
				((JComboBox) comboAt(controls, 0)).setSelectedIndex(w);
				((JComboBox) comboAt(controls, 1)).setSelectedIndex(0);
				Gui.button(controls, "Search").doClick();
				return null;
			});
			waitUntil("hits in the view", () -> list.getModel().getSize() > 0);
			// Extra time for late hits, so that repeats arriving after the first hits are also
			// counted.
			Thread.sleep(1500);
			List<String> listed = onEdt(() -> {
				List<String> l = new ArrayList<>();
				for (int i = 0; i < list.getModel().getSize(); i++) {
					ResourceInfo ri = (ResourceInfo) list.getModel().getElementAt(i);
					// A resource is keyed by its cached server id and its resource id.
					l.add(ri.getCachedServerId() + "/" + ri.getResourceId());
				}
				return l;
			});
			assertEquals(listed.size(), listed.stream().distinct().count(), "where " + where + ": " + listed);
		}
	}

	@Test
	@Order(7)
	void theHistoryIsNewestFirstKeptInTheFileClearedAndCappedAtFifteen() throws Exception {
		// The query history is kept in queries.txt in the index time directory.
		File file = new File(CMIndex._timeDir, "queries.txt");
		search("sand");
		waitUntil("sand first in the history", () -> "sand".equals(gui._queryField.getItemAt(0)));
		assertTrue(Files.readAllLines(file.toPath()).contains("sand"));

		onEdt(() -> {
			gui.clearQueries();
			return null;
		});
		assertTrue(Files.readAllLines(file.toPath()).isEmpty());
		// Sixteen queries against a limit of fifteen: q1, the oldest, is dropped, and q16 is kept.
		for (int i = 1; i <= 16; i++) {
			int n = i;
			onEdt(() -> {
				gui.addToStoredQueries("q" + n);
				return null;
			});
		}
		List<String> kept = Files.readAllLines(file.toPath());
		assertEquals(15, kept.size());
		assertFalse(kept.contains("q1"));
		assertTrue(kept.contains("q16"));
		onEdt(() -> {
			gui.readStoredQueries();
			return null;
		});
		// After reading the history back from the file, the newest query is first.
		assertEquals("q16", onEdt(() -> gui._queryField.getItemAt(0)));
	}

	@Test
	@Order(8)
	void aLeadingWildcardIsToldAndStartsNoSearch() throws Exception {
		boolean started = onEdt(() -> {
			gui._queryField.setSelectedItem("*rain");
			// startSearch returns false when it refuses the query, here because of the leading
			// '*'.
			return gui.startSearch(true);
		});
		assertFalse(started);
		assertEquals(SearchMod.getModule().getI18N().getString("NoWildcard"), gui.whereSearchingLabel.getText());
	}

	@Test
	@Order(9)
	void aLeadingOperatorAnEditedRelatedQueryAndTheSeparatorRowAreTakenAsTyped() throws Exception {
		// The leading minus excludes Rain forest, which Map One's rain concept does not match.
		List<String> hits = names(search("-forest rain"));
		assertTrue(hits.contains("Map One") && !hits.contains("Rain forest"), hits.toString());
		// The unbalanced "[" is searched as typed, and Map One must still be found.
		assertTrue(names(search("Related to [rain")).contains("Map One"));

		onEdt(() -> {
			// Selects the separator entry of the history as the query, if the list has one.
			for (int i = 0; i < gui._queryField.getItemCount(); i++)
				if (gui._queryField.getItemAt(i) instanceof javax.swing.JSeparator)
					gui._queryField.setSelectedIndex(i);
			gui.searchButton_actionPerformed(null);
			return null;
		});
		// The search did not keep running on the separator.
		assertFalse(gui._stopButton.isEnabled());
	}

	// ---- helpers ----

	static SearchPanelGUI searchGui() {
		// Scans the showing JFrames for the one that holds a SearchPanelGUI. Returns null if none
		// does.
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && f instanceof javax.swing.JFrame) {
				SearchPanelGUI g = find(((javax.swing.JFrame) f).getContentPane(), SearchPanelGUI.class);
				if (g != null)
					return g;
			}
		return null;
	}

	/**
	 * Types the query, presses Go and gives the hits once the search is over.
	 */
	static List<SearchResult> search(String query) throws Exception {
		onEdt(() -> {
			// Clearing the status keeps the "Found:" of an earlier search from ending this wait.
			gui.whereSearchingLabel.setText("");
			gui._queryField.setSelectedItem(query);
			// as after typing it
			gui.queryField_keyTyped(new java.awt.event.KeyEvent(gui.m_textField, java.awt.event.KeyEvent.KEY_TYPED,
					System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_UNDEFINED, 'a'));
			gui.searchButton_actionPerformed(null);
			return null;
		});
		try {
			waitUntil("the search over", () -> !gui._stopButton.isEnabled()
					&& gui.whereSearchingLabel.getText().startsWith("Found:"));
		} catch (AssertionError e) {
			// The timeout message carries the status text and the stop button state.
			throw new AssertionError(e.getMessage() + ": " + gui.whereSearchingLabel.getText() + " stop "
					+ gui._stopButton.isEnabled());
		}
		return hits();
	}

	static List<SearchResult> hits() {
		// Runs directly when already on the event thread, as when called inside an onEdt block.
		// Otherwise it goes through onEdt.
		if (javax.swing.SwingUtilities.isEventDispatchThread())
			return hitsNow();
		try {
			return onEdt(() -> hitsNow());
		} catch (Exception xcp) {
			throw new AssertionError(xcp);
		}
	}

	static List<SearchResult> hitsNow() {
		List<SearchResult> l = new ArrayList<>();
		// Reads the results in model row order, which can differ from the view order when the
		// table is sorted.
		ResultTableModel m = (ResultTableModel) gui._hitsTable.getModel();
		for (int i = 0; i < m.getRowCount(); i++)
			l.add(m.getResult(i));
		return l;
	}

	static List<String> names(List<SearchResult> hits) {
		List<String> l = new ArrayList<>();
		for (SearchResult sr : hits)
			l.add(sr.getName());
		return l;
	}

	static void doubleClick(int row, int modifiers) throws Exception {
		onEdt(() -> {
			gui._hitsTable.setRowSelectionInterval(row, row);
			// The row is selected first so the handler acts on it. A release with a click count of
			// 2 at (5,5) counts as a double click.
			gui._hitsTable.dispatchEvent(new MouseEvent(gui._hitsTable, MouseEvent.MOUSE_RELEASED,
					System.currentTimeMillis(), modifiers, 5, 5, 2, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	/**
	 * Selects the row of that name in the tree of Views that shows it.
	 */
	static boolean selectInViews(Container c, String name) {
		// Depth-first search for the first showing JTree row whose last path component prints as
		// name. Returns true once that row is selected.
		for (Component k : c.getComponents()) {
			if (k instanceof JTree && k.isShowing()) {
				JTree t = (JTree) k;
				for (int r = 0; r < t.getRowCount(); r++)
					if (t.getPathForRow(r).getLastPathComponent().toString().equals(name)) {
						t.setSelectionRow(r);
						return true;
					}
			}
			if (k instanceof Container && selectInViews((Container) k, name))
				return true;
		}
		return false;
	}

	static JCheckBox box(String text) {
		List<JCheckBox> found = new ArrayList<>();
		collect(gui._rp, text, found);
		// The first check box with that text in the restrictions panel. Throws if there is none.
		return found.get(0);
	}

	static void collect(Container c, String text, List<JCheckBox> found) {
		for (Component k : c.getComponents()) {
			if (k instanceof JCheckBox && text.equals(((JCheckBox) k).getText()))
				found.add((JCheckBox) k);
			if (k instanceof Container)
				collect((Container) k, text, found);
		}
	}

	static Component comboAt(Container c, int index) {
		List<Component> combos = new ArrayList<>();
		collectCombos(c, combos);
		return combos.get(index);
	}

	static void collectCombos(Container c, List<Component> found) {
		for (Component k : c.getComponents()) {
			// Combo boxes are not searched inside, so index order follows only the top-level
			// combos in component order.
			if (k instanceof JComboBox)
				found.add(k);
			else if (k instanceof Container)
				collectCombos((Container) k, found);
		}
	}

	static IndexingDataFrame indexData() {
		for (Frame f : Frame.getFrames())
			if (f instanceof IndexingDataFrame && f.isShowing())
				return (IndexingDataFrame) f;
		return null;
	}


	static int[] freePorts() throws Exception {
		// Port 0 lets the system pick free loopback ports. Both sockets are closed on return, so
		// the ports are free to bind.
		try (ServerSocket s1 = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
				ServerSocket s2 = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			return new int[] { s1.getLocalPort(), s2.getLocalPort() };
		}
	}

	/**
	 * Stores the sample map under the name, its "Leaves" concept relabelled, with the description.
	 */
	static ResourceInfo save(PrivServer ps, ObjectId folderId, String name, String concept, String desc)
			throws Exception {
		// The sample map's first concept gets an empty background bitmap, and its second concept,
		// Leaves, takes the given label.
		ConceptMap cm = CMapComponentTest.defaultMap();
		cm.getRootConceptRef().getSelectedGraphicalRepRef().getStyleSheet()
				.put("nlk.base.graphicalconcept.background.bitmap", new ExtImageIcon(null));
		Enumeration e = cm.getConceptRefs();
		// Skips the first concept, so the second one is relabelled.
		e.nextElement();
		((Node) e.nextElement()).setLabel(concept);
		ResourceInfo ri = cm.getResourceInfoRef();
		ri.setResourceName(name);
		ri.setResourceDescription(desc);
		// The map is saved under folderId with the name and description set on its resource info.
		return ps.saveResource(folderId, ri, cm, false);
	}
}
