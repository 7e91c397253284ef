/*
 * Shows and edits the directory account whose email, account type and server id are kept in the
 * CMap settings. initializeValues reads those settings and picks a view: a no-account message, an
 * error view with Retry, or the user info panel, whose name and organization are then loaded from
 * the directory on a background thread. The change-email, switch-account and social-login paths
 * all end in doSwitchAccount, which authenticates, rewrites the settings and the XML profile,
 * reloads the panel and returns the principal that callers wrap in a DirectoryUserInfoChangedEvt.
 * okSelected writes edited names and a new password back through FolderFetcher. _parent is
 * assigned only in initializeValues, and every dialog, message and progress window here depends on
 * it, so that method must run before any button handler.
 */
package nlk.basic;

import core.base.Core;
import core.base.CoreDialog;
import core.base.CoreWnd;
import core.event.ModuleEvt;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;
import core.util.ProgressReporter;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.Principal;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import nlk.acl.directory.DirectoryXcp;
import nlk.acl.directory.ldap.LDAPPrincipal;
import nlk.acl.directory.ldap.LDAPPrincipalImpl;
import nlk.acl.xml.XmlProfileHelper;
import nlk.base.ExtHashtable;
import nlk.base.ObjectId;
import nlk.event.basic.DirectoryUserInfoChangedEvt;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.profile.ProfilePanel;
import nlk.resio.PrivServer;
import nlk.util.CMapSettings;
import nlk.util.CmapCloudUtils;
import nlk.util.DirectoryUserInfoPanel;
import nlk.util.FolderFetcher;
import nlk.util.UserInfo;

/**
 * Profile page for the directory account. The owning dialog calls initializeValues to fill it and
 * okSelected to save it; an event returned from okSelected reports what changed.
 */
public class DirectoryUserProfilePanel extends ProfilePanel {
	
	/**
	 * Carries out every directory call made here: modifyDirectoryUser, authenticateUser and
	 * changeDirectoryUserPassword.
	 */
	private final FolderFetcher _ff;
	/**
	 * Mirrors the "cloud.email.address" setting. Each path that changes the account writes the
	 * setting and this field together, and only after the directory call succeeds.
	 */
	private String _cloudEmail;
	/**
	 * True when "cloud.account.type" is "social". It hides the change-email and password widgets
	 * and decides whether to renew a social login on Retry.
	 */
	private boolean _cloudSocial;
	/**
	 * Last first name, last name and organization read from or written to the directory.
	 * okSelected writes to the directory only when the panel's values differ from these.
	 */
	private String _firstName;
	private String _lastName;
	private String _org;
	/**
	 * Parsed from "cloud.server.id"; identifies the server for authentication and for the XML
	 * profile entries.
	 */
	private ObjectId _cloudServerId;
	private final Core _core;

	/**
	 * Only builds the widgets, with empty values. Account data is filled in later by
	 * initializeValues, because _parent is not yet set here.
	 */
	public DirectoryUserProfilePanel(final Core core, final core.base.Module module, final CMapSettings cmapSettings) {
		_core = core;
		_module = module;
		_cmapSettings = cmapSettings;
		final GridBagLayout gbl = new GridBagLayout();
		this.setLayout(gbl);
		// The first listener runs handleChangeEmail and the second runs handleSwitchAcct.
		_userInfoPanel = new DirectoryUserInfoPanel("", "", "", "", "",
				new ActionListener() {
					public void actionPerformed(final ActionEvent ae) {
						handleChangeEmail();
					}
				},
				new ActionListener() {
					public void actionPerformed(final ActionEvent ae) {
						handleSwitchAcct();
					}
				});
		showUserInfoPanel();
		_ff = new FolderFetcher(core, module);
	}


