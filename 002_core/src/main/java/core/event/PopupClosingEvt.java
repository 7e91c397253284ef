package core.event;

import core.base.CorePopup;

/**
 * Raised when a popup is closing.
 */
public class PopupClosingEvt extends PopupEvt {

	/**
	 * The no-argument form leaves _corePopup null.
	 */
	public PopupClosingEvt() {}

	public PopupClosingEvt(CorePopup corePopup) {
		super(corePopup);
	}
}
