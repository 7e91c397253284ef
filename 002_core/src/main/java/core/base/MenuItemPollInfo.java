package core.base;

import java.lang.reflect.Method;

/**
 * MenuItemPollInfo is a class that holds menu item information.
 */
public class MenuItemPollInfo implements PollInfo {

	/**
	 * Constructs the information necessary for Menu Polling by the specified module.
	 */
	MenuItemPollInfo(
		Module module,
		Object evtHDLRContainer,
		String evtHDLRMethodName)
		throws ClassNotFoundException, NoSuchMethodException {
            
        _module = module;
        _eventHandlerContainer = evtHDLRContainer;
        

		Method evtHDLRMethod = null;
		Class[] parameterTypes = new Class[2];
		// The handler must be public and take exactly (CoreWnd, String), found by exact parameter
		// types.
		parameterTypes[0] = Class.forName("core.base.CoreWnd");
		parameterTypes[1] = Class.forName("java.lang.String");
		// The method is looked up on the module's class, not on evtHDLRContainer; a missing one
		// throws NoSuchMethodException.
		Class objectClass = module.getClass();
		evtHDLRMethod = objectClass.getMethod(evtHDLRMethodName, parameterTypes);
		_eventHandlerMethod = evtHDLRMethod;        
	}

	/**
	 * returns the module associated to this menu item poll info.
	 */
	public Module getModule() {
		return _module;
	}

	/**
	 * returns the event handler container.
	 */
	public Object getPollHandlerContainer() { 
		return _eventHandlerContainer;
	}

	/**
	 * returns the event handler method.
	 */
	public Method getPollHandlerMethod() {
		return _eventHandlerMethod;
	}

	/*******************************************************************************************

    Member Variables

    *******************************************************************************************/

	private Object _eventHandlerContainer = null;

	private Method _eventHandlerMethod = null;

	private Module _module = null; //the module associated to this menu poll info
}
