package nlk.code;

import core.base.Core;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidParameterXcp;
import core.util.EventSynchronizer;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;

import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanel;
import nlk.cmapSidePanel.CMapSidePanelButton;
import nlk.code.nssp.NameSpaceSidePanel;
import nlk.code.owlimport.NameSpaceTable;
import nlk.event.cmap.CMapAddVectorOfEntitiesEvt;
import nlk.event.cmap.CMapDroppedObjectEvt;
import nlk.event.cmap.CMapMergeNodesEvt;
import nlk.event.cmap.CMapNodesMergedEvt;
import nlk.event.cmap.CMapReplaceEntityEvt;
import nlk.event.cmapSidePanel.CMapSidePanelCreatedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelEvt;
import nlk.exception.CloneXcp;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.indexer.TransferableTemplate;
import nlk.util.CMapComponent;

public class TemplateSidePanelMod implements core.base.Module {
    
    
    /** Publicly available constants for the button type */
    public static String BUTTON_TYPE  = "TemplateSidePanel";
    private Core _core;
    protected Hashtable _panelsControlTable = new Hashtable();
    protected nlk.code.TemplateDNDList myTemplatelist = null;
    
    public TemplateSidePanelMod()
    {
    }
    /** Initialize the module.
     *@param c A link to the Core.
     */
    public void initialize(Core c) throws Exception
    {
        _core = c;
    }
    public void registerDSTypes() throws Exception
    {
       
    }
    public void registerPopupTypes() throws Exception
    {
        
    }
    public void addDSInstances() throws Exception
    {
    }
    public void addMenus() throws Exception
    {
    }
    public void getFromCore() throws Exception
    {
    }
    public void addEvtHandlers() throws Exception
    {
       _core.registerForModuleEvt(this, new CMapSidePanelEvt(), this, "handleCMapSidePanelEvt", 18);
       _core.registerForModuleEvt(this, new CMapDroppedObjectEvt(),this, "handleCMapDroppedObjectEvt", 9);
    }
    

    public void initCompleted()
    {

    }
    public String getName()
    {
        return "TemplateSidePanelMod";
    }
    public String getVersion()
    {
        return "1.0";
    }
    public String getDescription()
    {
        return "TemplateSidePanelMod";
    }
    public String getAuthorAddress()
    {
        return "template.author@mail.example";
    }
    public void preliminaryCleanup() throws Exception
    {
    }
    public boolean okToTerminate()
    {
        return true;
    }
    public void finalCleanup()
    {
    }
    
