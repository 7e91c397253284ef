/*
 * Declares the services the framework offers modules: application, window and popup menus and
 * items, window, view and popup types and instances, event registration and posting, data
 * structure types, instances and locking, settings, string lookup, bug reports and termination.
 * Event handlers are named by a container object plus a method name, with an int execution type.
 * Every registerFor method takes the owning Module first, while the type registrations
 * (registerWndType, registerViewType, registerPopupType, registerDSType) take none. Handler scope
 * narrows from window or view type to a single CoreWnd or CoreView through overloads.
 */
package core.base;

import core.event.DataStructEvt;
import core.event.DataStructModifiedEvt;
import core.event.MenuItemEvt;
import core.event.ModuleEvt;
import core.event.PopupEvt;
import core.event.ViewEvt;
import core.event.WndEvt;
import core.exception.DSCreationXcp;
import core.exception.DSLockFailedXcp;
import core.exception.DSNotWLockedByModuleXcp;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidDSEvtXcp;
import core.exception.InvalidDSHandleXcp;
import core.exception.InvalidDSLockModeXcp;
import core.exception.InvalidDSOwnerXcp;
import core.exception.InvalidDSTypeXcp;
import core.exception.InvalidEvtHandlerXcp;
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
import core.exception.PrelimCleanupFailedXcp;
import core.exception.WndCreationXcp;

import edu.cyverix.utils.AppSettings;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The framework as the modules see it: menus, windows, popups, events, data structures,
 * settings and bug reports. CoreImp is its implementation.
 */
public interface Core
{
	/**
	 * A menu is described by a spec string and a MenuParams, an item by a spec string and a
	 * MenuItemParams; the application variants belong to no window type.
	 */
	void addApplicationMenu(Module module, String menuSpec, MenuParams menuParams) throws InvalidMenuXcp, InvalidMenuParamXcp, InvalidViewTypeXcp, InvalidWndTypeXcp;

	void addApplicationMenuItem(Module module, String menuItemSpec, MenuItemParams menuItemParams) throws InvalidMenuItemXcp, InvalidMenuItemParamXcp, InvalidViewTypeXcp, InvalidWndTypeXcp;

	/**
	 * The window variants are keyed by a window type string; per type, WndTypeInfo keeps these
	 * specs and rejects a null MenuParams or MenuItemParams.
	 */
	void addWndMenu(Module module, String wndType, String menuSpec, MenuParams menuParams) throws InvalidMenuXcp, InvalidMenuParamXcp, InvalidViewTypeXcp, InvalidWndTypeXcp;

	void addWndMenuItem(Module module, String wndType, String menuItemSpec, MenuItemParams menuItemParams) throws InvalidMenuItemXcp, InvalidMenuItemParamXcp, InvalidViewTypeXcp, InvalidWndTypeXcp;

	/**
	 * Popup types reuse the window-type registry shape, since PopupTypeInfo extends WndTypeInfo.
	 */
	void addPopupMenu(Module module, String popupType, String menuSpec, MenuParams menuParams) throws InvalidMenuXcp, InvalidMenuParamXcp, InvalidViewTypeXcp, InvalidWndTypeXcp;

	void addPopupMenuItem(Module module, String popupType, String menuItemSpec, MenuItemParams menuItemParams) throws InvalidMenuItemXcp, InvalidMenuItemParamXcp, InvalidViewTypeXcp, InvalidWndTypeXcp;

	/**
	 * Unlike registerWndType, this declares no checked exception and takes no class name.
	 */
	void registerPopupType(String popupType);

	/**
	 * WndClosePollInfo looks the named method up as a public method with one CoreWnd parameter, so
	 * a handler with any other signature fails there with NoSuchMethodException.
	 */
	void registerForWindowClosePolling(Module module, String wndType, Object pollHDLRContainer, String pollHDLRMethodName) throws InvalidWndTypeXcp;

	/**
	 * initialVote is the module's starting vote; RegisteredVoterInfo keeps module, spec and vote
	 * together for a window or popup type.
	 */
	void registerForApplicationMenuItemEnableVoting(Module module, String menuSpec, boolean initialVote) throws InvalidMenuItemXcp;

	void registerForWndMenuItemEnableVoting(Module module, String wndType, String menuSpec, boolean initialVote) throws InvalidWndTypeXcp;

	void registerForPopupMenuItemEnableVoting(Module module, String popupType, String menuSpec, boolean initialVote) throws InvalidWndTypeXcp;

	void printStackTrace(Throwable xcp);

	void registerForWndMenuItemEvt(Module module, String wndType, String menuSpec, MenuItemEvt menuItemEvt, Object evtHDLRContainer, String evtHDLRMethodName, int executionType) throws InvalidMenuItemXcp, InvalidWndTypeXcp;

