package nlk.exception;

import edu.cyverix.exception.GenericXcp;

/**
 * Raised when a model object cannot be copied.
 */
public class CloneXcp extends GenericXcp {

    /**
     * No message; the other form can say what failed.
     */
    public CloneXcp() {
    }

    public CloneXcp( String errMsg ) {
        super( errMsg );
    }

}
