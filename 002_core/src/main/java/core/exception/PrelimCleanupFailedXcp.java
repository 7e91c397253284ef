package core.exception;

import edu.cyverix.exception.GenericXcp;

/**
 * The <code>PrelimCleanupFailedXcp</code> exception is a 
 * <code>GenericXcp</code> exception for handling 
 * preliminary cleanup failures of a module.
 */
public class PrelimCleanupFailedXcp extends GenericXcp { 
	/**
	 * Creates <code>PrelimCleanupFailedXcp</code> with a 
	 * <code>null</code> module and the specified detail message.
	 *
	 * @param errMsg	a descriptive error message returned by 
	 *					getErrorMsg()
	 */
	public PrelimCleanupFailedXcp(String errMsg) {
		super(errMsg);
	}

	/**
	 * Creates <code>PrelimCleanupFailedXcp</code> with the specified 
	 * module and <code>null</code> detail message.
	 *
	 * @param m			a Module instance returned by getModule()
	 */
	public PrelimCleanupFailedXcp(core.base.Module m) {
		// No message is passed to the superclass, so only the module is recorded and the detail
		// message stays unset.
		_module = m;
	}

	/**
	 * Creates <code>PrelimCleanupFailedXcp</code> with the specified 
	 * module and detail message.
	 *
	 * @param m			a Module instance returned by getModule()
	 * @param errMsg	a descriptive error message returned by 
	 *					getErrorMsg()
	 */
	public PrelimCleanupFailedXcp(core.base.Module m, String errMsg) {
		super(errMsg);
		_module = m;
	}

	/**
	 * Leaves both module and message unset; setModule can supply the module afterwards.
	 */
	public PrelimCleanupFailedXcp() {
	}

	/**
	 * Returns a Module instance representing the module involved
	 * in the cleanup failure.
	 */
	public core.base.Module getModule() {
		return _module;
	}

	/**
	 * Sets the module involved in the cleanup failure.
	 */
	public void setModule(core.base.Module m){
		// Replaces any module given at construction; null is stored as is and then returned by
		// getModule().
		_module = m;
	}

	// object variables
	private core.base.Module _module = null;
}
