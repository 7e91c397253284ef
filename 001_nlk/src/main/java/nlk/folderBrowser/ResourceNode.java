package nlk.folderBrowser;

import javax.swing.Icon;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.util.IconMapper;

/**
 * A resource (a map, a shortcut or any other file) in a browser tree; it has no children.
 */
public class ResourceNode extends ViewNode {

	public ResourceNode(ResourceInfo ri, ObjectId id, ObjectId parentId) {
		super(id, parentId);
		setResourceInfo(ri);
		// Resources are always leaves in a browser tree.
		setAllowsChildren(false);
	}

	public ResourceInfo getResourceInfo() {
		return _resourceInfo;
	}

	/**
	 * The label follows the resource name, so setting a new info renames the node; ri must not be
	 * null.
	 */
	public void setResourceInfo(ResourceInfo ri) {
		_resourceInfo = ri;
		_label = ri.getResourceName();
	}

	public Icon getIcon(boolean expanded) {
		return IconMapper.getResourceIcon(_resourceInfo);
	}

	public ResourceInfo _resourceInfo;
}
