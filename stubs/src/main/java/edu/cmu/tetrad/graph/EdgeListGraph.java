// Stand-in for the Tetrad graph library (edu.cmu.tetrad.graph): a graph kept in two lists.
package edu.cmu.tetrad.graph;

import java.util.ArrayList;
import java.util.List;

public class EdgeListGraph implements Graph {
	private final List _nodes = new ArrayList();
	private final List _edges = new ArrayList();

	public void addNode(Node n) {
		_nodes.add(n);
	}

	public void addEdge(Edge e) {
		_edges.add(e);
	}

	public int getNumNodes() {
		return _nodes.size();
	}

	public int getNumEdges() {
		return _edges.size();
	}

	public List getNodes() {
		return _nodes;
	}

	public List getEdges() {
		return _edges;
	}
}
