package core.base;

import core.exception.InvalidMenuItemParamXcp;
import core.exception.InvalidMenuItemXcp;
import core.exception.InvalidMenuParamXcp;
import core.exception.InvalidMenuXcp;
import core.exception.InvalidModuleXcp;

import java.awt.Component;
import java.awt.Container;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JRadioButtonMenuItem;

/**
 * The CoreMenu class is responsible for mangaging sets of menuItems.
 * (Application menu bar, pop up menu, etc.)
 *
 */
public class CoreMenu {

    /**
     * Creates the top level menu of the given container.
     */
    public CoreMenu(CoreMenuContainer menuContainer) {
        // This root constructor leaves _menuSpec null and _menuCnt null. A null _menuSpec makes
        // every path method start matching at segment 0. A null _menuCnt makes getMenuContainer
        // return null for the root.
        _menuContainer = menuContainer;
    }


    /**
     * Constructs this object.
     *
     * @param menuSpec     This menuSpec of this CoreMenu.
     * @param menuParams     The MenuParams for this menu.
     * @param menuContainer The object that the menu resides in.
     *
     * @exception InvalidMenuXcp
     *     Thrown if the menuSpec is null or of length 0, or if the menuParams are MenuItemParams.
     */
    public CoreMenu(String menuSpec, MenuParams menuParams, CoreMenuContainer menuContainer) throws InvalidMenuXcp {
        // The check against MenuItemParams comes before any use of menuParams. A null menuParams
        // passes this check and then fails at getOrder.
        if (menuParams instanceof MenuItemParams) {
            throw new InvalidMenuXcp("Trying to create a CoreMenu with a MenuItemParams object.");
        }

        if (menuSpec == null) {
            throw new InvalidMenuXcp("MenuSpec is null.");
        }

        _menuSpec = menuSpecToArray(menuSpec);
        if (_menuSpec.length <= 0) {
            throw new InvalidMenuXcp("Invalid MenuSpec.");
        }

        // The last segment is this menu's own name. Child lookups compare against it, ignoring
        // case.
        _menuCommand = _menuSpec[_menuSpec.length - 1];
        _order = menuParams.getOrder();
        _menuContainer = menuContainer;
        // A popup container gets a popup component and any other container gets a menu-bar
        // component. Both are cast to Container, so the params must return a Container.
        if (menuContainer instanceof CorePopup) {
            _menuCnt = (Container) menuParams.createPopupMenuComponent(menuSpec, _menuCommand, menuContainer);
        } else {
            _menuCnt = (Container) menuParams.createMenuComponent(menuSpec, _menuCommand, menuContainer);
        }
    }


    /**
     * Turns a MenuSpec into an array to allow for jumping around in the menus.
     *
     * @param menuSpec     This menuSpec of this CoreMenu.
     *
     * @return String[]

     *     The MenuSpec in array form.
     */
    public static String[] menuSpecToArray(String menuSpec) {
        if (menuSpec == null) {
            return new String[0];
        }

        // Throw away all front slashes.
        String menuSpecArray[];
        // Each leading '/' is stripped so that "/File/Open" and "File/Open" both give
        // {"File","Open"}. An empty string throws StringIndexOutOfBoundsException here, and so
        // does a string made only of slashes once it has been stripped to empty.
        while (menuSpec.charAt(0) == '/') {
            menuSpec = menuSpec.substring(1);
        }

        // split drops trailing empty strings, so "File/Open/" also gives {"File","Open"}. Doubled
        // slashes inside the spec leave an empty segment, so "File//Open" gives
        // {"File","","Open"}.
        menuSpecArray = menuSpec.split("/");
        return (menuSpecArray);
    }


    /**
     * Accessor for the menuSpec.
     *
     * @return String

     *     This menuSpec of this CoreMenu.
     */
    public String getMenuSpec() {
        StringBuffer s = new StringBuffer();

        for (int i = 0; _menuSpec != null && i < _menuSpec.length; i++) {
            if (i > 0) {
                s.append('/');
            }
            s.append(_menuSpec[i]);
        }
        return (s.toString());
    }


