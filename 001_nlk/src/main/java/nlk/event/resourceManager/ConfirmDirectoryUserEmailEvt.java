/*
 * Carries the server id, email, password and progress reporter of an email confirmation, copied
 * one to one from the constructor's arguments.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;

/**
 * Asks the resource manager to confirm the email of a new directory user.
 */
public class ConfirmDirectoryUserEmailEvt extends ModuleEvt {
	public ObjectId _serverId;
	public String _email;
	public String _password;
	public ProgressReporter _progressReporter;

	/**
	 * Leaves every field declared here null for the caller to set.
	 */
	public ConfirmDirectoryUserEmailEvt() {}

	public ConfirmDirectoryUserEmailEvt(Module owner, ObjectId serverId, String email,
			String password, ProgressReporter progressReporter) {
		super(owner);
		_serverId = serverId;
		_email = email;
		_password = password;
		_progressReporter = progressReporter;
	}
}
