package nlk.event.cmap;

import core.base.Module;

/**
 * Asks for the concept _ge to be added to the map.
 */
public class CMapAddConceptEvt extends CMapEntityEvt {
	/**
	 * Adds no fields; the event type alone names the request.
	 */
	public CMapAddConceptEvt() {}

	public CMapAddConceptEvt(Module owner) {
		super(owner);
	}
}
