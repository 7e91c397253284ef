package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Answers a ShowContainingFolderEvt; _xcp is set on failure.
 */
public class ShowContainingFolderRepEvt extends ModuleEvt {
	public Exception _xcp;

	public ShowContainingFolderRepEvt() {}

	/**
	 * Stores xcp as given; a null xcp leaves the answer with no error.
	 */
	public ShowContainingFolderRepEvt(Module owner, Exception xcp) {
		super(owner);
		_xcp = xcp;
	}
}
