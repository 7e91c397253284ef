/*
 * Editable JTree for Favorites, with a renderer that takes each node's icon and greys out nodes
 * that are cut. The nested Transferable wraps the selected nodes for the clipboard. It also turns
 * favorite entries into link entries and favorite places into server infos, so targets that accept
 * folder entries or server infos can paste them.
 */
package nlk.folderBrowser;

import java.awt.Component;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import nlk.base.ResourceLink;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;

/**
 * The Favorites tree. Favorites are renamed in place.
 */
public class FavoritesTree extends JTree {

	/**
	 * Favorites on the clipboard. Besides the nodes themselves it offers the favorite resources as
	 * links (to paste shortcuts into a folder) and the favorite places as server infos.
	 */
	public static class TransferableFavoritesNodes implements Transferable, ClipboardOwner {

		/**
		 * Carries the Vector of FavoritesNode objects as they are.
		 */
		public static final DataFlavor FAVORITES_FLAVOR =
				new DataFlavor("application/x-nlk-favorites; class=java.util.Vector", "Favorites");

		public TransferableFavoritesNodes(Vector nodes) {
			_nodes = nodes;
			for (int i = 0; i < nodes.size(); i++) {
				Object node = nodes.elementAt(i);
				if (node instanceof FavoritesEntryNode) {
					FavoritesEntryNode entry = (FavoritesEntryNode) node;
					// Element 0 of the cached path is the resource's own name, innermost first, so
					// dropping it keeps only the enclosing folders.
					Vector path = entry._cachedPathToResource == null ? null
							: new Vector(entry._cachedPathToResource.subList(1, entry._cachedPathToResource.size()));
					_entries.addElement(new LinkEntry(new ResourceLink(entry._ref, entry.getName(), "", entry.getName(),
							entry._mimeType, path), null));
				} else if (node instanceof FavoritesPlaceNode) {
					_serverInfos.addElement(((FavoritesPlaceNode) node).getServerInfo());
				}
			}
		}

		public DataFlavor[] getTransferDataFlavors() {
			Vector flavors = new Vector();
			flavors.addElement(FAVORITES_FLAVOR);
			// FAVORITES_FLAVOR is always offered; the other two are offered only when there is
			// something of that kind.
			if (!_entries.isEmpty())
				flavors.addElement(FolderEntry.FOLDER_ENTRIES_FLAVOR);
			if (!_serverInfos.isEmpty())
				flavors.addElement(TransferableViewNodes.SERVER_INFOS_FLAVOR);
			return (DataFlavor[]) flavors.toArray(new DataFlavor[flavors.size()]);
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			DataFlavor[] flavors = getTransferDataFlavors();
			for (int i = 0; i < flavors.length; i++) {
				if (flavors[i].equals(flavor))
					return true;
			}
			return false;
		}

		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (!isDataFlavorSupported(flavor))
				throw new UnsupportedFlavorException(flavor);
			if (flavor.equals(FAVORITES_FLAVOR))
				return _nodes;
			if (flavor.equals(FolderEntry.FOLDER_ENTRIES_FLAVOR))
				return _entries;
			// Only SERVER_INFOS_FLAVOR is left after the checks above.
			return _serverInfos;
		}

		public void lostOwnership(Clipboard clipboard, Transferable contents) {
		}

		private Vector _nodes;
		private Vector _entries = new Vector();
		private Vector _serverInfos = new Vector();
	}

	public FavoritesTree(DefaultTreeModel model, FBHelper fbHelper) {
		super(model);
		setCellRenderer(new Renderer());
		setEditable(true);
	}

	public boolean isPathEditable(TreePath path) {
		// Only the root, which has path count 1, cannot be renamed.
		return path.getPathCount() > 1;
	}

	private static class Renderer extends DefaultTreeCellRenderer {
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			if (value instanceof FavoritesNode) {
				setIcon(((FavoritesNode) value).getIcon());
				setDisabledIcon(null);
				// Cut nodes, which are not valid, are drawn disabled.
				setEnabled(tree.isEnabled() && ((FavoritesNode) value).isValid());
			}
			return this;
		}
	}
}
