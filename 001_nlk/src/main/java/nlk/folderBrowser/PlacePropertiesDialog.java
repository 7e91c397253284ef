/*
 * Builds a modal dialog that lists a place's details as label and value rows above three buttons:
 * Permissions, OK and Cancel. The Permissions button fetches the root folder's permissions through
 * the FolderFetcher the first time it is pressed. It then opens an ACLDialog on them and keeps the
 * accepted result in the Properties holder that getInput returns. The caller reads that holder
 * after showDlg returns.
 */
package nlk.folderBrowser;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceReference;
import nlk.code.gui.ACLDialog;
import nlk.util.FolderFetcher;

/**
 * Shows what is known of a place (server) and lets the user edit the permissions of its root
 * folder. showDlg returns 1 when the user accepts.
 */
public class PlacePropertiesDialog extends CoreDialog {

	/** The permissions of the root folder as fetched, and as edited (null when not edited). */
	public static class Properties {
		/**
		 * _origProjectAclInfo stays null until the Permissions button is first pressed.
		 */
		public ProjectAclInfo _projectAclInfo, _origProjectAclInfo;
	}

	public PlacePropertiesDialog(String name, String description, String hostName, int port, String url,
			String version, Date dateOfReg, String news, final ObjectId serverId, final ObjectId rootFolderId,
			final FolderFetcher ff, CoreWnd parent) {
		super(parent, _i18N.getString("placePropertiesTitle", new Object[] { name }), true);
		JPanel form = new JPanel(new GridBagLayout());
		form.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// labels and values are parallel arrays, so row i pairs the i-th resource key with the
		// i-th value; adding a row means adding to both.
		String[] labels = { "placeName", "placeDescription", "placeHost", "placePort", "placeURL", "placeVersion",
				"placeRegistered", "placeNews" };
		// dateOfReg is formatted here, before the null check below, so unlike the other values it
		// must not be null.
		String[] values = { name, description, hostName, String.valueOf(port), url, version,
				DateFormat.getDateTimeInstance().format(dateOfReg), news };
		for (int i = 0; i < labels.length; i++) {
			// A fresh constraints object per row places the label in column 0, then gridx is set
			// to 1 for the value on the same gridy.
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridy = i;
			gbc.insets = new Insets(2, 2, 2, 8);
			gbc.anchor = GridBagConstraints.WEST;
			form.add(new JLabel(_i18N.getString(labels[i])), gbc);
			gbc.gridx = 1;
			form.add(new JLabel(values[i] == null ? "" : values[i]), gbc);
		}
		JButton permissionsBtn = new JButton(_i18N.getString("permissions"));
		JButton okBtn = new JButton(_i18N.getString("ok"));
		JButton cancelBtn = new JButton(_i18N.getString("cancel"));
		permissionsBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// The fetch happens only once per dialog, and later clicks reuse the fetched
					// permissions.
					if (_props._origProjectAclInfo == null)
						_props._origProjectAclInfo = ff.getProjectAclInfo(serverId, rootFolderId, null);
					// Editing starts from the last accepted edit when there is one, so a second
					// visit continues the earlier changes instead of starting over.
					ACLDialog dlg = new ACLDialog(getTitle(), _props._projectAclInfo != null ? _props._projectAclInfo
							: _props._origProjectAclInfo, ff, new ResourceReference(serverId, null, rootFolderId), true, false,
							_parent);
					dlg.centerOnScreen();
					// Only OK replaces the edit; cancelling the ACL dialog keeps whatever was
					// accepted before.
					if (dlg.showDlg() == ACLDialog.OK_SELECTED)
						_props._projectAclInfo = dlg.getResult();
				} catch (Exception xcp) {
					// An exception thrown by showException itself is ignored, so the listener ends
					// quietly either way.
					try {
						FolderFetcher.showException(_i18N.getString("permissionsErrorTitle"),
								_i18N.getString("permissionsErrorText", new Object[] { getTitle() }), xcp, false, true, _parent);
					} catch (Exception cancelled) {
					}
				}
			}
		});
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				_selected = 1;
				setVisible(false);
			}
		});
		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(permissionsBtn);
		buttons.add(okBtn);
		buttons.add(cancelBtn);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(form, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	public int showDlg() {
		// Resetting first means reusing the dialog never returns a stale 1 from an earlier OK.
		_selected = 0;
		setVisible(true);
		return _selected;
	}

	public Properties getInput() {
		return _props;
	}

	private static I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserWnd");

	private Properties _props = new Properties();
	private int _selected;
}
