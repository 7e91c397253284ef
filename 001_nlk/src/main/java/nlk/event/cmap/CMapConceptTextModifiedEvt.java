package nlk.event.cmap;

import java.util.Vector;

/**
 * Raised after the text of a concept has changed; _undoEvents hold the events that undo it.
 */
public class CMapConceptTextModifiedEvt extends CMapEntityTextModifiedEvt {
	/**
	 * Starts empty, never null, so undo events can be added directly.
	 */
	public Vector _undoEvents = new Vector();

	public CMapConceptTextModifiedEvt() {}
}
