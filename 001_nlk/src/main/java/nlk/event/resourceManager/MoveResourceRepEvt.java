package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
 * Answers a MoveResourceEvt with the _resourceInfo of the moved resource.
 */
public class MoveResourceRepEvt extends ModuleEvt {
	public ObjectId _serverId;
	/**
	 * _serverId and _resourceId identify the moved resource; check _exception before using any of
	 * them.
	 */
	public ObjectId _resourceId;
	public ResourceInfo _resourceInfo;
	public ResioXcp _exception;

	public MoveResourceRepEvt() {}

	public MoveResourceRepEvt(Module owner) {
		super(owner);
	}
}
