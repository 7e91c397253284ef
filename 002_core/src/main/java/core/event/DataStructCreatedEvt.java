package core.event;

import core.base.CoreDSHandle;

/**
 * Raised after a data structure has been created.
 */
public class DataStructCreatedEvt extends DataStructEvt {

	/**
	 * The no-argument form leaves _dsType and _dsHandle null.
	 */
	public DataStructCreatedEvt() {}

	public DataStructCreatedEvt(String dsType, CoreDSHandle dsHandle) {
		super(dsType, dsHandle);
	}
}
