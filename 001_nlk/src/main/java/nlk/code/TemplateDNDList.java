package nlk.code;

import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.InvalidDnDOperationException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.exception.resio.ResioXcp;
import nlk.indexer.IndexerMod;
import nlk.indexer.ResourceSearchResult;
import nlk.indexer.SearchResult;
import nlk.indexer.TransferableTemplate;
import nlk.resio.PrivServer;
import nlk.util.CMapComponent;
import nlk.util.CMapListener;
import nlk.util.DragOverListener;

public class TemplateDNDList extends JList implements DragOverListener, DragSourceListener, DragGestureListener
{
	/**
	 * Fixed serial version so serialized instances stay compatible while the class shape is
	 * unchanged.
	 */
	private static final long serialVersionUID = -9210731148555352294L;

	///////////////////////////////////////////////// default constructor

	public TemplateDNDList()
	{
		// This constructor creates no drag source, gesture recognizer or drag-over registration,
		// so such a list starts no drags.
		_templateHt = new Hashtable();
	}

	///////////////////////////////////////////////// main constructor

	public TemplateDNDList(core.base.Module parent, ResourceInfo ri)
	{
		_module = parent;
		setModel(new DefaultListModel());
		_templateHt = TemplateMod.getTemplateMod().getTemplates("template:x");
		// The list rows are the keys of _templateHt, and dragGestureRecognized uses a row's text
		// to look up its SearchResult.
		setListData(TemplateMod.getTemplateMod().getKeyVector(_templateHt));
		_dragSource = new DragSource();
		// A drag gesture on any row calls dragGestureRecognized on this list.
		_dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);

