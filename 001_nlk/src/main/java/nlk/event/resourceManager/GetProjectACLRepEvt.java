package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ProjectACL;
import nlk.exception.resio.ResioXcp;

/**
 * Answers a GetProjectACLEvt with the _projectACL; _exception is set on failure.
 */
public class GetProjectACLRepEvt extends ModuleEvt {
	public ProjectACL _projectACL;
	/**
	 * Null unless the request failed; read _projectACL only when this is null.
	 */
	public ResioXcp _exception;

	/**
	 * The no-argument form leaves both fields null for the handler to fill.
	 */
	public GetProjectACLRepEvt() {}

	public GetProjectACLRepEvt(Module owner) {
		super(owner);
	}
}
