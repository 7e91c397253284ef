package nlk.event.cmap;

import java.util.Vector;

/**
 * Raised after entities have been deleted from a map.
 */
public class CMapVectorOfEntitiesDeletedEvt extends CMapDSChangedEvt {
	public Vector _vEntities;

	public CMapVectorOfEntitiesDeletedEvt() {}

	/**
	 * Returns the vector itself, not a copy, so changes through it change the event.
	 */
	public Vector getEntities() {
		return _vEntities;
	}
}
