// Stand-in for the Tetrad graph library (edu.cmu.tetrad.graph): the plain node.
package edu.cmu.tetrad.graph;

public class GraphNode implements Node {
	private final String _name;

	public GraphNode(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	public String toString() {
		return _name;
	}
}
