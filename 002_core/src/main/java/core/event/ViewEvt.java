package core.event;

import core.base.CoreView;
import core.base.CoreWnd;

/**
 * Base for view events; _coreView, of type _viewType, is a view of _coreWnd.
 */
public class ViewEvt extends CoreEvt {
	public String _viewType;
	public CoreView _coreView;
	public CoreWnd _coreWnd;

	/**
	 * The fields are public; the no-argument form leaves all three null.
	 */
	public ViewEvt() {}

	public ViewEvt(String viewType, CoreView coreView, CoreWnd coreWnd) {
		_viewType = viewType;
		_coreView = coreView;
		_coreWnd = coreWnd;
	}
}
