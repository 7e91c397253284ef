/*
 * GenericXcp subclass with no fields; errMsg, when given, goes to super.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class NoCurrentLanguageXcp extends GenericXcp {

    public NoCurrentLanguageXcp() {
    }

    public NoCurrentLanguageXcp( String errMsg ) {
        super( errMsg );
    }

}
