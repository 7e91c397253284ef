// Stand-in for the att.grappa graph library (not on Maven Central): a node, edge or subgraph of a parsed graph.
package att.grappa;

import java.util.HashMap;
import java.util.Map;

/**
 * A named part of a graph with its DOT attributes.
 */
public abstract class Element {

	static final int NODE = 1;
	static final int EDGE = 2;
	static final int SUBGRAPH = 4;

	final String _name;
	final Map<String, String> _attrs = new HashMap<String, String>();

	Element(String name) {
		_name = name;
	}

	/** One of NODE, EDGE or SUBGRAPH. */
	public abstract int getType();

	public String getName() {
		return _name;
	}

	String attr(String key) {
		return _attrs.get(key);
	}
}
