package core.event;

import core.base.CoreMenuContainer;

/**
 * Raised when a check box or radio menu item becomes deselected.
 */
public class MenuItemDeselectedEvt extends MenuItemEvt {

	/**
	 * The no-argument form leaves menuSpec and menuContainer null.
	 */
	public MenuItemDeselectedEvt() {}

	public MenuItemDeselectedEvt(String menuSpec, CoreMenuContainer menuContainer) {
		super(menuSpec, menuContainer);
	}
}
