/*
 * GenericXcp subclass with no fields; errMsg goes upward.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class InvalidNodeXcp extends GenericXcp {

    public InvalidNodeXcp() {
    }

    public InvalidNodeXcp( String errMsg ) {
        super( errMsg );
    }
}
