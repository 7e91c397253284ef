package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;
import java.util.Set;

/**
 * Answers a CopyViewNodesEvt with the _copiedResources; _xcp is set on failure.
 */
public class CopyViewNodesRepEvt extends ModuleEvt {
	public Set _copiedResources;
	public Exception _xcp;

	public CopyViewNodesRepEvt() {}

	/**
	 * Success form: _xcp stays null.
	 */
	public CopyViewNodesRepEvt(Module owner, Set copiedResources) {
		super(owner);
		_copiedResources = copiedResources;
	}

	/**
	 * Failure form: _copiedResources stays null, so check _xcp before reading it.
	 */
	public CopyViewNodesRepEvt(Module owner, Exception xcp) {
		super(owner);
		_xcp = xcp;
	}
}
