package core.event;

import core.base.CoreView;
import core.base.CoreWnd;

/**
 * Raised when a view has been created.
 */
public class ViewCreatedEvt extends ViewEvt {

	/**
	 * Leaves _viewType, _coreView and _coreWnd null.
	 */
	public ViewCreatedEvt() {}

	public ViewCreatedEvt(String viewType, CoreView coreView, CoreWnd coreWnd) {
		super(viewType, coreView, coreWnd);
	}
}
