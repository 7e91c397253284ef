package nlk.util;
import core.util.graphics.CoreGraphicsUtils;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeListener;
import nlk.base.Connection;
import nlk.base.DrawingContext;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.Node;
import nlk.base.ResourceGroup;
import nlk.base.ResourceLink;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.ItemNotFoundXcp;

/**
 * A lightWeight AWT Component which stores data for and renders a GraphicalConceptMap.
 * It notifies its CMapUpdateListener of selection changes.
 */
public class CMapComponent extends LayerComponent implements ChangeListener, ImageObserver {
  /** Tells if drag selection is in play.  Indicates if mouse drag boxes are currently being drawn */
  protected boolean bDragSelectionOn = false;
  /** "from" corner of the drag selection box, unscrolled */
  protected Point  ptDragReference = null;   // from corner of the drag selection box, unscrolled
  /** "current" corner of the drag selection box, unscrolled */
  protected Point  ptDragCurrent = null;     // current corner of the drag selection box, unscrolled
  /** Current entities that will be affected by the drag selection */
  protected Vector vCurrentEntitys = new Vector(11);   // current entities that will be affected by the drag selection
  /** The GraphicalConceptMap that is the raw data for this CMapComponent */
  protected GraphicalConceptMap _gcm;
  /** Listener that is told about selection changes in this CMapComponent */
  transient CMapUpdateListener myCMapUpdateListener = null;
  /** The drawing context used to measure the bounds of the entities */
  protected DrawingContext dc = new DrawingContext();
  /** Allows me to refer to the CMapComponent more easily */
  protected CMapComponent _thisCMC = this;
  /** A flag that tells me whether an edit (such as a drag or lasso selection) is in progress or not */
  protected boolean _bEditInProgress = false;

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
      // Elements that are not GraphicalNodes are skipped, so a vector without any gives null.
      if (obj instanceof GraphicalNode) {
        GraphicalNode gn = (GraphicalNode)obj;
        // The first node's bounds seed r; each later node's bounds are combined with it through
        // getBoundingRect.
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
      // Elements that are not GraphicalEntitys are skipped, so a vector without any gives null.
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
    Rectangle r = getBounds();
    JScrollPane sp = getContainingScrollPane();
    // With no scroll pane or viewport, the component's own bounds are returned; otherwise the
    // viewport's view rectangle, the part of the view now visible.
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
    // The hashtable from removing gcOld is what gets returned; gcNew is only redrawn here.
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
    Node nOld = gnOld.getNodeRef();
    Node nNew = gnNew.getNodeRef();
    // moves all connections of the old Node over to the new Node

    try {
      // Failures are ignored; the new node then keeps its own position and the reconnection still
      // goes on.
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
        // Only connections that have a GraphicalConnection in gnOld's container are moved to the
        // new node.
        gCon = (GraphicalConnection)con.getGraphicalRepRef(gnOld.getGraphicalContainerId());
      }
      catch (Exception e) {}
      if (con != null && gCon != null) {
        try {
          nNew.addIncomingConnectionRef(con); // add to Node level
          // Incoming connections end at this node, so the new node becomes their second end; the
          // outgoing loop sets the first end instead.
          con.setSecondNodeRef(nNew);         // add to Connection level
          gCon.setSecondGraphicalNodeRef(gnNew);  // add to GraphicalConnection level
        }
        catch (Exception e) {}
      }
    }
    // Runs only after the loop has read every incoming connection from nOld; it also drops the
    // ones the loop skipped.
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
    // Runs after the loop for the same reason, and also drops the outgoing connections the loop
    // skipped.
    nOld.removeAllOutgoingConnections(); // this cuts the old Node's Connections at the Node level

    // The new node joins the big node that holds the old one.
    if (gnOld.getNodeRef().getParentBigNodeRef() != null) { // the node has a parent Node to add to
      try {
        gnOld.getNodeRef().getParentBigNodeRef().addNodeToBigNode(gnNew.getNodeRef());
      }
      catch (Exception e) {}
    }

