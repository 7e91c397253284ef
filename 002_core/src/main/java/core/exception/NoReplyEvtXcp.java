package core.exception;

import edu.cyverix.exception.GenericXcp;

/**
 *This exception is thrown whenever an event is moved from the sendEvt queue but
 *there is no reply object for it
 */
public class NoReplyEvtXcp extends GenericXcp {
    
    /**
     * Use the message constructor to identify the event that had no reply object.
     */
    public NoReplyEvtXcp() {
    }

    public NoReplyEvtXcp( String errMsg ) {
        super( errMsg );
    }
}
