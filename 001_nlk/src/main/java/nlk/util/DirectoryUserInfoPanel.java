/*
 * Builds a Swing form for a person's first and last name, organization, email and password with
 * confirmation, and checks the values when they are read back. The constructor fills the fields
 * from its arguments and lays them out on one GridBagLayout, with labels in the first column,
 * fields to their right and small hint labels in the row just below their field. Getters trim the
 * text and throw an Exception carrying a localized message when a required value is blank or
 * invalid. All text comes from one static I18N bundle shared by every instance and by the static
 * checks.
 */
package nlk.util;

import core.util.I18N;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * A panel containing text fields to define a business card.
 */
public class DirectoryUserInfoPanel extends JPanel {


	/**
	 * Prefixed to each required field's label; _requiredLbl carries the same prefix to explain it.
	 */
	public static final String REQUIRED_STR = "*";

    public JTextField _nameFld,  _orgFld,  _emailFld;
    public final JTextField _surnameFld;
    public JTextField _passwordFld;
    public JTextField _confirmPassFld;
    public JLabel _nameLbl,  _orgLbl,  _confirmPassLbl,  _orgInfoLbl,  _nameInfoLbl;
    public JLabel _surnameInfoLbl,  _requiredLbl,  _passwordLbl,  _emailLbl,  _emailInfoLbl;
    public JButton _changeEmailBtn;

    private JLabel _passwordExplainLbl;
    
    public DirectoryUserInfoPanel(String name, String surname, String org,
                         String email, String password) {
        // Passing null for both listeners takes the plain branch below, so the email field stays
        // editable and no buttons are added.
        this(name,surname,org,email,password, null, null);
    }

    public DirectoryUserInfoPanel(String name, String surname, String org,
                         String email, String password, ActionListener changeEmailListener, ActionListener switchAcctListener) {
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        setLayout(gbl);
        
        _nameLbl = new JLabel(REQUIRED_STR + _i18N.getString("name"));
        _orgLbl = new JLabel(_i18N.getString("organization"));
        _emailLbl = new JLabel(REQUIRED_STR + _i18N.getString("email"));
        String passwordStr = _i18N.getString("password");
        
        _passwordLbl = new JLabel(REQUIRED_STR + passwordStr);
        _confirmPassLbl = new JLabel(REQUIRED_STR + _i18N.getString("confirmPassword"));
        _requiredLbl = new JLabel(REQUIRED_STR + _i18N.getString("requiredField"));

        _nameInfoLbl = new JLabel(_i18N.getString("firstNameInfo"));
        _surnameInfoLbl = new JLabel(_i18N.getString("lastNameInfo"));
        _orgInfoLbl = new JLabel(_i18N.getString("organizationInfo"));
        _emailInfoLbl = new JLabel(_i18N.getString("emailInfoCloud"));
         _passwordExplainLbl = new JLabel(_i18N.getString("passwordExplainLbl"));

        // Style 0 is Font.PLAIN; size 9 sets the hints apart from the field labels.
        _nameInfoLbl.setFont(new Font("Dialog", 0,9));
        _surnameInfoLbl.setFont(new Font("Dialog", 0,9));
        _orgInfoLbl.setFont(new Font("Dialog", 0,9));
        _passwordExplainLbl.setFont(new Font("Dialog", 0,9));
        _emailInfoLbl.setFont(new Font("Dialog", 0,9));
        
       
        // Stays hidden until showPasswordExplain(true) is called.
        _passwordExplainLbl.setVisible(false);
        
        _nameFld = new JTextField(10);
        _surnameFld = new JTextField(10);
        _orgFld = new JTextField(20);
        _emailFld = new JTextField(20);
        // These two are JPasswordField, so input is masked, but they are declared as JTextField
        // and read through getText().
        _passwordFld = new JPasswordField(20);
        _confirmPassFld = new JPasswordField(20);

        _nameFld.setText(name);
        _surnameFld.setText(surname);
        _orgFld.setText(org);
        _emailFld.setText(email);
        _passwordFld.setText(password);

        // Rows use sparse indexes (0, 10, 20, 40, 50, 60). GridBagLayout gives empty rows no
        // height, so the gaps cost nothing and leave rows 1, 11, 21 and 41 free for the hint
        // labels.
        gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbl.setConstraints(_nameLbl, gbc);
        add(_nameLbl);
        // From the organization row on, a 10-pixel top inset spaces the rows; the first row needs
        // none.
        gbc.insets = new Insets(10,0,0,0);
        gbc.gridy = 10;
        gbl.setConstraints(_orgLbl, gbc);
        add(_orgLbl);
        gbc.gridy = 20;
        gbl.setConstraints(_emailLbl, gbc);
        add(_emailLbl);
        gbc.gridy = 40;
        add(_passwordLbl,gbc);
        gbc.gridy = 50;
        add(_confirmPassLbl,gbc);
        
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0,10,0,0);
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbl.setConstraints(_nameFld, gbc);
        add(_nameFld);
        // Only the surname field takes extra width; the first-name field keeps weightx 0 and its
        // 10-column preferred size.
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 2;
        add(_surnameFld,gbc);
        // From here the organization, email and password fields span columns 1 and 2, matching the
        // combined width of the two name fields.
        gbc.gridwidth = 2;
        gbc.gridx = 1;
        gbc.insets = new Insets(10,10,0,0);
        gbc.gridy = 10;
        gbl.setConstraints(_orgFld, gbc);
        add(_orgFld);
        gbc.gridy = 20;

