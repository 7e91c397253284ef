/*
 * Binds a module and a handler object to one public method of that object, found by name, together
 * with execution-type flags. EvtHierarchy keeps these objects in its handler lists. If no public
 * method has the given name, the constructor prints a stack trace and returns, leaving every field
 * at its default of null or 0.
 */
package core.base;

import java.lang.reflect.Method;

public class EvtHandlerInfo implements Cloneable
{
	EvtHandlerInfo(Module module, Object evtHDLRContainer, String evtHDLRMethodName,
		int executionType)
	{
		Method evtHDLRMethod = null;

		try
		{
			Class parameterTypes[] = new Class[1];
			parameterTypes[0] = Class.forName("core.base.BaseEvt");

			// Look up the handler method by name; the last match wins.
			Class objectClass = evtHDLRContainer.getClass();
			Method evtHDLRMethods[] = objectClass.getMethods();

			for(int i = 0; i < evtHDLRMethods.length; i++)
			{
				// Only the name is compared, not the parameter types, and getMethods returns
				// methods in no fixed order, so among overloads the chosen one is not fixed.
				if(evtHDLRMethodName.equals(evtHDLRMethods[i].getName()))
					evtHDLRMethod = evtHDLRMethods[i];
			}
		}
		catch(Exception xcp)
		{
			xcp.printStackTrace();
		}

		if(evtHDLRMethod == null)
		{
			(new Exception("Couldn't obtain method " + evtHDLRMethodName +
				" from object " + evtHDLRContainer)).printStackTrace();
			return;
		}

		_module = module;
		_eventHandlerContainer = evtHDLRContainer;
		_eventHandlerMethod = evtHDLRMethod;
		// Fill in default flags where none of a group is set.
		if((executionType & 0x1c) == 0)
			executionType |= 4;
		if((executionType & 3) == 0)
			executionType |= 1;
		_executionType = executionType;
	}

	/**
	 * Shallow copy: the module, the container and the Method are shared with the original.
	 */
	public Object clone()
	{
		try
		{
			return(super.clone());
		}
		catch(CloneNotSupportedException e)
		{
			System.out.println(e);
			System.out.print("EvtHandlerInfo.super.clone() failed.");
			System.out.println("Returning null.");
			return(null);
		}
	}

	protected Module getModule()
	{
		return(_module);
	}

	protected Object getEvtHandlerContainer()
	{
		return(_eventHandlerContainer);
	}

	protected Method getEvtHandlerMethod()
	{
		return(_eventHandlerMethod);
	}

	protected int getExecutionType()
	{
		return(_executionType);
	}

	private Object _eventHandlerContainer = null;
	private Method _eventHandlerMethod = null;
	private int _executionType = 0;
	private Module _module = null;
}
