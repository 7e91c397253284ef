package nlk.folderBrowser;

import java.text.Collator;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

import nlk.base.ObjectId;

/**
 * A node of the folder browser trees: a label and an icon, with its own id and the id of its
 * parent. A node that is not valid (for example one that was cut) is drawn greyed out.
 */
public class ViewNode extends DefaultMutableTreeNode {

	/**
	 * A node with a fresh id and no parent id.
	 */
	public ViewNode() {
		this(new ObjectId(), null);
	}

	public ViewNode(Icon icon, String label) {
		this();
		_icon = icon;
		_label = label;
	}

	public ViewNode(ObjectId id, ObjectId parentId) {
		_id = id;
		_parentId = parentId;
	}

	public ObjectId getId() {
		return _id;
	}

	public ObjectId getParentId() {
		return _parentId;
	}

	public String getLabel() {
		return _label;
	}

	public Icon getIcon(boolean expanded) {
		return _icon;
	}

	public void setIcon(Icon icon) {
		_icon = icon;
	}

	public boolean isValid() {
		return _valid;
	}

	public void setValid(boolean valid) {
		_valid = valid;
	}

	/**
	 * The resource infos of the folder and resource children, in child order.
	 */
	public Vector getChildRIs() {
		Vector ris = new Vector();
		Enumeration e = children();
		while (e.hasMoreElements()) {
			Object child = e.nextElement();
			// Folder nodes without resource info are skipped. Resource nodes always have one, as
			// setResourceInfo reads it.
			if (child instanceof FolderNode && ((FolderNode) child).getResourceInfo() != null)
				ris.addElement(((FolderNode) child).getResourceInfo());
			else if (child instanceof ResourceNode)
				ris.addElement(((ResourceNode) child).getResourceInfo());
		}
		return ris;
	}

	public void sortChildren(Collator collator) {
		// children is null until the first child is added. This reorders the node itself, unlike
		// SortableTreeModel, and tells no listener.
		if (children != null)
			Collections.sort(children, collator);
	}

	/**
	 * JTree shows this text by default; it may be null.
	 */
	public String toString() {
		return _label;
	}

	public ObjectId _id;
	public String _label;
	public ObjectId _parentId;
	protected Icon _icon;
	private boolean _valid = true;
}
