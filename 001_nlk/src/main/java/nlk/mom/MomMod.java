/*
 * Builds a concept map that lists the maps of a My Cmaps folder and saves it into that folder.
 * createMom takes the cmap resources from the folder's table of contents, leaves out earlier maps
 * of maps, and sorts them by name. It lays them out on a near-square grid, one concept per map,
 * each with a link to its map. It saves the result by an awaited SaveResourceEvt and then records
 * a reference to it in the folder's info. initialize must run first, because it sets the Core and
 * the instance that getMomMod returns.
 */
package nlk.mom;

import core.base.Core;
import core.base.Module;
import core.util.EventSynchronizer;

import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalResourceLink;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.base.StyleSheet;
import nlk.cmap.CMapWnd;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.refactor.RefactorMod;
import nlk.resio.PrivServer;
import nlk.util.CMapComponent;
import nlk.util.FolderFetcher;

/** Makes the map of maps of a folder: one concept, linked to its map, for each map in the folder. */
public class MomMod implements Module {

	/**
	 * Until this runs, getMomMod returns null.
	 */
	public void initialize(Core core) throws Exception {
		_core = core;
		_this = this;
	}

	public String getName() { return "MomMod"; }
	public String getVersion() { return "1.0"; }
	public String getDescription() { return "Makes the map of the maps of a folder"; }
	/**
	 * The remaining Module hooks do nothing, so the module registers no events, menus or handlers.
	 */
	public void registerDSTypes() throws Exception {}
	public void registerPopupTypes() throws Exception {}
	public void addMenus() throws Exception {}
	public void addEvtHandlers() throws Exception {}
	public void addDSInstances() throws Exception {}
	public void getFromCore() throws Exception {}
	public void initCompleted() {}
	public boolean okToTerminate() { return true; }
	public void preliminaryCleanup() throws Exception {}
	public void finalCleanup() {}
	public String getAuthorAddress() { return "author@mail.example"; }

	public static MomMod getMomMod() {
		return _this;
	}

