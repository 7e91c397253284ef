package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
 * Answers a GetResourceInfoEvt with the _resourceInfo; _exception is set on failure.
 */
public class GetResourceInfoRepEvt extends ModuleEvt {
	public ResourceInfo _resourceInfo;
	/**
	 * Null unless the request failed; read _resourceInfo only when this is null.
	 */
	public ResioXcp _exception;

	public GetResourceInfoRepEvt() {}

	public GetResourceInfoRepEvt(Module owner) {
		super(owner);
	}
}
