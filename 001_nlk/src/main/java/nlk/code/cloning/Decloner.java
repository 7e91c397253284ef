/*
 * Merges concept-map vertices that share a normalized label into the first vertex seen with that
 * label, then opens a new window from the resulting graph. doTask builds a graph from the map in
 * focus, calls decloneGraph, and passes the graph with the map's namespace mappings and its source
 * URL or file to OWLImportMod. decloneGraph first wraps each vertex object in an Inner so the
 * original hvInfo stays reachable. It then merges duplicates and finally replaces each vertex
 * object with a CmapNodeInfo carrying label, style, position and properties.
 */
package nlk.code.cloning;

import edu.cyverix.ds.graph.Edge;
import edu.cyverix.ds.graph.Graph;
import edu.cyverix.ds.graph.Vertex;
import edu.cyverix.ds.graph.hvInfo;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JOptionPane;

import nlk.autolayout.GraphsFromCmap;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalNode;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.StyleSheet;
import nlk.cmap.CMapWnd;
import nlk.cmapToGraph.CmapNodeInfo;
import nlk.code.MonitoredTask;
import nlk.code.owlimport.NameSpaceTable;
import nlk.code.owlimport.OWLImportMod;
import nlk.util.CMapComponent;
import nlk.util.GeneralUtils;

public class Decloner extends MonitoredTask {
	
	CMapWnd cmwnd;
	GraphicalConceptMap gcmap;
	CMapComponent cmc;
	GraphsFromCmap graphs;
	
	
	/**
	 * Pairs a vertex with the hvInfo it originally held, so a later duplicate can find the
	 * surviving vertex and its Node through the label table.
	 */
	public class Inner {
		Vertex v;
		hvInfo hvi;
		
		public Inner(Vertex v, hvInfo hvi) {
			this.v = v;
			this.hvi = hvi;
		}
		
		public Vertex getVertex() {
			return this.v;
		}
		
		public hvInfo getHvInfo() {
			return this.hvi;
		}
	}
	
	public Decloner(CMapWnd cmwnd, String dlgTitle, String dlgLabel, boolean cancelButton, int maxProgress, int dlgDelay) {
		super(cmwnd, dlgTitle, dlgLabel, cancelButton, maxProgress, dlgDelay);
	}
	
	public void doTask() {
		try {
			CMapWnd cw = (CMapWnd)parentWnd;
			cmc = cw.getCMapComponentInFocus();
			gcmap = cmc.getGraphicalConceptMapRef();
			
			ConceptMap cmap = gcmap.getConceptMapRef();
			
	        graphs = new GraphsFromCmap(gcmap, cmc);
	        	       	                
			msg("Here we have the graph from the cmap");
			msg("Size of graph: "+graphs.getGraph().getNumVertices());
	        
	        decloneGraph();
	        
	        // Cancellation stops the task before any window is created; decloneGraph returns early
	        // on cancel and may leave some vertex objects as Inner.
	        if (isCancelled()) {return;}
	        
	        String myURL=null;
			File myFile=null;
			
			// A URL is passed only for a map whose origin key says Web, and a File only for one
			// that says File; otherwise both stay null.
			if (cmap.get("Key describing origin of the cmap ontology") != null) {
				if ((cmap.get("Key describing origin of the cmap ontology")).equals("Ontology loaded from the Web")) {
					myURL = (String) cmap.get("URL of the original ontology");
				} else	if ((cmap.get("Key describing origin of the cmap ontology")).equals("Ontology loaded from File")) {
					myFile = new File ((String) cmap.get("URL of the original ontology"));
				}
			}
	        
			OWLImportMod.createCodeCMapWindowFromGraph(graphs.getGraph(), NameSpaceTable.getMappingsFromCmap(gcmap.getConceptMapRef()), this, myURL, myFile);
	        
		} catch (Exception xcp){
			// Any failure in the task is shown in an error dialog over the progress window and
			// also printed.
			JOptionPane.showMessageDialog(getProgressDlg(), xcp.getMessage(), "Decloner Exception", JOptionPane.ERROR_MESSAGE);
			xcp.printStackTrace();
		}
	}	
	
