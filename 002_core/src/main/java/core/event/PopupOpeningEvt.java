package core.event;

import core.base.CorePopup;

/**
 * Raised when a popup is about to open.
 */
public class PopupOpeningEvt extends PopupEvt {

	/**
	 * The no-argument form leaves _corePopup null.
	 */
	public PopupOpeningEvt() {}

	public PopupOpeningEvt(CorePopup corePopup) {
		super(corePopup);
	}
}
