/*
 * Reply record whose constructor stores, as passed, the resource infos that were copied and the
 * exceptions collected during the copy.
 */
package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;
import java.util.Vector;

/**
 * Answers a FixAndCopyResourcesEvt with the _successfullyCopiedRIs and the _exceptions met.
 */
public class FixAndCopyResourcesRepEvt extends ModuleEvt {
	public Vector _successfullyCopiedRIs;
	public Vector _exceptions;

	public FixAndCopyResourcesRepEvt() {}

	public FixAndCopyResourcesRepEvt(Module owner, Vector successfullyCopiedRIs,
			Vector exceptions) {
		super(owner);
		_successfullyCopiedRIs = successfullyCopiedRIs;
		_exceptions = exceptions;
	}
}
