package nlk.base;

import java.awt.Insets;

/**
 * Insets stored in a style sheet.
 */
public class ExtInsets extends Insets {

	public ExtInsets(int top, int left, int bottom, int right) {
		// The order follows Insets: top, left, bottom, right.
		super(top, left, bottom, right);
	}

	private static final long serialVersionUID = -6603405127468447470L;
}
