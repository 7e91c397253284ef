package nlk.indexer;

import java.io.Serializable;

import nlk.base.MIMEType;

/**
 * One hit of a search: a name, a description, a MIME type and a score.
 */
public class SearchResult implements Serializable {

	/**
	 * Nothing is checked: any argument, including a null score, is stored as given.
	 */
	public SearchResult(String name, String desc, MIMEType mt, Float score) {
		_name = name;
		_desc = desc;
		_mimeType = mt;
		_score = score;
	}

	public String getName() {
		return _name;
	}

	public String getDesc() {
		return _desc;
	}

	/**
	 * Only the description can be replaced after the hit is built.
	 */
	public void setDesc(String desc) {
		_desc = desc;
	}

	public MIMEType getMIMEType() {
		return _mimeType;
	}

	public Float getScore() {
		return _score;
	}

	protected String _name;
	protected String _desc;
	protected MIMEType _mimeType;
	protected Float _score;

	private static final long serialVersionUID = 1L;
}
