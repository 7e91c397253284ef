package nlk.event.importResource;

import core.event.ModuleEvt;
import java.util.Vector;

/**
 * Answers an AddResourcesEvt with the _resourceIdentities of the imported resources.
 */
public class AddResourcesRepEvt extends ModuleEvt {
	/**
	 * Raw Vector; null until the poster fills it.
	 */
	public Vector _resourceIdentities;

	public AddResourcesRepEvt() {}
}
