/*
 * GenericXcp subclass with no fields; errMsg is forwarded upward.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class InvalidViewXcp extends GenericXcp {

    public InvalidViewXcp() {
    }

    public InvalidViewXcp( String errMsg ) {
        super( errMsg );
    }
}
