package nlk.event.cmap;

/**
 * Raised after the linking phrase _ge has been selected.
 */
public class CMapLinkingPhraseSelectedEvt extends CMapEntitySelectionEvt {
	/**
	 * Adds no fields; the type alone marks the selected entity as a linking phrase.
	 */
	public CMapLinkingPhraseSelectedEvt() {}
}
