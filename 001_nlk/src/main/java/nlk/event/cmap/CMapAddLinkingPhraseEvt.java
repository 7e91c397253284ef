package nlk.event.cmap;

import core.base.Module;

/**
 * Asks for the linking phrase _ge to be added to the map.
 */
public class CMapAddLinkingPhraseEvt extends CMapEntityEvt {
	/**
	 * Adds no fields; the event type alone names the request.
	 */
	public CMapAddLinkingPhraseEvt() {}

	public CMapAddLinkingPhraseEvt(Module owner) {
		super(owner);
	}
}
