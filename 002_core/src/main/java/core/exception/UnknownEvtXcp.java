package core.exception;

import edu.cyverix.exception.GenericXcp;

/**
 * The <code>UnknownEvtXcp</code> exception is a 
 * <code>GenericXcp</code> exception for handling 
 * unknown Evt objects.
 */
public class UnknownEvtXcp extends GenericXcp { 
	/**
	 * Creates <code>UnknownEvtXcp</code> with a detail message
	 *
	 * @param errMsg	a descriptive error message returned by 
	 *					getErrorMsg()
	 */
	public UnknownEvtXcp(String errMsg) {
		// The message is handed to GenericXcp, which reports it through getErrorMsg().
		super(errMsg);
	}

	/**
	 * The no-argument form leaves the detail message unset.
	 */
	public UnknownEvtXcp() {
	}
}
