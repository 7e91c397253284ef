package nlk.event.cmap;

import core.base.Module;
import nlk.base.Proposition;

/**
 * Raised after the text of the proposition _prop has changed.
 */
public class CMapPropositionTextModifiedEvt extends CMapEvt {
	/**
	 * Has no _text field, unlike CMapEntityTextModifiedEvt.
	 */
	public Proposition _prop;

	public CMapPropositionTextModifiedEvt() {}

	public CMapPropositionTextModifiedEvt(Module owner) {
		super(owner);
	}
}
