package core.base;

import core.event.CoreEvt;
import core.event.CoreInitCompletedEvt;
import core.event.DataStructCreatedEvt;
import core.event.DataStructDestroyedEvt;
import core.event.DataStructEvt;
import core.event.DataStructModifiedEvt;
import core.event.DataStructUnlockedEvt;
import core.event.MenuItemEvt;
import core.event.ModuleEvt;
import core.event.PopupEvt;
import core.event.ViewEvt;
import core.event.WndEvt;
import core.exception.DSCreationXcp;
import core.exception.DSLockFailedXcp;
import core.exception.DSNotWLockedByModuleXcp;
import core.exception.DuplicateModuleNameXcp;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidDSEvtXcp;
import core.exception.InvalidDSHandleXcp;
import core.exception.InvalidDSLockModeXcp;
import core.exception.InvalidDSOwnerXcp;
import core.exception.InvalidDSTypeXcp;
import core.exception.InvalidEvtHandlerXcp;
import core.exception.InvalidEvtXcp;
import core.exception.InvalidMenuItemEvtXcp;
import core.exception.InvalidMenuItemParamXcp;
import core.exception.InvalidMenuItemXcp;
import core.exception.InvalidMenuParamXcp;
import core.exception.InvalidMenuXcp;
import core.exception.InvalidModuleEvtXcp;
import core.exception.InvalidModuleNameXcp;
import core.exception.InvalidModuleXcp;
import core.exception.InvalidParameterXcp;
import core.exception.InvalidViewEvtXcp;
import core.exception.InvalidViewTypeXcp;
import core.exception.InvalidViewXcp;
import core.exception.InvalidWndEvtXcp;
import core.exception.InvalidWndTypeXcp;
import core.exception.InvalidWndXcp;
import core.exception.KeyNotFoundXcp;
import core.exception.UnregisteredLanguageXcp;
import core.exception.WndCreationXcp;

import edu.cyverix.utils.AppSettings;
import edu.cyverix.utils.Exiting;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

import us.quadenia.util.ThreadPool;

/**
* Core is a singleton
*/
public class CoreImp implements Core
{

	/**
	 * Every construction replaces the static reference returned by getCore() and handed to
	 * BaseEvt. Only the most recently built CoreImp is reachable that way.
	 */
	public CoreImp()
	{
		if (_db.on())
		{
			System.out.println("constructing CoreImp()");
			System.out.println("CoreImp() calling BaseEvt.setCore (this)");
		}

		_core = this;
		
		BaseEvt.setCore(_core);

		// Field initializers have already run at this point, so the event name strings,
		// _hierarchyHash and the thread pool exist. The hierarchies are built from them here.
		buildPreExistingHierarchies ();

		if (_db.on())
			System.out.println("CoreImp() constructor finished.");
	}

	//------------------------------------------------
	// Applications' Menu additions and Item additions
	//------------------------------------------------

	@Override
	public void addApplicationMenu (Module module, String menuSpec, MenuParams menuParams) 
		throws InvalidMenuXcp, InvalidMenuParamXcp, InvalidViewTypeXcp, InvalidWndTypeXcp
	{
		// a menu spec must be unique within a window but can be shared by all
		// windows

		// see if this menuSpec is attempting to register within one of the
		// windows or if it conflicts with another menu within one of the
		// windows....
		Enumeration			e1, e = _wndTypes.elements();

		// An application menu spec may not match, ignoring case, any window-specific menu of any
		// registered window type. A spec already added as an application menu is shared. The first
		// MenuParams stay in force, and a difference only prints a warning. The same module adding
		// the spec twice throws.
		while (e.hasMoreElements())
		{
			CoreWndTypeInfo	wndTypeInfo = (CoreWndTypeInfo)e.nextElement();
			e1 = wndTypeInfo.getMenus();

			while (e1.hasMoreElements())
			{
				MenuInfo item = (MenuInfo)e1.nextElement();

				if (menuSpec.equalsIgnoreCase(item.getMenuSpec()))
					throw new InvalidMenuXcp("Module " + module.getName() + " is trying to add an Application menu via the menuSpec  but this menuSpec has already been added as a window-specific menu to the " + wndTypeInfo.getWndType() + " window.");
			}
		}

		// not in any of the given windows so lets see if some other module has
		// added it...
		e = _applicationMenuContainers.keys();

		while (e.hasMoreElements())
		{
			String nextMenuSpec = (String) e.nextElement();

			if (menuSpec.equalsIgnoreCase(nextMenuSpec))
			{
				// this menu spec has already been added as an application menu
				MenuInfo	menuInfo = (MenuInfo)_applicationMenuContainers.get(nextMenuSpec);
				
				// Params count as different when their classes differ, even if equals would accept
				// them.
				MenuParams mp = menuInfo.getMenuParams();

				// Warn if different menu params between the window
				// and the information we just passed in
				if (!mp.getClass().getName().equals(menuParams.getClass().getName()) || !mp.equals(menuParams))
				{
					String	msg = "Warning: The application menuSpec " + menuSpec + " already contains a different MenuParams, namely " + menuInfo.getMenuParams().toString();

					msg += "\nThe Module which added this menu spec was " + menuInfo.getModule().getName();
					msg += "\nSo we will continue by ignoring the new MenuParams " + mp.toString();
					System.out.println(msg);
				}

				// Make sure that this module isn't adding this
				// menu spec twice
				e1 = menuInfo.getModules();

				while (e1.hasMoreElements())
				{
					// Modules are compared by identity, not by name.
					if (module == (Module)e1.nextElement())
					{
						throw new InvalidMenuXcp(module.getName() + " tried twice to add the same application menu " + menuSpec + ".");
					}
				}

				// this module isn't trying to add this menu spec on the same
				// window twice
				menuInfo.addModule(module);

				return;
			}
		}

		// Stores the result of clone(), not the caller's params object. Later lookups in this
		// method match the key ignoring case.
		MenuInfo	menuInfo = new MenuInfo(module, menuSpec, (MenuParams)menuParams.clone(), MenuInfo.APPLICATION);

		_applicationMenuContainers.put(menuSpec, menuInfo);

		// add this menu spec to all WndTypes which where added before in case
		// this spec was added after registering one or more WndTypes...
		e = _wndTypes.elements();

		// The menu is pushed into every window type registered so far. Window types registered
		// afterwards are not updated here.
		while (e.hasMoreElements())
		{
			CoreWndTypeInfo	wndTypeInfo = (CoreWndTypeInfo) e.nextElement();

			wndTypeInfo.addMenuFromMenuInfo(menuInfo);
		}
	}

	/**
	 * Same rules as addApplicationMenu, applied to menu items. There must be no case-insensitive
	 * clash with any window's menu items, the first MenuItemParams are kept, and the same module
	 * twice throws. Otherwise the module joins the sharers.
	 */
	@Override
	public void addApplicationMenuItem (Module module, String menuItemSpec, MenuItemParams menuItemParams) 
		throws InvalidMenuItemXcp, InvalidMenuItemParamXcp, InvalidViewTypeXcp, InvalidWndTypeXcp
	{
		// a menuItem spec must be unique within a window but can be shared by all
		// windows

		// see if this menuItemSpec is attempting to register within one of the
		// windows or if it conflicts with another menu within one of the
		// windows....
		Enumeration			e1, e = _wndTypes.elements();

		while (e.hasMoreElements())
		{
			CoreWndTypeInfo	wndTypeInfo = (CoreWndTypeInfo)e.nextElement();

			e1 = wndTypeInfo.getMenuItems();

			while (e1.hasMoreElements())
			{
				MenuItemInfo item = (MenuItemInfo)e1.nextElement();

				if (menuItemSpec.equalsIgnoreCase(item.getMenuItemSpec()))
					throw new InvalidMenuItemXcp("The menu item " + menuItemSpec + " has already been added to the " + wndTypeInfo.getWndType() + " window.");
			}
		}

		// not in any of the given windows so lets see if some other module has
		// added it...
		e = _applicationMenuItemContainers.keys();

		while (e.hasMoreElements())
		{
			String nextMenuItemSpec = (String) e.nextElement();

			if (menuItemSpec.equalsIgnoreCase(nextMenuItemSpec))
			{
				// this menuItem spec has already been added as an application menu item
				MenuItemInfo	menuItemInfo = (MenuItemInfo)_applicationMenuItemContainers.get(nextMenuItemSpec);

				MenuItemParams mp = menuItemInfo.getMenuItemParams();

				// Warn if different menu params between the window
				// and the information we just passed in
				if (!mp.getClass().getName().equals(menuItemParams.getClass().getName()) || !mp.equals(menuItemParams))
				{
					String	msg = "Warning: The application menuItemSpec " + menuItemSpec + " already contains a different MenuItemParams, namely " + menuItemInfo.getMenuItemParams().toString();

					msg += "\nThe Module which added this menu spec was " + menuItemInfo.getModule().getName();
					msg += "\nSo we will continue by ignoring the new MenuItemParams " + mp.toString();
					System.out.println(msg);
				}

				// Make sure that this module isn't adding this
				// menuItem spec twice
				e1 = menuItemInfo.getModules();

				while (e1.hasMoreElements())
				{
					if (module == (Module)e1.nextElement())
					{
						throw new InvalidMenuItemXcp(module.getName() + " tried twice to add the same application menu item " + menuItemSpec + ".");
					}
				}

				// this module isn't trying to add this menuItem spec on the same
				// window twice
				menuItemInfo.addModule(module);

				return;
			}
		}

		MenuItemInfo	menuItemInfo = new MenuItemInfo(module, menuItemSpec, (MenuItemParams)menuItemParams.clone(), MenuInfo.APPLICATION);

		_applicationMenuItemContainers.put(menuItemSpec, menuItemInfo);

		// add this menuItem spec to all WndTypes which were added before in
		// case this spec was added after registering one or more WndTypes...
		e = _wndTypes.elements();

		while (e.hasMoreElements())
		{
			CoreWndTypeInfo	wndTypeInfo = (CoreWndTypeInfo) e.nextElement();

			wndTypeInfo.addMenuItemFromMenuItemInfo(menuItemInfo);
		}
	}

	//------------------------------------------------
	// Window Menu additions and Item additions
	//------------------------------------------------

	@Override
	public void addWndMenu (Module module, String wndType, String menuSpec, MenuParams menuParams) 
		throws InvalidMenuXcp, InvalidMenuParamXcp, InvalidViewTypeXcp, InvalidWndTypeXcp
	{
		// a menu spec must be unique within an application if it is being added to a window

		// see if this menuSpec is attempting to register as an application-wide menu
		MenuInfo	_applicationMenuInfo = (MenuInfo) _applicationMenuContainers.get(menuSpec);

		// A spec already registered as an application menu cannot also become a window menu.
		if (_applicationMenuInfo != null)
			throw new InvalidMenuXcp("The menu " + menuSpec + " has already been added as an application menu.");

		// get the CoreWndTypeInfo object of the target window...
		CoreWndTypeInfo wndTypeInfo = (CoreWndTypeInfo) _wndTypes.get(wndType);

		if (wndTypeInfo == null)
			throw new InvalidWndTypeXcp("The window type " + wndType + " is not registered with the Core.");

		// see if this menu spec is attempting to register within the target
		// window or if it conflicts with another menu within the target window
		Enumeration	e = wndTypeInfo.getMenus();

		while (e.hasMoreElements())
		{
			MenuInfo menuInfo = (MenuInfo) e.nextElement();

			// Target window already contains same menu, check for duplicate
			// entry
			if (menuInfo.getMenuSpec().equals(menuSpec))
			{
				// Within a window the spec must match exactly. A second module adding it is
				// recorded as a sharer, and the first MenuParams stay.
				if (!menuInfo.getMenuParams().getClass().getName().equals(menuParams.getClass().getName()) || !menuInfo.getMenuParams().equals(menuParams))
				{
					String	msg = "Warning: The menu " + menuSpec + " for window type " + wndType + " already contains a different MenuParams, namely " + menuInfo.getMenuParams().toString();
					msg += "\nThe Module which added this menu spec was " + menuInfo.getModule().getName();
					msg += "\nSo we will continue by ignoring the new MenuParams " + menuParams.toString();
					System.out.println(msg);
				}

				// check if module is attempting to add the same menu twice,
				// thereby creating duplicate menu items
				Enumeration	e1 = menuInfo.getModules();

				while (e1.hasMoreElements())
				{
					if (module == (Module)e1.nextElement())
						throw new InvalidMenuXcp(module.getName() + " tried twice to add the same menu (" + menuSpec + ") to window type " + wndType + ".");
				}

				// new module requesting addition of existing menu, add the
				// modules name onto the menu's list of modules
				menuInfo.addModule(module);

				return;
			}
		}

		// Intended target window does not contain such an item, so add it to
		// the registry
		wndTypeInfo.storeMenuInfo(new MenuInfo(module, menuSpec, (MenuParams)menuParams.clone(), MenuInfo.WINDOW));
	}

	/**
	 * Mirrors addWndMenu for menu items. An application menu item spec is refused. An existing
	 * spec in the window keeps its first params and gains the new module as a sharer, and the same
	 * module twice throws.
	 */
	@Override
	public void addWndMenuItem (Module module, String wndType, String menuItemSpec, MenuItemParams menuItemParams)
		throws InvalidMenuItemXcp, InvalidMenuItemParamXcp, InvalidViewTypeXcp, InvalidWndTypeXcp
	{
		// a menuItem spec must be unique within an application if it is being added to a window

		// see if this menuItemSpec is attempting to register as an application-wide menuItem
		MenuItemInfo _applicationMenuItemInfo = (MenuItemInfo) _applicationMenuItemContainers.get(menuItemSpec);

		if (_applicationMenuItemInfo != null)
			throw new InvalidMenuItemXcp("The menu item " + menuItemSpec + " has already been added as an application menu item.");

		// get the CoreWndTypeInfo object of the target window...
		CoreWndTypeInfo wndTypeInfo = (CoreWndTypeInfo) _wndTypes.get(wndType);

		if (wndTypeInfo == null)
			throw new InvalidWndTypeXcp("The window type " + wndType + " is not registered with the Core.");

		// see if this menuItem spec is attempting to register within the target
		// window or if it conflicts with another menuItem within the target
		// window
		Enumeration	e = wndTypeInfo.getMenuItems();

		while (e.hasMoreElements())
		{
			MenuItemInfo menuItemInfo = (MenuItemInfo) e.nextElement();

			// Target window already contains same menuItem, check for
			// duplicate entry and difference in params...
			if (menuItemInfo.getMenuItemSpec().equals(menuItemSpec))
			{
				if (!menuItemInfo.getMenuItemParams().getClass().getName().equals(menuItemParams.getClass().getName()) || !menuItemInfo.getMenuItemParams().equals(menuItemParams))
				{
					String msg = "Warning: The menu item " + menuItemSpec + " for window type " + wndType + " already contains a different MenuItemParams, namely " + menuItemInfo.getMenuItemParams().toString();
					msg += "\nThe Module which added this menu item spec was " + menuItemInfo.getModule().getName();
					msg += "\nBut we will go ahead and add the new MenuItemParams " + menuItemParams.toString();
					System.out.println(msg);
				}

				// check if module is attempting to add the same menuItem
				// twice, thereby creating duplicate menu items
				Enumeration	e1 = menuItemInfo.getModules();

				while (e1.hasMoreElements())
				{
					if (module == (Module)e1.nextElement())
						throw new InvalidMenuItemXcp(module.getName() + " tried twice to add the same menu item (" + menuItemSpec + ") to window type " + wndType + ".");
				}

				// new module requesting addition of existing menuItem, add
				// the modules name onto the menuItem's list of modules
				menuItemInfo.addModule(module);

				return;
			}
		}

		// Intended target window does not contain such an item, so add it to
		// the registry
		wndTypeInfo.storeMenuItemInfo(new MenuItemInfo(module, menuItemSpec, (MenuItemParams)menuItemParams.clone(), MenuInfo.WINDOW));
	}

