package core.base;

import java.util.Hashtable;

/**
 * The view event handler table of one view instance.
 */
public class ViewInstInfo
{
	/**
	 * The live table, shared with callers.
	 */
	protected Hashtable getViewEvtsHashtable()
	{
		return(_viewEvtsHashtable);
	}

	private Hashtable _viewEvtsHashtable = new Hashtable(5);
}
