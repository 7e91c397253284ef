package nlk.base;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * The graphical rep of a concept map: its canvas, its style sheet (whose values the reps of its
 * entities fall back on), its background image and the order its entities are drawn in.
 * <p>
 * drawEntity draws the background image in draw mode 1, the entities in draw mode 2, and both in
 * mode 0. Style values: background.bitmap.draw_mode 5 tiles the image; otherwise it is placed once
 * by the alignments (2 left or top, 3 or 4 right or bottom, any other centred).
 */
public class GraphicalConceptMap extends GraphicalEntity {

	/** Font of the header and footer text. */
	public static Font _defaultHeaderFont = new Font("SansSerif", Font.PLAIN, 12);

	/** What drawEntity draws (see the class comment). */
	public transient int iDrawMode = 0;

	/**
	 * Becomes the selected graphical rep of cm.
	 */
	public GraphicalConceptMap(ConceptMap cm) {
		// The rep is built on a new Entity of its own; the concept map is reached through _cm.
		super(new Entity());
		setConceptMapRef(cm);
	}

	public ConceptMap getConceptMapRef() {
		return _cm;
	}

	/**
	 * Shows cm, and becomes its selected graphical rep.
	 */
	public void setConceptMapRef(ConceptMap cm) {
		_cm = cm;
		// The last call makes this the selected rep of cm. An earlier map keeps this as its
		// selected rep.
		cm.addGraphicalRepRef(this);
	}

	@Override
	public GraphicalConceptMap getGraphicalConceptMapRef() {
		return this;
	}

	@Override
	public ObjectId getGraphicalContainerId() {
		// Reps of entities are filed under this id, as Entity keys them by gcm.getId().
		return getId();
	}

	public int getCanvasWidth() {
		return _iCanvasWidth;
	}

	public void setCanvasWidth(int iWidth) {
		_iCanvasWidth = iWidth;
	}

	public int getCanvasHeight() {
		return _iCanvasHeight;
	}

	public void setCanvasHeight(int iHeight) {
		_iCanvasHeight = iHeight;
	}

	/**
	 * A locked canvas keeps its size; the area outside it is marked as not usable.
	 */
	public boolean isCanvasSizeLocked() {
		return _bCanvasSizeLocked;
	}

	public void setViewportXPos(int x) {
		_iViewportX = x;
	}

	public void setViewportYPos(int y) {
		_iViewportY = y;
	}

	public void setViewportWidth(int iWidth) {
		_iViewportWidth = iWidth;
	}

	public void setViewportHeight(int iHeight) {
		_iViewportHeight = iHeight;
	}

	/**
	 * The named sheet the map's style sheet inherits from (its parent), or null.
	 */
	public StyleSheet getDefaultNamedStyleSheet() {
		return (getStyleSheet() == null) ? null : getStyleSheet().getParent();
	}

	public Vector getDrawOrderListOfGEs(DrawingContext dc) {
		return getDrawOrderListOfGEs(dc, false);
	}

	/**
	 * The reps of the map's entities in the order they are drawn: big nodes (outer ones first),
	 * connections, the other nodes, generic entities, then transient entities. The list is kept
	 * and made again when bRecompute is true.
	 */
	public Vector getDrawOrderListOfGEs(DrawingContext dc, boolean bRecompute) {
		// The cached list goes stale when entities are added or removed, until bRecompute is true
		// or clearComputedData runs.
		if (_vDrawOrder != null && !bRecompute)
			return _vDrawOrder;
		Vector vBig = new Vector();
		Vector vNodes = new Vector();
		Vector vCons = new Vector();
		Vector vOther = new Vector();
		if (_cm != null) {
			addReps(_cm.getConceptRefs(), vNodes);
			addReps(_cm.getLinkingPhraseRefs(), vNodes);
			addReps(_cm.getConnectionRefs(), vCons);
			addReps(_cm.getGenericEntityRefs(), vOther);
			addReps(_cm.getTransientEntityRefs(), vOther);
		}
		// Big nodes are taken out of the node list, so each is drawn only once.
		for (int i = 0; i < vNodes.size(); i++)
			if (((GraphicalNode) vNodes.elementAt(i)).getNodeRef().isBigNode())
				vBig.add(vNodes.elementAt(i));
		vNodes.removeAll(vBig);
		// Sorting by nesting depth draws outer big nodes first, with inner ones over them. The
		// sort is stable, so equal depths keep map order.
		Collections.sort(vBig, (a, b) -> depth(((GraphicalNode) a).getNodeRef()) - depth(((GraphicalNode) b).getNodeRef()));
		Vector v = new Vector(vBig);
		v.addAll(vCons);
		v.addAll(vNodes);
		v.addAll(vOther);
		_vDrawOrder = v;
		return v;
	}

