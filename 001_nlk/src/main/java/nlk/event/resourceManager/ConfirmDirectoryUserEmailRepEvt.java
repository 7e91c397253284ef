package nlk.event.resourceManager;

import core.event.ModuleEvt;
import nlk.exception.resio.ResioXcp;

/**
 * Answers a ConfirmDirectoryUserEmailEvt; _exception is set on failure.
 */
public class ConfirmDirectoryUserEmailRepEvt extends ModuleEvt {
	public ResioXcp _exception;

	/**
	 * Only constructor: it passes no owner, and _exception starts null.
	 */
	public ConfirmDirectoryUserEmailRepEvt() {}
}
