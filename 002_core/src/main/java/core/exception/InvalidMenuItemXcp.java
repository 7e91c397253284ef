/*
 * GenericXcp subclass without fields; the message constructor passes errMsg to super.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class InvalidMenuItemXcp extends GenericXcp {
    
    public InvalidMenuItemXcp() {
    }

    public InvalidMenuItemXcp( String errMsg ) {
        super( errMsg );
    }
}
