package nlk.event.cmap;

import core.base.Module;

/**
 * Asks for the entity _ge to be deleted from the map.
 */
public class CMapDeleteEntityEvt extends CMapEntityEvt {
	/**
	 * Adds no fields; the event type alone names the request.
	 */
	public CMapDeleteEntityEvt() {}

	public CMapDeleteEntityEvt(Module owner) {
		super(owner);
	}
}
