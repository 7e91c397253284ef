package core.base;

import core.exception.InvalidMenuItemXcp;
import core.exception.InvalidModuleXcp;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JMenuItem;

/* ----------------------------------------------------------------------------
 * package: core.base
 * file: CoreMenuItem.java
 * ----------------------------------------------------------------------------
 * This class represents a TUE Core Menu Item.
 * ----------------------------------------------------------------------------
 * manipulation:
 * -------------
 *
 *    protected boolean setMenuItemEnableVote(Module mod, boolean vote)
 *                   throws InvalidModuleXcp
 *
 * uses:
 * -----
 * java: java.awt.Component;
 *       java.awt.event.ActionListener;
 *       java.util.Hashtable;
 *       javax.swing.JMenuItem;
 *
 * ----------------------------------------------------------------------------
 */

public class CoreMenuItem
{
  //----------------
  // declarations
  //----------------
  /** The parts of the menu path of this item. */
  protected String[]     _menuSpec    = null;
  /** MenuCommand that is posted when this menu item is activated */
  protected String       _menuCommand = "";
  /** Holds the order of this menuItem */
  protected int          _order       = 0;
  /** The component displayed for this item. */
  protected Component    _menuComp    = null;
  /** Holds the enable votes for this menuItem indexed by module */
  protected Hashtable    _htEnableVotes = null;
  /** Necessary Class Constants */
  protected static final Boolean bTRUE  = Boolean.TRUE;
  protected static final Boolean bFALSE = Boolean.FALSE;

  //---------------
  // constructors
  //---------------
  /** Creates a CoreMenuItem with the following parameters:
    * <p>menuSpec is the menuPath, and it is required, and can not be null.
    * Such as "&File/&Open." Its last part is used as the menuCommand that
    * is posted when the corresponding menu component is acted on.
    * <p>menuItemParams creates the menu component and gives its order.
    * <p>menuContainer is the container the item is placed in; a popup
    * container gets a popup menu component.
    **/
  public  CoreMenuItem(String          menuSpec,
                       MenuItemParams  menuItemParams,
                       CoreMenuContainer menuContainer)
    throws InvalidMenuItemXcp
  {
    // The full path is required; an empty result after splitting is rejected below as well, so a
    // built item always has at least one part and a non-empty array.
    if (menuSpec == null)
      throw new InvalidMenuItemXcp("MenuSpec is null.");

    // The menuSpec is split into its path parts; for "&File/&Open" the last part becomes the
    // menuCommand posted on activation.
    _menuSpec = CoreMenu.menuSpecToArray(menuSpec);
    if (_menuSpec.length <= 0)
      throw new InvalidMenuItemXcp("Invalid MenuSpec.");

    // Keep the menuCommand as the last part of the menuSpec
    _menuCommand = _menuSpec[_menuSpec.length-1];

    // Order is taken before the component is built so the container can sort this item among its
    // siblings.
    _order = menuItemParams.getOrder();

    // Popup containers need a popup-style component; every other container gets the ordinary menu
    // component from the same params.
    if (menuContainer instanceof CorePopup)
      _menuComp = menuItemParams.createPopupMenuComponent(menuSpec,
                                                          _menuCommand,
                                                          menuContainer);
    else
      _menuComp = menuItemParams.createMenuComponent(menuSpec,
                                                     _menuCommand,
                                                     menuContainer);
  }

  /**
   * Rebuilds the path by joining the parts with '/'; after unInit the array is null and this
   * returns an empty string.
   */
  public String getMenuSpec()
  {
    StringBuffer s = new StringBuffer();
    for(int i=0; (_menuSpec != null) && (i<_menuSpec.length); i++)
    {
      if (i > 0)
        s.append('/');
      s.append(_menuSpec[i]);
    }

    return (s.toString());
  }

  protected int getOrder()
  {
    return _order;
  }

  /** Menu Command Access */
  protected String getMenuCommand()
  {
    return _menuCommand;
  }

  /** Return the component for this area */
  protected Component getMenuComponent()
  {
    return _menuComp;
  }


