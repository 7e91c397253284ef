package nlk.folderBrowser;

import java.util.Vector;

import javax.swing.tree.TreeNode;

import nlk.base.ResourceInfo;

/**
 * Tree model of the Home Folders view. A home folder node shows the children of its peer folder
 * node, so a node below that peer is reached through the home folder node.
 */
public class HomeFoldersTreeModel extends SortableTreeModel {

	public HomeFoldersTreeModel(TreeNode root, int sortBy) {
		super(root, sortBy);
	}

	/**
	 * Walks up from the node. Where a node is the peer of a home folder node, the home folder node
	 * takes its place, and the walk goes on from that node's parent.
	 */
	public TreeNode[] getPathToRoot(TreeNode node) {
		if (node == null)
			return null;
		Vector path = new Vector();
		for (TreeNode n = node; n != null; n = n.getParent()) {
			HomeFolderNode hfn = homeFolderNodeFor(n);
			if (hfn != null)
				n = hfn;
			path.insertElementAt(n, 0);
			// Stops at this model's root even if the node has ancestors above it.
			if (n == getRoot())
				break;
		}
		return (TreeNode[]) path.toArray(new TreeNode[path.size()]);
	}

	private static HomeFolderNode homeFolderNodeFor(TreeNode n) {
		// Nodes that are not folders, nodes that are home folder nodes already, and every node
		// before the module is set are kept unchanged.
		if (!(n instanceof FolderNode) || n instanceof HomeFolderNode || _folderBrowserMod == null)
			return null;
		ResourceInfo ri = ((FolderNode) n).getResourceInfo();
		if (ri == null)
			return null;
		HomeFolderNode hfn = _folderBrowserMod.getHomeFolderNode(ri.getCachedServerId(), ri.getResourceId());
		// A home folder node is substituted only when its peer is this very node object; matching
		// ids alone are not enough.
		return hfn != null && hfn.getFolderNodePeer() == n ? hfn : null;
	}

	/** Finds the home folder nodes; set by the module before any home folders model is built. */
	public static FolderBrowserMod _folderBrowserMod;
}
