package nlk.event.folderBrowser;

import core.event.ModuleEvt;
import nlk.base.ObjectId;

/**
 * Asks the folder browser for the view node with the id _viewNodeId.
 */
public class GetViewNodeEvt extends ModuleEvt {
	/**
	 * Null until the poster sets the id to look up.
	 */
	public ObjectId _viewNodeId;

	public GetViewNodeEvt() {}
}
