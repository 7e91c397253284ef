/*
 * Has the same shape as the new-folder answer: one field for the permissions found and one for a
 * failure, both null after construction.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.EffectivePermissions;

/**
 * Answers a GetEffectivePermissionsEvt with _effectivePermissions.
 */
public class GetEffectivePermissionsRepEvt extends ModuleEvt {
	public EffectivePermissions _effectivePermissions;
	public ResioXcp _exception;

	public GetEffectivePermissionsRepEvt() {}

	public GetEffectivePermissionsRepEvt(Module owner) {
		super(owner);
	}
}
