package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;
import nlk.base.GraphicalNode;

/**
 * Asks for the nodes _vNodes to be put into the group node _geBigNode.
 */
public class CMapAddVectorOfNodesToBigNodeEvt extends CMapEvt {
	/**
	 * Both stay null until assigned; the constructors take only the owner.
	 */
	public Vector _vNodes;
	public GraphicalNode _geBigNode;

	public CMapAddVectorOfNodesToBigNodeEvt() {}

	public CMapAddVectorOfNodesToBigNodeEvt(Module owner) {
		super(owner);
	}
}
