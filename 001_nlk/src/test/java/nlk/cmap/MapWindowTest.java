/*
 * Drives the running program through its windows as a user would and then checks the ConceptMap
 * behind each window's CMapComponent rather than the screen. The helpers of MapGui do the clicks,
 * keys, drags and waits. startProgram runs once before all tests: it starts the program and
 * selects the top row of the folder tree, which sets the folder a new map opens in. Each test
 * opens its own copy of the sample map, or its own saved map. All tests share the one running
 * program and its store.
 */
package nlk.cmap;

import static nlk.cmap.MapGui.*;
import static org.junit.jupiter.api.Assertions.*;

import core.Gui;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.JTree;

import nlk.base.ConceptMap;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.Proposition;
import nlk.base.ResourceInfo;
import nlk.event.cmap.CMapConceptSelectedEvt;
import nlk.event.cmap.CMapDeselectEntityEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeselectedEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.util.CMapComponent;
import nlk.util.FolderFetcher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The map window jobs, from the program's start: the sample map, editing with mouse and keys,
 * saving and reopening, propositions, Find in Views and print preview.
 */
class MapWindowTest {

	@BeforeAll
	static void startProgram() throws Exception {
		// start must run before any window lookup. The tree row is then selected on the event
		// dispatch thread, where Swing components are meant to be changed.
		start();
		JTree tree = find(window("FolderBrowserWnd").getFrame().getContentPane(), JTree.class);
		// onEdt is used with value-returning tasks elsewhere, so this setter-only task returns
		// null.
		onEdt(() -> { tree.setSelectionRow(0); return null; });
	}

	@Test
	void sampleMapOpensInTheSelectedFolder() throws Exception {
		GetSelectedViewNodeRepEvt sel = selectedViewNode();
		// For a folder row, the row's resource id is the folder itself. For any other row, the
		// folder is the one holding it.
		ObjectId folder = sel._isFolder ? sel._resourceId : sel._folderId;

		CMapWnd w = openSampleMap();

		// The sample map has a fixed title and content: the concept Plants among others, and
		// exactly one linking phrase, Have.
		assertEquals("Plants", w.getTitle());
		ConceptMap cm = map(w._cmc);
		// The cached project id is the folder the map belongs to. It must equal the folder that
		// was selected when the map opened.
		assertEquals(folder, cm.getResourceInfoRef().getCachedProjectId());
		assertTrue(labels(cm.getConceptRefs()).containsAll(List.of("Plants", "wwwww", "WgWyWg")));
		assertEquals(List.of("Have"), labels(cm.getLinkingPhraseRefs()));
	}

