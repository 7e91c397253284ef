package nlk.autolayout;

import edu.cyverix.ds.graph.Graph;
import edu.cyverix.ds.graph.Vertex;
import edu.cyverix.ds.graph.hvInfo;

import java.util.Enumeration;
import java.util.Hashtable;

import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConceptMap;
import nlk.base.Node;
import nlk.cmapToGraph.CmapConnInfo;
import nlk.exception.ItemNotFoundXcp;
import nlk.util.CMapComponent;

/**
 * The graph of a concept map: a vertex for each concept and then each linking phrase (flagged
 * linking), in the order of the map, numbered from 0, whose object is an hvInfo holding the node;
 * and an edge for each connection, from its first to its second node, whose object is a
 * CmapConnInfo with the style sheet of the connection in this map. Of two connections between the
 * same nodes only the first gets an edge.
 */
public class GraphsFromCmap {

	/**
	 * cmc is the component showing gcm; the graph is made from the map alone.
	 */
	public GraphsFromCmap(GraphicalConceptMap gcm, CMapComponent cmc) {
		ConceptMap cm = gcm.getConceptMapRef();
		_graph = new Graph("cmap", cm.getNumConcepts() + cm.getNumLinkingPhrases());
		// Maps each node to its vertex id.
		Hashtable ids = new Hashtable();
		for (Enumeration en = cm.getConceptRefs(); en.hasMoreElements();)
			addVertex(ids, (Node) en.nextElement(), (byte) 0);
		for (Enumeration en = cm.getLinkingPhraseRefs(); en.hasMoreElements();)
			addVertex(ids, (Node) en.nextElement(), Vertex.LINKING);
		for (Enumeration en = cm.getConnectionRefs(); en.hasMoreElements();) {
			Connection con = (Connection) en.nextElement();
			Integer from = (Integer) ids.get(con.getFirstNodeRef());
			Integer to = (Integer) ids.get(con.getSecondNodeRef());
			// Connections to nodes outside the graph, and repeats of an ordered pair, are skipped.
			// addEdge would throw on a repeat.
			if (from == null || to == null || _graph.getEdge(from.intValue(), to.intValue()) != null)
				continue;
			CmapConnInfo inf;
			try {
				// The style sheet of the connection's shape in this map. A connection not drawn in
				// it gets null.
				inf = new CmapConnInfo(con.getGraphicalRepRef(gcm.getId()).getStyleSheet());
			} catch (ItemNotFoundXcp xcp) {
				inf = new CmapConnInfo(null);
			}
			_graph.addEdge(from.intValue(), to.intValue(), inf);
		}
	}

	public Graph getGraph() {
		return _graph;
	}

	private void addVertex(Hashtable ids, Node n, byte flags) {
		// Ids run 0, 1, 2 and so on in the order nodes are added: concepts first, then linking
		// phrases.
		int id = ids.size();
		_graph.addVertex(id, new hvInfo(n), flags);
		ids.put(n, Integer.valueOf(id));
	}

	private Graph _graph;
}
