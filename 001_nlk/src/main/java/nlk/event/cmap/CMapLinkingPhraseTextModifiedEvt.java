package nlk.event.cmap;

/**
 * Raised after the text of a linking phrase has changed.
 */
public class CMapLinkingPhraseTextModifiedEvt extends CMapEntityTextModifiedEvt {
	/**
	 * Adds no fields; the new text is in the inherited _text.
	 */
	public CMapLinkingPhraseTextModifiedEvt() {}
}
