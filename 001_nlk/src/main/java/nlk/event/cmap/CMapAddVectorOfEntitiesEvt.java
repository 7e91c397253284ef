package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Asks for the entities _vEntities to be added to the map.
 */
public class CMapAddVectorOfEntitiesEvt extends CMapEvt {
	public Vector _vEntities;
	/**
	 * False unless assigned; neither constructor sets these fields.
	 */
	public boolean _bRepaintRequested;

	public CMapAddVectorOfEntitiesEvt() {}

	public CMapAddVectorOfEntitiesEvt(Module owner) {
		super(owner);
	}
}
