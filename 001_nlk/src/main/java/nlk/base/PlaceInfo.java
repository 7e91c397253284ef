package nlk.base;

import java.io.Serializable;

import nlk.cmapSrvLoc.ServerInfo;

/**
 * A place (a server the user can store resources on): the server and its root folder.
 */
public class PlaceInfo implements Serializable {

	public PlaceInfo(ServerInfo serverInfo, ResourceInfo rootFolderInfo) {
		_serverInfo = serverInfo;
		_rootFolderInfo = rootFolderInfo;
	}

	/**
	 * Returns the held ServerInfo itself, not a copy, so changes made to it show in this place.
	 */
	public ServerInfo getServerInfoRef() {
		return _serverInfo;
	}

	public ResourceInfo getRootFolderInfo() {
		return _rootFolderInfo;
	}

	private ServerInfo _serverInfo;
	private ResourceInfo _rootFolderInfo;

	private static final long serialVersionUID = 8846187235602311059L;
}
