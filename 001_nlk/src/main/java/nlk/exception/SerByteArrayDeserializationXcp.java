package nlk.exception;

import edu.cyverix.exception.GenericXcp;

/**
 * Raised when the bytes held by a SerByteArray do not give back an object.
 */
public class SerByteArrayDeserializationXcp extends GenericXcp {

    /**
     * Sole constructor; the failure that stopped deserialization becomes the cause.
     */
    public SerByteArrayDeserializationXcp( String errMsg, Throwable cause ) {
        super( errMsg );
        initCause( cause );
    }

}
