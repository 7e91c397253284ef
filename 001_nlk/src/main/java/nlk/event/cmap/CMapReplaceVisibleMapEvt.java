package nlk.event.cmap;

import core.base.Module;
import nlk.base.ConceptMap;

/**
 * Asks for a map component to show the map _cmap instead of its current one.
 */
public class CMapReplaceVisibleMapEvt extends CMapEvt {
	/**
	 * The component named by the inherited _cmapComp is the one asked to show _cmap.
	 */
	public ConceptMap _cmap;

	public CMapReplaceVisibleMapEvt() {}

	public CMapReplaceVisibleMapEvt(Module owner) {
		super(owner);
	}
}
