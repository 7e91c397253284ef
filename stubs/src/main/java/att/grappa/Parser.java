// Stand-in for the att.grappa graph library (not on Maven Central): reads the DOT text that Graphviz writes.
package att.grappa;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads one DOT graph (nodes, edges, subgraphs, attribute lists and defaults) into a Graph.
 */
public class Parser {

	private final InputStream _in;
	private final List<String> _toks = new ArrayList<String>();
	private final List<Boolean> _isId = new ArrayList<Boolean>();
	private final List<Boolean> _quoted = new ArrayList<Boolean>();
	private int _p;
	private Graph _graph;

	public Parser(InputStream in) {
		_in = in;
	}

	public Graph getGraph() {
		return _graph;
	}

	/** Reads the stream; throws GraphParserException when it is not a DOT graph. */
	public void parse() {
		String text;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			_in.transferTo(bytes);
			text = bytes.toString(StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new GraphParserException("cannot read graph: " + e.getMessage());
		}
		tokenize(text);
		_p = 0;
		// The strict keyword is skipped and not recorded, so repeated edges between the same two
		// nodes each become an Edge here, whereas a strict graph in DOT keeps only one.
		if (isWord("strict")) {
			_p++;
		}
		boolean directed;
		if (isWord("digraph")) {
			directed = true;
		} else if (isWord("graph")) {
			directed = false;
		} else {
			throw error("graph or digraph expected");
		}
		_p++;
		String name = peekId() ? next() : "";
		_graph = new Graph(name, directed);
		expect("{");
		statements(_graph, new HashMap<String, String>(), new HashMap<String, String>());
	}

	/** Reads statements up to and including the closing brace. */
	private void statements(Subgraph sg, Map<String, String> nodeDflt, Map<String, String> edgeDflt) {
		while (!isSym("}")) {
			if (_p >= _toks.size()) {
				throw error("} expected");
			}
			if (isWord("node") || isWord("edge") || isWord("graph")) {
				String kind = next();
				Map<String, String> target = kind.equals("node") ? nodeDflt : kind.equals("edge") ? edgeDflt : sg._attrs;
				target.putAll(attrList());
			} else if (peekId() && "=".equals(peek(1))) {
				String key = next();
				_p++;
				sg._attrs.put(key, id());
			} else {
				List<Node> from = operand(sg, nodeDflt, edgeDflt);
				if (isSym("->") || isSym("--")) {
					List<List<Node>> chain = new ArrayList<List<Node>>();
					chain.add(from);
					while (isSym("->") || isSym("--")) {
						_p++;
						chain.add(operand(sg, nodeDflt, edgeDflt));
					}
					Map<String, String> attrs = new HashMap<String, String>(edgeDflt);
					attrs.putAll(attrList());
					for (int i = 0; i + 1 < chain.size(); i++) {
						for (Node t : chain.get(i)) {
							for (Node h : chain.get(i + 1)) {
								Edge e = new Edge(t, h, _graph._directed ? "->" : "--");
								e._attrs.putAll(attrs);
								sg._elements.add(e);
							}
						}
					}
				} else {
					Map<String, String> attrs = attrList();
					if (from.size() == 1) {
						from.get(0)._attrs.putAll(attrs);
					}
				}
			}
			if (isSym(";") || isSym(",")) {
				_p++;
			}
		}
		_p++;
	}

	/** A node id (with optional port) or a subgraph; returns the nodes it stands for. */
	private List<Node> operand(Subgraph sg, Map<String, String> nodeDflt, Map<String, String> edgeDflt) {
		List<Node> nodes = new ArrayList<Node>();
		if (isWord("subgraph") || isSym("{")) {
			String name = "";
			if (isWord("subgraph")) {
				_p++;
				name = peekId() ? next() : "";
			}
			expect("{");
			Subgraph sub = new Subgraph(name);
			sg._elements.add(sub);
			statements(sub, new HashMap<String, String>(nodeDflt), new HashMap<String, String>(edgeDflt));
			List<Edge> edges = new ArrayList<Edge>();
			sub.collect(nodes, edges);
			return nodes;
		}
		String name = id();
		while (isSym(":")) {
			_p++;
			id();
		}
		Node n = _graph._nodes.get(name);
		if (n == null) {
			n = new Node(name);
			n._attrs.putAll(nodeDflt);
			_graph._nodes.put(name, n);
			sg._elements.add(n);
		}
		nodes.add(n);
		return nodes;
	}

