package nlk.base;

import java.io.Serializable;

/**
 * The user who manages accounts of a folder's access list; toString is the key under which the
 * accounts they added are kept.
 */
public class AccountManagerInfo implements Serializable {

	public AccountManagerInfo(String name, String account, String email) {
		_name = name;
		_account = account;
		_email = email;
	}

	@Override
	public String toString() {
		// Format: name <email> (account). Changing it changes the key, so accounts stored under
		// the old key would no longer be found.
		return _name + " <" + _email + "> (" + _account + ")";
	}

	private String _name;
	private String _account;
	private String _email;

	private static final long serialVersionUID = -1590713839104623316L;
}
