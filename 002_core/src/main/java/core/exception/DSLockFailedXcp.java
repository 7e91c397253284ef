/*
 * GenericXcp subclass without fields; errMsg, when given, goes to the superclass constructor.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class DSLockFailedXcp extends GenericXcp {

    public DSLockFailedXcp() {
    }

    public DSLockFailedXcp( String errMsg ) {
        super( errMsg );
    }
}
