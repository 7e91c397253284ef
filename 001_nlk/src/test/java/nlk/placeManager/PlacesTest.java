/*
 * Starts the program from modules.xml, starts a local place server on two free loopback ports, and
 * adds the place to the ServerManager the way a user would. The ordered tests then follow the
 * place through the Places view: its up and down status as the server stops and restarts, removal
 * from and return to My Places as kept in the settings, the reply to a ping, and lookup by server
 * id. The static fields are shared by all tests, and onEdt and waitFor do every read of Swing
 * state on the event thread and poll for changes made in the background.
 */
package nlk.placeManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import core.base.Core;
import core.base.CoreImp;
import core.util.CoreStarter;

import edu.cyverix.net.HostConnectionInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import nlk.base.ServerId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.folderBrowser.FolderBrowserMod;
import nlk.folderBrowser.FolderBrowserWnd;
import nlk.folderBrowser.PlaceNode;
import nlk.resio.PrivServer;
import nlk.serverManager.CmapPingClient;
import nlk.serverManager.ServerManager;
import placeserver.PlaceServer;

/**
 * The Places of the Views window, with the stand-in resource server (placeserver.PlaceServer) on
 * free ports of this machine, added as the user adds a place; the program starts from modules.xml.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlacesTest {

	static final String PLACE = "Places Test";

	static Core core;
	static FolderBrowserMod mod;
	static PlaceServer server;
	static int port, webPort;
	static File storeDir;
	/**
	 * storeId is the id of the store the server serves; key is the ServerInfo's key, used to look
	 * the server up again in the saved settings.
	 */
	static String storeId, key;

	@BeforeAll
	static void start() throws Exception {
		Path dir = Files.createTempDirectory("places");
		Path home = Files.createDirectories(dir.resolve("home"));
		System.setProperty("user.home", home.toString());
		System.setProperty("checkForMultipleAppInstances", "false");
		storeDir = dir.resolve("store").toFile();
		storeId = new PrivServer(storeDir).getServerId().toString();
		// Both sockets ask for a free loopback port and are closed at the end of the try, so the
		// server can bind those ports.
		try (ServerSocket s1 = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
				ServerSocket s2 = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			port = s1.getLocalPort();
			webPort = s2.getLocalPort();
		}
		server = PlaceServer.start(port, webPort, storeDir, PLACE);
		CoreStarter.main(new String[] { "modules.xml" });
		core = CoreImp.getCore();
		mod = (FolderBrowserMod) core.getModule(FolderBrowserMod.class.getName());
		waitFor("the Views window", () -> mod.getFolderBrowserWnd() != null);
		onEdt(() -> {
			mod.getFolderBrowserWnd().changeView(FolderBrowserWnd.PLACES_VIEW);
			return null;
		});

		// The ServerInfo is built by hand with the web port as an attribute and a freshly made
		// ServerId, not the store's id; marking it preferred puts it in My Places.
		Hashtable attrs = new Hashtable();
		attrs.put(ServerInfo.WEBSERVER_PORT_NUMBER, String.valueOf(webPort));
		ServerInfo si = new ServerInfo(PLACE, PLACE, "127.0.0.1", "127.0.0.1", port, new ServerId().toString(),
				new Vector(), "cmapV3", attrs);
		si.setPreferred(true);
		key = si.getKey();
		ServerManager.getInstance().addServer(si);
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	@Test
	@Order(1)
	void thePlaceShowsUpInMyAndAllPlacesThenDownWhileItsServerIsStopped() throws Exception {
		ServerManager.getInstance().refreshAll();
		waitForStatus("up");
		// The Places view holds two models: the first is the My Places model, the second All
		// Places, and the place must be shown in both.
		Vector models = onEdt(() -> mod.getFolderBrowserWnd().getViewModels(FolderBrowserWnd.PLACES_VIEW));
		assertTrue(models.elementAt(0) instanceof FolderBrowserMod.MyPlacesTreeModel);
		assertTrue(shows((TreeModel) models.elementAt(0)), "in My Places");
		assertTrue(shows((TreeModel) models.elementAt(1)), "in All Places");

		server.stop();
		ServerManager.getInstance().refreshAll();
		waitForStatus("down");

		// The server is started again on the same ports and folder, so the later tests find it up.
		server = PlaceServer.start(port, webPort, storeDir, PLACE);
		ServerManager.getInstance().refreshAll();
		waitForStatus("up");
	}

	@Test
	@Order(2)
	void deletingFromAndAddingToMyPlacesIsKeptInTheSettings() throws Exception {
		TreeModel myPlaces = onEdt(
				() -> (TreeModel) mod.getFolderBrowserWnd().getViewModels(FolderBrowserWnd.PLACES_VIEW).elementAt(0));
		waitFor("the place", () -> placeNode() != null);
		// Turning preferred off must remove the node from My Places, and a new ServerManager,
		// reading the saved settings, must see it as not preferred.
		PlaceManagerMod.getPlaceManager().setPreferred(storeId, false);
		waitFor("gone from My Places", () -> !shows(myPlaces));
		assertFalse(new ServerManager().getServerInfoByKey("cmapV3", key).isPreferred());

		PlaceManagerMod.getPlaceManager().setPreferred(storeId, true);
		// Hiding is set while preferred is back on, and the place still shows in My Places; both
		// flags are read back from the settings.
		PlaceManagerMod.getPlaceManager().setHideInMyPlaces(storeId, true);
		waitFor("back in My Places", () -> shows(myPlaces));
		ServerInfo loaded = new ServerManager().getServerInfoByKey("cmapV3", key);
		assertTrue(loaded.isPreferred());
		assertTrue(loaded.getHideInMyPlaces());
	}

	@Test
	@Order(3)
	void aPingIsAnsweredWithTheServersInfo() {
		// The reply is a Vector whose first element is the server's own ServerInfo, carrying the
		// store's id and the ports the server was started with.
		Object reply = CmapPingClient.sendPing("cmapV3", new HostConnectionInfo("127.0.0.1", port, webPort), 5000);
		ServerInfo si = (ServerInfo) ((Vector) reply).elementAt(0);
		assertEquals(storeId, si.getServerId());
		assertEquals(PLACE, si.getServerName());
		assertEquals(port, si.getPortNumber());
		assertEquals(webPort, si.getWebserverPortNumber());
	}

	@Test
	@Order(4)
	void aLookupByIdPassesOverAServerWithoutAnId() {
		// A ServerInfo with a null id is added first; looking up the store's id must still find
		// the place, and an unknown id must give null.
		ServerInfo noId = new ServerInfo("No Id", "No Id", "127.0.0.1", "127.0.0.1", 1, null, new Vector(), "cmapV3",
				new Hashtable());
		ServerManager.getInstance().addServer(noId);
		assertEquals(PLACE, ServerManager.getInstance().getServerInfoById(storeId).getServerName());
		assertNull(ServerManager.getInstance().getServerInfoById(new ServerId().toString()));
	}

	// ---- what the user sees ----

	static PlaceNode placeNode() {
		return mod.getPlaceNode(storeId);
	}

	static boolean shows(TreeModel model) {
		try {
			// Asks on the event thread whether the root lists the place node; any failure,
			// including a missing node, counts as not shown.
			return onEdt(() -> model.getIndexOfChild(model.getRoot(), placeNode()) >= 0);
		} catch (Exception xcp) {
			return false;
		}
	}

	static void waitForStatus(String status) throws Exception {
		waitFor(PLACE + " " + status, () -> {
			PlaceNode pn = placeNode();
			// Waits for the node to exist, carry the place's name as its label and report the
			// wanted status.
			return pn != null && PLACE.equals(pn.getLabel()) && status.equals(pn.getServerInfo().getStatus());
		});
	}

	// ---- waiting ----

	static <T> T onEdt(Callable<T> c) throws Exception {
		FutureTask<T> task = new FutureTask<>(c);
		// invokeAndWait blocks until the task has run on the event thread; get then returns its
		// value or throws the task's exception wrapped in an ExecutionException.
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	static void waitFor(String what, BooleanSupplier condition) throws Exception {
		// Polls up to 300 times with 50 ms pauses, about 15 seconds plus the time of the checks,
		// before failing with the given description.
		for (int i = 0; i < 300; i++) {
			if (condition.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}
}
