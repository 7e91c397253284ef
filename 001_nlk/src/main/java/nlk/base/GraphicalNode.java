package nlk.base;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;

import nlk.exception.InvalidParameterXcp;
import nlk.exception.ItemNotFoundXcp;

/**
 * The graphical rep of a node: a box around its label, placed by its centre and sized by the text
 * and the insets unless the width or height style is set. Its style keys start with the prefix of
 * the subclass (e.g. "nlk.base.graphicalconcept."). A node that holds other nodes (a big node) with
 * no group type (or 0) is, while expanded, a box around them with its label on top; it is placed
 * by them.
 * <p>
 * Points around the box are numbered 0 for the centre and 1 to 8 clockwise from the top middle;
 * connection point positions use the same numbers (0 placing the end automatically), and the
 * resize handle is point 4, the bottom right corner.
 * <p>
 * Style values: border.shape 0 none, 1 rectangle, 2 rounded rectangle, 3 oval (around the text,
 * which it centres); line.type 1 no border, 2 solid, 3 dotted, 4 dash-dot, 5 dashed; text
 * alignments 2 left (top), 3 or 4 right (bottom), any other centred; width and height -1 to fit
 * the text; text.max.width above 0 wraps the text; background.bitmap.draw_mode 5 tiles the image.
 */
public abstract class GraphicalNode extends PositionalEntity {

	protected GraphicalNode(Node node) {
		super(node);
	}

	/**
	 * The start of the keys of this kind of node, e.g. "nlk.base.graphicalconcept.".
	 */
	protected abstract String getStylePrefix();

	public Node getNodeRef() {
		return (Node) getEntityRef();
	}

	public String getNodeLabel() {
		return getNodeRef().getLabel();
	}

	/**
	 * @throws InvalidParameterXcp declared for the callers that guard placing; not raised here
	 */
	public void setX(int x) throws InvalidParameterXcp {
		_x = x;
	}

	/**
	 * @throws InvalidParameterXcp declared for the callers that guard placing; not raised here
	 */
	public void setY(int y) throws InvalidParameterXcp {
		_y = y;
	}

	/**
	 * The height of the box, computed with the default context if not computed yet.
	 */
	public int getHeight() {
		// A value computed here with the default context stays in use until the data is cleared.
		if (!_bComputed)
			computeGraphicalData(new DrawingContext());
		return Math.round(_fHeight);
	}

	/**
	 * The box as last computed, or null if it never was.
	 */
	public Rectangle2D.Float getInnerRect() {
		if (!_bComputed)
			return null;
		// The box is centred on (_x, _y). With _x 100 and width 40 it spans 80 to 120.
		return new Rectangle2D.Float(_x - _fWidth / 2, _y - _fHeight / 2, _fWidth, _fHeight);
	}

	/**
	 * Whether this is a big node that shows the nodes within it (property "expanded", true unless
	 * set false).
	 */
	public boolean isExpanded() {
		// Only an explicit FALSE collapses a big node. Without the property it is expanded.
		return getNodeRef().isBigNode() && !Boolean.FALSE.equals(get(EXPANDED_KEY));
	}

	/**
	 * Hidden inside a big node that is not expanded.
	 */
	@Override
	public boolean isVisible() {
		// Any collapsed ancestor hides the node. Ancestors with no rep in this map are skipped.
		for (Node p = getNodeRef().getParentBigNodeRef(); p != null; p = p.getParentBigNodeRef()) {
			GraphicalNode gp = (GraphicalNode) repOf(p);
			if (gp != null && !gp.isExpanded())
				return false;
		}
		return true;
	}

