package nlk.base;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.CloneXcp;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.ItemNotFoundXcp;

/**
 * The graphical rep of a connection: a line from its first node through its control points to
 * its second node, with arrowheads. Each end meets its node at connection point position 1 to 8
 * of that node, or, for 0, where the line towards the next point crosses the node's border. While
 * a connection is being made, an end can follow a point instead of its node.
 * <p>
 * Style values: direction 1 an arrowhead at the second end if it is a concept, 2 at the first end,
 * 3 at both, 4 none, 5 at the second end; line.style 2 dotted, 3 dash-dot, 4 dashed, any other
 * solid; line.type 2 curved through the control points, any other straight segments.
 */
public class GraphicalConnection extends GraphicalEntity {

	/**
	 * The rep is linked to its connection here; its nodes are set separately.
	 */
	public GraphicalConnection(Connection con) {
		super(con);
	}

	public Connection getConnectionRef() {
		return (Connection) getEntityRef();
	}

	public GraphicalNode getFirstGraphicalNodeRef() {
		return _gn1;
	}

	/**
	 * @throws InvalidParameterXcp declared for the callers that guard linking; not raised here
	 */
	public void setFirstGraphicalNodeRef(GraphicalNode gn) throws InvalidParameterXcp {
		_gn1 = gn;
	}

	public GraphicalNode getSecondGraphicalNodeRef() {
		return _gn2;
	}

	/**
	 * @throws InvalidParameterXcp declared for the callers that guard linking; not raised here
	 */
	public void setSecondGraphicalNodeRef(GraphicalNode gn) throws InvalidParameterXcp {
		_gn2 = gn;
	}

	public int getFirstNodeConnectionPointPos() {
		return _iPos1;
	}

	public void setFirstNodeConnectionPointPos(int iPos) {
		_iPos1 = iPos;
	}

	public int getSecondNodeConnectionPointPos() {
		return _iPos2;
	}

	public void setSecondNodeConnectionPointPos(int iPos) {
		_iPos2 = iPos;
	}

	/**
	 * Adds pt after the last control point; the point itself is kept, so moving it moves the line.
	 */
	public void addControlPointRef(ExtPoint pt) throws DuplicateElementXcp {
		// Points are compared by identity, so an equal point at the same place can still be added.
		for (int i = 0; i < _vCtrlPts.size(); i++)
			if (_vCtrlPts.elementAt(i) == pt)
				throw new DuplicateElementXcp("control point already there: " + pt);
		_vCtrlPts.add(pt);
	}

	/**
	 * The control points from the first end to the second.
	 */
	public Enumeration getControlPointRefs() {
		// Enumerates a copy of the list, so control points may be added or removed while it is in
		// use. The points themselves are not copied.
		return new Vector(_vCtrlPts).elements();
	}

	public void removeControlPoint(ExtPoint pt) throws ItemNotFoundXcp {
		// Points are found by identity, as in addControlPointRef.
		for (int i = 0; i < _vCtrlPts.size(); i++) {
			if (_vCtrlPts.elementAt(i) == pt) {
				_vCtrlPts.removeElementAt(i);
				return;
			}
		}
		throw new ItemNotFoundXcp("no control point " + pt);
	}

	public void removeAllControlPoints() {
		_vCtrlPts.removeAllElements();
	}

	/**
	 * Makes end iEnd (0 the first, 1 the second) follow pt until unSetMakingConnectionPoint.
	 */
	public void setMakingConnectionPoint(Point pt, int iEnd) {
		// Both slots start null, so each end keeps following its node until it is set.
		if (_ptMaking == null)
			_ptMaking = new Point[2];
		// Any iEnd other than 1 means the first end. A copy of pt is kept, so later moves of the
		// caller's point are not followed until this is called again.
		_ptMaking[iEnd == 1 ? 1 : 0] = new Point(pt);
	}

	public void unSetMakingConnectionPoint(int iEnd) {
		if (_ptMaking != null)
			_ptMaking[iEnd == 1 ? 1 : 0] = null;
	}

	/**
	 * Shown while both its nodes are.
	 */
	@Override
	public boolean isVisible() {
		// An end without a node does not hide the connection.
		return (_gn1 == null || _gn1.isVisible()) && (_gn2 == null || _gn2.isVisible());
	}

