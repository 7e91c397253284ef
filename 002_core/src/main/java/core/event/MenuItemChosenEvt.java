package core.event;

import core.base.CoreMenuContainer;

/**
 * Raised when the user chooses a menu item.
 */
public class MenuItemChosenEvt extends MenuItemEvt {

	/**
	 * The no-argument form leaves menuSpec and menuContainer null.
	 */
	public MenuItemChosenEvt() {}

	public MenuItemChosenEvt(String menuSpec, CoreMenuContainer menuContainer) {
		super(menuSpec, menuContainer);
	}
}
