package nlk.indexer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * A tree of grouped search results: the title, then a node per key in key order, holding the
 * key's Vector of results or row numbers. Every node's user object is an IdMapCellRenderer.
 */
public class IdMap extends DefaultTreeModel {

	public IdMap(Hashtable groups, String title) {
		super(new DefaultMutableTreeNode(new IdMapCellRenderer(title)));
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
		List keys = new ArrayList(groups.keySet());
		// Keys need not be Strings: they sort by their text, ignoring case.
		Collections.sort(keys, (a, b) -> a.toString().compareToIgnoreCase(b.toString()));
		for (Object key : keys) {
			DefaultMutableTreeNode group = new DefaultMutableTreeNode(new IdMapCellRenderer(key));
			// Each value must be a Vector, or the cast throws; an empty Vector still gives its key
			// a node.
			for (Object o : (Vector) groups.get(key))
				group.add(new DefaultMutableTreeNode(new IdMapCellRenderer(o)));
			root.add(group);
		}
	}
}
