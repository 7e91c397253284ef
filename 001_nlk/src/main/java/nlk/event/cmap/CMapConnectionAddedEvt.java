package nlk.event.cmap;

/**
 * Raised after a connection has been added to a map.
 */
public class CMapConnectionAddedEvt extends CMapDSChangedEvt {
	/**
	 * Adds no fields; it carries those of CMapDSChangedEvt.
	 */
	public CMapConnectionAddedEvt() {}
}
