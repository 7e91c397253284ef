package nlk.util.resourceChoosers;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.folderBrowser.FolderBrowserMod;
import nlk.util.IconMapper;

/**
 * A resource or a place shown in a thumbnail view. A resource shows its thumbnail once it has one
 * and its type's icon until then; a place shows the icon of its status unless it is given one.
 * A disabled entry is drawn greyed out.
 */
public class ViewEntry extends FolderEntry {

	/**
	 * For subclasses; such an entry has no resource or server until one is set.
	 */
	protected ViewEntry() {
	}

	public ViewEntry(ResourceInfo ri) {
		setResourceInfo(ri);
	}

	public ViewEntry(PlaceInfo pi) {
		setServerInfo(pi.getServerInfoRef());
	}

	public ViewEntry(ServerInfo si) {
		setServerInfo(si);
	}

	public ResourceInfo getResourceInfo() {
		return _resourceInfo;
	}

	public void setResourceInfo(ResourceInfo ri) {
		_resourceInfo = ri;
		_name = ri.getResourceName();
	}

	public ServerInfo getServerInfo() {
		return _serverInfo;
	}

	public void setServerInfo(ServerInfo si) {
		_serverInfo = si;
		_name = si.getServerName();
	}

	/**
	 * An entry counts as a place as soon as it has a server info, even if it also has a resource
	 * info.
	 */
	public boolean isPlace() {
		return _serverInfo != null;
	}

	public boolean isEnabled() {
		return _enabled;
	}

	public void setEnabled(boolean enabled) {
		_enabled = enabled;
	}

	public Icon getIcon() {
		// A non-null _icon takes precedence over the thumbnail and the type icon.
		if (_icon != null)
			return _icon;
		if (_resourceInfo != null) {
			byte[] thumbnail = _resourceInfo.getThumbnail();
			if (thumbnail == null) {
				Icon icon = IconMapper.getResourceIcon(_resourceInfo);
				// Without a mapped icon, folders show the look and feel's closed folder icon and
				// other resources its leaf icon.
				if (icon == null)
					icon = UIManager.getIcon(_resourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")
							? "Tree.closedIcon" : "Tree.leafIcon");
				return icon;
			}
			// The icon is rebuilt only when the thumbnail is a different array, not when its bytes
			// change in place.
			if (thumbnail != _thumbnailBytes) {
				_thumbnailBytes = thumbnail;
				_thumbnailIcon = new ImageIcon(thumbnail);
			}
			return _thumbnailIcon;
		}
		if (_serverInfo != null)
			return FolderBrowserMod.getPlaceIconForStatus(_serverInfo.getStatus());
		return null;
	}

	/**
	 * What the entry is found by in a thumbnail view: the resource id, or for a place the
	 * server id.
	 */
	ObjectId getKey() {
		if (_resourceInfo != null)
			return _resourceInfo.getResourceId();
		if (_serverInfo != null)
			return new ObjectId(_serverInfo.getServerId());
		return null;
	}

	private ResourceInfo _resourceInfo;
	private ServerInfo _serverInfo;
	private boolean _enabled = true;
	private byte[] _thumbnailBytes;
	private Icon _thumbnailIcon;
}
