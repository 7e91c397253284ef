package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.exception.resio.ResioXcp;

/**
 * Answers a SetProjectAclInfoEvt; _exception is set on failure.
 */
public class SetProjectAclInfoRepEvt extends ModuleEvt {
	/**
	 * The only answer field: null means the permissions were set.
	 */
	public ResioXcp _exception;

	public SetProjectAclInfoRepEvt() {}

	public SetProjectAclInfoRepEvt(Module owner) {
		super(owner);
	}
}
