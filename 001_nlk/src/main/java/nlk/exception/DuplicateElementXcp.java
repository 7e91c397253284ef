package nlk.exception;

import edu.cyverix.exception.GenericXcp;

/**
 * Raised when an element is added to a collection that already holds it.
 */
public class DuplicateElementXcp extends GenericXcp {

    /**
     * No message; the other form can name the duplicate element.
     */
    public DuplicateElementXcp() {
    }

    public DuplicateElementXcp( String errMsg ) {
        super( errMsg );
    }

}
