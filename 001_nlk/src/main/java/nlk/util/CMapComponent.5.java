package nlk.util;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.event.ChangeListener;
import nlk.base.Connection;
import nlk.base.DrawingContext;
import nlk.base.ExtPoint;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.PositionalEntity;
import nlk.exception.ItemNotFoundXcp;

/**
 * The surface over which the concept map is visualized. Nodes of the map are
 * represented by visually manipulatable GraphicalNode objects, and connections
 * between nodes by GraphicalConnection objects.
 */
public class CMapComponent extends LayerComponent
    implements ChangeListener, ImageObserver
{
    protected GraphicalConceptMap _gcm;
    protected Vector _vSelectedGraphicalEntitys = new Vector(5);
    protected DrawingContext dc = new DrawingContext();
    //All the graphicalnodes referenced by the nodes.
    protected Hashtable _htGraphicalEntitys = new Hashtable(11);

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
    	// Redrawing of the last moved node is on by default.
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
        Hashtable htMoved = new Hashtable(2);
        //Entities that moved.
        Vector vMoved = new Vector(vEntitys.size());
        //Original locations of the entities moved.
        Vector vOrigLoc = new Vector(vEntitys.size());
        //The locations that have to be moved to.
        Vector vNewLoc = new Vector(vEntitys.size());
        // These three vectors stay index-aligned: entry i of each describes the same moved entity.
        // For a connection, the position entries are vectors of points instead of a single
        // ExtPoint.
        htMoved.put("moved_entities", vMoved);
        htMoved.put("orig_pos_info", vOrigLoc);
        htMoved.put("new_pos_info", vNewLoc);
        boolean bValid = true;
        // This check runs after the result table is built, but a size mismatch returns null before
        // anything is moved.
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
        // The bound is re-read on every pass because siblings are appended to vEntitys and
        // vExtPtVals below, so they are moved by this same loop. The caller's two vectors
        // therefore come back longer than they went in.
        for(int i = 0; i < vEntitys.size(); i++) {
            GraphicalEntity ge = (GraphicalEntity)vEntitys.elementAt(i);
            Object obj = vExtPtVals.elementAt(i);
            if (ge instanceof PositionalEntity && obj instanceof ExtPoint) {
                pe = (PositionalEntity)ge;
                ExtPoint pt = (ExtPoint)obj;
                // This clears the list left over from the previous entity, so a non-node entity
                // does not re-append the last node's siblings.
                vSiblings.removeAllElements();
                //Locked nodes are not moved.
                //Siblings that are in the same view need to move.
                if (ge instanceof GraphicalNode) {
                    gn = (GraphicalNode)ge;
                    // Locked nodes get no entry in vMoved, vOrigLoc or vNewLoc. Those three stay
                    // index-aligned with each other but not with vEntitys.
                    if (gn.getNodeRef().getNodeLocked()) {
                        continue;
                    }
                    // These are the expanded descendants of the top-most group, so moving any
                    // member drags the whole visible group along. Removing everything already in
                    // vEntitys, including siblings appended for earlier nodes, means each sibling
                    // is appended at most once.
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
                            // Connections that are themselves in vEntitys are skipped here because
                            // they are repositioned from their own control-point vector.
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
            if (ge instanceof GraphicalConnection && obj instanceof Vector) {
                GraphicalConnection gcon = (GraphicalConnection)ge;
                // The old control points are copied before removeAllControlPoints so that the undo
                // pass has an independent snapshot to restore from.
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
                        // The caller's point objects become the connection's control points, while
                        // vNew holds copies of them. A point that fails to add is dropped
                        // silently, and the loop continues.
                        gcon.addControlPointRef(pt);
                    }
                    catch(Exception e) {
                    }
                }
                vMoved.add(gcon);
                vOrigLoc.add(vOrig);
                vNewLoc.add(vNew);
                // A connection does not widen rRepaint. It is redrawn through vConnections
                // instead.
                vConnections.add(gcon);
            }
            // A resource group keeps its width and height; only its top-left corner is set to the
            // requested point.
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
                    // Nodes are restored by the reverse of the delta they actually moved, not by
                    // placing them at an absolute position.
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
            // gn is the last GraphicalNode processed, which may be an appended sibling. Other
            // entities are only covered by the full repaint below.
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
        Enumeration en = _htGraphicalEntitys.elements();
        // The table's values are copied into a fresh vector so that the move can grow that list
        // with siblings without touching _htGraphicalEntitys.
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
        // A clone is passed so that the moved list can grow without changing the current
        // selection.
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
        Node node = gn.getNodeRef();
        Node parent = node.getParentBigNodeRef();
        //Recursive call till the top most parent is reached
        if (parent != null) {
            // The climb continues only through parents whose group type is set and non-zero. A
            // parent with a null or zero type ends the climb at gn.
            if (parent.getGroupType() != null && parent.getGroupType().intValue() != 0) {
                try{
                    GraphicalNode gp = (GraphicalNode)parent.getGraphicalRepRef(
                                                            gn.getGraphicalContainerId());
                    return (getParentGroupNode(gp));
                }
                catch (ItemNotFoundXcp e) {
                    // If the parent has no graphical form in this container, the climb stops and
                    // gn itself is returned.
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
        Vector vDescendants = new Vector(5);
        Node n = gn.getNodeRef();
        // A node that is not a big node has no contained nodes, so an empty vector is returned.
        if(!n.isBigNode()) return vDescendants;
        // When only expanded nodes are wanted, a collapsed node contributes nothing, and neither
        // do any of its nested descendants.
        if(!gn.isExpanded() && bOnlyExpanded) return vDescendants;
        Enumeration en = n.getNodeWithinBigNodeRefs();
        while (en.hasMoreElements()) {
            try {
                GraphicalNode gnC = (GraphicalNode)((Node)en.nextElement()).
                                        getGraphicalRepRef(_gcm.getId());
                vDescendants.add(gnC);
                // Depth-first order: each child comes directly before its own descendants. A child
                // whose lookup fails is skipped together with its subtree.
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
        Rectangle2D.Float rTmp = null;
        Enumeration en = vChildren.elements();
        while (en.hasMoreElements()) {
            try {
                GraphicalEntity ge2 = (GraphicalEntity)en.nextElement();
                // Entities already collected or already scheduled are skipped, so repeated calls
                // for overlapping parents add each child only once.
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
                                // The union is written into the caller's rectangle in place. When
                                // rRepaint arrives null, the new rectangle stays local to this
                                // method.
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
                                // Unlike the top-level move, connections here are not checked
                                // against vEntitys, only against vConnections.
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
                // Any failure on one child, including a cast failure, skips that child, and the
                // remaining children are still processed.
                System.out.println("Stacktrace from :GraphicalNode::moveGraphicalEntitiesBy");
                xcp.printStackTrace();
            }
        }
    }
}
