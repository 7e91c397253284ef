/*
 * Starts a place server with home folders on two free ports, then registers it with ServerManager
 * as preferred, using the ServerInfo from a ping reply. Next it starts the program from a modules
 * list and fills the static fields of FolderBrowserJobsTest so that the imported helpers act on
 * this program. The single test makes a home folder from the place's popup and checks it both in
 * the place's store on disk and among the module's Home Folders nodes. It then clears and sets
 * "Use as my home folder" through Properties, and finally stops the place to see its home folder
 * reported as unreachable.
 */
package nlk.folderBrowser;

import static nlk.folderBrowser.FolderBrowserJobsTest.choose;
import static nlk.folderBrowser.FolderBrowserJobsTest.click;
import static nlk.folderBrowser.FolderBrowserJobsTest.dialog;
import static nlk.folderBrowser.FolderBrowserJobsTest.find;
import static nlk.folderBrowser.FolderBrowserJobsTest.menuItem;
import static nlk.folderBrowser.FolderBrowserJobsTest.onEdt;
import static nlk.folderBrowser.FolderBrowserJobsTest.path;
import static nlk.folderBrowser.FolderBrowserJobsTest.select;
import static nlk.folderBrowser.FolderBrowserJobsTest.setText;
import static nlk.folderBrowser.FolderBrowserJobsTest.tree;
import static nlk.folderBrowser.FolderBrowserJobsTest.waitFor;
import static nlk.folderBrowser.FolderBrowserJobsTest.waitForChild;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import core.base.CoreImp;
import core.base.CorePopup;
import core.util.CoreStarter;

import edu.cyverix.net.HostConnectionInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.resio.PrivServer;
import nlk.serverManager.CmapPingClient;
import nlk.serverManager.ServerManager;
import nlk.util.resourceChoosers.HomeFoldersHelper;
import placeserver.PlaceServer;

/**
 * Home folders on a place with them (the stand-in placeserver.PlaceServer with home folders, on
 * free ports): the place's popup makes the user's home folder, which Home Folders then lists; its
 * Properties unset and set it again; with the place stopped it cannot be reached. The program
 * starts from a modules file as it does for the user. Helpers come from FolderBrowserJobsTest.
 */
@Timeout(120)
class HomeFoldersTest {

	/**
	 * place is set to null once the test stops it, so stop() after the tests does not stop it a
	 * second time.
	 */
	static File placeDir;
	static PlaceServer place;
	static ObjectId placeId;

