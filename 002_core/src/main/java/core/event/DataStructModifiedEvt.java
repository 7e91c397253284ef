package core.event;

import core.base.CoreDSHandle;

/**
 * Raised when a data structure is unlocked after a change; the caller of unlockDS builds it.
 */
public class DataStructModifiedEvt extends DataStructEvt {

	/**
	 * The no-argument form leaves _dsType and _dsHandle null.
	 */
	public DataStructModifiedEvt() {}

	public DataStructModifiedEvt(String dsType, CoreDSHandle dsHandle) {
		super(dsType, dsHandle);
	}
}
