/*
 * Names a resource by server, folder and resource id, plus the account and password to use; all
 * fields are public, so a handler reads them directly and a sender may set them after
 * construction.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;

/**
 * Asks the resource manager for a resource; answered by GetResourceRepEvt.
 */
public class GetResourceEvt extends ModuleEvt {
	public ObjectId _serverId;
	public ObjectId _folderId;
	public ObjectId _resourceId;
	public String _account;
	public String _password;
	public ProgressReporter _progressReporter;

	public GetResourceEvt() {}

	/**
	 * Stores every argument as given; null values are not checked here.
	 */
	public GetResourceEvt(Module owner, ObjectId serverId, ObjectId folderId, ObjectId resourceId,
			String account, String password, ProgressReporter progressReporter) {
		super(owner);
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
		_account = account;
		_password = password;
		_progressReporter = progressReporter;
	}
}
