// Stand-in for the att.grappa graph library (not on Maven Central): the root graph read by Parser.
package att.grappa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The root graph; it knows every node by name and the panels that show it.
 */
public class Graph extends Subgraph {

	final boolean _directed;
	final Map<String, Node> _nodes = new HashMap<String, Node>();
	final List<GrappaPanel> _panels = new ArrayList<GrappaPanel>();

	Graph(String name, boolean directed) {
		super(name);
		_directed = directed;
	}

	/** Panels here only show the graph and never edit it, so the flag has no effect. */
	public void setEditable(boolean editable) {
	}

	/** Repaints every panel showing this graph. */
	public void repaint() {
		for (GrappaPanel p : _panels) {
			p.repaint();
		}
	}
}
