package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import java.util.Vector;

/**
 * Answers a GetPlacesEvt with the _places found and the _exceptions met.
 */
public class GetPlacesRepEvt extends ModuleEvt {
	public Vector _places;
	/**
	 * Both are raw Vectors; their element types are not checked.
	 */
	public Vector _exceptions;

	public GetPlacesRepEvt() {}

	public GetPlacesRepEvt(Module owner) {
		super(owner);
	}
}
