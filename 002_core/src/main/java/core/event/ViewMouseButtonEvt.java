package core.event;

import core.base.CoreView;
import core.base.CoreWnd;

import java.awt.event.MouseEvent;

/**
 * Base for mouse button events in a view; _mouseEvt is the Swing event.
 */
public class ViewMouseButtonEvt extends ViewEvt {
	public MouseEvent _mouseEvt;

	/**
	 * Leaves _mouseEvt and the three view fields null until set directly.
	 */
	public ViewMouseButtonEvt() {}

	public ViewMouseButtonEvt(String viewType, CoreView coreView, CoreWnd coreWnd, MouseEvent me) {
		super(viewType, coreView, coreWnd);
		_mouseEvt = me;
	}
}
