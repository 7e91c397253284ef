/*
 * Modal dialog: callers add a content panel and listeners, show it, then call getResults. OK or
 * Cancel records the choice and disposes the window, after which each listener reads its options
 * off the content panel.
 */
package nlk.code.layout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * A modal dialog of option components with OK and Cancel. After OK, getResults holds what each
 * listener packaged from the content panel; after Cancel, null.
 */
public class OptionDialog extends JDialog {
	private final JPanel _content = new JPanel(new BorderLayout());
	private final Vector _listeners = new Vector();
	private boolean _ok;

	public OptionDialog() {
		setModal(true);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(e -> close(true));
		cancel.addActionListener(e -> close(false));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(_content, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(ok);
	}

	public void addContent(JComponent c) {
		// BorderLayout shows one component in the centre, so a later call takes the place of an
		// earlier one.
		_content.add(c, BorderLayout.CENTER);
	}

	public void addListener(OptionListener l) {
		_listeners.add(l);
	}

	public Vector getResults() {
		// _ok starts false, so this is also null before OK is pressed.
		if (!_ok)
			return null;
		// One entry per listener, in the order the listeners were added.
		Vector results = new Vector();
		for (int i = 0; i < _listeners.size(); i++)
			results.add(((OptionListener) _listeners.elementAt(i)).packageOptions(_content));
		return results;
	}

	private void close(boolean ok) {
		_ok = ok;
		dispose();
	}
}
