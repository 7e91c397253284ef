package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Asks for the entities _vEntities to be selected.
 */
public class CMapSelectVectorOfEntitiesEvt extends CMapEvt {
	/**
	 * Raw Vector; null until the poster fills it.
	 */
	public Vector _vEntities;

	public CMapSelectVectorOfEntitiesEvt() {}

	public CMapSelectVectorOfEntitiesEvt(Module owner) {
		super(owner);
	}
}
