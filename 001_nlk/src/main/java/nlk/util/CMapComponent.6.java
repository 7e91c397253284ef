package nlk.util;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeListener;
import nlk.base.Connection;
import nlk.base.DrawingContext;
import nlk.base.ExtPoint;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.Node;
import nlk.base.PositionalEntity;
import nlk.base.StyleSheet;
import nlk.cmap.CMapViewerMod;
import nlk.event.cmap.CMapEntityStylesModifiedEvt;

/**
 * Entity positions and bounds are kept in map coordinates; MapToComponent converts them before the
 * component is repainted or sized.
 */
public class CMapComponent extends LayerComponent
    implements ChangeListener, ImageObserver {

  protected Rectangle _helpRedrawRect = null;

  protected GraphicalConceptMap _gcm;
  protected DrawingContext dc = new DrawingContext();
  protected JScrollPane _scrollpane = null;

  protected CMapViewerMod _viewerMod = null;

  /**
   * Moves the given entities, the members of their groups and the touching connections by (x, y),
   * clamped at the top and left edges. Returns moved_entities, orig_pos_info, new_pos_info and
   * is_transient_action.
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

    // A null list returns the three empty vectors without the is_transient_action key.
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
        // Locked nodes are skipped, and no descendants are collected for them.
        if (n.getNodeLocked())
          continue;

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

        // If the node belongs to a group, the whole group from its root down is moved, whatever
        // part of it was given.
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
    // Entry i of orig_pos_info and new_pos_info belongs to entry i of moved_entities. Nodes come
    // first, then generic entities, then connections moved in step 6, whose entries are Vectors of
    // control point copies. The cast relies on vMoved holding only nodes here, because generic
    // entities wait in vGeneric until step 5.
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
          // A connection between two moved nodes is reached from both ends; this check keeps it
          // once.
          if (!vConnections.contains(gc))
            vConnections.add(gc);
        }
        catch (Exception xcp) {
          // An exception for one connection is logged, and the remaining connections are still
          // collected.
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
      // Only leftward and upward moves are clamped, so the combined bounds of nodes, their
      // connections and generic entities stop at 0. With rBnds.x = 30 and x = -50, x becomes -30.
      // The clamp runs after the origins are recorded and before any moveBy, so everything shifts
      // by the same delta.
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
    // Each parent big node of a moved node is redrawn once; vRecomputed keeps duplicates out.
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
    // rRepaint holds both old and new bounds, so the vacated area is cleared as well as the new
    // one drawn. It is in map coordinates and is converted before the repaint. With nothing
    // collected, the whole component repaints.
    if (rRepaint != null) {
      rRepaint = MapToComponent(rRepaint);
      this.repaint(rRepaint);
    }
    else
      this.repaint();

    // kaze da li su pomereni samo privremeni entiteti
    boolean isTransientAction = containsOnlyTransients(vMoved);
    // An empty moved list counts as transient, so a call in which every node was locked reports
    // true.
    htMoved.put("is_transient_action", isTransientAction);
    return htMoved;
  }
  /**
   * Utvrdjuje da li su svi entiteti u vGEs privremeni.
   * @param vGEs Vector
   * @return boolean
   */
  public boolean containsOnlyTransients(Vector vGEs) {
    // A null or empty list counts as all transient.
    if (vGEs == null || vGEs.isEmpty())
      return true;
    GraphicalEntity ge = null;
    Enumeration en = vGEs.elements();
    while (en.hasMoreElements()) {
      try {
        ge = (GraphicalEntity) en.nextElement();
        // A resource group counts as transient when its node's getTransientResourceGroupRef
        // returns without throwing; the returned value is not used. On an exception, the
        // concept-map check below decides.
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
        // The first entity found transient by neither check makes the result false. An entity
        // whose check throws is logged and skipped, so it never makes the result false.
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
  public void shrinkCanvasToFit() {
    if (_gcm.isCanvasSizeLocked())
      return;
    // A canvas no larger than 500 in both directions is left as it is.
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
    // The canvas becomes the right and bottom edge of the content and background image plus a
    // margin of 40. For x = 100 and width = 300 the width is 440. This can grow the canvas as well
    // as shrink it, and can go below 500.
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
   * Grows the canvas and the component to cover the content and the visible area. Returns true if
   * either changed.
   */
  public boolean resizeCanvasIfNeeded() {
    Rectangle2D.Double rAll = new Rectangle2D.Double();
    rAll.setFrame(_gcm.getEditBounds2D(dc));
    int cWidth = _gcm.getCanvasWidth();
    int cHeight = _gcm.getCanvasHeight();

    boolean bSizeChange = false;
    Dimension d = getSize();
    // The component size is taken in map units. A component smaller than the canvas is marked for
    // resizing up to the canvas.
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
    // The content rectangle is stretched to the visible extent, so the canvas grows at least to
    // what the component shows. A component showing 900 x 700 over an 800 x 600 canvas gives a 900
    // x 700 canvas. The canvas only grows here.
    if (rAll.x + rAll.width < p.x) {
      rAll.width = p.x - rAll.x;
    }
    if (rAll.y + rAll.height < p.y) {
      rAll.height = p.y - rAll.y;
    }
    if (rAll.x + rAll.width > cWidth) {
      try {
        cWidth = (int) (rAll.x + rAll.width);
        // When the canvas size is locked the stored size stays, but cWidth still sets the
        // component size below.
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
    // (-9999, -9999) is returned when nothing is done. That covers a locked node, a handle at the
    // centre, a missing inner rectangle, or an exception before the original point is taken.
    ExtPoint pt = new ExtPoint( -9999, -9999);
    if (ge instanceof GraphicalNode) {
      GraphicalNode gn = (GraphicalNode) ge;
      if (gn.getNodeRef().getNodeLocked())
        return pt;
      Point ctrlPt = gn.getResizePoint(dc, iCtrlPt);
      Point centerPt = new Point(gn.getX(), gn.getY());
      if (ctrlPt.x == centerPt.x && ctrlPt.y == centerPt.y)
        return pt;

      Rectangle2D.Float r = ( (GraphicalNode) ge).getInnerRect();
      if (r == null)
        return pt;
      Rectangle2D.Float rTmp = new Rectangle2D.Float(r.x, r.y, r.width, r.height);
      switch (iCtrlPt) {
        case 4:
          // Handle 4 resizes symmetrically about the centre, so the size changes by twice the
          // drag: 10 to the right adds 20 to the width. Other indices change nothing.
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

        if (nss == null) {
          nss = new StyleSheet();
          bNewStyleSheet = true;
        }
        // Non-positive sizes are ignored. Sizes are rounded half up, so 120.6 becomes 121.
        if (rTmp.width > 0 && r.width != rTmp.width) {
          Float maxWidth = (Float)nss.get((gn instanceof GraphicalConcept)?
                        "nlk.base.graphicalconcept.text.max.width":
                        "nlk.base.graphicallinkingphrase.text.max.width");
          // The text max width follows the new width only if one is already set to 0 or more. In
          // that case a style event is posted after the redraw.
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
        // The original handle point is returned even when the size did not change.
        pt = new ExtPoint(ctrlPt);
        if (bChange) {
          // A style sheet created above is attached only when something changed.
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
    ExtPoint cp = null;
    ExtPoint pt = new ExtPoint( -9999, -9999);
    if (ctrlPt != 0) {
      Enumeration en = gcn.getControlPointRefs();
      int k = 0;
      // If the index is larger than the number of points, or negative, k never matches, and the
      // sentinel is returned with no change.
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
    // The redraw and canvas check run even when no point moved.
    redrawEntity(gcn);
    this.resizeCanvasIfNeeded();
    return pt;
  }

}
