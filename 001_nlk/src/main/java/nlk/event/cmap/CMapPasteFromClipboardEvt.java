package nlk.event.cmap;

import core.base.Module;

/**
 * Asks for the clipboard to be pasted into the map.
 */
public class CMapPasteFromClipboardEvt extends CMapEvt {
	/**
	 * Carries no data; the clipboard is read by whoever handles the event.
	 */
	public CMapPasteFromClipboardEvt() {}

	public CMapPasteFromClipboardEvt(Module owner) {
		super(owner);
	}
}
