package nlk.event.cmap;

import java.util.Vector;

/**
 * Asks for the direction of the connections _vEntities to be reversed.
 */
public class CMapReverseVectorOfConnectionsEvt extends CMapEvt {
	/**
	 * Raw Vector with unchecked element type; it may be null.
	 */
	public Vector _vEntities;
	public boolean _bRepaintRequested;

	public CMapReverseVectorOfConnectionsEvt() {}
}
