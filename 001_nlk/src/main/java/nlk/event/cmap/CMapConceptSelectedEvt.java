package nlk.event.cmap;

/**
 * Raised after the concept _ge has been selected.
 */
public class CMapConceptSelectedEvt extends CMapEntitySelectionEvt {
	/**
	 * Adds no fields to CMapEntitySelectionEvt.
	 */
	public CMapConceptSelectedEvt() {}
}
