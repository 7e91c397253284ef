package nlk.event.folderBrowser;

import core.event.ModuleEvt;
import java.util.List;

/**
 * Asks the folder browser to delete the favorites _nodes.
 */
public class DeleteFavoritesEvt extends ModuleEvt {
	/**
	 * Raw List; null until the poster fills it.
	 */
	public List _nodes;

	public DeleteFavoritesEvt() {}
}
