package nlk.folderBrowser;

import java.text.Collator;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the Favorites tree. Its user object is its name, so renaming it in the tree renames
 * it. Folders come before other favorites, and siblings are ordered by name. A node that is cut
 * is not valid and is drawn greyed out; that state is not saved.
 */
public abstract class FavoritesNode extends DefaultMutableTreeNode {

	protected FavoritesNode(String name, boolean allowsChildren) {
		super(name, allowsChildren);
	}

	public String getName() {
		return (String) getUserObject();
	}

	public void setName(String name) {
		setUserObject(name);
	}

	/**
	 * The icon of the node's kind; never null, as siblings are told apart by it.
	 */
	public abstract Icon getIcon();

	public boolean isValid() {
		return !_cut;
	}

	public void setValid(boolean valid) {
		_cut = !valid;
	}

	/**
	 * Where this node goes among the children of parent.
	 */
	public int getInsertionIndex(FavoritesNode parent) {
		int i = 0;
		for (; i < parent.getChildCount(); i++) {
			FavoritesNode child = (FavoritesNode) parent.getChildAt(i);
			// Skipping itself lets a node already among the children find its place. For example,
			// with children [A, C], B gets index 1.
			if (child != this && compareTo(child) < 0)
				break;
		}
		return i;
	}

	private int compareTo(FavoritesNode other) {
		boolean folder = this instanceof FavoritesFolderNode, otherFolder = other instanceof FavoritesFolderNode;
		if (folder != otherFolder)
			return folder ? -1 : 1;
		// Uses the default locale's Collator. On equal names the loop does not stop, so the new
		// node goes after its equals.
		return Collator.getInstance().compare(getName(), other.getName());
	}

	protected static Icon orDefault(Icon icon, String key) {
		// Falls back to the look-and-feel icon named by key.
		return icon != null ? icon : UIManager.getIcon(key);
	}

	/**
	 * Transient, so a deserialized node is always valid.
	 */
	private transient boolean _cut;

	private static final long serialVersionUID = 1L;
}
