package us.quadenia.swing;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Shows a main container with a "More info" button below it that shows the extra component under
 * it ("Less info" hides it again), resizing the window to fit.
 */
public class MoreInfoPanel extends JPanel {

	public MoreInfoPanel(Container main, JComponent more) {
		super(new BorderLayout());
		// more must not be null; it is hidden at start to match the "More info" label.
		_more = more;
		_more.setVisible(false);
		_button.addActionListener(e -> toggle());
		JPanel buttonRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonRow.add(_button);
		JPanel south = new JPanel(new BorderLayout());
		south.add(buttonRow, BorderLayout.NORTH);
		south.add(_more, BorderLayout.CENTER);
		add(main, BorderLayout.CENTER);
		add(south, BorderLayout.SOUTH);
	}

	private void toggle() {
		boolean show = !_more.isVisible();
		_more.setVisible(show);
		_button.setText(show ? "Less info" : "More info");
		// Packing the window makes it grow or shrink with the extra part; outside a window the
		// panel only lays itself out again.
		Window w = SwingUtilities.getWindowAncestor(this);
		if (w != null)
			w.pack();
		else
			revalidate();
	}

	private final JComponent _more;
	private final JButton _button = new JButton("More info");
}
