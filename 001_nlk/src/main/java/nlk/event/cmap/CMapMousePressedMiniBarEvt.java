package nlk.event.cmap;

import java.awt.event.MouseEvent;

/**
 * Raised when the mouse is pressed on the mini bar of the node _ge.
 */
public class CMapMousePressedMiniBarEvt extends CMapEntityEvt {
	/**
	 * Unlike CMapMousePressedEvt, this also names the node through the inherited _ge.
	 */
	public MouseEvent _mevt;

	public CMapMousePressedMiniBarEvt() {}
}