    /**
     * Provides enumeration of this Menu items and submenus in an ordered format.
     *
     * @return Enumeration A list of the menu components under this menu in the correct order.
     */
    protected Enumeration getMenusOrdered() {
        return (_orderedMenus.elements());
    }


    /**
     * Accessor for the Order of this menu item.
     *
     * @return int

     *     Order of this menu item.
     */
    protected int getOrder() {
        return (_order);
    }


    /**
     * Accessor for the menu command of this menu item.
     *
     * @return String
     */
    protected String getMenuCommand() {
        return (_menuCommand);
    }


    /**
     * Returns if this menu, or a contained menu has had changes made to it. This
     * determines if the Swing menu container needs to be updated if a call for
     * the Swing container is made.
     *
     * @return boolean

     *     true if this menu or contained menu (recursive) has had changes made to it.
     */
    protected boolean menuHasChanged() {
        // Once set, the flag stays set until getMenuContainer rebuilds. Any changed descendant
        // marks every ancestor on the path as changed.
        if (_menuChanged) {
            return (_menuChanged);
        }

        Enumeration en = _orderedMenus.elements();
        while (en.hasMoreElements()) {
            Object obj = en.nextElement();
            if (obj instanceof CoreMenu) {
                if (((CoreMenu) obj).menuHasChanged()) {
                    // The flag is cached here so that the next call skips the recursive scan.
                    _menuChanged = true;
                    break;
                }
            }
        }

        return (_menuChanged);
    }

    /**
     * Accessor for the CoreMenu Swing container for this object.
     *
     * @return Container

     *     Swing Container, JMenuItem for sub menus, JMenu for parent menus.
     */
    protected Container getMenuContainer() {
        // The root has no Swing container, so nothing is rebuilt for it.
        if (_menuCnt == null) {
            return (null);
        }

        // The Swing container is rebuilt only when something changed. All of its children are
        // removed and then added back in _orderedMenus order. Each child submenu rebuilds itself
        // first through the recursive call.
        if (menuHasChanged()) {
            _menuCnt.removeAll();

            for (int i = 0; i < _orderedMenus.size(); i++) {
                Object obj = _orderedMenus.elementAt(i);
                if (obj instanceof CoreMenu) {
                    _menuCnt.add(((CoreMenu) obj).getMenuContainer());
                } else if (obj instanceof CoreMenuItem) {
                    _menuCnt.add(((CoreMenuItem) obj).getMenuComponent());
                }
            }
            _menuChanged = false;
        }

        return (_menuCnt);
    }


