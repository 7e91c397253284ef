/*
 * GenericXcp subclass without fields; the message constructor passes errMsg to super.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class InvalidWndEvtXcp extends GenericXcp {

    public InvalidWndEvtXcp() {
    }

    public InvalidWndEvtXcp( String errMsg ) {
        super( errMsg );
    }
}