	@Test
	void editWithMouseAndKeys() throws Exception {
		CMapComponent cmc = openSampleMap()._cmc;
		ConceptMap cm = map(cmc);
		// The count is taken before the edit, so the later check is a difference of one, whatever
		// the sample holds.
		int nConcepts = cm.getNumConcepts();

		// a double-click on the background makes a concept whose label is typed at once
		click(cmc, new Point(100, 420), 2, 0);
		type(cmc, "Sun");
		key(cmc, KeyEvent.VK_ENTER, '\n', 0);
		waitUntil("the concept Sun", () -> node(cmc, "Sun") != null);
		assertEquals(nConcepts + 1, cm.getNumConcepts());

		// a drag out of the mini bar of the selected concept links it to Plants through a phrase
		GraphicalNode sun = node(cmc, "Sun");
		// The mini bar sits above the node: horizontally at the node's centre, vertically 7 pixels
		// above its top edge. For example, bounds starting at y 200 give y 193. The bounds are
		// read on the event thread.
		Point bar = new Point(centre(cmc, sun).x, onEdt(() -> sun.getBounds(cmc.getDrawingContext()).y) - 7);
		// Waiting until this point reports LINK_CREATION makes sure the bar is drawn before the
		// drag starts. A drag that began elsewhere would move or select instead of linking.
		waitUntil("the mini bar", () -> CMapComponent.LINK_CREATION.equals(cmc.isPtInMiniBar(bar)));
		drag(cmc, bar, centre(cmc, node(cmc, "Plants")));
		// Have plus the one phrase made by dragging from Sun's bar onto Plants.
		assertEquals(2, cm.getNumLinkingPhrases());
		LinkingPhrase lp = (LinkingPhrase)linkingPhraseOtherThan(cm, "Have");
		assertSame(sun.getNodeRef(), firstNodeInto(lp));
		// The new phrase's first outgoing connection must end at Plants. Null stands in when there
		// is no connection, so the assertion fails rather than throwing.
		assertEquals("Plants", lp.getOutgoingConnectionRefs().hasMoreElements() ? ((nlk.base.Connection)lp.getOutgoingConnectionRefs().nextElement()).getSecondNodeRef().getLabel() : null);

		// a double-click on a node edits its label
		click(cmc, centre(cmc, (GraphicalNode)lp.getSelectedGraphicalRepRef()), 2, 0);
		type(cmc, "feeds");
		key(cmc, KeyEvent.VK_ENTER, '\n', 0);
		assertEquals("feeds", lp.getLabel());

		// a drag moves the node
		Point before = centre(cmc, sun);
		drag(cmc, before, new Point(before.x + 30, before.y - 20));
		// The centre moves by exactly the drag offset: 30 to the right and 20 up.
		assertEquals(new Point(before.x + 30, before.y - 20), centre(cmc, sun));

		// a rubber band from the background selects what it crosses
		drag(cmc, new Point(340, 2), new Point(480, 150));
		List<String> selected = labelsOfSelection(cmc);
		// containsAll is used rather than equals, since the band may also catch other nodes. The
		// selection is printed on failure.
		assertTrue(selected.containsAll(List.of("wwwww", "WWWWW", "ggygg", "WgWyWg")), selected.toString());
		assertFalse(selected.contains("Plants"));

		// copy and paste
		ctrl(cmc, KeyEvent.VK_C);
		ctrl(cmc, KeyEvent.VK_V);
		// Pasting the copied selection adds a second concept for each copied label, so wwwww now
		// appears twice.
		assertEquals(2, Collections.frequency(labels(cm.getConceptRefs()), "wwwww"));

		// Delete removes the selected node with its connections
		click(cmc, centre(cmc, sun), 1, 0);
		key(cmc, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED, 0);
		assertNull(node(cmc, "Sun"));
		// Sun's connection into the phrase goes with it, leaving the phrase with no incoming
		// connection.
		assertFalse(lp.getIncomingConnectionRefs().hasMoreElements());
	}

	@Test
	void saveAsCloseWithPromptAndReopen() throws Exception {
		CMapWnd w = openSampleMap();
		CMapComponent cmc = w._cmc;
		// The folder is taken before saving so the reopened map can be checked to still belong to
		// it.
		ObjectId folder = map(cmc).getResourceInfoRef().getCachedProjectId();

		clickMenu(w, "Save As...");
		Window dlg = dialogWith("Save");
		JTextField name = find(dlg, JTextField.class);
		onEdt(() -> { name.setText("Saved Map"); return null; });
		// The window title switches to the new name once the save has gone through, and that is
		// what the wait watches.
		Gui.click(Gui.button(dlg, "Save"));
		waitUntil("the map is saved", () -> "Saved Map".equals(w.getTitle()));

		// addConcept returns only after the map counts as modified, so the Close below is sure to
		// prompt.
		addConcept(cmc, new Point(60, 300), "Rain");
		clickMenu(w, "Close");
		// The prompt is recognised by its Don't Save button. Its Save stores the map, and the test
		// then only waits for the window to close.
		Gui.click(Gui.button(dialogWith("Don't Save"), "Save"));
		waitUntil("the window is closed", w::isClosed);

		// The component keeps its map after the window closes. The map's resource info supplies
		// the ids used to reopen it.
		ResourceInfo ri = map(cmc).getResourceInfoRef();
		assertEquals(folder, ri.getCachedProjectId());
		// A snapshot of the open map windows. The one that is new after openResource is the
		// reopened map.
		List<CMapWnd> open = mapWindows();
		FolderFetcher.openResource("Saved Map", ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(), null, false, core, core.getModule("nlk.cmap.CMapEditMod"));
		CMapWnd w2 = mapWindows().stream().filter(x -> !open.contains(x)).findFirst().get();
		assertEquals("Saved Map", w2.getTitle());
		// Finding Rain shows that the change made after Save As was stored by the close prompt.
		assertTrue(labels(map(w2._cmc).getConceptRefs()).containsAll(List.of("Plants", "Rain")));
	}

