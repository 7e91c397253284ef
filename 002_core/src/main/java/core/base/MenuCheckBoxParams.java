package core.base;

import core.event.MenuItemChosenEvt;
import core.event.MenuItemDeselectedEvt;
import core.event.MenuItemEvt;
import core.event.MenuItemSelectedEvt;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.KeyStroke;

/**
 * Menu checkbox item parameters that implement specific behavior for java Swing menu checkbox component.
 */
public class MenuCheckBoxParams extends MenuItemParams {

	/**
	 * constructs menu checkbox item parameters from given text, order and initial checked state.
	 */
	public MenuCheckBoxParams(String displayedText, int order, boolean bInitiallyChecked) {
		super(displayedText, order);
		this._bInitiallyChecked = bInitiallyChecked;
	}

	/**
	 * constructs menu checkbox item parameters from given text, order, keyboard shortcut and initial checked state.
	 */
	public MenuCheckBoxParams(
		String displayedText,
		int order,
		KeyStroke shortCutKey,
		boolean bInitiallyChecked) {
		super(displayedText, order, shortCutKey);
		this._bInitiallyChecked = bInitiallyChecked;
	}

	/**
	 * constructs menu checkbox item parameters from given text, order, mnemonic key and initial checked state.
	 */
	public MenuCheckBoxParams(
		String displayedText,
		int order,
		int mnemonic,
		boolean bInitiallyChecked) {
		super(displayedText, order, mnemonic);
		this._bInitiallyChecked = bInitiallyChecked;
	}

	/**
	 * constructs menu checkbox item parameters from given text, order, mnemonic key, keyboard shortcut and initial checked state.
	 */
	public MenuCheckBoxParams(
		String displayedText,
		int order,
		int mnemonic,
		KeyStroke shortCutKey,
		boolean bInitiallyChecked) {
		super(displayedText, order, mnemonic, shortCutKey);
		this._bInitiallyChecked = bInitiallyChecked;
	}

	/**
	 * compares this menu checkbox item parameter to another one and returns true only if they are equal.
	 */
	public boolean equals(MenuCheckBoxParams other) {
		return (super.equals(other));
	}

	/**
	 * implements the creation of the specific menu component for java Swing menu checkboxes.
	 */
	public Component createMenuComponent(
		String menuSpec,
		String command,
		CoreMenuContainer menuContainer) {

		// The menu-bar variant uses a plain JCheckBoxMenuItem, so it stays checked while disabled;
		// only the popup variant blanks it.
		JCheckBoxMenuItem jMenuItem = new JCheckBoxMenuItem(_text);
		jMenuItem.setName(menuSpec);
		jMenuItem.setActionCommand(command);
		jMenuItem.setSelected(_bInitiallyChecked);
		// NO_MNEMONIC marks "none", so setMnemonic is skipped rather than passed the marker value.
		if (_mnemonic != NO_MNEMONIC) jMenuItem.setMnemonic(_mnemonic);
		if (_shortcut != null && _shortcut instanceof KeyStroke)
			jMenuItem.setAccelerator(_shortcut);
		jMenuItem.addActionListener(new menuItemSelectionListener(menuContainer, menuSpec));
		return jMenuItem;
	}

	/**
	 * implements the creation of the specific popup menu component for java Swing menu checkboxes.
	 */
	public Component createPopupMenuComponent(
		String menuSpec,
		String command,
		CoreMenuContainer menuContainer) {
			
		// The popup variant uses MyCheckBoxMenuItem so a disabled entry shows unchecked, and it is
		// given no mnemonic or accelerator.
		JCheckBoxMenuItem jMenuItem = new MyCheckBoxMenuItem(_text);
		jMenuItem.setName(menuSpec);
		jMenuItem.setActionCommand(command);
		jMenuItem.setSelected(_bInitiallyChecked);
		jMenuItem.addActionListener(new menuItemSelectionListener(menuContainer, menuSpec));
		return jMenuItem;
	}

	/**
	 * overriden java Swing menu checkbox item to provide specific behavior when item is disabled.
	 */
	public class MyCheckBoxMenuItem extends JCheckBoxMenuItem {

		public MyCheckBoxMenuItem(String text) {
			super(text);
		}

		/**
		 * Holds the logical state; the visible state may be false while the item is disabled.
		 */
		public boolean _bSelected = false;

		public void setSelected(boolean bSelected) {

			// remember the state, but only show it while enabled

			_bSelected = bSelected;
			// Called from the JCheckBoxMenuItem constructor before the field initializer runs, so
			// _bSelected is then reset to false by the field initializer.
			if (isEnabled()) super.setSelected(_bSelected);
		}

		/**
		 * Returns the shown state while enabled, where a click toggles it in the button model
		 * without calling setSelected, and the remembered state while disabled, so callers see
		 * the logical value.
		 */
		public boolean isSelected() {
			return isEnabled() ? super.isSelected() : _bSelected;
		}

		public void setEnabled(boolean bEnabled) {

			// a disabled item is shown unchecked; the remembered state, with what clicks set,
			// comes back when enabled
			_bSelected = isSelected();

			super.setEnabled(bEnabled);

			// Runs after super.setEnabled so isEnabled reflects the new value.
			if (isEnabled())
				super.setSelected(_bSelected);
			else
				super.setSelected(false);
		}
	}

	/**
	 * menu checkbox item selection listener.
	 */
	public class menuItemSelectionListener implements ActionListener {

		/**
		 * construct menu checkbox selection listener attached to given menu.
		 */
		public menuItemSelectionListener(CoreMenuContainer menuContainer, String menuSpec) {
            _menuContainer = menuContainer;
            _menuSpec = menuSpec;
		}

		/**
		 * processes selection events from menu checkboxes and posts the chosen and selected/deselected events to the menu container.
		 */
		public void actionPerformed(ActionEvent event) {
			// The chosen event is always posted first; the selected or deselected event follows
			// it.
			MenuItemEvt mie = new MenuItemChosenEvt(_menuSpec, _menuContainer);
            _menuContainer.postMenuItemEvt(_menuSpec, mie);

            // Only JCheckBoxMenuItem sources are expected; another source type throws
            // ClassCastException.
            JCheckBoxMenuItem mi = (JCheckBoxMenuItem)event.getSource();

            // getState gives the state after the click toggled it, so true means the item just
            // became checked.
            boolean checked = mi.getState();

            if (checked)
                mie = new MenuItemSelectedEvt(_menuSpec, _menuContainer);
            else
                mie = new MenuItemDeselectedEvt(_menuSpec, _menuContainer);

            _menuContainer.postMenuItemEvt(_menuSpec, mie);
		}

        protected CoreMenuContainer _menuContainer;
        protected String _menuSpec;
	}

	/**
	 * menu checkbox initial state.
	 */
	protected boolean _bInitiallyChecked;
}
