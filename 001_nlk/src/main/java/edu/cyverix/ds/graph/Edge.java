package edu.cyverix.ds.graph;

/**
 * A directed edge of a Graph, carrying an object. It is linked both into the outgoing edges of
 * its source and into the incoming edges of its target.
 */
public class Edge {

	Edge(Vertex source, Vertex target, Object obj) {
		_source = source;
		_target = target;
		_obj = obj;
	}

	public Vertex getSource() {
		return _source;
	}

	public Vertex getTarget() {
		return _target;
	}

	public Object getEdgeObject() {
		return _obj;
	}

	public Edge getNextOutEdge() {
		return _nextOut;
	}

	public Edge getNextInEdge() {
		return _nextIn;
	}

	final Vertex _source;
	final Vertex _target;
	final Object _obj;
	/**
	 * Next edge in the source's outgoing list and in the target's incoming list. Null ends each
	 * list.
	 */
	Edge _nextOut;
	Edge _nextIn;
}
