package nlk.wordnet.util;

import java.util.EventListener;

/**
 * Told when the selection of a <CODE>StyledList</CODE> changes or an item is double-clicked.
 */
public interface StyledListSelectionListener extends EventListener
{
	/**
	 * One method serves both selection changes and double clicks.
	 */
	public void valueChanged(StyledListSelectionEvent e);
}
