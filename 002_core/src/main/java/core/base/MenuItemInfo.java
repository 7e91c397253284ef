package core.base;

import java.util.Enumeration;
import java.util.Vector;

/**
 * menu item information container.
 */
public class MenuItemInfo {

	/**
	 * constructs menu item information container.
	 */
	public MenuItemInfo(
		Module module,
		String menuItemSpec,
		MenuItemParams menuItemParams,
		int menuItemType) {
		_menuItemSpec = menuItemSpec;
		_menuItemParams = menuItemParams;
		_menuItemType = menuItemType;
		addModule(module);
	}

	/**
	 * adds given module to modules checking for this menu item.
	 */
	protected void addModule(Module module) {
		// Modules added later sit at higher indexes and count as less important.
		_modules.addElement(module);
	}

	/**
	 * removes given module from modules checking for this menu item.
	 */
	protected void removeModule(Module module) {
		// Removes only the first matching entry; the next module then becomes the one getModule
		// returns.
		_modules.removeElement(module);
	}

	/**
	 * returns the first and the most important module checking for this menu item.
	 */
	protected Module getModule() {
		// Throws ArrayIndexOutOfBoundsException once every module has been removed.
		return (Module)_modules.elementAt(0);
	}

	/**
	 * returns the enumeration of all modules checking for this menu item.
	 */
	protected Enumeration getModules() {
		return _modules.elements();
	}

	/**
	 * returns the unique name associated to this menu item.
	 */
	protected String getMenuItemSpec() {
		return _menuItemSpec;
	}

	/**
	 * returns the menu item parameters as defined from the first module checking for this menu item.
	 */
	protected MenuItemParams getMenuItemParams() {
		return _menuItemParams;
	}

	private Vector _modules = new Vector(1); // module list with more important modules at lower indexes
	private String _menuItemSpec;
	private MenuItemParams _menuItemParams;
	protected int _menuItemType;
}
