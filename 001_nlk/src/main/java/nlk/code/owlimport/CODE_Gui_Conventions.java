/*
 * Simplifies a graph built from RDF so the concept-map GUI shows fewer nodes. applyConventions
 * first removes pass-through anonymous nodes and rewires their neighbours. It then folds sibling
 * cardinality restrictions into the label of a matching restriction node. Both passes change the
 * wrapper's graph _tg in place and read each vertex's CmapNodeInfo (its label and its "anonymous",
 * "Restr" and "node_type" entries) through the helpers. All predicate helpers except
 * isCardinalityRestr catch exceptions and answer false, so a vertex without node info simply does
 * not match.
 */
package nlk.code.owlimport;

import edu.cyverix.ds.graph.Edge;
import edu.cyverix.ds.graph.Graph;
import edu.cyverix.ds.graph.Vertex;

import java.util.Vector;

import nlk.cmapToGraph.CmapConnInfo;
import nlk.cmapToGraph.CmapNodeInfo;
import nlk.code.Constants;
import nlk.util.GeneralUtils;

/**
 * CODE GUI rdf conventions: apply conventions for better representation in gui
 */
public class CODE_Gui_Conventions {


	/**
	 * A range label equal to this value matches any other range in the merge pass.
	 */
	protected final static String QMARKS_LABEL="????";
	
    /*
    * reduce the RDF graph for better representation in gui
    */
    static void applyConventions(RDFTransformedGraphWrapper gw) {

		msg("\n\nApplying CODE GUI Conventions: ");
    	
    	// The merge pass runs on the graph already reduced by the first pass; an exception in the
    	// first pass is printed and the merge pass is skipped.
    	try {
	        removeRemovableAnonClasses(gw);
    		mergeSiblingRestrictionsOnSameProperty(gw);
    	} catch (Exception xcp) {
    		xcp.printStackTrace();
    	}
    	
		msg("CODE GUI Conventions applied.\n");
   	
    }
    
    
	/**
	 * Remove anonymous non-linking nodes with exactly one incoming and one outgoing edge
	 * whose parent is an 'are...' link, an 'is defined as' link, or a link under a restriction
	 * followed by an 'is defined as' link; the surrounding nodes are reconnected directly.
	 */
	private static void removeRemovableAnonClasses(RDFTransformedGraphWrapper gw) {
    	Graph g = gw._tg;
		int orignv = g.getNumVertices();
		int nremoved=0;
		Vertex vnext;
		// The next vertex is saved before the body runs because v, its link parent or its link
		// child may be removed. When the removed vertex is the saved one, vnext is moved past it.
		for (Vertex v = g.getFirstVertex();(v != null);v = vnext) {
			vnext = v.getNextVertex();
			// Only anonymous, non-linking vertices with exactly one incoming and one outgoing edge
			// are candidates.
			if ((v.isLinking()) 
					|| (v.getInDegree() != 1) || (v.getOutDegree() != 1) || !isAnon(v)) 
				continue;
			
			boolean removev = false;
			
			Vertex vparent = v.getFirstEdgeIn().getSource();
			String parentLabel = getLabel(vparent);
			
			if (vparent.isLinking()) {
	
				// anon class subClassOf are-children
				if (parentLabel.startsWith("are") && (vparent.getInDegree() == 1) && (vparent.getOutDegree() == 1)) {
					
					// Chain grandparent → "are…" link → v → child becomes grandparent → child with
					// a subclass edge, and both the link and v are removed. If v was a
					// restriction, the grandparent is marked Restr so later checks still see it.
					Vertex vgrandParent = vparent.getFirstEdgeIn().getSource();
					Vertex vchild = v.getFirstEdgeOut().getTarget();
					
					CmapConnInfo ccinf = new CmapConnInfo(RDFTransformedGraphWrapper.SUBCL_EDGE_STYLESHEET);
					g.addEdge(vgrandParent.getId(),vchild.getId(), ccinf);
							
					if (isRestriction(v)) {					
						CmapNodeInfo gpninf = (CmapNodeInfo) vgrandParent.getObject();
						gpninf.put("Restr", "TRUE");																
					}

					if (vnext == vparent) vnext= vparent.getNextVertex();
					g.removeVertex(vparent.getId());
					nremoved++;
					removev = true;
				}
				// subClassOf is-defined-as
				else if (parentLabel.toLowerCase().startsWith("is defined as".toLowerCase())) {
					
					// Here the "is defined as" link is kept and linked straight to v's child; only
					// v is removed.
					Vertex vchild = v.getFirstEdgeOut().getTarget();
					
					CmapConnInfo ccinf = new CmapConnInfo(RDFTransformedGraphWrapper.GENR2_EDGE_STYLESHEET);
					g.addEdge(vparent.getId(), vchild.getId(), ccinf);
					
					removev = true;
				} else {			
				    // Case where the link's own parent is a restriction node.
				    Vertex vgrandParent = vparent.getFirstEdgeIn().getSource();				
					if (isRestriction(vgrandParent)) {
						
						Vertex vchild = v.getFirstEdgeOut().getTarget();
						
						// array restr
						if (vchild.isLinking() && (vchild.getInDegree() == 1)) {
						
							// If the child link's label starts with "is defined as", its text
							// after the first newline is appended to vparent's label. For example,
							// "is defined as\nX" appends "\nX". Each target of the child is then
							// linked from vparent, and the child and v are both removed.
							CmapNodeInfo vpinf = (CmapNodeInfo) vparent.getObject();
							
							String childLabel = getLabel(vchild);
							String append=null;
							if (childLabel.toLowerCase().startsWith("is defined as".toLowerCase())) {
								int p = childLabel.indexOf("\n");
								String child2ndLine = childLabel.substring(p+1, childLabel.length());
								append=child2ndLine;
								vpinf.setLabel(vpinf.getLabel() + "\n" + append);
								
								Vertex vgrandChild;								
								for (Edge vgrandChildEdge = vchild.getFirstEdgeOut(); (vgrandChildEdge != null);
										                                              vgrandChildEdge = vgrandChildEdge.getNextOutEdge()) {
									vgrandChild = vgrandChildEdge.getTarget();
									CmapConnInfo ccinf = new CmapConnInfo(RDFTransformedGraphWrapper.GENR2_EDGE_STYLESHEET);
									g.addEdge(vparent.getId(),vgrandChild.getId(), ccinf);								
								}
								if (vnext == vchild) vnext= vchild.getNextVertex();
								g.removeVertex(vchild.getId());
								nremoved++;
								removev = true;
							}
						}
					}
				}
			}

			if (removev) {
				g.removeVertex(v.getId());
				nremoved++;
			}
		}
		
		// nremoved counts v and any removed link nodes, as a share of the original vertex count; 5
		// removed out of 200 prints 2.5 %.
		msg("\n\nAnon nodes removed for Level2 Gui conventions = " + nremoved + " (" + ((((float) nremoved)/(float) orignv)*100) + " %)\n");
		
		return;
	}


