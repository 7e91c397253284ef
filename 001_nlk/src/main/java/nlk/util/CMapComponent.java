/*
 * Shows a graphical concept map on a Swing layer and edits it. It keeps an id-to-entity table of
 * every graphical node, connection, resource group and resource link in the map, a set of named
 * selection vectors, and one DrawingContext that both measuring and painting use. Edits such as
 * adding, removing, moving, aligning, merging, pasting and reversing update the ConceptMap model
 * and the table together. They then call redrawEntity, redrawVector or repaintEntity, which
 * recompute graphical data and repaint only the affected area, converted through the scale and
 * translation. setGraphicalConceptMap must run before painting; clearOutEveryThing detaches
 * listeners and sets dc and the map to null, so the component must not be painted or edited after
 * it.
 */
package nlk.util;
import core.base.CoreView;
import core.base.CoreWnd;
import core.util.I18N;
import core.util.graphics.CoreGraphicsUtils;
import edu.cyverix.exception.GenericXcp;
import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextHitInfo;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.im.InputMethodRequests;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.Serializable;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nlk.base.BaseStorableObject;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.DrawingContext;
import nlk.base.Entity;
import nlk.base.ExtColor;
import nlk.base.ExtPoint;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.PositionalEntity;
import nlk.base.ResourceGroup;
import nlk.base.ResourceLink;
import nlk.base.StorableObject;
import nlk.base.StyleSheet;
import nlk.cmap.CMapEditPreferencesPanel;
import nlk.cmap.CMapViewerMod;
import nlk.event.cmap.CMapEntityStylesModifiedEvt;
import nlk.event.cmap.CMapEventAuthenticator;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.nodeTextHandlers.TextEditHandler;
import us.quadenia.ds.spatialIndex.Simple2DRTree;

/**
 * The surface over which the concept map is visualized. Nodes of the map are
 * represented by visually manipulatable GraphicalNode objects, and connections
 * between nodes by GraphicalConnection objects.
 */
/**
 * A lightWeight AWT Component which stores data for and renders a GraphicalConceptMap.
 * It notifies its CMapUpdateListener of selection changes.
 */
public class CMapComponent extends LayerComponent implements ChangeListener, ImageObserver {

	/**
	 * When true, the next paintComponent asks the map to recompute every entity's graphical data
	 * before drawing and then grows the canvas if needed. setGraphicalConceptMap and redrawAll set
	 * it, and paintComponent clears it before recomputing, so one request leads to exactly one
	 * recompute pass.
	 */
	protected boolean _bNeedRecomputeGraphicalData = true;

	/**
	 * Static, so the switch holds for every instance at once. When it is false, paintComponent
	 * draws no resize knobs on a selected node, and getCtrlPointAt reports no control point for
	 * any node, so a node cannot be resized by dragging.
	 */
	public static void setAllowResizingNodes (boolean bAllowed) {
		_bAllowResizeNode = bAllowed;
	}

	/**
	 * Builds the shared 20 by 20 tile only when it is missing. The four darker lines form a
	 * diamond through the midpoints of the edges, and the two lighter lines cross it corner to
	 * corner. paintComponent repeats the tile with a TexturePaint over the area outside a locked
	 * canvas.
	 */
	public static void generatePatternImages () {
		if (_badAreaImg == null) {
			int iSize = 20;
			_badAreaImg = new BufferedImage (iSize, iSize, BufferedImage.TYPE_INT_ARGB);
			Graphics g = _badAreaImg.getGraphics();
			g.setColor (new Color (220, 220, 220));
			g.drawLine (iSize/2, 0, 0, iSize/2);
			g.drawLine (0, iSize/2, iSize/2, iSize);
			g.drawLine (iSize/2, iSize, iSize, iSize/2);
			g.drawLine (iSize/2, 0, iSize, iSize/2);
			g.setColor (new Color (240, 240, 240));
			g.drawLine (0, 0, iSize, iSize);
			g.drawLine (iSize, 0, 0, iSize);

			// Only the Graphics taken from the image is released; the image keeps the pixels drawn
			// into it and stays in the static field.
			g.dispose();
		}
	}

	/**
	 * A single no-op action, stored under the action key Ignore by the constructor.
	 * setJScrollPaneArrowKeysEnabled(false) binds arrow and paging keys to that key, so those
	 * keystrokes resolve to this action in the component's own input map.
	 */
	protected MyAction _myAction = new MyAction();
	/**
	 * Default texts for the help shown on an empty map and on a map with one concept. initI18N
	 * overwrites each one that the resource bundle provides; because the fields are static, the
	 * replacement affects every instance.
	 */
	protected static String createConceptHelpLine1 = "";
	protected static String createConceptHelpLine2 = "()";
	protected static String createConceptHelpLine3 = "";
	protected static String createLinkHelpLine1 = "(Select the above Concept and)";
	protected static String createLinkHelpLine2 = "(Type to change its text or)";
	protected static String createLinkHelpLine3 = "(click & drag the arrow above it to make a link)";

  /** Tells if drag selection is in play.  Indicates if mouse drag boxes are currently being drawn */
	protected boolean bDragSelectionOn = false;
  /** "from" corner of the drag selection box, unscrolled */
  // from corner of the drag selection box, unscrolled
	protected Point ptDragReference = null;
  /** "current" corner of the drag selection box, unscrolled */
  // current corner of the drag selection box, unscrolled
	protected Point ptDragCurrent = null;
    // Current Entitys Handling
  /** Current entities that will be affected by the drag selection */
  // current entities that will be affected by the drag selection
	protected Vector vCurrentEntitys = new Vector(11);
   /** The graphical concept map that this component is editing */
  /** The GraphicalConceptMap that is the raw data for this CMapComponent */
    // graphical version of a concept map
	protected GraphicalConceptMap _gcm = null;
    // selected graphical entities (concepts or connections)
	protected Vector _vSelectedGraphicalEntitys = new Vector(5);
   /** A Hashtable
    * of 
    * (String selName, Vector vNLGraphicalEntitys selected w/ name)
    */
    // selected graphical entities indexed by name(for selecting entities by name)
	protected Hashtable _htGEsSelectedByName = new Hashtable(3);
   /** Contains information/decisions about how to draw an entity */
  /** The drawing context used to measure the bounds of the entities */
	protected DrawingContext dc = new DrawingContext();
	/**
	 * Icon shared by all instances and loaded by the first constructor that finds it null. If
	 * loading fails it stays null, and paintComponent then draws no mini bar at all.
	 */
	protected static ImageIcon minibar = null;
	/**
	 * Where paintComponent last drew the mini bar, in map units, because it is drawn while the map
	 * transform is applied. It is reset to null on every paint and is read by isPtInMiniBar and
	 * getNextEntityAt.
	 */
	protected Rectangle _rMiniBarBounds = null;
	/**
	 * The connection being dragged out between startNewConnection and stopNewConnection, or null.
	 * paintComponent draws it after everything else, getNextEntityAt skips it, and
	 * removeGraphicalEntity clears it when that connection is removed.
	 */
	protected GraphicalConnection _geNewConnection = null;

	/**
	 * Icons for the accept and cancel buttons that paintComponent shows while the background image
	 * is being repositioned. They are loaded once for all instances, like minibar.
	 */
	protected static ImageIcon _check = null;
	protected static ImageIcon _cancel = null;

	/**
	 * Only permanent focus changes update this flag. Temporary ones, such as focus briefly moving
	 * to a popup, leave it as it was, so stillHaveFocus reports the focus state that lasts.
	 */
	protected boolean _bHaveFocus = false;

   /** A Hashtable
    * of 
    * (ObjectId entityId, GraphicalEntity ge)
    */
    //All the graphicalnodes referenced by the nodes.
	protected Hashtable _htGraphicalEntitys = new Hashtable(11);

	/**
	 * Scroll pane whose viewport shows this component, or null. When it is set,
	 * setGraphicalConceptMap and the listeners grow the component to fill the viewport, and
	 * painting and paste use the view rectangle as the visible area.
	 */
	protected JScrollPane _scrollpane = null;

	/**
	 * Resource bundle shared by all instances; initI18N creates it on first use and never again.
	 */
	protected static I18N _i18N = null;
    /**
     * These three values define the map-to-component transform that MapToComponent and
     * ComponentToMap use.
     */
	//Initialized to NO scale
	protected double _dScaleFactor = 1.0;

	// focus and mouse handlers registered by the constructor
	private FocusListener _focusListener = null;
	/**
	 * Kept so clearOutEveryThing can remove exactly the mouse listener the constructor added.
	 */
	private MouseListener _mouseListener = null;

	/**
	 * Pattern tile made by generatePatternImages; null until the first component is constructed.
	 */
	private static BufferedImage _badAreaImg = null;
	/**
	 * Backs setAllowResizingNodes; read by paintComponent and getCtrlPointAt.
	 */
	private static boolean _bAllowResizeNode = true;

	/**
	 * Key of the mergeNodes result whose value is the Vector of normal entities (copied
	 * connections, groups and links) added to the survivor; mergeNodes writes the same text as a
	 * literal.
	 */
	public static final String ADDED_NORMAL_ENTITIY_KEY = "added_normal_entities_key";
	/**
	 * Key of the mergeNodes result holding the Vector of copied entities that went into transient
	 * lists.
	 */
	public static final String ADDED_TRANSIENT_ENTITIY_KEY = "added_transient_entities_key";
	/**
	 * Key under which removeGraphicalEntity, the copy methods and paste keep the Vector of normal
	 * (non-transient) entities.
	 */
	public static final String NORMAL_ENTITIY_KEY = "normal_entities";
	/**
	 * Key for the Vector of transient entities in the same removal, copy and paste tables.
	 */
	public static final String TRANSIENT_ENTITIY_KEY = "transient_entities";
	/**
	 * Key of the removal table whose Vector holds BigNodeNChild pairs, one for each node that was
	 * taken out of a group node.
	 */
	public static final String BIGNODE_N_CHILD_KEY = "bignode_n_child";
	/**
	 * Key of the mergeNodes result mapping each merged big node to the Vector of its former kids.
	 */
	public static final String BIGNODE_N_KIDS_KEY = "bignode_n_kids";
	/**
	 * Key for a Boolean in move results, true when every moved entity is transient as judged by
	 * containsOnlyTransients.
	 */
	public static final String IS_TRANSIENT_ACTION = "is_transient_action";

