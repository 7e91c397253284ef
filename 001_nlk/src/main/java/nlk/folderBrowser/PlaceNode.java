package nlk.folderBrowser;

import javax.swing.ImageIcon;

import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.cmapSrvLoc.ServerInfo;

/**
 * A place (a server) in the Places trees. The place info with its root folder is fetched from the
 * server on first use and kept until the place goes down.
 */
public class PlaceNode extends ViewNode {

	public PlaceNode(ServerInfo serverInfo, ImageIcon icon, ObjectId id) {
		// Places are at the top of the tree and have no parent id.
		super(id, null);
		_serverInfo = serverInfo;
		// serverInfo must not be null; the label is taken once here and is not updated afterwards.
		_label = serverInfo.getServerName();
		_icon = icon;
	}

	public PlaceNode(PlaceInfo placeInfo, ImageIcon icon, ObjectId id) {
		// placeInfo must not be null; its server info supplies the name used as the label.
		this(placeInfo.getServerInfoRef(), icon, id);
		_placeInfo = placeInfo;
	}

	public ServerInfo getServerInfo() {
		return _serverInfo;
	}

	public PlaceInfo getPlaceInfo() {
		return _placeInfo;
	}

	public void setPlaceInfo(PlaceInfo placeInfo) {
		_placeInfo = placeInfo;
	}

	public void clearPlaceInfo() {
		// Leaves the node as if it had been built from server info alone.
		_placeInfo = null;
	}

	public boolean isExpanded() {
		return _expanded;
	}

	public void setExpanded(boolean expanded) {
		_expanded = expanded;
	}

	public boolean isLoading() {
		return _loading;
	}

	public void setLoading(boolean loading) {
		_loading = loading;
	}

	public ServerInfo _serverInfo;
	public PlaceInfo _placeInfo;
	private boolean _expanded, _loading;
}
