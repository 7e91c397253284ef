/*
 * A Swing text field whose document drops any inserted string that is not made wholly of digits,
 * so typed, pasted or programmatic text reaches the field only as digits. getValue parses that
 * text back into an int.
 */
package nlk.util;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field that takes only digits.
 */
public class WholeNumberField extends JTextField {

	public WholeNumberField(int value, int columns) {
		super(columns);
		setDocument(new PlainDocument() {
			@Override
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				// The whole string is tested, so a paste of "12a" adds nothing rather than "12".
				// An empty string passes, since allMatch is true on no characters.
				if (str != null && str.chars().allMatch(Character::isDigit))
					super.insertString(offs, str, a);
			}
		});
		// This comes after setDocument, so the starting text goes through the digit filter too.
		setValue(value);
	}

	/**
	 * The number typed, or 0 if there is none.
	 */
	public int getValue() {
		try {
			return Integer.parseInt(getText());
		} catch (NumberFormatException xcp) {
			// An empty field, or digits beyond the int range such as "99999999999", make parseInt
			// throw, and both cases give 0.
			return 0;
		}
	}

	public void setValue(int value) {
		setText(Integer.toString(value));
	}
}
