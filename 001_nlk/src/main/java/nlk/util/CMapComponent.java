package nlk.util;
import core.util.I18N;
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeListener;

import nlk.base.BaseStorableObject;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.DrawingContext;
import nlk.base.Entity;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceLink;
import nlk.base.StorableObject;

public class CMapComponent extends LayerComponent implements ChangeListener, ImageObserver {

	protected boolean _bNeedRecomputeGraphicalData = true;

	public static void setAllowResizingNodes (boolean bAllowed) {
		_bAllowResizeNode = bAllowed;
	}

	/**
	 * Builds the shared 20x20 pattern tile once: a diamond through the edge midpoints, crossed by
	 * both diagonals. Later calls do nothing.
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

			g.dispose();
		}
	}

	protected MyAction _myAction = new MyAction();
	protected static String createConceptHelpLine1 = "";
	protected static String createConceptHelpLine2 = "()";
	protected static String createConceptHelpLine3 = "";
	protected static String createLinkHelpLine1 = "(Select the above Concept and)";
	protected static String createLinkHelpLine2 = "(Type to change its text or)";
	protected static String createLinkHelpLine3 = "(click & drag the arrow above it to make a link)";

	protected boolean bDragSelectionOn = false;
	protected Point ptDragReference = null;
	protected Point ptDragCurrent = null;
	protected Vector vCurrentEntitys = new Vector(11);
	protected GraphicalConceptMap _gcm = null;
	protected Vector _vSelectedGraphicalEntitys = new Vector(5);
	protected Hashtable _htGEsSelectedByName = new Hashtable(3);
	protected DrawingContext dc = new DrawingContext();
	protected static ImageIcon minibar = null;
	protected Rectangle _rMiniBarBounds = null;
	protected GraphicalConnection _geNewConnection = null;

	protected static ImageIcon _check = null;
	protected static ImageIcon _cancel = null;

	protected boolean _bHaveFocus = false;

	protected Hashtable _htGraphicalEntitys = new Hashtable(11);

	protected JScrollPane _scrollpane = null;

	protected static I18N _i18N = null;
	protected double _dScaleFactor = 1.0;

	// focus and mouse handlers registered by the constructor
	private FocusListener _focusListener = null;
	private MouseListener _mouseListener = null;

	private static BufferedImage _badAreaImg = null;
	private static boolean _bAllowResizeNode = true;

	public static final String ADDED_NORMAL_ENTITIY_KEY = "added_normal_entities_key";
	public static final String ADDED_TRANSIENT_ENTITIY_KEY = "added_transient_entities_key";
	public static final String NORMAL_ENTITIY_KEY = "normal_entities";
	public static final String TRANSIENT_ENTITIY_KEY = "transient_entities";
	public static final String BIGNODE_N_CHILD_KEY = "bignode_n_child";
	public static final String BIGNODE_N_KIDS_KEY = "bignode_n_kids";
	public static final String IS_TRANSIENT_ACTION = "is_transient_action";

	public CMapComponent(GraphicalConceptMap gcm) {
		generatePatternImages ();
		addFocusListener (_focusListener = new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				// Temporary focus changes, such as those caused by popups, do not change the
				// stored focus state.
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

		initI18N();

		// With no layout manager, children are placed by explicit bounds.
		setLayout(null);
		setEnabled(true);
		setFocusable(true);
		dc.imgObserver = this;

		ActionMap am = getActionMap();
		am.put ("Ignore", _myAction);

		setDoubleBuffered(false);

		setGraphicalConceptMap (gcm);

		// Key and input method events are enabled even without registered listeners.
		enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.INPUT_METHOD_EVENT_MASK);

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


		// Icons are shared and loaded once. If loading throws, the icon stays null and the next
		// instance tries again.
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

	public boolean stillHaveFocus () {
		return _bHaveFocus;
	}



	public boolean imageUpdate (Image img, int infoflags, int x, int y, int width, int height) {
		// Once a frame or the whole image has arrived, the image is dropped from the unfinished
		// list and returning false stops further updates for it.
		if ((infoflags & ImageObserver.FRAMEBITS) != 0 || (infoflags & ImageObserver.ALLBITS) !=0) {
			dc.vUnfinishedImages.remove (img);
			repaint ();
			return false;
		}
		return true;
	}

	/**
	 * The unfinished list is only emptied by this component's imageUpdate, so the result is true
	 * only while this component is the drawing context's observer.
	 */
	public boolean areAllImagesRasterized () {
		if (dc.imgObserver == this && dc.vUnfinishedImages.isEmpty())
			return true;
		return false;
	}



