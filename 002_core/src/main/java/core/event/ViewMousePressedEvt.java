/*
 * Adds no state to ViewMouseButtonEvt; the four-argument constructor hands view type, view, window
 * and AWT event upward.
 */
package core.event;

import core.base.CoreView;
import core.base.CoreWnd;

import java.awt.event.MouseEvent;

public class ViewMousePressedEvt extends ViewMouseButtonEvt {
	
	public ViewMousePressedEvt() {}
	
	public ViewMousePressedEvt(String viewType, CoreView coreView, CoreWnd coreWnd, MouseEvent me) {
		super(viewType, coreView, coreWnd, me);
	}
}
