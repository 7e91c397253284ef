/*
 * GenericXcp subclass that the three Import exceptions above extend.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class ImportXcp extends GenericXcp {

    public ImportXcp() {
    }

    public ImportXcp( String errMsg ) {
        super( errMsg );
    }
}