	/**
	 * Order matters here. Focus handling, input settings and actions are set before
	 * setGraphicalConceptMap, which sizes the component and starts the resource link thread, and
	 * mouse handling is attached after it. paintComponent needs a map, so gcm should not be null.
	 */
	public CMapComponent(GraphicalConceptMap gcm) {
		generatePatternImages ();
		// Both handlers ignore temporary focus changes, so _bHaveFocus follows only permanent
		// gains and losses.
		addFocusListener (_focusListener = new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				if (! e.isTemporary() ) {
					_bHaveFocus = true;
				}
			}
			public void focusLost(FocusEvent e) {
				if (! e.isTemporary() ) {
					_bHaveFocus = false;
				}
			}
		});

		// Called before any help text is drawn, so the bundle's texts replace the defaults in
		// time.
		initI18N();

		// With no layout manager, the size is set by hand through setSize and setPreferredSize
		// rather than computed from child components.
		setLayout(null);
		setEnabled(true);
		setFocusable(true);
		// Images drawn through dc report loading progress to imageUpdate, which repaints when they
		// complete. areAllImagesRasterized also checks that this link is still in place.
		dc.imgObserver = this;

		ActionMap am = getActionMap();
		// Registers the no-op action under Ignore, the key that setJScrollPaneArrowKeysEnabled
		// binds arrow and paging keys to.
		am.put ("Ignore", _myAction);

		setDoubleBuffered(false);

		setGraphicalConceptMap (gcm);

		// Key and input method events are enabled explicitly, so processKeyEvent and
		// processInputMethodEvent run even though no listener is added through addKeyListener;
		// listeners added with addMyKeyListener are fed from processKeyEvent.
		enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.INPUT_METHOD_EVENT_MASK);

		// On every press a new thread sleeps 200 ms and then requests focus for this component, so
		// the request happens after the press event has returned. The release handler does
		// nothing.
		addMouseListener(_mouseListener = new MouseAdapter() {
			public void mousePressed (MouseEvent e) {
				// request the focus after a short delay
				Thread t = new Thread(new Runnable() {
					public void run() {
						try { Thread.sleep (200); } catch (Exception e) {}
						CMapComponent.this.requestFocus();
					}
				}, "CMapComponent-MousePressedFocus");
				t.start();
			}
			public void mouseReleased (MouseEvent e) {
			}
		});


		// Each of the three icons is loaded only while its static field is null. Any exception
		// during loading leaves the icon null, and drawing then skips the mini bar.
		if ( minibar == null ) {
			try {
				minibar = new ImageIcon (this.getClass ().getResource("images/minibar/link.gif"));
			}
			catch (Exception xcp) {
				minibar = null;
			}
		}
		if ( _check == null ) {
			try {
				_check = new ImageIcon (this.getClass ().getResource("images/minibar/check.gif"));
			}
			catch (Exception xcp) {
				_check = null;
			}
		}
		if ( _cancel == null ) {
			try {
				_cancel = new ImageIcon (this.getClass ().getResource("images/minibar/x.gif"));
			}
			catch (Exception xcp) {
				_cancel = null;
			}
		}
	}

	/**
	 * Reports the flag kept by the focus handler, so temporary focus changes do not affect the
	 * result.
	 */
	public boolean stillHaveFocus () {
		return _bHaveFocus;
	}

	/**
	 * ImageObserver callback. Once a frame or the whole image has arrived, the image is removed
	 * from dc.vUnfinishedImages and the component repaints; returning false then tells the
	 * producer that no more updates are needed, while true keeps them coming.
	 */
	public boolean imageUpdate (Image img, int infoflags, int x, int y, int width, int height) {
		if ((infoflags & ImageObserver.FRAMEBITS) != 0 || (infoflags & ImageObserver.ALLBITS) !=0) {
			dc.vUnfinishedImages.remove (img);
			repaint ();
			return false;
		}
		return true;
	}

	/**
	 * True only while dc still names this component as its observer and no image is waiting to
	 * complete, which is when a paint shows every image in full.
	 */
	public boolean areAllImagesRasterized () {
		if (dc.imgObserver == this && dc.vUnfinishedImages.isEmpty())
			return true;
		return false;
	}

	/**
	 * Runs once for all instances, on the first call that finds the bundle null. A key the bundle
	 * lacks, where getString returns null, keeps its default text.
	 */
	public void initI18N () {
		if (_i18N == null) {
			_i18N = new I18N ("nlk.util.encodings.CMapComponent");
			String tmpStr = null;

			tmpStr = _i18N.getString ("createConceptHelpLine1");
			if (tmpStr != null) createConceptHelpLine1 = tmpStr;
			tmpStr = _i18N.getString ("createConceptHelpLine2");
			if (tmpStr != null) createConceptHelpLine2 = tmpStr;
			tmpStr = _i18N.getString ("createConceptHelpLine3");
			if (tmpStr != null) createConceptHelpLine3 = tmpStr;

			tmpStr = _i18N.getString ("createLinkHelpLine1");
			if (tmpStr != null) createLinkHelpLine1 = tmpStr;
			tmpStr = _i18N.getString ("createLinkHelpLine2");
			if (tmpStr != null) createLinkHelpLine2 = tmpStr;
			tmpStr = _i18N.getString ("createLinkHelpLine3");
			if (tmpStr != null) createLinkHelpLine3 = tmpStr;
		}
	}

	/**
	 * Runnable that hands the concept map to SimpleCMapComp.setResourceLinkURLs.
	 * setGraphicalConceptMap runs it on a daemon thread, so the component does not wait for it.
	 */
	public class ResourceLinkChecker implements Runnable {
		protected ConceptMap _cm = null;
		public ResourceLinkChecker (ConceptMap cm) {
			_cm = cm;
		}
		public void run () {
			SimpleCMapComp.setResourceLinkURLs (_cm);
		}
	}

	/**
	 * A null map is ignored. When a map is being replaced, every piece of per-map state is cleared
	 * first: selections, drag state, the new connection, text editing, the link popup, the mini
	 * bar and the old map's computed data. Then the new map's images are prepared, its entities
	 * are indexed, the component is sized to the canvas but at least to the scroll pane, and the
	 * link checker starts.
	 */
	public void setGraphicalConceptMap (GraphicalConceptMap gcm) {
		if (gcm == null) return;
		if (_gcm != null) {
			_htGEsSelectedByName.clear ();
			_vSelectedGraphicalEntitys.removeAllElements ();
			bDragSelectionOn = false;
			vCurrentEntitys.removeAllElements ();
			ptDragReference = null;
			ptDragCurrent = null;
			_geNewConnection = null;
			// The editor is stopped before the old map's computed data is cleared, so it finishes
			// while its node's data still exists; whatever it returns is ignored here.
			stopTextEditNode ();
			hideResourceGroupLinksPopup ();
			_rMiniBarBounds = null;
			_gcm.clearComputedData (dc);
			_gcm = null;
		}
		_gcm = gcm;
		// Prepares the new map's images before anything is drawn.
		_gcm.prepareImages ();
		_bNeedRecomputeGraphicalData = true;

		// The default selection name maps to the very Vector held in _vSelectedGraphicalEntitys,
		// so selecting under the default name also updates that field. Clearing
		// _htGEsSelectedByName above removed this link, so it is put back here.
		_htGEsSelectedByName.put ("__default.name__", _vSelectedGraphicalEntitys);

		initializeGraphicalEntitysHashtable ();

		// Example: an 800x600 canvas in a scroll pane of 1000x500 gives 1000x600, so the component
		// always fills the visible viewport.
		Dimension d = new Dimension (_gcm.getCanvasWidth (), _gcm.getCanvasHeight ());

		if (_scrollpane != null) {
			Dimension d2 = _scrollpane.getSize ();
			if (d.width < d2.width) d.width = d2.width;
			if (d.height < d2.height) d.height = d2.height;
		}

		// setSize is overridden below. It converts the request to map units and may grow an
		// unlocked canvas to match.
		setPreferredSize (new Dimension (d));
		setSize (new Dimension (d));
		if (_scrollpane != null) _scrollpane.revalidate ();
		else revalidate ();

        // A daemon thread does not keep the JVM running, so the link check never delays exit.
        ResourceLinkChecker rlc = new ResourceLinkChecker (gcm.getConceptMapRef ());
		Thread thrd = new Thread (rlc);
		thrd.setDaemon (true);
		thrd.start ();
	}

	/**
	 * A value equal to the current one is ignored. The new size is computed with the old factor
	 * before the field changes; for example, width 1000 at scale 1.0 becomes 500 at 0.5. setSize
	 * then divides by the new factor, so the canvas in map units stays the same.
	 */
	public void setScaleFactor (double dScaleFactor) {
		if (_dScaleFactor != dScaleFactor) {
			Dimension d = getSize ();

			d.width = (int) ((d.width/_dScaleFactor) * dScaleFactor);
			d.height = (int) ((d.height/_dScaleFactor) * dScaleFactor);

			_dScaleFactor = dScaleFactor;

			setSize (d);
			_bNeedRecomputeGraphicalData = false;

			invalidate ();
			repaint ();

		}
	}

	public double getScaleFactor () {
		return _dScaleFactor;
	}

	/**
	 * Delegates to the int form, so both forms apply the same canvas rules.
	 */
	public void setSize (java.awt.Dimension d) {
		setSize (d.width, d.height);
	}

	/**
	 * Sizes here are in component pixels. The request is converted to map units, and an unlocked
	 * canvas grows to it but never shrinks. The final size is the scaled canvas or the request,
	 * whichever is larger. Example: at scale 2.0 with a 600x400 canvas and a request of 1000x1000,
	 * the map size is 500x500, so the canvas becomes 600x500 and the component 1200x1000.
	 */
	public void setSize (int width, int height) {
		int w = (int) (width/_dScaleFactor);
		int h = (int) (height/_dScaleFactor);
		try {
			if (! _gcm.isCanvasSizeLocked()) {
				if (w > 0 && w > _gcm.getCanvasWidth ())
					_gcm.setCanvasWidth (w);
				if (h > 0 && h > _gcm.getCanvasHeight ())
					_gcm.setCanvasHeight (h);
			}

			w = (int) (_gcm.getCanvasWidth() * _dScaleFactor);
			h = (int) (_gcm.getCanvasHeight() * _dScaleFactor);

			if (w < width) w = width;
			if (h < height) h = height;


			super.setSize (w, h);
			if (_scrollpane != null) _scrollpane.revalidate ();
			else revalidate ();

		} catch (Exception xcp) {
			// Any exception, for instance from a missing map, is printed, and the size stays as it
			// was before the call.
			xcp.printStackTrace ();
		}

	}

	/**
	 * Rebuilds the id table from the model. It adds the map itself, then every concept and linking
	 * phrase, connection, generic entity and transient entity, each through its representation in
	 * this map. addGraphicalEntityToHashtable also adds the groups and links under each node. An
	 * entity with no representation in this map is printed and skipped.
	 */
	public void initializeGraphicalEntitysHashtable ( ) {

		_htGraphicalEntitys.clear ();
		if (_gcm == null) return;

		// The map is registered under its own id, so hit tests, selection and getGraphicalEntity
		// can return it like any other entity.
		_htGraphicalEntitys.put (_gcm.getId(), _gcm);

		ConceptMap cm = _gcm.getConceptMapRef ();
		// Concepts and linking phrases are gathered into one Vector so that a single loop handles
		// both kinds of node.
		Vector vNodes = new Vector (11);
		Enumeration en = cm.getConceptRefs ();
		while (en.hasMoreElements ()) {
			vNodes.addElement (en.nextElement ());
		}
		en = cm.getLinkingPhraseRefs ();
		while (en.hasMoreElements ()) {
			vNodes.addElement (en.nextElement ());
		}

		GraphicalEntity ge = null;
		Node n = null;
		for (int i=0; i < vNodes.size (); i++) {
			n = (Node) vNodes.elementAt (i) ;
			try {
				ge = n.getGraphicalRepRef (_gcm.getId());
				addGraphicalEntityToHashtable (ge);
			} catch (Exception xcp) {
				System.out.println ("Exception from CMapComponent::initializeGraphicalEntitiysHashtable()");
				xcp.printStackTrace ();
			}
		}

		en = cm.getConnectionRefs ();
		while (en.hasMoreElements ()) {
			Connection c = (Connection) en.nextElement ();
			try {
				ge = c.getGraphicalRepRef (_gcm.getId());
				addGraphicalEntityToHashtable (ge);
			} catch (Exception xcp) {
				System.out.println ("Exception from CMapComponent::initializeGraphicalEntitiysHashtable()");
				xcp.printStackTrace ();
			}
		}

		en = cm.getGenericEntityRefs ();
		while (en.hasMoreElements ()) {
			Entity e = (Entity) en.nextElement ();
			try {
				ge = e.getGraphicalRepRef (_gcm.getId());
				addGraphicalEntityToHashtable (ge);
			} catch (Exception xcp) {
				System.out.println ("Exception from CMapComponent::initializeGraphicalEntitiysHashtable()");
				xcp.printStackTrace ();
			}
		}

		en = cm.getTransientEntityRefs ();
		while (en.hasMoreElements ()) {
			Entity e = (Entity) en.nextElement ();
			try {
				ge = e.getGraphicalRepRef (_gcm.getId());
				addGraphicalEntityToHashtable (ge);
			} catch (Exception xcp) {
				System.out.println ("Exception from CMapComponent::initializeGraphicalEntitiysHashtable()");
				xcp.printStackTrace ();
			}
		}
	}

	/**
	 * Registers ge under its id and recurses downward. A node brings in its normal and transient
	 * resource groups, and a group brings in its normal and transient links. A null ge is ignored.
	 * An entity with a null id is printed and not registered, and neither are its children.
	 * Registering again replaces the entry with the same id.
	 */
	protected void addGraphicalEntityToHashtable (GraphicalEntity ge) {
		if ( ge == null ) return;

		ObjectId id = ge.getId();
		if (id == null ) {
			System.out.println ("***>>>");
			System.out.println ("***>>> Hey this objects Id is null: " + ge.getClass().getName() + " : " + ge.hashCode () );
			System.out.println ("***>>>");
			return;
		}

		_htGraphicalEntitys.put (id, ge);

		ResourceGroup rg = null;
		Enumeration er = null;
		GraphicalEntity ge_ = null;
		Node n = null;

		// Only nodes and groups have children here; connections, links and other entities add just
		// themselves.
		if ( ge instanceof GraphicalNode ) {
			n = ((GraphicalNode)ge).getNodeRef ();
			er = n.getResourceGroupRefs ();
			while (er.hasMoreElements ()) {
				rg = (ResourceGroup) er.nextElement ();
				try {
					ge_ = rg.getGraphicalRepRef (_gcm.getId());
					addGraphicalEntityToHashtable (ge_);
				} catch (Exception xcp) {
					System.out.println ("Exception from CMapComponent::addGraphicalEntityToHashtable()");
					xcp.printStackTrace ();
				}
			}

			er = n.getTransientResourceGroupRefs ();
			while (er.hasMoreElements ()) {
				rg = (ResourceGroup) er.nextElement ();
				try {
					ge_ = rg.getGraphicalRepRef (_gcm.getId());
					addGraphicalEntityToHashtable (ge_);
				} catch (Exception xcp) {
					System.out.println ("Exception from CMapComponent::addGraphicalEntityToHashtable()");
					xcp.printStackTrace ();
				}
			}
		}
		else if ( ge instanceof GraphicalResourceGroup ) {
			rg = ((GraphicalResourceGroup)ge).getResourceGroupRef ();
			ResourceLink rl = null;
			Enumeration erl = rg.getResourceLinkRefs ();
			while (erl.hasMoreElements ()) {
				rl = (ResourceLink) erl.nextElement ();
				try {
					ge_ = rl.getGraphicalRepRef (_gcm.getId());
					addGraphicalEntityToHashtable (ge_);
				} catch (Exception xcp) {
					System.out.println ("Exception from CMapComponent::addGraphicalEntityToHashtable()");
					xcp.printStackTrace ();
				}
			}
			erl = rg.getTransientResourceLinkRefs ();
			while (erl.hasMoreElements ()) {
				rl = (ResourceLink) erl.nextElement ();
				try {
					ge_ = rl.getGraphicalRepRef (_gcm.getId());
					addGraphicalEntityToHashtable (ge_);
				} catch (Exception xcp) {
					System.out.println ("Exception from CMapComponent::addGraphicalEntityToHashtable()");
					xcp.printStackTrace ();
				}
			}
		}
	}

	/**
	 * Mirror of addGraphicalEntityToHashtable. Removing a node also removes its groups and their
	 * links, so no resource entry of a removed node is left in the table.
	 */
	protected void removeGraphicalEntityFromHashtable (GraphicalEntity ge) {
		if ( ge == null ) return;

		_htGraphicalEntitys.remove (ge.getId());

		ResourceGroup rg = null;
		Enumeration er = null;
		GraphicalEntity ge_ = null;
		Node n = null;

		if ( ge instanceof GraphicalNode ) {
			n = ((GraphicalNode)ge).getNodeRef ();
			er = n.getResourceGroupRefs ();
			while (er.hasMoreElements ()) {
				rg = (ResourceGroup) er.nextElement ();
				try {
					ge_ = rg.getGraphicalRepRef (_gcm.getId());
					removeGraphicalEntityFromHashtable (ge_);
				} catch (Exception xcp) {
					System.out.println ("Exception from CMapComponent::removeGraphicalEntityFromHashtable()");
					xcp.printStackTrace ();
				}
			}

			er = n.getTransientResourceGroupRefs ();
			while (er.hasMoreElements ()) {
				rg = (ResourceGroup) er.nextElement ();
				try {
					ge_ = rg.getGraphicalRepRef (_gcm.getId());
					removeGraphicalEntityFromHashtable (ge_);
				} catch (Exception xcp) {
					System.out.println ("Exception from CMapComponent::removeGraphicalEntityFromHashtable()");
					xcp.printStackTrace ();
				}
			}
		}
		else if ( ge instanceof GraphicalResourceGroup ) {
			rg = ((GraphicalResourceGroup)ge).getResourceGroupRef ();
			ResourceLink rl = null;
			Enumeration erl = rg.getResourceLinkRefs ();
			while (erl.hasMoreElements ()) {
				rl = (ResourceLink) erl.nextElement ();
				try {
					ge_ = rl.getGraphicalRepRef (_gcm.getId());
					removeGraphicalEntityFromHashtable (ge_);
				} catch (Exception xcp) {
					System.out.println ("Exception from CMapComponent::removeGraphicalEntityFromHashtable()");
					xcp.printStackTrace ();
				}
			}
			erl = rg.getTransientResourceLinkRefs ();
			while (erl.hasMoreElements ()) {
				rl = (ResourceLink) erl.nextElement ();
				try {
					ge_ = rl.getGraphicalRepRef (_gcm.getId());
					removeGraphicalEntityFromHashtable (ge_);
				} catch (Exception xcp) {
					System.out.println ("Exception from CMapComponent::removeGraphicalEntityFromHashtable()");
					xcp.printStackTrace ();
				}
			}
		}
	}

	/**
	 * Looks the id up as given. If nothing is found, it tries again with an id made by putting ge:
	 * in front of the id's string form, and returns null if neither exists. id must not be null,
	 * because it is used as a Hashtable key.
	 */
	public GraphicalEntity getGraphicalEntity (ObjectId id) {
		GraphicalEntity geRet = (GraphicalEntity) _htGraphicalEntitys.get (id);
		if (geRet == null)
			geRet = (GraphicalEntity) _htGraphicalEntitys.get (new ObjectId ("ge:" + id.toString ()));
		return geRet;
	}

	/**
	 * Live enumeration of the table's values. It covers the map, nodes, connections, resource
	 * groups and links, and other entities.
	 */
	public Enumeration getGraphicalEntities () {
		return _htGraphicalEntitys.elements ();
	}

	/**
	 * One processedObjects table is shared across all entities in the call, so each clone can see
	 * what earlier clones already processed. An entity whose cloning throws is printed and left
	 * out, so the result may be shorter than vGEs.
	 */
	public Vector CloneAndConvertToIDs (Vector vGEs) {
		Enumeration en = vGEs.elements();
		Hashtable processedObjects = new Hashtable (11);
		Vector vClonedEntitys = new Vector(11);
		GraphicalEntity ge = null;
		GraphicalEntity geClone = null;
		while (en.hasMoreElements ()) {
			ge = (GraphicalEntity) en.nextElement();
			try {
				geClone = (GraphicalEntity) ge.CloneConvertRefsToIDsAndAddToHT (processedObjects);
				vClonedEntitys.add (geClone);
			} catch (Exception xcp) {
				xcp.printStackTrace ();
			}
		}

		return vClonedEntitys;
	}

	/**
	 * Depth-first walk that maps id strings to objects. Each object first refreshes its transients
	 * or its value table, depending on bUpdateTransients; this happens even for objects already in
	 * the table, before the duplicate check. Finding an id already present stops the walk there,
	 * which prevents endless cycles. Values, and the transient values of a BaseStorableObject,
	 * that are StorableObjects are visited in turn. A null table starts a new one, which is then
	 * returned.
	 */
	public Hashtable generateIdObjectHashtable (StorableObject so, Hashtable htIdToRef, boolean bUpdateTransients ) {

		if (bUpdateTransients) {
			try {
				so.updateTransients ();
			} catch (Exception xcp) {
				xcp.printStackTrace ();
			}
		}
		else {
			so.updateHashtable ();
		}

		if (htIdToRef == null) htIdToRef = new Hashtable (11);

		String key = so.getId().toString();
		if (htIdToRef.containsKey (key)) {
			return htIdToRef;
		}

		htIdToRef.put (key, so);

		Enumeration en = so.getValues ();
		Object obj = null;
		while (en.hasMoreElements ()) {
			obj = en.nextElement ();
			if (obj instanceof StorableObject) {
				generateIdObjectHashtable ((StorableObject)obj, htIdToRef, bUpdateTransients );
			}
		}

		if (so instanceof BaseStorableObject) {
			en = ((BaseStorableObject)so).getTransValues ();
			while (en.hasMoreElements ()) {
				obj = en.nextElement ();
				if (obj instanceof StorableObject) {
					generateIdObjectHashtable ((StorableObject)obj, htIdToRef, bUpdateTransients );
				}
			}
		}

		return htIdToRef;
	}

	/**
	 * Indentation depth for displayObjectHashtable. It starts at -1, so the first call prints at
	 * depth 0, and every return path decrements it again.
	 */
	public int iLevel = -1;
	/**
	 * Prints the same walk as generateIdObjectHashtable to standard output, marking each object as
	 * added or already present and listing its keys and values indented by depth. The i-th key is
	 * paired with the i-th value. Objects already printed are not descended into again.
	 */
	public void displayObjectHashtable (StorableObject so, Hashtable htIdToRef) {
		iLevel++;
		System.out.print (">>" + iLevel);
		for (int i=0; i < iLevel; i++) System.out.print ("    ");
		System.out.print ("    DispObjHT (" + so + ") - " + so.getId());
		if (htIdToRef == null) htIdToRef = new Hashtable (11);
		if (htIdToRef.containsKey (so.getId().toString ())) {
			System.out.println ("  -  Already there.");
			iLevel--;
			return;
		}

		htIdToRef.put (so.getId().toString(), so);
		System.out.println ("  -  Added");

		Enumeration en = so.getValues ();
		Enumeration en2 = so.getKeys ();
		Object obj = null;
		Object key = null;
		while (en.hasMoreElements ()) {
			obj = en.nextElement ();
			key = en2.nextElement ();
			System.out.print(">>" + iLevel);
			for (int i=0; i < iLevel; i++) System.out.print ("    ");
			System.out.println("      " + key + " : " + obj);
			if (obj instanceof StorableObject) {
				displayObjectHashtable ((StorableObject)obj, htIdToRef);
			}
		}

		iLevel--;
	}

    /**
     * Resource group whose link popup is open, or null. removeGraphicalEntity compares against it
     * to close or refresh the popup.
     */
    public GraphicalResourceGroup _grgListVisible = null;

    // ComponentListener on the CoreWnd's dialog parent frame
    public ComponentListener _ResLinkParentWndListener = null; 

    // listens for changes to the scrollpanes viewport
    public ChangeListener _ResLinkScrollPaneChangeListener = null;
    /**
     * Kept so clearOutEveryThing can detach the listener that setContainingScrollPane added to the
     * viewport.
     */
    public ComponentListener _viewportResizeListener = null; //listen for viewport resize events
    /**
     * Entity last recorded through setLastFocusOfMouseEvent, or null.
     */
    protected GraphicalEntity _geLastFocusOfMouse = null;

  /** Listener that is told about selection changes in this CMapComponent */
    transient CMapUpdateListener myCMapUpdateListener = null;

    // Does CMap consume tabs or pass them to other components? (default : CMap consumes them)
    protected boolean _bConsumeTabs = true;

    /**
     * Chain built with AWTEventMulticaster from addMyKeyListener. processKeyEvent feeds it
     * separately from AWT's own key listeners.
     */
    transient KeyListener myKeyListener = null;

    /**
     * Non-null while a node label is being edited. Select all, copy, paste, delete and input
     * method events then go to this editor instead of the map.
     */
    protected TextEditHandler _txtEditHandler = null;

    /**
     * Listener that receives the mouse, wheel, motion and key events; addCMapListener manages it,
     * and the link popup items also use it.
     */
    protected CMapListener _cml = null;

    /**
     * Drop target set up by setDropTarget; clearOutEveryThing detaches its listener.
     */
    protected DropTarget _dropTarget = null;
    protected CMapListener _dropListener = null;
    /**
     * Entity named by setHighlightCtrlPoint, together with _highlightgeCtrlPt.
     */
    GraphicalEntity _highlightge = null;

    /**
     * The window whose dialog parent frame holds the resource link popup; that frame's moves,
     * resizes and hiding close the popup.
     */
    protected CoreWnd _coreWnd = null; //the CoreWnd associated with this cmapcompo

    protected CoreView _coreView = null;

  /** Allows me to refer to the CMapComponent more easily */
    protected CMapComponent _thisCMC = this;

    /**
     * Created on the first getInputMethodRequests call and then reused.
     */
    private InputMethodRequests inputMethodRequestsHandler;
    /**
     * Translation added after scaling by MapToComponent and removed first by ComponentToMap;
     * paintComponent applies the same pair to the Graphics.
     */
    protected double _dTransX = 0.0;
    protected double _dTransY = 0.0;

    /**
     * Turns ids in cloned or pasted entities back into object references. The table holds
     * everything reachable from the map, plus each given entity and its model entity under their
     * non-transient ids. Non-connections are resolved first and added to the table, so the
     * connections resolved afterwards can find the nodes at their ends.
     */
    public void ConvertIDsToRefs(Vector vGEs) throws IncompatibleVersionXcp, EssentialFieldMissingXcp,
            VersionMismatchXcp{
        Hashtable htIdToRef = generateIdObjectHashtable(_gcm, null, false);
        Enumeration en = vGEs.elements();
        while(en.hasMoreElements()){
            GraphicalEntity ge = (GraphicalEntity)en.nextElement();
            htIdToRef.put(ge.getIdNonTransient().toString(), ge);
            htIdToRef.put(ge.getEntityRefNonTransient().getIdNonTransient().toString(), ge.getEntityRefNonTransient());
        }
        //resolve all non connections first, connections afterwards
        en = vGEs.elements();
        Vector vProcessedObjects = new Vector(11);
        while(en.hasMoreElements()){
            Object obj = en.nextElement();
            if(obj != null && !(obj instanceof GraphicalConnection)){
                GraphicalEntity ge = (GraphicalEntity)obj;
                ge.ConvertIDsToRefs(htIdToRef, vProcessedObjects);
                generateIdObjectHashtable(ge, htIdToRef, true);
            }
        }
        en = vGEs.elements();
        while(en.hasMoreElements()){
            Object obj = en.nextElement();
            if(obj != null && obj instanceof GraphicalConnection){
                GraphicalEntity ge = (GraphicalEntity)obj;
                ge.ConvertIDsToRefs(htIdToRef, vProcessedObjects);
                ge.updateTransients();
            }
        }
    }

    private final int BOUNDING_SELECTION_SIZE = 1;

    /**
     * Returns the visible entities lying completely inside p. Connections
     * are tested segment by segment, each line segment widened to a thin polygon.
     */
    public Vector getSelectableEntitiesIn(Polygon p){
        // Used by updateLassoSelection. Entities are tested one by one from the id table.
        Vector v = new Vector(11);
        GraphicalEntity ge = null;
        Rectangle eBounds = null;
        Enumeration en = null;
        System.currentTimeMillis();
        en = _htGraphicalEntitys.elements();
        while(en.hasMoreElements()){
            ge = (GraphicalEntity)en.nextElement();
            // Hidden entities can never be chosen by the lasso.
            if(!ge.isVisible()){
                continue;
            }
            // The map itself counts as enclosed whenever it is visible.
            if(ge instanceof GraphicalConceptMap){
                v.addElement(ge);
                continue;
            }
            // Zero-size bounds are widened to 1 so Polygon.contains has an area to test, and an
            // entity that is zero in both directions is skipped. Example: a horizontal connection
            // with bounds 100x0 is tested as 100x1.
            eBounds = ge.getShape(dc).getBounds();
            if(eBounds.height == 0){
                if(eBounds.width == 0){
                    continue;
                }
                eBounds.height = 1;
            }else if(eBounds.width == 0){
                eBounds.width = 1;
            }
            // Fast rejection: if even the bounding box is not inside the polygon, the exact shape
            // test is not needed.
            if(!p.contains(eBounds)){
                continue;
            }
            // Each straight segment of the connection's path becomes a thin quadrilateral one unit
            // wide on each side. If any part of it lies outside the polygon, meaning the segment
            // area minus the polygon area is not empty, the connection is not enclosed. Curve
            // segments are only printed and not tested, and a close segment ends the walk.
            if(ge instanceof GraphicalConnection){
                boolean isInside = true;
                double[] array = new double[6];
                int returnValue = 0;
                Point lastPoint = new Point(0, 0);
                Shape boundingShape = ((GraphicalConnection)ge).getShape(dc);
                if(boundingShape instanceof GeneralPath){
                    PathIterator pi = ((GeneralPath)boundingShape).getPathIterator(new AffineTransform());
                    while(!pi.isDone()){
                        returnValue = pi.currentSegment(array);
                        if(PathIterator.SEG_CLOSE == returnValue){
                            System.out.println("SEG_CLOSE");
                            break;
                        }
                        if(PathIterator.SEG_CUBICTO == returnValue){
                            System.out.println("SEG_CUBICTO");
                        }else if(PathIterator.SEG_LINETO == returnValue){
                            Polygon poly = new Polygon();
                            int y1 = 0;
                            int y2 = 0;
                            int x1 = 0;
                            int x2 = 0;
                            // Offsets run across the segment. Example: a segment from (10,10) to
                            // (50,10) goes left to right, so the y offsets are -1 and +1 and the x
                            // offsets stay 0, giving corners (10,9), (10,11), (50,11) and (50,9).
                            if(lastPoint.x != array[0]){
                                if(lastPoint.x < array[0]){
                                    y1 = -1;
                                    y2 = 1;
                                }else{
                                    y1 = 1;
                                    y2 = -1;
                                }
                            }
                            // A vertical change sets x offsets in the same way; a diagonal segment
                            // gets both, so the quadrilateral is slanted.
                            if(lastPoint.y != array[1]){
                                if(lastPoint.y < array[1]){
                                    x1 = 1;
                                    x2 = -1;
                                }else{
                                    x1 = -1;
                                    x2 = 1;
                                }
                            }
                            poly.addPoint(lastPoint.x + x1, lastPoint.y + y1);
                            poly.addPoint(lastPoint.x + x2, lastPoint.y + y2);
                            poly.addPoint((int)array[0] + x2, (int)array[1] + y2);
                            poly.addPoint((int)array[0] + x1, (int)array[1] + y1);
                            // Area subtraction leaves whatever part of the segment strip lies
                            // outside the lasso polygon.
                            Area a = new Area(p);
                            Area b = new Area(poly);
                            b.subtract(a);
                            if(!b.isEmpty()){
                                isInside = false;
                                break;
                            }
                            // The end of this segment becomes the start of the next one.
                            lastPoint.x = (int)array[0];
                            lastPoint.y = (int)array[1];
                        }else if(PathIterator.SEG_MOVETO == returnValue){
                            lastPoint.x = (int)array[0];
                            lastPoint.y = (int)array[1];
                        }else if(PathIterator.SEG_QUADTO == returnValue){
                            System.out.println("SEG_QUADTO");
                        }
                        pi.next();
                    }
                    // Only a connection whose shape is a GeneralPath can be added; any other shape
                    // type is never added.
                    if(isInside){
                        v.addElement(ge);
                    }
                }
                continue;
            }
            // Other entities must lie wholly inside: their shape area minus the polygon must be
            // empty.
            Shape boundingShape = ge.getShape(dc);
            Area a = new Area(p);
            Area b = new Area(boundingShape);
            b.subtract(a);
            if(b.isEmpty()){
                v.addElement(ge);
            }
        }
        System.currentTimeMillis();
        return v;
    }

    /**
     * Used by updateDragSelection. Unlike the polygon version, it picks entities that merely touch
     * r. For non-connections, computeIntersection overwrites eBounds with the overlap, which
     * becomes 0 wide when there is none. Connections use their own intersects test. Hidden
     * entities are skipped.
     */
    public Vector getSelectableEntitiesIn(Rectangle r){
        Vector v = new Vector(11);
        GraphicalEntity ge = null;
        Rectangle eBounds = null;
        System.currentTimeMillis();
        Enumeration en = _htGraphicalEntitys.elements();
        while(en.hasMoreElements()){
            ge = (GraphicalEntity)en.nextElement();
            eBounds = ge.getBounds(dc);
            if(!ge.isVisible()){
                continue;
            }
            if(!(ge instanceof GraphicalConnection)){
                SwingUtilities.computeIntersection(r.x, r.y, r.width, r.height, eBounds);
                if(eBounds.width != 0){
                    v.addElement(ge);
                }
                continue;
            }
            if(((GraphicalConnection)ge).intersects(dc, r)){
                v.addElement(ge);
            }
        }
        System.currentTimeMillis();
        return v;
    }

    /**
     * The CoreWnd supplies the dialog parent frame that the resource link popup is created in and
     * that is watched to close it.
     */
    public void setContainingCoreWnd(CoreWnd coreWnd){
        _coreWnd = coreWnd;
    }

    public CoreWnd getContainingCoreWnd(){
        return _coreWnd;
    }

    public void setContainingCoreView(CoreView coreView){
        _coreView = coreView;
    }

    public CoreView getContainingCoreView(){
        return _coreView;
    }

    /**
     * Detaches this component's change listener from the previous viewport. For a non-null pane,
     * it then adds a resize listener that grows the component to cover the viewport and registers
     * stateChanged to follow scrolling. Passing null just detaches.
     */
    public void setContainingScrollPane(JScrollPane scrollpane){
    	if(_scrollpane != null)
            _scrollpane.getViewport().removeChangeListener(this);
    	_scrollpane = scrollpane;
        if(_scrollpane == null) return;
        
    	//grow the component if the viewport gets larger than it
        _scrollpane.getViewport().addComponentListener(_viewportResizeListener = 
            new ComponentAdapter(){
                // Example: a view at x 300 with width 800, over a component 1000 wide, grows the
                // component to 1100, so the viewport never shows beyond the component's edge.
                public void componentResized(ComponentEvent e){
                    Rectangle vr2 = ((JViewport)e.getComponent()).getViewRect();
                    Dimension dSize = CMapComponent.this.getSize();
                    boolean bChange = false;
                    if(vr2.x + vr2.width > dSize.width){
                        dSize.width = vr2.x + vr2.width;
                        bChange = true;
                    }
                    if(vr2.y + vr2.height > dSize.height){
                        dSize.height = vr2.y + vr2.height;
                        bChange = true;
                    }
                    if(bChange){
                        CMapComponent.this.setSize(dSize);
                    }
                }
            });
        //update the gcm if the viewport changes
        _scrollpane.getViewport().addChangeListener(this);
    }

    /**
     * Copies the view rectangle into the map's viewport position and size, and grows the component
     * when the view reaches past it. An empty view, with width or height 0, is ignored, so a
     * viewport that has not been laid out does not overwrite the stored values.
     */
    public void stateChanged(ChangeEvent e){
            Rectangle vr = ((JViewport)e.getSource()).getViewRect();
            if(vr.width > 0 && vr.height > 0){
                try{
					_gcm.setViewportXPos(vr.x);
					_gcm.setViewportYPos(vr.y);
					_gcm.setViewportWidth(vr.width);
					_gcm.setViewportHeight(vr.height);
                    //update components size if neccessary
                    Dimension d = getSize();
                    boolean bUpdateSize = false;
                    if(vr.x + vr.width > d.width){
                        d.width = vr.x + vr.width;
                        bUpdateSize = true;
                    }
                    if(vr.y + vr.height > d.height){
                        d.height = vr.y + vr.height;
                        bUpdateSize = true;
                    }
                    if(bUpdateSize){
                        setSize(d);
                    }
                } catch (Exception xcp) {
                    xcp.printStackTrace();
                }
            }
        }

    public JScrollPane getContainingScrollPane(){
	return _scrollpane;
    }

    /**
     * With false, arrow, page and control-home and control-end keys are bound in this component's
     * focused input map to the no-op Ignore action. With true, those bindings are removed again.
     * Selection methods pass true while the selection is empty or holds only the map; the text
     * editor passes false for the length of an edit.
     */
    public void setJScrollPaneArrowKeysEnabled(boolean enable){
        if(enable){
            InputMap im = getInputMap();
            try{im.remove(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0));}catch(Exception xcp){xcp.printStackTrace();}
            try{im.remove(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0));}catch(Exception xcp){xcp.printStackTrace();}
            try{im.remove(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0));}catch(Exception xcp){xcp.printStackTrace();}
            try{im.remove(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0));}catch(Exception xcp){xcp.printStackTrace();}
            try{im.remove(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0));}catch(Exception xcp){xcp.printStackTrace();}
            try{im.remove(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0));}catch(Exception xcp){xcp.printStackTrace();}
            try{im.remove(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, InputEvent.CTRL_MASK));}catch(Exception xcp){xcp.printStackTrace();}
            try{im.remove(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, InputEvent.CTRL_MASK));}catch(Exception xcp){xcp.printStackTrace();}
            try{im.remove(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, InputEvent.CTRL_MASK));}catch(Exception xcp){xcp.printStackTrace();}
            try{im.remove(KeyStroke.getKeyStroke(KeyEvent.VK_END, InputEvent.CTRL_MASK));}catch(Exception xcp){xcp.printStackTrace();}
        }else if(!enable){
            InputMap im = getInputMap();
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0),"Ignore");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0),"Ignore");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "Ignore");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "Ignore");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "Ignore");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "Ignore");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, InputEvent.CTRL_MASK), "Ignore");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, InputEvent.CTRL_MASK), "Ignore");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, InputEvent.CTRL_MASK), "Ignore");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, InputEvent.CTRL_MASK), "Ignore");
        }
    }

    /**
     * The live map, not a copy; null after clearOutEveryThing.
     */
    public GraphicalConceptMap getGraphicalConceptMapRef(){
        return _gcm;
    }

    /**
     * Returning true from the deprecated isManagingFocus tells Swing that this component handles
     * Tab itself, and it names itself as the next focusable component.
     */
    public boolean isManagingFocus(){return true;}
    public Component getNextFocusableComponent(){return this;}

    public void setConsumeTabs(boolean bConsumeTabs){
        _bConsumeTabs = bConsumeTabs;
    }

    /**
     * Causes events of this CMapComponent to be routed to cml
     * First removes the listeners of the current _cml and then sets _cml = cml and 
     * then adds cml as listener.  If cml is null then the routing 
     * of events from this CMapComponent is stopped and _cml is set to null.
     */
    public void addCMapListener(CMapListener cml){
        // The previous listener is detached from all four event sources before the new one is
        // attached, so calling again with the same listener does not register it twice. Passing
        // null only detaches.
        if(_cml != null){
            removeMouseListener(_cml);
            removeMouseWheelListener(_cml);
            removeMouseMotionListener(_cml);
            removeMyKeyListener(_cml);
            _cml = null;
        }
        if(cml != null){
            _cml = cml;
            addMouseListener(_cml);
            addMouseWheelListener(_cml);
            addMouseMotionListener(_cml);
            addMyKeyListener(_cml);
        }
    }

    /**
     * Tears the component down. It detaches every listener it registered, drops drag and drop,
     * selections and the entity table, removes its viewport contents and view, clears the map's
     * model and computed data, empties the drawing context and sets it to null, and removes itself
     * from its parent. setDropTarget must have been called first, because the drop target is
     * dereferenced here.
     */
    public void clearOutEveryThing(){
        //remove relevant listeners
        if(_coreWnd != null && _coreWnd.getDialogParentFrame() != null){
            _coreWnd.getDialogParentFrame().removeComponentListener(_ResLinkParentWndListener);
        }
    
        removeFocusListener(_focusListener);

        removeMouseListener(_mouseListener);

        
        //remove all Actions from the ActionMap
        getActionMap().clear();
    
        _dropTarget.removeDropTargetListener(_dropListener);
        _dropTarget = null;
        _dropListener = null;
        
        setDropTarget((DropTarget)null);
        
        vCurrentEntitys.removeAllElements();
        
        // Passing null detaches the current CMapListener from all mouse, wheel, motion and key
        // sources.
        addCMapListener(null);
        
        _vSelectedGraphicalEntitys.removeAllElements();
        _htGEsSelectedByName.clear();
        
        _txtEditHandler = null;
        
        _geNewConnection = null;
        _highlightge = null;
        
        _htGraphicalEntitys.clear();

        if(_scrollpane != null){
            //remove the scrollviewport listener
            _scrollpane.getViewport().removeComponentListener(_viewportResizeListener);
            _scrollpane.getViewport().removeChangeListener(_ResLinkScrollPaneChangeListener);
            _scrollpane.getViewport().removeChangeListener(this);
        
            //remove the CMapComponent from the Scrollpane
            Component comps[] = _scrollpane.getViewport().getComponents();
            for(int i = 0; i < comps.length; i++){
                _scrollpane.getViewport().remove(comps[i]);
            }

            if(_coreView != null){
                _coreView.getViewContainer().remove(_scrollpane);
            }
        }

        if(_gcm != null){
            // The model is emptied before the graphical map, which still needs dc for
            // clearComputedData.
            _gcm.getConceptMapRef().removeAllData();
            
            _gcm.clearComputedData(dc);
            _gcm.removeAllData();
            _gcm = null;
        }

        dc.geRolloverFocus = null;
        dc.graphics = null;
        dc.styleSheet = null;
        dc.imgObserver = null;
        if(dc.htSelected != null){
            dc.htSelected.clear();
            dc.htSelected = null;
        }
        // From here on dc is null, so no later drawing or measuring call can work.
        dc = null;
        
        _scrollpane = null;
        _coreView = null;
        _coreWnd = null;
        
        
        _thisCMC = null;
        _geLastFocusOfMouse = null;

        _ResLinkParentWndListener = null;
        
        _grgListVisible = null;
        
        inputMethodRequestsHandler = null;
        
        myCMapUpdateListener = null;
        
        myKeyListener = null;
        
        // Removes the component from whatever container holds it, once the scroll pane has been
        // handled.
        if(getParent() != null){
            getParent().remove(this);
        }
        
        return;
    }

    /**
     * Only one update listener is kept; adding replaces the previous one, and
     * removeCMapUpdateListener clears it whatever listener is passed.
     */
    public synchronized void addCMapUpdateListener(CMapUpdateListener l) {
        myCMapUpdateListener = l;
    }

    public synchronized void removeCMapUpdateListener(CMapUpdateListener l) {
        myCMapUpdateListener = null;
    }

    /**
     * Several key listeners can be chained; processKeyEvent calls the chain in the order they were
     * added.
     */
    public synchronized void addMyKeyListener(KeyListener l){
        //See AWT Component for multicaster model
        myKeyListener = AWTEventMulticaster.add(myKeyListener, l);
    }
    public synchronized void removeMyKeyListener(KeyListener l){
        //See AWT Component for multicaster model
        myKeyListener = AWTEventMulticaster.remove(myKeyListener, l);
    }

    /**
     * Normal AWT and Swing processing runs first. Then, for arrow and page keys while a label is
     * being edited, and for Tab at any time, the original event is consumed and an unconsumed copy
     * with the same id, time, modifiers, code and character is passed to myKeyListener. The
     * listener therefore sees these keys unconsumed. Every other key reaches the listener as the
     * original event.
     */
    protected void processKeyEvent(KeyEvent e){
        super.processKeyEvent(e);
        KeyEvent e2 = e;
        if(_txtEditHandler != null && (
                    e.getKeyCode() == KeyEvent.VK_UP ||
                    e.getKeyCode() == KeyEvent.VK_DOWN ||
                    e.getKeyCode() == KeyEvent.VK_LEFT ||
                    e.getKeyCode() == KeyEvent.VK_RIGHT ||
                    e.getKeyCode() == KeyEvent.VK_PAGE_UP ||
                    e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) ||
                e.getKeyCode() == KeyEvent.VK_TAB ||
                e.getKeyChar() == '\t'){
            //consume the original event and pass an unconsumed copy on to myKeyListener
            e2 = new KeyEvent(e.getComponent(), e.getID(), 
                    e.getWhen(), e.getModifiers(), e.getKeyCode(), 
                    e.getKeyChar());
            e.consume();
        }
        
    
        if(myKeyListener != null){
           // The copy is routed by event id to the matching listener method; other ids are not
           // forwarded.
           switch(e2.getID()) {
                case KeyEvent.KEY_TYPED:
                    myKeyListener.keyTyped(e2);
                    break;
                case KeyEvent.KEY_PRESSED:
                    myKeyListener.keyPressed(e2);
                    break;
                case KeyEvent.KEY_RELEASED:
                    myKeyListener.keyReleased(e2);
                    break;
           }
        }
    }

    /**
     * While a label is being edited, composed text from the input method goes to the editor after
     * normal processing.
     */
    protected void processInputMethodEvent(InputMethodEvent e){
        super.processInputMethodEvent(e);
        if(_txtEditHandler != null){
            _txtEditHandler.processInputMethodEvent(e);
        }
    }

    /**
     * Created once and then reused, so the input method framework always receives the same handler
     * object.
     */
    public InputMethodRequests getInputMethodRequests() {
        if (inputMethodRequestsHandler == null) {
            inputMethodRequestsHandler = new InputMethodRequestsHandler();
        }
        return inputMethodRequestsHandler;
    }

   /** Dummy implementation of InputMethodRequests interface. */
    class InputMethodRequestsHandler implements InputMethodRequests, Serializable {

        /**
         * Reports no committed text, no selection and no location: text queries return an empty
         * iterator or null, and length and offset queries return 0.
         */
        public AttributedCharacterIterator cancelLatestCommittedText(
                                    AttributedCharacterIterator.Attribute[] attributes) {
            return new AttributedString("").getIterator();
        }

        public AttributedCharacterIterator getCommittedText(int beginIndex, int endIndex,
                                    AttributedCharacterIterator.Attribute[] attributes) {
            return new AttributedString("").getIterator();
        }
        
        public int getCommittedTextLength() {
            return 0;
        }

        public int getInsertPositionOffset() {
            return 0;
        }

        public TextHitInfo getLocationOffset(int x, int y) {
            return null;
        }

        public Rectangle getTextLocation(TextHitInfo offset) {
            Rectangle r = null;
            return r;
        }
        public AttributedCharacterIterator getSelectedText(AttributedCharacterIterator.Attribute[] attributes) {
            return null;
        }
    }

    /**
     * Scaled canvas size, at least 500x500 in each direction, or exactly 500x500 without a map.
     * Example: a 400x900 canvas at scale 0.5 gives 200x450, reported as 500x500.
     */
    public Dimension getPreferredSize(){
        if(_gcm == null){
            return new Dimension(500, 500);
        }
        //scaled canvas size, at least 500 x 500
        Dimension d = new Dimension((int)(_gcm.getCanvasWidth() * _dScaleFactor),
                (int)(_gcm.getCanvasHeight() * _dScaleFactor));
        if(d.width < 500){
            d.width = 500;
        }
        if(d.height < 500){
            d.height = 500;
        }
        return d;
    }

	/*
	 * Extra area that is unioned into the repaint rectangle computed
	 * by redrawEntity, redrawVector and repaintEntity, for shapes that
	 * can draw outside the bounds of their selectable area.
	 */
    protected Rectangle _helpRedrawRect = null;

    /**
     * Map to component, scaling then translating. Example: at scale 1.5 with no translation, the
     * map rectangle (10, 20, 100, 40) becomes (15, 30, 150, 60). The int casts drop the fraction,
     * so 10.7 becomes 10.
     */
    public Rectangle MapToComponent(Rectangle r){
        return MapToComponent(r.x, r.y, r.width, r.height);
    }

    public Rectangle MapToComponent(int x, int y, int width, int height){
        return new Rectangle((int)(x * _dScaleFactor + _dTransX), (int)(y * _dScaleFactor + _dTransY),
                (int)(width * _dScaleFactor), (int)(height * _dScaleFactor));
    }

    public Point MapToComponent(Point pt){
        return MapToComponent(pt.x, pt.y);
    }

    public Point MapToComponent(int x, int y){
        return new Point((int)(x * _dScaleFactor + _dTransX), (int)(y * _dScaleFactor + _dTransY));
    }

    /**
     * Inverse of MapToComponent: the translation is removed, then the value is divided by the
     * scale. Example: at scale 2, component point (41, 9) maps to (20, 4) because the division
     * truncates, so a round trip can lose up to one map unit.
     */
    public Rectangle ComponentToMap(Rectangle r){
        return ComponentToMap(r.x, r.y, r.width, r.height);
    }

    public Rectangle ComponentToMap(int x, int y, int width, int height){
        return new Rectangle((int)((x - _dTransX) / _dScaleFactor), (int)((y - _dTransY) / _dScaleFactor),
                (int)(width / _dScaleFactor), (int)(height / _dScaleFactor));
    }

    public Point ComponentToMap(Point pt){
        return ComponentToMap(pt.x, pt.y);
    }

    public Point ComponentToMap(int x, int y){
        return new Point((int)((x - _dTransX) / _dScaleFactor), (int)((y - _dTransY) / _dScaleFactor));
    }

    /**
     * Keys of the move result tables. The position Vectors hold ExtPoints for positional entities,
     * and Vectors of control points for connections.
     */
    public static final String MOVED_ENTITIES = "moved_entities";
    public static final String ORIG_POS_INFO = "orig_pos_info";
    public static final String NEW_POS_INFO = "new_pos_info";
    public static final String TRANS_X = "trans_x";
    public static final String TRANS_Y = "trans_y";

  /** Bounding polygon of the lasso selection, unscrolled Points */
	Polygon pSelectionBounds = null;
    /**
     * When true, paintComponent draws help texts for an empty map or a map with a single concept.
     */
    protected boolean bShowInitialBackgroundHelp=true;

    // if this is set then IF there is a backgroundimage we can reposition it
    public boolean bRepositioningBackground=false;
	/**
	 * Static: antialiasing applies to every instance and is set through setAntiAlias.
	 */
	protected static boolean bAntialias = true;
	/**
	 * When false, no mini bar is drawn over a single selected node.
	 */
	protected  boolean _bEnableMiniBar=true;
	/**
	 * Accept and cancel button areas in component pixels, because they are drawn after the
	 * transform is undone. isPtInMiniBar tests them with converted points.
	 */
	protected Rectangle _rCheckBounds=null;
	protected Rectangle _rCancelBounds=null;
	/**
	 * Static: decides whether a selected node's control points are drawn while a new connection is
	 * being dragged out.
	 */
	protected static boolean _bDrawNodeCtrlPts=true;
	/**
	 * Paints in a fixed order. First the background, the map in draw mode 1, the pattern outside a
	 * locked canvas and the map in draw mode 2. Then the help text, the mini bar or control points
	 * of a single selection, the connection being created, the drag or lasso outline and the
	 * background image handles. Finally, after undoing the scale and translation, the accept and
	 * cancel icons and the half-transparent header and footer. dc is refilled on every call, so
	 * entities measure and draw with the current graphics, styles, selection and transform.
	 */
	protected void paintComponent(Graphics g){
		// Initialize the drawing context...
		dc.styleSheet=_gcm.getStyleSheet();
		dc.graphics=(Graphics2D)g;
		dc.htSelected=_htGEsSelectedByName;
		dc.dScaleFactor=_dScaleFactor;
		dc.dTransX=_dTransX;
		dc.dTransY=_dTransY;
		// The static switch is applied to both shape and text rendering on every paint.
		if(bAntialias){
			dc.graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.	VALUE_ANTIALIAS_ON);
			dc.graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}else{
			dc.graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
			dc.graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		}

		// Next, determine out what color we should be drawing the background as ...
		ExtColor bkColor =(ExtColor)dc.get("nlk.base.graphicalconceptmap.background.color",_gcm.getStyleSheet());
		Dimension d=getSize();
		if (bkColor.isTransparent()){
			g.setColor(java.awt.Color.white);
		}else{
			g.setColor(bkColor);
		}
		// The whole component is filled before the transform is applied, so any area beyond the
		// scaled canvas is covered as well.
		g.fillRect(0,0,d.width,d.height);

		// Apply scale and Transform...
		dc.graphics.translate(_dTransX,_dTransY);
		dc.graphics.scale(_dScaleFactor,_dScaleFactor);


		// Take the view area from the component itself, or from the
		// scroll pane's viewport if there is one
		if (_scrollpane==null){
			getBounds(dc.rViewArea);
		}else{
			dc.rViewArea.setFrame(_scrollpane.getViewport().getViewRect());
		}
		// Account for scale and translate...
		dc.rViewArea.setFrame(ComponentToMap(dc.rViewArea));


		// Recompute the graphical data if needed...
		if (_bNeedRecomputeGraphicalData){
			_bNeedRecomputeGraphicalData=false;

			_gcm.computeGraphicalData(dc);
			long stime=System.currentTimeMillis();
			long etime=System.currentTimeMillis();

			resizeCanvasIfNeeded();
		}

		// FIRST we draw the whole thing in mode 1
		_gcm.iDrawMode=1;
		_gcm.drawEntity(dc);
		_gcm.iDrawMode=0;

		// Here, if the ConceptMap is a particular size locked map
		// then draw the "bad" area bounds...
		if (_gcm.isCanvasSizeLocked() && _badAreaImg!=null ){

			dc.graphics.scale(1.0/_dScaleFactor,1.0/_dScaleFactor);
			dc.graphics.translate(-_dTransX,-_dTransY);

			int cw=_gcm.getCanvasWidth();
			cw=(int)(cw * _dScaleFactor);
			if (cw > d.width) cw=d.width;
			int ch=_gcm.getCanvasHeight();
			ch=(int)(ch * _dScaleFactor);
			if (ch > d.height) ch=d.height;

			Polygon p = new Polygon();

			p.addPoint(cw,0);
			p.addPoint(d.width,0);
			p.addPoint(d.width,d.height);
			p.addPoint(0,d.height);
			p.addPoint(0,ch);
			p.addPoint(cw,ch);

			Rectangle r = new Rectangle(0,0,_badAreaImg.getWidth(),_badAreaImg.getHeight());

			TexturePaint tp=new TexturePaint(_badAreaImg,r);

			dc.graphics.setPaint(tp);
			dc.graphics.fill(p);


			dc.graphics.translate(_dTransX,_dTransY);
			dc.graphics.scale(_dScaleFactor,_dScaleFactor);
		}

		// SECOND we draw the whole thing in mode 2
		_gcm.iDrawMode=2;
		_gcm.drawEntity(dc);
		_gcm.iDrawMode=0;

		// Draw the initial help text, if needed...
		Enumeration en=_gcm.getConceptMapRef().getConceptRefs();
		if (bShowInitialBackgroundHelp){
			// The help is centred in the visible part of the canvas, in map units, or in the whole
			// canvas when there is no scroll pane.
			Rectangle vr=new Rectangle(0,0,_gcm.getCanvasWidth(),_gcm.getCanvasHeight());
			if (getContainingScrollPane()!=null){
				vr=getContainingScrollPane().getViewport().getViewRect();
				vr=ComponentToMap(vr);
			}
			Font f =new Font("SanSerif",Font.PLAIN,10);
			dc.graphics.setFont(f);
			dc.graphics.setColor(Color.gray);
			FontMetrics fm=dc.graphics.getFontMetrics();

			// If there is exactly one concept in the map, show the help about
			// creating a link; if there is none, show the help about creating a concept...
			int loc=1;
			if (en!=null && en.hasMoreElements()){
				Entity e=(Entity)en.nextElement();
				// Only a map with exactly one concept gets link help; with more than one,
				// _helpRedrawRect becomes null and nothing is drawn.
				if (e instanceof Concept && !en.hasMoreElements()){

					GraphicalConcept gc =(GraphicalConcept)((Concept)e).getSelectedGraphicalRepRef();
					Rectangle cb=gc.getBounds(dc);
					Rectangle2D r1=fm.getStringBounds(createLinkHelpLine1,g);
					Rectangle2D r2=fm.getStringBounds(createLinkHelpLine2,g);
					Rectangle2D r3=fm.getStringBounds(createLinkHelpLine3,g);

					if (_helpRedrawRect == null)
						_helpRedrawRect = new Rectangle();

					switch(loc){
						// Below the concept: three lines centred under it, 5 units down, with a
						// redraw rectangle four line heights tall and padded by 5 on each side.
						case 0 : {
							int x= cb.x;
							int y=cb.y + cb.height + 5;
							x= (int)(cb.x + (((cb.width-r1.getWidth())/2.0)));
							_helpRedrawRect.x = x;
							_helpRedrawRect.y = y;
							_helpRedrawRect.width = (int) (r1.getWidth() > r2.getWidth()?
							(r1.getWidth() > r3.getWidth()?r1.getWidth():r3.getWidth()):
							r2.getWidth() > r3.getWidth()?r2.getWidth():r3.getWidth());
							y+=fm.getHeight();
							dc.graphics.drawString(createLinkHelpLine1,x,y);
							x= (int)(cb.x + (((cb.width-r2.getWidth())/2.0)));
							y+=fm.getHeight();
							if (x<_helpRedrawRect.x) _helpRedrawRect.x = x;
							dc.graphics.drawString(createLinkHelpLine2,x,y);
							x= (int)(cb.x + (((cb.width-r3.getWidth())/2.0)));
							y+=fm.getHeight();
							if (x<_helpRedrawRect.x) _helpRedrawRect.x = x;
							dc.graphics.drawString(createLinkHelpLine3,x,y);
							_helpRedrawRect.height = 4 * fm.getHeight();
							_helpRedrawRect.x-=5;
							_helpRedrawRect.width+=10;
							break;
						}
						case 1 :{
							// With nothing selected, only the first link help line is drawn,
							// centred vertically on the concept's right side. Once something is
							// selected, lines two and three are drawn there instead.
							// _helpRedrawRect records the text area so partial repaints include
							// it.
							if (_vSelectedGraphicalEntitys.isEmpty()){
								int x= cb.x + cb.width + 5;
								int y= (int)(cb.y + (((cb.height-r1.getHeight())/2.0)));
								_helpRedrawRect.x = x;
								_helpRedrawRect.y = y;
								_helpRedrawRect.width = (int) r1.getWidth();
								_helpRedrawRect.height = (int) r1.getHeight();
								// Draw from middle of string
								y+=fm.getMaxAscent();
								dc.graphics.drawString(createLinkHelpLine1,x,y);
							}else{
									int x= cb.x + cb.width + 5;
									int y= (int)(cb.y + (((cb.height-(r2.getHeight() + r3.getHeight()))/2.0)));
									_helpRedrawRect.x = x;
									_helpRedrawRect.y = y;
									_helpRedrawRect.width = (int)(r2.getWidth() > r3.getWidth()?r2.getWidth():r3.getWidth());
									_helpRedrawRect.height = (int)(r2.getHeight() + r3.getHeight());
									// Draw from middle of string
									y+=fm.getMaxAscent();
									dc.graphics.drawString(createLinkHelpLine2,x,y);
									y=(int)(y+r2.getHeight());
									dc.graphics.drawString(createLinkHelpLine3,x,y);
								}
							break;
					   }
					}
					
				}
				else
					_helpRedrawRect = null;
			}else{
				// With no concept, the three concept help lines are centred horizontally in the
				// view, and the block of three line heights is centred vertically.
				_helpRedrawRect = null;
				Rectangle2D r1=fm.getStringBounds(createConceptHelpLine1,g);
				Rectangle2D r2=fm.getStringBounds(createConceptHelpLine2,g);
				Rectangle2D r3=fm.getStringBounds(createConceptHelpLine3,g);
				switch(loc){
					case 0 : case 1 : {
						int x= (int)(vr.x + (((vr.width-r1.getWidth())/2.0)));
						int y= (int)(vr.y + (((vr.height-(r1.getHeight()*3))/2.0)));
						// Draw from middle of string
						y+=fm.getAscent();
						dc.graphics.drawString(createConceptHelpLine1,x,y);
						x= (int)(vr.x + (((vr.width-r2.getWidth())/2.0)));
						y+=fm.getHeight();
						dc.graphics.drawString(createConceptHelpLine2,x,y);
						x= (int)(vr.x + (((vr.width-r3.getWidth())/2.0)));
						y+=fm.getHeight();
						dc.graphics.drawString(createConceptHelpLine3,x,y);
						break;
					}
				}
			}
		}
		// Cleared on every paint, so a stale mini bar can never be hit after the selection
		// changes.
		_rMiniBarBounds=null; // reset
		// If there is only one graphical entity selected,
		// then show a small Icon-based toolbar above it...
		if (_vSelectedGraphicalEntitys.size()==1 && _txtEditHandler==null){
			GraphicalEntity ge=(GraphicalEntity)_vSelectedGraphicalEntitys.elementAt(0);
			if (ge.isVisible()){
				if (ge instanceof GraphicalNode && _bEnableMiniBar && minibar!=null){
				    // Note, if we are creating a new connection, lets not draw the
				    // miniBar...
				    if (_geNewConnection==null){
						Rectangle r=ge.getBounds(dc);
						// The bar is centred on the node, with its bottom 6 units above the node's
						// top. Example: a node at x 100 and width 80, top y 200, with a 30x16
						// icon, puts the bar at x 125, y 178.
						_rMiniBarBounds=new Rectangle(0,0,minibar.getIconWidth(),minibar.getIconHeight());
						_rMiniBarBounds.x=r.x + (r.width/2) - (_rMiniBarBounds.width/2);
						_rMiniBarBounds.y=r.y - _rMiniBarBounds.height - 6;
						g.drawImage(minibar.getImage(),_rMiniBarBounds.x,_rMiniBarBounds.y,dc.imgObserver);
						g.setColor(java.awt.Color.black);
						// The black frame sits one unit outside the icon on every side.
						g.drawRect(_rMiniBarBounds.x-1,
								   _rMiniBarBounds.y-1,
								   _rMiniBarBounds.width+1,
								   _rMiniBarBounds.height+1
								   );
						// Resize knobs need resizing to be allowed, the node to be collapsed, and
						// the node to be unlocked.
						if (_bAllowResizeNode && !((GraphicalNode)ge).isExpanded() && !((GraphicalNode)ge).getNodeRef().getNodeLocked())
						    ((GraphicalNode)ge).drawResizeNobs(dc);
				    }else if (_bDrawNodeCtrlPts){
						// While a new connection is being created, draw the
						// node's control points instead
				    	ge.drawCtrlPoints(dc);
				    }
				}
				// A selected connection always shows its control points so they can be dragged.
				if (ge instanceof GraphicalConnection){
					ge.drawCtrlPoints(dc);
				}
			}
		}
		// Draw the connection being created...
		if (_geNewConnection!=null){
			_geNewConnection.drawEntity(dc);
		}

		//
		// Draw the dragged selected rect, if needed...

		if (bDragSelectionOn && ptDragCurrent!=null && ptDragReference!=null){
			g.setColor(java.awt.Color.black);
			g.setXORMode(java.awt.Color.white);
			Rectangle rSelectionBounds = CoreGraphicsUtils.getRectangleDefinedBy(ptDragReference,ptDragCurrent);
			CoreGraphicsUtils.drawRect(g,
									   rSelectionBounds.x,
									   rSelectionBounds.y,
									   rSelectionBounds.width,
									   rSelectionBounds.height,
									   1.0,3);
		}else if (bDragSelectionOn && pSelectionBounds!=null){
			g.setColor(java.awt.Color.black);
			g.setXORMode(java.awt.Color.white);
			CoreGraphicsUtils.drawPolyline(g,pSelectionBounds.xpoints,pSelectionBounds.ypoints,pSelectionBounds.npoints,1.0,3);
			// Draw a gray line over the "end" of the line...
			g.setColor(java.awt.Color.gray);
			CoreGraphicsUtils.drawLine(g,
									   pSelectionBounds.xpoints[0],
									   pSelectionBounds.ypoints[0],
									   pSelectionBounds.xpoints[pSelectionBounds.npoints-1],
									   pSelectionBounds.ypoints[pSelectionBounds.npoints-1],
									   1.0,3);

			g.setPaintMode();
		}
		// Draw any "check" background repositioning stuff if needed
		Rectangle2D.Double r2d=_gcm.getBackgroundImageBounds2D(dc);
		// Handles are 6 units, enlarged below scale 1 so that they still show as 6 pixels.
		// Example: at scale 0.5 they are 12 map units, drawn as 6 pixels.
		int ps=6;
		if (_dScaleFactor < 1)
			ps=(int)(ps / _dScaleFactor);
			
		// While the background image is being repositioned, its outline is drawn in XOR mode and
		// handles are drawn outside its corners and edge midpoints. The stroke and colour are
		// restored afterwards.
		if (bRepositioningBackground && r2d!=null && r2d.width>0 && r2d.height>0){
			Stroke s =dc.graphics.getStroke();
			Color c =dc.graphics.getColor();
			dc.graphics.setStroke(CoreGraphicsUtils.getStroke(1.0,3));
			dc.graphics.setColor(Color.black);
			dc.graphics.setXORMode(Color.white);
			dc.graphics.draw(r2d);
			dc.graphics.setColor(c);
			dc.graphics.setStroke(s);
			dc.graphics.setPaintMode();
			
			// Draw handles
			Rectangle r =new Rectangle(0,0,ps,ps);
			// UpperLeft
			r.x=(int)(r2d.x-ps);
			r.y=(int)(r2d.y-ps);
			dc.graphics.setColor(Color.white);
			dc.graphics.fill(r);
			dc.graphics.setColor(Color.black);
			dc.graphics.draw(r);
			// LowerLeft
			r.x=(int)(r2d.x - ps);
			r.y=(int)(r2d.y + r2d.height);
			dc.graphics.setColor(Color.white);
			dc.graphics.fill(r);
			dc.graphics.setColor(Color.black);
			dc.graphics.draw(r);
			// UpperRight
			r.x=(int)(r2d.x + r2d.width);
			r.y=(int)(r2d.y - ps);
			dc.graphics.setColor(Color.white);
			dc.graphics.fill(r);
			dc.graphics.setColor(Color.black);
			dc.graphics.draw(r);
			// LowerRight
			r.x=(int)(r2d.x + r2d.width);
			r.y=(int)(r2d.y + r2d.height);
			dc.graphics.setColor(Color.white);
			dc.graphics.fill(r);
			dc.graphics.setColor(Color.black);
			dc.graphics.draw(r);
			// Middle handles appear only on sides longer than a handle, so they do not overlap the
			// corner handles on a small image.
			if (r2d.width>ps){
				// Middle top
				r.x=(int)(r2d.x + (r2d.width/2.0) - 3);
				r.y=(int)(r2d.y - ps);
				dc.graphics.setColor(Color.white);
				dc.graphics.fill(r);
				dc.graphics.setColor(Color.black);
				dc.graphics.draw(r);
				// Middle bottom
				r.y=(int)(r2d.y + r2d.height);
				dc.graphics.setColor(Color.white);
				dc.graphics.fill(r);
				dc.graphics.setColor(Color.black);
				dc.graphics.draw(r);
			}
			if (r2d.height>ps){
				// Left middle
				r.x=(int)(r2d.x - ps);
				r.y=(int)(r2d.y + (r2d.height/2.0) - 3);
				dc.graphics.setColor(Color.white);
				dc.graphics.fill(r);
				dc.graphics.setColor(Color.black);
				dc.graphics.draw(r);
				// Right middle
				r.x=(int)(r2d.x + r2d.width);
				dc.graphics.setColor(Color.white);
				dc.graphics.fill(r);
				dc.graphics.setColor(Color.black);
				dc.graphics.draw(r);
			}
		}else{
			// When no repositioning is in progress, the button areas are cleared, so isPtInMiniBar
			// cannot report a hit on buttons that are not drawn.
			_rCheckBounds=null;
			_rCancelBounds=null;
		}
		// From here on the Graphics works in component pixels again.
		dc.graphics.scale(1.0/_dScaleFactor,1.0/_dScaleFactor);
		dc.graphics.translate(-_dTransX,-_dTransY);

		Rectangle rVisibleBnds =getBounds();
		if (_scrollpane != null)
			rVisibleBnds=_scrollpane.getViewport().getViewRect();
		
		// The buttons sit at the top-left of the visible view, 4 pixels in: cancel at x + 4 plus
		// the check icon's width, and check directly to its left. Example: a view at x 200 with 16
		// pixel icons puts cancel at 220 and check at 204.
		if (_scrollpane != null && bRepositioningBackground && r2d!=null && r2d.width>0 && r2d.height>0){
			// Draw a little "check" box...
			Rectangle r =rVisibleBnds;
			if (_rCancelBounds==null) _rCancelBounds=new Rectangle();
			int w=_cancel.getIconWidth() + _check.getIconWidth();
			_rCancelBounds.width=_cancel.getIconWidth();
			_rCancelBounds.height=_cancel.getIconHeight();
			_rCancelBounds.x=r.x + 4 + w - _rCancelBounds.width ;
			_rCancelBounds.y=r.y+4;
			dc.graphics.setColor(Color.white);
			dc.graphics.fill(_rCancelBounds);
			dc.graphics.drawImage(_cancel.getImage(),_rCancelBounds.x,_rCancelBounds.y,dc.imgObserver);
			dc.graphics.setColor(Color.black);
			dc.graphics.draw(_rCancelBounds);

			if (_rCheckBounds==null) _rCheckBounds=new Rectangle();
			_rCheckBounds.width=_check.getIconWidth();
			_rCheckBounds.height=_check.getIconHeight();
			_rCheckBounds.x=_rCancelBounds.x - _rCheckBounds.width;
			_rCheckBounds.y=_rCancelBounds.y;
			dc.graphics.setColor(Color.white);
			dc.graphics.fill(_rCheckBounds);
			dc.graphics.drawImage(_check.getImage(),_rCheckBounds.x,_rCheckBounds.y,dc.imgObserver);
			dc.graphics.setColor(Color.black);
			dc.graphics.draw(_rCheckBounds);
		}
				
		// Draw Header and Footer if needed.
		String _Header=_gcm.getConceptMapRef().getHeaderText();
		String _Footer=_gcm.getConceptMapRef().getFooterText();
		Font f = GraphicalConceptMap._defaultHeaderFont;
		
		AlphaComposite transparency = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.5f);
		Composite OrigComposite=dc.graphics.getComposite();
		dc.graphics.setFont(f);
		FontRenderContext frc = dc.graphics.getFontRenderContext();
		dc.graphics.setComposite(transparency);
		double dTransX=rVisibleBnds.getX();
		double dTransY=rVisibleBnds.getY();
		TextLayout tl=null;
		Rectangle2D.Double r2D=new Rectangle2D.Double();
		Rectangle2D r2DTmp=null;
		if (_Header!=null && _Header.trim().length()>0){
			tl=new TextLayout(_Header,f,frc);
			// The box takes the logical highlight width plus 0.5, and the outline's vertical
			// extent padded by half a unit above and below.
			r2D.setFrame(tl.getLogicalHighlightShape(0,_Header.length()).getBounds2D());
			r2DTmp=tl.getOutline(null).getBounds2D();
			r2D.y=r2DTmp.getY()-0.5;
			r2D.height=r2DTmp.getHeight()+1;
			r2D.width+=0.5;
			dTransY=rVisibleBnds.getY() + r2D.height + 5;
			// Center....
			dTransX=rVisibleBnds.getCenterX() - r2D.getCenterX();
			// The origin is moved to the baseline start, so the layout and its box are drawn at
			// 0,0 and the move is undone right after.
			dc.graphics.translate(dTransX,dTransY);
			dc.graphics.setColor(Color.white);
			dc.graphics.fill(r2D);
			dc.graphics.setColor(Color.black);
			tl.draw(dc.graphics,0,0);
			dc.graphics.translate(-dTransX,-dTransY);
		}
		if (_Footer!=null && _Footer.trim().length()>0){
			tl=new TextLayout(_Footer,f,frc);
			r2D.setFrame(tl.getLogicalHighlightShape(0,_Footer.length()).getBounds2D());
			r2DTmp=tl.getOutline(null).getBounds2D();
			r2D.y=r2DTmp.getY()-0.5;
			r2D.height=r2DTmp.getHeight()+1;
			r2D.width+=0.5;
			dTransX=rVisibleBnds.getCenterX() - r2D.getCenterX();
			dTransY=rVisibleBnds.getY() + rVisibleBnds.getHeight() - tl.getDescent() - tl.getLeading() - 5;
			dc.graphics.translate(dTransX,dTransY);
			dc.graphics.setColor(Color.white);
			dc.graphics.fill(r2D);
			dc.graphics.setColor(Color.black);
			tl.draw(dc.graphics,0,0);
			dc.graphics.translate(-dTransX,-dTransY);
		}
		// The original composite is restored, so the half transparency does not carry over to
		// later drawing with this Graphics.
		dc.graphics.setComposite(OrigComposite);
	}

   /**
    * Merges tables that map selection names to Vectors of changed entities. For each key in
    * htFrom, a Vector missing from htInto is adopted by reference; otherwise only elements not yet
    * present are appended. If either table is null, htInto is returned unchanged. Example: merging
    * {a:[x,y]} into {a:[y]} gives {a:[y,x]}.
    */
   protected Hashtable mergeHashtablesOfVectors(Hashtable htFrom, Hashtable htInto)
   {
      if ((htFrom == null) || (htInto == null)) return htInto;
      for (Enumeration keys = htFrom.keys(); keys.hasMoreElements(); )
      {
         Object keyName = keys.nextElement();
         
         Vector vFrom = (Vector)htFrom.get(keyName);
         Vector vInto = (Vector)htInto.get(keyName);
         
         if (vFrom == null) continue;
         
         if (vInto == null)
         {
            htInto.put(keyName, vFrom);
            continue;
         }
         
         for (Enumeration en = vFrom.elements(); en.hasMoreElements(); )
         {
            Object obj = en.nextElement();
            
            if (vInto.contains(obj) == false)
               vInto.addElement(obj);
         }
      }
      
      return htInto;
   }

   /**
    * A null name means the default selection. An unknown name gets a new empty Vector, which is
    * stored, so merely looking a name up creates it.
    */
   protected Vector getSelectionVectorByName(String sName)
   {
      if (sName == null) sName = "__default.name__";
      
      Vector vSel = null;
      try
      {
         vSel = (Vector) _htGEsSelectedByName.get(sName);
      }
      catch (Exception e) { }
      
      if (vSel == null) {
         vSel = new Vector(3);
         _htGEsSelectedByName.put(sName, vSel);
      }
      
      return vSel;
   }

   public Hashtable selectVectorOfEntities(Vector vSelect)
   {
      return selectVectorOfEntities(vSelect, null);
   }

   /**
    * Elements that are not GraphicalEntitys are ignored. The per-entity results are merged, so the
    * returned table lists every change under both the old and the new selection names.
    */
   public Hashtable selectVectorOfEntities(Vector vSelect, String sName)
   {
      Hashtable htChanged = new Hashtable(1);
      
      Enumeration en = vSelect.elements();
      while (en.hasMoreElements())
      {
         Object obj_ = en.nextElement();
         if (obj_ instanceof GraphicalEntity)
         {
            GraphicalEntity ge = (GraphicalEntity)obj_;
            Hashtable htmp = selectGraphicalEntity(ge, sName);
            mergeHashtablesOfVectors(htmp, htChanged);
         }
      }
      
      return htChanged;
   }

   public Hashtable selectGraphicalEntity(GraphicalEntity ge_)
   {
      return selectGraphicalEntity(ge_, null);
   }

   /**
    * The entity is looked up in the id table by its id, so an object with a registered id selects
    * the registered instance, and one not in the table changes nothing. This method keeps an
    * entity under one name only: if it is selected under another name, it is moved, and both names
    * appear in the result with it. Already being selected under sName gives an empty result. Arrow
    * keys go to the scroll pane while the selection is empty or holds only the map.
    */
   public Hashtable selectGraphicalEntity(GraphicalEntity ge_, String sName)
   {
      // this ge must be in the list of graphical entitys
      Hashtable htChanged = new Hashtable(1);
      if (ge_ == null) return htChanged;
      
      GraphicalEntity ge = (GraphicalEntity)_htGraphicalEntitys.get(ge_.getId());
      if (ge == null) return htChanged;
      
      if (sName == null) sName = "__default.name__";
      Vector vSel = getSelectionVectorByName(sName);
      
      if (vSel.contains(ge) == false)
      {
         Vector vChanged = new Vector(1);
         vChanged.addElement(ge);
         
         String sOldName = DrawingContext.findSelectionName(_htGEsSelectedByName, ge);
         if (sOldName != null)
         {
            Vector vOld = (Vector) _htGEsSelectedByName.get(sOldName);
            vOld.remove(ge);
            htChanged.put(sOldName, vChanged);
         }
         
         vSel.addElement(ge);
         htChanged.put(sName, vChanged);
         
      }
      if (! htChanged.isEmpty()) repaintEntity(ge);
      setJScrollPaneArrowKeysEnabled(vSel.isEmpty() ||
                                       (vSel.size() == 1 && vSel.firstElement() instanceof GraphicalConceptMap));
      return htChanged;
   }

   /**
    * While a label is being edited, this selects all label text and returns null. Otherwise it
    * selects every node and connection, the map itself, and any entity registered as transient;
    * resource groups and links that are not transient are skipped. Entities already in the named
    * selection are skipped, so they do not appear in the result.
    */
   public Hashtable selectAllGraphicalEntities(String sName)
   {
      if (_txtEditHandler == null)
      {
         Vector vOld = getSelectionVectorByName(sName);
         
         
         Hashtable htChanged = new Hashtable(3);
         
         Enumeration en = _htGraphicalEntitys.elements();
         while (en.hasMoreElements())
         {
            GraphicalEntity ge = (GraphicalEntity)en.nextElement();
            
            boolean bTransient = _gcm.getConceptMapRef().containsTransientEntityRef(ge.getEntityRef().getId());
            if (bTransient == false && ((ge instanceof GraphicalNode) == false && (ge instanceof GraphicalConnection) == false && (ge instanceof GraphicalConceptMap) == false))
               continue;
            
            if (vOld.contains(ge)) continue;
            Hashtable htmp = selectGraphicalEntity(ge, sName);
            mergeHashtablesOfVectors(htmp, htChanged);
         }
         
         return htChanged;
      }
      else // text editor is opened, so select all text
      {
         _txtEditHandler.selectAll();
         repaintEntity(_txtEditHandler._ge);
         return null;
      }
   }

   /**
    * Works on a copy, so unselecting does not disturb the enumeration. Everything that is not a
    * concept is removed from the selection, under whatever name holds it, and then every concept
    * not already selected is added under sName.
    */
   public Hashtable selectAllConcepts(String sName)
   {
      Vector vOld = (Vector) getSelectionVectorByName(sName).clone();
      Hashtable htChanged = new Hashtable(3);
      
      Enumeration en = vOld.elements();
      while (en.hasMoreElements())
      {
         GraphicalEntity ge = (GraphicalEntity)en.nextElement();
         
         if ((ge instanceof GraphicalConcept) == false)
         {
            Hashtable htmp = unSelectGraphicalEntity(ge);
            mergeHashtablesOfVectors(htmp, htChanged);
         }
      }
      
      en = _htGraphicalEntitys.elements();
      while (en.hasMoreElements())
      {
         GraphicalEntity ge = (GraphicalEntity)en.nextElement();
         
         if (ge instanceof GraphicalConcept == false || vOld.contains(ge)) continue;
         Hashtable htmp = selectGraphicalEntity(ge, sName);
         mergeHashtablesOfVectors(htmp, htChanged);
      }
      
      return htChanged;
   }

   /**
    * Same pattern as selectAllConcepts, keeping only linking phrases.
    */
   public Hashtable selectAllLinkingPhrases(String sName)
   {
      Vector vOld = (Vector) getSelectionVectorByName(sName).clone();
      Hashtable htChanged = new Hashtable(3);
      
      Enumeration en = vOld.elements();
      while (en.hasMoreElements())
      {
         GraphicalEntity ge = (GraphicalEntity)en.nextElement();
         
         if ((ge instanceof GraphicalLinkingPhrase) == false)
         {
            Hashtable htmp = unSelectGraphicalEntity(ge);
            mergeHashtablesOfVectors(htmp, htChanged);
         }
      }
      
      en = _htGraphicalEntitys.elements();
      while (en.hasMoreElements())
      {
         GraphicalEntity ge = (GraphicalEntity)en.nextElement();
         
         if ((ge instanceof GraphicalLinkingPhrase) == false || vOld.contains(ge)) continue;
         Hashtable htmp = selectGraphicalEntity(ge, sName);
         mergeHashtablesOfVectors(htmp, htChanged);
      }
      
      return htChanged;
   }

   /**
    * Same pattern as selectAllConcepts, keeping only connections.
    */
   public Hashtable selectAllConnections(String sName)
   {
      Vector vOld = (Vector)getSelectionVectorByName(sName).clone();
      Hashtable htChanged = new Hashtable(3);
      
      Enumeration en = vOld.elements();
      while (en.hasMoreElements())
      {
         GraphicalEntity ge = (GraphicalEntity)en.nextElement();
         
         if ((ge instanceof GraphicalConnection) == false)
         {
            Hashtable htmp = unSelectGraphicalEntity(ge);
            mergeHashtablesOfVectors(htmp, htChanged);
         }
      }
      
      en = _htGraphicalEntitys.elements();
      while (en.hasMoreElements())
      {
         GraphicalEntity ge = (GraphicalEntity)en.nextElement();
         
         if ((ge instanceof GraphicalConnection) == false || vOld.contains(ge)) continue;
         Hashtable htmp = selectGraphicalEntity(ge, sName);
         mergeHashtablesOfVectors(htmp, htChanged);
      }
      
      return htChanged;
   }

   /**
    * ge is passed as given, not looked up in the id table, to find whichever selection holds it.
    * An entity that is not selected gives an empty result and no repaint.
    */
   public Hashtable unSelectGraphicalEntity(GraphicalEntity ge)
   {
      Hashtable htChanged = new Hashtable(1);
      String sName = DrawingContext.findSelectionName(_htGEsSelectedByName, ge);
      // An entity that is not selected leaves the result empty.
      if (sName == null) ;
      else
      {
         Vector v = (Vector) _htGEsSelectedByName.get(sName);
         v.removeElement(ge);
         Vector vTmp = new Vector(1);
         vTmp.addElement(ge);
         htChanged.put(sName, vTmp);
         setJScrollPaneArrowKeysEnabled(v.isEmpty() ||
                                          (v.size() == 1 && v.firstElement() instanceof GraphicalConceptMap));
      }
      
      if (! htChanged.isEmpty()) repaintEntity(ge);
      return htChanged;
   }

   public Hashtable unSelectAllGraphicalEntitys()
   {
      return unSelectAllGraphicalEntitys(null);
   }

   /**
    * Clears only the named selection, the default when the name is null, and returns its former
    * contents under that name. The entry is put even when the Vector is empty, so the result is
    * never empty and the component always repaints.
    */
   public Hashtable unSelectAllGraphicalEntitys(String sName)
   {
      Hashtable htChanged = new Hashtable(_htGEsSelectedByName.size());
      
      Vector vSels = getSelectionVectorByName(sName);
      
      Vector vChanged = (Vector)vSels.clone();
      vSels.removeAllElements();
      
      if (sName == null) sName = "__default.name__";
      htChanged.put(sName, vChanged);
      
      if (! htChanged.isEmpty()) repaint();
      return htChanged;
   }

   /**
    * Elements that are not GraphicalEntitys are ignored. Each entity is removed from whatever
    * selection holds it, and the results are merged.
    */
   public Hashtable unSelectVectorOfEntities(Vector vSelect)
   {
      Hashtable htChanged = new Hashtable(1);
      
      Enumeration en = vSelect.elements();
      while (en.hasMoreElements())
      {
         Object obj_ = en.nextElement();
         if (obj_ instanceof GraphicalEntity)
         {
            Hashtable htmp = unSelectGraphicalEntity((GraphicalEntity)obj_);
            mergeHashtablesOfVectors(htmp, htChanged);
         }
      }
      
      return htChanged;
   }

   public boolean isGraphicalEntitySelected(GraphicalEntity ge)
   {
      return isGraphicalEntitySelected(ge, null);
   }

   /**
    * Membership is tested with Vector.contains in the named selection only. Asking about an
    * unknown name creates it, empty.
    */
   public boolean isGraphicalEntitySelected(GraphicalEntity ge, String sName)
   {
      Vector v = getSelectionVectorByName(sName);
      return (v.contains(ge));
   }

   public Enumeration getSelectedGraphicalEntitys()
   {
      return getSelectedGraphicalEntitys(null);
   }

   /**
    * A live enumeration over the selection Vector, not a copy; changing the selection while
    * enumerating changes what is seen.
    */
   public Enumeration getSelectedGraphicalEntitys(String sName)
   {
      Vector v = getSelectionVectorByName(sName);
      return v.elements();
   }

   /**
    * True if any ancestor group node is locked; the node's own lock is not considered. Example: a
    * child of a locked parent inside an unlocked grandparent gives true.
    */
   protected boolean isParentHierarchyEditLocked(Node node)
   {
      if (node == null) return false;
      Node parent = node.getParentBigNodeRef();
      if (parent == null) return false;
      if (parent.getNodeLocked()) return true;
      if (isParentHierarchyEditLocked(parent)) return true;
      return false;
   }

   /**
    * Only nodes are considered. Locking always applies. Unlocking is refused for a node with a
    * locked ancestor, so a child cannot be unlocked inside a locked group. setNodeLocked returns
    * the nodes it changed, and their representations in the container of the last changed
    * graphical node are returned; nodes without one there are skipped. Null or empty input returns
    * null.
    */
   public Vector changeEntityEditLockTo(Vector vEntities, boolean locked)
   {
      if (vEntities == null || vEntities.isEmpty()) return null;
      
      Vector vChangedEntities = new Vector(vEntities.size());
      
      Vector vChangedNodes = new Vector(vEntities.size());
      Enumeration en = vEntities.elements();
      ObjectId contId = null;
      while (en.hasMoreElements())
      {
         Object obj = en.nextElement();
         if (obj instanceof GraphicalNode)
         {
            GraphicalNode gn = (GraphicalNode)obj;
            Node n = gn.getNodeRef();
            if (n.getNodeLocked() != locked && (locked == true || isParentHierarchyEditLocked(n) == false))
            {
               contId = gn.getGraphicalContainerId();
               vChangedNodes.addAll(gn.getNodeRef().setNodeLocked(locked));
            }
         }
      }
      
      Enumeration enode = vChangedNodes.elements();
      while (enode.hasMoreElements())
         try { vChangedEntities.add(((Node)enode.nextElement()).getGraphicalRepRef(contId)); }
         catch(ItemNotFoundXcp xcp) { }
      
      return vChangedEntities;
   }

   /**
    * Every element must be a GraphicalNode. The rectangle returned for the first node serves as
    * the accumulator and is enlarged in place by union.
    */
   public Rectangle2D.Float getUnionOfBounds2D(Vector ges)
   {
      if (ges == null || ges.isEmpty()) return null;
      
      Rectangle2D.Float bnds = ((GraphicalNode)ges.firstElement()).getBounds2D(dc);
      for (int i = 1; i < ges.size(); i++)
         Rectangle2D.Float.union(bnds, ((GraphicalNode)ges.elementAt(i)).getBounds2D(dc), bnds);
      
      return bnds;
   }

   /**
    * @param alignment 0 align left edges;
                        1 align longitudinal midpoints;
                        2 align right edges;
                        3 align top edges;
                        4 align latitudinal midpoints;
                        5 align bottom edges
    * @return a Hashtable of
    * (key, value)
    * ("moved_entities", Vector vEntitiesThatWereMoved),
    * ("new_pos_info", Vector which contains new info where the entity
    *                 was moved to (ExtPoint for center pos))
    */
   public Hashtable alignEntities(Vector<GraphicalEntity> vEntities, 
                                  int alignment, 
                                  boolean bAlignmentBasedOnPosition, 
                                  boolean bSpaceEvenly, 
                                  int iSpaceGap)
   {
      // Fewer than two entities, or fewer than two positional ones, leave nothing to align, so the
      // result is null.
      if (vEntities == null || vEntities.size() < 2) return null;
      
      // Alignments 0 to 2 line entities up in a column, with equal x positions, so even spacing
      // runs along y; alignments 3 to 5 line them up in a row and space them along x.
      boolean bVertical = alignment == 0 || alignment == 1 || alignment == 2;
      
      Vector<PositionalEntity> vPosEntitys = new Vector<PositionalEntity>(vEntities.size());
      for (int i = 0; i < vEntities.size(); i++)
      {
         GraphicalEntity ge = vEntities.elementAt(i);
         if (ge instanceof PositionalEntity)
            vPosEntitys.add((PositionalEntity)ge);
      }
      if (vPosEntitys.size() < 2) return null;
      
      Vector vPts = new Vector(vPosEntitys.size()-1);
      
      // With position-based alignment, entities are first sorted by their coordinates along the
      // spacing direction, so the topmost or leftmost becomes the reference.
      if (bAlignmentBasedOnPosition)
         vPosEntitys = GeneralUtils.sortEntitysByCoords(vPosEntitys, bVertical, 1, dc);
         
      // The first entity is the reference. It is removed from the list and never moves; the others
      // align to its bounds, and the returned moved_entities leaves it out.
      PositionalEntity gn = vPosEntitys.elementAt(0);
      vPosEntitys.removeElementAt(0);
      
      Rectangle bnds = ((GraphicalEntity)gn).getBounds(dc);
      
      Rectangle bnds2 = null;
      
      if (bSpaceEvenly)
      {
         // A negative gap means keeping the gap that now lies between the reference and the next
         // entity, at least 1. Example: vertical, with the reference ending at y 150 and the next
         // starting at 170, gives a gap of 20.
         if (iSpaceGap < 0)
         {
            bnds2 = ((GraphicalEntity)vPosEntitys.elementAt(0)).getBounds(dc);
            if (bVertical)
               iSpaceGap = bnds2.y - (bnds.y + bnds.height);
            else
               iSpaceGap = bnds2.x - (bnds.x + bnds.width);
            
            if (iSpaceGap <= 0) iSpaceGap = 1;
         }
      }
      else iSpaceGap = 0;
      
      Enumeration<PositionalEntity> en = vPosEntitys.elements();
      // Start position of the next entity along the spacing direction: just past the reference
      // plus the gap.
      int nextPt = bnds.x + bnds.width + iSpaceGap;
      if (bVertical) nextPt = bnds.y + bnds.height + iSpaceGap;
      while (en.hasMoreElements())
      {
         gn = en.nextElement();
         bnds2 = ((GraphicalEntity)gn).getBounds(dc);
         ExtPoint pt = new ExtPoint(gn.getX(), gn.getY());
         // Positions are not bounds corners, so ptDelta keeps the offset from the bounds corner to
         // the position and converts bounds-based targets back into positions.
         Point ptDelta = new Point(pt.x - bnds2.x, pt.y - bnds2.y);
         // pt is added before it is changed. The Vector holds the same object, so the changes
         // below become the returned new position.
         vPts.add(pt);
         
         switch (alignment)
         {
            case 0:
               pt.x = bnds.x + ptDelta.x;
               break;
            case 1:
               // Example for alignment 1: reference at x 100 with width 80, an entity 40 wide with
               // offset 20 gives pt.x = 100 + 20 + 20 = 140, centring it under the reference.
               pt.x = bnds.x + (bnds.width - bnds2.width)/2 + ptDelta.x;
               break;
            case 2:
               pt.x = bnds.x + bnds.width - bnds2.width + ptDelta.x;
               break;
            case 3:
               pt.y = bnds.y + ptDelta.y;
               break;
            case 4:
               pt.y = bnds.y + (bnds.height - bnds2.height)/2 + ptDelta.y;
               break;
            case 5:
               pt.y = bnds.y + bnds.height - bnds2.height + ptDelta.y;
               break;
         }
         
         // Even spacing places entities one after another. Example: vertically, with nextPt 180,
         // an entity 30 high and a gap of 10, the entity starts at 180 and nextPt becomes 220.
         if (bSpaceEvenly)
         {
            if (bVertical)
            {
               pt.y = nextPt + ptDelta.y;
               nextPt += iSpaceGap + bnds2.height;
            }
            else
            {
               pt.x = nextPt + ptDelta.x;
               nextPt += iSpaceGap + bnds2.width;
            }
         }
      }
      
      // Nothing moves here; callers pass the result to moveGraphicalEntitiesTo.
      Hashtable htMoved = new Hashtable(2);
      htMoved.put("moved_entities", vPosEntitys);
      htMoved.put("new_pos_info", vPts);
      return htMoved;
   }

   public Hashtable recomputeGroupNodeLocations(GraphicalNode geBigNode)
   {
      return recomputeGroupNodeLocations(geBigNode, true);
   }

   /**
    * Lays out a group node's children according to its group type. Type 1 stacks them in a column
    * under the parent, centred on it, with child_space between them. Type 2 places them in a row,
    * with child_space between them, centred under the parent and parent_space below it. Nested
    * groups are recomputed recursively and then everything moves in one call. The result is null
    * if the node has no children or no group type.
    */
   public Hashtable recomputeGroupNodeLocations(GraphicalNode geBigNode, boolean bRedrawEnabled)
   {
      Node node = geBigNode.getNodeRef();
      if (node.getNodeWithinBigNodeCount() <= 0) return null;
      if (node.getGroupType() == null ||
            node.getGroupType().intValue() == 0) return null;
      
      Vector vToMove = new Vector(node.getNodeWithinBigNodeCount());
      
      // Style keys are prefixed by node kind, so concepts and linking phrases read their own group
      // settings.
      String ssprefix = "nlk.base.graphicalconcept.";
      if (geBigNode instanceof GraphicalLinkingPhrase)
         ssprefix = "nlk.base.graphicallinkingphrase.";
      // Defaults used when the node's style sheet gives no value.
      int parentSpace = 5;
      int childSpace = 5;
      int alignment = 0;
      int layout = 1;
      
      Integer iTmp = null;
      if (null != (iTmp = (Integer) dc.get(ssprefix + "group.child_space", geBigNode.getStyleSheet())))
         childSpace = iTmp.intValue();
      if (null != (iTmp = (Integer) dc.get(ssprefix + "group.parent_space", geBigNode.getStyleSheet())))
         parentSpace = iTmp.intValue();
      if (null != (iTmp = (Integer) dc.get(ssprefix + "group.alignment", geBigNode.getStyleSheet())))
         alignment = iTmp.intValue();
      if (null != (iTmp = (Integer) dc.get(ssprefix + "group.layout", geBigNode.getStyleSheet())))
         layout = iTmp.intValue();
         
      Hashtable htMoveThese = null;
      // The parent goes first, so alignEntities uses it as the reference and does not move it.
      vToMove.add(geBigNode);
      Enumeration en = node.getNodeWithinBigNodeRefs();
      GraphicalNode gchild = null;
      Node child = null;
      while (en.hasMoreElements())
      {
         child = (Node)en.nextElement();
         // A child with no representation in the parent's container is skipped.
         try { gchild = (GraphicalNode)child.getGraphicalRepRef(geBigNode.getGraphicalContainerId()); }
         catch(ItemNotFoundXcp e) { continue; }
         vToMove.add(gchild);
      }
      if (vToMove.isEmpty()) return null;
      
      if (node.getGroupType().intValue() == 1)
      {
         int iSpaceGap = childSpace;
         int am = 1;
         htMoveThese = alignEntities(vToMove, am, false, true, iSpaceGap);
      }
      else if (node.getGroupType().intValue() == 2)
      {
         int iSpaceGap = childSpace;
         int am = 3;
         htMoveThese = alignEntities(vToMove, am, false, true, iSpaceGap);
         
         if (htMoveThese == null) return null;
         vToMove = (Vector)htMoveThese.get("moved_entities");
         Vector vNewCenters = (Vector)htMoveThese.get("new_pos_info");
         
         // compute the union
         Rectangle2D.Float rTmp = ((GraphicalNode)vToMove.firstElement()).getBounds2D(dc);
         ExtPoint pt = (ExtPoint)vNewCenters.firstElement();
         rTmp.x = (float)(pt.x - rTmp.width/2.0); rTmp.y = (float)(pt.y - rTmp.height/2.0);
         Rectangle rBnds = new Rectangle(rTmp.getBounds()); // make a copy because next call will destroy it
         for (int i = 1; i < vToMove.size(); i++)
         {
            if (null != (rTmp = ((GraphicalNode)vToMove.elementAt(i)).getBounds2D(dc)))
            {
               pt = (ExtPoint)vNewCenters.elementAt(i);
               rTmp.x = (float)(pt.x - rTmp.width/2.0); rTmp.y = (float)(pt.y - rTmp.height/2.0);
               Rectangle.union(rBnds, rTmp, rBnds);
            }
         }
         
         // if top left corner of the union < 0,
         // then move it to 0
         rTmp = geBigNode.getBounds2D(dc);
         ExtPoint ptOffset = new ExtPoint();
         // Example: a parent at x 100 and width 60, y 50 and height 30, with a row spanning x 200
         // to 380 at y 50, gives an offset of (100 - 60) - 200 = -160 and 50 + 30 + 5 - 50 = 35.
         // The row then spans 40 to 220, centred under the parent's centre at 130.
         ptOffset.x = (int)((rTmp.x - (rBnds.width - rTmp.width)/2.0) - rBnds.x);
         ptOffset.y = (int)(rTmp.y + rTmp.height + parentSpace - rBnds.y);
         rTmp = ((GraphicalNode)vToMove.firstElement()).getBounds2D(dc);
         pt = (ExtPoint)vNewCenters.firstElement();
         rTmp.x = (float)(pt.x - rTmp.width/2.0); rTmp.y = (float)(pt.y - rTmp.height/2.0);
         int x = (int)(rTmp.x + ptOffset.x - .5);
         // If the row would start left of 0, everything shifts right by that amount, and the
         // parent is added as a moved entity with the same shift, so it stays centred above the
         // row.
         if (x < 0)
         {
            ptOffset.x -= x;
            pt = new ExtPoint(geBigNode.getX() - x - ptOffset.x, geBigNode.getY() - ptOffset.y);
            vToMove.insertElementAt(geBigNode, 0);
            vNewCenters.insertElementAt(pt, 0);
         }
         for (int i = 0; i < vNewCenters.size(); i++)
         {
            pt = (ExtPoint)vNewCenters.elementAt(i);
            pt.x += ptOffset.x;
            pt.y += ptOffset.y;
         }
      }
      
      if (htMoveThese == null) return null;
      vToMove = (Vector)htMoveThese.get("moved_entities");
      Vector vNewCenters = (Vector)htMoveThese.get("new_pos_info");
      
      // Each moved child that is itself a group gets its own layout computed, and newly moved
      // entities are appended to the list.
      for (int i = 0; i < vToMove.size(); i++)
      {
         //TODO: make this much more efficient!!!
         GraphicalNode gn = (GraphicalNode)vToMove.elementAt(i);
         if (gn != geBigNode)
         {
            // now, run these recompute code for each of these vToMoves
            Hashtable ht = recomputeGroupNodeLocations(gn, bRedrawEnabled);
            if (ht != null)
            {
               Vector v2n = (Vector)htMoveThese.get("moved_entities");
               Vector v2c = (Vector)htMoveThese.get("new_pos_info");
               
               //now, get any new entities whose pos has changed
               // and add them to vToMove
               if (v2n != null && !v2n.isEmpty())
               {
                  for (int n = 0; n < v2n.size(); n++)
                  {
                     gn = (GraphicalNode)v2n.elementAt(n);
                     if (vToMove.contains(gn) == false)
                     {
                        vToMove.add(gn);
                        vNewCenters.add(v2c.elementAt(n));
                     }
                  }
               }
            }
         }
      }
      // now, move them to their new locations
      return moveGraphicalEntitiesTo(vToMove, vNewCenters, bRedrawEnabled);
   }

    /**
     * Move a set of graphical entities to the position specified for
     * them.  It is assumed that entities are in bijective mapping
     * with the position co-ordinates.  The entity and the new 
     * position should be present at the same index in their
     * respective vectors.
     * @param vEntitys
     * @param vExtPtVals - The ExtPoint and the control points are the
     * supported models for specifying the location of the moving objects,
     * other values will result in unpredictable behaviour.
     * @return the move information, or null if the vectors differ in size
     */
    public Hashtable moveGraphicalEntitiesTo (Vector vEntitys,
                                                    Vector vExtPtVals)
    {
    	// Redraws the last moved node, as the three-argument form does with bRedrawEnabled true.
    	return moveGraphicalEntitiesTo(vEntitys, vExtPtVals, true);
    }

    /**
     * Move a set of graphical entities to the position specified for
     * them.  It is assumed that entities are in bijective mapping
     * with the position co-ordinates.  The entity and the new 
     * position should be present at the same index in their
     * respective vectors.
     * @param vEntitys
     * @param vExtPtVals - The ExtPoint and the control points are the
     * supported models for specifying the location of the moving objects,
     * other values will result in unpredictable behaviour.
     * @param bRedrawEnabled - Whether the last moved node is redrawn.
     * @return the move information, or null if the vectors differ in size
     */
    public Hashtable moveGraphicalEntitiesTo (Vector vEntitys,
                                                    Vector vExtPtVals,
                                                    boolean bRedrawEnabled)
    {
        // Builds the result first, so a size mismatch returns null before anything moves.
        Hashtable htMoved = new Hashtable(2);
        //Entities that moved.
        Vector vMoved = new Vector(vEntitys.size());
        //Original locations of the entities moved.
        Vector vOrigLoc = new Vector(vEntitys.size());
        //The locations that have to be moved to.
        Vector vNewLoc = new Vector(vEntitys.size());
        htMoved.put("moved_entities", vMoved);
        htMoved.put("orig_pos_info", vOrigLoc);
        htMoved.put("new_pos_info", vNewLoc);
        boolean bValid = true;
        if(vEntitys.size() != vExtPtVals.size()) return null;
        //Union of the rectangles for the elements moved.
        Rectangle rRepaint = null, rBnds = null;
        Rectangle2D.Float rTmp = null;
        GraphicalNode gn = null, groupParent = null;
        PositionalEntity pe = null;
        ExtPoint ptOrig = null, ptNew = null, ptDelta = null;
        Rectangle r = null;
        //Set of all the connections that need repainting because of the move
        //operation.
        Vector vConnections = new Vector(), vSiblings = new Vector();
        // vEntitys and vExtPtVals grow inside this loop as group members are appended, so the loop
        // moves them too. The caller's Vectors are changed by this.
        for(int i = 0; i < vEntitys.size(); i++) {
            GraphicalEntity ge = (GraphicalEntity)vEntitys.elementAt(i);
            Object obj = vExtPtVals.elementAt(i);
            if (ge instanceof PositionalEntity && obj instanceof ExtPoint) {
                pe = (PositionalEntity)ge;
                ExtPoint pt = (ExtPoint)obj;
                vSiblings.removeAllElements();
                //Locked nodes are not moved.
                //Siblings that are in the same view need to move.
                if (ge instanceof GraphicalNode) {
                    gn = (GraphicalNode)ge;
                    // Locked nodes are skipped entirely and do not appear in the result.
                    if (gn.getNodeRef().getNodeLocked()) {
                        continue;
                    }
                    // Expanded descendants of the node's top group root move by the same delta,
                    // except entities that are already listed.
                    vSiblings = getAllDescendants(
                                    getParentGroupNode(gn), true);
                    //Remove the items that are already there to be moved.
                    vSiblings.removeAll(vEntitys);
                    //Track all the connection that need to be moved around.
                    Enumeration en =
                            gn.getNodeRef().getIncomingConnectionRefs();
                    while (en.hasMoreElements()) {
                        try{
                            GraphicalConnection gc =
                                    (GraphicalConnection)
                                        ((Connection)en.nextElement()).
                                                getGraphicalRepRef(
                                                        gn.getGraphicalContainerId());
                            // Connections at either end of a moved node are collected for
                            // redrawing, unless they are being moved themselves.
                            if(!vEntitys.contains(gc) && !vConnections.contains(gc)) {
                                vConnections.add(gc); 
                            }
                        }
                        catch (Exception xcp) {
                            System.out.println("Stacktrace from :CMapComponent::MoveEntitiesBy");
                            xcp.printStackTrace();
                        }
                    }
                    en = gn.getNodeRef().getOutgoingConnectionRefs();
                    while (en.hasMoreElements()) {
                        try{
                            GraphicalConnection gc =
                                    (GraphicalConnection)
                                        ((Connection)en.nextElement()).
                                                getGraphicalRepRef(
                                                        gn.getGraphicalContainerId());
                            if(!vEntitys.contains(gc) && !vConnections.contains(gc)) {
                                vConnections.add(gc); 
                            }
                        }
                        catch (Exception xcp) {
                            System.out.println("Stacktrace from :GraphicalNode::computeGraphicalData");
                            xcp.printStackTrace();
                        }
                    }
                }
                ptOrig = new ExtPoint(pe.getX(), pe.getY());
                // The move is a delta from the current position to the target. The position is
                // then read back, and that value is recorded and used to compute the delta for
                // siblings.
                ge.moveBy(dc, pt.x - ptOrig.x, pt.y - ptOrig.y);
                ptNew = new ExtPoint(pe.getX(), pe.getY());
                vMoved.addElement(ge);
                vOrigLoc.add(ptOrig);
                vNewLoc.add(ptNew);
                //Delta by which the siblings have to move as well.
                ptDelta = new ExtPoint(ptNew.x - ptOrig.x, ptNew.y - ptOrig.y);
                //Abort and undo the move operation if any entity is moved to
                //negative co-ordinate space.
                rBnds = ge.getBounds(dc);
                if(rBnds != null) {
                    if (rBnds.x < 0 || rBnds.y < 0) {
                        bValid = false;
                        break;
                    }
                }
                //Add all the siblings to the collection for transforms.
                for (int s = 0; s < vSiblings.size(); s++) {
                    GraphicalEntity geS = (GraphicalEntity)vSiblings.elementAt(s);
                    if (geS instanceof PositionalEntity) {
                        vEntitys.add(geS);
                        vExtPtVals.add(new ExtPoint(
                                            ((PositionalEntity)geS).getX() + ptDelta.x,
                                            ((PositionalEntity)geS).getY() + ptDelta.y));
                    }
                }
                //Accumulate the repaint region.
                rTmp = ge.getRepaintBounds(dc);
                if(rTmp != null) {
                    if(rRepaint == null) {
                        rRepaint = new Rectangle();
                        rRepaint.setFrame(rTmp);
                    }
                    else {
                        Rectangle2D.union(rRepaint, rTmp, rRepaint);
                    }
                }
            }
            // A Vector target replaces the connection's control points. The old points are copied
            // for the undo, the new ones are copied for the result, and the given ExtPoint objects
            // themselves become the control points.
            if (ge instanceof GraphicalConnection && obj instanceof Vector) {
                GraphicalConnection gcon = (GraphicalConnection)ge;
                Vector vOrig = new Vector(2);
                Enumeration en = gcon.getControlPointRefs();
                while (en.hasMoreElements()) {
                    ptOrig = (ExtPoint)en.nextElement();
                    vOrig.add(new ExtPoint(ptOrig));
                }
                Vector v = (Vector)obj;
                Vector vNew = new Vector(v.size());
                gcon.removeAllControlPoints();
                en = v.elements();
                while(en.hasMoreElements()) {
                    try{
                        ExtPoint pt = (ExtPoint)en.nextElement();
                        vNew.add(new ExtPoint(pt));
                        gcon.addControlPointRef(pt);
                    }
                    catch(Exception e) {
                    }
                }
                vMoved.add(gcon);
                vOrigLoc.add(vOrig);
                vNewLoc.add(vNew);
                vConnections.add(gcon);
            }
            // A resource group is positioned by its bounds corner and keeps its size.
            if(ge instanceof GraphicalResourceGroup && obj instanceof ExtPoint) {
                GraphicalResourceGroup grg = (GraphicalResourceGroup)ge;
                ExtPoint pt = (ExtPoint)obj;
                r = grg.getBounds(dc);
                ptOrig = new ExtPoint(r.x, r.y);
                r = new Rectangle(pt.x, pt.y, r.width, r.height);
                grg.setBounds(dc, r);
                vMoved.addElement(grg);
                vOrigLoc.add(ptOrig);
                vNewLoc.add(new ExtPoint(pt));
                rTmp = grg.getRepaintBounds(dc);
                if(rTmp != null) {
                    if(rRepaint == null) {
                        rRepaint = new Rectangle();
                        rRepaint.setFrame(rTmp);
                    }
                    else {
                        Rectangle2D.union(rRepaint, rTmp, rRepaint);
                    }
                }
            }
        }
        //Undo the move operation for this validation failure.
        if (bValid == false) {
            for(int i = 0; i < vMoved.size(); i++) {
                GraphicalEntity ge = (GraphicalEntity)vMoved.elementAt(i);
                Object objOrig = vOrigLoc.elementAt(i);
                Object objNew = vNewLoc.elementAt(i);
                if(ge instanceof PositionalEntity) {
                    ptOrig = (ExtPoint)objOrig;
                    ptNew = (ExtPoint)objNew;
                    ge.moveBy(dc, ptOrig.x - ptNew.x, ptOrig.y - ptNew.y);
                }
                else if(ge instanceof GraphicalConnection) {
                    Vector v = (Vector)objOrig;
                    GraphicalConnection gcon = (GraphicalConnection)ge;
                    gcon.removeAllControlPoints();
                    Enumeration en = v.elements();
                    Object obj = null;
                    while (en.hasMoreElements()) {
                        obj = en.nextElement();
                        try {
                            gcon.addControlPointRef((ExtPoint)obj);
                        }
                        catch (Exception e) {
                        }
                    }
                }
                else if (ge instanceof GraphicalResourceGroup) {
                    GraphicalResourceGroup grg = (GraphicalResourceGroup)ge;
                    ptOrig = (ExtPoint)objOrig;
                    r = grg.getBounds(dc);
                    r = new Rectangle(ptOrig.x, ptOrig.y, r.width, r.height);
                    grg.setBounds(dc, r);
                }
            }
            // After an undo the lists are emptied, so the result reports no movement.
            vMoved.removeAllElements();
            vOrigLoc.removeAllElements();
            vNewLoc.removeAllElements();
        }
        else {
            //Redraw the stuff that needs to move around
            Enumeration en = vConnections.elements();
            while (en.hasMoreElements()) {
                redrawEntity((GraphicalEntity)en.nextElement());
            }
            //Resize the layer if needed.
            resizeCanvasIfNeeded();
            if(gn != null && bRedrawEnabled) {
                //Redraw the last moved node if there were no problems.
                redrawEntity(gn);
            }
            //Repaint the entire canvas
            repaint();
            htMoved.put("is_transient_action", containsOnlyTransients(vMoved));
        }
        return htMoved;
    }

    /**
     * Move all the graphical entities by the specified delta.
     * @return the move information from moveGraphicalEntitiesBy.
     */
    public Hashtable moveAllGraphicalEntitysBy (int x, int y) {
        // Includes every registered entity, including the map and resource entries;
        // moveGraphicalEntitiesBy moves only nodes and registered generic or transient positional
        // entities.
        Enumeration en = _htGraphicalEntitys.elements();
        Vector vAll = new Vector(_htGraphicalEntitys.size());
        while (en.hasMoreElements()) {
            vAll.add(en.nextElement());
        }
        Hashtable htMoved = moveGraphicalEntitiesBy(vAll, x, y);
        return htMoved;
    }

    /**
     * Move all the selected graphical entities by the the delta passed.
     * @return the move information from moveGraphicalEntitiesBy.
     */
    public Hashtable moveSelectedGraphicalEntitysBy(int x, int y) {
        // A copy of the default selection is passed, so changes to the selection during the move
        // do not affect the list being moved.
        Hashtable htMoved = moveGraphicalEntitiesBy(
                            (Vector)_vSelectedGraphicalEntitys.clone(), x, y);
        return htMoved;
    }

    /**
     * Get all the descendants of the specified graphical node, of course there
     * should be an id registered for the container for all of this to work.
     * @param gn
     * @return
     */
    public Vector getAllDescendants(GraphicalNode gn) {
        return getAllDescendants(gn, false);
    }

    /**
     * This method will determine the top most parent of the specified graphical
     * node, or itself if there is no parent.
     * @param gn
     * @return
     */
    public GraphicalNode getParentGroupNode(GraphicalNode gn) {
        // Climbs while the parent has a non-zero group type. It stops below the first parent that
        // is a plain big node (type null or 0), or when a parent has no representation in this
        // node's container; in that case the last node reached is returned.
        Node node = gn.getNodeRef();
        Node parent = node.getParentBigNodeRef();
        //Recursive call till the top most parent is reached
        if (parent != null) {
            if (parent.getGroupType() != null && parent.getGroupType().intValue() != 0) {
                try{
                    GraphicalNode gp = (GraphicalNode)parent.getGraphicalRepRef(
                                                            gn.getGraphicalContainerId());
                    return (getParentGroupNode(gp));
                }
                catch (ItemNotFoundXcp e) {
                    e.printStackTrace();
                }
            }
        }
        return (gn);
    }

    /**
     * Get all the descendants of the specified graphical node, of course there
     * should be an id registered for the container for all of this to work.
     * @param gn
     * @param bOnlyExpanded - Pass in true to get only the expanded children.
     * @return
     */
    public Vector getAllDescendants(GraphicalNode gn, boolean bOnlyExpanded) {
        // Depth first: each child is followed by its own descendants. With bOnlyExpanded, a
        // collapsed node contributes nothing, and a collapsed descendant is included but not its
        // children. Children without a representation in this map are printed and skipped.
        Vector vDescendants = new Vector(5);
        Node n = gn.getNodeRef();
        if(!n.isBigNode()) return vDescendants;
        if(!gn.isExpanded() && bOnlyExpanded) return vDescendants;
        Enumeration en = n.getNodeWithinBigNodeRefs();
        while (en.hasMoreElements()) {
            try {
                GraphicalNode gnC = (GraphicalNode)((Node)en.nextElement()).
                                        getGraphicalRepRef(_gcm.getId());
                vDescendants.add(gnC);
                vDescendants.addAll(getAllDescendants(gnC, bOnlyExpanded));
            }
            catch (Exception xcp) {
                xcp.printStackTrace();
            }
        }
        return vDescendants;
    }

    /**
     * Collect the children of the moved entities that are not already moved
     * or to be moved, together with the connections affected by them.
     * @param vChildren - A sublist of the vector that moved.  This is all the
     * entities that the parents enumerate, when the parents are moved.
     * @param x - The delta x to move by
     * @param y - The delta y to move by
     * @param vMoved - Vector of all the children that need to be returned.
     * @param vConnections - Vector of all the connections that need to be moved
     * because of the movement of the children.
     * @param vEntitys - Vector of all entities that are to be moved.
     * @param bIsExpanded - Flag for if the parents that have triggered this call
     * are expanded.
     * @param rRepaint - The rectangle encompassing the final area that these
     * entities will move about.
     * @param contId - Id of the graphical container of the connections.
     */
    protected void moveChildEntitiesBy(Vector vChildren, int x, int y,
                                           Vector vMoved, Vector vConnections,
                                           Vector vEntitys, boolean bIsExpanded,
                                           Rectangle rRepaint, ObjectId contId)
    {
        // Nothing is moved here and x and y are not used. Entities are only collected: children of
        // expanded parents into vMoved, and, for collapsed parents, the connections of child nodes
        // into vConnections.
        Rectangle2D.Float rTmp = null;
        Enumeration en = vChildren.elements();
        while (en.hasMoreElements()) {
            try {
                GraphicalEntity ge2 = (GraphicalEntity)en.nextElement();
                if (!vMoved.contains(ge2) && !vEntitys.contains(ge2)) {
                    //Children of expanded parents move with them; otherwise
                    //only the connections of the child nodes are collected.
                    if (bIsExpanded) {
                        vMoved.addElement(ge2);
                        rTmp = ge2.getRepaintBounds(dc);
                        if(rTmp != null) {
                            if(rRepaint == null) {
                                rRepaint = new Rectangle();
                                rRepaint.setFrame(rTmp);
                            }
                            else {
                                Rectangle2D.union(rRepaint, rTmp, rRepaint);
                            }
                        }
                    }
                    else if(ge2 instanceof GraphicalNode) {
                        Enumeration enC = ((GraphicalNode)ge2).getNodeRef().
                                                    getIncomingConnectionRefs();
                        while (enC.hasMoreElements()) {
                            try{
                                GraphicalConnection gc =
                                        (GraphicalConnection)
                                            ((Connection)enC.nextElement()).
                                                    getGraphicalRepRef(contId);
                                if(!vConnections.contains(gc)) {
                                    vConnections.add(gc); 
                                }
                            }
                            catch (Exception xcp) {
                                System.out.println("Stacktrace from :CMapComponent::MoveEntitiesBy");
                                xcp.printStackTrace();
                            }
                        }
                        enC = ((GraphicalNode)ge2).getNodeRef().
                                        getOutgoingConnectionRefs();
                        while (enC.hasMoreElements()) {
                            try{
                                GraphicalConnection gc =
                                        (GraphicalConnection)
                                            ((Connection)enC.nextElement()).
                                                    getGraphicalRepRef(contId);
                                if(!vConnections.contains(gc)) {
                                    vConnections.add(gc); 
                                }
                            }
                            catch (Exception xcp) {
                                System.out.println("Stacktrace from :GraphicalNode::computeGraphicalData");
                                xcp.printStackTrace();
                            }
                        }
                    }
                }
            }
            catch (Exception xcp) {
                System.out.println("Stacktrace from :GraphicalNode::moveGraphicalEntitiesBy");
                xcp.printStackTrace();
            }
        }
    }

  protected CMapViewerMod _viewerMod = null;

  /**
   * Moves the given entities by (x, y) in steps. It collects the nodes to move, with group members
   * and descendants, records original positions and affected connections, clamps the delta at the
   * top and left edges, moves nodes and then other positional entities, redraws parent big nodes,
   * and finally moves connections whose two ends both moved and recomputes the rest. The result
   * lists moved entities with their original and new positions.
   */
  public Hashtable moveGraphicalEntitiesBy(Vector vEntitys, int x, int y) {

    Hashtable htMoved = new Hashtable(2);
    Vector vMoved = new Vector(vEntitys == null ? 0 : vEntitys.size());
    Vector vGeneric = new Vector(5);
    Vector vOrigLoc = new Vector(vEntitys == null ? 0 : vEntitys.size());
    Vector vNewLoc = new Vector(vEntitys == null ? 0 : vEntitys.size());
    Vector vConnections = new Vector(11);
    htMoved.put("moved_entities", vMoved);
    htMoved.put("orig_pos_info", vOrigLoc);
    htMoved.put("new_pos_info", vNewLoc);

    // A null list gives an empty result without repainting.
    if (vEntitys == null)
      return htMoved;

    Rectangle rRepaint = null;
    Rectangle2D.Float rTmp = null;
    // 1. pronalazim sve koncepte koji se pomeraju i
    //    njihove potomke
    for (int i = 0; i < vEntitys.size(); i++) {
      GraphicalEntity ge = (GraphicalEntity) vEntitys.elementAt(i);
      if (ge instanceof GraphicalNode) {
        GraphicalNode gn = (GraphicalNode) ge;
        Node n = gn.getNodeRef();
        // Locked nodes are skipped.
        if (n.getNodeLocked())
          continue;

        // The root big node's current area is added to the repaint region, so its old drawing is
        // cleared.
        GraphicalNode topBigNode = GraphicalNode.getRootBigNode(gn);
        if (topBigNode != null) {
          rTmp = topBigNode.getRepaintBounds(dc);
          if (rTmp != null) {
            if (rRepaint == null) {
              rRepaint = new Rectangle();
              rRepaint.setFrame(rTmp);
            }
            else {
              Rectangle2D.union(rRepaint, rTmp, rRepaint);
            }
          }
        }

        // For a node in a group layout, the whole group, its root and all descendants, moves, plus
        // the node itself. Members that are also in vEntitys are left to their own iteration, so
        // none is added twice.
        topBigNode = GraphicalNode.getRootGroupNode(gn);
        if (topBigNode != null) {
          Vector vChildren = getAllDescendants(topBigNode);
          vChildren.add(topBigNode); // dodaj i sefa
          moveChildEntitiesBy(vChildren, x, y, vMoved, vConnections,
                              vEntitys,
                              true, rRepaint, gn.getGraphicalContainerId());
          vMoved.add(ge);
          rTmp = ge.getRepaintBounds(dc);
          if (rTmp != null) {
            if (rRepaint == null) {
              rRepaint = new Rectangle();
              rRepaint.setFrame(rTmp);
            }
            else {
              Rectangle2D.union(rRepaint, rTmp, rRepaint);
            }
          }
          continue;
        }
        else if (!n.isBigNode()) {
          vMoved.add(ge);
          rTmp = ge.getRepaintBounds(dc);
          if (rTmp != null) {
            if (rRepaint == null) {
              rRepaint = new Rectangle();
              rRepaint.setFrame(rTmp);
            }
            else {
              Rectangle2D.union(rRepaint, rTmp, rRepaint);
            }
          }
          continue;
        }
        else {
          // sefa dodaj samo ako je zatvoren
          if (!gn.isExpanded()) {
            vMoved.add(ge);
            rTmp = ge.getRepaintBounds(dc);
            if (rTmp != null) {
              if (rRepaint == null) {
                rRepaint = new Rectangle();
                rRepaint.setFrame(rTmp);
              }
              else {
                Rectangle2D.union(rRepaint, rTmp, rRepaint);
              }
            }
          }

          Vector vChildren = getAllDescendants(gn);
          moveChildEntitiesBy(vChildren, x, y, vMoved, vConnections,
                              vEntitys,
                              gn.isExpanded(), rRepaint,
                              gn.getGraphicalContainerId());
          continue;
        }
      }
      else if (ge instanceof PositionalEntity) {
        boolean bFound = false;
        bFound = _gcm.getConceptMapRef().containsGenericEntityRef(
            ge.getEntityRef().getId());
        bFound |= _gcm.getConceptMapRef().containsTransientEntityRef(
            ge.getEntityRef().getId());
        if (bFound) {
          vGeneric.addElement(ge);
          rTmp = ge.getRepaintBounds(dc);
          if (rTmp != null) {
            if (rRepaint == null) {
              rRepaint = new Rectangle();
              rRepaint.setFrame(rTmp);
            }
            else {
              Rectangle2D.union(rRepaint, rTmp, rRepaint);
            }
          }
        }
      }
    }
    // 2. zapamti pocetne pozicije entiteta koji se pomeraju
    GraphicalConnection gc = null;
    Rectangle rBnds = null;
    Rectangle rTmp2 = null;
    // At this point vMoved holds only graphical nodes, so original positions are recorded in the
    // same order as the nodes.
    for (int i = 0; i < vMoved.size(); i++) {
      GraphicalNode gn = (GraphicalNode) vMoved.elementAt(i);
      ExtPoint pt = new ExtPoint(gn.getX(), gn.getY());
      vOrigLoc.add(pt);
      rTmp2 = gn.getBounds(dc);
      if (rBnds == null) {
        rBnds = new Rectangle(rTmp2);
      }
      else {
        Rectangle2D.union(rBnds, rTmp2, rBnds);
      }
      // 3. pronalazim sve konekcije koje će se promeniti
      Enumeration en = gn.getNodeRef().getIncomingConnectionRefs();
      while (en.hasMoreElements()) {
        try {
          gc = (GraphicalConnection)
              ( (Connection) en.nextElement()).getGraphicalRepRef(gn.
              getGraphicalContainerId());
          if (!vConnections.contains(gc))
            vConnections.add(gc);
        }
        catch (Exception xcp) {
          System.out.println("Stacktrace from :CMapComponent::MoveEntitiesBy");
          xcp.printStackTrace();
        }
      }
      en = gn.getNodeRef().getOutgoingConnectionRefs();
      while (en.hasMoreElements()) {
        try {
          gc = (GraphicalConnection)
              ( (Connection) en.nextElement()).getGraphicalRepRef(gn.
              getGraphicalContainerId());
          if (!vConnections.contains(gc))
            vConnections.add(gc);
        }
        catch (Exception xcp) {
          System.out.println(
              "Stacktrace from :GraphicalNode::computeGraphicalData");
          xcp.printStackTrace();
        }
      }
    }

    // Connections are included in rBnds, so the clamp below also keeps their control points from
    // crossing the edges.
    Enumeration en = vConnections.elements();
    while (en.hasMoreElements()) {
      gc = (GraphicalConnection) en.nextElement();
      gc.getFirstGraphicalNodeRef();
      gc.getSecondGraphicalNodeRef();
      rTmp2 = gc.getBounds(dc);
      if (rTmp2!=null) {
        if (rBnds == null) {
          rBnds = new Rectangle(rTmp2);
        }
        else {
          Rectangle2D.union(rBnds, rTmp2, rBnds);
        }
      }
    }

    for (int i = 0; i < vGeneric.size(); i++) {
      GraphicalEntity ge = (GraphicalEntity) vGeneric.elementAt(i);
      rTmp2 = ge.getBounds(dc);
      ExtPoint pt = new ExtPoint(( (PositionalEntity) ge).getX(),
                                 ( (PositionalEntity) ge).getY());
      vOrigLoc.add(pt);
      if (rBnds == null) {
        rBnds = new Rectangle(rTmp2);
      }
      else {
        Rectangle2D.union(rBnds, rTmp2, rBnds);
      }
    }

    // 4. ne dozvoli pomeranje preko leve i gornje ivice
    if (rBnds != null) {
      if (rBnds.x + x <= 0 && x < 0)
        x = -rBnds.x;
      if (rBnds.y + y <= 0 && y < 0)
        y = -rBnds.y;
      if (rRepaint == null) {
        rRepaint = new Rectangle();
        rRepaint.setFrame(rBnds);
      }
      else {
        Rectangle2D.union(rRepaint, rBnds, rRepaint);
      }
    }

    // 5. pomerim sve entitete
    for (int i = 0; i < vMoved.size(); i++) {
      GraphicalNode gn = (GraphicalNode) vMoved.elementAt(i);
      gn.moveBy(dc, x, y);
      ExtPoint pt = new ExtPoint(gn.getX(), gn.getY());
      vNewLoc.add(pt);
      rTmp = gn.getRepaintBounds(dc);
      if (rTmp != null) {
        if (rRepaint == null) {
          rRepaint = new Rectangle();
          rRepaint.setFrame(rTmp);
        }
        else {
          Rectangle2D.union(rRepaint, rTmp, rRepaint);
        }
      }
    }

    // Generic entities are moved after the nodes and appended in the same order as their
    // originals.
    for (int i = 0; i < vGeneric.size(); i++) {
      GraphicalEntity ge = (GraphicalEntity) vGeneric.elementAt(i);
      vMoved.add(ge);
      ge.moveBy(dc, x, y);
      ExtPoint pt = new ExtPoint(( (PositionalEntity) ge).getX(),
                                 ( (PositionalEntity) ge).getY());
      vNewLoc.add(pt);
      rTmp = ge.getRepaintBounds(dc);
      if (rTmp != null) {
        if (rRepaint == null) {
          rRepaint = new Rectangle();
          rRepaint.setFrame(rTmp);
        }
        else {
          Rectangle2D.union(rRepaint, rTmp, rRepaint);
        }
      }
    }

    // 5.5. ponovo iscrtaj roditeljske velike cvorove pomerenih cvorova
    Vector vNotRecomputed = (Vector) vMoved.clone();
    Vector vRecomputed = new Vector(5);
    for (int i = 0; i < vMoved.size(); i++) {
      GraphicalEntity ge2 = (GraphicalEntity) vMoved.elementAt(i);
      if (ge2 instanceof GraphicalNode) {
        Node parent = ( (GraphicalNode) ge2).getNodeRef().getParentBigNodeRef();
        if (parent != null) {
          vNotRecomputed.remove(ge2);
          if (!vRecomputed.contains(parent)) {
            vRecomputed.add(parent);
            try {
              GraphicalNode gn = (GraphicalNode) parent.getGraphicalRepRef(
                  _gcm.getId());
              redrawEntity(gn);
            }
            catch (Exception xcp) {
              xcp.printStackTrace();
            }
          }
        }
      }
    }

    en = vConnections.elements();
    while (en.hasMoreElements()) {
      gc = (GraphicalConnection)en.nextElement();
      GraphicalNode gn1 = gc.getFirstGraphicalNodeRef();
      GraphicalNode gn2 = gc.getSecondGraphicalNodeRef();
      // 6.a ako su oba njegova kraja pomerena
      // i ova veza nije pomerena, sada je pomeramo
      if (vMoved.contains(gn1) && vMoved.contains(gn2)
          && !vMoved.contains(gc)) {
        Enumeration encpts = gc.getControlPointRefs();
        Vector v = new Vector();
        ExtPoint ctpt = null;
        while (encpts.hasMoreElements()) {
          ctpt = (ExtPoint) encpts.nextElement();
          v.add(new ExtPoint(ctpt));
        }
        gc.moveBy(dc, x, y);

        encpts = gc.getControlPointRefs();
        Vector vN = new Vector();
        while (encpts.hasMoreElements()) {
          ctpt = (ExtPoint) encpts.nextElement();
          vN.add(new ExtPoint(ctpt));
        }

        vMoved.add(gc);
        vOrigLoc.add(v);
        vNewLoc.add(vN);

      } // 6.b inace samo preracunaj izgled veze
      else {
        gc.computeGraphicalData(dc);
      }
      rTmp = gc.getRepaintBounds(dc);
      if (rTmp != null) {
        if (rRepaint == null) {
          rRepaint = new Rectangle();
          rRepaint.setFrame(rTmp);
        }
        else {
          if (rTmp != null)
            Rectangle2D.union(rRepaint, rTmp, rRepaint);
        }
      }
    }

    // The help text area is included in the repaint, because its position depends on the single
    // concept.
    resizeCanvasIfNeeded();
    if (_helpRedrawRect != null) {
      if (rRepaint == null) {
        rRepaint = new Rectangle();
        rRepaint.setFrame(_helpRedrawRect);
      }
      else {
        Rectangle2D.union(rRepaint, _helpRedrawRect, rRepaint);
      }
    }
    if (rRepaint != null) {
      rRepaint = MapToComponent(rRepaint);
      this.repaint(rRepaint);
    }
    else
      this.repaint();

    // kaze da li su pomereni samo privremeni entiteti
    boolean isTransientAction = containsOnlyTransients(vMoved);
    htMoved.put("is_transient_action", isTransientAction);
    return htMoved;
  }
  /**
   * Utvrdjuje da li su svi entiteti u vGEs privremeni.
   * @param vGEs Vector
   * @return boolean
   */
  public boolean containsOnlyTransients(Vector vGEs) {
    // Empty or null counts as transient. A resource group counts when looking it up among its
    // node's transient groups succeeds, and a link counts when its group does. Otherwise the
    // entity must be a transient entity of the map. An entity whose check throws is printed and
    // skipped.
    if (vGEs == null || vGEs.isEmpty())
      return true;
    GraphicalEntity ge = null;
    Enumeration en = vGEs.elements();
    while (en.hasMoreElements()) {
      try {
        ge = (GraphicalEntity) en.nextElement();
        if (ge instanceof GraphicalResourceGroup) {
          try {
            Node n = ( (GraphicalResourceGroup) ge).getGraphicalNodeRef().
                getNodeRef();
            n.getTransientResourceGroupRef(ge.getEntityRef().getId());
            continue;
          }
          catch (Exception e) {
          }
        }
        else
        if (ge instanceof GraphicalResourceLink) {
          try {
            GraphicalResourceGroup grg = ( (GraphicalResourceLink) ge).
                getGraphicalResourceGroupRef();
            Node n = grg.getGraphicalNodeRef().getNodeRef();
            n.getTransientResourceGroupRef(grg.getEntityRef().getId());
            continue;
          }
          catch (Exception e) {
          }
        }

        if (_gcm.getConceptMapRef().containsTransientEntityRef(ge.
            getEntityRef().getId()))
          continue;
        return false;
      }
      catch (Exception xcp) {
        xcp.printStackTrace();
      }
    }
    return true;
  }
  Point ptTrans = new Point(0, 0);
  private static final boolean bDoShrink = false;

  public Point getPtTrans() {
    return ptTrans;
  }
  /**
   * Sets the canvas to the union of the edit bounds and the background image plus margins, which
   * may shrink it. It is skipped for a locked canvas or one already within 500 in both directions.
   * Example: content at (30, 40) sized 300x200 gives width 300 + 20 + 30 + 20 = 370 and height 200
   * + 20 + 40 + 20 = 280.
   */
  public void shrinkCanvasToFit() {
    if (_gcm.isCanvasSizeLocked())
      return;
    if (_gcm.getCanvasWidth() <= 500 && _gcm.getCanvasHeight() <= 500)
      return;
    Rectangle2D rAll = _gcm.getEditBounds2D(dc);
    Rectangle2D.Double rBI = _gcm.getBackgroundImageBounds2D(dc);
    Rectangle r = null;
    if (rAll != null) {
      r = new Rectangle();
      r.setFrame(rAll);
    }
    if (rBI != null) {
      if (r == null) {
        r = new Rectangle();
        r.setFrame(rBI);
      }
      else {
        Rectangle2D.union(r, rBI, r);
      }
    }

    if (r == null)
      return;
    // Content size plus a margin of 20, then the offset from the origin plus another 20, so the
    // canvas reaches 20 past the content's far edge.
    r.width+=20;
    r.height+=20;
    r.width+=r.x+20;
    r.height+=r.y+20;

    try {
      _gcm.setCanvasWidth( (int) r.width);
      _gcm.setCanvasHeight( (int) r.height);
    }
    catch (Exception xcp) {
      xcp.printStackTrace();
    }
    setPreferredSize(new Dimension( (int) r.width, (int) r.height));
    // ponovo postavi asocirani panel da skroluje ako treba
    this.revalidate();
  }

  /**
   * Grows the canvas to cover both the component's current size in map units and every entity's
   * edit bounds; it never shrinks. A locked canvas keeps its stored size, but the component still
   * grows. Example: at scale 1, an 800x600 canvas in a 1000x700 component becomes 1000x700.
   * Returns true when the component size was reset.
   */
  public boolean resizeCanvasIfNeeded() {
    Rectangle2D.Double rAll = new Rectangle2D.Double();
    rAll.setFrame(_gcm.getEditBounds2D(dc));
    int cWidth = _gcm.getCanvasWidth();
    int cHeight = _gcm.getCanvasHeight();

    boolean bSizeChange = false;
    Dimension d = getSize();
    Point p = ComponentToMap(d.width, d.height);
    if (p.x < cWidth) {
      p.x = cWidth;
      bSizeChange = true;
    }
    if (p.y < cHeight) {
      p.y = cHeight;
      bSizeChange = true;
    }
    if (rAll == null)
      rAll = new Rectangle2D.Double(0,0,cWidth,cHeight);
    if (rAll.x + rAll.width < p.x) {
      rAll.width = p.x - rAll.x;
    }
    if (rAll.y + rAll.height < p.y) {
      rAll.height = p.y - rAll.y;
    }
    if (rAll.x + rAll.width > cWidth) {
      try {
        cWidth = (int) (rAll.x + rAll.width);
        if (!_gcm.isCanvasSizeLocked())
          _gcm.setCanvasWidth(cWidth);
        bSizeChange = true;
      }
      catch (Exception xcp) {
        xcp.printStackTrace();
      }
    }
    if (rAll.y + rAll.height > cHeight) {
      try {
        cHeight = (int) (rAll.y + rAll.height);
        if (!_gcm.isCanvasSizeLocked())
          _gcm.setCanvasHeight(cHeight);
        bSizeChange = true;
      }
      catch (Exception xcp) {
        xcp.printStackTrace();
      }
    }
    // The new size is scaled back to component pixels before it is applied, and the scroll pane is
    // revalidated so its scroll bars follow.
    if (bSizeChange) {
      // promeni velicinu momentalne komponente
      p = MapToComponent(cWidth, cHeight);
      setPreferredSize(new Dimension(p.x, p.y));
      setSize(p.x, p.y);
      // ponovo postavi asocirani panel da skroluje ako treba
      if (_scrollpane!=null)
        _scrollpane.revalidate();
      else
        revalidate();
    }
    return bSizeChange;
  }

  /**
   * Pomera kontrolnu tačku grafičkog čvora ili konekcije na zadatu poziciju.
   * @param ge GraphicalEntity
   * @param iCtrlPt int indeks kontrolne tačke.
   * @param x int X koordinata.
   * @param y int Y koordinata.
   * @return Point Vraća originalnu vrednost tačke.
   */
  public Point moveGraphicalEntityCtrlPtTo(GraphicalEntity ge, int iCtrlPt,
                                           int x, int y) {
    // The (-9999, -9999) point is returned when the node is locked, the point is the node's
    // centre, or the node has no inner rectangle.
    ExtPoint pt = new ExtPoint( -9999, -9999);
    if (ge instanceof GraphicalNode) {
      GraphicalNode gn = (GraphicalNode) ge;
      if (gn.getNodeRef().getNodeLocked())
        return pt;
      Point ctrlPt = gn.getResizePoint(dc, iCtrlPt);
      Point centerPt = new Point(gn.getX(), gn.getY());
      // A control point at the centre means no resize point exists for that index.
      if (ctrlPt.x == centerPt.x && ctrlPt.y == centerPt.y)
        return pt;

      Rectangle2D.Float r = ( (GraphicalNode) ge).getInnerRect();
      if (r == null)
        return pt;
      Rectangle2D.Float rTmp = new Rectangle2D.Float(r.x, r.y, r.width, r.height);
      // Only control point 4 resizes. The inner rectangle grows by twice the drag on each axis
      // because the node stays centred. Example: an inner size of 100x40, dragged 10 right and 5
      // down, becomes 120x50.
      switch (iCtrlPt) {
        case 4:
          rTmp.height += 2 * (y - ctrlPt.y);
          rTmp.width += 2 * (x - ctrlPt.x);
          break;
        default:
      }
      try {
        boolean bChange = false;
        StyleSheet nss = gn.getStyleSheet();
        boolean bNewStyleSheet = false;
        CMapEntityStylesModifiedEvt mesEvt = null;

        // A new style sheet is attached only if something actually changed.
        if (nss == null) {
          nss = new StyleSheet();
          bNewStyleSheet = true;
        }
        if (rTmp.width > 0 && r.width != rTmp.width) {
          Float maxWidth = (Float)nss.get((gn instanceof GraphicalConcept)?
                        "nlk.base.graphicalconcept.text.max.width":
                        "nlk.base.graphicallinkingphrase.text.max.width");
          // When a non-negative maximum text width style exists, it follows the new width, and a
          // styles-modified event carrying the same value is posted to the viewer module.
          if (maxWidth!=null && maxWidth.intValue()>-1) {
            // implementacija Resize Event-a
            nss.put((gn instanceof GraphicalConcept) ? "nlk.base.graphicalconcept.text.max.width" :
                                                    "nlk.base.graphicallinkingphrase.text.max.width",
                                                    (float) (int) (rTmp.width + 0.5));
            mesEvt = new CMapEntityStylesModifiedEvt(_viewerMod);
            mesEvt._ignoreAction = true;
            mesEvt._cmapComp = this;
            mesEvt._ge = ge;
            mesEvt._bModifyDefault = false;
            mesEvt._styles = new StyleSheet();
            mesEvt._styles.put((gn instanceof GraphicalConcept) ? "nlk.base.graphicalconcept.text.max.width" :
                                                    "nlk.base.graphicallinkingphrase.text.max.width",
                                                    (float) (int) (rTmp.width + 0.5));
          }

          nss.put( ( (gn instanceof GraphicalConcept) ?
                    "nlk.base.graphicalconcept.width" :
                    "nlk.base.graphicallinkingphrase.width"),
                  (int) (rTmp.width + 0.5));
          bChange = true;
        }
        if (rTmp.height > 0 && r.height != rTmp.height) {
          nss.put( ( (gn instanceof GraphicalConcept) ?
                    "nlk.base.graphicalconcept.height" :
                    "nlk.base.graphicallinkingphrase.height"),
                  (int) (rTmp.height + 0.5));
          bChange = true;
        }
        pt = new ExtPoint(ctrlPt);
        if (bChange) {
          if (bNewStyleSheet)
            gn.setStyleSheet(nss);
          redrawEntity(gn);
          this.resizeCanvasIfNeeded();
          // implementacija Resize Event-a
          if (_viewerMod != null && mesEvt != null) {
            _viewerMod.postModuleEvent(mesEvt);
          }
        }
      }
      catch (Exception xcp) {
        xcp.printStackTrace();
      }
    }
    else if (ge instanceof GraphicalConnection)
      return moveGraphicalConnectionCtrlPtTo( (GraphicalConnection) ge, iCtrlPt,
                                             x, y);
    return pt;
  }

  /**
   * Pomera kontrolnu tačku grafičke konekcije na zadatu poziciju. Prva
   * kontrolna tačka ima indeks 1; za indeks 0 tačka se ne pomera.
   * Negativna koordinata se ne menja.
   * @param gcn GraphicalConnection
   * @param ctrlPt int
   * @param x int
   * @param y int
   * @return Point Vraća originalnu vrednost tačke.
   */
  public Point moveGraphicalConnectionCtrlPtTo(GraphicalConnection gcn,
                                               int ctrlPt,
                                               int x, int y) {
    // Points are counted from 1. An index past the last leaves k short, so nothing moves and the
    // sentinel is returned. The stored ExtPoint is changed in place, and the connection is redrawn
    // either way.
    ExtPoint cp = null;
    ExtPoint pt = new ExtPoint( -9999, -9999);
    if (ctrlPt != 0) {
      Enumeration en = gcn.getControlPointRefs();
      int k = 0;
      while (en.hasMoreElements()) {
        k++;
        cp = (ExtPoint) en.nextElement();
        if (k == ctrlPt)
          break;
      }
      if (k == ctrlPt) {
        pt.x = cp.x;
        pt.y = cp.y;
        if (x >= 0)
          cp.x = x;
        if (y >= 0)
          cp.y = y;
      }
    }
    redrawEntity(gcn);
    this.resizeCanvasIfNeeded();
    return pt;
  }

	/**
	 * Popup listing a resource group's links, or null; managed by showResourceGroupLinksPopup and
	 * hideResourceGroupLinksPopup.
	 */
	public ScrollingPopupMenu _ResLinkPopup = null;
	/**
	 * Control point index set by setHighlightCtrlPoint, -1 for none.
	 */
	int _highlightgeCtrlPt = -1;

  /** A flag that tells me whether an edit (such as a drag or lasso selection) is in progress or not */
	protected boolean _bEditInProgress = false;

	/**
	 * Adds a control point to the indexed entity.
	 * @param gcn the graphical connection to add to
	 * @param ctrlPt the index for this control point
	 * @param x ctrlPt
	 * @param y ctrlPt
	 */
	public void addGraphicalConnectionCtrlPtTo(GraphicalConnection gcn, int ctrlPt, int x, int y) {
		// Rebuilds the control point list with pt inserted as point number ctrlPt, counting from
		// 1. Example: points A, B, C with ctrlPt 2 give A, pt, B, C. ctrlPt 1 puts pt first, and
		// an index of 0 or past the end appends it.
		final ExtPoint pt = new ExtPoint(x, y);
		
		ExtPoint cp = null;
		Enumeration en = gcn.getControlPointRefs();
		Vector vTmp = new Vector(5);
		while (en.hasMoreElements()) {
			vTmp.add(en.nextElement());
		}
		// The old points are copied first, because the list is cleared and refilled in the new
		// order.
		gcn.removeAllControlPoints();
		int k = 0;
		en = vTmp.elements();
		if (en.hasMoreElements()) {
			do {
				if (++k == ctrlPt) {
					break;
				}
				
				cp = (ExtPoint) en.nextElement();
				try {
					gcn.addControlPointRef(cp);
				} catch (Exception xcp) {
					xcp.printStackTrace();
				}
			} while (en.hasMoreElements());
		}

		try {
			gcn.addControlPointRef(pt);
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
    	
    	// Points not reached before the break follow pt, keeping their order.
    	while (en.hasMoreElements()) {
			try {
				gcn.addControlPointRef((ExtPoint) en.nextElement());
			} catch (Exception xcp) {
				xcp.printStackTrace();
			}
		}

		redrawEntity(gcn);
        resizeCanvasIfNeeded();
	}

	/**
	 * Removes the control point at ctrlPt of the indexed entity.
	 * @param gcn the graphical connection to remove from
	 * @param ctrlPt the index for this control point
	 * @return the location of the removed point, or (-9999, -9999) if none was removed
	 */
	public Point removeGraphicalConnectionCtrlPtFrom(GraphicalConnection gcn, int ctrlPt) {
		// Counting starts at 1, and index 0 removes nothing. An index past the last point redraws
		// and returns the sentinel.
		final ExtPoint pt = new ExtPoint(-9999, -9999);
		
		ExtPoint cp = null;
		if (ctrlPt != 0) {
			Enumeration en = gcn.getControlPointRefs();
			int k = 0;
			do {
				if (!en.hasMoreElements()) {
					redrawEntity(gcn);
					return pt;
				}
				k++;
		       	cp = (ExtPoint) en.nextElement();
			} while (k != ctrlPt);
			
			try {
				gcn.removeControlPoint(cp);
	    		// The location is filled in only after the removal succeeds, so a failed removal
	    		// returns the sentinel.
	    		pt.setLocation(cp);
	       	} catch (Exception xcp) {
				xcp.printStackTrace();
	       	}
		}

		redrawEntity(gcn);
		return pt;
	}

	/* Rollover focus: when it moves between entities, the resource groups
	 * losing or gaining the focus are redrawn.
	 */
	public GraphicalEntity getRolloverFocus() {
		return dc.geRolloverFocus;
	}

	/**
	 * The entity is looked up through the id table. A null or unknown entity is ignored, so focus
	 * is reset by passing the map itself, as the popup listeners do.
	 */
	public void setRolloverFocus(GraphicalEntity ge_) {
		if (ge_ == null) {
			return;
		}

		
		final GraphicalEntity ge = (GraphicalEntity) _htGraphicalEntitys.get(ge_.getId());

		if (ge == null) {
			return;
		}				
		
		GraphicalEntity geOld = dc.geRolloverFocus;

		if (geOld == ge) {
			return;
		}
		
		dc.geRolloverFocus = ge;

		if (geOld instanceof GraphicalResourceGroup) {
			redrawEntity(geOld);						
		}
		
		if (ge instanceof GraphicalResourceGroup) {
			redrawEntity(ge);
		}
	}

	/**
	 * @param pt the point to test for minibar coordinates
	 * @return the action key of the hit area, or null
	 */	
	public String isPtInMiniBar(Point pt) {
		// pt is in map units. The mini bar was drawn under the map transform and is tested with pt
		// as given, while check and cancel were drawn in component pixels and are tested with pt
		// converted. The mini bar is tested first.
		Point ptM = MapToComponent(pt);
		if (_rMiniBarBounds != null && _rMiniBarBounds.contains(pt)) {
			return "link.creation";
		} else if (_rCancelBounds != null && _rCancelBounds.contains(ptM)) {
			return "bg.change.cancel";
		} else if (_rCheckBounds != null && _rCheckBounds.contains(ptM)) {
			return "bg.change.accept";
		}
		return null;
	}

    /**
     * @param pt the point in component coordinates to test for entities
     * @param startGe the entity after which searching starts
     * @return graphical entity at or closest to site, base case is the root entity
     */
    public GraphicalEntity getNextEntityAt(Point pt, GraphicalEntity startGe) { 
    	// Cycles through overlapping entities. Starting after startGe in pick order, it returns
    	// the next entity whose selectable area contains pt, or the map when none does. Points are
    	// passed as given to entity tests and to the mini bar bounds, which are in map units. With
    	// no start, a mini bar hit returns the selected entity, and a control point hit returns
    	// the single selected node or connection. Passing the map as start returns null.
    	if (startGe == _gcm) {
    		return null;
    	}
    	
    	GraphicalEntity geReturn = null;
    	
    	// A start that is no longer registered is treated as no start.
    	if (startGe != null && !_htGraphicalEntitys.containsValue(startGe)) { 
    		startGe = null;
    	}
    	
    	if (startGe == null && _rMiniBarBounds != null && _rMiniBarBounds.contains(pt)
    			&& _vSelectedGraphicalEntitys.size() > 0) {
    		return (GraphicalEntity) _vSelectedGraphicalEntitys.elementAt(0);
    	}
    	
    	// getCtrlPointAt reports a point only when exactly one entity is selected, so element 0
    	// exists here.
    	if (startGe == null && getCtrlPointAt(pt) >= 0) {
			GraphicalEntity ge = (GraphicalEntity) _vSelectedGraphicalEntitys.elementAt(0);
			if (ge instanceof GraphicalConnection || ge instanceof GraphicalNode) {
				return ge;
			}
    	}
       	
    	System.currentTimeMillis();
    	
    	/* pick testing walks the entities in reverse draw order */   
    	Vector vDrawOrder = null;
    	Vector vPickOrder = null;
    	vDrawOrder = _gcm.getDrawOrderListOfGEs(dc);
    	vPickOrder = generatePickOrderVector(vDrawOrder);
    	
    	Object[] ages = vPickOrder.toArray();
    	GraphicalEntity ge = null;
    	int i = 0;
    	int j = 0;
    	boolean bFoundStart = false;
    	if (startGe == null) {
    		bFoundStart = true;
    	}
    	
    	// The map is the fallback when nothing under pt is hit.
    	geReturn = _gcm; // in case we don't find anything, return the root
        for (i = 0; i < ages.length; i++) {
        	ge = (GraphicalEntity) ages[i];
    		// The connection being dragged out is skipped, so the entity underneath its free end
    		// can be found.
    		if (ge == _geNewConnection) {
    			continue;
    		}
    		
    		if (!bFoundStart) {
    			if (ge == startGe) {
    				bFoundStart = true;
    			}
    		} else {
	    		if (ge.isPtInSelectableArea(dc, pt.x, pt.y)) {
	    			geReturn = ge;
	    			break;
	    		}
    		}
    	}
    	
    	System.currentTimeMillis();
    	
        return geReturn;
    }

	/*
	 * Generates a vector containing the visible objects from vDrawOrder in
	 * reverse order for pick testing, with the resource groups of each node
	 * placed in front of the node itself.
	 */
	public Vector generatePickOrderVector(Vector vDrawOrder) {
		// Example: a draw order of [map, A, B], where B has group g, gives [g, B, A, map], so the
		// entity drawn last is tested first and a group beats its node. Hidden entities and their
		// groups are left out.
		GraphicalResourceGroup grg = null;
		GraphicalEntity ge = null;
		Vector vPickOrder = new Vector(vDrawOrder.size() + 10);
		ObjectId id = _gcm.getId();
		for (int i = vDrawOrder.size() - 1; i >= 0; i--) {
			ge = (GraphicalEntity) vDrawOrder.elementAt(i);
				if (ge.isVisible()) {
					if (ge instanceof GraphicalNode) {
						GraphicalNode gn = (GraphicalNode) ge;
						Node n = gn.getNodeRef();
						Enumeration en = n.getResourceGroupRefs();
						while (en.hasMoreElements()) {
							try {
								ResourceGroup rg = (ResourceGroup) en.nextElement();
								grg = (GraphicalResourceGroup) rg.getGraphicalRepRef(id);
								vPickOrder.addElement(grg);
							} catch (Exception xcp) {
								xcp.printStackTrace();
							}
						}
						en = n.getTransientResourceGroupRefs();
						while (en.hasMoreElements()) {
							try {
								ResourceGroup rg = (ResourceGroup) en.nextElement();
								grg = (GraphicalResourceGroup) rg.getGraphicalRepRef(id);
								vPickOrder.addElement(grg);
							} catch (Exception xcp) {
								xcp.printStackTrace();
							}
						}
				}
					vPickOrder.addElement(ge);
			}
		}
		return vPickOrder;
	}

	/**
	 * @param pt the point in component coordinates to test for entities
	 * @return graphical entity at or closest to site, base case is the root entity
	 */
	public GraphicalEntity getEntityAt(Point pt) {
		// Same as getNextEntityAt with no start entity.
		return getNextEntityAt(pt, null);
	}

	/**
	 * @param pt the point in component coordinates to test for entities
	 * @return graphical entity at or closest to site, base case is the root entity
	 * @param geTestFirst currently ignored
	 */
	public GraphicalEntity getEntityAt(Point pt, GraphicalEntity geTestFirst) {
		return getNextEntityAt(pt, null);
	}

    /**
     * @param pt the point in component coordinates to test for control points
     * @return -1 if no ctrl point found, otherwise index of persistent ctrl point
     */    
    public int getCtrlPointAt(Point pt) {
    	 // Only with exactly one selected entity and no label editing. A node counts only when
    	 // resizing is allowed and it is unlocked.
    	 if (_txtEditHandler != null || _vSelectedGraphicalEntitys.size() != 1) {
    	 	return -1;
    	 }
    	 
    	 final GraphicalEntity ge = (GraphicalEntity) _vSelectedGraphicalEntitys.elementAt(0);
		 if (ge instanceof GraphicalNode && (!_bAllowResizeNode || ((GraphicalNode) ge).getNodeRef().getNodeLocked())) { 
			return -1;
		 }
    	 return ge.isPtSelectingCtrlPoint(dc, pt.x, pt.y);
    }

    /**
     * Returns the index of the nearest connection point among those closer than 10 units, or
     * preferredPt when none is. Example: points at distances 12, 4 and 7 give index 1.
     */
    public int getClosestCtrlPoint(GraphicalNode gn, Point pt, int preferredPt) {
   		Point ptCur = null;
   		int ctpt = preferredPt;
   		int i = 0;
   		double distCur = -1;
   		double distClose = 10;
    	Enumeration enC = gn.getConnectionPoints(dc);
    	
		if (enC.hasMoreElements()) { 
        	while (enC.hasMoreElements()) {
        		ptCur = (Point) enC.nextElement();
        		distCur = pt.distance(ptCur);
	    		if (distClose < 0 || distCur < distClose) { 
	    			ctpt = i;
	    			distClose = distCur;
    			}
        		i++;
        	}
		}
		return ctpt;
    }

    /**
     * Removes a resource group from its node and adds it to the concept map
     * as a generic entity.
     * @param grg the graphical resource group to orphan
     */
    public void orphanResourceGroup(GraphicalResourceGroup grg) {  
        // Detaches the group from its node's normal and transient lists, marks it transient when
        // removing it from the transient list succeeds, and makes it a generic entity of the map.
        // Re-registering it replaces its table entries, and the draw order is rebuilt before the
        // node and the group are redrawn.
        final ResourceGroup rg = grg.getResourceGroupRef(); 
        final Node n = rg.getNodeRef(); 
        final GraphicalNode gn = grg.getGraphicalNodeRef(); 
         
        try {
        	n.removeResourceGroup(rg.getId());
		} catch (Exception e) {
		}
        
        try {
	        n.removeTransientResourceGroup(rg.getId());
			rg.putTrans("TRANSIENT_ENTITY", true);
		} catch (Exception e) {
		}
        
        try {
			_gcm.getConceptMapRef().addGenericEntityRef(rg);
		} catch (Exception e) {
		}

        removeGraphicalEntityFromHashtable(grg);
        addGraphicalEntityToHashtable(grg);
        
        _gcm.getDrawOrderListOfGEs(dc, true);
        
        redrawEntity(gn);  
        redrawEntity(grg);  			    		
	 }

	/**
	 * Stores the entity and index as given; the entity is not checked against the id table.
	 */
	public void setHighlightCtrlPoint(GraphicalEntity ge, int ctrlPt) {
		_highlightge = ge;
		_highlightgeCtrlPt = ctrlPt;
	}

	public int getHighlightCtrlPoint() {
		return _highlightgeCtrlPt;
	}

    /**
     * Requests a full recompute on the next paint instead of recomputing now.
     */
    public void redrawAll() {
		_bNeedRecomputeGraphicalData = true;
		repaint();
    }

    /**
     * Recomputes and repaints many entities at once. Each entity is looked up through the id
     * table. A resource link or group is replaced by its node, which is appended to the work list,
     * so the node is redrawn instead. A node inside a big node repaints the root big node's area.
     * A node's visible connections are recomputed too and marked handled. The repaint area covers
     * bounds both before and after recomputing, so the old and the new positions are both
     * refreshed.
     */
    public void redrawVector(Vector vAll) { 
    	if (vAll == null || vAll.isEmpty()) {
    		return;
    	}
    	
    	Vector vProcessing = (Vector) vAll.clone();
    	GraphicalEntity ge = null;
        Enumeration en = null;
        GraphicalConnection gc = null;
		Rectangle2D.Float rTmp = null;
		Rectangle rBounds = null;
        Object obj = null;
    	GraphicalEntity geRepaint = null;
    	Vector vHandled = new Vector(vProcessing.size());
		for (int i = 0; i < vProcessing.size(); i++) { 
			obj = vProcessing.elementAt(i);
			
			// skip entities already handled
			if (vHandled.contains(obj)) {
				continue;
			}
			
			if (!(obj instanceof GraphicalEntity)) {
				continue;
			}
			
			ge = (GraphicalEntity) _htGraphicalEntitys.get(((GraphicalEntity)obj).getId());
			if (ge == null) {
				continue;
			}
			
			geRepaint = ge;
			if (ge instanceof GraphicalNode && ((GraphicalNode) ge).getNodeRef().getParentBigNodeRef() != null) {
		        geRepaint = GraphicalNode.getRootBigNode((GraphicalNode) ge);
			} else {
				if (ge instanceof GraphicalResourceLink) {
					ge = ((GraphicalResourceLink) ge).getGraphicalResourceGroupRef().getGraphicalNodeRef();
					vProcessing.add(ge); 
					continue;
				} else if (ge instanceof GraphicalResourceGroup) {
					ge = ((GraphicalResourceGroup) ge).getGraphicalNodeRef();
					vProcessing.add(ge); 
					continue;
				}
			}
			
			rTmp = geRepaint.getRepaintBounds(dc);
			if (rTmp != null) { 
				if (rBounds == null) { 
					rBounds = new Rectangle();
					rBounds.setFrame(rTmp);
				} else {
					Rectangle2D.union(rBounds, rTmp, rBounds);
				}
			}
			
			ge.computeGraphicalData(dc);
			
			vHandled.add(ge);
			
			if (ge instanceof GraphicalNode) { 
				Vector vConns = ((GraphicalNode) ge).getAllVisibleCons(_gcm.getId());
				en = vConns.elements();
				while (en.hasMoreElements()) { 
					try {
						gc = (GraphicalConnection) en.nextElement();
						gc.computeGraphicalData(dc);
						
						vHandled.add(gc);
						
						rTmp = gc.getRepaintBounds(dc);
						if (rTmp != null) { 
							if (rBounds == null) { 
								rBounds = new Rectangle();
								rBounds.setFrame(rTmp);
							} else {
								Rectangle2D.union(rBounds, rTmp, rBounds);
							}
						}
					} catch (Exception xcp) {
						System.out.println("Stacktrace from :GraphicalNode::computeGraphicalData");
						xcp.printStackTrace();
					}
				}
			}
			
			rTmp = geRepaint.getRepaintBounds(dc);
			if (rTmp != null) { 
				if (rBounds == null) { 
					rBounds = new Rectangle();
					rBounds.setFrame(rTmp);
				} else {
					Rectangle2D.union(rBounds, rTmp, rBounds);
				}
			}
		}		
						
		en = _htGraphicalEntitys.elements();
		
		// Counts nodes up to 2. With fewer than two, the whole component repaints, which also
		// refreshes any help text drawn around a lone concept.
		int iNodes = 0;
		while (en.hasMoreElements() && iNodes < 2) {
			if (en.nextElement() instanceof GraphicalNode) {
				iNodes++;
			}
		}
		resizeCanvasIfNeeded();

		if (rBounds != null && iNodes > 1) {
			if (_helpRedrawRect != null) {
				Rectangle2D.union(rBounds, _helpRedrawRect, rBounds);
			}			
			rBounds = MapToComponent(rBounds);
			repaint(rBounds);
		} else {
			repaint();
		}
    }

    /**
     * Single-entity version of redrawVector. The repaint area takes the entity's old bounds, or
     * its root big node's when it sits in a plain big node without a group type, plus its
     * connections' new bounds, plus its new bounds when it is not the only node. The map itself
     * triggers a full repaint, and unknown entities are ignored.
     */
    public void redrawEntity(GraphicalEntity ge_) { 
    	if (ge_ == null) {
    		return;
    	}
		
		final GraphicalEntity ge = (GraphicalEntity) _htGraphicalEntitys.get(ge_.getId());
		if (ge == null) {
			return;
		}
		
		GraphicalEntity geRepaint = ge;
		if (ge instanceof GraphicalNode) {		
			Node parent = ((GraphicalNode) ge).getNodeRef().getParentBigNodeRef();
			// Only a plain parent, with no group type, widens the repaint to the root big node.
			if (parent != null && (parent.getGroupType() == null || parent.getGroupType().intValue() == 0)) {
	        	geRepaint = GraphicalNode.getRootBigNode((GraphicalNode) ge);
			}
		}

		Rectangle2D.Float rTmp = geRepaint.getRepaintBounds(dc);
		Rectangle rBounds = null;
		if (rTmp != null) {
			rBounds = new Rectangle();
			rBounds.setFrame(rTmp);
		}
		
    	ge.computeGraphicalData(dc);

    	if (ge instanceof GraphicalConceptMap) {
    		repaint();
    		return;
    	}

		if (ge instanceof GraphicalNode) {
			Vector vConns = ((GraphicalNode) ge).getAllVisibleCons(_gcm.getId());
	        Enumeration en = vConns.elements();
			GraphicalConnection gc = null;
			Rectangle2D.Float r2DTmp = null;
	        while (en.hasMoreElements()) { 
				try {
					gc = (GraphicalConnection) en.nextElement();
					gc.computeGraphicalData(dc);
					r2DTmp = gc.getRepaintBounds(dc);
					if (r2DTmp != null) { 
						if (rBounds == null) { 
							rBounds = new Rectangle();
							rBounds.setFrame(r2DTmp);
						} else {
							Rectangle2D.union(rBounds, r2DTmp, rBounds);
						}
					}
					
				} catch (Exception xcp) {
					System.out.println("Stacktrace from :GraphicalNode::computeGraphicalData");
					xcp.printStackTrace();
				}
			}
		}
		
		Enumeration en = _htGraphicalEntitys.elements();
		// True when no other graphical node is registered; the whole component then repaints.
		boolean bOnlyEntity = true;
		while (en.hasMoreElements()) {
			GraphicalEntity htge = (GraphicalEntity) en.nextElement();
			
			if (!(htge instanceof GraphicalNode) || htge == ge) {
				continue;
			}
			bOnlyEntity = false;
			break;
		}

		if (!bOnlyEntity) {
			rTmp = geRepaint.getRepaintBounds(dc);
			if (rTmp != null) {
				if (rBounds == null) {
					rBounds = new Rectangle();
					rBounds.setFrame(rTmp);
				} else {
					Rectangle2D.union(rBounds, rTmp, rBounds);
				}
			}
		}
	
		// The canvas may have to grow to hold the recomputed entity, so this runs before the
		// repaint.
		resizeCanvasIfNeeded();

		if (rBounds != null && !bOnlyEntity) {
			if (_helpRedrawRect != null) {
				Rectangle2D.union(rBounds, _helpRedrawRect, rBounds);
			}
			rBounds = MapToComponent(rBounds);
			repaint(rBounds);
		} else {
			repaint();
		}
	}

    /*
     * Repaint the entity bounds
     */
    public void repaintEntity(GraphicalEntity ge_) { 
    	// Repaints without recomputing: only the entity's current bounds plus the help text, or
    	// the whole component when it is the only node. An entity with no bounds yet repaints
    	// nothing.
    	if (ge_ == null) {
    		return;
    	}
    	
		final GraphicalEntity ge = (GraphicalEntity) _htGraphicalEntitys.get(ge_.getId()); 
		if (ge == null) {
			return;
		}
		
		final Rectangle2D r2D = ge.getRepaintBounds(dc);
		if (r2D == null) {
			return;
		}

		Rectangle rRepaint = new Rectangle();
		rRepaint.setFrame(r2D);
		
		
		Enumeration en = _htGraphicalEntitys.elements();
		boolean bOnlyEntity = true;
		while (en.hasMoreElements()) {
			GraphicalEntity htge = (GraphicalEntity) en.nextElement();
			
			if (!(htge instanceof GraphicalNode) || htge == ge) {
				continue;
			}
			bOnlyEntity = false;
			break;
		}

		if (rRepaint != null && !bOnlyEntity) {
			if (_helpRedrawRect != null) {
				Rectangle2D.union(rRepaint, _helpRedrawRect, rRepaint);
			}
			rRepaint = MapToComponent(rRepaint);
			repaint(rRepaint);
		} else {
			repaint();
		}
	}

	/** 
	 * @param ge_ the graphical node
	 * @param kevt the optional keyevent created the edit
	 */	
    public void startTextEditNode(GraphicalNode ge_, KeyEvent kevt) {
		// Any other edit is stopped first and its result ignored, and then locked nodes are
		// refused. The current label and local styles are saved, so stopTextEditNode can tell
		// whether anything changed. A key event that started the edit is passed on to the editor,
		// so that keystroke is applied too.
		if (ge_ == null || (_txtEditHandler != null && _txtEditHandler._ge == ge_)) {
			return;
		}

		final GraphicalNode ge = (GraphicalNode) _htGraphicalEntitys.get(ge_.getId()); 
		if (ge == null) {
			return;
		}
		
		stopTextEditNode();
		if (ge.getNodeRef().getNodeLocked()) {
			return;
		}
		
		_oldText = ge.getNodeLabel();
		Enumeration en = ge.getLocalStyles();
		if(en.hasMoreElements()) {
			this._oldTextStyles = new StringBuffer();
			while(en.hasMoreElements()) {
				this._oldTextStyles.append(en.nextElement().toString());
			}
		} else {
			this._oldTextStyles = null;
		}

		// Arrow and paging keys stay bound to the no-op action for as long as the label is being
		// edited.
		setJScrollPaneArrowKeysEnabled(false);

		_txtEditHandler = new TextEditHandler(ge, this);
	
		if (kevt != null) { 
			_txtEditHandler.keyPressed(kevt);
		}
		
    	_bEditInProgress = true;
    	
    	repaint(ge.getBounds(dc));
    }
    /**
     * Does nothing; the constructor registers it under Ignore so swallowed keys have an action to
     * run.
     */
    public class MyAction extends AbstractAction {
    	public void actionPerformed(ActionEvent e) {
    		return;
    	}
    };

    /*
     * Returns the active text edit handler, or null.
     */
    public TextEditHandler getTextEditHandler() {
    	return _txtEditHandler; 
    }

    public boolean isInTextEditMode() {
    	return _txtEditHandler != null;
    }

    /*
     * The label of the node in text edit as it was when the edit began, or null.
     */
    public String getOldText() {
        return _oldText;
    }

	/**
	 * Label and concatenated local styles saved by startTextEditNode for comparison when the edit
	 * stops.
	 */
	protected String _oldText = null;
	protected StringBuffer _oldTextStyles = null;

    /**
     * Returns the node when its label or local styles differ from what startTextEditNode saved, or
     * when no saved label exists. It returns null when nothing changed or no edit was running. The
     * saved values are cleared either way.
     */
    public GraphicalNode stopTextEditNode() {
		if (_txtEditHandler != null) {
			
			final GraphicalNode ge = _txtEditHandler._ge;

			_txtEditHandler.cleanup();			
			_txtEditHandler = null;
			
			setJScrollPaneArrowKeysEnabled(true);
			repaint();
			_bEditInProgress = false;
			
			// Styles are compared as the concatenation of their string forms in enumeration order,
			// so the same styles listed in another order count as a change.
			Enumeration en = ge.getLocalStyles();
			StringBuffer newStyles = null;
			if(en.hasMoreElements()) {
				newStyles = new StringBuffer();
				while(en.hasMoreElements()) {
					newStyles.append(en.nextElement().toString());
				}
			} 
			String newStylesString = newStyles == null ? "" : newStyles.toString();
			String oldStylesString = this._oldTextStyles == null ? "" : this._oldTextStyles.toString();
			if(this._oldText == null 
					|| !this._oldText.equals(ge.getNodeLabel())
					|| !newStylesString.equals(oldStylesString)) {
				this._oldText = null;
				this._oldTextStyles = null;
				return ge;
			}
			
			this._oldText = null;
			this._oldTextStyles = null;
		}
		
		return null;
    }

    public JWindow getResourceGroupLinksPopup() {
    	return _ResLinkPopup;
    }

    /**
     * Does nothing when no popup is open. The containing CoreWnd must be set while a popup is
     * open, because its frame's listener is removed here.
     */
    public void hideResourceGroupLinksPopup() {
    	if (_ResLinkPopup != null) {
	    	_ResLinkPopup.setVisible(false);
	    	_ResLinkPopup = null;
			requestFocusInWindow();
	    	
	     	getContainingCoreWnd().getDialogParentFrame().removeComponentListener(_ResLinkParentWndListener);
	     	_ResLinkParentWndListener = null;
	     	_grgListVisible = null;
    	}
    }

    /**
     * Shows a popup under the group listing its visible resource links, each item wired to the
     * current CMapListener. Moving, resizing or hiding the dialog frame, or scrolling the
     * viewport, closes it and returns rollover focus to the map. A group with no visible links
     * shows a single Empty item.
     */
    public void showResourceGroupLinksPopup(GraphicalResourceGroup grg_)
   {
      if(grg_ == null) return;

      GraphicalResourceGroup grg = (GraphicalResourceGroup)_htGraphicalEntitys.get(grg_.getId());
      if(grg == null) return;

      hideResourceGroupLinksPopup();

      _grgListVisible = grg;

      // Links are looked up in the container of the group's node, so they match the view being
      // shown.
      ObjectId id = _grgListVisible.getGraphicalNodeRef().getGraphicalContainerId();
      ResourceGroup rg = _grgListVisible.getResourceGroupRef();

      _ResLinkPopup = new ScrollingPopupMenu(getContainingCoreWnd().getDialogParentFrame());
      _ResLinkPopup.setMaxHeight(500);

      _ResLinkScrollPaneChangeListener =
         new ChangeListener()
         {
            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
               ((JViewport)evt.getSource()).removeChangeListener(this);
               hideResourceGroupLinksPopup();
               setRolloverFocus(_gcm);
            }
         };

      _ResLinkParentWndListener =
         new java.awt.event.ComponentAdapter()
         {
            public void componentHidden(ComponentEvent e)
            {
               hideResourceGroupLinksPopup();
               setRolloverFocus(_gcm);
            }

            public void componentMoved(ComponentEvent e)
            {
               hideResourceGroupLinksPopup();
               setRolloverFocus(_gcm);
            }

            public void componentResized(ComponentEvent e)
            {
               hideResourceGroupLinksPopup();
               setRolloverFocus(_gcm);
            }
         };

       // Failures while attaching, such as having no scroll pane, are ignored; the popup then
       // closes only through the other route.
       try { this.getContainingCoreWnd().getDialogParentFrame().addComponentListener(_ResLinkParentWndListener); }
       catch(Exception e1) {}
       try { this.getContainingScrollPane().getViewport().addChangeListener(_ResLinkScrollPaneChangeListener); }
       catch(Exception e1) {}

       // A non-focusable popup does not take keyboard focus from the map.
       _ResLinkPopup.setFocusable(false);

      CMapRLPopupMenuItem mi;
      Enumeration en = rg.getAllResourceLinkRefs();
      int iNumResourceLinks = 0;
      ResourceLink rl;
      GraphicalResourceLink grl;
      while(en.hasMoreElements())
      {
         rl = (ResourceLink)en.nextElement();
         try
         {
            // skip hidden resource links
            grl = (GraphicalResourceLink)rl.getGraphicalRepRef(id);
            if( grl.isVisible() == false)
               continue;

            mi = new CMapRLPopupMenuItem(grl, dc);
            if (_cml != null)
            {
               mi.addMouseListener(_cml);
               mi.addMouseMotionListener(_cml);
            }
            _ResLinkPopup.add(mi);
            iNumResourceLinks++;
         }
         catch(Exception xcp)
         {
            xcp.printStackTrace();
         }
      }
      if( iNumResourceLinks == 0 )
      {
         JMenuItem mi_ = new JMenuItem("Empty");
         _ResLinkPopup.add(mi_);
      }

      // The popup is placed one pixel below the group's bounds, converted to component pixels and
      // then to screen coordinates.
      Rectangle bounds = MapToComponent(_grgListVisible.getBounds(dc));
      Point pt = new Point(bounds.x, bounds.y + bounds.height + 1);
      SwingUtilities.convertPointToScreen(pt, this);

      _ResLinkPopup.setLocation(pt);

      _ResLinkPopup.setVisible(true);
   }

    /**
     * Adds entities in dependency order: nodes and other entities first, then resource groups,
     * then links, then connections, so groups find their nodes, links their groups and connections
     * their ends. Individual adds never redraw; with bRedraw, the draw order is rebuilt once and
     * everything is redrawn together. The result includes any series connections that were added
     * as well.
     */
    public Vector addVectorOfGraphicalEntities(Vector vGEs, GraphicalEntity geAddTo, boolean bTransient, boolean bRedraw) throws GenericXcp
   {
      System.out.println("***>>> AddVectorOfGraphicalEntities was called.");

      Vector VectCons = new Vector(3);
      Vector VectRgs = new Vector(3);
      Vector VectRls = new Vector(3);
      Vector vAllAdded = new Vector(vGEs.size());
      Vector vTmp = null;
      Enumeration en = vGEs.elements();
      Object obj;
      // sort them
      boolean bRedrawIt = false;     // individual adds never redraw; redraw happens once at the end
      System.currentTimeMillis();
      while(en.hasMoreElements())
      {
         obj = en.nextElement();

         if(obj instanceof GraphicalConnection)
            VectCons.addElement(obj);
         else if(obj instanceof GraphicalResourceGroup)
            VectRgs.addElement(obj);
         else if(obj instanceof GraphicalResourceLink)
            VectRls.addElement(obj);
         else
         {
            vTmp = addGraphicalEntity((GraphicalEntity) obj, geAddTo, bTransient, bRedrawIt);
            if(vTmp != null)
               vAllAdded.addAll(vTmp);
         }
      }

      en = VectRgs.elements();
      while(en.hasMoreElements())
      {
         vTmp = addGraphicalEntity((GraphicalEntity) en.nextElement(), geAddTo, bTransient, bRedrawIt);
         if(vTmp != null)
            vAllAdded.addAll(vTmp);
      }

      en = VectRls.elements();
      while(en.hasMoreElements())
      {
         vTmp = addGraphicalEntity((GraphicalEntity) en.nextElement(), geAddTo, bTransient, bRedrawIt);
         if(vTmp != null)
            vAllAdded.addAll(vTmp);
      }

      en = VectCons.elements();
      while(en.hasMoreElements())
      {
         vTmp = addGraphicalEntity((GraphicalEntity) en.nextElement(), geAddTo, bTransient, bRedrawIt);
         if(vTmp != null)
            vAllAdded.addAll(vTmp);
      }

      if(bRedraw)
      {
         _gcm.getDrawOrderListOfGEs(dc, true);
         redrawVector(vAllAdded);
      }

      System.currentTimeMillis();

      return vAllAdded;
   }

   public Vector addGraphicalEntity(GraphicalEntity ge, GraphicalEntity geAddTo, boolean bTransient) throws GenericXcp
   {
      return addGraphicalEntity(ge, geAddTo, bTransient, true);
   }

    /**
     * Adds ge to the model and the id table according to its kind. Transient entities other than
     * groups and links only join the map's transient list. Nodes join as a concept or linking
     * phrase. Connections are wired to both ends, except one into the last member of a series
     * group. Groups attach to geAddTo's node or to their own. Links attach to a group matching
     * their MIME type, created if needed. Returns the added entities, or null when none.
     */
    public Vector addGraphicalEntity(GraphicalEntity ge, GraphicalEntity geAddTo, boolean bTransient, boolean bRedraw) throws GenericXcp
   {
      Vector vAllAdded = new Vector(2);

      if(bTransient && !(ge instanceof GraphicalResourceGroup) && !(ge instanceof GraphicalResourceLink) )
      {
         try
         {
            Entity e = ge.getEntityRef();

            // A representation already present is accepted; the duplicate error is ignored.
            try{e.addGraphicalRepRef(_gcm, ge);}
            catch(DuplicateElementXcp xcp){}

            _gcm.getConceptMapRef().addTransientEntityRef(e);
            vAllAdded.add(ge);
         }
         catch(Exception xcp)
         {
            xcp.printStackTrace();
         }

         addGraphicalEntityToHashtable(ge);
         if(bRedraw)
         {
            _gcm.getDrawOrderListOfGEs(dc, true);
            redrawEntity(ge);
         }
      }
      else if(ge instanceof GraphicalNode)
      {
         GraphicalNode gn = (GraphicalNode) ge;
         // The node is given the map reference before it is registered, so it can be located
         // through the map.
         gn.setGraphicalConceptMapRef(_gcm);

         Node n = gn.getNodeRef();
         try
         {// just in case, they are already in there
            n.addGraphicalRepRef(_gcm, gn);
         }
         catch(DuplicateElementXcp xcp){}

         if(n instanceof Concept)
         {
            _gcm.getConceptMapRef().addConceptRef((Concept)n);
            vAllAdded.add(gn);
         }
         else if(n instanceof LinkingPhrase)
         {
            _gcm.getConceptMapRef().addLinkingPhraseRef((LinkingPhrase)n);
            vAllAdded.add(gn);
         }

         addGraphicalEntityToHashtable(gn);
         if(bRedraw)
         {
            _gcm.getDrawOrderListOfGEs(dc, true);
            redrawEntity(gn);
         }
      }
      else if(ge instanceof GraphicalConnection)
      {
         GraphicalConnection gcon = (GraphicalConnection)ge;
         Connection con = gcon.getConnectionRef();

         Node n1 = con.getFirstNodeRef();
         Node n2 = con.getSecondNodeRef();
         // a connection to the last node of a series group is added as
         // individual connections along the series
         if( n2.getParentBigNodeRef() == n1 &&  // n2 is a child of n1
             n1.getGroupType() != null &&  n1.getGroupType().intValue() == 1 &&
             n1.getNodeWithinBigNodeCount() > 1 &&
             n2.getGroupOrder().intValue() == n1.getNodeWithinBigNodeCount() )  // only for end of series
         {
            Enumeration en = n1.getNodeWithinBigNodeRefs();

            Node prevNode = n1;
            GraphicalNode prevGNode = null;
            try
            {  prevGNode = (GraphicalNode)prevNode.getGraphicalRepRef(geAddTo.getGraphicalContainerId());  }
            catch(Exception e){}
            if(prevGNode == null)
               prevGNode = (GraphicalNode) prevNode.getSelectedGraphicalRepRef();  // try again

            boolean bFoundOne = false;
            while(en.hasMoreElements())
            {
               Node grpNd = (Node) en.nextElement();
               GraphicalNode grpGNd = null;
               try
               {  grpGNd = (GraphicalNode)grpNd.getGraphicalRepRef(geAddTo.getGraphicalContainerId());  }
               catch(Exception e){}
               if(grpGNd == null)
                  grpGNd = (GraphicalNode) grpNd.getSelectedGraphicalRepRef();  // try again

               if(grpGNd == null)
                  continue;

               // if connected, skip
               bFoundOne = false;
               Enumeration enc = grpNd.getIncomingConnectionRefs();
               while(enc.hasMoreElements())
               {
                  Connection inCon = (Connection) enc.nextElement();
                  if(inCon.getFirstNodeRef() == prevNode)
                  {
                     bFoundOne = true;
                     break;
                  }
               }

               if(!bFoundOne)
               {
                  Connection grpCon = new Connection(prevNode, grpNd);
                  GraphicalConnection grpGCon = new GraphicalConnection(grpCon);
                  grpGCon.setStyleSheet( (StyleSheet) gcon.getStyleSheet().copyForGUICutCopyPaste(null));

                  grpGCon.setFirstGraphicalNodeRef(prevGNode);
                  grpGCon.setFirstNodeConnectionPointPos(gcon.getFirstNodeConnectionPointPos());
                  grpGCon.setSecondGraphicalNodeRef(grpGNd);
                  grpGCon.setSecondNodeConnectionPointPos(gcon.getSecondNodeConnectionPointPos());

                  Vector vAdded = addGraphicalEntity(grpGCon, geAddTo, bTransient, bRedraw);
                  if(vAdded != null && vAdded.isEmpty() == false)
                     vAllAdded.addAll(vAdded);
               }

               prevNode = grpNd;
               prevGNode = grpGNd;
            }
         }
         else
         {

            // The connection gets the map reference before it is wired, so it can be located
            // through the map.
            gcon.setGraphicalConceptMapRef(_gcm);  // now the gmap is locatable

            try
            {
               n1.addOutgoingConnectionRef(con);
            }
            catch(DuplicateElementXcp xcp){}
            catch(Exception xcp)
            {
               xcp.printStackTrace();
            }
            try
            {
               n2.addIncomingConnectionRef(con);
            }
            catch(DuplicateElementXcp xcp){}
            catch(Exception xcp)
            {
               xcp.printStackTrace();
            }

            _gcm.getConceptMapRef().addConnectionRef(con);
            vAllAdded.add(gcon);

            try
            {  con.addGraphicalRepRef(_gcm, gcon);  }
            catch(DuplicateElementXcp xcp){}

            addGraphicalEntityToHashtable(gcon);
            if(bRedraw)
            {
               _gcm.getDrawOrderListOfGEs(dc, true);
               redrawEntity(gcon);
            }
         }
      }
      else if(ge instanceof GraphicalResourceGroup)
      {

         GraphicalNode gn1 = null;
         Node n = null;

         // A group added to a node is first removed from the map's generic entities, where
         // orphanResourceGroup leaves it, and then joins the node's transient or normal list.
         GraphicalResourceGroup grg = (GraphicalResourceGroup) ge;
         ResourceGroup rg = grg.getResourceGroupRef();
         if(geAddTo != null && geAddTo instanceof GraphicalNode)
         {  gn1 = (GraphicalNode) geAddTo;
            n = gn1.getNodeRef();
         }
         else
         {  n = rg.getNodeRef();
            if(n != null)
               gn1 = (GraphicalNode) n.getGraphicalRepRef(_gcm.getId());
         }

         if(n != null)
         {
            try  // remove it from the map's generic entities, if it is there
            {  _gcm.getConceptMapRef().removeGenericEntity(rg.getId());  }
            catch(Exception e){}

            rg.setNodeRef(n);
            grg.setGraphicalNodeRef(gn1);

            try{rg.addGraphicalRepRef(_gcm, grg);}
            catch(DuplicateElementXcp xcp){}

            try
            {
               if(bTransient)
               {  n.addTransientResourceGroupRef(rg);
                  System.out.println("***>>> Added Transient ResourceGroup: " + grg.getIconName());
               }
               else
               {  n.addResourceGroupRef(rg);
                  System.out.println("***>>> Added NON Trans ResourceGroup: " + grg.getIconName());
               }
            }
            catch(DuplicateElementXcp xcp){}

            vAllAdded.add(grg);

            addGraphicalEntityToHashtable(grg);
            if(bRedraw)
            {
               _gcm.getDrawOrderListOfGEs(dc, true);
               redrawEntity(gn1);
            }
         }
         else
         {
            try
            {  _gcm.getConceptMapRef().addGenericEntityRef(rg);  }
            catch(Exception e){}
            vAllAdded.add(grg);
            addGraphicalEntityToHashtable(grg);
            if(bRedraw)
            {
               _gcm.getDrawOrderListOfGEs(dc, true);
               redrawEntity(grg);
            }
         }
      }
      else if(ge instanceof GraphicalResourceLink)
      {
         GraphicalResourceLink grl = (GraphicalResourceLink) ge;
         ResourceLink rl = grl.getResourceLinkRef();
         GraphicalResourceGroup grg = null;
         ResourceGroup rg = null;

         // For a node, the group whose icon name matches the key mapped from the link's MIME type
         // is used, and one is created when missing. For a group, that group itself is used.
         // Without geAddTo, the link's own group is used.
         if(geAddTo != null && (geAddTo instanceof GraphicalNode || geAddTo instanceof GraphicalResourceGroup))
         {
            if(geAddTo instanceof GraphicalNode)
            {
               MIMEType mt = grl.getMIMETypeRef();
               String rgName = IconMapper.getAssociatedResourceGroupKey(mt.toString());

               GraphicalNode gn1 = (GraphicalNode) geAddTo;
               Node n = gn1.getNodeRef();
               Enumeration en = n.getAllResourceGroupRefs();
               while(en.hasMoreElements())
               {
                  rg = (ResourceGroup)en.nextElement();
                  grg = (GraphicalResourceGroup)rg.getGraphicalRepRef(_gcm.getId());
                  if(grg.getIconName() != null && grg.getIconName().equalsIgnoreCase(rgName) )
                     break;
                  // Both are reset on every pass, so when no group matches, rg stays null and a
                  // new group is created.
                  rg = null;
                  grg = null;
               }

               if(rg == null)
               {
                  rg = new ResourceGroup();
                  grg = new GraphicalResourceGroup(rg, gn1);
                  grg.setIconName(rgName);
                  rg.addGraphicalRepRef(_gcm, grg);
                  if(!bTransient)
                     n.addResourceGroupRef(rg);
                  else
                     n.addTransientResourceGroupRef(rg);

                  vAllAdded.add(grg);
                  addGraphicalEntityToHashtable(grg);
                  if(bRedraw)
                  {
                     _gcm.getDrawOrderListOfGEs(dc, true);
                     redrawEntity(gn1);
                  }
               }
            }
            else if(geAddTo instanceof GraphicalResourceGroup)
            {
               grg = (GraphicalResourceGroup) geAddTo;
               rg = grg.getResourceGroupRef();
            }
         }
         else
         {
            rg = rl.getResourceGroupRef();
            grg = (GraphicalResourceGroup)rg.getGraphicalRepRef(_gcm.getId());
         }

         if(rg != null)
         {
            try
            {
               // a non-transient link makes its group non-transient, and the link
               // is moved between the group's transient and non-transient lists
               Node n = rg.getNodeRef();   // may not have actually a node link yet
               if(!bTransient && n != null && n.containsTransientResourceGroup(rg.getId()) )
               {
                  n.removeTransientResourceGroup(rg.getId());
                  n.addResourceGroupRef(rg);
                  System.out.println("***>>> Changed the ResGrp from Trans to Non-Trans: " + grg.getIconName());
               }
               try
               {
                  if(!bTransient && rg.containsTransientResourceLinkRef(rl.getId()))
                  {
                     ResourceLink rlTmp = rg.getTransientResourceLinkRef(rl.getId());
                     rg.removeTransientResourceLink(rlTmp);
                  }
                  if(bTransient && rg.containsResourceLinkRef(rl.getId()))
                  {
                     ResourceLink rlTmp = rg.getResourceLinkRef(rl.getId());
                     rg.removeResourceLink(rlTmp);
                  }
               }
               catch (ItemNotFoundXcp xcp) { xcp.printStackTrace(); }


               // After the removals above, the link is in at most the list that matches
               // bTransient, so it is added only if it is missing there.
               if(bTransient && !rg.containsTransientResourceLinkRef(rl.getId()) )
               {
                  rg.addTransientResourceLinkRef(rl);
                  System.out.println("***>>> Added a Trans RL '" + rl.getResourceName() + "' to " + grg.getIconName());
               }
               else if(!bTransient && !rg.containsResourceLinkRef(rl.getId()) )
               {
                  rg.addResourceLinkRef(rl);
                  System.out.println("***>>> Added a NON-Trans RL '" + rl.getResourceName() + "' to " + grg.getIconName());
               }
               // Back references are set in both the model and the graphical layer.
               rl.setResourceGroupRef(rg);
               grl.setGraphicalResourceGroupRef(grg);

               try
               {  rl.addGraphicalRepRef(_gcm, grl);  }
               catch(DuplicateElementXcp xcp){}

               vAllAdded.add(grl);

               addGraphicalEntityToHashtable(grl);
            }
            catch(Exception xcp)
            {
               xcp.printStackTrace();
            }
         }
      }
      else
      {
         // Any other entity becomes a generic entity of the map; failure to add it to the model is
         // ignored, but it is still registered.
         try
         {
            Entity e = ge.getEntityRef();
            _gcm.getConceptMapRef().addGenericEntityRef(e);
         }
         catch(Exception e)
         {
         }
         vAllAdded.add(ge);
         addGraphicalEntityToHashtable(ge);
         if(bRedraw)
         {
            _gcm.getDrawOrderListOfGEs(dc, true);
            redrawEntity(ge);
         }
      }

      return vAllAdded.size() > 0 ? vAllAdded : null;
   }

   /**
    * While a label is being edited, the selected text is deleted instead and null is returned.
    * Otherwise the default selection is emptied first and its former members removed, so the table
    * lists what was removed.
    */
   public Hashtable removeSelectedEntities()
   {
      if(_txtEditHandler != null)
      {
         if(_txtEditHandler.removeSelectedText() != null)
            redrawEntity(_txtEditHandler._ge);     // redraw this guy to reflect changes.
         return null;
      }

      Vector vSel = (Vector)_vSelectedGraphicalEntitys.clone();
      _vSelectedGraphicalEntitys.clear();
      return removeVectorOfEntities(vSel);
   }

   /**
    * All removals share one table, so entities removed by several paths are listed once.
    */
   public Hashtable removeVectorOfEntities(Vector vGEs)
   {
      Hashtable htRemoved = new Hashtable(3);
      Enumeration en = vGEs.elements();
      GraphicalEntity ge;
      while(en.hasMoreElements())
      {
         ge = (GraphicalEntity)en.nextElement();
         removeGraphicalEntity(ge, htRemoved);
      }
      return htRemoved;
   }

   public Hashtable removeGraphicalEntity(GraphicalEntity ge_)
   {
      return removeGraphicalEntity(ge_, null);
   }

    // Pairs a removed node with the group node it was taken out of.
   /**
    * Pairs a graphical entity with its parent.
    */
   public class BigNodeNChild
   {
      public BigNodeNChild(GraphicalEntity Parent, GraphicalEntity Child)
      {  child = Child; parent = Parent;  }
      public GraphicalEntity child = null;
      public GraphicalEntity parent = null;
   }

   /**
    * Unlike isParentHierarchyEditLocked, this includes the node itself; null counts as unlocked.
    */
   public static boolean isNodeOrParentLocked(Node node)
   {
      if(node == null)
         return false;

      if(node.getNodeLocked() == true)
         return true;

      return isNodeOrParentLocked(node.getParentBigNodeRef());
   }

   /**
    * Resource groups and links follow their node's lock. Connections and other entities are not
    * treated as locked here.
    */
   public static boolean isEntityOrParentEditLocked(GraphicalEntity ge)
   {
      if(ge instanceof GraphicalNode)
         return isNodeOrParentLocked( ((GraphicalNode) ge).getNodeRef());
      else if(ge instanceof GraphicalResourceGroup)
         return isNodeOrParentLocked( ((GraphicalResourceGroup) ge).getResourceGroupRef().getNodeRef());
      else if(ge instanceof GraphicalResourceLink)
         return isNodeOrParentLocked(((GraphicalResourceLink) ge).getResourceLinkRef().getResourceGroupRef().getNodeRef());

      return false;
   }

    /**
     * Removes ge and everything that depends on it, collecting into htRemoved so that recursive
     * calls share one table. The map itself, unknown entities and locked entities, or those under
     * a locked node, are not removed. A transient entity is recognised by removeTransientEntity
     * succeeding; any entity it rejects throws into the catch branch below and is removed
     * according to its kind.
     */
    public Hashtable removeGraphicalEntity(GraphicalEntity ge_, Hashtable htRemoved)
    {
        Vector vRemovedGEs = null;
        Vector vTransientGEs = null;
        Vector vBigNodeNChildGEs = null;
        if(htRemoved == null)
        {
            htRemoved = new Hashtable(3);
        } else
        {
            vRemovedGEs = (Vector)htRemoved.get("normal_entities");
            vTransientGEs = (Vector)htRemoved.get("transient_entities");
            vBigNodeNChildGEs = (Vector)htRemoved.get("bignode_n_child");
        }
        if(vRemovedGEs == null)
        {
            vRemovedGEs = new Vector(11);
            htRemoved.put("normal_entities", vRemovedGEs);
        }
        if(vTransientGEs == null)
        {
            vTransientGEs = new Vector(2);
            htRemoved.put("transient_entities", vTransientGEs);
        }
        if(vBigNodeNChildGEs == null)
        {
            vBigNodeNChildGEs = new Vector(2);
            htRemoved.put("bignode_n_child", vBigNodeNChildGEs);
        }
        if(ge_ == null || (ge_ instanceof GraphicalConceptMap))
            return htRemoved;
        GraphicalEntity ge = (GraphicalEntity)_htGraphicalEntitys.get(ge_.getId());
        if(ge == null)
            return htRemoved;
        // A node whose label is being edited has the edit stopped first, so the editor does not
        // keep a removed node.
        if(_txtEditHandler != null && ge == _txtEditHandler._ge)
            stopTextEditNode();
        if(isEntityOrParentEditLocked(ge))
            return htRemoved;
        try
        {
            Entity e = ge.getEntityRef();
            _gcm.getConceptMapRef().removeTransientEntity(e.getId());
            removeGraphicalEntityFromHashtable(ge);
            if(!vTransientGEs.contains(ge))
                vTransientGEs.addElement(ge);
            _gcm.getDrawOrderListOfGEs(dc, true);
            ge.clearComputedData(dc);
            repaint();
            return htRemoved;
        }
        catch(Exception e)
        {
            // A node is taken out of its parent group, recorded as a BigNodeNChild, and the parent
            // is redrawn. Its children are removed recursively, then the node itself, and finally
            // all of its connections.
            if(ge instanceof GraphicalNode)
            {
                Node node = ((GraphicalNode)ge).getNodeRef();
                try
                {
                    Node parent = node.getParentBigNodeRef();
                    if(parent != null)
                    {
                        node.getParentBigNodeRef().removeNodeFromBigNode(node.getId());
                        try
                        {
                            GraphicalNode gnP = (GraphicalNode)parent.getGraphicalRepRef(_gcm.getId());
                            vBigNodeNChildGEs.add(new BigNodeNChild(gnP, ge));
                            _gcm.getDrawOrderListOfGEs(dc, true);
                            redrawEntity(gnP);
                        }
                        catch(Exception exception) { }
                    }
                    if(node.isBigNode())
                    {
                        // The child list is copied first, because removing each child takes it out
                        // of this big node's own list.
                        Enumeration en = node.getNodeWithinBigNodeRefs();
                        Vector vChildNodes = new Vector(11);
                        while(en.hasMoreElements())
                            vChildNodes.addElement(en.nextElement());
                        en = vChildNodes.elements();
                        Node ln;
                        GraphicalNode gln;
                        for(; en.hasMoreElements(); removeGraphicalEntity(gln, htRemoved))
                        {
                            ln = (Node)en.nextElement();
                            gln = (GraphicalNode)ln.getGraphicalRepRef(_gcm.getId());
                        }

                    }
                    if(ge instanceof GraphicalConcept)
                    {
                        GraphicalConcept gc = (GraphicalConcept)ge;
                        _vSelectedGraphicalEntitys.removeElement(gc);
                        Concept c = gc.getConceptRef();
                        _gcm.getConceptMapRef().removeConcept(c.getId());
                        if(!vRemovedGEs.contains(gc))
                            vRemovedGEs.addElement(gc);
                        removeGraphicalEntityFromHashtable(gc);
                    } else
                    if(ge instanceof GraphicalLinkingPhrase)
                    {
                        GraphicalLinkingPhrase glp = (GraphicalLinkingPhrase)ge;
                        _vSelectedGraphicalEntitys.removeElement(glp);
                        LinkingPhrase lp = glp.getLinkingPhraseRef();
                        _gcm.getConceptMapRef().removeLinkingPhrase(lp.getId());
                        if(!vRemovedGEs.contains(glp))
                            vRemovedGEs.addElement(glp);
                        removeGraphicalEntityFromHashtable(glp);
                    }
                }
                catch(ItemNotFoundXcp infxcp)
                {
                    return htRemoved;
                }
                catch(Exception xcp)
                {
                    xcp.printStackTrace();
                    return htRemoved;
                }
                // Connections are copied before removal, because each removal edits this node's
                // connection lists.
                ObjectId id = ge.getGraphicalContainerId();
                Vector v = new Vector();
                Enumeration en = node.getIncomingConnectionRefs();
                while(en.hasMoreElements()) 
                    v.addElement(en.nextElement());
                en = node.getOutgoingConnectionRefs();
                while(en.hasMoreElements()) 
                    v.addElement(en.nextElement());
                en = v.elements();
                while(en.hasMoreElements())
                {
                    Connection con = (Connection)en.nextElement();
                    try
                    {
                        GraphicalConnection gcon = (GraphicalConnection)con.getGraphicalRepRef(id);
                        removeGraphicalEntity(gcon, htRemoved);
                    }
                    catch(Exception xcp)
                    {
                        xcp.printStackTrace();
                    }
                }
            } else
            if(ge instanceof GraphicalConnection)
            {
                if(ge == _geNewConnection)
                    _geNewConnection = null;
                GraphicalConnection gcon = (GraphicalConnection)ge;
                GraphicalLinkingPhrase glp1 = null;
                LinkingPhrase lp1 = null;
                GraphicalLinkingPhrase glp2 = null;
                LinkingPhrase lp2 = null;
                if(gcon.getFirstGraphicalNodeRef() instanceof GraphicalLinkingPhrase)
                {
                    glp1 = (GraphicalLinkingPhrase)gcon.getFirstGraphicalNodeRef();
                    lp1 = glp1.getLinkingPhraseRef();
                }
                if(gcon.getSecondGraphicalNodeRef() instanceof GraphicalLinkingPhrase)
                {
                    glp2 = (GraphicalLinkingPhrase)gcon.getSecondGraphicalNodeRef();
                    lp2 = glp2.getLinkingPhraseRef();
                }
                boolean bRemoveConnectionsToGroupChildren = false;
                Node n1 = null;
                try
                {
                    _vSelectedGraphicalEntitys.removeElement(gcon);
                    Connection con = gcon.getConnectionRef();
                    n1 = con.getFirstNodeRef();
                    Node n2 = con.getSecondNodeRef();
                    Node n2Parent = n2.getParentBigNodeRef();
                    // True when the connection goes into a member of a series group (type 1) from
                    // that group or from a sibling member; the group's chain of series connections
                    // is then removed as well. n1 is reused to hold that group.
                    bRemoveConnectionsToGroupChildren = n2Parent != null && (n1.getParentBigNodeRef() == n2Parent || n1 == n2Parent) && n2Parent.getGroupType() != null && n2Parent.getGroupType().intValue() == 1;
                    n1.removeOutgoingConnection(con.getId());
                    n2.removeIncomingConnection(con.getId());
                    _gcm.getConceptMapRef().removeConnection(con.getId());
                    if(!vRemovedGEs.contains(gcon))
                        vRemovedGEs.addElement(gcon);
                    removeGraphicalEntityFromHashtable(gcon);
                    n1 = n2.getParentBigNodeRef();
                }
                catch(Exception xcp)
                {
                    xcp.printStackTrace();
                }
                // A linking phrase left with no incoming or no outgoing connection, and with no
                // bidirectional one, is removed too, and that removal takes its remaining
                // connections with it.
                if(lp1 != null)
                {
                    boolean bHasBiDirectional = false;
                    boolean bHasIncoming = false;
                    boolean bHasOutgoing = false;
                    Enumeration en = lp1.getIncomingConnectionRefs();
                    do
                    {
                        if(!en.hasMoreElements())
                            break;
                        bHasIncoming = true;
                        Connection con = (Connection)en.nextElement();
                        if(con.isBidirectional())
                            bHasBiDirectional = true;
                    } while(true);
                    en = lp1.getOutgoingConnectionRefs();
                    do
                    {
                        if(!en.hasMoreElements())
                            break;
                        bHasOutgoing = true;
                        Connection con = (Connection)en.nextElement();
                        if(con.isBidirectional())
                            bHasBiDirectional = true;
                    } while(true);
                    if(!bHasBiDirectional && (!bHasIncoming || !bHasOutgoing))
                        removeGraphicalEntity(glp1, htRemoved);
                }
                if(lp2 != null)
                {
                    boolean bHasBiDirectional = false;
                    boolean bHasIncoming = false;
                    boolean bHasOutgoing = false;
                    Enumeration en = lp2.getIncomingConnectionRefs();
                    do
                    {
                        if(!en.hasMoreElements())
                            break;
                        bHasIncoming = true;
                        Connection con = (Connection)en.nextElement();
                        if(con.isBidirectional())
                            bHasBiDirectional = true;
                    } while(true);
                    en = lp2.getOutgoingConnectionRefs();
                    do
                    {
                        if(!en.hasMoreElements())
                            break;
                        bHasOutgoing = true;
                        Connection con = (Connection)en.nextElement();
                        if(con.isBidirectional())
                            bHasBiDirectional = true;
                    } while(true);
                    if(!bHasBiDirectional && (!bHasIncoming || !bHasOutgoing))
                        removeGraphicalEntity(glp2, htRemoved);
                }
                // Walks the series from the group. For each child in turn, it removes the
                // connection from the previous node, starting at the group, to that child.
                if(bRemoveConnectionsToGroupChildren && n1 != null)
                {
                    Enumeration enChildren = n1.getNodeWithinBigNodeRefs();
                    while(enChildren.hasMoreElements()) 
                    {
                        Node next = (Node)enChildren.nextElement();
                        Enumeration enoc = n1.getOutgoingConnectionRefs();
                        while(enoc.hasMoreElements()) 
                        {
                            Connection con = (Connection)enoc.nextElement();
                            if(con.getSecondNodeRef() == next)
                            {
                                GraphicalConnection gc = (GraphicalConnection)con.getSelectedGraphicalRepRef();
                                if(gc != null)
                                    removeGraphicalEntity(gc, htRemoved);
                            }
                        }
                        n1 = next;
                    }
                }
            } else
            if(ge instanceof GraphicalResourceGroup)
            {
                try
                {
                    if(_ResLinkPopup != null && _grgListVisible == ge)
                        hideResourceGroupLinksPopup();
                    ResourceGroup rg = ((GraphicalResourceGroup)ge).getResourceGroupRef();
                    Node n = rg.getNodeRef();
                    removeGraphicalEntityFromHashtable(ge);
                    if(n != null)
                    {
                        try
                        {
                            n.removeResourceGroup(rg.getId());
                        }
                        catch(Exception exception1) { }
                        try
                        {
                            n.removeTransientResourceGroup(rg.getId());
                        }
                        catch(Exception exception2) { }
                        if(!vRemovedGEs.contains(ge))
                            vRemovedGEs.addElement(ge);
                        GraphicalNode gn = (GraphicalNode)n.getGraphicalRepRef(_gcm.getId());
                        redrawEntity(gn);
                    } else
                    {
                        _gcm.getConceptMapRef().removeGenericEntity(rg.getId());
                    }
                }
                catch(Exception exception) { }
            } else
            if(ge instanceof GraphicalResourceLink)
            {
                try
                {
                    // Removing a group's last link removes the whole group instead.
                    if(((GraphicalResourceLink)ge).getGraphicalResourceGroupRef() != null && ((GraphicalResourceLink)ge).getGraphicalResourceGroupRef().getResourceGroupRef().getAllResourceLinksCount() <= 1)
                        return removeGraphicalEntity(((GraphicalResourceLink)ge).getGraphicalResourceGroupRef(), htRemoved);
                }
                catch(Exception xcp)
                {
                    xcp.printStackTrace();
                }
                try
                {
                    ResourceLink rl = ((GraphicalResourceLink)ge).getResourceLinkRef();
                    ResourceGroup rg = rl.getResourceGroupRef();
                    try
                    {
                        rg.removeResourceLink(rl);
                    }
                    catch(Exception exception3) { }
                    try
                    {
                        rg.removeTransientResourceLink(rl);
                    }
                    catch(Exception exception4) { }
                    Node n = rg.getNodeRef();
                    // A group left with only transient links moves to its node's transient list.
                    if(rg.getResourceLinkCount() <= 0 && rg.getTransientResourceLinkCount() > 0 && n != null && !n.containsTransientResourceGroup(rg.getId()))
                    {
                        if(n.containsResourceGroup(rg.getId()))
                            n.removeResourceGroup(rg.getId());
                        n.addTransientResourceGroupRef(rg);
                    }
                    if(!vRemovedGEs.contains(ge))
                        vRemovedGEs.addElement(ge);
                    removeGraphicalEntityFromHashtable(ge);
                    // An open popup for this group is rebuilt, so the removed link disappears from
                    // it.
                    if(_ResLinkPopup != null && _grgListVisible == ((GraphicalResourceLink)ge).getGraphicalResourceGroupRef())
                        showResourceGroupLinksPopup(_grgListVisible);
                }
                catch(Exception xcp)
                {
                    xcp.printStackTrace();
                }
            } else
            {
                try
                {
                    removeGraphicalEntityFromHashtable(ge);
                    Entity e1 = ge.getEntityRef();
                    _gcm.getConceptMapRef().removeGenericEntity(e1.getId());
                    if(!vRemovedGEs.contains(ge))
                        vRemovedGEs.addElement(ge);
                }
                catch(Exception xcp)
                {
                    xcp.printStackTrace();
                }
            }
            // All non-transient removals end here: computed data is cleared, the draw order is
            // rebuilt, and the component repaints.
            ge.clearComputedData(dc);
            _gcm.getDrawOrderListOfGEs(dc, true);
            repaint();
        }
        return htRemoved;
    }

    /**
     * Which end follows the mouse while a connection is being dragged: 1 is the second end and 0
     * the first.
     */
    protected int _iConEnd = 1;
    /**
     * True when the dragged connection was created only for the drag, so stopNewConnection deletes
     * it again.
     */
    protected boolean _bDeleteConOnStop = false;

    /**
     * From a node, builds a temporary connection from the node (end 1) or to it (other values),
     * with a placeholder concept at the free end. It is added to the model and the table, and its
     * free end follows pt. From an existing connection, its end iEnd is dragged instead, and
     * stopping keeps that connection.
     */
    public void startNewConnection(GraphicalEntity ge_, Point pt, int iEnd)
    {
        if(ge_ == null || pt == null)
            return;
        if(!(ge_ instanceof GraphicalNode) && !(ge_ instanceof GraphicalConnection))
            return;
        GraphicalEntity ge = (GraphicalEntity)_htGraphicalEntitys.get(ge_.getId());
        if(ge == null)
            return;
        if(_geNewConnection != null)
            stopNewConnection();
        _iConEnd = iEnd;
        if(ge_ instanceof GraphicalNode)
        {
            Node n1 = null;
            if(ge instanceof GraphicalConcept)
                n1 = ((GraphicalConcept)ge).getConceptRef();
            else
                n1 = ((GraphicalLinkingPhrase)ge).getLinkingPhraseRef();
            Concept c = new Concept();
            GraphicalConcept gc = new GraphicalConcept(c);
            _bDeleteConOnStop = true;
            try
            {
                Connection con = null;
                if(_iConEnd == 1)
                {
                    con = new Connection(n1, c);
                    _geNewConnection = new GraphicalConnection(con);
                    _geNewConnection.setFirstGraphicalNodeRef((GraphicalNode)ge);
                    _geNewConnection.setSecondGraphicalNodeRef(gc);
                } else
                {
                    con = new Connection(c, n1);
                    _geNewConnection = new GraphicalConnection(con);
                    _geNewConnection.setFirstGraphicalNodeRef(gc);
                    _geNewConnection.setSecondGraphicalNodeRef((GraphicalNode)ge);
                }
                // The connection point positions come from the static fields, which are shared by
                // all instances.
                _geNewConnection.setFirstNodeConnectionPointPos(_iFromPos);
                _geNewConnection.setSecondNodeConnectionPointPos(_iToPos);
                StyleSheet ss = new StyleSheet();
                ss.put("nlk.base.graphicalconnection.direction", Integer.valueOf(1));
                _geNewConnection.setStyleSheet(ss);
                _gcm.getConceptMapRef().addConnectionRef(con);
                con.addGraphicalRepRef(_gcm, _geNewConnection);
                _geNewConnection.setMakingConnectionPoint(pt, _iConEnd);
                addGraphicalEntityToHashtable(_geNewConnection);
                redrawEntity(_geNewConnection);
                _bEditInProgress = true;
            }
            catch(Exception xcp)
            {
                xcp.printStackTrace();
                stopNewConnection();
            }
        } else
        {
            _geNewConnection = (GraphicalConnection)ge_;
            _geNewConnection.setMakingConnectionPoint(pt, _iConEnd);
            _bDeleteConOnStop = false;
            _bEditInProgress = true;
        }
    }

    /**
     * Both ends are placeholders: ptS is fixed at one end, and pt follows the mouse at end iEnd.
     */
    public void startNewConnection(Point ptS, Point pt, int iEnd)
    {
        if(ptS == null || pt == null)
            return;
        if(_geNewConnection != null)
            stopNewConnection();
        _iConEnd = iEnd;
        _bDeleteConOnStop = true;
        Concept c = new Concept();
        GraphicalConcept gc = new GraphicalConcept(c);
        Concept c2 = new Concept();
        GraphicalConcept gc2 = new GraphicalConcept(c2);
        try
        {
            Connection con = new Connection(c, c2);
            _geNewConnection = new GraphicalConnection(con);
            _geNewConnection.setFirstGraphicalNodeRef(gc);
            _geNewConnection.setSecondGraphicalNodeRef(gc2);
            StyleSheet ss = new StyleSheet();
            ss.put("nlk.base.graphicalconnection.direction", Integer.valueOf(1));
            _geNewConnection.setStyleSheet(ss);
            _gcm.getConceptMapRef().addConnectionRef(con);
            con.addGraphicalRepRef(_gcm, _geNewConnection);
            if(_iConEnd == 1)
            {
                _geNewConnection.setMakingConnectionPoint(pt, 1);
                _geNewConnection.setMakingConnectionPoint(ptS, 0);
            } else
            {
                _geNewConnection.setMakingConnectionPoint(pt, 0);
                _geNewConnection.setMakingConnectionPoint(ptS, 1);
            }
            addGraphicalEntityToHashtable(_geNewConnection);
            redrawEntity(_geNewConnection);
            _bEditInProgress = true;
        }
        catch(Exception xcp)
        {
            xcp.printStackTrace();
            stopNewConnection();
        }
    }

    /**
     * Only ends 0 and 1 can follow the mouse; other values and a missing connection are ignored.
     */
    public void updateNewConnection(Point pt)
    {
        if(_iConEnd < 0 || _iConEnd > 1 || _geNewConnection == null || pt == null)
        {
            return;
        } else
        {
            _geNewConnection.setMakingConnectionPoint(pt, _iConEnd);
            redrawEntity(_geNewConnection);
            return;
        }
    }

    /**
     * A connection created only for the drag is taken out of the model and the table. A dragged
     * existing connection keeps its ends, with the making point cleared.
     */
    public void stopNewConnection()
    {
        System.out.println("***>> Stoping New Connection called.");
        if(_geNewConnection != null)
        {
            System.out.println("***>>      Okay there was one so handle it.");
            if(_bDeleteConOnStop)
            {
                System.out.println("***>>          Removing the connection.");
                try
                {
                    Connection con = _geNewConnection.getConnectionRef();
                    _gcm.getConceptMapRef().removeConnection(con.getId());
                    con.removeAllGraphicalReps();
                    removeGraphicalEntityFromHashtable(_geNewConnection);
                }
                catch(Exception xcp)
                {
                    xcp.printStackTrace();
                }
            } else
            {
                System.out.println("***>>          Redrawing the connection.");
                _geNewConnection.unSetMakingConnectionPoint(_iConEnd);
                redrawEntity(_geNewConnection);
            }
            _geNewConnection = null;
            _bEditInProgress = false;
            repaint();
        }
    }

    public GraphicalConnection getNewConnectionInfo()
    {
        return _geNewConnection;
    }
    /**
     * Static and shared: positions used for both ends of the next connection built by
     * startNewConnection.
     */
    public static int _iFromPos = 0;
    public static int _iToPos = 0;

    /**
     * Copies the selection to both clipboards. Each selected node brings its descendants. Concepts
     * and transient entities are copied directly; linking phrases and connections only when
     * checkNodeTrail finds them on a path of selected linking phrases between selected concepts. A
     * lone selected linking phrase is copied by itself.
     */
    public void copySelectedNodes()
    {
        
        if (_txtEditHandler != null)
        {
            _txtEditHandler.copySelection();
            return;
        }
        
        Vector vSelected = new Vector(_vSelectedGraphicalEntitys.size());
        Vector vSelectedEnts = new Vector(_vSelectedGraphicalEntitys.size());
        
        Vector vConcepts = new Vector(3);
        Vector vLinkingPhrases = new Vector(3);
        
        Enumeration en = _vSelectedGraphicalEntitys.elements();
        
        Enumeration childEnum = null;
        
        // Get all the item itself, and its dependent item
        while(en.hasMoreElements())
        {
      
            GraphicalEntity ge = (GraphicalEntity) en.nextElement();
                        
            vSelectedEnts.add(ge);
            
            if(ge instanceof GraphicalNode)
            {
                Vector vChildren = getAllDescendants((GraphicalNode) ge);
                childEnum = vChildren.elements();
                while(childEnum.hasMoreElements())
                {
                    GraphicalEntity childEntity = (GraphicalEntity) childEnum.nextElement();
                    if (!vSelectedEnts.contains(childEntity))
                        vSelectedEnts.add(childEntity);
                }
            }
        }
        
        en = vSelectedEnts.elements();
        while (en.hasMoreElements())
        {      
            GraphicalEntity ge = (GraphicalEntity) en.nextElement();
            
            //discover whether this is a transient entity or not.
            Entity e = ge.getEntityRef();            
            boolean bTransient = _gcm.getConceptMapRef().containsTransientEntityRef(e.getId());
            
            
            if (bTransient || (ge instanceof GraphicalConcept))
                vSelected.add(ge); //fyi the order of these 2 lines is important for placing the ents in the vector in the correct order.
            if (ge instanceof GraphicalConcept)
                vConcepts.add(ge);            
            if (ge instanceof GraphicalLinkingPhrase)
                vLinkingPhrases.add(ge);
            
        }
        
        // Get all the relationship related-concept item
        if (vConcepts.isEmpty() == false)
        {
            en = vConcepts.elements();
            while(en.hasMoreElements())
            {
                Node n = ((GraphicalNode)en.nextElement()).getNodeRef();
                Enumeration connEnum = n.getOutgoingConnectionRefs();
                while(connEnum.hasMoreElements())
                {
                    try 
                    {
                        Connection c = (Connection)connEnum.nextElement();
                        GraphicalConnection gc = (GraphicalConnection) c.getGraphicalRepRef(_gcm.getId());
                        checkNodeTrail(gc, vLinkingPhrases, vSelected, null);
                        
                    }catch (Exception xcp)
                    {
                        xcp.printStackTrace();
                    }            
                }
            }
        }else if (vSelected.isEmpty() && vLinkingPhrases.size() == 1)
        {
            //add this single linking phrase as a node by itself
            vSelected.addAll(vLinkingPhrases);            
        }
        
        this.copyVectorOfGraphicalEntitys(vSelected);
    }

    /**
     *  This method steps through all the Nodes that the Linking Phrase can reach.  It
     *  then checks to see if there is any node (second node for the passed in Graphical
     *  Connection) in the vSelected array with it.  If so all the connections and linking
     *  phrases that were navigated through to get there are marked as part of the selection
     *  and this method returns true, otherwise this method will return false.
     */
    protected boolean checkNodeTrail(GraphicalConnection gc, Vector vLinkingPhrases, Vector vSelected, Vector vStack)
    {

        // vStack holds the linking phrases and connections of the current path, and meeting a
        // phrase already on it ends that path as a cycle. On unwinding, entries pushed since this
        // phrase are popped and kept when some path reached a selected node. Example: with A and B
        // selected and A to LP to B, following A's connection adds LP to B, then A to LP and LP.
        if (vSelected.contains(gc))
            return true;

        GraphicalNode gn2 = gc.getSecondGraphicalNodeRef();
        if (gn2 == null)
            return false;
        
        if (vSelected.contains(gn2))
        {
            vSelected.add(gc);
            return true;
        }
    
        //If its not a LP then just stop here and pretend that we didn't find good path.
        if (gn2 instanceof GraphicalConcept)
            return false;
        
        //check here to make sure we are only checking the correct set of linking phrases that
        //have been selected in the node selection.
        if (vLinkingPhrases.contains(gn2) == false)
            return false;
        
        if (vStack == null)
            vStack = new Vector();
        else if (vStack.contains(gn2))
        {
            vStack.add(gc);
            return false;
        }
        
        vStack.add(gn2);
        vStack.add(gc);
                
        //now we check that linking phrase to see what its connections are.
        Node n = gn2.getNodeRef();
        Enumeration connEnum = n.getOutgoingConnectionRefs();
        boolean bFoundOneGoodPath = false;
        while(connEnum.hasMoreElements())
        {
            try 
            {
                Connection c2 = (Connection)connEnum.nextElement();
                GraphicalConnection gc2 = (GraphicalConnection) c2.getGraphicalRepRef(_gcm.getId());
                if (checkNodeTrail(gc2, vLinkingPhrases, vSelected, vStack))
                    bFoundOneGoodPath = true;
            }catch (Exception xcp)
            {
            }            
        }

        //this part will now record all the passed items in the stack array
        //to work back and reconstruct the correct order of assignment for the
        //discrete objects.  If bFoundOneGoodPath is true, then we add the entity
        //into the vector of selected items.
        
        for (int i=vStack.size()-1; i>=0; i--)
        {
            Object obj = vStack.elementAt(i);
            vStack.removeElementAt(i);
            if (bFoundOneGoodPath && !vSelected.contains(obj))
                vSelected.add(obj); 
            if (obj == gn2)
                break;
        }
        return bFoundOneGoodPath;
    }

    public void copyVectorOfGraphicalEntitys(Vector vGes)
    {

        // One processedObjects table is shared by the whole vector, so each copy sees the entities
        // already copied in this call.
        Hashtable processedObjects = new Hashtable(11);
        Hashtable htCopiedEntities = new Hashtable(3);

        Enumeration en = vGes.elements();
        while(en.hasMoreElements())
        {
            try
            {                
                GraphicalEntity ge = (GraphicalEntity)en.nextElement();
                copyGraphicalEntity(ge, processedObjects, htCopiedEntities);                
            }catch (Exception xcp)
            {
                xcp.printStackTrace();
            }            
        }
        placeHashtableOnClipBoard(htCopiedEntities);                
    }

    public void copyGraphicalEntity(GraphicalEntity ge)
    {

        Hashtable processedObjects = new Hashtable(11);
        Hashtable htCopiedEntities = new Hashtable(3);

        copyGraphicalEntity(ge, processedObjects, htCopiedEntities);                
        placeHashtableOnClipBoard(htCopiedEntities);                
    }

    /**
     * Copies the model entity, not the graphical one, into the normal or transient list. Transient
     * means a transient entity of the map, a group its node holds as transient, or a link its
     * group holds as transient.
     */
    protected void copyGraphicalEntity(GraphicalEntity ge, Hashtable processedObjects, Hashtable htCopiedEntities)
    {
        
        if(processedObjects == null || htCopiedEntities == null) return;
        
        System.out.println("***>>>  Copying :" + ge.getClass().getName() + ge.hashCode());
        
        Vector vCopiedEntities = (Vector) htCopiedEntities.get("normal_entities");
        if (vCopiedEntities == null)
        {
            vCopiedEntities = new Vector(3);
            htCopiedEntities.put("normal_entities", vCopiedEntities);
        }
        
        Vector vCopiedTransients = (Vector) htCopiedEntities.get("transient_entities");        
        if (vCopiedTransients == null)
        {
            vCopiedTransients = new Vector(3);
            htCopiedEntities.put("transient_entities", vCopiedTransients);  
        }
        
        Vector vCopies = vCopiedEntities;
        
        Entity e = ge.getEntityRef();
        
        
        if (_gcm.getConceptMapRef().containsTransientEntityRef(e.getId()))
            vCopies = vCopiedTransients;
        
        
        try
        {
            if (e instanceof ResourceGroup)
            {
                Node n = ((ResourceGroup) e).getNodeRef();
                if (n != null && n.getTransientResourceGroupRef(e.getId()) == e)
                {
                    vCopies = vCopiedTransients;
                    System.out.println("***>>>   This is a Transient ResourceGroup.");
                }
            }else if (e instanceof ResourceLink)
            {
                ResourceGroup rg = ((ResourceLink)e).getResourceGroupRef();
                if (rg != null && rg.getTransientResourceLinkRef(e.getId()) == e)
                    vCopies = vCopiedTransients;
            }
        }catch (Exception xcp)
        {
        }
        
        
        try
        {            
            Object copy = e.copyForGUICutCopyPaste(processedObjects);
            
            if (copy != null)
            {            
                if (vCopies.contains(copy) == false)
                    vCopies.add(copy);
            }
        }catch (Exception xcp)
        {
            xcp.printStackTrace();
        }
    }

    /**
     * A single normal or single transient entity is placed as one object, and anything else as the
     * whole table. The same object goes on the application clipboard and its string form on the
     * system clipboard; paste compares the two strings to decide which clipboard to use.
     */
    protected void placeHashtableOnClipBoard(Hashtable htCopiedEntities)
    {
        
        // Only an empty table is skipped; after any copy, both keys are present.
        if (htCopiedEntities.isEmpty()) return;
        
        Vector vCopiedEntities = (Vector) htCopiedEntities.get("normal_entities");
        if (vCopiedEntities == null)
        {
            vCopiedEntities = new Vector(3);
            htCopiedEntities.put("normal_entities", vCopiedEntities);
        }
        
        Vector vCopiedTransients = (Vector) htCopiedEntities.get("transient_entities");        
        if (vCopiedTransients == null)
        {
            vCopiedTransients = new Vector(3);
            htCopiedEntities.put("transient_entities", vCopiedTransients);  
        }
        
        System.out.println("***>>> Placing "+vCopiedEntities.size()+" Normal Entities on the Clipboard.");
        System.out.println("***>>> Placing "+vCopiedTransients.size()+" Transient Entities on the Clipboard.");        
        Entity oneNonTrans = null;
        Entity oneTrans = null;
        if (vCopiedTransients.isEmpty() && vCopiedEntities.size() == 1)
        {
            oneNonTrans = (Entity)vCopiedEntities.elementAt(0);
        }else if (vCopiedEntities.isEmpty() && vCopiedTransients.size() == 1)
        {
            oneTrans = (Entity)vCopiedTransients.elementAt(0);        
        }
        
        
        
        if (oneNonTrans != null)
        {//put a normal node on the clipboard
         try
         {                                         
             System.out.println("***>>> Placing One Node on the Clipboard.");             
             CMapCutCopyPaste cutCopy = new CMapCutCopyPaste(oneNonTrans);             
             CMapCutCopyPaste.clipBoard.setContents(cutCopy, null);         
    
             StringSelection ss = cutCopy._stringSelection;
             Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
             cb.setContents(ss, null);
             
         }catch(Exception xcp)
         {
             System.out.println("CMapComponent::placeHashtableOnClipBoard()");
             xcp.printStackTrace();
         }
         
        }else if (oneTrans != null)
        {//put a trans node on the clipboard
         try
         {                          
             System.out.println("***>>> Placing One Transient on the Clipboard.");             
             CMapCutCopyPaste cutCopy = new CMapCutCopyPaste(oneTrans, true);                                       
             CMapCutCopyPaste.clipBoard.setContents(cutCopy, null);         
    
             StringSelection ss = cutCopy._stringSelection;
             Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
             cb.setContents(ss, null);
             
         }catch(Exception xcp)
         {
             System.out.println("CMapComponent::placeHashtableOnClipBoard()");
             xcp.printStackTrace();
         }
         
        }else
        {//put a bunch of stuff on the cliboard if its something other then those special one cases.
         try
         {                          
             System.out.println("***>>> Placing Multiple Entitys on the Clipboard.");
             CMapCutCopyPaste cutCopy = new CMapCutCopyPaste(htCopiedEntities);                                   
             CMapCutCopyPaste.clipBoard.setContents(cutCopy, null);

             StringSelection ss = cutCopy._stringSelection;
             Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
             cb.setContents(ss, null);
             
         }catch(Exception xcp)
         {
             System.out.println("CMapComponent::copySelectedNodes()");
             xcp.printStackTrace();
         }         
        }
    }

    /**
       Return true if the clipboards hold data that can be pasted.
       <pre>
         This method will return true in one of the following situations:         
              1. The system clipboard contains an image
              2. A text edit handler is active and the system clipboard contains a string
              3. A single GraphicalNode is selected and the system clipboard contains a string,
                 or the application clipboard contains a resource group or resource link
              4. The application clipboard contains other data and the system clipboard's
                 string is missing or equals the string placed by this application instance
         This method will return false in the following situations:
              1. The application clipboard contains a resource group or resource link
                 and no single GraphicalNode is selected
              2. The system clipboard contains a string that differs from the one placed
                 by this application instance
       </pre>
     */    
    public boolean isItemOnClipboardPastable()
    {
        
        // The system clipboard is read first; an image on it makes anything pastable.
        Transferable scbt = 
            Toolkit.getDefaultToolkit().getSystemClipboard().
                getContents(this);                
        
        
        //maybe its an image - if so, return true;
        
        if ((scbt != null) && scbt.isDataFlavorSupported(DataFlavor.imageFlavor))
        {
            return true;
        }        
        
        
        
        //Now lets see what else there is
        boolean isStringFlavor = false;
        if ((scbt != null) && scbt.isDataFlavorSupported(DataFlavor.stringFlavor))
        {
            isStringFlavor = true;
        }
        
        //while editing text only a string can be pasted.
        if (_txtEditHandler != null)
            return isStringFlavor;
        
        
        //string or no string we are not working in a text edit handler.
        CMapCutCopyPaste t = (CMapCutCopyPaste) CMapCutCopyPaste.
                                                    clipBoard.getContents(this);                             
        
        
        //a single node is selected.
        if ((_vSelectedGraphicalEntitys.size() == 1) && 
            (_vSelectedGraphicalEntitys.elementAt(0) instanceof GraphicalNode))
        {       
            
            if (isStringFlavor)
                return true;
                
            
            //maybe its a Resource Group or Resource Link flavor
            //(if so and if there is a valid selected object as described above, return true)
            if ((t != null) && (
                t.isDataFlavorSupported(CMapCutCopyPaste.ResourceGroupFlavor) ||
                t.isDataFlavorSupported(CMapCutCopyPaste.ResourceLinkFlavor) ||
                t.isDataFlavorSupported(CMapCutCopyPaste.TransResourceGroupFlavor) ||
                t.isDataFlavorSupported(CMapCutCopyPaste.TransResourceLinkFlavor)))
            {
                return true;
            }
                
        }//end if another single node is selected.
        
        //if there is a Res. Group or Link on the clipboard...lets get out of here with a
        //quick false.        
        if ((t != null) && (
            t.isDataFlavorSupported(CMapCutCopyPaste.ResourceGroupFlavor) ||
            t.isDataFlavorSupported(CMapCutCopyPaste.ResourceLinkFlavor) ||
            t.isDataFlavorSupported(CMapCutCopyPaste.TransResourceGroupFlavor) ||
            t.isDataFlavorSupported(CMapCutCopyPaste.TransResourceLinkFlavor)))
        {
            return false;
        }
            
            
        
        //a system clipboard string placed by another source wins over our own clipboard.
        if (scbt != null && t != null)
        {
            String scbString = null;
            try{
                scbString = (String) 
                scbt.getTransferData(DataFlavor.stringFlavor);
            }catch (Exception xcp)
            {
                scbString = null;
            }
            
            // The strings are compared ignoring case.
            if (scbString != null && ( 
                (t._selectionStringFormat == null) || 
                (!t._selectionStringFormat.equalsIgnoreCase(scbString)))
                )
            {
                return false;
            }else return true;
        }                
        return false;        
    }    

