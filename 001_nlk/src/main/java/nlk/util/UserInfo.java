package nlk.util;

import java.io.Serializable;

/**
 * The user's business card (name, organization, email) and account, kept in the settings.
 */
public class UserInfo implements Serializable {

	public UserInfo(String name, String organization, String email, String account, String password) {
		_name = name;
		_organization = organization;
		_email = email;
		_account = account;
		_password = password;
	}

	/**
	 * The stored info, or an empty one if none is stored.
	 */
	public static UserInfo getUserInfo(CMapSettings settings) {
		UserInfo ui = (UserInfo) settings.get(SETTINGS_KEY);
		// An empty info is made fresh on each call and is not stored until setUserInfo. Its fields
		// are empty strings, not null.
		return (ui != null) ? ui : new UserInfo("", "", "", "", "");
	}

	public static void setUserInfo(UserInfo ui, CMapSettings settings) {
		// This writes the settings file at once, since CMapSettings.put saves on every change.
		settings.put(SETTINGS_KEY, ui);
	}

	/**
	 * True for an address of the form name@domain.tld.
	 */
	public static boolean isEmailAddressValid(String email) {
		return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getOrganization() {
		return _organization;
	}

	public void setOrganization(String organization) {
		_organization = organization;
	}

	public String getEmail() {
		return _email;
	}

	public void setEmail(String email) {
		_email = email;
	}

	public String getAccount() {
		return _account;
	}

	public String getPassword() {
		return _password;
	}

	private static final String SETTINGS_KEY = "userInfo";

	private String _name;
	private String _organization;
	private String _email;
	private String _account;
	private String _password;

	private static final long serialVersionUID = 1L;
}