        // With either listener, the email field is wrapped in a sub-panel with its buttons to its
        // right, and that panel takes the email cell in row 20.
        if (changeEmailListener != null || switchAcctListener != null) {
            JPanel emailPanel = new JPanel(new GridBagLayout());
            GridBagConstraints gbc2 = new GridBagConstraints();
            gbc2.anchor = GridBagConstraints.WEST;
            gbc2.gridx = 0; gbc2.gridy = 0;
            gbc2.insets = new Insets(0,0,0,0);
            gbc2.weightx = 1; gbc2.fill = GridBagConstraints.HORIZONTAL;
            emailPanel.add(_emailFld, gbc2);
            gbc2.fill = GridBagConstraints.NONE;
            gbc2.weightx = 0;
            gbc2.gridx++;
            gbc2.insets = new Insets(0,5,0,0);

                        if (changeEmailListener != null) {
                            _changeEmailBtn = new JButton(_i18N.getString("changeEmailBtn"));
                            _changeEmailBtn.addActionListener(changeEmailListener);
                            emailPanel.add(_changeEmailBtn, gbc2);
                            // Once a change button exists, the email can no longer be typed in the
                            // field and only changes through that button's listener or setEmail.
                            _emailFld.setEditable(false);
                            // Moves to the next column so a switch-account button lands after the
                            // change button instead of on the same cell.
                            gbc2.gridx++;
                        }

                        if (switchAcctListener != null) {
                            JButton switchAcctBtn = new JButton(_i18N.getString("switchAcctBtn"));
                            switchAcctBtn.addActionListener(switchAcctListener);
                            emailPanel.add(switchAcctBtn, gbc2);
                        }


            add(emailPanel, gbc);
        } else {

            gbl.setConstraints(_emailFld, gbc);
            add(_emailFld);
        }
        
        gbc.gridy = 40;
        add(_passwordFld,gbc);
        
        gbc.gridy = 41;
        Insets oldInsets = gbc.insets;
        // A 2-pixel top gap keeps the explanation close to the password field above it.
        gbc.insets = new Insets(2, 10, 0, 0);
        add(_passwordExplainLbl, gbc);
        
        // Restores the normal 10-pixel row spacing for the confirmation row.
        gbc.insets = new Insets(10,10,0,0);
        gbc.gridy = 50;
        add(_confirmPassFld,gbc);

