package core.exception;

import edu.cyverix.exception.GenericXcp;

/**
 * This exception is thrown when a module has defined a String event handler method for an 
 * event but the event handler method does not exist.
 */
public class InvalidEvtHandlerXcp extends GenericXcp {

    /**
     * Use the message constructor to name the handler method that could not be found.
     */
    public InvalidEvtHandlerXcp() {
    }

    public InvalidEvtHandlerXcp( String errMsg ) {
        super( errMsg );
    }
}
