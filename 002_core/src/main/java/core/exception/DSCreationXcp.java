/*
 * GenericXcp subclass with no fields; the message constructor passes errMsg upward.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class DSCreationXcp extends GenericXcp {

    public DSCreationXcp() {
    }

    public DSCreationXcp( String errMsg ) {
        super( errMsg );
    }
}
