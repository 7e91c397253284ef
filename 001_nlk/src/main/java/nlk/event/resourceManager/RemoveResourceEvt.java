/*
 * Names the resource to remove by server, folder and resource id with credentials; two extra
 * fields, _movedTo and _destPath, travel with the request and are set only through the constructor
 * or by direct assignment.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;
import nlk.base.ResourceReference;

/**
 * Asks the resource manager to remove a resource; answered by RemoveResourceRepEvt.
 */
public class RemoveResourceEvt extends ModuleEvt {
	public ObjectId _serverId;
	public ObjectId _folderId;
	public ObjectId _resourceId;
	public String _account;
	public String _password;
	public ProgressReporter _progressReporter;
	/**
	 * Passed in last together with _destPath; the constructor accepts null for both and does not
	 * check them.
	 */
	public ResourceReference _movedTo;
	public String _destPath;

	public RemoveResourceEvt() {}

	public RemoveResourceEvt(Module owner, ObjectId serverId, ObjectId folderId,
			ObjectId resourceId, String account, String password, ProgressReporter progressReporter,
			ResourceReference movedTo, String destPath) {
		super(owner);
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
		_account = account;
		_password = password;
		_progressReporter = progressReporter;
		_movedTo = movedTo;
		_destPath = destPath;
	}
}
