package core.base;

import core.event.ModuleEvt;

/**
 * Event distribution object: distributes one module event.
 */
public interface EDO
{
	/**
	 * SyncEDO's version ignores the event.
	 */
	void distributeEvt(ModuleEvt event);
}
