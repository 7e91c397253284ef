/*
 * GenericXcp subclass holding nothing of its own; errMsg is passed upward.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class InvalidModuleXcp extends GenericXcp {

    public InvalidModuleXcp() {
    }

    public InvalidModuleXcp( String errMsg ) {
        super( errMsg );
    }
}
