/*
 * GenericXcp subclass with no fields; errMsg is passed upward.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class InvalidEvtXcp extends GenericXcp {

    public InvalidEvtXcp() {
    }

    public InvalidEvtXcp( String errMsg ) {
        super( errMsg );
    }
}
