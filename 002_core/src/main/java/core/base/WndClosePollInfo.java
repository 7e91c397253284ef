package core.base;

import java.lang.reflect.Method;

/**
 * A window-close poll handler: a public method of the container taking the CoreWnd and
 * returning boolean (false vetoes the close).
 */
public class WndClosePollInfo implements PollInfo {

	/**
	 * Package-private. A null container throws NullPointerException.
	 */
	WndClosePollInfo(Module module, Object pollHDLRContainer, String pollHDLRMethodName)
		throws NoSuchMethodException {
		_module = module;
		_pollHandlerContainer = pollHDLRContainer;
		// getMethod finds only public methods, including inherited ones, whose parameter is
		// exactly CoreWnd. A missing method fails here, at registration, not at poll time.
		_pollHandlerMethod = pollHDLRContainer.getClass().getMethod(pollHDLRMethodName, CoreWnd.class);
	}

	public Module getModule() {
		return _module;
	}

	public Object getPollHandlerContainer() {
		return _pollHandlerContainer;
	}

	public Method getPollHandlerMethod() {
		return _pollHandlerMethod;
	}

	private Module _module;
	private Object _pollHandlerContainer;
	private Method _pollHandlerMethod;
}
