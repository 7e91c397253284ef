/*
 * Rebuilds node positions for a concept map from a previously parsed map. The add callbacks fill
 * three tables keyed by original id: labels in _nodes, undirected adjacency in _connections and
 * "x,y" strings in _appearances. They must run before getNodeTable or getNodeAppearanceTable. Each
 * node is matched by a signature made of its label plus the set of its neighbours' labels. Ties
 * are broken by matchOriginalNodeId, which compares ever wider rings of neighbours.
 */
package nlk.code.owlimport;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.Node;
import nlk.xml.CXLImporter;

public class OWLAppearanceImporter extends CXLImporter {
	public OWLAppearanceImporter(InputStream is) {
		super(is);
	}

	public void addConcept(String id, String parentId, String label,
			String shortComment, String longComment, String uri) {
		// Linking phrases share this table with concepts, so ids must be unique across both; a
		// repeated id overwrites the earlier label, and a null id or label throws because
		// Hashtable rejects nulls.
		_nodes.put(id, label);
	}

	public void addLinkingPhrase(String id, String parentId, String label,
			String shortComment, String longComment, String uri) {
		_nodes.put(id, label);
	}

	public void addConceptAppearance(String id, String x, String y,
			String width, String height, String expanded, String drawOrder,
			String fontName, String fontSize, String fontStyle,
			String fontColor, String textMargin, String textAlignment,
			String backgroundColor, String backgroundImage,
			String backgroundImageStyle, String borderColor,
			String borderStyle, String borderThickness, String borderShape,
			String shadowColor, String stylesheetId) {
		// Only the position is kept, as one string: x "120" and y "45" are stored as "120,45";
		// every other appearance attribute is dropped.
		_appearances.put(id, x + "," + y);
	}

	public void addLinkingPhraseAppearance(String id, String x, String y,
			String width, String height, String expanded, String drawOrder,
			String fontName, String fontSize, String fontStyle,
			String fontColor, String textMargin, String textAlignment,
			String backgroundColor, String backgroundImage,
			String backgroundImageStyle, String borderColor,
			String borderStyle, String borderThickness, String borderShape,
			String shadowColor, String stylesheetId) {
		_appearances.put(id, x + "," + y);		
	}
	
	@Override
	public void addConnection(String id, String parentId, String fromId,
			String toId, String isBidirectional) {
			// Each edge is stored in both directions, so its direction and its own id are lost:
			// from "c1" to "lp1" gives c1 -> {lp1} and lp1 -> {c1}. The sets also absorb repeated
			// edges.
			HashSet toIds = (HashSet)_connections.get(fromId);
			if(toIds == null) { toIds = new HashSet(); _connections.put(fromId, toIds);}
			toIds.add(toId);
			
			HashSet fromIds = (HashSet)_connections.get(toId);
			if(fromIds == null) { fromIds = new HashSet(); _connections.put(toId, fromIds);}
			fromIds.add(fromId);
	}
	
	/**
	 * Groups original ids by signature, so nodes that cannot be told apart locally share one
	 * entry. A Vector works as key because Vector and HashSet compare and hash by contents: node
	 * "a" labelled "Dog" and linked to "is a" and "has" gives ["Dog", {"is a", "has"}] -> ["a"].
	 */
	public Hashtable getNodeTable() {
		Hashtable nodeTable = new Hashtable();
		
		Iterator nodeIds = _nodes.keySet().iterator();
		while(nodeIds.hasNext()) {
			String nodeId = (String)nodeIds.next();
			HashSet connectionIds = (HashSet)_connections.get(nodeId);
			// Nodes without connections get no entry, so they can never be given an appearance.
			if(connectionIds == null) { continue; }
			
			HashSet connectionSet = new HashSet();
			Iterator it = connectionIds.iterator();
			while(it.hasNext()) {
				String connectionId = (String)it.next();
				String connectionName = (String)_nodes.get(connectionId);
				// Neighbour labels form a set, so two neighbours both labelled "has" count once.
				connectionSet.add(connectionName);
			}
			
			Vector v = new Vector();
			v.addElement(_nodes.get(nodeId));
			v.addElement(connectionSet);
			Vector ids = (Vector)nodeTable.get(v);
			if(ids == null) {
				ids = new Vector();
				nodeTable.put(v, ids);
			}
			ids.addElement(nodeId);
		}
		
		return nodeTable;
	}
	
