/*
 * Registry of one window or popup type, holding its default menus and menu items keyed by spec,
 * plus the enable voters modules registered for it. Menus and items are stored and removed by
 * spec, and voters are appended, so stored entries wait until something reads them through the
 * enumerations.
 */
package core.base;

import core.exception.InvalidMenuItemParamXcp;
import core.exception.InvalidMenuItemXcp;
import core.exception.InvalidMenuParamXcp;
import core.exception.InvalidMenuXcp;
import core.exception.InvalidViewTypeXcp;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Registry of the menus, menu items and enable voters that belong to one window (or popup)
 * type.
 */
public class WndTypeInfo
{
	public WndTypeInfo(String wndType, Core core)
	{
		_wndType = wndType;
		_core = core;
	}

	public String getWndType()
	{
		return(_wndType);
	}

	protected Enumeration getMenus()
	{
		return(_dfltMenus.elements());
	}

	protected Enumeration getMenuItems()
	{
		return(_dfltMenuItems.elements());
	}

	protected MenuInfo getMenuInfo(String menuSpec)
	{
		return((MenuInfo)_dfltMenus.get(menuSpec));
	}

	protected MenuItemInfo getMenuItemInfo(String menuItemSpec)
	{
		return((MenuItemInfo)_dfltMenuItems.get(menuItemSpec));
	}

	/**
	 * A null MenuParams is refused before storing; a second menu with the same spec replaces the
	 * first, and a null spec makes Hashtable.put throw NullPointerException.
	 */
	protected void storeMenuInfo(MenuInfo menuInfo) throws InvalidMenuParamXcp, InvalidMenuXcp, InvalidViewTypeXcp
	{
		if(menuInfo.getMenuParams() == null)
			throw new InvalidMenuParamXcp("No MenuParams for menu " + menuInfo.getMenuSpec());
		_dfltMenus.put(menuInfo.getMenuSpec(), menuInfo);
	}

	/**
	 * Hashtable.remove returns null for an absent spec, so removing a spec twice throws
	 * InvalidMenuXcp the second time.
	 */
	protected void removeMenuInfo(String menuSpec) throws InvalidMenuXcp
	{
		if(_dfltMenus.remove(menuSpec) == null)
			throw new InvalidMenuXcp("The menu " + menuSpec + " was never added to " + _wndType);
	}

	protected void storeMenuItemInfo(MenuItemInfo menuItemInfo) throws InvalidMenuItemParamXcp, InvalidMenuItemXcp, InvalidViewTypeXcp
	{
		if(menuItemInfo.getMenuItemParams() == null)
			throw new InvalidMenuItemParamXcp("No MenuItemParams for menu item " + menuItemInfo.getMenuItemSpec());
		_dfltMenuItems.put(menuItemInfo.getMenuItemSpec(), menuItemInfo);
	}

	protected void removeMenuItemInfo(String menuItemSpec) throws InvalidMenuItemXcp
	{
		if(_dfltMenuItems.remove(menuItemSpec) == null)
			throw new InvalidMenuItemXcp("The menu item " + menuItemSpec + " was never added to " + _wndType);
	}

	/**
	 * The Vector keeps duplicates: the same module and spec registered twice gives two voter
	 * entries, in registration order.
	 */
	protected void addMenuItemEnableVote(Module module, String menuSpec, boolean initialVote)
	{
		_registeredVoters.addElement(new RegisteredVoterInfo(module, menuSpec, initialVote));
	}

	protected Enumeration getRegisteredVoters()
	{
		return(_registeredVoters.elements());
	}

	protected Core _core;
	// menu spec -> MenuInfo
	protected Hashtable _dfltMenus = new Hashtable(5);
	// menu item spec -> MenuItemInfo
	protected Hashtable _dfltMenuItems = new Hashtable(5);
	protected Vector _registeredVoters = new Vector(5);
	private String _wndType;
}
