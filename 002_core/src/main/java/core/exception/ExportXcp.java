/*
 * GenericXcp subclass with no fields; errMsg goes to the superclass.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class ExportXcp extends GenericXcp {

    public ExportXcp() {
    }

    public ExportXcp( String errMsg ) {
        super( errMsg );
    }
}
