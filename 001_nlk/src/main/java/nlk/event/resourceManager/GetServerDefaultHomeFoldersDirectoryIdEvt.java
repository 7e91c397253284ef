/*
 * Requests one folder id for a server, so it carries only the server id, the credentials and a
 * progress reporter, with no folder or resource id.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;

/**
 * Asks the resource manager for the folder that holds a server's home folders.
 */
public class GetServerDefaultHomeFoldersDirectoryIdEvt extends ModuleEvt {
	public ObjectId _serverId;
	public String _account;
	public String _password;
	public ProgressReporter _progressReporter;

	public GetServerDefaultHomeFoldersDirectoryIdEvt() {}

	/**
	 * Copies the arguments unchecked; the empty constructor instead leaves every field null.
	 */
	public GetServerDefaultHomeFoldersDirectoryIdEvt(Module owner, ObjectId serverId,
			String account, String password, ProgressReporter progressReporter) {
		super(owner);
		_serverId = serverId;
		_account = account;
		_password = password;
		_progressReporter = progressReporter;
	}
}
