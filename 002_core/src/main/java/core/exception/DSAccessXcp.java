package core.exception;

import edu.cyverix.exception.GenericXcp;

/**
 *This xcp is thrown when: 1) a DS is not available for use (freed, user is notified);
 *                         2) an attempt is made to do something to a DS that is
 *                            not allowed on this ds type, (eg. changing a read
 *                            events)
 */
public class DSAccessXcp extends GenericXcp {

    /**
     * Use the message constructor so the cause of the refusal is reported.
     */
    public DSAccessXcp() {
    }

    public DSAccessXcp( String errMsg ) {
        super( errMsg );
    }
}
