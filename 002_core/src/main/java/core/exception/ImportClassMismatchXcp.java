/*
 * ImportXcp subclass, so a catch of ImportXcp also receives it.
 */
package core.exception;

public class ImportClassMismatchXcp extends ImportXcp {

    public ImportClassMismatchXcp() {
    }

    public ImportClassMismatchXcp( String errMsg ) {
        super( errMsg );
    }
}
