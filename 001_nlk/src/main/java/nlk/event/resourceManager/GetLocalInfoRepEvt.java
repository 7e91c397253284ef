package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
 * Answers a GetLocalInfoEvt with the _resourceInfo of the local root folder.
 */
public class GetLocalInfoRepEvt extends ModuleEvt {
	public ResourceInfo _resourceInfo;
	public ResioXcp _exception;

	public GetLocalInfoRepEvt() {}

	/**
	 * Sets only the owner; _resourceInfo and _exception stay null until assigned.
	 */
	public GetLocalInfoRepEvt(Module owner) {
		super(owner);
	}
}
