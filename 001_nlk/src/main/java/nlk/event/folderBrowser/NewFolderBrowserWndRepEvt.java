package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Answers a NewFolderBrowserWndEvt; _xcp is set on failure.
 */
public class NewFolderBrowserWndRepEvt extends ModuleEvt {
	public Exception _xcp;

	public NewFolderBrowserWndRepEvt() {}

	/**
	 * Stores xcp as given; a null xcp leaves the answer with no error.
	 */
	public NewFolderBrowserWndRepEvt(Module owner, Exception xcp) {
		super(owner);
		_xcp = xcp;
	}
}
