package nlk.event.resourceManager;

import core.event.ModuleEvt;
import java.security.Principal;
import nlk.exception.resio.ResioXcp;

/**
 * Answers an AuthenticateUserEvt with the user's _principal.
 */
public class AuthenticateUserRepEvt extends ModuleEvt {
	public Principal _principal;
	public ResioXcp _exception;

	/**
	 * Only constructor: it passes no owner, and both fields start null.
	 */
	public AuthenticateUserRepEvt() {}
}
