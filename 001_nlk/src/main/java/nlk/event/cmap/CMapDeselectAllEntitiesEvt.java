package nlk.event.cmap;

import core.base.Module;

/**
 * Asks for every entity of the map to be deselected.
 */
public class CMapDeselectAllEntitiesEvt extends CMapEntityEvt {
	/**
	 * Needs no entity; CompareMod sets only _cmapComp before posting it.
	 */
	public CMapDeselectAllEntitiesEvt() {}

	public CMapDeselectAllEntitiesEvt(Module owner) {
		super(owner);
	}
}
