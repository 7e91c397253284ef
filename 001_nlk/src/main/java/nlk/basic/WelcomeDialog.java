package nlk.basic;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Helpers of the welcome dialog that other panels use.
 */
public class WelcomeDialog {

	/**
	 * A label whose text wraps at word ends to the width it is given: a text area that cannot be
	 * edited or focused and looks like a label.
	 */
	public static JComponent getPseudoWrappingLabel(String text) {
		JTextArea label = new JTextArea(text);
		label.setEditable(false);
		label.setFocusable(false);
		label.setLineWrap(true);
		label.setWrapStyleWord(true);
		// The text area is not opaque, so the parent's background shows through as it does behind
		// a label.
		label.setOpaque(false);
		label.setBorder(BorderFactory.createEmptyBorder());
		// The font and colour come from the look and feel's label settings, so the text matches
		// the JLabel text next to it.
		label.setFont(UIManager.getFont("Label.font"));
		label.setForeground(UIManager.getColor("Label.foreground"));
		return label;
	}
}
