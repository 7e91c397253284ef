/*
 * GenericXcp subclass with no fields; errMsg, when given, is forwarded upward.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class InvalidMenuParamXcp extends GenericXcp {

    public InvalidMenuParamXcp() {
    }

    public InvalidMenuParamXcp( String errMsg ) {
        super( errMsg );
    }
}
