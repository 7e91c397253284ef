package nlk.util;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.event.ChangeListener;
import nlk.base.Concept;
import nlk.base.Connection;
import nlk.base.DrawingContext;
import nlk.base.Entity;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceLink;
import nlk.exception.DuplicateElementXcp;
import nlk.util.nodeTextHandlers.TextEditHandler;

/**
 * Map view that also handles clipboard paste. Pasted entities are copied into _gcm, registered
 * with this component, centred in the viewable area and redrawn.
 */
public class CMapComponent extends LayerComponent implements ChangeListener, ImageObserver
{
	protected GraphicalConceptMap _gcm;
	protected Vector _vSelectedGraphicalEntitys = new Vector(5);;

	protected DrawingContext dc = new DrawingContext();
	/**
	 * While this is non-null, paste goes to the handler instead of the map (see
	 * pasteFromClipboard).
	 */
	protected TextEditHandler _txtEditHandler = null;
	
	

/////////////////
// Cut/Copy/Paste
/////////////////

public Object pasteFromClipboard()
  {
    System.out.println("**CMAP::pasteFromClipboard>> Start");
    // While text is being edited, paste goes into that text and the map is left untouched.
    if (_txtEditHandler != null)
    {
      _txtEditHandler.paste();
      redrawEntity(_txtEditHandler._ge);
      return null;
    }
    
    Transferable scbt = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
    
    
    String scbString = null;
    // If the clipboard cannot give a string, or reading it fails, scbString stays null. A null
    // string hands control to the internal clipboard.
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
    // One table is passed to every copyForGUICutCopyPaste call in this paste, so all copies made
    // here share it.
    Hashtable processedObjects = new Hashtable(11);
    if (t != null) // There is something on the local clipboard
    {
      // Now compare the System String
      System.out.println("**CMAP::pasteFromClipboard>> scbt = ["+scbString+"]");
      System.out.println("**CMAP::pasteFromClipboard>> t.ss = ["+t._selectionStringFormat+"]");
      System.out.println("**CMAP::pasteFromClipboard>> scbt "+(scbString != null && scbString.equalsIgnoreCase(t._selectionStringFormat)?"==":"!=")+" t.ss");
      
      // The internal clipboard wins only when the system clipboard has no string, or the same
      // string it published itself. A different string means something newer was copied elsewhere,
      // so the internal contents are dropped and the text path below is used.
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
                ObjectId oldId = (ObjectId)eCpy.getSelectedGraphicalRepRef().getGraphicalContainerId();
                try
                {
                 // Moves the copy's graphical rep from the source container onto this map. A
                 // DuplicateElementXcp is ignored and the copy is still added.
                 eCpy.replaceGraphicalRep(oldId, _gcm);
                }
                catch (DuplicateElementXcp xcp)
                {
                }
                // Each kind of entity has its own add method on the concept map. Anything that is
                // not a Concept, LinkingPhrase or Connection is added as a generic entity.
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
                if (t.isDataFlavorSupported(CMapCutCopyPaste.LinkingPhraseFlavor) )
                {
                  // A linking phrase is pasted only while a linking phrase is selected. Otherwise
                  // nothing is added.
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
                      // Here an existing group matches on icon name only. Only the first match
                      // receives the links, because of the break below.
                      if (grgt.getIconName().equalsIgnoreCase(grg.getIconName()))
                      {
                        // Non-transient links go to whichever list matches the existing group's
                        // state. Transient links always go to the transient list.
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
                    // No group with this icon exists, so the copied group itself is attached to
                    // the selected node as a transient group.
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
                      // A match needs equal icon names or equal MIME type strings, compared
                      // without case. Both sides are null-checked before comparing.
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
                        
                        // Pasting normal links into a transient group promotes that group to a
                        // normal one.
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
                    // No match, so the copied group becomes a normal group of the selected node.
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
                  try
                  {
                    // Check to see if the GroupIcon already exists
                    //   and then hook the new ResourceLink to it.
                    Enumeration en = selNode.getAllResourceGroupRefs();
                    // A null key skips the search loop, so a new group is always created.
                    String rgkey = IconMapper.getAssociatedResourceGroupKey(grl.getMIMETypeRef().toString());
                    boolean bFoundOne = false;
                    // The first group whose icon name equals the key takes the link.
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
                      // The new group takes a copy of the link's MIME type and the icon key
                      // derived from it. It is added to the node as a transient group.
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
                        // As with groups, adding a normal link to a transient group promotes the
                        // group.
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
                      // Same as the transient case above, but the link and the new group are added
                      // as normal, not transient.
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
          // Normal objects come first, then transient ones. The returned Hashtable still keeps the
          // two lists apart.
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
              // Each pasted entity is registered with this component before it is moved and
              // redrawn.
              addGraphicalEntityToHashtable(ge);
            }
            
            int dx = 0;
            int dy = 0;
            
            // center the pasted objects
            Rectangle b = getBoundsOfNodes( vNewObjects );
            Rectangle b2 = getBoundsOfEntitys( vNewTransObjs );
            if (b != null || b2 != null)
            {
              // Either rectangle may be null when one list is empty. With only transient objects,
              // their bounds are used.
              if (b == null)
                b = b2;
              else if (b2 != null)
                b.createUnion( b2 );
              
              Rectangle vb = ComponentToMap(getViewableArea());
              // Shifts the block so that its left margin equals its right margin inside vb. With
              // vb.x=100, vb.width=800, b.x=700, b.width=200: dx = 300 - 600 = -300. b.x becomes
              // 400, which leaves 300 on each side. dy works the same way vertically.
              dx = ((vb.width - b.width)/2) - (b.x - vb.x);
              dy = ((vb.height - b.height)/2) - (b.y - vb.y);

              // Both normal and transient objects move by the same offset, so their relative
              // layout is kept.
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
        // Dropping the internal contents here means the next paste will not see them either, even
        // if the system text matches again.
        t.lostOwnership(null, null);
      }
    }
    
    // Also reached when the internal path produced no objects, for example a locked node, an
    // unmatched flavor, or an UnsupportedFlavorException. In that case a matching, non-empty
    // system string still goes to the label paste below.
    System.out.println("**CMAP::pasteFromClipboard>>  Nothing usable CopyPaste Clipboard");
    // An empty string counts as nothing to paste.
    if (scbString != null && scbString.length() > 0)
    {
      System.out.println("**CMAP::pasteFromClipboard>>  Something on System Clipboard");
      System.out.println("Trying to paste the following text: ");
      System.out.println("============================================================");
      System.out.println(scbString);
      System.out.println("============================================================");
      // Plain text only replaces the label of a single selected node. With no selection, or with
      // several, nothing changes and null is returned.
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

}