    /**
     * Adds a menu under this menu.
     *
     * @param menuSpec     The full menuSpec from the top of the menu including the name of this
     *                         new menu.
     * @param menuParams     The parameters which are used to create this menu.
     *
     * @return CoreMenu

     *     The new CoreMenu.
     *
     * @exception InvalidMenuXcp
     *     Thrown if the menuSpec does not start with the same spec as this menu, does
     *     not exists more than one level below this menu.
     */
    protected CoreMenu addMenu(String menuSpec, MenuParams menuParams) throws InvalidMenuXcp, InvalidMenuParamXcp {
        CoreMenu cmCur = null;
        int iPosition;

        String menuSpecArray[] = menuSpecToArray(menuSpec);
        // The spec must be strictly deeper than this menu. Example: if this menu is {"File"},
        // "File" is rejected and "File/New" is accepted.
        if (menuSpecArray.length <= 0 || (_menuSpec != null && menuSpecArray.length <= _menuSpec.length)) {
            throw new InvalidMenuXcp("Cannot add the given menu under this menu.");
        }

        if (_menuSpec != null) {
            for (int i = 0; i < _menuSpec.length; i++) {
                // Prefix segments must match case-sensitively. Segments at or below this menu are
                // matched ignoring case.
                if (!_menuSpec[i].equals(menuSpecArray[i])) {
                    throw (new InvalidMenuXcp("Cannot add the given menu under this menu."));
                }
            }
        }

        // iPosition is the index of the first segment below this menu. It is 0 at the root and
        // equals this menu's depth otherwise.
        iPosition = 0;
        if (_menuSpec != null) {
            iPosition = _menuSpec.length;
        }

        String menuCommand = menuSpecArray[iPosition];
        Enumeration en = _orderedMenus.elements();

        while (en.hasMoreElements()) {
            Object obj = en.nextElement();
            if ((obj instanceof CoreMenu) && ((CoreMenu) obj).getMenuCommand().equalsIgnoreCase(menuCommand)) {
                cmCur = (CoreMenu) obj;
                break;
            }
        }

        // There is no such CoreMenu object yet. If this is the
        // lowest sub menu, add the new CoreMenu object, otherwise
        // thro an error because the explicit path is not available.
        if (cmCur == null) {
            // Only the last missing level can be created. Example: if "File" is absent, adding
            // "File/New" throws instead of creating "File".
            if (iPosition + 1 != menuSpecArray.length) {
                throw (new InvalidMenuXcp("The full path to this menu does not exist ["
                        + (_menuSpec == null ? "NULL" : _menuSpec.toString()) + "] != ["
                        + (menuSpec == null ? "NULL" : menuSpec.toString())));
            }

            // The child receives the full spec and this menu's owning container, so its own depth
            // equals iPosition+1.
            cmCur = new CoreMenu(menuSpec, menuParams, _menuContainer);
            addInOrder(cmCur, cmCur.getOrder());
        }
        // Otherwise there is a sub menu, so add the menu into that one.
        else if (iPosition + 1 != menuSpecArray.length) {
            return (cmCur.addMenu(menuSpec, menuParams));
        }

        return (cmCur);
    }


    /**
     * Removes a menu under this menu.
     *
     * @param menuSpec     The full menuSpec from the top of the menu including the name of this
     *                         new menu.
     *
     * @exception InvalidMenuXcp
     *     Thrown if the menuSpec does not start with the same spec as this menu, does
     *     not exists more than one level below this menu.
     */
    protected void removeMenu(String menuSpec) throws InvalidMenuXcp {
        int iPosition;

        String menuSpecArray[] = menuSpecToArray(menuSpec);
        if (menuSpecArray.length <= 0 || (_menuSpec != null && menuSpecArray.length <= _menuSpec.length)) {
            throw new InvalidMenuXcp("Invalid MenuSpec.");
        }

        if (_menuSpec != null) {
            for (int i = 0; i < _menuSpec.length; i++) {
                if (!_menuSpec[i].equals(menuSpecArray[i])) {
                    throw (new InvalidMenuXcp("This Menu does not exist under this Menu."));
                }
            }
        }

        iPosition = 0;
        if (_menuSpec != null) {
            iPosition = _menuSpec.length;
        }

        String menuCommand = menuSpecArray[iPosition];
        Object obj = null;
        Enumeration en = _orderedMenus.elements();

        while (en.hasMoreElements()) {
            obj = en.nextElement();
            if ((obj instanceof CoreMenu) && ((CoreMenu) obj).getMenuCommand().equalsIgnoreCase(menuCommand)) {
                // Only the last segment is removed here. Deeper paths recurse into the matching
                // child, which checks its prefix again.
                if (iPosition + 1 == menuSpecArray.length) {
                    // Removing this element during the enumeration is harmless because the method
                    // returns right after.
                    _orderedMenus.removeElement(obj);
                    // The removed submenu's Swing children are cleared and its UI delegate is
                    // detached. Its own CoreMenu children are not cleared one by one.
                    if (((CoreMenu) obj).getMenuContainer() != null) {
                        ((CoreMenu) obj).getMenuContainer().removeAll();
                        if (((CoreMenu) obj).getMenuContainer() instanceof AbstractButton) {
                            ((AbstractButton) ((CoreMenu) obj).getMenuContainer()).setUI(null);
                        }
                    }
                    _menuChanged = true;
                } else {
                    ((CoreMenu) obj).removeMenu(menuSpec);
                }

                return;
            }
        }

        throw (new InvalidMenuXcp("This Menu does not exist under this Menu."));
    }


