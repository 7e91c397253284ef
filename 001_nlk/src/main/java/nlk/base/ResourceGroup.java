/*
 * Keeps a node's resource links in two Hashtables keyed by link id: one that is serialised with
 * the group, and one transient table that is created on first use, so it is null after the group
 * is read back or copied. All adds, lookups and removals go through three static helpers, which
 * throw on duplicate or missing ids instead of replacing entries or returning null. Copying for
 * cut and paste passes one table of processed copies through the graph, so node, group and links
 * can be rewired to each other's copies.
 */
package nlk.base;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.CloneXcp;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.ItemNotFoundXcp;

/**
 * The resource links of one kind attached to a node (shown as one icon): normal links, which are
 * stored, and transient ones, which are not.
 */
public class ResourceGroup extends Entity {

	public ResourceGroup() {
	}

	public Node getNodeRef() {
		return _node;
	}

	public void setNodeRef(Node node) {
		_node = node;
	}

	public void addResourceLinkRef(ResourceLink rl) throws DuplicateElementXcp {
		add(_htLinks, rl);
	}

	public void addTransientResourceLinkRef(ResourceLink rl) throws DuplicateElementXcp {
		add(transientLinks(), rl);
	}

	public boolean containsResourceLinkRef(ObjectId id) {
		return _htLinks.containsKey(id);
	}

	public boolean containsTransientResourceLinkRef(ObjectId id) {
		return transientLinks().containsKey(id);
	}

	public ResourceLink getResourceLinkRef(ObjectId id) throws ItemNotFoundXcp {
		return get(_htLinks, id);
	}

	public ResourceLink getTransientResourceLinkRef(ObjectId id) throws ItemNotFoundXcp {
		return get(transientLinks(), id);
	}

	public void removeResourceLink(ResourceLink rl) throws ItemNotFoundXcp {
		remove(_htLinks, rl);
	}

	public void removeTransientResourceLink(ResourceLink rl) throws ItemNotFoundXcp {
		remove(transientLinks(), rl);
	}

	public Enumeration getResourceLinkRefs() {
		return _htLinks.elements();
	}

	public Enumeration getTransientResourceLinkRefs() {
		return transientLinks().elements();
	}

	/**
	 * The normal links, then the transient ones.
	 */
	public Enumeration getAllResourceLinkRefs() {
		Vector v = new Vector(_htLinks.values());
		v.addAll(transientLinks().values());
		return v.elements();
	}

	public int getResourceLinkCount() {
		return _htLinks.size();
	}

	public int getTransientResourceLinkCount() {
		return transientLinks().size();
	}

	public int getAllResourceLinksCount() {
		return _htLinks.size() + transientLinks().size();
	}

	/**
	 * The copy holds copies of the normal links and belongs to the copy of its node if that is
	 * made in the same operation.
	 */
	@Override
	public Object copyForGUICutCopyPaste(Hashtable htProcessed) throws CloneXcp {
		if (htProcessed == null)
			htProcessed = new Hashtable();
		// If a copy is already registered under this id in this operation, it is reused, so each
		// original gets one copy.
		if (htProcessed.containsKey(getId()))
			return htProcessed.get(getId());
		ResourceGroup copy = (ResourceGroup) super.copyForGUICutCopyPaste(htProcessed);
		// The node is swapped only when its copy is already in the table; otherwise the copy still
		// points at the original node.
		if (_node != null && htProcessed.containsKey(_node.getId()))
			copy._node = (Node) htProcessed.get(_node.getId());
		// The copy starts with no transient links; transientLinks() gives it an empty table when
		// first asked.
		copy._htTransientLinks = null;
		// A new table, so changing the copy's links leaves this group's table unchanged.
		copy._htLinks = new Hashtable();
		for (Enumeration en = _htLinks.elements(); en.hasMoreElements();) {
			// Each link is copied with the same processed table, pointed at this copy, and filed
			// under the copy's own id.
			ResourceLink rlCopy = (ResourceLink) ((ResourceLink) en.nextElement()).copyForGUICutCopyPaste(htProcessed);
			rlCopy.setResourceGroupRef(copy);
			copy._htLinks.put(rlCopy.getId(), rlCopy);
		}
		return copy;
	}

	private static void add(Hashtable ht, ResourceLink rl) throws DuplicateElementXcp {
		// Adding a link whose id is already present throws, so a second add of the same link never
		// overwrites the first.
		if (ht.containsKey(rl.getId()))
			throw new DuplicateElementXcp("resource link already there: " + rl.getId());
		ht.put(rl.getId(), rl);
	}

	private static ResourceLink get(Hashtable ht, ObjectId id) throws ItemNotFoundXcp {
		ResourceLink rl = (ResourceLink) ht.get(id);
		if (rl == null)
			throw new ItemNotFoundXcp("no resource link " + id);
		return rl;
	}

	private static void remove(Hashtable ht, ResourceLink rl) throws ItemNotFoundXcp {
		// Hashtable.remove returns null when no entry had this id, which means the link was not in
		// this table.
		if (ht.remove(rl.getId()) == null)
			throw new ItemNotFoundXcp("no resource link " + rl.getId());
	}

	private Hashtable transientLinks() {
		// The field is transient, so it is null after deserialisation; creating it here keeps
		// every transient-link method working.
		if (_htTransientLinks == null)
			_htTransientLinks = new Hashtable();
		return _htTransientLinks;
	}

	private Node _node;
	private Hashtable _htLinks = new Hashtable();
	private transient Hashtable _htTransientLinks;

	private static final long serialVersionUID = 1948335216572024091L;
}
