package core.exception;

import edu.cyverix.exception.GenericXcp;

/**
 * The <code>UnexpectedPostEvtXcp</code> exception is a 
 * <code>GenericXcp</code> exception for handling 
 * unexpected <code>EVT_POST</code> evt.
 */
public class UnexpectedPostEvtXcp extends GenericXcp { 
	/**
	 * Creates <code>UnexpectedPostEvtXcp</code> with a detail message
	 *
	 * @param errMsg	a descriptive error message returned by 
	 *					getErrorMsg()
	 */
	public UnexpectedPostEvtXcp(String errMsg) {
		// The message is handed to GenericXcp, which reports it through getErrorMsg().
		super(errMsg);
	}

	/**
	 * The no-argument form leaves the detail message unset.
	 */
	public UnexpectedPostEvtXcp() {
	}
}