	/**
	 * Three overloads narrow the scope: every window of a type, one window's views of a type, or
	 * one view of one window.
	 */
	void registerForViewEvt(Module module, String wndType, String viewType, ViewEvt viewEvt, Object evtHDLRContainer, String evtHDLRMethodName, int executionType) throws InvalidViewTypeXcp, InvalidWndTypeXcp;

	void registerForViewEvt(Module module, CoreWnd coreWnd, String viewType, ViewEvt viewEvt, Object evtHDLRContainer, String evtHDLRMethodName, int executionType) throws InvalidViewTypeXcp, InvalidWndTypeXcp, InvalidWndXcp;

	/**
	 * WndInstInfo.getViewInstInfo gives null for a null view or a view whose parent window is not
	 * this window, which is the case this overload must reject.
	 */
	void registerForViewEvt(Module module, CoreWnd coreWnd, CoreView coreView, ViewEvt viewEvt, Object evtHDLRContainer, String evtHDLRMethodName, int executionType) throws InvalidViewXcp, InvalidWndTypeXcp, InvalidWndXcp;

	String[] getWndTypes();

	void registerForWndEvt(Module module, String wndType, WndEvt wndEvt, Object evtHDLRContainer, String evtHDLRMethodName, int executionType) throws InvalidWndTypeXcp;

	void registerForWndEvt(Module module, CoreWnd coreWnd, WndEvt wndEvt, Object evtHDLRContainer, String evtHDLRMethodName, int executionType) throws InvalidWndXcp;

	/**
	 * The class is named by string, so a name that does not resolve surfaces as
	 * ClassNotFoundException.
	 */
	void registerWndType(String wndType, String className) throws InvalidWndTypeXcp, ClassNotFoundException;

	/**
	 * A raw Enumeration: callers cast each element themselves.
	 */
	Enumeration getAllWndInstances(String wndType) throws InvalidWndTypeXcp;

	CoreWnd createWnd(String wndType) throws InvalidWndTypeXcp, WndCreationXcp;

	/**
	 * The one-argument createWnd has no showWnd flag; this overload lets the caller choose whether
	 * the new window is shown.
	 */
	CoreWnd createWnd(String wndType, boolean showWnd) throws InvalidWndTypeXcp, WndCreationXcp;

	boolean destroyWnd(CoreWnd coreWnd) throws InvalidParameterXcp, InvalidWndXcp;

	void registerForPopupEvt(Module module, String popupType, PopupEvt popupEvt, Object evtHDLRContainer, String evtHDLRMethodName, int executionType) throws InvalidWndTypeXcp;

	/**
	 * One overload returns the CorePopup for the component; the other places it at x, y and
	 * returns nothing.
	 */
	CorePopup createPopup(CoreWnd wnd, CoreView view, String popupType, Component comp);

	void createPopup(CoreWnd wnd, CoreView view, String popupType, Component comp, int x, int y);

	/**
	 * A PopupChooser picks the popup type from the window, view and component, so one component
	 * can show different popups.
	 */
	void registerComponentForPopup(CoreWnd wnd, CoreView view, Component comp, PopupChooser pc);

	/**
	 * View types are registered under a window type; WndInstInfo.addViewType answers 1 for a type
	 * it already has and 0 after adding one.
	 */
	void registerViewType(String wndType, String viewType) throws InvalidWndTypeXcp, InvalidViewTypeXcp;

	void registerForApplicationMenuItemEvt(Module module, String menuSpec, MenuItemEvt menuItemEvt, Object evtHDLRContainer, String evtHDLRMethodName, int executionType) throws InvalidMenuItemXcp, InvalidWndTypeXcp, InvalidWndXcp;

	void setAppSettings(AppSettings appSettings);

	AppSettings getAppSettings();

	/**
	 * Unregistering names the same container and method name used to register; a pair that was
	 * never registered maps to InvalidEvtHandlerXcp.
	 */
	void unregisterForWndMenuItemEvt(Module module, String wndType, String menuSpec, MenuItemEvt menuItemEvt, Object evtHDLRContainer, String evtHDLRMethodName) throws InvalidEvtHandlerXcp, InvalidMenuItemXcp, InvalidMenuItemEvtXcp, InvalidModuleXcp, InvalidWndTypeXcp;

	/**
	 * Unlike the menu item unregistrations, the view, window, data structure and module event
	 * unregistrations take no Module.
	 */
	void unregisterForViewEvt(String wndType, String viewType, ViewEvt viewEvt, Object evtHDLRContainer, String evtHDLRMethodName) throws InvalidEvtHandlerXcp, InvalidViewEvtXcp, InvalidViewTypeXcp, InvalidWndTypeXcp;

