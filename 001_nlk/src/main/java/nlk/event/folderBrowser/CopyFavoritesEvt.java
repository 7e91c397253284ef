package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;
import java.util.List;
import nlk.folderBrowser.FavoritesNode;

/**
 * Asks the folder browser to copy the favorites _nodes under _parent.
 */
public class CopyFavoritesEvt extends ModuleEvt {
	public FavoritesNode _parent;
	public List _nodes;

	public CopyFavoritesEvt() {}

	/**
	 * Keeps both references as given; the list is shared, so later changes to it show through.
	 */
	public CopyFavoritesEvt(Module owner, FavoritesNode parent, List nodes) {
		super(owner);
		_parent = parent;
		_nodes = nodes;
	}
}
