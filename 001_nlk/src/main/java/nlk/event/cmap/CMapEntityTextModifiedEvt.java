package nlk.event.cmap;

/**
 * Raised after the text of a node has changed; _text is the new text.
 */
public class CMapEntityTextModifiedEvt extends CMapEntityModifiedEvt {
	/**
	 * May be null or empty; this class does not check it.
	 */
	public String _text;

	public CMapEntityTextModifiedEvt() {}
}
