package nlk.event.cmap;

import core.base.Module;
import nlk.base.Proposition;

/**
 * Raised after the proposition _prop has been added to a map.
 */
public class CMapPropositionAddedEvt extends CMapEvt {
	/**
	 * Starts null; the poster sets it to the added proposition.
	 */
	public Proposition _prop;

	public CMapPropositionAddedEvt() {}

	public CMapPropositionAddedEvt(Module owner) {
		super(owner);
	}
}
