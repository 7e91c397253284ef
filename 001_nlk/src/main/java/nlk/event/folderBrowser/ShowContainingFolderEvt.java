package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ObjectId;

/**
 * Asks the folder browser to show the folder that holds a resource.
 */
public class ShowContainingFolderEvt extends ModuleEvt {
	public ObjectId _serverId;
	public ObjectId _folderId;
	public ObjectId _resourceId;

	public ShowContainingFolderEvt() {}

	/**
	 * Stores the three ids as given and checks none of them for null.
	 */
	public ShowContainingFolderEvt(Module owner, ObjectId serverId, ObjectId folderId,
			ObjectId resourceId) {
		super(owner);
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
	}
}