    /**
     * Adds a menu item under this menu.
     *
     * @param menuSpec     The full menuSpec from the top of the menu including
     *                         the name of this new menuItem.
     * @param menuItemParams The parameters that specifcy how to create this menuItem.
     *
     * @return CoreMenuItem

     *     The new CoreMenuItem.
     *
     * @exception InvalidMenuItemXcp
     *     Thrown if the menuSpec does not start with the same spec as this menu, does
     *     not exists more than one level below this menu.
     */
    protected CoreMenuItem addMenuItem(String menuSpec, MenuItemParams menuItemParams)
            throws InvalidMenuItemXcp, InvalidMenuItemParamXcp {
        CoreMenuItem cmiCur = null;
        int iPosition;

        String menuSpecArray[] = menuSpecToArray(menuSpec);
        if (menuSpecArray.length <= 0 || (_menuSpec != null && menuSpecArray.length <= _menuSpec.length)) {
            throw new InvalidMenuItemXcp("Invalid MenuSpec.");
        }

        if (_menuSpec != null) {
            for (int i = 0; i < _menuSpec.length; i++) {
                if (!_menuSpec[i].equals(menuSpecArray[i])) {
                    throw (new InvalidMenuItemXcp("This MenuItem does not belong under this Menu."));
                }
            }
        }

        iPosition = 0;
        if (_menuSpec != null) {
            iPosition = _menuSpec.length;
        }

        String menuCommand = menuSpecArray[iPosition];
        Object obj = null;
        Enumeration en = _orderedMenus.elements();

        while (en.hasMoreElements()) {
            obj = en.nextElement();
            if ((obj instanceof CoreMenu) && ((CoreMenu) obj).getMenuCommand().equalsIgnoreCase(menuCommand)) {
                break;
            }
            if ((obj instanceof CoreMenuItem) && ((CoreMenuItem) obj).getMenuCommand().equalsIgnoreCase(menuCommand)) {
                break;
            }
            // obj is reset on every miss, so after the loop it is non-null only when a child menu
            // or item matched the current segment.
            obj = null;
        }

        // The CoreMenuItem being added belongs directly under this menu.
        if (iPosition + 1 == menuSpecArray.length) {
            // A duplicate name at the final level, whether a menu or an item, adds nothing and
            // returns null rather than the existing object.
            if (obj == null) {
                cmiCur = new CoreMenuItem(menuSpec, menuItemParams, _menuContainer);
                addInOrder(cmiCur, cmiCur.getOrder());
            }
            return (cmiCur);
        }

        // The CoreMenuItem being added is deep within the sub menu.
        if (obj == null) {
            throw (new InvalidMenuItemXcp("No menu to place it into under this menu [" + (_menuSpec == null
                    ? "NULL"
                    : _menuSpec.toString()) + "] != [" + (menuSpec == null ? "NULL" : menuSpec.toString())));
        }
        // The path runs through an item rather than a menu, so nothing can be placed under it.
        if (!(obj instanceof CoreMenu)) {
            throw (new InvalidMenuItemXcp("The referenced menu is a menuItem."));
        }
        return (((CoreMenu) obj).addMenuItem(menuSpec, menuItemParams));
    }


