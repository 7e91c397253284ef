package core.event;

import core.base.CoreView;
import core.base.CoreWnd;

/**
 * Raised when a view has been deactivated.
 */
public class ViewDeactivatedEvt extends ViewEvt {

	/**
	 * Leaves _viewType, _coreView and _coreWnd null.
	 */
	public ViewDeactivatedEvt() {}

	public ViewDeactivatedEvt(String viewType, CoreView coreView, CoreWnd coreWnd) {
		super(viewType, coreView, coreWnd);
	}
}
