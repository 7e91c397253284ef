package nlk.event.cmap;

import core.base.Module;

/**
 * Asks for the entity _ge to be selected.
 */
public class CMapSelectEntityEvt extends CMapEntityEvt {
	/**
	 * Carries only the inherited _ge; no constructor sets it.
	 */
	public CMapSelectEntityEvt() {}

	public CMapSelectEntityEvt(Module owner) {
		super(owner);
	}
}
