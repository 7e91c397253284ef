/*
 * Builds a GridBagLayout form with one row per field: a localized label on the left and a field on
 * the right that stretches across. The constructor adds the rows in order: name, organization,
 * email, account, password. The getters and setters read and write the fields' text, and the
 * static checks validate account and password strings.
 */
package nlk.util;

import core.util.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The user's card: name, organization, email, account and password, as the user enters them.
 * It also tells which accounts and passwords the servers take.
 */
public class BusinessCardPanel extends JPanel {

	public BusinessCardPanel(String name, String organization, String email, String account, String password) {
		super(new GridBagLayout());
		_nameFld = field("name", name);
		_orgFld = field("organization", organization);
		_emailFld = field("email", email);
		_accountFld = field("account", account);
		// A JPasswordField is a JTextField, so it goes through the same add; it is built apart
		// from the others only so that its input is masked.
		_passwordFld = new JPasswordField(password, 20);
		add("password", _passwordFld);
	}

	/**
	 * An account is one word of letters, digits and the characters . _ - @.
	 */
	public static boolean isAccountValid(String account) {
		// \w covers letters, digits and _, and + needs one character or more. So "a.b@c" passes,
		// while "" and "a b" fail. A null account throws.
		return account.matches("[\\w.@-]+");
	}

	/**
	 * A password is not empty and has no spaces.
	 */
	public static boolean isPasswordValid(String password) {
		// Only the space character is refused: "ab\tc" passes. A null password throws.
		return password.length() > 0 && password.indexOf(' ') < 0;
	}

	public String getName() {
		// Before the name field is built, the component's own name is used instead.
		return _nameFld == null ? super.getName() : _nameFld.getText();
	}

	public void setName(String name) {
		if (_nameFld == null)
			super.setName(name);
		else
			_nameFld.setText(name);
	}

	public String getOrganization() {
		return _orgFld.getText();
	}

	public void setOrganization(String organization) {
		_orgFld.setText(organization);
	}

	public String getEmail() {
		return _emailFld.getText();
	}

	public void setEmail(String email) {
		_emailFld.setText(email);
	}

	public String getAccount() {
		return _accountFld.getText();
	}

	public void setAccount(String account) {
		_accountFld.setText(account);
	}

	public String getPassword() {
		return new String(_passwordFld.getPassword());
	}

	public void setPassword(String password) {
		_passwordFld.setText(password);
	}

	private JTextField field(String key, String text) {
		JTextField fld = new JTextField(text, 20);
		add(key, fld);
		return fld;
	}

	private void add(String key, JTextField fld) {
		GridBagConstraints gbc = new GridBagConstraints();
		// _rows++ gives each row the next gridy: name 0, organization 1, email 2, account 3,
		// password 4.
		gbc.gridy = _rows++;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.anchor = GridBagConstraints.WEST;
		add(new JLabel(_i18N.getString(key)), gbc);
		// The field sits in column 1 and takes all the extra width.
		gbc.gridx = 1;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(fld, gbc);
	}

	private static I18N _i18N = new I18N("nlk.util.encodings.BusinessCardPanel");

	private int _rows;
	private JTextField _nameFld, _orgFld, _emailFld, _accountFld;
	private JPasswordField _passwordFld;
}
