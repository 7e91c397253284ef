/*
 * GenericXcp subclass with no fields; the message constructor forwards errMsg upward.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class InvalidDSEvtXcp extends GenericXcp {

    public InvalidDSEvtXcp() {
    }

    public InvalidDSEvtXcp( String errMsg ) {
        super( errMsg );
    }
}
