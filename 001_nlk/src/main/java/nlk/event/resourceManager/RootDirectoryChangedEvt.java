package nlk.event.resourceManager;

import core.event.ModuleEvt;

/**
 * Raised after the local root folder has changed.
 */
public class RootDirectoryChangedEvt extends ModuleEvt {
	/**
	 * Carries no data, not even the new root folder.
	 */
	public RootDirectoryChangedEvt() {}
}