	/**
	 * The shown connections, coming in and going out, whose reps are in the map gcmId.
	 */
	public Vector getAllVisibleCons(ObjectId gcmId) {
		Vector v = new Vector();
		Vector vCons = new Vector();
		for (Enumeration en = getNodeRef().getIncomingConnectionRefs(); en.hasMoreElements();)
			vCons.add(en.nextElement());
		for (Enumeration en = getNodeRef().getOutgoingConnectionRefs(); en.hasMoreElements();)
			vCons.add(en.nextElement());
		for (int i = 0; i < vCons.size(); i++) {
			try {
				GraphicalEntity gc = ((Connection) vCons.elementAt(i)).getGraphicalRepRef(gcmId);
				// A connection that is both incoming and outgoing is listed once. Connections with
				// no rep in gcmId are skipped.
				if (gc.isVisible() && !v.contains(gc))
					v.add(gc);
			} catch (ItemNotFoundXcp xcp) {
			}
		}
		return v;
	}

	/**
	 * The own style values of this node (not those of its parents), as "key=value" strings.
	 */
	public Enumeration getLocalStyles() {
		Vector v = new Vector();
		StyleSheet ss = getStyleSheet();
		if (ss != null) {
			for (Enumeration en = ss.getKeys(); en.hasMoreElements();) {
				String key = (String) en.nextElement();
				v.add(key + "=" + ss.get(key));
			}
		}
		return v.elements();
	}

	/**
	 * The style keys this kind of node is drawn with.
	 */
	public String[] getStyleSheetKeys() {
		Vector v = new Vector();
		for (Enumeration en = DrawingContext.defaultStyleSheet.getAllKeysStartingWith(getStylePrefix()); en.hasMoreElements();)
			v.add(en.nextElement());
		return (String[]) v.toArray(new String[v.size()]);
	}

	/**
	 * Shows the text cursor at caret and the text between caret and mark as selected; -1 hides
	 * them.
	 */
	public void setEditCaret(int iCaret, int iMark) {
		// A negative caret ends editing.
		_bEditing = iCaret >= 0;
		_iCaret = iCaret;
		_iMark = iMark;
	}

	public static void setAntiAlias(boolean bAntiAlias) {
		_bAntiAlias = bAntiAlias;
	}

	/**
	 * The rep of the outermost big node that holds gn, or gn itself.
	 */
	public static GraphicalNode getRootBigNode(GraphicalNode gn) {
		GraphicalNode top = gn;
		for (Node p = gn.getNodeRef().getParentBigNodeRef(); p != null; p = p.getParentBigNodeRef()) {
			GraphicalNode gp = (GraphicalNode) gn.repOf(p);
			// The walk stops at the first ancestor without a rep in this map.
			if (gp == null)
				break;
			top = gp;
		}
		return top;
	}

	/**
	 * The rep of the outermost group (big node with a group type other than 0) reached through
	 * gn's parents, or null if gn is not in such a group.
	 */
	public static GraphicalNode getRootGroupNode(GraphicalNode gn) {
		GraphicalNode top = null;
		for (GraphicalNode cur = gn;;) {
			Node p = cur.getNodeRef().getParentBigNodeRef();
			// The walk stops at the first parent that is not a group, so only an unbroken chain of
			// groups counts.
			if (p == null || p.getGroupType() == null || p.getGroupType().intValue() == 0)
				return top;
			cur = (GraphicalNode) cur.repOf(p);
			if (cur == null)
				return top;
			top = cur;
		}
	}

