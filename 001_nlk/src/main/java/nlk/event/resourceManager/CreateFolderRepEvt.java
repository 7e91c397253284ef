package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
 * Answers a CreateFolderEvt with the _resourceInfo of the new folder.
 */
public class CreateFolderRepEvt extends ModuleEvt {
	public ResourceInfo _resourceInfo;
	public ResioXcp _exception;

	public CreateFolderRepEvt() {}

	/**
	 * Sets only the owner; _resourceInfo and _exception stay null until assigned.
	 */
	public CreateFolderRepEvt(Module owner) {
		super(owner);
	}
}
