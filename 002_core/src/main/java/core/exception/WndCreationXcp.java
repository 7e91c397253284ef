package core.exception;

import edu.cyverix.exception.GenericXcp;

/**
 * The <code>WndCreationXcp</code> exception is a 
 * <code>GenericXcp</code> exception for handling 
 * wnd creation related failures, for example,
 * <code>InstantiationException</code>.
 */
public class WndCreationXcp extends GenericXcp { 
	/**
	 * Creates <code>WndCreationXcp</code> with the specified detail message
	 *
	 * @param errMsg	a descriptive error message returned by 
	 *					getErrorMsg()
	 */
	public WndCreationXcp(String errMsg) {
		// The message is handed to GenericXcp, which reports it through getErrorMsg().
		super(errMsg);
	}

	/**
	 * The no-argument form leaves the detail message unset.
	 */
	public WndCreationXcp() {
	}
}
