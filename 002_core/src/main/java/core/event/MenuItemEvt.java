package core.event;

import core.base.CoreMenuContainer;

/**
 * Base for menu item events; menuSpec is the item's path in menuContainer.
 */
public class MenuItemEvt extends CoreEvt {
	public String menuSpec;
	public CoreMenuContainer menuContainer;

	/**
	 * Leaves menuSpec and menuContainer null; both are public and may be set later.
	 */
	public MenuItemEvt() {}

	public MenuItemEvt(String menuSpec, CoreMenuContainer menuContainer) {
		this.menuSpec = menuSpec;
		this.menuContainer = menuContainer;
	}
}
