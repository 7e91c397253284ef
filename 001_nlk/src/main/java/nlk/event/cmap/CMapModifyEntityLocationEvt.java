package nlk.event.cmap;

import core.base.Module;

/**
 * Asks for the entity _ge to be moved to _x, _y.
 */
public class CMapModifyEntityLocationEvt extends CMapEntityEvt {
	/**
	 * Both default to 0 when the poster leaves them unset.
	 */
	public int _x;
	public int _y;

	public CMapModifyEntityLocationEvt() {}

	public CMapModifyEntityLocationEvt(Module owner) {
		super(owner);
	}
}
