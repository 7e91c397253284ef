package core.exception;

import edu.cyverix.exception.GenericXcp;

/**
 * This xcp is thrown when a DS is being used and is found to be corrupt
 */
public class DSCorruptXcp extends GenericXcp {

    /**
     * Raised when a DS in use is found corrupt.
     */
    public DSCorruptXcp() {
    }

    public DSCorruptXcp( String errMsg ) {
        super( errMsg );
    }
}
