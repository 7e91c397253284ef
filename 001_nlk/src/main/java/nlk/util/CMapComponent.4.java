package nlk.util;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.event.ChangeListener;
import nlk.base.DrawingContext;
import nlk.base.ExtPoint;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.PositionalEntity;
import nlk.exception.ItemNotFoundXcp;
import nlk.util.nodeTextHandlers.TextEditHandler;

/**
 * Layer component that edits a graphical concept map. It keeps the entities by id and their
 * selections as named vectors.
 */
public class CMapComponent extends LayerComponent
   implements ChangeListener, ImageObserver
{
   
   /** The graphical concept map that this component is editing */
   protected GraphicalConceptMap           _gcm; 
   /** A Hashtable
    * of 
    * (String selName, Vector vNLGraphicalEntitys selected w/ name)
    */
   protected Hashtable                     _htGEsSelectedByName = new Hashtable(3);
   
   /** Contains information/decisions about how to draw an entity */
   protected DrawingContext                dc = new DrawingContext();
      
   /**
    * Non-null while a text editor is open on an entity.
    */
   protected TextEditHandler               _txtEditHandler = null;
   
   /** A Hashtable
    * of 
    * (ObjectId entityId, GraphicalEntity ge)
    */
   protected Hashtable                     _htGraphicalEntitys = new Hashtable(11);
   
   
   /**
    * Merges each key's vector from htFrom into htInto, skipping duplicates, and returns htInto.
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
            // The source vector itself is stored, not a copy, so later merges into this key also
            // add to htFrom's vector.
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
    * A null name means the default selection. A missing name gets an empty vector stored, so even
    * plain queries add an entry.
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
   
   public Hashtable selectGraphicalEntity(GraphicalEntity ge_, String sName)
   {
      // this ge must be in the list of graphical entitys
      Hashtable htChanged = new Hashtable(1);
      if (ge_ == null) return htChanged;
      
      // The stored instance with the same id is the one selected, so only entities known to this
      // component can be selected.
      GraphicalEntity ge = (GraphicalEntity)_htGraphicalEntitys.get(ge_.getId());
      if (ge == null) return htChanged;
      
      if (sName == null) sName = "__default.name__";
      Vector vSel = getSelectionVectorByName(sName);
      
      if (vSel.contains(ge) == false)
      {
         Vector vChanged = new Vector(1);
         vChanged.addElement(ge);
         
         // An entity belongs to at most one named selection, so it is taken out of its old one
         // first. In the result, both names map to the same one-element vector.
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
      // The pane's arrow keys work only while nothing, or just the concept map, is selected.
      setJScrollPaneArrowKeysEnabled(vSel.isEmpty() ||
                                       (vSel.size() == 1 && vSel.firstElement() instanceof GraphicalConceptMap));
      return htChanged;
   }
   
   public Hashtable selectAllGraphicalEntities(String sName)
   {
      // While a text editor is open, select-all acts on its text and returns null instead of a
      // change table.
      if (_txtEditHandler == null)
      {
         Vector vOld = getSelectionVectorByName(sName);
         
         
         Hashtable htChanged = new Hashtable(3);
         
         Enumeration en = _htGraphicalEntitys.elements();
         while (en.hasMoreElements())
         {
            GraphicalEntity ge = (GraphicalEntity)en.nextElement();
            
            boolean bTransient = _gcm.getConceptMapRef().containsTransientEntityRef(ge.getEntityRef().getId());
            // Transient entities are selected whatever their type. Other entities are selected
            // only if they are nodes, connections or the concept map.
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
   
   public Hashtable selectAllConcepts(String sName)
   {
      // Copied because unSelectGraphicalEntity removes from the live vector while this loop runs.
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
   
   public Hashtable unSelectGraphicalEntity(GraphicalEntity ge)
   {
      Hashtable htChanged = new Hashtable(1);
      String sName = DrawingContext.findSelectionName(_htGEsSelectedByName, ge);
      // An entity that is in no selection yields an empty table and no repaint.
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
   
   public Hashtable unSelectAllGraphicalEntitys(String sName)
   {
      Hashtable htChanged = new Hashtable(_htGEsSelectedByName.size());
      
      Vector vSels = getSelectionVectorByName(sName);
      
      // Copied before clearing so the result lists what was unselected. The entry is put even when
      // it is empty, so a repaint always follows.
      Vector vChanged = (Vector)vSels.clone();
      vSels.removeAllElements();
      
      if (sName == null) sName = "__default.name__";
      htChanged.put(sName, vChanged);
      
      if (! htChanged.isEmpty()) repaint();
      return htChanged;
   }
   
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
   
   public boolean isGraphicalEntitySelected(GraphicalEntity ge, String sName)
   {
      Vector v = getSelectionVectorByName(sName);
      return (v.contains(ge));
   }
   
   public Enumeration getSelectedGraphicalEntitys()
   {
      return getSelectedGraphicalEntitys(null);
   }
   
   public Enumeration getSelectedGraphicalEntitys(String sName)
   {
      Vector v = getSelectionVectorByName(sName);
      return v.elements();
   }
   
   
   /**
    * True if any ancestor big node is locked. The node's own lock is not considered.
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
   
   public Vector changeEntityEditLockTo(Vector vEntities, boolean locked)
   {
      // Returns null for no input, but an empty vector when nothing changed.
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
            // Locking is always allowed. Unlocking is refused while any ancestor is locked.
            if (n.getNodeLocked() != locked && (locked == true || isParentHierarchyEditLocked(n) == false))
            {
               // The container of the last changed node is used to look up the graphical form of
               // every changed node. Nodes with no form there are skipped.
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
   
   public Rectangle2D.Float getUnionOfBounds2D(Vector ges)
   {
      if (ges == null || ges.isEmpty()) return null;
      
      // Every element must be a GraphicalNode. The union accumulates in the rectangle returned for
      // the first one.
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
      // Returns null for fewer than two entities, or for fewer than two positional ones below.
      if (vEntities == null || vEntities.size() < 2) return null;
      
      // Aligning on x (0-2) stacks the entities top to bottom, so even spacing runs along y.
      // Aligning on y spaces them along x.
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
      
      if (bAlignmentBasedOnPosition)
         vPosEntitys = GeneralUtils.sortEntitysByCoords(vPosEntitys, bVertical, 1, dc);
         
      // The first entity, after the optional sort, is the fixed reference. It is removed here, so
      // it never appears in "moved_entities".
      PositionalEntity gn = vPosEntitys.elementAt(0);
      vPosEntitys.removeElementAt(0);
      
      Rectangle bnds = ((GraphicalEntity)gn).getBounds(dc);
      
      Rectangle bnds2 = null;
      
      if (bSpaceEvenly)
      {
         // A negative gap means reuse the current gap between the reference and the next entity,
         // with a minimum of 1.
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
      int nextPt = bnds.x + bnds.width + iSpaceGap;
      if (bVertical) nextPt = bnds.y + bnds.height + iSpaceGap;
      while (en.hasMoreElements())
      {
         gn = en.nextElement();
         bnds2 = ((GraphicalEntity)gn).getBounds(dc);
         ExtPoint pt = new ExtPoint(gn.getX(), gn.getY());
         // Offset from the top-left of the bounds to the entity's position, kept so that only the
         // bounds are brought into line. Example for case 1: reference x=100, width=60 and entity
         // bounds x=30, width=20 with getX()=40 give a delta of 10 and pt.x=100+20+10=130.
         Point ptDelta = new Point(pt.x - bnds2.x, pt.y - bnds2.y);
         // pt is stored before it is adjusted. The same object is changed below, so vPts ends up
         // holding the new positions, in step with vPosEntitys.
         vPts.add(pt);
         
         // Other alignment values leave the point unchanged apart from spacing. The integer
         // halving truncates odd differences.
         switch (alignment)
         {
            case 0:
               pt.x = bnds.x + ptDelta.x;
               break;
            case 1:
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
         
         if (bSpaceEvenly)
         {
            if (bVertical)
            {
               // Example: reference y=0, height=30 and gap 5 give the first entity a top of 35. If
               // that entity is 20 high, the next one starts at 60.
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
      
      Hashtable htMoved = new Hashtable(2);
      htMoved.put("moved_entities", vPosEntitys);
      htMoved.put("new_pos_info", vPts);
      return htMoved;
   }
   
   public Hashtable recomputeGroupNodeLocations(GraphicalNode geBigNode)
   {
      return recomputeGroupNodeLocations(geBigNode, true);
   }
   
   public Hashtable recomputeGroupNodeLocations(GraphicalNode geBigNode, boolean bRedrawEnabled)
   {
      Node node = geBigNode.getNodeRef();
      // Only groups that have children and a non-zero group type are laid out. Otherwise the
      // result is null.
      if (node.getNodeWithinBigNodeCount() <= 0) return null;
      if (node.getGroupType() == null ||
            node.getGroupType().intValue() == 0) return null;
      
      Vector vToMove = new Vector(node.getNodeWithinBigNodeCount());
      
      // Style keys are looked up under the linking-phrase prefix or the concept prefix. Each
      // default applies when the style sheet gives no value.
      String ssprefix = "nlk.base.graphicalconcept.";
      if (geBigNode instanceof GraphicalLinkingPhrase)
         ssprefix = "nlk.base.graphicallinkingphrase.";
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
      // The big node goes first, and no sort is asked for, so it is the fixed reference and the
      // children are arranged around it.
      vToMove.add(geBigNode);
      Enumeration en = node.getNodeWithinBigNodeRefs();
      GraphicalNode gchild = null;
      Node child = null;
      while (en.hasMoreElements())
      {
         child = (Node)en.nextElement();
         // Children with no graphical form in the big node's container are left out.
         try { gchild = (GraphicalNode)child.getGraphicalRepRef(geBigNode.getGraphicalContainerId()); }
         catch(ItemNotFoundXcp e) { continue; }
         vToMove.add(gchild);
      }
      if (vToMove.isEmpty()) return null;
      
      // Type 1 centres the children on the big node and stacks them below it, childSpace apart.
      // Type 2 lines up their top edges from left to right, then moves the row under the big node.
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
         
         // Null when fewer than two positional entities were given.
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
         // Offset that centres the children's union horizontally under the big node and puts it
         // parentSpace below the big node's bottom edge. Example: big node x=100, width=40 and
         // union x=200, width=100 give a target left of 100-(100-40)/2=70, so an offset of -130.
         // Big node y=50, height=20, parentSpace=5 and union y=60 give 75-60=15.
         ptOffset.x = (int)((rTmp.x - (rBnds.width - rTmp.width)/2.0) - rBnds.x);
         ptOffset.y = (int)(rTmp.y + rTmp.height + parentSpace - rBnds.y);
         rTmp = ((GraphicalNode)vToMove.firstElement()).getBounds2D(dc);
         pt = (ExtPoint)vNewCenters.firstElement();
         rTmp.x = (float)(pt.x - rTmp.width/2.0); rTmp.y = (float)(pt.y - rTmp.height/2.0);
         // Only the first child's left edge is tested, because the horizontal spacing placed every
         // later child to its right.
         int x = (int)(rTmp.x + ptOffset.x - .5);
         if (x < 0)
         {
            // Shifting the offset by -x brings the leftmost child to zero. The big node is
            // inserted with ptOffset already taken off its centre, so the loop below lands it at
            // (getX()-x, getY()): it moves right by the same amount. Example: x=-10 moves
            // everything, the big node included, 10 to the right.
            ptOffset.x -= x;
            pt = new ExtPoint(geBigNode.getX() - x - ptOffset.x, geBigNode.getY() - ptOffset.y);
            vToMove.insertElementAt(geBigNode, 0);
            vNewCenters.insertElementAt(pt, 0);
         }
         // vToMove and vNewCenters are the vectors held in htMoveThese, so these changes are what
         // gets read back below.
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
      
      for (int i = 0; i < vToMove.size(); i++)
      {
         //TODO: make this much more efficient!!!
         GraphicalNode gn = (GraphicalNode)vToMove.elementAt(i);
         // The big node is skipped, so each child group is laid out in turn. The recursion ends at
         // nodes that are not groups.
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
   
}
