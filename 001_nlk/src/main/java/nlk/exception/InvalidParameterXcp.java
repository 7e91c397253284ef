package nlk.exception;

import edu.cyverix.exception.GenericXcp;

/**
 * Raised when an argument breaks the rules of the model.
 */
public class InvalidParameterXcp extends GenericXcp {

    /**
     * No message; the other form can name the bad argument.
     */
    public InvalidParameterXcp() {
    }

    public InvalidParameterXcp( String errMsg ) {
        super( errMsg );
    }

}
