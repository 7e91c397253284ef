package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.Resource;
import nlk.base.ResourceInfo;

/**
 * Asks for the resource with the info resInfo to be shown in a window.
 */
public class ShowResourceInWnd_Res_ResInfoEvt extends ModuleEvt {
	public Resource resource;
	public ResourceInfo resInfo;
	public String viewHints;
	/**
	 * True unless cleared, so the window is shown by default.
	 */
	public boolean _bSetVisible = true;

	public ShowResourceInWnd_Res_ResInfoEvt() {}

	public ShowResourceInWnd_Res_ResInfoEvt(Module owner) {
		super(owner);
	}
}