	@Test
	void cancellingSaveAsLeavesTheMapAsItWas() throws Exception {
		CMapWnd w = openSampleMap();
		ResourceInfo ri = map(w._cmc).getResourceInfoRef();
		clickMenu(w, "Save As...");
		Window dlg = dialogWith("Save");
		Gui.click(Gui.button(dlg, "Cancel"));
		// isDisplayable turns false only once the dialog is disposed, not merely hidden.
		waitUntil("the dialog is closed", () -> !dlg.isDisplayable());
		// A fixed pause gives any late action of the cancelled dialog time to run before the map
		// is checked to be unchanged.
		Thread.sleep(500);
		assertEquals("Plants", w.getTitle());
		// assertSame demands the very same ResourceInfo object, not one replaced by a save.
		assertSame(ri, map(w._cmc).getResourceInfoRef());
	}

	/**
	 * Makes a concept by a double-click and typing, and waits until the map counts as modified
	 * and its edit lock is asked for.
	 */
	static void addConcept(CMapComponent cmc, Point pt, String label) throws Exception {
		click(cmc, pt, 2, 0);
		type(cmc, label);
		key(cmc, KeyEvent.VK_ENTER, '\n', 0);
		waitUntil("the map is modified", () -> {
			ResourceInfo ri = map(cmc).getResourceInfoRef();
			// Modified means MAP_MODIFIED is 1, together with one of these: the map was never
			// saved (SAVED_ONCE is 0), or an edit lock token has been requested or granted.
			return Integer.valueOf(1).equals(ri.getTrans("MAP_MODIFIED")) && (Integer.valueOf(0).equals(ri.getTrans("SAVED_ONCE"))
				|| ri.getTrans("CMVM_REQUESTED_LOCK_TOKEN") != null || ri.getTrans("CMVM_LOCK_TOKEN") != null);
		});
	}

	@Test
	void closingDiscardsOrKeepsAsChosen() throws Exception {
		CMapWnd w = openSampleMap();
		addConcept(w._cmc, new Point(60, 300), "Rain");

		clickMenu(w, "Close");
		// Cancel in the prompt must leave the window open. The pause gives a close, had one
		// started, time to finish.
		Gui.click(Gui.button(dialogWith("Don't Save"), "Cancel"));
		Thread.sleep(500);
		assertFalse(w.isClosed());

		// Save of this new map asks where; cancelling that ends the prompt and keeps the window
		clickMenu(w, "Close");
		Gui.click(Gui.button(dialogWith("Don't Save"), "Save"));
		// The where-to-save dialog is told apart from the prompt by having a Cancel button but no
		// Don't Save button.
		Gui.click(Gui.button(Gui.waitForWindow(d -> d instanceof java.awt.Dialog
				&& Gui.button((java.awt.Container)d, "Don't Save") == null && Gui.button((java.awt.Container)d, "Cancel") != null), "Cancel"));
		// The prompt runs on a thread of type CMapViewerMod.HNDLCMapChangedDLG. Once no live
		// thread is of that type, the prompt has ended.
		waitUntil("the prompt ends", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t instanceof CMapViewerMod.HNDLCMapChangedDLG));
		assertFalse(w.isClosed());

