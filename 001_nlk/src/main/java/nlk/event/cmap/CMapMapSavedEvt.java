package nlk.event.cmap;

import core.base.Module;

/**
 * Answers a CMapSaveMapEvt after the save; _xcp is set on failure.
 */
public class CMapMapSavedEvt extends CMapEvt {
	/**
	 * Null when the save succeeded; check it before treating the map as saved.
	 */
	public Exception _xcp;

	public CMapMapSavedEvt() {}

	public CMapMapSavedEvt(Module owner) {
		super(owner);
	}
}
