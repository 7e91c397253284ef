/*
 * Keeps a node's label, its incoming and outgoing connections, its place in a tree of groups, its
 * lock flag, and two tables of resource groups keyed by id. Group membership is kept on both
 * sides: addNodeToBigNode and removeNodeFromBigNode update the parent's child list and the child's
 * parent link together. The getters for connections and children return enumerations over a copy
 * of the vector, so a caller may add or remove while walking them.
 */
package nlk.base;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.CloneXcp;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.ItemNotFoundXcp;

/**
 * A labelled node of a concept map: the connections coming in and going out, the nodes it holds
 * when it is a group ("big node"), its lock, and its resource groups (normal ones, stored, and
 * transient ones, not stored).
 */
public class Node extends Entity {

	/** Property holding the group type as an Integer: 0 or none plain, 1 a series, 2 a row. */
	public static final String GROUP_TYPE_KEY = "group_type";

	public Node() {
		this("");
	}

	public Node(String label) {
		_label = label;
	}

	public String getLabel() {
		return _label;
	}

	public void setLabel(String label) {
		_label = label;
	}

	public void addIncomingConnectionRef(Connection con) throws DuplicateElementXcp {
		addConnection(_vIncoming, con);
	}

	public void addOutgoingConnectionRef(Connection con) throws DuplicateElementXcp {
		addConnection(_vOutgoing, con);
	}

	public void removeIncomingConnection(ObjectId id) throws ItemNotFoundXcp {
		removeConnection(_vIncoming, id);
	}

	public void removeOutgoingConnection(ObjectId id) throws ItemNotFoundXcp {
		removeConnection(_vOutgoing, id);
	}

	public Enumeration getIncomingConnectionRefs() {
		return new Vector(_vIncoming).elements();
	}

	public Enumeration getOutgoingConnectionRefs() {
		return new Vector(_vOutgoing).elements();
	}

	public boolean hasIncomingConnections() {
		return !_vIncoming.isEmpty();
	}

	public boolean hasOutgoingConnections() {
		return !_vOutgoing.isEmpty();
	}

	public void removeAllIncomingConnections() {
		_vIncoming.removeAllElements();
	}

	public void removeAllOutgoingConnections() {
		_vOutgoing.removeAllElements();
	}

	public Node getParentBigNodeRef() {
		return _parentBigNode;
	}

	public boolean isBigNode() {
		// A node counts as a group only while it has children, so a group emptied by removals
		// reports false.
		return !_vChildNodes.isEmpty();
	}

	/**
	 * Makes node the last child of this group, taking it out of the group it was in.
	 */
	public void addNodeToBigNode(Node node) {
		// Removing from the old parent first keeps a node in at most one child list; a node
		// already in this group is taken out and re-added at the end.
		if (node._parentBigNode != null)
			node._parentBigNode._vChildNodes.removeElement(node);
		_vChildNodes.addElement(node);
		node._parentBigNode = this;
	}

	public void removeNodeFromBigNode(ObjectId id) throws ItemNotFoundXcp {
		// Matches by id with equals, not by reference; only the first match is removed and its
		// parent link cleared, and no match throws.
		for (int i = 0; i < _vChildNodes.size(); i++) {
			Node child = (Node) _vChildNodes.elementAt(i);
			if (child.getId().equals(id)) {
				_vChildNodes.removeElementAt(i);
				child._parentBigNode = null;
				return;
			}
		}
		throw new ItemNotFoundXcp("not in this group: " + id);
	}

	public Enumeration getNodeWithinBigNodeRefs() {
		return new Vector(_vChildNodes).elements();
	}

	public int getNodeWithinBigNodeCount() {
		return _vChildNodes.size();
	}

	public Integer getGroupType() {
		return (Integer) get(GROUP_TYPE_KEY);
	}

	/**
	 * The place of this node in its group, counting from 1; null outside a group.
	 */
	public Integer getGroupOrder() {
		if (_parentBigNode == null)
			return null;
		// indexOf counts from 0, hence the +1: the third child of its parent gives 3.
		return Integer.valueOf(_parentBigNode._vChildNodes.indexOf(this) + 1);
	}

	public boolean getNodeLocked() {
		return _bLocked;
	}

	/**
	 * Locks or unlocks this node and every node within it.
	 *
	 * @return the nodes whose lock changed
	 */
	public Vector setNodeLocked(boolean bLocked) {
		Vector vChanged = new Vector();
		// Only a node whose flag really changes is reported, but the loop below still visits every
		// descendant, so an unchanged parent can return changed children.
		if (_bLocked != bLocked) {
			_bLocked = bLocked;
			vChanged.addElement(this);
		}
		for (int i = 0; i < _vChildNodes.size(); i++)
			vChanged.addAll(((Node) _vChildNodes.elementAt(i)).setNodeLocked(bLocked));
		return vChanged;
	}

	public void addResourceGroupRef(ResourceGroup rg) throws DuplicateElementXcp {
		// Keys are the group ids; a second group with the same id throws instead of replacing the
		// stored one.
		if (containsResourceGroup(rg.getId()))
			throw new DuplicateElementXcp("resource group already there: " + rg.getId());
		_htResourceGroups.put(rg.getId(), rg);
	}