    /**
     * Handles a drop on a concept map. It acts on a template entry, or a hit dragged from Matching
     * Propositions. A drop on the background adds the template's entities. A drop on a
     * concept replaces that concept with the template's root node. Any other drop target is
     * ignored.
     */
    public void handleCMapDroppedObjectEvt(CMapDroppedObjectEvt e) {
        
        Transferable transferable = e._dtde.getTransferable();
        
        //The dropped data has to be a template entry
        if(!(transferable.isDataFlavorSupported(TransferableTemplate._templateFlavor ) ||
            transferable.isDataFlavorSupported(TransferableTemplate._transferableTemplateFlavor) )) {
            return;
        }
       
        
        
        try {
            
            // Element 0 of the vector is taken as the template's root node; a hit dragged from
            // Matching Propositions is added as a template is.
            Vector templateEntities = (Vector) transferable.getTransferData(TransferableTemplate._templateFlavor );
            
            
            //obtain a reference to the different elements in the concept map's container
            CMapComponent cmc = e._cmc;
            GraphicalConceptMap _cmc = cmc.getGraphicalConceptMapRef();
            ConceptMap dropMap = _cmc.getConceptMapRef();
            
            cmc.getScaleFactor();
            // determine coordinates  where the drop event occured //
            int dropX = e._dtde.getLocation().x;
            int dropY = e._dtde.getLocation().y;
            // Converts the drop point from component pixels to map coordinates, so the offset
            // below holds at any zoom.
            Point scaledPt = cmc.ComponentToMap(new Point(dropX,dropY));
            int iX = scaledPt.x;
            int iY = scaledPt.y;
            
            
            //Declare and initialize the graphicalNode destination and new incoming nodes.
            //the logic here is that the rootNode is at the coordinates selected by the user,
            //other nodes of the template will be translated according to the offset between the
            //root Node and their position relative to the root Node in the Template.
            //The root node is the one coming with the vector of entities.
            GraphicalConcept rootNode = (GraphicalConcept)templateEntities.elementAt(0);
            GraphicalConceptMap currentTemplateGraphicalConceptMap = rootNode.getGraphicalConceptMapRef();
            ConceptMap currentTemplateMap = currentTemplateGraphicalConceptMap.getConceptMapRef();
            
            //create and populate the prefix mapping tables for the concept map and the template
            NameSpaceTable currentTemplateNameSpaceTable = NameSpaceTable.getMappingsFromCmap(currentTemplateMap);
            
           
            // Starts as an empty map so the prefix remapping below finds no keys when the template
            // carries no namespace table. In that case labels keep their own prefixes.
            Map changedPrefixed = new Hashtable();
            if(currentTemplateNameSpaceTable != null){
               // Merges the template's prefixes into the drop map. The returned map holds the
               // template prefix to use-instead pairs for prefixes that had to be renamed.
               changedPrefixed = nlk.code.owlimport.NameSpaceTable.combineMappingsToCmap(currentTemplateNameSpaceTable, dropMap);
                  
               // update the side panel (assumming there is one)
               NameSpaceSidePanel nssp = (NameSpaceSidePanel)dropMap.getTrans("nssp");
               if (nssp != null)
                 nssp.updateNameSpaceSPTable();
             }
             
            
            
            //compute the offset between the root node in the template
            //and the informaiton of the drop event
            int diffX = iX - rootNode.getX();
            int diffY = iY - rootNode.getY();
            
            int dropDistance = 60;
            
            // Hit-tests the drop point. The background yields the map itself, so the whole
            // template is added with nothing replaced.
            GraphicalEntity auxGE = cmc.getEntityAt(scaledPt);
            if (auxGE instanceof GraphicalConceptMap){
                addTemplateEntitiesToCmap(templateEntities, null,  cmc, diffX, diffY, 0, dropDistance, changedPrefixed);
                return;
            }
            
            // A drop on anything other than a concept, such as a linking phrase, adds nothing.
            if (!(auxGE instanceof GraphicalConcept))
                return;
            
            GraphicalConcept sourceGraphicalConcept = (GraphicalConcept)auxGE;
            sourceGraphicalConcept.getConceptRef();
            
            // The concept under the pointer is passed in, so the template's root node replaces it.
            addTemplateEntitiesToCmap(templateEntities, sourceGraphicalConcept, cmc, diffX, diffY, 1, dropDistance,changedPrefixed);
            
        } catch(IOException ioe) {
            
            ioe.printStackTrace();
        } catch(UnsupportedFlavorException ufe) {
            
            ufe.printStackTrace();
        }  
    }
    
    
    
