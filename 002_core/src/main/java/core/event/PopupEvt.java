package core.event;

import core.base.CorePopup;

/**
 * Base for popup events; _corePopup is the popup the event concerns.
 */
public class PopupEvt extends CoreEvt {
	public CorePopup _corePopup;

	/**
	 * The field is public and stays null until set directly.
	 */
	public PopupEvt() {}

	public PopupEvt(CorePopup corePopup) {
		_corePopup = corePopup;
	}
}
