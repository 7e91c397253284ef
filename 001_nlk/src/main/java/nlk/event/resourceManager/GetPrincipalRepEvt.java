package nlk.event.resourceManager;

import core.event.ModuleEvt;
import java.security.Principal;
import nlk.exception.resio.ResioXcp;

/**
 * Answers a GetPrincipalEvt with the _principal found; _exception is set on failure.
 */
public class GetPrincipalRepEvt extends ModuleEvt {
	public Principal _principal;
	public ResioXcp _exception;

	/**
	 * Only constructor: it passes no owner, and both fields start null.
	 */
	public GetPrincipalRepEvt() {}
}
