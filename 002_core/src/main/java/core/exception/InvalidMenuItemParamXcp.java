/*
 * GenericXcp subclass holding no state of its own; the message constructor forwards errMsg.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class InvalidMenuItemParamXcp extends GenericXcp {
    
    public InvalidMenuItemParamXcp() {
    }

    public InvalidMenuItemParamXcp( String errMsg ) {
        super( errMsg );
    }
}
