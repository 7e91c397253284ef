package nlk.event.cmap;

import core.base.Module;
import nlk.base.StyleSheet;

/**
 * Raised after the styles of an entity have changed; _styles holds the changed styles.
 */
public class CMapEntityStylesModifiedEvt extends CMapEntityModifiedEvt {
	public StyleSheet _styles;
	/**
	 * Both flags start false, and neither is read by this class itself.
	 */
	public boolean _ignoreAction;
	public boolean _bModifyDefault;

	public CMapEntityStylesModifiedEvt() {}

	public CMapEntityStylesModifiedEvt(Module owner) {
		super(owner);
	}
}
