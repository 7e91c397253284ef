/*
 * Favorites tree folder node that allows children and shares one icon with every other folder
 * node.
 */
package nlk.folderBrowser;

import javax.swing.Icon;

import nlk.base.MIMEType;
import nlk.util.IconMapper;

/**
 * A folder of the Favorites tree.
 */
public class FavoritesFolderNode extends FavoritesNode {

	public FavoritesFolderNode(String name) {
		super(name, true);
	}

	public Icon getIcon() {
		if (_icon == null)
			_icon = orDefault(IconMapper.getAssociatedIcon(new MIMEType("x-nlk-project", "x-binary")), "Tree.closedIcon");
		return _icon;
	}

	private static Icon _icon;

	private static final long serialVersionUID = 1L;
}
