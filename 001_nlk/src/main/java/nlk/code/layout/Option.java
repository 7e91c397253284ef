package nlk.code.layout;

import java.util.Vector;

/** A layout option of LayoutOptions.xml: a choice of its values, or a text with its default. */
public class Option {
	private String name, desc, _default;
	private Vector values = new Vector();

	public String getName() {
		return name;
	}

	public void setName(String s) {
		name = s;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String s) {
		desc = s;
	}

	public String getDefault() {
		return _default;
	}

	public void setDefault(String s) {
		_default = s;
	}

	public void addValue(Value v) {
		values.add(v);
	}

	public Vector getValues() {
		return values;
	}
}