	/**
	 * Texts are loaded once for all instances. A missing key keeps the built-in default string.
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
	 * Runs SimpleCMapComp.setResourceLinkURLs on one concept map, for use on a background thread.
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

	public void setGraphicalConceptMap (GraphicalConceptMap gcm) {
		// A null map is ignored, and the current map stays shown.
		if (gcm == null) return;
		// All selection, drag and edit state belongs to the old map, so it is cleared before the
		// old map's computed data is released.
		if (_gcm != null) {
			_htGEsSelectedByName.clear ();
			_vSelectedGraphicalEntitys.removeAllElements ();
			bDragSelectionOn = false;
			vCurrentEntitys.removeAllElements ();
			ptDragReference = null;
			ptDragCurrent = null;
			_geNewConnection = null;
			stopTextEditNode ();
			hideResourceGroupLinksPopup ();
			_rMiniBarBounds = null;
			_gcm.clearComputedData (dc);
			_gcm = null;
		}
		_gcm = gcm;
		_gcm.prepareImages ();
		_bNeedRecomputeGraphicalData = true;

		// Selections made without a name go into the default bucket, which is the main selection
		// vector itself.
		_htGEsSelectedByName.put ("__default.name__", _vSelectedGraphicalEntitys);

		initializeGraphicalEntitysHashtable ();

		Dimension d = new Dimension (_gcm.getCanvasWidth (), _gcm.getCanvasHeight ());

		// Grow to at least the viewport, so the component fills the scroll pane.
		if (_scrollpane != null) {
			Dimension d2 = _scrollpane.getSize ();
			if (d.width < d2.width) d.width = d2.width;
			if (d.height < d2.height) d.height = d2.height;
		}

		setPreferredSize (new Dimension (d));
		setSize (new Dimension (d));
		if (_scrollpane != null) _scrollpane.revalidate ();
		else revalidate ();

        // Resource link URLs are set on a daemon thread, so the work never blocks this call and
        // never keeps the JVM alive.
        ResourceLinkChecker rlc = new ResourceLinkChecker (gcm.getConceptMapRef ());
		Thread thrd = new Thread (rlc);
		thrd.setDaemon (true);
		thrd.start ();
	}

	public void setScaleFactor (double dScaleFactor) {
		if (_dScaleFactor != dScaleFactor) {
			Dimension d = getSize ();

			// The current size is turned back into canvas units with the old factor, then rescaled
			// with the new one. Example: 800 wide at 2.0 is 400 units, which is 600 at 1.5.
			d.width = (int) ((d.width/_dScaleFactor) * dScaleFactor);
			d.height = (int) ((d.height/_dScaleFactor) * dScaleFactor);

			// Assign the new factor before setSize, because setSize divides by _dScaleFactor.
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

	public void setSize (java.awt.Dimension d) {
		setSize (d.width, d.height);
	}

	public void setSize (int width, int height) {
		int w = (int) (width/_dScaleFactor);
		int h = (int) (height/_dScaleFactor);
		// The canvas only grows, never shrinks, and only while its size is unlocked. Example:
		// width 1000 at scale 2.0 gives 500 canvas units; a 400-wide canvas becomes 500 wide, and
		// the component is then set to 500 * 2.0 = 1000.
		try {
			if (! _gcm.isCanvasSizeLocked()) {
				if (w > 0 && w > _gcm.getCanvasWidth ())
					_gcm.setCanvasWidth (w);
				if (h > 0 && h > _gcm.getCanvasHeight ())
					_gcm.setCanvasHeight (h);
			}

			w = (int) (_gcm.getCanvasWidth() * _dScaleFactor);
			h = (int) (_gcm.getCanvasHeight() * _dScaleFactor);

			// The component is never smaller than requested, even when the scaled canvas is
			// smaller or the canvas is locked.
			if (w < width) w = width;
			if (h < height) h = height;


			super.setSize (w, h);
			if (_scrollpane != null) _scrollpane.revalidate ();
			else revalidate ();

		} catch (Exception xcp) {
			xcp.printStackTrace ();
		}

	}

	public void initializeGraphicalEntitysHashtable ( ) {

		// Clear first, so a null map leaves the table empty and not stale.
		_htGraphicalEntitys.clear ();
		if (_gcm == null) return;

		// The map itself is registered under its own id.
		_htGraphicalEntitys.put (_gcm.getId(), _gcm);

		ConceptMap cm = _gcm.getConceptMapRef ();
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
			// A failure on one node is logged and skipped, so the rest still get registered.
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
	 * Registers the entity and, recursively, a node's resource groups and a group's resource
	 * links, both normal and transient.
	 */
	protected void addGraphicalEntityToHashtable (GraphicalEntity ge) {
		if ( ge == null ) return;

		ObjectId id = ge.getId();
		// An entity with a null id is logged and not stored, and its children are not visited
		// either.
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
	 * Mirror of addGraphicalEntityToHashtable: removes the entity and the same children it would
	 * have added.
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

	public GraphicalEntity getGraphicalEntity (ObjectId id) {
		GraphicalEntity geRet = (GraphicalEntity) _htGraphicalEntitys.get (id);
		if (geRet == null)
			geRet = (GraphicalEntity) _htGraphicalEntitys.get (new ObjectId ("ge:" + id.toString ()));
		return geRet;
	}

	public Enumeration getGraphicalEntities () {
		return _htGraphicalEntitys.elements ();
	}

	/**
	 * One processedObjects table is shared across all entities in the call, so anything they
	 * reference in common is seen by the same table. Entities whose clone fails are left out, so
	 * the result can be shorter than the input.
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
		// Keys are id strings. Stopping at a key already present keeps cycles in the object graph
		// from recursing forever.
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

		// Only BaseStorableObject has transient values to walk as well.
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

	public int iLevel = -1;
	/**
	 * iLevel is the indent depth. It is raised on entry and lowered on every return, so it is back
	 * to its old value after each call.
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
		// Assumes getKeys and getValues yield the same number of items in matching order.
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

}
