package nlk.util;

import java.awt.Point;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.event.ChangeListener;
import nlk.base.Concept;
import nlk.base.Connection;
import nlk.base.DrawingContext;
import nlk.base.Entity;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceLink;
import nlk.base.StyleSheet;
import nlk.exception.ItemNotFoundXcp;
import nlk.util.nodeTextHandlers.TextEditHandler;

public class CMapComponent extends LayerComponent
    implements ChangeListener, ImageObserver
{

    // Pairs a removed node with the group node it was taken out of.
    public class BigNodeNChild
    {

        public GraphicalEntity child = null;
        public GraphicalEntity parent = null;

        public BigNodeNChild(GraphicalEntity Parent, GraphicalEntity Child)
        {
            child = Child;
            parent = Parent;
        }

    }

    /**
     * Removes an entity and everything that depends on it, recording what went in htRemoved under
     * three keys. "normal_entities" holds permanent entities taken out of the map,
     * "transient_entities" holds transient ones, and "bignode_n_child" holds BigNodeNChild pairs
     * for nodes detached from a group. Recursive calls pass the same table, so one call gathers a
     * whole cascade, and the contains checks keep each entity listed once. The table is always
     * returned, and is created when null is passed in.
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
        // The table and its three vectors exist before this point, so callers can read all three
        // keys even when nothing was removed.
        if(ge_ == null || (ge_ instanceof GraphicalConceptMap))
            return htRemoved;
        // Only the instance registered in this component is removed, so a different object
        // carrying the same id still resolves to it.
        GraphicalEntity ge = (GraphicalEntity)_htGraphicalEntitys.get(ge_.getId());
        if(ge == null)
            return htRemoved;
        // Text editing on the entity is ended first, so the edit handler is not left pointing at a
        // removed entity.
        if(_txtEditHandler != null && ge == _txtEditHandler._ge)
            stopTextEditNode();
        // A locked entity, or one whose parent is locked, is left in place and nothing is recorded
        // for it.
        if(isEntityOrParentEditLocked(ge))
            return htRemoved;
        // Removal is first tried as a transient entity. Any exception in this block, including one
        // from removeTransientEntity, sends the entity down the permanent-removal path in the
        // catch below.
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
            if(ge instanceof GraphicalNode)
            {
                Node node = ((GraphicalNode)ge).getNodeRef();
                try
                {
                    // The node is detached from its enclosing group, and the pair is recorded so
                    // the caller can see which group lost which child.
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
                        // The children are copied before recursing, because each recursive call
                        // detaches its child from this group and would change the set being
                        // enumerated.
                        Enumeration en = node.getNodeWithinBigNodeRefs();
                        Vector vChildNodes = new Vector(11);
                        while(en.hasMoreElements())
                            vChildNodes.addElement(en.nextElement());
                        en = vChildNodes.elements();
                        Node ln;
                        GraphicalNode gln;
                        // The update clause of this loop does the work: after each body pass, the
                        // child's graphical rep is removed recursively. A child with no rep in
                        // this map gives null, which the recursive call ignores.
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
                // Both connection lists are copied into one vector first, because removing a
                // connection edits the node's incoming and outgoing lists. Connections are looked
                // up in the container that holds this node's graphical rep.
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
                // An in-progress connection being deleted must not stay referenced as the one
                // being drawn.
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
                    // True only when the second node sits in a group of type 1, and the first node
                    // is either that group itself or a sibling inside it.
                    bRemoveConnectionsToGroupChildren = n2Parent != null && (n1.getParentBigNodeRef() == n2Parent || n1 == n2Parent) && n2Parent.getGroupType() != null && n2Parent.getGroupType().intValue() == 1;
                    n1.removeOutgoingConnection(con.getId());
                    n2.removeIncomingConnection(con.getId());
                    _gcm.getConceptMapRef().removeConnection(con.getId());
                    if(!vRemovedGEs.contains(gcon))
                        vRemovedGEs.addElement(gcon);
                    removeGraphicalEntityFromHashtable(gcon);
                    // From here on n1 holds the second node's group, the starting point for the
                    // chain walk below.
                    n1 = n2.getParentBigNodeRef();
                }
                catch(Exception xcp)
                {
                    xcp.printStackTrace();
                }
                // A linking phrase at either end is removed once it lacks incoming or outgoing
                // connections, unless one of its remaining connections is bidirectional. For
                // example, a phrase left with one incoming and no outgoing connection is removed,
                // while one left with a single bidirectional connection stays.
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
                // Walks the group's children in order, removing each connection from the previous
                // node to the next child, starting from the group itself. A chain
                // group→child1→child2 is therefore cut link by link.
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
                    // The links popup is closed when it shows the group being removed.
                    if(_ResLinkPopup != null && _grgListVisible == ge)
                        hideResourceGroupLinksPopup();
                    ResourceGroup rg = ((GraphicalResourceGroup)ge).getResourceGroupRef();
                    Node n = rg.getNodeRef();
                    removeGraphicalEntityFromHashtable(ge);
                    if(n != null)
                    {
                        // The group may sit in either the permanent or the transient list of its
                        // node, so both removals are tried and failures are ignored.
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
                    // Removing the last link of a group removes the whole group instead, and that
                    // result is returned directly.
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
                    // Once a group has no permanent links but still has transient ones, it moves
                    // from the node's permanent groups to its transient groups, unless it is
                    // already listed there.
                    if(rg.getResourceLinkCount() <= 0 && rg.getTransientResourceLinkCount() > 0 && n != null && !n.containsTransientResourceGroup(rg.getId()))
                    {
                        if(n.containsResourceGroup(rg.getId()))
                            n.removeResourceGroup(rg.getId());
                        n.addTransientResourceGroupRef(rg);
                    }
                    if(!vRemovedGEs.contains(ge))
                        vRemovedGEs.addElement(ge);
                    removeGraphicalEntityFromHashtable(ge);
                    // The open popup for this link's group is rebuilt so it no longer lists the
                    // removed link.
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
            // Every permanent-removal path ends by dropping cached layout, rebuilding the draw
            // order and repainting.
            ge.clearComputedData(dc);
            _gcm.getDrawOrderListOfGEs(dc, true);
            repaint();
        }
        return htRemoved;
    }

    protected int _iConEnd = 1;
    protected boolean _bDeleteConOnStop = false;

    /**
     * Starts dragging one end of a connection. iEnd 1 moves the second end and any other value the
     * first. From a node, a stub connection to a placeholder concept is created and registered so
     * it draws, and it is deleted on stop. From an existing connection, that connection's end is
     * moved and it is kept on stop.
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
        // Only one connection can be in progress, so a previous one is finished first.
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
                // With iEnd 1 the node is the first end and the placeholder the second. Otherwise
                // the two are swapped.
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
                // The static connection-point positions are used here, so they are shared by every
                // instance of this component.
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
     * Starts a free-standing connection between two placeholder concepts. ptS is the fixed end and
     * pt the dragged end, placed at end 1 when iEnd is 1 and at end 0 otherwise.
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
     * Only ends 0 and 1 are valid. Any other end, or no connection in progress, makes this a
     * no-op.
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
     * Does nothing when no connection is in progress. A stub is removed from the map, loses its
     * graphical reps and leaves the table. An existing connection only drops its drag point so it
     * redraws at its real end. Both cases clear the in-progress state.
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

    public ScrollingPopupMenu _ResLinkPopup = null;
    public GraphicalResourceGroup _grgListVisible = null;
    protected GraphicalConceptMap _gcm;
    protected Vector _vSelectedGraphicalEntitys = new Vector(5);
    protected DrawingContext dc = new DrawingContext();
    protected TextEditHandler _txtEditHandler = null;
    protected GraphicalConnection _geNewConnection = null;
    protected Hashtable _htGraphicalEntitys = new Hashtable(11);
    protected boolean _bEditInProgress = false;
    /**
     * These are static, so a value set through one instance applies to new connections in all of
     * them.
     */
    public static int _iFromPos = 0;
    public static int _iToPos = 0;

}
