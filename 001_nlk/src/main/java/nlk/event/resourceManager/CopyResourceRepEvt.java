package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
 * Answers a CopyResourceEvt with the _resourceInfo of the copy; _exception is set on failure.
 */
public class CopyResourceRepEvt extends ModuleEvt {
	public ObjectId _serverId;
	public ObjectId _resourceId;
	public ResourceInfo _resourceInfo;
	public ResioXcp _exception;

	public CopyResourceRepEvt() {}

	/**
	 * Sets only the owner; the ids, info and _exception stay null until assigned.
	 */
	public CopyResourceRepEvt(Module owner) {
		super(owner);
	}
}
