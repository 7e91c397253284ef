package nlk.exception.resio;

import edu.cyverix.exception.GenericXcp;

/**
 * Raised when reading or writing a resource fails. The code tells the kind of failure
 * (ResioXcpHelper turns it into a message for the user); the message, if any, carries extra
 * information, e.g. the id of the resource already present for code 37.
 */
public class ResioXcp extends GenericXcp {

    public ResioXcp( int code, String information ) {
        super( information );
        _code = code;
    }

    /**
     * Passes no message to the superclass, so getInformation gives whatever GenericXcp holds by
     * default.
     */
    public ResioXcp( int code, Throwable cause ) {
        _code = code;
        initCause( cause );
    }

    public int getCode() {
        return _code;
    }

    /**
     * Gives only the code number, e.g. "resource I/O error 5" for code 5.
     */
    public String getErrorMsg() {
        return "resource I/O error " + _code;
    }

    public String getInformation() {
        return getMessage();
    }

    private int _code;
}
