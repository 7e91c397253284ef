package nlk.event.code;

import core.base.Module;
import java.util.Vector;
import nlk.event.cmap.CMapEntityModifiedEvt;

/**
 * Answers a CodeTagNodesEvt; _undoEvents hold the events that undo the tagging.
 */
public class CodeNodesTaggedEvt extends CMapEntityModifiedEvt {
	/**
	 * Starts as an empty vector rather than null, so undo events can be added at once.
	 */
	public Vector _undoEvents = new Vector();

	public CodeNodesTaggedEvt() {}

	public CodeNodesTaggedEvt(Module owner) {
		super(owner);
	}
}
