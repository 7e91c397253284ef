package nlk.base;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import nlk.exception.DuplicateElementXcp;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.ItemNotFoundXcp;

/**
 * A concept map: its concepts, linking phrases, connections and propositions, other ("generic")
 * entities such as resource groups, and transient entities, which are shown but not stored. Each
 * collection keeps the order of adding. The first concept added is the root concept. The map is
 * shown by a GraphicalConceptMap, its selected rep (the last one made for it).
 */
public class ConceptMap extends Resource {

	/** Properties holding the header and footer text printed with the map. */
	public static final String HEADER_TEXT_KEY = "header_text";
	public static final String FOOTER_TEXT_KEY = "footer_text";

	public ConceptMap() {
	}

	/**
	 * Gives the map the id of the resource it is stored as.
	 */
	public void setIdToNewId(ObjectId id) {
		setId(id);
	}

	public void addConceptRef(Concept c) throws DuplicateElementXcp {
		// A duplicate id throws here, before the root is set, so a rejected concept never becomes
		// root.
		add(_concepts, c);
		// Only the first concept becomes root. After the root is removed, the next concept added
		// becomes root.
		if (_rootConcept == null)
			_rootConcept = c;
	}

	public void addLinkingPhraseRef(LinkingPhrase lp) throws DuplicateElementXcp {
		add(_linkingPhrases, lp);
	}

	public void addConnectionRef(Connection con) throws DuplicateElementXcp {
		add(_connections, con);
	}

	/**
	 * @throws InvalidParameterXcp if the proposition is empty or one of its connections is not in
	 *         this map
	 */
	public void addPropositionRef(Proposition prop) throws DuplicateElementXcp, InvalidParameterXcp {
		// Every connection is checked before anything is added, so a rejected proposition leaves
		// the map unchanged.
		Enumeration en = prop.getConnectionRefs();
		if (!en.hasMoreElements())
			throw new InvalidParameterXcp("empty proposition");
		while (en.hasMoreElements()) {
			Connection con = (Connection) en.nextElement();
			// This is an identity check. A different object with the same id fails, as does an id
			// that is not stored.
			if (_connections.get(con.getId()) != con)
				throw new InvalidParameterXcp("connection not in this map: " + con.getId());
		}
		add(_propositions, prop);
	}

	public void addGenericEntityRef(Entity e) throws DuplicateElementXcp {
		add(_genericEntities, e);
	}

	public void addTransientEntityRef(Entity e) throws DuplicateElementXcp {
		// The transient map is null after the map is read back, so it is reached only through
		// transientEntities().
		add(transientEntities(), e);
	}

	public void removeConcept(ObjectId id) throws ItemNotFoundXcp {
		remove(_concepts, id);
		// remove throws first for an unknown id, so the root is cleared only when it really left
		// the map.
		if (_rootConcept != null && _rootConcept.getId().equals(id))
			_rootConcept = null;
	}

	public void removeLinkingPhrase(ObjectId id) throws ItemNotFoundXcp {
		remove(_linkingPhrases, id);
	}

	public void removeConnection(ObjectId id) throws ItemNotFoundXcp {
		remove(_connections, id);
	}

	public void removeProposition(ObjectId id) throws ItemNotFoundXcp {
		remove(_propositions, id);
	}

	public void removeGenericEntity(ObjectId id) throws ItemNotFoundXcp {
		remove(_genericEntities, id);
	}

	public void removeTransientEntity(ObjectId id) throws ItemNotFoundXcp {
		remove(transientEntities(), id);
	}

	public boolean containsGenericEntityRef(ObjectId id) {
		return _genericEntities.containsKey(id);
	}

	public boolean containsTransientEntityRef(ObjectId id) {
		return transientEntities().containsKey(id);
	}

	/**
	 * Whether the map holds a proposition with the same chain of connections as prop.
	 */
	public boolean containsPropositionRef(Proposition prop) {
		for (Iterator it = _propositions.values().iterator(); it.hasNext();) {
			// This scans by chain, not by id, so it finds equal propositions held under other ids.
			if (((Proposition) it.next()).hasSameChain(prop))
				return true;
		}
		return false;
	}

	/**
	 * The entity of any collection with the given id.
	 */
	public Entity getEntityRef(ObjectId id) throws ItemNotFoundXcp, InvalidParameterXcp {
		if (id == null)
			throw new InvalidParameterXcp("id is null");
		// If an id were in two collections, the earlier one in this order wins.
		Map[] all = { _concepts, _linkingPhrases, _connections, _propositions, _genericEntities, transientEntities() };
		for (int i = 0; i < all.length; i++) {
			Entity e = (Entity) all[i].get(id);
			if (e != null)
				return e;
		}
		throw new ItemNotFoundXcp("no entity " + id);
	}

	public Enumeration getConceptRefs() {
		return elements(_concepts);
	}

	public Enumeration getLinkingPhraseRefs() {
		return elements(_linkingPhrases);
	}

	public Enumeration getConnectionRefs() {
		return elements(_connections);
	}

	public Enumeration getPropositionRefs() {
		return elements(_propositions);
	}

	public Enumeration getGenericEntityRefs() {
		return elements(_genericEntities);
	}

	public Enumeration getTransientEntityRefs() {
		return elements(transientEntities());
	}

	public int getNumConcepts() {
		return _concepts.size();
	}

	public int getNumLinkingPhrases() {
		return _linkingPhrases.size();
	}

