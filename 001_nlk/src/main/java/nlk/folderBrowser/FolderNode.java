package nlk.folderBrowser;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.util.IconMapper;

/**
 * A folder in a browser tree. Its children are fetched the first time it is expanded; while that
 * runs it is marked as loading.
 */
public class FolderNode extends ViewNode {

	/**
	 * @param children view nodes added as the first children (may be null)
	 */
	public FolderNode(ResourceInfo ri, Vector children, ObjectId id, ObjectId parentId) {
		super(id, parentId);
		setResourceInfo(ri);
		// Each element must be a ViewNode or the cast throws ClassCastException; a null vector
		// simply adds no children.
		if (children != null) {
			Iterator it = children.iterator();
			while (it.hasNext())
				add((ViewNode) it.next());
		}
	}

	public FolderNode(ObjectId id, ObjectId parentId) {
		super(id, parentId);
	}

	public ResourceInfo getResourceInfo() {
		return _resourceInfo;
	}

	public void setResourceInfo(ResourceInfo ri) {
		_resourceInfo = ri;
		// A null resource info leaves the current label as it was.
		if (ri != null)
			_label = ri.getResourceName();
	}

	public Icon getIcon(boolean expanded) {
		// An icon set on the node wins over the icon for the resource type; the open icon is used
		// only when the node is expanded and that icon is set.
		if (_nodeIcon != null)
			return expanded && _openIcon != null ? _openIcon : _nodeIcon;
		return _resourceInfo != null ? IconMapper.getResourceIcon(_resourceInfo) : _icon;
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

	public boolean isKnowledgeModel() {
		// True only when resource info is set and the text of its MIME type equals the knowledge
		// model type exactly.
		return _resourceInfo != null
				&& KNOWLEDGE_MODEL_MIMETYPE.equals(_resourceInfo.getResourceMIMETypeRef().toString());
	}

	public static final String KNOWLEDGE_MODEL_MIMETYPE = "x-nlk-project/x-nlk-knowledgemodel";

	public ResourceInfo _resourceInfo;
	protected Icon _nodeIcon, _openIcon;
	/**
	 * Open and closed home folders share one icon.
	 */
	protected static Icon _homeFolderIcon = IconMapper.getHomeFolderIcon(),
			_homeFolderOpenIcon = _homeFolderIcon;
	private boolean _expanded, _loading;
}
