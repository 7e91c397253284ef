/*
 * Carries what a user's cloud folder needs: the server id, a principal name, the requesting
 * account with its password, and a progress reporter. The constructor copies each one to its
 * field.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;

/**
 * Asks the resource manager to create the cloud folder of a user.
 */
public class CreateCloudFolderEvt extends ModuleEvt {
	public ObjectId _serverId;
	public String _principalName;
	public String _account;
	public String _password;
	public ProgressReporter _progressReporter;

	public CreateCloudFolderEvt() {}

	public CreateCloudFolderEvt(Module owner, ObjectId serverId, String principalName,
			String account, String password, ProgressReporter progressReporter) {
		super(owner);
		_serverId = serverId;
		_principalName = principalName;
		_account = account;
		_password = password;
		_progressReporter = progressReporter;
	}
}
