/*
 * Favorites leaf named after a server and keeping its ServerInfo.
 */
package nlk.folderBrowser;

import javax.swing.Icon;

import nlk.cmapSrvLoc.ServerInfo;

/**
 * A favorite place (server).
 */
public class FavoritesPlaceNode extends FavoritesNode {

	public FavoritesPlaceNode(ServerInfo serverInfo) {
		super(serverInfo.getServerName(), false);
		_serverInfo = serverInfo;
	}

	public ServerInfo getServerInfo() {
		return _serverInfo;
	}

	public Icon getIcon() {
		// Uses the status "up" icon whatever the server's status is, falling back to the leaf
		// icon.
		return orDefault(FolderBrowserMod.getPlaceIconForStatus("up"), "Tree.leafIcon");
	}

	private ServerInfo _serverInfo;

	private static final long serialVersionUID = 1L;
}
