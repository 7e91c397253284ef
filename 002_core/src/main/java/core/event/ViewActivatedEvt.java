package core.event;

import core.base.CoreView;
import core.base.CoreWnd;

/**
 * Raised when a view has been activated.
 */
public class ViewActivatedEvt extends ViewEvt {

	/**
	 * Leaves _viewType, _coreView and _coreWnd null.
	 */
	public ViewActivatedEvt() {}

	public ViewActivatedEvt(String viewType, CoreView coreView, CoreWnd coreWnd) {
		super(viewType, coreView, coreWnd);
	}
}
