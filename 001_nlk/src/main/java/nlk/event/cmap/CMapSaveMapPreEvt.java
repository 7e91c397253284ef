package nlk.event.cmap;

import core.base.Module;

/**
 * Raised just before the map of the component is saved.
 */
public class CMapSaveMapPreEvt extends CMapEvt {
	/**
	 * Carries no data besides the inherited map component and name.
	 */
	public CMapSaveMapPreEvt() {}

	public CMapSaveMapPreEvt(Module owner) {
		super(owner);
	}
}
