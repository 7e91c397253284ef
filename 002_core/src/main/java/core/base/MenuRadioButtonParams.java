package core.base;

import core.event.MenuItemChosenEvt;
import core.event.MenuItemDeselectedEvt;
import core.event.MenuItemEvt;
import core.event.MenuItemSelectedEvt;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

/**
 * Menu radio button item parameters that implement specific behavior for java Swing menu radio button components.
 */
public class MenuRadioButtonParams extends MenuCheckBoxParams {

	/**
	 * constructs menu radio button item parameters from given text, order and initial checked state.
	 */
	public MenuRadioButtonParams(
		String displayedText,
		int order,
		boolean bInitiallyChecked) {
		super(displayedText, order, bInitiallyChecked);
	}

	/**
	 * constructs menu radio button item parameters from given text, order, keyboard shortcut and initial checked state.
	 */
	public MenuRadioButtonParams(
		String displayedText,
		int order,
		KeyStroke shortCutKey,
		boolean bInitiallyChecked) {
		super(displayedText, order, shortCutKey, bInitiallyChecked);
	}

	/**
	 * constructs menu radio button item parameters from given text, order, mnemonic key and initial checked state.
	 */
	public MenuRadioButtonParams(
		String displayedText,
		int order,
		int mnemonic,
		boolean bInitiallyChecked) {
		super(displayedText, order, mnemonic, bInitiallyChecked);
	}

	/**
	 * constructs menu radio button item parameters from given text, order, mnemonic key, keyboard shortcut and initial checked state.
	 */
	public MenuRadioButtonParams(
		String displayedText,
		int order,
		int mnemonic,
		KeyStroke shortCutKey,
		boolean bInitiallyChecked) {
		super(displayedText, order, mnemonic, shortCutKey, bInitiallyChecked);
	}

	/**
	 * constructs menu radio button item parameters from given text, order, initial checked state and button group name.
	 */
	public MenuRadioButtonParams(
		String displayedText,
		int order,
		boolean bInitiallyChecked,
		String sButtonGroup) {
		super(displayedText, order, bInitiallyChecked);
		_sButtonGroup = sButtonGroup;
	}

	/**
	 * constructs menu radio button item parameters from given text, order, keyboard shortcut, initial checked state and button group name.
	 */
	public MenuRadioButtonParams(
		String displayedText,
		int order,
		KeyStroke shortCutKey,
		boolean bInitiallyChecked,
		String sButtonGroup) {
		super(displayedText, order, shortCutKey, bInitiallyChecked);
		_sButtonGroup = sButtonGroup;
	}

	/**
	 * constructs menu radio button item parameters from given text, order, mnemonic key, initial checked state and button group name.
	 */
	public MenuRadioButtonParams(
		String displayedText,
		int order,
		int mnemonic,
		boolean bInitiallyChecked,
		String sButtonGroup) {
		super(displayedText, order, mnemonic, bInitiallyChecked);
		_sButtonGroup = sButtonGroup;
	}

	/**
	 * constructs menu radio button item parameters from given text, order, mnemonic key, keyboard shortcut, initial checked state and button group name.
	 */
	public MenuRadioButtonParams(
		String displayedText,
		int order,
		int mnemonic,
		KeyStroke shortCutKey,
		boolean bInitiallyChecked,
		String sButtonGroup) {
		super(displayedText, order, mnemonic, shortCutKey, bInitiallyChecked);
		_sButtonGroup = sButtonGroup;
	}

	/**
	 * returns this button group name.
	 */
	public String getButtonGroup() {
		return _sButtonGroup;
	}
    
	/**
	 * compares this menu radio button item parameter to another one and returns true only if they are equal.
	 */
	public boolean equals(MenuRadioButtonParams other) {
		// Group names compare ignoring case; two null groups count as equal.
		return (
			super.equals(other)
				&& ((_sButtonGroup == null && other.getButtonGroup() == null)
					|| (_sButtonGroup != null && _sButtonGroup.equalsIgnoreCase(other.getButtonGroup()))));
	}

