// Stand-in for the Tetrad graph library (edu.cmu.tetrad.graph): an edge with a mark at each end.
package edu.cmu.tetrad.graph;

public class Edge {
	private final Node _node1, _node2;
	private final Endpoint _end1, _end2;

	public Edge(Node node1, Node node2, Endpoint end1, Endpoint end2) {
		_node1 = node1;
		_node2 = node2;
		_end1 = end1;
		_end2 = end2;
	}

	public Node getNode1() {
		return _node1;
	}

	public Node getNode2() {
		return _node2;
	}

	public Endpoint getEndpoint1() {
		return _end1;
	}

	public Endpoint getEndpoint2() {
		return _end2;
	}

	public String toString() {
		return _node1 + (_end1 == Endpoint.ARROW ? " <" : " -") + "-" + (_end2 == Endpoint.ARROW ? "> " : "- ") + _node2;
	}
}
