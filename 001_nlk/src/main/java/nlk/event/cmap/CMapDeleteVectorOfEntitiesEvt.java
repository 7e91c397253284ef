package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Asks for the entities _vEntities to be deleted from the map.
 */
public class CMapDeleteVectorOfEntitiesEvt extends CMapEvt {
	public Vector _vEntities;
	/**
	 * Both fields are assigned after construction; the vector stays null until then.
	 */
	public boolean _bRepaintRequested;

	public CMapDeleteVectorOfEntitiesEvt() {}

	public CMapDeleteVectorOfEntitiesEvt(Module owner) {
		super(owner);
	}
}
