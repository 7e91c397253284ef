/*
 * Carries the same data as EvtHandlerInfo; its type alone marks it, and
 * EvtHierarchy.addInterceptorInfo puts it at the front of the handler list.
 */
package core.base;

public class EvtInterceptorInfo extends core.base.EvtHandlerInfo
{
	EvtInterceptorInfo(Module module, Object evtHDLRContainer, String evtHDLRMethodName,
						int executionType)
	{
		super(module, evtHDLRContainer, evtHDLRMethodName, executionType);
	}
}
