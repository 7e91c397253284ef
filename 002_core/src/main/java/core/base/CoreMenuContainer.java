package core.base;

import core.event.MenuItemEvt;
import core.exception.InvalidMenuItemParamXcp;
import core.exception.InvalidMenuItemXcp;
import core.exception.InvalidMenuParamXcp;
import core.exception.InvalidMenuXcp;
import core.exception.InvalidModuleXcp;

/**
 * The CoreMenuContainer super class to control everything to do with the Menu and Popup Menu.
 *
 */
public abstract class CoreMenuContainer {

    public CoreMenuContainer(Core core) {
        _core = core;
        // The root CoreMenu has no spec and no Swing component. All menu paths start below it, and
        // it keeps a back-reference to this container.
        _menuBarObjects = new CoreMenu(this);
    }


    /**
     * The default identifier of the container type. Override.
     *
     * @return String

     *     The default identifier of the container.
     */
    public String getContainerType() {
        // Subclasses return their own type identifier.
        return ("CoreMenuContainer");
    }


    /**
     * Event for the handling of menu item events.
     * Place code for each processing of the menuEvent in here.
     *
     * @param menuSpec     The full menuSpec from the top of the menu including the name of this
     *                         new menu.
     * @param me     The menu event identifier.
     */
    public void postMenuItemEvt(String menuSpec, MenuItemEvt me) {
    }


    /**
     * Returns if the enabling of a menu item is appropriate.
     * Place code for each processing of the menuEvent in here.
     *
     * @param menuSpec     The full menuSpec from the top of the menu including
     *                         the name of this new menu.
     *
     * @return boolean

     *     If the enabling of a menu item is appropriate.
     */
    public boolean okToEnableMenuItem(String menuSpec) {
        // The default allows enabling every item. Subclasses may add rules.
        return (true);
    }


    /**
     * Places a module in the registry for votes to enable/disable menu items.
     * Register means to request to vote.
     *
     * @param mod     The module making the call. This is just to verify that it is a registered module.
     * @param initialVote     The first vote to contribute to the decision.
     *
     * @exception InvalidMenuItemXcp
     *     thrown if the menuSpec does not name a menu/menuItem in this container.
     */
    protected void registerForMenuItemEnableVoting(Module mod, String menuSpec, boolean initialVote)
            throws InvalidMenuItemXcp {
        // The whole path is resolved from the root. A spec that names no menu or item throws
        // InvalidMenuItemXcp.
        _menuBarObjects.registerForMenuItemEnableVoting(mod, menuSpec, initialVote);
    }


    /**
     * Place a vote by a Module to enable a menu Item.
     *
     * @param mod     The module making the call. This is just to verify that it is a registered module.
     * @param vote     Signifies if the current vote is to enable or disable the menuItem.
     *
     * @return boolean

     *     The current decision of all module votes.
     */
    public boolean setMenuItemEnableVote(Module mod, String menuSpec, boolean vote)
            throws InvalidModuleXcp, InvalidMenuItemXcp {
        // The return value is the OR of all registered votes on the target, not just this module's
        // vote.
        return (_menuBarObjects.setMenuItemEnableVote(mod, menuSpec, vote));
    }


    /**
     * Returns the Boolean value of the given modules vote if one is registered.
     *
     * @param mod     The module making the call. This is just to verify that it is a registered module.
     *
     * @return boolean

     *     Boolean value of the given modules vote
     */
    public boolean getMenuItemEnableVote(Module mod, String menuSpec) throws InvalidModuleXcp, InvalidMenuItemXcp {
        return (_menuBarObjects.getMenuItemEnableVote(mod, menuSpec));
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
        _menuBarObjects.setMenuItemState(mod, menuSpec, bState);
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
        return (_menuBarObjects.getMenuItemState(mod, menuSpec));
    }


    //=========================================
    // Internal calls to control the menu.
    //=========================================


    /**
     * Adds a menu.
     * Will add a menu under several sub menu if the full path is specified.
     *
     * @param menuSpec     The full menuSpec from the top of the menu including the name of this
     *                         new menu.
     * @param menuParams     The attributes of the CoreMenu being created.
     *
     * @exception InvalidMenuXcp
     *     Thrown if everything except the actual menu name in the menuSpec already exists.
     */
    protected void addMenu(String menuSpec, MenuParams menuParams) throws InvalidMenuXcp, InvalidMenuParamXcp {
        // The tree is changed first and only then is the host told to refresh. If the change
        // throws, no update is made.
        _menuBarObjects.addMenu(menuSpec, menuParams);
        updateMenuContainer();
    }


    /**
     * Removes a menu under this menu.
     *
     * @param menuSpec     The full menuSpec from the top of the menu including the name of this
     *                         new menu.
     *
     * @exception InvalidMenuXcp
     *     Thrown if the menuSpec does not start with the same spec as this menu,
     *     or does not exists more than one level below this menu.
     */
    protected void removeMenu(String menuSpec) throws InvalidMenuXcp {
        // If removal throws, updateMenuContainer is skipped and the host is not refreshed.
        _menuBarObjects.removeMenu(menuSpec);
        updateMenuContainer();
    }


    /**
     * Adds a menu item.
     * Will add a menu under several sub menu if the full path is specified.
     *
     * @param menuSpec     The full menuSpec from the top of the menu including
     *                         the name of this new menuItem.
     * @param menuItemParams Describe this menu item.
     *
     * @exception InvalidMenuItemXcp
     *     Thrown if the menuSpec does not start with the same spec as this menu, does
     *     not exists more than one level below this menu.
     */
    protected void addMenuItem(String menuSpec, MenuItemParams menuItemParams)
            throws InvalidMenuItemXcp, InvalidMenuItemParamXcp {
        // Adding an item whose name already exists at that level is silently a no-op, but the host
        // is still asked to update.
        _menuBarObjects.addMenuItem(menuSpec, menuItemParams);
        updateMenuContainer();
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
        _menuBarObjects.removeMenuItem(menuSpec);
        updateMenuContainer();
    }


    /**
     * The Container for which this manages the Menu needs to update it's menu.
     * Do nothing for Pop Up Menus.
     */
    protected void updateMenuContainer() {
    }


    //=========================================
    // Globals
    //=========================================
    protected Core _core;
    /**
     * The root of the tree that every path spec is resolved against. It is created once in the
     * constructor and is not replaced.
     */
    protected CoreMenu _menuBarObjects;
}
