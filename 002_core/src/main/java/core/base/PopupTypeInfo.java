/*
 * Holds one popup type's menu item and popup event handler tables on top of the inherited
 * window-type menus and voters.
 */
package core.base;

import java.util.Hashtable;

/**
 * The menus, voters and event handler tables of one popup type.
 */
public class PopupTypeInfo extends WndTypeInfo
{
	public PopupTypeInfo(String popupType, Core core)
	{
		super(popupType, core);
	}

	/**
	 * Never returns null: a missing spec gets an empty table, and synchronization gives concurrent
	 * first callers the same one.
	 */
	protected synchronized Hashtable getMenuItemEvtsHashtable(String menuItemSpec)
	{
		Hashtable mieh = (Hashtable)_menuSpecsHashtable.get(menuItemSpec);
		if(mieh == null)
		{
			mieh = new Hashtable(5);
			_menuSpecsHashtable.put(menuItemSpec, mieh);
		}
		return(mieh);
	}

	protected Hashtable getPopupEvtsHashtable()
	{
		return(_popupEvtsHashtable);
	}

	private Hashtable _menuSpecsHashtable = new Hashtable(5);
	private Hashtable _popupEvtsHashtable = new Hashtable(5);
}
