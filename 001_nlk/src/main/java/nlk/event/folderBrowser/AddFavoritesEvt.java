package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;
import java.util.List;
import nlk.folderBrowser.FavoritesNode;

/**
 * Asks the folder browser to add the entries _entries to the favorites under _parent.
 */
public class AddFavoritesEvt extends ModuleEvt {
	public FavoritesNode _parent;
	public List _entries;

	public AddFavoritesEvt() {}

	/**
	 * Keeps both references as given; the list is not copied, so later changes to it show through.
	 */
	public AddFavoritesEvt(Module owner, FavoritesNode parent, List entries) {
		super(owner);
		_parent = parent;
		_entries = entries;
	}
}
