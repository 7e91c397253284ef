package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Asks the folder browser for the selected view node; answered by GetSelectedViewNodeRepEvt.
 */
public class GetSelectedViewNodeEvt extends ModuleEvt {
	/**
	 * Carries no data of its own.
	 */
	public GetSelectedViewNodeEvt() {}

	public GetSelectedViewNodeEvt(Module owner) {
		super(owner);
	}
}
