/*
 * GenericXcp subclass without own state; errMsg, when given, goes to super.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class InvalidDSHandleXcp extends GenericXcp {

    public InvalidDSHandleXcp() {
    }

    public InvalidDSHandleXcp( String errMsg ) {
        super( errMsg );
    }
}
