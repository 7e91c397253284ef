package nlk.code.layout;

import java.util.Vector;

/** A layout option of LayoutOptions.xml: a choice of its values, or a text with its default. */
public class Option extends Value {
	/**
	 * Values keep the order in which they were added.
	 */
	private Vector values = new Vector();

	public void addValue(Value v) {
		values.add(v);
	}

	public Vector getValues() {
		return values;
	}
}
