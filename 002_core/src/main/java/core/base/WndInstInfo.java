package core.base;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Handler tables of one open window: its own window events, menu item events, view types
 * and view instances.
 */
public class WndInstInfo
{
	/**
	 * Keeps the window and Core it was made for; the handler tables start empty.
	 */
	public WndInstInfo(CoreWnd coreWnd, Core core)
	{
		_coreWnd = coreWnd;
		_core = core;
	}

	public CoreWnd getCoreWnd()
	{
		return(_coreWnd);
	}

	protected Hashtable getWndEvtsHashtable()
	{
		return(_wndEvtsHashtable);
	}

	/**
	 * Null when no handler was hooked on this menu item of this window.
	 */
	protected Hashtable getMenuItemEvtsHashtable(String menuItemSpec)
	{
		return((Hashtable)_menuSpecsHashtable.get(menuItemSpec));
	}

	protected ViewTypeInfo getViewTypeInfo(String viewType)
	{
		return((ViewTypeInfo)_viewTypesHashtable.get(viewType));
	}

	// Returns 1 if the view type already exists, 0 once it has been added.
	protected int addViewType(String viewType)
	{
		// An existing view type is kept with its handlers, never replaced.
		if(getViewTypeInfo(viewType) != null)
			return(1);
		_viewTypesHashtable.put(viewType, new ViewTypeInfo(_core));
		return(0);
	}

	/**
	 * Null when the view does not belong to this window; otherwise its table, created on first
	 * use.
	 */
	protected synchronized ViewInstInfo getViewInstInfo(CoreView coreView)
	{
		// A null view, or a view of another window, gets no table, and no entry is created for it.
		if(coreView == null || coreView.getParentWnd() != _coreWnd)
			return(null);
		ViewInstInfo viewInstInfo = (ViewInstInfo)_viewInstInfos.get(coreView);
		if(viewInstInfo == null)
		{
			viewInstInfo = new ViewInstInfo();
			_viewInstInfos.put(coreView, viewInstInfo);
		}
		return(viewInstInfo);
	}

	/**
	 * Appends every handler table of this window to v: window events, each menu item's table, what
	 * each view type adds, then each view's event table.
	 */
	public void addEvtHierarchies(Vector v)
	{
		v.addElement(_wndEvtsHashtable);

		Enumeration e = _menuSpecsHashtable.elements();
		while(e.hasMoreElements())
			v.addElement(e.nextElement());

		e = _viewTypesHashtable.elements();
		while(e.hasMoreElements())
			((ViewTypeInfo)e.nextElement()).addEvtHierarchies(v);

		e = _viewInstInfos.elements();
		while(e.hasMoreElements())
			v.addElement(((ViewInstInfo)e.nextElement()).getViewEvtsHashtable());
	}

	private CoreWnd _coreWnd;
	private Core _core;
	private Hashtable _wndEvtsHashtable = new Hashtable(5);
	private Hashtable _menuSpecsHashtable = new Hashtable(5);
	private Hashtable _viewTypesHashtable = new Hashtable(5);
	private Hashtable _viewInstInfos = new Hashtable(5);
}
