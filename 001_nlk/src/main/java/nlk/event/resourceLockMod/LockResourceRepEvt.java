package nlk.event.resourceLockMod;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.LockToken;

/**
 * Answers a LockResourceEvt with the granted _lockToken; _exception is set on failure.
 */
public class LockResourceRepEvt extends ModuleEvt {
	public LockToken _lockToken;
	public ResioXcp _exception;

	public LockResourceRepEvt() {}

	/**
	 * Sets only the owner; _lockToken and _exception stay null until assigned.
	 */
	public LockResourceRepEvt(Module owner) {
		super(owner);
	}
}
