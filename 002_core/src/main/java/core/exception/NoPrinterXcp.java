/*
 * GenericXcp subclass without own state; errMsg is passed upward.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class NoPrinterXcp extends GenericXcp {

	public NoPrinterXcp() {
	}

	public NoPrinterXcp(String errMsg) {
		super( errMsg );
	}

}
