package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;

/**
 * Asks the folder browser to open a window on a folder or on a server.
 */
public class NewFolderBrowserWndEvt extends ModuleEvt {
	public ObjectId _serverId;
	public ObjectId _folderId;
	public ObjectId _resourceId;
	public ServerInfo _serverInfo;

	public NewFolderBrowserWndEvt() {}

	/**
	 * Server form: the three ids stay null.
	 */
	public NewFolderBrowserWndEvt(Module owner, ServerInfo serverInfo) {
		super(owner);
		_serverInfo = serverInfo;
	}

	/**
	 * Id form: _serverInfo stays null, and none of the ids is checked for null.
	 */
	public NewFolderBrowserWndEvt(Module owner, ObjectId serverId, ObjectId folderId,
			ObjectId resourceId) {
		super(owner);
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
	}
}
