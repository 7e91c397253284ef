// Stand-in for the att.grappa graph library (not on Maven Central): the default GrappaListener.
package att.grappa;

/**
 * Default listener: a click selects the element, the tip shows its label or name.
 */
public class GrappaAdapter implements GrappaListener {

	public void grappaClicked(Subgraph subg, Element elem, GrappaPoint pt, int modifiers, GrappaPanel panel) {
		panel.select(elem);
	}

	public String grappaTip(Subgraph subg, Element elem, GrappaPoint pt, int modifiers, GrappaPanel panel) {
		if (elem == null) {
			return null;
		}
		return elem instanceof Node ? ((Node) elem).label() : elem.getName();
	}
}
