package nlk.folderBrowser;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree model that shows the children of each node sorted by name, type or date of last
 * modification, without reordering the nodes themselves, so several models can show the same
 * nodes in different orders. The node-change methods take indices in the nodes' own order, as
 * DefaultTreeModel does, and report them to the listeners in this model's order. Nodes that are
 * not under this model's root are not reported.
 */
public class SortableTreeModel extends DefaultTreeModel {

	public SortableTreeModel(TreeNode root, int sortBy) {
		super(root);
		sortBy(sortBy);
	}

	public int getSortBy() {
		return _sortBy;
	}

	/**
	 * Drops every cached order so the next access re-sorts. Listeners are not told; the caller
	 * fires whatever change the view needs.
	 */
	public void sortBy(int sortBy) {
		_sortBy = sortBy;
		_collator = new ViewNodeCollator(sortBy);
		_collator.setAscending(_ascending);
		clearSorted();
	}

	public void toggleSortDirection() {
		_ascending = !_ascending;
		_collator.setAscending(_ascending);
		clearSorted();
	}

	/**
	 * Reports that the thumbnails of some children of parent have changed.
	 */
	public void thumbnailsChanged(ViewNode parent, Collection changedNodes) {
		// Children no longer under parent (index -1) are dropped. The indices are in the node's
		// own order, and nodesChanged maps them to this model's order.
		Vector indices = new Vector();
		Iterator it = changedNodes.iterator();
		while (it.hasNext()) {
			int i = parent.getIndex((TreeNode) it.next());
			if (i >= 0)
				indices.addElement(Integer.valueOf(i));
		}
		int[] ci = new int[indices.size()];
		for (int i = 0; i < ci.length; i++)
			ci[i] = ((Integer) indices.elementAt(i)).intValue();
		nodesChanged(parent, ci);
	}

	/**
	 * Puts the children of a node in display order; subclasses may also leave nodes out.
	 */
	protected void sortNodes(Vector nodes) {
		Collections.sort(nodes, _collator);
	}

	public Object getChild(Object parent, int index) {
		// index is a position in this model's sorted order, not in the node's own child order.
		return sorted((TreeNode) parent).elementAt(index);
	}

	public int getChildCount(Object parent) {
		return sorted((TreeNode) parent).size();
	}

	public int getIndexOfChild(Object parent, Object child) {
		if (parent == null || child == null)
			return -1;
		return sorted((TreeNode) parent).indexOf(child);
	}

