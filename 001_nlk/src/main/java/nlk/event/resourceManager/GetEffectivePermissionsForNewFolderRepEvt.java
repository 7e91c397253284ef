/*
 * Returns the permissions worked out for a new folder, or a failure in _exception. The owner
 * constructor leaves both fields null for the responder to fill.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.EffectivePermissions;

/**
 * Answers a GetEffectivePermissionsForNewFolderEvt with _effectivePermissions.
 */
public class GetEffectivePermissionsForNewFolderRepEvt extends ModuleEvt {
	public EffectivePermissions _effectivePermissions;
	public ResioXcp _exception;

	public GetEffectivePermissionsForNewFolderRepEvt() {}

	public GetEffectivePermissionsForNewFolderRepEvt(Module owner) {
		super(owner);
	}
}
