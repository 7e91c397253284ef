package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.PlaceInfo;

/**
 * Answers a GetPlaceInfoEvt with the _placeInfo of the server; _xcp is set on failure.
 */
public class GetPlaceInfoRepEvt extends ModuleEvt {
	public PlaceInfo _placeInfo;
	/**
	 * Plain Exception, not ResioXcp, so readers cannot assume the narrower type.
	 */
	public Exception _xcp;

	public GetPlaceInfoRepEvt() {}

	public GetPlaceInfoRepEvt(Module owner) {
		super(owner);
	}
}
