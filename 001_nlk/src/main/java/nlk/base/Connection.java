package nlk.base;

import java.util.Hashtable;

import nlk.exception.CloneXcp;
import nlk.exception.DuplicateElementXcp;

/**
 * A directed link from a first node to a second node. The caller registers it with the nodes
 * (addOutgoingConnectionRef, addIncomingConnectionRef).
 */
public class Connection extends Entity {

	public Connection(Node firstNode, Node secondNode) {
		_firstNode = firstNode;
		_secondNode = secondNode;
	}

	public Node getFirstNodeRef() {
		return _firstNode;
	}

	public void setFirstNodeRef(Node node) {
		_firstNode = node;
	}

	public Node getSecondNodeRef() {
		return _secondNode;
	}

	public void setSecondNodeRef(Node node) {
		_secondNode = node;
	}

	public boolean isBidirectional() {
		return _bBidirectional;
	}

	/**
	 * The copy links the copies of the two nodes (made with the same table) and is registered
	 * with them.
	 */
	@Override
	public Object copyForGUICutCopyPaste(Hashtable htProcessed) throws CloneXcp {
		if (htProcessed == null)
			htProcessed = new Hashtable();
		// One table serves a whole copy, so an entity is copied once. A node shared by two
		// connections gets one shared copy.
		if (htProcessed.containsKey(getId()))
			return htProcessed.get(getId());
		Connection copy = (Connection) super.copyForGUICutCopyPaste(htProcessed);
		// The nodes are copied through the same table, so copies of connections between the same
		// nodes share node copies.
		copy._firstNode = (Node) _firstNode.copyForGUICutCopyPaste(htProcessed);
		copy._secondNode = (Node) _secondNode.copyForGUICutCopyPaste(htProcessed);
		try {
			// Registration is done here because the constructor does not register.
			copy._firstNode.addOutgoingConnectionRef(copy);
			copy._secondNode.addIncomingConnectionRef(copy);
		} catch (DuplicateElementXcp xcp) {
			// A node copy that already holds this connection turns into a CloneXcp.
			throw new CloneXcp(xcp.toString());
		}
		return copy;
	}

	private Node _firstNode;
	private Node _secondNode;
	private boolean _bBidirectional = false;

	private static final long serialVersionUID = 7634509172350948416L;
}
