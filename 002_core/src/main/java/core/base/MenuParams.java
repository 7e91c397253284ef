package core.base;

import core.util.SysUtils;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * menu parameters that implement specific behavior for java swing menus.
 */
public class MenuParams implements Cloneable {
	/**
	 * a constant to indicate that no mnemonic is associated to this menu
	 */
	public static final int NO_MNEMONIC = -99999;

	/**
	 * constructs default menu parameter.
	 */
	public MenuParams() {
		_text = "???";
		_order = 0;
		_mnemonic = NO_MNEMONIC;
	}

	/**
	 * constructs menu parameters from given text and order.
	 */
	public MenuParams(String displayedText, int order) {
		_text = displayedText;
		_order = order;
		_mnemonic = NO_MNEMONIC;
	}

	/**
	 * constructs menu parameters from given text, order and mnemonic key.
	 */
	public MenuParams(String displayedText, int order, int mnemonic) {
		_text = displayedText;
		_order = order;
		_mnemonic = mnemonic;
	}

	/**
	 * compares this menu parameter to another one and returns true only if they are equal.
	 */
	public boolean equals(MenuParams other) {
		// Throws NullPointerException when this text is null; an overload, not an override of
		// Object.equals.
		return (
			(getText().equals(other.getText()))
				&& (getOrder() == other.getOrder())
				&& (getMnemonic() == other.getMnemonic()));
	}

	/**
	 * creates a clone of the MenuParams object.
	 */
	protected Object clone() {
		try {
			// The copy is shallow; subclasses share fields such as the KeyStroke.
			Object cloneObject = super.clone();
			return cloneObject;
		} catch (Exception e) {
		} // ignore
		// Reached only if super.clone fails, so callers may receive null.
		return null;
	}

	/**
	 * constructs and returns a string containing text, mnemonic and order from this menu parameter.
	 */
	public String toString() {
		return _text + ":" + _order + ":" + _mnemonic;
	}

	/**
	 * sets text to this menu parameter.
	 */
	public void setText(String text) {
		_text = text;
	}

	/**
	 * sets order to this menu parameter.
	 */
	public void setOrder(int order) {
		_order = order;
	}

	/**
	 * sets mnemonic key to this menu parameter.
	 */
	public void setMnemonic(int mnemonic) {
		_mnemonic = mnemonic;
	}

	/**
	 * returns the text of this menu parameter.
	 */
	public String getText() {
		return _text;
	}

	/**
	 * returns the order of this menu parameter.
	 */
	public int getOrder() {
		return _order;
	}

	/**
	 * returns the mnemonic of this menu parameter.
	 */
	public int getMnemonic() {
		return _mnemonic;
	}

	/**
	 * implements the creation of the specific menu component for generic java swing menus. 
	 */
	public Component createMenuComponent(
		String menuSpec,
		String command,
		CoreMenuContainer menuContainer) {

		MyJMenu jmenu = new MyJMenu(_text);
		jmenu.setName(menuSpec);
		jmenu.setActionCommand(command);
		if (_mnemonic != NO_MNEMONIC) jmenu.setMnemonic(_mnemonic);
		return jmenu;
	}

	/**
	 * overriden java swing menu to provide specific enabling behavior when menu-items are added or removed from itself.
	 */
	public class MyJMenu extends JMenu {

		public MyJMenu(String text) {
			super(text);
			// A new menu has no items, so it stays disabled until one is added.
			setEnabled(false); // initially disabled
		}

		public void setEnabled(boolean b) {

		    // An empty menu is always disabled whatever the caller asks for.
		    if (getItemCount() <= 0)
				super.setEnabled(false);
		    else
		        super.setEnabled(b);
		}

		public Component add(Component comp) {
		    // Adding any item enables the menu, even if it was disabled on purpose.
		    super.setEnabled(true);

		    return super.add(comp);
		}

		public JMenuItem add(JMenuItem menuItem){
		    super.setEnabled(true);
		    
		    return super.add(menuItem);
		}
		
		public void remove(JMenuItem item) {
		    super.remove(item);

		    // Reapplies the current flag so the empty-menu rule can disable it.
		    setEnabled (isEnabled()); // will also set to disabled if no more items
		}
		
		public void remove(int pos) throws IllegalArgumentException {
		    super.remove(pos);

		    setEnabled (isEnabled()); // will also set to disabled if no more items
		}

		public void remove(Component c) {
		    super.remove(c);

		    setEnabled (isEnabled()); // will also set to disabled if no more items
		}

		public void removeAll() {
		    super.removeAll();

			super.setEnabled(false); // will also set to disabled
		}

		public void setMnemonic(int mnemonic) {
		    // mnemonics are skipped on OS type 4
		    if ( SysUtils.currentOS() != 4 )
		        super.setMnemonic (mnemonic);
		}
	}

	/**
	 * implements the creation of the specific popup menu component for generic java swing menus. 
	 */
	public Component createPopupMenuComponent(
		String menuSpec,
		String command,
		CoreMenuContainer menuContainer) { 
	
	    // Popup menus are created without a mnemonic.
	    MyJMenu jmenu = new MyJMenu(_text);
		jmenu.setName(menuSpec);
		jmenu.setActionCommand(command);
		return jmenu;
	}

	protected String _text;
	protected int _order;
	protected int _mnemonic;
}
