package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.folderBrowser.FolderBrowserWnd;

/**
 * Raised after the selection of the folder browser window _folderBrowserWnd has been cleared.
 */
public class ViewNodeDeselectedEvt extends ModuleEvt {
	public FolderBrowserWnd _folderBrowserWnd;

	public ViewNodeDeselectedEvt() {}

	/**
	 * Stores the window reference as given; it is not checked for null.
	 */
	public ViewNodeDeselectedEvt(Module owner, FolderBrowserWnd folderBrowserWnd) {
		super(owner);
		_folderBrowserWnd = folderBrowserWnd;
	}
}
