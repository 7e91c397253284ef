package core.exception;

/**
 * The <code>ViewNotSavedXcp</code> exception is
 * thrown when the Save Project action was aborted
 * by user after selecting not to save a changed view.
 *
 * <p><code>ViewNotSavedXcp</code> extends <code>HandleEvtFailedXcp</code>.
 */
public class ViewNotSavedXcp extends core.exception.HandleEvtFailedXcp {
	/**
	 * Creates view not saved exception with "null" detail message.
	 */
	public ViewNotSavedXcp() {
		// As a subclass of HandleEvtFailedXcp, this exception is caught by any handler written for
		// that type.
		super();
	}
	
	/**
	 * Creates view not saved exception with the provided detail message.
	 * @param errMsg Error message detail string.
	 */
	public ViewNotSavedXcp(String errMsg) {
		// The message is passed unchanged to HandleEvtFailedXcp.
		super(errMsg);
	}

}