	@BeforeAll
	static void start() throws Exception {
		Path dir = Files.createTempDirectory("homefolders");
		System.setProperty("user.home", Files.createDirectories(dir.resolve("home")).toString());
		System.setProperty("checkForMultipleAppInstances", "false");

		placeDir = dir.resolve("place").toFile();
		int[] ports = PlaceJobsTest.freePorts();
		place = PlaceServer.start(ports[0], ports[1], placeDir, "Home Place").withHomeFolders();
		// The id is read from the place's own store directory and is used to find its nodes in the
		// browser.
		placeId = new PrivServer(placeDir).getServerId();
		// The ping uses the same two ports; the first element of its reply is the ServerInfo,
		// which is added before the program starts.
		Vector pong = (Vector) CmapPingClient.sendPing("cmapV3", new HostConnectionInfo("127.0.0.1", ports[0], ports[1]),
				5000);
		ServerInfo si = (ServerInfo) pong.elementAt(0);
		si.setPreferred(true);
		ServerManager.getInstance().addServer(si);

		Path list = dir.resolve("modules.xml");
		// Besides the browser's modules, this list adds the place manager and the map viewer and
		// editor modules.
		Files.writeString(list, String.join("\n", "nlk.basic.BasicMod", "nlk.resourceManager.ResourceManagerMod",
				"nlk.resourceViewers.ResourceViewerFactoryMod", "nlk.placeManager.PlaceManagerMod",
				"nlk.resourceViewers.ResourceWnd", "nlk.resourceViewers.GenericResWnd", "nlk.folderBrowser.FolderBrowserWnd",
				"nlk.folderBrowser.FolderBrowserMod", "nlk.cmap.CMapWnd", "nlk.cmap.CMapViewerMod", "nlk.cmap.CMapEditMod")
				+ "\n");
		CoreStarter.main(new String[] { list.toString().toLowerCase() });
		// The imported helpers read these static fields, so they must point at this program before
		// the test runs.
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
	void theNewHomeFolderIsListedItsPropertiesUnsetAndSetItAndAStoppedPlaceCannotBeReached() throws Exception {
		FolderBrowserMod mod = FolderBrowserJobsTest.mod;
		FolderBrowserWnd main = FolderBrowserJobsTest.main;
		PlaceJobsTest.showView(FolderBrowserWnd.PLACES_VIEW);
		// A refresh is forced so that the place's status changes to up without waiting.
		ServerManager.getInstance().refreshAll();
		waitFor("the place up", () -> mod.getPlaceNode(placeId.toString()) != null
				&& "up".equals(mod.getPlaceNode(placeId.toString()).getServerInfo().getStatus()));
		PlaceNode placeNode = mod.getPlaceNode(placeId.toString());
		select(placeNode);

		// The popup is opened with the place node selected, so New Home Folder acts on this place.
		CorePopup popup = onEdt(() -> {
			CorePopup cp = FolderBrowserJobsTest.core.createPopup(main, main.getViewInFocus(), "FolderBrowserWndPopup",
					tree(main));
			cp.show(tree(main), 5, 5);
			return cp;
		});
		AbstractButton item = menuItem(popup.getPopupMenu().getSubElements(), "New/New Home Folder");
		waitFor("popup New Home Folder enabled", item::isEnabled);
		onEdt(() -> {
			item.doClick();
			return null;
		});
		JDialog dlg = dialog("New Home Folder");
		// Field 0 takes the name and field 2 the email; field 1 is left as it is.
		setText(dlg, 0, "Ann");
		setText(dlg, 2, "ann@example.org");
		click(dlg, "OK");
		waitFor("the home folder on the place", () -> homeFolder() != null);
		ObjectId annId = homeFolder().getResourceId();
		// The email is stored on the folder itself as the home.folder.email property.
		assertEquals("ann@example.org", homeFolder().get("home.folder.email"));
		waitFor("Home Folders lists it", () -> mod.getHomeFolderNode(placeId, annId) != null
				&& "Ann on Home Place".equals(mod.getHomeFolderNode(placeId, annId).getLabel()));
		assertTrue(HomeFoldersHelper.getInstance().isHomeFolder(placeId, annId));

		// The place node and then its Home Folders directory are expanded to reach the folder's
		// node inside the place.
		onEdt(() -> {
			tree(main).expandPath(path(tree(main), placeNode));
			return null;
		});
		ViewNode directory = waitForChild(placeNode, "Home Folders");
		onEdt(() -> {
			tree(main).expandPath(path(tree(main), directory));
			return null;
		});
		// Clearing the box must remove the email property and the helper's mark, and drop the node
		// from Home Folders.
		useAsHomeFolder(waitForChild(directory, "Ann"), false);
		waitFor("unset", () -> homeFolder() != null && homeFolder().get("home.folder.email") == null
				&& !HomeFoldersHelper.getInstance().isHomeFolder(placeId, annId));
		waitFor("gone from Home Folders", () -> mod.getHomeFolderNode(placeId, annId) == null);

		useAsHomeFolder(waitForChild(directory, "Ann"), true);
		waitFor("set", () -> homeFolder() != null && "ann@example.org".equals(homeFolder().get("home.folder.email"))
				&& HomeFoldersHelper.getInstance().isHomeFolder(placeId, annId));
		// Set again, the node must also be the root of the main window's Home Folders model.
		waitFor("listed again, shown in the window", () -> mod.getHomeFolderNode(placeId, annId) != null
				&& main.getHomeFoldersModel().getRoot() == mod.getHomeFolderNode(placeId, annId));

		place.stop();
		place = null;
		ServerManager.getInstance().refreshAll();
		// The node is taken once, while the place is still listed; the wait then watches its
		// children for the single message node.
		HomeFolderNode home = mod.getHomeFolderNode(placeId, annId);
		waitFor("cannot be reached", () -> home.getChildCount() == 1
				&& "This home folder cannot be reached".equals(((ViewNode) home.getChildAt(0)).getLabel()));
	}

	/**
	 * Ticks or clears "Use as my home folder" in the folder's Properties.
	 */
	static void useAsHomeFolder(ViewNode folder, boolean use) throws Exception {
		select(folder);
		choose(FolderBrowserJobsTest.main, "Edit/Properties...");
		JDialog properties = dialog("Properties");
		// The Properties box is the second JCheckBox; its text is checked so a change in the
		// layout fails here. Its state must be the opposite of use before it is toggled.
		JCheckBox box = find(properties, JCheckBox.class, 1);
		assertEquals("Use as my home folder", box.getText());
		assertEquals(!use, box.isSelected());
		onEdt(() -> {
			box.setSelected(use);
			return null;
		});
		click(properties, "OK");
	}

	/**
	 * The one folder in the place's "Home Folders" as it is on disk, or null.
	 */
	static ResourceInfo homeFolder() {
		try {
			// A new PrivServer on the place's directory is opened at each call, so what is read is
			// on disk. Null comes back when Home Folders is missing or holds more or fewer than
			// one folder, or on any exception, so waitFor keeps polling.
			PrivServer ps = new PrivServer(placeDir);
			ResourceInfo directory = (ResourceInfo) child(ps, ps.getRootFolderId(), "Home Folders");
			Vector toc = ps.getFolderTOC(directory.getResourceId());
			return toc.size() == 1 ? (ResourceInfo) toc.firstElement() : null;
		} catch (Exception xcp) {
			return null;
		}
	}

	static ResourceInfo child(PrivServer ps, ObjectId folderId, String name) throws Exception {
		// Returns the first entry in the folder with that name, or null.
		for (Object o : ps.getFolderTOC(folderId))
			if (name.equals(((ResourceInfo) o).getResourceName()))
				return (ResourceInfo) o;
		return null;
	}
}
