package nlk.event.resourceManager;

import core.event.ModuleEvt;
import java.util.Enumeration;
import nlk.exception.resio.ResioXcp;

/**
 * Answers a GetPrincipalsEvt with an _enumeration of the users found.
 */
public class GetPrincipalsRepEvt extends ModuleEvt {
	/**
	 * An Enumeration has no reset, so only one reader can walk it.
	 */
	public Enumeration _enumeration;
	public ResioXcp _exception;

	public GetPrincipalsRepEvt() {}
}
