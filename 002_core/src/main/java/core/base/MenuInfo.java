package core.base;

import java.util.Enumeration;
import java.util.Vector;

/**
 * menu information container.
 */
public class MenuInfo {

	/**
	 * constructs menu information container.
	 */
	public MenuInfo(
		Module module,
		String menuSpec,
		MenuParams menuParams,
		int menuType) {
		_menuSpec = menuSpec;
		_menuParams = menuParams;
		_menuType = menuType;
		addModule(module);
	}

	/**
	 * adds given module to modules checking for this menu.
	 */
	protected void addModule(Module module) {
		// Modules added later sit at higher indexes and count as less important.
		_modules.addElement(module);
	}

	/**
	 * removes given module from modules checking for this menu.
	 */
	protected void removeModule(Module module) {
		// Removes only the first matching entry; removing the first module promotes the next one
		// for getModule.
		_modules.removeElement(module);
	}

	/**
	 * returns the first and the most important module checking for this menu.
	 */
	protected Module getModule() {
		// Throws ArrayIndexOutOfBoundsException once every module has been removed.
		return (Module)_modules.elementAt(0);
	}

	/**
	 * returns the enumeration of all modules checking for this menu.
	 */
	protected Enumeration getModules() {
		return _modules.elements();
	}

	/**
	 * returns the unique name associated to this menu.
	 */
	protected String getMenuSpec() {
		return _menuSpec;
	}

	/**
	 * returns the menu parameters as defined from the first module checking for this menu.
	 */
	protected MenuParams getMenuParams() {
		return _menuParams;
	}

	private Vector _modules = new Vector(1);//module list with more important modules at lower indexes
	private String _menuSpec;
	private MenuParams _menuParams;
	protected int _menuType;
	/**
	 * Menu type codes stored in _menuType.
	 */
	public static int WINDOW = 0;
	public static int APPLICATION = 1;
	public static int POPUP = 2;
}
