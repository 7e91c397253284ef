package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.event.ModuleEvt;
import java.awt.Component;

/**
 * Answers a ShowResourceInComponent request with the component that shows the resource.
 */
public class ResourceCompShownEvt extends ModuleEvt {
	/**
	 * The component is the only answer; there is no exception field.
	 */
	public Component component;

	public ResourceCompShownEvt() {}

	public ResourceCompShownEvt(Module owner) {
		super(owner);
	}
}
