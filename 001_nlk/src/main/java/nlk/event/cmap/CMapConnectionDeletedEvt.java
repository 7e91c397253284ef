package nlk.event.cmap;

/**
 * Raised after a connection has been deleted from a map.
 */
public class CMapConnectionDeletedEvt extends CMapDSChangedEvt {
	/**
	 * Adds no fields; it carries those of CMapDSChangedEvt.
	 */
	public CMapConnectionDeletedEvt() {}
}
