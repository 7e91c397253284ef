package nlk.event.cmap;

import core.base.Module;
import nlk.base.Proposition;

/**
 * Raised after the proposition _prop has been removed from a map.
 */
public class CMapPropositionDeletedEvt extends CMapEvt {
	/**
	 * Null until set; names the proposition that was removed.
	 */
	public Proposition _prop;

	public CMapPropositionDeletedEvt() {}

	public CMapPropositionDeletedEvt(Module owner) {
		super(owner);
	}
}
