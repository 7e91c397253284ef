package nlk.event.folderBrowser;

import core.event.WndEvt;
import java.util.Vector;

/**
 * Raised when the user deletes the view nodes _nodeIds in a folder browser window.
 */
public class DeleteViewNodesEvt extends WndEvt {
	/**
	 * Raw Vector; null until the poster fills it.
	 */
	public Vector _nodeIds;

	public DeleteViewNodesEvt() {}
}
