// A stand-in for the Web search engine the search window asks: it serves a folder's HTML pages and searches them.
package websearch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A Web search engine on 127.0.0.1 over the HTML pages (*.htm, *.html) of a folder. It serves each
 * page at /NAME, and answers /search?q=WORDS&amp;start=FIRST&amp;num=MAX with the pages that hold
 * any of the words, ranked by how often the words occur in their title and text: UTF-8 text, one
 * page a line, "score TAB url TAB title TAB snippet" (what the program's Web worker reads; run it
 * with -Dwebsearch.url=http://127.0.0.1:PORT/search).
 * 
 * <pre>
 * java -cp ... websearch.WebSearchServer [port [folder]]
 * </pre>
 * 
 * The defaults are 8090 and the current directory.
 */
public class WebSearchServer {

	public static void main(String[] args) throws Exception {
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : 8090;
		File folder = new File((args.length > 1) ? args[1] : ".");
		start(port, folder);
		System.out.println("WebSearchServer on http://127.0.0.1:" + port + "/search, pages of "
				+ folder.getAbsolutePath());
	}

	public static WebSearchServer start(int port, File folder) throws IOException {
		WebSearchServer server = new WebSearchServer(port, folder);
		server._http.start();
		return server;
	}

	private WebSearchServer(int port, File folder) throws IOException {
		_port = port;
		_folder = folder;
		_http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		_http.createContext("/", this::handle);
	}

	public void stop() {
		_http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] body;
			String type = "text/html; charset=utf-8";
			if (path.equals("/search")) {
				body = search(params(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
				type = "text/plain; charset=utf-8";
			} else {
				File page = new File(_folder, path.substring(1));
				if (path.contains("..") || !isPage(page)) {
					exchange.sendResponseHeaders(404, -1);
					return;
				}
				body = Files.readAllBytes(page.toPath());
			}
			exchange.getResponseHeaders().add("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		} finally {
			exchange.close();
		}
	}

	/**
	 * The lines of the pages start to start+num-1 that hold a word of q, best first.
	 */
	private String search(Map<String, String> params) throws IOException {
		String[] words = params.getOrDefault("q", "").toLowerCase(Locale.ROOT).split("\\W+");
		int start = Integer.parseInt(params.getOrDefault("start", "0"));
		int num = Integer.parseInt(params.getOrDefault("num", "10"));
		List<String[]> hits = new ArrayList<>(); // {count, url, title, text}
		File[] pages = _folder.listFiles(this::isPage);
		for (File page : pages == null ? new File[0] : pages) {
			String html = Files.readString(page.toPath(), StandardCharsets.UTF_8);
			Matcher m = Pattern.compile("(?is)<title>(.*?)</title>").matcher(html);
			String title = m.find() ? clean(m.group(1)) : page.getName();
			String text = clean(html.replaceAll("(?is)<(title|script|style)\\b[^>]*>.*?</\\1>", " "));
			String all = (title + " " + text).toLowerCase(Locale.ROOT);
			int count = 0;
			for (String word : words)
				if (word.length() > 0)
					count += all.split("\\b" + Pattern.quote(word) + "\\b", -1).length - 1;
			if (count > 0)
				hits.add(new String[] { String.valueOf(count), "http://127.0.0.1:" + _port + "/" + page.getName(),
						title, text.length() > 200 ? text.substring(0, 200) : text });
		}
		hits.sort((a, b) -> Integer.parseInt(b[0]) - Integer.parseInt(a[0]));
		StringBuilder sb = new StringBuilder();
		for (int i = start; i < Math.min(hits.size(), start + num); i++)
			sb.append(String.join("\t", hits.get(i))).append('\n');
		return sb.toString();
	}

	private boolean isPage(File f) {
		String name = f.getName().toLowerCase(Locale.ROOT);
		return f.isFile() && (name.endsWith(".html") || name.endsWith(".htm"));
	}

	/**
	 * The text of HTML on one line, without tags, tabs or entities but the basic ones.
	 */
	private static String clean(String html) {
		return html.replaceAll("<[^>]*>", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&amp;", "&").replaceAll("\\s+", " ").trim();
	}

	private static Map<String, String> params(String query) {
		Map<String, String> params = new HashMap<>();
		if (query != null)
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return params;
	}

	private final int _port;
	private final File _folder;
	private final HttpServer _http;
}
