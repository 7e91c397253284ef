/*
 * GenericXcp subclass without own state; the message constructor forwards errMsg upward.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class FileReadErrorXcp extends GenericXcp {

    public FileReadErrorXcp() {
    }

    public FileReadErrorXcp( String errMsg ) {
        super( errMsg );
    }
}
