/*
 * GenericXcp subclass holding no state of its own; errMsg goes to super.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class InvalidViewTypeXcp extends GenericXcp {

    public InvalidViewTypeXcp() {
    }

    public InvalidViewTypeXcp( String errMsg ) {
        super( errMsg );
    }
}