	@Override
	public Hashtable computeGraphicalData(DrawingContext dc) {
		String prefix = getStylePrefix();
		_font = fontStyle(dc, prefix);
		FontMetrics fm = DrawingContext.getFontMetrics(_font);
		String label = getNodeLabel();
		if (label == null)
			label = "";
		Object maxWidth = style(dc, prefix + "text.max.width");
		float fMax = (maxWidth instanceof Number) ? ((Number) maxWidth).floatValue() : -1;

		Vector vLines = new Vector();
		Vector vStarts = new Vector();
		int start = 0;
		// The -1 limit keeps trailing empty lines. The starts count each newline, so they are
		// offsets into the whole label: for "ab\ncd" they are 0 and 3.
		for (String para : label.split("\n", -1)) {
			wrap(para, start, fm, fMax, vLines, vStarts);
			start += para.length() + 1;
		}
		_lines = (String[]) vLines.toArray(new String[vLines.size()]);
		_lineStarts = new int[_lines.length];
		_fTextWidth = 0;
		for (int i = 0; i < _lines.length; i++) {
			_lineStarts[i] = ((Integer) vStarts.elementAt(i)).intValue();
			_fTextWidth = Math.max(_fTextWidth, fm.stringWidth(_lines[i]));
		}
		// Even an empty label gets a box 10 wide.
		_fTextWidth = Math.max(_fTextWidth, MIN_TEXT_WIDTH);
		_fTextHeight = _lines.length * fm.getHeight();

		// The oval's box is the text box times √2, so the text corners touch the ellipse. Text 100
		// by 20 gives about 141 by 28, plus insets.
		float fScale = (intStyle(dc, prefix + "border.shape") == 3) ? (float) Math.sqrt(2) : 1f;
		Insets in = insets(dc);
		_fWidth = _fTextWidth * fScale + in.left + in.right;
		_fHeight = _fTextHeight * fScale + in.top + in.bottom;
		int iWidth = intStyle(dc, prefix + "width");
		int iHeight = intStyle(dc, prefix + "height");
		// Positive sizes override the fitted size, even when the text does not fit.
		if (iWidth > 0)
			_fWidth = iWidth;
		if (iHeight > 0)
			_fHeight = iHeight;
		// Set before super, because super reads the bounds through inner, which would otherwise
		// compute again.
		_bComputed = true;
		return super.computeGraphicalData(dc);
	}

	@Override
	public void clearComputedData(DrawingContext dc) {
		_bComputed = false;
		_font = null;
		_lines = null;
		_lineStarts = null;
		// Clearing also hides the caret until setEditCaret is called again.
		_bEditing = false;
	}

	/**
	 * The outline of the box by its border shape.
	 */
	@Override
	public Shape getShape(DrawingContext dc) {
		Rectangle2D.Float r = inner(dc);
		switch (intStyle(dc, getStylePrefix() + "border.shape")) {
			case 2:
				// The corner arc is at most 20 and never more than the shorter side.
				float arc = Math.min(20f, Math.min(r.width, r.height));
				return new RoundRectangle2D.Float(r.x, r.y, r.width, r.height, arc, arc);
			case 3:
				return new Ellipse2D.Float(r.x, r.y, r.width, r.height);
			default:
				return r;
		}
	}

	/**
	 * The box with its border (and shadow).
	 */
	public Rectangle2D.Float getBounds2D(DrawingContext dc) {
		Rectangle2D.Float r = inner(dc);
		// The border is stroked on the outline, so half of it lies outside the box.
		float half = borderWidth(dc) / 2f;
		r.setRect(r.x - half, r.y - half, r.width + 2 * half, r.height + 2 * half);
		// The shadow only extends down and to the right.
		if (Boolean.TRUE.equals(style(dc, getStylePrefix() + "border.has.shadow"))) {
			r.width += SHADOW;
			r.height += SHADOW;
		}
		return r;
	}

	@Override
	public Rectangle getBounds(DrawingContext dc) {
		return getBounds2D(dc).getBounds();
	}

	/**
	 * The box and the resource groups, with room for the selection.
	 */
	@Override
	public Rectangle2D.Float getRepaintBounds(DrawingContext dc) {
		Rectangle2D r = getBounds2D(dc);
		for (Enumeration en = getResourceGroupReps(); en.hasMoreElements();)
			Rectangle2D.union(r, ((GraphicalEntity) en.nextElement()).getBounds(dc), r);
		// 4 screen pixels for the selection, plus 2 map units.
		float m = (float) (4 / dc.dScaleFactor) + 2;
		return new Rectangle2D.Float((float) r.getX() - m, (float) r.getY() - m, (float) r.getWidth() + 2 * m, (float) r.getHeight() + 2 * m);
	}

