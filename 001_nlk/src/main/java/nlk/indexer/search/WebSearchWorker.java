package nlk.indexer.search;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import nlk.indexer.CMQuery;
import nlk.indexer.WebSearchResult;
import nlk.util.GeneralUtils;

/**
 * Searches the Web through the engine at the URL of the property websearch.url
 * (http://host:port/search), asked GET ?q=words&amp;start=first&amp;num=max. The answer is
 * UTF-8 text, one hit a line: score, URL, title and snippet, separated by tabs. Without the
 * property, or without an answer, it shows the connection-error row.
 */
class WebSearchWorker extends GenericSearchWorker {

	WebSearchWorker(Search search, String query) {
		super(search, "Web", query, "noWebResults");
	}

	protected void fetch(int first, int max) {
		String base = System.getProperty("websearch.url");
		try {
			if (base == null)
				throw new IllegalStateException("websearch.url is not set");
			if (base.indexOf('?') >= 0)
				base = base.substring(0, base.indexOf('?'));
			URL url = new URL(base + "?q=" + URLEncoder.encode(_query, StandardCharsets.UTF_8) + "&start=" + first
					+ "&num=" + max);
			try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					String[] f = line.split("\t", 4);
					// Lines without four fields are skipped.
					if (f.length == 4)
						add(new WebSearchResult(f[2], f[3], f[1], new URL(f[1]).getAuthority(), Float.valueOf(f[0])));
				}
			}
		} catch (Exception xcp) {
			GeneralUtils.log("no answer from " + base + ": " + xcp, "WebSearchWorker::fetch:");
			// Any failure, even after some hits, adds the connection-error row; a bad score or URL
			// on one line ends the whole page.
			add(CMQuery.messageRow("conerror", "conerror2"));
		}
	}
}
