package nlk.event.cmap;

import core.base.Module;
import java.awt.Point;

/**
 * Asks for a new connection to start from the node _ge at the map point _pt.
 */
public class CMapStartNewConnectionEvt extends CMapEntityEvt {
	/**
	 * Null until set; Point is mutable, so changing it later changes the event.
	 */
	public Point _pt;

	public CMapStartNewConnectionEvt() {}

	public CMapStartNewConnectionEvt(Module owner) {
		super(owner);
	}
}
