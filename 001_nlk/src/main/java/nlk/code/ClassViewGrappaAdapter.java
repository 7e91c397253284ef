/*
 * Grappa listener that ClassViewMod attaches to the class-view panel: it logs clicks made with one
 * specific modifier value and builds hover tips for edges, leaving other clicks and non-edge tips
 * to GrappaAdapter.
 */
package nlk.code;

import att.grappa.Edge;
import att.grappa.Element;
import att.grappa.GrappaAdapter;
import att.grappa.GrappaPanel;
import att.grappa.GrappaPoint;
import att.grappa.Subgraph;

/**
 * @see java.util.EventListener
 * @see att.grappa.GrappaListener
  */

public final class ClassViewGrappaAdapter extends GrappaAdapter{

    public final void grappaClicked(Subgraph subg, Element elem,
                                    GrappaPoint pt, int modifiers,
				    GrappaPanel panel) {
	    System.out.println( "Modifiers are: " + modifiers );
	    // Exact comparison: a value of 18 with any extra bit set fails here and goes to the
	    // default handler, while an 18 click that is not on a node only logs.
	    if ( modifiers == 18) {
		System.out.println( "We hit our special case" );
		if ( elem.getType() == 1 ) {
		    System.out.println( "We clicked on a node : " + elem.getName());
		}
		    
	    } else {
		super.grappaClicked(subg, elem, pt, modifiers, panel);
		// add code to handle any other modifiers
	    }
		    

    }



    public final String grappaTip(Subgraph subg, Element elem,
				  GrappaPoint pt, int modifiers,
				  GrappaPanel panel) {
	if ( elem != null )
	    if ( elem.getType() == 2) {
		System.out.println( "We clicked on edge: " + elem.getName());
		Edge e = (Edge)elem;
		String headName, tailName;
		// If either end is missing, the tip uses the placeholder names "head" and "tail".
		if ( e.getHead() != null && e.getTail() != null ) {
		    headName = e.getHead().getName();
		    tailName = e.getTail().getName();
		} else {
		    headName = "head";
		    tailName = "tail";
		}
		System.out.println( "Edge goes from " + tailName + " to " + headName);
		// Head comes first in the tip, the reverse of the log line: tail A and head B log "A to B"
		// but show "B -> A".
		return headName + " -> " + tailName;
	    } else {
		return     super.grappaTip(subg, elem, pt, modifiers, panel);
	    }
	else {
	    return     super.grappaTip(subg, elem, pt, modifiers, panel);
	}
    }
    

}
