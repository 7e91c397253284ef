/*
 * Carries the permissions to store along with the target server and folder, the credentials and a
 * reporter; the ProjectAclInfo comes first in the constructor, before the ids.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;

/**
 * Asks the resource manager to set the permissions of a folder.
 */
public class SetProjectAclInfoEvt extends ModuleEvt {
	/**
	 * Stored as the reference passed in, not a copy.
	 */
	public ProjectAclInfo _projectAclInfo;
	public ObjectId _serverId;
	public ObjectId _folderId;
	public String _account;
	public String _password;
	public ProgressReporter _progressReporter;

	public SetProjectAclInfoEvt() {}

	public SetProjectAclInfoEvt(Module owner, ProjectAclInfo projectAclInfo, ObjectId serverId,
			ObjectId folderId, String account, String password, ProgressReporter progressReporter) {
		super(owner);
		_projectAclInfo = projectAclInfo;
		_serverId = serverId;
		_folderId = folderId;
		_account = account;
		_password = password;
		_progressReporter = progressReporter;
	}
}
