/*
 * Same shape as the pressed event: a ViewMouseButtonEvt subclass whose constructor passes all four
 * arguments to its superclass.
 */
package core.event;

import core.base.CoreView;
import core.base.CoreWnd;

import java.awt.event.MouseEvent;

public class ViewMouseReleasedEvt extends ViewMouseButtonEvt {
        
   	public ViewMouseReleasedEvt() {}

	public ViewMouseReleasedEvt(String viewType, CoreView coreView, CoreWnd coreWnd, MouseEvent me) {
		super(viewType, coreView, coreWnd, me);
	}
}
