package nlk.compare;

import java.util.Vector;

/**
 * One row of the compare results: its text, where each leading run of five blanks is one level of
 * indent, and the entities of the source map it is about.
 */
public class CompareStatistic {

	/**
	 * Keeps the given vector itself; later changes to it show in the row.
	 */
	public CompareStatistic(String statisticString, Vector srcCmapEntities) {
		_statisticString = statisticString;
		_srcCmapEntities = srcCmapEntities;
	}

	public String get_statisticString() {
		return _statisticString;
	}

	/**
	 * The source map's entities (nlk.base.Entity) behind the row; empty for a heading.
	 */
	public Vector get_srcCmapEntities() {
		return _srcCmapEntities;
	}

	private final String _statisticString;
	private final Vector _srcCmapEntities;
}
