package nlk.basic;

import core.base.Core;
import core.base.CoreDialog;
import core.base.Module;
import core.util.CoreOptionPane;
import core.util.I18N;

import java.awt.Desktop;
import java.net.URI;

import javax.swing.JButton;

import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.serverManager.ServerManager;

/**
 * Parts of the dialog that asks for an account and password of a server.
 */
public class AccountPasswordDialog {

	/**
	 * Opens the web page where the user of a server can have the password reset. It is enabled
	 * once the server's info (as its ping answers it) names such a page.
	 */
	public static class ForgotPasswordButton extends JButton {

		/** The attribute of a server's info that holds the address of its password reset page. */
		public static final String FORGOT_PASSWORD_URL_ATTR = "forgotPasswordURL";

		public ForgotPasswordButton(ObjectId serverId, CoreDialog parent, Core core, Module module) {
			super(_i18N.getString("forgotPasswordBtn"));
			_serverId = serverId;
			_parent = parent;
			// Stays disabled until startGetForgotPasswordUrl finds a reset page, so the button can
			// only be clicked once _url is set.
			setEnabled(false);
			addActionListener(e -> openPage());
		}

		/**
		 * Looks up the server's reset page and enables the button if there is one.
		 */
		public void startGetForgotPasswordUrl() {
			// A null server id or an unknown server leaves _url null, which keeps the button
			// disabled.
			ServerInfo si = _serverId == null ? null
					: ServerManager.getInstance().getServerInfoById(_serverId.toString());
			_url = si == null ? null : (String) si.get(FORGOT_PASSWORD_URL_ATTR);
			setEnabled(_url != null);
		}

		/**
		 * Shows the page in the browser, or its address if there is no browser to show it.
		 */
		private void openPage() {
			try {
				if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
					Desktop.getDesktop().browse(new URI(_url));
					// On success the message is skipped. A failed browse falls through to the
					// message below.
					return;
				}
			} catch (Exception xcp) {
				xcp.printStackTrace();
			}
			// Reached when there is no browser or browsing failed; the address is shown in the
			// message text instead.
			CoreOptionPane.showMessage(_parent, _i18N.getString("forgotPasswordTitle"),
					_i18N.getString("forgotPasswordText", new String[] { _url }), CoreOptionPane.INFO);
		}

		private final ObjectId _serverId;
		private final CoreDialog _parent;
		private String _url;
	}

	private static final I18N _i18N = new I18N("nlk.basic.encodings.AccountPasswordDialog");
}
