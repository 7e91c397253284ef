package nlk.event.cmap;

import nlk.base.GraphicalEntity;

/**
 * Asks for the entity _ge to be replaced by _geNew.
 */
public class CMapReplaceEntityEvt extends CMapEntityEvt {
	/**
	 * Null until set; only a no-argument constructor exists, so _ge and _geNew are set directly.
	 */
	public GraphicalEntity _geNew;

	public CMapReplaceEntityEvt() {}
}