	/**
	 * Computes the geometry of every rep of the map, nodes before connections, and makes the draw
	 * order again.
	 *
	 * @return the bounds of each rep, by id
	 */
	@Override
	public Hashtable computeGraphicalData(DrawingContext dc) {
		Vector v = getDrawOrderListOfGEs(dc, true);
		Hashtable ht = new Hashtable();
		// Connections are computed in a second pass, after every node. On equal ids, later results
		// overwrite earlier ones in ht.
		for (int i = 0; i < v.size(); i++)
			if (!(v.elementAt(i) instanceof GraphicalConnection))
				ht.putAll(((GraphicalEntity) v.elementAt(i)).computeGraphicalData(dc));
		for (int i = 0; i < v.size(); i++)
			if (v.elementAt(i) instanceof GraphicalConnection)
				ht.putAll(((GraphicalEntity) v.elementAt(i)).computeGraphicalData(dc));
		return ht;
	}

	@Override
	public void clearComputedData(DrawingContext dc) {
		// The reps' computed data is cleared before the list is dropped. The next
		// getDrawOrderListOfGEs builds the list again.
		if (_vDrawOrder != null)
			for (int i = 0; i < _vDrawOrder.size(); i++)
				((GraphicalEntity) _vDrawOrder.elementAt(i)).clearComputedData(dc);
		_vDrawOrder = null;
	}

	@Override
	public void drawEntity(DrawingContext dc) {
		// Mode 2 skips the background. Mode 1 draws only the background.
		if (iDrawMode != 2)
			drawBackgroundImage(dc);
		if (iDrawMode == 1)
			return;
		Vector v = getDrawOrderListOfGEs(dc);
		Rectangle view = dc.rViewArea;
		for (int i = 0; i < v.size(); i++) {
			GraphicalEntity ge = (GraphicalEntity) v.elementAt(i);
			if (!ge.isVisible())
				continue;
			// An empty view draws every visible rep. Otherwise reps outside the view are skipped.
			if (view != null && !view.isEmpty() && !ge.getRepaintBounds(dc).intersects(view))
				continue;
			ge.drawEntity(dc);
		}
	}

	/**
	 * Where the background image is drawn (one tile if it is tiled), or null if there is none.
	 */
	public Rectangle2D.Double getBackgroundImageBounds2D(DrawingContext dc) {
		ImageIcon icon = backgroundImage(dc);
		if (icon == null)
			return null;
		int w = icon.getIconWidth();
		int h = icon.getIconHeight();
		// When tiled, only the first tile at the origin is returned.
		if (intStyle(dc, PREFIX + "background.bitmap.draw_mode") == 5)
			return new Rectangle2D.Double(0, 0, w, h);
		// For an 800-wide canvas and a 200-wide image: left gives 0, right 600, centred 300. A
		// 900-wide image centred gives -50.
		return new Rectangle2D.Double(align(intStyle(dc, PREFIX + "background.bitmap.horizontal_alignment"), _iCanvasWidth - w),
				align(intStyle(dc, PREFIX + "background.bitmap.vertical_alignment"), _iCanvasHeight - h), w, h);
	}

	/**
	 * The area covered by the shown entities; an empty rectangle at the origin if there are none.
	 */
	public Rectangle2D getEditBounds2D(DrawingContext dc) {
		Rectangle2D r = null;
		Vector v = getDrawOrderListOfGEs(dc);
		for (int i = 0; i < v.size(); i++) {
			GraphicalEntity ge = (GraphicalEntity) v.elementAt(i);
			if (!ge.isVisible())
				continue;
			// Nodes use their repaint bounds, other reps their plain bounds.
			Rectangle2D rb = (ge instanceof GraphicalNode) ? ((GraphicalNode) ge).getRepaintBounds(dc) : ge.getBounds(dc);
			if (r == null)
				r = new Rectangle2D.Double(rb.getX(), rb.getY(), rb.getWidth(), rb.getHeight());
			else
				Rectangle2D.union(r, rb, r);
		}
		// With no visible rep the result is an empty rectangle at the origin.
		return (r == null) ? new Rectangle2D.Double() : r;
	}