    /**
     * Removes a menu item under this menu.
     *
     * @param menuSpec     The full menuSpec from the top of the menu including
     *                         the name of this new menuItem.
     *
     * @exception InvalidMenuItemXcp
     *     Thrown if the menuSpec does not start with the same spec as this menu, does
     *     not exists more than one level below this menu.
     */
    protected void removeMenuItem(String menuSpec) throws InvalidMenuItemXcp {
        int iPosition;

        String menuSpecArray[] = menuSpecToArray(menuSpec);
        if (menuSpecArray.length <= 0 || (_menuSpec != null && menuSpecArray.length <= _menuSpec.length)) {
            throw new InvalidMenuItemXcp("Invalid MenuSpec.");
        }

        if (_menuSpec != null) {
            for (int i = 0; i < _menuSpec.length; i++) {
                if (!_menuSpec[i].equals(menuSpecArray[i])) {
                    throw (new InvalidMenuItemXcp("This MenuItem does not exist under this Menu."));
                }
            }
        }

        iPosition = 0;
        if (_menuSpec != null) {
            iPosition = _menuSpec.length;
        }

        String menuCommand = menuSpecArray[iPosition];
        Object obj = null;
        Enumeration en = _orderedMenus.elements();

        while (en.hasMoreElements()) {
            obj = en.nextElement();
            // Intermediate segments descend into the matching submenu. A submenu that matches the
            // final segment is also entered, and the child's own length check then throws.
            if ((obj instanceof CoreMenu) && ((CoreMenu) obj).getMenuCommand().equalsIgnoreCase(menuCommand)) {
                ((CoreMenu) obj).removeMenuItem(menuSpec);
                return;
            }
            if ((obj instanceof CoreMenuItem) && ((CoreMenuItem) obj).getMenuCommand().equalsIgnoreCase(menuCommand)) {
                _orderedMenus.removeElement(obj);
                ((CoreMenuItem) obj).unInit();
                _menuChanged = true;
                return;
            }
        }

        throw (new InvalidMenuItemXcp("This MenuItem does not exist under this Menu."));
    }


    /**
     * Removes all sub menus/menuItems and the CoreMenu
     */
    protected void removeAll() {
        Object obj;
        Enumeration en = _orderedMenus.elements();
        while (en.hasMoreElements()) {
            obj = en.nextElement();
            if (obj instanceof CoreMenu) {
                ((CoreMenu) obj).removeAll();
            } else if (obj instanceof CoreMenuItem) {
                ((CoreMenuItem) obj).unInit();
            }
        }

        // This menu's Swing container is cleared after all of its children have been torn down.
        if (_menuCnt != null) {
            _menuCnt.removeAll();
            if (_menuCnt instanceof AbstractButton) {
                ((AbstractButton) _menuCnt).setUI(null);
            }
        }

        _orderedMenus.removeAllElements();
        // After this call the object keeps no spec, container or component. Further path calls
        // treat it as a root with no children.
        _menuContainer = null;
        _menuCnt = null;
        _menuSpec = null;
        _order = 0;
        // Marked as changed so that any parent still holding this menu rebuilds on its next
        // getMenuContainer.
        _menuChanged = true;
    }


    /**
     * Place a vote by a Module to enable/disable a menu Item.
     *
     * @param mod     The module making the call. This is just to verify that it is a registered module.
     * @param menuSpec     The full menuSpec from the top of the menu including the name
     *                         of the this new menuItem.
     * @param vote     True for enable, false for disable.
     *
     * @return boolean

     *     The current decision of all module votes.
     */
    protected boolean setMenuItemEnableVote(Module mod, String menuSpec, boolean vote)
            throws InvalidModuleXcp, InvalidMenuItemXcp {
        boolean bRetVal = false;
        Object obj = getActualMenuObject(menuSpec);
        if (obj == null) {
            throw new InvalidMenuItemXcp("Not a menu/menuItem under this menu.");
        }

        if (obj instanceof CoreMenu) {
            bRetVal = ((CoreMenu) obj).setMenuItemEnableVote(mod, vote);
        } else if (obj instanceof CoreMenuItem) {
            bRetVal = ((CoreMenuItem) obj).setMenuItemEnableVote(mod, vote);
        }

        return (bRetVal);
    }


