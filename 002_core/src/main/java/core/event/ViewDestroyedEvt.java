package core.event;

import core.base.CoreView;
import core.base.CoreWnd;

/**
 * Raised when a view has been destroyed.
 */
public class ViewDestroyedEvt extends ViewEvt {

	/**
	 * Leaves _viewType, _coreView and _coreWnd null.
	 */
	public ViewDestroyedEvt() {}

	public ViewDestroyedEvt(String viewType, CoreView coreView, CoreWnd coreWnd) {
		super(viewType, coreView, coreWnd);
	}
}
