/*
 * Asks for permissions on an existing folder, using the same fields as the new-folder request.
 * These are the server and folder ids, an access list, credentials and a progress reporter, all
 * copied by the constructor in declaration order.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;

/**
 * Asks the resource manager for the user's effective permissions on a folder.
 */
public class GetEffectivePermissionsEvt extends ModuleEvt {
	public ObjectId _serverId;
	public ObjectId _folderId;
	public ProjectAclInfo _projectAclInfo;
	public String _account;
	public String _password;
	public ProgressReporter _progressReporter;

	public GetEffectivePermissionsEvt() {}

	public GetEffectivePermissionsEvt(Module owner, ObjectId serverId, ObjectId folderId,
			ProjectAclInfo projectAclInfo, String account, String password,
			ProgressReporter progressReporter) {
		super(owner);
		_serverId = serverId;
		_folderId = folderId;
		_projectAclInfo = projectAclInfo;
		_account = account;
		_password = password;
		_progressReporter = progressReporter;
	}
}
