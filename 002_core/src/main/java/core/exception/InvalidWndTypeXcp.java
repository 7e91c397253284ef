/*
 * GenericXcp subclass with no fields; errMsg, when given, goes upward.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class InvalidWndTypeXcp extends GenericXcp {

    public InvalidWndTypeXcp() {
    }

    public InvalidWndTypeXcp( String errMsg ) {
        super( errMsg );
    }
}
