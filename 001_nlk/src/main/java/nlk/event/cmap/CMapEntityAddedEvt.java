package nlk.event.cmap;

/**
 * Raised after an entity has been added to a map.
 */
public class CMapEntityAddedEvt extends CMapDSChangedEvt {
	/**
	 * Only a no-argument constructor exists; unlike CMapEntityModifiedEvt, it takes no owner.
	 */
	public CMapEntityAddedEvt() {}
}