	/**
	 * Edited labels are not stored in the nodes; a rename reaches them once the server has done it.
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	public void nodesWereInserted(TreeNode parent, int[] childIndices) {
		if (parent == null || childIndices == null || childIndices.length == 0)
			return;
		// The children are read by their own indices before the cache is dropped. An index out of
		// range gives null, which fire skips.
		Object[] children = childrenAt(parent, childIndices);
		clearSorted();
		TreeNode[] path = getPathToRoot(parent);
		if (inModel(path)) {
			Vector order = sorted((TreeNode) path[path.length - 1]);
			fire(INSERTED, path, order, children);
		}
	}

	public void nodesWereRemoved(TreeNode parent, int[] childIndices, Object[] removedChildren) {
		if (parent == null || removedChildren == null || removedChildren.length == 0)
			return;
		clearSorted();
		TreeNode[] path = getPathToRoot(parent);
		if (inModel(path)) {
			// The removed children are gone from parent, so they are added back to a copy of the
			// new order and sorted to find where they stood. For example, new order [a, c] plus
			// removed b gives [a, b, c], so b is reported at index 1. The copy keeps the cached
			// order as it is.
			Vector order = new Vector(sorted((TreeNode) path[path.length - 1]));
			for (int i = 0; i < removedChildren.length; i++)
				order.addElement(removedChildren[i]);
			sortNodes(order);
			fire(REMOVED, path, order, removedChildren);
		}
	}

	public void nodesChanged(TreeNode parent, int[] childIndices) {
		if (parent == null)
			return;
		TreeNode[] path = getPathToRoot(parent);
		if (childIndices == null) {
			// Without indices only a change to the root itself is reported.
			if (parent == getRoot())
				fireTreeNodesChanged(this, path, null, null);
			return;
		}
		Object[] children = childrenAt(parent, childIndices);
		// Read before clearing. It is null if this parent's order was never asked for, and then a
		// plain change event is fired.
		Vector before = (Vector) _sorted.get(parent);
		clearSorted();
		if (!inModel(path))
			return;
		Vector after = sorted((TreeNode) path[path.length - 1]);
		// a change may take a child out of the nodes shown, or bring it in (e.g. a place that is
		// no longer one of the user's)
		if (before != null && !before.equals(after))
			fireTreeStructureChanged(this, path, null, null);
		else
			fire(CHANGED, path, after, children);
	}

	public void nodeStructureChanged(TreeNode node) {
		clearSorted();
		TreeNode[] path = getPathToRoot(node);
		if (node != null && inModel(path))
			fireTreeStructureChanged(this, path, null, null);
	}

	/**
	 * Any structure event, including those super fires on reload, re-sorts on the next access.
	 */
	protected void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
		clearSorted();
		super.fireTreeStructureChanged(source, path, childIndices, children);
	}

	private static Object[] childrenAt(TreeNode parent, int[] childIndices) {
		Object[] children = new Object[childIndices.length];
		for (int i = 0; i < childIndices.length; i++) {
			if (childIndices[i] >= 0 && childIndices[i] < parent.getChildCount())
				children[i] = parent.getChildAt(childIndices[i]);
		}
		return children;
	}

	/**
	 * Whether a change there is told: not above this model's root (a window rooted at a folder),
	 * but in its tree, or in a tree of its own, as the folder a home folder shows, which the peer
	 * models of this one may show.
	 */
	private boolean inModel(TreeNode[] path) {
		if (path == null || path.length == 0)
			return false;
		// getPathToRoot stops at this model's root, so path[0] is the root for nodes under it, and
		// otherwise the topmost ancestor. An ancestor met above the root means the change is above
		// it; one never met means a tree of its own.
		for (TreeNode n = (TreeNode) getRoot(); n != null; n = n.getParent())
			if (n == path[0])
				return n == getRoot();
		return true;
	}

	/**
	 * Fires one event for those of the children found in order, with their indices ascending.
	 */
	private void fire(int kind, TreeNode[] path, Vector order, Object[] children) {
		// One slot per position in order. A child not found there, or met twice, takes no slot, so
		// reading the slots in turn gives each child once with its index ascending.
		Object[] byIndex = new Object[order.size()];
		int n = 0;
		for (int i = 0; i < children.length; i++) {
			int index = children[i] == null ? -1 : order.indexOf(children[i]);
			if (index >= 0 && byIndex[index] == null) {
				byIndex[index] = children[i];
				n++;
			}
		}
		if (n == 0)
			return;
		int[] indices = new int[n];
		Object[] kids = new Object[n];
		for (int i = 0, j = 0; i < byIndex.length; i++) {
			if (byIndex[i] != null) {
				indices[j] = i;
				kids[j++] = byIndex[i];
			}
		}
		if (kind == INSERTED)
			fireTreeNodesInserted(this, path, indices, kids);
		else if (kind == REMOVED)
			fireTreeNodesRemoved(this, path, indices, kids);
		else
			fireTreeNodesChanged(this, path, indices, kids);
	}

	private Vector sorted(TreeNode parent) {
		// The cache is only filled and cleared under its own lock.
		synchronized (_sorted) {
			Vector v = (Vector) _sorted.get(parent);
			if (v == null) {
				v = new Vector();
				Enumeration e = parent.children();
				while (e.hasMoreElements())
					v.addElement(e.nextElement());
				sortNodes(v);
				_sorted.put(parent, v);
			}
			return v;
		}
	}

	private void clearSorted() {
		synchronized (_sorted) {
			_sorted.clear();
		}
	}

	private static final int INSERTED = 0, REMOVED = 1, CHANGED = 2;

	private int _sortBy;
	private boolean _ascending = true;
	private ViewNodeCollator _collator;
	/**
	 * Keyed by node identity, whatever equals the nodes define.
	 */
	private final Map _sorted = new IdentityHashMap();
}
