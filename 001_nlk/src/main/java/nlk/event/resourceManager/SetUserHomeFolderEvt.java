/*
 * Ties a user, named by email, to a folder named by server and resource id; _overrideExisting
 * travels as a flag and, like the other fields, is set once by the constructor.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;

/**
 * Asks the resource manager to make a folder the home folder of a user.
 */
public class SetUserHomeFolderEvt extends ModuleEvt {
	public ObjectId _serverId;
	public ObjectId _resourceId;
	public String _email;
	/**
	 * False after the empty constructor; only the constructor argument or a direct assignment
	 * makes it true.
	 */
	public boolean _overrideExisting;
	public String _account;
	public String _password;
	public ProgressReporter _progressReporter;

	public SetUserHomeFolderEvt() {}

	public SetUserHomeFolderEvt(Module owner, ObjectId serverId, ObjectId resourceId, String email,
			boolean overrideExisting, String account, String password,
			ProgressReporter progressReporter) {
		super(owner);
		_serverId = serverId;
		_resourceId = resourceId;
		_email = email;
		_overrideExisting = overrideExisting;
		_account = account;
		_password = password;
		_progressReporter = progressReporter;
	}
}
