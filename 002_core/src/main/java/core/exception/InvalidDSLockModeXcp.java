/*
 * GenericXcp subclass with no fields; the message constructor passes errMsg upward.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class InvalidDSLockModeXcp extends GenericXcp {

    public InvalidDSLockModeXcp() {
    }

    public InvalidDSLockModeXcp( String errMsg ) {
        super( errMsg );
    }
}
