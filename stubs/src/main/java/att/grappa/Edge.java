// Stand-in for the att.grappa graph library (not on Maven Central): a graph edge.
package att.grappa;

/**
 * An edge from a tail node to a head node.
 */
public class Edge extends Element {

	private final Node _tail;
	private final Node _head;

	Edge(Node tail, Node head, String op) {
		super(tail.getName() + op + head.getName());
		_tail = tail;
		_head = head;
	}

	public int getType() {
		return EDGE;
	}

	public Node getHead() {
		return _head;
	}

	public Node getTail() {
		return _tail;
	}
}
