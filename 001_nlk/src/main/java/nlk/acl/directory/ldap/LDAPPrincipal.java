package nlk.acl.directory.ldap;

import java.security.Principal;

import nlk.base.ExtHashtable;

/**
 * A user of an LDAP user directory.
 */
public interface LDAPPrincipal extends Principal {

	/**
	 * The user's other directory attributes (e.g. "givenName", "sn", "o", "mail"), by name.
	 */
	ExtHashtable getExtraAttributes();
}