    //Returns the first linking phrase connected to topNode whose label matches phrase, if any.
    //the first pass looks for incoming links, then the second pass for outgoing links.
    public Node getMatchingPhrase(GraphicalNode topNode, String phrase, boolean incoming, boolean outgoing){
        
        
        //incoming 
        GraphicalConcept gc = (GraphicalConcept) topNode;
            
        if(incoming)
        {
            
            Enumeration e = gc.getNodeRef().getIncomingConnectionRefs();
            
            while(e.hasMoreElements()) {
                
                Connection c = (Connection)e.nextElement();
               
                Node n1  = c.getFirstNodeRef();
                Node n2 = c.getSecondNodeRef();
                
                // Look for a linking phrase with the matching label
                if((n1 instanceof LinkingPhrase) && (n1.getLabel().equals(phrase)))
                    return n1;
                if((n2 instanceof LinkingPhrase) && (n2.getLabel().equals(phrase)))
                    return n2;
            }
        }
        
        //second pass, outgoing links.
        if(outgoing)
        {
            Enumeration e = gc.getNodeRef().getOutgoingConnectionRefs();
            
            while(e.hasMoreElements()) {
                
                Connection c = (Connection)e.nextElement();
                
                Node n1  = c.getFirstNodeRef();
                Node n2 = c.getSecondNodeRef();
                
                // Look for a linking phrase with the matching label
                if((n1 instanceof LinkingPhrase) && (n1.getLabel().equals(phrase)))
                    return n1;
                if((n2 instanceof LinkingPhrase) && (n2.getLabel().equals(phrase)))
                    return n2;
            }
        }
        
        return null;
    }
    

    //get a vector of nodes to merge for a given graphical node:
    //the graphical representation of the linking phrase connected to topNode
    //whose label matches glp, followed by glp itself; null if there is none.
    public Vector getNodesToMerge(GraphicalNode topNode, GraphicalLinkingPhrase glp, boolean incoming, boolean outgoing){
        
        Vector res = null;
        GraphicalConcept gc = (GraphicalConcept) topNode;
        if(gc==null)
            return null;
       ObjectId contId = gc.getGraphicalContainerId();
       Node n = getMatchingPhrase(topNode, glp.getLinkingPhraseRef().getLabel(), incoming, outgoing);
       GraphicalEntity changeNode = null;
       if (n == null)
           return null;
       
       try{
        // If the lookup fails, the trace is printed and changeNode stays null, so the method
        // returns null.
        changeNode = n.getGraphicalRepRef(contId);
       }   catch (ItemNotFoundXcp itemNotFoundXcp) {
                  itemNotFoundXcp.printStackTrace();
      }
       
       //if there is a node to be merged, makes sure to merge in the lp link
       if(changeNode != null)
       {
           res = new Vector();
           res.add(changeNode);
           
           res.add(glp);
       }
       return res;
    }
    
