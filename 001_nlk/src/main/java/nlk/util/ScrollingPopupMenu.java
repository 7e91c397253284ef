package nlk.util;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JWindow;

/**
 * A window listing the components added to it, one below the other, that scrolls once it would
 * be higher than its maximum height.
 */
public class ScrollingPopupMenu extends JWindow {

	public ScrollingPopupMenu(Frame owner) {
		super(owner);
		_items = new JPanel();
		_items.setLayout(new BoxLayout(_items, BoxLayout.Y_AXIS));
		_scroll = new JScrollPane(_items, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		_scroll.setBorder(BorderFactory.createLineBorder(java.awt.Color.gray));
		getContentPane().add(_scroll);
	}

	/**
	 * The greatest height of the window; 0 for none.
	 */
	public void setMaxHeight(int iMaxHeight) {
		_iMaxHeight = iMaxHeight;
		pack();
	}

	@Override
	public void pack() {
		super.pack();
		// The scroll bar's width is added because the bar now takes room the items had.
		if (_iMaxHeight > 0 && getHeight() > _iMaxHeight)
			setSize(getWidth() + _scroll.getVerticalScrollBar().getPreferredSize().width, _iMaxHeight);
	}

	/**
	 * Components added after the window is made are items of the list.
	 */
	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		// _items is null during JWindow's constructor, whose own root pane must still go to the
		// window itself.
		if (_items == null) {
			super.addImpl(comp, constraints, index);
			return;
		}
		_items.add(comp);
		// Repacking on each item makes the window grow with the list up to the height set by
		// setMaxHeight.
		pack();
	}

	private JPanel _items;
	private JScrollPane _scroll;
	private int _iMaxHeight = 0;
}
