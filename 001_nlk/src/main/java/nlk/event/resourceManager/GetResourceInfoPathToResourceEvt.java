package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ObjectId;

/**
 * Asks the resource manager for the infos of the folders on the path to a resource.
 */
public class GetResourceInfoPathToResourceEvt extends ModuleEvt {
	public ObjectId _serverId;
	public ObjectId _folderId;
	public ObjectId _resourceId;
	public String _account;
	/**
	 * Unlike most requests here, this one carries no ProgressReporter.
	 */
	public String _password;

	public GetResourceInfoPathToResourceEvt() {}

	/**
	 * Stores every argument as given; no checks are made.
	 */
	public GetResourceInfoPathToResourceEvt(Module owner, ObjectId serverId, ObjectId folderId,
			ObjectId resourceId, String account, String password) {
		super(owner);
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
		_account = account;
		_password = password;
	}
}
