/*
 * Holds an account and its password as one serialisable value; equality and hash code compare both
 * fields through Objects, so either may be null.
 */
package nlk.base;

import java.io.Serializable;
import java.util.Objects;

/**
 * An account and its password. Equal when both are.
 */
public class AccountPassword implements Serializable {

	public AccountPassword(String account, String password) {
		_account = account;
		_password = password;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof AccountPassword) && Objects.equals(_account, ((AccountPassword) o)._account)
				&& Objects.equals(_password, ((AccountPassword) o)._password);
	}

	@Override
	public int hashCode() {
		return Objects.hash(_account, _password);
	}

	/**
	 * Both fields are public and can change; changing one after the object is a hash key changes
	 * its hashCode.
	 */
	public String _account;
	public String _password;

	private static final long serialVersionUID = 1305316994012856728L;
}
