/*
 * Adds no state to GenericXcp; the message, when one is given, goes to the base constructor.
 */
package nlk.exception;

import edu.cyverix.exception.GenericXcp;

public class ItemNotFoundXcp extends GenericXcp {

    public ItemNotFoundXcp() {
    }

    public ItemNotFoundXcp( String errMsg ) {
        super( errMsg );
    }

}
