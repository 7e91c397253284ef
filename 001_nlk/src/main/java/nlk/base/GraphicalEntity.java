package nlk.base;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.CloneXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.ItemNotFoundXcp;

/**
 * The graphical rep of an entity in one GraphicalConceptMap: its style sheet, its geometry in map
 * coordinates, and how it is drawn and hit. Geometry is computed from the model and the styles
 * and kept until computed again; it is not stored.
 */
public abstract class GraphicalEntity extends BaseStorableObject {

	/** Colour of the selection feedback. */
	protected static final Color SELECTION_COLOR = new Color(0, 120, 215);
	/** Colour of the band drawn around a selected entity. */
	protected static final Color SELECTION_HALO = new Color(0, 120, 215, 90);

	protected GraphicalEntity(Entity entity) {
		_entity = entity;
	}

	/**
	 * The entity shown; for a GraphicalConceptMap, an entity standing for the whole map.
	 */
	public Entity getEntityRef() {
		return _entity;
	}

	/**
	 * The entity as stored, also in a clone made by CloneConvertRefsToIDsAndAddToHT.
	 */
	public Entity getEntityRefNonTransient() {
		return _entity;
	}

	public StyleSheet getStyleSheet() {
		return (StyleSheet) get(STYLE_SHEET_KEY);
	}

	public void setStyleSheet(StyleSheet ss) {
		put(STYLE_SHEET_KEY, ss);
	}

	/**
	 * The map this rep is shown in: the one set, or the map its entity now belongs to if the
	 * entity files this rep there (as after a paste into another map).
	 */
	public GraphicalConceptMap getGraphicalConceptMapRef() {
		// Without an entity the map that was set is kept.
		ConceptMap cm = (_entity == null) ? null : _entity.getConceptMapRef();
		GraphicalEntity gcm = (cm == null) ? null : cm.getSelectedGraphicalRepRef();
		if (gcm != null && gcm != _gcm) {
			try {
				// The map is switched only if the entity files this very rep under that map. If it
				// does not, the old map stays.
				if (_entity.getGraphicalRepRef(gcm.getId()) == this)
					_gcm = (GraphicalConceptMap) gcm;
			} catch (ItemNotFoundXcp xcp) {
			}
		}
		return _gcm;
	}

	public void setGraphicalConceptMapRef(GraphicalConceptMap gcm) {
		_gcm = gcm;
	}

	/**
	 * The id of the GraphicalConceptMap this rep belongs to.
	 */
	public ObjectId getGraphicalContainerId() {
		GraphicalConceptMap gcm = getGraphicalConceptMapRef();
		return (gcm == null) ? null : gcm.getId();
	}

	public boolean isVisible() {
		return true;
	}

	/**
	 * The rep of e in the map of this rep (the selected rep of e if this one has no map), or null.
	 */
	protected GraphicalEntity repOf(Entity e) {
		ObjectId id = getGraphicalContainerId();
		// With no map, the entity's selected rep is used.
		if (id == null)
			return e.getSelectedGraphicalRepRef();
		try {
			return e.getGraphicalRepRef(id);
		} catch (ItemNotFoundXcp xcp) {
			return null;
		}
	}

	/**
	 * Computes the geometry this rep is drawn with.
	 *
	 * @return the bounds computed, by entity id
	 */
	public Hashtable computeGraphicalData(DrawingContext dc) {
		Hashtable ht = new Hashtable();
		// Subclasses must set their geometry before calling this, because getBounds reads it.
		ht.put(getId(), getBounds(dc));
		return ht;
	}

	/**
	 * Forgets the computed geometry; it is computed again when next needed.
	 */
	public void clearComputedData(DrawingContext dc) {
	}

	public void drawEntity(DrawingContext dc) {
	}

	/**
	 * Draws the handles of this entity.
	 */
	public void drawCtrlPoints(DrawingContext dc) {
	}

	public Shape getShape(DrawingContext dc) {
		return new Rectangle();
	}

	/**
	 * The area this entity covers; a new rectangle on each call.
	 */
	public Rectangle getBounds(DrawingContext dc) {
		return getShape(dc).getBounds();
	}

	/**
	 * The area to repaint when this entity changes, selection feedback included.
	 */
	public Rectangle2D.Float getRepaintBounds(DrawingContext dc) {
		Rectangle r = getBounds(dc);
		return new Rectangle2D.Float(r.x - 4, r.y - 4, r.width + 8, r.height + 8);
	}

