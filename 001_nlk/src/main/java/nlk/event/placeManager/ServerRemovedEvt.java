package nlk.event.placeManager;

import core.event.ModuleEvt;
import nlk.cmapSrvLoc.ServerInfo;

/**
 * Raised when the place manager drops a server of the service type _serviceType.
 */
public class ServerRemovedEvt extends ModuleEvt {
	public String _serviceType;
	public String _filter;
	/**
	 * Null until set; names the server that was dropped.
	 */
	public ServerInfo _serverInfo;

	public ServerRemovedEvt() {}
}
