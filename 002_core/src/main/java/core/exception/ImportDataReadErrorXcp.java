/*
 * ImportXcp subclass, so handlers catching ImportXcp receive it too.
 */
package core.exception;

public class ImportDataReadErrorXcp extends ImportXcp {

    public ImportDataReadErrorXcp() {
    }

    public ImportDataReadErrorXcp( String errMsg ) {
        super( errMsg );
    }
}
