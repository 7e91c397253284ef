package core.exception;

import edu.cyverix.exception.GenericXcp;

/**
 * The <code>UnselectedProjectXcp</code> exception is
 * thrown when an action requires an active project
 * but none is selected.
 */
public class UnselectedProjectXcp extends GenericXcp { 
	/**
	 * Creates <code>UnselectedProjectXcp</code> with a detail message
	 *
	 * @param errMsg	a descriptive error message returned by 
	 *					getErrorMsg()
	 */
	public UnselectedProjectXcp(String errMsg) {
		// The message is handed to GenericXcp, which reports it through getErrorMsg().
		super(errMsg);
	}

	/**
	 * The no-argument form leaves the detail message unset.
	 */
	public UnselectedProjectXcp() {
	}
}
