package core.base;

import core.event.ModuleEvt;

/**
 * SyncEDO implements EDO with an empty event distribution algorithm, like AsyncEDO.
 */
public class SyncEDO implements EDO
{
	public SyncEDO()
	{
	}

	/**
	 * The event is dropped.
	 */
	public void distributeEvt(ModuleEvt event)
	{
	}
}
