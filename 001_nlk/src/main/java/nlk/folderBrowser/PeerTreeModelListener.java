package nlk.folderBrowser;

import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Passes the changes reported by one tree model on to the other models of a group that show the
 * same nodes, so every window showing a node is told when it changes. Changes that the peers
 * report in turn are not passed on again.
 */
public class PeerTreeModelListener implements TreeModelListener {

	public PeerTreeModelListener(Vector models) {
		// The vector is kept, not copied, so models the caller adds or removes take part from the
		// next event on.
		_models = models;
	}

	public void setEnabled(boolean enabled) {
		_enabled = enabled;
	}

	public void treeNodesChanged(TreeModelEvent e) {
		forward(e, CHANGED);
	}

	public void treeNodesInserted(TreeModelEvent e) {
		forward(e, INSERTED);
	}

	public void treeNodesRemoved(TreeModelEvent e) {
		forward(e, REMOVED);
	}

	public void treeStructureChanged(TreeModelEvent e) {
		forward(e, STRUCTURE);
	}

	private void forward(TreeModelEvent e, int kind) {
		// The peers' own events come back here on the same thread. The thread-local flag drops
		// them, so nothing loops. The flag is static, so it mutes every such listener on this
		// thread, and events without a tree path are ignored.
		if (!_enabled || _forwarding.get() != null || e.getTreePath() == null)
			return;
		_forwarding.set(Boolean.TRUE);
		try {
			TreeNode parent = (TreeNode) e.getTreePath().getLastPathComponent();
			Object[] children = e.getChildren();
			// The group is copied first so it can change while events are passed on.
			Object[] models = _models.toArray();
			for (int i = 0; i < models.length; i++) {
				// The model that fired the event has already told its own views.
				if (models[i] == e.getSource())
					continue;
				DefaultTreeModel model = (DefaultTreeModel) models[i];
				// Without children, a change is reported as a change to the parent itself; an
				// insert or removal without children is not passed on.
				if (kind == STRUCTURE || children == null) {
					if (kind == STRUCTURE)
						model.nodeStructureChanged(parent);
					else if (kind == CHANGED)
						model.nodeChanged(parent);
				} else if (kind == REMOVED) {
					// The removed children are no longer under the parent, so their indices cannot
					// be read back; each one is reported at index 0.
					model.nodesWereRemoved(parent, new int[children.length], children);
				} else {
					// Indices are read from the parent after the change; a child that is not under
					// it gives -1.
					int[] indices = new int[children.length];
					for (int j = 0; j < children.length; j++)
						indices[j] = parent.getIndex((TreeNode) children[j]);
					if (kind == INSERTED)
						model.nodesWereInserted(parent, indices);
					else
						model.nodesChanged(parent, indices);
				}
			}
		} finally {
			// Cleared in finally, so an exception from a peer model does not leave this thread
			// muted for good.
			_forwarding.remove();
		}
	}

	private static final int CHANGED = 0, INSERTED = 1, REMOVED = 2, STRUCTURE = 3;
	private static final ThreadLocal _forwarding = new ThreadLocal();

	private Vector _models;
	private boolean _enabled = true;
}
