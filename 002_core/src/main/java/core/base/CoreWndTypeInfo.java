/*
 * Keeps the live windows created for one window class and pushes menu and menu-item changes out to
 * each of them. createWnd builds a window through the class's public constructor that takes a
 * Core. It then adds the application menus, the class's default menus, the application and default
 * menu items, and the registered voters. Next it records the window in _wndInstInfos and only then
 * calls init. Each store or remove override first updates the stored definition through the
 * superclass and then replays the change on the recorded windows. deleteWnd destroys and
 * unregisters a window and then posts a WndClosedEvt for it.
 */
package core.base;

import core.event.WndClosedEvt;
import core.exception.InvalidMenuItemParamXcp;
import core.exception.InvalidMenuItemXcp;
import core.exception.InvalidMenuParamXcp;
import core.exception.InvalidMenuXcp;
import core.exception.InvalidViewTypeXcp;

import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CoreWndTypeInfo extends WndTypeInfo
{
	public CoreWndTypeInfo(String wndType, Class wndClass, Core core)
	{
		super(wndType, core);
		_wndClass = wndClass;
	}

	public String getClassName()
	{
		return(_wndClass.getName());
	}

	/**
	 * Fills v in a fixed order: the window-event table, then each window instance's tables, then
	 * every per-spec menu-item table, then each view type's tables.
	 */
	public void addEvtHierarchies(Vector v)
	{
		v.addElement(_wndEvtsHashtable);

		Enumeration wndInstInfos = _wndInstInfos.elements();
		WndInstInfo wndInstInfo;
		while(wndInstInfos.hasMoreElements())
		{
			wndInstInfo = (WndInstInfo)wndInstInfos.nextElement();
			wndInstInfo.addEvtHierarchies(v);
		}

		Hashtable mieh;
		Enumeration mehs = _menuSpecsHashtable.elements();
		while(mehs.hasMoreElements())
		{
			mieh = (Hashtable)mehs.nextElement();
			v.addElement(mieh);
		}
		
		Enumeration viewTypes = _viewTypesHashtable.elements();
		ViewTypeInfo vti;
		while(viewTypes.hasMoreElements())
		{
			vti = (ViewTypeInfo)viewTypes.nextElement();
			vti.addEvtHierarchies(v);
		}
	}

	/**
	 * The superclass runs first, so if it throws, no window receives the menu.
	 */
	protected void storeMenuInfo(MenuInfo menuInfo) throws InvalidMenuParamXcp, InvalidMenuXcp, InvalidViewTypeXcp
	{
		super.storeMenuInfo(menuInfo);
		addMenuFromMenuInfo(menuInfo);
	}

	protected void removeMenuInfo(String menuSpec) throws InvalidMenuXcp
	{
		super.removeMenuInfo(menuSpec);
		removeMenuFromCoreWnds(menuSpec);
	}

	/**
	 * Unlike removeMenuItemFromCoreWnds, closed windows are not skipped; an exception from one
	 * window ends the loop and leaves later windows unchanged.
	 */
	protected void removeMenuFromCoreWnds(String menuSpec)
		throws InvalidMenuXcp
	{
		Enumeration wndInstInfos = _wndInstInfos.elements();
		WndInstInfo wndInstInfo;
		while(wndInstInfos.hasMoreElements())
		{
			wndInstInfo = (WndInstInfo)wndInstInfos.nextElement();

			CoreWnd coreWnd = wndInstInfo.getCoreWnd();
			coreWnd.removeMenu(menuSpec);
		}
	}

	/**
	 * An exception from one window's addMenu ends the loop, so earlier windows keep the menu and
	 * later ones never get it.
	 */
	protected void addMenuFromMenuInfo(MenuInfo menuInfo) throws InvalidMenuParamXcp,
			InvalidMenuXcp, InvalidViewTypeXcp
	{
		String menuSpec = menuInfo.getMenuSpec();
		MenuParams menuParams = menuInfo.getMenuParams();

		Enumeration wndInstInfos = _wndInstInfos.elements();
		WndInstInfo wndInstInfo;
		while(wndInstInfos.hasMoreElements())
		{
			wndInstInfo = (WndInstInfo)wndInstInfos.nextElement();
			CoreWnd coreWnd = wndInstInfo.getCoreWnd();
			coreWnd.addMenu(menuSpec, menuParams);
		}
	}

	protected void storeMenuItemInfo(MenuItemInfo menuItemInfo) throws InvalidMenuItemParamXcp,
			InvalidMenuItemXcp, InvalidViewTypeXcp
	{
		super.storeMenuItemInfo(menuItemInfo);
		addMenuItemFromMenuItemInfo(menuItemInfo);
	}

	protected void removeMenuItemInfo(String menuItemSpec) throws InvalidMenuItemXcp
	{
		super.removeMenuItemInfo(menuItemSpec);
		removeMenuItemFromCoreWnds(menuItemSpec);
	}

	protected void removeMenuItemFromCoreWnds(String menuItemSpec)
		throws InvalidMenuItemXcp
	{
		Enumeration wndInstInfos = _wndInstInfos.elements();
		WndInstInfo wndInstInfo;
		CoreWnd coreWnd;
		while(wndInstInfos.hasMoreElements())
		{
			wndInstInfo = (WndInstInfo)wndInstInfos.nextElement();
			coreWnd = wndInstInfo.getCoreWnd();

			// Only open windows have the item removed.
			if(!coreWnd.isClosed())
			{
				coreWnd.removeMenuItem(menuItemSpec);
			}
		}
	}

	protected void addMenuItemFromMenuItemInfo(MenuItemInfo menuItemInfo)
		throws InvalidMenuItemParamXcp, InvalidMenuItemXcp,
		InvalidViewTypeXcp
	{
		String menuItemSpec = menuItemInfo.getMenuItemSpec();
		MenuItemParams menuItemParams = menuItemInfo.getMenuItemParams();

		Enumeration wndInstInfos = _wndInstInfos.elements();
		WndInstInfo wndInstInfo;
		CoreWnd coreWnd;
		while(wndInstInfos.hasMoreElements())
		{
			wndInstInfo = (WndInstInfo)wndInstInfos.nextElement();
			coreWnd = wndInstInfo.getCoreWnd();
			coreWnd.addMenuItem(menuItemSpec, menuItemParams);
		}
	}

	protected Hashtable getWndEvtsHashtable()
	{
		return(_wndEvtsHashtable);
	}

	/**
	 * Creates the table on first use, so callers never get null and repeated calls with one spec
	 * share one table; these tables are what addEvtHierarchies reports.
	 */
	protected Hashtable getMenuItemEvtsHashtable(String menuItemSpec)
	{
		Hashtable mieh = (Hashtable)_menuSpecsHashtable.get(menuItemSpec);
		if(mieh == null)
		{
			mieh = new Hashtable(5);
			_menuSpecsHashtable.put(menuItemSpec, mieh);
		}

		return(mieh);
	}

	/**
	 * Matches by identity (==) and returns null when the window was never recorded or was already
	 * deleted.
	 */
	protected WndInstInfo getWndInstInfo(CoreWnd coreWnd)
	{
		WndInstInfo wndInstInfo = null;
		Enumeration wndInstInfos = _wndInstInfos.elements();

		while(wndInstInfos.hasMoreElements())
		{
			wndInstInfo = (WndInstInfo)wndInstInfos.nextElement();

			if(wndInstInfo.getCoreWnd() == coreWnd)
				return(wndInstInfo);
		}
		return(null);
	}

	/**
	 * Hands out the live Vector, so changes a caller makes alter this type's window list.
	 */
	protected Vector getWndInstInfos()
	{
		return(_wndInstInfos);
	}

	protected ViewTypeInfo getViewTypeInfo(String viewType)
	{
		return((ViewTypeInfo)_viewTypesHashtable.get(viewType));
	}

	// Returns 1 if the view type already exists, 0 once it has been added.
	protected int addViewType(String viewType)
	{
		ViewTypeInfo viewTypeInfo = getViewTypeInfo(viewType);
		if(viewTypeInfo != null)
			return(1);
		viewTypeInfo = new ViewTypeInfo(_core);
		_viewTypesHashtable.put(viewType, viewTypeInfo);

		return(0);
	}

	protected CoreWnd createWnd(boolean showTheWnd)	throws InvalidMenuXcp, InvalidMenuItemXcp,
		InvalidMenuParamXcp, InvalidMenuItemParamXcp
	{
		CoreWnd coreWnd = null;
		Constructor constructor = null;

		Exception xcp = null;
		try
		{
			Class[] formalParams = new Class[1];
			formalParams[0] = Class.forName("core.base.Core");
			// Without a public constructor taking Core, constructor stays null, the newInstance
			// call below throws, and the method returns null.
			constructor = _wndClass.getConstructor(formalParams);
		}
		catch(Exception xcp1)
		{
			System.out.println("CoreWndTypeInfo.createWnd: getConstructor failed");
			System.out.println(xcp1);
		}

		try
		{
			Object[] realParams = new Object[1];
			realParams[0] = _core;
			coreWnd = (CoreWnd)constructor.newInstance(realParams);
		}
		catch(Exception xcp2)
		{
			System.out.print("CoreWndTypeInfo.createWnd: constructor.newInstance");
			System.out.println(" failed.");
			System.out.println(xcp2);
			xcp2.printStackTrace();
			return(null);
		}

		// Add the application-level menus.
		Enumeration e = CoreImp.getApplicationMenus();
		while(e.hasMoreElements())
		{
			MenuInfo menuInfo = (MenuInfo)e.nextElement();
			coreWnd.addMenu(menuInfo.getMenuSpec(), menuInfo.getMenuParams());
		}

		// Add the class's default menus, sorted case-insensitively by spec.
		Vector vSortedKeys = new Vector(_dfltMenus.size());
		int i;
		e = _dfltMenus.keys();
		while(e.hasMoreElements())
		{
			String menuSpec = (String)e.nextElement();
			// Insertion sort: i stops at the first key greater than menuSpec ignoring case, so
			// equal keys go after earlier ones; e.g. "edit", "File", "about" end up as "about",
			// "edit", "File".
			for(i = 0; i < vSortedKeys.size(); i++)
			{
				String tmp = (String)vSortedKeys.elementAt(i);
				if(tmp.compareToIgnoreCase(menuSpec) > 0)
				{
					break;
				}
			}
			vSortedKeys.insertElementAt(menuSpec, i);
		}

		e = vSortedKeys.elements();
		while(e.hasMoreElements())
		{
			String menuSpec = (String)e.nextElement();
			MenuInfo menuInfo = (MenuInfo)_dfltMenus.get(menuSpec);
			coreWnd.addMenu(menuInfo.getMenuSpec(), menuInfo.getMenuParams());
		}

		// Add the application-level menu items.
		e = CoreImp.getApplicationMenuItems();
		while(e.hasMoreElements())
		{
			MenuItemInfo menuItemInfo = (MenuItemInfo)e.nextElement();
			coreWnd.addMenuItem(menuItemInfo.getMenuItemSpec(), menuItemInfo.getMenuItemParams());
		}

		// Add the class's default menuItems.
		e = _dfltMenuItems.elements();
		while(e.hasMoreElements())
		{
			MenuItemInfo menuItemInfo = (MenuItemInfo)e.nextElement();
			coreWnd.addMenuItem(menuItemInfo.getMenuItemSpec(), menuItemInfo.getMenuItemParams());
		}

		// Add its registered voters.
		RegisteredVoterInfo ri;
		for(i = 0; i < _registeredVoters.size(); i++)
		{
			ri = (RegisteredVoterInfo)_registeredVoters.elementAt(i);
			coreWnd.registerForMenuItemEnableVoting(ri.getModule(),
				ri.getMenuSpec(), ri.getInitialVote());
		}

		WndInstInfo wndInstInfo = new WndInstInfo(coreWnd, _core);
		// From here on, getWndInstInfo and later menu changes reach this window, including any
		// made while init runs.
		_wndInstInfos.addElement(wndInstInfo);

		// The window is initialized last, after it has been registered.
		coreWnd.init(showTheWnd);

		return(coreWnd);
	}

	/**
	 * If the window is not recorded, nothing happens, not even destroy; otherwise destroy runs
	 * before removal and the close event is posted after it.
	 */
	protected void deleteWnd(CoreWnd coreWnd)
	{
		_wndInstInfos.trimToSize();
		Enumeration wndInstInfoList = _wndInstInfos.elements();
		while(wndInstInfoList.hasMoreElements())
		{
			WndInstInfo wndInstInfo = (WndInstInfo)wndInstInfoList.nextElement();
			if(wndInstInfo.getCoreWnd() == coreWnd)
			{
				coreWnd.destroy();
				_wndInstInfos.removeElement(wndInstInfo);
				_core.postWndEvt(coreWnd, new WndClosedEvt(coreWnd));
				// Leaving right after removeElement stops the enumeration from continuing over the
				// changed Vector.
				break;
			}
		}
	}

	private Class _wndClass = null;
	/**
	 * Window-level event table, handed out by getWndEvtsHashtable.
	 */
	private Hashtable _wndEvtsHashtable = new Hashtable(5);
	/**
	 * Menu-item spec to its event table, filled lazily by getMenuItemEvtsHashtable.
	 */
	private Hashtable _menuSpecsHashtable = new Hashtable(5);
	/**
	 * View type name to its ViewTypeInfo.
	 */
	private Hashtable _viewTypesHashtable = new Hashtable(5);
	/**
	 * One WndInstInfo per live window, in creation order.
	 */
	private Vector _wndInstInfos = new Vector(5, 5);
}
