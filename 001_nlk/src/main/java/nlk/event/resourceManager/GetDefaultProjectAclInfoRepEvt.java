/*
 * Returns the default access list in one field and a failure in the other; the owner constructor
 * leaves both null until the responder sets them.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ProjectAclInfo;
import nlk.exception.resio.ResioXcp;

/**
 * Answers a GetDefaultProjectAclInfoEvt with _defaultProjectAclInfo.
 */
public class GetDefaultProjectAclInfoRepEvt extends ModuleEvt {
	public ProjectAclInfo _defaultProjectAclInfo;
	public ResioXcp _exception;

	public GetDefaultProjectAclInfoRepEvt() {}

	public GetDefaultProjectAclInfoRepEvt(Module owner) {
		super(owner);
	}
}
