/*
 * Drives the cloud account flows through the real Swing windows of a program started from a
 * modules file. The tests run in a fixed order and share static state, so each one starts from the
 * accounts, settings and server state the one before left behind. start() copies System.out into a
 * buffer so that the activation mails the local sign-in server prints can be counted. It also
 * registers that server as the preferred place before the server runs. Helpers post resource
 * events through an EventSynchronizer, read the users properties file directly, and press buttons
 * on the event dispatch thread while polling for the dialogs they open.
 */
package nlk.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import core.Gui;
import core.base.Core;
import core.base.CoreImp;
import core.event.ModuleEvt;
import core.util.CoreStarter;
import core.util.EventSynchronizer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;

import nlk.base.ConceptMap;
import nlk.base.ExtImageIcon;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.resourceManager.CreateDirectoryUserEvt;
import nlk.event.resourceManager.CreateDirectoryUserRepEvt;
import nlk.event.resourceManager.GetFolderTOCEvt;
import nlk.event.resourceManager.GetFolderTOCRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.folderBrowser.FolderBrowserMod;
import nlk.folderBrowser.FolderBrowserWnd;
import nlk.folderBrowser.HomeFolderNode;
import nlk.folderBrowser.ViewNode;
import nlk.serverManager.ServerManager;
import nlk.util.CMapComponentTest;
import nlk.util.CMapSettings;
import nlk.util.DirectoryUserInfoPanel;
import nlk.util.FolderFetcher;
import nlk.acl.xml.XmlProfileHelper;
import nlk.resio.PrivServer;
import placeserver.PlaceServer;

/**
 * The cloud account jobs (Home Folders and the cloud group of Edit/Preferences) against the
 * sign-in stand-in (placeserver.PlaceServer with a user directory) on free ports, in the program
 * started from a modules file as the user starts it. The jobs run one after the other: first with
 * the stand-in down, then with it up and no users.
 */
