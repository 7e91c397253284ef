package us.quadenia.net.ssl;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.LDAPCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.X509CertSelector;

import javax.net.ssl.CertPathTrustManagerParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Builds what TLS connections in "pki" mode trust, from the user's certificate files.
 */
public class AuthenticatedSocketFactory {

	/**
	 * Trust managers that accept the servers certified by the certificate authority, checking
	 * revocations in the directory if one is given. The private certificate is opened too, so a
	 * bad file or password shows here.
	 *
	 * @param caCertPassword the password of the authority's certificate if it is a key store
	 *        (PKCS12), or null for a certificate file
	 * @param ldapMode not used: the runtime's LDAP certificate store reaches the directory in
	 *        plain mode only
	 * @throws Exception a CertificateException (possibly as a cause) for a bad certificate
	 */
	public static TrustManager[] getTrustManagers(String privateCert, String privateCertPassword, String caCert,
			String caCertPassword, String ldapHost, int ldapPort, String ldapMode) throws Exception {
		// Loaded only so that a bad file or password fails here; the store is then dropped. A null
		// password throws NullPointerException.
		try (InputStream is = new FileInputStream(privateCert)) {
			KeyStore.getInstance("PKCS12").load(is, privateCertPassword.toCharArray());
		}
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		try (InputStream is = new FileInputStream(caCert)) {
			// With a password the file is a PKCS12 store whose entries are all trusted; without
			// one it is read as a single X.509 certificate.
			if (caCertPassword != null) {
				trusted.load(is, caCertPassword.toCharArray());
			} else {
				// load(null, null) makes an empty store, which must happen before any entry can be
				// set.
				trusted.load(null, null);
				trusted.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(is));
			}
		}
		// An empty selector puts no constraint on the server's certificate.
		PKIXBuilderParameters params = new PKIXBuilderParameters(trusted, new X509CertSelector());
		// Revocation is checked only when a directory host is given.
		params.setRevocationEnabled(ldapHost != null);
		if (ldapHost != null)
			params.addCertStore(CertStore.getInstance("LDAP", new LDAPCertStoreParameters(ldapHost, ldapPort)));
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
		tmf.init(new CertPathTrustManagerParameters(params));
		return tmf.getTrustManagers();
	}
}
