package nlk.event.cmap;

import core.base.Module;
import nlk.base.StyleSheet;

/**
 * Asks for the styles _styles to be added to the entity _ge.
 */
public class CMapAddStylesEvt extends CMapEntityEvt {
	public StyleSheet _styles;
	/**
	 * False unless assigned; neither constructor sets these two fields.
	 */
	public boolean _bModifyDefault;

	public CMapAddStylesEvt() {}

	public CMapAddStylesEvt(Module owner) {
		super(owner);
	}
}
