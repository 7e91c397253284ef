/*
 * Adds no state to ViewMouseMotionEvt; its constructor forwards view type, view, window and mouse
 * event unchanged.
 */
package core.event;

import core.base.CoreView;
import core.base.CoreWnd;

import java.awt.event.MouseEvent;

public class ViewMouseMovedEvt extends ViewMouseMotionEvt { 
	
	public ViewMouseMovedEvt() {}
	
	public ViewMouseMovedEvt(String viewType, CoreView coreView, CoreWnd coreWnd, MouseEvent me) {
		super(viewType, coreView, coreWnd, me);
	}
}