	/**
	 * Merge sibling cardinality restrictions on the same property into the label of
	 * the non-cardinality restriction on that property, removing the merged siblings
	 * and their range nodes.
	 */
	private static void mergeSiblingRestrictionsOnSameProperty(RDFTransformedGraphWrapper gw) {

		msg("\n\nCollapsing sibling restrictions on same property:");
	
		// Vertices to delete are collected and removed only after the traversal, so the vertex and
		// edge loops never step onto a deleted vertex.
		Vector erasable = new Vector();
		Graph g = gw._tg;

		Vertex v = g.getFirstVertex();
		for (;(v != null);v = v.getNextVertex()) {
			String label = getLabel(v);
			// v is the node that survives: a link whose label has a non-cardinality restriction
			// line, with one edge in and one out.
			if ((v.isLinking()) && (isNonCardRestrOnProperty(v)) && (v.getInDegree() == 1) && (v.getOutDegree() == 1)) {
				
				CmapNodeInfo pOnRestrInf = (CmapNodeInfo) v.getObject();
				String propertyLabel1 = getOnPropertyOfRestriction(v); 
				String propertyRestr1 = getRestrictionOnPropertyTxt(v); 
				String propertyRange1 = getRangeOfRestrictionsProperty(v);
				
				Vertex vparent = v.getFirstEdgeIn().getSource();
				
				String normalizedPLable = GeneralUtils.normalizeString(getLabel(vparent));
				
				int counter = 0;
				Edge nextSiblingEdge;
				for (Edge siblingEdge = vparent.getFirstEdgeOut();(siblingEdge != null);siblingEdge = nextSiblingEdge) {
					nextSiblingEdge = siblingEdge.getNextOutEdge();
					Vertex vsibling = siblingEdge.getTarget();
					// A sibling qualifies only if it is another child of the same parent carrying
					// cardinality restriction text and no non-cardinality text.
					if ((vsibling.isLinking()) && (vsibling != v) && isCardRestrOnProperty(vsibling) && !isNonCardRestrOnProperty(vsibling) && (vsibling.getInDegree() == 1) && (vsibling.getOutDegree() == 1)) {
						
						String propertyLabel2 = getOnPropertyOfRestriction(vsibling); 
						String propertyRestr2 = getRestrictionOnPropertyTxt(vsibling);
						
						String propertyRange2 = getRangeOfRestrictionsProperty(vsibling);
						
						Vertex vrange2 = vsibling.getFirstEdgeOut().getTarget();
						
						// compare (full) property label and range label
						if (propertyLabel1.equalsIgnoreCase(propertyLabel2) &&
							vrange2.getInDegree() == 1 && vrange2.getOutDegree() == 0 &&
							(QMARKS_LABEL.equals(propertyRange1) || QMARKS_LABEL.equals(propertyRange2) ||
							propertyRange1.equalsIgnoreCase(propertyRange2))) {

							pOnRestrInf.setLabel(pOnRestrInf.getLabel() + "\n" + propertyRestr2);
							
							erasable.add(vsibling);
							erasable.add(vrange2);
						}																	
					} 
				}				
			}
		}

		for (int i=0;i<erasable.size();i++) {
			g.removeVertex(((Vertex) erasable.elementAt(i)).getId());
		}

	}


