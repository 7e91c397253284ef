package nlk.event.importResource;

import core.event.ModuleEvt;

/**
 * Asks for resources to be imported into a folder; answered by AddResourcesRepEvt.
 */
public class AddResourcesEvt extends ModuleEvt {
	/**
	 * Carries no data of its own; only a no-argument constructor exists.
	 */
	public AddResourcesEvt() {}
}
