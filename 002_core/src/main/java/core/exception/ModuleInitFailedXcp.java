/*
 * Exception that can carry the failing module and a method name besides its message; both may be
 * null and can be replaced later.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

/**
 * This exception is thrown when a module fails registration
 */
public class ModuleInitFailedXcp extends GenericXcp {
	private String _methodName;
	private core.base.Module _module;
    
    public ModuleInitFailedXcp() {
    	// Delegates with an empty message rather than null, and no module or method.
    	this(null, null, "");
    }

    public ModuleInitFailedXcp( String errMsg ) {

        this(null, null, errMsg);
    }
    
    public ModuleInitFailedXcp( core.base.Module module, String methodName, String errMsg ) {
        super( errMsg );
        _module = module;
        _methodName = methodName;
    }
    
    /**
     * The put and get pairs only replace or return the stored references.
     */
    public void putMethodName(String methodName) {
    	_methodName = methodName;
    }
    public String  getMethodName() {
    	return _methodName;
    }
    
    public void putModule(core.base.Module module) {
    	_module = module;
    }
    public core.base.Module getModule() {
    	return _module;
    }
}
