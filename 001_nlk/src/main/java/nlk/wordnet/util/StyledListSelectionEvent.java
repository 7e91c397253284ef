package nlk.wordnet.util;

import java.util.EventObject;

/**
 * Information object used for listeners interested in <CODE>StyledListSelectionEvent</CODE>. 
 */
public class StyledListSelectionEvent extends EventObject
{
	/**
	 * Constructor.
	 *
	 * @param source the object reference of the object that generated this
	 *        <CODE>StyledListSelectionEvent</CODE>
	 * @param index  the index of the selected item.
	 */
	public StyledListSelectionEvent(Object source, int index)
	{
		super(source);
		// With a null source, super throws first, so this test is always true.
		if (source != null) 
		{
			_index = index;
			_doubleClicked = false;
		}
	}

	/**
	 * Constructor.
	 *
	 * @param source the object reference of the object that generated this
	 *        <CODE>StyledListSelectionEvent</CODE>
	 * @param index   the index of the selected item.
	 * @param flag    <CODE>true</CODE> if the mouse double-clicked the item, <CODE>false</CODE>
	 *                otherwise.
	 */
	public StyledListSelectionEvent(Object source, int index, boolean flag)
	{
		super(source);
		if (source != null)
		{
			_index = index;
			// The two-argument constructor is this one with the flag set to false.
			_doubleClicked = flag;
		}
	}

	/**
	 * Get the index of the selected item.
	 *
	 * @return the index of the selected item.
	 */ 
	public int getSelectedIndex()
	{
		return _index;
	}

	/**
	 * Get information about whether the selected item has or has not been
	 * double clicked.
	 *
	 * @return   <CODE>true</CODE> if the selected item has been double-clicked,
	 *           <CODE>false</CODE> otherwise.
	 */
	public boolean getDoubleClicked()
	{
		return _doubleClicked;
	}

	/** The index of the selected item. */
	private int _index = Integer.MIN_VALUE;

	/**
	 * Whether the item was double clicked.
	 */
	private boolean _doubleClicked = false;
}
