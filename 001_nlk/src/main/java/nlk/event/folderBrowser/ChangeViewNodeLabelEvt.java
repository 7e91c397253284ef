package nlk.event.folderBrowser;

import core.event.WndEvt;
import nlk.folderBrowser.ViewNode;

/**
 * Raised when the user renames the view node _viewNode to _newLabel in a folder browser window.
 */
public class ChangeViewNodeLabelEvt extends WndEvt {
	public ViewNode _viewNode;
	/**
	 * May be empty or null; this class does not check it.
	 */
	public String _newLabel;

	public ChangeViewNodeLabelEvt() {}
}
