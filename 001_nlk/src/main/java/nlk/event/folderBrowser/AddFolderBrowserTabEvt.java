package nlk.event.folderBrowser;

import core.event.ModuleEvt;
import nlk.folderBrowser.FolderBrowserTab;

/**
 * Asks the folder browser to add the tab _tab to its window as the view _view.
 */
public class AddFolderBrowserTabEvt extends ModuleEvt {
	public FolderBrowserTab _tab;
	/**
	 * Defaults to 0 when left unset; no range is checked.
	 */
	public int _view;

	public AddFolderBrowserTabEvt() {}
}
