package nlk.base;

import java.util.Enumeration;
import java.util.Vector;

import nlk.exception.InvalidParameterXcp;

/**
 * A proposition: a chain of connections from a concept through linking phrases to a concept,
 * e.g. "Plants" -> "have" -> "Leaves". Each connection must start where the chain so far ends;
 * the chain is closed once it reaches a concept.
 */
public class Proposition extends Entity {

	public Proposition() {
	}

	/**
	 * @param vConnections the whole chain, in order
	 * @throws InvalidParameterXcp if the connections do not make a closed chain
	 */
	public Proposition(Vector vConnections) throws InvalidParameterXcp {
		// Each connection goes through addConnectionRef's checks, so construction stops at the
		// first bad one. An empty vector also fails, because an empty chain is not closed.
		for (int i = 0; i < vConnections.size(); i++)
			addConnectionRef((Connection) vConnections.elementAt(i));
		if (!isClosed())
			throw new InvalidParameterXcp("the chain does not end at a concept");
	}

	/**
	 * Appends con to the chain.
	 *
	 * @throws InvalidParameterXcp if the chain is empty and con does not start at a concept, if
	 *         con does not start where the chain ends, or if the chain is already closed
	 */
	public void addConnectionRef(Connection con) throws InvalidParameterXcp {
		if (_vConnections.isEmpty()) {
			// Only the first connection must start at a concept; every later one must continue
			// from where the chain ends.
			if (!(con.getFirstNodeRef() instanceof Concept))
				throw new InvalidParameterXcp("a proposition starts at a concept");
		} else if (isClosed()) {
			throw new InvalidParameterXcp("the proposition already ends at a concept");
		} else if (con.getFirstNodeRef() != lastConnection().getSecondNodeRef()) {
			throw new InvalidParameterXcp("connection does not continue the chain");
		}
		_vConnections.addElement(con);
	}

	public Enumeration getConnectionRefs() {
		return _vConnections.elements();
	}

	/**
	 * The nodes along the chain: the first concept, then the end of each connection.
	 */
	public Node[] getNodes() {
		if (_vConnections.isEmpty())
			return new Node[0];
		// n connections give n + 1 nodes. For example, "Plants" -> "have" -> "Leaves" has 2
		// connections and 3 nodes.
		Node[] nodes = new Node[_vConnections.size() + 1];
		nodes[0] = ((Connection) _vConnections.firstElement()).getFirstNodeRef();
		for (int i = 0; i < _vConnections.size(); i++)
			nodes[i + 1] = ((Connection) _vConnections.elementAt(i)).getSecondNodeRef();
		return nodes;
	}

	/**
	 * Whether other is the same chain of connections.
	 */
	boolean hasSameChain(Proposition other) {
		// Vector.equals compares the connections in order, one pair at a time, using their equals.
		return _vConnections.equals(other._vConnections);
	}

	private boolean isClosed() {
		return !_vConnections.isEmpty() && (lastConnection().getSecondNodeRef() instanceof Concept);
	}

	private Connection lastConnection() {
		return (Connection) _vConnections.lastElement();
	}

	private Vector _vConnections = new Vector();

	private static final long serialVersionUID = -5185472916605431707L;
}