	//------------------------------------------------
	// Popup Menu additions and Item additions
	//------------------------------------------------

	@Override
	public void addPopupMenu (Module module, String popupType, String menuSpec, MenuParams menuParams)
		throws InvalidMenuXcp, InvalidMenuParamXcp, InvalidViewTypeXcp, InvalidWndTypeXcp
	{
		// a menu spec must be unique within a popup but can be shared by other
		// popups

		// get the PopupTypeInfo object of the target popup...
		PopupTypeInfo popupTypeInfo = (PopupTypeInfo) _popupTypes.get(popupType);

		// Popup menus are not checked against application menus, so a spec only has to be unique
		// within its popup type. An unregistered popup type is reported with InvalidWndTypeXcp.
		if (popupTypeInfo == null)
			throw new InvalidWndTypeXcp("The popup menu type " + popupType + " is not registered with the Core.");

		// see if this menu spec is attempting to register within this popup or
		// if it conflicts with another menu within the popup....
		Enumeration	e = popupTypeInfo.getMenus();

		while (e.hasMoreElements())
		{
			MenuInfo menuInfo = (MenuInfo) e.nextElement();

			// Target popup already contains same menu, check for duplicate
			// entry
			if (menuInfo.getMenuSpec().equals(menuSpec))
			{
				if (!menuInfo.getMenuParams().getClass().getName().equals(menuParams.getClass().getName()) || !menuInfo.getMenuParams().equals(menuParams))
				{
					String msg = "Warning: The popup menuSpec " + menuSpec + " for popup menu type " + popupType + " already contains a different MenuParams, namely " + menuInfo.getMenuParams().toString();

					msg += "\nThe Module which added this popup menu spec was " + menuInfo.getModule().getName();
					msg += "\nSo we will continue by ignoring the new popup MenuParams " + menuParams.toString();
					System.out.println(msg);
				}

				// check if module is attempting to add the same menu twice,
				// thereby creating duplicate menu items
				Enumeration	e1 = menuInfo.getModules();

				while (e1.hasMoreElements())
				{
					if (module == (Module)e1.nextElement())
						throw new InvalidMenuXcp(module.getName() + " tried twice to add the same menu (" + menuSpec + ") to popup menu type " + popupType + ".");
				}

				// new module requesting addition of existing menu, add the
				// modules name onto the menu's list of modules
				menuInfo.addModule(module);

				return;
			}
		}

		// Intended target popup does not contain such an item, so add it to
		// the registry
		popupTypeInfo.storeMenuInfo(new MenuInfo(module, menuSpec, (MenuParams)menuParams.clone(), MenuInfo.POPUP));
	}

	/**
	 * Same rules as addPopupMenu, applied to popup menu items.
	 */
	@Override
	public void addPopupMenuItem (Module module, String popupType, String menuItemSpec, MenuItemParams menuItemParams)
		throws InvalidMenuItemXcp, InvalidMenuItemParamXcp, InvalidViewTypeXcp, InvalidWndTypeXcp
	{
		// a menuItem spec must be unique within a popup but can be shared by other
		// popups

		// get the PopupTypeInfo object of the target popup...
		PopupTypeInfo popupTypeInfo = (PopupTypeInfo) _popupTypes.get(popupType);

		if (popupTypeInfo == null)
			throw new InvalidWndTypeXcp("The popup menu type " + popupType + " is not registered with the Core.");

		// see if this menuItem spec is attempting to register within this popup or if it
		// conflicts with another menuItem within the popup....
		Enumeration	e = popupTypeInfo.getMenuItems();

		while (e.hasMoreElements())
		{
			MenuItemInfo menuItemInfo = (MenuItemInfo) e.nextElement();

			// Target popup already contains same menuItem, check for duplicate entry and
			// difference in params...
			if (menuItemInfo.getMenuItemSpec().equals(menuItemSpec))
			{
				if (!menuItemInfo.getMenuItemParams().getClass().getName().equals(menuItemParams.getClass().getName()) || !menuItemInfo.getMenuItemParams().equals(menuItemParams))
				{
					String msg = "Warning: The popup menuItemSpec " + menuItemSpec + " for popup menu type " + popupType + " already contains a different MenuItemParams, namely " + menuItemInfo.getMenuItemParams().toString();
					msg += "\nThe Module which added this popup menu spec was " + menuItemInfo.getModule().getName();
					msg += "\nSo we will continue by ignoring the new popup MenuItemParams " + menuItemParams.toString();
					System.out.println(msg);
				}

				// check if module is attempting to add the same menuItem twice,
				// thereby creating duplicate menu items
				Enumeration	e1 = menuItemInfo.getModules();

				while (e1.hasMoreElements())
				{
					if (module == (Module)e1.nextElement())
						throw new InvalidMenuItemXcp(module.getName() + " tried twice to add the same menu item (" + menuItemSpec + ") to popup menu type " + popupType + ".");
				}

				// new module requesting addition of existing menuItem, add the
				// modules name onto the menuItem's list of modules
				menuItemInfo.addModule(module);

				return;
			}
		}

		// Intended target popup does not contain such an item, so add it to
		// the registry
		popupTypeInfo.storeMenuItemInfo(new MenuItemInfo(module, menuItemSpec, (MenuItemParams)menuItemParams.clone(), MenuInfo.POPUP));
	}

	//-----------------------------
	// Registrations of WndClasses
	//-----------------------------

	public void addCoreWndClass (java.lang.Class cl)
	{
		_coreWndList.addElement(cl);
	}

	/**
	 * The class needs an accessible no-argument constructor. The instance is created before the
	 * name check, so a rejected class has still been constructed. Names must be non-null and
	 * unique ignoring case.
	 */
	public void addModuleClass (Class cl)  throws DuplicateModuleNameXcp, Exception
	{
		Module			newModule = null;

		newModule = (Module)cl.newInstance();

		String			newModuleName = newModule.getName();

		if (newModuleName== null) 
		{
			throw new NullPointerException("Core::addModuleClass: " + cl.getName() + ".getName() returned null.");
		}

		// see if this module is already loaded...
		Enumeration		e = _moduleList.elements();

		while (e.hasMoreElements())
		{
			Module existingModule = (Module)e.nextElement();
			
			if (existingModule.getName().equalsIgnoreCase(newModuleName)) 
			{
				throw new DuplicateModuleNameXcp("The module with name " + newModuleName + " has been added more than once.");
			}
		}

		_moduleList.addElement(newModule);
		_moduleList.trimToSize();

	}

	/**
	 * The application menu tables are static, so they are shared by every CoreImp instance.
	 */
	protected static Enumeration getApplicationMenus()
	{
		return _applicationMenuContainers.elements();
	}

	protected static Enumeration getApplicationMenuItems()
	{
		return _applicationMenuItemContainers.elements();
	}

	//--------------------------------------
	// Popup types, polling and voting
	//--------------------------------------

	@Override
	public void registerPopupType (String popupType)
	{
		// Registering the same type again keeps the first PopupTypeInfo and its menus.
		PopupTypeInfo popupTypeInfo = (PopupTypeInfo) _popupTypes.get(popupType);

		// already registered
		if (popupTypeInfo != null)
			return;

		_popupTypes.put(popupType, new PopupTypeInfo(popupType, this));
	}

	@Override
	public void registerForWindowClosePolling (Module module, String wndType, Object pollHDLRContainer, String pollHDLRMethodName)
		throws InvalidWndTypeXcp
	{
		CoreWndTypeInfo wndTypeInfo = (CoreWndTypeInfo) _wndTypes.get(wndType);

		if (wndTypeInfo == null)
			throw new InvalidWndTypeXcp("The window type " + wndType + " is not registered with the Core.");

		// list of poll handlers for this window type
		Vector v = (Vector) _pollWindowCloseHash.get(wndType);

		// Handlers are kept per window type in registration order, and destroyWnd asks them in
		// that order.
		if (v == null)
		{
			v = new Vector(1);
			_pollWindowCloseHash.put(wndType, v);
		}

		try
		{
			v.addElement(new WndClosePollInfo(module, pollHDLRContainer, pollHDLRMethodName));
		}
		catch (Exception xcp)
		{
			// A failure to build the poll info is printed, and the call still returns normally.
			xcp.printStackTrace();
		}
	}

	@Override
	public void registerForApplicationMenuItemEnableVoting (Module module, String menuSpec, boolean initialVote)
		throws InvalidMenuItemXcp
	{
		if (_applicationMenuItemContainers.get(menuSpec) == null)
			throw new InvalidMenuItemXcp(menuSpec + " has not been registered as an application menu item.");

		// apply to all window types...
		Enumeration e = _wndTypes.elements();

		while (e.hasMoreElements())
		{
			try
			{
				String wndType = ((CoreWndTypeInfo) e.nextElement()).getWndType();
				registerForWndMenuItemEnableVoting(module, wndType, menuSpec, initialVote);
			}
			catch (Exception xcp)
			{
				// A failure for one window type is printed, and the remaining window types are
				// still processed. Only window types registered at the time of the call are
				// covered.
				xcp.printStackTrace();
			}
		}
	}

	@Override
	public void registerForWndMenuItemEnableVoting (Module module, String wndType, String menuSpec, boolean initialVote)
		throws InvalidWndTypeXcp
	{
		CoreWndTypeInfo wndTypeInfo = (CoreWndTypeInfo) _wndTypes.get(wndType);

		if (wndTypeInfo == null)
			throw new InvalidWndTypeXcp("The window type (" + wndType + ") is not registered with the Core.");

		wndTypeInfo.addMenuItemEnableVote(module, menuSpec, initialVote);
	}

	@Override
	public void registerForPopupMenuItemEnableVoting (Module module, String popupType, String menuSpec, boolean initialVote)
		throws InvalidWndTypeXcp
	{
		PopupTypeInfo popupTypeInfo = (PopupTypeInfo) _popupTypes.get(popupType);

		if (popupTypeInfo == null)
			throw new InvalidWndTypeXcp("The popup type (" + popupType + ") is not registered with the Core.");

		popupTypeInfo.addMenuItemEnableVote(module, menuSpec, initialVote);
	}

	// lock object serializing stack trace output
	private class IOLock
	{
	}

	private IOLock ioLock = new IOLock();

	@Override
	public void printStackTrace (Throwable xcp)
	{
		// Serializes traces printed through this method so that traces from several threads do not
		// interleave. Direct printStackTrace calls elsewhere in this class are not covered.
		synchronized (ioLock)
		{
			xcp.printStackTrace();
		}
	}

	public boolean canWndBeClosed (Module module, CoreWnd coreWnd)
	{
		String wndType = coreWnd.getContainerType();
		Vector v = (Vector) _pollWindowCloseHash.get(wndType);

		// nobody is polling this window type
		if (v == null)
			return true;

		Enumeration e = v.elements();

		while (e.hasMoreElements())
		{
			MenuItemPollInfo pollInfo = (MenuItemPollInfo) e.nextElement();
			Object[] objects = new Object[1];
			objects[0] = coreWnd;

			try
			{
				Object pollHandlerContainer = pollInfo.getPollHandlerContainer();
				Method pollHandlerMethod = pollInfo.getPollHandlerMethod();
				Boolean b = (Boolean) pollHandlerMethod.invoke(pollHandlerContainer, objects);

				// one veto is enough
				if (!b)
					return false;
			}
			catch (InvocationTargetException xcp)
			{
				printStackTrace(xcp.getTargetException());
			}
			catch (Exception xcp)
			{
				printStackTrace(xcp);
			}
		}

		return true;
	}

	//------------------------------
	// Registrations of Event Handlers
	//-----------------------------

	@Override
	public void registerForWndMenuItemEvt (Module module, String wndType, String menuSpec,
		MenuItemEvt menuItemEvt, Object evtHDLRContainer, String evtHDLRMethodName, int executionType) 
		throws InvalidMenuItemXcp, InvalidWndTypeXcp
	{
		CoreWndTypeInfo wndTypeInfo = (CoreWndTypeInfo) _wndTypes.get(wndType);

		if (wndTypeInfo == null)
			throw new InvalidWndTypeXcp("Window type " + wndType + " is not a registered window type.");

		// get the menuitem in the window
		Hashtable mieh = wndTypeInfo.getMenuItemEvtsHashtable(menuSpec);

		// A handler for exactly MenuItemEvt lands in the shared top-level node rather than in this
		// window type's table. It therefore receives menu item events posted through any table
		// that uses the MenuItemEvt hierarchy.
		registerForEvt(module, menuItemEvt, evtHDLRContainer, evtHDLRMethodName, mieh, _menuItemEvtName, executionType);
	}

	public void unregisterForPopupMenuItemEvt (Module module, String popupType, String menuSpec,
		MenuItemEvt menuItemEvt, Object evtHDLRContainer, String evtHDLRMethodName) 
		throws InvalidEvtHandlerXcp, InvalidEvtXcp, InvalidMenuItemXcp, InvalidWndTypeXcp
	{
		PopupTypeInfo popupTypeInfo = (PopupTypeInfo) _popupTypes.get(popupType);

		if (popupTypeInfo == null)
			throw new InvalidWndTypeXcp("Popup menu type " + popupType + " is not a registered popup menu type.");

		// get the menuitem in the popup
		Hashtable mieh = popupTypeInfo.getMenuItemEvtsHashtable(menuSpec);

		unregisterForEvt(menuItemEvt, evtHDLRContainer, evtHDLRMethodName, mieh, _menuItemEvtName);
	}

	@Override
	public void registerForViewEvt (Module module, String wndType, String viewType, ViewEvt viewEvt,
		Object evtHDLRContainer, String evtHDLRMethodName, int executionType)
		throws InvalidViewTypeXcp, InvalidWndTypeXcp
	{
		CoreWndTypeInfo wndTypeInfo = (CoreWndTypeInfo) _wndTypes.get(wndType);

		if (wndTypeInfo == null)
			throw new InvalidWndTypeXcp("The window type " + wndType + " is not a registered with the Core.");

		ViewTypeInfo viewTypeInfo = wndTypeInfo.getViewTypeInfo(viewType);

		if (viewTypeInfo == null)
			throw new InvalidViewTypeXcp("ViewType " + viewType + " in Window Type " + wndType + " does not exist.");

		Hashtable viewEvtsHashtable = viewTypeInfo.getViewEvtsHashtable();

		registerForEvt(module, viewEvt, evtHDLRContainer, evtHDLRMethodName, viewEvtsHashtable, _viewEvtName, executionType);
	}

	@Override
	public void registerForViewEvt (Module module, CoreWnd coreWnd, String viewType, ViewEvt viewEvt,
		Object evtHDLRContainer, String evtHDLRMethodName, int executionType)
		throws InvalidViewTypeXcp, InvalidWndTypeXcp, InvalidWndXcp
	{
		String wndType = coreWnd.getContainerType();
		CoreWndTypeInfo wndTypeInfo = (CoreWndTypeInfo) _wndTypes.get(wndType);

		if (wndTypeInfo == null)
			throw new InvalidWndTypeXcp("The window type (" + wndType + ") for the specified CoreWnd object is not registered with the Core.");

		WndInstInfo wndInstInfo = wndTypeInfo.getWndInstInfo(coreWnd);

		if (wndInstInfo == null)
			throw new InvalidWndXcp("The CoreWnd does not exist for WndType " + wndType);

		// the view type must be known to the window type
		if (wndTypeInfo.getViewTypeInfo(viewType) == null)
			throw new InvalidViewTypeXcp("View type " + viewType + " in Window type " + wndType + " does not exist.");

		// Window-instance view handlers live in the instance's own ViewTypeInfo, which is created
		// on first use. The view type must already be known to the window type.
		ViewTypeInfo viewTypeInfo = wndInstInfo.getViewTypeInfo(viewType);

		// first registration for this view type in this window instance
		if (viewTypeInfo == null)
		{
			// A non-zero result from addViewType means the view type was not added.
			if (wndInstInfo.addViewType(viewType) != 0)
				throw new InvalidViewTypeXcp("View type " + viewType + " in Window type " + wndType + " does not exist.");

			viewTypeInfo = wndInstInfo.getViewTypeInfo(viewType);
		}

		Hashtable viewEvtsHashtable = viewTypeInfo.getViewEvtsHashtable();

		registerForEvt(module, viewEvt, evtHDLRContainer, evtHDLRMethodName, viewEvtsHashtable, _viewEvtName, executionType);
	}

