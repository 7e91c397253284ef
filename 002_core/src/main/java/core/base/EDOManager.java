/*
 * Creates an async or sync EDO for an event and stores it in a table keyed by that event,
 * replacing any earlier entry. Lookup returns null and removal is empty, so stored EDOs are never
 * handed back.
 */
package core.base;

import core.event.ModuleEvt;

import java.util.Hashtable;

public class EDOManager
{
	public EDOManager()
	{
	}

	public synchronized AsyncEDO createAsyncEDOForEvt(ModuleEvt event)
	{
		AsyncEDO edo = new AsyncEDO();
		_edoHashtable.put(event, edo);
		return(edo);
	}

	public synchronized SyncEDO createSyncEDOForEvt(ModuleEvt event)
	{
		SyncEDO edo = new SyncEDO();
		_edoHashtable.put(event, edo);
		return(edo);
	}

	// Always returns null.
	public synchronized EDO getEDOForEvt(ModuleEvt event)
	{
		return((EDO)null);
	}

	// Does nothing.
	public synchronized void removeEDOForEvt(ModuleEvt event)
	{
	}

	private Hashtable _edoHashtable = new Hashtable(5);
}
