/*
 * GenericXcp subclass that can only be built with a message.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class DuplicateModuleNameXcp extends GenericXcp {

    public DuplicateModuleNameXcp( String errMsg ) {
        super( errMsg );
    }
}
