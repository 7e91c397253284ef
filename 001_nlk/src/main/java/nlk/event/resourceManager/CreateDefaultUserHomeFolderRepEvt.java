package nlk.event.resourceManager;

import core.event.ModuleEvt;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
 * Answers a CreateDefaultUserHomeFolderEvt with the home folder's _resourceInfo.
 */
public class CreateDefaultUserHomeFolderRepEvt extends ModuleEvt {
	public ResourceInfo _resourceInfo;
	public ResioXcp _exception;

	/**
	 * Only constructor: it passes no owner; _resourceInfo and _exception start null.
	 */
	public CreateDefaultUserHomeFolderRepEvt() {}
}
