package us.quadenia.net.ssl;

import edu.cyverix.utils.AppSettings;

import java.io.Serializable;

/**
 * The user's certificates for servers reached in "pki" mode: the private certificate (a PKCS12
 * file) with its password, the certificate authority's certificate, and the directory (LDAP)
 * that publishes the revoked certificates. Kept in the settings under "pki.params".
 */
public class PKIParams implements Serializable {

	/**
	 * @return the stored parameters, or null if none are set
	 */
	public static PKIParams getPKIParams(AppSettings settings) {
		// Anything else stored under this key makes the cast throw ClassCastException.
		return (PKIParams) settings.get("pki.params");
	}

	public String _privateCert;
	public String _privateCertPassword;
	public String _caCert;
	public String _ldapHost;
	public int _ldapPort;
	public String _ldapMode;

	/**
	 * Kept fixed so stored parameters still read back; a renamed field reads back as its default.
	 */
	private static final long serialVersionUID = 1L;
}
