package nlk.base;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Hashtable;

import nlk.exception.CloneXcp;

/**
 * The graphical rep of a resource link. It is not drawn on the map: it is listed when its resource
 * group is opened, with the text styles "nlk.base.graphicalresourcelink.text.*". On the map it
 * stands where its group is.
 */
public class GraphicalResourceLink extends GraphicalEntity {

	public GraphicalResourceLink(ResourceLink rl, MIMEType mt) {
		super(rl);
		_mt = mt;
	}

	public ResourceLink getResourceLinkRef() {
		return (ResourceLink) getEntityRef();
	}

	public MIMEType getMIMETypeRef() {
		return _mt;
	}

	public GraphicalResourceGroup getGraphicalResourceGroupRef() {
		return _grg;
	}

	public void setGraphicalResourceGroupRef(GraphicalResourceGroup grg) {
		_grg = grg;
	}

	@Override
	public GraphicalConceptMap getGraphicalConceptMapRef() {
		return (_grg != null) ? _grg.getGraphicalConceptMapRef() : super.getGraphicalConceptMapRef();
	}

	@Override
	public Shape getShape(DrawingContext dc) {
		// With no group it is an empty rectangle at 0,0; otherwise it has its group's shape, so it
		// follows the group.
		return (_grg == null) ? new Rectangle() : _grg.getShape(dc);
	}

	@Override
	public boolean isPtInSelectableArea(DrawingContext dc, int x, int y) {
		// Never counts as hit on the map, since it is not drawn there.
		return false;
	}

	/**
	 * The copy belongs to the copy of its group if that is made in the same operation.
	 */
	@Override
	public Object copyForGUICutCopyPaste(Hashtable htProcessed) throws CloneXcp {
		if (htProcessed == null)
			htProcessed = new Hashtable();
		// A rep already copied in this operation gives the same copy.
		if (htProcessed.containsKey(getId()))
			return htProcessed.get(getId());
		GraphicalResourceLink copy = (GraphicalResourceLink) super.copyForGUICutCopyPaste(htProcessed);
		copy._grg = (GraphicalResourceGroup) copyOf(_grg, htProcessed);
		return copy;
	}

	@Override
	protected void convertRefsToIds() {
		putRefId(GROUP_KEY, _grg);
		// Cleared once its id is stored under GROUP_KEY; convertIdsToRefs sets it again.
		_grg = null;
	}

	/**
	 * One not in htIdToRef is the rep, in this map, of the one its entity belongs to.
	 */
	@Override
	protected void convertIdsToRefs(Hashtable htIdToRef) {
		_grg = (GraphicalResourceGroup) resolveRefId(GROUP_KEY, htIdToRef);
		if (_grg == null && getResourceLinkRef().getResourceGroupRef() != null)
			_grg = (GraphicalResourceGroup) repOf(getResourceLinkRef().getResourceGroupRef());
	}

	/**
	 * Puts the default value of each resource link style key into ss.
	 */
	public static void addDefaultStyles(StyleSheet ss) {
		ss.put(PREFIX + "text.font.name", "SansSerif");
		ss.put(PREFIX + "text.font.size", Integer.valueOf(12));
		// 0 is the plain style of java.awt.Font.
		ss.put(PREFIX + "text.font.style", Integer.valueOf(0));
		ss.put(PREFIX + "text.color", new ExtColor(Color.black));
	}

	private static final String PREFIX = "nlk.base.graphicalresourcelink.";
	private static final String GROUP_KEY = "ref.group";

	private GraphicalResourceGroup _grg;
	private MIMEType _mt;

	private static final long serialVersionUID = 8826157702439190362L;
}
