package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ObjectId;
import nlk.exception.resio.ResioXcp;

/**
 * Answers a RemoveResourceEvt with the ids of the removed resource.
 */
public class RemoveResourceRepEvt extends ModuleEvt {
	public ObjectId _serverId;
	/**
	 * Ids of the removed resource; check _exception before relying on them.
	 */
	public ObjectId _resourceId;
	public ResioXcp _exception;

	public RemoveResourceRepEvt() {}

	public RemoveResourceRepEvt(Module owner) {
		super(owner);
	}
}
