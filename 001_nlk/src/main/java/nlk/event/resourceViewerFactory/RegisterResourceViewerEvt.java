package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.MIMEType;
import nlk.resourceViewers.ResourceViewer;

/**
 * Registers the viewer resViewer for resources of the MIME type mt.
 */
public class RegisterResourceViewerEvt extends ModuleEvt {
	/**
	 * Neither constructor fills mt or resViewer; set them after construction.
	 */
	public MIMEType mt;
	public ResourceViewer resViewer;

	public RegisterResourceViewerEvt() {}

	public RegisterResourceViewerEvt(Module owner) {
		super(owner);
	}
}
