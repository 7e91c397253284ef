/*
 * Starts the program once under a temporary home with only the basic, resource manager and viewer
 * factory modules. It then exercises the local store two ways: through FolderFetcher calls, and
 * through request events posted with an EventSynchronizer that waits for the module's reply. All
 * tests share one store and root folder, so each test makes a folder under its own name to keep
 * its listings apart. Failures are checked by the code of the ResioXcp carried in a reply or
 * thrown by FolderFetcher.
 */
package nlk.resourceManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import core.base.Core;
import core.base.CoreImp;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.CoreStarter;
import core.util.EventSynchronizer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.event.resourceLockMod.LockResourceEvt;
import nlk.event.resourceLockMod.LockResourceRepEvt;
import nlk.event.resourceManager.CopyResourceEvt;
import nlk.event.resourceManager.CopyResourceRepEvt;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.GetThumbnailsEvt;
import nlk.event.resourceManager.GetThumbnailsRepEvt;
import nlk.event.resourceManager.MoveResourceEvt;
import nlk.event.resourceManager.MoveResourceRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.Thumbnail;

/**
 * The local store as the program's modules use it: the resource manager answers the requests
 * that FolderFetcher and the folder browser post.
 */
@Timeout(120)
class ResourceManagerModTest {

	@TempDir
	static Path home;

	static Core core;
	static Module module;
	static FolderFetcher ff;
	static ObjectId sid;
	static ObjectId rootId;

	@BeforeAll
	static void start() throws Exception {
		System.setProperty("user.home", home.toString());
		System.setProperty("checkForMultipleAppInstances", "false");
		Path list = home.resolve("modules.xml");
		Files.writeString(list, "nlk.basic.BasicMod\nnlk.resourceManager.ResourceManagerMod\n"
				+ "nlk.resourceViewers.ResourceViewerFactoryMod\n");
		CoreStarter.main(new String[] { list.toString().toLowerCase() });
		core = CoreImp.getCore();
		// The resource manager module is both the source of posted requests and the module the
		// FolderFetcher is built with.
		module = core.getModule(ResourceManagerMod.class.getName());
		ff = new FolderFetcher(core, module);
		// The local root's info supplies the server id and root folder id that every request
		// names.
		ResourceInfo root = ff.getLocalInfo();
		sid = root.getCachedServerId();
		rootId = root.getResourceId();
	}

	@Test
	void aNewFolderIsListedInItsParentAndItsNameIsTaken() throws Exception {
		ResourceInfo folder = createFolder(rootId, "Projects");
		assertTrue(names(rootId).contains("Projects"));

		// A second folder of the same name is refused with code 26, and the information carries
		// the existing folder's id.
		CreateFolderRepEvt again = createFolderRep(rootId, "Projects");
		assertEquals(26, again._exception.getCode());
		assertEquals(folder.getResourceId().toString(), again._exception.getInformation());
	}

	@Test
	void aSavedMapIsListedAndReadsBackWithItsLabels() throws Exception {
		ObjectId folderId = createFolder(rootId, "Saved").getResourceId();
		// The saved map's info carries the local server id and its folder's id, and reading it
		// back must give the same labels.
		ResourceInfo ri = saveMap(folderId, "Plants", false, "Leaves", "Roots")._resourceInfo;
		assertEquals(sid, ri.getCachedServerId());
		assertEquals(folderId, ri.getCachedProjectId());
		assertEquals(List.of("Plants"), names(folderId));
		assertEquals(Set.of("Leaves", "Roots"), labels(folderId, ri.getResourceId()));
	}

	@Test
	void aSecondMapOfTheSameNameIsRefusedUnlessItOverwrites() throws Exception {
		ObjectId folderId = createFolder(rootId, "Twice").getResourceId();
		ObjectId first = saveMap(folderId, "Plants", false, "Leaves")._resourceInfo.getResourceId();

		// Without overwrite the same name is refused with code 37 and the existing map's id as
		// information.
		SaveResourceRepEvt refused = saveMap(folderId, "Plants", false, "Stems");
		assertEquals(37, refused._exception.getCode());
		assertEquals(first.toString(), refused._exception.getInformation());

		// the map replaced keeps its id, so what refers to it (e.g. a browser node) stays right
		ObjectId second = saveMap(folderId, "Plants", true, "Stems")._resourceInfo.getResourceId();
		assertEquals(first, second);
		assertEquals(List.of("Plants"), names(folderId));
		assertEquals(Set.of("Stems"), labels(folderId, second));
	}

	@Test
	void renamingChangesTheListedName() throws Exception {
		ObjectId folderId = createFolder(rootId, "Renamed").getResourceId();
		ResourceInfo ri = saveMap(folderId, "Draft", false, "Leaves")._resourceInfo;
		// The rename is made on the returned info and stored with setResourceInfo; both the
		// listing and a direct lookup must show it.
		ri.setResourceName("Final");
		ff.setResourceInfo(ri);
		assertEquals(List.of("Final"), names(folderId));
		assertEquals("Final", ff.getResourceInfo(sid, folderId, ri.getResourceId(), "guest", "guest", null).getResourceName());
	}