    /**
     * Sets this modules vote.
     *
     * @param mod     The module making the call. This is just to verify that it is a registered module.
     * @param vote     True for enable, false for disable.
     *
     * @return boolean

     *     The current decision of all module votes.
     *
     * @exception InvalidModuleXcp
     *     thrown if the given module is not one currently registered for decisions.
     */
    protected boolean setMenuItemEnableVote(Module mod, boolean vote) throws InvalidModuleXcp {
        if (_htEnableVotes == null) {
            throw (new InvalidModuleXcp("Not a registerd voting module for this menu."));
        }

        // Only modules already registered may vote. An unregistered module is rejected before its
        // vote is stored.
        if (_htEnableVotes.get(mod) == null) {
            throw (new InvalidModuleXcp("Not a registerd voting module for this menu."));
        }

        _htEnableVotes.put(mod, vote);

        Enumeration en = _htEnableVotes.elements();
        boolean enable = false;

        // Voting is OR-based: the menu is enabled if any registered module votes true. Example:
        // votes {false,true,false} give true.
        while (en.hasMoreElements()) {
            Boolean b = (Boolean) en.nextElement();
            if (b) {
                enable = true;
                break;
            }
        }

        _bEnabledByVotes = enable;
        // The Swing enabled state needs both the item flag and the vote result. This throws
        // NullPointerException if the menu has no Swing container, as with the root.
        _menuCnt.setEnabled(_bOneItemIsEnabled && _bEnabledByVotes);
        return (_bEnabledByVotes);
    }


    /**
     * Returns the Boolean value of the given modules vote if one is registered.
     *
     * @param mod     The module making the call. This is just to verify that it is a registered module.
     * @param menuSpec     The full menuSpec from the top of the menu including the name
     *                         of the this new menuItem
     *
     * @return boolean

     *     Boolean value of the given modules vote
     *
     * @exception InvalidModuleXcp
     *     thrown if the given module is not one currently registered for decisions.
     */
    protected boolean getMenuItemEnableVote(Module mod, String menuSpec) throws InvalidModuleXcp, InvalidMenuItemXcp {
        Object obj = getActualMenuObject(menuSpec);
        if (obj != null) {
            if (obj instanceof CoreMenu) {
                return (((CoreMenu) obj).getMenuItemEnableVote(mod));
            }
            if (obj instanceof CoreMenuItem) {
                return (((CoreMenuItem) obj).getMenuItemEnableVote(mod));
            }
        }

        throw new InvalidMenuItemXcp("Not a menu/menuItem under this menu.");
    }


    /**
     * Returns the Boolean value of the given modules vote if one is registered.
     *
     * @param mod     The module making the call. This is just to verify that it is a registered module.
     *
     * @return boolean

     *     Boolean value of the given modules vote
     *
     * @exception InvalidModuleXcp
     *     thrown if the given module is not one currently registered for decisions.
     */
    protected boolean getMenuItemEnableVote(Module mod) throws InvalidModuleXcp {
        if (_htEnableVotes == null) {
            throw (new InvalidModuleXcp("Not a registerd voting module for this menu."));
        }

        Boolean b = (Boolean) _htEnableVotes.get(mod);
        if (b == null) {
            throw (new InvalidModuleXcp("Not a registerd voting module for this menu."));
        }
        return (b.booleanValue());
    }


    /**
     * Places a module in the registry for votes to enable/disable menu items.
     *
     * @param mod     The module making the call. This is just to verify that it is a registered module.
     * @param menuSpec     The full menuSpec from the top of the menu including the name
     *                         of the this new menuItem.
     * @param initialVote     The first vote to contribute to the decision.
     *
     * @exception InvalidMenuItemXcp
     *     thrown if the menuSpec does not name a menu/menuItem under this menu.
     */
    protected void registerForMenuItemEnableVoting(Module mod, String menuSpec, boolean initialVote)
            throws InvalidMenuItemXcp {
        Object obj = getActualMenuObject(menuSpec);
        if (obj != null) {
            if (obj instanceof CoreMenu) {
                ((CoreMenu) obj).registerForMenuItemEnableVoting(mod, initialVote);
                return;
            }
            if (obj instanceof CoreMenuItem) {
                ((CoreMenuItem) obj).registerForMenuItemEnableVoting(mod, initialVote);
                return;
            }
        }

        throw new InvalidMenuItemXcp("Not a menu/menuItem under this menu.");
    }


