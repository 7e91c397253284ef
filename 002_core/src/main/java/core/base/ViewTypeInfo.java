package core.base;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The view event handler table of one view type.
 */
public class ViewTypeInfo
{
	public ViewTypeInfo(Core core)
	{
		_core = core;
	}

	protected Hashtable getViewEvtsHashtable()
	{
		return(_viewEvtsHashtable);
	}

	public void addEvtHierarchies(Vector v)
	{
		// Adds the live table, not a copy, so later registrations show through.
		v.addElement(_viewEvtsHashtable);
	}

	protected Core _core;
	private Hashtable _viewEvtsHashtable = new Hashtable(5);
}
