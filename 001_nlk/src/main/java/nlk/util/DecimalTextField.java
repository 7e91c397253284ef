package nlk.util;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field that takes only a decimal number (digits and one point).
 */
public class DecimalTextField extends JTextField {

	public DecimalTextField(double value, int columns) {
		super(columns);
		setDocument(new PlainDocument() {
			@Override
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				String text = getText(0, getLength());
				// The text as it would read after the insert is checked. "", "." and "1." pass,
				// but a second point, a sign or a letter is dropped silently.
				String result = text.substring(0, offs) + str + text.substring(offs);
				if (result.matches("\\d*\\.?\\d*"))
					super.insertString(offs, str, a);
			}
		});
		setValue(value);
	}

	/**
	 * The number typed, or 0 if there is none.
	 */
	public double getValue() {
		try {
			return Double.parseDouble(getText());
		} catch (NumberFormatException xcp) {
			// This also covers "" and a lone ".", both of which the filter lets through.
			return 0;
		}
	}

	public void setValue(double value) {
		setText(Double.toString(value));
	}
}