	@Override
	public Hashtable computeGraphicalData(DrawingContext dc) {
		Vector vPts = new Vector();
		for (int i = 0; i < _vCtrlPts.size(); i++)
			vPts.add(new Point2D.Double(((Point) _vCtrlPts.elementAt(i)).x, ((Point) _vCtrlPts.elementAt(i)).y));
		// With no control points, the first end aims at the centre of the second node.
		boolean bNoCtrlPts = vPts.isEmpty();
		vPts.insertElementAt(end(dc, 0, bNoCtrlPts ? center(1) : (Point2D) vPts.firstElement()), 0);
		// This runs after the first end is inserted, so with no control points the second end aims
		// at the first end's anchor.
		vPts.add(end(dc, 1, (Point2D) vPts.elementAt(vPts.size() - 1)));

		GeneralPath path = new GeneralPath();
		// n is the index of the second end. It is at least 1, and the curve needs n >= 2, i.e. one
		// control point or more.
		int n = vPts.size() - 1;
		Point2D p = (Point2D) vPts.firstElement();
		path.moveTo((float) p.getX(), (float) p.getY());
		if (intStyle(dc, PREFIX + "line.type") == 2 && n >= 2) {
			// Each control point pulls a quadratic piece that ends midway to the next one. The
			// last piece ends at the second end. For ends A, B and points C1, C2 the path is A,
			// quad(C1, mid(C1, C2)), quad(C2, B).
			for (int i = 1; i < n - 1; i++) {
				Point2D q = (Point2D) vPts.elementAt(i);
				Point2D r = (Point2D) vPts.elementAt(i + 1);
				path.quadTo((float) q.getX(), (float) q.getY(), (float) (q.getX() + r.getX()) / 2, (float) (q.getY() + r.getY()) / 2);
			}
			Point2D q = (Point2D) vPts.elementAt(n - 1);
			Point2D r = (Point2D) vPts.elementAt(n);
			path.quadTo((float) q.getX(), (float) q.getY(), (float) r.getX(), (float) r.getY());
		} else {
			for (int i = 1; i <= n; i++) {
				Point2D q = (Point2D) vPts.elementAt(i);
				path.lineTo((float) q.getX(), (float) q.getY());
			}
		}
		_path = path;

		int iDir = intStyle(dc, PREFIX + "direction");
		// The line thickness is also used to size the arrowheads.
		float fWidth = intStyle(dc, PREFIX + "line.thickness");
		// The arrowhead points from the first interior point to the end. It stays null if the two
		// points coincide.
		_arrow1 = (iDir == 2 || iDir == 3) ? arrow((Point2D) vPts.elementAt(1), (Point2D) vPts.elementAt(0), fWidth) : null;
		// && binds tighter than ||, so direction 1 puts the arrowhead at the second end only when
		// that node is a concept.
		_arrow2 = (iDir == 3 || iDir == 5 || iDir == 1 && _gn2 instanceof GraphicalConcept)
				? arrow((Point2D) vPts.elementAt(n - 1), (Point2D) vPts.elementAt(n), fWidth) : null;
		// This must come after _path and the arrowheads are set, because the returned bounds are
		// computed from them.
		return super.computeGraphicalData(dc);
	}

	@Override
	public void clearComputedData(DrawingContext dc) {
		_path = null;
		_arrow1 = null;
		_arrow2 = null;
	}

	/**
	 * The line as a GeneralPath, without arrowheads.
	 */
	@Override
	public Shape getShape(DrawingContext dc) {
		if (_path == null)
			computeGraphicalData(dc);
		// Returns a copy, so callers cannot change the kept path.
		return new GeneralPath(_path);
	}

	@Override
	public Rectangle getBounds(DrawingContext dc) {
		return strokedArea(dc, lineWidth(dc)).getBounds();
	}

	@Override
	public Rectangle2D.Float getRepaintBounds(DrawingContext dc) {
		// 8 / scale covers the selection halo (6 / scale wider), and 2 units are added on each
		// side. At scale 2 the width grows by 4 map units.
		Rectangle2D r = strokedArea(dc, lineWidth(dc) + (float) (8 / dc.dScaleFactor)).getBounds2D();
		return new Rectangle2D.Float((float) r.getX() - 2, (float) r.getY() - 2, (float) r.getWidth() + 4, (float) r.getHeight() + 4);
	}

	/**
	 * On the line (within a few pixels) or on an arrowhead.
	 */
	@Override
	public boolean isPtInSelectableArea(DrawingContext dc, int x, int y) {
		// At least 6 / scale wide, so even a thin line can be hit about 3 screen pixels off.
		return strokedArea(dc, Math.max(lineWidth(dc), (float) (6 / dc.dScaleFactor))).contains(x, y);
	}