	/**
	 * Maps each node id of cmap to the position string of the original node it matches. Nodes with
	 * no matching signature, or whose match has no stored appearance, are left out.
	 */
	public Hashtable getNodeAppearanceTable(ConceptMap cmap) {
		Hashtable appearanceTable = new Hashtable();
		Hashtable nodeTable = getNodeTable();
		
		// get concepts and linking phrases
		ArrayList nodes = Collections.list(cmap.getConceptRefs());
		nodes.addAll(Collections.list(cmap.getLinkingPhraseRefs()));
		Iterator it = nodes.iterator();
		while(it.hasNext()) {
			final Node node = (Node)it.next();

			// get node's connections
			ArrayList connections = Collections.list(node.getOutgoingConnectionRefs());
			// Outgoing connections come first, and outCount marks where the incoming ones start;
			// the loop uses this to take the far end of each connection.
			int outCount = connections.size();
			connections.addAll(Collections.list(node.getIncomingConnectionRefs()));
			HashSet connectionSet = new HashSet();
			Iterator connIt = connections.iterator();
			int i = 0;
			while(connIt.hasNext()) {
				Connection c = (Connection)connIt.next();
				Node second;
				if(i < outCount) {
					second = c.getSecondNodeRef();
				}
				else {
					second = c.getFirstNodeRef();
				}
				connectionSet.add(second.getLabel());
				i++;
			}
			
			Vector v = new Vector();
			v.addElement(node.getLabel());
			v.addElement(connectionSet);
			
			// The key is built exactly as in getNodeTable, so a lookup hits only when both the
			// label and the neighbour-label set agree.
			Vector originalNodeIds = (Vector)nodeTable.get(v);
			if(originalNodeIds == null) { continue; }
			
			String originalNodeId = null;
			if(originalNodeIds.size() == 1) {
				originalNodeId = (String)originalNodeIds.firstElement();
			}
			else {
				// The matched id is removed from the Vector held in nodeTable, so later map nodes
				// with the same signature cannot claim it. Once one id is left, the size-one
				// branch takes it without removing it.
				originalNodeId = matchOriginalNodeId(node, originalNodeIds);
				if(originalNodeId != null) {
					originalNodeIds.remove(originalNodeId);
				}
			}
			
			if(originalNodeId == null) { continue; }
			String appearance = (String)_appearances.get(originalNodeId);
			if(appearance != null) {
				appearanceTable.put(node.getId(), appearance);
			}
			else {
				System.err.println("no appearance found for node " + originalNodeId);
			}
		}
		
		return appearanceTable;
	}
	
	/**
	 * Walks breadth-first in lock step from the map node and from each candidate, one ring per
	 * pass. Each candidate keeps its frontier (element 0) and visited set (element 1) in
	 * origNodeTable. A candidate whose ring of labels differs from the map node's ring is dropped.
	 * Removal stops at one candidate, so one always remains and the result is never null. The
	 * first of several indistinguishable survivors is returned.
	 */
	private String matchOriginalNodeId(Node node, Vector originalNodeIds) {
		// initialize containers
		Vector origPossibilities = new Vector(originalNodeIds);
		HashSet visitedNodes = new HashSet();
		HashSet nodesToVisit = new HashSet();
		nodesToVisit.add(node);
		
		// initialize orig node structures
		Hashtable origNodeTable = new Hashtable();
		Iterator it = originalNodeIds.iterator();
		while(it.hasNext()) {
			String origId = (String)it.next();
			Vector v = new Vector();
			HashSet origToVisit = new HashSet();
			origToVisit.add(origId);
			v.addElement(origToVisit);
			v.addElement(new HashSet());
			origNodeTable.put(origId, v);
		}
		
		while(origPossibilities.size() > 1) {
			// get the unvisited neighbors of the nodes to visit
			HashSet neighbors = new HashSet();
			Iterator nodesToVisitIt = nodesToVisit.iterator();
			while(nodesToVisitIt.hasNext()) {
				neighbors.addAll(getUnvisitedNeighbors((Node)nodesToVisitIt.next(), visitedNodes));
			}
			HashSet neighborNames = getNodeNames(neighbors);
			
			// remove elements of origPoss that don't match neighbors
			Iterator it2 = origPossibilities.iterator();
			while(it2.hasNext()) {
				String origId = (String)it2.next();
				Vector sets = (Vector)origNodeTable.get(origId);
				HashSet origToVisit = (HashSet)sets.elementAt(0);
				HashSet origVisited = (HashSet)sets.elementAt(1);
				Iterator origToVisitIt = origToVisit.iterator();
				HashSet origNeighbors = new HashSet();
				while(origToVisitIt.hasNext()) {
					origNeighbors.addAll(getUnvisitedNeighbors((String)origToVisitIt.next(), origVisited));
				}
				HashSet origNeighborNames = getOriginalNodeNames(origNeighbors);
				
				// A surviving candidate's frontier moves on to the ring just compared.
				if(neighborNames.equals(origNeighborNames)) {
                    origToVisit.clear();
                    origToVisit.addAll(origNeighbors);
				}
				else {
					// remove origId
					it2.remove();
					if(origPossibilities.size() == 1) {
						break;
					}
				}
			}
			
			// nothing left to explore, the remaining candidates are indistinguishable
			if(neighbors.isEmpty()) {
				break;
			}
			
			// set nodesToVisit to neighbors
			nodesToVisit.clear();
			nodesToVisit.addAll(neighbors);
		}
	
		return (String)origPossibilities.firstElement();
	}
	