        // Hint labels keep their natural size, anchored west under their fields in rows 1, 11 and
        // 21.
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridy = 1;
        gbc.weightx = 0;
        gbc.insets = new Insets(1,10,0,0);
        add(_nameInfoLbl,gbc);
        gbc.gridx = 2;
        add(_surnameInfoLbl,gbc);
        gbc.gridx = 1;
        gbc.gridy = 11;
        add(_orgInfoLbl,gbc);
        gbc.gridy = 21;
        add(_emailInfoLbl,gbc);

        gbc.gridy = 60;
        gbc.gridx = 0;
        gbc.insets = new Insets(10,0,0,0);
        add(_requiredLbl,gbc);
    }

    public void setEmailInfoLabel(String label) {
        // Null restores the default hint text from the bundle.
        if (label == null) _emailInfoLbl.setText(_i18N.getString("emailInfoCloud"));
        else _emailInfoLbl.setText(label);
    }

    public void showPasswordExplain(boolean visible) {
        _passwordExplainLbl.setVisible(visible);
    }

    public void setFirstName(String name) {
        _nameFld.setText(name);
    }

    public String getFirstName()throws Exception{
        String name = _nameFld.getText().trim();
        // Blank input such as "   " trims to length 0 and is rejected.
        if(name.length() == 0) throw new Exception(_i18N.getString("firstNameEmptyText"));
        return name;
    }

    public void setLastName(String name) {
        _surnameFld.setText(name);
    }

    public String getLastName()throws Exception{
        String name = _surnameFld.getText().trim();
        if(name.length() == 0) throw new Exception(_i18N.getString("lastNameEmptyText"));
        return name;
    }

    public void setOrganization(String org) {
        _orgFld.setText(org);
    }

    public String getOrganization() {
        return _orgFld.getText().trim();
    }

    public void setEmail(String email) {
        _emailFld.setText(email);
    }

    public String getEmail()throws Exception{
        String email = _emailFld.getText().trim();
        if(email.length() == 0) throw new Exception(_i18N.getString("emailEmptyText"));
        if(!isEmailValid(email)) throw new Exception(_i18N.getString("emailInvalidText"));
        return email;
    }

    public void setPassword(String password) {
        _passwordFld.setText(password);
        // Setting both fields means a later getPassword() passes the match check for this value.
        _confirmPassFld.setText(password);
    }

    public String getPassword()throws Exception{
        return getPassword(false);
    }

    /**
     * Checks run in order: blank, then format and length, then match with the confirmation. With
     * ignoreEmpty a blank password returns null before the other two checks run.
     */
    public String getPassword(boolean ignoreEmpty)throws Exception{
        String password = _passwordFld.getText().trim();
        if(password.length() == 0) {
            if (ignoreEmpty) return null;

            throw new Exception(_i18N.getString("passwordEmptyText"));
        }
        checkPasswordValid(password);
        // Both sides are trimmed, so a trailing space typed in only one field does not count as a
        // mismatch.
        if(!password.equals(_confirmPassFld.getText().trim()))
            throw new Exception(_i18N.getString("passwordMismatchText"));
        return password;
    }

    public static boolean isEmailValid(String email) {
        int atIdx = email.indexOf('@');
        if (atIdx > 0 && email.lastIndexOf('.') > atIdx) return true;
        return false;
    }


    /**
     * Works on the trimmed value: outer spaces are ignored, but "ab cdef" is rejected for its
     * inner space, and "abcde" (5 characters) fails the 6 to 100 length range.
     */
    public static void checkPasswordValid(String password)throws Exception{
        if(password.trim().indexOf(' ')>= 0)
            throw new Exception(_i18N.getString("passwordInvalidText"));

        int len = password.trim().length();
        if (len >= 6 && len <= 100) {
            return;
        }
    	else 
        	throw new Exception(_i18N.getString("cloudPasswordLengthText"));
    }
    
    /**
     * Static, so it is set when the class is initialized, before any constructor or static check
     * can use it.
     */
    private static I18N _i18N = new I18N("nlk.util.encodings.BusinessCardPanel");
}
