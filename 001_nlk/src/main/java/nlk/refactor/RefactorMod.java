/*
 * Adds concept-map refactoring commands to a map window's popup menus: extracting a selection into
 * a new linked map, wrapping it in a nested node, selecting subtrees, suptrees, children, parents
 * or connected components, scaling node spacing, and running automatic layout. addMenus registers
 * the items and addEvtHandlers binds them to handler methods. Each handler first resolves the
 * target CMapComponent from the event's menu container into the shared _cmc field. Edits such as
 * moving, copying, deleting, reversing and selecting are requested by posting map events to the
 * core. Where a reply is needed (saving, showing a window, adding a resource link, folder
 * lookups), an EventSynchronizer posts the event and waits for one reply. Related edits share one
 * ObjectId action id, and static state (the default style sheet and the instance in _this) is set
 * up in initialize.
 */
package nlk.refactor;

import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.CoreInitCompletedEvt;
import core.event.MenuItemChosenEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidModuleNameXcp;
import core.exception.InvalidParameterXcp;
import core.util.EventSynchronizer;
import core.util.I18N;

import edu.cyverix.ds.graph.AutolayoutParameters;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.TreePath;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.DrawingContext;
import nlk.base.ExtPoint;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.PositionalEntity;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.base.StyleSheet;
import nlk.cmap.CMapViewerMod;
import nlk.cmap.CMapWnd;
import nlk.event.autolayout.AutolayoutReqEvt;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddResourceLinkEvt;
import nlk.event.cmap.CMapAddVectorOfNodesToBigNodeEvt;
import nlk.event.cmap.CMapCopySelectedEvt;
import nlk.event.cmap.CMapDeleteSelectedEntitiesEvt;
import nlk.event.cmap.CMapEntityEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapMapSavedEvt;
import nlk.event.cmap.CMapModifyVectorOfEntitiesLocationEvt;
import nlk.event.cmap.CMapPasteFromClipboardEvt;
import nlk.event.cmap.CMapRepaintAllEntitiesEvt;
import nlk.event.cmap.CMapResourceLinkAddedEvt;
import nlk.event.cmap.CMapReverseConnectionDirectionEvt;
import nlk.event.cmap.CMapSaveMapAsEvt;
import nlk.event.cmap.CMapSaveMapEvt;
import nlk.event.cmap.CMapSelectEntityEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.folderBrowser.FBTree;
import nlk.folderBrowser.FolderBrowserWnd;
import nlk.folderBrowser.FolderNode;
import nlk.folderBrowser.PlaceNode;
import nlk.folderBrowser.ViewNode;
import nlk.resio.CMapServerListener;
import nlk.resio.PrivServer;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;

/**
 * Implements the core's Module contract; once initialize has run, the instance is reachable
 * statically through _this, which this class also uses as the source of the events it posts.
 */
public class RefactorMod implements Module {
	
	/**
	 * Shared by all instances and filled in initialize with the default styles of six graphical
	 * entity types; newMap and newCMap build a separate StyleSheet for each new map from its
	 * non-null entries and its parent rather than attaching this object.
	 */
	public static StyleSheet defaultStyleSheet = new StyleSheet();

	/**
	 * Must run before any map is created here: it stores the core that every post goes through,
	 * publishes the instance in the static _this, and names and fills defaultStyleSheet.
	 */
	public void initialize(Core c) throws Exception {
		_core = c;
		_this = this;
		
		defaultStyleSheet.setName("Default");
		GraphicalConcept.addDefaultStyles(defaultStyleSheet);
		GraphicalConceptMap.addDefaultStyles(defaultStyleSheet);
		GraphicalConnection.addDefaultStyles(defaultStyleSheet);
		GraphicalLinkingPhrase.addDefaultStyles(defaultStyleSheet);
		GraphicalResourceGroup.addDefaultStyles(defaultStyleSheet);
		GraphicalResourceLink.addDefaultStyles(defaultStyleSheet);
	} 
	
	public String getName() {
		return "Refactor";
	}

	public String getVersion() {
		return "Refactor Module - Version 0.1.0";
	}

	public String getDescription() {
		return "Refactoring functions for cmaps.";
	}

	public void registerDSTypes() throws Exception {
	}

	public void registerPopupTypes() throws Exception {
	}

	/**
	 * Most commands go on both the single-concept popup and the multiple-entities popup under the
	 * same label; those labels are the keys addEvtHandlers binds, and handleCreateEvt and
	 * handleSelectTree compare them against evt.menuSpec, so a label changed here must change in
	 * all three places.
	 */
	public void addMenus() throws Exception {
		MenuItemParams mip = new MenuItemParams("Create Map from Selection", 18498, null);
		_core.addPopupMenuItem(this, "CMapWndConceptPopup", "Create Map from Selection", mip);
		_core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "Create Map from Selection", mip);
		
