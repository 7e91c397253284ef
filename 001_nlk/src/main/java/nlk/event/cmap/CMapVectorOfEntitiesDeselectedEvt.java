package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Raised after the entities _vEntities have been deselected.
 */
public class CMapVectorOfEntitiesDeselectedEvt extends CMapEntitySelectionEvt {
	/**
	 * Raw Vector; the inherited _ge is separate and may be null.
	 */
	public Vector _vEntities;

	public CMapVectorOfEntitiesDeselectedEvt() {}

	public CMapVectorOfEntitiesDeselectedEvt(Module owner) {
		super(owner);
	}
}
