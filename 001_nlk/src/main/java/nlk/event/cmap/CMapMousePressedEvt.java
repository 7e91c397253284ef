package nlk.event.cmap;

import java.awt.event.MouseEvent;

/**
 * Raised when the mouse is pressed on a map component.
 */
public class CMapMousePressedEvt extends CMapEvt {
	/**
	 * MouseEvent.getPoint gives the press position in the coordinates of the event's source
	 * component.
	 */
	public MouseEvent _mevt;

	public CMapMousePressedEvt() {}
}
