/*
 * Turns a ResioXcp into a localized message for display. getErrorMsg switches on the exception's
 * numeric code and returns a string from the lazily created I18N bundle for each listed code.
 * Codes 55, 38 and 100 also look at the exception's cause chain. Code 100 without a certificate or
 * socket cause, and any unlisted code, fall through to a fallback: it prints the stack trace and
 * appends the first non-null message found in the exception or its causes to xcp.getErrorMsg().
 */
package nlk.exception.resio;

import core.util.I18N;

import edu.cyverix.io.CommException;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.cert.CertificateException;

import nlk.base.Authentication;
import nlk.placeManager.gui.GenericPKIConfigPanel;

/**
* This is a user interface helper class that produces an appropriate
* error message when a ResioXcp is handled.
* If an unknown exception is caught then those details are displayed instead.
*/
public class ResioXcpHelper {

    public static String getErrorMsg(ResioXcp xcp)
    {
        // The bundle is built on the first call and kept in the static field for every later call.
        if (_i18N == null)
            _i18N = new I18N("nlk.exception.resio.encodings.ResioXcpHelper");

        Throwable cause;        
        
        switch (xcp.getCode())
        {
            case 55:
                // Distinguish authentication token problems from a plain denial
                cause = xcp.getCause();
                // The expired-token test runs first, so a cause that passes both instanceof tests
                // gets the expired message.
                if (cause instanceof Authentication.AuthTokenExpiredException) 
                    return _i18N.getString("authTokenExpired");
                if (cause instanceof Authentication.AuthTokenException) 
                    return _i18N.getString("authTokenException");
               
                // if we made it this far, then it wasn't caused by auth exception,
                // so it just really is an access denied exception...
                return _i18N.getString("ACCESS_DENIED");
 
            case 58:
                return _i18N.getString("CLIENT_TOO_OLD");

            case 24:
                return _i18N.getString("COMM_FAILURE");

            case 46:
                return _i18N.getString("COPY_FAILED");

            case 41:
                return _i18N.getString("COULD_NOT_OPEN_FILE");

            case 56:
                return _i18N.getString("DIRECTORY_LOOKUP_FAILED");

            case 60:
                return _i18N.getString("DIRECTORY_NOT_INITIALIZED");

            case 119:
                return _i18N.getString("DIRECTORY_USER_EXISTS", new String[] { xcp.getMessage() });
                
            case 32:
                return _i18N.getString("FILE_DOES_NOT_EXIST");

            case 26:
                return _i18N.getString("FOLDER_EXISTS");

            case 6:
                return _i18N.getString("FOLDER_ID_NOT_FOUND");

            case 3:
                return _i18N.getString("PROJECT_IDX_NOT_FOUND");

            case 49:
                return _i18N.getString("NO_SUCH_FUNCTION");

            case 38:
                String message = _i18N.getString("READ_RESOURCE_FAILED");
                String errorMessage = xcp.getMessage();
                Throwable t;
                // With no message on xcp, the first non-null message down the cause chain is used.
                // For example, if the cause has no message and its cause says "timeout", the
                // result is the READ_RESOURCE_FAILED text followed by " : timeout". If nothing is
                // found, only the localized text is returned.
                if (errorMessage==null) {
                    t = xcp.getCause();
                    while (t!=null) {
                        if (t.getMessage()!=null) {
                            errorMessage=t.getMessage();
                            break;
                        }
                        t = t.getCause();
                    }
                }
                return (errorMessage==null?message:message+" : "+errorMessage);

            case 47:
                return _i18N.getString("RESOURCE_ALREADY_LOCKED");

            case 39:
                return _i18N.getString("RESOURCE_ID_NOT_FOUND");

            case 62:
                return _i18N.getString("RESOURCE_IN_USE");

            case 51:
                return _i18N.getString("RESOURCE_WRITE_IN_PROGRESS");

            case 25:
                return _i18N.getString("SERVER_NOT_FOUND");

            case 100:
                
                // Starts at xcp itself and walks down its causes. The first CertificateException
                // gives a message filled with its reason, and the first CommException or socket
                // exception gives socketException.
                t = xcp;
                while (t != null)
                {
                    if (t instanceof CertificateException) 
                    {
                        String reason = GenericPKIConfigPanel.getReasonForCertException((CertificateException)t);
                        return _i18N.getString("certPathValidatorException", new String[] { reason });
                    }  
                    else if (t instanceof CommException ||
                             t instanceof SocketException ||
                             t instanceof SocketTimeoutException)
                        return _i18N.getString("socketException");  
                   
                    t = t.getCause();
                }
                // Neither kind of exception was found in the chain, so control goes on to the
                // generic fallback below.
                break;
            default:
            // Just report the details
        }

        // Only reached by unmatched cases; the stack trace goes to standard error.
        xcp.printStackTrace();

        String errorMessage = xcp.getMessage();
        if (errorMessage==null) {
            Throwable t = xcp.getCause();
            while (t!=null) {
                if (t.getMessage()!=null) {
                    errorMessage=t.getMessage();
                    break;
                }
                t = t.getCause();
            }
        }

        // Example: with getErrorMsg() "X" and a cause message "refused", the result is "X:
        // refused"; with no message anywhere, it is just "X".
        return xcp.getErrorMsg()+(errorMessage==null?"":": "+errorMessage);
    }
    /**
     * Shared by all calls; it stays null until the first getErrorMsg call.
     */
    public static I18N _i18N = null;
}
