package nlk.event.resourceManager;

import core.event.ModuleEvt;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
 * Answers a SetUserHomeFolderEvt with the new, former and original folder infos.
 */
public class SetUserHomeFolderRepEvt extends ModuleEvt {
	/**
	 * Read any of the three infos only when _exception is null.
	 */
	public ResourceInfo _newHomeFolderResourceInfo;
	public ResourceInfo _formerHomeFolderResourceInfo;
	public ResourceInfo _originalResourceInfo;
	public ResioXcp _exception;

	public SetUserHomeFolderRepEvt() {}
}
