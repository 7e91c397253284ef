package nlk.event.basic;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Raised after the user has changed the user information in the profile.
 */
public class UserInfoChangedEvt extends ModuleEvt {
	/**
	 * Carries no fields; only the event type tells what changed.
	 */
	public UserInfoChangedEvt() {}

	public UserInfoChangedEvt(Module owner) {
		super(owner);
	}
}
