package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalNode;

/**
 * Asks for the node _ge to be put into the group node _geBigNode.
 */
public class CMapAddNodeToBigNodeEvt extends CMapEntityEvt {
	/**
	 * Neither constructor sets it; it stays null until assigned.
	 */
	public GraphicalNode _geBigNode;

	public CMapAddNodeToBigNodeEvt() {}

	public CMapAddNodeToBigNodeEvt(Module owner) {
		super(owner);
	}
}
