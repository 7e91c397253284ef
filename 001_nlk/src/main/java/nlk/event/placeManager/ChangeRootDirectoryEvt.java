package nlk.event.placeManager;

import core.event.ModuleEvt;

/**
 * Raised when the local root folder is about to change.
 */
public class ChangeRootDirectoryEvt extends ModuleEvt {
	/**
	 * Carries no data; neither the old nor the new folder is included.
	 */
	public ChangeRootDirectoryEvt() {}
}
