package nlk.indexer;

import nlk.base.MIMEType;

/**
 * A hit of the Web search: a page's URL and the site that serves it.
 */
public class WebSearchResult extends SearchResult {

	public WebSearchResult(String name, String desc, String url, String server, Float score) {
		// Every Web hit is typed text/html, whatever the page serves.
		super(name, desc, new MIMEType("text", "html"), score);
		_url = url;
		_server = server;
	}

	public String getUrl() {
		return _url;
	}

	public String getServer() {
		return _server;
	}

	protected String _url;
	protected String _server;

	private static final long serialVersionUID = 1L;
}
