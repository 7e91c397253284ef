package nlk.event.autolayout;

import core.base.Module;
import core.event.ModuleEvt;
import edu.cyverix.ds.graph.AutolayoutParameters;
import nlk.util.CMapComponent;

/**
 * Asks for the map shown in _cmapComp to be laid out with the parameters _parameters.
 */
public class AutolayoutReqEvt extends ModuleEvt {
	public CMapComponent _cmapComp;
	public AutolayoutParameters _parameters;

	/**
	 * Leaves both fields null until they are assigned.
	 */
	public AutolayoutReqEvt() {}

	public AutolayoutReqEvt(Module owner, CMapComponent cmapComp, AutolayoutParameters parameters) {
		super(owner);
		_cmapComp = cmapComp;
		_parameters = parameters;
	}
}
