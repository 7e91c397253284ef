package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

/**
 * Asks the resource manager for the places the user can reach; answered by GetPlacesRepEvt.
 */
public class GetPlacesEvt extends ModuleEvt {
	/**
	 * Carries no server id, only credentials and a reporter.
	 */
	public String _account;
	public String _password;
	public ProgressReporter _progressReporter;

	public GetPlacesEvt() {}

	public GetPlacesEvt(Module owner, String account, String password,
			ProgressReporter progressReporter) {
		super(owner);
		_account = account;
		_password = password;
		_progressReporter = progressReporter;
	}
}