	@Test
	void aCopyIsANewMapWithTheSameLabels() throws Exception {
		ObjectId folderId = createFolder(rootId, "Copied").getResourceId();
		ResourceInfo ri = saveMap(folderId, "Plants", false, "Leaves", "Roots")._resourceInfo;
		// The copy's info is a clone with a new id and name. The copy goes into the same folder,
		// and the reply's id must differ from the source's.
		ResourceInfo copyInfo = (ResourceInfo) ri.clone();
		copyInfo.setNewResourceId(new ObjectId());
		copyInfo.setResourceName("Plants copy");

		CopyResourceRepEvt rep = (CopyResourceRepEvt) request(new CopyResourceEvt(module, sid, folderId, ri.getResourceId(),
				"guest", "guest", sid, folderId, copyInfo, "guest", "guest", null), new CopyResourceRepEvt());
		assertEquals(null, rep._exception);
		assertNotEquals(ri.getResourceId(), rep._resourceId);
		assertEquals(Set.of("Plants", "Plants copy"), new HashSet<>(names(folderId)));
		assertEquals(Set.of("Leaves", "Roots"), labels(folderId, rep._resourceId));
	}

	@Test
	void aMovedMapLeavesItsFolderForTheOther() throws Exception {
		ObjectId from = createFolder(rootId, "From").getResourceId();
		ObjectId to = createFolder(rootId, "To").getResourceId();
		ResourceInfo ri = saveMap(from, "Plants", false, "Leaves")._resourceInfo;

		// The reply's info must name the target folder, the source folder must end up empty and
		// the map's id must still read in the target.
		MoveResourceRepEvt rep = (MoveResourceRepEvt) request(new MoveResourceEvt(module, sid, from, ri.getResourceId(),
				"guest", "guest", to, "guest", "guest", null), new MoveResourceRepEvt());
		assertEquals(to, rep._resourceInfo.getCachedProjectId());
		assertEquals(List.of(), names(from));
		assertEquals(List.of("Plants"), names(to));
		assertEquals(Set.of("Leaves"), labels(to, ri.getResourceId()));
	}

	@Test
	void deletingAFolderRemovesItWithWhatItHolds() throws Exception {
		ObjectId folderId = createFolder(rootId, "Deleted").getResourceId();
		ObjectId mapId = saveMap(folderId, "Plants", false, "Leaves")._resourceInfo.getResourceId();
		// Removing the folder must also take its map: fetching the map afterwards fails with code
		// 39.
		ff.removeResource(sid, rootId, folderId, "guest", "guest", null);
		assertFalse(names(rootId).contains("Deleted"));
		assertEquals(39, assertThrows(ResioXcp.class, () -> ff.getResourceInfo(sid, folderId, mapId, "guest", "guest", null)).getCode());
	}

	@Test
	void theStoreIsReadAgainFromDisk() throws Exception {
		ObjectId folderId = createFolder(rootId, "Kept").getResourceId();
		ObjectId mapId = saveMap(folderId, "Plants", false, "Leaves")._resourceInfo.getResourceId();

		// A second PrivServer over the store directory reads what the first wrote: same server and
		// root ids, the folder found by name and MIME type, and the map's labels.
		PrivServer reopened = new PrivServer(new File(CMapSettings.getCMapSettings().getWorkingDirectory(), "store"));
		assertEquals(sid, reopened.getServerId());
		assertEquals(rootId, reopened.getRootFolderId());
		assertEquals(folderId, reopened.findResourceIdByNameAndMIMEType(rootId, "Kept", new MIMEType("x-nlk-project", "x-binary")));
		ConceptMap cm = (ConceptMap) reopened.getResourceReader(folderId, mapId).readResource();
		assertEquals(Set.of("Leaves"), labels(cm));
	}

	@Test
	void aPathRunsFromTheResourceUpToTheRoot() throws Exception {
		ObjectId outer = createFolder(rootId, "Outer").getResourceId();
		ObjectId inner = createFolder(outer, "Inner").getResourceId();
		ObjectId mapId = saveMap(inner, "Plants", false, "Leaves")._resourceInfo.getResourceId();

		// The parent list starts at the resource itself and climbs through its folders without the
		// root. The folder path lists only folders and ends with the root, My Cmaps.
		Vector path = ff.getParentResourceInfos(sid, inner, mapId);
		List<String> riNames = new ArrayList<>();
		for (Object o : path)
			riNames.add(((ResourceInfo) o).getResourceName());
		assertEquals(List.of("Plants", "Inner", "Outer"), riNames);
		assertEquals(List.of("Inner", "Outer", "My Cmaps"), ff.getFolderPath(sid, inner, mapId, false));
	}

