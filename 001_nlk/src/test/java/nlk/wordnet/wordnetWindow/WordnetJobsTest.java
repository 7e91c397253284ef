/*
 * Drives the map program's Swing interface end to end with the WordNet module added: a free port
 * is picked, the server address goes into system properties, the program starts, and the sample
 * map opens. The ordered tests share that map window and the static server. Test 1 runs before any
 * server exists, test 2 starts the server and opens the dictionary window that tests 3 and 4
 * reuse, and test 5 stops the server, so any test run alone or out of order loses its
 * preconditions. Widget access goes through onEdt, and waitUntil covers lookups that finish later.
 */
package nlk.wordnet.wordnetWindow;

import static nlk.cmap.MapGui.centre;
import static nlk.cmap.MapGui.click;
import static nlk.cmap.MapGui.key;
import static nlk.cmap.MapGui.map;
import static nlk.cmap.MapGui.node;
import static nlk.cmap.MapGui.onEdt;
import static nlk.cmap.MapGui.type;
import static nlk.cmap.MapGui.waitUntil;
import static nlk.cmap.MapGui.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import core.Gui;

import java.awt.Frame;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import nlk.base.GraphicalConcept;
import nlk.base.GraphicalNode;
import nlk.cmap.CMapWnd;
import nlk.cmap.MapGui;
import nlk.serverManager.ServerManager;
import nlk.util.CMapComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import wordnetserver.WordnetServer;

