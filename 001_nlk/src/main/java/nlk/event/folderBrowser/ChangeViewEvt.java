package nlk.event.folderBrowser;

import core.event.ModuleEvt;

/**
 * Asks the folder browser window to show the view _view.
 */
public class ChangeViewEvt extends ModuleEvt {
	/**
	 * Defaults to 0 when left unset; this class checks no range.
	 */
	public int _view;

	public ChangeViewEvt() {}
}