	@Override
	public void registerForViewEvt (Module module, CoreWnd coreWnd, CoreView coreView, ViewEvt viewEvt,
		Object evtHDLRContainer, String evtHDLRMethodName, int executionType)
		throws InvalidViewXcp, InvalidWndTypeXcp, InvalidWndXcp
	{
		String wndType = coreWnd.getContainerType();
		CoreWndTypeInfo wndTypeInfo = (CoreWndTypeInfo) _wndTypes.get(wndType);

		if (wndTypeInfo == null)
			throw new InvalidWndTypeXcp("The window type (" + wndType + ") for the specified CoreWnd object is not registered with the Core.");

		WndInstInfo wndInstInfo = wndTypeInfo.getWndInstInfo(coreWnd);

		if (wndInstInfo == null)
			throw new InvalidWndXcp("The specified CoreWnd does not exist for WndType " + wndType);

		String viewType = coreView.getViewType();

		if (viewType == null)
			throw new InvalidViewXcp("CoreView " + coreView + " in Window type " + wndType + " is not valid.");

		if (wndTypeInfo.getViewTypeInfo(viewType) == null)
			throw new InvalidViewXcp("View type " + viewType + " in Window type " + wndType + " does not exist.");

		ViewInstInfo viewInstInfo = wndInstInfo.getViewInstInfo(coreView);

		if (viewInstInfo == null)
			throw new InvalidViewXcp("The CoreView parameter of view type " + coreView.getViewType() + " in Window type " + wndType + " does not exist.");

		Hashtable viewEvtsHashtable = viewInstInfo.getViewEvtsHashtable();

		registerForEvt(module, viewEvt, evtHDLRContainer, evtHDLRMethodName, viewEvtsHashtable, _viewEvtName, executionType);
	}

	@Override
	public String[] getWndTypes ()
	{
		Enumeration wndListEnum = _wndTypes.keys();
		int numElements = 0;

		// count the window types
		while (wndListEnum.hasMoreElements())
		{
			wndListEnum.nextElement();
			numElements++;
		}

		// Returns null rather than an empty array when no window type is registered. The order
		// follows the Hashtable and is unspecified.
		if (numElements == 0)
			return null;

		String[] wndList = new String[numElements];

		wndListEnum = _wndTypes.keys();
		numElements = 0;

		while (wndListEnum.hasMoreElements())
		{
			wndList[numElements] = (String) wndListEnum.nextElement();
			numElements++;
		}

		return wndList;
	}

	@Override
	public void registerForWndEvt (Module module, String wndType, WndEvt wndEvt, Object evtHDLRContainer,
		String evtHDLRMethodName, int executionType) throws InvalidWndTypeXcp
	{
		CoreWndTypeInfo wndTypeInfo = (CoreWndTypeInfo) _wndTypes.get(wndType);

		if (wndTypeInfo == null)
			throw new InvalidWndTypeXcp("The window type " + wndType + " is not registered with the Core.");

		Hashtable wndEvtsHashtable = wndTypeInfo.getWndEvtsHashtable();

		registerForEvt(module, wndEvt, evtHDLRContainer, evtHDLRMethodName, wndEvtsHashtable, _wndEvtName, executionType);
	}

	@Override
	public void registerForWndEvt (Module module, CoreWnd coreWnd, WndEvt wndEvt, Object evtHDLRContainer,
		String evtHDLRMethodName, int executionType) throws InvalidWndXcp
	{
		String wndType = coreWnd.getContainerType();
		CoreWndTypeInfo wndTypeInfo = (CoreWndTypeInfo) _wndTypes.get(wndType);

		if (wndTypeInfo == null)
			throw new InvalidWndXcp("The CoreWnd parameter of window type " + wndType + " is not valid.");

		WndInstInfo wndInstInfo = wndTypeInfo.getWndInstInfo(coreWnd);

		if (wndInstInfo == null)
			throw new InvalidWndXcp("CoreWnd does not exist for WndType " + wndType);

		Hashtable wndEvtsHashtable = wndInstInfo.getWndEvtsHashtable();

		registerForEvt(module, wndEvt, evtHDLRContainer, evtHDLRMethodName, wndEvtsHashtable, _wndEvtName, executionType);
	}

	@Override
	public void registerWndType (String wndType, String className) throws InvalidWndTypeXcp, ClassNotFoundException
	{
	}

	//------------------------------
	// Windows
	//-----------------------------

	@Override
	public Enumeration getAllWndInstances (String wndType) throws InvalidWndTypeXcp
	{
		CoreWndTypeInfo wndTypeInfo = (CoreWndTypeInfo) _wndTypes.get(wndType);

		if (wndTypeInfo == null)
			throw new InvalidWndTypeXcp("The window type " + wndType + " is not registered with the Core.");

		Vector wndInstInfos = wndTypeInfo.getWndInstInfos();
		// The references go into a new Vector, so the returned enumeration is not affected by
		// windows created or deleted afterwards.
		Vector wndInsts = new Vector(wndInstInfos.size());
		Enumeration e = wndInstInfos.elements();

		while (e.hasMoreElements())
		{
			WndInstInfo wndInstInfo = (WndInstInfo) e.nextElement();
			wndInsts.addElement(wndInstInfo.getCoreWnd());
		}

		return wndInsts.elements();
	}

	@Override
	public CoreWnd createWnd (String wndType) throws InvalidWndTypeXcp, WndCreationXcp
	{
		return createWnd(wndType, true);
	}

	@Override
	public CoreWnd createWnd (String wndType, boolean showWnd) throws InvalidWndTypeXcp, WndCreationXcp
	{
		CoreWndTypeInfo wndTypeInfo = (CoreWndTypeInfo) _wndTypes.get(wndType);

		if (wndTypeInfo == null)
			throw new InvalidWndTypeXcp("The window type " + wndType + " is not registered with the Core.");

		try
		{
			return wndTypeInfo.createWnd(showWnd);
		}
		catch (Exception xcp)
		{
			// The cause is printed here and not attached to WndCreationXcp, so callers see only
			// the window type.
			xcp.printStackTrace();
			throw new WndCreationXcp("Could not create window of type " + wndType);
		}
	}

