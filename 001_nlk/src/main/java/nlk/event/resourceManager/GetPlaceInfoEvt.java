package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.cmapSrvLoc.ServerInfo;

/**
 * Asks the resource manager for the place info of a server; answered by GetPlaceInfoRepEvt.
 */
public class GetPlaceInfoEvt extends ModuleEvt {
	/**
	 * The server is given as a ServerInfo, not as an ObjectId as in most requests here.
	 */
	public ServerInfo _serverInfo;
	public String _account;
	public String _password;
	public ProgressReporter _progressReporter;

	public GetPlaceInfoEvt() {}

	public GetPlaceInfoEvt(Module owner, ServerInfo serverInfo, String account, String password,
			ProgressReporter progressReporter) {
		super(owner);
		_serverInfo = serverInfo;
		_account = account;
		_password = password;
		_progressReporter = progressReporter;
	}
}
