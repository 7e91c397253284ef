package nlk.util;

import edu.cyverix.exception.GenericXcp;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JMenuItem;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import nlk.base.Concept;
import nlk.base.Connection;
import nlk.base.DrawingContext;
import nlk.base.Entity;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceLink;
import nlk.base.StyleSheet;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.util.nodeTextHandlers.TextEditHandler;

public class CMapComponent extends LayerComponent
   implements ChangeListener, ImageObserver
{

   protected GraphicalConceptMap _gcm;

   protected Vector _vSelectedGraphicalEntitys =  new Vector(5);

   protected DrawingContext dc = new DrawingContext();

   protected TextEditHandler _txtEditHandler = null;

   protected CMapListener _cml = null;

   /**
    * Keyed by entity id.
    */
   protected Hashtable _htGraphicalEntitys = new Hashtable(11);

    public void showResourceGroupLinksPopup(GraphicalResourceGroup grg_)
   {
      if(grg_ == null) return;

      // Works on the instance registered in this component under the same id, not the one passed
      // in. Nothing is shown for a group that is not registered here.
      GraphicalResourceGroup grg = (GraphicalResourceGroup)_htGraphicalEntitys.get(grg_.getId());
      if(grg == null) return;

      // Only one links popup exists at a time.
      hideResourceGroupLinksPopup();

      _grgListVisible = grg;

      ObjectId id = _grgListVisible.getGraphicalNodeRef().getGraphicalContainerId();
      ResourceGroup rg = _grgListVisible.getResourceGroupRef();

      _ResLinkPopup = new ScrollingPopupMenu(getContainingCoreWnd().getDialogParentFrame());
      _ResLinkPopup.setMaxHeight(500);

      // The popup is placed at screen coordinates computed once, so scrolling the view, or hiding,
      // moving or resizing the parent frame, closes it rather than leaving it misplaced.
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

       // If a listener cannot be attached, the popup still opens but does not close on that event.
       try { this.getContainingCoreWnd().getDialogParentFrame().addComponentListener(_ResLinkParentWndListener); }
       catch(Exception e1) {}
       try { this.getContainingScrollPane().getViewport().addChangeListener(_ResLinkScrollPaneChangeListener); }
       catch(Exception e1) {}

       // Kept non-focusable so opening it does not take focus from the map.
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
      // An "Empty" item is shown instead of an empty popup when every link is hidden or failed.
      if( iNumResourceLinks == 0 )
      {
         JMenuItem mi_ = new JMenuItem("Empty");
         _ResLinkPopup.add(mi_);
      }

      Rectangle bounds = MapToComponent(_grgListVisible.getBounds(dc));
      // Anchors the popup one pixel below the group's bounds. For example, bounds x=40, y=100,
      // height=20 give (40,121) in component coordinates before conversion to screen.
      Point pt = new Point(bounds.x, bounds.y + bounds.height + 1);
      SwingUtilities.convertPointToScreen(pt, this);

      _ResLinkPopup.setLocation(pt);

      _ResLinkPopup.setVisible(true);
   }
   public ScrollingPopupMenu _ResLinkPopup = null;
   /**
    * The resource group whose links popup is currently shown.
    */
   public GraphicalResourceGroup _grgListVisible = null;
   public java.awt.event.ComponentListener _ResLinkParentWndListener = null;
   public ChangeListener _ResLinkScrollPaneChangeListener = null;
   public ComponentListener _viewportResizeListener = null;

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
         // The draw order list is rebuilt before redrawing so newly added entities are painted in
         // their proper layer.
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
     * Adds ge to the map and to the id table, attaching it to geAddTo where that applies.
     * DuplicateElementXcp is swallowed throughout, so re-adding an entity already present does not
     * fail. Returns null rather than an empty vector when nothing was added.
     */
    public Vector addGraphicalEntity(GraphicalEntity ge, GraphicalEntity geAddTo, boolean bTransient, boolean bRedraw) throws GenericXcp
   {
      Vector vAllAdded = new Vector(2);

      // Every transient entity except resource groups and links goes to the map's transient list
      // instead of its concept, phrase or connection lists. It is hashed even if attaching it
      // failed.
      if(bTransient && !(ge instanceof GraphicalResourceGroup) && !(ge instanceof GraphicalResourceLink) )
      {
         try
         {
            Entity e = ge.getEntityRef();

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
         gn.setGraphicalConceptMapRef(_gcm);

         Node n = gn.getNodeRef();
         try
         {// just in case, they are already in there
            n.addGraphicalRepRef(_gcm, gn);
         }
         catch(DuplicateElementXcp xcp){}

         // A node that is neither a Concept nor a LinkingPhrase is still hashed and redrawn but is
         // left out of the returned vector.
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
            // A null geAddTo makes this lookup throw; the exception is swallowed and the selected
            // rep is used instead.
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

               // A member with no graphical rep in this map is skipped without advancing prevNode,
               // so the next shown member links to the last shown node. For example, with members
               // A, B, C and no rep for B, the chain is n1→A→C.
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

               // Pairs already joined by an incoming connection from prevNode are not linked
               // again, so adding the same series connection twice creates no duplicates.
               if(!bFoundOne)
               {
                  // Each generated link copies the style sheet and both connection point positions
                  // of the connection it stands in for.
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

            // Set before the connection refs so the graphical connection can find its map.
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

         GraphicalResourceGroup grg = (GraphicalResourceGroup) ge;
         ResourceGroup rg = grg.getResourceGroupRef();
         // The owner node is geAddTo when that is a node. Otherwise it is the group's own node,
         // with that node's rep in this map.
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
            // A group that now has a node must no longer also be listed as a free-standing generic
            // entity.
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
               // The owner node is redrawn rather than the group itself.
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

         if(geAddTo != null && (geAddTo instanceof GraphicalNode || geAddTo instanceof GraphicalResourceGroup))
         {
            if(geAddTo instanceof GraphicalNode)
            {
               MIMEType mt = grl.getMIMETypeRef();
               // Picks the node's existing group whose icon name matches the key for the link's
               // MIME type, ignoring case. rg and grg are reset on each miss, so both are null
               // when nothing matches.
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
                  rg = null;
                  grg = null;
               }

               // No matching group exists, so one is created under that name and attached to the
               // node. Only this path redraws within the resource link branch.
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

   public Hashtable removeSelectedEntities()
   {
      // While text is being edited, delete removes only the selected text and returns null,
      // leaving entity selection untouched.
      if(_txtEditHandler != null)
      {
         if(_txtEditHandler.removeSelectedText() != null)
            redrawEntity(_txtEditHandler._ge);     // redraw this guy to reflect changes.
         return null;
      }

      // Snapshot first so the selection is empty before removal starts and removal iterates a
      // copy.
      Vector vSel = (Vector)_vSelectedGraphicalEntitys.clone();
      _vSelectedGraphicalEntitys.clear();
      return removeVectorOfEntities(vSel);
   }

   public Hashtable removeVectorOfEntities(Vector vGEs)
   {
      // One table collects all removals across the vector.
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
    * Walks up through parent big nodes. A null node, or reaching the top with no lock found, gives
    * false.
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
    * Only nodes, resource groups and resource links can be edit-locked. A group or link inherits
    * the lock of its owner node; all other entities give false.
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
}