	/**
	 * Marks n and each neighbour it returns as visited at once, so a node reachable from two
	 * frontier nodes is returned only by the first call; both directions are followed, matching
	 * the undirected storage.
	 */
	private HashSet getUnvisitedNeighbors(Node n, HashSet visitedIds) {
		visitedIds.add(n.getId());
		
		HashSet neighbors = new HashSet();
		
		// get the outgoing connections
		Enumeration outConn = n.getOutgoingConnectionRefs();
		while(outConn.hasMoreElements()) {
			Connection conn = (Connection)outConn.nextElement();
			Node neighbor = conn.getSecondNodeRef();
			if(!visitedIds.contains(neighbor.getId())) {
				neighbors.add(neighbor);
				visitedIds.add(neighbor.getId());
			}
		}
		
		// get the incoming connections
		Enumeration inConn = n.getIncomingConnectionRefs();
		while(inConn.hasMoreElements()) {
			Connection conn = (Connection)inConn.nextElement();
			Node neighbor = conn.getFirstNodeRef();
			if(!visitedIds.contains(neighbor.getId())) {
				neighbors.add(neighbor);
				visitedIds.add(neighbor.getId());
			}
		}
		
		return neighbors;
	}
	
	private HashSet getUnvisitedNeighbors(String origNodeId, HashSet visitedIds) {
		visitedIds.add(origNodeId);
		// The stored set is copied, so pruning visited ids leaves _connections intact.
		HashSet toIds = new HashSet((HashSet)_connections.get(origNodeId));
		
		Iterator it = toIds.iterator();
		while(it.hasNext()) {
			String toId = (String)it.next();
			if(visitedIds.contains(toId)) {
				it.remove();
			}
			else { visitedIds.add(toId); }
		}
		
		return toIds;
	}
	
	private HashSet getNodeNames(HashSet nodes) {
		HashSet names = new HashSet(nodes.size());
		
		Iterator it = nodes.iterator();
		while(it.hasNext()) {
			Node n = (Node)it.next();
			names.add(n.getLabel());
		}
		return names;
	}
	
	/**
	 * Duplicate labels collapse here too, so rings compare by which labels occur, not how often.
	 */
	private HashSet getOriginalNodeNames(HashSet origNodeIds) {
		HashSet names = new HashSet(origNodeIds.size());
		
		Iterator it = origNodeIds.iterator();
		while(it.hasNext()) {
			String origId = (String)it.next();
			names.add(_nodes.get(origId));
		}
		return names;
	}

	/**
	 * Original id to label, for concepts and linking phrases alike.
	 */
	public Hashtable _nodes = new Hashtable();
	/**
	 * Original id to the set of ids linked to it in either direction.
	 */
	public Hashtable _connections = new Hashtable();
	/**
	 * Original id to its "x,y" position string.
	 */
	public Hashtable _appearances = new Hashtable();
}