	public boolean intersects(DrawingContext dc, Shape s) {
		// Only the bounding box of s is tested, not its outline.
		return strokedArea(dc, Math.max(lineWidth(dc), 1)).intersects(s.getBounds2D());
	}

	/**
	 * @return the number (from 1) of the control point at (x, y), or -1
	 */
	@Override
	public int isPtSelectingCtrlPoint(DrawingContext dc, int x, int y) {
		// Numbering starts at 1; -1 means no control point is hit.
		for (int i = 0; i < _vCtrlPts.size(); i++) {
			Point pt = (Point) _vCtrlPts.elementAt(i);
			if (handle(dc, pt.x, pt.y).contains(x, y))
				return i + 1;
		}
		return -1;
	}

	@Override
	public void drawCtrlPoints(DrawingContext dc) {
		for (int i = 0; i < _vCtrlPts.size(); i++) {
			Point pt = (Point) _vCtrlPts.elementAt(i);
			drawHandle(dc, pt.x, pt.y);
		}
	}

	@Override
	public void moveBy(DrawingContext dc, int dx, int dy) {
		// Only the control points move. The ends follow their nodes when recomputed, which the
		// cached path needs.
		for (int i = 0; i < _vCtrlPts.size(); i++)
			((Point) _vCtrlPts.elementAt(i)).translate(dx, dy);
		computeGraphicalData(dc);
	}