	private void decloneGraph() {
		Graph g = graphs.getGraph();
		Hashtable toflabels = new Hashtable();
		
		msg("Input graph    has "+g.getNumVertices()+" vertices");
		
		// Wrapping must finish for every vertex before the merge loop, which casts each vertex
		// object to Inner.
		for (Vertex v = g.getFirstVertex(); v != null; v = v.getNextVertex()) {
				Inner iobj = new Inner((Vertex)v, (hvInfo)v.getObject());
				v.setObject(iobj);
		}
			
		for (Vertex v = g.getFirstVertex(); v != null; v = v.getNextVertex()) {
						
			if (isCancelled()) {return;}
			
			Inner iobj = (Inner)v.getObject();
			hvInfo hvi = iobj.getHvInfo();
			Node node = (Node)hvi.getObject();
			try {
				String label = GeneralUtils.normalizeString(node.getLabel(), true);
				Inner objWithSameLabel = (Inner)toflabels.get(label);
				boolean isThingsWhich = (label.startsWith("Things\nwhich"));
				// Check for not to kill anonymous nodes
				// TODO: have a list of clonable nodes (Concepts, Properties, Individuals)
				if ((objWithSameLabel != null) && (!v.isLinking()) && (!isAnon(node)) && !isThingsWhich) {
					Vertex origv = objWithSameLabel.getVertex();
					int oid = origv.getId();
					int vid = v.getId();
					// Move the links and nodes to the first one, i.e. objWithSameLabel.
					
					// Moving input links
					for (Edge ein = v.getFirstEdgeIn(); ein != null; ein = ein.getNextInEdge()) {
						Vertex source = ein.getSource();
						try {
							// A failing addEdge, such as an overlapping edge, is logged and
							// skipped so the remaining edges still move.
							g.addEdge(source.getId(), oid, ein.getEdgeObject());
						} catch (Exception xcp) {
							msg("Warning: incoming edge overlap when decloning for vertex "+label);
						}
					}
					
					// Moving output links
					for (Edge eout = v.getFirstEdgeOut(); eout != null; eout = eout.getNextOutEdge()) {
						Vertex target = eout.getTarget();
						try {
							g.addEdge(oid, target.getId(), eout.getEdgeObject());
						} catch (Exception xcp) {
							msg("Warning: outgoing edge overlap when decloning for vertex "+label);
						}						
					}
					
					// Moving node propierties
					hvInfo ohvi = objWithSameLabel.getHvInfo();
					Node origNode = (Node) ohvi.getObject();
					// TODO: Check what to do if a property of a similar node has a different value.
					Enumeration ekeys = node.getKeys();
					while (ekeys.hasMoreElements()) {
						String key = (String)ekeys.nextElement();
						Object value = node.get(key);
						
						origNode.put(key, value);
					}
					g.removeVertex(vid);
				} else {
					// Vertices that are excluded from merging are not stored, so a later plain
					// vertex with the same label never merges into an excluded one.
					if ((!v.isLinking()) && (!isAnon(node)) && !isThingsWhich) {
						toflabels.put(label, iobj);
					}
				}
			} catch (Exception xcp) {
				// A failure on one vertex is printed and the loop continues with the next vertex.
				xcp.printStackTrace();
			}				
		}

		// Converting the nlk.base.Node objects into CmapNodeInfo objects holding label, StyleSheet and position
		ObjectId gcmapid = gcmap.getId();
		for (Vertex v = g.getFirstVertex(); v != null; v = v.getNextVertex()) {
						
			if (isCancelled()) {return;}
			
			Inner iobj = (Inner)v.getObject();
			hvInfo hvi = iobj.getHvInfo();
			StyleSheet ss = null;
			int x=0,y=0;
			Node n = (Node) hvi.getObject(); 
			try {
				// If the node has no graphical representation in this map, the style stays null
				// and the position stays 0,0.
				GraphicalNode gn = (GraphicalNode)n.getGraphicalRepRef(gcmapid);
				ss = gn.getStyleSheet();
				x = gn.getX();
				y = gn.getY();
			}catch(Exception xcp) {
				xcp.printStackTrace();
			}
			CmapNodeInfo cminf = new CmapNodeInfo(n.getLabel(), ss, x, y);
			Enumeration ekeys = n.getKeys();
			while (ekeys.hasMoreElements()) {
				String key = (String)ekeys.nextElement();
				Object value = n.get(key);
				
				cminf.put(key, value);
			}
			v.setObject(cminf);
		}
		
		msg("Decloned graph has "+g.getNumVertices()+" vertices");
	}

	/**
	 * Returns true only when the "anonymous" property is exactly the string TRUE; a missing or
	 * non-string value gives false.
	 */
	protected static boolean isAnon(Node n) {
		try {
			String isAnon = (String)n.get("anonymous");
			return ("TRUE".equals(isAnon));
		} catch (Exception xcp) {
			return false;
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected void msg(String m) {
		System.out.println("Decloner: " + m);
	}
	
}
