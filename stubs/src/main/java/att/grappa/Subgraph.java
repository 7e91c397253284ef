// Stand-in for the att.grappa graph library (not on Maven Central): a (sub)graph holding nodes, edges and subgraphs.
package att.grappa;

import java.util.ArrayList;
import java.util.List;

/**
 * A subgraph; its elements are the nodes, edges and subgraphs declared directly in it.
 */
public class Subgraph extends Element {

	final List<Element> _elements = new ArrayList<Element>();

	Subgraph(String name) {
		super(name);
	}

	public int getType() {
		return SUBGRAPH;
	}

	/** Counts the elements in this subgraph and its subgraphs whose type is in the mask. */
	public int countOfElements(int mask) {
		int n = 0;
		for (Element e : _elements) {
			if ((e.getType() & mask) != 0) {
				n++;
			}
			if (e instanceof Subgraph) {
				n += ((Subgraph) e).countOfElements(mask);
			}
		}
		return n;
	}

	/** Adds the nodes and edges of this subgraph and its subgraphs to the lists. */
	void collect(List<Node> nodes, List<Edge> edges) {
		for (Element e : _elements) {
			if (e instanceof Node) {
				nodes.add((Node) e);
			} else if (e instanceof Edge) {
				edges.add((Edge) e);
			} else {
				((Subgraph) e).collect(nodes, edges);
			}
		}
	}
}