	public boolean isPtInSelectableArea(DrawingContext dc, int x, int y) {
		return getShape(dc).contains(x, y);
	}

	/**
	 * @return the index of the handle at (x, y), or -1
	 */
	public int isPtSelectingCtrlPoint(DrawingContext dc, int x, int y) {
		return -1;
	}

	public void moveBy(DrawingContext dc, int dx, int dy) {
	}

	/**
	 * The computed geometry is not stored, so there is nothing else to rebuild.
	 */
	@Override
	public void updateTransients() {
		// Called with a null context, so clearComputedData overrides must not use dc.
		clearComputedData(null);
	}

	/**
	 * A copy with a new id, its own style sheet and a copy of its entity, shown in the same map
	 * until it is filed in another. References to other graphical entities copied in the same
	 * operation (those in htProcessed) point to the copies.
	 */
	@Override
	public Object copyForGUICutCopyPaste(Hashtable htProcessed) throws CloneXcp {
		if (htProcessed == null)
			htProcessed = new Hashtable();
		// htProcessed is keyed by ObjectId here. A rep reached twice yields one copy.
		if (htProcessed.containsKey(getId()))
			return htProcessed.get(getId());
		GraphicalEntity copy = (GraphicalEntity) super.copyForGUICutCopyPaste(htProcessed);
		// The copy computes its geometry afresh.
		copy.clearComputedData(null);
		copy._gcm = getGraphicalConceptMapRef();
		if (getStyleSheet() != null)
			copy.put(STYLE_SHEET_KEY, getStyleSheet().copyForGUICutCopyPaste(htProcessed));
		if (_entity != null)
			copy._entity = (Entity) _entity.copyForGUICutCopyPaste(htProcessed);
		return copy;
	}

	/**
	 * A clone with the same id whose references to other graphical entities are replaced by their
	 * ids, kept until ConvertIDsToRefs; the entity is cloned along with it. The clone is added to
	 * htProcessed under its id string.
	 */
	public Object CloneConvertRefsToIDsAndAddToHT(Hashtable htProcessed) throws CloneXcp {
		// This table is keyed by the id string, unlike copyForGUICutCopyPaste.
		Object done = htProcessed.get(getId().toString());
		if (done != null)
			return done;
		GraphicalEntity copy;
		try {
			copy = (GraphicalEntity) clone();
			if (_entity != null)
				copy._entity = (Entity) _entity.clone();
		} catch (CloneNotSupportedException xcp) {
			throw new CloneXcp(xcp.toString());
		}
		copy.clearComputedData(null);
		// The map is stored as an id in the properties. resolveRefId takes it out again in
		// ConvertIDsToRefs.
		copy.putRefId(GCM_ID_KEY, _gcm);
		copy._gcm = null;
		copy.convertRefsToIds();
		htProcessed.put(getId().toString(), copy);
		return copy;
	}

	/**
	 * Turns the ids kept by CloneConvertRefsToIDsAndAddToHT back into references, looking them up
	 * in htIdToRef (id string to object).
	 *
	 * @throws EssentialFieldMissingXcp if a reference this entity cannot do without is not there
	 */
	public void ConvertIDsToRefs(Hashtable htIdToRef, Vector vProcessedObjects) throws EssentialFieldMissingXcp {
		// Keeps a rep from being converted twice. resolveRefId removes the ids, so a second pass
		// would set the references to null.
		if (vProcessedObjects.contains(this))
			return;
		vProcessedObjects.add(this);
		_gcm = (GraphicalConceptMap) resolveRefId(GCM_ID_KEY, htIdToRef);
		convertIdsToRefs(htIdToRef);
	}

	/**
	 * Replaces this clone's references by ids (putRefId); the base keeps none besides its map.
	 */
	protected void convertRefsToIds() {
	}

	protected void convertIdsToRefs(Hashtable htIdToRef) throws EssentialFieldMissingXcp {
	}

	protected void putRefId(String key, BaseStorableObject ref) {
		put(key, (ref == null) ? null : ref.getId());
	}

	/**
	 * The object whose id this clone keeps under key, looked up in htIdToRef; null if none.
	 */
	protected Object resolveRefId(String key, Hashtable htIdToRef) {
		// The key is removed, so each id resolves only once.
		ObjectId id = (ObjectId) remove(key);
		return (id == null) ? null : htIdToRef.get(id.toString());
	}

