package nlk.event.cmap;

import java.util.Vector;

/**
 * Raised after several entities have been added to a map at once.
 */
public class CMapVectorOfEntitiesAddedEvt extends CMapEntityAddedEvt {
	public Vector _vEntities;

	public CMapVectorOfEntitiesAddedEvt() {}

	/**
	 * Returns the vector itself, not a copy, so changes through it change the event.
	 */
	public Vector getEntities() {
		return _vEntities;
	}
}
