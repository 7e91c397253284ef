/*
 * GenericXcp subclass without own state; errMsg goes to super.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class InvalidWndXcp extends GenericXcp {

    public InvalidWndXcp() {
    }

    public InvalidWndXcp( String errMsg ) {
        super( errMsg );
    }
}
