package core.event;

import core.base.CoreDSHandle;

/**
 * Base for data structure events; _dsHandle is the data structure of type _dsType.
 */
public class DataStructEvt extends CoreEvt {
	public String _dsType;
	public CoreDSHandle _dsHandle;

	/**
	 * The fields are public and stay null until set directly.
	 */
	public DataStructEvt() {}

	public DataStructEvt(String dsType, CoreDSHandle dsHandle) {
		_dsType = dsType;
		_dsHandle = dsHandle;
	}
}
