/*
 * Places one concept labelled Plants at (100,100) on a 300 by 300 map before each test, then edits
 * its label in place through the component's text-edit mode. Key presses are synthetic KEY_PRESSED
 * events handed straight to the TextEditHandler, so no window or focus is needed, and the label is
 * checked right after the keys. startTextEditNode must come first; it opens edit mode, optionally
 * with a first key, and stopTextEditNode ends it.
 */
package nlk.util.nodeTextHandlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.util.CMapComponent;

/**
 * Editing the label "Plants" of a concept in place, as the map component and its listener do.
 */
class TextEditHandlerTest {

	@BeforeEach
	void setUp() throws Exception {
		ConceptMap cm = new ConceptMap();
		GraphicalConceptMap gcm = new GraphicalConceptMap(cm);
		gcm.setCanvasWidth(300);
		gcm.setCanvasHeight(300);
		cmc = new CMapComponent(gcm);
		c = new Concept("Plants");
		gc = new GraphicalConcept(c);
		gc.setX(100);
		gc.setY(100);
		// false adds a normal entity, so the concept becomes part of cm.
		cmc.addGraphicalEntity(gc, gcm, false);
	}

	@Test
	void typingReplacesTheLabel() {
		// The starting key S replaces the whole label instead of appending, and "eeds" follows,
		// giving Seeds.
		cmc.startTextEditNode(gc, key(KeyEvent.VK_S, 'S', 0));
		for (char ch : "eeds".toCharArray())
			cmc.getTextEditHandler().keyPressed(key(KeyEvent.VK_UNDEFINED, ch, 0));
		assertEquals("Seeds", c.getLabel());
		// Returns the node whose label was edited; an edit session with no keys returns null.
		assertSame(gc, cmc.stopTextEditNode());
		assertFalse(cmc.isInTextEditMode());

		cmc.startTextEditNode(gc, null);
		assertNull(cmc.stopTextEditNode());
	}

	@Test
	void keysMoveTheCursorSelectAndDelete() {
		cmc.startTextEditNode(gc, null);
		TextEditHandler teh = cmc.getTextEditHandler();
		// Home, one right, then two shift-rights select "la" in Plants; removing it leaves "Pnts"
		// with the cursor at 1, so a second remove finds nothing selected.
		teh.keyPressed(key(KeyEvent.VK_HOME, KeyEvent.CHAR_UNDEFINED, 0));
		teh.keyPressed(key(KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED, 0));
		teh.keyPressed(key(KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED, InputEvent.SHIFT_DOWN_MASK));
		teh.keyPressed(key(KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED, InputEvent.SHIFT_DOWN_MASK));
		assertEquals("la", teh.removeSelectedText());
		assertNull(teh.removeSelectedText());
		// Backspace deletes the P before the cursor, giving "nts"; Delete then removes the n after
		// it, giving "ts".
		teh.keyPressed(key(KeyEvent.VK_BACK_SPACE, '\b', 0));
		teh.keyPressed(key(KeyEvent.VK_DELETE, (char) 127, 0));
		assertEquals("ts", c.getLabel());

		// a new line, then up to the same column of the line above
		teh.keyPressed(key(KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED, 0));
		// From the end of "ts", Enter and x give "ts\nx"; Up goes to column 1 of the line above,
		// so y lands between t and s.
		teh.keyPressed(key(KeyEvent.VK_ENTER, '\n', 0));
		teh.keyPressed(key(KeyEvent.VK_UNDEFINED, 'x', 0));
		teh.keyPressed(key(KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED, 0));
		teh.keyPressed(key(KeyEvent.VK_UNDEFINED, 'y', 0));
		assertEquals("tys\nx", c.getLabel());
	}

	@Test
	void copiesAndPastesThroughTheSystemClipboard() throws Exception {
		cmc.startTextEditNode(gc, null);
		// Copying during an edit puts the label text on the system clipboard.
		cmc.copySelectedNodes();
		assertEquals("Plants", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		cmc.getTextEditHandler().keyPressed(key(KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED, 0));
		// The pasted text goes in at the cursor, here the end of the label.
		cmc.pasteFromClipboard();
		assertEquals("PlantsPlants", c.getLabel());
	}

	private KeyEvent key(int code, char ch, int modifiers) {
		// The component is the event source, with timestamp 0.
		return new KeyEvent(cmc, KeyEvent.KEY_PRESSED, 0, modifiers, code, ch);
	}

	private CMapComponent cmc;
	private Concept c;
	private GraphicalConcept gc;
}
