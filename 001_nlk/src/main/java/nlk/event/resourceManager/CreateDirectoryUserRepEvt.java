package nlk.event.resourceManager;

import core.event.ModuleEvt;
import java.security.Principal;
import nlk.exception.resio.ResioXcp;

/**
 * Answers a CreateDirectoryUserEvt with the _principal of the new user.
 */
public class CreateDirectoryUserRepEvt extends ModuleEvt {
	public Principal _principal;
	public ResioXcp _exception;

	/**
	 * Only constructor: it passes no owner, and both fields start null.
	 */
	public CreateDirectoryUserRepEvt() {}
}
