/*
 * GenericXcp subclass holding nothing of its own; errMsg is forwarded upward.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class LanguageNotSetXcp extends GenericXcp {

    public LanguageNotSetXcp() {
    }

    public LanguageNotSetXcp( String errMsg ) {
        super( errMsg );
    }

}
