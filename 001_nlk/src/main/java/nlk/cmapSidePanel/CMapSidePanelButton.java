package nlk.cmapSidePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JToggleButton;

/**
 * A button of a map window's side panel; pressing it shows its component, pressing it again
 * folds the panel.
 */
public class CMapSidePanelButton extends JToggleButton implements ActionListener
{
	protected CMapSidePanel _parent;
	protected JComponent _comp;
	protected int _order;

	public CMapSidePanelButton(CMapSidePanel parent, Icon icon, Icon selectedIcon, Icon rolloverIcon, String label, JComponent comp, int order)
	{
		super(icon);
		setSelectedIcon(selectedIcon);
		setRolloverIcon(rolloverIcon);
		setToolTipText(label);
		_parent = parent;
		_comp = comp;
		_order = order;
		addActionListener(this);
	}

	public void actionPerformed(ActionEvent e)
	{
		// Pressing the button that is showing folds the panel. Any other button takes its place.
		_parent.showComponentOf(_parent._shown == this ? null : this);
	}

	public void collapseParentSidePanel()
	{
		// Does nothing while another button's component is showing.
		if (_parent._shown == this)
			_parent.showComponentOf(null);
	}
}
