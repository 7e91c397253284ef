package core.exception;

import edu.cyverix.exception.GenericXcp;

/**
 * Raised when a module asks for a language that has no resource.
 */
public class UnregisteredLanguageXcp extends GenericXcp {

    /**
     * Without a message, getMessage returns null.
     */
    public UnregisteredLanguageXcp() {
    }

    public UnregisteredLanguageXcp( String errMsg ) {
        super( errMsg );
    }

}