		// register with CMapListener to receive drag-over-client-window events
		CMapListener.addDragOverListener(this);
	
	}// end(TemplateDNDList())
	
	/////////////////////////////////////////////////// public methods
	
	public void dragGestureRecognized(DragGestureEvent event)
	{
		// get node to drag
		String templateName = (String)getModel().getElementAt(locationToIndex(event.getDragOrigin()));

		if (templateName != null)
		{
			// This may be null when no resource reader was found. The null is passed to
			// TransferableTemplate as it is.
			Vector nodesToDrag = getNodesToDrag(templateName);
			
			try
			{
				// get selected resource from hashtable; and build Transferable out of that
				SearchResult mySearchResult = (SearchResult)_templateHt.get(templateName);
				_dragSource.startDrag(event, DragSource.DefaultMoveDrop, 
						new TransferableTemplate(mySearchResult, nodesToDrag), this);
			}
			catch (InvalidDnDOperationException e){ e.printStackTrace();  }
		}//end(templateName)
	}//end(dragGestureRecognized())


	/**
	 * Returns components of template to drag, with the root concept first.
	 * 
	 * @param templateName name of the template to read
	 * @return graphical entities of the template, or null if the template could not be read
	 */
	private Vector getNodesToDrag (String templateName)
	{
		Vector res = new Vector();

		// get info for template
		SearchResult sr = (SearchResult)_templateHt.get(templateName);
		// The entry must be a ResourceSearchResult, or this cast throws.
		ResourceSearchResult rsr = (ResourceSearchResult)sr;
		ObjectId sid = new ObjectId(rsr.getSid());
		ObjectId pid = new ObjectId(rsr.getPid());

		// rid is used in uppercase
		ObjectId rid = new ObjectId(rsr.getRid().toUpperCase());

		// need to know what our serverid is
		ObjectId thisSid = PrivServer.getPrivServer().getServerId();

		// read it in
		try
		{
			System.out.println("TemplateDNDList::Reading template...");
			ResourceReader rr;
			// A template on another server is read through the indexer with guest credentials. A
			// local one is read from PrivServer directly.
			if (!sid.equals(thisSid))
			{
				// template is on another server
				rr = IndexerMod.getIndexerMod().getResourceReader(sid, pid, rid, "guest", "guest");
			} // end(fromDiffServer)
			else
			{
				rr = PrivServer.getPrivServer().getResourceReader(pid, rid);
			} 

			if (rr == null)
			{
				System.out.println("Could not get resource reader for " + pid + ", " + rid);
				// Null only when no reader was found. After a read error the partly filled,
				// possibly empty vector is returned instead.
				return null;
			}

			ConceptMap cm = (ConceptMap)rr.readResource();

			// load into a component to make it easy to deal with
			CMapComponent cmc = new CMapComponent((GraphicalConceptMap)cm.getSelectedGraphicalRepRef());

			// find root node
			GraphicalConcept rootGC = null;
			Concept rootConcept = cm.getRootConceptRef();
			if (rootConcept == null)
			{
				rootConcept = findRootConcept(cmc);
			}

			ObjectId rootId = rootConcept.getId();

			// walk through all graphical entities to drag, except the map itself
			Enumeration e = cmc.getGraphicalEntities();
			while (e.hasMoreElements())
			{
				Object o = e.nextElement();
				if (o instanceof GraphicalConcept)
				{
					GraphicalConcept gc = (GraphicalConcept)o;
					if (gc.getConceptRef().getId().equals(rootId))
					{
						// save root node for later
						rootGC = gc;
					} // end(isRoot)
					else
					{
						// just use node as-is
						res.addElement(gc);
					}
				} // end(gcp)
				else if (!(o instanceof GraphicalConceptMap))
				{
					// it is presumably a link, so just add it in
					res.addElement(o);
				}
			} // end(each gge)

			// now add root node to front
			if (rootGC != null)
			{
				// The root goes at index 0. The other concepts and links follow in enumeration
				// order, and the map itself is left out.
				res.insertElementAt(rootGC, 0);

				// now set direction parameter on root node
				String direction = "";
				if (rootGC.getConceptRef().hasIncomingConnections())
				{
					direction = "incoming ";
				}
				if (rootGC.getConceptRef().hasOutgoingConnections())
				{
					direction = direction + "outgoing";
				}
				rootGC.put("templateDir", direction);
			} // end(root)
			else
			{
				// If no concept matches the root id, the vector has no root at the front.
				System.out.println("could not find root");
			}
		} // end(try)
		
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (ResioXcp resioXcp)
		{
			resioXcp.printStackTrace();
		}
		return res;
	}//end(getNodesToDrag())

	/**
	 * Brute force algorithm for finding root if one was not set: takes the
	 * topmost concept
	 * 
	 * @param cmc component holding the template
	 * @return concept of the topmost graphical concept
	 */
	private Concept findRootConcept(CMapComponent cmc)
	{
		// Only concepts with y below 99999 can be chosen. On a tie in y, the first one enumerated
		// wins because of the strict comparison.
		int minX = 99999;
		int minY = 99999;
		GraphicalEntity ge;
		GraphicalConcept rootGC = null;
		Enumeration e = cmc.getGraphicalEntities();
		while (e.hasMoreElements())
		{
			ge = (GraphicalEntity)e.nextElement();
			if (ge instanceof GraphicalConcept)
			{
				GraphicalConcept gc = (GraphicalConcept)ge;
				if (gc.getY() < minY)
				{
					minY = gc.getY();
					rootGC = gc;
				}
			} // end(gcp)
		} // end(while)
		return rootGC.getConceptRef();
	}

	//////////////////////////////////////////////// DragOverListener

	// (implements) DragOverListener
	// given a Transferable and a correct Component,
	// this method decides whether or not the component should receive the indicated Transferable
	// return DnDConstants.ACTION_NONE or
	// DnDConstants.ACTION_COPY / DnDConstants.ACTION_MOVE to describe the drop event
	public int getDropAction(DropTargetDragEvent dtde)
	{
		// determine which entity we are over
		DropTarget dt = (DropTarget)dtde.getSource();
		// The drop target's component is taken to be a CMapComponent. The point is converted to
		// map coordinates before the hit test.
		CMapComponent cmc = (CMapComponent)dt.getComponent();
		Point ptM = cmc.ComponentToMap(dtde.getLocation());
		return getDropAction
			(
				cmc,
				cmc.getEntityAt(ptM),
				dtde.getCurrentDataFlavorsAsList(),
				dtde.getSourceActions()
			);
	}// end(getDropAction())

	/**
	 * The mode numbers are compared as they stand, and mode 3 also needs this list's name in the
	 * module list.
	 */
	public int getDropAction(CMapComponent cmc, GraphicalEntity ge, List lDataFlavors, int sourceActions)
	{
		// only accept in edit modes 0 and 4, or in mode 3 when this module is listed
		if (!
				(
						cmc.getEditMode() == 0 ||
						cmc.getEditMode() == 4 ||
						(
								cmc.getEditMode() == 3 &&
								cmc.getEditModeModuleList().contains(getName())
						)
				)

				)
			return DnDConstants.ACTION_NONE;

		// if we are dropping a template, then allow
		if (lDataFlavors.contains(TransferableTemplate._transferableTemplateFlavor))
		{
			// over a concept we copy; otherwise we move
			if (ge instanceof GraphicalConcept)
			{
				return DnDConstants.ACTION_COPY;
			}
			else
			{
				return DnDConstants.ACTION_MOVE;
			}
		} // end(template flavor)

		// if we get here, we are not happy with what is being dragged
		return DnDConstants.ACTION_NONE;
	}



	/////////////////////////////////////////////// DragSourceListener support

	// move or copy has finished
	public void dragDropEnd(DragSourceDropEvent e){}

	// nothing to check if mouse exits the drag
	public void dragExit(DragSourceEvent e){}

	
	// nothing to do when the drag action is changed
	public void dropActionChanged(DragSourceDragEvent e){}

	// no notice of mouse moves to check
	public void dragOver(DragSourceDragEvent e){}
	
	// No particular notice of a drag entering
	public void dragEnter(DragSourceDragEvent e){}
	
	
	///////////////////////////////////////////////// private instance variables
	
	protected DragSource _dragSource = null;
	protected core.base.Module _module = null;
	
	/**
	 * Maps each displayed template name to its SearchResult. The list rows are built from its
	 * keys.
	 */
	public Hashtable _templateHt;

}//end(TemplateDNDList)