/////////////////
// Cut/Copy/Paste
/////////////////
public Object pasteFromClipboard()
  {
    // Pastes into the label editor when a label is being edited. Otherwise the application
    // clipboard is used when the system clipboard holds no string, or the same string copy placed
    // there. Each clipboard entity is copied again, moved into this map, added to the model,
    // registered and centred in the view. If the system clipboard holds different text, the
    // application clipboard is released and the text becomes the label of a single selected node.
    System.out.println("**CMAP::pasteFromClipboard>> Start");
    if (_txtEditHandler != null)
    {
      _txtEditHandler.paste();
      redrawEntity(_txtEditHandler._ge);
      return null;
    }
    
    Transferable scbt = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
    
    
    String scbString = null;
    if (scbt == null || !scbt.isDataFlavorSupported(DataFlavor.stringFlavor))
    {
      scbString = null;
    }
    else
    {
      try
      {
        scbString = (String)scbt.getTransferData(DataFlavor.stringFlavor);
      }
      catch (Exception xcp)
      {
        scbString = null;
      }
    }
    
    CMapCutCopyPaste t = (CMapCutCopyPaste)CMapCutCopyPaste.clipBoard.getContents(this);
    // Shared by every copy in this paste, so pasted entities refer to each other's new copies.
    Hashtable processedObjects = new Hashtable(11);
    if (t != null) // There is something on the local clipboard
    {
      // Now compare the System String
      System.out.println("**CMAP::pasteFromClipboard>> scbt = ["+scbString+"]");
      System.out.println("**CMAP::pasteFromClipboard>> t.ss = ["+t._selectionStringFormat+"]");
      System.out.println("**CMAP::pasteFromClipboard>> scbt "+(scbString != null && scbString.equalsIgnoreCase(t._selectionStringFormat)?"==":"!=")+" t.ss");
      
      if (scbString == null || scbString.equalsIgnoreCase(t._selectionStringFormat)) // Empty, or Equal: Equal gives control to InternalClipboard
      {
        System.out.println("**CMAP::pasteFromClipboard>>  Something on CopyPaste Clipboard");
        Hashtable hNewObjects = new Hashtable(2);
        Vector vNewObjects = new Vector(10);         
        Vector vNewTransObjs = new Vector(10);
        hNewObjects.put("normal_entities", vNewObjects);
        hNewObjects.put("transient_entities", vNewTransObjs);
        try
        {
          System.out.println("**CMAP::pasteFromClipboard>>  DataFlavors = " + t.getTransferDataFlavors()[0].getHumanPresentableName() );
          
          // Check to see if the t is a Hashtable
          // containing the entities to be reproduced, including
          // their relationships.
          // Single Generic Entity or fully interconnected collection of entities
          if ( t.isDataFlavorSupported(CMapCutCopyPaste.EntityHashtableFlavor) )
          {
            Hashtable ht = (Hashtable)t.getTransferData(CMapCutCopyPaste.EntityHashtableFlavor);
            Vector vClipBoardObjects = null;
            Vector vTransientObjects = null;
            if (ht != null)
            {
              vClipBoardObjects = (Vector)ht.get( "normal_entities" );
              vTransientObjects = (Vector)ht.get( "transient_entities" );
            }
            // Process the Normal Objects
            if ( vClipBoardObjects != null && !vClipBoardObjects.isEmpty() )
            {
              for (int i = 0; i < vClipBoardObjects.size(); i++)
              {
                Entity e = (Entity)vClipBoardObjects.elementAt(i);
                Entity eCpy = (Entity)e.copyForGUICutCopyPaste(processedObjects);
                // The copy's representation is moved from the container it was copied from to this
                // map.
                ObjectId oldId = (ObjectId)eCpy.getSelectedGraphicalRepRef().getGraphicalContainerId();
                try
                {
                 eCpy.replaceGraphicalRep(oldId, _gcm);
                }
                catch (DuplicateElementXcp xcp)
                {
                }
                if (eCpy instanceof Concept)
                {
                  _gcm.getConceptMapRef().addConceptRef((Concept)eCpy);
                  vNewObjects.addElement(eCpy.getSelectedGraphicalRepRef());
                }
                else if (eCpy instanceof LinkingPhrase)
                {
                  _gcm.getConceptMapRef().addLinkingPhraseRef((LinkingPhrase)eCpy);
                  vNewObjects.addElement(eCpy.getSelectedGraphicalRepRef());
                }
                else if (eCpy instanceof Connection)
                {
                  _gcm.getConceptMapRef().addConnectionRef((Connection)eCpy);
                  vNewObjects.addElement(eCpy.getSelectedGraphicalRepRef());
                }
                else
                {
                  _gcm.getConceptMapRef().addGenericEntityRef(eCpy);
                  vNewObjects.add(eCpy.getSelectedGraphicalRepRef());
                }
              }
            }
            // Process the Transient Objects
            if ( vTransientObjects != null && !vTransientObjects.isEmpty() )
            {
              for (int i = 0; i < vTransientObjects.size(); i++)
              {
                Entity e = (Entity)vTransientObjects.elementAt(i);
                Entity eCpy = (Entity)e.copyForGUICutCopyPaste(processedObjects);
                ObjectId oldId = (ObjectId)eCpy.getSelectedGraphicalRepRef().getGraphicalContainerId();
                try
                {
                 eCpy.replaceGraphicalRep(oldId, _gcm);
                }
                catch (DuplicateElementXcp xcp)
                {
                }
                _gcm.getConceptMapRef().addTransientEntityRef(eCpy);
                vNewTransObjs.addElement(eCpy.getSelectedGraphicalRepRef());
              }
            }
          }
          // Check to see if the t is a vector
          // containing nodes
          else if ( t.isDataFlavorSupported(CMapCutCopyPaste.NodeVectorFlavor) )
          {
            Vector vClipBaordObjects = (Vector)t.getTransferData(CMapCutCopyPaste.NodeVectorFlavor);
            for (int i = 0; i < vClipBaordObjects.size(); i++)
            {
              Entity e = (Entity)vClipBaordObjects.elementAt(i);
              Entity eCpy = (Entity)e.copyForGUICutCopyPaste(processedObjects);
              ObjectId oldId = (ObjectId)eCpy.getSelectedGraphicalRepRef().getGraphicalContainerId();
              try
              {
               eCpy.replaceGraphicalRep(oldId, _gcm);
              }
              catch (DuplicateElementXcp xcp)
              {
              }
              if (eCpy instanceof Concept)
              {
                _gcm.getConceptMapRef().addConceptRef((Concept)eCpy);
                vNewObjects.addElement(eCpy.getSelectedGraphicalRepRef());
              }
              else if (eCpy instanceof LinkingPhrase)
              {
                _gcm.getConceptMapRef().addLinkingPhraseRef((LinkingPhrase)eCpy);
                vNewObjects.addElement(eCpy.getSelectedGraphicalRepRef());
              }
              else if (eCpy instanceof Connection)
              {
                _gcm.getConceptMapRef().addConnectionRef((Connection)eCpy);
                vNewObjects.addElement(eCpy.getSelectedGraphicalRepRef());
              }
              else
              {
                _gcm.getConceptMapRef().addGenericEntityRef(eCpy);
                vNewObjects.add(eCpy.getSelectedGraphicalRepRef());
              }
            }
          }
          // Check to see if the t is a vector
          // containing the GlobalTransientEntitys
          else if ( t.isDataFlavorSupported(CMapCutCopyPaste.TransientEntityVector) )
          {
            Vector v = (Vector)(t.getTransferData(CMapCutCopyPaste.TransientEntityVector));
            for (int i = 0; i < v.size(); i++)
            {
              Entity e = (Entity)v.elementAt(i);
              Entity eCpy = (Entity)e.copyForGUICutCopyPaste(processedObjects);
              ObjectId oldId = (ObjectId)eCpy.getSelectedGraphicalRepRef().getGraphicalContainerId();
              try
              {
               eCpy.replaceGraphicalRep(oldId, _gcm);
              }
              catch (DuplicateElementXcp xcp)
              {
              }
              _gcm.getConceptMapRef().addTransientEntityRef(eCpy);
              vNewTransObjs.addElement(eCpy.getSelectedGraphicalRepRef());
            }
          }
          // Check to see if the t is a single TransientEntity
          else if ( t.isDataFlavorSupported(CMapCutCopyPaste.TransientEntity) )
          {
            Entity e = (Entity)(t.getTransferData(CMapCutCopyPaste.TransientEntity));
            Entity eCpy = (Entity)e.copyForGUICutCopyPaste(processedObjects);
            ObjectId oldId = (ObjectId)eCpy.getSelectedGraphicalRepRef().getGraphicalContainerId();
            try
            {
             eCpy.replaceGraphicalRep(oldId, _gcm);
            }
            catch (DuplicateElementXcp xcp)
            {
            }
            _gcm.getConceptMapRef().addTransientEntityRef(eCpy);
            vNewTransObjs.addElement(eCpy.getSelectedGraphicalRepRef());
          }
          else
          {
            // Concepts are pasted unconditionally. Linking phrases, groups and links need exactly
            // one selected, unlocked node.
            Node node = null;GraphicalNode gn = null;
            if ( t.isDataFlavorSupported(CMapCutCopyPaste.ConceptFlavor) )
            {
              System.out.println("**CMAP::pasteFromClipboard>>  Using CMapCutCopyPaste.ConceptFlavor");
              node = (Node)t.getTransferData(CMapCutCopyPaste.ConceptFlavor);
              node = (Node)node.copyForGUICutCopyPaste(processedObjects);
              if (node == null) System.out.println(">>> Error:: copied node is null!!");
              gn = (GraphicalNode)node.getSelectedGraphicalRepRef();
              if (gn == null) System.out.println(">>> Error:: No GraphicalRepRef!!");
              ObjectId oldId = (ObjectId)gn.getGraphicalContainerId();
              try
              {
               node.replaceGraphicalRep(oldId, _gcm);
              }
              catch (DuplicateElementXcp xcp)
              {
              }
              _gcm.getConceptMapRef().addConceptRef((Concept)node);
              vNewObjects.addElement(gn);
            }
            else if (_vSelectedGraphicalEntitys.size() == 1 && (_vSelectedGraphicalEntitys.elementAt(0) instanceof GraphicalNode) )
            {
              GraphicalNode selGNode = (GraphicalNode)_vSelectedGraphicalEntitys.elementAt(0);
              Node selNode = selGNode.getNodeRef();
              if (selNode.getNodeLocked() == false) 
              {
                // A linking phrase is pasted only when the selected node is itself a linking
                // phrase.
                if (t.isDataFlavorSupported(CMapCutCopyPaste.LinkingPhraseFlavor) )
                {
                  if (selGNode instanceof GraphicalLinkingPhrase)
                  {
                    node = (Node)t.getTransferData(CMapCutCopyPaste.LinkingPhraseFlavor);
                    node = (Node)node.copyForGUICutCopyPaste(processedObjects);
                    gn = (GraphicalNode)node.getSelectedGraphicalRepRef();
                    ObjectId oldId = (ObjectId)gn.getGraphicalContainerId();
                    try
                    {
                      node.replaceGraphicalRep(oldId, _gcm);
                    }
                    catch (DuplicateElementXcp xcp)
                    {
                    }
                    _gcm.getConceptMapRef().addLinkingPhraseRef((LinkingPhrase)node);
                    vNewObjects.addElement(gn);
                  }
                }
                else if (t.isDataFlavorSupported(CMapCutCopyPaste.TransResourceGroupFlavor) )
                {
                  System.out.println("**CMAP::pasteFromClipboard>>  Using CMapCutCopyPaste.TransResourceGroupFlavor");
                  ResourceGroup rg = (ResourceGroup)t.getTransferData(CMapCutCopyPaste.TransResourceGroupFlavor);
                  rg = (ResourceGroup)rg.copyForGUICutCopyPaste(processedObjects);
                  GraphicalResourceGroup grg = (GraphicalResourceGroup)rg.getSelectedGraphicalRepRef();
                  ObjectId oldId = (ObjectId)grg.getGraphicalContainerId();
                  try
                  {
                    rg.replaceGraphicalRep(oldId, _gcm);
                  }
                  catch (DuplicateElementXcp xcp)
                  {
                  }
                  // If the node already has a group with the same icon name, the pasted links join
                  // it, as transient when that group is transient, and the pasted group is
                  // dropped. Otherwise the pasted group joins the node's transient list.
                  try
                  {
                    // Check to see if the GroupIcon already exists
                    //   and then hook the pasted ResourceLinks to it.
                    Enumeration en = selNode.getAllResourceGroupRefs();
                    boolean bFoundOne = false;
                    while (en.hasMoreElements())
                    {
                      ResourceGroup rgt = (ResourceGroup)en.nextElement();
                      GraphicalResourceGroup grgt = (GraphicalResourceGroup)rgt.getSelectedGraphicalRepRef();
                      if (grgt.getIconName().equalsIgnoreCase(grg.getIconName()))
                      {
                        boolean bTransient = selNode.containsTransientResourceGroup(grgt.getId());
                        Enumeration enrl = rg.getResourceLinkRefs();
                        while (enrl.hasMoreElements())
                        {
                          ResourceLink rl = (ResourceLink)enrl.nextElement();
                          GraphicalResourceLink grl = (GraphicalResourceLink)rl.getSelectedGraphicalRepRef();
                          // And hook them to the existing RG instead of the
                          // one we just created above.
                          rl.setResourceGroupRef(rgt);
                          grl.setGraphicalResourceGroupRef(grgt);
                          rgt.addResourceLinkRef(rl);
                          if (bTransient)
                          {
                            vNewTransObjs.addElement(grl);
                          }
                          else
                          {
                            vNewObjects.addElement(grl);
                          }
                        }
                        // Then the transient links
                        enrl = rg.getTransientResourceLinkRefs();
                        while (enrl.hasMoreElements())
                        {
                          ResourceLink rl = (ResourceLink)enrl.nextElement();
                          GraphicalResourceLink grl = (GraphicalResourceLink)rl.getSelectedGraphicalRepRef();
                          // And hook them to the existing RG instead of the
                          // one we just created above.
                          rl.setResourceGroupRef(rgt);
                          grl.setGraphicalResourceGroupRef(grgt);
                          rgt.addTransientResourceLinkRef(rl);
                          vNewTransObjs.addElement(grl);
                        }
                        bFoundOne = true;
                        break;
                      }
                    }
                    if (!bFoundOne)
                    {
                      rg.setNodeRef(selNode);
                      grg.setGraphicalNodeRef(selGNode);
                      Enumeration enrl = rg.getAllResourceLinkRefs();
                      while (enrl.hasMoreElements())
                      {
                        ResourceLink rl = (ResourceLink)enrl.nextElement();
                        GraphicalResourceLink grl = (GraphicalResourceLink)rl.getSelectedGraphicalRepRef();
                        rl.setResourceGroupRef(rg);
                        grl.setGraphicalResourceGroupRef(grg);
                      }
                      selNode.addTransientResourceGroupRef(rg);
                      vNewTransObjs.addElement(grg);
                    }
                  }
                  catch (Exception xcp)
                  {
                    xcp.printStackTrace();
                  }
                }
                else if (t.isDataFlavorSupported(CMapCutCopyPaste.ResourceGroupFlavor) )
                {
                  System.out.println("**CMAP::pasteFromClipboard>>  Using CMapCutCopyPaste.ResourceGroupFlavor");
                  ResourceGroup rg = (ResourceGroup)t.getTransferData(CMapCutCopyPaste.ResourceGroupFlavor);
                  rg = (ResourceGroup)rg.copyForGUICutCopyPaste(processedObjects);
                  GraphicalResourceGroup grg = (GraphicalResourceGroup)rg.getSelectedGraphicalRepRef();
                  ObjectId oldId = (ObjectId)grg.getGraphicalContainerId();
                  try
                  {
                    rg.replaceGraphicalRep(oldId, _gcm);
                  }
                  catch (DuplicateElementXcp xcp)
                  {
                  }
                  // Matching here uses the icon name or the MIME type. Joining an existing
                  // transient group moves it to the node's normal list.
                  try
                  {
                    // Check to see if the GroupIcon already exists
                    //   and then hook the pasted ResourceLinks to it.
                    Enumeration en = selNode.getAllResourceGroupRefs();
                    boolean bFoundOne = false;
                    while (en.hasMoreElements())
                    {
                      
                      ResourceGroup rgt = (ResourceGroup)en.nextElement();
                      GraphicalResourceGroup grgt = (GraphicalResourceGroup)rgt.getSelectedGraphicalRepRef();
                      if ( ((grgt.getIconName() != null && grg.getIconName() != null
                           && grgt.getIconName().equalsIgnoreCase(grg.getIconName())) ||
                           ((grgt.getMIMETypeRef() != null && grg.getMIMETypeRef() != null)
                           && grgt.getMIMETypeRef().toString()
                                  .equalsIgnoreCase(grg.getMIMETypeRef().toString()))))
                      {
                        Enumeration enrl = rg.getResourceLinkRefs();
                        while (enrl.hasMoreElements())
                        {
                          ResourceLink rl = (ResourceLink)enrl.nextElement();
                          GraphicalResourceLink grl = (GraphicalResourceLink)rl.getSelectedGraphicalRepRef();
                          rl.setResourceGroupRef(rgt);
                          grl.setGraphicalResourceGroupRef(grgt);
                          rgt.addResourceLinkRef(rl);
                          vNewObjects.addElement(grl);
                        }
                        
                        if (selNode.containsTransientResourceGroup(rgt.getId()))
                        {
                            selNode.removeTransientResourceGroup(rgt.getId());
                            selNode.addResourceGroupRef(rgt);   
                            System.out.println("***>>> Changed the ResGrp from Trans to Non-Trans: "+grgt.getIconName());
                        }
                        bFoundOne = true;
                        break;
                      }
                    }
                    if (!bFoundOne)
                    {
                      rg.setNodeRef(selNode);
                      grg.setGraphicalNodeRef(selGNode);
                      selNode.addResourceGroupRef(rg);
                      vNewObjects.addElement(grg);
                    }
                  }
                  catch (Exception xcp)
                  {
                    xcp.printStackTrace();
                  }
                }
                else if (t.isDataFlavorSupported(CMapCutCopyPaste.TransResourceLinkFlavor) )
                {
                  ResourceLink rl = (ResourceLink)t.getTransferData(CMapCutCopyPaste.TransResourceLinkFlavor);
                  rl = (ResourceLink)rl.copyForGUICutCopyPaste(processedObjects);
                  GraphicalResourceLink grl = (GraphicalResourceLink)rl.getSelectedGraphicalRepRef();
                  ObjectId oldId = (ObjectId)grl.getGraphicalContainerId();
                  try
                  {
                    rl.replaceGraphicalRep(oldId, _gcm);
                  }
                  catch (DuplicateElementXcp xcp)
                  {
                  }
                  // The group is found by the key mapped from the link's MIME type. When none
                  // matches, a new transient group with that MIME type and icon is created on the
                  // node.
                  try
                  {
                    // Check to see if the GroupIcon already exists
                    //   and then hook the new ResourceLink to it.
                    Enumeration en = selNode.getAllResourceGroupRefs();
                    String rgkey = IconMapper.getAssociatedResourceGroupKey(grl.getMIMETypeRef().toString());
                    boolean bFoundOne = false;
                    while (en.hasMoreElements() && rgkey != null)
                    {
                      ResourceGroup rg = (ResourceGroup)en.nextElement();
                      GraphicalResourceGroup grg = (GraphicalResourceGroup)rg.getSelectedGraphicalRepRef();
                      if (grg.getIconName() != null && 
                          (grg.getIconName().equalsIgnoreCase(rgkey)))
                      {
                        rl.setResourceGroupRef(rg);
                        grl.setGraphicalResourceGroupRef(grg);
                        rg.addTransientResourceLinkRef(rl);
                        vNewTransObjs.addElement(grl);                  
                        bFoundOne = true;
                        break;
                      }
                    } 
                    if (!bFoundOne)
                    {
                      ResourceGroup rg = new ResourceGroup();
                      rg.setNodeRef(selNode);
                      
                      GraphicalResourceGroup grg = new GraphicalResourceGroup(rg, selGNode);
                      grg.setGraphicalNodeRef(selGNode);
                      // The new group takes its MIME type and icon from the link
                      rg.addGraphicalRepRef(_gcm, grg);
                      grg.setMIMETypeRef(new MIMEType(grl.getMIMETypeRef()));
                      grg.setIconName(IconMapper.getAssociatedResourceGroupKey(grg.getMIMETypeRef().toString()));
                      rl.setResourceGroupRef(rg);
                      grl.setGraphicalResourceGroupRef(grg);
                      rg.addTransientResourceLinkRef(rl);
                      selNode.addTransientResourceGroupRef(rg);
                      vNewTransObjs.addElement(grg);
                    }
                  } 
                  catch (DuplicateElementXcp xcp)
                  {
                    xcp.printStackTrace();
                  }            
                }
                else if (t.isDataFlavorSupported(CMapCutCopyPaste.ResourceLinkFlavor) )
                {
                  ResourceLink rl = (ResourceLink)t.getTransferData(CMapCutCopyPaste.ResourceLinkFlavor);
                  rl = (ResourceLink)rl.copyForGUICutCopyPaste(processedObjects);
                  GraphicalResourceLink grl = (GraphicalResourceLink)rl.getSelectedGraphicalRepRef();
                  ObjectId oldId = (ObjectId)grl.getGraphicalContainerId();
                  try
                  {
                    rl.replaceGraphicalRep(oldId, _gcm);
                  }
                  catch (DuplicateElementXcp xcp)
                  {
                  }
                  // Same as the transient case, but into normal lists, and a matching transient
                  // group is moved to the node's normal list.
                  try
                  {
                    // Check to see if the GroupIcon already exists
                    //   and then hook the new ResourceLink to it.
                    Enumeration en = selNode.getAllResourceGroupRefs();
                    String rgkey = IconMapper.getAssociatedResourceGroupKey(grl.getMIMETypeRef().toString());
                    boolean bFoundOne = false;
                    while (en.hasMoreElements() && rgkey != null)
                    {
                      ResourceGroup rg = (ResourceGroup)en.nextElement();
                      GraphicalResourceGroup grg = (GraphicalResourceGroup)rg.getSelectedGraphicalRepRef();
                      if (grg.getIconName() != null && 
                          (grg.getIconName().equalsIgnoreCase(rgkey)))
                      {
                        rl.setResourceGroupRef(rg);
                        grl.setGraphicalResourceGroupRef(grg);
                        rg.addResourceLinkRef(rl);
                        vNewObjects.addElement(grl);                  
                        if (selNode.containsTransientResourceGroup(rg.getId()))
                        {
                            selNode.removeTransientResourceGroup(rg.getId());
                            selNode.addResourceGroupRef(rg);                          
                            System.out.println("***>>> Changed the ResGrp from Trans to Non-Trans: "+grg.getIconName());
                        }
                        bFoundOne = true;
                        break;
                      }
                    } 
                    if (!bFoundOne)
                    {
                      ResourceGroup rg = new ResourceGroup();
                      rg.setNodeRef(selNode);
                      GraphicalResourceGroup grg = new GraphicalResourceGroup(rg, selGNode);
                      grg.setGraphicalNodeRef(selGNode);
                      // The new group takes its MIME type and icon from the link
                      rg.addGraphicalRepRef(_gcm, grg);
                      grg.setMIMETypeRef(new MIMEType(grl.getMIMETypeRef()));
                      grg.setIconName(IconMapper.getAssociatedResourceGroupKey(grg.getMIMETypeRef().toString()));
                      rl.setResourceGroupRef(rg);
                      grl.setGraphicalResourceGroupRef(grg);
                      rg.addResourceLinkRef(rl);                
                      selNode.addResourceGroupRef(rg);
                      vNewObjects.addElement(grg);
                    }
                  } 
                  catch (DuplicateElementXcp xcp)
                  {
                    xcp.printStackTrace();
                  }            
                }
              }
            }
          }
          Vector vAll = new Vector(vNewTransObjs.size()+vNewObjects.size());
          vAll.addAll(vNewObjects);
          vAll.addAll(vNewTransObjs);
          // Register the pasted objects and move them into the viewable area.
          if (!vAll.isEmpty() )
          {
            Enumeration en = (Enumeration)vAll.elements();
            while (en.hasMoreElements())
            {
              GraphicalEntity ge = (GraphicalEntity)en.nextElement();
              addGraphicalEntityToHashtable(ge);
            }
            
            int dx = 0;
            int dy = 0;
            
            // center the pasted objects
            Rectangle b = getBoundsOfNodes( vNewObjects );
            Rectangle b2 = getBoundsOfEntitys( vNewTransObjs );
            if (b != null || b2 != null)
            {
              if (b == null)
                b = b2;
              else if (b2 != null)
                b.createUnion( b2 );
              
              Rectangle vb = ComponentToMap(getViewableArea());
              dx = ((vb.width - b.width)/2) - (b.x - vb.x);
              dy = ((vb.height - b.height)/2) - (b.y - vb.y);

              // The move clamps at the top and left edges, so the pasted block never ends up at
              // negative coordinates.
              moveGraphicalEntitiesBy( vAll, dx, dy );
            }
            System.currentTimeMillis();
            _gcm.getDrawOrderListOfGEs(dc, true);
            redrawVector( vAll );
            System.currentTimeMillis();
            return hNewObjects;
          }

        }
        catch (UnsupportedFlavorException e)
        {
        }
        catch (Exception xcp)
        {
          System.out.println("CMapComponent::pasteFromClipboard()");
          xcp.printStackTrace();
        }
      }
      else
      {
        System.out.println("**CMAP::pasteFromClipboard>>  Newer info is on the clipboard, ignore internal Clipboard.");
        // Newer text on the system clipboard wins, so the application clipboard is released and
        // not used again.
        t.lostOwnership(null, null);
      }
    }
    
    System.out.println("**CMAP::pasteFromClipboard>>  Nothing usable CopyPaste Clipboard");
    if (scbString != null && scbString.length() > 0)
    {
      System.out.println("**CMAP::pasteFromClipboard>>  Something on System Clipboard");
      System.out.println("Trying to paste the following text: ");
      System.out.println("============================================================");
      System.out.println(scbString);
      System.out.println("============================================================");
      // Text is pasted only as the label of a single selected node; in every other case the paste
      // does nothing.
      if (_vSelectedGraphicalEntitys.size() == 1 && (_vSelectedGraphicalEntitys.elementAt(0) instanceof GraphicalNode) )
      {
        GraphicalNode gn = (GraphicalNode)_vSelectedGraphicalEntitys.elementAt(0);
        Node n = gn.getNodeRef();
        n.setLabel(scbString);
        redrawEntity(gn);
        
        return gn;      
      }
    }
    System.out.println("**CMAP::pasteFromClipboard>>  Nothing usable on System Clipboard");    
    return null;
  }

  /**
   * Takes in a vector of Nodes and returns the bounds of the entire set of Nodes.
   * @return Rectangle - the bounds of all of the GraphicalNodes in the vector.  Null if no GraphicalNodes in Vector
   * @param vNodes Vector of GraphicalNodes to find the bounds of
   */
  public Rectangle getBoundsOfNodes(Vector vNodes) {
    Rectangle r = null;

    if (vNodes == null)
      return r;

    for (int i = 0; i < vNodes.size(); i++) {
      Object obj = vNodes.elementAt(i);
      if (obj instanceof GraphicalNode) {
        GraphicalNode gn = (GraphicalNode)obj;
        if (r == null)
          r = gn.getBounds(dc);
        else
          r = CoreGraphicsUtils.getBoundingRect(r, gn.getBounds(dc));
      }
    }
    return r;
  }

  /**
   * Takes in a vector of Entitys and returns the bounds of the entire set of Entitys.
   * @return Rectangle - the bounds of all of the GraphicalEntitys in the vector.  Null if no GraphicalEntitys in Vector
   * @param vEntitys Vector of GraphicalEntitys to find the bounds of
   */
  public Rectangle getBoundsOfEntitys(Vector vEntitys) {
    Rectangle r = null;

    if (vEntitys == null)
      return r;

    for (int i = 0; i < vEntitys.size(); i++) {
      Object obj = vEntitys.elementAt(i);
      if (obj instanceof GraphicalEntity) {
        GraphicalEntity ge = (GraphicalEntity)obj;
        if (r == null)
          r = ge.getBounds(dc);
        else
          r = CoreGraphicsUtils.getBoundingRect(r, ge.getBounds(dc));
      }
    }
    return r;
  }

  /**
   * Returns the currently viewable area of the CMapComponent.  Accounts for
   * a possible surrounding ScrollPane and its visible area.
   * @return Rectangle the LayerComponent currently viewable area
   */
  public Rectangle getViewableArea() {
    // In component pixels; paste converts it to map units before centring.
    Rectangle r = getBounds();
    JScrollPane sp = getContainingScrollPane();
    if (sp != null) {
      JViewport vp = sp.getViewport();
      if (vp != null)
        r = vp.getViewRect();
    }
    return r;
  }
  /**
   * Replaces a GraphicalConnection with another GraphicalConnection;
   * the new "replacement" GraphicalConnection is redrawn
   * @return Hashtable the Hashtable which describes the removal of the replaced GraphicalConnection
   * @param gcOld GraphicalConnection to be replaced
   * @param gcNew GraphicalConnection replacement for old GraphicalConnection
   */
  public Hashtable replaceConnection(GraphicalConnection gcOld, GraphicalConnection gcNew) {
    // gcNew must already be registered, since redrawEntity ignores entities missing from the id
    // table.
    Hashtable htRemoved = removeGraphicalEntity(gcOld);
    redrawEntity(gcNew);
    return htRemoved;
  }
  /**
   * Replaces a GraphicalNode with another GraphicalNode;
   * the new "replacement" GraphicalNode is redrawn
   * @return Hashtable the Hashtable which describes the removal of the replaced GraphicalNode
   * @param gnOld GraphicalNode to be replaced
   * @param gnNew GraphicalNode replacement for old GraphicalNode
   */
  public Hashtable replaceNode(GraphicalNode gnOld, GraphicalNode gnNew) {
    // Moves the position, every incoming and outgoing connection that has a representation in
    // gnOld's container, and group membership over to gnNew, then removes gnOld. The old node's
    // connection lists are emptied first, so removing gnOld does not take the moved connections
    // with it.
    Node nOld = gnOld.getNodeRef();
    Node nNew = gnNew.getNodeRef();
    // moves all connections of the old Node over to the new Node

    try {
      gnNew.setX(gnOld.getX());
      gnNew.setY(gnOld.getY());
    }
    catch (Exception e) {
    }
    // incoming connections
    Enumeration en = nOld.getIncomingConnectionRefs();
    while (en.hasMoreElements()) {
      Connection con = (Connection)en.nextElement();
      GraphicalConnection gCon = null;
      try { // look up the GraphicalConnection in the container of the GraphicalNode I am replacing
        gCon = (GraphicalConnection)con.getGraphicalRepRef(gnOld.getGraphicalContainerId());
      }
      catch (Exception e) {}
      if (con != null && gCon != null) {
        try {
          nNew.addIncomingConnectionRef(con); // add to Node level
          con.setSecondNodeRef(nNew);         // add to Connection level
          gCon.setSecondGraphicalNodeRef(gnNew);  // add to GraphicalConnection level
        }
        catch (Exception e) {}
      }
    }
    nOld.removeAllIncomingConnections(); // this cuts the old Node's Connections at the Node level

    // outgoing connections
    en = nOld.getOutgoingConnectionRefs();
    while (en.hasMoreElements()) {
      Connection con = (Connection)en.nextElement();
      GraphicalConnection gCon = null;
      try { // look up the GraphicalConnection in the container of the GraphicalNode I am replacing
        gCon = (GraphicalConnection)con.getGraphicalRepRef(gnOld.getGraphicalContainerId());
      }
      catch (Exception e) {}
      if (con != null && gCon != null) {
        try {
          nNew.addOutgoingConnectionRef(con); // add to Node level
          con.setFirstNodeRef(nNew);        // add to Connection level
          gCon.setFirstGraphicalNodeRef(gnNew);  // add to GraphicalConnection level
        }
        catch (Exception e) {}
      }
    }
    nOld.removeAllOutgoingConnections(); // this cuts the old Node's Connections at the Node level

    if (gnOld.getNodeRef().getParentBigNodeRef() != null) { // the node has a parent Node to add to
      try {
        // gnNew joins the old node's group now; the old node leaves it when it is removed below.
        gnOld.getNodeRef().getParentBigNodeRef().addNodeToBigNode(gnNew.getNodeRef());
      }
      catch (Exception e) {}
    }

    Hashtable htRemoved = removeGraphicalEntity(gnOld);
    redrawEntity(gnNew); // redraw the new entity
    return htRemoved; // return the Hashtable where things were removed
  }
  /** Key for link creation */
  public static final String LINK_CREATION = "link.creation";
  /** Key for cancelling a background change */
  public static final String BG_CHANGE_CANCEL = "bg.change.cancel";
  /** Key for accepting a background change */
  public static final String BG_CHANGE_ACCEPT = "bg.change.accept";
  /** Key for showing the initial background help */
  public static final String SHOW_INITIAL_BACKGROUND_HELP = "show.initial.background.help";

  /**
   * Begin dragging the lasso selection Polygon out on the drawing surface
   * @param x mousePressed x position
   * @param y mousePressed y position
   */
  public void startLassoSelection(int x, int y) {
    // Points are in map units; MapToComponent is applied only to the repaint area.
    pSelectionBounds = new Polygon();
    pSelectionBounds.addPoint(x, y);
    bDragSelectionOn = true;
    _bEditInProgress = true;
  }

  /**
   * Stop the dragging of the lasso selection polygon
   */
  public void stopLassoSelection() {
    // Ending the lasso does not change the selection; the entities that were toggled stay as they
    // are.
    bDragSelectionOn = false;
    pSelectionBounds = null;
    repaint();
    vCurrentEntitys.removeAllElements();
    _bEditInProgress = false;
  }

  /**
   * Adds the passed point to the lasso Polygon and toggles the selection of the entities
   * whose enclosure by the polygon has changed.
   * Assumes that the original point has been added to the Polygon already.
   * @param x current mouseDragged point x position, these are unscrolled
   * @param y current mouseDragged point y position, these are unscrolled
   * @return Hashtable of changed selected GraphicalEntitys
   */
  public Hashtable updateLassoSelection(int x, int y) {
    // vToggle ends up as the symmetric difference between the entities enclosed before and those
    // enclosed now, so only entities that entered or left the polygon change selection. Example:
    // previously {A, B}, now {B, C}: A and C toggle, B stays.
    Hashtable htChanged = new Hashtable(3);

    if (!bDragSelectionOn)
      return htChanged;  // not a lasso

    pSelectionBounds.addPoint(x, y);

    // area of the component to repaint
    Rectangle rRepaint = new Rectangle(pSelectionBounds.getBounds());

    Vector vToggle = vCurrentEntitys;
    // this vector will be all the entities that will be affected, either added or removed
    vCurrentEntitys = getSelectableEntitiesIn(pSelectionBounds);

    for (int i = 0; i < vCurrentEntitys.size(); i++) {
      GraphicalEntity ge = (GraphicalEntity)vCurrentEntitys.elementAt(i);
      if (vToggle.contains(ge))
        vToggle.removeElement(ge);
      else
        vToggle.addElement(ge);
    }

    if (!vToggle.isEmpty()) {
      for (int i = 0; i < vToggle.size(); i++) {
        GraphicalEntity ge = (GraphicalEntity)vToggle.elementAt(i);
        Rectangle2D.Float rTmp = ge.getRepaintBounds(dc);
        // An entity without repaint bounds is neither toggled nor repainted.
        if (rTmp != null) {
          Rectangle2D.union(rRepaint, rTmp, rRepaint);
          Hashtable htmp = null;
          if (isGraphicalEntitySelected(ge))
            htmp = unSelectGraphicalEntity(ge);
          else
            htmp = selectGraphicalEntity(ge);
          mergeHashtablesOfVectors(htmp, htChanged);
        }
      }
      // The update listener is told once per update, with every change merged.
      if (htChanged != null && !htChanged.isEmpty() && myCMapUpdateListener != null) {
        // notify others of this change
        myCMapUpdateListener.selectionChanged(_thisCMC, htChanged);
      }
    }

    // now inflate the repaint area by 40 so we get the arrowheads as well
    rRepaint.x -= 40;
    rRepaint.y -= 40;
    rRepaint.width += 80;
    rRepaint.height += 80;

    rRepaint = MapToComponent(rRepaint);
    repaint(rRepaint);
    return htChanged;
  }

