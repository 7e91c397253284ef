package nlk.profile;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.event.ModuleEvt;
import core.util.CoreOptionPane;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import nlk.basic.VetoCloseException;

/**
 * The preferences dialog: the profile panels grouped by the tabbed pane, with OK and Cancel.
 * showDlg returns 1 when the user selected OK and every panel took its values.
 */
public class ProfileDialog extends CoreDialog {

	public ProfileDialog(ProfileTabbedPane tabbedPane, CoreWnd parent) {
		super(parent, _i18N.getString("title"), true);
		_tabbedPane = tabbedPane;
		JButton okBtn = new JButton(_i18N.getString("ok"));
		JButton cancelBtn = new JButton(_i18N.getString("cancel"));
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				okSelected();
			}
		});
		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okBtn);
		buttons.add(cancelBtn);
		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
		content.add(tabbedPane, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		// Pressing Enter selects OK.
		getRootPane().setDefaultButton(okBtn);
		pack();
	}

	public int showDlg() {
		// These are reset on every showing, so a Cancel after an earlier OK returns 0 and the
		// earlier events are dropped.
		_selected = 0;
		_events = new Vector();
		pack(); // the panels have their values now
		// The dialog is modal, so this returns only after OK or Cancel has hidden it.
		setVisible(true);
		return _selected;
	}

	/**
	 * The events the panels returned when OK was selected, to be posted now that the dialog is
	 * closed.
	 */
	public Vector getEvents() {
		return _events;
	}

	/**
	 * Has each panel take its values. A panel that throws keeps the dialog open; the events of
	 * the panels before it are kept, since those panels took their values already.
	 */
	private void okSelected() {
		Vector profilePanels = _tabbedPane.getProfilePanels();
		for (int i = 0; i < profilePanels.size(); i++) {
			try {
				ModuleEvt evt = ((ProfilePanel) profilePanels.elementAt(i)).okSelected(this);
				if (evt != null)
					_events.addElement(evt);
			} catch (VetoCloseException xcp) {
				// A veto keeps the dialog open without a message, and _selected stays 0.
				return;
			} catch (Exception xcp) {
				CoreOptionPane.showMessage(this, _i18N.getString("errorTitle"), xcp.getMessage(), CoreOptionPane.ERROR);
				return;
			}
		}
		// This is reached only when no panel threw.
		_selected = 1;
		setVisible(false);
	}

	private static I18N _i18N = new I18N("nlk.profile.encodings.ProfileMod");

	private ProfileTabbedPane _tabbedPane;
	private Vector _events = new Vector();
	private int _selected;
}
