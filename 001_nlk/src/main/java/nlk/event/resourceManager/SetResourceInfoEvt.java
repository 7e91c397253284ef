/*
 * Carries a changed ResourceInfo together with the server, folder and resource ids it belongs to
 * and the credentials; the ids and the info are separate fields, and nothing here checks that they
 * agree.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * Asks the resource manager to store a changed resource info; answered by SetResourceInfoRepEvt.
 */
public class SetResourceInfoEvt extends ModuleEvt {
	public ObjectId _serverId;
	public ObjectId _folderId;
	public ObjectId _resourceId;
	public ResourceInfo _resourceInfo;
	public String _account;
	public String _password;
	public ProgressReporter _progressReporter;

	public SetResourceInfoEvt() {}

	/**
	 * Copies each argument as given; the empty constructor leaves all fields null.
	 */
	public SetResourceInfoEvt(Module owner, ObjectId serverId, ObjectId folderId,
			ObjectId resourceId, ResourceInfo resourceInfo, String account, String password,
			ProgressReporter progressReporter) {
		super(owner);
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
		_resourceInfo = resourceInfo;
		_account = account;
		_password = password;
		_progressReporter = progressReporter;
	}
}
