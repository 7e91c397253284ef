package nlk.exception;

import edu.cyverix.exception.GenericXcp;

/**
 * Raised when a stored object lacks a field it cannot do without.
 */
public class EssentialFieldMissingXcp extends GenericXcp {

    /**
     * No message; the other form can name the missing field.
     */
    public EssentialFieldMissingXcp() {
    }

    public EssentialFieldMissingXcp( String errMsg ) {
        super( errMsg );
    }

}