	/**
	 * The area around this big node and the shown nodes within it; null if it holds none.
	 */
	public Rectangle getBigNodeBounds(DrawingContext dc) {
		if (!getNodeRef().isBigNode())
			return null;
		Rectangle r = getBounds(dc);
		// A collapsed big node covers only its own box.
		if (!isExpanded())
			return r;
		for (Enumeration en = getNodeRef().getNodeWithinBigNodeRefs(); en.hasMoreElements();) {
			GraphicalNode child = (GraphicalNode) repOf((Node) en.nextElement());
			if (child != null) {
				Rectangle rc = child.getBigNodeBounds(dc);
				// Nested big nodes add their whole area.
				r.add((rc == null) ? child.getBounds(dc) : rc);
			}
		}
		return r;
	}

	/**
	 * Point i of the box (see the class comment).
	 */
	public Point getResizePoint(DrawingContext dc, int i) {
		Rectangle2D.Float r = inner(dc);
		// i % 9 maps the index onto the table. 4 gives (1, 1), the bottom right; 1 gives (.5, 0),
		// the top middle.
		return new Point((int) Math.round(r.x + r.width * COL[i % 9]), (int) Math.round(r.y + r.height * ROW[i % 9]));
	}

	/**
	 * The points a connection end can be placed at: the centre, then points 1 to 8 on the border.
	 */
	public Enumeration getConnectionPoints(DrawingContext dc) {
		Vector v = new Vector(9);
		for (int i = 0; i < 9; i++) {
			Point pt = getResizePoint(dc, i);
			// Border points, so the points lie on the drawn outline whatever the shape. The centre
			// is kept as is.
			if (i > 0)
				pt = toPoint(borderPoint(dc, pt.x, pt.y));
			v.add(pt);
		}
		return v.elements();
	}

	/**
	 * The resize handle, which an expanded big node does not have.
	 */
	@Override
	public int isPtSelectingCtrlPoint(DrawingContext dc, int x, int y) {
		// An expanded big node takes its size from its nodes, so it cannot be resized.
		if (isExpanded())
			return -1;
		Point pt = getResizePoint(dc, RESIZE_POINT);
		return handle(dc, pt.x, pt.y).contains(x, y) ? RESIZE_POINT : -1;
	}

	public void drawResizeNobs(DrawingContext dc) {
		Point pt = getResizePoint(dc, RESIZE_POINT);
		drawHandle(dc, pt.x, pt.y);
	}

	/**
	 * Shows where connections can be placed on this node.
	 */
	@Override
	public void drawCtrlPoints(DrawingContext dc) {
		Enumeration en = getConnectionPoints(dc);
		// Skips the centre; only points 1 to 8 get handles.
		en.nextElement();
		while (en.hasMoreElements()) {
			Point pt = (Point) en.nextElement();
			drawHandle(dc, pt.x, pt.y);
		}
	}

	@Override
	public void drawEntity(DrawingContext dc) {
		if (!isVisible())
			return;
		if (!_bComputed)
			computeGraphicalData(dc);
		Graphics2D g = dc.graphics;
		String prefix = getStylePrefix();
		int iShape = intStyle(dc, prefix + "border.shape");
		Shape shape = getShape(dc);
		// Shape 0 draws no shadow, background or bitmap.
		if (iShape != 0) {
			if (Boolean.TRUE.equals(style(dc, prefix + "border.has.shadow"))) {
				g.setColor(SHADOW_COLOR);
				g.translate(SHADOW, SHADOW);
				g.fill(shape);
				// The translation is undone so later drawing is not offset.
				g.translate(-SHADOW, -SHADOW);
			}
			Color bg = colorStyle(dc, prefix + "background.color");
			if (bg != null) {
				g.setColor(bg);
				g.fill(shape);
			}
			drawBitmap(dc, shape, prefix);
		}
		float fBorder = borderWidth(dc);
		if (dc.isSelected(this)) {
			g.setColor(SELECTION_HALO);
			// The halo goes over the background and under the border and text.
			g.setStroke(new BasicStroke(fBorder + (float) (6 / dc.dScaleFactor)));
			g.draw(shape);
		}
		Color line = colorStyle(dc, prefix + "line.color");
		if (iShape != 0 && fBorder > 0 && line != null) {
			g.setColor(line);
			// line.type minus 1 gives the stroke pattern: 2 solid, 3 dotted, 4 dash-dot, 5 dashed.
			g.setStroke(stroke(fBorder, intStyle(dc, prefix + "line.type") - 1));
			g.draw(shape);
		}
		drawText(dc);
		for (Enumeration en = getResourceGroupReps(); en.hasMoreElements();)
			((GraphicalEntity) en.nextElement()).drawEntity(dc);
	}

