package core.exception;

import edu.cyverix.exception.GenericXcp;

/**
 * The <code>UnexpectedReplyEvtXcp</code> exception is a 
 * <code>GenericXcp</code> exception for handling 
 * unexpected <code>EVT_REPLY</code> or <code>EVT_ERROR</code> evt.
 */
public class UnexpectedReplyEvtXcp extends GenericXcp { 
	/**
	 * Creates <code>UnexpectedReplyEvtXcp</code> with a detail message
	 *
	 * @param errMsg	a descriptive error message returned by 
	 *					getErrorMsg()
	 */
	public UnexpectedReplyEvtXcp(String errMsg) {
		// The message is handed to GenericXcp, which reports it through getErrorMsg().
		super(errMsg);
	}

	/**
	 * The no-argument form leaves the detail message unset.
	 */
	public UnexpectedReplyEvtXcp() {
	}
}
