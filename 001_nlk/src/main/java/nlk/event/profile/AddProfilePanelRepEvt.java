package nlk.event.profile;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Answers an AddProfilePanelEvt; _xcp is set on failure.
 */
public class AddProfilePanelRepEvt extends ModuleEvt {
	/**
	 * Declared as plain Exception, unlike the ResioXcp of the resource replies.
	 */
	public Exception _xcp;

	public AddProfilePanelRepEvt() {}

	public AddProfilePanelRepEvt(Module owner, Exception xcp) {
		super(owner);
		_xcp = xcp;
	}
}