	/**
	 * Where a connection end at position iPos meets this node; for position 0 (or any other
	 * outside 1 to 8), the border point towards (tx, ty).
	 */
	Point2D anchorPoint(DrawingContext dc, int iPos, double tx, double ty) {
		if (iPos > 0 && iPos < 9) {
			Point pt = getResizePoint(dc, iPos);
			return borderPoint(dc, pt.x, pt.y);
		}
		return borderPoint(dc, tx, ty);
	}

	/**
	 * The point where the line from the centre towards (tx, ty) crosses the border.
	 */
	Point2D borderPoint(DrawingContext dc, double tx, double ty) {
		Rectangle2D.Float r = inner(dc);
		double hw = r.width / 2.0 + borderWidth(dc) / 2.0;
		double hh = r.height / 2.0 + borderWidth(dc) / 2.0;
		double dx = tx - _x;
		double dy = ty - _y;
		// When the target is the centre, or the box has no size, the centre is returned.
		if (dx == 0 && dy == 0 || hw <= 0 || hh <= 0)
			return new Point2D.Double(_x, _y);
		double t;
		// The oval scales the vector onto the ellipse. The rectangle takes the nearer side: with
		// hw 50, hh 20 and a vector of (100, 10), t = min(0.5, 2), giving (50, 5).
		if (intStyle(dc, getStylePrefix() + "border.shape") == 3)
			t = 1 / Math.sqrt((dx / hw) * (dx / hw) + (dy / hh) * (dy / hh));
		else
			t = Math.min(dx == 0 ? Double.MAX_VALUE : hw / Math.abs(dx), dy == 0 ? Double.MAX_VALUE : hh / Math.abs(dy));
		return new Point2D.Double(_x + t * dx, _y + t * dy);
	}

	/**
	 * The reps of this node's resource groups, normal then transient.
	 */
	Enumeration getResourceGroupReps() {
		Vector v = new Vector();
		for (Enumeration en = getNodeRef().getAllResourceGroupRefs(); en.hasMoreElements();) {
			GraphicalEntity grg = repOf((Entity) en.nextElement());
			if (grg != null)
				v.add(grg);
		}
		return v.elements();
	}