	/**
	 * Starts loading the images of the map's and its entities' style sheets, so they are ready
	 * when first drawn.
	 */
	public void prepareImages() {
		Vector vSheets = new Vector();
		vSheets.add(getStyleSheet());
		// Forces a fresh draw order, so the newest entities' sheets are included.
		Vector v = getDrawOrderListOfGEs(null, true);
		for (int i = 0; i < v.size(); i++)
			vSheets.add(((GraphicalEntity) v.elementAt(i)).getStyleSheet());
		for (int i = 0; i < vSheets.size(); i++) {
			StyleSheet ss = (StyleSheet) vSheets.elementAt(i);
			if (ss == null)
				continue;
			for (Enumeration en = ss.getAllKeys(); en.hasMoreElements();) {
				Object value = ss.get((String) en.nextElement());
				Image img = (value instanceof ImageIcon) ? ((ImageIcon) value).getImage() : null;
				// With -1, -1 the image is loaded at its own size, without an observer.
				if (img != null)
					Toolkit.getDefaultToolkit().prepareImage(img, -1, -1, null);
			}
		}
	}

	/**
	 * Lets go of the map and what was computed for it, as when its window closes.
	 */
	public void removeAllData() {
		_vDrawOrder = null;
		_cm = null;
	}

	/**
	 * The canvas.
	 */
	@Override
	public Shape getShape(DrawingContext dc) {
		return new Rectangle(0, 0, _iCanvasWidth, _iCanvasHeight);
	}

	@Override
	public boolean isPtInSelectableArea(DrawingContext dc, int x, int y) {
		return true;
	}

	/**
	 * Puts the default value of each map style key into ss.
	 */
	public static void addDefaultStyles(StyleSheet ss) {
		ss.put(PREFIX + "background.color", new ExtColor(Color.white));
	}

	private void drawBackgroundImage(DrawingContext dc) {
		ImageIcon icon = backgroundImage(dc);
		if (icon == null)
			return;
		Rectangle2D.Double r = getBackgroundImageBounds2D(dc);
		if (intStyle(dc, PREFIX + "background.bitmap.draw_mode") != 5) {
			dc.drawImage(icon.getImage(), (int) r.x, (int) r.y, (int) r.width, (int) r.height);
			return;
		}
		// At least 1 by 1, so a canvas of size zero still gets the tile at the origin. The union
		// lets tiles also cover the part of the view outside the canvas.
		Rectangle area = new Rectangle(0, 0, Math.max(_iCanvasWidth, 1), Math.max(_iCanvasHeight, 1));
		if (dc.rViewArea != null && !dc.rViewArea.isEmpty())
			area = area.union(dc.rViewArea);
		// Tiles start at 0, never at negative coordinates. For an 800x600 canvas with 300x200
		// tiles, x runs 0, 300, 600 and y runs 0, 200, 400.
		for (int y = 0; y < area.y + area.height; y += (int) r.height)
			for (int x = 0; x < area.x + area.width; x += (int) r.width)
				dc.drawImage(icon.getImage(), x, y, (int) r.width, (int) r.height);
	}

	private ImageIcon backgroundImage(DrawingContext dc) {
		Object icon = style(dc, PREFIX + "background.bitmap");
		// No image is drawn for a non-image value, for an icon without an image, or for one whose
		// width is not yet known.
		if (!(icon instanceof ImageIcon) || ((ImageIcon) icon).getImage() == null || ((ImageIcon) icon).getIconWidth() <= 0)
			return null;
		return (ImageIcon) icon;
	}

	private void addReps(Enumeration en, Vector v) {
		while (en.hasMoreElements()) {
			// Entities that repOf gives null for are left out of the draw order.
			GraphicalEntity ge = repOf((Entity) en.nextElement());
			if (ge != null)
				v.add(ge);
		}
	}

	/**
	 * The depth counts enclosing big nodes, so a top-level node has depth 0.
	 */
	private static int depth(Node n) {
		int depth = 0;
		for (Node p = n.getParentBigNodeRef(); p != null; p = p.getParentBigNodeRef())
			depth++;
		return depth;
	}

	private static double align(int iAlign, int free) {
		if (iAlign == 2)
			return 0;
		if (iAlign == 3 || iAlign == 4)
			return free;
		// Any alignment value other than 2, 3 or 4 centres the image.
		return free / 2.0;
	}

	private static final String PREFIX = "nlk.base.graphicalconceptmap.";

	private ConceptMap _cm;
	private int _iCanvasWidth = 0;
	private int _iCanvasHeight = 0;
	private boolean _bCanvasSizeLocked = false;
	private int _iViewportX;
	private int _iViewportY;
	private int _iViewportWidth;
	private int _iViewportHeight;
	/**
	 * Null after reading back. getDrawOrderListOfGEs rebuilds it on first use.
	 */
	private transient Vector _vDrawOrder;

	private static final long serialVersionUID = 4093718252947380115L;
}