	/**
	 * implements the creation of the specific menu component for java Swing menu radio buttons.
	 */
	public Component createMenuComponent(
		String menuSpec,
		String command,
		CoreMenuContainer menuContainer) {

		JRadioButtonMenuItem jMenuItem = new JRadioButtonMenuItem(_text);
		jMenuItem.setName(menuSpec);
		jMenuItem.setActionCommand(command);
		jMenuItem.setSelected(_bInitiallyChecked);
		if (_mnemonic != NO_MNEMONIC) jMenuItem.setMnemonic(_mnemonic);
		if (_shortcut != null && _shortcut instanceof KeyStroke)
			jMenuItem.setAccelerator(_shortcut);

		// Items without a group name belong to no ButtonGroup and do not exclude each other.
		if (_sButtonGroup != null) {
			RBButtonGroup bg = null;
			// Groups are keyed first by container, then by name, so equal names in different
			// containers stay apart.
			Hashtable ht = (Hashtable)_buttonGroups.get(menuContainer);
			if (ht != null) {
				bg = (RBButtonGroup)ht.get(_sButtonGroup);
				if (bg == null) {
					bg = new RBButtonGroup();
					ht.put(_sButtonGroup, bg);
				}
			} else {
				bg = new RBButtonGroup();
				// Inner table of group name to RBButtonGroup for this container.
				ht = new Hashtable(5);
				ht.put(_sButtonGroup, bg);
				_buttonGroups.put(menuContainer, ht);
			}
			bg.add(jMenuItem);
			if (_bInitiallyChecked) bg.lastSelectedMenuSpec = menuSpec;
		}

		jMenuItem.addActionListener(new menuItemSelectionListener(menuContainer, menuSpec));
		return jMenuItem;
	}

	/**
	 * implements the creation of the specific popup menu component for java Swing menu radio buttons.
	 */
	public Component createPopupMenuComponent(
		String menuSpec,
		String command,
		CoreMenuContainer menuContainer) {
			
		// Popup items get no mnemonic or accelerator but share the same group table as menu-bar
		// items.
		JRadioButtonMenuItem jMenuItem = new JRadioButtonMenuItem(_text);
		jMenuItem.setName(menuSpec);
		jMenuItem.setActionCommand(command);
		jMenuItem.setSelected(_bInitiallyChecked);

		if (_sButtonGroup != null) {
			RBButtonGroup bg = null;
			Hashtable ht = (Hashtable)_buttonGroups.get(menuContainer);
			if (ht != null) {
				bg = (RBButtonGroup)ht.get(_sButtonGroup);
				if (bg == null) {
					bg = new RBButtonGroup();
					ht.put(_sButtonGroup, bg);
				}
			} else {
				bg = new RBButtonGroup();
				ht = new Hashtable(5);
				ht.put(_sButtonGroup, bg);
				_buttonGroups.put(menuContainer, ht);
			}
			bg.add(jMenuItem);
		}

		jMenuItem.addActionListener(new menuItemSelectionListener(menuContainer, menuSpec));
		return jMenuItem;
	}

	/**
	 * overriden button group to keep a reference to the last possible selected radio button from a group.
	 */
	public class RBButtonGroup extends ButtonGroup {
		/**
		 * Spec of the item last chosen in this group, used to post its deselected event.
		 */
		public String lastSelectedMenuSpec = null;
	}

	/**
	 * menu radio button selection listener.
	 */
	public class menuItemSelectionListener implements ActionListener {

		public menuItemSelectionListener(CoreMenuContainer menuContainer, String menuSpec) {
			_menuContainer = menuContainer;
			_menuSpec = menuSpec;
		}

		public void actionPerformed(ActionEvent event) {

			// Posting order is chosen, then deselected for the previous item, then selected for
			// this one.
			MenuItemEvt mie = new MenuItemChosenEvt(_menuSpec, _menuContainer);
			_menuContainer.postMenuItemEvt(_menuSpec, mie);

			// unselect previous selected item from this group, if possible

			if (_sButtonGroup != null) {
				Hashtable ht = (Hashtable)_buttonGroups.get(_menuContainer);
				if (ht != null) {
					RBButtonGroup bg = (RBButtonGroup)ht.get(_sButtonGroup);
					if (bg != null) {
						// Nothing is deselected on the first choice in a group; choosing the same
						// item again posts deselected for itself.
						if (bg.lastSelectedMenuSpec != null) {
							mie =
								new MenuItemDeselectedEvt(
									bg.lastSelectedMenuSpec,
									_menuContainer);
							_menuContainer.postMenuItemEvt(bg.lastSelectedMenuSpec, mie);
						}
						// Updated before the selected event is posted.
						bg.lastSelectedMenuSpec = _menuSpec;
					}
				}
			}

			mie = new MenuItemSelectedEvt(_menuSpec, _menuContainer);
			_menuContainer.postMenuItemEvt(_menuSpec, mie);
		}

        protected CoreMenuContainer _menuContainer;
        protected String _menuSpec;
	}

	/**
	 * radio button group hashtable..
	 */
	protected static Hashtable _buttonGroups = new Hashtable(20);

	/**
	 * radio button group name. 
	 */
	protected String _sButtonGroup = null;
}