/**
 * The Dictionary and Thesaurus of a map window, on the WordNet server stand-in: first without it,
 * then with it started, then after it stops.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WordnetJobsTest {

	static final String ITEM = "Dictionary and Thesaurus ...";
	static int port;
	static WordnetServer server;
	static CMapWnd wnd;

	@BeforeAll
	static void startProgram() throws Exception {
		// Binding port 0 gets a free port, which is released at once so the server can bind it in
		// test 2.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// Set before MapGui.start so the WordNet module points at this address.
		System.setProperty("wordnet.server.host", "127.0.0.1");
		System.setProperty("wordnet.server.port", "" + port);
		// Adds the WordNet module to the modules MapGui starts.
		MapGui.more.add("nlk.wordnet.wordnetMod.WordnetMod");
		MapGui.start();
		JTree tree = MapGui.find(window("FolderBrowserWnd").getFrame().getContentPane(), JTree.class);
		onEdt(() -> {
			tree.setSelectionRow(0);
			return null;
		});
		wnd = MapGui.openSampleMap();
	}

	@AfterAll
	static void stopServer() {
		// Stops the server if test 5 did not get as far as stopping it.
		if (server != null)
			server.stop();
	}

	@Test
	@Order(1)
	void withoutTheServerMapsOpenAndTheItemsAreDisabled() throws Exception {
		// Nothing listens on the port yet, so the server list must report the server down.
		waitUntil("the server found down", () -> "down".equals(wordnetServerStatus()));
		assertFalse(toolsItem().isEnabled());
		AbstractButton item = popupItem(wnd._cmc, "Plants");
		assertFalse(item.isEnabled());
		closePopup();
	}

	@Test
	@Order(2)
	void dogsShowsDogItsSensesAndRelatedWordsAndADoubleClickLooksOneUp() throws Exception {
		server = WordnetServer.start(port);
		// Forces a status check so the items can turn on.
		ServerManager.getInstance().refreshAll();
		waitUntil("the item enabled", () -> toolsItem().isEnabled());
		// Clicks empty canvas to clear the selection, so the item opens the window with no word.
		select(null);
		MapGui.clickMenu(wnd, ITEM);
		WordnetWindow ww = wordnetWindow();
		// The window is found among the frames and must be showing with no definitions.
		waitUntil("the window empty and showing", () -> ww.isShowing() && ww._definitionsSList.getItemCount() == 0);

		lookUp(ww, "dogs");
		// dogs is looked up under its base form dog, which heads the history.
		assertEquals("dog", onEdt(() -> ww._wordHistorySList.getElementAt(0).toString()));
		List<String> sections = onEdt(() -> sections(ww._definitionsSList));
		assertTrue(sections.contains("noun") && sections.contains("verb"), sections.toString());
		assertTrue(onEdt(() -> ww._definitionsSList.getElementAt(0).toString()).contains("--"));

		onEdt(() -> {
			// Selecting the first definition fills the related-word list for that sense.
			ww._definitionsSList.setSelectedIndex(0, true);
			return null;
		});
		List<String> related = onEdt(() -> items(ww._relatedWordsSList));
		assertTrue(related.contains("canine"), related.toString());
		assertTrue(onEdt(() -> sections(ww._relatedWordsSList)).contains("Related to"));

		int canine = related.indexOf("canine");
		onEdt(() -> {
			// Selecting a related word looks it up, so canine heads both the history and the
			// definitions.
			ww._relatedWordsSList.setSelectedIndex(canine, true);
			return null;
		});
		assertEquals("canine", onEdt(() -> ww._wordHistorySList.getElementAt(0).toString()));
		assertTrue(onEdt(() -> ww._definitionsSList.getElementAt(0).toString()).contains("canine"));
	}

	@Test
	@Order(3)
	void anEmptyWordAndAnUnknownWordAreTold() throws Exception {
		WordnetWindow ww = wordnetWindow();
		lookUp(ww, "  ");
		assertEquals(WordnetWindow.EMPTY_WORD_MESSAGE, onEdt(() -> ww._definitionsSList.getElementAt(0)));
		lookUp(ww, "xqzt");
		assertEquals(WordnetWindow.WORD_DOES_NOT_EXIST_MESSAGE, onEdt(() -> ww._definitionsSList.getElementAt(0)));
	}

	@Test
	@Order(4)
	void bankInAMapOfMoneyAndLoansComesFinancialFirstAndCanBeReplacedOrAdded() throws Exception {
		CMapComponent cmc = wnd._cmc;
		// Each concept is made on empty canvas by a double-click, typing and Enter.
		addConcept(cmc, new Point(60, 380), "money");
		addConcept(cmc, new Point(200, 380), "loan");
		addConcept(cmc, new Point(340, 380), "bank");

		AbstractButton item = popupItem(cmc, "bank");
		waitUntil("the dictionary item enabled", item::isEnabled);
		Gui.click(item);
		WordnetWindow ww = wordnetWindow();
		// Waits until the first definition is a WordnetDisplayObject rather than a message, and
		// bank heads the history.
		waitUntil("bank looked up", () -> ww._definitionsSList.getItemCount() > 0
				&& ww._definitionsSList.getElementAt(0) instanceof WordnetDisplayObject
				&& "bank".equals(ww._wordHistorySList.getElementAt(0).toString()));
		assertTrue(onEdt(() -> ww._definitionsSList.getElementAt(0).toString()).contains("financial"));

		waitUntil("the lookup done", () -> ww._relatedWordsSList.getItemCount() > 0
				&& "bank".equals(ww._replaceWithWordTF.getText()));
		String word = onEdt(() -> {
			ww._relatedWordsSList.setSelectedIndex(0, false);
			// With the first related word selected, Add puts that word in the text field and adds
			// it to the map as a new, selected concept.
			ww._addButton.doClick();
			return ww._replaceWithWordTF.getText();
		});
		assertEquals(onEdt(() -> ww._relatedWordsSList.getElementAt(0).toString()), word);
		waitUntil("a new concept, selected", () -> node(cmc, word) != null
				&& cmc.isGraphicalEntitySelected(node(cmc, word)));

		waitUntil("Replace enabled", () -> ww._replaceButton.isEnabled());
		onEdt(() -> {
			ww._replaceWithWordTF.setText("depository");
			// Replace relabels the bank concept with the field's text.
			ww._replaceButton.doClick();
			return null;
		});
		waitUntil("the label replaced", () -> node(cmc, "depository") != null && node(cmc, "bank") == null);
		// The window looks the new label up on a pool thread; the next test stops the server.
		waitUntil("the new label looked up", () -> "depository".equals(ww._selectedConceptWordsJCombo.getItemAt(0)));
	}

	@Test
	@Order(5)
	void whenTheServerStopsTheWindowHidesTheLossIsToldAndTheItemsAreDisabled() throws Exception {
		WordnetWindow ww = wordnetWindow();
		onEdt(() -> {
			// Shows the dictionary window again before the server stops.
			ww.showWindow(false);
			return null;
		});
		waitUntil("the window showing", ww::isShowing);
		server.stop();
		server = null;
		// The refresh runs on its own thread because it raises a modal message that blocks until
		// OK is clicked.
		Thread check = new Thread(ServerManager.getInstance()::refreshAll);
		check.start();
		java.awt.Window msg = MapGui.dialogWith("OK");
		JOptionPane pane = MapGui.find((java.awt.Container) msg, JOptionPane.class);
		assertTrue(pane.getMessage().toString().contains("connection"));
		Gui.click(Gui.button((java.awt.Container) msg, "OK"));
		// Waits up to 30 seconds for the refresh to finish after the message closes.
		check.join(30000);
		assertFalse(onEdt(ww::isShowing));
		assertFalse(toolsItem().isEnabled());
	}

	static String wordnetServerStatus() {
		// Status of the first cached wordnetService server, or null if none is listed.
		for (java.util.Enumeration e = ServerManager.getInstance().getCachedListOfServers("wordnetService"); e
				.hasMoreElements();)
			return ((nlk.cmapSrvLoc.ServerInfo) e.nextElement()).getStatus();
		return null;
	}

	static WordnetWindow wordnetWindow() {
		// The first WordnetWindow among all frames; the test fails if there is none.
		for (Frame f : Frame.getFrames())
			if (f instanceof WordnetWindow)
				return (WordnetWindow) f;
		throw new AssertionError("no dictionary window");
	}

	static AbstractButton toolsItem() {
		try {
			// Searches every menu of the map window's menu bar for an item with the ITEM text.
			JMenuBar mb = wnd.getFrame().getJMenuBar();
			for (int i = 0; i < mb.getMenuCount(); i++) {
				AbstractButton b = Gui.button(mb.getMenu(i), ITEM);
				if (b != null)
					return b;
			}
		} catch (Exception xcp) {
			throw new AssertionError(xcp);
		}
		throw new AssertionError("no Tools item");
	}

	static void lookUp(WordnetWindow ww, String word) throws Exception {
		onEdt(() -> {
			// Sets the word and clicks Look Up on the event thread.
			ww._wordToDefineTF.setText(word);
			ww._lookUpButton.doClick();
			return null;
		});
	}

	static List<String> items(nlk.wordnet.util.StyledList list) {
		List<String> found = new ArrayList<>();
		for (int i = 0; i < list.getItemCount(); i++)
			found.add(list.getElementAt(i).toString());
		return found;
	}

	static List<String> sections(nlk.wordnet.util.StyledList list) {
		List<String> found = new ArrayList<>();
		for (int i = 0; i < list.getItemCount(); i++)
			found.add(String.valueOf(((WordnetDisplayObject) list.getElementAt(i)).getObjectSection()));
		return found;
	}

	static void select(GraphicalNode gn) throws Exception {
		// Clicks empty canvas at (5,5) first to clear the selection, then clicks the node's centre
		// if one is given.
		click(wnd._cmc, new Point(5, 5), 1, 0);
		if (gn != null)
			click(wnd._cmc, centre(wnd._cmc, gn), 1, 0);
	}

	static void addConcept(CMapComponent cmc, Point pt, String label) throws Exception {
		// A double-click on empty canvas starts a new concept; the typed label ends with Enter,
		// and the wait lasts until a concept with that label exists.
		click(cmc, pt, 2, 0);
		type(cmc, label);
		key(cmc, KeyEvent.VK_ENTER, '\n', 0);
		waitUntil("the concept " + label, () -> node(cmc, label) instanceof GraphicalConcept);
	}

	/**
	 * Right-clicks the node and gives the dictionary item of the popup that shows.
	 */
	static AbstractButton popupItem(CMapComponent cmc, String label) throws Exception {
		// Only the popup's top-level elements are searched for the item.
		JPopupMenu popup = MapGui.rightClick(cmc, centre(cmc, node(cmc, label)));
		for (MenuElement me : popup.getSubElements())
			if (me instanceof AbstractButton && ITEM.equals(((AbstractButton) me).getText()))
				return (AbstractButton) me;
		throw new AssertionError("no dictionary item in the popup");
	}

	static void closePopup() throws Exception {
		onEdt(() -> {
			// Clearing the selected menu path closes the open popup.
			MenuSelectionManager.defaultManager().clearSelectedPath();
			return null;
		});
	}
}
