package nlk.exception;

import edu.cyverix.exception.GenericXcp;

/**
 * Raised when a stored object cannot be read back.
 */
public class DefrostXcp extends GenericXcp {

    public DefrostXcp() {
    }

    public DefrostXcp( String errMsg ) {
        super( errMsg );
    }

    /**
     * Keeps the underlying failure as the cause, reachable through getCause().
     */
    public DefrostXcp( Exception cause, String errMsg ) {
        super( errMsg );
        initCause( cause );
    }

}
