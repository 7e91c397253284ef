package core.exception;

import edu.cyverix.exception.GenericXcp;

/**
 *This exception is thrown whenever EvtMgr cannot queue an event for a module
 */
public class HandleEvtFailedXcp extends GenericXcp {
    
    /**
     * Use the message constructor to name the module whose queue refused the event.
     */
    public HandleEvtFailedXcp() {
    }

    public HandleEvtFailedXcp( String errMsg ) {
        super( errMsg );
    }
}
