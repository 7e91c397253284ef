package nlk.event.cmap;

import core.base.Module;
import nlk.util.CMapComponent;

/**
 * Asks for the view of a map component to be centered on the map point _x, _y.
 */
public class CMapCenterViewPortEvt extends CMapEvt {
	public int _x;
	public int _y;

	public CMapCenterViewPortEvt() {}

	/**
	 * _cmapComp is inherited; the no-argument form leaves it and the point unset.
	 */
	public CMapCenterViewPortEvt(Module owner, CMapComponent cmapComp, int x, int y) {
		super(owner);
		_cmapComp = cmapComp;
		_x = x;
		_y = y;
	}
}
