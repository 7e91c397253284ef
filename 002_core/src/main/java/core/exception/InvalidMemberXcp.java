/*
 * GenericXcp subclass without own state; the message constructor forwards errMsg upward.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class InvalidMemberXcp extends GenericXcp {
    
    public InvalidMemberXcp() {
    }

    public InvalidMemberXcp( String errMsg ) {
        super( errMsg );
    }
}
