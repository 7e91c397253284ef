/*
 * GenericXcp subclass with no fields; errMsg, when given, goes to super.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class InvalidModuleNameXcp extends GenericXcp {

    public InvalidModuleNameXcp() {
    }

    public InvalidModuleNameXcp( String errMsg ) {
        super( errMsg );
    }
}
