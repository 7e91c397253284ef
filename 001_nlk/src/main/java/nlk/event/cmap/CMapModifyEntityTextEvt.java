package nlk.event.cmap;

import core.base.Module;

/**
 * Asks for the text of the node _ge to be set to _text.
 */
public class CMapModifyEntityTextEvt extends CMapEntityEvt {
	/**
	 * Null until set; neither constructor fills it.
	 */
	public String _text;

	public CMapModifyEntityTextEvt() {}

	public CMapModifyEntityTextEvt(Module owner) {
		super(owner);
	}
}
