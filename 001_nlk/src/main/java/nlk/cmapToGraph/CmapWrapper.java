package nlk.cmapToGraph;

import core.base.Core;
import core.base.Module;

import edu.cyverix.ds.graph.Edge;
import edu.cyverix.ds.graph.Graph;
import edu.cyverix.ds.graph.Vertex;

import java.util.Enumeration;
import java.util.Hashtable;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.InvalidParameterXcp;

/**
 * A concept map, with its GraphicalConceptMap, made from a graph whose vertex objects are
 * CmapNodeInfos: a linking phrase for each linking vertex and a concept for each other one, with
 * the label, style sheet, position and properties of its node info, and a connection for each
 * edge, with the style sheet of its CmapConnInfo if it has one.
 */
public class CmapWrapper {

	/**
	 * Core and module are those of the caller; the map is made without them.
	 */
	public CmapWrapper(Graph g, Core core, Module module) throws DuplicateElementXcp, InvalidParameterXcp {
		_cmap = new ConceptMap();
		GraphicalConceptMap gcm = new GraphicalConceptMap(_cmap);
		// The canvas starts at 500 by 500. Node positions are not checked against it.
		gcm.setCanvasWidth(500);
		gcm.setCanvasHeight(500);
		Hashtable reps = new Hashtable();
		for (Vertex v = g.getFirstVertex(); v != null; v = v.getNextVertex()) {
			// Every vertex object must be a CmapNodeInfo, or this cast throws ClassCastException.
			CmapNodeInfo inf = (CmapNodeInfo) v.getObject();
			Node n;
			GraphicalNode gn;
			if (v.isLinking()) {
				LinkingPhrase lp = new LinkingPhrase(inf.getLabel());
				_cmap.addLinkingPhraseRef(lp);
				n = lp;
				gn = new GraphicalLinkingPhrase(lp);
			} else {
				Concept c = new Concept(inf.getLabel());
				_cmap.addConceptRef(c);
				n = c;
				gn = new GraphicalConcept(c);
			}
			// Copies the node info's properties onto the node. Keys are always Strings, since put
			// takes only Strings.
			for (Enumeration en = inf.getKeys(); en.hasMoreElements();) {
				String key = (String) en.nextElement();
				n.put(key, inf.get(key));
			}
			// With a null style sheet, the graphical node keeps its default.
			if (inf.getStyleSheet() != null)
				gn.setStyleSheet(inf.getStyleSheet());
			gn.setX(inf.getX());
			gn.setY(inf.getY());
			gn.setGraphicalConceptMapRef(gcm);
			// Links the node and its graphical node both ways within this map.
			n.addGraphicalRepRef(gcm, gn);
			// Keyed by vertex id, so each edge can find the graphical nodes of its two ends.
			reps.put(Integer.valueOf(v.getId()), gn);
		}
		for (Enumeration en = g.getEnumerationEdges(); en.hasMoreElements();) {
			Edge e = (Edge) en.nextElement();
			// Both ends of each edge must be vertices of g, otherwise the lookup gives null.
			GraphicalNode gn1 = (GraphicalNode) reps.get(Integer.valueOf(e.getSource().getId()));
			GraphicalNode gn2 = (GraphicalNode) reps.get(Integer.valueOf(e.getTarget().getId()));
			Connection con = new Connection(gn1.getNodeRef(), gn2.getNodeRef());
			// The connection is recorded on both ends: as outgoing at the source and as incoming
			// at the target.
			gn1.getNodeRef().addOutgoingConnectionRef(con);
			gn2.getNodeRef().addIncomingConnectionRef(con);
			_cmap.addConnectionRef(con);
			GraphicalConnection gc = new GraphicalConnection(con);
			if (e.getEdgeObject() instanceof CmapConnInfo && ((CmapConnInfo) e.getEdgeObject()).getStyleSheet() != null)
				gc.setStyleSheet(((CmapConnInfo) e.getEdgeObject()).getStyleSheet());
			gc.setFirstGraphicalNodeRef(gn1);
			gc.setSecondGraphicalNodeRef(gn2);
			gc.setGraphicalConceptMapRef(gcm);
			con.addGraphicalRepRef(gcm, gc);
			// Edges that share an edge object share a key, so the later edge replaces the earlier
			// one here.
			_gconns.put(key(e), gc);
		}
	}

	public ConceptMap getCmap() {
		return _cmap;
	}

	/**
	 * The connection made for the edge, found by its edge object (by the edge itself if it has
	 * none), so an edge that was moved in the graph keeping its object still finds it; or null.
	 */
	public GraphicalConnection getGConnectionForEdge(Edge e) {
		return (GraphicalConnection) _gconns.get(key(e));
	}

	private static Object key(Edge e) {
		return (e.getEdgeObject() != null) ? e.getEdgeObject() : e;
	}

	private ConceptMap _cmap;
	private Hashtable _gconns = new Hashtable();
}
