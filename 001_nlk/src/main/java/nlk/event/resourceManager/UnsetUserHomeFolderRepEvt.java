package nlk.event.resourceManager;

import core.event.ModuleEvt;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
 * Answers an UnsetUserHomeFolderEvt with the infos of the former home folder.
 */
public class UnsetUserHomeFolderRepEvt extends ModuleEvt {
	/**
	 * Check _exception before reading either info field.
	 */
	public ResourceInfo _newResourceInfo;
	public ResourceInfo _formerHomeFolderResourceInfo;
	public ResioXcp _exception;

	public UnsetUserHomeFolderRepEvt() {}
}