/**
   * Allocates the unscrolled reference and unscrolled current points for future
   * reference in the mouseDragged method
   * @param x mousePressed x position
   * @param y mousePressed y position
   */
  public void startDragSelection(int x, int y) {
    // The current corner starts equal to the reference, so the first box is empty until the mouse
    // moves.
    bDragSelectionOn = true;
    // NOTE: don't convert to scrolled coordinates here
    ptDragReference = new Point(x, y);
    ptDragCurrent = new Point(ptDragReference);
    _bEditInProgress = true;
  }
  /**
   * Ends the drag selection and clears its state
   * @param x mouseDragged x position
   * @param y mouseDragged y position
   */
  public void stopDragSelection(int x, int y) {
    bDragSelectionOn = false;
    repaint();
    vCurrentEntitys.removeAllElements();
    ptDragReference = null;
    ptDragCurrent = null;
    _bEditInProgress = false;
  }
  /**
   * Takes a dragged mouse position and updates the currently selected entities.
   * @param x mouseDragged x position
   * @param y mouseDragged y position
   * @return Hashtable of changed selected GraphicalEntitys
   */
  public Hashtable updateDragSelection(int x, int y) {
    // Same toggling as the lasso, but the rectangle version picks entities that merely touch the
    // box.
    Hashtable htChanged = new Hashtable(3);

    if (!bDragSelectionOn)
      return htChanged;

    ptDragCurrent.x = x;
    ptDragCurrent.y = y;

    Rectangle rSelectionBounds = CoreGraphicsUtils.getRectangleDefinedBy(ptDragReference, ptDragCurrent);

    // area of the component to repaint
    Rectangle rRepaint = new Rectangle(rSelectionBounds);
    Vector vToggle = vCurrentEntitys;
    // this vector will be all the entities that will be affected, either added or removed
    vCurrentEntitys = getSelectableEntitiesIn(rSelectionBounds);

    for (int i = 0; i < vCurrentEntitys.size(); i++) {
      GraphicalEntity ge = (GraphicalEntity)vCurrentEntitys.elementAt(i);
      if (vToggle.contains(ge))
        vToggle.removeElement(ge);
      else
        vToggle.addElement(ge);
    }

    if (!vToggle.isEmpty()) {
      for (int i = 0; i < vToggle.size(); i++) {
        GraphicalEntity ge = (GraphicalEntity)vToggle.elementAt(i);
        Rectangle2D.Float rTmp = ge.getRepaintBounds(dc);
        if (rTmp != null) {
          Rectangle2D.union(rRepaint, rTmp, rRepaint);
          Hashtable htmp;
          if (isGraphicalEntitySelected(ge))
            htmp = unSelectGraphicalEntity(ge);
          else
            htmp = selectGraphicalEntity(ge);
          mergeHashtablesOfVectors(htmp, htChanged);
        }
      }
      if (htChanged != null && !htChanged.isEmpty() && myCMapUpdateListener != null) {
        // notify others of this change
        myCMapUpdateListener.selectionChanged(_thisCMC, htChanged);
      }
    }
    // now inflate the repaint area by 40 so we get the arrowheads as well
    rRepaint.x -= 40;
    rRepaint.y -= 40;
    rRepaint.width += 80;
    rRepaint.height += 80;
    rRepaint = MapToComponent(rRepaint);
    repaint(rRepaint);
    return htChanged;
  }
  /**
   * Tests to see whether or not any connection exists from node1 to node2.
   * @param node1 Node whose outgoing connections I'm testing
   * @param node2 the Node I am testing to see if it is the second node in the Connection
   */
  public boolean connectionExistsFrom(Node node1, Node node2) {
    // Compares the second node by identity, so direction matters: a connection from node2 to node1
    // does not count.
    Enumeration en = node1.getOutgoingConnectionRefs();
    while (en.hasMoreElements()) {
      Connection con = (Connection)en.nextElement();
      if (con.getSecondNodeRef() == node2)
        return true;
    }
    return false;
  }
