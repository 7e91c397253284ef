package nlk.event.resourceManager;

import core.event.ModuleEvt;
import nlk.base.Resource;
import nlk.exception.resio.ResioXcp;

/**
 * Answers a GetResourceEvt with the _resource; _exception is set on failure.
 */
public class GetResourceRepEvt extends ModuleEvt {
	public Resource _resource;
	public ResioXcp _exception;

	/**
	 * Only constructor; no owning module is passed in here.
	 */
	public GetResourceRepEvt() {}
}