    // The old node is removed only after all its connections are moved off it.
    Hashtable htRemoved = removeGraphicalEntity(gnOld);
    redrawEntity(gnNew); // redraw the new entity
    return htRemoved; // return the Hashtable where things were removed
  }
  /** Bounding polygon of the lasso selection, unscrolled Points */
  Polygon pSelectionBounds = null;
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
    pSelectionBounds = new Polygon();
    // updateLassoSelection relies on this first point already being in the polygon.
    pSelectionBounds.addPoint(x, y);
    bDragSelectionOn = true;
    _bEditInProgress = true;
  }

  /**
   * Stop the dragging of the lasso selection polygon
   */
  public void stopLassoSelection() {
    bDragSelectionOn = false;
    pSelectionBounds = null;
    // Repaints everything so no trace of the lasso outline is left.
    repaint();
    // Cleared so the next lasso or drag starts with an empty previous set; otherwise its first
    // update would flip entities left over from this gesture.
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
    Hashtable htChanged = new Hashtable(3);

    if (!bDragSelectionOn)
      return htChanged;  // not a lasso

    // Precondition: startLassoSelection has run. bDragSelectionOn is also set by
    // startDragSelection, which leaves pSelectionBounds null.
    pSelectionBounds.addPoint(x, y);

    // area of the component to repaint
    Rectangle rRepaint = new Rectangle(pSelectionBounds.getBounds());

    // vToggle takes over the previous set, and the loop below turns it into the entities that
    // entered or left the lasso since the last call. For example, last time {A, B} and now {B, C}
    // leaves vToggle as {A, C}, so A flips back, C flips on and B is untouched.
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
        // Entities without repaint bounds are neither repainted nor toggled.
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
      // The listener is told once per mouse step, with the merged changes of all toggled entities,
      // and only when something changed.
      if (htChanged != null && !htChanged.isEmpty() && myCMapUpdateListener != null) {
        // notify others of this change
        myCMapUpdateListener.selectionChanged(_thisCMC, htChanged);
      }
    }

    // now inflate the repaint area by 40 so we get the arrowheads as well
    rRepaint.x -= 40;
    // Moving x and y by -40 and adding 80 to width and height grows the box by 40 on every side,
    // so (100, 100, 50, 50) becomes (60, 60, 130, 130).
    rRepaint.y -= 40;
    rRepaint.width += 80;
    rRepaint.height += 80;

    // Up to here rRepaint is built from the unscrolled points and entity bounds; MapToComponent
    // maps it before the repaint call.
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
    bDragSelectionOn = true;
    // NOTE: don't convert to scrolled coordinates here
    ptDragReference = new Point(x, y);
    // A copy, not the same object: updateDragSelection moves ptDragCurrent in place, and one
    // shared Point would drag the reference corner along with it.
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
    // Cleared for the same reason as in stopLassoSelection: a stale set would be toggled again by
    // the first update of the next gesture.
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
    Hashtable htChanged = new Hashtable(3);

    if (!bDragSelectionOn)
      return htChanged;

    ptDragCurrent.x = x;
    ptDragCurrent.y = y;

    // The rectangle spans the fixed reference corner and the current mouse point.
    Rectangle rSelectionBounds = CoreGraphicsUtils.getRectangleDefinedBy(ptDragReference, ptDragCurrent);

    // area of the component to repaint
    Rectangle rRepaint = new Rectangle(rSelectionBounds);
    // Same toggle scheme as in updateLassoSelection: vToggle ends as the entities that entered or
    // left the rectangle since the last call.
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
    // Grows the box by 40 on every side, as in updateLassoSelection.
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
    Enumeration en = node1.getOutgoingConnectionRefs();
    while (en.hasMoreElements()) {
      Connection con = (Connection)en.nextElement();
      // Compared by identity and in one direction only: a connection node2 -> node1 does not
      // count.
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
      // Keyed by icon name. Groups whose graphical rep can't be read are left out, and a later
      // group with the same icon name replaces an earlier one.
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

        // The survivor may itself be in the list; merging it into itself is skipped.
        if (node == survivorNode) // don't waste time on self-copying this stuff
          continue;

        // 1 check all out-going Connections
        en2 = node.getOutgoingConnectionRefs();
        // For example, A->X on a merged node A becomes survivor->X, unless X is the survivor or
        // survivor->X already exists.
        while (en2.hasMoreElements()) {
          // explode all outgoingConnections, test for equivalence then add if needed
          Connection con = (Connection)en2.nextElement();

          // may not be a loop, and may not allow duplicate connections either
          if (survivorNode != con.getSecondNodeRef() && !connectionExistsFrom(survivorNode, con.getSecondNodeRef())) {
            try {
              // The original connection stays on the merged node; a copy is hooked to both ends
              // and to the concept map. Any failure is printed and only that connection is
              // skipped.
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
                  // A DuplicateElementXcp here does not stop the copy from being listed as added.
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
        // For example, X->A becomes X->survivor, unless X is the survivor or X->survivor already
        // exists.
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
            // If the group's graphical rep can't be read, the catch at the end skips the whole
            // group.
            grg = (GraphicalResourceGroup)rg.getSelectedGraphicalRepRef();
            GraphicalResourceGroup cgrg = (GraphicalResourceGroup)htCurrentRGs.get(grg.getIconName());
            if (cgrg != null) {
              // the resource group exists in the Survivor, get the names of its current links
              en3 = cgrg.getResourceGroupRef().getAllResourceLinkRefs();
              // Links are matched by the string form of their resource reference. vLinks holds
              // only what cgrg had before this group was merged in.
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
                    // Transient links stay transient in cgrg and are listed under the transient
                    // key.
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
              // No survivor group has this icon name, so the whole group is copied, keeping the
              // transient or normal status it had on the merged node. Registering the copy by icon
              // name below makes a later merged node with the same icon name merge its links into
              // this copy instead of adding another one.
              ResourceGroup rgCpy = grgCpy.getResourceGroupRef();
              rgCpy.setNodeRef(survivorNode);
              grgCpy.setGraphicalNodeRef(gSurvivorNode);
 
              try {
                rgCpy.addGraphicalRepRef(_gcm, grgCpy);
              }
              catch (DuplicateElementXcp xcp) {}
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
            // A kid whose graphical rep can't be read is printed, and it is neither recorded nor
            // moved.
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
            // Records every kid, moved or not, under the merged big node.
            htMovedBigNodeKids.put(gNode, vKids); // only add if there are kids
            en2 = vKids.elements();
            while (en2.hasMoreElements()) {
              GraphicalNode ngnc = (GraphicalNode)en2.nextElement();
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
                  // A kid that is also being merged is removed in its own turn, so it is only
                  // taken out of this big node and not moved to the survivor.
                  node.removeNodeFromBigNode(ngnc.getNodeRef().getId());
                }
                catch (ItemNotFoundXcp xcp) {
                  xcp.printStackTrace();
                }
              }
            }
          }
        }
        // The merged node is removed last, after its connections, groups and kids have been copied
        // or moved off it. htUpdatedInfo is passed along to this removal.
        removeGraphicalEntity(gNode, htUpdatedInfo);
      }
      // One full redraw after all merges, instead of one per entity.
      redrawAll();
      return htUpdatedInfo;
    }
    // Reached only when either argument is null.
    return null;
  }
  /**
   * Find and iterate through all Connections in and out of this GraphicalNode putting them in the vector.  Each
   * GraphicalConnection is then reversed; if one cannot be reversed, the ones already reversed are reverted.
   * @throws InvalidParameterXcp if a Connection cannot be reversed
   * @throws ItemNotFoundXcp if there are no Connections attached to that node
   */

  public void reverseConnectionDirection(GraphicalNode gn) throws InvalidParameterXcp, ItemNotFoundXcp {
    Node n = gn.getNodeRef();
    Vector vConsReversed = new Vector(3);
    GraphicalConnection gcon = null;
    Connection con = null;
    Vector vConsToReverse = new Vector(11);
    // All connections are gathered before any is reversed, so the set reversed is the one attached
    // when the call began.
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
        // This resolves to the GraphicalConnection overload, not to this method.
        reverseConnectionDirection(gcon);
        vConsReversed.addElement(gcon);
      }
    }
    catch (InvalidParameterXcp xcp) {
      // un-reverse all the ones that have been reversed already
      for (int i = 0; i < vConsReversed.size(); i++) {
        // Reverting is done by reversing once more. Errors here are ignored and the original xcp
        // is rethrown. Only InvalidParameterXcp starts this rollback; any other exception leaves
        // the reversals made so far in place.
        try {
          reverseConnectionDirection( (GraphicalConnection)vConsReversed.elementAt(i));
        }
        catch (Exception e) {}
      }
      throw xcp;
    }
    // Reached only without an exception, so an empty vector means the node had no connections at
    // all.
    if (vConsReversed.isEmpty())
      throw new ItemNotFoundXcp("no Connections to reverse.");
  }

}
