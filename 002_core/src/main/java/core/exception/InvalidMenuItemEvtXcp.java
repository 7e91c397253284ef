/*
 * GenericXcp subclass with no fields; errMsg, when given, goes to super.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class InvalidMenuItemEvtXcp extends GenericXcp {

    public InvalidMenuItemEvtXcp() {
    }

    public InvalidMenuItemEvtXcp( String errMsg ) {
        super( errMsg );
    }
}
