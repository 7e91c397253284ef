package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ProjectAclInfo;
import nlk.exception.resio.ResioXcp;

/**
 * Answers a GetProjectAclInfoEvt with the _projectAclInfo; _exception is set on failure.
 */
public class GetProjectAclInfoRepEvt extends ModuleEvt {
	public ProjectAclInfo _projectAclInfo;
	/**
	 * Null unless the request failed; read _projectAclInfo only when this is null.
	 */
	public ResioXcp _exception;

	public GetProjectAclInfoRepEvt() {}

	public GetProjectAclInfoRepEvt(Module owner) {
		super(owner);
	}
}
