package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Asks for the entities _vEntities to be moved to the points _vExtPointValues.
 */
public class CMapModifyVectorOfEntitiesLocationEvt extends CMapEvt {
	public Vector _vEntities;
	/**
	 * Raw vectors; nothing here checks that _vExtPointValues lines up with _vEntities.
	 */
	public Vector _vExtPointValues;

	public CMapModifyVectorOfEntitiesLocationEvt() {}

	public CMapModifyVectorOfEntitiesLocationEvt(Module owner) {
		super(owner);
	}
}
