/*
 * GenericXcp subclass holding no state of its own; the message constructor forwards errMsg.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class DSNotWLockedByModuleXcp extends GenericXcp {

    public DSNotWLockedByModuleXcp() {
    }

    public DSNotWLockedByModuleXcp( String errMsg ) {
        super( errMsg );
    }
}