@Timeout(120)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CloudAccountTest {

	static final String ANN = "ann@example.org";
	static final String BOB = "bob@example.org";

	static Path dir;
	static File cloudDir, users;
	/**
	 * ports[0] is the place port and ports[1] the web server port; both are passed to ServerInfo
	 * and to PlaceServer.start.
	 */
	static int[] ports;
	static String cloudId;
	/**
	 * Stays null until startCloud first runs, which is why stop() checks it.
	 */
	static PlaceServer cloud;
	static Core core;
	static FolderBrowserMod mod;
	/**
	 * Holds everything printed to System.out since start(). Every access synchronizes on the
	 * stream itself, because prints can come from any thread while mails() reads it.
	 */
	static ByteArrayOutputStream out = new ByteArrayOutputStream();

	@BeforeAll
	static void start() throws Exception {
		dir = Files.createTempDirectory("cloudjobs");
		System.setProperty("user.home", Files.createDirectories(dir.resolve("home")).toString());
		System.setProperty("checkForMultipleAppInstances", "false");
		// The console stream is kept so output still reaches it, while each byte is also appended
		// to out; the wrapping PrintStream flushes automatically.
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				stdout.write(b);
				synchronized (out) {
					out.write(b);
				}
			}
		}, true));

		// the sign-in server is the cloud server and is a known place, but it is not running yet:
		// its id is not known until it answers a ping (as for a place of places.txt)
		cloudDir = dir.resolve("cloud").toFile();
		users = dir.resolve("users.properties").toFile();
		cloudId = new ObjectId().toString();
		PlaceServer.setServerId(cloudDir, cloudId);
		// Both sockets are opened together, so the two ports differ. They are closed again before
		// the server binds them.
		ports = freePorts();
		Hashtable attrs = new Hashtable();
		attrs.put(ServerInfo.WEBSERVER_PORT_NUMBER, String.valueOf(ports[1]));
		ServerInfo si = new ServerInfo("Jobs Cloud", "Jobs Cloud", "127.0.0.1", "127.0.0.1", ports[0],
				new ObjectId().toString(), new Vector(), "cmapV3", attrs);
		// The server is registered as preferred with the manager before the program starts.
		// Together with the cloud.server.id setting below, this lets the program find the cloud
		// place once it answers.
		si.setPreferred(true);
		ServerManager.getInstance().addServer(si);
		CMapSettings.getCMapSettings().put("cloud.server.id", cloudId);

		Path list = dir.resolve("modules.xml");
		Files.writeString(list, String.join("\n", "nlk.basic.BasicMod", "nlk.resourceManager.ResourceManagerMod",
				"nlk.resourceViewers.ResourceViewerFactoryMod", "nlk.placeManager.PlaceManagerMod",
				"nlk.resourceViewers.ResourceWnd", "nlk.resourceViewers.GenericResWnd", "nlk.folderBrowser.FolderBrowserWnd",
				"nlk.folderBrowser.FolderBrowserMod", "nlk.cmap.CMapWnd", "nlk.cmap.CMapViewerMod", "nlk.cmap.CMapEditMod",
				"nlk.profile.ProfileMod") + "\n");
		// The modules file path is passed in lower case, as the user's start passes it.
		CoreStarter.main(new String[] { list.toString().toLowerCase() });
		core = CoreImp.getCore();
		mod = (FolderBrowserMod) core.getModule(FolderBrowserMod.class.getName());
		// The Views window can appear after main returns, so its showing state is polled.
		waitFor("the Views window", () -> mod.getFolderBrowserWnd() != null && mod.getFolderBrowserWnd().isShowing());
	}

	@AfterAll
	static void stop() {
		// cloud is null when the second test never ran.
		if (cloud != null)
			cloud.stop();
	}

	@Test
	@Order(1)
	void withoutTheServerThereIsNoAccountAndTheCloudFolderCannotBeOpened() throws Exception {
		// The server has not been started yet. The cloud group of Preferences therefore reports no
		// account, and signing in from Home Folders ends with an unreachable-server message.
		JDialog prefs = openPreferences();
		JTextArea label = find(find(prefs, DirectoryUserProfilePanel.class, 0), JTextArea.class, 0);
		assertTrue(label.getText().contains("no cloud account"), label.getText());
		close(prefs, "Cancel");

		clickCloudNode();
		JDialog dlg = dialog("Cloud Folder");
		DirectoryUserInfoPanel form = find(dlg, DirectoryUserInfoPanel.class, 0);
		setText(form._emailFld, ANN);
		setText(form._passwordFld, "secret1");
		press(dlg, "OK");
		answer("The cloud server cannot be reached now", "OK");
		// After that message the sign-in dialog shows again, so it is cancelled explicitly. The
		// email setting must still be unset.
		press(dialog("Cloud Folder"), "Cancel");
		waitFor("no dialog", () -> !dlg.isShowing());
		assertNull(CMapSettings.getCMapSettings().get("cloud.email.address"));
	}

	@Test
	@Order(2)
	void anAccountIsCreatedActivatedAndItsCloudFolderKeepsAMap() throws Exception {
		startCloud();
		clickCloudNode();
		JDialog dlg = dialog("Cloud Folder");
		DirectoryUserInfoPanel form = find(dlg, DirectoryUserInfoPanel.class, 0);
		setText(form._emailFld, ANN);
		setText(form._passwordFld, "secret1");
		press(dlg, "OK");
		// Signing in before any account exists is rejected. The same dialog then switches to
		// account creation, so the same form's fields are filled in.
		answer("The account or password is not right", "OK");

		dialog("Cloud Folder");
		press(dlg, "Create a cloud account");
		setText(form._nameFld, "Ann");
		setText(form._surnameFld, "Lee");
		setText(form._orgFld, "Example School");
		setText(form._confirmPassFld, "secret1");
		press(dlg, "OK");
		answer("An email was sent to " + ANN, "OK");
		// The server stores the new user with activated set to false and has printed exactly one
		// activation mail for it.
		assertEquals("false", user(ANN).getProperty("activated"));
		assertEquals(1, mails(ANN));

		// not activated: the password is asked, then the mail can be sent again
		clickCloudNode();
		JDialog ask = dialog("Account and password");
		setText(find(ask, JPasswordField.class, 0), "secret1");
		press(ask, "OK");
		answer("An email was sent to " + ANN, "Send Email Again");
		answer("An email was sent to " + ANN, "OK");
		assertEquals(2, mails(ANN));

		// Activation goes straight to the server's user directory instead of through the mailed
		// link.
		cloud.getDirectory().activate(ANN);
		clickCloudNode();
		// The user's id, which is the key prefix in the users file, is also the id of the cloud
		// folder in Home Folders.
		ObjectId annId = new ObjectId(id(ANN));
		waitFor("the cloud folder in Home Folders", () -> homeFolder(annId) != null);
		assertTrue(toc(annId).isEmpty());

		ConceptMap cm = CMapComponentTest.defaultMap();
		// the sample's background picture is not shipped; an empty one stands in for it
		cm.getRootConceptRef().getSelectedGraphicalRepRef().getStyleSheet()
				.put("nlk.base.graphicalconcept.background.bitmap", new ExtImageIcon(null));
		ResourceInfo ri = cm.getResourceInfoRef();
		ri.setResourceName("Cloud Map");
		// The map is saved through the resource manager event with the guest login, not through
		// the GUI, into the cloud folder of the account.
		SaveResourceRepEvt saved = (SaveResourceRepEvt) request(new SaveResourceEvt(mod, new ObjectId(cloudId), annId,
				ri, "guest", "guest", cm, null), new SaveResourceRepEvt());
		assertNull(saved._exception);
		// After the restart the listing is read again, so the map must come from the server's
		// storage on disk and not from the state of the stopped process.
		cloud.stop();
		startCloud();
		assertEquals("Cloud Map", ((ResourceInfo) toc(annId).firstElement()).getResourceName());
	}

	@Test
	@Order(3)
	void theCloudGroupShowsTheAccountAndSavesTheOrganization() throws Exception {
		JDialog prefs = openPreferences();
		DirectoryUserInfoPanel form = cloudForm(prefs);
		// The form fills after the dialog opens, so the test waits for the organization before it
		// reads the other fields.
		waitFor("the names", () -> "Example School".equals(form._orgFld.getText()));
		assertEquals("Ann", form._nameFld.getText());
		assertEquals("Lee", form._surnameFld.getText());
		assertEquals(ANN, form._emailFld.getText());

		setText(form._orgFld, "Other School");
		close(prefs, "OK");
		// Pressing OK sends the edited organization to the server, which writes it under the o
		// attribute in the users file.
		assertEquals("Other School", user(ANN).getProperty("o"));
	}

	@Test
	@Order(4)
	void thePasswordChangesOnlyWithTheExistingOne() throws Exception {
		JDialog prefs = openPreferences();
		DirectoryUserInfoPanel form = cloudForm(prefs);
		waitFor("the names", () -> !"".equals(form._orgFld.getText()));
		// A three-character password is refused with a minimum-length message, and Preferences
		// stays open.
		setText(form._passwordFld, "abc");
		setText(form._confirmPassFld, "abc");
		press(prefs, "OK");
		answer("at least 6 characters", "OK");
		assertTrue(prefs.isShowing());

		setText(form._passwordFld, "secret2");
		setText(form._confirmPassFld, "secret2");
		press(prefs, "OK");
		// A valid new password makes Change Password ask for the current one. A wrong current
		// password only shows an error and leaves Preferences open.
		JDialog confirm = dialog("Change Password");
		setText(find(confirm, JPasswordField.class, 0), "wrong1");
		press(confirm, "Change Password");
		answer("Wrong existing password", "OK");
		assertTrue(prefs.isShowing());

		press(prefs, "OK");
		JDialog confirm2 = dialog("Change Password");
		setText(find(confirm2, JPasswordField.class, 0), "secret1");
		press(confirm2, "Change Password");
		answer("Your password changed", "OK");
		waitFor("the dialog closed", () -> !prefs.isShowing());

		FolderFetcher ff = mod.getFolderFetcher();
		try {
			// The old password must now fail with ResioXcp code 55. The new one must return a
			// principal whose name is the user id.
			ff.authenticateUser(new ObjectId(cloudId), ANN, "secret1", null, false);
			fail("the old password still works");
		} catch (ResioXcp xcp) {
			assertEquals(55, xcp.getCode());
		}
		assertEquals(id(ANN), ff.authenticateUser(new ObjectId(cloudId), ANN, "secret2", null, false).getName());
	}

	@Test
	@Order(5)
	void theEmailChangesToAFreeAddressOnly() throws Exception {
		// The second account is created and activated through events, so its email is taken before
		// the first account tries to use it.
		CreateDirectoryUserRepEvt bob = (CreateDirectoryUserRepEvt) request(new CreateDirectoryUserEvt(mod,
				new ObjectId(cloudId), "Bob", "Ray", "Bob Org", BOB, "bobpass", "guest", "guest", null),
				new CreateDirectoryUserRepEvt());
		assertNull(bob._exception);
		cloud.getDirectory().activate(BOB);

		JDialog prefs = openPreferences();
		DirectoryUserInfoPanel form = cloudForm(prefs);
		waitFor("the names", () -> !"".equals(form._orgFld.getText()));
		press(prefs, "Change Email...");
		JDialog ask = dialog("Change Email");
		// Pressing Change with the field empty asks for an address. The same dialog stays up for
		// the next try.
		press(ask, "Change");
		answer("Please enter an email address", "OK");
		setText(find(ask, JTextComponent.class, 0), BOB);
		press(ask, "Change");
		// Cancelling at the taken-address message leaves the stored cloud email as it was.
		answer("belongs to another cloud account", "Cancel");
		assertEquals(ANN, CMapSettings.getCMapSettings().get("cloud.email.address"));

		press(prefs, "Change Email...");
		JDialog ask2 = dialog("Change Email");
		setText(find(ask2, JTextComponent.class, 0), "ann2@example.org");
		press(ask2, "Change");
		// A free address is accepted. The form shows it, the server stores it as not activated,
		// and Home Folders shows the placeholder node again.
		answer("An email was sent to ann2@example.org", "OK");
		assertEquals("ann2@example.org", form._emailFld.getText());
		assertEquals("false", user("ann2@example.org").getProperty("activated"));
		waitFor("the placeholder in Home Folders", () -> placeholder() != null);
		close(prefs, "Cancel");
	}

	@Test
	@Order(6)
	void switchingAccountAsksForThePasswordUntilItIsRightOrCancelled() throws Exception {
		JDialog prefs = openPreferences();
		DirectoryUserInfoPanel form = cloudForm(prefs);
		waitFor("the names", () -> !"".equals(form._orgFld.getText()));

		// A wrong password brings up a new prompt, which passwordDialog makes sure is a different
		// window. Cancelling that prompt keeps the current account in both the settings and the
		// form.
		switchTo(prefs, BOB);
		JDialog pw = passwordDialog(null);
		assertTrue(find(pw, AccountPasswordDialog.ForgotPasswordButton.class, 0).isEnabled());
		setText(find(pw, JPasswordField.class, 0), "wrong1");
		press(pw, "OK");
		JDialog pw2 = passwordDialog(pw);
		press(pw2, "Cancel");
		waitFor("no password dialog", () -> !pw2.isShowing());
		assertEquals("ann2@example.org", CMapSettings.getCMapSettings().get("cloud.email.address"));
		assertEquals("ann2@example.org", form._emailFld.getText());

		switchTo(prefs, BOB);
		JDialog pw3 = passwordDialog(null);
		// The right password moves the settings, the form and Home Folders over to the second
		// account.
		setText(find(pw3, JPasswordField.class, 0), "bobpass");
		press(pw3, "OK");
		waitFor("Bob in the panel", () -> BOB.equals(form._emailFld.getText()) && "Bob".equals(form._nameFld.getText())
				&& "Bob Org".equals(form._orgFld.getText()));
		ObjectId bobId = new ObjectId(id(BOB));
		waitFor("Bob's cloud folder in Home Folders", () -> homeFolder(bobId) != null);
		close(prefs, "Cancel");
		assertEquals(BOB, CMapSettings.getCMapSettings().get("cloud.email.address"));
	}

	@Test
	@Order(7)
	void switchingToAnAccountWithASavedPasswordSignsInWithIt() throws Exception {
		JDialog prefs = openPreferences();
		DirectoryUserInfoPanel form = cloudForm(prefs);
		waitFor("Bob's names", () -> "Bob".equals(form._nameFld.getText()));
		// No password is typed when switching back. The names still load, and the last assertion
		// reads the password kept for that address in the XML profile.
		switchTo(prefs, "ann2@example.org");
		waitFor("Ann's names", () -> "Ann".equals(form._nameFld.getText()) && "Other School".equals(form._orgFld.getText()));
		close(prefs, "Cancel");
		assertEquals("secret2", XmlProfileHelper.getXmlProfileHelper(PrivServer.getWorkingDirectory())
				.getPassword("ann2@example.org", new ObjectId(cloudId)));
	}

	// ---- the sign-in server ----

	static void startCloud() throws Exception {
		// Starts the server on the reserved ports with the users file as its directory, then
		// refreshes all places. It waits until the module knows the cloud id and reports the place
		// as up, and later steps that need the server rely on that wait.
		cloud = PlaceServer.start(ports[0], ports[1], cloudDir, "Jobs Cloud").withDirectory(users);
		ServerManager.getInstance().refreshAll();
		waitFor("the cloud up", () -> mod.getCloudServerId() != null && mod.getPlaceNode(cloudId) != null
				&& "up".equals(mod.getPlaceNode(cloudId).getServerInfo().getStatus()));
	}

	/**
	 * The user of the email as the users file holds it: the attributes without the id.
	 */
	static Properties user(String email) throws Exception {
		Properties all = new Properties();
		try (InputStream in = new FileInputStream(users)) {
			all.load(in);
		}
		String id = id(email);
		Properties user = new Properties();
		// Keys in the file have the form id.attribute, and the prefix with its dot is cut off. For
		// example, abc.o becomes o.
		for (String key : all.stringPropertyNames())
			if (key.startsWith(id + "."))
				user.setProperty(key.substring(id.length() + 1), all.getProperty(key));
		return user;
	}

	static String id(String email) throws Exception {
		Properties all = new Properties();
		try (InputStream in = new FileInputStream(users)) {
			all.load(in);
		}
		// The file is read again on every call so it reflects the server's latest writes. The id
		// is the key of the mail entry that matches, without its .mail ending.
		for (String key : all.stringPropertyNames())
			if (key.endsWith(".mail") && all.getProperty(key).equals(email))
				return key.substring(0, key.length() - ".mail".length());
		throw new AssertionError("no user " + email);
	}

	/**
	 * The activation mails the stand-in wrote for the email so far.
	 */
	static int mails(String email) {
		String written;
		synchronized (out) {
			written = out.toString();
		}
		// Counts matches by splitting the buffer. The limit of -1 keeps trailing empty parts, so
		// two mentions give three parts and the result 2. The trailing space keeps an address from
		// matching a longer one that starts with it.
		return written.split("activation mail to " + email + " ", -1).length - 1;
	}

	static Vector toc(ObjectId folderId) throws Exception {
		// Asks the cloud place for the folder listing with the guest login, and fails the test if
		// the reply carries an exception.
		GetFolderTOCRepEvt rep = (GetFolderTOCRepEvt) request(
				new GetFolderTOCEvt(mod, new ObjectId(cloudId), folderId, "guest", "guest", null), new GetFolderTOCRepEvt());
		assertNull(rep._exception);
		return rep._folderTOC;
	}

	static ModuleEvt request(ModuleEvt evt, ModuleEvt reply) throws Exception {
		// Posts one event as the folder browser module and blocks until one reply of the given
		// reply event's type arrives, then returns that reply.
		EventSynchronizer sync = new EventSynchronizer(core, mod);
		sync.addEventToPost(evt);
		sync.addExpectedReplyEvent(reply);
		sync.setNrExpectedReplies(1);
		sync.setTimeout(20);
		sync.go(0L, 17);
		return sync.getReplyEvent();
	}

	static int[] freePorts() throws Exception {
		// Binding port 0 on the loopback address lets the system pick each free port.
		try (ServerSocket s1 = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
				ServerSocket s2 = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			return new int[] { s1.getLocalPort(), s2.getLocalPort() };
		}
	}

	// ---- Home Folders ----

	/**
	 * Clicks "Open or create my cloud folder", or the cloud folder, in Home Folders.
	 */
	static void clickCloudNode() throws Exception {
		// Waits until no thread is still inside handleAccessHomeFolderNodeClicked, so the previous
		// click has finished before the next one starts.
		waitFor("the click before done", () -> Thread.getAllStackTraces().values().stream()
				.flatMap(java.util.Arrays::stream).noneMatch(f -> f.getMethodName().equals("handleAccessHomeFolderNodeClicked")));
		FolderBrowserWnd main = mod.getFolderBrowserWnd();
		DefaultTreeModel model = main.getHomeFoldersModel();
		// Finds the Home Folders tree among the frame's trees by its model.
		JTree tree = (JTree) find(main.getFrame(), JTree.class, t -> ((JTree) t).getModel() == model);
		onEdt(() -> {
			// Selecting a node is what counts as the click here: the placeholder node when it
			// exists, else the root.
			ViewNode node = placeholder() != null ? placeholder() : (ViewNode) model.getRoot();
			// The selection is cleared first, so selecting the same node again still changes the
			// selection.
			tree.clearSelection();
			tree.setSelectionPath(new TreePath(model.getPathToRoot(node)));
			return null;
		});
	}

	static ViewNode placeholder() {
		return node(n -> "Open or create my cloud folder".equals(n.getLabel()));
	}

	static HomeFolderNode homeFolder(ObjectId folderId) {
		// A node counts only once its folder peer is set, so waiting on this also waits for the
		// folder to load.
		return (HomeFolderNode) node(n -> n instanceof HomeFolderNode && ((HomeFolderNode) n)._folderId.equals(folderId)
				&& ((HomeFolderNode) n).getFolderNodePeer() != null);
	}

	/**
	 * The first node of Home Folders that fits, the root and its children and theirs.
	 */
	static ViewNode node(Predicate<ViewNode> fits) {
		ViewNode root = (ViewNode) mod.getFolderBrowserWnd().getHomeFoldersModel().getRoot();
		for (Enumeration e = root.breadthFirstEnumeration(); e.hasMoreElements();) {
			ViewNode n = (ViewNode) e.nextElement();
			if (fits.test(n))
				return n;
		}
		return null;
	}

	// ---- Edit/Preferences ----

	/**
	 * Chooses Edit/Preferences; the dialog is modal, so the item is clicked later on the EDT.
	 */
	static JDialog openPreferences() throws Exception {
		AbstractButton item = menuItem(mod.getFolderBrowserWnd().getFrame().getJMenuBar().getSubElements(),
				"Edit/Preferences");
		assertNotNull(item);
		// The item can be disabled while the program is busy, so the test waits before it clicks.
		waitFor("Edit/Preferences enabled", item::isEnabled);
		SwingUtilities.invokeLater(item::doClick);
		return dialog("Preferences");
	}

	/**
	 * Presses the button of the dialog and waits until the dialog is gone.
	 */
	static void close(JDialog dlg, String button) throws Exception {
		press(dlg, button);
		waitFor("the dialog closed", () -> !dlg.isShowing());
	}

	/**
	 * Shows the cloud group of the dialog and answers its account form.
	 */
	static DirectoryUserInfoPanel cloudForm(JDialog prefs) throws Exception {
		DirectoryUserProfilePanel panel = find(prefs, DirectoryUserProfilePanel.class, 0);
		JList groups = find(prefs, JList.class, 0);
		onEdt(() -> {
			// Selects each group in turn and stops as soon as the cloud panel shows. The assertion
			// after the loop fails if no group showed it.
			for (int i = 0; i < groups.getModel().getSize() && !panel.isShowing(); i++)
				groups.setSelectedIndex(i);
			return null;
		});
		assertTrue(panel.isShowing());
		return find(panel, DirectoryUserInfoPanel.class, 0);
	}

	static void switchTo(JDialog prefs, String email) throws Exception {
		press(prefs, "Switch Account...");
		// Waits for the Switch Account dialog that has a text field other than a password field.
		// That tells it apart from the password prompt, which has the same title.
		JDialog ask = (JDialog) Gui.waitForWindow(w -> w instanceof JDialog && "Switch Account".equals(((JDialog) w).getTitle())
				&& find((Container) w, JTextComponent.class, c -> !(c instanceof JPasswordField)) != null);
		setText(find(ask, JTextComponent.class, 0), email);
		press(ask, "Switch");
	}

	/**
	 * The password prompt of Switch Account, another than the one before.
	 */
	static JDialog passwordDialog(JDialog before) throws Exception {
		// The previous prompt must close first; otherwise the search could return it again even
		// though it is excluded by identity.
		if (before != null)
			waitFor("the prompt closed", () -> !before.isShowing());
		return (JDialog) Gui.waitForWindow(w -> w != before && w instanceof JDialog
				&& "Switch Account".equals(((JDialog) w).getTitle())
				&& find((Container) w, JPasswordField.class, c -> true) != null);
	}

	// ---- the user's hands ----

	/**
	 * Presses the button of the message whose text holds the words, and waits until it is gone.
	 */
	static void answer(String words, String button) throws Exception {
		JDialog dlg = message(words);
		press(dlg, button);
		waitFor("the message gone", () -> !dlg.isShowing());
	}

	/**
	 * The message dialog whose text holds the words.
	 */
	static JDialog message(String words) throws Exception {
		// Matches any dialog whose option pane message, turned into a string, contains the words.
		return (JDialog) Gui.waitForWindow(w -> w instanceof JDialog && find((Container) w, JOptionPane.class,
				p -> String.valueOf(((JOptionPane) p).getMessage()).contains(words)) != null);
	}

	static JDialog dialog(String title) throws Exception {
		return (JDialog) Gui.waitForWindow(w -> w instanceof JDialog && title.equals(((JDialog) w).getTitle()));
	}

	/**
	 * Presses the button without waiting for what it opens, e.g. a dialog that waits for the user.
	 */
	static void press(Container c, String text) {
		AbstractButton b = Gui.button(c, text);
		assertNotNull(b, text);
		SwingUtilities.invokeLater(b::doClick);
	}

	static void setText(JTextComponent field, String text) throws Exception {
		onEdt(() -> {
			field.setText(text);
			return null;
		});
	}

	static AbstractButton menuItem(MenuElement[] elements, String menuSpec) {
		for (MenuElement e : elements) {
			Component c = e.getComponent();
			// Items are matched by component name, ignoring case. Menus are never returned
			// themselves but are searched through their sub-elements.
			if (c instanceof AbstractButton && !(c instanceof JMenu) && menuSpec.equalsIgnoreCase(c.getName()))
				return (AbstractButton) c;
			AbstractButton item = menuItem(e.getSubElements(), menuSpec);
			if (item != null)
				return item;
		}
		return null;
	}

	/**
	 * Searches depth first, in component order, so index 0 is the first match. The test fails when
	 * there are fewer matches than index + 1.
	 */
	static <T extends Component> T find(Container c, Class<T> type, int index) {
		Vector<Component> found = new Vector<>();
		collect(c, type, k -> true, found);
		if (found.size() <= index)
			fail("no " + type.getSimpleName() + " " + index);
		return (T) found.elementAt(index);
	}

	static Component find(Container c, Class type, Predicate<Component> fits) {
		Vector<Component> found = new Vector<>();
		collect(c, type, fits, found);
		// Unlike the indexed find, this one returns null when nothing fits, so callers can use it
		// inside wait conditions.
		return found.isEmpty() ? null : found.firstElement();
	}

	static void collect(Container c, Class type, Predicate<Component> fits, Vector<Component> found) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && fits.test(k))
				found.addElement(k);
			if (k instanceof Container)
				collect((Container) k, type, fits, found);
		}
	}

	static <T> T onEdt(Callable<T> c) throws Exception {
		FutureTask<T> task = new FutureTask<>(c);
		// Runs the callable on the EDT and waits. An exception it throws comes out of task.get
		// wrapped in an ExecutionException.
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	static void waitFor(String what, BooleanSupplier condition) throws Exception {
		// 400 polls of 50 ms give about 20 seconds, well inside the class timeout of 120 seconds.
		// On timeout, the failure message lists the titles of the windows that are showing.
		for (int i = 0; i < 400; i++) {
			if (condition.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		StringBuilder showing = new StringBuilder();
		for (Window w : Window.getWindows())
			if (w.isShowing())
				showing.append(" [").append(w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle()
						: w instanceof java.awt.Frame ? ((java.awt.Frame) w).getTitle() : w.getName()).append(']');
		fail("timed out waiting for " + what + "; showing:" + showing);
	}
}
