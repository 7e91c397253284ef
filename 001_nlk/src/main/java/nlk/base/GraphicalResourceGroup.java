package nlk.base;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ImageIcon;

import nlk.exception.CloneXcp;
import nlk.util.IconMapper;

/**
 * The graphical rep of a resource group: the icon of its kind (its icon name is the resource group
 * key of IconMapper), shown below its node, in a row with the node's other groups, unless it was
 * placed with setBounds (then it keeps its place relative to the node). A group without a node is
 * placed where setBounds put it.
 */
public class GraphicalResourceGroup extends GraphicalEntity {

	/**
	 * The rep of rg shown on gn; rg belongs to gn's node if it belongs to none yet.
	 */
	public GraphicalResourceGroup(ResourceGroup rg, GraphicalNode gn) {
		super(rg);
		_gn = gn;
		if (rg.getNodeRef() == null && gn != null)
			rg.setNodeRef(gn.getNodeRef());
	}

	public ResourceGroup getResourceGroupRef() {
		return (ResourceGroup) getEntityRef();
	}

	public GraphicalNode getGraphicalNodeRef() {
		return _gn;
	}

	public void setGraphicalNodeRef(GraphicalNode gn) {
		_gn = gn;
	}

	public String getIconName() {
		return _iconName;
	}

	public void setIconName(String iconName) {
		_iconName = iconName;
	}

	public MIMEType getMIMETypeRef() {
		return _mt;
	}

	public void setMIMETypeRef(MIMEType mt) {
		_mt = mt;
	}

	@Override
	public GraphicalConceptMap getGraphicalConceptMapRef() {
		return (_gn != null) ? _gn.getGraphicalConceptMapRef() : super.getGraphicalConceptMapRef();
	}

	@Override
	public boolean isVisible() {
		return _gn == null || _gn.isVisible();
	}

	/**
	 * Places the icon at r (its size is that of the icon).
	 */
	public void setBounds(DrawingContext dc, Rectangle r) {
		_rPlace = new Rectangle(r);
		// Kept relative to the node so the icon moves with it; getShape adds the node's position
		// back.
		if (_gn != null)
			_rPlace.translate(-_gn.getX(), -_gn.getY());
	}

	@Override
	public Shape getShape(DrawingContext dc) {
		ImageIcon icon = icon();
		int w = (icon == null) ? SIZE : icon.getIconWidth();
		int h = (icon == null) ? SIZE : icon.getIconHeight();
		if (_rPlace != null) {
			// Only the position of the placed rectangle is used; the size always comes from the
			// icon.
			Rectangle r = new Rectangle(_rPlace.x, _rPlace.y, w, h);
			if (_gn != null)
				r.translate(_gn.getX(), _gn.getY());
			return r;
		}
		if (_gn == null)
			return new Rectangle(0, 0, w, h);
		int i = 0;
		int n = 0;
		// Counts every group rep of the node into n and notes this one's slot; a rep not in the
		// list takes slot 0.
		for (Enumeration en = _gn.getResourceGroupReps(); en.hasMoreElements(); n++)
			if (en.nextElement() == this)
				i = n;
		Rectangle rNode = _gn.getBounds(dc);
		// Centres a row of n icons, GAP apart, under the node and takes slot i. For example, a
		// node at x 100 of width 80 with n 3 and w 16 gives a row 3 * 18 - 2 = 52 wide, starting
		// at 100 + 40 - 26 = 114; slot 1 is then at 132.
		int x = rNode.x + rNode.width / 2 - (n * (w + GAP) - GAP) / 2 + i * (w + GAP);
		return new Rectangle(x, rNode.y + rNode.height + GAP, w, h);
	}

	@Override
	public void drawEntity(DrawingContext dc) {
		Graphics2D g = dc.graphics;
		Rectangle r = getBounds(dc);
		if (dc.geRolloverFocus == this || dc.isSelected(this)) {
			// Rollover wins over selection; with no rollover colour style there is no halo.
			Color c = (dc.geRolloverFocus == this) ? colorStyle(dc, PREFIX + "rollover.color") : SELECTION_HALO;
			if (c != null) {
				g.setColor(c);
				g.fill(new Rectangle(r.x - 2, r.y - 2, r.width + 4, r.height + 4));
			}
		}
		ImageIcon icon = icon();
		if (icon != null) {
			dc.drawImage(icon.getImage(), r.x, r.y, r.width, r.height);
			return;
		}
		// Without an icon: a framed white box with three lines, which fit the 16 pixel SIZE
		// square.
		g.setStroke(new BasicStroke(1f));
		g.setColor(Color.white);
		g.fill(r);
		g.setColor(Color.darkGray);
		g.draw(r);
		g.drawLine(r.x + 3, r.y + 5, r.x + r.width - 3, r.y + 5);
		g.drawLine(r.x + 3, r.y + 9, r.x + r.width - 3, r.y + 9);
		g.drawLine(r.x + 3, r.y + 13, r.x + r.width - 6, r.y + 13);
	}

	/**
	 * The copy belongs to the copy of its node if that is made in the same operation.
	 */
	@Override
	public Object copyForGUICutCopyPaste(Hashtable htProcessed) throws CloneXcp {
		if (htProcessed == null)
			htProcessed = new Hashtable();
		// A rep already copied in this operation gives the same copy, so shared references stay
		// shared.
		if (htProcessed.containsKey(getId()))
			return htProcessed.get(getId());
		GraphicalResourceGroup copy = (GraphicalResourceGroup) super.copyForGUICutCopyPaste(htProcessed);
		copy._gn = (GraphicalNode) copyOf(_gn, htProcessed);
		// A new rectangle, so moving the copy does not move this one.
		copy._rPlace = (_rPlace == null) ? null : new Rectangle(_rPlace);
		return copy;
	}

	@Override
	protected void convertRefsToIds() {
		putRefId(NODE_KEY, _gn);
		// Cleared once its id is stored; convertIdsToRefs sets it again.
		_gn = null;
	}

	/**
	 * One not in htIdToRef is the rep, in this map, of the one its entity belongs to.
	 */
	@Override
	protected void convertIdsToRefs(Hashtable htIdToRef) {
		_gn = (GraphicalNode) resolveRefId(NODE_KEY, htIdToRef);
		if (_gn == null && getResourceGroupRef().getNodeRef() != null)
			_gn = (GraphicalNode) repOf(getResourceGroupRef().getNodeRef());
	}

	/**
	 * Puts the default value of each resource group style key into ss.
	 */
	public static void addDefaultStyles(StyleSheet ss) {
		ss.put(PREFIX + "rollover.color", new ExtColor(255, 214, 120));
	}

	private ImageIcon icon() {
		ImageIcon icon = (_iconName == null) ? null : IconMapper.getAssociatedIcon(_iconName);
		return (icon == null || icon.getImage() == null || icon.getIconWidth() <= 0) ? null : icon;
	}

	private static final String PREFIX = "nlk.base.graphicalresourcegroup.";
	private static final String NODE_KEY = "ref.node";
	private static final int SIZE = 16;
	private static final int GAP = 2;

	private GraphicalNode _gn;
	private String _iconName;
	private MIMEType _mt;
	private Rectangle _rPlace;

	private static final long serialVersionUID = -5082290135633874251L;
}
