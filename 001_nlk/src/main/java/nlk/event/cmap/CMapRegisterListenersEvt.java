package nlk.event.cmap;

import core.base.Module;

/**
 * Asks for the mouse, key and drop listeners to be attached to a new map component.
 */
public class CMapRegisterListenersEvt extends CMapEvt {
	/**
	 * Carries no data; the target component is the inherited _cmapComp.
	 */
	public CMapRegisterListenersEvt() {}

	public CMapRegisterListenersEvt(Module owner) {
		super(owner);
	}
}
