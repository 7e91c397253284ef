/*
 * Requests arrive as Core module events, each routed by addEvtHandlers to a hndl method that works
 * on the event's _cmapComp and answers through reply, which copies the request's component, action
 * id and name onto the notification. The public helpers outside that path (finishNewConnection,
 * addConceptAt, startTextEdit, stopTextEdit, dropText, selectionChanged, entitiesMoved) have no
 * request to answer, so they post their notifications. When they create nodes or connections they
 * post add requests, which come back through hndlAddEntity like any other request. Three pieces of
 * state are shared across maps: the MIME types to ignore on drops, the pending new-connection
 * request of each component, and one auto-save timer. initialize must run before addMenus,
 * addEvtHandlers and the handlers, since all of them use _core.
 */
package nlk.cmap;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.util.I18N;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.KeyStroke;

import nlk.base.Concept;
import nlk.base.Connection;
import nlk.base.ExtPoint;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.base.StyleSheet;
import nlk.event.autosave.AutoSaveNowEvt;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddConnectionEvt;
import nlk.event.cmap.CMapAddLinkingPhraseEvt;
import nlk.event.cmap.CMapAddNodeToBigNodeEvt;
import nlk.event.cmap.CMapAddResourceLinkEvt;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.cmap.CMapAddVectorOfEntitiesEvt;
import nlk.event.cmap.CMapAddVectorOfNodesToBigNodeEvt;
import nlk.event.cmap.CMapCenterViewPortEvt;
import nlk.event.cmap.CMapCenteredViewPortEvt;
import nlk.event.cmap.CMapConceptSelectedEvt;
import nlk.event.cmap.CMapConceptTextModifiedEvt;
import nlk.event.cmap.CMapConnectionAddedEvt;
import nlk.event.cmap.CMapConnectionDeletedEvt;
import nlk.event.cmap.CMapCopyEntityEvt;
import nlk.event.cmap.CMapCopySelectedEvt;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapDeleteEntityEvt;
import nlk.event.cmap.CMapDeleteSelectedEntitiesEvt;
import nlk.event.cmap.CMapDeleteVectorOfEntitiesEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapDeselectEntityEvt;
import nlk.event.cmap.CMapEntityAddedEvt;
import nlk.event.cmap.CMapEntityEvt;
import nlk.event.cmap.CMapEntityLocationModifiedEvt;
import nlk.event.cmap.CMapEntityModifiedEvt;
import nlk.event.cmap.CMapEntitySelectionEvt;
import nlk.event.cmap.CMapEntityStylesAddedEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapLinkingPhraseSelectedEvt;
import nlk.event.cmap.CMapLinkingPhraseTextModifiedEvt;
import nlk.event.cmap.CMapMergeNodesEvt;
import nlk.event.cmap.CMapModifyConceptTextEvt;
import nlk.event.cmap.CMapModifyEntityLocationEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.cmap.CMapModifyVectorOfEntitiesLocationEvt;
import nlk.event.cmap.CMapNodesMergedEvt;
import nlk.event.cmap.CMapPasteFromClipboardEvt;
import nlk.event.cmap.CMapRegisterListenersEvt;
import nlk.event.cmap.CMapRepaintAllEntitiesEvt;
import nlk.event.cmap.CMapReplaceEntityEvt;
import nlk.event.cmap.CMapResourceLinkAddedEvt;
import nlk.event.cmap.CMapReverseConnectionDirectionEvt;
import nlk.event.cmap.CMapReverseVectorOfConnectionsEvt;
import nlk.event.cmap.CMapReversedConnectionDirectionEvt;
import nlk.event.cmap.CMapSaveMapAsEvt;
import nlk.event.cmap.CMapSaveMapEvt;
import nlk.event.cmap.CMapSelectAllEntitiesEvt;
import nlk.event.cmap.CMapSelectEntityEvt;
import nlk.event.cmap.CMapSelectVectorOfEntitiesEvt;
import nlk.event.cmap.CMapSetMapEditModeEvt;
import nlk.event.cmap.CMapStartNewConnectionEvt;
import nlk.event.cmap.CMapStartTextEditNodeEvt;
import nlk.event.cmap.CMapStopNewConnectionEvt;
import nlk.event.cmap.CMapStopTextEditNodeEvt;
import nlk.event.cmap.CMapVectorOfEntitiesAddedEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeletedEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeselectedEvt;
import nlk.event.cmap.IgnoreMIMETypeForCMapDroppedObjectEvt;
import nlk.exception.InvalidParameterXcp;
import nlk.util.CMapComponent;
import nlk.util.CMapListener;
import nlk.util.CMapSettings;
import nlk.util.CMapUpdateListener;
import nlk.util.FolderFetcher;
import nlk.util.nodeTextHandlers.TextEditHandler;

/**
 * Carries out the editing requests on a map component (add, delete, modify, select, copy, paste,
 * merge, reverse, ...) and posts the notifications the other modules listen for, a request's
 * notification going out as its reply. It gives each map component its CMapListener, adds the
 * Save menu items of the map window, and posts AutoSaveNowEvt every "autosave.interval" seconds
 * (600 when the setting is missing) once a map is open.
 */
