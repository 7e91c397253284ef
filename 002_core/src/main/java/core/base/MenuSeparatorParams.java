package core.base;

import java.awt.Component;

import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/**
 * MenuSeparator parameters that implement specific behavior for java Swing menu separators.
 */
public class MenuSeparatorParams extends MenuItemParams {

	/**
	 * constructs menu separator parameters from given order.
	 */
	public MenuSeparatorParams(int order) {
		// Separators always carry the text "-" and no mnemonic.
		super("-", order);
	}

	/**
	 * compares this menu separator parameter to another one and returns true only if they are equal.
	 */
	public boolean equals(MenuSeparatorParams other) {
		return super.equals(other);
	}

	/**
	 * implements the creation of the specific menu component for java Swing menu separators.
	 */
	public Component createMenuComponent(
		String menuSpec,
		String command,
		CoreMenuContainer menuContainer) {

		JSeparator sep = new JSeparator();
		sep.setName(menuSpec);
		return sep;
	}

	/**
	 * implements the creation of the specific popup menu component for java Swing menu separators.
	 */
	public Component createPopupMenuComponent(
		String menuSpec,
		String command,
		CoreMenuContainer menuContainer) {
			
		// Popups need JPopupMenu.Separator rather than a plain JSeparator.
		JPopupMenu.Separator sep = new JPopupMenu.Separator();
		sep.setName(menuSpec);
		return sep;
	}
}
