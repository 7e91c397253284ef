package nlk.event.cmap;

import core.base.Module;

/**
 * Asks for every entity of the map to be repainted.
 */
public class CMapRepaintAllEntitiesEvt extends CMapEvt {
	/**
	 * Carries no data; the scope is every entity of the map.
	 */
	public CMapRepaintAllEntitiesEvt() {}

	public CMapRepaintAllEntitiesEvt(Module owner) {
		super(owner);
	}
}
