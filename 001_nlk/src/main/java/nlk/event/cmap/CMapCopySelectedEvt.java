package nlk.event.cmap;

import core.base.Module;

/**
 * Asks for the selected entities of the map to be copied to the clipboard.
 */
public class CMapCopySelectedEvt extends CMapEvt {
	/**
	 * Adds no fields; the event type alone names the request.
	 */
	public CMapCopySelectedEvt() {}

	public CMapCopySelectedEvt(Module owner) {
		super(owner);
	}
}