	/** Zero or more [key=value, ...] lists. */
	private Map<String, String> attrList() {
		Map<String, String> attrs = new HashMap<String, String>();
		while (isSym("[")) {
			_p++;
			while (!isSym("]")) {
				String key = id();
				String val = "true";
				if (isSym("=")) {
					_p++;
					val = id();
				}
				attrs.put(key, val);
				if (isSym(",") || isSym(";")) {
					_p++;
				}
			}
			_p++;
		}
		return attrs;
	}

	private String id() {
		if (!peekId()) {
			throw error("identifier expected");
		}
		return next();
	}

	private void expect(String sym) {
		if (!isSym(sym)) {
			throw error(sym + " expected");
		}
		_p++;
	}

	private GraphParserException error(String msg) {
		String at = _p < _toks.size() ? "'" + _toks.get(_p) + "'" : "end of input";
		return new GraphParserException(msg + " at " + at);
	}

	private String next() {
		return _toks.get(_p++);
	}

	private String peek(int ahead) {
		return _p + ahead < _toks.size() ? _toks.get(_p + ahead) : null;
	}

	private boolean peekId() {
		return _p < _toks.size() && _isId.get(_p);
	}

	private boolean isSym(String sym) {
		return _p < _toks.size() && !_isId.get(_p) && _toks.get(_p).equals(sym);
	}

	/** A bare keyword (keywords are case-insensitive; quoted ones are plain ids). */
	private boolean isWord(String word) {
		return peekId() && _toks.get(_p).equalsIgnoreCase(word) && !_quoted.get(_p);
	}

	private void add(String tok, boolean isId, boolean quoted) {
		_toks.add(tok);
		_isId.add(isId);
		_quoted.add(quoted);
	}

	/** Splits the text into ids (bare, numeric, quoted or HTML) and symbols, dropping comments. */
	private void tokenize(String s) {
		int i = 0;
		int n = s.length();
		while (i < n) {
			char c = s.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (s.startsWith("//", i) || c == '#') {
				while (i < n && s.charAt(i) != '\n') {
					i++;
				}
			} else if (s.startsWith("/*", i)) {
				int end = s.indexOf("*/", i + 2);
				i = end < 0 ? n : end + 2;
			} else if (c == '"') {
				StringBuilder sb = new StringBuilder();
				i++;
				while (i < n && s.charAt(i) != '"') {
					char d = s.charAt(i);
					if (d == '\\' && i + 1 < n) {
						char e = s.charAt(i + 1);
						if (e == '"') {
							sb.append('"');
						} else if (e == '\n') {
							// line continuation
						} else if (e == '\r') {
							if (i + 2 < n && s.charAt(i + 2) == '\n') {
								i++;
							}
						} else {
							sb.append(d).append(e);
						}
						i += 2;
					} else {
						sb.append(d);
						i++;
					}
				}
				i++;
				add(sb.toString(), true, true);
			} else if (c == '<') {
				int depth = 0;
				int start = i + 1;
				do {
					if (s.charAt(i) == '<') {
						depth++;
					} else if (s.charAt(i) == '>') {
						depth--;
					}
					i++;
				} while (i < n && depth > 0);
				add(s.substring(start, i - 1), true, true);
			} else if (s.startsWith("->", i) || s.startsWith("--", i)) {
				add(s.substring(i, i + 2), false, false);
				i += 2;
			} else if (Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '-' || c > 127) {
				int start = i++;
				while (i < n) {
					char d = s.charAt(i);
					if (!(Character.isLetterOrDigit(d) || d == '_' || d == '.' || d > 127)) {
						break;
					}
					i++;
				}
				add(s.substring(start, i), true, false);
			} else {
				add(String.valueOf(c), false, false);
				i++;
			}
		}
	}
}
