package nlk.util.resourceChoosers;

import javax.swing.Icon;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.util.IconMapper;

/**
 * A home folder shown in a thumbnail view. It keeps its label when its resource info arrives and
 * is found by the id of its server.
 */
public class HomeFolderEntry extends ViewEntry {

	public HomeFolderEntry(ObjectId serverId, ObjectId folderId, String label) {
		_serverId = serverId;
		_folderId = folderId;
		_name = label;
		_label = label;
	}

	public ObjectId getServerId() {
		return _serverId;
	}

	public ObjectId getFolderId() {
		return _folderId;
	}

	public void setResourceInfo(ResourceInfo ri) {
		super.setResourceInfo(ri);
		// Sets the name back to the label after the superclass call, so the label given at
		// construction stays the name shown.
		_name = _label;
	}

	public Icon getIcon() {
		// Falls back to the home-folder thumbnail until an icon is set.
		return _icon != null ? _icon : IconMapper.getHomeFolderThumbnail();
	}

	/**
	 * Keyed by server alone: two home folders on one server give equal keys.
	 */
	ObjectId getKey() {
		return _serverId;
	}

	private ObjectId _serverId, _folderId;
	private String _label;
}