    /**
     * Places a module in the registry for votes to enable/disable menu items.
     *
     * @param mod     The module making the call. This is just to verify that it is a registered module.
     * @param initialVote     The first vote to contribute to the decision.
     */
    protected void registerForMenuItemEnableVoting(Module mod, boolean initialVote) {
        if (_htEnableVotes == null) {
            // The vote table is created lazily on first registration. Until then every vote call
            // on this menu throws InvalidModuleXcp.
            _htEnableVotes = new Hashtable<>(5);
        }

        // The module is registered before setMenuItemEnableVote runs, so that call cannot hit the
        // "not registered" exception and the vote is applied right away.
        _htEnableVotes.put(mod, initialVote);
        try {
            setMenuItemEnableVote(mod, initialVote);
        } catch (InvalidModuleXcp xcp) {
            xcp.printStackTrace();  // Should never get this.
        }
    }


    /**
     * Sets menuItem state.
     * Only valid for JCheckBoxMenuItem and JRadioButtonMenuItem objects.
     *
     * @param mod     The module making the call. This is just to determine if it is a registered module.
     * @param menuSpec     The full menuSpec from the top of the menu including the name
     *                         of the this new menuItem.
     * @param bState     The state to set it to.
     *
     * @exception InvalidModuleXcp
     *     thrown if the given module is not one currently registered for decisions.
     * @exception InvalidMenuItemXcp
     *     Thrown if the menuSpec does not start with the same spec as this menu, does
     *     not exists more than one level below this menu.
     */
    public void setMenuItemState(Module mod, String menuSpec, boolean bState)
            throws InvalidModuleXcp, InvalidMenuItemXcp {
        Object obj = getActualMenuObject(menuSpec);
        if (obj != null) {
            if (obj instanceof CoreMenu) {
                throw (new InvalidMenuItemXcp("This is a Menu not a menuItem under this menu."));
            }

            if (obj instanceof CoreMenuItem) {
                Component comp = ((CoreMenuItem) obj).getMenuComponent();
                // Only check-box and radio-button items carry a state. Any other item type throws.
                // mod is not checked here.
                if (comp instanceof JCheckBoxMenuItem) {
                    JCheckBoxMenuItem cbmi = (JCheckBoxMenuItem) comp;
                    cbmi.setState(bState);
                } else if (comp instanceof JRadioButtonMenuItem) {
                    JRadioButtonMenuItem rbmi = (JRadioButtonMenuItem) comp;
                    rbmi.setSelected(bState);
                } else {
                    throw (new InvalidMenuItemXcp("Cannot set the state of this menuItem."));
                }
                return;
            }
        }

        throw new InvalidMenuItemXcp("Not a menu/menuItem under this menu.");
    }


    /**
     * Gets menuItem state.
     * Only valid for JCheckBoxMenuItem and JRadioButtonMenuItem objects.
     *
     * @param mod     The module making the call. This is just to determine if it is a registered module.
     * @param menuSpec     The full menuSpec from the top of the menu including the name
     *                         of the this new menuItem.
     *
     * @return boolean

     *     The state to set it to.
     *
     * @exception InvalidModuleXcp
     *     thrown if the given module is not one currently registered for decisions.
     * @exception InvalidMenuItemXcp
     *     Thrown if the menuSpec does not start with the same spec as this menu, does
     *     not exists more than one level below this menu.
     */
    public boolean getMenuItemState(Module mod, String menuSpec) throws InvalidModuleXcp, InvalidMenuItemXcp {
        Object obj = getActualMenuObject(menuSpec);
        if (obj != null) {
            if (obj instanceof CoreMenu) {
                throw (new InvalidMenuItemXcp("This is a Menu not a menuItem under this menu."));
            }

            if (obj instanceof CoreMenuItem) {
                Component comp = ((CoreMenuItem) obj).getMenuComponent();
                if (comp instanceof JCheckBoxMenuItem) {
                    JCheckBoxMenuItem cbmi = (JCheckBoxMenuItem) comp;
                    return (cbmi.getState());
                } else if (comp instanceof JRadioButtonMenuItem) {
                    JRadioButtonMenuItem rbmi = (JRadioButtonMenuItem) comp;
                    return (rbmi.isSelected());
                }

                throw (new InvalidMenuItemXcp("Cannot check the state of this menuItem."));
            }
        }

        throw new InvalidMenuItemXcp("Not a menu/menuItem under this menu.");
    }


