package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Asks the resource manager for the resource info of the local root folder.
 */
public class GetLocalInfoEvt extends ModuleEvt {
	/**
	 * The event holds no fields of its own; only its type and owner matter.
	 */
	public GetLocalInfoEvt() {}

	public GetLocalInfoEvt(Module owner) {
		super(owner);
	}
}
