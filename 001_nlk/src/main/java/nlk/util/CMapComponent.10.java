package nlk.util;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.event.ChangeListener;
import nlk.base.Connection;
import nlk.base.Entity;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.Node;
import nlk.base.ResourceGroup;
import nlk.base.ResourceLink;
import nlk.util.nodeTextHandlers.TextEditHandler;

public class CMapComponent extends LayerComponent implements ChangeListener, ImageObserver
{
        
    
    protected GraphicalConceptMap _gcm;
    
    
    protected Vector _vSelectedGraphicalEntitys = new Vector(5);    
   
    
    protected TextEditHandler _txtEditHandler = null;    
    

    
    public void copySelectedNodes()
    {
        
        // While text is being edited, copy acts on the text selection and not on map entities.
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
                    // Only descendants are checked for duplicates; a selected item is added above
                    // without a check.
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
            
            
            // Only concepts and transient entities go in here. Non-transient linking phrases and
            // connections enter vSelected only through checkNodeTrail, so a linking phrase that
            // does not join selected concepts is dropped.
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
            // Each concept's outgoing connections are traced through the selected linking phrases.
            // checkNodeTrail adds the connections and phrases of any trail that reaches another
            // selected node.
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
                        // A failure on one connection is logged, and the remaining connections are
                        // still traced.
                        xcp.printStackTrace();
                    }            
                }
            }
        }else if (vSelected.isEmpty() && vLinkingPhrases.size() == 1)
        {
            //add this single linking phrase as a node by itself
            vSelected.addAll(vLinkingPhrases);            
        }
        
        // With no concepts, non-transient linking phrases are copied only in the single-phrase
        // case above.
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

        // A connection already selected through an earlier trail counts as success without walking
        // it again.
        if (vSelected.contains(gc))
            return true;

        GraphicalNode gn2 = gc.getSecondGraphicalNodeRef();
        if (gn2 == null)
            return false;
        
        if (vSelected.contains(gn2))
        {
            // The connection into a selected node is the innermost item of a trail and is added
            // before anything on the stack.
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
        
        // Only the first call from a concept starts a stack; every recursive call shares it.
        if (vStack == null)
            vStack = new Vector();
        else if (vStack.contains(gn2))
        {
            // A linking phrase already on the stack closes a cycle and is not walked again. The
            // closing connection stays on the stack, so the enclosing level adds it if that level
            // finds a path.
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
                // Every outgoing connection is tried even after one succeeds, so all trails into
                // selected nodes are collected. A failure on one connection is ignored without
                // logging.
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
            // This pops only this level's entries, from the top down to and including gn2, and
            // leaves the caller's entries in place. Deeper levels have already popped and added
            // their own, so on success the far end goes in first. For A -c1-> LP1 -c2-> LP2 -c3->
            // B the order added is c3, c2, LP2, c1, LP1.
            Object obj = vStack.elementAt(i);
            vStack.removeElementAt(i);
            if (bFoundOneGoodPath && !vSelected.contains(obj))
                vSelected.add(obj); 
            // gn2 is pushed at most once per stack (checked above), so stopping here never pops an
            // outer level's entries.
            if (obj == gn2)
                break;
        }
        return bFoundOneGoodPath;
    }
    

    public void copyVectorOfGraphicalEntitys(Vector vGes)
    {

        // Both tables are shared by all entities, so each copyForGUICutCopyPaste call sees what
        // earlier calls recorded. A failure on one entity is logged, and the others are still
        // copied.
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
    
    
    protected void copyGraphicalEntity(GraphicalEntity ge, Hashtable processedObjects, Hashtable htCopiedEntities)
    {
        
        if(processedObjects == null || htCopiedEntities == null) return;
        
        System.out.println("***>>>  Copying :" + ge.getClass().getName() + ge.hashCode());
        
        // Both lists are created on the first call even if the copy below fails.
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
        
        // An entity goes to the transient list if the concept map lists its id as transient, or,
        // below, if it is its node's transient group or its group's transient link. These two
        // checks compare by identity.
        Entity e = ge.getEntityRef();
        
        
        if (_gcm.getConceptMapRef().containsTransientEntityRef(e.getId()))
            vCopies = vCopiedTransients;
        
        
        // If this check throws, the list chosen so far is kept.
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
                // Equal copies are stored once.
                if (vCopies.contains(copy) == false)
                    vCopies.add(copy);
            }
        }catch (Exception xcp)
        {
            xcp.printStackTrace();
        }
    }
    
    
    protected void placeHashtableOnClipBoard(Hashtable htCopiedEntities)
    {
        
        // Only an empty list from the caller gets here. Once copyGraphicalEntity has run, both
        // keys exist even if their lists are empty, and the multi-entity branch below is used.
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
        // The single-entity forms are used only when exactly one entity was copied in total. One
        // normal plus one transient, or none at all, falls through to the multi-entity form.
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
             // The application clipboard is set before the system clipboard. If the system
             // clipboard throws, the application clipboard still holds the new copy.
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
        
        // An image on the system clipboard is pastable in every state, even while text is being
        // edited.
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
            
            // For a single selected node, a system clipboard string is pastable whatever the
            // application clipboard holds.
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
            // Resource groups and links are pastable only onto a single selected node.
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
            
            // Our own copy stays pastable while the system clipboard holds the string this
            // application wrote, compared ignoring case, or when that string cannot be read. Any
            // system string counts as foreign if no string was recorded on our side.
            if (scbString != null && ( 
                (t._selectionStringFormat == null) || 
                (!t._selectionStringFormat.equalsIgnoreCase(scbString)))
                )
            {
                return false;
            }else return true;
        }                
        // This is reached when either clipboard is empty. So a system string alone is pastable
        // only onto a single node or while text is being edited.
        return false;        
    }    

    
}