	/**
	 * Returns null when the vertex has no CmapNodeInfo, because the failed cast or null access is
	 * swallowed.
	 */
	protected static String getLabel(Vertex v) {
		String label=null;
		try {
			CmapNodeInfo ninf = (CmapNodeInfo) v.getObject();
			label=ninf.getLabel();
		} catch (Exception xcp) {			
		}
		return label;
	}

	protected static boolean isAnon(Vertex v) {
		try {
			CmapNodeInfo ninf = (CmapNodeInfo) v.getObject();
			String isAnon = (String) ninf.get("anonymous");
			return "TRUE".equals(isAnon);
		} catch (Exception xcp) {
			return(false);
		} 
	}


	protected static boolean isRestriction(Vertex v) {
		try {
			CmapNodeInfo ninf = (CmapNodeInfo) v.getObject();
			String isRestr = (String) ninf.get("Restr");
			return "TRUE".equals(isRestr);
		} catch (Exception xcp) {
			return(false);
		} 
	}
	
	protected static boolean isHasValueRestr(Vertex v) {
		try {
			CmapNodeInfo ninf = (CmapNodeInfo) v.getObject();
			String type = (String) ninf.get("node_type");
			return "HasValueRestr".equalsIgnoreCase(type);
		} catch (Exception xcp) {
			return(false);
		} 
	}
	
	/**
	 * A constant matches only at the start of a label line after the first, since the search
	 * includes the preceding newline.
	 */
	protected static boolean isNonCardRestrOnProperty(Vertex v) {
		try {

			CmapNodeInfo ninf = (CmapNodeInfo) v.getObject();
			
			String label = ninf.getLabel();

			for (int i=0;i<Constants.NONCARDRESTR_ON_PROPERTIES.length;i++) {
				if (label.indexOf("\n" + Constants.NONCARDRESTR_ON_PROPERTIES[i]) >= 0) {
					return(true);
				}
			}
			
			return(false);
			
		} catch (Exception xcp) {
			return(false);
		} 
	}
	
	
	
	protected static boolean isCardRestrOnProperty(Vertex v) {
		try {

			CmapNodeInfo ninf = (CmapNodeInfo) v.getObject();
			
			String label = ninf.getLabel();

			for (int i=0;i<Constants.CARDRESTR_ON_PROPERTIES.length;i++) {
				if (label.indexOf("\n" + Constants.CARDRESTR_ON_PROPERTIES[i]) >= 0) {
					return(true);
				}
			}

			return(false);
			
		} catch (Exception xcp) {
			return(false);
		} 
	}
	
	protected static boolean isCardinalityRestr(Vertex v) {
		CmapNodeInfo ninf = (CmapNodeInfo) v.getObject();
		String type = (String) ninf.get("node_type");
		return "MaxCardinalityRestr".equalsIgnoreCase(type) || 
			   "MinCardinalityRestr".equalsIgnoreCase(type) ||
			   "CardinalityRestr".equalsIgnoreCase(type);
	}

	/**
	 * The first label line names the property: "P\nR" gives "P", and a label with no newline gives
	 * null.
	 */
	protected static String getOnPropertyOfRestriction(Vertex vOnPropNode) {
		if (vOnPropNode == null) return(null);
		String label = getLabel(vOnPropNode);
		int p = label.indexOf("\n");
		if (p < 0) return(null);
		String propText = label.substring(0,p);    			
		return(propText);
	}

	/**
	 * The last label line holds the restriction text: "P\nR1\nR2" gives "R2".
	 */
	protected static String getRestrictionOnPropertyTxt(Vertex vOnPropNode) {
		if (vOnPropNode == null) return(null);
		String label = getLabel(vOnPropNode);
		int p = label.lastIndexOf("\n");
		if (p < 0) return(null);
		String restrText = label.substring(p+1,label.length());
		return(restrText);
	}
	
	/**
	 * Returns the label of the first out-edge's target, or null when the vertex has no outgoing
	 * edge.
	 */
	protected static String getRangeOfRestrictionsProperty(Vertex vOnPropNode) {
		if (vOnPropNode == null) return(null);
		Edge eout = vOnPropNode.getFirstEdgeOut();
		if (eout == null) return(null);
		Vertex range = eout.getTarget();
		return(getLabel(range));
	}


	protected static void msg(String x) {
		System.out.println(x);
	}
	
}
