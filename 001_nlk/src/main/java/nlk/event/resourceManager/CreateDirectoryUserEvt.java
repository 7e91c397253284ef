/*
 * Holds the new user's first and last name, organization, email and password, then the account and
 * password of the caller making the request, plus a progress reporter. Each field is copied by the
 * constructor from its argument.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;

/**
 * Asks the resource manager to create a directory user; answered by CreateDirectoryUserRepEvt.
 */
public class CreateDirectoryUserEvt extends ModuleEvt {
	public ObjectId _serverId;
	public String _firstName;
	public String _lastName;
	public String _organization;
	public String _email;
	/**
	 * _userPassword belongs to the user being created, while _password goes with _account. The
	 * constructor takes userPassword before account and password.
	 */
	public String _userPassword;
	public String _account;
	public String _password;
	public ProgressReporter _progressReporter;

	public CreateDirectoryUserEvt() {}

	public CreateDirectoryUserEvt(Module owner, ObjectId serverId, String firstName,
			String lastName, String organization, String email, String userPassword, String account,
			String password, ProgressReporter progressReporter) {
		super(owner);
		_serverId = serverId;
		_firstName = firstName;
		_lastName = lastName;
		_organization = organization;
		_email = email;
		_userPassword = userPassword;
		_account = account;
		_password = password;
		_progressReporter = progressReporter;
	}
}
