package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ResourceReader;

/**
 * Asks for the resource read by resReader to be shown in a window.
 */
public class ShowResourceInWnd_ResReaderEvt extends ModuleEvt {
	/**
	 * Set after construction; no constructor fills any of these fields.
	 */
	public ResourceReader resReader;
	public String viewHints;
	public ProgressReporter progressReporter;

	public ShowResourceInWnd_ResReaderEvt() {}

	public ShowResourceInWnd_ResReaderEvt(Module owner) {
		super(owner);
	}
}
