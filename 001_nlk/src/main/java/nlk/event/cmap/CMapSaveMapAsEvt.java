package nlk.event.cmap;

import core.base.Module;

/**
 * Asks for the map of the component to be saved under a new name; answered by CMapMapSavedEvt.
 */
public class CMapSaveMapAsEvt extends CMapSaveMapEvt {
	/**
	 * Listeners that test for CMapSaveMapEvt with instanceof also match this subclass.
	 */
	public CMapSaveMapAsEvt() {}

	public CMapSaveMapAsEvt(Module owner) {
		super(owner);
	}
}