    /**
     * Add the concept maps of the template entities to the concept map specified by cmc
     * if the current map is not empty, it will expand the current concept where dropped
     * @param templateEntities, entities to be added to the cmap, must be a vector of GraphicalEntity
     * @param previousGraphicalNode, current node where the specified set of entities will expand on the map
     * @param cmc, map where the elements should go
     * @param diffX difference on X axis where the expansion is expected to be done
     * @param diffY difference on Y axis where the expansion is expected to be done
     */
    public void addTemplateEntitiesToCmap(Vector templateEntities,  GraphicalNode previousGraphicalNode, CMapComponent cmc, int diffX, int diffY, int startIndex, int dropDistance, Map changedPrefixed)
    {
        //verify that the cmc is not null.
        if(cmc == null)
            throw new NullPointerException("cmc");
         
        try{
            GraphicalNode topNode = null;
            //common identifier for all operations
            ObjectId undoId = new ObjectId();
            // The same table is passed to every copy call in this loop.
            Hashtable ht = new Hashtable();
            Vector entitiesToDraw = new Vector();
            
            System.out.println("addTemplateEntitiesToCmap::TemplateEntities has "+templateEntities.size()+ " elements.");
            boolean firstElementProcessed = false; 
            
            //Declare (and initialize) objects to be used later into the loops
            CMapReplaceEntityEvt cmree = null;
            
            GraphicalLinkingPhrase glp = null;
            boolean incoming = false;
            boolean outgoing = false;
                        
            
            //Copy the entities passed by the caller
            Enumeration e = templateEntities.elements();
            while (e.hasMoreElements()) {
                
                Object element = e.nextElement();
                    
                    Object copied = ((GraphicalEntity)element).copyForGUICutCopyPaste( ht);
                    if(copied instanceof GraphicalNode) {
                        GraphicalNode gn = (GraphicalNode)copied;
                        gn.setX(gn.getX() + diffX);
                        gn.setY(gn.getY() + diffY);
                        
                        String templateLabel = gn.getNodeLabel();
                        
                        //verify that there is nothing to map from the template's label
                        if(templateLabel.indexOf(':') > 0){
                            String templateLabelPrefix = templateLabel.substring(0, templateLabel.indexOf(':'));
                            //check if we need to assign a new one
                            if(changedPrefixed.containsKey(templateLabelPrefix)){
                               templateLabel = (String)changedPrefixed.get(templateLabelPrefix)+":"+templateLabel.substring(templateLabel.indexOf(':') + 1, templateLabel.length());
                            }
                            gn.getNodeRef().setLabel(templateLabel);
                        }
                        
                        // Only the first copied node, and only when the drop landed on a concept,
                        // becomes topNode. Every later node goes through the linking-phrase branch
                        // instead.
                        if(previousGraphicalNode != null && !firstElementProcessed)
                        {
                            
                            //DOES NOT NEED TO BE MERGED, BUT WE NEED TO KNOW WHICH GRAPHICAL NODE
                            //TO SWAP ONCE HE GET THE NODES FROM THE LINKING PHRASE
                            if(gn.getNodeRef().isBigNode()){
                                gn.getNodeRef().getNodeWithinBigNodeRefs();
                            }
                            
                            //make sure that the original label is kept in the new label
                            String label = previousGraphicalNode.getNodeLabel();
                            // The dropped-on concept's label is spliced into the template label's
                            // placeholder, so the replacing node keeps the original text.
                            String newLabel = replaceTemplateLabel(label, templateLabel);
                            gn.getNodeRef().setLabel(newLabel);
                            
                            //since the flag was not set this is the first node dropped
                            //this should also be the destination node
                            firstElementProcessed = true;
                            topNode = gn;
                            
                            //get the property info from the dropping node, if any.
                            String dir = (String)gn.get("templateDir");
                            // The "templateDir" value only sets flags. A value starting with
                            // "incoming" enables the incoming search, and "outgoing" anywhere in
                            // the value enables the outgoing search, so one value can set both.
                            if(dir != null){
                                if(dir.startsWith("incoming"))
                                    incoming = true;

                                if(dir.indexOf("outgoing") >= 0)
                                    outgoing = true;
                            }
                    
                            //replace the node where the template was dropped by the root node
                            cmree = new CMapReplaceEntityEvt();
                            cmree._actionId = undoId;
                            cmree._ge = previousGraphicalNode;
                            cmree._geNew = gn;
                            cmree._cmapComp = cmc;
                            _core.postModuleEvt(cmree);
                        }else{
                            //if this is a linking phrase
                            if(copied instanceof GraphicalLinkingPhrase)
                            {
                                //check if merge is needed, if so, add to list, or null otherwise
                                glp = (GraphicalLinkingPhrase)copied;
                                // A template phrase whose label matches a phrase already linked to
                                // topNode is merged into that existing phrase.
                                Vector v = getNodesToMerge(topNode, glp, incoming, outgoing);
                                if(v != null)
                                {
                                    //merge glp with the node from the list
                                    CMapMergeNodesEvt evt = new CMapMergeNodesEvt(this);
                                    evt._actionId = new ObjectId();
                                    evt._bRepaintRequested = true;
                                    evt._cmapComp = cmc;
                                    evt._ge = gn;
                                    evt._vNodesToMerge = v;
                                    CMapNodesMergedEvt reply = new CMapNodesMergedEvt();

                                    // Posts the merge and waits for one CMapNodesMergedEvt reply
                                    // before the loop continues, so each merge finishes before the
                                    // next entity is examined.
                                    EventSynchronizer eventSync = new EventSynchronizer(_core, this);
                                    eventSync.addEventToPost(evt);
                                    eventSync.addExpectedReplyEvent(reply);
                                    eventSync.setNrExpectedReplies(1);
                                    eventSync.setTimeout(-1);
                                    eventSync.go(0, 17);
                                    // Only entities copied after this point are shifted by the
                                    // extra 100 on X. Entities already copied keep their position.
                                    diffX +=100;
                                }   
                            }
                        }
                        // Every copied node is queued for drawing, including the replacing root
                        // and any merged phrase.
                        entitiesToDraw.add(gn);
                    } else {
                        entitiesToDraw.add(copied);
                    }
            }
        
            //We have finished preprocessing the entities to be drawn, now we
            //trigger the evt to add entities.
            CMapAddVectorOfEntitiesEvt addEntityEvt = new CMapAddVectorOfEntitiesEvt(this);
            addEntityEvt._actionId = undoId;
            addEntityEvt._vEntities = entitiesToDraw;
            addEntityEvt._cmapComp = cmc;
            _core.postModuleEvt(addEntityEvt);
            
        }catch(InvalidParameterXcp ipx){
            ipx.printStackTrace();
        } catch (EvtHandlersFailedXcp ehfx) {
            ehfx.printStackTrace();
        } catch (nlk.exception.InvalidParameterXcp invalidParameterXcp) {
            invalidParameterXcp.printStackTrace();
        } catch (CloneXcp cloneXcp) {
            cloneXcp.printStackTrace();
        }
    }
    
