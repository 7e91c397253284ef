package core.base;

import java.lang.reflect.Method;

/**
 * A registered poll handler: the module, the object holding the method, and the method.
 */
public interface PollInfo {

	Module getModule();

	Object getPollHandlerContainer();

	/**
	 * Invoked on the object from getPollHandlerContainer.
	 */
	Method getPollHandlerMethod();
}
