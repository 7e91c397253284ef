/*
 * GenericXcp subclass without fields; the message constructor forwards errMsg to super.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class InvalidDSTypeXcp extends GenericXcp {

    public InvalidDSTypeXcp() {
    }

    public InvalidDSTypeXcp( String errMsg ) {
        super( errMsg );
    }
}
