package core.event;

import core.base.CoreMenuContainer;

/**
 * Raised when a check box or radio menu item becomes selected.
 */
public class MenuItemSelectedEvt extends MenuItemEvt {

	/**
	 * The no-argument form leaves menuSpec and menuContainer null.
	 */
	public MenuItemSelectedEvt() {}

	public MenuItemSelectedEvt(String menuSpec, CoreMenuContainer menuContainer) {
		super(menuSpec, menuContainer);
	}
}
