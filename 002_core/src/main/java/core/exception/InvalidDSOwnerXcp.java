/*
 * GenericXcp subclass holding nothing of its own; errMsg goes to super.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class InvalidDSOwnerXcp extends GenericXcp {

    public InvalidDSOwnerXcp() {
    }

    public InvalidDSOwnerXcp( String errMsg ) {
        super( errMsg );
    }
}