    /**
     * returns the new label that cames out from mixing the node's label and the template's label
     * @param label node's label
     * @param templateLabel template's label
     * @return the new label resulting from mixing the 2 labels
     */
    private String replaceTemplateLabel(String label, String templateLabel)
    {
        String newLabel = templateLabel;
        
        //find the position of the '<' and '>' chars
        int lessPos = templateLabel.indexOf("<");
        int greaterPos = templateLabel.indexOf(">");
        
        if(lessPos >= 0 && greaterPos > 0)
        {
            newLabel = templateLabel.substring(0, lessPos)+label+templateLabel.substring(greaterPos+1);
        }
        
        return newLabel;
    }
    
    
    // ----------------------------------------------------------------------
    //                          SIDE PANEL HANDLING
    // ----------------------------------------------------------------------
    public void handleCMapSidePanelEvt(CMapSidePanelEvt e)
    {
        if(e instanceof CMapSidePanelCreatedEvt)
            handleCMapSidePanelCreated((CMapSidePanelCreatedEvt)e);
    }
    
    /** Handle the new side panel created by adding ours
     *@param e Event
     */
    public void handleCMapSidePanelCreated(CMapSidePanelCreatedEvt e)
    {
        addComponentToSidePanel(e.getOwnerCMapWnd());
    }
    
    // ---------------------------------------------------------------------
    
    
    /** Helper routine to add the panel to the side panel.
     *@param cmw CMapWnd
     */
    protected void addComponentToSidePanel(CMapWnd cmw)
    {
        CMapSidePanel sidePanel = cmw.getSidePanel();
        CMapSidePanelButton spButton = sidePanel.getSidePanelButton(BUTTON_TYPE);
        if (spButton == null)
        {
            // Create the component
            myTemplatelist =  new nlk.code.TemplateDNDList(this,cmw.getResourceInfo());
            myTemplatelist.setMinimumSize(new Dimension(250,100));
            myTemplatelist.setPreferredSize(new Dimension(250,100));
            
            try
            {
                // Add the button to the side panel
                sidePanel.addSidePanelButton(new ImageIcon(getClass().getResource("images/icons/templateSP.gif")) , new ImageIcon(getClass().getResource("images/icons/templateSP.gif")) , new ImageIcon(getClass().getResource("images/icons/templateSP.gif")) , "Semantic Web Templates",
                        BUTTON_TYPE, myTemplatelist, this, 4000);
                
                
                // Add the component (panel) to my table.
                _panelsControlTable.put(cmw, myTemplatelist);
            }
            catch(DuplicateElementXcp xcp)
            {
                // OK
            }
            
        }
        
    }
    
}
