package nlk.event.cmap;

import core.base.Module;
import nlk.base.MIMEType;

/**
 * Asks that objects of the MIME type _mimeType dropped on a map be left to its poster.
 */
public class IgnoreMIMETypeForCMapDroppedObjectEvt extends CMapEvt {
	/**
	 * Null until the poster sets the MIME type to leave alone.
	 */
	public MIMEType _mimeType;

	public IgnoreMIMETypeForCMapDroppedObjectEvt() {}

	public IgnoreMIMETypeForCMapDroppedObjectEvt(Module owner) {
		super(owner);
	}
}