/**
   * Merges the GraphicalNodes in the Vector into the surviving GraphicalNode.  Copies the outgoing and incoming
   * Connections of each merged node over to the survivor, unless that would make a loop or a duplicate connection.
   * ResourceGroups are copied over as well; if the survivor already has a group with the same icon name, only
   * the ResourceLinks it does not yet contain are copied into that group.  Kids of merged big nodes are moved
   * into the survivor, and the merged GraphicalNodes are removed.
   * @param gSurvivorNode surviving GraphicalNode
   * @param _vNodesToMerge a Vector containing the GraphicalNodes to merge into the survivor
   * @return Hashtable describing the added and removed entities, null if either parameter is null
   */
  public Hashtable mergeNodes(GraphicalNode gSurvivorNode, Vector _vNodesToMerge) {
    if ( (gSurvivorNode != null) && (_vNodesToMerge != null)) {
      Node survivorNode = gSurvivorNode.getNodeRef();
      // Keyed by icon name; when two groups share a name, the later one wins. Groups without a
      // representation are skipped.
      Hashtable htCurrentRGs = new Hashtable(5); // list of current resourcegroups in the survivor node, based on matching names
      Enumeration en = survivorNode.getAllResourceGroupRefs();
      while (en.hasMoreElements()) {
        ResourceGroup rg = (ResourceGroup)en.nextElement();
        try {
          GraphicalResourceGroup grg = (GraphicalResourceGroup)rg.getSelectedGraphicalRepRef();
          htCurrentRGs.put(grg.getIconName(), grg);
        }
        catch (Exception e) {}
      }

      // now I sieve through each node in the list, check to see if it has the same res groups name
      Vector vAddedGes = new Vector(_vNodesToMerge.size()*2);
      Vector vTransAddedGes = new Vector(11);
      Hashtable htMovedBigNodeKids = new Hashtable(2);             // merged big node -> Vector of its kids
      Hashtable htUpdatedInfo = new Hashtable(11);
      htUpdatedInfo.put("added_normal_entities_key", vAddedGes); // add the successfully copied GraphicalConnections and ResourceGroups to the list
      htUpdatedInfo.put("added_transient_entities_key", vTransAddedGes); // add the successfully copied transient entities to the list
      htUpdatedInfo.put("bignode_n_kids", htMovedBigNodeKids); // put in this mapping of GN-> Vector of kids

      en = _vNodesToMerge.elements();
      Enumeration en2 = null;
      Enumeration en3 = null;

      while (en.hasMoreElements()) {
        // explode the list of Nodes
        GraphicalNode gNode = (GraphicalNode)en.nextElement();
        Node node = gNode.getNodeRef();

        // The survivor is skipped if it appears in the list.
        if (node == survivorNode) // don't waste time on self-copying this stuff
          continue;

        // 1 check all out-going Connections
        en2 = node.getOutgoingConnectionRefs();
        while (en2.hasMoreElements()) {
          // explode all outgoingConnections, test for equivalence then add if needed
          Connection con = (Connection)en2.nextElement();

          // may not be a loop, and may not allow duplicate connections either
          if (survivorNode != con.getSecondNodeRef() && !connectionExistsFrom(survivorNode, con.getSecondNodeRef())) {
            try {
              // A copy of the graphical connection is made and its model copy is rewired, leaving
              // the original in place for removal with the merged node.
              GraphicalConnection gcon = (GraphicalConnection)con.getSelectedGraphicalRepRef();
              GraphicalConnection gconCpy = (GraphicalConnection)gcon.copyForGUICutCopyPaste(null);

              Connection conCopy = gconCpy.getConnectionRef();
              conCopy.setFirstNodeRef(survivorNode);
              conCopy.setSecondNodeRef(con.getSecondNodeRef());
              gconCpy.setFirstGraphicalNodeRef(gSurvivorNode);
              gconCpy.setSecondGraphicalNodeRef(gcon.getSecondGraphicalNodeRef());

              // hook up the Node to this outgoingConnection, and the outgoingConnection to this Node
                survivorNode.addOutgoingConnectionRef(conCopy);
                conCopy.getSecondNodeRef().addIncomingConnectionRef(conCopy);
                _gcm.getConceptMapRef().addConnectionRef(conCopy);
                try {
                  conCopy.addGraphicalRepRef(_gcm, gconCpy);
                }
                catch (DuplicateElementXcp xcp) {}
              // add to the good list, so I can do redrawEntity afterwards
              vAddedGes.add(gconCpy);
              addGraphicalEntityToHashtable(gconCpy);
            }
            catch (Exception xcp) {
              xcp.printStackTrace();
            }
          }
        }
        // 1a check all incoming Connections
        en2 = node.getIncomingConnectionRefs();
        while (en2.hasMoreElements()) {
          // explode all incomingConnections, test for equivalence then add if needed
          Connection con = (Connection)en2.nextElement();
          // may not be a loop, and may not allow duplicate connections either
          if (survivorNode != con.getFirstNodeRef() && !connectionExistsFrom(con.getFirstNodeRef(), survivorNode)) {
            try {
              GraphicalConnection gcon = (GraphicalConnection)con.getSelectedGraphicalRepRef();
              GraphicalConnection gconCpy = (GraphicalConnection)gcon.copyForGUICutCopyPaste(null);

              Connection conCopy = gconCpy.getConnectionRef();
              // hook up the Node to this incomingConnection, and the incomingConnection to this Node
              conCopy.setFirstNodeRef(con.getFirstNodeRef());            // just mapping the 'from' node
              conCopy.setSecondNodeRef(survivorNode);
              gconCpy.setFirstGraphicalNodeRef(gcon.getFirstGraphicalNodeRef());
              gconCpy.setSecondGraphicalNodeRef(gSurvivorNode);

              conCopy.getFirstNodeRef().addOutgoingConnectionRef(conCopy);
              survivorNode.addIncomingConnectionRef(conCopy);
              _gcm.getConceptMapRef().addConnectionRef(conCopy);
              try {
                conCopy.addGraphicalRepRef(_gcm, gconCpy);
              }
              catch (DuplicateElementXcp xcp) {}

              // add to the good list, so I can do redrawEntity afterwards
              vAddedGes.add(gconCpy);
              addGraphicalEntityToHashtable(gconCpy);
            }
            catch (Exception xcp) {
              xcp.printStackTrace();
            }
          }
        }
        // 2 check the ResourceGroups' statuses
        en2 = node.getAllResourceGroupRefs();
        while (en2.hasMoreElements()) {
          ResourceGroup rg = (ResourceGroup)en2.nextElement();
          GraphicalResourceGroup grg = null;
          try {
            grg = (GraphicalResourceGroup)rg.getSelectedGraphicalRepRef();
            GraphicalResourceGroup cgrg = (GraphicalResourceGroup)htCurrentRGs.get(grg.getIconName());
            if (cgrg != null) {
              // the resource group exists in the Survivor, get the names of its current links
              en3 = cgrg.getResourceGroupRef().getAllResourceLinkRefs();
              Vector vLinks = new Vector(5);
              while (en3.hasMoreElements()) {
                ResourceLink rl = (ResourceLink)en3.nextElement();
                vLinks.add(rl.getResourceReferenceRef().toString());
              }
              // get all the resourceLinks from rg and compare them to what's in cgrg
              en3 = rg.getResourceLinkRefs();
              while (en3.hasMoreElements()) {
                ResourceLink rl = (ResourceLink)en3.nextElement();
                // if cgrg doesn't contain this link, then add it to cgrg
                if (!vLinks.contains(rl.getResourceReferenceRef().toString())) {
                  try {
                    GraphicalResourceLink grl = (GraphicalResourceLink)rl.getSelectedGraphicalRepRef();
                    GraphicalResourceLink grlCpy = (GraphicalResourceLink)grl.copyForGUICutCopyPaste(null);
                    ResourceLink rlCpy = grlCpy.getResourceLinkRef();

                    grlCpy.setGraphicalResourceGroupRef(cgrg);
                    rlCpy.setResourceGroupRef(cgrg.getResourceGroupRef());
                    cgrg.getResourceGroupRef().addResourceLinkRef(rlCpy);
                    vAddedGes.add(grlCpy);
                    addGraphicalEntityToHashtable(grlCpy);
                  }
                  catch (Exception e) {}
                }
              }

              // handle the transient ResourceLinks under the ResourceGroup
              en3 = rg.getTransientResourceLinkRefs();
              while (en3.hasMoreElements()) {
                ResourceLink rl = (ResourceLink)en3.nextElement();
                // if cgrg doesn't contain this link, then add it to cgrg
                if (!vLinks.contains(rl.getResourceReferenceRef().toString())) {
                  try {
                    GraphicalResourceLink grl = (GraphicalResourceLink)rl.getSelectedGraphicalRepRef();
                    GraphicalResourceLink grlCpy = (GraphicalResourceLink)grl.copyForGUICutCopyPaste(null);
                    ResourceLink rlCpy = grlCpy.getResourceLinkRef();

                    grlCpy.setGraphicalResourceGroupRef(cgrg);
                    rlCpy.setResourceGroupRef(cgrg.getResourceGroupRef());
                    cgrg.getResourceGroupRef().addTransientResourceLinkRef(rlCpy);
                    vTransAddedGes.add(grlCpy);
                    addGraphicalEntityToHashtable(grlCpy);
                  }
                  catch (Exception e) {}
                }
              }
              // if the resourceGroup currently has ResourceLinks and is part of the Node's
              // list of Transients, then change it to the main list
              if (cgrg.getResourceGroupRef().getResourceLinkCount() > 0 && node.containsTransientResourceGroup(cgrg.getResourceGroupRef().getId())) {
                try {
                  node.removeTransientResourceGroup(cgrg.getResourceGroupRef().getId());
                  node.addResourceGroupRef(cgrg.getResourceGroupRef());
                }
                catch (Exception e) {}
              }
            }
            else {
              // there's no matching group in the survivor, so add a copy
              GraphicalResourceGroup grgCpy = (GraphicalResourceGroup)grg.copyForGUICutCopyPaste(null);
              ResourceGroup rgCpy = grgCpy.getResourceGroupRef();
              rgCpy.setNodeRef(survivorNode);
              grgCpy.setGraphicalNodeRef(gSurvivorNode);
 
              try {
                rgCpy.addGraphicalRepRef(_gcm, grgCpy);
              }
              catch (DuplicateElementXcp xcp) {}
              // The copy joins the survivor's transient or normal list to match the original
              // group.
              if (node.containsTransientResourceGroup(rg.getId())) {
                survivorNode.addTransientResourceGroupRef(rgCpy);
                vTransAddedGes.add(grgCpy);
              }
              else {
                survivorNode.addResourceGroupRef(rgCpy);
                vAddedGes.add(grgCpy);
              }

              // register the copy by its icon name
              htCurrentRGs.put(grgCpy.getIconName(), grgCpy);
              addGraphicalEntityToHashtable(grgCpy);
            }
          }
          catch (Exception e) {} // the rg of the old Node exists, but its GraphicalRep does not
        }

        // 3 now handle the kids of a big node: kids that are not merged themselves are moved to the survivor,
        // the others are just removed from this big node

        if (node.isBigNode()) {
          en2 = node.getNodeWithinBigNodeRefs();
          Vector vKids = new Vector(5);    // list of all GraphicalNodes within
          Vector vMove = new Vector(5);    // list of all GraphicalNodes i am moving to the survivor
          while (en2.hasMoreElements()) {
            Node nnc = (Node)en2.nextElement();
            try {
              GraphicalNode ngnc = (GraphicalNode)nnc.getSelectedGraphicalRepRef();
              vKids.add(ngnc);
              // kids that are merged themselves are not moved
              if (!_vNodesToMerge.contains(ngnc))
                vMove.add(ngnc);
            }
            catch (Exception xcp) {
              xcp.printStackTrace();
            }
          }
          // now tag the hashtable with the parent node -> kids association, then move or remove the kids
          if (!vKids.isEmpty()) {
            htMovedBigNodeKids.put(gNode, vKids); // only add if there are kids
            en2 = vKids.elements();
            while (en2.hasMoreElements()) {
              GraphicalNode ngnc = (GraphicalNode)en2.nextElement();
              // Kids that are not being merged move into the survivor; merged kids are only taken
              // out of this big node.
              if (vMove.contains(ngnc)) { // it is a kid I want to move to the Survivor
                try {
                  survivorNode.addNodeToBigNode(ngnc.getNodeRef());
                }
                catch (Exception xcp) {
                  xcp.printStackTrace();
                }
              }
              else {
                // this kid is merged itself, just remove it from this big node
                try {
                  node.removeNodeFromBigNode(ngnc.getNodeRef().getId());
                }
                catch (ItemNotFoundXcp xcp) {
                  xcp.printStackTrace();
                }
              }
            }
          }
        }
        // The merged node is removed with its remaining connections, and the removal is recorded
        // in the same result table.
        removeGraphicalEntity(gNode, htUpdatedInfo);
      }
      // A full recompute is requested instead of redrawing each change.
      redrawAll();
      return htUpdatedInfo;
    }
    return null;
  }
  /**
   * Find and iterate through all Connections in and out of this GraphicalNode putting them in the vector.  Each
   * GraphicalConnection is then reversed; if one cannot be reversed, the ones already reversed are reverted.
   * @throws InvalidParameterXcp if a Connection cannot be reversed
   * @throws ItemNotFoundXcp if there are no Connections attached to that node
   */
  public void reverseConnectionDirection(GraphicalNode gn) throws InvalidParameterXcp, ItemNotFoundXcp {
    // Connections are collected first, because reversing moves each one between the node's
    // incoming and outgoing lists.
    Node n = gn.getNodeRef();
    Vector vConsReversed = new Vector(3);
    GraphicalConnection gcon = null;
    Connection con = null;
    Vector vConsToReverse = new Vector(11);
    try {
      Enumeration cons = n.getOutgoingConnectionRefs();
      while (cons.hasMoreElements())
        vConsToReverse.add(cons.nextElement());
      cons = n.getIncomingConnectionRefs();
      while (cons.hasMoreElements())
        vConsToReverse.add(cons.nextElement());

      cons = vConsToReverse.elements();
      while (cons.hasMoreElements()) {
        con = (Connection)cons.nextElement();
        gcon = (GraphicalConnection)con.getGraphicalRepRef(_gcm.getId());
        reverseConnectionDirection(gcon);
        vConsReversed.addElement(gcon);
      }
    }
    catch (InvalidParameterXcp xcp) {
      // un-reverse all the ones that have been reversed already
      for (int i = 0; i < vConsReversed.size(); i++) {
        try {
          reverseConnectionDirection( (GraphicalConnection)vConsReversed.elementAt(i));
        }
        catch (Exception e) {}
      }
      throw xcp;
    }
    // Nothing reversed means no connection was attached, reported as ItemNotFoundXcp.
    if (vConsReversed.isEmpty())
      throw new ItemNotFoundXcp("no Connections to reverse.");
  }

    protected boolean _bAnimate = true;

    public void setShowInitialBackgroundHelp(boolean showIt) {
        bShowInitialBackgroundHelp = showIt;
    }

    public DrawingContext getDrawingContext()
    {
        return dc;
    }

    /**
     * Turn antialiasing on or off
     *
     * @param boolean bTurnItOn - if true, antialiasing is turned on
     **/
    static public void setAntiAlias(boolean bTurnItOn) {
        // Static: the setting applies to all components and to GraphicalNode.
        bAntialias = bTurnItOn;
        GraphicalNode.setAntiAlias(bAntialias);
    }

    /**
     * Find out if antialiasing is turned on
     *
     * @return boolean - true if antialiasing is on
     **/
    static public boolean isAntiAlias() {
        return bAntialias;
    }

    public Enumeration getAllGraphicalEntitys() {
        return _htGraphicalEntitys.elements();
    }

    /**
     * Swaps the ends at model and graphical level, reverses the order of the control points, and
     * moves the connection between the nodes' lists. With explicit end point placement allowed,
     * each node keeps its own connection point; otherwise the first and second slots keep their
     * numbers. Example: p1 3 and p2 7 give first 7 and second 3 when explicit, and 3 and 7 when
     * not.
     */
    public void reverseConnectionDirection(GraphicalConnection gcon) throws InvalidParameterXcp {
        try {
            Connection con = gcon.getConnectionRef();

            // create a temp node for transferring refs
            Node nt = new Concept();
            // cache old node references to transfer them around
            Node n1 = con.getFirstNodeRef();
            Node n2 = con.getSecondNodeRef();
            GraphicalNode gn1 = gcon.getFirstGraphicalNodeRef();
            GraphicalNode gn2 = gcon.getSecondGraphicalNodeRef();

            int p1 = gcon.getFirstNodeConnectionPointPos();
            int p2 = gcon.getSecondNodeConnectionPointPos();

            // If we're not using explicit connection point placement, reverse the #'s as well
            if( CMapEditPreferencesPanel._bAllowExplicitConnectionEndPointPlacement == false ) {
                int i = p1;
                p1 = p2;
                p2 = i;
            }

            // cache old control points
            Enumeration cpts = gcon.getControlPointRefs();
            Vector vcpts = new Vector(3);
            while( cpts.hasMoreElements() )
            {
                vcpts.add(cpts.nextElement());
            }

            // The first end goes through a temporary concept before the swap, so the connection
            // never has n1 at both ends, even for a moment.
            try {
                // temp node
                con.setFirstNodeRef(nt);
                // switch the nodes from first to second and vice versa
                con.setSecondNodeRef(n1);
                con.setFirstNodeRef(n2);
                gcon.setFirstGraphicalNodeRef(gn2);
                gcon.setSecondGraphicalNodeRef(gn1);
                gcon.setFirstNodeConnectionPointPos(p2);
                gcon.setSecondNodeConnectionPointPos(p1);
                // switch control points array
                gcon.removeAllControlPoints();
                // Control points are added back in reverse order: A, B, C become C, B, A, so the
                // path is the same with its direction flipped.
                for( int i = vcpts.size() - 1; i >= 0; i-- ) {
                    gcon.addControlPointRef((ExtPoint) vcpts.elementAt(i));
                }
                // Remove the old node refs too
                n1.removeOutgoingConnection(con.getId());
                n1.addIncomingConnectionRef(con);
                n2.removeIncomingConnection(con.getId());
                n2.addOutgoingConnectionRef(con);
            }
            catch(Exception xcp) {
                xcp.printStackTrace();     // show this one to the user?

                // Problem with transferring the nodes, so restore the state of the
                // data structures to their previous values
                try {
                    // restore the nodes from second to first
                    con.setFirstNodeRef(nt);
                    con.setSecondNodeRef(n2);
                    con.setFirstNodeRef(n1);
                    gcon.setFirstGraphicalNodeRef(gn1);
                    gcon.setSecondGraphicalNodeRef(gn2);
                    gcon.setFirstNodeConnectionPointPos(p1);
                    gcon.setSecondNodeConnectionPointPos(p2);
                    // restore control points array
                    gcon.removeAllControlPoints();
                    for( int i = 0; i < vcpts.size(); i++ ) {
                        gcon.addControlPointRef((ExtPoint) vcpts.elementAt(i));
                    }
                }
                catch (Exception e) { }

                throw new InvalidParameterXcp("gcon");
            }
        }
        catch(Exception xcp) {
            // Parameter problem
            throw new InvalidParameterXcp("gcon");
        }
        redrawEntity(gcon);
    }

    /**
     * Centers a given point in the viewable area of this component.
     * Here, "viewable area" means the window the user can see this
     * component through.  This assumes this component is contained
     * in an instance of JScrollPane that scrolls this component
     *
     * @param x int - x position of the component in component coordinates
     *
     * @param y int - y position of the component in component coordinates
     **/
    public void centerInViewableArea(int x, int y) {
        // x and y are converted from map units to component pixels first. The view is centred on
        // that point and clamped to stay within the component and not above or left of 0. Example:
        // a 2000 wide component with a 600 wide view gives x 700 for point 1000, and min(1600,
        // 1400) = 1400 for point 1900.
        Point ptC = MapToComponent(x,y);

        try {
            Rectangle bounds = getBounds();

            JScrollPane jsp = getContainingScrollPane();
            JViewport vwp = jsp.getViewport();
            Rectangle visrec = vwp.getViewRect();

            int newx = Math.min(ptC.x - (visrec.width / 2),bounds.width - visrec.width);
            int newy = Math.min(ptC.y - (visrec.height/ 2),bounds.height -visrec.height);

            // don't go past upper left corner either, or else you get a black line
            Point newloc = new Point(Math.max(0,newx),Math.max(0,newy));

            vwp.setViewPosition(newloc);

            jsp.invalidate();
            jsp.repaint();
            jsp.setVisible(false);
            jsp.setVisible(true);
            requestFocus();
        }
        catch (Exception xcp) {
            System.out.println("Exception trying to center ("+ptC.x+","+ptC.y+") in viewable area:");
            xcp.printStackTrace();
        }
    }

    /**
     * Centers a given point in the viewable area of this component.
     * Here, "viewable area" means the window the user can see this
     * component through.  This assumes this component is contained
     * in an instance of JScrollPane that scrolls this component.
     * This function also scales the cmap to the passed scale factor
     *
     * @param x int - x position of the component in component coordinates
     *
     * @param y int - y position of the component in component coordinates
     *
     * @param double dScaleFactor - how much to scale this cmap to
     **/
    public void centerInViewableArea(int x, int y, double dScaleFactor) {
        // If required, rescale this thing first
        if( _dScaleFactor != dScaleFactor ) {
            // Rescales the way setScaleFactor does, but without repainting, then centres as the
            // two-argument form does, without requesting focus.
            Dimension d = getSize();

            d.width = (int) (((double) d.width / _dScaleFactor)*dScaleFactor);
            d.height = (int) (((double) d.height / _dScaleFactor)*dScaleFactor);

            _dScaleFactor = dScaleFactor;

            setSize(d);
        }

        Point ptC = MapToComponent(x,y);

        try {
            Rectangle bounds = getBounds();

            JScrollPane jsp = getContainingScrollPane();
            JViewport vwp = jsp.getViewport();
            Rectangle visrec = vwp.getViewRect();

            int newx = Math.min(ptC.x - (visrec.width / 2),bounds.width - visrec.width);
            int newy = Math.min(ptC.y - (visrec.height/ 2),bounds.height -visrec.height);

            // don't go past upper left corner either, or else you get a black line
            Point newloc = new Point(Math.max(0,newx),Math.max(0,newy));

            vwp.setViewPosition(newloc);

            jsp.invalidate();
            jsp.repaint();
            jsp.setVisible(false);
            jsp.setVisible(true);
        }
        catch (Exception xcp) {
            System.out.println("Exception trying to center ("+ptC.x+","+ptC.y+") in viewable area:");
            xcp.printStackTrace();
        }
    }
    protected int _editMode = 0;
    protected Vector _editModeModuleList = null;
    protected CMapEventAuthenticator _editModeCmapEventAuthenticator = null;

    public void setEditMode(int editMode) {
        _editMode = editMode;
    }

    public int getEditMode() {
        return _editMode;
    }

    public void setEditModeModuleList(Vector moduleList) {
        _editModeModuleList = moduleList;
    }

    public Vector getEditModeModuleList() {
        return _editModeModuleList;
    }

    public void setEditModeCMapEventAuthenticator(CMapEventAuthenticator auth) {
        _editModeCmapEventAuthenticator = auth;
    }

    public CMapEventAuthenticator getEditModeCMapEventAuthenticator() {
        return _editModeCmapEventAuthenticator;
    }

    public GraphicalEntity getLastFocusOfMouseEvent() {
        return _geLastFocusOfMouse;
    }

    protected void setLastFocusOfMouseEvent(GraphicalEntity ge) {
        _geLastFocusOfMouse = ge;
    }

    public boolean isEditInProgress() {
        return _bEditInProgress;
    }

    // registers the listener as the handler for drops onto this component
    public void setDropTarget(CMapListener listener) {
        // Creating the DropTarget attaches it to this component with the listener as drop handler;
        // clearOutEveryThing needs it to exist.
        _dropListener = listener;
        _dropTarget = new DropTarget(this, _dropListener);
    }

    /**
     * Static: shared by all instances, read by paintComponent.
     */
    static public void setDrawNodeCtrlPts(boolean enabled) {
        _bDrawNodeCtrlPts = enabled;
    }

    protected Simple2DRTree _entitySearchTree = null;

    /**
     * The module receives the styles-modified events posted when a node is resized; with null, no
     * event is posted.
     */
    public void setViewerModule(CMapViewerMod mod) {
        _viewerMod = mod;
    }
}
