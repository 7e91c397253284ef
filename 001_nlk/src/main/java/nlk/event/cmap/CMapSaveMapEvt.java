package nlk.event.cmap;

import core.base.Module;

/**
 * Asks for the map of the component to be saved; answered by CMapMapSavedEvt.
 */
public class CMapSaveMapEvt extends CMapEvt {
	/**
	 * Starts false; this class itself never reads it.
	 */
	public boolean _bBackground;

	public CMapSaveMapEvt() {}

	public CMapSaveMapEvt(Module owner) {
		super(owner);
	}
}
