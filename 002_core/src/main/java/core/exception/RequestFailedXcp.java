package core.exception;

import edu.cyverix.exception.GenericXcp;

/**
 * The <code>RequestFailedXcp</code> exception is a 
 * <code>GenericXcp</code> exception for handling 
 * failed requests.
 */
public class RequestFailedXcp extends GenericXcp { 
	/**
	 * Creates <code>RequestFailedXcp</code> with a detail message
	 *
	 * @param errMsg	a descriptive error message returned by 
	 *					getErrorMsg()
	 */
	public RequestFailedXcp(String errMsg) {
		// The message is handed to GenericXcp, which reports it through getErrorMsg().
		super(errMsg);
	}

	/**
	 * The no-argument form leaves the detail message unset.
	 */
	public RequestFailedXcp() {
	}
}
