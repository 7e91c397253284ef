package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;

/**
 * Asks the resource manager for a user of a server directory; answered by GetPrincipalRepEvt.
 */
public class GetPrincipalEvt extends ModuleEvt {
	public ObjectId _serverId;
	public String _name;
	public String _account;
	public String _password;
	public ProgressReporter _progressReporter;

	/**
	 * Leaves every field null and passes no owner.
	 */
	public GetPrincipalEvt() {}

	public GetPrincipalEvt(Module owner, ObjectId serverId, String name, String account,
			String password, ProgressReporter progressReporter) {
		super(owner);
		_serverId = serverId;
		_name = name;
		_account = account;
		_password = password;
		_progressReporter = progressReporter;
	}
}