	/**
	 * The copy of ge made in this operation, else ge itself.
	 */
	protected static Object copyOf(GraphicalEntity ge, Hashtable htProcessed) {
		// Keyed by ObjectId, as in copyForGUICutCopyPaste.
		return (ge != null && htProcessed.containsKey(ge.getId())) ? htProcessed.get(ge.getId()) : ge;
	}

	/**
	 * The style value for key: from this entity's sheet, else the map's, else the drawing
	 * context's and the defaults.
	 */
	protected Object style(DrawingContext dc, String key) {
		StyleSheet ss = getStyleSheet();
		Object value = (ss == null) ? null : ss.get(key);
		if (value == null) {
			GraphicalConceptMap gcm = getGraphicalConceptMapRef();
			// When this rep is the map itself, its sheet is not looked up a second time.
			if (gcm != null && gcm != this && gcm.getStyleSheet() != null)
				value = gcm.getStyleSheet().get(key);
		}
		// The drawing context is the last source, so dc must not be null here.
		return (value == null) ? dc.get(key, null) : value;
	}

	protected int intStyle(DrawingContext dc, String key) {
		Object value = style(dc, key);
		// A missing or non-numeric value gives 0.
		return (value instanceof Number) ? ((Number) value).intValue() : 0;
	}

	/**
	 * The colour for key, or null if it is transparent.
	 */
	protected Color colorStyle(DrawingContext dc, String key) {
		Object value = style(dc, key);
		// Values that are not colours also give null, so callers then skip drawing.
		if (!(value instanceof Color) || (value instanceof ExtColor && ((ExtColor) value).isTransparent()))
			return null;
		return (Color) value;
	}

	/**
	 * The font of the keys prefix + "text.font.name", ".size" and ".style".
	 */
	protected Font fontStyle(DrawingContext dc, String prefix) {
		Object name = style(dc, prefix + "text.font.name");
		// The size is at least 1, and a missing style gives 0, which is Font.PLAIN.
		return new Font((name == null) ? "SansSerif" : name.toString(), intStyle(dc, prefix + "text.font.style"),
				Math.max(1, intStyle(dc, prefix + "text.font.size")));
	}

	/**
	 * A stroke of the given width and pattern: 2 dotted, 3 dash-dot, 4 dashed, any other solid.
	 */
	protected static Stroke stroke(float width, int iPattern) {
		// The dash unit is at least 1, so thin lines still show the pattern. At width 2: dotted
		// {2, 4}, dash-dot {12, 4, 2, 4}, dashed {12, 6}.
		float u = Math.max(1f, width);
		float[] dash = null;
		if (iPattern == 2)
			dash = new float[] { u, 2 * u };
		else if (iPattern == 3)
			dash = new float[] { 6 * u, 2 * u, u, 2 * u };
		else if (iPattern == 4)
			dash = new float[] { 6 * u, 3 * u };
		if (dash == null)
			return new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		// Butt caps keep the gaps as long as the pattern says. Solid lines use round caps.
		return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10f, dash, 0f);
	}

	/**
	 * A square handle of about 6 pixels on screen, centred on (x, y).
	 */
	protected static Rectangle2D.Double handle(DrawingContext dc, double x, double y) {
		// Dividing by the scale keeps the handle 6 pixels on screen. At scale 2 it is 3 map units
		// square.
		double d = 3 / dc.dScaleFactor;
		return new Rectangle2D.Double(x - d, y - d, 2 * d, 2 * d);
	}

	protected static void drawHandle(DrawingContext dc, double x, double y) {
		Rectangle2D.Double r = handle(dc, x, y);
		// An outline 1 screen pixel wide.
		dc.graphics.setStroke(new BasicStroke((float) (1 / dc.dScaleFactor)));
		dc.graphics.setColor(Color.white);
		dc.graphics.fill(r);
		dc.graphics.setColor(SELECTION_COLOR);
		dc.graphics.draw(r);
	}

	private static final String STYLE_SHEET_KEY = "styleSheet";
	private static final String GCM_ID_KEY = "ref.gcm";

	private Entity _entity;
	private GraphicalConceptMap _gcm;

	private static final long serialVersionUID = -7781019362412570231L;
}
