package nlk.event.cmap;

import core.base.Module;

/**
 * Asks for the concept _ge to be selected.
 */
public class CMapSelectConceptEvt extends CMapSelectEntityEvt {
	/**
	 * Listeners that test for CMapSelectEntityEvt with instanceof also match this subclass.
	 */
	public CMapSelectConceptEvt() {}

	public CMapSelectConceptEvt(Module owner) {
		super(owner);
	}
}
