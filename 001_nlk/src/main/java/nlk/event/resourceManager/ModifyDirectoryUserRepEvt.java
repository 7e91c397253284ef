package nlk.event.resourceManager;

import core.event.ModuleEvt;
import java.security.Principal;
import nlk.exception.resio.ResioXcp;

/**
 * Answers a ModifyDirectoryUserEvt with the changed _principal; _exception is set on failure.
 */
public class ModifyDirectoryUserRepEvt extends ModuleEvt {
	/**
	 * The principal after the change; read it only when _exception is null.
	 */
	public Principal _principal;
	public ResioXcp _exception;

	public ModifyDirectoryUserRepEvt() {}
}
