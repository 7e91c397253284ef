package nlk.event.cmap;

/**
 * Raised after a connection or the connections of a linking phrase have been reversed.
 */
public class CMapReversedConnectionDirectionEvt extends CMapConnectionDirectionModifiedEvt {
	/**
	 * Adds no fields to CMapConnectionDirectionModifiedEvt.
	 */
	public CMapReversedConnectionDirectionEvt() {}
}
