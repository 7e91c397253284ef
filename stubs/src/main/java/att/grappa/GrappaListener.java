// Stand-in for the att.grappa graph library (not on Maven Central): listener for mouse actions on a GrappaPanel.
package att.grappa;

import java.util.EventListener;

/**
 * Told about clicks and asked for tool tips on the elements of a GrappaPanel.
 */
public interface GrappaListener extends EventListener {

	/** A click on elem (null for the background); modifiers are the InputEvent modifiers. */
	void grappaClicked(Subgraph subg, Element elem, GrappaPoint pt, int modifiers, GrappaPanel panel);

	/** The tool tip for elem (null for the background), or null for none. */
	String grappaTip(Subgraph subg, Element elem, GrappaPoint pt, int modifiers, GrappaPanel panel);
}
