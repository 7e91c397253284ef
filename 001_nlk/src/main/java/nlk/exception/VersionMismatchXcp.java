package nlk.exception;

import edu.cyverix.exception.GenericXcp;

/**
 * Raised when the version of stored data is not the one expected.
 */
public class VersionMismatchXcp extends GenericXcp {

    /**
     * No message; the other form can name both versions.
     */
    public VersionMismatchXcp() {
    }

    public VersionMismatchXcp( String errMsg ) {
        super( errMsg );
    }

}
