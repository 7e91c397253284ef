package nlk.event.resourceViewerFactory;

import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ResourceInfo;

/**
 * Answers a ShowResourceInWnd request with the window resWnd that shows the resource.
 */
public class ResourceWndShownEvt extends ModuleEvt {
	public CoreWnd resWnd;
	public ResourceInfo resInfo;
	/**
	 * A plain Exception, not a ResioXcp; check it before using resWnd.
	 */
	public Exception _xcp;

	public ResourceWndShownEvt() {}

	public ResourceWndShownEvt(Module owner) {
		super(owner);
	}
}
