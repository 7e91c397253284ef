package nlk.event.cmap;

import core.base.Module;

/**
 * Asks for the selected entities of the map to be deleted.
 */
public class CMapDeleteSelectedEntitiesEvt extends CMapEvt {
	/**
	 * Adds no fields; the event type alone names the request.
	 */
	public CMapDeleteSelectedEntitiesEvt() {}

	public CMapDeleteSelectedEntitiesEvt(Module owner) {
		super(owner);
	}
}
