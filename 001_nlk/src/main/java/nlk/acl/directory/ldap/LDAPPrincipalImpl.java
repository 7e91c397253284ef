package nlk.acl.directory.ldap;

import java.io.Serializable;

import nlk.base.ExtHashtable;

/**
 * A user of an LDAP user directory as a server answers it: the name that identifies the user
 * (for the cloud server also the id of the user's cloud folder) and the other attributes.
 */
public class LDAPPrincipalImpl implements LDAPPrincipal, Serializable {

	public LDAPPrincipalImpl(String name, ExtHashtable attributes) {
		_name = name;
		_attributes = attributes;
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public ExtHashtable getExtraAttributes() {
		// Returns the table itself, so changes made through it show in this principal.
		return _attributes;
	}

	@Override
	public String toString() {
		// The name alone, without the attributes.
		return _name;
	}

	private final String _name;
	private final ExtHashtable _attributes;

	private static final long serialVersionUID = 1L;
}
