/*
 * A node in a singly linked chain of named events, each node holding an ordered list of handlers.
 * Ordinary handlers are appended to the list, while interceptors are inserted at the front, so the
 * most recently added interceptor comes first. Changes to the list are synchronized on the node,
 * but getEvtHandlerList returns the live Vector itself.
 */
package core.base;

import core.exception.InvalidEvtHandlerXcp;

import java.util.Vector;

public class EvtHierarchy
{
	protected EvtHierarchy(String eventName)
	{
		_eventName = eventName;
	}

	protected void setNext(EvtHierarchy next)
	{
		_next = next;
	}

	protected EvtHierarchy getNext()
	{
		return _next;
	}

	protected String getEvtName()
	{
		return(_eventName);
	}

	protected Vector<EvtHandlerInfo> getEvtHandlerList()
	{
		return(_evtHandlerList);
	}

	protected synchronized void addEvtHandlerInfo(EvtHandlerInfo evtHandlerInfo)
	{
		_evtHandlerList.addElement(evtHandlerInfo);
	}

	protected synchronized void addInterceptorInfo(EvtInterceptorInfo evtInterceptorInfo)
	{
		_evtHandlerList.insertElementAt(evtInterceptorInfo, 0);
	}

	protected synchronized void removeEvtHandlerInfo(int index)
	{
		// Out-of-range indexes are ignored without error.
		if(index >= 0 && index < _evtHandlerList.size())
			_evtHandlerList.removeElementAt(index);
	}

	protected synchronized void removeEvtHandlerInfo(Object evtHandlerContainer,
		String evtHandlerMethodName) throws InvalidEvtHandlerXcp
	{
		EvtHandlerInfo evi;
		for(int i=0; i<_evtHandlerList.size(); i++)
		{
			evi = (EvtHandlerInfo)_evtHandlerList.elementAt(i);
			// The container is compared by identity and the method by name only, so the first
			// match in list order is removed, whether it is an interceptor or a plain handler.
			if(evtHandlerContainer == evi.getEvtHandlerContainer() &&
				evtHandlerMethodName.equals(evi.getEvtHandlerMethod().getName()))
			{
				removeEvtHandlerInfo(i);
				return;
			}
		}
		throw(new InvalidEvtHandlerXcp("Can't remove event handler " +
			evtHandlerMethodName + " because either it didn't exist or" +
			" the module params didn't match."));
	}

	private String _eventName;
	private EvtHierarchy _next = null;
	private Vector<EvtHandlerInfo> _evtHandlerList = new Vector<EvtHandlerInfo>();
};
