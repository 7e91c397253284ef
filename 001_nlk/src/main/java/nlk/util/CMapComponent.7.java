package nlk.util;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JWindow;
import javax.swing.event.ChangeListener;
import nlk.base.DrawingContext;
import nlk.base.ExtPoint;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.util.nodeTextHandlers.TextEditHandler;

public class CMapComponent extends LayerComponent
	implements ChangeListener, ImageObserver {

	/**
	 * This is static, so the setting applies to every map component at once.
	 */
	private static boolean _bAllowResizeNode = true;	
	
	/*
	 * Extra area that is unioned into the repaint rectangle computed
	 * by redrawEntity, redrawVector and repaintEntity, for shapes that
	 * can draw outside the bounds of their selectable area.
	 */
	protected Rectangle _helpRedrawRect = null;
 	
	protected boolean _bNeedRecomputeGraphicalData = true;

	public ScrollingPopupMenu _ResLinkPopup = null;
	public GraphicalResourceGroup _grgListVisible = null;
	public ComponentListener _ResLinkParentWndListener = null;

	protected GraphicalConceptMap _gcm;
	protected Vector _vSelectedGraphicalEntitys = new Vector(5);

	protected DrawingContext dc = new DrawingContext();

	protected TextEditHandler _txtEditHandler = null;
	
	protected Rectangle _rMiniBarBounds = null;
	protected GraphicalConnection _geNewConnection = null;
	protected Rectangle _rCheckBounds = null;
	protected Rectangle _rCancelBounds = null;
	
	GraphicalEntity _highlightge = null;
	int _highlightgeCtrlPt = -1;
	
	/**
	 * Entities are keyed by getId(), and every lookup in this class goes through that id.
	 */
	protected Hashtable _htGraphicalEntitys = new Hashtable(11);
	
	protected boolean _bEditInProgress = false;
	
	/**
	 * Adds a control point to the indexed entity.
	 * @param gcn the graphical connection to add to
	 * @param ctrlPt the index for this control point
	 * @param x ctrlPt
	 * @param y ctrlPt
	 */
	public void addGraphicalConnectionCtrlPtTo(GraphicalConnection gcn, int ctrlPt, int x, int y) {
		final ExtPoint pt = new ExtPoint(x, y);
		
		ExtPoint cp = null;
		Enumeration en = gcn.getControlPointRefs();
		// The points are copied out before removeAllControlPoints, so the ones after the insertion
		// index survive the clear. They are re-added by the loop that follows.
		Vector vTmp = new Vector(5);
		while (en.hasMoreElements()) {
			vTmp.add(en.nextElement());
		}
		gcn.removeAllControlPoints();
		// ctrlPt is 1-based. The new point lands at position ctrlPt, so ctrlPt 1 inserts it first
		// and ctrlPt 3 keeps two old points before it. A ctrlPt of 0 or less, or one past the end,
		// appends it after all the existing points.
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
		final ExtPoint pt = new ExtPoint(-9999, -9999);
		
		ExtPoint cp = null;
		// ctrlPt is 1-based, and 0 removes nothing. An index past the last point, or a negative
		// one, also returns the (-9999, -9999) location untouched. The same happens if removal
		// throws.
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
	
	public void setRolloverFocus(GraphicalEntity ge_) {
		if (ge_ == null) {
			return;
		}

		
		// Lookups go through the id so that the registered instance is used. Entities that are not
		// registered, and null, are ignored, so the focus cannot be cleared through this method.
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
		Point ptM = MapToComponent(pt);
		// _rMiniBarBounds is tested with pt as given, while the cancel and check bounds are tested
		// against the converted point. The order of the tests sets priority when areas overlap.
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
    	// When the previous pick was the root, this returns null, which ends any cycling through
    	// overlapping entities.
    	if (startGe == _gcm) {
    		return null;
    	}
    	
    	GraphicalEntity geReturn = null;
    	
    	// A startGe that is not registered is treated as null, so the search starts at the topmost
    	// entity.
    	if (startGe != null && !_htGraphicalEntitys.containsValue(startGe)) { 
    		startGe = null;
    	}
    	
    	if (startGe == null && _rMiniBarBounds != null && _rMiniBarBounds.contains(pt)
    			&& _vSelectedGraphicalEntitys.size() > 0) {
    		return (GraphicalEntity) _vSelectedGraphicalEntitys.elementAt(0);
    	}
    	
    	// getCtrlPointAt returns a value of 0 or more only when exactly one entity is selected, so
    	// elementAt(0) cannot fail here.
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
    	
    	geReturn = _gcm; // in case we don't find anything, return the root
        for (i = 0; i < ages.length; i++) {
        	ge = (GraphicalEntity) ages[i];
    		// The connection still being drawn is never picked.
    		if (ge == _geNewConnection) {
    			continue;
    		}
    		
    		// Entities up to and including startGe are skipped, so each call returns the next hit
    		// below the previous one.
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
		GraphicalResourceGroup grg = null;
		GraphicalEntity ge = null;
		Vector vPickOrder = new Vector(vDrawOrder.size() + 10);
		ObjectId id = _gcm.getId();
		for (int i = vDrawOrder.size() - 1; i >= 0; i--) {
			ge = (GraphicalEntity) vDrawOrder.elementAt(i);
				if (ge.isVisible()) {
					// A node's resource groups are placed ahead of the node, so a hit on a group
					// wins over the node underneath it. An invisible node contributes neither
					// itself nor its groups.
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
    	 // No handles are reported during a text edit or when the selection holds anything other
    	 // than exactly one entity.
    	 if (_txtEditHandler != null || _vSelectedGraphicalEntitys.size() != 1) {
    	 	return -1;
    	 }
    	 
    	 final GraphicalEntity ge = (GraphicalEntity) _vSelectedGraphicalEntitys.elementAt(0);
		 // Locked nodes, and all nodes while resizing is disabled, expose no resize handles.
		 if (ge instanceof GraphicalNode && (!_bAllowResizeNode || ((GraphicalNode) ge).getNodeRef().getNodeLocked())) { 
			return -1;
		 }
    	 return ge.isPtSelectingCtrlPoint(dc, pt.x, pt.y);
    }
    
    /**
     * Only a connection point closer than 10 units replaces preferredPt, and ties keep the earlier
     * index. For example, distances 12, 4 and 7 give index 1, and if every point is 10 or more
     * away, preferredPt comes back unchanged.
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
	    		// distClose starts at 10, so the distClose < 0 test never holds at first. The
	    		// 10-unit cutoff is what limits the match.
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
        final ResourceGroup rg = grg.getResourceGroupRef(); 
        final Node n = rg.getNodeRef(); 
        final GraphicalNode gn = grg.getGraphicalNodeRef(); 
         
        // The group may sit in either the persistent list or the transient list. Each removal
        // swallows its own failure so that the other steps still run.
        try {
        	n.removeResourceGroup(rg.getId());
		} catch (Exception e) {
		}
        
        try {
	        n.removeTransientResourceGroup(rg.getId());
			// The transient flag is set only if removeTransientResourceGroup did not throw.
			rg.putTrans("TRANSIENT_ENTITY", true);
		} catch (Exception e) {
		}
        
        try {
			_gcm.getConceptMapRef().addGenericEntityRef(rg);
		} catch (Exception e) {
		}

        // Removing and re-adding the group refreshes its registration under its id after the move.
        removeGraphicalEntityFromHashtable(grg);
        addGraphicalEntityToHashtable(grg);
        
        _gcm.getDrawOrderListOfGEs(dc, true);
        
        // The node is redrawn to clear the area the group left, and the group is redrawn at its
        // own place.
        redrawEntity(gn);  
        redrawEntity(grg);  			    		
	 }
	
	public void setHighlightCtrlPoint(GraphicalEntity ge, int ctrlPt) {
		_highlightge = ge;
		_highlightgeCtrlPt = ctrlPt;
	}

	public int getHighlightCtrlPoint() {
		return _highlightgeCtrlPt;
	}
	
    public void redrawAll() {
		_bNeedRecomputeGraphicalData = true;
		repaint();
    }
    
    public void redrawVector(Vector vAll) { 
    	if (vAll == null || vAll.isEmpty()) {
    		return;
    	}
    	
    	// This works on a clone because resource links and groups append their node to vProcessing
    	// while the loop runs. The loop reads size() on every pass, so those appended nodes are
    	// processed too.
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
			// For a node inside a big node, the repaint area is taken from the root big node,
			// while the graphical data is still computed on the node itself.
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
			
			// Bounds are collected before computeGraphicalData and again after it, so both the old
			// area and the new area get repainted.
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
						
						// A connection recomputed here is marked as handled, so if the same
						// connection appears later in the list it is skipped.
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
		
		int iNodes = 0;
		// The count stops at 2 because it only has to know whether more than one node exists. With
		// fewer than two nodes, the whole component is repainted.
		while (en.hasMoreElements() && iNodes < 2) {
			if (en.nextElement() instanceof GraphicalNode) {
				iNodes++;
			}
		}
		resizeCanvasIfNeeded();

		if (rBounds != null && iNodes > 1) {
			// _helpRedrawRect is unioned while still in map coordinates, before the rectangle is
			// converted with MapToComponent.
			if (_helpRedrawRect != null) {
				Rectangle2D.union(rBounds, _helpRedrawRect, rBounds);
			}			
			rBounds = MapToComponent(rBounds);
			repaint(rBounds);
		} else {
			repaint();
		}
    }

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
			// Only a parent with no group type, or group type 0, widens the repaint to the root
			// big node.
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

    	// The concept map itself always gets a full repaint once its data is computed.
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
		boolean bOnlyEntity = true;
		// If no node other than ge is registered, the whole component is repainted instead of a
		// clipped area.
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
    	if (ge_ == null) {
    		return;
    	}
    	
		final GraphicalEntity ge = (GraphicalEntity) _htGraphicalEntitys.get(ge_.getId()); 
		if (ge == null) {
			return;
		}
		
		// This repaints the current bounds only. Graphical data is not recomputed, so a geometry
		// change needs redrawEntity.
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
		if (ge_ == null || (_txtEditHandler != null && _txtEditHandler._ge == ge_)) {
			return;
		}

		final GraphicalNode ge = (GraphicalNode) _htGraphicalEntitys.get(ge_.getId()); 
		if (ge == null) {
			return;
		}
		
		// Any current edit is ended before the lock check, so asking to edit a locked node still
		// closes the open editor.
		stopTextEditNode();
		if (ge.getNodeRef().getNodeLocked()) {
			return;
		}
		
		// The label and the styles are captured here so that stopTextEditNode can tell whether the
		// edit changed anything.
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

		// Arrow keys are taken from the scroll pane so they move within the text instead of
		// scrolling.
		setJScrollPaneArrowKeysEnabled(false);

		_txtEditHandler = new TextEditHandler(ge, this);
	
		// The key that started the edit is forwarded so it is not lost.
		if (kevt != null) { 
			_txtEditHandler.keyPressed(kevt);
		}
		
    	_bEditInProgress = true;
    	
    	repaint(ge.getBounds(dc));
    }
    
	protected MyAction _myAction = new MyAction();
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
    
	protected String _oldText = null;
	protected StringBuffer _oldTextStyles = null;
	
    public GraphicalNode stopTextEditNode() {
		if (_txtEditHandler != null) {
			
			final GraphicalNode ge = _txtEditHandler._ge;

			_txtEditHandler.cleanup();			
			// The handler is cleared before the comparison, so isInTextEditMode is already false
			// when a node is returned.
			_txtEditHandler = null;
			
			setJScrollPaneArrowKeysEnabled(true);
			repaint();
			_bEditInProgress = false;
			
			Enumeration en = ge.getLocalStyles();
			StringBuffer newStyles = null;
			if(en.hasMoreElements()) {
				newStyles = new StringBuffer();
				while(en.hasMoreElements()) {
					newStyles.append(en.nextElement().toString());
				}
			} 
			String newStylesString = newStyles == null ? "" : newStyles.toString();
			// Styles are compared as concatenated strings, and a missing snapshot counts as "".
			// The node is returned only when its label or styles changed, or when no label was
			// captured.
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
    
    public void hideResourceGroupLinksPopup() {
    	if (_ResLinkPopup != null) {
	    	_ResLinkPopup.setVisible(false);
	    	// The popup, the listener and the visible group are cleared together, and focus
	    	// returns to the map.
	    	_ResLinkPopup = null;
			requestFocusInWindow();
	    	
	     	getContainingCoreWnd().getDialogParentFrame().removeComponentListener(_ResLinkParentWndListener);
	     	_ResLinkParentWndListener = null;
	     	_grgListVisible = null;
    	}
    }
}
