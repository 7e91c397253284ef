package nlk.exception;

import edu.cyverix.exception.GenericXcp;

/**
 * Raised when stored data was written by a version this one cannot read.
 */
public class IncompatibleVersionXcp extends GenericXcp {

    /**
     * No message; the other form can name the version found.
     */
    public IncompatibleVersionXcp() {
    }

    public IncompatibleVersionXcp( String errMsg ) {
        super( errMsg );
    }

}
