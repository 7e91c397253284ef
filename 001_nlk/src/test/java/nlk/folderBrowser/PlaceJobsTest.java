/*
 * Runs the program from a modules file against a local place server and drives the user's jobs
 * with a place through the Folder Browser window. The setup builds the place's store on disk,
 * starts its server, registers it by ping, then starts the program and fills
 * FolderBrowserJobsTest's static fields so the shared helpers can reach the core, module, main
 * window and private store. The ordered tests build on one another: the first leaves the Views
 * window on My Cmaps for the third, the second releases its lock, and the fourth's access list
 * stays on the place root. Helpers below read the place's store straight from disk with a fresh
 * PrivServer, or talk to its ResourceService over a socket.
 */
package nlk.folderBrowser;

import static nlk.folderBrowser.FolderBrowserJobsTest.child;
import static nlk.folderBrowser.FolderBrowserJobsTest.chooseFolder;
import static nlk.folderBrowser.FolderBrowserJobsTest.choose;
import static nlk.folderBrowser.FolderBrowserJobsTest.click;
import static nlk.folderBrowser.FolderBrowserJobsTest.copy;
import static nlk.folderBrowser.FolderBrowserJobsTest.dialog;
import static nlk.folderBrowser.FolderBrowserJobsTest.find;
import static nlk.folderBrowser.FolderBrowserJobsTest.folderInfo;
import static nlk.folderBrowser.FolderBrowserJobsTest.idle;
import static nlk.folderBrowser.FolderBrowserJobsTest.onEdt;
import static nlk.folderBrowser.FolderBrowserJobsTest.path;
import static nlk.folderBrowser.FolderBrowserJobsTest.request;
import static nlk.folderBrowser.FolderBrowserJobsTest.select;
import static nlk.folderBrowser.FolderBrowserJobsTest.tree;
import static nlk.folderBrowser.FolderBrowserJobsTest.waitFor;
import static nlk.folderBrowser.FolderBrowserJobsTest.waitForChild;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import core.Gui;
import core.base.CoreImp;
import core.util.CoreStarter;

import edu.cyverix.io.CommHelper;
import edu.cyverix.io.RequestSender;
import edu.cyverix.net.HostConnectionInfo;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;

import nlk.base.AliasResource;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.ExtImageIcon;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.cmap.CMapWnd;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.resourceLockMod.LockResourceEvt;
import nlk.event.resourceLockMod.LockResourceRepEvt;
import nlk.event.resourceLockMod.UnlockResourceEvt;
import nlk.event.resourceManager.GetFolderTOCEvt;
import nlk.event.resourceManager.GetFolderTOCRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.SetProjectAclInfoEvt;
import nlk.event.resourceManager.SetProjectAclInfoRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;
import nlk.serverManager.CmapPingClient;
import nlk.serverManager.ServerManager;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapComponentTest;
import nlk.util.FolderFetcher;
import placeserver.PlaceServer;

/**
 * The jobs a user does with a place (the stand-in resource server placeserver.PlaceServer on free
 * ports of this machine): copying between My Cmaps and the place, editing locks, the place's
 * access list and opening a map from its URL. The program starts from a modules file as it does
 * for the user; the jobs run one after the other. Helpers come from FolderBrowserJobsTest.
 */
