package nlk.event.cmap;

/**
 * Answers a CMapMergeNodesEvt after the nodes have been merged.
 */
public class CMapNodesMergedEvt extends CMapDSChangedEvt {
	/**
	 * Adds no fields; it carries no list of the merged nodes.
	 */
	public CMapNodesMergedEvt() {}
}