	@Test
	void requestsWithABadIdOrForAnotherServerAnswerWithResioXcp() {
		// An unknown resource gives 39, an unknown folder 6, and a foreign server id 25.
		assertEquals(39, assertThrows(ResioXcp.class,
				() -> ff.getResourceInfo(sid, rootId, new ObjectId("no-such-id"), "guest", "guest", null)).getCode());
		assertEquals(6, assertThrows(ResioXcp.class,
				() -> ff.getFolderTOC(sid, new ObjectId("no-such-folder"), "guest", "guest", null)).getCode());
		assertEquals(25, assertThrows(ResioXcp.class,
				() -> ff.getFolderTOC(new ObjectId("S:elsewhere"), rootId, "guest", "guest", null)).getCode());
	}

	@Test
	void aLocalMapCanAlwaysBeLockedForEditing() throws Exception {
		ObjectId mapId = saveMap(createFolder(rootId, "Locked").getResourceId(), "Plants", false, "Leaves")._resourceInfo
				.getResourceId();
		// A write lock is asked for with no folder id; the token must name the map and not be
		// restricted.
		LockResourceRepEvt rep = (LockResourceRepEvt) request(new LockResourceEvt(module, sid, null, mapId, "WRITE_LOCK", null),
				new LockResourceRepEvt());
		assertEquals(mapId, rep._lockToken.getResourceId());
		assertFalse(rep._lockToken.isRestricted());
	}

	@Test
	void aMapsThumbnailIsTheMapDrawnSmall() throws Exception {
		ObjectId mapId = saveMap(createFolder(rootId, "Thumbs").getResourceId(), "Plants", false, "Leaves")._resourceInfo
				.getResourceId();
		// One map's thumbnail must decode with ImageIO into an image no larger than 80 by 80.
		GetThumbnailsRepEvt rep = (GetThumbnailsRepEvt) request(new GetThumbnailsEvt(module, sid, null,
				new Vector<>(List.of(mapId)), "guest", "guest", null), new GetThumbnailsRepEvt());
		Thumbnail thumb = (Thumbnail) rep._thumbnails.elementAt(0);
		assertEquals(mapId, thumb.getResourceId());
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(thumb.getBytes()));
		assertNotNull(image);
		assertTrue(image.getWidth() <= 80 && image.getHeight() <= 80);
	}

	static ModuleEvt request(ModuleEvt evt, ModuleEvt reply) throws Exception {
		// Posts evt and blocks until one reply of the kind given by reply arrives, then returns
		// it, so callers read its fields at once.
		EventSynchronizer sync = new EventSynchronizer(core, module);
		sync.addEventToPost(evt);
		sync.addExpectedReplyEvent(reply);
		sync.setNrExpectedReplies(1);
		sync.setTimeout(30);
		sync.go(0, 17);
		return sync.getReplyEvent();
	}

	/**
	 * Returns the reply even when it carries an exception, so tests can check the refusal.
	 */
	static CreateFolderRepEvt createFolderRep(ObjectId parentId, String name) throws Exception {
		return (CreateFolderRepEvt) request(new CreateFolderEvt(module, sid, parentId, name, "", "me", "me",
				new ProjectAclInfo(), "guest", "guest", null), new CreateFolderRepEvt());
	}

	static ResourceInfo createFolder(ObjectId parentId, String name) throws Exception {
		CreateFolderRepEvt rep = createFolderRep(parentId, name);
		// Throwing the carried exception makes a failed setup step fail the test at once.
		if (rep._exception != null)
			throw rep._exception;
		return rep._resourceInfo;
	}

	static SaveResourceRepEvt saveMap(ObjectId folderId, String name, boolean overwrite, String... labels) throws Exception {
		ConceptMap cm = new ConceptMap();
		new GraphicalConceptMap(cm);
		// Each label becomes one concept of the map.
		for (String label : labels)
			cm.addConceptRef(new Concept(label));
		ResourceInfo ri = new ResourceInfo(cm, name, "", "me", "me", new MIMEType("x-cmap", "x-storable"));
		cm.setResourceInfoRef(ri);
		return (SaveResourceRepEvt) request(new SaveResourceEvt(module, sid, folderId, ri, "guest", "guest", cm, null,
				overwrite), new SaveResourceRepEvt());
	}

	static List<String> names(ObjectId folderId) throws Exception {
		List<String> names = new ArrayList<>();
		// Names come in the order the folder listing returns them.
		for (Object o : ff.getFolderTOC(sid, folderId, "guest", "guest", null))
			names.add(((ResourceInfo) o).getResourceName());
		return names;
	}

	static Set<String> labels(ObjectId folderId, ObjectId mapId) throws Exception {
		return labels((ConceptMap) ff.getResourceReader(sid, folderId, mapId).readResource());
	}

	static Set<String> labels(ConceptMap cm) {
		Set<String> labels = new HashSet<>();
		// Only concept labels are gathered; linking phrases are left out.
		for (Enumeration e = cm.getConceptRefs(); e.hasMoreElements();)
			labels.add(((Concept) e.nextElement()).getLabel());
		return labels;
	}
}