	void unregisterForViewEvt(CoreWnd coreWnd, String viewType, ViewEvt viewEvt, Object evtHDLRContainer, String evtHDLRMethodName) throws InvalidEvtHandlerXcp, InvalidViewEvtXcp, InvalidViewTypeXcp, InvalidWndXcp;

	void unregisterForViewEvt(CoreWnd coreWnd, CoreView coreView, ViewEvt viewEvt, Object evtHDLRContainer, String evtHDLRMethodName) throws InvalidEvtHandlerXcp, InvalidViewEvtXcp, InvalidViewXcp, InvalidWndXcp;

	void unregisterForWndEvt(String wndType, WndEvt wndEvt, Object evtHDLRContainer, String evtHDLRMethodName) throws InvalidWndEvtXcp, InvalidWndTypeXcp, InvalidEvtHandlerXcp;

	void unregisterForWndEvt(CoreWnd coreWnd, WndEvt wndEvt, Object evtHDLRContainer, String evtHDLRMethodName) throws InvalidWndEvtXcp, InvalidWndXcp, InvalidEvtHandlerXcp;

	void unregisterForApplicationMenuItemEvt(Module module, String menuSpec, MenuItemEvt menuItemEvt, Object evtHDLRContainer, String evtHDLRMethodName) throws InvalidEvtHandlerXcp, InvalidMenuItemXcp, InvalidMenuItemEvtXcp, InvalidModuleXcp, InvalidWndTypeXcp, InvalidWndXcp;

	void unregisterForDataStructEvt(String dsType, DataStructEvt dataStructEvt, Object evtHDLRContainer, String evtHDLRMethodName) throws InvalidDSTypeXcp, InvalidDSEvtXcp, InvalidEvtHandlerXcp;

	void removeApplicationMenu(Module module, String menuSpec) throws InvalidMenuXcp, InvalidModuleXcp;

	void removeApplicationMenuItem(Module module, String menuItemSpec) throws InvalidMenuItemXcp, InvalidModuleXcp;

	/**
	 * For window types, WndTypeInfo.removeMenuInfo throws InvalidMenuXcp for a spec never added,
	 * so removing the same spec twice fails.
	 */
	void removeWndMenu(Module module, String wndType, String menuSpec) throws InvalidMenuXcp, InvalidModuleXcp, InvalidViewTypeXcp, InvalidWndTypeXcp;

	void removeWndMenuItem(Module module, String wndType, String menuItemSpec) throws InvalidMenuItemXcp, InvalidModuleXcp, InvalidViewTypeXcp, InvalidWndTypeXcp;

	/**
	 * Like registerWndType, the data structure type is bound to a class name string.
	 */
	void registerDSType(String dsType, String className) throws InvalidDSTypeXcp;

	/**
	 * Class loading and instantiation failures reach the caller as ClassNotFoundException,
	 * IllegalAccessException or InstantiationException, besides DSCreationXcp.
	 */
	CoreDSHandle createDS(String dsType) throws ClassNotFoundException, DSCreationXcp, IllegalAccessException, InstantiationException, InvalidDSTypeXcp;

	/**
	 * Registers an object the caller already built, rather than creating one from the registered
	 * class.
	 */
	CoreDSHandle addDSInstance(String dsType, Object dsObj) throws InvalidDSTypeXcp;

	Enumeration getDSHandles(String dsType) throws InvalidDSTypeXcp;

	/**
	 * Destroying requires the module to hold the structure's write lock, or
	 * DSNotWLockedByModuleXcp is declared.
	 */
	void destroyDS(Module module, CoreDSHandle coreDSHandle) throws InvalidDSHandleXcp, DSNotWLockedByModuleXcp;

	/**
	 * mode and timeout are plain ints; a mode outside the accepted set gives InvalidDSLockModeXcp,
	 * a lock not obtained gives DSLockFailedXcp.
	 */
	Object lockDS(CoreDSHandle coreDSHandle, Module module, int mode, int timeout) throws DSLockFailedXcp, InvalidDSHandleXcp, InvalidDSLockModeXcp;

	/**
	 * Unlocking passes back the handle, the object lockDS returned and the module, with an
	 * optional modification event; a module other than the owner maps to InvalidDSOwnerXcp.
	 */
	void unlockDS(CoreDSHandle coreDSHandle, Object dsObj, Module module, DataStructModifiedEvt dsModifiedEvt) throws InvalidDSHandleXcp, InvalidDSOwnerXcp;

	void registerForDataStructEvt(Module module, String dsType, DataStructEvt dsEvt, Object evtHDLRContainer, String evtHDLRMethodName, int executionType) throws InvalidDSTypeXcp;

	String[] getModuleList();

	Module getModule(String moduleName) throws InvalidModuleNameXcp;

