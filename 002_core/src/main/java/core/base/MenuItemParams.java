package core.base;

import core.event.MenuItemChosenEvt;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * MenuItem parameters that implement specific behavior for java Swing menu items.
 */
public class MenuItemParams extends MenuParams {

	/**
	 * constructs menu items parameters from given text and order.
	 */
	public MenuItemParams(String displayedText, int order) {
		super(displayedText, order);
	}

	/**
	 * constructs menu items parameters from given text, order and keyboard shortcut.
	 */
	public MenuItemParams(String displayedText, int order, KeyStroke shortCutKey) {
		super(displayedText, order);
		_shortcut = shortCutKey;
	}

	/**
	 * constructs menu items parameters from given text, order and mnemonic key.
	 */
	public MenuItemParams(String displayedText, int order, int mnemonic) {
		super(displayedText, order, mnemonic);
	}

	/**
	 * constructs menu items parameters from given text, order, mnemonic key and keyboard shortcut.
	 */
	public MenuItemParams(
		String displayedText,
		int order,
		int mnemonic,
		KeyStroke shortCutKey) {
		super(displayedText, order, mnemonic);
		_shortcut = shortCutKey;
	}

	/**
	 * compares this menu item parameter to another one and returns true only if they are equal.
	 */
	public boolean equals(MenuItemParams other) {
		// Two null shortcuts count as equal; this is an overload, not an override of
		// Object.equals.
		return (super.equals(other)) && ((getShortCutKey() == null && other.getShortCutKey() == null) || (getShortCutKey() != null && getShortCutKey().equals(other.getShortCutKey())));
	}

	/**
	 * constructs and returns a string containing text, mnemonic and order from this menu parameter.
	 */
	public String toString() {
		return super.toString();
	}

	/**
	 * sets keyboard shortcut for this menu item.
	 */
	public void setShortCutKey(KeyStroke shortcut) {
		_shortcut = shortcut;
	}

	/**
	 * returns the keyboard shortcut of this menu item.
	 */
	public KeyStroke getShortCutKey() {
		return _shortcut;
	}

	/**
	 * implements the creation of the specific menu component for java Swing menu items.
	 */
	public Component createMenuComponent(
		String menuSpec,
		String command,
		CoreMenuContainer menuContainer) {

		JMenuItem jMenuItem = new JMenuItem(_text);
		jMenuItem.setName(menuSpec);
		jMenuItem.setActionCommand(command);
		// NO_MNEMONIC marks "none", so setMnemonic is skipped.
		if (_mnemonic != NO_MNEMONIC) jMenuItem.setMnemonic(_mnemonic);
		if (_shortcut != null && _shortcut instanceof KeyStroke)
			jMenuItem.setAccelerator(_shortcut);
		jMenuItem.addActionListener(new MenuItemActionListener(menuContainer, menuSpec));

		return jMenuItem;
	}

	/**
	 * implements the creation of the specific popup menu component for java Swing menu items.
	 */
	public Component createPopupMenuComponent(
		String menuSpec,
		String command,
		CoreMenuContainer menuContainer) {
		
	    // Popup items get no mnemonic or accelerator.
	    JMenuItem jMenuItem = new JMenuItem(_text);
        jMenuItem.setName(menuSpec);
        jMenuItem.setActionCommand(command);
        jMenuItem.addActionListener(
            new MenuItemActionListener(menuContainer, menuSpec));
		return jMenuItem;
	}

	/**
	 * menu item parameter action listener.
	 */
	public class MenuItemActionListener implements ActionListener {

		/**
		 * constructs menu item parameter action listener.
		 */
		public MenuItemActionListener(CoreMenuContainer menuContainer, String menuSpec) {
			_menuContainer = menuContainer;
			_menuSpec = menuSpec;
		}

		/**
		 * processes action events of menu items
		 */
		public void actionPerformed(ActionEvent event) {
			// Plain items post only the chosen event; they have no selection state.
			MenuItemChosenEvt chosenEvt = new MenuItemChosenEvt(_menuSpec, _menuContainer);
			_menuContainer.postMenuItemEvt(_menuSpec, chosenEvt);
		}

		protected CoreMenuContainer _menuContainer;
		protected String _menuSpec;
	}

	protected KeyStroke _shortcut = null;
}
