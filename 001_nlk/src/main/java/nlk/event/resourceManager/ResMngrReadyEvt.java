package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Raised once the resource manager is ready to answer requests.
 */
public class ResMngrReadyEvt extends ModuleEvt {
	public ResMngrReadyEvt() {}

	/**
	 * Carries no data; only the owning module is recorded.
	 */
	public ResMngrReadyEvt(Module owner) {
		super(owner);
	}
}