	////// HANDLE MODIFY EMAIL ADDRESS /////////////
	private void handleChangeEmail() {
		// A null result means the user cancelled or chose social login. An unchanged address also
		// returns early, so no directory write is made.
		final String newEmail = promptForEmail(_i18N.getString("changeEmailTitle"),
				_i18N.getString("changeEmailText"),
				_i18N.getString("changeEmailOkBtn"));
		if (newEmail == null)
			return;
		if (newEmail.equals(_cloudEmail))		// nothing changed, so bust out
			return;
		final CoreProgressDialog cpd = new CoreProgressDialog(_i18N.getString("modifyUserInfoTitle"),
				_i18N.getString("modifyUserInfoText", new String[] {_cloudEmail}),
				null,
				1,
				_parent);
		cpd.showDialog(1, true, 1);
		ModuleEvt evt = null;
		try {
			// Passes both the new address and the current one, together with the cached names, so
			// only the email changes.
			_ff.modifyDirectoryUser(_cloudServerId, _firstName, _lastName, _org, newEmail, _cloudEmail, "guest", cpd);	// guest change own
			// Settings, field and panel are updated only after the directory call succeeds; a
			// failure leaves them all on the old address.
			_cmapSettings.put("cloud.email.address", newEmail);
			_cloudEmail = newEmail;
			_userInfoPanel.setEmail(newEmail);
			// The event is kept in evt instead of being posted here, so that a single post at the
			// end serves both this success path and the duplicate-address switch below.
			final DirectoryUserInfoChangedEvt changeEvt = new DirectoryUserInfoChangedEvt(_module, newEmail, true);
			evt = changeEvt;
			cpd.dispose();
			CoreOptionPane.showMessage(_i18N.getString("activateCloudFolderTitle"),
									   _i18N.getString("activateCloudFolderText", new String[] {newEmail}),
									   2);
		}
		catch (final Exception e) {
			// xcp may be replaced by a failure from the switch attempt, so the error dialog
			// reports the most recent problem.
			Exception xcp = e;
			cpd.dispose();
			boolean showException = true;
			String errorMessage = null;
			if (xcp instanceof ResioXcp) {
				final ResioXcp rxcp = (ResioXcp) xcp;
				// Only a ResioXcp of code 56 wrapping a DirectoryXcp whose message starts with
				// InvalidAttributeValueException gets special handling. A message containing
				// "error code 19" offers to switch to that address, and any other such message
				// shows the localized invalidAttributeValue text.
				if (rxcp.getCode() == 56 && rxcp.getCause() instanceof DirectoryXcp) {
					final DirectoryXcp dirXcp = (DirectoryXcp) rxcp.getCause();
					if (dirXcp.getMessage() != null &&
						dirXcp.getMessage().startsWith("javax.naming.directory.InvalidAttributeValueException")) {
						if (dirXcp.getMessage().contains("error code 19")) {
							try {
								// The password passed is null, and doSwitchAccount turns it into
								// an empty string. A null principal means the user declined the
								// switch or cancelled the password prompt; either way no error is
								// shown.
								final Principal p = handleDuplicateEmail(newEmail, null, cpd);
								if (p != null) {
									showException = false;
									// Flags a principal change and carries the server ids that
									// doSwitchAccount has just set, so listeners can move from the
									// old account to the new one.
									evt = new DirectoryUserInfoChangedEvt(_module, newEmail, true);
									((DirectoryUserInfoChangedEvt) evt)._principalChanged = true;
									((DirectoryUserInfoChangedEvt) evt)._principal = p;
									((DirectoryUserInfoChangedEvt) evt)._newCloudServerId = _cloudServerId;
									((DirectoryUserInfoChangedEvt) evt)._oldCloudServerId = _oldCloudServerId;
								}
								else {
									showException = false;
								}
							}
							catch (final Exception ex2) {
								xcp = ex2;
							}
						}
						else {
							errorMessage = _i18N.getString("invalidAttributeValue");
						}
					}
				}
			}
			// With no specific message, FolderFetcher shows the exception itself. Otherwise the
			// specific text is appended under the general modify-problem line in a plain message
			// box.
			if (showException) {
				if (errorMessage == null) {
					try {
						FolderFetcher.showException(_i18N.getString("modifyUserInfoProblemTitle"),
													_i18N.getString("modifyUserInfoProblemText", new String[] {_cloudEmail}),
													xcp,
													false,
													false,
													_parent.getParentWnd());
					}
					catch (final Exception ex2) {
						ex2.printStackTrace(); /// user can't do anything about it
					}
				}
				else {
					errorMessage = _i18N.getString("modifyUserInfoProblemText", new String[] {_cloudEmail}) + "\n" + errorMessage;
					CoreOptionPane.showMessage(_parent,
											   _i18N.getString("modifyUserInfoProblemTitle"),
											   errorMessage,
											   0);
					
				}
			}
		}
		// Posted after the try/catch, so a successful change and an accepted duplicate switch both
		// notify the core. When evt is still null, nothing is posted.
		if (evt != null) {
			try {
				_core.postModuleEvt(evt);
			}
			catch (final Exception xcp2) {
				xcp2.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * Blocks on a modal dialog. Returns the typed address only on OK, which the dialog refuses
	 * while the field is empty; cancel and the social-login button both give null.
	 */
	private String promptForEmail(final String title, final String text, final String okBtnText) {
		final SwitchAccountDialog dlg = new SwitchAccountDialog(_parent.getParentWnd(), title, text, okBtnText);
		dlg.centerOnScreen();
		final int selection = dlg.showDlg();
		if (selection == SwitchAccountDialog.OK_SELECTED)
			return dlg.getEmail();
		return null;
	}
	
	/**
	 * Same flow as handleChangeEmail, but it moves to another existing account instead of renaming
	 * this one. doSwitchAccount starts with no password and asks for one if authentication fails
	 * with code 55 or 57.
	 */
	private void handleSwitchAcct() {
		final String newEmail = promptForEmail(_i18N.getString("switchEmailTitle"),
				_i18N.getString("switchAcctText"),
				_i18N.getString("switchBtn"));
		if (newEmail == null)
			return;
		if (newEmail.equals(_cloudEmail))		// nothing changed, so bust out
			return;
		try {
			final Principal p = doSwitchAccount(newEmail, null, false);
			if (p != null) {
				final DirectoryUserInfoChangedEvt evt = new DirectoryUserInfoChangedEvt(_module, newEmail, true);
				evt._principalChanged = true;
				evt._principal = p;
				evt._newCloudServerId = _cloudServerId;
				evt._oldCloudServerId = _oldCloudServerId;
				// Posted only when a principal came back. A cancelled password prompt gives null
				// and ends silently, while other failures show the switch error below.
				_core.postModuleEvt(evt);
			}
		}
		catch (final Exception xcp) {
			try {
				FolderFetcher.showException(_i18N.getString("switchAcctErrorTitle"),
											_i18N.getString("switchAcctErrorText", new String[] {newEmail}),
											xcp,
											false,
											false,
											_parent.getParentWnd());
			}
			catch (final Exception ex2) {
				ex2.printStackTrace(); /// user can't do anything about it
			}
		}
	}
	
	
	/**
	 * Puts the shared _userInfoPanel back after the no-account or error view replaced it.
	 * okSelected checks isAncestorOf(_userInfoPanel), so this call is what turns saving back on.
	 */
	private void showUserInfoPanel() {
		this.removeAll();
		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(0, 13, 0, 13);
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		add(_userInfoPanel, gbc);
		if (this.isVisible())
			this.revalidate();
	}
	

	
	
	
	
	/**
	 * Entry point each time the page is shown. It records the dialog, reads the account settings
	 * and chooses the view before any directory access.
	 */
	@Override
	public void initializeValues(final CoreDialog parent) {
		_parent = parent;
		_cloudEmail = (String) _cmapSettings.get("cloud.email.address");
		// A missing or empty email shows the no-account message. That leaves _userInfoPanel
		// detached, so okSelected returns null.
		if (_cloudEmail == null || _cloudEmail.length() == 0) {
			showNoCloudAccount();
			return;
		}
		final String socialStr = (String) _cmapSettings.get("cloud.account.type");	// used to determine whether to show notification about SL email addr
		_cloudSocial = (socialStr != null && socialStr.equals("social"));
		final String cloudServerIdTxt = (String) _cmapSettings.get("cloud.server.id");
		// Without a server id no directory call is possible, so the error view is shown with a
		// ResioXcp of code 25.
		if (cloudServerIdTxt == null) {
			showException(new ResioXcp(25, (String) null));
			return;
		}
		_cloudServerId = new ObjectId(cloudServerIdTxt);
		showUserInfoPanel();
		// Clears name, organization and password first, so values from an earlier account are not
		// shown while the directory lookup runs.
		_userInfoPanel.setEmail(_cloudEmail);
		_userInfoPanel.setPassword("");
		_userInfoPanel.setFirstName("");
		_userInfoPanel.setLastName("");
		_userInfoPanel.setOrganization("");
		_userInfoPanel._changeEmailBtn.setVisible(!_cloudSocial);	// Do not allow the user to change the email address if this is a social login
		// Social accounts have no password to change here, so the password, confirmation and
		// explanation widgets are hidden along with the change-email button.
		_userInfoPanel._passwordFld.setVisible(!_cloudSocial);
		_userInfoPanel._passwordLbl.setVisible(!_cloudSocial);
		_userInfoPanel._confirmPassFld.setVisible(!_cloudSocial);
		_userInfoPanel._confirmPassLbl.setVisible(!_cloudSocial);
		_userInfoPanel.showPasswordExplain(!_cloudSocial);

		// The directory lookup runs off the event thread so the dialog stays responsive. Only the
		// error view is handed back to the event thread through invokeLater.
		new Thread() {
			@Override
            public void run() {
				try {
					initValuesFromLDAP(_cloudEmail, "", false);
				}
				catch (final ResioXcp resioXcp) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							showException(resioXcp);
						}
					});
				}
			}
		}.start();
	}
	
	
	/**
	 * Authenticates the account and copies the givenName, sn and o attributes into the cached
	 * fields and the panel. Only an LDAPPrincipal with extra attributes contributes. An absent
	 * attribute sets its field to null but leaves the panel text unchanged. The server id is read
	 * from settings if it is still unset. Any ResioXcp reaches the caller, and the finally block
	 * closes the progress window in every case.
	 */
	private void initValuesFromLDAP(final String account, final String password, final boolean promptUser) throws ResioXcp {
		if (_cloudServerId == null) {
			final String cloudServerIdTxt = (String) _cmapSettings.get("cloud.server.id");
			if (cloudServerIdTxt == null) {
				throw new ResioXcp(25, (String) null);
			}
			_cloudServerId = new ObjectId(cloudServerIdTxt);
		}
		final CoreProgressDialog dlg = new CoreProgressDialog(_i18N.getString("initValuesTitle"),
				_i18N.getString("initValuesText", new String[] {account}),
				null,
				1,
				_parent);
		dlg.showDialog(1, true, 2);
		try {
			final Principal p = _ff.authenticateUser(_cloudServerId, account, password, null, true, true, promptUser, true);
			if (p instanceof LDAPPrincipal) {
				final LDAPPrincipal ldapP = (LDAPPrincipal) p;
				final ExtHashtable extraAttribs = ldapP.getExtraAttributes();
				if (extraAttribs != null) {
					// A null here matters in okSelected: for example, if the entry has no "o",
					// _org becomes null, the empty organization text then compares unequal to it,
					// and pressing OK writes to the directory.
					_firstName = (String) extraAttribs.get("givenName");
					if (_firstName != null)
						_userInfoPanel.setFirstName(_firstName);
					_lastName = (String) extraAttribs.get("sn");
					if (_lastName != null)
						_userInfoPanel.setLastName(_lastName);
					_org = (String) extraAttribs.get("o");
					if (_org != null)
						_userInfoPanel.setOrganization(_org);
					// Social accounts only: shows where the login came from, and compares the
					// directory's "mail" with the stored address so a change made at the provider
					// is picked up locally.
					if (_cloudSocial) {
						final String socialLoginOrigin = (String) extraAttribs.get("socialLoginOrigin");
						if (socialLoginOrigin != null) {
							_userInfoPanel.setEmailInfoLabel(_i18N.getString("socialLoginOrigin", new String[] {socialLoginOrigin}));
						}
						final String email = (String) extraAttribs.get("mail");		// check to see if account email address changed since initial login
						if (email != null) {
							_userInfoPanel.setEmail(email);
							if (!email.equals(_cloudEmail)) {	// account for social login changed it's email address
								updateCloudEmailForSocialAccount(email);
							}
						}
					}
				}
			}
		}
		finally {
			dlg.dispose();
		}
	}
	
	
	/**
	 * Renames the principal in the XML profile under the same server id, then updates the setting
	 * and the field. The panel already shows the new address, because the caller set it.
	 */
	private void updateCloudEmailForSocialAccount(final String newEmail) {
		final XmlProfileHelper helper = XmlProfileHelper.getXmlProfileHelper(PrivServer.getWorkingDirectory());
		helper.updatePrincipal(_cloudEmail, newEmail, _cloudServerId);
		_cmapSettings.put("cloud.email.address", newEmail);
		_cloudEmail = newEmail;
	}
	

	
	
	
	
	/**
	 * Replaces all content with a wrapping message. No user info panel remains, so okSelected
	 * saves nothing.
	 */
	private void showNoCloudAccount() {
		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(WelcomeDialog.getPseudoWrappingLabel(_i18N.getString("noCloudAccount")), BorderLayout.CENTER);
		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		removeAll();
		add(panel, gbc);
		if (this.isVisible())
			this.revalidate();
	}
	
	
	
	/**
	 * Builds the error view: the message, a cut-down info panel with the email read-only plus a
	 * password field for non-social accounts, a switch-account button, and Retry. It replaces the
	 * whole page.
	 */
	private void showException(final ResioXcp resioXcp) {
		final JPanel panel = new JPanel(new GridBagLayout());
		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(10, 10, 0, 10);
		final JLabel errorLabel = new JLabel(_i18N.getString("problemGettingUserInfo", new String[] {ResioXcpHelper.getErrorMsg(resioXcp)}));
		panel.add(errorLabel, gbc);
		// The change-email listener is null, so this panel offers only the switch-account action.
		final DirectoryUserInfoPanel userIdPasswordPanel = new DirectoryUserInfoPanel("", "", "", _cloudEmail, "", null, new ActionListener() { public void actionPerformed(final ActionEvent ae) { handleSwitchAcct(); } });
		if (_cloudSocial) {			// get rid of password info because social accts don't have them
			userIdPasswordPanel._passwordFld.setVisible(false);				// we don't want the user to enter a password - use another authentication method
			userIdPasswordPanel._passwordLbl.setVisible(false);				// we don't want the user to enter a password - use another authentication method
		}
		userIdPasswordPanel._confirmPassFld.setVisible(false);
		userIdPasswordPanel._confirmPassLbl.setVisible(false);
		userIdPasswordPanel._nameFld.setVisible(false);
		userIdPasswordPanel._nameLbl.setVisible(false);
		userIdPasswordPanel._nameInfoLbl.setVisible(false);
		userIdPasswordPanel._surnameFld.setVisible(false);
		userIdPasswordPanel._surnameInfoLbl.setVisible(false);
		userIdPasswordPanel._orgFld.setVisible(false);
		userIdPasswordPanel._orgLbl.setVisible(false);
		userIdPasswordPanel._orgInfoLbl.setVisible(false);
		userIdPasswordPanel._requiredLbl.setVisible(false);
		userIdPasswordPanel._emailFld.setEditable(false);
		// Rows stack as message at gridy 0, panel at 1 and Retry at 2.
		gbc.gridy++;
		panel.add(userIdPasswordPanel, gbc);
		final JButton retryBtn = new JButton(_i18N.getString("retryBtn"));
		retryBtn.addActionListener(new ActionListener() {			/// just try init values again from LDAP in separate thread
			public void actionPerformed(final ActionEvent e) {
				// The typed password is read on the event thread before the worker thread starts.
				final String newPwd = userIdPasswordPanel._passwordFld.getText();
				new Thread() {
					@Override
                    public void run() {
						try {
							// Retries with the typed password. The user is prompted only for
							// non-social accounts.
							initValuesFromLDAP(_cloudEmail, newPwd, !_cloudSocial);
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									showUserInfoPanel();
								}
							});
							// A non-empty password is saved to the XML profile only after the
							// reload succeeded. An empty field keeps the stored password.
							if (!newPwd.isEmpty()) {	// replace the password with new one
								final XmlProfileHelper xph = XmlProfileHelper.getXmlProfileHelper(PrivServer.getWorkingDirectory());
								xph.updatePassword(_cloudEmail, newPwd, _cloudServerId);
							}
						}
						catch (final ResioXcp resioXcp) {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									errorLabel.setText(_i18N.getString("problemGettingUserInfo", new String[] {ResioXcpHelper.getErrorMsg(resioXcp)}));
								}
							});
							// Renewal is tried only for social accounts with renewal enabled and
							// only for codes 55 and 57, the same codes that make doSwitchAccount
							// ask for a password.
							if (_cloudSocial		// try to renew the social login
								&&
								CmapCloudUtils.isSocialLoginRenewEnabled() &&
								(resioXcp.getCode() == 55 ||
								resioXcp.getCode() == 57)) {
								CoreProgressDialog dlg = null;
								try {
									// result[0] is used as the account email and result[1] as its
									// password in the calls that follow. A null result means the
									// login was abandoned, so nothing more happens.
									final String[] result = CmapCloudUtils.doSocialLogin(true, _parent);			// call with true to say we are renewing
									if (result != null) {
										dlg = new CoreProgressDialog(_i18N.getString("initValuesTitle"),
																		_i18N.getString("initValuesText", new String[] {result[0]}),
																		null,
																		1,
																		_parent);
										dlg.showDialog(1, true, 2);
										final LDAPPrincipalImpl p = (LDAPPrincipalImpl) _ff.authenticateUser(_cloudServerId, result[0], result[1], null, false, true, false);
										dlg.dispose();
										final String cloudUserDN = (String) _cmapSettings.getRequired("cloud.user.dn");
										// A principal name equal to the required "cloud.user.dn"
										// setting means the same account was renewed: the new
										// password is stored and values are reloaded without a
										// prompt. Any other name is treated as a different account
										// and offered as a switch.
										if (p.getName().equals(cloudUserDN)) {		// the user logged in to the proper account via the SL procedure
											// update the password in the xml file
											final XmlProfileHelper xph = XmlProfileHelper.getXmlProfileHelper(PrivServer.getWorkingDirectory());
											xph.updatePassword(_cloudEmail, result[1], _cloudServerId, true);
											// try doing init values again just to make sure this is the correct acct - don't prompt for password approval
											try {
												initValuesFromLDAP(result[0], result[1], false);
												SwingUtilities.invokeLater(new Runnable() {
													public void run() {
														showUserInfoPanel();
													}
												});
												
											}
											catch (final ResioXcp xcp2) {		// shouldn't happen, but if it does, show the exception
												SwingUtilities.invokeLater(new Runnable() {
													public void run() {
														errorLabel.setText(_i18N
																.getString("problemGettingUserInfo", new String[] {ResioXcpHelper.getErrorMsg(xcp2)}));
													}
												});
												
											}
										}
										else {		// the user is logged in to a different Cmap Cloud account via SL - switch to new account
											try {
												final Principal switchedP = handleSwitchSocial(result[0], result[1]);
												if (switchedP != null) {
													final DirectoryUserInfoChangedEvt switchEvt = new DirectoryUserInfoChangedEvt(_module, result[0], true);
													switchEvt._principalChanged = true;
													switchEvt._principal = switchedP;
													switchEvt._newCloudServerId = _cloudServerId;
													switchEvt._oldCloudServerId = _oldCloudServerId;
													_core.postModuleEvt(switchEvt);
												}
											}
											catch (final Exception xcp) {
												try {
													FolderFetcher.showException(_i18N.getString("switchAcctErrorTitle"),
																				_i18N.getString("switchAcctErrorText", new String[] {result[0]}),
																				xcp,
																				false,
																				false,
																				_parent.getParentWnd());
												}
												catch (final Exception ex2) {
													ex2.printStackTrace(); /// user can't do anything about it
												}
											}
										}
									}
								}
								catch (final Exception xcp) {
									if (dlg != null)
										dlg.dispose();
									try {
										FolderFetcher.showException(_i18N.getString("socialLoginErrorTitle"),
																	_i18N.getString("socialLoginErrorText"),
																	xcp,
																	false,
																	false,
																	_parent.getParentWnd());
									}
									catch (final Exception ex2) {
										ex2.printStackTrace(); /// user can't do anything about it
									}
								}
							}
						}
					}
				}.start();
			}
		});
		gbc.gridy++;
		panel.add(retryBtn, gbc);
		removeAll();
		add(panel);
		if (this.isVisible())
			this.revalidate();
	}
	
	
	
	
	

	/**
	 * Returns null when the info panel is not on screen. Otherwise it saves in two steps, names
	 * and organization first and then the password, and returns the change event. Returns null if
	 * nothing changed.
	 */
	@Override
	public ModuleEvt okSelected(final CoreDialog parent) throws Exception {
		if (!isAncestorOf(_userInfoPanel)) {
			return null;
		}
		String firstName;
		String lastName;
		String email;
		String organization;
		String password;
		try {
			firstName = _userInfoPanel.getFirstName();
			lastName = _userInfoPanel.getLastName();
			email = _userInfoPanel.getEmail();
			organization = _userInfoPanel.getOrganization();
			// A null password from the panel means no password change was asked for, so the second
			// step is skipped. A read failure is rethrown with a localized message.
			password = _userInfoPanel.getPassword(true);
		}
		catch (final Exception xcp) {
			throw new Exception(_i18N.getString("cloudFolderUserInfoProblem", new String[] {xcp.getMessage()}));
		}
		ModuleEvt evt = null;
		boolean checkUpdatePwd = true;
		
		// Compares against the cached directory values. For example, a cached first name "Ann"
		// with "Ann" typed, and the other two also unchanged, skips the directory write entirely.
		if (!firstName.equals(_firstName) || !lastName.equals(_lastName) || !organization.equals(_org)) {
			// first save the new info in the directory
			final CoreProgressDialog cpd = new CoreProgressDialog(_i18N.getString("modifyUserInfoTitle"),
					_i18N.getString("modifyUserInfoText", new String[] {_cloudEmail}),
					null,
					1,
					_parent);
			cpd.showDialog(1, true, 1);
			try {
				_ff.modifyDirectoryUser(_cloudServerId, firstName, lastName, organization, email, _cloudEmail, "guest", cpd);	// guest change own
				// The cache is updated only after success, so a failed write is retried on the
				// next OK.
				_firstName = firstName;
				_lastName = lastName;
				_org = organization;
				cpd.dispose();
				evt = new DirectoryUserInfoChangedEvt(_module, email, false);
			}
			catch (final Exception xcp) {
				cpd.dispose();
				FolderFetcher.showException(_i18N.getString("modifyUserInfoProblemTitle"),
											_i18N.getString("modifyUserInfoProblemText", new String[] {_cloudEmail}),
											xcp,
											false,
											false,
											_parent.getParentWnd());
				// After the error is shown, VetoCloseException is thrown in place of returning an
				// event.
				throw new VetoCloseException();
			}
		}
		// Before the password is changed, a dialog asks for the current one.
		if (checkUpdatePwd && password != null) {	// ask the user for the old password to confirm the change
			final ConfirmChangePasswordDialog dlg = new ConfirmChangePasswordDialog(_parent.getParentWnd());
			dlg.centerOnScreen();
			final int result = dlg.showDlg();
			if (result != EnterPasswordDialog.OK_SELECTED) {
				// If the names were already saved, their event is posted here, because the veto
				// below means no event is returned.
				if (evt != null) {	// meaning we already changed other stuff on the account
					try {
						_core.postModuleEvt(evt);
					}
					catch (final Exception ex2) {
						ex2.printStackTrace(); /// user can't do anything about it
					}
				}
				throw new VetoCloseException();
			}
			final String oldPwd = dlg.getOldPassword();
			// now change the pw in the directory
			final CoreProgressDialog cpd = new CoreProgressDialog(_i18N.getString("modifyUserInfoTitle"),
					_i18N.getString("changePasswordText", new String[] {_cloudEmail}),
					"",
					1,
					_parent);
			try {
				_ff.changeDirectoryUserPassword(_cloudServerId, email, oldPwd, password, cpd);
				cpd.dispose();
				CoreOptionPane.showMessage(_parent,
										   _i18N.getString("passwordChangedTitle"),
										   _i18N.getString("passwordChangedText"),
										   2);
				if (evt == null) {
					evt = new DirectoryUserInfoChangedEvt(_module, email, false);
				}
			}
			catch (final ResioXcp xcp) {
				cpd.dispose();
				// Code 55 gets the specific wrong-existing-password message; every other code
				// shows the full exception.
				if (xcp.getCode() == 55) {
					CoreOptionPane.showMessage(_parent,
											   _i18N.getString("modifyUserInfoProblemTitle"),
											   _i18N.getString("wrongExistingPassword"),
											   0);
				}
				else {
					FolderFetcher.showException(_i18N.getString("modifyUserInfoProblemTitle"),
							_i18N.getString("changePasswordProblemText", new String[] {email}),
							xcp,
							false,
							false,
							_parent.getParentWnd());
				}
				// Same reasoning as the cancel branch: an earlier successful name change is still
				// announced before vetoing.
				if (evt != null) {	// meaning we already changed other stuff on the account
					try {
						_core.postModuleEvt(evt);
					}
					catch (final Exception ex2) {
						ex2.printStackTrace(); /// user can't do anything about it
					}
				}
				throw new VetoCloseException();
			}
		}
		return evt;
	}

	
	
	/**
	 * Set by doSwitchAccount from the settings just before they are overwritten, then copied into
	 * each switch event with the new id.
	 */
	private ObjectId _oldCloudServerId = null;
	/**
	 * Assigned in initializeValues; parent window for every dialog and progress window here.
	 */
	private CoreDialog _parent;

	
	
	/**
	 * Asks before switching to the address that caused the duplicate error. Option 0 switches;
	 * cancel or closing the message returns null.
	 */
	private Principal handleDuplicateEmail(final String email, String password, final ProgressReporter cpd) throws Exception {
		final String[] options = {_i18N.getString("switchBtn"), _i18N.getString("cancelBtn")};
		final int choice = CoreOptionPane.showMessage(_parent,
				_i18N.getString("switchEmailTitle"),
				_i18N.getString("switchEmailText", new String[] {email}),
				options,
				options[0]);
		if (choice != 0)
			return null;
		return doSwitchAccount(email, password, false);
	}
	
	
	
	/**
	 * Same confirmation as handleDuplicateEmail, worded for an account reached through social
	 * login, and passes the password that login produced.
	 */
	private Principal handleSwitchSocial(final String email, final String password) throws Exception {
		final String[] options = {_i18N.getString("switchBtn"), _i18N.getString("cancelBtn")};
		final int choice = CoreOptionPane.showMessage(_parent,
				_i18N.getString("switchSocialTitle"),
				_i18N.getString("switchSocialText", new String[] {email}),
				options,
				options[0]);
		if (choice != 0)
			return null;
		return doSwitchAccount(email, password, false);
	}	
	
	
	/**
	 * Loops until authentication succeeds or the user cancels. For example, with a null password
	 * the first pass tries "" with first set to true; a code 55 failure opens the password prompt,
	 * the user types "x", and the second pass tries "x" with first set to false. Cancelling the
	 * prompt ends the loop and returns null. ResioXcp codes other than 55 and 57, and every other
	 * exception, propagate.
	 */
	private Principal doSwitchAccount(final String email, String password, final boolean isSocialLogin) throws Exception {
		int choice = EnterPasswordDialog.OK_SELECTED;
		boolean first = true;
		while(choice == EnterPasswordDialog.OK_SELECTED) {
			if (password == null)	// can't happen the 2nd time thru the loop!
				password = "";
			final CoreProgressDialog cpd = new CoreProgressDialog(_i18N.getString("switchEmailTitle"),
					_i18N.getString("switchEmailProgressText", new String[] {email}),
					null,
					1,
					_parent.getParentDLG());
			try {
				cpd.showDialog(1, true, 1);
				// The server id comes from the current settings, so a switch always stays on the
				// same server.
				final String cloudServerIdStr = (String) _cmapSettings.get("cloud.server.id");		// can also retreive server ID from old prin
				final ObjectId cloudServerId = new ObjectId(cloudServerIdStr);
				final Principal p = _ff.authenticateUser(cloudServerId, email, password, cpd, first, first);
				// Settings change only after authentication succeeds. The account type is set to
				// "social" or removed so it matches isSocialLogin.
				_cmapSettings.put("cloud.email.address", email);
				if (isSocialLogin)
					_cmapSettings.put("cloud.account.type", "social");
				else
					_cmapSettings.remove("cloud.account.type");
				// Read before the put below, so _oldCloudServerId holds the value from before this
				// switch.
				final String oldCloudServerId = (String) _cmapSettings.get("cloud.server.id");
				if (oldCloudServerId == null)
					_oldCloudServerId = null;
				else
					_oldCloudServerId = new ObjectId(oldCloudServerId);
				_cmapSettings.put("cloud.server.id", cloudServerIdStr);
				_cloudServerId = cloudServerId;
				// update the xml file
				final XmlProfileHelper xph = XmlProfileHelper.getXmlProfileHelper(PrivServer.getWorkingDirectory());
				// An outgoing social account is removed from the XML profile before the new
				// principal is added.
				if (_cloudSocial)			// clear out the old social account
					xph.removePrincipal(_cloudEmail, cloudServerId);
				// An empty password that still authenticated is replaced with the saved one, so
				// the stored entry keeps a usable password.
				if (password.length() == 0 && xph.getPassword(email, cloudServerId) != null)	// signed in with the saved one
					password = xph.getPassword(email, cloudServerId);
				xph.addPrincipal(email, password, cloudServerId);
				_cloudEmail = email;
				_cloudSocial = isSocialLogin;
				_userInfoPanel.setEmail(_cloudEmail);
				_userInfoPanel.setFirstName("");
				_userInfoPanel.setLastName("");
				_userInfoPanel.setOrganization("");
				_userInfoPanel.setPassword("");
				_userInfoPanel.setEmailInfoLabel(null);
				_userInfoPanel._changeEmailBtn.setVisible(!_cloudSocial);	// Do not allow the user to change the email address if this is a social login
				_userInfoPanel._passwordFld.setVisible(!_cloudSocial);
				_userInfoPanel._passwordLbl.setVisible(!_cloudSocial);
				_userInfoPanel._confirmPassFld.setVisible(!_cloudSocial);
				_userInfoPanel._confirmPassLbl.setVisible(!_cloudSocial);
				_userInfoPanel.showPasswordExplain(!_cloudSocial);
				try {
					// A reload failure shows the error view instead of throwing, so the switch
					// still counts as done and the principal is returned.
					initValuesFromLDAP(email, password, false);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							showUserInfoPanel();
						}
					});
				}
				catch (final ResioXcp resioXcp) {
					showException(resioXcp);
				}
				cpd.dispose();
				return p;
			}
			catch (final ResioXcp rXcp) {
				// The progress window closes before any prompt appears.
				cpd.dispose();
				if (rXcp.getCode() != 55 && rXcp.getCode() != 57)
					throw rXcp;
				final EnterPasswordDialog dlg = new EnterPasswordDialog(_parent.getParentWnd(),
						_i18N.getString("switchEmailTitle"),
						_i18N.getString("enterPasswordText", new String[] {email}),
						_i18N.getString("okBtn"));
				dlg.centerOnScreen();
				choice = dlg.showDlg();
				if (choice == EnterPasswordDialog.OK_SELECTED) {
					password = dlg.getPassword();
				}
				first = false;
			}
		}
		return null;
	}
	

	
	/**
	 * Reuses the password prompt with change-password texts. The typed value is the current
	 * password used to confirm the change.
	 */
	private class ConfirmChangePasswordDialog extends EnterPasswordDialog {
		public ConfirmChangePasswordDialog(final CoreWnd parent) {
			super(parent, DirectoryUserProfilePanel.this._i18N.getString("confirmChangePasswordTitle"), DirectoryUserProfilePanel.this._i18N.getString("confirmChangePasswordText"), DirectoryUserProfilePanel.this._i18N.getString("changePasswordBtn"));
		}
		
		public String getOldPassword() {
			return getPassword();
		}
		
	}
	
	
	
	/**
	 * Modal email prompt. _selection starts as CANCEL_SELECTED, so closing the window counts as
	 * cancel.
	 */
	private class SwitchAccountDialog extends CoreDialog {
		public static final int OK_SELECTED = 1;
		public static final int CANCEL_SELECTED = 0;
		private final JTextField _emailFld;

		public SwitchAccountDialog(final CoreWnd parent, final String title, final String text, final String okButtonText) {
			super(parent, title);
			this.setModal(true);
			getContentPane().setLayout(new GridBagLayout());
			final GridBagConstraints gbc = new GridBagConstraints();	// this  is used as an assistant thru the rest of this constructor
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.gridwidth = 2;
			gbc.insets = new Insets(13, 13, 0, 13);
			gbc.anchor = GridBagConstraints.NORTHWEST;
			getContentPane().add(new JLabel(text), gbc);
			gbc.gridy++;
			_emailFld = new JTextField();
			_emailFld.setColumns(20);
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1;
			gbc.insets = new Insets(10, 13, 0, 13);
			getContentPane().add(_emailFld, gbc);
			// The social-login button exists only when social login is enabled. It closes the
			// dialog as cancelled, so promptForEmail returns null, then runs the login and
			// doSwitchAccount with isSocialLogin true on its own thread.
			if (CmapCloudUtils.isSocialLoginEnabled()) {
				final JButton socialLoginBtn = new JButton(_i18N.getString("socialLoginButton"));
				socialLoginBtn.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						_selection = CANCEL_SELECTED;
						SwitchAccountDialog.this.setVisible(false);
                        // start social login in thread so dialog goes away
                        new Thread() {
                        	@Override
                            public void run() {
                        		try {
                    				final String[] result = CmapCloudUtils.doSocialLogin(false, DirectoryUserProfilePanel.this._parent);
                    				// A null result means the social login was abandoned, so the
                    				// thread ends without any change.
                    				if (result == null) {
                    					return;
                    				}
                    				final Principal p = doSwitchAccount(result[0], result[1], true);
                    				if (p != null) {
                    					final DirectoryUserInfoChangedEvt evt = new DirectoryUserInfoChangedEvt(DirectoryUserProfilePanel.this._module, result[0], true);
                    					evt._principalChanged = true;
                    					evt._principal = p;
                    					evt._newCloudServerId = DirectoryUserProfilePanel.this._cloudServerId;
                    					evt._oldCloudServerId = DirectoryUserProfilePanel.this._oldCloudServerId;
                    					DirectoryUserProfilePanel.this._core.postModuleEvt(evt);
                    				}
                        		}
                        		catch (final Exception xcp) {
                        			try {
                        				FolderFetcher.showException(_i18N.getString("switchAcctErrorTitle"),
                        						_i18N.getString("switchAcctErrorText", new String[] {"social login"}),
                        						xcp,
                        						false,
                        						false,
                        						SwitchAccountDialog.this._parent);
                        			}
                        			catch (final Exception ex2) {
                        				ex2.printStackTrace(); /// user can't do anything about it
                        			}
                        		}
                        	}                        	
                        }.start();
					}
				});
				gbc.gridy++;
				gbc.fill = GridBagConstraints.NONE;
				getContentPane().add(socialLoginBtn, gbc);
			}
			final JPanel okCancelPanel = new JPanel();
			okCancelPanel.setLayout(new GridBagLayout());
			final GridBagConstraints okConstraints = new GridBagConstraints();
			okConstraints.gridx = 0;
			okConstraints.gridy = 0;			
			final JButton okBtn = new JButton(okButtonText);
			okBtn.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					// An empty address is refused with a message, and the dialog stays open.
					if (_emailFld.getText().length() == 0) {
						CoreOptionPane.showMessage(SwitchAccountDialog.this,
													_i18N.getString("noEmailTitle"),
													_i18N.getString("noEmailText"),
													0);
						return;
					}
					_selection = OK_SELECTED;
					setVisible(false);
				}
			});
			final JButton cancelBtn = new JButton(_i18N.getString("cancelBtn"));
			cancelBtn.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					_selection = CANCEL_SELECTED;
					setVisible(false);
				}
			});
			okCancelPanel.add(okBtn, okConstraints);
			okConstraints.insets = new Insets(0, 10, 0, 0);
			++okConstraints.gridx;
			okCancelPanel.add(cancelBtn, okConstraints);
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0;
			gbc.gridwidth = 2;
			gbc.gridx = 0;
			gbc.gridy++;
			gbc.anchor = GridBagConstraints.SOUTHEAST;
			gbc.insets = new Insets(13, 10, 13, 13);
			getContentPane().add(okCancelPanel, gbc);
			pack();
		}

		
		/**
		 * setVisible(true) blocks on the modal dialog until a button hides it. _selection then
		 * holds that button's choice.
		 */
		public int showDlg() {
			setVisible(true);
			return _selection;
		}
		
		
		public String getEmail() {
			return _emailFld.getText();
		}
		
		
		private int _selection = CANCEL_SELECTED;
		
	}	
	
	
	
	
	
	/**
	 * Modal password prompt that also shows a forgot-password button. The button is built with the
	 * _cloudServerId current when the dialog is created.
	 */
	private class EnterPasswordDialog extends CoreDialog {
		public static final int OK_SELECTED = 1;
		public static final int CANCEL_SELECTED = 0;
		private final JPasswordField _passwordFld;
		private final AccountPasswordDialog.ForgotPasswordButton _forgotPasswordBtn;
		
		public EnterPasswordDialog(final CoreWnd parent, final String title, final String text, final String okButtonText) {
			super(parent, title);
			this.setModal(true);
			getContentPane().setLayout(new GridBagLayout());
			final GridBagConstraints gbc = new GridBagConstraints();	// this  is used as an assistant thru the rest of this constructor
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.gridwidth = 2;
			gbc.insets = new Insets(13, 13, 0, 13);
			gbc.anchor = GridBagConstraints.NORTHWEST;
			getContentPane().add(new JLabel(text), gbc);
			gbc.gridy++;
			_passwordFld = new JPasswordField();
			_passwordFld.setColumns(20);
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1;
			gbc.insets = new Insets(10, 13, 0, 13);
			getContentPane().add(_passwordFld, gbc);
			final JPanel okCancelPanel = new JPanel();
			okCancelPanel.setLayout(new GridBagLayout());
			final GridBagConstraints okConstraints = new GridBagConstraints();
			okConstraints.gridx = 0;
			okConstraints.gridy = 0;
			final JButton okBtn = new JButton(okButtonText);
			okBtn.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					// An empty password is refused with a message, and the dialog stays open.
					if (_passwordFld.getPassword().length == 0) {
						CoreOptionPane.showMessage(EnterPasswordDialog.this,
													_i18N.getString("noPasswordTitle"),
													_i18N.getString("noPasswordText"),
													0);
						return;
					}
					_selection = OK_SELECTED;
					setVisible(false);
				}
			});
			final JButton cancelBtn = new JButton(_i18N.getString("cancelBtn"));
			cancelBtn.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					_selection = CANCEL_SELECTED;
					setVisible(false);
				}
			});
			okCancelPanel.add(okBtn, okConstraints);
			okConstraints.insets = new Insets(0, 10, 0, 0);
			++okConstraints.gridx;
			okCancelPanel.add(cancelBtn, okConstraints);
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0;
			gbc.gridwidth = 2;
			gbc.gridx = 0;
			gbc.gridy++;
			gbc.anchor = GridBagConstraints.SOUTHEAST;
			gbc.insets = new Insets(13, 10, 13, 13);
			getContentPane().add(okCancelPanel, gbc);
			// The forgot-password button keeps the OK/Cancel row but anchors south-west, so it
			// sits at the left edge of that row.
			gbc.anchor = GridBagConstraints.SOUTHWEST;
			_forgotPasswordBtn = new AccountPasswordDialog.ForgotPasswordButton(_cloudServerId, this, _core, _module);
			gbc.insets = new Insets(13, 13, 13, 0);
			getContentPane().add(_forgotPasswordBtn, gbc);
			pack();
		}

		
		public int showDlg() {
			// The button starts fetching its URL before the modal call blocks.
			_forgotPasswordBtn.startGetForgotPasswordUrl();
			setVisible(true);
			return _selection;
		}
		
		
		/**
		 * Converts the field's char array to a String for the authentication and password calls.
		 */
		public String getPassword() {
			return new String(_passwordFld.getPassword());
		}
		
		
		private int _selection = CANCEL_SELECTED;
		
	}	
	


	
	
	
	/**
	 * Built once in the constructor and reused by every view switch; its presence decides whether
	 * okSelected saves.
	 */
	private DirectoryUserInfoPanel _userInfoPanel;
	private UserInfo _userInfo;
	private CMapSettings _cmapSettings;
	/**
	 * Every title, text and button label in this file comes from this bundle.
	 */
	private I18N _i18N = new I18N("nlk.basic.encodings.DirectoryUserProfilePanel");
	private core.base.Module _module;

}
