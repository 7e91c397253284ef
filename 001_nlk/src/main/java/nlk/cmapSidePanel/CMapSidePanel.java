package nlk.cmapSidePanel;

import core.base.Module;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

import nlk.exception.DuplicateElementXcp;

/**
 * The side panel of a map window: a bar of buttons that modules add, each showing its own
 * component beside the bar while it is pressed.
 */
public class CMapSidePanel extends JPanel
{
	protected JToolBar _buttonBar = new JToolBar(JToolBar.VERTICAL);
	protected Hashtable _buttons = new Hashtable();
	protected CMapSidePanelButton _shown = null;

	public CMapSidePanel()
	{
		super(new BorderLayout());
		_buttonBar.setFloatable(false);
		add(_buttonBar, BorderLayout.WEST);
	}

	public CMapSidePanelButton getSidePanelButton(String type)
	{
		return (CMapSidePanelButton)_buttons.get(type);
	}

	/**
	 * Adds a button of the given type; buttons stand in the bar by ascending order.
	 */
	public void addSidePanelButton(Icon icon, Icon selectedIcon, Icon rolloverIcon, String label, String type, JComponent comp, Module owner, int order) throws DuplicateElementXcp
	{
		// Types are unique, so the bar and _buttons always hold the same buttons.
		if (_buttons.containsKey(type))
			throw new DuplicateElementXcp(type);

		CMapSidePanelButton b = new CMapSidePanelButton(this, icon, selectedIcon, rolloverIcon, label, comp, order);
		int pos = 0;
		Component[] existing = _buttonBar.getComponents();
		// Skips every button of equal or lower order, so a new button goes after others of its
		// order. For example, with orders 1, 3, 3 a new 3 goes in at position 3.
		while (pos < existing.length && ((CMapSidePanelButton)existing[pos])._order <= order)
			pos++;
		_buttonBar.add(b, pos);
		_buttons.put(type, b);
		refit();
	}

	/**
	 * Shows the component of b beside the bar, or folds it away when b is null.
	 */
	protected void showComponentOf(CMapSidePanelButton b)
	{
		// Only one component shows at a time, so the old one is taken out and unpressed first.
		if (_shown != null)
		{
			remove(_shown._comp);
			_shown.setSelected(false);
		}
		_shown = b;
		if (b != null)
		{
			add(b._comp, BorderLayout.CENTER);
			b.setSelected(true);
		}
		refit();
	}

	protected void refit()
	{
		revalidate();
		repaint();
		// Inside a split pane, the divider is moved to fit the panel's new preferred width.
		if (getParent() instanceof JSplitPane)
			((JSplitPane)getParent()).resetToPreferredSizes();
	}
}
