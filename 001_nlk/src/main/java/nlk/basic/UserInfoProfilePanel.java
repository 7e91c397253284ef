package nlk.basic;

import core.base.CoreDialog;
import core.event.ModuleEvt;
import core.util.CoreOptionPane;
import core.util.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import nlk.acl.xml.XmlProfileHelper;
import nlk.event.basic.UserInfoChangedEvt;
import nlk.profile.ProfilePanel;
import nlk.resio.PrivServer;
import nlk.resio.RequestHandler;
import nlk.util.BusinessCardPanel;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;

/**
 * The business card panel for the basic module.
 *
 */
public class UserInfoProfilePanel extends ProfilePanel {
	public UserInfoProfilePanel(core.base.Module module, CMapSettings cmapSettings) {
		_module = module;
		_cmapSettings = cmapSettings;
		
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		setLayout(gbl);
		
		_businessCardPanel = new BusinessCardPanel("", "", "", "", "");
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(0, 13, 0, 13);
		gbc.weightx = 1.0D;
		gbc.weighty = 1.0D;
		gbc.fill = GridBagConstraints.BOTH;
		gbl.setConstraints(_businessCardPanel, gbc);
		add(_businessCardPanel);
		
		JButton clearPasswordsBtn = new JButton(_i18N.getString("clearPasswordsBtn"));
		clearPasswordsBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				String[] options = { _i18N.getString("yes"), _i18N.getString("no") };
				if(0 == CoreOptionPane.showMessage(_parent,
				                                   _i18N.getString("clearPasswordsTitle"),
				                                   _i18N.getString("clearPasswordsText"),
				                                   options, options[0], 0))
				{
					// Erase user's cached accounts/passwords from permanent storage.
					System.out.println("UserInfoProfilePanel::<init>: Erasing permanently cached accounts/passwords.");
					XmlProfileHelper.resetAccountsProfile(PrivServer.getWorkingDirectory());
					
					// Also erase the current session's accounts/passwords that resident in the Privlege Server.
					System.out.println("UserInfoProfilePanel::<init>: Erasing session accounts/passwords.");
					RequestHandler.resetTransientAccounts();
				}
			}
		});
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 0.0D;
		gbc.weighty = 0.0D;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridy = 2;
		add(clearPasswordsBtn, gbc);
	}
	
	/**
	 * Receives notification that this <code>ConfigPanel</code> should initialize its values.
	 *
	 * @param parent the enclosing dialog containing this <code>ConfigPanel</code>
	 */
	@Override
	public void initializeValues(CoreDialog parent) {
		_parent = parent;
		_userInfo = UserInfo.getUserInfo(_cmapSettings);
		if(_userInfo != null) {
			_businessCardPanel.setName(_userInfo.getName());
			_businessCardPanel.setOrganization(_userInfo.getOrganization());
			_businessCardPanel.setEmail(_userInfo.getEmail());
			_businessCardPanel.setAccount(_userInfo.getAccount());
			_businessCardPanel.setPassword(_userInfo.getPassword());
		}
	}

	/**
	 * Receives notification that the <code>OK</code> button was just selected, and this
	 * <code>ConfigPanel</code> should take the appropriate action.
	 *
	 * @param parent the enclosing dialog containing this <code>ConfigPanel</code>
	 * @return the <code>ModuleEvt</code> to be received by <code>Module.receiveEvt</code>
	 * @throws Exception if an error occurred such that this panel should not be closed.
	 */
	@Override
	public ModuleEvt okSelected(CoreDialog parent) throws Exception {
		ModuleEvt evt = null;
		if(_userInfo == null || 
		   !_userInfo.getName().equals(_businessCardPanel.getName()) ||
		   !_userInfo.getOrganization().equals(_businessCardPanel.getOrganization()) ||
		   !_userInfo.getEmail().equals(_businessCardPanel.getEmail()) ||
		   !_userInfo.getAccount().equals(_businessCardPanel.getAccount()) ||
		   !_userInfo.getPassword().equals(_businessCardPanel.getPassword())) {
			_userInfo = new UserInfo(_businessCardPanel.getName(),
			                         _businessCardPanel.getOrganization(),
			                         _businessCardPanel.getEmail(),
			                         _businessCardPanel.getAccount(),
			                         _businessCardPanel.getPassword());
			UserInfo.setUserInfo(_userInfo, _cmapSettings);
			evt = new UserInfoChangedEvt(_module);
		}
		return evt;
	}

	private I18N _i18N = new I18N("nlk.basic.encodings.UserInfoProfilePanel");
	private CoreDialog _parent;
	private core.base.Module _module;
	private CMapSettings _cmapSettings;
	private BusinessCardPanel _businessCardPanel;
	private UserInfo _userInfo;
}