public class CMapEditMod implements core.base.Module, CMapUpdateListener
{
	protected Core _core;
	protected I18N _i18N = new I18N("nlk.cmap.encodings.CMapEditMod");
	/**
	 * MIMEType values added by hndlIgnoreMIMEType and checked with contains (equals) in dropText;
	 * duplicates are kept.
	 */
	protected Vector _vIgnoredMIMETypes = new Vector();
	/**
	 * Maps a map component to its pending CMapStartNewConnectionEvt, so a component holds one at a
	 * time and a later start replaces the earlier one.
	 */
	protected Hashtable _htNewConnectionReqs = new Hashtable();
	/**
	 * Stays null until the first map registers its listeners; after that this one timer serves
	 * every map.
	 */
	protected Timer _autoSaveTimer = null;

	public void initialize(Core c) throws Exception
	{
		_core = c;
	}

	public String getName()
	{
		return "CMapEditMod";
	}

	public String getVersion()
	{
		return "1.0";
	}

	public String getDescription()
	{
		return _i18N.getString("Module_Description");
	}

	public String getAuthorAddress()
	{
		return "maintainer@cmap.example";
	}

	public void registerDSTypes() throws Exception {}
	/**
	 * The popups of the map canvas, which CMapListener shows and other modules fill.
	 */
	public void registerPopupTypes() throws Exception
	{
		// Registers each of the five names of POPUP_TYPES with the Core, so showPopup can ask for
		// them later.
		for (String type : POPUP_TYPES)
			_core.registerPopupType(type);
	}

	/** The canvas popups: one concept, one linking phrase, one connection, several entities, nothing selected. */
	public static final String[] POPUP_TYPES = { "CMapWndConceptPopup", "CMapWndLinkingPhrasePopup",
			"CMapWndConnectionPopup", "CMapWndMultipleEntitiesPopup", "CMapWndNoSelectionNoBackgroundPopup" };
	public void addDSInstances() throws Exception {}
	public void getFromCore() throws Exception {}
	public void initCompleted() {}
	public boolean okToTerminate() { return true; }
	public void preliminaryCleanup() throws Exception {}
	public void finalCleanup() {}

	public void addMenus() throws Exception
	{
		// Both Save items go on the File menu of the CMapWnd window; only Save gets the ctrl S
		// shortcut.
		_core.addWndMenuItem(this, "CMapWnd", "File/Save", new MenuItemParams(_i18N.getString("File_Save_MenuItem_Text"), 300, KeyStroke.getKeyStroke("ctrl S")));
		_core.addWndMenuItem(this, "CMapWnd", "File/SaveAs", new MenuItemParams(_i18N.getString("File_SaveAs_MenuItem_Text"), 310));
		_core.addWndMenu(this, "CMapWnd", "Tools", new MenuParams(_i18N.getString("Tools_Menu_Text"), 600, KeyEvent.VK_T));
	}

