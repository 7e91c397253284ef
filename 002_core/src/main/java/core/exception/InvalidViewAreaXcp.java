/*
 * GenericXcp subclass with no fields; errMsg, when given, is passed upward.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class InvalidViewAreaXcp extends GenericXcp {

    public InvalidViewAreaXcp() {
    }

    public InvalidViewAreaXcp( String errMsg ) {
        super( errMsg );
    }
}
