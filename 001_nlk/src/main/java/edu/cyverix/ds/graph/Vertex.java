package edu.cyverix.ds.graph;

/**
 * A vertex of a Graph: an int id, the object it stands for, and flags (bit 1: a linking vertex,
 * i.e. a linking phrase).
 */
public class Vertex {

	/**
	 * Flag bit for a linking vertex. Other bits of the flags are kept as given.
	 */
	public static final byte LINKING = 1;

	Vertex(int id, Object obj, byte flags) {
		_id = id;
		_obj = obj;
		_flags = flags;
	}

	public int getId() {
		return _id;
	}

	public Object getObject() {
		return _obj;
	}

	public void setObject(Object obj) {
		_obj = obj;
	}

	public byte getFlags() {
		return _flags;
	}

	public boolean isLinking() {
		return (_flags & LINKING) != 0;
	}

	public void setAsLinking() {
		_flags |= LINKING;
	}

	public Vertex getNextVertex() {
		return _next;
	}

	public Edge getFirstEdgeIn() {
		return _firstIn;
	}

	public Edge getFirstEdgeOut() {
		return _firstOut;
	}

	public int getInDegree() {
		return _inDegree;
	}

	public int getOutDegree() {
		return _outDegree;
	}

	final int _id;
	Object _obj;
	byte _flags;
	Vertex _next;
	Vertex _prev;
	Edge _firstIn;
	Edge _firstOut;
	/**
	 * Graph updates the degrees as it adds and unlinks edges, so reading them costs nothing.
	 */
	int _inDegree;
	int _outDegree;
}
