package nlk.placeManager.gui;

import java.security.cert.CertificateException;

/**
 * Settings of the certificates used for secure connections to places.
 */
public class GenericPKIConfigPanel {

	/**
	 * Why a certificate was not accepted, in words for the user.
	 */
	public static String getReasonForCertException(CertificateException xcp) {
		// If the exception has no message, its class name stands in for it.
		return xcp.getMessage() != null ? xcp.getMessage() : xcp.toString();
	}
}
