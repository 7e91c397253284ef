package nlk.folderBrowser;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;

/**
 * What the menus act on: the selected view node, its resource (for a place, the root folder once
 * known) and, for a place, its server.
 */
public class SelectedNodeInfo {

	/**
	 * @param localServerId id of the local server, which tells local resources apart
	 */
	public SelectedNodeInfo(ViewNode vn, ObjectId localServerId) {
		_viewNodeId = vn.getId();
		if (vn instanceof ResourceNode) {
			_resourceInfo = ((ResourceNode) vn).getResourceInfo();
		} else if (vn instanceof FolderNode) {
			_resourceInfo = ((FolderNode) vn).getResourceInfo();
			_isFolder = true;
		} else if (vn instanceof PlaceNode) {
			PlaceNode pn = (PlaceNode) vn;
			_serverInfo = pn.getServerInfo();
			// A place whose place info is not known yet has no resource info here.
			if (pn.getPlaceInfo() != null)
				_resourceInfo = pn.getPlaceInfo().getRootFolderInfo();
			_isFolder = true;
		} else if (vn.getUserObject() instanceof ResourceInfo) {
			_resourceInfo = (ResourceInfo) vn.getUserObject();
			_isFolder = true;
		}
		// A place always has _serverInfo set, so it is never local, even once its root folder is
		// known.
		_isLocal = _resourceInfo != null && _serverInfo == null
				&& localServerId.equals(_resourceInfo.getCachedServerId());
	}

	public ObjectId _viewNodeId;
	public ResourceInfo _resourceInfo;
	public ServerInfo _serverInfo;
	public boolean _isFolder;
	public boolean _isLocal;
}
