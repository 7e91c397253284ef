/*
 * Carries a permission request as public fields; the constructor with arguments fills each one
 * once, and the empty constructor leaves them all null for a sender to fill in.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;

/**
 * Asks the resource manager for the permissions of a folder.
 */
public class GetProjectAclInfoEvt extends ModuleEvt {
	public ObjectId _serverId;
	public ObjectId _folderId;
	public String _account;
	public String _password;
	public ProgressReporter _progressReporter;

	public GetProjectAclInfoEvt() {}

	/**
	 * owner goes to the ModuleEvt base; the other arguments are stored as given, unchecked.
	 */
	public GetProjectAclInfoEvt(Module owner, ObjectId serverId, ObjectId folderId, String account,
			String password, ProgressReporter progressReporter) {
		super(owner);
		_serverId = serverId;
		_folderId = folderId;
		_account = account;
		_password = password;
		_progressReporter = progressReporter;
	}
}
