package edu.cyverix.ds.graph;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A directed graph whose vertices have int ids. Vertices form a linked list in the order they
 * were added; each vertex links its incoming and its outgoing edges. There is at most one edge
 * from one vertex to another.
 */
public class Graph {

	/**
	 * @param expectedVertices a hint for the number of vertices
	 */
	public Graph(String name, int expectedVertices) {
		_name = name;
		// The table is sized at twice the expected count, and at least 16, so it seldom has to
		// grow.
		_vertices = new HashMap(Math.max(16, expectedVertices * 2));
	}

	public String getName() {
		return _name;
	}

	/**
	 * @throws IllegalArgumentException if a vertex with this id is there already
	 */
	public void addVertex(int id, Object obj, byte flags) {
		// The id is checked before anything is linked, so a duplicate id leaves the vertex list
		// unchanged.
		if (_vertices.containsKey(id))
			throw new IllegalArgumentException("vertex " + id + " exists");
		Vertex v = new Vertex(id, obj, flags);
		if (_lastVertex == null) {
			_firstVertex = v;
		} else {
			_lastVertex._next = v;
			v._prev = _lastVertex;
		}
		_lastVertex = v;
		_vertices.put(id, v);
	}

	public Vertex getVertex(int id) {
		return (Vertex) _vertices.get(id);
	}

	public Vertex getFirstVertex() {
		return _firstVertex;
	}

	public int getNumVertices() {
		return _vertices.size();
	}

	/**
	 * Removes the vertex and every edge that touches it; an unknown id is ignored.
	 */
	public void removeVertex(int id) {
		Vertex v = (Vertex) _vertices.remove(id);
		if (v == null)
			return;
		// Edges are unlinked before the vertex leaves the list. Each unlink moves the list head
		// on, so these loops end.
		while (v._firstOut != null)
			unlink(v._firstOut);
		while (v._firstIn != null)
			unlink(v._firstIn);
		if (v._prev == null)
			_firstVertex = v._next;
		else
			v._prev._next = v._next;
		if (v._next == null)
			_lastVertex = v._prev;
		else
			v._next._prev = v._prev;
	}

	/**
	 * @throws IllegalArgumentException if a vertex is missing or the edge is there already
	 */
	public void addEdge(int sourceId, int targetId, Object obj) {
		Vertex source = getVertex(sourceId);
		Vertex target = getVertex(targetId);
		if (source == null || target == null)
			throw new IllegalArgumentException("no vertex " + (source == null ? sourceId : targetId));
		// This keeps at most one edge per ordered pair. getEdge walks the source's outgoing list,
		// so the check costs its out-degree.
		if (getEdge(sourceId, targetId) != null)
			throw new IllegalArgumentException("edge " + sourceId + "->" + targetId + " exists");
		Edge e = new Edge(source, target, obj);
		// New edges go at the head of both lists, so each list runs newest first.
		e._nextOut = source._firstOut;
		source._firstOut = e;
		source._outDegree++;
		e._nextIn = target._firstIn;
		target._firstIn = e;
		target._inDegree++;
	}

	public Edge getEdge(int sourceId, int targetId) {
		Vertex source = getVertex(sourceId);
		if (source == null)
			return null;
		for (Edge e = source._firstOut; e != null; e = e._nextOut) {
			if (e._target._id == targetId)
				return e;
		}
		return null;
	}

	/**
	 * Removes the edge if there is one.
	 */
	public void removeEdge(int sourceId, int targetId) {
		Edge e = getEdge(sourceId, targetId);
		if (e != null)
			unlink(e);
	}

	public Enumeration getEnumerationEdges() {
		// This is a snapshot: edges added or removed after the call do not change it. Order is by
		// vertex, newest edge first.
		Vector v = new Vector();
		for (Vertex vx = _firstVertex; vx != null; vx = vx._next) {
			for (Edge e = vx._firstOut; e != null; e = e._nextOut)
				v.addElement(e);
		}
		return v.elements();
	}

	/**
	 * A new graph with copies of the given vertices (same ids, objects and flags) and of the edges
	 * between them.
	 */
	public Graph getSubgraph(String name, Vector vertices) {
		// A vertex listed twice in the vector makes addVertex throw.
		Graph g = new Graph(name, vertices.size());
		for (int i = 0; i < vertices.size(); i++) {
			Vertex v = (Vertex) vertices.elementAt(i);
			g.addVertex(v._id, v._obj, v._flags);
		}
		// Edges are copied only once all vertices exist, so an edge to a vertex later in the
		// vector is kept. Edges to vertices not given are dropped.
		for (int i = 0; i < vertices.size(); i++) {
			for (Edge e = ((Vertex) vertices.elementAt(i))._firstOut; e != null; e = e._nextOut) {
				if (g.getVertex(e._target._id) != null)
					g.addEdge(e._source._id, e._target._id, e._obj);
			}
		}
		return g;
	}

	/**
	 * The lists are singly linked, so finding the predecessor walks from the head. The edge must
	 * be in both lists.
	 */
	private static void unlink(Edge e) {
		Vertex s = e._source;
		if (s._firstOut == e) {
			s._firstOut = e._nextOut;
		} else {
			Edge p = s._firstOut;
			while (p._nextOut != e)
				p = p._nextOut;
			p._nextOut = e._nextOut;
		}
		s._outDegree--;
		Vertex t = e._target;
		if (t._firstIn == e) {
			t._firstIn = e._nextIn;
		} else {
			Edge p = t._firstIn;
			while (p._nextIn != e)
				p = p._nextIn;
			p._nextIn = e._nextIn;
		}
		t._inDegree--;
	}

	private String _name;
	private Map _vertices;
	private Vertex _firstVertex;
	private Vertex _lastVertex;
}