		clickMenu(w, "Close");
		// Don't Save closes the window and drops the added concept.
		Gui.click(Gui.button(dialogWith("Don't Save"), "Don't Save"));
		waitUntil("the window is closed", w::isClosed);
	}

	@Test
	void propositionsFollowConnections() throws Exception {
		CMapComponent cmc = openSampleMap()._cmc;
		ConceptMap cm = map(cmc);
		GraphicalNode from = node(cmc, "Plants");
		// Plants is selected first so that its mini bar is drawn.
		click(cmc, centre(cmc, from), 1, 0);
		Point bar = new Point(centre(cmc, from).x, onEdt(() -> from.getBounds(cmc.getDrawingContext()).y) - 7);
		waitUntil("the mini bar", () -> CMapComponent.LINK_CREATION.equals(cmc.isPtInMiniBar(bar)));
		drag(cmc, bar, centre(cmc, node(cmc, "wwwww")));

		List<Proposition> props = Collections.list(cm.getPropositionRefs());
		assertEquals(1, props.size());
		// The proposition lists its nodes in order: the start concept, then the new phrase under
		// its default label ????, then the end concept.
		assertEquals(List.of("Plants", "????", "wwwww"), labelsOf(props.get(0).getNodes()));

		click(cmc, centre(cmc, node(cmc, "wwwww")), 1, 0);
		key(cmc, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED, 0);
		// Deleting the end concept removes the only proposition.
		assertFalse(cm.getPropositionRefs().hasMoreElements());
	}

	@Test
	void saveOfANewMapAsksWhereThenFindInViewsShowsItsFolder() throws Exception {
		CMapWnd w = openSampleMap();
		clickMenu(w, "Save");
		Window dlg = dialogWith("Save");
		JTextField name = find(dlg, JTextField.class);
		onEdt(() -> { name.setText("First Save"); return null; });
		Gui.click(Gui.button(dlg, "Save"));
		waitUntil("the map is saved", () -> "First Save".equals(w.getTitle()));
		ResourceInfo ri = map(w._cmc).getResourceInfoRef();
		clickMenu(w, "Close");
		waitUntil("the window is closed", w::isClosed);

		List<CMapWnd> open = mapWindows();
		FolderFetcher.openResource(ri.getResourceName(), ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(), null, false, core, core.getModule("nlk.cmap.CMapEditMod"));
		CMapWnd w2 = mapWindows().stream().filter(x -> !open.contains(x)).findFirst().get();
		clickMenu(w2, "Find in Views");
		waitUntil("the map is shown in the Views window", () -> {
			try { return ri.getResourceId().equals(selectedViewNode()._resourceId); } catch (Exception x) { return false; }
		});
	}

	@Test
	void printPreviewOpensWithTheMap() throws Exception {
		CMapWnd w = openSampleMap();
		clickMenu(w, "Print Preview...");
		Window dlg = Gui.waitForWindow(x -> x instanceof CMapPrintPreviewDLG);
		assertEquals("Plants", ((CMapPrintPreviewDLG)dlg).getTitle());
		// The preview dialog must hold a preview pane, which shows it was built with the map.
		assertNotNull(find((CMapPrintPreviewDLG)dlg, CMapPrintPreviewDLG.CMapPrintPreviewPane.class));
		Gui.click(Gui.button((CMapPrintPreviewDLG)dlg, "Cancel"));
		waitUntil("the preview is closed", () -> !dlg.isDisplayable());
	}

	@Test
	void dragsEndingOnTheBackgroundOrOnAPhraseMakeNoExtraPhrase() throws Exception {
		CMapComponent cmc = openSampleMap()._cmc;
		ConceptMap cm = map(cmc);

		// from a concept onto the background: a new concept, linked through a new phrase
		GraphicalNode plants = node(cmc, "Plants");
		click(cmc, centre(cmc, plants), 1, 0);
		Point bar = new Point(centre(cmc, plants).x, onEdt(() -> plants.getBounds(cmc.getDrawingContext()).y) - 7);
		waitUntil("the mini bar", () -> CMapComponent.LINK_CREATION.equals(cmc.isPtInMiniBar(bar)));
		// Ending on empty background at (150,460) makes a new concept there as well as the phrase,
		// so the phrase count becomes two.
		drag(cmc, bar, new Point(150, 460));
		assertEquals(2, cm.getNumLinkingPhrases());
		Node lp = linkingPhraseOtherThan(cm, "Have");
		Node made = ((nlk.base.Connection)lp.getOutgoingConnectionRefs().nextElement()).getSecondNodeRef();
		assertEquals("????", made.getLabel());

		// from a phrase onto a concept: a direct connection
		GraphicalNode have = node(cmc, "Have");
		click(cmc, centre(cmc, have), 1, 0);
		Point bar2 = new Point(centre(cmc, have).x, onEdt(() -> have.getBounds(cmc.getDrawingContext()).y) - 7);
		waitUntil("the mini bar", () -> CMapComponent.LINK_CREATION.equals(cmc.isPtInMiniBar(bar2)));
		drag(cmc, bar2, centre(cmc, node(cmc, "ggygg")));
		assertEquals(2, cm.getNumLinkingPhrases());
		List<String> targets = new Vector<>();
		for (Object c : Collections.list(have.getNodeRef().getOutgoingConnectionRefs()))
			targets.add(((nlk.base.Connection)c).getSecondNodeRef().getLabel());
		assertTrue(targets.contains("ggygg"));

		// back onto the node it started from: nothing
		int nConnections = Collections.list(cm.getConnectionRefs()).size();
		waitUntil("the mini bar", () -> CMapComponent.LINK_CREATION.equals(cmc.isPtInMiniBar(bar2)));
		drag(cmc, bar2, centre(cmc, have));
		assertEquals(nConnections, Collections.list(cm.getConnectionRefs()).size());
	}

	@Test
	void selectionChangesAndLabelEditsAreAnnounced() throws Exception {
		CMapComponent cmc = openSampleMap()._cmc;
		Recorder rec = new Recorder();
		// rec is registered once for each of the four event types sent by the edit module, to be
		// called through its record method.
		for (Object proto : new Object[] {new CMapConceptSelectedEvt(), new CMapVectorOfEntitiesDeselectedEvt(), new CMapDeselectEntityEvt(), new CMapEntityTextModifiedEvt()})
			core.registerForModuleEvt(core.getModule("nlk.cmap.CMapEditMod"), (core.event.ModuleEvt)proto, rec, "record", 5);

		GraphicalNode plants = node(cmc, "Plants");
		click(cmc, centre(cmc, plants), 1, 0);
		assertTrue(rec.has(CMapConceptSelectedEvt.class, plants));

		// A click on empty background clears the selection. That yields a vector-deselected event,
		// which is checked for any entity, and a deselect event for Plants.
		click(cmc, new Point(100, 420), 1, 0);
		assertTrue(rec.has(CMapVectorOfEntitiesDeselectedEvt.class, null));
		assertTrue(rec.has(CMapDeselectEntityEvt.class, plants));

		// typing on the one selected node edits its label
		click(cmc, centre(cmc, plants), 1, 0);
		type(cmc, "Trees");
		key(cmc, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED, 0);
		assertEquals("Trees", plants.getNodeLabel());
		assertTrue(rec.has(CMapEntityTextModifiedEvt.class, plants));
	}

	/**
	 * Collects every event the core hands to record, in arrival order, in a Vector whose methods
	 * are synchronised.
	 */
	public static class Recorder {
		public final Vector<Object> events = new Vector<>();

		public void record(Object e) {
			events.add(e);
		}

		boolean has(Class<?> type, Object ge) {
			// An event matches when it has the given type and, if ge is not null, carries that
			// same graphical entity. Entity events hold it in CMapEntityEvt._ge, and the rest are
			// read through CMapDSChangedEvt._ge.
			return events.stream().anyMatch(e -> type.isInstance(e)
				&& (ge == null || ge == (e instanceof nlk.event.cmap.CMapEntityEvt ? ((nlk.event.cmap.CMapEntityEvt)e)._ge : ((nlk.event.cmap.CMapDSChangedEvt)e)._ge)));
		}
	}

	/**
	 * Returns the first linking phrase whose label differs from label, or null when there is none.
	 */
	static Node linkingPhraseOtherThan(ConceptMap cm, String label) {
		for (Object o : Collections.list(cm.getLinkingPhraseRefs()))
			if (!label.equals(((Node)o).getLabel())) return (Node)o;
		return null;
	}

	static Node firstNodeInto(Node n) {
		// Takes the start node of the first incoming connection, so n must have at least one.
		return ((nlk.base.Connection)n.getIncomingConnectionRefs().nextElement()).getFirstNodeRef();
	}

	static List<String> labelsOf(Node[] nodes) {
		return java.util.Arrays.stream(nodes).map(Node::getLabel).collect(java.util.stream.Collectors.toList());
	}

	/**
	 * Reads the selection on the event thread, keeping the labels of nodes only and skipping
	 * connections.
	 */
	static List<String> labelsOfSelection(CMapComponent cmc) throws Exception {
		return onEdt(() -> {
			List<String> l = new Vector<>();
			for (Object o : Collections.list(cmc.getSelectedGraphicalEntitys()))
				if (o instanceof GraphicalNode) l.add(((GraphicalNode)o).getNodeLabel());
			return l;
		});
	}
}