		mip = new MenuItemParams("Remove Selection and Make Link", 18499, null);
		_core.addPopupMenuItem(this, "CMapWndConceptPopup", "Remove Selection and Make Link", mip);
		_core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "Remove Selection and Make Link", mip);

		mip = new MenuItemParams("Enclose Selection in Nested Node", 18500, null);
		_core.addPopupMenuItem(this, "CMapWndConceptPopup", "Enclose Selection in Nested Node", mip);
		_core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "Enclose Selection in Nested Node", mip);
		
		mip = new MenuItemParams("Select subtree", 18501, null);
		_core.addPopupMenuItem(this, "CMapWndConceptPopup", "Select subtree", mip);
		_core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "Select subtree", mip);
		
		mip = new MenuItemParams("Select suptree", 18502, null);
		_core.addPopupMenuItem(this, "CMapWndConceptPopup", "Select suptree", mip);
		_core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "Select suptree", mip);
		
		mip = new MenuItemParams("Select children", 18503, null);
		_core.addPopupMenuItem(this, "CMapWndConceptPopup", "Select children", mip);
		_core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "Select children", mip);
		
		mip = new MenuItemParams("Select parents", 18504, null);
		_core.addPopupMenuItem(this, "CMapWndConceptPopup", "Select parents", mip);
		_core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "Select parents", mip);
		
		mip = new MenuItemParams("Select connected component", 18505, null);
		_core.addPopupMenuItem(this, "CMapWndConceptPopup", "Select connected component", mip);
		_core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "Select connected component", mip);
		
		// Each popup gets its own MenuParams object for the Cleanup submenu, with C as its
		// mnemonic; the four Cleanup items are added only to the multiple-entities popup,
		// addressed by slash-separated paths under Cleanup.
		MenuParams mp = new MenuParams("Cleanup", 18506, KeyEvent.VK_C);
		_core.addPopupMenu(this, "CMapWndConceptPopup", "Cleanup", mp);
		mp = new MenuParams("Cleanup", 18506, KeyEvent.VK_C);
		_core.addPopupMenu(this, "CMapWndMultipleEntitiesPopup", "Cleanup", mp);
		
		mip = new MenuItemParams("Graph Layout", 1, null);
		_core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "Cleanup/Graph Layout", mip);
		
		mip = new MenuItemParams("Hierarchy Layout", 2, null);
		_core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "Cleanup/Hierarchy Layout", mip);
		
		mip = new MenuItemParams("Shrink", 3, null);
		_core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "Cleanup/Shrink", mip);
		
		mip = new MenuItemParams("Expand", 4, null);
		_core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "Cleanup/Expand", mip);			
}


	/**
	 * Binds each popup item to a handler given as a method-name string matching the public methods
	 * below; the three creation items share handleCreateEvt and the five selection items share
	 * handleSelectTree, which tell the items apart by menuSpec.
	 */
	public void addEvtHandlers() throws Exception {
		int execType = 18;
		int execType2 = 17;
		
		MenuItemChosenEvt mice = new MenuItemChosenEvt();
		_core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Create Map from Selection", mice, this, "handleCreateEvt", execType);
		_core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Remove Selection and Make Link", mice, this, "handleCreateEvt", execType);
		_core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Enclose Selection in Nested Node", mice, this, "handleCreateEvt", execType);
		_core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Select subtree", mice, this, "handleSelectTree", execType);
		_core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Select suptree", mice, this, "handleSelectTree", execType);
		_core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Select children", mice, this, "handleSelectTree", execType);
		_core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Select parents", mice, this, "handleSelectTree", execType);
		_core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Select connected component", mice, this, "handleSelectTree", execType);

		_core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup","Select subtree", mice, this, "handleSelectTree", execType);
		_core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup","Select suptree", mice, this, "handleSelectTree", execType);
		_core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup","Select children", mice, this, "handleSelectTree", execType);
		_core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup","Select parents", mice, this, "handleSelectTree", execType);
		_core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup", "Select connected component", mice, this, "handleSelectTree", execType);

		_core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup", "Create Map from Selection", mice, this, "handleCreateEvt", execType);
		_core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup", "Remove Selection and Make Link", mice, this, "handleCreateEvt", execType);
		_core.registerForPopupMenuItemEvt(this,  "CMapWndMultipleEntitiesPopup","Enclose Selection in Nested Node", mice, this, "handleCreateEvt", execType);
		_core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup","Cleanup/Shrink", mice, this, "handleShrink", execType);
		_core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup","Cleanup/Expand", mice, this, "handleExpand", execType);
		_core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup","Cleanup/Graph Layout", mice, this, "handleGraphLayout", execType);
		_core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup","Cleanup/Hierarchy Layout", mice, this, "handleHierarchyLayout", execType);
	}
	/**
	 * Shrinks spacing by ten percent of the original per click around the selection's center; the
	 * arithmetic is in stretchSelectedNodes.
	 */
	public void handleShrink(MenuItemChosenEvt evt)
	{
		System.out.println("You chose shrink");
		stretchSelectedNodes(evt, -.1);	
		
	}
	/**
	 * Grows spacing by ten percent of the original per click around the selection's center.
	 */
	public void handleExpand(MenuItemChosenEvt evt)
	{
		System.out.println("You chose expand");
		
		stretchSelectedNodes(evt, .1);
	}
	/**
	 * Selection snapshot kept between stretch calls: the entities, and in vStretchInfos their
	 * positions at the time the snapshot was taken.
	 */
	private Vector vStretchEntitys = new Vector();
	private Vector vStretchInfos = new Vector();
	/**
	 * Pairs an entity with the position it had when the snapshot was built, so each step scales
	 * from that stored position rather than from coordinates already moved and truncated.
	 */
	public class StretchInfo
	{
		PositionalEntity pe = null;
		Point ptOrigPos = new Point();
	}
	/**
	 * Center of the union of the snapshot's bounds, and the total scale factor applied by the last
	 * step (1.0 after a reset).
	 */
	private Point ptCenter;
	private double dLastPercent;
	
	/**
	 * Moves the selected positional entities toward or away from the center of their joint
	 * bounding box by adding dPercent to the last total factor. It resolves _cmc and _cwnd from
	 * the menu container, snapshots the selection, and posts one
	 * CMapModifyVectorOfEntitiesLocationEvt. The entity vector and the ExtPoint vector are built
	 * in the same order, and the event pairs them by index.
	 */
	protected void stretchSelectedNodes(MenuItemChosenEvt evt, double dPercent)
	{
		if( evt.menuContainer instanceof CorePopup )
		{
			CorePopup cpopup = (CorePopup)evt.menuContainer;
			_cmc = (CMapComponent)cpopup.getPopupComponent();
			_cwnd = cpopup.getComponentsWindow();

		}
		else if( evt.menuContainer instanceof CMapComponentWndInterface )
		{
			_cwnd = (CoreWnd) evt.menuContainer;
			_cmc = ((CMapComponentWndInterface)_cwnd).getCMapComponentInFocus();
		}
		// If the container matched neither type, _cmc still holds the component from an earlier
		// handler call.
		Enumeration en = _cmc.getSelectedGraphicalEntitys();
		DrawingContext dc = _cmc.getDrawingContext();
		boolean bNew = true;
		boolean bHorz = true;
		boolean bVert = true;
		Vector vPosEntitys = new Vector();
		
		// Only PositionalEntity objects take part; other selected entities are ignored and stay
		// where they are.
		while(en.hasMoreElements())
		{
			Object obj = en.nextElement();
			if( obj instanceof PositionalEntity )
			{
				vPosEntitys.add(obj);
				
				if( !vStretchEntitys.contains(obj)  )
					bNew = true;
			}
		}
		
		if( vPosEntitys.size() != vStretchEntitys.size() )
			bNew = true;
		
		// Rebuilding resets the accumulated factor to 1.0, records each entity's current x and y,
		// and grows r from the first entity's bounds with Rectangle.add so that the center covers
		// all of them.
		if( bNew )
		{
	
		ptCenter = null;
		dLastPercent = 1.0;
		Rectangle r = null;
		vStretchInfos = new Vector(vPosEntitys.size());
		vStretchEntitys = new Vector(vPosEntitys.size());
		en = vPosEntitys.elements();
		while (en.hasMoreElements())
		{
			StretchInfo si = new StretchInfo();
			si.pe = (PositionalEntity)en.nextElement();
			si.ptOrigPos.x = si.pe.getX();
			si.ptOrigPos.y = si.pe.getY();
			
			Rectangle rtmp = ((GraphicalEntity)si.pe).getBounds(dc);
			if( r == null )
			r = rtmp;
			else
			{
				r.add(rtmp);
			}

			vStretchInfos.add(si);
			vStretchEntitys.add(si.pe);
		}

		if( r != null )
			ptCenter = new Point((int)r.getCenterX(), (int)r.getCenterY() );
		}
		
		// With nothing positional selected there is no center; the state is cleared and no event
		// is posted.
		if( ptCenter == null || vStretchInfos == null || vStretchInfos.isEmpty() )
		{
			ptCenter = null;
			dLastPercent = 1.0;
			vStretchInfos = null;
			return;
		}
		
		// Example after a reset: dLastPercent 1.0 plus -0.1 gives 0.9. An entity at x 300 with
		// center x 100 moves to (300 - 100) * 0.9 + 100 = 280, and one at x 50 moves to (50 - 100)
		// * 0.9 + 100 = 55; the int cast truncates toward zero.
		dPercent += dLastPercent;
		
		CMapModifyVectorOfEntitiesLocationEvt cevt = new CMapModifyVectorOfEntitiesLocationEvt(this);
		// A rebuilt snapshot posts with a null action id; otherwise the event carries
		// CMapEvt.ignoreActionId.
		cevt._actionId = bNew ? null : CMapEvt.ignoreActionId;
		cevt._cmapComp = _cmc;
		cevt._vEntities = vPosEntitys;
		cevt._vExtPointValues = new Vector(vStretchInfos.size());
		for( int i = 0; i < vStretchInfos.size(); ++i )
		{
			StretchInfo si = (StretchInfo)vStretchInfos.elementAt(i);
	
			ExtPoint ptNew = new ExtPoint(si.ptOrigPos.x, si.ptOrigPos.y);
			
			// bHorz and bVert choose which axes scale; both are true here, so x and y move
			// together.
			if( bHorz )
			ptNew.x = (int)((si.ptOrigPos.x - ptCenter.x) * dPercent) + ptCenter.x;
			if( bVert )
			ptNew.y = (int)((si.ptOrigPos.y - ptCenter.y) * dPercent) + ptCenter.y;
			cevt._vExtPointValues.add(ptNew);
		}
		try {
			_core.postModuleEvt(cevt);
		}
		catch(Exception xcp)
		{
			xcp.printStackTrace();
		}

		// Stored so that the next step on the same snapshot adds its delta to this total rather
		// than to 1.0.
		dLastPercent = dPercent;
	}

	/**
	 * Both layout items go through doLayout; only the hierarchical flag differs.
	 */
	public void handleHierarchyLayout(MenuItemChosenEvt evt)
	{
		doLayout(evt, true);
	}
	
	public void handleGraphLayout(MenuItemChosenEvt evt)
	{
		doLayout(evt, false);
	}
	
	/**
	 * Resolves the target component into _cmc and _cwnd in the same way as the other handlers,
	 * then lays out the currently selected entities.
	 */
	public void doLayout(MenuItemChosenEvt evt, boolean hierarchyMethod)
	{
		if( evt.menuContainer instanceof CorePopup )
		{
			CorePopup cpopup = (CorePopup)evt.menuContainer;
			_cmc = (CMapComponent)cpopup.getPopupComponent();
			_cwnd = cpopup.getComponentsWindow();
		 
		}
		else if( evt.menuContainer instanceof CMapComponentWndInterface )
		{
			_cwnd = (CoreWnd) evt.menuContainer;
			_cmc = ((CMapComponentWndInterface)_cwnd).getCMapComponentInFocus();
		}
		
		Enumeration graphicalEntitys = _cmc.getSelectedGraphicalEntitys();
		reverseAndLayout(_cmc, graphicalEntitys, hierarchyMethod);
	}
	/**
	 * Temporarily flips every connection touching a selected linking phrase labelled exactly "is
	 * a" or "are". It then posts an autolayout request limited to the selection, and posts the
	 * same flips again so the map ends with its original directions. Both reversal passes use the
	 * same list in the same order; without the second pass those arrows would stay reversed after
	 * layout.
	 */
	public void reverseAndLayout(CMapComponent cmc, Enumeration graphicalEntitys, boolean hierarchyMethod)
	{
		try {
			Vector reverseConnections = new Vector();
			Enumeration e = graphicalEntitys;
			// reverse connections for "is a" and "are" (but not is part of and is propert of)
			while (e.hasMoreElements())
			{
				Object o = e.nextElement();
				if (o instanceof GraphicalLinkingPhrase)
				{
					GraphicalLinkingPhrase glp = (GraphicalLinkingPhrase) o;
					LinkingPhrase lp = glp.getLinkingPhraseRef();
					String label = lp.getLabel();
					if (label.equals("is a") || label.equals("are"))
					{
						
						// Both incoming and outgoing connections of the phrase are collected, so
						// the whole concept-phrase-concept path is reversed together.
						Enumeration ic = lp.getIncomingConnectionRefs();
						while (ic.hasMoreElements())
							reverseConnections.add(ic.nextElement());
						
						Enumeration oc = lp.getOutgoingConnectionRefs();
						while (oc.hasMoreElements())
							reverseConnections.add(oc.nextElement());
					}
				}			
			}
			
			for (int i = 0; i < reverseConnections.size(); i++)
			{
				Connection c = (Connection) reverseConnections.elementAt(i);
				CMapReverseConnectionDirectionEvt crcdev = new CMapReverseConnectionDirectionEvt(_this);
				crcdev._cmapComp = cmc;
				// Only the first graphical representation of each connection is reversed.
				crcdev._ge = (GraphicalEntity)c.getGraphicalRepRefs().nextElement();
				crcdev._bRepaintRequested = true;
				_core.postModuleEvt(crcdev);
			}
			
			

			
System.out.println("You chose handleGraphLayout");

System.out.println("Posting AutolayoutReqEvt");

			// Layout settings: selection only, linking phrases layered, hierarchy not horizontal,
			// no level expansion, and at least 25 units between nodes on each axis; _lineShape is
			// passed as 1.
			AutolayoutParameters alp = new AutolayoutParameters();
			alp._applyToSelOnly = true;
			alp._applyToSelOnlyEnabled = true;
			alp._lpLayering = true;
			alp._horizHierarchy = false;
			alp._levelExpansionEnabled = false;
			alp._hierarchicalMethod = hierarchyMethod;

			alp._verbose = false;
			alp._lineShape = 1;
			
			alp._minSpacingX = 25;
			alp._minSpacingY = 25;

			AutolayoutReqEvt alre = new AutolayoutReqEvt(_this, cmc, alp);
			_core.postModuleEvt(alre);

			// Second pass: restores the directions flipped before the layout request.
			for (int i = 0; i < reverseConnections.size(); i++)
			{
				Connection c = (Connection) reverseConnections.elementAt(i);
				CMapReverseConnectionDirectionEvt crcdev = new CMapReverseConnectionDirectionEvt(_this);
				crcdev._cmapComp = cmc;
				crcdev._ge = (GraphicalEntity)c.getGraphicalRepRefs().nextElement();
				crcdev._bRepaintRequested = true;
				_core.postModuleEvt(crcdev);
			}
		
			
		} catch (EvtHandlersFailedXcp evtHandlersFailedXcp) {
			evtHandlersFailedXcp.printStackTrace();
		} catch (InvalidParameterXcp invalidParameterXcp) {
			invalidParameterXcp.printStackTrace();
		}
	}
	/**
	 * Reads the folder-browser tree behind a popup. For each selected path it takes the
	 * ResourceInfo when the last node is a FolderNode and null otherwise, keeping the array
	 * aligned with the selection paths. It returns at once when the container is not a CorePopup,
	 * and does nothing when no path is selected.
	 */
	public void handleCopyEvt(MenuItemChosenEvt evt) {
		System.out.println("Copy Folder");
		
		if (!(evt.menuContainer instanceof CorePopup))
			return;
		
		CorePopup cpopup = (CorePopup) evt.menuContainer;
		
		FBTree fbt = (FBTree) cpopup.getPopupComponent();
		System.out.println("Type is " + fbt.getClass());
		
		TreePath tp[] = fbt.getSelectionPaths();
		if (tp != null)
		{
			System.out.println("length of tree paths is " + tp.length);
			ResourceInfo ri[] = new ResourceInfo[tp.length];
			String pnLocation[] = new String[tp.length];
			
			for (int i = 0; i < tp.length; i ++)
			{
				Object[] treePair = tp[i].getPath();
				System.out.println("Type is " + treePair[0].getClass() + " " + treePair[1].getClass());
				Object lastNode = tp[i].getLastPathComponent();
				ViewNode vn = (ViewNode) treePair[0];

				if (lastNode instanceof FolderNode)
				{
					ri[i] = ((FolderNode)lastNode).getResourceInfo();
					pnLocation[i] = null;
				}
				else
				{
					ri[i] = null;
					pnLocation[i] = null;
				}				
			}
			for (int i = 0; i < ri.length; i++) {
			if (ri[i] != null)
			{
				String source = ri[i].getResourceId().toString();
				String sourceProject = ri[i].getCachedServerId().toString();
				String destProject = PrivServer.getPrivServer().getServerId().toString();
				
			}
			}
		}
		
	}

	
	/**
	 * Dispatches the three creation items on evt.menuSpec: "Enclose Selection in Nested Node"
	 * builds a nested node, "Create Map from Selection" copies into a new map only, and any other
	 * label (here "Remove Selection and Make Link") copies, saves, and replaces the selection with
	 * a link. The resolved component is also stored in _cmc.
	 */
	public void handleCreateEvt(MenuItemChosenEvt evt)
	{
		
		System.out.println("RefactorMod::CreateConceptMap");
        CMapComponent cmc = null;
        CoreWnd cwnd = null;
    	String queryString = "";

        System.out.println("event " + evt);
        System.out.println("menucontainer " + evt.menuContainer);

		if( evt.menuContainer instanceof CorePopup )
		{
			CorePopup cpopup = (CorePopup)evt.menuContainer;
			cmc = (CMapComponent)cpopup.getPopupComponent();
			cwnd = cpopup.getComponentsWindow();
		}
		else if( evt.menuContainer instanceof CMapComponentWndInterface )
		{
			cwnd = (CoreWnd) evt.menuContainer;
			cmc = ((CMapComponentWndInterface)cwnd).getCMapComponentInFocus();
		}
		_cmc = cmc;
        if (evt.menuSpec.equals("Enclose Selection in Nested Node"))
        	copySelectedAndCreateNestedNode(cmc);
        else if (evt.menuSpec.equals("Create Map from Selection"))
        	copySelectedComponents(cmc, false);
        else
        	copySelectedComponents(cmc, true);
	}
	
	/**
	 * Wraps the selection in a new nested node named after the selection's root concept. The
	 * posted events share one action id: a copy of the selection, the addition of a new concept
	 * that takes the root's properties, position and style sheet, and a move of every selected
	 * entity into that node. A repaint follows. Nothing happens when no root concept is found,
	 * which includes a selection without concepts.
	 */
	public void copySelectedAndCreateNestedNode(CMapComponent cmc)
	{
		GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
		ConceptMap cm = gcm.getConceptMapRef();
		ResourceInfo cmcRi = cm.getResourceInfoRef();
		
		Hashtable concept2gc = new Hashtable();
		
		String _root = "Nothing selected";

		Vector selectedEntities = new Vector();
		
		Enumeration en = cmc.getSelectedGraphicalEntitys();
		while (en.hasMoreElements())
		{
			Object o = en.nextElement();
			if( o instanceof GraphicalConcept )
			{
				GraphicalConcept gc = (GraphicalConcept) o;
				Concept c = (Concept) gc.getConceptRef();
				concept2gc.put(c, gc);
			}
			selectedEntities.add(o);
		}
		
		Concept rootConcept = findRootConceptForSelectedEntities(cmc);
		// The root's first graphical representation supplies the position and style for the new
		// concept.
		GraphicalConcept rootGC = rootConcept != null ? (GraphicalConcept) rootConcept.getGraphicalRepRefs().nextElement() : null;
		
		CMapEvt cme = null;

		ObjectId createActionId = new ObjectId();
		if( rootConcept != null )
		{
			// The label is cleaned by validName, so "is a/b" becomes "is_a_b".
			_root = validName(rootConcept.getLabel());
			System.out.println("Root is " + _root);

			cme = new CMapCopySelectedEvt(_this);
			if (cme != null)
			{
				cme._cmapComp = cmc;
				cme._actionId = createActionId;
				try {
					_core.postModuleEvt(cme);
				}
				catch(Exception xcp)
				{
					System.out.println("stack trace in RefactorMod::copySelectedComponents");
					xcp.printStackTrace();
				}
			}
			
			CMapAddConceptEvt ace = null;
			try {
				Concept c = new Concept(_root);
				Enumeration e = rootConcept.getKeys();
				// Every key-value pair of the root concept is copied onto the new concept.
				while (e.hasMoreElements())
				{
					String key = (String) e.nextElement();
					c.put(key, rootConcept.get(key));
				}
				
				GraphicalConcept gc = new GraphicalConcept(c);
				gc.setX(rootGC.getX());
				gc.setY(rootGC.getY());
				gc.setStyleSheet(rootGC.getStyleSheet());
				ace = new CMapAddConceptEvt(this);
				ace._cmapComp = cmc;
				ace._ge = gc;
				ace._actionId = createActionId;
				_core.postModuleEvt(ace);

				CMapAddVectorOfNodesToBigNodeEvt cme2 = null;
				cme2 = new CMapAddVectorOfNodesToBigNodeEvt(_this);
				cme2._cmapComp = cmc;
				cme2._actionId = createActionId;
				// selectedEntities holds every selected entity, linking phrases included, not only
				// concepts.
				cme2._vNodes = selectedEntities;
				cme2._geBigNode = gc;
				_core.postModuleEvt(cme2);

			} catch (nlk.exception.InvalidParameterXcp invalidParameterXcp) {
				invalidParameterXcp.printStackTrace();
			} catch (EvtHandlersFailedXcp evtHandlersFailedXcp) {
				evtHandlersFailedXcp.printStackTrace();
			} catch (core.exception.InvalidParameterXcp invalidParameterXcp) {
				invalidParameterXcp.printStackTrace();
			}

			// repaint all entities after the changes
			CMapRepaintAllEntitiesEvt crae = new CMapRepaintAllEntitiesEvt(this);
			crae._cmapComp = cmc;
			try {
				_core.postModuleEvt(crae);
			}
			catch(Exception xcp)
			{
				System.out.println("stack trace in MontiorMapViewer.highlightConcept");
				xcp.printStackTrace();
			}

		}
	}

	
	/**
	 * Extracts the selection into a new map named after its root concept, in the same server and
	 * project as the source map. It copies to the clipboard and pastes into the new map's
	 * component under one action id. With saveAndLink, the new map is saved first; only if that
	 * succeeds is the selection except the root deleted from the source and a resource link to the
	 * new map added to the root.
	 */
	public void copySelectedComponents(CMapComponent cmc, boolean saveAndLink) {

		GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
		ConceptMap cm = gcm.getConceptMapRef();
		ResourceInfo cmcRi = cm.getResourceInfoRef();
		
		Hashtable concept2gc = new Hashtable();
		
		String _root = "Nothing selected";
		
		Enumeration en = cmc.getSelectedGraphicalEntitys();
		while (en.hasMoreElements())
		{
			Object o = en.nextElement();
			if( o instanceof GraphicalConcept )
			{
				GraphicalConcept gc = (GraphicalConcept) o;
				Concept c = (Concept) gc.getConceptRef();
				concept2gc.put(c, gc);
			}
		}
		
		Concept rootConcept = findRootConceptForSelectedEntities(cmc);
		
		CMapEvt cme = null;
		
		ObjectId createActionId = new ObjectId();
		if( rootConcept != null )
		{
			_root = validName(rootConcept.getLabel());
			System.out.println("Root is " + _root);

			cme = new CMapCopySelectedEvt(_this);
			if (cme != null)
			{
				cme._cmapComp = cmc;
				cme._actionId = createActionId;
				try {
					_core.postModuleEvt(cme);
				}
				catch(Exception xcp)
				{
					System.out.println("stack trace in RefactorMod::copySelectedComponents");
					xcp.printStackTrace();
				}
			}
			
			// The same ResourceInfo as cmcRi above; its cached server and project ids place the
			// new map beside the source.
			ResourceInfo oldcmcri = cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();

			CMapComponent newCmc = newMap(_root, oldcmcri.getCachedServerId(), oldcmcri.getCachedProjectId());
		
			CMapEvt cme2 = null;
			cme2 = new CMapPasteFromClipboardEvt(_this);
			cme2._cmapComp = newCmc;
			cme2._actionId = createActionId;
			try {
				_core.postModuleEvt(cme2);
			}
			catch(Exception xcp)
			{
				System.out.println("stack trace in RefactorMod::copySelectedComponents");
				xcp.printStackTrace();
			}
			if (saveAndLink)
			{
				if (!save(newCmc))
					return;
				// Unselecting the root before the delete event is what keeps it in the source map
				// so that it can carry the link.
				cmc.unSelectGraphicalEntity((GraphicalConcept)concept2gc.get(rootConcept));
				cme = new CMapDeleteSelectedEntitiesEvt(_this);
				if (cme != null)
				{
					cme._cmapComp = cmc;
					cme._actionId = createActionId;
					try {
						_core.postModuleEvt(cme);
					}
					catch(Exception xcp)
					{
						System.out.println("stack trace in RefactorMod::copySelectedComponents");
						xcp.printStackTrace();
					}
				}
				try {
					// Linking failures are printed, not rethrown, so the deletion already posted
					// stays in effect.
					addResourceToNode(cmc,(GraphicalConcept)concept2gc.get(rootConcept), newCmc, createActionId);
				} catch (Exception e) {
					System.out.println("RefactorMod::CreateConceptMap execption adding resource to concept " + e);
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A depth of -1 means no limit.
	 */
	public void getSelectedSubtree(CMapComponent cmc)
	{
		getSelectedSubtree(cmc, -1);
	}
	
	/**
	 * Starts a subtree walk from each selected concept; selected linking phrases and other
	 * entities are not starting points. Each walk gets its own visited table, so overlapping
	 * subtrees are walked again.
	 */
	public void getSelectedSubtree(CMapComponent cmc, int depth)
	{
		GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
		ConceptMap cm = gcm.getConceptMapRef();
		ResourceInfo cmcRi = cm.getResourceInfoRef();

		Vector highlighedNodes = new Vector();
		
		Enumeration en = cmc.getSelectedGraphicalEntitys();
		while (en.hasMoreElements())
		{
			Object o = en.nextElement();
			if( o instanceof GraphicalConcept )  //note that this could be changed to include rgs, etc.
			{
				highlighedNodes.add(o);
			}
		}

		Enumeration e = highlighedNodes.elements();
		while (e.hasMoreElements())
		{
			GraphicalNode gn = (GraphicalNode) e.nextElement();
			System.out.println("Call from getSelectedSubTree");
			selectSubtree(gn, depth);
		}
	}

	public void selectSubtree(GraphicalNode gn, int maxDepth)
	{
		selectSubtree(gn, new Hashtable(), maxDepth, 0);
	}

	/**
	 * Depth-first walk that posts a selection event for each node it reaches. Depth counts a
	 * linking phrase as one step and a concept as two. With maxDepth 1 (Select children) from a
	 * concept at depth 0, the phrase reached is selected and walked at depth 1; the concept beyond
	 * it is selected but, since 1 + 1 >= 1, not walked further. A negative maxDepth disables both
	 * checks.
	 */
	public void selectSubtree(GraphicalNode gn, Hashtable ht, int maxDepth, int depth)
	{
		// ht marks visited graphical nodes so cycles end; a node is still posted for selection
		// each time it is reached, because that happens before the recursive call checks ht. The
		// starting node itself is not posted here, since it is already part of the selection.
		if (ht.get(gn) == null)
		{
			Node c = gn.getNodeRef();
			ht.put(gn, c);
			
			// all outgoing connections are followed
			if (c.hasOutgoingConnections())
			{
				Enumeration e = c.getOutgoingConnectionRefs();
				while (e.hasMoreElements())
				{
					Connection con = (Connection) e.nextElement();
						Enumeration e2 = con.getSecondNodeRef().getGraphicalRepRefs();
						while (e2.hasMoreElements())
						{
							GraphicalNode gn2 = (GraphicalNode) e2.nextElement();
							postSelect(gn2);
							// The depth test comes after postSelect, so a node one step past the
							// limit is selected but not expanded.
							if (gn2 instanceof GraphicalLinkingPhrase)
							{
								if (maxDepth >= 0 && depth >= maxDepth )
									continue;
								selectSubtree(gn2, ht, maxDepth, depth + 1);
							}
							else
							{
								if (maxDepth >= 0 && depth + 1>= maxDepth )
									continue;
								selectSubtree(gn2, ht, maxDepth, depth + 2);
							}
						}
				}
			}

			// incoming bidirectional connections are followed
			// all others are ignored
			if (c.hasIncomingConnections())
			{
				Enumeration e = c.getIncomingConnectionRefs();
				while (e.hasMoreElements())
				{
					Connection con = (Connection) e.nextElement();
					// Only bidirectional incoming connections lead back to their first node, so an
					// ordinary arrow pointing into the node is not followed upward.
					if (con.isBidirectional())
					{
						Enumeration e2 = con.getFirstNodeRef().getGraphicalRepRefs();
						while (e2.hasMoreElements())
						{
							GraphicalNode gn2 = (GraphicalNode) e2.nextElement();
							postSelect(gn2);
							if (gn2 instanceof GraphicalLinkingPhrase)
							{
								if (maxDepth >= 0 && depth >= maxDepth )
									continue;
								selectSubtree(gn2, ht, maxDepth, depth + 1);
							}
							else
							{
								if (maxDepth >= 0 && depth + 1>= maxDepth )
									continue;
								selectSubtree(gn2, ht, maxDepth, depth + 2);
							}
						}
					}
				}
			}
		}
	}


	/**
	 * Resolves the target component into _cmc first, because postSelect without a component
	 * argument posts to _cmc. The menu label then picks the walk and its limit: subtree and
	 * suptree are unlimited, children and parents are limited to 1.
	 */
	public void handleSelectTree(MenuItemChosenEvt evt)
	{
      	System.out.println("RefactorMod::SelectSuptree");
		
    	String queryString = "";

        System.out.println("event " + evt);
        System.out.println("menucontainer " + evt.menuContainer);

		if( evt.menuContainer instanceof CorePopup )
		{
			CorePopup cpopup = (CorePopup)evt.menuContainer;
			_cmc = (CMapComponent)cpopup.getPopupComponent();
			_cwnd = cpopup.getComponentsWindow();
			
		}
		else if( evt.menuContainer instanceof CMapComponentWndInterface )
		{
			_cwnd = (CoreWnd) evt.menuContainer;
			_cmc = ((CMapComponentWndInterface)_cwnd).getCMapComponentInFocus();
		}
    	
    	if (evt.menuSpec.equals("Select subtree"))
        	getSelectedSubtree(_cmc);
    	else if (evt.menuSpec.equals("Select suptree"))
        	getSelectedSuptree(_cmc);
    	else if (evt.menuSpec.equals("Select children"))
        	getSelectedSubtree(_cmc, 1);
    	else if (evt.menuSpec.equals("Select parents"))
        	getSelectedSuptree(_cmc, 1);
    	else if (evt.menuSpec.equals("Select connected component"))
    	{
    		// A connected component is taken as the union of the subtree and the suptree of the
    		// selection, the suptree of the selection as it was before its subtree joined it.
    		java.util.List selection = Collections.list(_cmc.getSelectedGraphicalEntitys());
    		getSelectedSubtree(_cmc);
    		for (Object o : selection)
    			if (o instanceof GraphicalConcept)
    				selectSuptree((GraphicalNode) o, -1);
    	}

	}

	public void getSelectedSuptree(CMapComponent cmc)
	{
		getSelectedSuptree(cmc, -1);
	}
	
	/**
	 * Mirror of getSelectedSubtree that walks upward from each selected concept, each walk with a
	 * fresh visited table.
	 */
	public void getSelectedSuptree(CMapComponent cmc, int depth)
	{
		GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
		ConceptMap cm = gcm.getConceptMapRef();
		ResourceInfo cmcRi = cm.getResourceInfoRef();

		Vector highlighedNodes = new Vector();
		
		Enumeration en = cmc.getSelectedGraphicalEntitys();
		while (en.hasMoreElements())
		{
			Object o = en.nextElement();
			if( o instanceof GraphicalConcept )  //note that this could be changed to include rgs, etc.
			{
				highlighedNodes.add(o);
			}
		}

		Enumeration e = highlighedNodes.elements();
		while (e.hasMoreElements())
		{
			GraphicalNode gn = (GraphicalNode) e.nextElement();
			System.out.println("Call from getSelectedSupTree");
			selectSuptree(gn, depth);
		}
	}

	public void selectSuptree(GraphicalNode gn, int maxDepth)
	{
		System.out.println("selectSuptree convenience function");
		
		selectSuptree(gn, new Hashtable(), maxDepth, 0);
	}

	/**
	 * Mirror of selectSubtree with the directions swapped: every incoming connection is followed
	 * back to its first node, and an outgoing connection only when it is bidirectional. Depth is
	 * counted the same way, one step per linking phrase and two per concept, so maxDepth 1 selects
	 * parent concepts without walking beyond them.
	 */
	public void selectSuptree(GraphicalNode gn, Hashtable ht, int maxDepth, int depth)
	{
		if (ht.get(gn) == null)
		{
			Node c = gn.getNodeRef();
System.out.println("Working on node " + c.getLabel() + " " + depth + " : " + maxDepth);
	
			ht.put(gn, c);

			// opposites the subtree code
			
			// all incoming connections are followed
			if (c.hasIncomingConnections())
			{
				Enumeration e = c.getIncomingConnectionRefs();
				while (e.hasMoreElements())
				{
					Connection con = (Connection) e.nextElement();
						Enumeration e2 = con.getFirstNodeRef().getGraphicalRepRefs();
						while (e2.hasMoreElements())
						{
							GraphicalNode gn2 = (GraphicalNode) e2.nextElement();
							postSelect(gn2);
							if (gn2 instanceof GraphicalLinkingPhrase)
							{
								if (maxDepth >= 0 && depth >= maxDepth )
									continue;
								selectSuptree(gn2, ht, maxDepth, depth + 1);
							}
							else
							{
								if (maxDepth >= 0 && depth + 1>= maxDepth )
									continue;
								selectSuptree(gn2, ht, maxDepth, depth + 2);
							}
						}
				}
			}

			// outgoing bidirectional connections are followed
			// all others are ignored
			if (c.hasOutgoingConnections())
			{
				Enumeration e = c.getOutgoingConnectionRefs();
				while (e.hasMoreElements())
				{
					Connection con = (Connection) e.nextElement();
					if (con.isBidirectional())
					{
						Enumeration e2 = con.getSecondNodeRef().getGraphicalRepRefs();
						while (e2.hasMoreElements())
						{
							GraphicalNode gn2 = (GraphicalNode) e2.nextElement();
							postSelect(gn2);
							if (gn2 instanceof GraphicalLinkingPhrase)
							{
								if (maxDepth >= 0 && depth >= maxDepth )
									continue;
								selectSuptree(gn2, ht, maxDepth, depth + 1);
							}
							else
							{
								if (maxDepth >= 0 && depth + 1>= maxDepth )
									continue;
								selectSuptree(gn2, ht, maxDepth, depth + 2);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Uses the shared _cmc, so a handler must set it before any walk starts.
	 */
	public void postSelect(GraphicalNode gn)
	{
		postSelect(gn, _cmc);
	}

	/**
	 * Posting failures are printed and swallowed, so a walk continues past a node that could not
	 * be selected.
	 */
	public void postSelect(GraphicalNode gn, CMapComponent cmc)
	{
		CMapEntityEvt cme = new CMapSelectEntityEvt(_this);
		cme._cmapComp = cmc;
		cme._ge = gn;
		try {
			_core.postModuleEvt(cme);
		} catch (Exception xcp) {
			System.out.println("stack trace in RefactorMod::postSelect");
			xcp.printStackTrace();
		}

	}
	
	/**
	 * Links concept to the map shown in newCmc, labelled with that map's resource name, under a
	 * fresh action id of its own.
	 */
	public void addResourceToNode(CMapComponent cmc, GraphicalNode concept, CMapComponent newCmc) throws Exception {
		ResourceInfo oldri = newCmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
		addResourceToNode(cmc, concept, oldri, oldri.getResourceName(), new ObjectId());
	}

	/**
	 * Same as above, but joins the caller's action id, as copySelectedComponents does to group the
	 * link with the extraction.
	 */
	public void addResourceToNode(CMapComponent cmc, GraphicalNode concept, CMapComponent newCmc, ObjectId actionId) throws Exception {
		ResourceInfo oldri = newCmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
		addResourceToNode(cmc, concept, oldri, oldri.getResourceName(), actionId);
	}

	/**
	 * Unpacks ri into server, project and resource ids, name, description and MIME type; label
	 * becomes the link text.
	 */
	public void addResourceToNode(CMapComponent cmc, GraphicalNode concept, ResourceInfo ri, String label, ObjectId actionId) throws Exception {
		addResourceToNode(cmc, concept, ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(), ri.getResourceName(), ri.getResourceDescription(), ri.getResourceMIMETypeRef(), label, actionId);	
	}

	/**
	 * Makes two synchronous round trips. First it fetches the folder path of the target resource
	 * with the user's account, falling back to default credentials when there is no user info.
	 * Then it adds a resource link carrying that path to concept and waits for the reply. A
	 * reported exception with an empty or missing path ends the method quietly; if a path is
	 * present, the exception is printed and the link is still made.
	 */
	public void addResourceToNode(CMapComponent cmc, GraphicalNode concept, ObjectId sid, ObjectId pid, ObjectId rid, String resourceName, String resourceDesc, MIMEType resourceMimetype, String label, ObjectId actionId) throws Exception {
		ResourceReference rRef = new ResourceReference(sid, pid, rid);

        CMapSettings cmapSettings = (CMapSettings)_core.getAppSettings();
        UserInfo userInfo = UserInfo.getUserInfo(cmapSettings);
        String account = "guest";
        String password = "guest";
        if (userInfo != null) {
        account = userInfo.getAccount();
        password = userInfo.getPassword();
        }
	    GetFolderPathToResourceEvt getPathEvt = new GetFolderPathToResourceEvt(this, rRef.getServerId(), rRef.getProjectId(), rRef.getResourceId(), account, password);
   
		EventSynchronizer eventSync = new EventSynchronizer(_core, _this);
    
		eventSync.addEventToPost(getPathEvt);
		eventSync.addExpectedReplyEvent(new GetFolderPathToResourceRepEvt());
		eventSync.setNrExpectedReplies(1);
		eventSync.setTimeout(-1);
		eventSync.go(0, 17);
	    GetFolderPathToResourceRepEvt getPathRepEvt = (GetFolderPathToResourceRepEvt)eventSync.getReplyEvent();
	    if (getPathRepEvt._exception != null)
	    {
	    	getPathRepEvt._exception.printStackTrace();
	    	if (getPathRepEvt._folderPath == null || getPathRepEvt._folderPath.equals(""))
	    	{
	    		System.out.println("Could not get the folder path for resource link " + rRef.getAbsoluteURL());
	    		return;
	    	}
	    }

		ResourceLink rLink = new ResourceLink(rRef, label, resourceDesc, resourceName, resourceMimetype, getPathRepEvt._folderPath);
		GraphicalResourceLink grl = new GraphicalResourceLink(rLink, resourceMimetype);
			    
		// The graphical link is registered as rLink's representation in this map before the add
		// event is posted.
		rLink.addGraphicalRepRef(cmc.getGraphicalConceptMapRef(), grl);

		CMapAddResourceLinkEvt addDTLinkEvt = new CMapAddResourceLinkEvt(this);
		addDTLinkEvt._geAddTo = concept;
		addDTLinkEvt._ge = grl;
		addDTLinkEvt._cmapComp = cmc;
		addDTLinkEvt._actionId = actionId;
		
		eventSync = new EventSynchronizer(_core, _this);
		eventSync.addEventToPost(addDTLinkEvt);
		eventSync.addExpectedReplyEvent(new CMapResourceLinkAddedEvt());
		eventSync.setNrExpectedReplies(1);
		eventSync.setTimeout(-1);
		eventSync.go(0, 17);
		CMapResourceLinkAddedEvt repEvt = (CMapResourceLinkAddedEvt)eventSync.getReplyEvent();		
		// An error reported in the add reply is rethrown to the caller.
		if (repEvt._xcp != null)
		{
			throw repEvt._xcp;
		}
		
	}

	// tries to find a root based on a traversal of incoming arcs from the selected
	// entities.  if only one "non link" root is identified, then it is used.  otherwise,
	// we try to find the topmost node in the selected entities.
	public Concept findRootConceptForSelectedEntities(CMapComponent cmc)
	{
		// A selected concept becomes a possible root when none of its incoming connections
		// attaches it to a selected linking phrase or another selected concept. Example: selecting
		// A, "has" and B, where A -> has -> B, leaves only A, which is returned; two unconnected
		// selected concepts give two candidates, and the topmost one is used.
		Vector selectedConcepts = new Vector();
		Vector selectedPhrases = new Vector();
		Vector possibleRoots = new Vector();
		
		Enumeration en = cmc.getSelectedGraphicalEntitys();
		while (en.hasMoreElements())
		{
			Object o = en.nextElement();
			if( o instanceof GraphicalConcept )
			{
				GraphicalConcept gc = (GraphicalConcept) o;
				Concept c = (Concept) gc.getConceptRef();
				selectedConcepts.add(c);
			}
			else if (o instanceof GraphicalLinkingPhrase)
			{
				GraphicalLinkingPhrase glp = (GraphicalLinkingPhrase) o;
				LinkingPhrase lp = (LinkingPhrase) glp.getLinkingPhraseRef();
				selectedPhrases.add(lp);
			}			
		}
		
		Enumeration en2 = selectedConcepts.elements();
		while (en2.hasMoreElements())
		{
			Concept c = (Concept) en2.nextElement();
			boolean selectedIncoming = false;
			Enumeration links = c.getIncomingConnectionRefs();
			while (links.hasMoreElements())
			{
				Connection cn = (Connection) links.nextElement();
				Node fn = cn.getFirstNodeRef();
				Node sn = cn.getSecondNodeRef();
				LinkingPhrase lp = null;
				Concept con = null;
				// Linking-phrase ends are checked first, so a connection touching a phrase is
				// judged by that phrase alone.
				if (fn instanceof LinkingPhrase)
					lp = (LinkingPhrase) fn;
				else if (sn instanceof LinkingPhrase)
					lp = (LinkingPhrase) sn;
				else if (fn instanceof Concept && fn != c)
					con = (Concept) fn;
				else if (fn instanceof Concept && sn != c)
					con = (Concept) sn;

				if (lp != null && selectedPhrases.contains(lp))
					selectedIncoming = true;
				else if (con != null && selectedConcepts.contains(con))
					selectedIncoming = true;
			}
			if (!selectedIncoming)
			{
				System.out.println("Adding " + c.getLabel() + " as a possible root.");	
				possibleRoots.add(c);
			}
		}

		if (possibleRoots.size() == 1)
		{
			System.out.println("One root found " + ((Concept)possibleRoots.elementAt(0)).getLabel());
			return (Concept) possibleRoots.elementAt(0);			
		}
		else
		{
			return findRootConceptByLocation(cmc);			
		}
	}

	/**
	 * Returns the concept of the selected GraphicalConcept with the smallest y. On a tie the first
	 * one enumerated stays, so y values 120, 80, 80 pick the first 80. Only y values below 99999
	 * can win, and the result is null when no concept qualifies.
	 */
	public Concept findRootConceptByLocation(CMapComponent cmc)
	{
		int minX = 99999;
		int minY = 99999;
		GraphicalConcept rootGC = null;
		
		Enumeration e = cmc.getSelectedGraphicalEntitys();
		while (e.hasMoreElements())
		{
			GraphicalEntity ge = (GraphicalEntity) e.nextElement();
			if (ge instanceof GraphicalConcept)
			{
				GraphicalConcept gc = (GraphicalConcept) ge;
				if (gc.getY() < minY)
				{
					minY = gc.getY();
					rootGC = gc;
				}
			}
		}

		if (rootGC != null)
			return rootGC.getConceptRef();

		return null;
	}
	
	/**
	 * Same rule applied over every graphical representation of every concept in cmap, not just the
	 * selection.
	 */
	public Concept findRootConceptByLocation(ConceptMap cmap)
	{
		int minX = 99999;
		int minY = 99999;
		GraphicalConcept rootGC = null;

		Enumeration e = cmap.getConceptRefs();
		while (e.hasMoreElements())
		{
			Concept c = (Concept) e.nextElement();
			Enumeration e2 = c.getGraphicalRepRefs();
			while (e2.hasMoreElements())
			{
				GraphicalEntity ge = (GraphicalEntity) e2.nextElement();
				if (ge instanceof GraphicalConcept)
				{
					GraphicalConcept gc = (GraphicalConcept) ge;
					if (gc.getY() < minY)
					{
						minY = gc.getY();
						rootGC = gc;
					}
				}						
			}
		}

		if (rootGC != null)
			return rootGC.getConceptRef();

		return null;	
	}

	/**
	 * Opens cm in a window through a synchronous show request, brings the window to the front, and
	 * returns its focused component; the result is null when no window comes back or the request
	 * throws.
	 */
	public CMapComponent showCMC(ConceptMap cm, ResourceInfo ri)
	{
		CMapComponent cmc = null;
		ShowResourceInWnd_Res_ResInfoEvt srwe = new ShowResourceInWnd_Res_ResInfoEvt(this);
		srwe.resource = cm;
		srwe.resInfo = ri;
		srwe.viewHints = "FolderBrowser";
		try {
			EventSynchronizer eventSync = new EventSynchronizer(_core, (Module)this);
			eventSync.addEventToPost(srwe);
			eventSync.addExpectedReplyEvent(new ResourceWndShownEvt());
			eventSync.setNrExpectedReplies(1);
			eventSync.setTimeout(-1);
			eventSync.go(0, 17);
			ResourceWndShownEvt rwse = (ResourceWndShownEvt) eventSync.getReplyEvent();
			if (rwse.resWnd != null)
			{
				rwse.resWnd.toFront();
				cmc = ((CMapWnd) rwse.resWnd).getCMapComponentInFocus();	
			}
		} catch (Exception xcp) {
			System.out.println("stack trace in RefactorMod::handleFBMenuItemChosenEvents");
			xcp.printStackTrace();
		}
		return cmc;

	}
	
	/**
	 * Defaults to the storable x-cmap MIME type and shows the new map in a window.
	 */
	public CMapComponent newMap(String title, ObjectId serverId, ObjectId folderId)
	{
		return newMap(title, serverId, folderId, new MIMEType("x-cmap", "x-storable"), true);
	}
	
	/**
	 * Builds an empty map with its own copy of the default styles and a 500 by 500 canvas. It
	 * gives the map a ResourceInfo titled title, with the current user as owner, creator and
	 * author when user info is available. With showIt, it returns the new window's focused
	 * component, or null when there is no window; otherwise it returns an unwindowed component
	 * named title.
	 */
	public CMapComponent newMap(String title, ObjectId serverId, ObjectId folderId, MIMEType mimeType, boolean showIt)
	{
		ConceptMap cmNew = new ConceptMap();
		GraphicalConceptMap gcmNew = new GraphicalConceptMap(cmNew);
		CMapComponent cmc = null;

		// grab a copy of the default stylesheet for the new concept map
		StyleSheet ssNew = new StyleSheet();
		// Null values are skipped when copying; the parent style sheet is set on the copy as the
		// same parent, not copied.
		Enumeration enCMKeys = defaultStyleSheet.getAllKeys();
		while (enCMKeys.hasMoreElements())
		{
			String key = (String)enCMKeys.nextElement();
			Object value = defaultStyleSheet.get(key);
			if (value != null)
				ssNew.put(key, value);
		}

		if (defaultStyleSheet.getParent() != null)
			ssNew.setParent(defaultStyleSheet.getParent());

		gcmNew.setStyleSheet(ssNew);

		//load defaults here
		try {
			gcmNew.setCanvasWidth(500);
			gcmNew.setCanvasHeight(500);
		} catch (Exception xcp) {
			System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
			xcp.printStackTrace();
		}

		// without a server, use the location selected in the folder browser
		if (serverId == null)
		{
			// The reply is preset with ids "0", so a failed lookup still leaves ids to use;
			// folderId is replaced along with serverId even when the caller passed one.
			GetSelectedViewNodeRepEvt gsvr = new GetSelectedViewNodeRepEvt();
			gsvr._folderId = new ObjectId("0");
			gsvr._serverId = new ObjectId("0");
			try {
				GetSelectedViewNodeEvt gsv = new GetSelectedViewNodeEvt(this);
				EventSynchronizer es = new EventSynchronizer(_core, (Module)this); 
				es.addEventToPost(gsv);
				es.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());
				es.setNrExpectedReplies(1);
				es.setTimeout(-1);
				es.go(0, 17);
				
				gsvr = (GetSelectedViewNodeRepEvt) es.getReplyEvent();
				 
			} catch (Exception xcp) {
				System.out.println("stack trace in CMapEditMod::handleFBMenuItemChosenEvents");
				xcp.printStackTrace();
			}
			serverId = gsvr._serverId;
			folderId = gsvr._folderId;
		}

		ResourceInfo riNew = new ResourceInfo(cmNew, title, "", "", "", mimeType);
		// Failures while caching the ids are ignored, which leaves the info without a cached
		// location.
		try {
			riNew.cacheServerId(serverId);
			riNew.cacheProjectId(folderId);
		} catch (Exception e) 
		{
		}
		CMapSettings cmapSettings = (CMapSettings)_core.getAppSettings();
		if (cmapSettings != null)
		{
			UserInfo _userInfo = UserInfo.getUserInfo(cmapSettings);
			if (_userInfo != null)
			{
				riNew.setResourceOwnerInfo(_userInfo.getName(), _userInfo.getEmail(), _userInfo.getOrganization());
				riNew.setResourceCreatorInfo(_userInfo.getName(), _userInfo.getEmail(), _userInfo.getOrganization());
				riNew.setResourceAuthorInfo(_userInfo.getName(), _userInfo.getEmail(), _userInfo.getOrganization());
			}
		}
		

		cmNew.setResourceInfoRef(riNew);

		// tell the cmapviewmod to create a window and show our new map
		if (showIt)
		{
    
		ShowResourceInWnd_Res_ResInfoEvt srwe = new ShowResourceInWnd_Res_ResInfoEvt(this);
		srwe.resource = cmNew;
		srwe.resInfo = riNew;
		srwe.viewHints = "FolderBrowser";
		try {
			EventSynchronizer eventSync = new EventSynchronizer(_core, (Module)this);
			eventSync.addEventToPost(srwe);
			eventSync.addExpectedReplyEvent(new ResourceWndShownEvt());
			eventSync.setNrExpectedReplies(1);
			eventSync.setTimeout(-1);
			eventSync.go(0, 17);
			ResourceWndShownEvt rwse = (ResourceWndShownEvt) eventSync.getReplyEvent();
			if (rwse.resWnd != null)
			{
				rwse.resWnd.toFront();
				cmc = ((CMapWnd) rwse.resWnd).getCMapComponentInFocus();	
			}
		} catch (Exception xcp) {
			System.out.println("stack trace in RefactorMod::handleFBMenuItemChosenEvents");
			xcp.printStackTrace();
		}
		}
		else
		{
			cmc = new CMapComponent(gcmNew);
			cmc.setName(title);
		}
		return cmc;
	}
	/**
	 * Chain of defaults: the storable x-cmap type, a newly made ResourceInfo, a window created and
	 * shown, and the title "New Template".
	 */
	public CMapComponent newCMap() {
		return newCMap(new MIMEType("x-cmap", "x-storable"));
	}
	
	public CMapComponent newCMap(MIMEType mimeType) {
		return newCMap(mimeType, null, true, true);
	}
	
	/**
	 * createWindow also serves as showWindow here.
	 */
	public CMapComponent newCMap(MIMEType mimeType, ResourceInfo ri, boolean createWindow) {
		return newCMap(mimeType, ri, createWindow, createWindow);
	}
	

	public CMapComponent newCMap(MIMEType mimeType, ResourceInfo ri, boolean createWindow, boolean showWindow)
	{
		return newCMap(mimeType, ri, createWindow, showWindow, "New Template");
	}
	
	/**
	 * Unlike newMap, this always creates the component, with a 100 by 100 canvas, and attaches any
	 * window to it with setContainingCoreWnd. A ResourceInfo made here is marked SAVED_ONCE = 1,
	 * so a later save posts CMapSaveMapEvt instead of a save-as.
	 */
	public CMapComponent newCMap(MIMEType mimeType, ResourceInfo ri, boolean createWindow, boolean showWindow, String title)
	{
		ConceptMap cmNew = new ConceptMap();
		GraphicalConceptMap gcmNew = new GraphicalConceptMap(cmNew);
		CMapComponent cmc = new CMapComponent(gcmNew);
		
		// grab a copy of the default stylesheet for the new concept map
		StyleSheet ssNew = new StyleSheet();
		Enumeration enCMKeys = defaultStyleSheet.getAllKeys();
		while (enCMKeys.hasMoreElements())
		{
			String key = (String)enCMKeys.nextElement();
			Object value = defaultStyleSheet.get(key);
			if (value != null)
				ssNew.put(key, value);
		}

		if (defaultStyleSheet.getParent() != null)
			ssNew.setParent(defaultStyleSheet.getParent());

		gcmNew.setStyleSheet(ssNew);

		//load defaults here
		try {
			gcmNew.setCanvasWidth(100);
			gcmNew.setCanvasHeight(100);
		} catch (Exception xcp) {
			System.out.println("stack trace in CMapEditMod::handleFBMenuItemChosenEvents");
			xcp.printStackTrace();
		}
		ResourceInfo riNew;

		if (ri == null)
		{
			riNew = new ResourceInfo(cmNew, title, "", "", "", new MIMEType("x-cmap", "x-storable"));
			riNew.putTrans("SAVED_ONCE", 1);

			GetSelectedViewNodeRepEvt gsvr = new GetSelectedViewNodeRepEvt();
			gsvr._folderId = new ObjectId("0");
			gsvr._serverId = new ObjectId("0");
			try {
				GetSelectedViewNodeEvt gsv = new GetSelectedViewNodeEvt(this);
				EventSynchronizer es = new EventSynchronizer(_core, (Module)this); 
				es.addEventToPost(gsv);
				es.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());
				es.setNrExpectedReplies(1);
				es.setTimeout(-1);
				es.go(0, 17);
				
				gsvr = (GetSelectedViewNodeRepEvt) es.getReplyEvent();
				 
			} catch (Exception xcp) {
				System.out.println("stack trace in CMapEditMod::handleFBMenuItemChosenEvents");
				xcp.printStackTrace();
			}
			riNew.cacheServerId(gsvr._serverId);
			// When the browser's selection is not a folder and a folder id came back, that folder
			// id is used; when it is a folder, or no folder id came back, the selected resource id
			// becomes the project.
			if (gsvr._folderId != null && !gsvr._isFolder)
				riNew.cacheProjectId(gsvr._folderId);
			else
				riNew.cacheProjectId(gsvr._resourceId);
			
			CMapSettings cmapSettings = (CMapSettings)_core.getAppSettings();
			if (cmapSettings != null)
			{
				UserInfo _userInfo = UserInfo.getUserInfo(cmapSettings);
				if (_userInfo != null)
				{
					riNew.setResourceOwnerInfo(_userInfo.getName(), _userInfo.getEmail(), _userInfo.getOrganization());
					riNew.setResourceCreatorInfo(_userInfo.getName(), _userInfo.getEmail(), _userInfo.getOrganization());
					riNew.setResourceAuthorInfo(_userInfo.getName(), _userInfo.getEmail(), _userInfo.getOrganization());
				}
			}
			
		}
		else
			riNew = ri;
		cmNew.setResourceInfoRef(riNew);

		// tell the cmapviewmod to create a window for the new concept map

		if (createWindow)
		{    
			// When the window should stay hidden and initCompleted found the viewer module, the
			// window is requested from that module directly; otherwise a show request is posted,
			// marked invisible when showWindow is false.
			if (cmvm != null && !showWindow)
			{
				ResourceWnd resWnd = cmvm.getWindowWithDisplayedResource(cmNew, riNew, null, "FolderBrowser", null);
				if (resWnd != null)
					cmc.setContainingCoreWnd(resWnd);
			}
			else
			{
				ShowResourceInWnd_Res_ResInfoEvt srwe = new ShowResourceInWnd_Res_ResInfoEvt(this);
				srwe.resource = cmNew;
				srwe.resInfo = riNew;
				srwe.viewHints = "FolderBrowser";
				if (!showWindow)
					srwe._bSetVisible = false;
				try {
					EventSynchronizer eventSync = new EventSynchronizer(_core, (Module)this);
					eventSync.addEventToPost(srwe);
					eventSync.addExpectedReplyEvent(new ResourceWndShownEvt());
					eventSync.setNrExpectedReplies(1);
					eventSync.setTimeout(-1);
					eventSync.go(0, 17);
					ResourceWndShownEvt rwse = (ResourceWndShownEvt) eventSync.getReplyEvent();
					if (rwse.resWnd != null)
					{
						if (showWindow)
							rwse.resWnd.toFront();
						cmc.setContainingCoreWnd(rwse.resWnd);
					}
				} catch (Exception xcp) {
					System.out.println("stack trace in RefactorMod::handleFBMenuItemChosenEvents");
					xcp.printStackTrace();
				}
			}
		}
		// Set last, so mimeType replaces the type on a caller-supplied ResourceInfo as well as the
		// x-cmap type used at creation.
		riNew.setResourceMIMETypeRef(mimeType);

		return cmc;
	}
	
	/**
	 * Replaces each of ; : \ / space ? @ # with an underscore, so "Sun @ noon" becomes
	 * "Sun___noon"; null gives "Untitled".
	 */
	public String validName(String name)
	{
		if (name == null)
			return "Untitled";
		String badChars = ";:\\/ ?@#";
		for (int i = 0; i < badChars.length(); i ++)
		{
			char c = badChars.charAt(i);
			name = name.replace(c, '_');
		}
		return name;
	}
	
	/**
	 * Defaults: the component's own name, zero tries so far, and no dialog.
	 */
	public boolean save(CMapComponent cmc)
	{
		return save(cmc, cmc.getName());
	}

	public boolean save(CMapComponent cmc, String name)
	{
		return save(cmc, name, 0);
	}

	public boolean save(CMapComponent cmc, String name, int tries)
	{
		return save(cmc, name, tries, true);
	}

	/**
	 * Posts a save and waits for CMapMapSavedEvt. A first save, where SAVED_ONCE is missing or 0,
	 * sets it to 1 and posts a background save-as; later saves post a plain save. On a reported
	 * error, incrementName bumps the resource name and SAVED_ONCE is reset to 0 so the retry is a
	 * save-as. The method recurses while tries is below 2: three attempts named "Map", "Map-1" and
	 * "Map-2" before it returns false.
	 */
	public boolean save(CMapComponent cmc, String name, int tries, boolean nodialog)
	{
		try {

		name = validName(name);
		GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
		ConceptMap cm = gcm.getConceptMapRef();
		ResourceInfo ri = cm.getResourceInfoRef();
		// The event's name comes from this cleaned resource name.
		ri.setResourceName(validName(ri.getResourceName()));
		// nodialog is recorded as a transient NODIALOG entry on the resource info, not on the
		// event.
		if (nodialog)
			ri.putTrans("NODIALOG", "true");
			
		System.out.println("++>  Saving file " + name + ":" + ri.getResourceName() + " at " + ri.getCachedServerId() + "," + ri.getCachedProjectId() + "," + ri.getResourceId());
		
		Integer saved = (Integer) ri.getTrans("SAVED_ONCE");
		CMapEvt cme = null;
		if (saved != null && saved.intValue() != 0)
			cme = new CMapSaveMapEvt(this);
		else
		{
			cm.getResourceInfoRef().putTrans("SAVED_ONCE", 1);
			cme = new CMapSaveMapAsEvt(this);
		}
		cme._name = ri.getResourceName();
		cme._cmapComp = cmc;
		if (cme instanceof CMapSaveMapAsEvt)
			((CMapSaveMapAsEvt)cme)._bBackground = true;

		EventSynchronizer eventSync = new EventSynchronizer(_core, (Module)this);
		eventSync.addEventToPost(cme);
		eventSync.addExpectedReplyEvent(new CMapMapSavedEvt());
		eventSync.setNrExpectedReplies(1);
		eventSync.setTimeout(-1);
		eventSync.go(0, 17);
		CMapMapSavedEvt cmmse = (CMapMapSavedEvt) eventSync.getReplyEvent();
		// No reply counts as a failure, with no retry.
		if (cmmse == null)
			return false;

		if (cmmse._xcp == null)
		{
			return true;
		}

		System.out.println("Caught an xcp error " + cmmse._xcp);
		// retry with an incremented name
		ri.setResourceName(incrementName(ri.getResourceName()));
		cm.getResourceInfoRef().putTrans("SAVED_ONCE", 0);
		// The renamed info and the map are set back through the component's chain before the
		// retry.
		cm.setResourceInfoRef(ri);
		gcm.setConceptMapRef(cm);
		cmc.setGraphicalConceptMap(gcm);
		if (tries < 2)
			return save(cmc, name, tries + 1);
		return false;
		} catch (Exception xcp)
		{
			System.out.println("stack trace in RefactorMod::handleFBMenuItemChosenEvents");
			xcp.printStackTrace();
		}
		return false;
	
	}
	/**
	 * Increments a numeric suffix after the last hyphen, otherwise appends "-1": "Map" gives
	 * "Map-1", "Map-3" gives "Map-4", "Map-x" gives "Map-x-1", and "Map-" gives "Map--1" because
	 * the empty suffix fails to parse. A suffix too large for an int also fails to parse and gets
	 * "-1" appended.
	 */
	static public String incrementName(String projectName) {
		int hyPos = projectName.lastIndexOf("-");
		if (hyPos < 0)	
			return projectName + "-1";

		String lastNumber = projectName.substring(hyPos + 1);
		int num = 0;
		try {
			num = Integer.parseInt(lastNumber);
			return projectName.substring(0, hyPos + 1) + (num + 1);
		} catch (Exception e) {
		}
		return projectName + "-1";
	}

	/**
	 * Replaces every character that is not a letter, digit or space with a space, keeping the
	 * length, so "a-b!" becomes "a b ".
	 */
	public String stripChars(String str)
	{
		StringBuffer sb = new StringBuffer(str);
		for (int i = 0; i < sb.length(); i++)
		if (!Character.isLetterOrDigit(sb.charAt(i)) && sb.charAt(i) != ' ')
		{
			sb.deleteCharAt(i);
			sb.insert(i, ' ');
		}
		return sb.toString();
	}
	/**
	 * Builds a search string of quoted, stripped labels from the selection: concept and other node
	 * labels first, then a space and the linking-phrase labels. Example: concepts Sun and Earth
	 * with the phrase orbits give each quoted label followed by a space, with an extra space
	 * before the phrase part. Order follows the selection's enumeration.
	 */
	private String getSelectedComponents(CMapComponent cmc)
	{
		System.out.println("You want to make a web search");
		
		String cList = "";
		String lpList = "";
		GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
		ConceptMap cm = gcm.getConceptMapRef();
		Enumeration en = cmc.getSelectedGraphicalEntitys();
	
		Vector _selectedObjects = new Vector();

		Vector selectedConcepts = new Vector();
		// labToCon maps label to concept; with duplicate labels, the concept enumerated later
		// wins.
		Hashtable labToCon = new Hashtable();
		Enumeration e = cm.getConceptRefs();
		while (e.hasMoreElements())
		{
			Concept c = (Concept) e.nextElement();
			labToCon.put(c.getLabel(), c);
		}		
		while (en.hasMoreElements())
		{
			Object o = en.nextElement();
			if( o instanceof GraphicalConcept )  //note that this could be changed to include rgs, etc.
			{
				String lab = ((GraphicalNode) o).getNodeLabel();
				_selectedObjects.add(lab);
				Concept c2 = (Concept) labToCon.get(lab);
				System.out.println("Adding selected concept " + lab + " with concept " + c2);
				selectedConcepts.add(c2);

			}
			
		}
		String em = "";

		en = cmc.getSelectedGraphicalEntitys();
		
		while (en.hasMoreElements())
		{
			GraphicalEntity ge = (GraphicalEntity) en.nextElement();
			
			// Linking phrases are tested first so that they go to lpList and are kept apart from
			// the node list.
			if( ge instanceof GraphicalLinkingPhrase )
			{
				GraphicalLinkingPhrase gl = (GraphicalLinkingPhrase) ge;
				String nl = gl.getNodeLabel();
				nl = stripChars(nl);
				lpList += "\"" + nl + "\" ";
			}
			else if ( ge instanceof GraphicalNode)
			{
				GraphicalNode gn = (GraphicalNode) ge;
				String nl = gn.getNodeLabel();
				nl = stripChars(nl);
				cList += "\"" + nl + "\" ";
			}
			
		}
		String queryString = "";
		if (cList != "")
			queryString = cList;
		if (lpList != "") 
			queryString += " " + lpList;
				
		System.out.println("Search String: " + queryString);		
		return queryString;
	}
	/**
	 * Creates the I18N helper once; later calls keep the existing one.
	 */
	public void initI18N() {
		if (_i18n == null) 
			_i18n = new I18N(this);		
	}
	

	public void handleCoreInitCompletedEvt(CoreInitCompletedEvt evt) throws Exception 
	{
		System.out.println("++++++++++++++++++++Core inits have been completed in Refactor Module++++++++++++++++++++++++++++++++");
	}
	public void addDSInstances() throws Exception 
	{
	}
	public void getFromCore() throws Exception {
	}
	
	/**
	 * Looks up the viewer module that newCMap uses for hidden windows; if the lookup fails, cmvm
	 * stays null and newCMap posts a show request instead.
	 */
	public void initCompleted() {
		try {
			cmvm = (CMapViewerMod) _core.getModule("nlk.cmap.CMapViewerMod");
			System.out.println("***>>> CMap View Module description = " + cmvm.getDescription());
		}
		catch (InvalidModuleNameXcp e)
		{
			e.printStackTrace();
			cmvm = null;
		}
		
		System.out.println("Done. \n<Refactor Module> Hello. Init is completed.");
	}

	public boolean okToTerminate() {
		return true;
	}
	
	public void preliminaryCleanup() throws Exception {
	} 

	public void finalCleanup() {
	}

	public String getAuthorAddress(){
		return "author@mail.example";
	}
	
	/**
	 * Each listener is stored as its own key, so adding one twice keeps a single entry; a null
	 * listener makes Hashtable.put throw.
	 */
	public void addListener(CMapServerListener cmapServerListener) {
		_listeners.put(cmapServerListener, cmapServerListener);
	}
	
	/**
	 * Null until initialize has run.
	 */
	public static RefactorMod getRefactorMod(){
		return _this;
	}
	
	/**
	 * Maps each selected folder-browser path to a ResourceInfo: a place node gives its root folder
	 * info, a folder node gives its own info, and anything else gives null, so the indices match
	 * the selection paths. Returns null when nothing is selected.
	 */
	ResourceInfo[] getSelectedFromTree(FolderBrowserWnd fbw)
	{
		FBTree fbt = (FBTree) fbw.getComponentShowing();
		ResourceInfo ri[] = null;
		
		TreePath tp[] = fbt.getSelectionPaths();
		if (tp != null)
		{
			System.out.println("length of tree paths is " + tp.length);
			ri = new ResourceInfo[tp.length];
			String pnLocation[] = new String[tp.length];

			for (int i = 0; i < tp.length; i ++)
			{
				Object[] treePair = tp[i].getPath();
				System.out.println("Type is " + treePair[0].getClass() + " " + treePair[1].getClass());
				Object lastNode = tp[i].getLastPathComponent();
				ViewNode vn = (ViewNode) treePair[0];

				if (lastNode instanceof PlaceNode)
				{
					PlaceNode pn = (PlaceNode) lastNode;
					PlaceInfo placeInfo = pn.getPlaceInfo();
					ri[i] = placeInfo.getRootFolderInfo();
					pnLocation[i] = pn.getLabel();
				}
				else if (lastNode instanceof FolderNode)
				{
					ri[i] = ((FolderNode)lastNode).getResourceInfo();
					pnLocation[i] = null;
				}
				else
				{
					ri[i] = null;
					pnLocation[i] = null;
				}				
			}
			
		}
		return ri;
	}

	public CMapComponent get_cmc() {
		return _cmc;
	}

	public void set_cmc(CMapComponent _cmc) {
		this._cmc = _cmc;
	}
	
	
	/**
	 * Set in initialize; every event in this class is posted through it.
	 */
	public Core _core;
	public I18N _i18n = null;
	public static RefactorMod _this;
	private Hashtable _listeners = new Hashtable();
	/**
	 * Component resolved by the last handler; postSelect(GraphicalNode), the stretch code and the
	 * layout code read it, and each menu action overwrites it.
	 */
	CMapComponent _cmc = null;
	CoreWnd _cwnd = null;
	/**
	 * Set in initCompleted; null if the lookup failed.
	 */
	private CMapViewerMod cmvm = null;
}