@Timeout(120)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlaceJobsTest {

	static Path dir;
	static File placeDir;
	static PlaceServer place;
	/**
	 * The place's web port, used to check that a resource reader's URL points at the place's web
	 * server and not at its resource port.
	 */
	static int placeWebPort;
	/**
	 * Ids of the place's store, root folder, the Shared folder and the map in it, set once in
	 * start and read by every ordered test.
	 */
	static ObjectId placeId, placeRootId, sharedId, lockedMapId;

	@BeforeAll
	static void start() throws Exception {
		dir = Files.createTempDirectory("placejobs");
		// Points user.home at a fresh folder under the temp directory, so anything the program
		// reads from or writes under the home starts empty for this run.
		System.setProperty("user.home", Files.createDirectories(dir.resolve("home")).toString());
		System.setProperty("checkForMultipleAppInstances", "false");

		// the place holds a folder with a map before its server starts
		placeDir = dir.resolve("place").toFile();
		// The store is opened directly on the place's folder before the server starts, so the
		// Shared folder and its map already exist when the server serves that folder.
		PrivServer placeStore = new PrivServer(placeDir);
		placeId = placeStore.getServerId();
		placeRootId = placeStore.getRootFolderId();
		sharedId = placeStore.createFolder(placeRootId, folderInfo("Shared")).getResourceId();
		lockedMapId = saveMap(placeStore, sharedId, "Locked Map").getResourceId();
		int[] ports = freePorts();
		placeWebPort = ports[1];
		place = PlaceServer.start(ports[0], ports[1], placeDir, "Jobs Place");
		// The ping returns a Vector whose first element is the place's ServerInfo; marking it
		// preferred before adding it to the ServerManager is what puts it among the places the
		// Views window lists.
		Vector pong = (Vector) CmapPingClient.sendPing("cmapV3", new HostConnectionInfo("127.0.0.1", ports[0], ports[1]),
				5000);
		ServerInfo si = (ServerInfo) pong.elementAt(0);
		si.setPreferred(true);
		ServerManager.getInstance().addServer(si);

		Path list = dir.resolve("modules.xml");
		Files.writeString(list, String.join("\n", "nlk.basic.BasicMod", "nlk.resourceManager.ResourceManagerMod",
				"nlk.resourceViewers.ResourceViewerFactoryMod", "nlk.placeManager.PlaceManagerMod",
				"nlk.resourceViewers.ResourceWnd", "nlk.resourceViewers.GenericResWnd", "nlk.folderBrowser.FolderBrowserWnd",
				"nlk.folderBrowser.FolderBrowserMod", "nlk.cmap.CMapWnd", "nlk.cmap.CMapViewerMod", "nlk.cmap.CMapEditMod")
				+ "\n");
		// The modules file lists the modules one per line, and the program is started from it the
		// same way a user start would be.
		CoreStarter.main(new String[] { list.toString().toLowerCase() });
		// The tests use FolderBrowserJobsTest's helpers, which read these statics, so they are
		// filled here in order: core, module, then the first Views window once start-up has
		// created it, then the private store.
		FolderBrowserJobsTest.core = CoreImp.getCore();
		FolderBrowserJobsTest.mod = (FolderBrowserMod) FolderBrowserJobsTest.core.getModule(FolderBrowserMod.class.getName());
		waitFor("the Views window", () -> !FolderBrowserJobsTest.mod._folderBrowserWnds.isEmpty());
		FolderBrowserJobsTest.main = (FolderBrowserWnd) FolderBrowserJobsTest.mod._folderBrowserWnds.firstElement();
		FolderBrowserJobsTest.store = PrivServer.getPrivServer();
	}

	@AfterAll
	static void stop() {
		if (place != null)
			place.stop();
	}

	@Test
	@Order(1)
	void aFolderWithAMapIsCopiedFromMyCmapsToThePlaceAndDeletedThere() throws Exception {
		FolderBrowserMod mod = FolderBrowserJobsTest.mod;
		FolderBrowserWnd main = FolderBrowserJobsTest.main;
		PrivServer store = FolderBrowserJobsTest.store;
		// The folder and map are created in the local store behind the view's back, so
		// Edit/Refresh is needed before the Trip node can appear under My Cmaps.
		ObjectId tripId = store.createFolder(store.getRootFolderId(), folderInfo("Trip")).getResourceId();
		saveMap(store, tripId, "Plants Map");
		choose(main, "Edit/Refresh");
		copy(waitForChild(mod._rootNodeMyView, "Trip"));

		showView(FolderBrowserWnd.PLACES_VIEW);
		// refreshAll makes the ServerManager check each server again; the wait holds until the
		// place's node exists and its status reads up.
		ServerManager.getInstance().refreshAll();
		waitFor("the place up", () -> mod.getPlaceNode(placeId.toString()) != null
				&& "up".equals(mod.getPlaceNode(placeId.toString()).getServerInfo().getStatus()));
		PlaceNode placeNode = mod.getPlaceNode(placeId.toString());
		select(placeNode);
		// Expanding the place node loads its contents; waiting for Shared to appear shows the load
		// is done before Edit/Paste drops Trip onto the place.
		onEdt(() -> {
			tree(main).expandPath(path(tree(main), placeNode));
			return null;
		});
		waitForChild(placeNode, "Shared");
		choose(main, "Edit/Paste");

		// placeMapIn is non-null only when the place's Trip folder holds exactly one entry, and
		// idle checks that the paste job has finished, so the assertions below see the whole copy.
		waitFor("the copy on the place", () -> placeMapIn("Trip") != null && idle("handleEditPaste"));
		ResourceInfo copied = placeMapIn("Trip");
		assertEquals("Plants Map", copied.getResourceName());
		// Asks the resource manager for a reader of the copied map as guest/guest; the reply
		// carries either the reader or the exception.
		GetResourceReaderRepEvt rep = (GetResourceReaderRepEvt) request(new GetResourceReaderEvt(mod, placeId,
				copied.getCachedProjectId(), copied.getResourceId(), null, "guest", "guest", null),
				new GetResourceReaderRepEvt());
		assertNull(rep._exception);
		ResourceReader reader = rep._resourceReader;
		// The reader's URL must use the place's web port, showing the place gives a web URL for
		// the copy.
		assertEquals(placeWebPort, reader.getURLToResource().getPort());
		assertTrue(labels((ConceptMap) reader.readResource()).contains("Plants"));

		select(waitForChild(placeNode, "Trip"));
		choose(main, "Edit/Delete");
		click(dialog("Delete Folder"), "Yes");
		// Waits first for the place's disk to lose the folder, then for the view to drop its node,
		// since the two update separately.
		waitFor("the folder gone from the place", () -> placeRoot() != null && placeFolder("Trip") == null);
		waitFor("the folder gone from the view", () -> child(placeNode, "Trip") == null);
		// Leaves the Views window on My Cmaps, where the third test looks for its folder.
		showView(FolderBrowserWnd.MY_VIEW);
	}

	@Test
	@Order(2)
	void aPlaceMapIsLockedForOneClientAtATime() throws Exception {
		FolderBrowserMod mod = FolderBrowserJobsTest.mod;
		// Takes a WRITE_LOCK on the Shared map through the program; another client then asks the
		// place directly for a lock on the same map and must get a ResioXcp with code 47.
		LockResourceRepEvt mine = lock();
		assertNull(mine._exception);
		assertEquals(lockedMapId, mine._lockToken.getResourceId());
		assertEquals("Locked Map", mine._lockToken.getLockInfo().getResourceInfo().getResourceName());
		assertEquals(47, code(toPlace("lockResource", "other-client", "guest", "guest", lockedMapId)));

		// The unlock is posted as an event without waiting for a reply, so the next step polls
		// instead of asserting once.
		FolderBrowserJobsTest.core.postModuleEvt(new UnlockResourceEvt(mod, placeId, sharedId, lockedMapId, null));
		// Each poll has the other client try to lock; a null answer means it got the lock, and
		// that lock is kept, so the program's own lock is now the one refused with 47.
		waitFor("the other client's lock",
				() -> toPlace("lockResource", "other-client", "guest", "guest", lockedMapId) == null);
		assertEquals(47, code(lock()._exception));
		// Releases the other client's lock so the map is free again after this test.
		toPlace("unlockResource", "other-client", "guest", "guest", lockedMapId);
	}

	@Test
	@Order(3)
	void aKnowledgeModelIsPublishedToThePlaceAndPublishingAgainReplacesOnlyAChangedMap() throws Exception {
		PrivServer store = FolderBrowserJobsTest.store;
		// The folder gets the knowledge model MIME type so Tools/Publish treats it as a knowledge
		// model; its two maps and a shortcut to the first make three children, which the wait
		// below counts.
		ObjectId courseId = store.createFolder(store.getRootFolderId(), new ResourceInfo("Course", "", "", "",
				new MIMEType("x-nlk-project", "x-nlk-knowledgemodel"))).getResourceId();
		saveMap(store, courseId, "Course Map");
		ResourceInfo second = saveMap(store, courseId, "Second Map");
		choose(FolderBrowserJobsTest.main, "Edit/Refresh");
		ViewNode course = waitForChild(FolderBrowserJobsTest.mod._rootNodeMyView, "Course");
		onEdt(() -> {
			tree(FolderBrowserJobsTest.main).expandPath(path(tree(FolderBrowserJobsTest.main), course));
			return null;
		});
		select(waitForChild(course, "Course Map"));
		choose(FolderBrowserJobsTest.main, "Edit/CreateShortcut");
		waitFor("the shortcut", () -> course.getChildCount() == 3);
		select(course);

		choose(FolderBrowserJobsTest.main, "Tools/Publish...");
		JDialog publish = dialog("Publish Course");
		// press does not wait, because Add... opens the Publish To dialog, which blocks until it
		// is answered; dialog then finds that dialog.
		press(publish, "Add...");
		JDialog to = dialog("Publish To");
		chooseFolder(to, "Jobs Place");
		click(to, "OK");
		// The place becomes the publish table's only row, and its second column starts with the
		// place's name.
		waitFor("the place listed", () -> find(publish, JTable.class, 0).getRowCount() == 1);
		assertTrue(String.valueOf(find(publish, JTable.class, 0).getValueAt(0, 1)).startsWith("Jobs Place"));
		click(publish, "Publish");
		waitFor("published", () -> placeEntriesIn("Course").size() == 3 && idle("handleToolsPublish"));
		Map<String, ResourceInfo> copies = placeEntriesIn("Course");
		// Picks the shortcut among the three published entries by its x-nlk-alias major type.
		ResourceInfo shortcutInfo = copies.values().stream()
				.filter(ri -> ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias")).findFirst().get();
		// Reads the shortcut from the place's disk; its target must be the id of the place's copy
		// of Course Map, not the local map's id, and the program must be able to open it from the
		// place.
		AliasResource shortcut = (AliasResource) new PrivServer(placeDir).getResourceReader(null,
				shortcutInfo.getResourceId()).readResource();
		assertEquals(copies.get("Course Map").getResourceId(), shortcut.getTargetResourceIdRef());
		assertTrue(FolderFetcher.openResource("shortcut", placeId, shortcutInfo.getCachedProjectId(),
				shortcutInfo.getResourceId(), null, false, FolderBrowserJobsTest.core, FolderBrowserJobsTest.mod));

		// Publishing again with nothing changed asks about no file; after the second map is saved
		// again only Second Map.cmap is asked about, and the place's copy then carries the local
		// modified time.
		assertEquals(List.of(), publishAgain());
		store.saveResource(courseId, second, store.getResourceReader(null, second.getResourceId()).readResource(), false);
		assertEquals(List.of("Second Map.cmap"), publishAgain());
		assertEquals(store.getResourceInfo(second.getResourceId()).getTimeResourceModifiedRef(),
				placeEntriesIn("Course").get("Second Map").getTimeResourceModifiedRef());
	}

	/**
	 * Publishes the knowledge model again, answering Yes to each question to replace a copy.
	 * 
	 * @return the names asked about
	 */
	static List<String> publishAgain() throws Exception {
		choose(FolderBrowserJobsTest.main, "Tools/Publish...");
		click(dialog("Publish Course"), "Publish");
		// asked collects the names in order, answered keeps a dialog from being handled twice
		// while it is still closing, and seen holds the time each question dialog was first
		// noticed.
		List<String> asked = new java.util.ArrayList<>();
		List<Window> answered = new java.util.ArrayList<>();
		Map<Window, Long> seen = new java.util.HashMap<>();
		waitFor("published again", () -> {
			// A showing JDialog with a Yes to All button is taken to be a replace question; any
			// other window is passed over.
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && Gui.button(w, "Yes to All") != null && !answered.contains(w)) {
					// lets the dialog's own shown event run first (it resets the answer), as Gui.waitForWindow does
					if (System.currentTimeMillis() - seen.computeIfAbsent(w, k -> System.currentTimeMillis()) < 300)
						return false;
					answered.add(w);
					String text = String.valueOf(find((Container) w, JOptionPane.class, 0).getMessage());
					// The asked name is the text between the first two double quotes of the
					// message, for example Second Map.cmap in the third test.
					asked.add(text.substring(text.indexOf('"') + 1, text.indexOf('"', text.indexOf('"') + 1)));
					// Yes is clicked later on the event thread so the poll does not block while
					// the question's modal loop runs; returning false keeps polling for the next
					// question.
					SwingUtilities.invokeLater(Gui.button(w, "Yes")::doClick);
					return false;
				}
			// With no unanswered question showing, publishing again is done once the publish job
			// is idle.
			return idle("handleToolsPublish");
		});
		return asked;
	}

	@Test
	@Order(4)
	void aFolderOfThePlaceNeedsAnAccountOfItsListAndATypedAccountIsKept() throws Exception {
		// The list gives ann with password pw1 the admin role, and inherit is off so the root's
		// access comes from this list alone.
		ProjectAclInfo acl = new ProjectAclInfo();
		acl.addEntry("ann", "pw1", new Vector<>(List.of("admin")));
		acl.setInherit(false);
		SetProjectAclInfoRepEvt set = (SetProjectAclInfoRepEvt) request(new SetProjectAclInfoEvt(FolderBrowserJobsTest.mod,
				acl, placeId, placeRootId, "guest", "guest", null), new SetProjectAclInfoRepEvt());
		assertNull(set._exception);

		// Passing ACLXcpHelper(false) makes a refused request come back as the reply's exception,
		// here code 55, without any dialog; ann with pw1 is let in, ann with a wrong password is
		// refused the same way.
		assertEquals(55, code(toc("guest", "guest", new ACLXcpHelper(false))._exception));
		assertTrue(names(toc("ann", "pw1", new ACLXcpHelper(false))).contains("Shared"));
		assertEquals(55, code(toc("ann", "wrong", new ACLXcpHelper(false))._exception));

		// With a message in the helper the request waits for the Account and password dialog, so
		// it runs on its own thread while this thread fills in ann and pw1 and presses OK.
		FutureTask<GetFolderTOCRepEvt> asking = new FutureTask<>(
				() -> toc("guest", "guest", new ACLXcpHelper("need an account")));
		new Thread(asking, "asking").start();
		JDialog dlg = dialog("Account and password");
		onEdt(() -> {
			find(dlg, JTextField.class, 0).setText("ann");
			find(dlg, JPasswordField.class, 0).setText("pw1");
			return null;
		});
		click(dlg, "OK");
		assertTrue(names(asking.get(30, TimeUnit.SECONDS)).contains("Shared"));
		// Asking again as guest now succeeds, which shows the account typed into the dialog is
		// kept and used for later requests to the place.
		assertTrue(names(toc("guest", "guest", new ACLXcpHelper(false))).contains("Shared"));
	}

	@Test
	@Order(5)
	void aMapOpensFromItsURLAndItsServerBecomesAPlace() throws Exception {
		// A second store and server, not yet known to the program, hold the map that is opened by
		// its URL.
		File otherDir = dir.resolve("other").toFile();
		PrivServer otherStore = new PrivServer(otherDir);
		ObjectId mapId = saveMap(otherStore, otherStore.getRootFolderId(), "Far Map").getResourceId();
		int[] ports = freePorts();
		PlaceServer other = PlaceServer.start(ports[0], ports[1], otherDir, "Other Place");
		try {
			FolderFetcher ff = new FolderFetcher(FolderBrowserJobsTest.core, FolderBrowserJobsTest.mod);
			// openResource runs on its own thread, capped at 60 seconds, so this thread is not
			// blocked by what opening does.
			FutureTask<Void> opening = new FutureTask<>(() -> {
				ff.openResource("http://127.0.0.1:" + ports[1] + "/servlet/SBReadResourceServlet?rid=" + mapId);
				return null;
			});
			new Thread(opening, "opening").start();
			opening.get(60, TimeUnit.SECONDS);

			// Opening from the URL must have added the map's server to the ServerManager as a
			// preferred place.
			ServerInfo si = ServerManager.getInstance().getServerInfoById(otherStore.getServerId().toString());
			assertTrue(si != null && si.isPreferred(), String.valueOf(si));
			waitFor("the map's window", () -> mapWindow(mapId) != null);
			CMapWnd wnd = mapWindow(mapId);
			assertEquals("Far Map", wnd.getTitle());
			assertTrue(onEdt(() -> wnd.getFrame().isShowing()));
			// The window's map must hold the sample map's concepts, Plants among them.
			assertTrue(labels(wnd._cmc.getGraphicalConceptMapRef().getConceptMapRef()).contains("Plants"));
		} finally {
			// The extra server is stopped even when an assertion fails, so it does not keep its
			// ports.
			other.stop();
		}
	}

	// ---- the places ----

	static int[] freePorts() throws Exception {
		// Port 0 makes the system pick a free port on the loopback address; both sockets are
		// closed when the try ends, so the two ports are free for the server started next.
		try (ServerSocket s1 = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
				ServerSocket s2 = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			return new int[] { s1.getLocalPort(), s2.getLocalPort() };
		}
	}

	/**
	 * Stores the sample map under the name.
	 */
	static ResourceInfo saveMap(PrivServer ps, ObjectId folderId, String name) throws Exception {
		// Each saved map is the same sample map, so every map holds the Plants concept the tests
		// look for; only its name differs.
		ConceptMap cm = CMapComponentTest.defaultMap();
		// the sample's background picture is not shipped; an empty one stands in for it
		cm.getRootConceptRef().getSelectedGraphicalRepRef().getStyleSheet()
				.put("nlk.base.graphicalconcept.background.bitmap", new ExtImageIcon(null));
		ResourceInfo ri = cm.getResourceInfoRef();
		ri.setResourceName(name);
		return ps.saveResource(folderId, ri, cm, false);
	}

	/**
	 * The entries of the root of the place's store as they are on disk; null while it is being
	 * written.
	 */
	static Vector placeRoot() {
		try {
			// A new PrivServer on the place's folder reads what is on disk now rather than any
			// state kept in memory; any exception, as while the server is writing, gives null.
			PrivServer ps = new PrivServer(placeDir);
			return ps.getFolderTOC(ps.getRootFolderId());
		} catch (Exception xcp) {
			return null;
		}
	}

	/**
	 * The folder of that name in the root of the place's store, or null.
	 */
	static ResourceInfo placeFolder(String name) {
		Vector root = placeRoot();
		// A null root is treated as empty, so the answer is null until the folder can be read.
		for (Object o : root == null ? new Vector() : root)
			if (name.equals(((ResourceInfo) o).getResourceName()) && PrivServer.isFolder((ResourceInfo) o))
				return (ResourceInfo) o;
		return null;
	}

	/**
	 * The entries of the place's folder of that name by their names; none while it is missing.
	 */
	static Map<String, ResourceInfo> placeEntriesIn(String folderName) {
		Map<String, ResourceInfo> entries = new java.util.HashMap<>();
		try {
			ResourceInfo folder = placeFolder(folderName);
			// When names repeat, the later entry replaces the earlier one in the map; a missing
			// folder or a read error leaves the map empty.
			for (Object o : folder == null ? new Vector() : new PrivServer(placeDir).getFolderTOC(folder.getResourceId()))
				entries.put(((ResourceInfo) o).getResourceName(), (ResourceInfo) o);
		} catch (Exception xcp) {
		}
		return entries;
	}

	/**
	 * The one map in the folder of that name of the place, or null.
	 */
	static ResourceInfo placeMapIn(String folderName) {
		try {
			ResourceInfo folder = placeFolder(folderName);
			// Returns null unless the folder holds exactly one entry, so a copy still being
			// written is not taken as done.
			Vector toc = folder == null ? null : new PrivServer(placeDir).getFolderTOC(folder.getResourceId());
			return toc == null || toc.size() != 1 ? null : (ResourceInfo) toc.firstElement();
		} catch (Exception xcp) {
			return null;
		}
	}

	/**
	 * Sends a request straight to the place's resource service, as another program would.
	 * 
	 * @return the answer, or the ResioXcp answered
	 */
	static Object toPlace(Object... request) {
		try {
			// Finds the place's connection info through the ServerManager by the place's id, so
			// start must have added it; the request array is sent as one object and the connection
			// is closed in finally.
			CommHelper helper = RequestSender.talkToService(
					ServerManager.getInstance().getServerInfoById(placeId.toString()).toHostConnectionInfo(),
					"ResourceService", 5000);
			try {
				helper.sendObject(request);
				return helper.receiveObject();
			} finally {
				helper.closeConnection();
			}
		} catch (Exception xcp) {
			// Any failure to reach the place fails the test outright instead of coming back as an
			// answer.
			throw new AssertionError(xcp);
		}
	}

	static int code(Object answer) {
		// The answer must be a ResioXcp; anything else, including a granted lock's reply, fails
		// with the answer in the message.
		assertTrue(answer instanceof ResioXcp, "refused: " + answer);
		return ((ResioXcp) answer).getCode();
	}

	static LockResourceRepEvt lock() throws Exception {
		return (LockResourceRepEvt) request(
				new LockResourceEvt(FolderBrowserJobsTest.mod, placeId, sharedId, lockedMapId, "WRITE_LOCK", null),
				new LockResourceRepEvt());
	}

	static GetFolderTOCRepEvt toc(String account, String password, ACLXcpHelper helper) throws Exception {
		GetFolderTOCEvt evt = new GetFolderTOCEvt(FolderBrowserJobsTest.mod, placeId, placeRootId, account, password, null);
		// The helper is passed under acl.xcp.helper in the event's transient data, which decides
		// how a refusal is handled.
		evt.putTrans("acl.xcp.helper", helper);
		return (GetFolderTOCRepEvt) request(evt, new GetFolderTOCRepEvt());
	}

	static List<String> names(GetFolderTOCRepEvt rep) {
		assertNull(rep._exception);
		// Fails first if the reply holds an exception, then lists the entry names of the folder's
		// table of contents.
		return ((List<Object>) rep._folderTOC).stream().map(o -> ((ResourceInfo) o).getResourceName()).toList();
	}

	// ---- what the user sees ----

	/**
	 * Presses the button without waiting for what it opens, e.g. a dialog that waits for the user.
	 */
	static void press(Container c, String text) {
		// The click is queued on the event thread and this method returns at once.
		SwingUtilities.invokeLater(Gui.button(c, text)::doClick);
	}

	static void showView(int view) throws Exception {
		onEdt(() -> {
			FolderBrowserJobsTest.main.changeView(view);
			return null;
		});
		// The wait holds until the window shows an FBTree, so the caller sees the new view's tree.
		waitFor("the view", () -> FolderBrowserJobsTest.main.getComponentShowing() instanceof FBTree);
	}

	static CMapWnd mapWindow(ObjectId mapId) {
		try {
			// Returns the first CMapWnd whose map has this resource id; windows with no map yet
			// are passed over.
			for (Enumeration e = FolderBrowserJobsTest.core.getAllWndInstances("CMapWnd"); e.hasMoreElements();) {
				CMapWnd wnd = (CMapWnd) e.nextElement();
				if (wnd._cmc != null && mapId.equals(
						wnd._cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getResourceId()))
					return wnd;
			}
		} catch (Exception xcp) {
			// no window type yet
		}
		return null;
	}

	static List<String> labels(ConceptMap cm) {
		// Lists the label of each concept in the map, in the order getConceptRefs gives them.
		return Collections.list(cm.getConceptRefs()).stream().map(c -> ((Concept) c).getLabel()).toList();
	}
}
