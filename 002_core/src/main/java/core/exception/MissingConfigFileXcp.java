/*
 * GenericXcp subclass with no fields; the message constructor passes errMsg to super.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class MissingConfigFileXcp extends GenericXcp {

    public MissingConfigFileXcp() {
    }

    public MissingConfigFileXcp( String errMsg ) {
        super( errMsg );
    }
}
