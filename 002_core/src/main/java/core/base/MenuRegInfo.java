package core.base;

/**
 * menu registration information container.
 */
public class MenuRegInfo {

	/**
	 * constructs menu registration information container.
	 */	
	public MenuRegInfo(Module module, String menuSpec, MenuParams menuParams) {
		_module = module;
		_menuSpec = menuSpec;
		_menuParams = menuParams;	
	}

	/**
	 * returns the parameters of this registered menu.
	 */	
	protected MenuParams getMenuParams() {
		return _menuParams;
	}
	
	/**
	 * returns the module associated to this menu.
	 */	
	protected Module getModule() {
		return _module;
	}

	/**
	 * returns the unique name associated to this menu.
	 */	
	protected String getMenuSpec() {
		return _menuSpec;
	}

	Module _module;
	String _menuSpec;
	MenuParams _menuParams;
}