	/**
	 * The registerForAll family subscribes one handler to a whole event family at once;
	 * InvalidParameterXcp is their only declared failure.
	 */
	void registerForAllBaseEvts(Module module, Object evtHDLRContainer, String evtHDLRMethodName, int executionType) throws InvalidParameterXcp;

	void registerForAllCoreEvts(Module module, Object evtHDLRContainer, String evtHDLRMethodName, int executionType) throws InvalidParameterXcp;

	void registerForAllDSEvts(Module module, Object evtHDLRContainer, String evtHDLRMethodName, int executionType) throws InvalidParameterXcp;

	void registerForAllMenuItemEvts(Module module, Object evtHDLRContainer, String evtHDLRMethodName, int executionType) throws InvalidParameterXcp;

	void registerForAllModuleEvts(Module module, Object evtHDLRContainer, String evtHDLRMethodName, int executionType) throws InvalidParameterXcp;

	void registerForAllViewEvts(Module module, Object evtHDLRContainer, String evtHDLRMethodName, int executionType) throws InvalidParameterXcp;

	void registerForAllWndEvts(Module module, Object evtHDLRContainer, String evtHDLRMethodName, int executionType) throws InvalidParameterXcp;

	void registerForAllPopupEvts(Module module, Object evtHDLRContainer, String evtHDLRMethodName, int executionType) throws InvalidParameterXcp;

	/**
	 * Interceptors are a separate registration from ordinary handlers;
	 * postModuleEvtBypassInterceptors posts without passing through them.
	 */
	void registerInterceptorForModuleEvt(Module module, ModuleEvt moduleEvt, Object evtHDLRContainer, String evtHDLRMethodName, int executionType);

	void registerForModuleEvt(Module module, ModuleEvt moduleEvt, Object evtHDLRContainer, String evtHDLRMethodName, int executionType);

	void registerForPopupMenuItemEvt(Module module, String popupType, String menuSpec, MenuItemEvt menuItemEvt, Object evtHDLRContainer, String evtHDLRMethodName, int executionType) throws InvalidMenuItemXcp, InvalidWndTypeXcp;

	void unregisterForModuleEvt(ModuleEvt moduleEvt, Object evtHDLRContainer,String evtHDLRMethodName) throws InvalidEvtHandlerXcp, InvalidModuleEvtXcp;

	/**
	 * Each module's okToTerminate is consulted, and one false keeps the program running;
	 * PrelimCleanupFailedXcp covers the preliminary cleanup step.
	 */
	boolean terminate() throws PrelimCleanupFailedXcp;

	void postModuleEvt(ModuleEvt moduleEvt) throws EvtHandlersFailedXcp, InvalidParameterXcp;

	void postModuleEvtBypassInterceptors(ModuleEvt moduleEvt) throws EvtHandlersFailedXcp, InvalidParameterXcp;

	/**
	 * Delivers to one recipient module instead of every registered handler.
	 */
	void postModuleEvtToModule(Module recipientModule, ModuleEvt moduleEvt) throws EvtHandlersFailedXcp, InvalidParameterXcp;

	void postDataStructEvt(DataStructEvt dsEvt);

	void postWndMenuItemEvt(CoreWnd coreWnd, String menuSpec, MenuItemEvt menuItemEvt) throws InvalidWndXcp;

	void postPopupMenuItemEvt(CorePopup corePopup, String menuSpec, MenuItemEvt menuItemEvt) throws InvalidWndXcp;

	void postViewEvt(CoreWnd coreWnd, CoreView coreView, ViewEvt viewEvt);

	void postWndEvt(CoreWnd coreWnd, WndEvt wndEvt);

	void postPopupEvt(CorePopup corePopup, PopupEvt popupEvt);

	/**
	 * Module phases declare throws Exception, so failures from module setup are collected in this
	 * Vector for the caller.
	 */
	Vector getModuleInitXcps();

	/**
	 * The first overload spells out mail headers and the dialog title; the module overloads supply
	 * a Module, and the shortest one omits allowContinue.
	 */
	void reportBug(String emailHeaderFrom, String emailHeaderTo, String emailHeaderSubject, String programmerMessage, String windowTitle, Exception exception, boolean allowContinue);

	void reportBug(Module module, String programmerMessage, Exception exception, boolean allowContinue);

	void reportBug(Module module, String programmerMessage, Exception exception);

	/**
	 * Three lookups differ on a missing key: getStringDefault takes a fallback, and only
	 * getStringExact declares KeyNotFoundXcp.
	 */
	String getString(Module m, String key) throws InvalidParameterXcp;

	String getStringDefault(Module m, String key, String dflt) throws InvalidParameterXcp;

	String getStringExact(Module m, String key) throws InvalidParameterXcp, KeyNotFoundXcp;

	EventDisp getEventDisp();

}