  /**
   * Lets a module set the enable vote for the menuItem.
   * @param  mod    The module which owns the menuItem.
   * @param  vote   The associated enable vote.
   */
  protected boolean setMenuItemEnableVote(Module mod, boolean vote)
    throws InvalidModuleXcp
  {
    // Is a lookup table built yet?
    if (_htEnableVotes == null)
      throw new InvalidModuleXcp("Not a registerd voting module for this menuItem.");

    // Is the current module registered to vote?
    if (_htEnableVotes.get(mod) == null)
      throw new InvalidModuleXcp("Not a registerd voting module for this menuItem.");

    // Set the value of the vote
    _htEnableVotes.put(mod, vote ? bTRUE: bFALSE);

    // If any one voted for enabled, then we are done.
    if (vote == true)
    {
      // A single true vote is enough to enable the item, so the other votes need not be scanned.
      _menuComp.setEnabled(true);

      return (true);
    }

    // Look for votes for enable
    boolean enable = _htEnableVotes.containsValue(bTRUE);

    // Reached only on a false vote: the item stays enabled while any registered module still votes
    // true, and is disabled only when none does.
    _menuComp.setEnabled(enable);

    return (enable);
  }

  /**
   * Interface for modules to get their current enableVote
   * @param  mod    The module which owns the menuItem.
   */
  protected boolean getMenuItemEnableVote(Module mod)
    throws InvalidModuleXcp
  {
    // Is the table built yet?
    if (_htEnableVotes == null)
      throw new InvalidModuleXcp("Not a registerd voting module for this menuItem.");

    // Get the modules vote
    Boolean b = (Boolean)_htEnableVotes.get(mod);

    // Was this a voting module?
    if (b == null)
      throw new InvalidModuleXcp("Not a registerd voting module for this menuItem.");

    // Return the value of the vote
    return (b.booleanValue());
  }

  /**
   * Lets a module register for an enable vote for  the menuItem.
   * @param  mod  Module reference to be placed in the enable vote lookup table
   * @param  initialEnableVote  Initial vote for enable
   */
  protected void registerForMenuItemEnableVoting(Module mod, boolean initialEnableVote)
  {
    // build the lookup table if needed
    if (_htEnableVotes == null)
      _htEnableVotes = new Hashtable(5);

    // put this module into this menuItems enable vote lists
    _htEnableVotes.put(mod, initialEnableVote ? bTRUE : bFALSE);

    // Now set the vote for this module
    try
    {
      // The vote is already stored, so this call cannot fail registration; it exists to apply the
      // enabled state to the component at once.
      setMenuItemEnableVote(mod, initialEnableVote);
    }
    catch (InvalidModuleXcp xcp)
    {
      // Should not come here
      xcp.printStackTrace();
    }
  }

  /**
   * Called by CoreMenu when this menu item is uninitialized
   * at runtime.
   */
  protected void unInit()
  {
    // Listeners keep a reference to the container; clearing it before removal lets the container
    // be released once the item is dropped.
    if (_menuComp instanceof JMenuItem)
    {
      ActionListener[] als=((JMenuItem)_menuComp).getActionListeners();
      for (int a=0; (als != null) && (a<als.length); a++)
      {
        ActionListener al = als[a];
        if (al instanceof MenuItemParams.MenuItemActionListener)
          ((MenuItemParams.MenuItemActionListener)al)._menuContainer = null;
        else
          if (al instanceof MenuCheckBoxParams.menuItemSelectionListener)
            ((MenuCheckBoxParams.menuItemSelectionListener)al)._menuContainer = null;
          else
            if (al instanceof MenuRadioButtonParams.menuItemSelectionListener)
              ((MenuRadioButtonParams.menuItemSelectionListener)al)._menuContainer = null;
        ((JMenuItem)_menuComp).removeActionListener(al);
      }
    }
    // After this the item holds no component or path and must not be used again; getMenuSpec
    // returns an empty string.
    _menuSpec    = null;
    _menuCommand = "";
    _order       = 0;
    _menuComp    = null;
  }
}
