package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;

/**
 * Base for concept-map events about one graphical entity, _ge.
 */
public class CMapEntityEvt extends CMapEvt {
	/**
	 * No constructor sets _ge, so it stays null until the poster fills it.
	 */
	public GraphicalEntity _ge;

	public CMapEntityEvt() {}

	public CMapEntityEvt(Module owner) {
		super(owner);
	}
}
