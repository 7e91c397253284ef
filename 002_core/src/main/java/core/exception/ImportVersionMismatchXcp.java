/*
 * ImportXcp subclass; a catch of ImportXcp also covers this type.
 */
package core.exception;

public class ImportVersionMismatchXcp extends ImportXcp {

    public ImportVersionMismatchXcp() {
    }

    public ImportVersionMismatchXcp( String errMsg ) {
        super( errMsg );
    }
}
