package nlk.basic;

import core.base.Core;
import core.base.CoreWnd;
import core.base.MenuParams;
import core.base.Module;
import core.util.I18N;

import edu.cyverix.net.socket.ObjectTransceiver;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import nlk.base.AccountPassword;
import nlk.base.ObjectId;
import nlk.event.profile.AddProfilePanelEvt;
import nlk.profile.ProfileMod;
import nlk.profile.ProfilePanel;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapSettings;

/**
 * The first module of the program: it installs the settings in the Core, keeps the window the
 * user works in, and asks the user for an account and password when a server needs them.
 */
public class BasicMod implements Module {

	/**
	 * No setup happens here; the Core hands itself over in initialize.
	 */
	public BasicMod() {
	}

	@Override
	public void initialize(Core core) throws Exception {
		_core = core;
		core.setAppSettings(CMapSettings.getCMapSettings());
		// Port 4450 is where a second start of the program looks for this one and pings it.
		if (Boolean.parseBoolean(System.getProperty("checkForMultipleAppInstances", "true"))) {
			try {
				// Only a String[] whose first element is "-ping" does anything; any other object
				// is ignored. Swing frames must be touched on the Swing thread, so the callback
				// hands the work over with invokeLater.
				_instanceListener = new ObjectTransceiver(4450, (oos, obj) -> {
					if (obj instanceof String[] args && args.length > 0 && "-ping".equals(args[0]))
						SwingUtilities.invokeLater(BasicMod::bringActiveWndToFront);
				});
			} catch (Exception xcp) {
				// If the listener cannot start, the module still starts; only the answer to a
				// second start is lost.
				xcp.printStackTrace();
			}
		}
	}

	@Override
	public String getName() {
		return "BasicMod";
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	public String getDescription() {
		return "Settings and account prompts";
	}

	@Override
	public void registerDSTypes() {
	}

	@Override
	public void registerPopupTypes() {
	}

	/**
	 * The File, Edit and Window menus of every window, under which the other modules add their
	 * items.
	 */
	@Override
	public void addMenus() throws Exception {
		_core.addApplicationMenu(this, "File", new MenuParams(_i18N.getString("fileMenu"), 100, KeyEvent.VK_F));
		_core.addApplicationMenu(this, "Edit", new MenuParams(_i18N.getString("editMenu"), 200, KeyEvent.VK_E));
		_core.addApplicationMenu(this, "Window", new MenuParams(_i18N.getString("windowMenu"), 700, KeyEvent.VK_W));
	}

	@Override
	public void addEvtHandlers() {
	}

	@Override
	public void addDSInstances() {
	}

	@Override
	public void getFromCore() {
	}

	/**
	 * Adds the panels of the preferences dialog: the business card under the General tab, which
	 * the dialog lists first, and the cloud account under a tab of its own.
	 */
	@Override
	public void initCompleted() {
		// The business card goes under the General tab and the cloud account under its own tab;
		// the order of these two calls is the order the panels are posted.
		addProfilePanel(new UserInfoProfilePanel(this, CMapSettings.getCMapSettings()), ProfileMod.GENERAL_PROFILE_TAB);
		addProfilePanel(new DirectoryUserProfilePanel(_core, this, CMapSettings.getCMapSettings()),
				_i18N.getString("cloudAccountTab"));
	}

	/**
	 * Asks the profile module to show the panel at the top of the tab's group.
	 */
	private void addProfilePanel(ProfilePanel panel, String tabTitle) {
		// Column 0, row 0 and NORTH put the panel at the top of its group, stretched across the
		// full width, with 5 pixels above and below.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.insets = new Insets(5, 0, 5, 0);
		try {
			// If the post fails, the failure is only printed and the panel does not appear.
			_core.postModuleEvt(new AddProfilePanelEvt(this, panel, tabTitle, gbc));
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
	}

	@Override
	public boolean okToTerminate() {
		return true;
	}

	@Override
	public void preliminaryCleanup() {
	}

	@Override
	public void finalCleanup() {
		// Null when the instance check was turned off by the property or the listener failed to
		// start.
		if (_instanceListener != null)
			_instanceListener.terminate();
	}

	@Override
	public String getAuthorAddress() {
		return "";
	}

	/**
	 * The window that account prompts are shown over.
	 */
	public static void setActiveCoreWnd(CoreWnd wnd) {
		_activeCoreWnd = wnd;
	}

	/**
	 * Brings the window the user works in to the front, as a second start of the program asks.
	 */
	private static void bringActiveWndToFront() {
		// A ping that comes before any window has been set does nothing.
		if (_activeCoreWnd == null)
			return;
		JFrame frame = _activeCoreWnd.getFrame();
		// Only the iconified bit is cleared, so a maximized window stays maximized: MAXIMIZED_BOTH
		// | ICONIFIED becomes MAXIMIZED_BOTH.
		frame.setExtendedState(frame.getExtendedState() & ~Frame.ICONIFIED);
		frame.toFront();
	}

	/**
	 * Asks for the account and password to use on a server, showing the helper's message for the
	 * folder and permission and proposing its default account.
	 *
	 * @return the entered account and password, or null if the user cancelled
	 */
	public static AccountPassword promptForAccountPassword(ACLXcpHelper aclXcpHelper, ObjectId serverId,
			ObjectId folderId, String requiredActionPermission, boolean cancelable) {
		JTextField account = new JTextField(aclXcpHelper.getDefaultAccount(), 20);
		JPasswordField password = new JPasswordField(20);
		Object[] message = { aclXcpHelper.getUserMessage(serverId, folderId, requiredActionPermission),
				new JLabel(_i18N.getString("account")), account, new JLabel(_i18N.getString("password")), password };
		// When the prompt cannot be cancelled, OK is the only button.
		Object[] options = cancelable ? new Object[] { _i18N.getString("ok"), _i18N.getString("cancel") }
				: new Object[] { _i18N.getString("ok") };
		// With no active window, the dialog is centred on the screen.
		int choice = JOptionPane.showOptionDialog(_activeCoreWnd == null ? null : _activeCoreWnd.getFrame(), message,
				_i18N.getString("accountPasswordTitle"), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
				null, options, options[0]);
		// The choice is the index of the button, or -1 when the dialog is closed. When cancelable,
		// anything but OK (index 0) cancels. Otherwise even closing the dialog returns what was
		// typed.
		if (cancelable && choice != 0)
			return null;
		// Empty fields give empty strings, never null.
		return new AccountPassword(account.getText(), new String(password.getPassword()));
	}

	private static final I18N _i18N = new I18N("nlk.basic.encodings.BasicMod");
	private static CoreWnd _activeCoreWnd;
	private Core _core;
	private ObjectTransceiver _instanceListener;
}
