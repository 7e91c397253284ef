package core.base;

import core.event.ModuleEvt;

/**
 * AsyncEDO implements EDO with an empty event distribution algorithm.
 */
public class AsyncEDO implements EDO
{

	/**
	 * This method is called each time the EventDisp
	 * needs to distribute an Event. It does nothing.
	 * @param event Evt to be distributed
	 */
	public void distributeEvt(ModuleEvt event)
	{
	}
    
}
