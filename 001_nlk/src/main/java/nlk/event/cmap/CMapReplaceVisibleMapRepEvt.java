package nlk.event.cmap;

import core.base.Module;

/**
 * Answers a CMapReplaceVisibleMapEvt; _xcp is set on failure.
 */
public class CMapReplaceVisibleMapRepEvt extends CMapEvt {
	/**
	 * Null when the replacement succeeded.
	 */
	public Exception _xcp;

	public CMapReplaceVisibleMapRepEvt() {}

	public CMapReplaceVisibleMapRepEvt(Module owner) {
		super(owner);
	}
}