	/**
	 * Asks every close-poll handler of the window's type, in registration order, before deleting.
	 * The first handler returning Boolean false stops the walk, and the window stays. A null or
	 * non-Boolean result counts as consent, as does a handler that throws (the exception is
	 * printed). Polling runs before the window type is validated.
	 */
	@Override
	public boolean destroyWnd (CoreWnd coreWnd) throws InvalidParameterXcp, InvalidWndXcp
	{
		String wndType = coreWnd.getContainerType();
		Vector vPollHdlrs = (Vector) _pollWindowCloseHash.get(wndType);

		// ask the poll handlers whether the window may be closed
		if (vPollHdlrs != null && !vPollHdlrs.isEmpty())
		{
			Object[] objects = new Object[1];
			objects[0] = coreWnd;

			Enumeration en = vPollHdlrs.elements();

			while (en.hasMoreElements())
			{
				WndClosePollInfo wndClosePollInfo = (WndClosePollInfo) en.nextElement();

				try
				{
					Object pollHandlerContainer = wndClosePollInfo.getPollHandlerContainer();
					Method pollHandlerMethod = wndClosePollInfo.getPollHandlerMethod();
					Object o = pollHandlerMethod.invoke(pollHandlerContainer, objects);

					// only an explicit Boolean false vetoes the close
					if (o instanceof Boolean && !((Boolean) o).booleanValue())
						return false;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		CoreWndTypeInfo wndTypeInfo = (CoreWndTypeInfo) _wndTypes.get(wndType);

		if (wndTypeInfo == null)
			throw new InvalidWndXcp("The CoreWnd parameter of window type " + wndType + " is not valid.");

		wndTypeInfo.deleteWnd(coreWnd);

		return true;
	}

	//------------------------------
	// Popups
	//-----------------------------

	@Override
	public void registerForPopupEvt (Module module, String popupType, PopupEvt popupEvt, Object evtHDLRContainer,
		String evtHDLRMethodName, int executionType) throws InvalidWndTypeXcp
	{
		PopupTypeInfo popupTypeInfo = (PopupTypeInfo) _popupTypes.get(popupType);

		if (popupTypeInfo == null)
			throw new InvalidWndTypeXcp("The popup type " + popupType + " is not registered with the Core.");

		Hashtable popupEvtsHashtable = popupTypeInfo.getPopupEvtsHashtable();

		registerForEvt(module, popupEvt, evtHDLRContainer, evtHDLRMethodName, popupEvtsHashtable, _popupEvtName, executionType);
	}

	/**
	 * Always returns a new popup. For an unregistered type it has no menus, items or voters, and
	 * only a message is printed. A menu, item or voter that fails to install is printed and
	 * skipped, and the rest are still added. Menus are installed first, then items, then voters.
	 */
	@Override
	public CorePopup createPopup (CoreWnd wnd, CoreView view, String popupType, Component comp)
	{
		CorePopup popup = new CorePopup(this, wnd, view, popupType, comp);
		PopupTypeInfo popupTypeInfo = (PopupTypeInfo) _popupTypes.get(popupType);

		if (popupTypeInfo == null)
		{
			System.out.println("CoreImp.createPopup - Request to create a CorePopup of type :" + popupType);
			System.out.println("                    - the problem is that this is not a registered popupType.");
		}
		else
		{
			// add the registered menus...
			Enumeration e = popupTypeInfo.getMenus();

			while (e.hasMoreElements())
			{
				MenuInfo menuInfo = (MenuInfo) e.nextElement();

				try
				{
					popup.addMenu(menuInfo.getMenuSpec(), menuInfo.getMenuParams());
				}
				catch (Exception xcp)
				{
					System.out.println("Error While adding a menu to a CorePopup.");
					xcp.printStackTrace();
				}
			}

			// ... the registered menu items ...
			e = popupTypeInfo.getMenuItems();

			while (e.hasMoreElements())
			{
				MenuItemInfo menuItemInfo = (MenuItemInfo) e.nextElement();

				try
				{
					popup.addMenuItem(menuItemInfo.getMenuItemSpec(), menuItemInfo.getMenuItemParams());
				}
				catch (Exception xcp)
				{
					System.out.println("Error While adding a menuitem to a CorePopup.");
					xcp.printStackTrace();
				}
			}

			// ... and the registered enable voters
			e = popupTypeInfo.getRegisteredVoters();

			while (e.hasMoreElements())
			{
				RegisteredVoterInfo ri = (RegisteredVoterInfo) e.nextElement();

				try
				{
					popup.registerForMenuItemEnableVoting(ri.getModule(), ri.getMenuSpec(), ri.getInitialVote());
				}
				catch (Exception xcp)
				{
					System.out.println("Error While registering a module for menuitem enable voting on a CorePopup.");
					xcp.printStackTrace();
				}
			}
		}

		return popup;
	}

	@Override
	public void createPopup (CoreWnd wnd, CoreView view, String popupType, Component comp, int x, int y)
	{
		CorePopup popup = createPopup(wnd, view, popupType, comp);
		popup.show(comp, x, y);
	}

	@Override
	public void registerComponentForPopup (CoreWnd wnd, CoreView view, Component comp, PopupChooser pc)
	{
		MyMouseListener ml = new MyMouseListener(wnd, view, pc);
		comp.addMouseListener(ml);
	}

	/** Shows the popup chosen by a PopupChooser when a popup trigger occurs */
	public class MyMouseListener extends MouseAdapter
	{
		protected CoreWnd _wnd;
		protected CoreView _view;
		protected PopupChooser _pc;

		public MyMouseListener(CoreWnd wnd, CoreView view, PopupChooser pc)
		{
			_wnd = wnd;
			_view = view;
			_pc = pc;
		}

		/**
		 * Both press and release are checked because the popup trigger arrives on press on some
		 * platforms and on release on others.
		 */
		@Override
		public void mousePressed(MouseEvent e)
		{
			checkPopup(e);
		}

		@Override
		public void mouseReleased(MouseEvent e)
		{
			checkPopup(e);
		}

		public void checkPopup(MouseEvent e)
		{
			if (!e.isPopupTrigger())
				return;

			Component comp = e.getComponent();
			// The chooser decides the popup type for each click, and its result is passed to
			// createPopup unchecked.
			String popupType = _pc.getPopupType(_wnd, _view, comp);

			CoreImp.this.createPopup(_wnd, _view, popupType, comp, e.getX(), e.getY());
		}
	}

	@Override
	public void registerViewType (String wndType, String viewType) throws InvalidWndTypeXcp, InvalidViewTypeXcp
	{
		if (_db.on())
			System.out.println("registerViewType: searching for window type " + wndType);

		CoreWndTypeInfo wndTypeInfo = (CoreWndTypeInfo) _wndTypes.get(wndType);

		if (wndTypeInfo == null)
			throw new InvalidWndTypeXcp("The window type " + wndType + " is not registered with the Core.");

		// A non-zero result from addViewType is reported as a duplicate view type.
		if (wndTypeInfo.addViewType(viewType) != 0)
			throw new InvalidViewTypeXcp("ViewType " + viewType + " already exists.");
	}

	@Override
	public void registerForApplicationMenuItemEvt (Module module, String menuSpec, MenuItemEvt menuItemEvt,
		Object evtHDLRContainer, String evtHDLRMethodName, int executionType)
		throws InvalidMenuItemXcp, InvalidWndTypeXcp, InvalidWndXcp
	{
		if (_applicationMenuItemContainers.get(menuSpec) == null)
			throw new InvalidMenuItemXcp("The menu item " + menuSpec + " has not been added as an application menu item.");

		// apply to all window types...
		Enumeration	e = _wndTypes.elements();

		while (e.hasMoreElements())
		{
			String wndType = ((CoreWndTypeInfo) e.nextElement()).getWndType();
			// An exception here stops the loop. Window types handled before it keep their
			// registration, and only window types registered at the time of the call are covered.
			registerForWndMenuItemEvt(module, wndType, menuSpec, menuItemEvt, evtHDLRContainer, evtHDLRMethodName, executionType);
		}
	}

	//--------------------------------------
	// Fields
	//--------------------------------------

	// maps menu item spec (string) to Vector of modules
	private Hashtable _wndMenuEnableVotingHash = new Hashtable(5);
	private Hashtable _popupMenuEnableVotingHash = new Hashtable(5);

	// maps window types (string) to Vector of poll handlers
	private Hashtable _pollWindowCloseHash = new Hashtable(5);

	// reference to the core
	private static Core _core;

	// hash table for all applications menus
	private static Hashtable _applicationMenuContainers = new Hashtable(5);

	// hash table for all application menu items
	private static Hashtable _applicationMenuItemContainers = new Hashtable(5);

	// handle events that require use of EDO's.
	private EDOManager _EDOManager = new EDOManager();

	// manages window types and instances
	private Hashtable _wndTypes = new Hashtable(5);

	// manages popup types and instances
	private Hashtable _popupTypes = new Hashtable(5);

	// manages data structure types and instances
	private Hashtable _dataStructs = new Hashtable(5);

	// manages translation information for each language in the system
	private Vector _languageList = new Vector();

	// module list
	private Vector _moduleList = new Vector();

	// list of all core windows
	private Vector _coreWndList = new Vector();

	// turns on/off debugging statements
	private Db _db = new Db(false);

	// list of errors that occurred while modules were initializing
	private Vector _initializationXcps = new Vector();

	// ***** names for our event hierarchies
	private String _coreEvtName = new CoreEvt().getClass().getName();
	private String _dsEvtName = new DataStructEvt().getClass().getName();
	private String _baseEvtName = new BaseEvt().getClass().getName();
	private String _menuItemEvtName = new MenuItemEvt().getClass().getName();
	/**
	 * The cast selects the constructor that takes a Module for the null argument. Each name is
	 * taken from a throwaway instance, so these event classes must be constructible this way
	 * whenever a CoreImp is built.
	 */
	private String _moduleEvtName = new ModuleEvt((Module)null).getClass().getName();
	private String _viewEvtName = new ViewEvt().getClass().getName();
	private String _wndEvtName = new WndEvt().getClass().getName();
	private String _popupEvtName = new PopupEvt().getClass().getName();

	// hashtable to keep track of the event hierarchies
	private Hashtable _hierarchyHash = new Hashtable(5);

	// hashtable to hold registered core events
	private Hashtable _coreEvts = new Hashtable(5);

	// hashtable to hold registered data structure events
	private Hashtable _dsEvts = new Hashtable(5);

	// hashtable to hold registered base events
	private Hashtable _baseEvts = new Hashtable(5);

	// hashtable to hold registered menu item events
	private Hashtable _menuItemEvts = new Hashtable(5);

	// hashtable to hold registered module events
	private Hashtable _moduleEvts = new Hashtable(5);

	// hashtable to hold registered view events
	private Hashtable _viewEvts = new Hashtable(5);

	// hashtable to hold registered window events
	private Hashtable _wndEvts = new Hashtable(5);

	// maps each module to its LanguageInfo
	private Hashtable _languageInfoHash = new Hashtable(5);

	// EventDisp for tracing events
	private EventDisp _eventDisp;

	// registered languages
	private Hashtable _languageTable = new Hashtable(5);

	// hashtable to hold our LanguageElement objects
	private Hashtable _languageElementTable = new Hashtable(5);

	// application settings (our dot files variables)
	private AppSettings _appSettings;

	//
	// a threading queue used to invoke EvtHandlerRunnable
	//
	private ThreadPool _asyncThreadPool;
	{
		// This runs during field initialization, before the constructor body, so the pool exists
		// before any event can be posted. Pool threads execute the asynchronous
		// EvtHandlerRunnables queued by executeEvtHandlers.
		_asyncThreadPool = new ThreadPool("Core AsyncEvtPool", 3, 10, 5000, true, Thread.NORM_PRIORITY);
	}

	//
	// temporary variables used for event hierarchy statistics
	//
	private int _totalNumEmpty; // how many hashtable entries have no evt
								// handlers
	private int _totalNumUsed; // number of hashtable entries that have one or
								// more evthdlrs
	private int _totalNumEvtHandlers; // total number of evthdlrs in the entire
										// system (including core evts!)

	private void buildPreExistingHierarchies()
	{
		// Builds the fixed top of every handler chain. ModuleEvt and CoreEvt link to BaseEvt,
		// while DataStructEvt, MenuItemEvt, PopupEvt, WndEvt and ViewEvt link to CoreEvt. BaseEvt
		// has no next node, so every walk ends there. Example: a posted WndEvt subclass passes
		// through its own nodes, then WndEvt, CoreEvt and BaseEvt. This must be in place before
		// anything registers or posts, because getHierarchyForEvt reads these nodes from
		// _hierarchyHash.
		EvtHierarchy	moduleEvtElem = new EvtHierarchy(_moduleEvtName);
		EvtHierarchy	baseEvtElem = new EvtHierarchy(_baseEvtName);
		EvtHierarchy	coreEvtElem = new EvtHierarchy(_coreEvtName);
		EvtHierarchy	dsEvtElem = new EvtHierarchy(_dsEvtName);
		EvtHierarchy	menuItemEvtElem = new EvtHierarchy(_menuItemEvtName);
		EvtHierarchy	popupEvtElem = new EvtHierarchy(_popupEvtName);
		EvtHierarchy	viewEvtElem = new EvtHierarchy(_viewEvtName);
		EvtHierarchy	wndEvtElem = new EvtHierarchy(_wndEvtName);

		moduleEvtElem.setNext(baseEvtElem); // moduleEvtElem points to
											// baseEvtElem
		coreEvtElem.setNext(baseEvtElem); // coreEvtElem points to baseEvtElem
		dsEvtElem.setNext(coreEvtElem); // dsEvtElem points to coreEvtElem
		menuItemEvtElem.setNext(coreEvtElem); // menuItemEvtElem points to
												// coreEvtElem
		popupEvtElem.setNext(coreEvtElem); // popupEvtElem points to coreEvtElem
		wndEvtElem.setNext(coreEvtElem); // wndEvtElem points to coreEvtElem
		viewEvtElem.setNext(coreEvtElem); // viewEvtElem points to coreEvtElem

		_hierarchyHash.put(_coreEvtName, coreEvtElem);
		_hierarchyHash.put(_baseEvtName, baseEvtElem);
		_hierarchyHash.put(_dsEvtName, dsEvtElem);
		_hierarchyHash.put(_menuItemEvtName, menuItemEvtElem);
		_hierarchyHash.put(_moduleEvtName, moduleEvtElem);
		_hierarchyHash.put(_popupEvtName, popupEvtElem);
		_hierarchyHash.put(_viewEvtName, viewEvtElem);
		_hierarchyHash.put(_wndEvtName, wndEvtElem);
	}

	//-------------------
	// Translation tools
	//-------------------

	/**
	*
	* Returns boolean indicating if a language has been
	* previously registered with the Core with registerLanguage
	* 
	* @param language The language being checked for registration
	*/
	private boolean languageRegistered(String language)
	{
		if (_languageTable.get(language) == null) return false;
		return true;
	}

	/**
	*
	* Associates a language with a module by loading the module's
	* language resource (language in lowercase + ".lan").
	* 
	* @param language identifier of the language
	*/
	private void setLanguageForModule(Module m, String language) throws InvalidParameterXcp, UnregisteredLanguageXcp
	{

		// check to make sure the module is valid and language string is not empty
		if ((m == null) || (language == null) || language.equals(""))
		{
			throw new InvalidParameterXcp();
		}

		// The module's LanguageInfo is created and stored before the resource is looked up. A
		// missing resource therefore still leaves an entry for the module, empty if it was new.
		LanguageInfo languageInfo = (LanguageInfo) _languageInfoHash.get(m);

		if (languageInfo == null)
		{
			// found no existing language information, so lets make
			// some
			languageInfo = new LanguageInfo(m);
			_languageInfoHash.put(m, languageInfo);
		}

		// get our module's class object...
		Class cl = m.getClass();

		// language file format => language (lowercase) + .lan
		String resourceName = language.toLowerCase() + ".lan";

		// get our stream pointing to module resource named above...
		InputStream iStream = (InputStream) cl.getResourceAsStream(resourceName);

		// Class.getResourceAsStream resolves the relative name against the module class's package.
		// For example, language "English" looks for english.lan next to the module's class. If the
		// resource is missing, UnregisteredLanguageXcp is thrown and setLanguage is not called.
		if (iStream == null)
			throw new UnregisteredLanguageXcp();

		// create a line reader that can be used to get one line at a time
		LineReader lineReader = new LineReader(iStream);

		// create a line parser to isolate the key/value pair...
		String key = null;
		String value = null;
		String nextLine = null;
		LineParser lineParser = new LineParser(':');

		try
		{
			for (nextLine = lineReader.nextLine(); ; nextLine = lineReader.nextLine())
			{
				// Reading stops at the first empty line, and nothing after it is loaded.
				if (nextLine.equals(""))
					break;

				key = lineParser.getKey(nextLine);
				value = lineParser.getValue(nextLine);

				// Lines where the parser finds no key or no value are skipped.
				if ((key != null) && (value != null))
					languageInfo.addStringForKey(key, value);
			}
		}
		catch (Exception xcp)
		{
			// A read or parse failure is printed, and the strings read so far stay. The language
			// is still set below.
			xcp.printStackTrace();
		}

		languageInfo.setLanguage(language);
	}

	/** Implements Runnable to executed Evt Handlers in a seprate thread */
	private class EvtHandlerRunnable implements Runnable
	{
		/* The event to send to the Handler method. */
		private BaseEvt _evt;

		/* The object that the method will be called upon. */
		private Object _evtHandlerContainer;
		
		/* The method to call. */
		private Method _evtHandlerMethod;

		/**
		 * The constructor.
		 * @param evtHandlerContainer the object that the method will be called upon
		 * @param evtHandlerMethod the method to call
		 * @param evt the event to send to the method
		 */
		private EvtHandlerRunnable(Object evtHandlerContainer, Method evtHandlerMethod, BaseEvt evt)
		{
			_evtHandlerContainer = evtHandlerContainer;
			_evtHandlerMethod = evtHandlerMethod;
			_evt = evt;
		}

		@Override
		public void run()
		{
			// pass the event object to all the evthdlrs...
			try
			{
				// Catches and prints every failure, unwrapping the handler's own exception.
				// Nothing propagates to the pool thread, the Swing thread or executeEvtHandlers.
				Object[] objects = new Object[1];
				objects[0] = _evt;

				_evtHandlerMethod.invoke(_evtHandlerContainer, objects);
			}
			catch (InvocationTargetException xcp)
			{
				xcp.getTargetException().printStackTrace();
			}
			catch (Exception xcp)
			{
				xcp.printStackTrace();
			}
		}
	
	}

	@Override
	public void setAppSettings (AppSettings appSettings)
	{
		_appSettings = appSettings;
	}

	@Override
	public AppSettings getAppSettings ()
	{
		return _appSettings;
	}

	//------------------------------
	// Unregistrations of Event Handlers
	//-----------------------------

	@Override
	public void unregisterForWndMenuItemEvt (Module module, String wndType, String menuSpec, MenuItemEvt menuItemEvt, Object evtHDLRContainer, String evtHDLRMethodName)
		throws InvalidEvtHandlerXcp, InvalidMenuItemXcp, InvalidMenuItemEvtXcp, InvalidModuleXcp, InvalidWndTypeXcp
	{
		CoreWndTypeInfo wndTypeInfo = (CoreWndTypeInfo) _wndTypes.get(wndType);

		if (wndTypeInfo == null)
			throw new InvalidWndTypeXcp("Window type " + wndType + " is not a registered window type.");

		// get the menuitem in the window
		Hashtable mieh = wndTypeInfo.getMenuItemEvtsHashtable(menuSpec);

		try
		{
			unregisterForEvt(menuItemEvt, evtHDLRContainer, evtHDLRMethodName, mieh, _menuItemEvtName);
		}
		catch (InvalidEvtXcp e)
		{
			// The lower-level InvalidEvtXcp is replaced by the menu-item-specific exception.
			// InvalidEvtHandlerXcp passes through unchanged.
			throw new InvalidMenuItemEvtXcp("menuItemEvt " + menuItemEvt + "does not exist.");
		}
	}

	@Override
	public void unregisterForViewEvt (String wndType, String viewType, ViewEvt viewEvt, Object evtHDLRContainer, String evtHDLRMethodName)
		throws InvalidEvtHandlerXcp, InvalidViewEvtXcp, InvalidViewTypeXcp, InvalidWndTypeXcp
	{
	}

	@Override
	public void unregisterForViewEvt (CoreWnd coreWnd, String viewType, ViewEvt viewEvt, Object evtHDLRContainer, String evtHDLRMethodName)
		throws InvalidEvtHandlerXcp, InvalidViewEvtXcp, InvalidViewTypeXcp, InvalidWndXcp
	{
	}

	@Override
	public void unregisterForViewEvt (CoreWnd coreWnd, CoreView coreView, ViewEvt viewEvt, Object evtHDLRContainer, String evtHDLRMethodName)
		throws InvalidEvtHandlerXcp, InvalidViewEvtXcp, InvalidViewXcp, InvalidWndXcp
	{
	}

	@Override
	public void unregisterForWndEvt (String wndType, WndEvt wndEvt, Object evtHDLRContainer, String evtHDLRMethodName)
		throws InvalidWndEvtXcp, InvalidWndTypeXcp, InvalidEvtHandlerXcp
	{
	}

	@Override
	public void unregisterForWndEvt (CoreWnd coreWnd, WndEvt wndEvt, Object evtHDLRContainer, String evtHDLRMethodName)
		throws InvalidWndEvtXcp, InvalidWndXcp, InvalidEvtHandlerXcp
	{
	}

	@Override
	public void unregisterForApplicationMenuItemEvt (Module module, String menuSpec, MenuItemEvt menuItemEvt,
		Object evtHDLRContainer, String evtHDLRMethodName) 
		throws InvalidEvtHandlerXcp, InvalidMenuItemXcp, InvalidMenuItemEvtXcp, InvalidModuleXcp, InvalidWndTypeXcp, InvalidWndXcp
	{
		if (_applicationMenuItemContainers.get(menuSpec) == null)
			throw new InvalidMenuItemXcp("The menu item " + menuSpec + " has not been added as an application menu item.");

		// apply to all window types...
		Enumeration	e = _wndTypes.elements();

		while (e.hasMoreElements())
		{
			String wndType = ((CoreWndTypeInfo) e.nextElement()).getWndType();
			// Stops at the first exception. Window types handled before it stay unregistered.
			unregisterForWndMenuItemEvt (module, wndType, menuSpec, menuItemEvt, evtHDLRContainer, evtHDLRMethodName);
		}
	}

	@Override
	public void unregisterForDataStructEvt (String dsType, DataStructEvt dataStructEvt,
		Object evtHDLRContainer, String evtHDLRMethodName)
		throws InvalidDSTypeXcp, InvalidDSEvtXcp, InvalidEvtHandlerXcp
	{
	}

	//------------------------------
	// Removal of menus and menu items
	//-----------------------------

	/**
	* Remove an application-wide menu (two steps). If there
	* are no more modules who are associated with this menu,
	* then remove this menu all CoreWnds associated with
	* all CoreWndTypeInfos.
	*
	* Exceptions:
	*   InvalidMenuXcp 
	*   InvalidModuleXcp
	* 
	*/
	@Override
	public void removeApplicationMenu (Module module, String menuSpec)
		throws InvalidMenuXcp, InvalidModuleXcp
	{
		MenuInfo menuInfo = (MenuInfo) _applicationMenuContainers.get(menuSpec);

		if (null == menuInfo)
			throw new InvalidMenuXcp("The menu " + menuSpec + "does not exist as an application-wide menu.");

		boolean moduleFoundAndRemoved = false;

		// remove the module from the list of associated modules...
		Enumeration	e = menuInfo.getModules();

		while (e.hasMoreElements())
		{
			// Because of the identity comparison, only the same Module object that added the menu
			// can remove it.
			if (module == (Module) e.nextElement())
			{
				menuInfo.removeModule(module);
				moduleFoundAndRemoved = true;
			}
		}

		if (!moduleFoundAndRemoved)
			throw new InvalidModuleXcp("Module " + module.getName() + " cannot remove application menu " + menuSpec + " because it hadn't added it.");

		if (menuInfo.getModules().hasMoreElements())
			// we're done, this menu is still being used by at least one more
			// module
			return; 

		// This is reached only when the last sharing module has left, and only then does the menu
		// disappear from every window type.
		_applicationMenuContainers.remove(menuSpec);

		// this mean we need to remove this menu from all CoreWndInfos and
		// CoreWnds
		e = _wndTypes.elements();

		while (e.hasMoreElements())
		{
			CoreWndTypeInfo wndTypeInfo = (CoreWndTypeInfo) e.nextElement();
			wndTypeInfo.removeMenuFromCoreWnds(menuSpec);
		}
	}

	/**
	* Remove an application-wide menu item (two steps). If there
	* are no more modules who are associated with this menu item,
	* then remove this menu item all CoreWnds associated with
	* all CoreWndTypeInfos.
	*
	* Exceptions:
	*   InvalidMenuItemXcp 
	*   InvalidModuleXcp
	* 
	*/
	@Override
	public void removeApplicationMenuItem (Module module, String menuItemSpec)
		throws InvalidMenuItemXcp, InvalidModuleXcp
	{
		MenuItemInfo menuItemInfo = (MenuItemInfo)_applicationMenuItemContainers.get(menuItemSpec);

		if (null == menuItemInfo)
			throw new InvalidMenuItemXcp("The menu item " + menuItemSpec + "does not exist as an application-wide menu item.");

		boolean moduleFoundAndRemoved = false;

		// remove the module from the list of associated modules...
		Enumeration	e = menuItemInfo.getModules();

		while (e.hasMoreElements())
		{
			if (module == (Module) e.nextElement())
			{
				menuItemInfo.removeModule(module);
				moduleFoundAndRemoved = true;
			}
		}

		if (!moduleFoundAndRemoved)
			throw new InvalidModuleXcp("Module " + module.getName() + " cannot remove application menu item " + menuItemSpec + " because it hadn't added it.");

		if (menuItemInfo.getModules().hasMoreElements())
			// we're done, this menu item is still being used by at least one
			// more module
			return; 

		_applicationMenuItemContainers.remove(menuItemSpec);

		// this mean we need to remove this menu item from all CoreWndInfos
		// and CoreWnds
		e = _wndTypes.elements();

		while (e.hasMoreElements())
		{
			CoreWndTypeInfo wndTypeInfo = (CoreWndTypeInfo) e.nextElement();
			wndTypeInfo.removeMenuItemFromCoreWnds(menuItemSpec);
		}
	}

	/**
	* Remove a window-specific menu. 
	*
	* Exceptions:
	*   InvalidMenuXcp 
	*   InvalidModuleXcp
	* 
	*/
	@Override
	public void removeWndMenu (Module module, String wndType, String menuSpec)
		throws InvalidMenuXcp, InvalidModuleXcp, InvalidViewTypeXcp, InvalidWndTypeXcp
	{
		// get the hashtable of menus from the window...
		CoreWndTypeInfo wndTypeInfo = (CoreWndTypeInfo) _wndTypes.get(wndType);

		if (wndTypeInfo == null)
			throw new InvalidWndTypeXcp("The window type " + wndType + " is not registered with the Core.");

		MenuInfo	menuInfo = null;
		boolean		moduleFoundAndRemoved = false;

		// get the selected menu
		menuInfo = wndTypeInfo.getMenuInfo(menuSpec);

		if (menuInfo == null)
		return; // this menu was never added to this window!

		Enumeration	e = menuInfo.getModules();

		// remove the module from the list of associated modules...
		while (e.hasMoreElements())
		{
			if (module == (Module) e.nextElement())
			{
				menuInfo.removeModule(module);
				moduleFoundAndRemoved = true;
			}
		}

		// An unknown spec returns silently earlier, but a known spec that this module never added
		// throws.
		if (!moduleFoundAndRemoved)
			throw new InvalidModuleXcp("Module " + module.getName() + " cannot remove menu " + menuSpec + " from window type " + wndType + " because it hadn't added it.");

		if (menuInfo.getModules().hasMoreElements())
			// we're done, this menu is still being used by at least one more
			// module
			return; 

		// no more modules in list, so remove the entry from the hashtable
		wndTypeInfo.removeMenuInfo(menuSpec);
	}

	/**
	* Remove a window-specific menu item. 
	*
	* Exceptions:
	*   InvalidMenuItemXcp 
	*   InvalidModuleXcp
	* 
	*/
	@Override
	public void removeWndMenuItem (Module module, String wndType, String menuItemSpec)
		throws InvalidMenuItemXcp, InvalidModuleXcp, InvalidViewTypeXcp, InvalidWndTypeXcp
	{
		// get the hashtable of menus from the window...
		CoreWndTypeInfo wndTypeInfo = (CoreWndTypeInfo) _wndTypes.get(wndType);

		if (wndTypeInfo == null)
			throw new InvalidWndTypeXcp("The window type " + wndType + " is not registered with the Core.");

		MenuItemInfo	menuItemInfo = null;
		boolean			moduleFoundAndRemoved = false;

		// get the selected menuItems
		menuItemInfo = wndTypeInfo.getMenuItemInfo(menuItemSpec);

		if (menuItemInfo == null)
			return; // this menuItem was never added to this window!

		Enumeration	e = menuItemInfo.getModules();

		// remove the module from the list of associated modules...
		while (e.hasMoreElements())
		{
			if (module == (Module) e.nextElement())
			{
				menuItemInfo.removeModule(module);
				moduleFoundAndRemoved = true;
			}
		}

		// Same rule as removeWndMenu: an unknown spec returns silently, but a spec this module
		// never added throws.
		if (!moduleFoundAndRemoved)
			throw new InvalidModuleXcp("Module " + module.getName() + " cannot remove menu item " + menuItemSpec + " from window type " + wndType + " because it hadn't added it.");

		if (menuItemInfo.getModules().hasMoreElements())
			// we're done, this menuItem is still being used by at least one
			// more module
			return; 

		// remove the entry from the hashtable
		wndTypeInfo.removeMenuItemInfo(menuItemSpec);
	}

	//------------------
	// Data Structures
	//------------------

	@Override
	public void registerDSType (String dsType, String className) throws InvalidDSTypeXcp
	{
		try
		{
			// Class.forName loads and initializes the class, so its static initializers run at
			// registration. The class check comes before the duplicate check.
			Class.forName(className);
		}
		catch (Exception e)
		{
			throw new InvalidDSTypeXcp("Class " + className + " does not exist");
		}


		// check for duplicate data structure first..
		DSContainer	dsContainer = (DSContainer) _dataStructs.get(dsType);
		// A type can be registered only once, and the first class name stays.
		if (dsContainer != null)
		{
			throw new InvalidDSTypeXcp("Data structure " + dsType + " already exists with class name " + dsContainer.getClassName());
		}

		dsContainer = new DSContainer(dsType, className);
		_dataStructs.put(dsType, dsContainer);
	}

	@Override
	public CoreDSHandle createDS (String dsType)
		throws ClassNotFoundException, DSCreationXcp, IllegalAccessException, InstantiationException, InvalidDSTypeXcp
	{
		DSContainer dsContainer = (DSContainer) _dataStructs.get(dsType);

		if (dsContainer == null)
		{
			throw new InvalidDSTypeXcp("Data structure " + dsType + " does not exist.");
		}

		// The created event is posted synchronously, so handlers have run or been queued before
		// the handle is returned. Handler failures are printed, not thrown.
		CoreDSHandle dsHandle = dsContainer.createDSHandle();

		// Issue a created evt
		postDataStructEvt(new DataStructCreatedEvt(dsType, dsHandle));

		return dsHandle;
	}

	@Override
	public CoreDSHandle addDSInstance (String dsType, Object dsObj) throws InvalidDSTypeXcp
	{
		DSContainer dsContainer = (DSContainer) _dataStructs.get(dsType);

		if (dsContainer == null)
			throw new InvalidDSTypeXcp("Data structure " + dsType + " does not exist.");

		CoreDSHandle dsHandle = dsContainer.addDSInstance(dsObj);

		// Issue a created evt
		postDataStructEvt(new DataStructCreatedEvt(dsType, dsHandle));

		return dsHandle;
	}

	@Override
	public Enumeration getDSHandles (String dsType) throws InvalidDSTypeXcp
	{
		DSContainer dsContainer = (DSContainer) _dataStructs.get(dsType);

		if (dsContainer == null)
			throw new InvalidDSTypeXcp("Data structure " + dsType + " does not exist.");

		return dsContainer.getDSHandles();
	}

	/**
	 * Only a module holding the write lock on this handle may destroy it, and the lock check comes
	 * before the type lookup. The destroyed event is posted after the container has dropped the
	 * handle.
	 */
	@Override
	public void destroyDS (Module module, CoreDSHandle coreDSHandle)
		throws InvalidDSHandleXcp, DSNotWLockedByModuleXcp
	{
		// ensure that the coreDSHandle is locked via a write lock
		if (!coreDSHandle.moduleHasWriteLock(module))
		{
			throw new DSNotWLockedByModuleXcp("Module " + module.getName() + " does not own a lock on data struct of type " + coreDSHandle.getDSType());
		}

		String dsType = coreDSHandle.getDSType();
		DSContainer dsContainer = (DSContainer) _dataStructs.get(dsType);

		if (dsContainer == null)
			throw new InvalidDSHandleXcp("Data structure " + dsType + " does not exist.");

		dsContainer.destroyDSHandle(coreDSHandle);

		// Issue a destroyed evt
		postDataStructEvt(new DataStructDestroyedEvt(dsType, coreDSHandle));
	}

	/**
	 * mode must be 0 or 1. Any other value throws before the handle is looked up. timeout is
	 * passed unchanged to the container.
	 */
	@Override
	public Object lockDS (CoreDSHandle coreDSHandle, Module module, int mode,
		int timeout) throws DSLockFailedXcp, InvalidDSHandleXcp, InvalidDSLockModeXcp
	{
		// ensure that the mode is valid (0 or 1)
		if (mode != 0 && mode != 1)
		{
			// print error to event display if it's on
			if (_eventDisp != null)
				_eventDisp.printMsg(module.getName() + " called lockDS with invalid mode " + mode);

			throw new InvalidDSLockModeXcp();
		}

		String		dsType = coreDSHandle.getDSType();

		DSContainer	dsContainer = (DSContainer) _dataStructs.get(dsType);

		if (dsContainer == null)
			throw new InvalidDSHandleXcp("Data structure " + dsType + " does not exist.");

		Object obj = dsContainer.lockDS(coreDSHandle, module, mode, timeout);

		return obj;
	}

	@Override
	public void unlockDS (CoreDSHandle coreDSHandle, Object dsObj, Module module, DataStructModifiedEvt dsModifiedEvt)
		throws InvalidDSHandleXcp, InvalidDSOwnerXcp
	{
		String		dsType = coreDSHandle.getDSType();
		DSContainer	dsContainer = (DSContainer) _dataStructs.get(dsType);

		if (dsContainer == null)
			throw new InvalidDSHandleXcp("Data structure " + dsType + " does not exist.");

		// The lock is released before the event is posted, so handlers run with the structure
		// already unlocked.
		dsContainer.unlockDS(coreDSHandle, module);

		if (dsModifiedEvt == null)
		{
			DataStructUnlockedEvt dsUnlockedEvt = new DataStructUnlockedEvt(dsType, coreDSHandle);
			postDataStructEvt(dsUnlockedEvt);
		}
		else
		{
			// The caller's event object is filled in with the type and handle before posting,
			// overwriting any values it held. With no event given, a DataStructUnlockedEvt is
			// posted instead.
			dsModifiedEvt._dsType = dsType;
			dsModifiedEvt._dsHandle = coreDSHandle;
			postDataStructEvt(dsModifiedEvt);
		}
	}

	@Override
	public void registerForDataStructEvt (Module module, String dsType, DataStructEvt dsEvt,
		Object evtHDLRContainer, String evtHDLRMethodName, int executionType) throws InvalidDSTypeXcp
	{
		DSContainer dsContainer = (DSContainer) _dataStructs.get(dsType);

		if (dsContainer == null)
			throw new InvalidDSTypeXcp("Data structure " + dsType + " does not exist.");

		Hashtable dsEvtsHashtable = dsContainer.getDSEvtsHashtable();

		registerForEvt(module, dsEvt, evtHDLRContainer, evtHDLRMethodName, dsEvtsHashtable, _dsEvtName, executionType);
	}

	//-------------------------------------
	// Module table statistics and stuff...  
	//-------------------------------------

	/**
	* Retrieve the names of all modules currently loaded
	*/
	@Override
	public String[] getModuleList ()
	{
		// if there are no elements in the array then return null..
		if (_moduleList.size() == 0)
			return null;

		// build the array of module names...
		int			listSize = _moduleList.size();
		String[]	moduleList = new String[listSize];

		// load up the list of module names...
		for (int i = 0; i < listSize; i++)
		{
			Module m = (Module)_moduleList.elementAt(i);

			Class c = m.getClass();

			moduleList [i] = c.getName(); // the class name serves as the module
												// name
		}

		return moduleList;
	}

	/**
	* Return a pointer to a module given its name
	*/
	@Override
	public Module getModule (String moduleName) throws InvalidModuleNameXcp
	{
		int listSize = _moduleList.size();

		if (listSize == 0)
			throw new InvalidModuleNameXcp("The module with name " + moduleName + " does not exist.");

		for (int i = 0; i < listSize; i++)
		{
			Module m = (Module) _moduleList.elementAt(i);
			
			// Lookup is by the module's class name ignoring case, not by getName().
			if (moduleName.equalsIgnoreCase(m.getClass().getName()))
				return m;
		}

		throw new InvalidModuleNameXcp("Cannot find any module with the name " + moduleName);
	}

	//------------------------------------
	// Register for evt and evt delivery
	//------------------------------------
	private void registerInterceptorForEvt (Module module, BaseEvt event,
		Object evtHDLRContainer, String evtHDLRMethodName, Hashtable hashtable, String topLevelEvtName, int executionType)
	{
		if (_db.on())
		{
			System.out.println("registerForEvt event == " + event.getClass().getName());
			System.out.println("hashtable == " + hashtable);
		}

		// move through hierarchy of registered event handlings and add
		// elements if required
		EvtHierarchy firstEvtElement = getHierarchyForEvt(event, hashtable, topLevelEvtName);

		try
		{
			// An interceptor is stored in the same list as ordinary handlers. postEvtToModule
			// stops collecting right after the first one it meets.
			firstEvtElement.addInterceptorInfo(new EvtInterceptorInfo(module, evtHDLRContainer, evtHDLRMethodName, executionType));

		}
		catch (Exception xcp)
		{
			xcp.printStackTrace();
		}
	}

	/**
	 * Puts the handler into the node for the event's exact class, creating the chain if needed. A
	 * failure while building the EvtHandlerInfo is printed and not thrown, so the call returns
	 * normally even when no handler was added.
	 */
	private void registerForEvt (Module module, BaseEvt event,
		Object evtHDLRContainer, String evtHDLRMethodName, Hashtable hashtable, String topLevelEvtName, int executionType)
	{
		if (_db.on())
		{
			System.out.println("registerForEvt event == " + event.getClass().getName());
			System.out.println("hashtable == " + hashtable);
		}

		// move through hierarchy of registered event handlers and add
		// elements if required
		EvtHierarchy	firstEvtElement = getHierarchyForEvt(event, hashtable, topLevelEvtName);

		try
		{
			firstEvtElement.addEvtHandlerInfo(new EvtHandlerInfo(module, evtHDLRContainer, evtHDLRMethodName, executionType));
		}
		catch (Exception xcp)
		{
			xcp.printStackTrace();
		}
	}

	@Override
	public void registerForAllBaseEvts(Module module, Object evtHDLRContainer, String evtHDLRMethodName, int executionType) throws InvalidParameterXcp
	{
		// Passing an instance of the top-level class itself places the handler in the shared
		// top-level node. Every chain ends at BaseEvt, so this handler is reached from all of
		// them.
		registerForEvt (module, new BaseEvt(), evtHDLRContainer, evtHDLRMethodName, _baseEvts, _baseEvtName, executionType);
	}

	@Override
	public void registerForAllCoreEvts(Module module, Object evtHDLRContainer, String evtHDLRMethodName, int executionType) throws InvalidParameterXcp
	{
		registerForEvt (module, new CoreEvt(), evtHDLRContainer, evtHDLRMethodName, _coreEvts, _coreEvtName, executionType);
	}

	@Override
	public void registerForAllDSEvts(Module module, Object evtHDLRContainer, String evtHDLRMethodName, int executionType) throws InvalidParameterXcp
	{
		registerForEvt (module, new DataStructEvt(), evtHDLRContainer, evtHDLRMethodName, _dsEvts, _dsEvtName, executionType);
	}

	@Override
	public void registerForAllMenuItemEvts(Module module, Object evtHDLRContainer, String evtHDLRMethodName, int executionType) throws InvalidParameterXcp
	{
		registerForEvt (module, new MenuItemEvt(), evtHDLRContainer, evtHDLRMethodName, _menuItemEvts, _menuItemEvtName, executionType);
	}

	@Override
	public void registerForAllModuleEvts(Module module, Object evtHDLRContainer, String evtHDLRMethodName, int executionType) throws InvalidParameterXcp
	{
		registerForEvt (module, new ModuleEvt(null), evtHDLRContainer, evtHDLRMethodName, _moduleEvts, _moduleEvtName, executionType);
	}

	@Override
	public void registerForAllViewEvts(Module module, Object evtHDLRContainer, String evtHDLRMethodName, int executionType) throws InvalidParameterXcp
	{
		registerForEvt (module, new ViewEvt(), evtHDLRContainer, evtHDLRMethodName, _viewEvts, _viewEvtName, executionType);
	}

	@Override
	public void registerForAllWndEvts(Module module, Object evtHDLRContainer, String evtHDLRMethodName, int executionType) throws InvalidParameterXcp
	{
		registerForEvt (module, new WndEvt(null), evtHDLRContainer, evtHDLRMethodName, _wndEvts, _wndEvtName, executionType);
	}

	@Override
	public void registerForAllPopupEvts(Module module, Object evtHDLRContainer, String evtHDLRMethodName, int executionType) throws InvalidParameterXcp
	{
		registerForEvt (module, new PopupEvt(null), evtHDLRContainer, evtHDLRMethodName, _wndEvts, _popupEvtName, executionType);
	}

	// When a module evt is posted, handlers are collected up the event
	// hierarchy until the first registered interceptor is reached; the
	// interceptor is the last handler run.
	@Override
	public void registerInterceptorForModuleEvt (Module module, ModuleEvt moduleEvt,
		Object evtHDLRContainer, String evtHDLRMethodName, int executionType)
	{
		if (_db.on())
			System.out.println("registerInterceptorForEvt event == " + moduleEvt.getClass().getName());

		registerInterceptorForEvt(module, moduleEvt, evtHDLRContainer, evtHDLRMethodName, _moduleEvts, _moduleEvtName, executionType);
	}

	@Override
	public void registerForModuleEvt (Module module, ModuleEvt moduleEvt,
		Object evtHDLRContainer, String evtHDLRMethodName, int executionType)
	{
		if (_db.on())
			System.out.println("registerForModuleEvt event == " + moduleEvt.getClass().getName());

		registerForEvt(module, moduleEvt, evtHDLRContainer, evtHDLRMethodName, _moduleEvts, _moduleEvtName, executionType);
	}

	@Override
	public void registerForPopupMenuItemEvt (Module module, String popupType, String menuSpec,
		MenuItemEvt menuItemEvt, Object evtHDLRContainer, String evtHDLRMethodName, int executionType) 
		throws InvalidMenuItemXcp, InvalidWndTypeXcp
	{
		PopupTypeInfo popupTypeInfo = (PopupTypeInfo)_popupTypes.get(popupType);

		if (popupTypeInfo == null)
			throw new InvalidWndTypeXcp("Popup menu type " + popupType + " is not a registered popup menu type.");

		// get the menuitem in the popup
		Hashtable mieh = popupTypeInfo.getMenuItemEvtsHashtable(menuSpec);

		registerForEvt(module, menuItemEvt, evtHDLRContainer, evtHDLRMethodName, mieh, _menuItemEvtName, executionType);
	}

	private void unregisterForEvt (BaseEvt event, Object evtHDLRContainer,
		String evtHDLRMethodName, Hashtable hashtable, String topLevelEvtName)
		throws InvalidEvtHandlerXcp, InvalidEvtXcp
	{
		if (_db.on())
			System.out.println("unregisterForEvt event == " + event.getClass().getName() + " hashtable == " + hashtable);

		// Looks the node up without creating it. An event class never registered in this table,
		// other than the top-level class, throws InvalidEvtXcp.
		EvtHierarchy firstEvtElement = checkHierarchyForEvt(event, hashtable, topLevelEvtName);

		// Didn't find it.
		if (firstEvtElement == null)
			throw new InvalidEvtXcp("No event handler has ever been registered for event " + event);

		firstEvtElement.removeEvtHandlerInfo(evtHDLRContainer, evtHDLRMethodName);
	}

	@Override
	public void unregisterForModuleEvt (ModuleEvt moduleEvt, Object evtHDLRContainer,String evtHDLRMethodName) 
		throws InvalidEvtHandlerXcp, InvalidModuleEvtXcp
	{
		try
		{
			unregisterForEvt(moduleEvt, evtHDLRContainer, evtHDLRMethodName, _moduleEvts, _moduleEvtName);
		}
		catch (InvalidEvtXcp e)
		{
			throw new InvalidModuleEvtXcp ("moduleEvt " + moduleEvt + "does not exist.");
		}
	}

	//-------------------
	// Controlled Exit
	//-------------------

	@Override
	public boolean terminate ()
	{
		int			listSize;
		Module		m;

		// Asks every module first, and one false return ends here with nothing cleaned up.
		// preliminaryCleanup then runs for all modules before any finalCleanup. A failing cleanup
		// is printed and does not stop the others.
		if (_moduleList.size() > 0)
		{
			// Force all modules to see if they are willing to exit...
			listSize = _moduleList.size();

			for (int i = 0; i < listSize; i++)
			{
				m = (Module) _moduleList.elementAt(i);

				if (!m.okToTerminate())
				{
					System.out.println("Core::terminate: will not terminate because the "
						+ " module ["
						+ m.getClass().getName()
						+ "] returned false from okToTerminate().");
					return false;
				}
			}

			// they are willing to exit...
			System.out.println("Core::terminate: You should eventually see a message saying that we are exiting.");

			// Force prelim cleanup first, then finalCleanup
			for (int i = 0; i < listSize; i++)
			{
				try
				{
					m = (Module) _moduleList.elementAt(i);
					System.out.println("Core::terminate: Calling " + m.getClass().getName() + ".preliminaryCleanup()");

					m.preliminaryCleanup();
					System.out.println("Core::terminate: " + m.getClass().getName() + ".preliminaryCleanup() + returned.");
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}

			for (int i = 0; i < listSize; i++)
			{
				try
				{
					m = (Module) _moduleList.elementAt(i);
					System.out.println("Core::terminate: Calling " + m.getClass().getName() + ".finalCleanup()");

					m.finalCleanup();
					System.out.println("Core::terminate: " + m.getClass().getName() + ".finalCleanup() + returned.");
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}

		System.out.println("Core::terminate: will try to exit now.");

		Exiting.exitWithMessage("CoreImp::Core.terminate: exiting.");

		// we made it...
		return true;
	}

	//---------
	// Stuff...
	//---------

	@Override
	public void postModuleEvt (ModuleEvt moduleEvt) throws EvtHandlersFailedXcp, InvalidParameterXcp
	{
		// A null recipient delivers to every module's handlers.
		postModuleEvtToModule (null, moduleEvt);
	}

	/** Post a module Evt to all module, bypassing any interceptors.
	* This method is used by the core itself, so other modules
	* can ignore it.
	*/
	@Override
	public void postModuleEvtBypassInterceptors(ModuleEvt moduleEvt) throws EvtHandlersFailedXcp, InvalidParameterXcp
	{
		postModuleEvtToModuleBypassInterceptors (null, moduleEvt);
	}

	public void postModuleEvtToModuleBypassInterceptors (Module recipientModule, ModuleEvt moduleEvt)
		throws EvtHandlersFailedXcp, InvalidParameterXcp
	{
		// trace the event if tracing is on
		if (_eventDisp != null)
			_eventDisp.printModuleEvt(moduleEvt);

		postEvtToModuleBypassInterceptors (recipientModule, moduleEvt, _moduleEvts, _moduleEvtName);
	}

	@Override
	public void postModuleEvtToModule (Module recipientModule, ModuleEvt moduleEvt) throws EvtHandlersFailedXcp, InvalidParameterXcp
	{
		// trace the event if tracing is on
		if (_eventDisp != null)
			_eventDisp.printModuleEvt(moduleEvt);

		postEvtToModule (recipientModule, moduleEvt, _moduleEvts, _moduleEvtName);
	}

	// if module is not null then send only to that module
	public void postEvtToModuleBypassInterceptors(Module recipientModule, BaseEvt baseEvt,
		Hashtable evtsHashtable, String topLevelEvtName) throws EvtHandlersFailedXcp, InvalidParameterXcp
	{
		// Follows the same walk as postEvtToModule, but interceptors are dropped and never end the
		// walk. Every other handler from the event's class up to BaseEvt runs.
		if (evtsHashtable == null)
			return;

		EvtHierarchy	evtHierarchy = null;

		if (_db.on())
			System.out.println("postEvtToModule: BaseEvt == " + baseEvt.getClass().getName());

		evtHierarchy = getHierarchyForEvt(baseEvt, evtsHashtable, topLevelEvtName);

		if (_db.on())
		{
			System.out.println("postEvtToModule: going thru list of evt handlers");
			System.out.println("evtHierarchy = " + evtHierarchy);
		}

		int	evtHierarchyNumber = 0;

		Vector	evtList = null;

		Vector		ehiQueue = null;

		// go through the list of registerd evt handlers
		while (evtHierarchy != null)
		{
			if (_db.on())
			{
				evtHierarchyNumber++;
				System.out.println("EvtHierarchy index " + evtHierarchyNumber);
			}

			evtList = evtHierarchy.getEvtHandlerList();

			// avoid instantiation of ehi within loop
			EvtHandlerInfo	ehi;

			// go thru the list of elements, asking each to produce a clone of
			// itself and inserting
			// the clone into a queue...
			int ehiNumber = 0;
			int size = evtList.size();

			for (int i = 0; i < size; i++)
			{
				ehi = (EvtHandlerInfo)evtList.elementAt(i);

				if (ehi instanceof EvtInterceptorInfo) // bypass sending it to
														// interceptors
					continue;

				// Evt must apply just to this module
				if (recipientModule != null && recipientModule != ehi.getModule())
					continue;

				if (_db.on())
				{
					ehiNumber++;
					System.out.println("EvtHandlerInfo index " + ehiNumber);
				}

				EvtHandlerInfo tmpEHO = (EvtHandlerInfo) ehi.clone();

				if (ehiQueue == null)
					ehiQueue = new Vector();

				ehiQueue.addElement(tmpEHO);
			}

			// get the next element in the hierarchy of evt handlers
			evtHierarchy = evtHierarchy.getNext(); 
		}

		if (ehiQueue != null)
			executeEvtHandlers(ehiQueue, baseEvt);
	}

	// if module is not null then send only to that module
	public void postEvtToModule(Module recipientModule, BaseEvt baseEvt,
		Hashtable evtsHashtable, String topLevelEvtName) throws EvtHandlersFailedXcp, InvalidParameterXcp
	{
		// Collects handlers from the event's own class node up to BaseEvt, in list order within
		// each node, and stops right after the first interceptor. That interceptor is queued last,
		// and nothing after it runs, whether in the same node or in higher nodes. Example: for the
		// chain C -> MenuItemEvt -> CoreEvt -> BaseEvt with C holding [h1, i1, h2], the queue is
		// h1, i1. h2 and every MenuItemEvt, CoreEvt and BaseEvt handler are skipped. A null
		// recipientModule delivers to all modules. Otherwise, handlers of other modules are
		// skipped before the interceptor test, so another module's interceptor does not cut
		// delivery short. A null table delivers nothing.
		String funcname = "CoreImp::postEvtToModule: ";

		if (evtsHashtable == null)
			return;

		EvtHierarchy	evtHierarchy = null;

		if (_db.on())
			System.out.println("postEvtToModule: BaseEvt == " + baseEvt.getClass().getName());

		evtHierarchy = getHierarchyForEvt(baseEvt, evtsHashtable, topLevelEvtName);

		if (_db.on())
		{
			System.out.println("postEvtToModule: going thru list of evt handlers");
			System.out.println("evtHierarchy = " + evtHierarchy);
		}

		int		evtHierarchyNumber = 0;
		Vector	evtList = null;

		Vector	ehiQueue = null;
		boolean	interceptorFound = false;

		// go through the list of registerd evt handlers
		while ((evtHierarchy != null) && (interceptorFound == false))
		{
			if (_db.on())
			{
				evtHierarchyNumber++;
				System.out.println("EvtHierarchy index " + evtHierarchyNumber);
			}

			evtList = evtHierarchy.getEvtHandlerList();

			// avoid instantiation of ehi within loop
			EvtHandlerInfo	ehi;

			// go thru the list of elements, asking each to produce a clone of
			// itself and inserting
			// the clone into a queue...
			int ehiNumber = 0;

			for (Enumeration evtListEnum = evtList.elements(); (interceptorFound == false) && evtListEnum.hasMoreElements(); )
			{
				ehi = (EvtHandlerInfo) evtListEnum.nextElement();

				// Evt must apply just to this module
				if (recipientModule != null && recipientModule != ehi.getModule())
					continue;

				if (_db.on())
				{
					ehiNumber++;
					System.out.println("EvtHandlerInfo index " + ehiNumber);
				}

				// stop collecting after the first interceptor
				interceptorFound = ehi instanceof EvtInterceptorInfo;

				// The whole queue is built before any handler runs, so handlers that register or
				// unregister during delivery do not change who receives this event.
				EvtHandlerInfo tmpEHO = (EvtHandlerInfo) ehi.clone();

				if (ehiQueue == null)
					ehiQueue = new Vector();

				ehiQueue.addElement(tmpEHO);
			}

			// the queue holds either
			// 1: all handlers up to and including the first interceptor
			// 2: all handlers, if there is no interceptor

			// get the next element in the hierarchy of evt handlers
			evtHierarchy = evtHierarchy.getNext(); 
		}

		if ((interceptorFound == true) && _db.on())
			System.out.println(funcname + "Found an interceptor. The size of the evt handler queue is " + ehiQueue.size());

		// No queue means no handler matched, and the event is dropped without error.
		if (ehiQueue != null)
			executeEvtHandlers(ehiQueue, baseEvt);
	}

	/**
	 * Runs every queued handler in order, even after one fails, and then throws a single
	 * EvtHandlersFailedXcp holding all collected failures. Only failures of handlers invoked
	 * through Method.invoke on this thread are collected. Handlers handed to the thread pool or to
	 * the Swing thread report their own failures through EvtHandlerRunnable, and those never reach
	 * this list.
	 */
	private void executeEvtHandlers(Vector ehiQueue, BaseEvt baseEvt) throws EvtHandlersFailedXcp
	{
		// trim the vector to a size that will accomoodate the number of
		// elements it currently containes
		ehiQueue.trimToSize();

		// prepare to send an event out to all the evthdlrs..
		Enumeration ehiList = ehiQueue.elements();

		// collects the exceptions thrown by the Evt Handlers
		Vector evtHandlerErrors = new Vector(1);

		// go thru the list one at a time, passing the evt object through to
		// each of them...
		while (ehiList.hasMoreElements())
		{
			EvtHandlerInfo evtHdlrInfo = (EvtHandlerInfo) ehiList.nextElement();
			
			// execution type flags: 0x10, 8 (Swing thread), 2 (asynchronous)
			int executionType = evtHdlrInfo.getExecutionType();
			boolean currentlyOnSwingThread = SwingUtilities.isEventDispatchThread();

			// With 0x10 set, the 8 bit is ignored and the handler never runs on the Swing thread.
			// If the post comes from the Swing thread, or bit 2 is set, the handler goes to the
			// pool; otherwise it runs inline. Example: type 0x10 (16) runs inline when posted from
			// a worker thread, but is queued to the pool when posted from the Swing thread, so the
			// Swing thread never waits for it.
			if ((executionType & 0x10) != 0)
			{
				// asynchronous or currently on Swing thread: hand it to the Core thread pool
				if (((executionType & 2) != 0) || currentlyOnSwingThread)
				{
					_asyncThreadPool.execute(new EvtHandlerRunnable(evtHdlrInfo.getEvtHandlerContainer(), evtHdlrInfo.getEvtHandlerMethod(), baseEvt));
				}
				else // invoke directly on the current (non-Swing) thread
				{
					try
					{
						Object evtHandlerContainer = evtHdlrInfo.getEvtHandlerContainer();
						Method evtHandlerMethod = evtHdlrInfo.getEvtHandlerMethod();

						Object[] objects = new Object[1];
						objects[0] = baseEvt;

						evtHandlerMethod.invoke(evtHandlerContainer, objects);
					}
					catch (InvocationTargetException xcp)
					{
						// The handler's own exception is unwrapped before it is collected.
						evtHandlerErrors.addElement(xcp.getTargetException());
					}
					catch (Exception e)
					{
						evtHandlerErrors.addElement(e);
					}
				}
			}
			else
			{
				// if module indicates a Swing thread 
				if ((executionType & 8) != 0)
				{
					// if module indicates asynchronous invocation, then do it
					if ((executionType & 2) != 0)
					{
						// Type 8|2 (10) returns at once, and the handler runs later on the Swing
						// thread, after this post has finished.
						SwingUtilities.invokeLater(new EvtHandlerRunnable(evtHdlrInfo.getEvtHandlerContainer(), evtHdlrInfo.getEvtHandlerMethod(), baseEvt));
					}
					else // module indicates synchronous invocation
					{
						try
						{
							// invokeAndWait is used only off the Swing thread, because calling it
							// from the Swing thread throws an Error. On the Swing thread the
							// handler runs inline instead.
							if (!currentlyOnSwingThread)
							{
								// The runnable prints the handler's own failure and does not
								// collect it. Only a failure of invokeAndWait itself, such as an
								// interruption, reaches evtHandlerErrors.
								SwingUtilities.invokeAndWait(new EvtHandlerRunnable(evtHdlrInfo.getEvtHandlerContainer(), evtHdlrInfo.getEvtHandlerMethod(), baseEvt));
							}
							else // currently on Swing thread, so just invoke it directly
							{
								long before = 0, after = 0;
								
								if (_db.on())
								{
									System.out.println("CoreImp::executeEvtHandlers: Running synchronously on a Swing thread.");
									before = System.currentTimeMillis();
								}
						
								// The inline run behaves the same way: the runnable catches and
								// prints the handler's failure, so nothing is added to
								// evtHandlerErrors.
								new EvtHandlerRunnable(evtHdlrInfo.getEvtHandlerContainer(), evtHdlrInfo.getEvtHandlerMethod(), baseEvt).run();
								
								if (_db.on())
								{
									after = System.currentTimeMillis();
									System.out.println("CoreImp::executeEvtHandlers: Operation took " + (after - before) + " ms.");
								}
							}
						}
						catch (InvocationTargetException xcp)
						{
							evtHandlerErrors.addElement(xcp.getTargetException());
						}
						catch (Exception e)
						{
							evtHandlerErrors.addElement(e);
						}
					}
				}
				else // Module indicates running on its own thread vs. Swing thread
				{
					// if module indicates running asynchronously on some thread, then just add this runnable to the thread pool
					if ((executionType & 2) != 0)
					{
						// Type 2 alone sends the handler to a pool thread, and this post returns
						// without waiting.
						_asyncThreadPool.execute(new EvtHandlerRunnable(evtHdlrInfo.getEvtHandlerContainer(), evtHdlrInfo.getEvtHandlerMethod(), baseEvt));
					}
					else // synchronous invocation on the current thread -- invoke it directly here
					{
						try
						{
							long	before = 0, after = 0;

							if (currentlyOnSwingThread)
							{
								if (_db.on())
								{
									System.out.println("CoreImp::executeEvtHandlers: Running synchronously on a Swing thread.");
									before = System.currentTimeMillis();
								}
							}
				
							Object evtHandlerContainer = evtHdlrInfo.getEvtHandlerContainer();
							Method evtHandlerMethod = evtHdlrInfo.getEvtHandlerMethod();

							Object[] objects = new Object[1];
							objects[0] = baseEvt;

							// Type 0 runs the handler on whatever thread posted the event,
							// including the Swing thread. Timing is printed only in debug mode.
							evtHandlerMethod.invoke(evtHandlerContainer, objects);
					
							if (currentlyOnSwingThread && _db.on())
							{
								after = System.currentTimeMillis();
								System.out.println("CoreImp::executeEvtHandlers: Operation took " + (after - before) + " ms.");
							}
						}
						catch (InvocationTargetException xcp)
						{
							evtHandlerErrors.addElement(xcp.getTargetException());
						}
						catch (Exception e)
						{
							evtHandlerErrors.addElement(e);
						}
					}
				}
			}
		}

		// were there exceptions thrown by the evt handlers? If so, throw an
		// exception... otherwise, return to the invoker...
		if (evtHandlerErrors.size() > 0)
			throw new EvtHandlersFailedXcp(evtHandlerErrors);
	}

	/**
	 * Returns the first node of the handler chain for the event's runtime class, creating missing
	 * nodes on the way. The event class must be topLevelEvtName itself or a subclass of it,
	 * because the loop climbs getSuperclass() until it meets that name or a class already stored
	 * in hashTable. Example: for C extends B extends MenuItemEvt and an empty table, it stores
	 * nodes for C and B, links C to B and B to the shared MenuItemEvt node, and returns C. A walk
	 * from C then visits C, B, MenuItemEvt, CoreEvt and BaseEvt. Posting calls this too, so
	 * posting an event class nobody registered for still adds empty nodes to the table. The method
	 * is synchronized so that two threads meeting the same new class do not both build and store a
	 * chain.
	 */
	private synchronized EvtHierarchy getHierarchyForEvt(BaseEvt event, Hashtable hashTable, String topLevelEvtName)
	{
		EvtHierarchy evtHierarchy = null;
		Class eventClass = event.getClass();
		String eventName = eventClass.getName();

		// the top level event uses the pre-built hierarchy
		if (eventName.equals(topLevelEvtName))
		{
			// The top-level node comes from _hierarchyHash, not from hashTable. It is one object
			// shared by every table that uses this top-level name, so a handler stored in it is
			// reached from all of those tables.
			return (EvtHierarchy) _hierarchyHash.get(topLevelEvtName);
		}

		// See if we've seen this event before...
		if ((evtHierarchy = (EvtHierarchy) hashTable.get(eventName)) != null) // returns hierarchy level element (list of event handlers)
			return evtHierarchy;

		// we didn't, so go thru the hierarchy and add ourselves...

		// examine base event classes...
		EvtHierarchy lowestNewElement = null;
		EvtHierarchy highestNewElement = null;

			EvtHierarchy newHierarchyElement;

		do
		{
			newHierarchyElement = new EvtHierarchy(eventName);
			hashTable.put(eventName, newHierarchyElement); // add to event hierarchy

			// The first node created belongs to the event's own class, and it is the node the
			// caller receives.
			if (highestNewElement == null)
				lowestNewElement = newHierarchyElement; // lowest point in the list
			else
				highestNewElement.setNext(newHierarchyElement); // add the element to our list

			highestNewElement = newHierarchyElement;

			// get the parent class...
			eventClass = eventClass.getSuperclass();
			eventName = eventClass.getName();

			// reached the top level event?
			if (eventName.equals(topLevelEvtName))
			{
				// Linking the new chain into the shared top-level node attaches it to the
				// pre-built path that ends at BaseEvt.
				evtHierarchy = (EvtHierarchy) _hierarchyHash.get(topLevelEvtName);
			}
			else
			{
				evtHierarchy = (EvtHierarchy) hashTable.get(eventName);
			}

		}
		while (evtHierarchy == null); // keep going until we hit an existing
										// hierarchy element...

		highestNewElement.setNext(evtHierarchy); // add link to our list

		if (_db.on())
		{
			EvtHierarchy tmpHierarchy = lowestNewElement;

			System.out.println("The list now contains:");

			for (tmpHierarchy = lowestNewElement; tmpHierarchy != null; tmpHierarchy = tmpHierarchy.getNext())
			{
				System.out.println("        " + tmpHierarchy.getEvtName());
			}
		}

		return lowestNewElement;
	}

	private EvtHierarchy checkHierarchyForEvt(BaseEvt event, Hashtable hashTable, String topLevelEvtName)
	{
		EvtHierarchy evtHierarchy = null;
		Class eventClass = event.getClass();
		String eventName = eventClass.getName();

		if (eventName.equalsIgnoreCase(topLevelEvtName))
			return (EvtHierarchy) _hierarchyHash.get(topLevelEvtName);

		if (_db.on())
			System.out.println("checkHierarchyForEvt: event == " + eventName);

		// Did we see this event before???
		evtHierarchy = (EvtHierarchy) hashTable.get(eventName);

		return evtHierarchy;
	}

	//----------------------------------------------------
	// Posting of Evts...
	// Invoked by modules and some utilities
	//----------------------------------------------------

	@Override
	public void postDataStructEvt(DataStructEvt dsEvt)
	{
		if (_eventDisp != null)
			_eventDisp.printEvt(dsEvt);

		// find all of the registered handlers for dsType
		String		dsType = dsEvt._dsType;
		// dsEvt._dsType must name a registered data structure type. Handler failures are printed
		// and not thrown.
		DSContainer	dsContainer = (DSContainer) _dataStructs.get(dsType);
		Hashtable	dsEvtsHashtable = dsContainer.getDSEvtsHashtable();

		dsEvtsHashtable = dsContainer.getDSEvtsHashtable();

		try
		{
			postEvtToModule(null, dsEvt, dsEvtsHashtable, _dsEvtName);
		}
		catch (Exception xcp)
		{
			xcp.printStackTrace();
		}
	}

	@Override
	public void postWndMenuItemEvt(CoreWnd coreWnd, String menuSpec, MenuItemEvt menuItemEvt) throws InvalidWndXcp
	{
		if (_eventDisp != null)
			_eventDisp.printEvt(menuItemEvt);

		// get the window type's info object
		String wndType = coreWnd.getContainerType();
		CoreWndTypeInfo wndTypeInfo = (CoreWndTypeInfo) _wndTypes.get(wndType);

		if (wndTypeInfo == null)
			throw new InvalidWndXcp("coreWnd " + coreWnd + " doesn't exist for  WndType " + wndType);

		// Type-level handlers for the menu item run first, then handlers hooked on this window
		// instance. Failures at either level are printed, and the other level still runs.
		Hashtable mieh = wndTypeInfo.getMenuItemEvtsHashtable(menuSpec);

		if (mieh != null)
		{
			try
			{
				postEvtToModule(null, menuItemEvt, mieh, _menuItemEvtName);
			}
			catch (Exception xcp)
			{
				xcp.printStackTrace();
			}
		}

		// get the instance of this window
		WndInstInfo wndInstInfo = wndTypeInfo.getWndInstInfo(coreWnd);

		if (wndInstInfo == null)
			return; // this window has not hooked any version of the menu item

		mieh = wndInstInfo.getMenuItemEvtsHashtable(menuSpec);

		if (mieh != null)
		{
			try
			{
				postEvtToModule(null, menuItemEvt, mieh, _menuItemEvtName);
			}
			catch (Exception xcp)
			{
				xcp.printStackTrace();
			}
		}
	}

	@Override
	public void postPopupMenuItemEvt(CorePopup corePopup, String menuSpec, MenuItemEvt menuItemEvt) throws InvalidWndXcp
	{
		if (_eventDisp != null)
			_eventDisp.printEvt(menuItemEvt);

		// get the popup type's info object
		String popupType = corePopup.getContainerType();
		PopupTypeInfo	popupTypeInfo = (PopupTypeInfo) _popupTypes.get(popupType);

		if (popupTypeInfo == null)
			throw new InvalidWndXcp("corePopup " + corePopup + " doesn't exist for popup type " + popupType);

		Hashtable mieh = popupTypeInfo.getMenuItemEvtsHashtable(menuSpec);

		if (mieh != null)
		{
			try
			{
				postEvtToModule(null, menuItemEvt, mieh, _menuItemEvtName);
			}
			catch (Exception xcp)
			{
				xcp.printStackTrace();
			}
		}
	}

	@Override
	public void postViewEvt(CoreWnd coreWnd, CoreView coreView, ViewEvt viewEvt)
	{
		if (_eventDisp != null)
			_eventDisp.printEvt(viewEvt);

		// get the window type's info object
		String			wndType = coreWnd.getContainerType();
		String			viewType = coreView.getViewType();
		// Delivered in three passes: handlers for the view type on the window type, then on this
		// window instance, then on this view instance. The window type and its view type must be
		// registered.
		CoreWndTypeInfo	wndTypeInfo = (CoreWndTypeInfo) _wndTypes.get(wndType);
		ViewTypeInfo	viewTypeInfo = wndTypeInfo.getViewTypeInfo(viewType);

		Hashtable viewEvtsHashtable = viewTypeInfo.getViewEvtsHashtable();

		try
		{
			postEvtToModule(null, viewEvt, viewEvtsHashtable, _viewEvtName);
		}
		catch (Exception xcp)
		{
			xcp.printStackTrace();
		}

		// get the instance of this window
		WndInstInfo wndInstInfo = wndTypeInfo.getWndInstInfo(coreWnd);

		if (wndInstInfo == null)
			return; // this window has not hooked any version of the view

		if (wndInstInfo == null)
			return; // this window has not hooked any version of the view

		viewTypeInfo = wndInstInfo.getViewTypeInfo(viewType);

		if (viewTypeInfo != null)
		{
			viewEvtsHashtable = viewTypeInfo.getViewEvtsHashtable();

			try
			{
				postEvtToModule(null, viewEvt, viewEvtsHashtable, _viewEvtName);
			}
			catch (Exception xcp)
			{
				xcp.printStackTrace();
			}
		}

		ViewInstInfo viewInstInfo = wndInstInfo.getViewInstInfo(coreView);

		if (viewInstInfo != null)
		{
			viewEvtsHashtable = viewInstInfo.getViewEvtsHashtable();

			try
			{
				postEvtToModule(null, viewEvt, viewEvtsHashtable, _viewEvtName);
			}
			catch (Exception xcp)
			{
				xcp.printStackTrace();
			}
		}
	}

	@Override
	public void postWndEvt(CoreWnd coreWnd, WndEvt wndEvt)
	{
		if (_eventDisp != null)
			_eventDisp.printEvt(wndEvt);

		// get the window type's info object
		String wndType = coreWnd.getContainerType();
		CoreWndTypeInfo wndTypeInfo = (CoreWndTypeInfo) _wndTypes.get(wndType);

		// An unregistered window type is ignored without error. Type-level handlers run before
		// instance-level ones.
		if (wndTypeInfo == null)
			return;

		Hashtable wndEvtsHashtable = wndTypeInfo.getWndEvtsHashtable();

		try
		{
			postEvtToModule(null, wndEvt, wndEvtsHashtable, _wndEvtName);
		}
		catch (Exception xcp)
		{
			xcp.printStackTrace();
		}

		// get the instance of this window
		WndInstInfo wndInstInfo = wndTypeInfo.getWndInstInfo(coreWnd);
		if (wndInstInfo == null)
			return; //  this window has no instance-specific handlers

		wndEvtsHashtable = wndInstInfo.getWndEvtsHashtable();
		try
		{
			postEvtToModule(null, wndEvt, wndEvtsHashtable, _wndEvtName);
		}
		catch (Exception xcp)
		{
			xcp.printStackTrace();
		}
	}

	@Override
	public void postPopupEvt(CorePopup corePopup, PopupEvt popupEvt)
	{
		if (_eventDisp != null)
			_eventDisp.printEvt(popupEvt);

		// get the popup type's info object
		String			popupType = corePopup.getContainerType();
		PopupTypeInfo	popupTypeInfo = (PopupTypeInfo) _popupTypes.get(popupType);

		// An unregistered popup type is ignored without error.
		if (popupTypeInfo == null)
			return;

		Hashtable popupEvtsHashtable = popupTypeInfo.getPopupEvtsHashtable();

		try
		{
			postEvtToModule(null, popupEvt, popupEvtsHashtable, _popupEvtName);
		}
		catch (Exception xcp)
		{
			xcp.printStackTrace();
		}
	}

	//--------------------------------------
	// Utility and support methods for inside Core
	//--------------------------------------

	/**
	*
	* Asks all core windows to register their views.
	*/
	public void finalizeWndClassRegistration()
	{
		// Each class in _coreWndList must declare a public static getStaticWndType() that returns
		// the type name, and a public static registerViewTypes(Core). A class whose calls fail is
		// printed and skipped, and the other classes still register.
		Enumeration cwl;

		_coreWndList.trimToSize();

		cwl = _coreWndList.elements();

		if (cwl.hasMoreElements())
		{
			Class cl;
			Object[] args = new Object[1];
			args[0] = this;

			while (cwl.hasMoreElements())
			{
				try
				{
					// get the class
					cl = (Class) cwl.nextElement();

					// get the window type for this class
					Method	getStaticWndType = cl.getMethod("getStaticWndType", (Class[])null);
					String	wndType = (String) getStaticWndType.invoke(null, (Object[])null);

					if (_db.on())
					{
						String msg = "getStaticWndType returned " + wndType + ".\n" + wndType + " subclasses CoreWnd  so we add this class to the hashtable of core windows.";
						System.out.println(msg);
					}

					// Create an entry for this window in the hashtable
					_wndTypes.put(wndType, new CoreWndTypeInfo(wndType, cl, this));

					// The type is stored before registerViewTypes is invoked. Calls from there to
					// registerViewType, which rejects types missing from _wndTypes, can therefore
					// find it. A failure from this point on leaves the type registered.
					Class[] params = new Class[1];
					params[0] = Class.forName("core.base.Core");

					Method registerViewTypes = cl.getMethod("registerViewTypes", params);

					// register the views and the menus for those views
					registerViewTypes.invoke(null, args);
				}
				catch (Exception xcp)
				{
					xcp.printStackTrace();
				}
			}
		}

		// debug dump
		if (_db.on())
		{
			// keys() and elements() of an unchanged Hashtable walk the table in the same order, so
			// the two enumerations stay paired.
			Enumeration wndTypeClasses = _wndTypes.elements();
			Enumeration wndTypeStrings = _wndTypes.keys();

			if (wndTypeClasses.hasMoreElements())
			{
				System.out.println("The window types in the hashtable are: ");

				while (wndTypeClasses.hasMoreElements())
				{
					System.out.println("        " + wndTypeStrings.nextElement() + " from " + wndTypeClasses.nextElement());
				}
			}
		}
	}

	/**
	* Return the current _initializationXcps Vector
	*/
	@Override
	public Vector getModuleInitXcps()
	{
		return _initializationXcps;
	}

	/**
	 * Drives startup in phases. Each phase runs on every module, in _moduleList order (the order
	 * of addModuleClass), before the next phase starts. As a result, every module's data structure
	 * types and popup types exist before any module adds menus or handlers that name them. All
	 * handlers are also registered before the phase where modules add data structure instances,
	 * and addDSInstance posts DataStructCreatedEvt at once. An exception from any module call ends
	 * startup here and propagates.
	 */
	public void instantiateModules() throws Exception
	{

		int j;

		_moduleList.trimToSize();

		if (_moduleList.size() > 0)
		{
			int	listSize = _moduleList.size();
			Module m;

			System.out.println("--------------------------------------");
			System.out.println("Loading the following modules:");

			for (int i = 0; i < listSize; i++)
			{
				m = (Module) _moduleList.elementAt(i);

				System.out.println(m.getName());
			}

			System.out.println("--------------------------------------");

			for (int i = 0; i < listSize; i++)
			{
				m = (Module) _moduleList.elementAt(i);

				System.out.println("Calling " + m.getClass().getName() + ".initialize()");
				m.initialize(this);
			}

			System.out.println("--------------------------------------");

			for (int i = 0; i < listSize; i++)
			{
				m = (Module) _moduleList.elementAt(i);

				System.out.println("Calling " + m.getClass().getName() + ".registerDSTypes()");
				m.registerDSTypes();
			}

			System.out.println("--------------------------------------");

			for (int i = 0; i < listSize; i++)
			{
				m = (Module) _moduleList.elementAt(i);

				System.out.println("Calling " + m.getClass().getName() + ".registerPopupTypes()");
				m.registerPopupTypes();
			}

			System.out.println("--------------------------------------");

			for (int i = 0; i < listSize; i++)
			{
				m = (Module) _moduleList.elementAt(i);

				System.out.println("Calling " + m.getClass().getName() + ".addMenus()");
				m.addMenus();
			}

			System.out.println("--------------------------------------");

			for (int i = 0; i < listSize; i++)
			{
				m = (Module) _moduleList.elementAt(i);

				System.out.println("Calling " + m.getClass().getName() + ".addEvtHandlers()");
				m.addEvtHandlers();
			}

			System.out.println("--------------------------------------");

			for (int i = 0; i < listSize; i++)
			{
				m = (Module) _moduleList.elementAt(i);

				System.out.println("Calling " + m.getClass().getName() + ".addDSInstances()");
				m.addDSInstances();
			}

			System.out.println("--------------------------------------");

			for (int i = 0; i < listSize; i++)
			{
				m = (Module) _moduleList.elementAt(i);

				System.out.println("Calling " + m.getClass().getName() + ".getFromCore()");
				m.getFromCore();
			}

			System.out.println("--------------------------------------");

			for (int i = 0; i < listSize; i++)
			{
				m = (Module) _moduleList.elementAt(i);

				System.out.println("Calling " + m.getClass().getName() + ".initCompleted()");
				m.initCompleted();
			}

			System.out.println("--------------------------------------");
		}
		else
			System.out.println("WARNING:This application has no modules (no .class files ending in \"Mod\")");

		//-----------
		// Tell the user what window types exist...
		//-----------

		String[] s = getWndTypes();

		if (s == null)
			System.out.println("WARNING:This application appears to have no windows.");
		else
		{
			System.out.println("--------------------------------");
			System.out.println("The registered window types are:");

			for (j = 0; j < s.length; j++)
			{
				System.out.println(s[j]);
			}

			System.out.println("--------------------------------");
		}

		//-----------
		// Exit if exceptions occured during initialization ...
		//-----------

		if (_initializationXcps.size() > 0)
		{
			for (int i=0; i<_initializationXcps.size(); i++)
			{
				System.out.println("InstantiateModules: The following errors occurred during module initialization:");

				Exception xcp = (Exception)_initializationXcps.elementAt(i);
				xcp.printStackTrace();
			}

			// Errors recorded in _initializationXcps are checked only after all phases have run.
			// exitWithMessage is called before CoreInitCompletedEvt is posted.
			Exiting.exitWithMessage("InstantiateModules: Since these errors occurred during initialization, we are exiting.");
		}

		//-----------
		// .. or if all is good,  tell the modules InitCompleted event has
		// been received
		//-----------

		try
		{
			// This goes through the interceptor-aware path to all modules. Handler failures are
			// printed and startup continues.
			postModuleEvt(new CoreInitCompletedEvt());
		}
		catch (Exception xcp)
		{
			xcp.printStackTrace();
		}

		//-----------
		// Now gather some summary statistics for the event hierarchy...
		//-----------

		countEventHierarchies();
	}

	/**
	* Starts a BugReportThread for the given message and exception.
	*/
	@Override
	public void reportBug(String emailHeaderFrom, String emailHeaderTo, String emailHeaderSubject,
		String programmerMessage, String windowTitle, Exception exception, boolean allowContinue)
	{
		BugReportThread	bugReport;
		bugReport = new BugReportThread(emailHeaderFrom, emailHeaderTo, emailHeaderSubject,
				   						   programmerMessage, windowTitle, exception, allowContinue);

		// The report runs on its own thread, and this returns at once.
		bugReport.start();
	}

	/**
	* A simpler version of reportBug with less control but still specialized
	*/
	@Override
	public void reportBug(Module module, String programmerMessage, Exception exception, boolean allowContinue)
	{
		String moduleName = null;
		String authorAddress = null;

		// A null module is reported as "Unknown Module" with no author address.
		if (module == null)
		{
			moduleName = "Unknown Module";
			authorAddress = null;
		}
		else
		{
			moduleName = module.getName();
			authorAddress = module.getAuthorAddress();
		}

		reportBug(moduleName, authorAddress, "Error in module " + moduleName,
					 programmerMessage, "Bug Report Form", exception, allowContinue);
	}

	/**
	* A simpler version of reportBug with less control but still specialized
	*/
	@Override
	public void reportBug(Module module, String programmerMessage, Exception exception)
	{
		reportBug(module, programmerMessage, exception, true);
	}

	//------------------------------------------------
	// Canonicalization
	//------------------------------------------------
	private String canonicalizeMenuSpec (String[] menuSpec)
	{
		// we are expecting the canonical string composed of the elements
		// seperated by a forward slash. Specifically, we want the "menuSpec"
		// parameter to look like "File/New/Data..."

		String		str = "";
		// Joins the elements with '/' and stops at the first null or empty one.
		// {"File","New","Data..."} gives "File/New/Data...", {"File","","Open"} gives "File", and
		// an empty first element gives "".
		int			len = menuSpec.length;

		// for now, just assume that if first element is "" then the list of
		// elems is malformed

		for (int i=0; i<len; i++)
		{
			if (menuSpec[i] == null || menuSpec[i].length() <= 0)
				break; // end of "file/open/"

			if (i==0)
				str = menuSpec[0];
			else
				str += "/" + menuSpec[i];
		}

		return str;
	}

	/***********************************************
	* Helper Methods
	*/
	private CoreWndTypeInfo getCoreWndTypeInfoFromString(String wndType) throws InvalidWndTypeXcp
	{
		// unknown CoreWndTypeInfo is an error
		CoreWndTypeInfo wti = (CoreWndTypeInfo) _wndTypes.get(wndType);

		if (wti == null)
		{
			throw new InvalidWndTypeXcp("Invalid CoreWnd type string " + wndType);
		}

		return wti;
	}

	private CoreWndTypeInfo getCoreWndTypeInfoFromWnd(CoreWnd coreWnd) throws InvalidWndXcp
	{
		// Looks the type up by the window's class name, not by getContainerType().
		String wndType = coreWnd.getClass().getName();

		// unknown CoreWndTypeInfo is an error
		CoreWndTypeInfo wti = (CoreWndTypeInfo) _wndTypes.get(wndType);

		if (wti == null)
		{
			throw new InvalidWndXcp("Invalid CoreWnd instance " + wndType + " The original CoreWnd object was " + coreWnd);
		}

		return wti;
	}

	//------------
	// Getting the Core reference
	//-------------
	static public Core getCore()
	{
		// Just return the singleton as well...
		return _core;
	}


	///////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////
	/// STRINGS AND TRANSLATION STUFF...
	///////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////
	@Override
	public String getString(Module m, String key) throws InvalidParameterXcp
	{
		if (m == null)
			throw new InvalidParameterXcp("Null module reference");

		if (key == null)
			throw new InvalidParameterXcp("Null key value");

		LanguageInfo languageInfo = (LanguageInfo) _languageInfoHash.get(m);

		// With no LanguageInfo for the module, or no value for the key, the key itself is
		// returned.
		if (languageInfo == null)
		return key;

		String value = languageInfo.getString(key);

		if (value == null)
			return key;

		return value;
	}

	@Override
	public String getStringDefault(Module m, String key, String dflt) throws InvalidParameterXcp
	{
		if (m == null)
			throw new InvalidParameterXcp("Null module reference");

		if (key == null)
			throw new InvalidParameterXcp("Null key value");

		LanguageInfo languageInfo = (LanguageInfo)_languageInfoHash.get(m);

		// A missing module entry or key returns dflt, which may itself be null.
		if (languageInfo == null)
			return dflt;

		String value = languageInfo.getString(key);

		if (value == null)
			return dflt;

		return value;
	}

	@Override
	public String getStringExact(Module m, String key) throws InvalidParameterXcp, KeyNotFoundXcp
	{
		if (m == null)
			throw new InvalidParameterXcp("Null module reference");

		if (key == null)
			throw new InvalidParameterXcp("Null key value");

		LanguageInfo languageInfo = (LanguageInfo)_languageInfoHash.get(m);
		// A module without language data and a missing key both end in KeyNotFoundXcp.
		String value = (languageInfo == null) ? null : languageInfo.getString(key);

		if (value == null)
			throw new KeyNotFoundXcp("Key " + key + " not found in module " + m.getName());

		return value;
	}

	@Override
	public EventDisp getEventDisp()
	{
		return _eventDisp;
	}

	public void setTrace(boolean traceOn)
	{
		if (_eventDisp == null)
			_eventDisp = new EventDisp("Trace Of All Events");
	}



	//
	// Misc stats methods
	//

	private void countEventHierarchy (Hashtable htable)
	{
		int			numUsed = 0, numEmpty = 0, numEvtHandlers = 0;
		Enumeration e = htable.elements();

		while (e.hasMoreElements())
		{
			EvtHierarchy evtHierarchy = (EvtHierarchy) e.nextElement();

			String  name = evtHierarchy.getEvtName();

			// ignore system-wide hashtable entries
			if (name.equals(_baseEvtName) ||
				name.equals(_coreEvtName) ||
				name.equals(_moduleEvtName) ||
				name.equals(_dsEvtName) ||
				name.equals(_menuItemEvtName) ||
				name.equals(_viewEvtName) ||
				name.equals(_wndEvtName) )
				continue;

			Vector  e1 = evtHierarchy.getEvtHandlerList();
			int		size = e1.size();

			if (size > 0)
			{
				numUsed++;

				for (int i=0; i<size; i++)
				{
					EvtHandlerInfo evth = (EvtHandlerInfo)e1.elementAt(i);

					numEvtHandlers++;
				}
			}
			else
				numEmpty++;
		}

		// Totals accumulate across calls into the _totalNum fields and are not reset here.
		_totalNumEmpty += numEmpty;
		_totalNumUsed += numUsed;
		_totalNumEvtHandlers += numEvtHandlers;
	}

	private void countEventHierarchies()
	{
		// Counts the module event table, each data structure type's table and the tables each
		// window type adds. Other tables are not counted.
		countEventHierarchy(_moduleEvts); 

		// ******* DATA STRUCTURES
		Enumeration		e = _dataStructs.elements();

		while (e.hasMoreElements())
		{
			DSContainer	dsContainer = (DSContainer) e.nextElement();
			Hashtable	dsEvtsHashtable = dsContainer.getDSEvtsHashtable();

			countEventHierarchy(dsEvtsHashtable);
		}

		// ******* WINDOW TYPES
		e = _wndTypes.elements();

		while (e.hasMoreElements())
		{
			CoreWndTypeInfo	wndTypeInfo = (CoreWndTypeInfo) e.nextElement();
			Vector			v = new Vector();

			// Add all table hierarchies that concern the CoreWndTypeInfo
			wndTypeInfo.addEvtHierarchies(v);

			for (Enumeration e1 = v.elements(); e1.hasMoreElements(); )
				countEventHierarchy((Hashtable) e1.nextElement());
		}
	}

}