	public void addEvtHandlers() throws Exception
	{
		int execType = 9;

		// Save and Save As share one handler, which tells them apart by the menu spec.
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "File/Save", new MenuItemChosenEvt(), this, "handleMenuItemChosenEvt", 17);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "File/SaveAs", new MenuItemChosenEvt(), this, "handleMenuItemChosenEvt", 17);

		// Several event classes share a handler (add, delete, select, location, reverse, big
		// node), and that handler branches on the event's class.
		_core.registerForModuleEvt(this, new CMapRegisterListenersEvt(), this, "hndlRegisterListeners", execType);
		_core.registerForModuleEvt(this, new CMapAddConceptEvt(), this, "hndlAddEntity", execType);
		_core.registerForModuleEvt(this, new CMapAddLinkingPhraseEvt(), this, "hndlAddEntity", execType);
		_core.registerForModuleEvt(this, new CMapAddConnectionEvt(), this, "hndlAddEntity", execType);
		_core.registerForModuleEvt(this, new CMapAddResourceLinkEvt(), this, "hndlAddResourceLink", execType);
		_core.registerForModuleEvt(this, new CMapAddVectorOfEntitiesEvt(), this, "hndlAddVectorOfEntities", execType);
		_core.registerForModuleEvt(this, new CMapAddNodeToBigNodeEvt(), this, "hndlAddToBigNodeEvts", execType);
		_core.registerForModuleEvt(this, new CMapAddVectorOfNodesToBigNodeEvt(), this, "hndlAddToBigNodeEvts", execType);
		_core.registerForModuleEvt(this, new CMapAddStylesEvt(), this, "hndlAddStyles", execType);
		_core.registerForModuleEvt(this, new CMapDeleteEntityEvt(), this, "hndlDeleteEvts", execType);
		_core.registerForModuleEvt(this, new CMapDeleteSelectedEntitiesEvt(), this, "hndlDeleteEvts", execType);
		_core.registerForModuleEvt(this, new CMapDeleteVectorOfEntitiesEvt(), this, "hndlDeleteEvts", execType);
		_core.registerForModuleEvt(this, new CMapSelectEntityEvt(), this, "hndlSelectEvts", execType);
		_core.registerForModuleEvt(this, new CMapSelectVectorOfEntitiesEvt(), this, "hndlSelectEvts", execType);
		_core.registerForModuleEvt(this, new CMapSelectAllEntitiesEvt(), this, "hndlSelectEvts", execType);
		_core.registerForModuleEvt(this, new CMapDeselectAllEntitiesEvt(), this, "hndlSelectEvts", execType);
		_core.registerForModuleEvt(this, new CMapModifyEntityTextEvt(), this, "hndlModifyEntityText", execType);
		_core.registerForModuleEvt(this, new CMapModifyEntityLocationEvt(), this, "hndlModifyLocationEvts", execType);
		_core.registerForModuleEvt(this, new CMapModifyVectorOfEntitiesLocationEvt(), this, "hndlModifyLocationEvts", execType);
		_core.registerForModuleEvt(this, new CMapMergeNodesEvt(), this, "hndlMergeNodes", execType);
		_core.registerForModuleEvt(this, new CMapReplaceEntityEvt(), this, "hndlReplaceEntity", execType);
		_core.registerForModuleEvt(this, new CMapReverseConnectionDirectionEvt(), this, "hndlReverseEvts", execType);
		_core.registerForModuleEvt(this, new CMapReverseVectorOfConnectionsEvt(), this, "hndlReverseEvts", execType);
		_core.registerForModuleEvt(this, new CMapCopySelectedEvt(), this, "hndlCopySelected", execType);
		_core.registerForModuleEvt(this, new CMapPasteFromClipboardEvt(), this, "hndlPasteFromClipboard", execType);
		_core.registerForModuleEvt(this, new CMapSetMapEditModeEvt(), this, "hndlSetMapEditMode", execType);
		_core.registerForModuleEvt(this, new CMapCenterViewPortEvt(), this, "hndlCenterViewPort", execType);
		_core.registerForModuleEvt(this, new CMapRepaintAllEntitiesEvt(), this, "hndlRepaintAllEntities", execType);
		_core.registerForModuleEvt(this, new CMapStartNewConnectionEvt(), this, "hndlStartNewConnection", execType);
		_core.registerForModuleEvt(this, new IgnoreMIMETypeForCMapDroppedObjectEvt(), this, "hndlIgnoreMIMEType", execType);
	}

	public void handleMenuItemChosenEvt(MenuItemChosenEvt e)
	{
		// The spec is compared ignoring case; any spec other than File/SaveAs gives a plain save.
		// The Save As event is declared as a CMapSaveMapEvt, so both are sent the same way.
		CMapSaveMapEvt sme = e.menuSpec.equalsIgnoreCase("File/SaveAs") ? new CMapSaveMapAsEvt(this) : new CMapSaveMapEvt(this);
		// The menu container is cast to CMapWnd, and the map saved is the one in focus in that
		// window.
		sme._cmapComp = ((CMapWnd)e.menuContainer).getCMapComponentInFocus();
		post(sme);
	}

	/**
	 * Routes the mouse, keys and drops of the component to a new CMapListener, and starts the
	 * auto-save timer with the first map.
	 */
	public void hndlRegisterListeners(CMapRegisterListenersEvt e)
	{
		// The same listener handles both the component's map events and its drops.
		CMapListener l = new CMapListener(this, e._cmapComp);
		e._cmapComp.addCMapListener(l);
		e._cmapComp.setDropTarget(l);
		// Registers this module for the component's updates through the CMapUpdateListener
		// interface.
		e._cmapComp.addCMapUpdateListener(this);

		if (_autoSaveTimer == null)
		{
			// A null setting gives the 600-second default. Otherwise the value's text is parsed as
			// a whole number of seconds.
			Object o = ((CMapSettings)_core.getAppSettings()).get("autosave.interval");
			// Example: a setting of "300" gives 1000L * 300 = 300000 ms. The long literal keeps
			// the product in long arithmetic. If parseInt throws, no timer is made, so the next
			// registration tries again.
			long ms = 1000L * (o == null ? 600 : Integer.parseInt(o.toString()));
			// The second argument makes the timer thread a daemon, which does not keep the JVM
			// alive at exit.
			_autoSaveTimer = new Timer("AutoSave", true);
			// The first run comes one interval after scheduling, and later runs follow every
			// interval. Each run only posts AutoSaveNowEvt from the timer thread.
			_autoSaveTimer.schedule(new TimerTask()
			{
				public void run()
				{
					post(new AutoSaveNowEvt());
				}
			}, ms, ms);
		}
	}

	public void hndlAddEntity(CMapEntityEvt e)
	{
		// The notification class follows the kind of entity: a connection gets
		// CMapConnectionAddedEvt, and a concept or linking phrase gets CMapEntityAddedEvt.
		CMapDSChangedEvt n = (e._ge instanceof GraphicalConnection) ? new CMapConnectionAddedEvt() : new CMapEntityAddedEvt();
		try
		{
			e._cmapComp.addGraphicalEntity(e._ge, null, false);
		}
		catch (Exception xcp)
		{
			// A failed add still gets a reply, carrying the exception in _xcp, so the requester
			// always hears back.
			n._xcp = xcp;
		}
		n._ge = e._ge;
		reply(e, n);
	}

	public void hndlAddResourceLink(CMapAddResourceLinkEvt e)
	{
		CMapResourceLinkAddedEvt n = new CMapResourceLinkAddedEvt();
		try
		{
			// Unlike hndlAddEntity, this passes _geAddTo as the entity the resource link is added
			// to.
			e._cmapComp.addGraphicalEntity(e._ge, e._geAddTo, false);
		}
		catch (Exception xcp)
		{
			n._xcp = xcp;
		}
		n._ge = e._ge;
		reply(e, n);
	}

	public void hndlAddVectorOfEntities(CMapAddVectorOfEntitiesEvt e)
	{
		CMapVectorOfEntitiesAddedEvt n = new CMapVectorOfEntitiesAddedEvt();
		try
		{
			// The reply lists the entities returned by the component, which can differ from the
			// vector in the request. On failure _vEntities stays unset and _xcp holds the
			// exception.
			n._vEntities = e._cmapComp.addVectorOfGraphicalEntities(e._vEntities, null, false, true);
		}
		catch (Exception xcp)
		{
			n._xcp = xcp;
		}
		reply(e, n);
	}

	public void hndlAddToBigNodeEvts(CMapEvt e)
	{
		GraphicalNode gnBig;
		Vector vNodes;
		if (e instanceof CMapAddNodeToBigNodeEvt)
		{
			gnBig = ((CMapAddNodeToBigNodeEvt)e)._geBigNode;
			// The single-node form is wrapped in a one-element vector so both forms share the loop
			// below.
			vNodes = new Vector();
			vNodes.add(((CMapAddNodeToBigNodeEvt)e)._ge);
		}
		else
		{
			gnBig = ((CMapAddVectorOfNodesToBigNodeEvt)e)._geBigNode;
			vNodes = ((CMapAddVectorOfNodesToBigNodeEvt)e)._vNodes;
		}
		for (int i = 0; i < vNodes.size(); i++)
			gnBig.getNodeRef().addNodeToBigNode(((GraphicalNode)vNodes.elementAt(i)).getNodeRef());
		// Group locations are recomputed once after all nodes are added, not once per node.
		e._cmapComp.recomputeGroupNodeLocations(gnBig);

		CMapEntityModifiedEvt n = new CMapEntityModifiedEvt(this);
		n._ge = gnBig;
		reply(e, n);
	}

	/**
	 * Puts the given styles into the entity's own style sheet.
	 */
	public void hndlAddStyles(CMapAddStylesEvt e) throws InvalidParameterXcp
	{
		// Styles go into the entity's own sheet, which is created first if the entity has none.
		StyleSheet ss = e._ge.getStyleSheet();
		if (ss == null)
		{
			ss = new StyleSheet();
			e._ge.setStyleSheet(ss);
		}
		for (Enumeration en = e._styles.getKeys(); en.hasMoreElements();)
		{
			String key = (String)en.nextElement();
			// A key that already exists in the sheet is overwritten with the new value.
			ss.put(key, e._styles.get(key));
		}
		e._cmapComp.redrawAll();

		CMapEntityStylesAddedEvt n = new CMapEntityStylesAddedEvt();
		n._ge = e._ge;
		n._styles = e._styles;
		reply(e, n);
	}

	public void hndlDeleteEvts(CMapEvt e)
	{
		// Maps the NORMAL and TRANSIENT keys to vectors of removed entities; either key may be
		// missing.
		Hashtable htRemoved;
		if (e instanceof CMapDeleteEntityEvt)
			htRemoved = e._cmapComp.removeGraphicalEntity(((CMapDeleteEntityEvt)e)._ge);
		else if (e instanceof CMapDeleteVectorOfEntitiesEvt)
			htRemoved = e._cmapComp.removeVectorOfEntities(((CMapDeleteVectorOfEntitiesEvt)e)._vEntities);
		else
			htRemoved = e._cmapComp.removeSelectedEntities();

		// null: only the selected text of a node being edited was removed
		if (htRemoved == null)
			return;
		// Normal and transient removals are merged into one vector, normal ones first.
		Vector v = new Vector();
		if (htRemoved.get(CMapComponent.NORMAL_ENTITIY_KEY) != null)
			v.addAll((Vector)htRemoved.get(CMapComponent.NORMAL_ENTITIY_KEY));
		if (htRemoved.get(CMapComponent.TRANSIENT_ENTITIY_KEY) != null)
			v.addAll((Vector)htRemoved.get(CMapComponent.TRANSIENT_ENTITIY_KEY));
		// Exactly one removed entity that is a connection gets the connection-specific
		// notification. Any other non-empty result gets the vector form, and an empty one gets no
		// reply.
		if (v.size() == 1 && v.firstElement() instanceof GraphicalConnection)
		{
			CMapConnectionDeletedEvt n = new CMapConnectionDeletedEvt();
			n._ge = (GraphicalEntity)v.firstElement();
			reply(e, n);
		}
		else if (!v.isEmpty())
		{
			CMapVectorOfEntitiesDeletedEvt n = new CMapVectorOfEntitiesDeletedEvt();
			n._vEntities = v;
			reply(e, n);
		}
	}

	public void hndlSelectEvts(CMapEvt e)
	{
		// Each branch returns the entities whose selection changed, keyed in a Hashtable of
		// vectors. All four are announced the same way by selectionChanged.
		CMapComponent cmc = e._cmapComp;
		Hashtable htChanged;
		if (e instanceof CMapSelectEntityEvt)
			htChanged = cmc.selectGraphicalEntity(((CMapSelectEntityEvt)e)._ge);
		else if (e instanceof CMapSelectVectorOfEntitiesEvt)
			htChanged = cmc.selectVectorOfEntities(((CMapSelectVectorOfEntitiesEvt)e)._vEntities);
		else if (e instanceof CMapSelectAllEntitiesEvt)
			htChanged = cmc.selectAllGraphicalEntities(null);
		else
			htChanged = cmc.unSelectAllGraphicalEntitys();
		selectionChanged(cmc, htChanged);
	}

	/**
	 * Announces each entity whose selection changed: a concept, linking phrase or other entity
	 * that is now selected, and the ones no longer selected, together and one by one.
	 */
	public void selectionChanged(CMapComponent cmc, Hashtable htChanged)
	{
		if (htChanged == null)
			return;
		// An entity can appear under more than one key; vSeen makes sure each one is announced
		// only once.
		Vector vSeen = new Vector();
		Vector vDeselected = new Vector();
		for (Enumeration en = htChanged.elements(); en.hasMoreElements();)
		{
			for (Enumeration en2 = ((Vector)en.nextElement()).elements(); en2.hasMoreElements();)
			{
				GraphicalEntity ge = (GraphicalEntity)en2.nextElement();
				if (vSeen.contains(ge))
					continue;
				vSeen.add(ge);
				// The component's current state decides the event. Whatever is not selected after
				// the change counts as deselected.
				if (!cmc.isGraphicalEntitySelected(ge))
				{
					vDeselected.add(ge);
					continue;
				}
				CMapEntitySelectionEvt n;
				if (ge instanceof GraphicalConcept)
					n = new CMapConceptSelectedEvt();
				else if (ge instanceof GraphicalLinkingPhrase)
					n = new CMapLinkingPhraseSelectedEvt();
				else
					n = new CMapEntitySelectionEvt(this);
				n._ge = ge;
				// Selected entities are posted as they are met. No reply is sent, so callers
				// without a request, such as finishNewConnection, can use this too.
				post(n, cmc);
			}
		}
		if (vDeselected.isEmpty())
			return;
		// Deselections go out once as a group and then once for each entity, group first.
		CMapVectorOfEntitiesDeselectedEvt n = new CMapVectorOfEntitiesDeselectedEvt(this);
		n._vEntities = vDeselected;
		post(n, cmc);
		for (int i = 0; i < vDeselected.size(); i++)
		{
			CMapDeselectEntityEvt d = new CMapDeselectEntityEvt();
			d._ge = (GraphicalEntity)vDeselected.elementAt(i);
			post(d, cmc);
		}
	}

	public void hndlModifyEntityText(CMapModifyEntityTextEvt e)
	{
		// The old label is read before setLabel so the undo event built by textModified carries
		// the previous text.
		String oldText = ((GraphicalNode)e._ge).getNodeLabel();
		((GraphicalNode)e._ge).getNodeRef().setLabel(e._text);
		e._cmapComp.redrawEntity(e._ge);
		reply(e, textModified((GraphicalNode)e._ge, oldText));
	}

	public void hndlModifyLocationEvts(CMapEvt e)
	{
		Vector vEntities;
		Vector vPoints;
		if (e instanceof CMapModifyEntityLocationEvt)
		{
			CMapModifyEntityLocationEvt mele = (CMapModifyEntityLocationEvt)e;
			// The single form is wrapped into one-element vectors built in the same order as the
			// vector form, so both reach moveGraphicalEntitiesTo alike.
			vEntities = new Vector();
			vEntities.add(mele._ge);
			vPoints = new Vector();
			vPoints.add(new ExtPoint(mele._x, mele._y));
		}
		else
		{
			vEntities = ((CMapModifyVectorOfEntitiesLocationEvt)e)._vEntities;
			vPoints = ((CMapModifyVectorOfEntitiesLocationEvt)e)._vExtPointValues;
		}
		e._cmapComp.moveGraphicalEntitiesTo(vEntities, vPoints);
		// The request is passed along, so each move notification becomes a reply to it.
		entitiesMoved(e._cmapComp, e, vEntities);
	}

	/**
	 * Announces the new place of each moved entity, as the reply to req when there is one.
	 */
	public void entitiesMoved(CMapComponent cmc, CMapEvt req, Vector vEntities)
	{
		for (int i = 0; i < vEntities.size(); i++)
		{
			// Each entity gets its own notification. A vector of three entities gives three
			// replies, or three posts when req is null.
			CMapEntityLocationModifiedEvt n = new CMapEntityLocationModifiedEvt();
			n._ge = (GraphicalEntity)vEntities.elementAt(i);
			if (req != null)
				reply(req, n);
			else
				post(n, cmc);
		}
	}

	public void hndlMergeNodes(CMapMergeNodesEvt e)
	{
		// _ge must be a GraphicalNode and is the node the others are merged into. The whole map is
		// redrawn afterwards.
		e._cmapComp.mergeNodes((GraphicalNode)e._ge, e._vNodesToMerge);
		e._cmapComp.redrawAll();
		CMapNodesMergedEvt n = new CMapNodesMergedEvt();
		n._ge = e._ge;
		reply(e, n);
	}

	public void hndlReplaceEntity(CMapReplaceEntityEvt e)
	{
		// The cast follows the old entity's kind, so _geNew must be the same kind or the cast
		// throws ClassCastException.
		if (e._ge instanceof GraphicalConnection)
			e._cmapComp.replaceConnection((GraphicalConnection)e._ge, (GraphicalConnection)e._geNew);
		else
			e._cmapComp.replaceNode((GraphicalNode)e._ge, (GraphicalNode)e._geNew);
		// The reply carries the new entity, not the replaced one.
		CMapDSChangedEvt n = new CMapDSChangedEvt(this, false);
		n._ge = e._geNew;
		reply(e, n);
	}

	public void hndlReverseEvts(CMapEvt e)
	{
		Vector vEntities;
		if (e instanceof CMapReverseConnectionDirectionEvt)
		{
			vEntities = new Vector();
			vEntities.add(((CMapReverseConnectionDirectionEvt)e)._ge);
		}
		else
			vEntities = ((CMapReverseVectorOfConnectionsEvt)e)._vEntities;

		for (int i = 0; i < vEntities.size(); i++)
		{
			// An entity that is not a GraphicalConnection is cast to GraphicalNode, so the vector
			// may hold nodes as well as connections.
			GraphicalEntity ge = (GraphicalEntity)vEntities.elementAt(i);
			CMapReversedConnectionDirectionEvt n = new CMapReversedConnectionDirectionEvt();
			n._ge = ge;
			try
			{
				if (ge instanceof GraphicalConnection)
					e._cmapComp.reverseConnectionDirection((GraphicalConnection)ge);
				else
					e._cmapComp.reverseConnectionDirection((GraphicalNode)ge);
			}
			catch (Exception xcp)
			{
				// A failure on one entity is stored in that entity's reply and the loop goes on
				// with the rest.
				n._xcp = xcp;
			}
			reply(e, n);
		}
		// The map is redrawn once after all reversals, not after each one.
		e._cmapComp.redrawAll();
	}

	public void hndlCopySelected(CMapCopySelectedEvt e)
	{
		e._cmapComp.copySelectedNodes();
		reply(e, new CMapCopyEntityEvt());
	}

	/**
	 * Pasted entities are announced as added; text pasted into the label of the one selected node
	 * as a text change.
	 */
	public void hndlPasteFromClipboard(CMapPasteFromClipboardEvt e)
	{
		// The first selected entity and its label are read before the paste, because the paste can
		// change that label.
		Enumeration sel = e._cmapComp.getSelectedGraphicalEntitys();
		Object first = sel.hasMoreElements() ? sel.nextElement() : null;
		String oldText = first instanceof GraphicalNode ? ((GraphicalNode)first).getNodeLabel() : null;
		Object o = e._cmapComp.pasteFromClipboard();
		// A GraphicalNode result means text went into that node's label. A Hashtable result holds
		// new entities under the NORMAL and TRANSIENT keys.
		if (o instanceof GraphicalNode)
			reply(e, textModified((GraphicalNode)o, oldText));
		else if (o instanceof Hashtable)
		{
			CMapVectorOfEntitiesAddedEvt n = new CMapVectorOfEntitiesAddedEvt();
			n._vEntities = new Vector((Vector)((Hashtable)o).get(CMapComponent.NORMAL_ENTITIY_KEY));
			n._vEntities.addAll((Vector)((Hashtable)o).get(CMapComponent.TRANSIENT_ENTITIY_KEY));
			// Nothing pasted means no reply.
			if (!n._vEntities.isEmpty())
				reply(e, n);
		}
	}

	public void hndlSetMapEditMode(CMapSetMapEditModeEvt e)
	{
		e._cmapComp.setEditMode(e._editMode);
		// The mode and its event authenticator are set together from the same request. No reply is
		// sent.
		e._cmapComp.setEditModeCMapEventAuthenticator(e._evtAuthenticator);
	}

	public void hndlCenterViewPort(CMapCenterViewPortEvt e)
	{
		e._cmapComp.centerInViewableArea(e._x, e._y);
		// The empty CMapCenteredViewPortEvt only confirms the request, through the reply fields.
		reply(e, new CMapCenteredViewPortEvt());
	}

	public void hndlRepaintAllEntities(CMapRepaintAllEntitiesEvt e)
	{
		e._cmapComp.redrawAll();
	}

	/**
	 * Starts dragging a new connection out of _ge; the request is answered with a
	 * CMapStopNewConnectionEvt when the drag ends (finishNewConnection).
	 */
	public void hndlStartNewConnection(CMapStartNewConnectionEvt e)
	{
		// The request is stored after the drag starts, under the component, for
		// finishNewConnection to answer.
		e._cmapComp.startNewConnection(e._ge, e._pt, 1);
		_htNewConnectionReqs.put(e._cmapComp, e);
	}

	public void hndlIgnoreMIMEType(IgnoreMIMETypeForCMapDroppedObjectEvt e)
	{
		// The type is kept for the rest of the run, and nothing in this class removes it.
		_vIgnoredMIMETypes.add(e._mimeType);
	}

	/**
	 * Ends the connection being dragged at pt (map coordinates). Onto another node it links the
	 * two, two concepts through a new linking phrase halfway between them, whose label is then
	 * opened for typing; onto the background it first makes a new concept there.
	 */
	public void finishNewConnection(CMapComponent cmc, Point pt)
	{
		GraphicalConnection gcNew = cmc.getNewConnectionInfo();
		// The pending request is removed before the null check, so the entry is cleared even when
		// no connection was being dragged.
		CMapStartNewConnectionEvt req = (CMapStartNewConnectionEvt)_htNewConnectionReqs.remove(cmc);
		if (gcNew == null)
			return;
		// The start node is read before stopNewConnection.
		GraphicalNode gnFrom = gcNew.getFirstGraphicalNodeRef();
		cmc.stopNewConnection();

		// One action id is shared by every add made for this gesture: new concept, linking phrase
		// and both connections.
		ObjectId actionId = new ObjectId();
		GraphicalEntity ge = cmc.getEntityAt(pt);
		GraphicalNode gnTo = null;
		// getEntityAt returning the map itself means the drop landed on the background, so a
		// default concept is created at pt as the target.
		if (ge instanceof GraphicalConceptMap)
			gnTo = addNode(cmc, new GraphicalConcept(new Concept(_i18N.getString("Default_New_Concept_Text"))), pt, actionId);
		else if (ge instanceof GraphicalNode && ge != gnFrom)
			gnTo = (GraphicalNode)ge;

		if (gnTo instanceof GraphicalConcept && gnFrom instanceof GraphicalConcept)
		{
			Rectangle r1 = gnFrom.getBounds(cmc.getDrawingContext());
			Rectangle r2 = gnTo.getBounds(cmc.getDrawingContext());
			// The point is the midpoint of the two centres. Example: centres (100.5,40) and
			// (301,160) give sums 401.5 and 200, cast to 401 and 200, then divided as ints to
			// (200,100).
			Point ptMid = new Point((int)(r1.getCenterX() + r2.getCenterX()) / 2, (int)(r1.getCenterY() + r2.getCenterY()) / 2);
			GraphicalNode gnLP = addNode(cmc, new GraphicalLinkingPhrase(new LinkingPhrase(_i18N.getString("Default_New_LinkingPhrase_Text"))), ptMid, actionId);
			connect(cmc, gnFrom, gnLP, actionId);
			connect(cmc, gnLP, gnTo, actionId);
			// Clearing and then selecting are both announced, so listeners see the old selection
			// go before the new phrase is selected.
			selectionChanged(cmc, cmc.unSelectAllGraphicalEntitys());
			selectionChanged(cmc, cmc.selectGraphicalEntity(gnLP));
			startTextEdit(cmc, gnLP, null);
		}
		else if (gnTo != null)
			connect(cmc, gnFrom, gnTo, actionId);

		// The reply is sent even when nothing was connected, but not on the early return when no
		// connection was being dragged.
		if (req != null)
			reply(req, new CMapStopNewConnectionEvt());
	}

	/**
	 * Makes a new concept at pt (map coordinates), with the default text when label is null.
	 */
	public GraphicalConcept addConceptAt(CMapComponent cmc, Point pt, String label)
	{
		Concept c = new Concept(label == null ? _i18N.getString("Default_New_Concept_Text") : label);
		// Each call gets a fresh action id, unlike the shared one in finishNewConnection.
		return (GraphicalConcept)addNode(cmc, new GraphicalConcept(c), pt, new ObjectId());
	}

	protected GraphicalNode addNode(CMapComponent cmc, GraphicalNode gn, Point pt, ObjectId actionId)
	{
		try
		{
			// If setting the style sheet or position fails, the error is printed and the node is
			// still requested and returned.
			gn.setStyleSheet(newStyleSheet(cmc));
			gn.setX(pt.x);
			gn.setY(pt.y);
		}
		catch (InvalidParameterXcp xcp)
		{
			xcp.printStackTrace();
		}
		// Only concepts get CMapAddConceptEvt; any other node is requested as a linking phrase.
		request(gn instanceof GraphicalConcept ? new CMapAddConceptEvt(this) : new CMapAddLinkingPhraseEvt(this), cmc, gn, actionId);
		return gn;
	}

	protected void connect(CMapComponent cmc, GraphicalNode gn1, GraphicalNode gn2, ObjectId actionId)
	{
		// The model Connection links the underlying nodes, and the graphical one is also given the
		// graphical ends.
		GraphicalConnection gc = new GraphicalConnection(new Connection(gn1.getNodeRef(), gn2.getNodeRef()));
		try
		{
			gc.setStyleSheet(newStyleSheet(cmc));
			gc.setFirstGraphicalNodeRef(gn1);
			gc.setSecondGraphicalNodeRef(gn2);
		}
		catch (InvalidParameterXcp xcp)
		{
			xcp.printStackTrace();
		}
		request(new CMapAddConnectionEvt(this), cmc, gc, actionId);
	}

	/**
	 * An empty style sheet that takes its values from the map's default one.
	 */
	protected StyleSheet newStyleSheet(CMapComponent cmc)
	{
		StyleSheet ss = new StyleSheet();
		// The sheet holds no values of its own, so every look-up falls back to the parent.
		ss.setParent(cmc.getGraphicalConceptMapRef().getDefaultNamedStyleSheet());
		return ss;
	}

	protected void request(CMapEntityEvt e, CMapComponent cmc, GraphicalEntity ge, ObjectId actionId)
	{
		// The entity and action id are filled in before posting, which sets the component.
		e._ge = ge;
		e._actionId = actionId;
		post(e, cmc);
	}

	/**
	 * Opens the label of gn for editing with all of it selected, passing on the key that started
	 * the edit, if any.
	 */
	public void startTextEdit(CMapComponent cmc, GraphicalNode gn, KeyEvent kevt)
	{
		// The edit is started first; the handler is fetched afterwards, and when there is none no
		// start event is posted.
		cmc.startTextEditNode(gn, null);
		TextEditHandler teh = cmc.getTextEditHandler();
		if (teh == null)
			return;
		// Everything is selected before the key is passed on, so the key acts on the whole label.
		teh.selectAll();
		if (kevt != null)
			teh.keyPressed(kevt);

		CMapStartTextEditNodeEvt n = new CMapStartTextEditNodeEvt();
		n._ge = gn;
		n._actionId = new ObjectId();
		post(n, cmc);
	}

	public void stopTextEdit(CMapComponent cmc)
	{
		TextEditHandler teh = cmc.getTextEditHandler();
		if (teh == null)
			return;
		// The node and its old text are read before stopTextEditNode ends the edit.
		GraphicalNode gn = teh._ge;
		String oldText = cmc.getOldText();
		GraphicalNode gnChanged = cmc.stopTextEditNode();

		CMapStopTextEditNodeEvt n = new CMapStopTextEditNodeEvt();
		n._ge = gn;
		post(n, cmc);
		// A non-null result means the label changed; the text-modified event follows the stop
		// event.
		if (gnChanged != null)
			post(textModified(gnChanged, oldText), cmc);
	}

	/**
	 * What a drop that no module took does: dropped text becomes a new concept at the drop point,
	 * unless its type is one the modules asked to be ignored.
	 */
	public void dropText(CMapComponent cmc, DropTargetDropEvent dtde)
	{
		Transferable t = dtde.getTransferable();
		try
		{
			DataFlavor[] flavors = t.getTransferDataFlavors();
			for (int i = 0; i < flavors.length; i++)
			{
				// One flavor whose MIME type is ignored cancels the whole drop, even if the text
				// flavor is also offered.
				if (_vIgnoredMIMETypes.contains(new MIMEType(flavors[i].getMimeType())))
					return;
			}
			if (t.isDataFlavorSupported(DataFlavor.stringFlavor))
				addConceptAt(cmc, cmc.ComponentToMap(dtde.getLocation()), (String)t.getTransferData(DataFlavor.stringFlavor));
		}
		catch (Exception xcp)
		{
			// A failing transfer is printed, and the drop adds nothing.
			xcp.printStackTrace();
		}
	}

	protected CMapEntityTextModifiedEvt textModified(GraphicalNode gn, String oldText)
	{
		// A GraphicalConcept gets the concept event; any other node gets the linking-phrase one.
		CMapEntityTextModifiedEvt n = (gn instanceof GraphicalConcept) ? new CMapConceptTextModifiedEvt() : new CMapLinkingPhraseTextModifiedEvt();
		n._ge = gn;
		// The new text is read from the node, so the label must already be changed when this is
		// called.
		n._text = gn.getNodeLabel();
		if (n instanceof CMapConceptTextModifiedEvt)
		{
			// The event that undoes the change, with the text before it
			CMapModifyConceptTextEvt u = new CMapModifyConceptTextEvt(this);
			// Only concept changes carry an undo event, and it restores oldText.
			u._ge = gn;
			u._text = oldText;
			((CMapConceptTextModifiedEvt)n)._undoEvents.add(u);
		}
		return n;
	}

	/**
	 * Sends n, for the map component of req, as the reply to req.
	 */
	protected void reply(CMapEvt req, CMapEvt n)
	{
		// The component, action id and name are copied from the request so the receiver can match
		// the reply to it.
		n._cmapComp = req._cmapComp;
		n._actionId = req._actionId;
		n._name = req._name;
		req.reply(n);
	}

	/**
	 * Shows a canvas popup of the type over the map component.
	 */
	public void showPopup(CMapComponent cmc, String popupType, int x, int y)
	{
		// The popup opens in the window that contains the component, at x,y.
		_core.createPopup(cmc.getContainingCoreWnd(), null, popupType, cmc, x, y);
	}

	/**
	 * Opens the resource the link points to in a window, off the Swing thread as the open waits
	 * for the window to show.
	 */
	public void openResourceLink(CMapComponent cmc, ResourceLink rl)
	{
		ResourceReference ref = rl.getResourceReferenceRef();
		// A new thread is started for each open, and the Swing thread is not blocked while it
		// waits.
		new Thread(() -> FolderFetcher.openResource(rl.getCachedResourceName(), ref.getServerId(), ref.getProjectId(),
				ref.getResourceId(), cmc.getContainingCoreWnd(), true, _core, this)).start();
	}

	public void post(CMapEvt e, CMapComponent cmc)
	{
		// The component is set before posting, so every posted map event names its map.
		e._cmapComp = cmc;
		post(e);
	}

	protected void post(ModuleEvt e)
	{
		try
		{
			// A failed post is printed and not rethrown, so callers such as the timer task and the
			// handlers go on.
			_core.postModuleEvt(e);
		}
		catch (Exception xcp)
		{
			xcp.printStackTrace();
		}
	}
}
