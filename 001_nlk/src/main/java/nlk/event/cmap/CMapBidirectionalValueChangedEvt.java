package nlk.event.cmap;

/**
 * Raised after a connection has been made bidirectional or one-way.
 */
public class CMapBidirectionalValueChangedEvt extends CMapConnectionDirectionModifiedEvt {
	/**
	 * Adds no fields to CMapConnectionDirectionModifiedEvt.
	 */
	public CMapBidirectionalValueChangedEvt() {}
}