    //============================================================
    // Utility functions:
    //============================================================


    /**
     * Returns the actual menu object from the menuSpec.
     *
     * @param menuSpec     The full menuSpec from the top of the menu including the name
     *                         of the this new menuItem.
     *
     * @return Object

     *     The menu reference CoreMenu or CoreMenuItem
     */
    protected Object getActualMenuObject(String menuSpec) {
        int iPosition;

        String menuSpecArray[] = menuSpecToArray(menuSpec);
        // The root can return itself only through the equality check below, and that check never
        // passes because length must exceed iPosition. So this method returns only descendants or
        // null.
        if (menuSpecArray.length <= 0 || (_menuSpec != null && menuSpecArray.length <= _menuSpec.length)) {
            return null;
        }

        if (_menuSpec != null) {
            for (int i = 0; i < _menuSpec.length; i++) {
                if (!_menuSpec[i].equals(menuSpecArray[i])) {
                    return (null);
                }
            }
        }

        iPosition = 0;
        if (_menuSpec != null) {
            iPosition = _menuSpec.length;
        }

        String menuCommand = menuSpecArray[iPosition];
        // iPosition is always below length at this point, so this branch is never reached.
        // menuCommand has already been read safely above.
        if (iPosition == menuSpecArray.length) {
            return (this);
        }

        Enumeration en = _orderedMenus.elements();

        while (en.hasMoreElements()) {
            Object obj = en.nextElement();
            if ((obj instanceof CoreMenu) && ((CoreMenu) obj).getMenuCommand().equalsIgnoreCase(menuCommand)) {
                // When the spec ends at the child itself, the child menu is returned. An unknown
                // deeper path returns null.
                Object childObj = ((CoreMenu) obj).getActualMenuObject(menuSpec);
                if (childObj == null && iPosition + 1 == menuSpecArray.length) {
                    return ((CoreMenu) obj);
                }
                return (childObj);
            }
            if ((obj instanceof CoreMenuItem) && ((CoreMenuItem) obj).getMenuCommand().equalsIgnoreCase(menuCommand)) {
                return (obj);
            }
        }

        return (null);
    }


    /**
     * Organize the menu Compoents by order.
     *
     * @param menuObj     The CoreMenuItem or CoreMenu object being added.
     * @param order     The order to place it in.
     */
    protected void addInOrder(Object menuObj, int order) {
        int i;
        for (i = 0; i < _orderedMenus.size(); i++) {
            int iOrder = 0;
            Object obj = _orderedMenus.elementAt(i);
            if (obj instanceof CoreMenu) {
                iOrder = ((CoreMenu) obj).getOrder();
            } else if (obj instanceof CoreMenuItem) {
                iOrder = ((CoreMenuItem) obj).getOrder();
            }

            // The new entry goes after every existing entry with an equal or lower order. Equal
            // orders therefore keep insertion order. Example: orders {1,3,3}, adding 3 gives
            // {1,3,3,new}.
            if (order < iOrder) {
                break;
            }
        }

        _orderedMenus.insertElementAt(menuObj, i);
        _menuChanged = true;
    }


    protected String[] _menuSpec = null;
    protected String _menuCommand = "";
    protected int _order = 0;
    /**
     * This list is kept sorted by order through addInOrder. Every add must go through that method
     * so the rebuild shows the menus in order.
     */
    protected Vector _orderedMenus = new Vector();           // Objects of either CoreMenu or CoreMenuItem objects ordered by order.
    protected Container _menuCnt = null;
    protected boolean _menuChanged = false;
    /**
     * Nothing shown here ever clears this flag, so only the votes change this menu's enabled
     * state.
     */
    protected boolean _bOneItemIsEnabled = true;             // If at least one of the contained menuItems is enabled
    protected boolean _bEnabledByVotes = true;               // If not all menu items in this menu are disabled by votes.
    protected CoreMenuContainer _menuContainer = null;
    /**
     * Maps each registered module to its Boolean vote.
     */
    protected Hashtable _htEnableVotes = null;               // Votes to enable or disable.
}
