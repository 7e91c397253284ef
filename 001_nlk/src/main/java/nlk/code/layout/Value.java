package nlk.code.layout;

/** One choice of an Option; a non-null default marks the one chosen at first. */
public class Value {
	/**
	 * Named _default because default is a Java keyword.
	 */
	private String name, desc, _default;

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
}
