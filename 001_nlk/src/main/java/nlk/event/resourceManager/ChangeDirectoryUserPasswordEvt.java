/*
 * Holds the server id, the account, the old and new passwords and a progress reporter for a
 * password change. The constructor sets each field once from the argument of the same name.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;

/**
 * Asks the resource manager to change the password of a directory user.
 */
public class ChangeDirectoryUserPasswordEvt extends ModuleEvt {
	public ObjectId _serverId;
	public String _account;
	/**
	 * Old and new passwords are both Strings passed side by side, so their order at the call site
	 * is the only thing that tells them apart.
	 */
	public String _oldPassword;
	public String _newPassword;
	public ProgressReporter _progressReporter;

	public ChangeDirectoryUserPasswordEvt() {}

	public ChangeDirectoryUserPasswordEvt(Module owner, ObjectId serverId, String account,
			String oldPassword, String newPassword, ProgressReporter progressReporter) {
		super(owner);
		_serverId = serverId;
		_account = account;
		_oldPassword = oldPassword;
		_newPassword = newPassword;
		_progressReporter = progressReporter;
	}
}