	public void addTransientResourceGroupRef(ResourceGroup rg) throws DuplicateElementXcp {
		if (containsTransientResourceGroup(rg.getId()))
			throw new DuplicateElementXcp("resource group already there: " + rg.getId());
		transientGroups().put(rg.getId(), rg);
	}

	public boolean containsResourceGroup(ObjectId id) {
		return _htResourceGroups.containsKey(id);
	}

	public boolean containsTransientResourceGroup(ObjectId id) {
		return transientGroups().containsKey(id);
	}

	public ResourceGroup getTransientResourceGroupRef(ObjectId id) throws ItemNotFoundXcp {
		ResourceGroup rg = (ResourceGroup) transientGroups().get(id);
		if (rg == null)
			throw new ItemNotFoundXcp("no transient resource group " + id);
		return rg;
	}

	public void removeResourceGroup(ObjectId id) throws ItemNotFoundXcp {
		// Hashtable.remove gives null when the id is absent, and that is turned into
		// ItemNotFoundXcp.
		if (_htResourceGroups.remove(id) == null)
			throw new ItemNotFoundXcp("no resource group " + id);
	}

	public void removeTransientResourceGroup(ObjectId id) throws ItemNotFoundXcp {
		if (transientGroups().remove(id) == null)
			throw new ItemNotFoundXcp("no transient resource group " + id);
	}

	public Enumeration getResourceGroupRefs() {
		// Unlike the connection getters, this enumerates the table itself, not a copy.
		return _htResourceGroups.elements();
	}

	public Enumeration getTransientResourceGroupRefs() {
		return transientGroups().elements();
	}

	/**
	 * The normal resource groups, then the transient ones.
	 */
	public Enumeration getAllResourceGroupRefs() {
		// The order within each part follows the Hashtable and is not defined; only normal before
		// transient holds.
		Vector v = new Vector(_htResourceGroups.values());
		v.addAll(transientGroups().values());
		return v.elements();
	}

	public boolean hasShortCut() {
		return _shortcut != null;
	}

	/**
	 * The resource the node opens directly, if any.
	 */
	public ResourceLink getShortcut() {
		return _shortcut;
	}

	/**
	 * The copy has no connections and no group; it holds copies of the normal resource groups.
	 */
	@Override
	public Object copyForGUICutCopyPaste(Hashtable htProcessed) throws CloneXcp {
		if (htProcessed == null)
			htProcessed = new Hashtable();
		if (htProcessed.containsKey(getId()))
			return htProcessed.get(getId());
		Node copy = (Node) super.copyForGUICutCopyPaste(htProcessed);
		// Each collection is replaced, so the copy shares no list or table with this node and
		// starts with no connections, no parent, no children and no transient groups.
		copy._vIncoming = new Vector();
		copy._vOutgoing = new Vector();
		copy._parentBigNode = null;
		copy._vChildNodes = new Vector();
		copy._htTransientResourceGroups = null;
		copy._htResourceGroups = new Hashtable();
		// Passing htProcessed on lets each group copy take part in the same copy operation; the
		// copy is then attached to the new node and keyed by its own id.
		for (Enumeration en = _htResourceGroups.elements(); en.hasMoreElements();) {
			ResourceGroup rgCopy = (ResourceGroup) ((ResourceGroup) en.nextElement()).copyForGUICutCopyPaste(htProcessed);
			rgCopy.setNodeRef(copy);
			copy._htResourceGroups.put(rgCopy.getId(), rgCopy);
		}
		return copy;
	}

	private static void addConnection(Vector v, Connection con) throws DuplicateElementXcp {
		// Vector.contains uses equals on the connection, so adding an equal connection twice
		// throws.
		if (v.contains(con))
			throw new DuplicateElementXcp("connection already there: " + con.getId());
		v.addElement(con);
	}

	private static void removeConnection(Vector v, ObjectId id) throws ItemNotFoundXcp {
		// Removal goes by id rather than by the connection object, stops at the first match, and
		// throws when nothing matches.
		for (int i = 0; i < v.size(); i++) {
			if (((Connection) v.elementAt(i)).getId().equals(id)) {
				v.removeElementAt(i);
				return;
			}
		}
		throw new ItemNotFoundXcp("no connection " + id);
	}

	private Hashtable transientGroups() {
		// The table is made on first use, which also covers the null left after deserialization,
		// since the field is transient, and after copyForGUICutCopyPaste.
		if (_htTransientResourceGroups == null)
			_htTransientResourceGroups = new Hashtable();
		return _htTransientResourceGroups;
	}

	private String _label;
	private Vector _vIncoming = new Vector();
	private Vector _vOutgoing = new Vector();
	private Node _parentBigNode;
	private Vector _vChildNodes = new Vector();
	private boolean _bLocked = false;
	private Hashtable _htResourceGroups = new Hashtable();
	private transient Hashtable _htTransientResourceGroups;
	private ResourceLink _shortcut;

	private static final long serialVersionUID = -8907624331452286014L;
}
