package core.event;

import core.base.CoreDSHandle;

/**
 * Raised after a data structure has been destroyed.
 */
public class DataStructDestroyedEvt extends DataStructEvt {

	/**
	 * The no-argument form leaves _dsType and _dsHandle null.
	 */
	public DataStructDestroyedEvt() {}

	public DataStructDestroyedEvt(String dsType, CoreDSHandle dsHandle) {
		super(dsType, dsHandle);
	}
}