	public Concept getRootConceptRef() {
		return _rootConcept;
	}

	public String getHeaderText() {
		return (String) get(HEADER_TEXT_KEY);
	}

	public String getFooterText() {
		return (String) get(FOOTER_TEXT_KEY);
	}

	/**
	 * Called by each GraphicalConceptMap made for this map.
	 */
	void addGraphicalRepRef(GraphicalConceptMap gcm) {
		// Only the last rep made is kept; earlier reps are not listed here.
		_gcmSelected = gcm;
	}

	public GraphicalEntity getSelectedGraphicalRepRef() {
		return _gcmSelected;
	}

	/**
	 * Rebuilds what is not stored, after the map was read back: each element's link to this map
	 * and its transient state.
	 */
	public void makeConsistent() {
		// Transient entities are left out because they are not stored, so there is nothing to
		// rebuild for them.
		updateTransients();
		Map[] all = { _concepts, _linkingPhrases, _connections, _propositions, _genericEntities };
		for (int i = 0; i < all.length; i++) {
			for (Iterator it = all[i].values().iterator(); it.hasNext();) {
				Entity e = (Entity) it.next();
				e.setConceptMapRef(this);
				e.updateTransients();
			}
		}
	}

	/**
	 * Empties the map, e.g. when its window closes.
	 */
	public void removeAllData() {
		Map[] all = { _concepts, _linkingPhrases, _connections, _propositions, _genericEntities, transientEntities() };
		for (int i = 0; i < all.length; i++) {
			// Each element is unlinked from this map before its collection is cleared.
			for (Iterator it = all[i].values().iterator(); it.hasNext();)
				((Entity) it.next()).setConceptMapRef(null);
			all[i].clear();
		}
		_rootConcept = null;
		_gcmSelected = null;
	}

	/**
	 * The paths of connections that lead from node, through linking phrases, to a concept; each
	 * path is a new Vector of Connections in the order they are followed.
	 */
	public static Vector getOutgoingConnectionsTreeVector(Node node) {
		Vector vPaths = new Vector();
		collectPaths(node, true, new Vector(), vPaths);
		return vPaths;
	}

	/**
	 * The paths of connections that lead from a concept, through linking phrases, to node; each
	 * path is a new Vector of Connections in the order they are followed.
	 */
	public static Vector getIncomingConnectionsTreeVector(Node node) {
		Vector vPaths = new Vector();
		collectPaths(node, false, new Vector(), vPaths);
		return vPaths;
	}

	/**
	 * Walks from node along outgoing (or incoming) connections; vPath holds the connections
	 * walked so far, from node outwards, and a connection already on it is not walked again.
	 */
	private static void collectPaths(Node node, boolean bOutgoing, Vector vPath, Vector vPaths) {
		Enumeration en = bOutgoing ? node.getOutgoingConnectionRefs() : node.getIncomingConnectionRefs();
		while (en.hasMoreElements()) {
			Connection con = (Connection) en.nextElement();
			// A connection already on the path is skipped, so a loop through linking phrases ends.
			// A connection can still appear in several paths.
			if (vPath.contains(con))
				continue;
			Node next = bOutgoing ? con.getSecondNodeRef() : con.getFirstNodeRef();
			vPath.addElement(con);
			// A concept ends a path; the walk never goes through one.
			if (next instanceof Concept) {
				// vPath is a copy because vPath itself is changed again as the walk goes back.
				Vector v = new Vector(vPath);
				// Incoming paths are collected from node outwards, so they are reversed to read
				// from the concept. For node <-c2- phrase <-c1- concept, [c2, c1] becomes [c1,
				// c2].
				if (!bOutgoing)
					Collections.reverse(v);
				vPaths.addElement(v);
			} else if (next != null) {
				collectPaths(next, bOutgoing, vPath, vPaths);
			}
			// Takes this connection off again, so the next sibling starts from the same path.
			vPath.removeElementAt(vPath.size() - 1);
		}
	}

	private void add(Map m, Entity e) throws DuplicateElementXcp {
		// On a duplicate id the stored entity is kept, and e is not linked to this map.
		if (m.containsKey(e.getId()))
			throw new DuplicateElementXcp("already in the map: " + e.getId());
		m.put(e.getId(), e);
		e.setConceptMapRef(this);
	}

	private static void remove(Map m, ObjectId id) throws ItemNotFoundXcp {
		Entity e = (Entity) m.remove(id);
		// On an unknown id nothing changes.
		if (e == null)
			throw new ItemNotFoundXcp("not in the map: " + id);
		e.setConceptMapRef(null);
	}

	private static Enumeration elements(Map m) {
		// This enumerates a snapshot, so the map can be changed while it is read; those changes
		// are not seen.
		return new Vector(m.values()).elements();
	}

	private Map transientEntities() {
		if (_transientEntities == null)
			_transientEntities = new LinkedHashMap();
		return _transientEntities;
	}

	private LinkedHashMap _concepts = new LinkedHashMap();
	private LinkedHashMap _linkingPhrases = new LinkedHashMap();
	private LinkedHashMap _connections = new LinkedHashMap();
	private LinkedHashMap _propositions = new LinkedHashMap();
	private LinkedHashMap _genericEntities = new LinkedHashMap();
	/**
	 * Null after the map is read back.
	 */
	private transient LinkedHashMap _transientEntities;
	private Concept _rootConcept;
	private GraphicalConceptMap _gcmSelected;

	private static final long serialVersionUID = -4493521408609245418L;
}
