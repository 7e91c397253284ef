package nlk.event.cmap;

import core.base.Module;

/**
 * Asks for the direction of the connection or linking phrase _ge to be reversed.
 */
public class CMapReverseConnectionDirectionEvt extends CMapEntityEvt {
	/**
	 * Starts false unless the poster sets it.
	 */
	public boolean _bRepaintRequested;

	public CMapReverseConnectionDirectionEvt() {}

	public CMapReverseConnectionDirectionEvt(Module owner) {
		super(owner);
	}
}
