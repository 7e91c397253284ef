/*
 * A thread that stores one event; run is empty, so starting it does no work.
 */
package core.base;

public class EvtDistributor extends Thread
{
	BaseEvt	_originalEvt;

	public EvtDistributor(BaseEvt originalEvt)
	{
		_originalEvt = originalEvt;
	}

	public void run()
	{
	}
}
