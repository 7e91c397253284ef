package nlk.event.cmap;

import core.base.Module;

/**
 * Asks for the connection _ge to be added to the map.
 */
public class CMapAddConnectionEvt extends CMapEntityEvt {
	/**
	 * Adds no fields; the event type alone names the request.
	 */
	public CMapAddConnectionEvt() {}

	public CMapAddConnectionEvt(Module owner) {
		super(owner);
	}
}
