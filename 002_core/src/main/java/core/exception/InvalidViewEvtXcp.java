/*
 * GenericXcp subclass without own state; the message constructor forwards errMsg upward.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class InvalidViewEvtXcp extends GenericXcp {

    public InvalidViewEvtXcp() {
    }

    public InvalidViewEvtXcp( String errMsg ) {
        super( errMsg );
    }
}
