package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;

/**
 * Raised after the data of a map has changed, so the map counts as modified.
 */
public class CMapDSChangedEvt extends CMapEvt {
	public GraphicalEntity _ge;
	public boolean _bTransient;
	/**
	 * True unless cleared; neither constructor changes it, and _bTransient is false unless passed.
	 */
	public boolean _bRequiresPerms = true;
	public Exception _xcp;

	public CMapDSChangedEvt() {}

	public CMapDSChangedEvt(Module owner, boolean bTransient) {
		super(owner);
		_bTransient = bTransient;
	}
}
