package nlk.code.layout;

/**
 * A menu item of LayoutOptions.xml: the window type and menu path it is added to, its label, and
 * the class and method that handle it.
 */
public class Menu {
	/**
	 * Plain holders for the XML fields. None is checked, and each is null until set.
	 */
	private String type, menuname, label, classname, methodname;

	public String getType() {
		return type;
	}

	public void setType(String s) {
		type = s;
	}

	public String getMenuname() {
		return menuname;
	}

	public void setMenuname(String s) {
		menuname = s;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String s) {
		label = s;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String s) {
		classname = s;
	}

	public String getMethodname() {
		return methodname;
	}

	public void setMethodname(String s) {
		methodname = s;
	}
}