	/** Builds and saves the map of maps of a folder of My Cmaps; wnd holds its unshown component. */
	public void createMom(ObjectId folderId, CMapWnd wnd) {
		try {
			PrivServer ps = PrivServer.getPrivServer();
			ObjectId serverId = ps.getServerId();
			ResourceInfo folderRI = ps.getResourceInfo(folderId);

			Vector vMaps = new Vector();
			for (Object o : ps.getFolderTOC(folderId)) {
				ResourceInfo ri = (ResourceInfo) o;
				// Only the major type is compared, so any x-cmap subtype counts. Resources that
				// carry MOM_FOLDER_REF_KEY were made here and are skipped, so they never list
				// themselves or each other.
				if (ri.getResourceMIMETypeRef().getMajorType().equals(CMAP_MIME_TYPE.getMajorType())
						&& ri.get(MOM_FOLDER_REF_KEY) == null)
					vMaps.add(ri);
			}
			// Name order, ignoring case, fixes each map's place in the grid, row by row.
			vMaps.sort((a, b) -> ((ResourceInfo) a).getResourceName().compareToIgnoreCase(((ResourceInfo) b).getResourceName()));

			CMapComponent cmc = RefactorMod.getRefactorMod().newMap(MOM_NAME, serverId, folderId, CMAP_MIME_TYPE, false);
			cmc.setContainingCoreWnd(wnd);
			GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
			ConceptMap cm = gcm.getConceptMapRef();
			ResourceInfo momRI = cm.getResourceInfoRef();
			momRI.setResourceDescription("Map of the maps in " + folderRI.getResourceName());
			momRI.put(MOM_FOLDER_REF_KEY, new ResourceReference(serverId, folderRI.getCachedProjectId(), folderId));
			// the map of maps made before keeps its id
			ObjectId oldId = ps.findResourceIdByNameAndMIMEType(folderId, MOM_NAME, CMAP_MIME_TYPE);
			// With no earlier map of that name, the new map keeps the id that newMap gave it.
			if (oldId != null) {
				momRI.setNewResourceId(oldId);
				cm.setIdToNewId(oldId);
			}

			// the folder names from the folder up to the root, as a link caches them
			Vector vPath = new Vector();
			for (Object o : ps.getPathToResource(folderId))
				vPath.add(((ResourceInfo) o).getResourceName());

			// The column count is ceil(sqrt(n)) and at least 1, which keeps an empty folder from
			// dividing by zero below. For example, 10 maps give 4 columns.
			int iColumns = Math.max(1, (int) Math.ceil(Math.sqrt(vMaps.size())));
			for (int i = 0; i < vMaps.size(); i++) {
				ResourceInfo ri = (ResourceInfo) vMaps.elementAt(i);
				GraphicalConcept gc = new GraphicalConcept(new Concept(ri.getResourceName()));
				StyleSheet ss = new StyleSheet();
				ss.setParent(gcm.getDefaultNamedStyleSheet());
				gc.setStyleSheet(ss);
				// Map i goes to column i % columns and row i / columns. With 4 columns, map 5
				// lands at x = 120 + 220 = 340 and y = 60 + 100 = 160.
				gc.setX(LEFT + (i % iColumns) * STEP_X);
				gc.setY(TOP + (i / iColumns) * STEP_Y);
				cmc.addGraphicalEntity(gc, null, false);

				ResourceLink rl = new ResourceLink(new ResourceReference(serverId, folderId, ri.getResourceId()),
						ri.getResourceName(), ri.getResourceDescription(), ri.getResourceName(),
						ri.getResourceMIMETypeRef(), new Vector(vPath));
				GraphicalResourceLink grl = new GraphicalResourceLink(rl, ri.getResourceMIMETypeRef());
				rl.addGraphicalRepRef(gcm, grl);
				// The concept was added with null, while the link is added with gc, its concept.
				cmc.addGraphicalEntity(grl, gc, false);
			}
			// This is ceiling division. For 10 maps in 4 columns: rows = 13 / 4 = 3, width =
			// max(500, 120 + 880) = 1000, height = max(500, 60 + 300) = 500.
			int iRows = (vMaps.size() + iColumns - 1) / iColumns;
			gcm.setCanvasWidth(Math.max(500, LEFT + iColumns * STEP_X));
			gcm.setCanvasHeight(Math.max(500, TOP + iRows * STEP_Y));

			SaveResourceEvt sre = new SaveResourceEvt(this, serverId, folderId, momRI, "guest", "guest", cm, null, true);
			// Posts the save and waits for one SaveResourceRepEvt reply.
			EventSynchronizer es = new EventSynchronizer(_core, this, sre, new SaveResourceRepEvt(), -1, 1);
			es.go(0, 17);
			SaveResourceRepEvt rep = (SaveResourceRepEvt) es.getReplyEvent();
			// A missing reply or a reported exception goes to the catch, which leaves the folder's
			// info unchanged.
			if (rep == null)
				throw new NullPointerException("no reply to saving the map of maps of " + folderId);
			if (rep._exception != null)
				throw rep._exception;

			// The reference uses the id that the save reported, and FolderFetcher then writes the
			// folder's info back.
			folderRI.put(MAP_OF_MAPS_REF_KEY, new ResourceReference(serverId, folderId, rep._resourceInfo.getResourceId()));
			new FolderFetcher(_core, this).setResourceInfo(folderRI);
		} catch (Exception xcp) {
			// Failures are only printed, so callers get no sign that the map was not made.
			System.out.println("MomMod: could not make the map of maps of folder " + folderId);
			xcp.printStackTrace();
		}
	}

	/** The properties that tie a map of maps and its folder together. */
	private static final String MOM_FOLDER_REF_KEY = "momFolderRef";
	/**
	 * Stored in the folder's info, this points to its map of maps.
	 */
	private static final String MAP_OF_MAPS_REF_KEY = "mapOfMapsRef";

	private static final String MOM_NAME = "Map of Maps";
	private static final MIMEType CMAP_MIME_TYPE = new MIMEType("x-cmap", "x-storable");

	/** The grid of the concepts (centres, map coordinates). */
	private static final int LEFT = 120;
	/**
	 * Grid origin and spacing: the first concept sits at (120, 60), with columns 220 apart and
	 * rows 100 apart.
	 */
	private static final int TOP = 60;
	private static final int STEP_X = 220;
	private static final int STEP_Y = 100;

	private Core _core;
	private static MomMod _this;
}
