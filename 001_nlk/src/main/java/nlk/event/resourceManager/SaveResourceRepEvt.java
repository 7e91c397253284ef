package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
 * Answers a SaveResourceEvt with the _resourceInfo of the saved resource.
 */
public class SaveResourceRepEvt extends ModuleEvt {
	public ResourceInfo _resourceInfo;
	/**
	 * Null unless the save failed; read _resourceInfo only when this is null.
	 */
	public ResioXcp _exception;

	public SaveResourceRepEvt() {}

	public SaveResourceRepEvt(Module owner) {
		super(owner);
	}
}
