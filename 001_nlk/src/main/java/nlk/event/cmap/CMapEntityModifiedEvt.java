package nlk.event.cmap;

import core.base.Module;

/**
 * Base for the events raised after an entity of a map has been modified.
 */
public class CMapEntityModifiedEvt extends CMapDSChangedEvt {
	public CMapEntityModifiedEvt() {}

	public CMapEntityModifiedEvt(Module owner) {
		// Passes false to the CMapDSChangedEvt constructor for every modification event built with
		// an owner.
		super(owner, false);
	}
}
