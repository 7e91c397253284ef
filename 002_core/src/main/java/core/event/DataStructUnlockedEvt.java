package core.event;

import core.base.CoreDSHandle;

/**
 * Raised when a data structure is unlocked without being modified.
 */
public class DataStructUnlockedEvt extends DataStructEvt {

	/**
	 * The no-argument form leaves _dsType and _dsHandle null.
	 */
	public DataStructUnlockedEvt() {}

	public DataStructUnlockedEvt(String dsType, CoreDSHandle dsHandle) {
		super(dsType, dsHandle);
	}
}