	private void drawText(DrawingContext dc) {
		Graphics2D g = dc.graphics;
		String prefix = getStylePrefix();
		FontMetrics fm = DrawingContext.getFontMetrics(_font);
		Insets in = insets(dc);
		Rectangle2D.Float r = inner(dc);
		float cx = r.x + in.left;
		float cw = r.width - in.left - in.right;
		float cy = r.y + in.top;
		// In a container the text area is only the label strip at the top.
		float ch = isContainer() ? _fTextHeight : r.height - in.top - in.bottom;
		// An oval centres the text in the box whatever the box's size.
		if (intStyle(dc, prefix + "border.shape") == 3) {
			cx += (cw - _fTextWidth) / 2;
			cw = _fTextWidth;
			cy += (ch - _fTextHeight) / 2;
			ch = _fTextHeight;
		}
		float ty = cy + align(intStyle(dc, prefix + "text.vertical_alignment"), ch - _fTextHeight);
		int iHAlign = intStyle(dc, prefix + "text.horizontal_alignment");
		g.setFont(_font);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				_bAntiAlias ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		// The mark may lie before the caret.
		int iSelStart = Math.min(_iCaret, _iMark);
		int iSelEnd = Math.max(_iCaret, _iMark);
		Color text = colorStyle(dc, prefix + "text.color");
		for (int i = 0; i < _lines.length; i++) {
			float lx = cx + align(iHAlign, cw - fm.stringWidth(_lines[i]));
			float ly = ty + i * fm.getHeight();
			int s = _lineStarts[i];
			int e = s + _lines[i].length();
			if (_bEditing && iSelStart < iSelEnd && iSelStart <= e && iSelEnd >= s) {
				int a = Math.max(iSelStart, s) - s;
				int b = Math.min(iSelEnd, e) - s;
				g.setColor(SELECTION_HALO);
				g.fill(new Rectangle2D.Float(lx + fm.stringWidth(_lines[i].substring(0, a)), ly,
						fm.stringWidth(_lines[i].substring(a, b)), fm.getHeight()));
			}
			if (text != null) {
				g.setColor(text);
				g.drawString(_lines[i], lx, ly + fm.getAscent());
			}
			// A caret on a line break belongs to the earlier line only, so it is drawn once. The
			// last line takes the end.
			boolean bCaretHere = _bEditing && _iCaret >= s && _iCaret <= e && (i == _lines.length - 1 || _iCaret < _lineStarts[i + 1]);
			if (bCaretHere) {
				float x = lx + fm.stringWidth(_lines[i].substring(0, _iCaret - s));
				g.setColor(Color.black);
				g.setStroke(new BasicStroke((float) (1 / dc.dScaleFactor)));
				g.draw(new Line2D.Float(x, ly, x, ly + fm.getHeight()));
			}
		}
	}

	private void drawBitmap(DrawingContext dc, Shape shape, String prefix) {
		Object icon = style(dc, prefix + "background.bitmap");
		Image img = (icon instanceof ImageIcon) ? ((ImageIcon) icon).getImage() : null;
		// An image not yet loaded reports a width of 0 or less and is skipped.
		if (img == null || ((ImageIcon) icon).getIconWidth() <= 0)
			return;
		int w = ((ImageIcon) icon).getIconWidth();
		int h = ((ImageIcon) icon).getIconHeight();
		// The clip is restored after drawing the image.
		Shape clip = dc.graphics.getClip();
		dc.graphics.clip(shape);
		Rectangle r = shape.getBounds();
		if (intStyle(dc, prefix + "background.bitmap.draw_mode") == 5) {
			for (int y = r.y; y < r.y + r.height; y += h)
				for (int x = r.x; x < r.x + r.width; x += w)
					dc.drawImage(img, x, y, w, h);
		} else {
			// The image is centred and not scaled.
			dc.drawImage(img, r.x + (r.width - w) / 2, r.y + (r.height - h) / 2, w, h);
		}
		dc.graphics.setClip(clip);
	}

	/**
	 * A big node without a group type (or 0) that is expanded: it is a box around its nodes.
	 */
	private boolean isContainer() {
		Integer type = getNodeRef().getGroupType();
		return isExpanded() && (type == null || type.intValue() == 0);
	}

	/**
	 * The box; that of a container encloses its nodes and the label above them, and its centre
	 * becomes the node's place.
	 */
	private Rectangle2D.Float inner(DrawingContext dc) {
		if (!_bComputed)
			computeGraphicalData(dc);
		if (!isContainer())
			return getInnerRect();
		Rectangle2D u = null;
		for (Enumeration en = getNodeRef().getNodeWithinBigNodeRefs(); en.hasMoreElements();) {
			GraphicalNode child = (GraphicalNode) repOf((Node) en.nextElement());
			if (child == null)
				continue;
			if (u == null)
				u = child.getBounds2D(dc);
			else
				Rectangle2D.union(u, child.getBounds2D(dc), u);
		}
		// A container with no nodes shown falls back to its own box.
		if (u == null)
			return getInnerRect();
		Insets in = insets(dc);
		// The label sits above the nodes, with one bottom inset under it and one under the nodes.
		// With nodes at (0, 100, 200, 50), text 80 by 15 and insets 5, the box is (-5, 75, 210,
		// 80).
		float w = Math.max((float) u.getWidth(), _fTextWidth) + in.left + in.right;
		float h = (float) u.getHeight() + _fTextHeight + in.top + 2 * in.bottom;
		float x = (float) u.getCenterX() - w / 2;
		float y = (float) u.getY() - _fTextHeight - in.top - in.bottom;
		// Moves the node's place to the centre of this box; in the example, (100, 115).
		_x = Math.round(x + w / 2);
		_y = Math.round(y + h / 2);
		return new Rectangle2D.Float(x, y, w, h);
	}

