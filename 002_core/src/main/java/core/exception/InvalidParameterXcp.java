/*
 * GenericXcp subclass without fields; the message constructor forwards errMsg to super.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class InvalidParameterXcp extends GenericXcp {

    public InvalidParameterXcp() {
    }

    public InvalidParameterXcp( String errMsg ) {
        super( errMsg );
    }
}
