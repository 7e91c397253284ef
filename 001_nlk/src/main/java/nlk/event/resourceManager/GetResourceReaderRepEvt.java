package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ResourceReader;
import nlk.exception.resio.ResioXcp;

/**
 * Answers a GetResourceReaderEvt with the _resourceReader; _exception is set on failure.
 */
public class GetResourceReaderRepEvt extends ModuleEvt {
	public ResourceReader _resourceReader;
	/**
	 * Null unless the request failed; read _resourceReader only when this is null.
	 */
	public ResioXcp _exception;

	public GetResourceReaderRepEvt() {}

	public GetResourceReaderRepEvt(Module owner) {
		super(owner);
	}
}