	private Insets insets(DrawingContext dc) {
		Object in = style(dc, getStylePrefix() + "insets");
		return (in instanceof Insets) ? (Insets) in : new Insets(0, 0, 0, 0);
	}

	private float borderWidth(DrawingContext dc) {
		int iType = intStyle(dc, getStylePrefix() + "line.type");
		// line.type 1 or below, or shape 0, means no border.
		if (iType <= 1 || intStyle(dc, getStylePrefix() + "border.shape") == 0)
			return 0;
		return intStyle(dc, getStylePrefix() + "line.thickness");
	}

	/**
	 * The offset of something in free space: 0 for 2 (left, top), all of it for 3 or 4 (right,
	 * bottom), half of it otherwise.
	 */
	private static float align(int iAlign, float free) {
		if (iAlign == 2)
			return 0;
		if (iAlign == 3 || iAlign == 4)
			return free;
		return free / 2;
	}

	/**
	 * Adds the lines of one paragraph of the label, broken at spaces to fit fMax if it is above 0.
	 */
	private static void wrap(String para, int start, FontMetrics fm, float fMax, Vector vLines, Vector vStarts) {
		int from = 0;
		while (fMax > 0 && fm.stringWidth(para.substring(from)) > fMax) {
			int cut = -1;
			// Finds the last space at which the text before it still fits.
			for (int sp = para.indexOf(' ', from); sp >= 0 && fm.stringWidth(para.substring(from, sp)) <= fMax; sp = para.indexOf(' ', sp + 1))
				cut = sp;
			// If the first word alone is too wide, the line breaks at the first space and stays
			// too wide.
			if (cut < 0)
				cut = para.indexOf(' ', from);
			// With no space left, the rest stays one line even if it is wider than fMax.
			if (cut < 0)
				break;
			vLines.add(para.substring(from, cut));
			vStarts.add(Integer.valueOf(start + from));
			// The space is dropped from the lines but still counted in the starts.
			from = cut + 1;
		}
		vLines.add(para.substring(from));
		vStarts.add(Integer.valueOf(start + from));
	}

	private static Point toPoint(Point2D pt) {
		return new Point((int) Math.round(pt.getX()), (int) Math.round(pt.getY()));
	}

	/** Point 4, the bottom right corner, resizes the node. */
	private static final int RESIZE_POINT = 4;
	/**
	 * The fractions of the width and height for points 0 to 8.
	 */
	private static final float[] COL = { .5f, .5f, 1f, 1f, 1f, .5f, 0f, 0f, 0f };
	private static final float[] ROW = { .5f, 0f, 0f, .5f, 1f, 1f, 1f, .5f, 0f };
	private static final int SHADOW = 3;
	private static final float MIN_TEXT_WIDTH = 10;
	private static final Color SHADOW_COLOR = new Color(0, 0, 0, 70);
	private static final String EXPANDED_KEY = "expanded";

	private static boolean _bAntiAlias = true;

	private transient boolean _bComputed;
	private transient float _fWidth;
	private transient float _fHeight;
	private transient float _fTextWidth;
	private transient float _fTextHeight;
	private transient Font _font;
	private transient String[] _lines;
	private transient int[] _lineStarts;
	private transient boolean _bEditing;
	private transient int _iCaret;
	private transient int _iMark;

	private static final long serialVersionUID = -2384511027395571628L;
}
