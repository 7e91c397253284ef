package nlk.event.placeManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.cmapSrvLoc.ServerInfo;

/**
 * Raised when the information of a server of the service type _serviceType has changed.
 */
public class ServerChangedEvt extends ModuleEvt {
	public String _serviceType;
	public String _filter;
	/**
	 * Both infos start null; the class does not require them to differ.
	 */
	public ServerInfo _oldServerInfo;
	public ServerInfo _newServerInfo;

	public ServerChangedEvt() {}

	public ServerChangedEvt(Module owner) {
		super(owner);
	}
}
