package nlk.event.cmap;

import core.base.Module;

/**
 * Asks for the text of the concept _ge to be set to _text.
 */
public class CMapModifyConceptTextEvt extends CMapModifyEntityTextEvt {
	/**
	 * Adds nothing to CMapModifyEntityTextEvt; only the type limits it to concepts.
	 */
	public CMapModifyConceptTextEvt() {}

	public CMapModifyConceptTextEvt(Module owner) {
		super(owner);
	}
}
