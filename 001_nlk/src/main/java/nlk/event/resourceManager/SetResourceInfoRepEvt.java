package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
 * Answers a SetResourceInfoEvt with the stored _resourceInfo; _exception is set on failure.
 */
public class SetResourceInfoRepEvt extends ModuleEvt {
	public ResourceInfo _resourceInfo;
	/**
	 * Null unless the request failed; use _resourceInfo only when this is null.
	 */
	public ResioXcp _exception;

	public SetResourceInfoRepEvt() {}

	public SetResourceInfoRepEvt(Module owner) {
		super(owner);
	}
}
