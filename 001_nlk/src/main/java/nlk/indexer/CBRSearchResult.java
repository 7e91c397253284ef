package nlk.indexer;

import nlk.base.MIMEType;

/**
 * A hit of a case-based search; no search makes one yet, and opening one does nothing.
 */
public class CBRSearchResult extends SearchResult {

	public CBRSearchResult(String name, String desc, MIMEType mt, Float score) {
		super(name, desc, mt, score);
	}

	/**
	 * Kept fixed so serialized results read back across builds.
	 */
	private static final long serialVersionUID = 1L;
}
