package core.event;

import core.base.CoreView;
import core.base.CoreWnd;

import java.awt.event.MouseEvent;

/**
 * Base for mouse motion events in a view; _mouseEvt is the Swing event.
 */
public class ViewMouseMotionEvt extends ViewEvt {
	public MouseEvent _mouseEvt;

	/**
	 * Leaves _mouseEvt and the three view fields null until set directly.
	 */
	public ViewMouseMotionEvt() {}

	public ViewMouseMotionEvt(String viewType, CoreView coreView, CoreWnd coreWnd, MouseEvent me) {
		super(viewType, coreView, coreWnd);
		_mouseEvt = me;
	}
}