	@Override
	public void drawEntity(DrawingContext dc) {
		if (!isVisible())
			return;
		if (_path == null)
			computeGraphicalData(dc);
		Graphics2D g = dc.graphics;
		float fWidth = lineWidth(dc);
		// The halo is drawn first so the line stays on top of it.
		if (dc.isSelected(this)) {
			g.setColor(SELECTION_HALO);
			g.setStroke(new BasicStroke(fWidth + (float) (6 / dc.dScaleFactor), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g.draw(_path);
		}
		Color color = colorStyle(dc, PREFIX + "line.color");
		// With a transparent line colour only the halo is drawn, and no arrowheads.
		if (color == null)
			return;
		g.setColor(color);
		g.setStroke(stroke(fWidth, intStyle(dc, PREFIX + "line.style")));
		g.draw(_path);
		if (_arrow1 != null)
			g.fill(_arrow1);
		if (_arrow2 != null)
			g.fill(_arrow2);
	}

	/**
	 * The copy's control points are its own; its nodes are the copies made in the same operation.
	 */
	@Override
	public Object copyForGUICutCopyPaste(Hashtable htProcessed) throws CloneXcp {
		if (htProcessed == null)
			htProcessed = new Hashtable();
		// A connection reached again through a copied node gives back the copy already made.
		if (htProcessed.containsKey(getId()))
			return htProcessed.get(getId());
		GraphicalConnection copy = (GraphicalConnection) super.copyForGUICutCopyPaste(htProcessed);
		// The control points are copied so that moving the copy's points leaves this line alone.
		copy._vCtrlPts = new ExtVector();
		for (int i = 0; i < _vCtrlPts.size(); i++)
			copy._vCtrlPts.add(new ExtPoint((Point) _vCtrlPts.elementAt(i)));
		copy._ptMaking = null;
		// Nodes are copied through the same table, so a node already copied in this operation is
		// reused.
		copy._gn1 = (GraphicalNode) _gn1.copyForGUICutCopyPaste(htProcessed);
		copy._gn2 = (GraphicalNode) _gn2.copyForGUICutCopyPaste(htProcessed);
		return copy;
	}

	@Override
	protected void convertRefsToIds() {
		putRefId(FIRST_NODE_KEY, _gn1);
		putRefId(SECOND_NODE_KEY, _gn2);
		// The clone keeps only the ids, stored in its properties.
		_gn1 = null;
		_gn2 = null;
	}

	/**
	 * A node not in htIdToRef is the rep, in this connection's map, of the node its connection
	 * links.
	 */
	@Override
	protected void convertIdsToRefs(Hashtable htIdToRef) throws EssentialFieldMissingXcp {
		_gn1 = (GraphicalNode) resolveRefId(FIRST_NODE_KEY, htIdToRef);
		_gn2 = (GraphicalNode) resolveRefId(SECOND_NODE_KEY, htIdToRef);
		// A node whose id is not in htIdToRef is taken from the model connection, through repOf.
		if (_gn1 == null)
			_gn1 = (GraphicalNode) repOf(getConnectionRef().getFirstNodeRef());
		if (_gn2 == null)
			_gn2 = (GraphicalNode) repOf(getConnectionRef().getSecondNodeRef());
		// A connection cannot be drawn without both nodes.
		if (_gn1 == null || _gn2 == null)
			throw new EssentialFieldMissingXcp("node of connection " + getId());
	}

	/**
	 * Puts the default value of each connection style key into ss.
	 */
	public static void addDefaultStyles(StyleSheet ss) {
		ss.put(PREFIX + "line.color", new ExtColor(Color.black));
		ss.put(PREFIX + "line.thickness", Integer.valueOf(1));
		ss.put(PREFIX + "line.style", Integer.valueOf(1));
		ss.put(PREFIX + "line.type", Integer.valueOf(1));
		ss.put(PREFIX + "direction", Integer.valueOf(1));
	}

	/**
	 * The centre of the node at end iEnd, or the point that end follows.
	 */
	private Point2D center(int iEnd) {
		// A point being followed takes precedence over the node. With neither, the centre is (0,
		// 0).
		Point pt = (_ptMaking == null) ? null : _ptMaking[iEnd];
		if (pt != null)
			return pt;
		GraphicalNode gn = (iEnd == 0) ? _gn1 : _gn2;
		return (gn == null) ? new Point() : new Point(gn.getX(), gn.getY());
	}

	/**
	 * Where the line meets end iEnd, coming from far.
	 */
	private Point2D end(DrawingContext dc, int iEnd, Point2D far) {
		Point pt = (_ptMaking == null) ? null : _ptMaking[iEnd];
		GraphicalNode gn = (iEnd == 0) ? _gn1 : _gn2;
		// An end that follows a point, or that has no node, sits on that point and not on a
		// border.
		if (pt != null || gn == null)
			return center(iEnd);
		// Positions 1 to 8 are fixed points on the node. Any other position is the border crossing
		// towards far.
		return gn.anchorPoint(dc, (iEnd == 0) ? _iPos1 : _iPos2, far.getX(), far.getY());
	}

	/**
	 * A filled triangle with its tip on tip, l long and 2w wide. At width 1 it is 10 long with a
	 * base of 10. It is null when from equals tip, since there is then no direction.
	 */
	private static Shape arrow(Point2D from, Point2D tip, float fWidth) {
		double dx = tip.getX() - from.getX();
		double dy = tip.getY() - from.getY();
		double len = Math.sqrt(dx * dx + dy * dy);
		if (len == 0)
			return null;
		double ux = dx / len;
		double uy = dy / len;
		double l = 8 + 2 * fWidth;
		double w = 4 + fWidth;
		GeneralPath p = new GeneralPath();
		p.moveTo((float) tip.getX(), (float) tip.getY());
		// (uy, -ux) is perpendicular to the line, so the base corners lie l back and w to each
		// side.
		p.lineTo((float) (tip.getX() - l * ux + w * uy), (float) (tip.getY() - l * uy - w * ux));
		p.lineTo((float) (tip.getX() - l * ux - w * uy), (float) (tip.getY() - l * uy + w * ux));
		p.closePath();
		return p;
	}

	private float lineWidth(DrawingContext dc) {
		return intStyle(dc, PREFIX + "line.thickness");
	}

	/**
	 * The line widened to fWidth, with the arrowheads.
	 */
	private java.awt.geom.Area strokedArea(DrawingContext dc, float fWidth) {
		if (_path == null)
			computeGraphicalData(dc);
		// The width is at least 1, so a line of thickness 0 still has an area.
		java.awt.geom.Area a = new java.awt.geom.Area(new BasicStroke(Math.max(fWidth, 1)).createStrokedShape(_path));
		if (_arrow1 != null)
			a.add(new java.awt.geom.Area(_arrow1));
		if (_arrow2 != null)
			a.add(new java.awt.geom.Area(_arrow2));
		return a;
	}

	private static final String PREFIX = "nlk.base.graphicalconnection.";
	private static final String FIRST_NODE_KEY = "ref.first.node";
	private static final String SECOND_NODE_KEY = "ref.second.node";

	private GraphicalNode _gn1;
	private GraphicalNode _gn2;
	/**
	 * 0 places the end automatically.
	 */
	private int _iPos1 = 0;
	private int _iPos2 = 0;
	private ExtVector _vCtrlPts = new ExtVector();
	/**
	 * Not stored. It stays null until a connection end is made to follow a point.
	 */
	private transient Point[] _ptMaking;
	private transient GeneralPath _path;
	private transient Shape _arrow1;
	private transient Shape _arrow2;

	private static final long serialVersionUID = 3512839057724106194L;
}
