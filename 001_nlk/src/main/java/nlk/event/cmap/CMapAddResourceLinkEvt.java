package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalNode;

/**
 * Asks for the resource link _ge to be attached to the node _geAddTo.
 */
public class CMapAddResourceLinkEvt extends CMapEntityEvt {
	/**
	 * Neither constructor sets it; it stays null until assigned.
	 */
	public GraphicalNode _geAddTo;

	public CMapAddResourceLinkEvt() {}

	public CMapAddResourceLinkEvt(Module owner) {
		super(owner);
	}
}
