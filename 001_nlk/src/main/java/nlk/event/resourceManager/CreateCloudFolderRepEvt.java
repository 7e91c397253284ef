package nlk.event.resourceManager;

import core.event.ModuleEvt;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
 * Answers a CreateCloudFolderEvt with the _resourceInfo of the new folder.
 */
public class CreateCloudFolderRepEvt extends ModuleEvt {
	public ResourceInfo _resourceInfo;
	public ResioXcp _exception;

	/**
	 * Only constructor: it passes no owner, and both fields start null.
	 */
	public CreateCloudFolderRepEvt() {}
}
