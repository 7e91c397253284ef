package nlk.event.resourceManager;

import core.event.ModuleEvt;
import nlk.acl.directory.SearchFilterInfo;
import nlk.exception.resio.ResioXcp;

/**
 * Answers a GetSearchFilterInfoEvt with the _searchFilterInfo; _exception is set on failure.
 */
public class GetSearchFilterInfoRepEvt extends ModuleEvt {
	public SearchFilterInfo _searchFilterInfo;
	public ResioXcp _exception;

	/**
	 * Only constructor here; no owning module is passed in.
	 */
	public GetSearchFilterInfoRepEvt() {}
}
