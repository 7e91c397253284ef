/*
 * GenericXcp subclass without fields; errMsg, when given, is passed to super.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class KeyNotFoundXcp extends GenericXcp {

    public KeyNotFoundXcp() {
    }

    public KeyNotFoundXcp( String errMsg ) {
        super( errMsg );
    }

}
