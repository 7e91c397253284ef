/*
 * Shows search results in a table and lets the user drag a row out as a template for a concept
 * map. A drag gesture on a row looks up its search result and loads the concept map that result
 * refers to from the private server. It packages the result with that map's graphical entities,
 * root concept first, into a TransferableTemplate. The same object is registered as a drag-over
 * listener so a concept map under the cursor can ask which drop action to offer, and only the
 * template flavor gets a move.
 */
package nlk.code;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDragEvent;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.ObjectId;
import nlk.base.ResourceReader;
import nlk.exception.resio.ResioXcp;
import nlk.indexer.IndexerMod;
import nlk.indexer.ResourceSearchResult;
import nlk.indexer.ResultTableModel;
import nlk.indexer.SearchResult;
import nlk.indexer.TransferableTemplate;
import nlk.resio.PrivServer;
import nlk.util.CMapComponent;
import nlk.util.CMapListener;
import nlk.util.DragOverListener;

/**
 * Serves as its own drag gesture listener and drag source listener, so every drag callback arrives
 * here; the source-side callbacks at the end do nothing.
 */
public class PropositionDNDList extends JTable
                                implements DragOverListener,
                                           DragSourceListener,
                                           DragGestureListener 
{
    public PropositionDNDList(core.base.Module parent) {
	_module = parent;
        // The model must be a ResultTableModel, because dragGestureRecognized casts getModel() to
        // that type to find the dragged row's result.
        setModel (new ResultTableModel (IndexerMod._this._i18n));
        
        _dragSource = new DragSource();
        // Only move gestures are recognized on this table, and they are reported back to
        // dragGestureRecognized.
        _dragSource.createDefaultDragGestureRecognizer (this,
                                                        DnDConstants.ACTION_MOVE,
                                                        this);
        
      	// Register for drag-over notifications from concept maps
        CMapListener.addDragOverListener (this);
    }

    public void dragGestureRecognized (DragGestureEvent event) {
        SearchResult sr = ((ResultTableModel) getModel()).getResult(rowAtPoint(event.getDragOrigin()));
        // The hit of the row under the drag origin; no row starts no drag.
        if (sr != null) {
            // The node list is built synchronously inside the gesture callback, before the drag
            // starts, so the map is read while the gesture is handled; the list is null when no
            // resource reader was found.
            Vector nodesToDrag = getNodesToDrag(sr);
            _dragSource.startDrag(event,
                                  DragSource.DefaultMoveDrop,
                                  new TransferableTemplate(sr,
                                                            nodesToDrag),
                                  this);
        }
    }
    
    /**
     * Builds the list carried with the drag from the result's stored concept map: the root
     * concept's graphical entity first, then every other graphical concept and each entity that is
     * not the map itself, in enumeration order. Returns null when no reader exists for the project
     * and resource ids, and whatever was collected so far when reading fails.
     */
    private Vector getNodesToDrag(SearchResult sr) {
        Vector res = new Vector();
        
	// Get template, server and project ID
	// The entry must be a ResourceSearchResult, or this cast throws.
	nlk.indexer.ResourceSearchResult rsr = (nlk.indexer.ResourceSearchResult)sr;
    	ObjectId sid = new ObjectId(rsr.getSid());
    	ObjectId pid = new ObjectId(rsr.getPid());   
    	// The resource id is upper-cased before the reader lookup by project and resource id.
    	ObjectId rid = new ObjectId(rsr.getRid().toUpperCase());
        
	try {
            System.out.println("PropositionDNDList::Reading template...");
            ResourceReader rr = PrivServer.getPrivServer().getResourceReader(pid,
                                                                             rid);
            if (rr == null) {
                System.out.println("Could not get resource reader for " + pid + ", " + rid);
                return null;
            }
            
            ConceptMap cm = (ConceptMap)rr.readResource();
            
            // Wrap the selected graphical representation; its entities are what gets dragged
            CMapComponent cmc = new CMapComponent((GraphicalConceptMap)cm.getSelectedGraphicalRepRef());
            GraphicalConcept rootGC = null;
            Concept rootConcept = cm.getRootConceptRef();
            
            // Maps with no stored root fall back to the concept drawn highest.
            if (rootConcept == null)
                rootConcept = findRootConcept(cmc);
            
            ObjectId rootId = rootConcept.getId();
            
            // Collect all entities except the map itself, with the root concept first
            Enumeration e = cmc.getGraphicalEntities();
            while (e.hasMoreElements()) {
                Object o = e.nextElement();
                if (o instanceof GraphicalConcept) {
                    GraphicalConcept gc = (GraphicalConcept)o;
                    // The root is matched by concept id rather than by reference, and its
                    // graphical concept is held back instead of being appended in place.
                    if (gc.getConceptRef().getId().equals(rootId))
                        rootGC = gc;
                    else
                        res.addElement(gc);
                } else {
                    if (!(o instanceof GraphicalConceptMap))
                        res.addElement(o);
                }
            }
            
            // Inserting at index 0 after the loop puts the root first wherever it appeared; with
            // no match the list simply has no root entry.
            if (rootGC != null)
                res.insertElementAt(rootGC,0);
            else
                System.out.println("could not find root");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ResioXcp resioXcp) {
            resioXcp.printStackTrace();
        }
        
        return res;
    }
    
    // The topmost concept is taken as the root
    private Concept findRootConcept(CMapComponent cmc) {
        int minX = 99999;
        int minY = 99999;
        GraphicalConcept rootGC = null;
        
        Enumeration e = cmc.getGraphicalEntities();
        while (e.hasMoreElements()) {
            GraphicalEntity ge = (GraphicalEntity)e.nextElement();
            if (ge instanceof GraphicalConcept) {
                    GraphicalConcept gc = (GraphicalConcept)ge;
                    // Only Y decides, and the comparison is strict, so ties keep the earlier
                    // concept: for concepts at Y 40, 10 and 10 the first one at 10 wins, and a
                    // concept must lie above 99999 to be picked at all.
                    if (gc.getY() < minY) {
                        minY = gc.getY();
                        rootGC = gc;
                    }
            }
        }
        
        return rootGC.getConceptRef();
    }
    
    /**
     * Answers drag-over queries: a drag offering the TransferableTemplate flavor, as created in
     * dragGestureRecognized, gets a move, and anything else gets no action, which refuses the
     * drop.
     */
    public int getDropAction (DropTargetDragEvent e) {
        java.util.List flavors = e.getCurrentDataFlavorsAsList();
        if (flavors.contains (TransferableTemplate._transferableTemplateFlavor)) {
            System.out.println("Drop action is Move");
            return DnDConstants.ACTION_MOVE;
        }
        
        return DnDConstants.ACTION_NONE;
    }
    
    public void dragDropEnd (DragSourceDropEvent e)     { }
    public void dragExit (DragSourceEvent e)            { }
    public void dropActionChanged (DragSourceDragEvent e) { }
    public void dragOver (DragSourceDragEvent e)        { }
    public void dragEnter (DragSourceDragEvent e)       { }

    private DragSource _dragSource = null;
    private core.base.Module _module = null;
}
