/*
 * GenericXcp subclass with no fields; errMsg goes to super.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class InvalidMenuXcp extends GenericXcp {

    public InvalidMenuXcp() {
    }

    public InvalidMenuXcp( String errMsg ) {
        super( errMsg );
    }
}
