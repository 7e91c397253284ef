/*
 * Needs only the server id and the user's email, with no folder id, plus the credentials and
 * reporter; the fields are public and the empty constructor leaves them null.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;

/**
 * Asks the resource manager to take the home folder away from a user.
 */
public class UnsetUserHomeFolderEvt extends ModuleEvt {
	public ObjectId _serverId;
	public String _email;
	public String _account;
	public String _password;
	public ProgressReporter _progressReporter;

	public UnsetUserHomeFolderEvt() {}

	/**
	 * Stores each argument unchecked.
	 */
	public UnsetUserHomeFolderEvt(Module owner, ObjectId serverId, String email, String account,
			String password, ProgressReporter progressReporter) {
		super(owner);
		_serverId = serverId;
		_email = email;
		_account = account;
		_password = password;
		_progressReporter = progressReporter;
	}
}
