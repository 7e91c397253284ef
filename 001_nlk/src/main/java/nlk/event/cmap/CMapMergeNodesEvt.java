package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Asks for the nodes _vNodesToMerge to be merged into _ge; answered by CMapNodesMergedEvt.
 */
public class CMapMergeNodesEvt extends CMapEntityEvt {
	/**
	 * Raw Vector, its element type unchecked; null until the poster fills it.
	 */
	public Vector _vNodesToMerge;
	public boolean _bRepaintRequested;

	public CMapMergeNodesEvt() {}

	public CMapMergeNodesEvt(Module owner) {
		super(owner);
	}
}
