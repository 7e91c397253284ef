package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.event.ModuleEvt;
import java.net.URL;
import nlk.base.MIMEType;

/**
 * Asks for a component that shows the data at url of the MIME type mt.
 */
public class ShowResourceInComponent_URL_MIMETypeEvt extends ModuleEvt {
	public URL url;
	/**
	 * Given by the caller rather than taken from url.
	 */
	public MIMEType mt;

	public ShowResourceInComponent_URL_MIMETypeEvt() {}

	public ShowResourceInComponent_URL_MIMETypeEvt(Module owner) {
		super(owner);
	}
}
