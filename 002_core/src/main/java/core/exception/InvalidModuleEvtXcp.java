/*
 * GenericXcp subclass without own state; the message constructor forwards errMsg upward.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class InvalidModuleEvtXcp extends GenericXcp {

    public InvalidModuleEvtXcp() {
    }

    public InvalidModuleEvtXcp( String errMsg ) {
        super( errMsg );
    }
}
