/*
 * Drives the Preferences dialog of the Views window through Swing, acting as a user would, against
 * one program started with a temporary home directory and a modules list. The tests run in the
 * order fixed by @Order and share one settings object, so the empty name checked by the first test
 * holds only if no earlier test has saved a card. Helpers find menu items and components by
 * walking the component tree, make edits on the EDT through onEdt, and poll with waitFor. Polling
 * is needed because each modal dialog is opened with invokeLater and must be found once it shows.
 */
package nlk.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import core.Gui;
import core.util.CoreStarter;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import nlk.acl.xml.XmlProfileHelper;
import nlk.base.ObjectId;
import nlk.resio.PrivServer;
import nlk.resio.RequestHandler;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;

/**
 * Edit/Preferences of the Views window, in the program started from a modules file as in
 * FolderBrowserJobsTest; the jobs run one after the other on the same settings.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PreferencesTest {

	/**
	 * The main window found by start; every test opens Preferences from its menu bar.
	 */
	static JFrame views;

	@BeforeAll
	static void start() throws Exception {
		// user.home is pointed at a new empty directory before the program starts, so anything the
		// program reads from user.home comes from this run.
		Path dir = Files.createTempDirectory("prefjobs");
		Path home = Files.createDirectories(dir.resolve("home"));
		System.setProperty("user.home", home.toString());
		System.setProperty("checkForMultipleAppInstances", "false");
		Path list = dir.resolve("modules.xml");
		// The modules file holds one fully qualified class name per line.
		Files.writeString(list, "nlk.resourceViewers.ResourceWnd\nnlk.resourceViewers.GenericResWnd\nnlk.cmap.CMapWnd\n"
				+ "nlk.basic.BasicMod\nnlk.resourceManager.ResourceManagerMod\nnlk.resourceViewers.ResourceViewerFactoryMod\n"
				+ "nlk.folderBrowser.FolderBrowserWnd\nnlk.folderBrowser.FolderBrowserMod\nnlk.profile.ProfileMod\n");
		CoreStarter.main(new String[] { list.toString().toLowerCase() });
		// Blocks until a JFrame titled Views appears, so no test runs before the main window
		// exists.
		views = (JFrame) Gui.waitForWindow(w -> w instanceof JFrame && "Views".equals(((JFrame) w).getTitle()));
	}

	@Test
	@Order(1)
	void theDialogListsGeneralFirstAndCancelChangesNothing() throws Exception {
		JDialog dlg = openPreferences();
		// The groups list is the first JList in a depth-first walk, and General must be its first
		// entry; labels are gathered from the whole dialog.
		JList groups = find(dlg, JList.class, 0);
		assertEquals("General", groups.getModel().getElementAt(0));
		Vector labels = new Vector();
		collect(dlg, JLabel.class, labels);
		for (String label : new String[] { "Name", "Organization", "Email", "Account", "Password" })
			assertTrue(labels.stream().anyMatch(l -> label.equals(((JLabel) l).getText())), label);
		assertNotNull(Gui.button(dlg, "Clear Passwords"));

		// Typing a name and cancelling must leave the stored name empty, so Cancel throws the edit
		// away.
		setText(dlg, 0, "Someone Else");
		close(dlg, "Cancel");
		assertEquals("", UserInfo.getUserInfo(CMapSettings.getCMapSettings()).getName());
	}

	@Test
	@Order(2)
	void theBusinessCardIsSavedAndShownAgain() throws Exception {
		JDialog dlg = openPreferences();
		// The five values go into the first five text fields in order; assertCard reads them back
		// as name, organization, email, account and password, so field order and getter order must
		// match.
		String[] values = { "Ann Lee", "Example Lab", "ann@example.org", "ann", "pw1" };
		for (int i = 0; i < values.length; i++)
			setText(dlg, i, values[i]);
		close(dlg, "OK");
		assertCard(values, UserInfo.getUserInfo(CMapSettings.getCMapSettings()));

		// Reopening the dialog must show the saved values, so it fills its fields from the stored
		// card.
		dlg = openPreferences();
		for (int i = 0; i < values.length; i++)
			assertEquals(values[i], find(dlg, JTextField.class, i).getText());
		close(dlg, "Cancel");

		// settings.dat is read as a serialized Hashtable and its userInfo entry checked, so OK
		// also writes the card to disk.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(
				new File(CMapSettings.getCMapSettings().getWorkingDirectory(), "settings.dat")))) {
			assertCard(values, (UserInfo) ((Hashtable) in.readObject()).get("userInfo"));
		}
	}

	@Test
	@Order(3)
	void clearPasswordsForgetsTheAccountsOnlyOnYes() throws Exception {
		// The account goes into both the RequestHandler list and the XML profile file, so both
		// stores hold it before Clear Passwords runs.
		ObjectId serverId = new ObjectId();
		RequestHandler.addAccount(serverId, "bob", "secret");
		XmlProfileHelper.getXmlProfileHelper(PrivServer.getWorkingDirectory()).addPrincipal("bob", "secret", serverId);
		File saved = new File(PrivServer.getWorkingDirectory(), XmlProfileHelper.PROFILE_FILE);

		JDialog dlg = openPreferences();
		// Answering No must keep the one account and leave the account name in the profile file.
		clearPasswords(dlg, "No");
		assertEquals(1, RequestHandler.getAccountsList(serverId).size());
		assertTrue(Files.readString(saved.toPath()).contains("bob"));

		// Answering Yes must empty the account list and remove the name from the file.
		clearPasswords(dlg, "Yes");
		assertTrue(RequestHandler.getAccountsList(serverId).isEmpty());
		assertFalse(Files.readString(saved.toPath()).contains("bob"));
		close(dlg, "Cancel");
	}

	static void assertCard(String[] values, UserInfo ui) {
		assertEquals(values[0], ui.getName());
		assertEquals(values[1], ui.getOrganization());
		assertEquals(values[2], ui.getEmail());
		assertEquals(values[3], ui.getAccount());
		assertEquals(values[4], ui.getPassword());
	}

	// ---- the user's hands ----

	/**
	 * Chooses Edit/Preferences; the dialog is modal, so the item is clicked later on the EDT.
	 */
	static JDialog openPreferences() throws Exception {
		// Menu items are matched by component name in Menu/Item form, not by text; waiting for
		// enabled matters because a click on a disabled item does nothing.
		AbstractButton item = menuItem(views.getJMenuBar().getSubElements(), "Edit/Preferences");
		assertNotNull(item);
		waitFor("Edit/Preferences enabled", item::isEnabled);
		// invokeLater, not invokeAndWait: showing a modal dialog blocks that EDT task until the
		// dialog closes, so invokeAndWait would not return.
		SwingUtilities.invokeLater(item::doClick);
		return dialog("Preferences");
	}

	static void clearPasswords(JDialog dlg, String answer) throws Exception {
		// Queued for the same reason, since the button opens a modal question.
		SwingUtilities.invokeLater(Gui.button(dlg, "Clear Passwords")::doClick);
		JDialog question = dialog("Clear Passwords");
		Gui.click(Gui.button(question, answer));
		waitFor("the question answered", () -> !question.isShowing());
		// An empty task run with invokeAndWait returns only after events already queued have run,
		// so the checks that follow see the whole action.
		onEdt(() -> null); // the button's action goes on after the question closes
	}

	static void close(JDialog dlg, String button) throws Exception {
		Gui.click(Gui.button(dlg, button));
		waitFor("the dialog closed", () -> !dlg.isShowing());
	}

	/**
	 * Depth-first search of the menu tree that returns null when nothing matches. A JMenu is
	 * itself an AbstractButton, so without that test a menu with a matching name would be returned
	 * instead of an item.
	 */
	static AbstractButton menuItem(MenuElement[] elements, String menuSpec) {
		for (MenuElement e : elements) {
			Component c = e.getComponent();
			if (c instanceof AbstractButton && !(c instanceof JMenu) && menuSpec.equalsIgnoreCase(c.getName()))
				return (AbstractButton) c;
			AbstractButton item = menuItem(e.getSubElements(), menuSpec);
			if (item != null)
				return item;
		}
		return null;
	}

	static JDialog dialog(String title) throws Exception {
		return (JDialog) Gui.waitForWindow(w -> w instanceof JDialog && title.equals(((JDialog) w).getTitle()));
	}

	/** Sets the text of the index-th text field, the password field counted. */
	static void setText(Container c, int index, String text) throws Exception {
		onEdt(() -> {
			// The lookup and the write run in one EDT task, as Swing components must be touched on
			// that thread.
			find(c, JTextField.class, index).setText(text);
			return null;
		});
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Container c, Class<T> type, int index) {
		Vector found = new Vector();
		collect(c, type, found);
		if (found.size() <= index)
			fail("no " + type.getSimpleName() + " " + index);
		return (T) found.elementAt(index);
	}

	/**
	 * Pre-order walk that adds each match before its children. Every Swing component is a
	 * Container, so the walk reaches every component, and matches nested inside matches are
	 * counted too.
	 */
	static void collect(Container c, Class type, Vector found) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				found.add(k);
			if (k instanceof Container)
				collect((Container) k, type, found);
		}
	}

	// ---- waiting ----

	static <T> T onEdt(Callable<T> c) throws Exception {
		// FutureTask carries the result, or the thrown exception wrapped in ExecutionException,
		// back to the caller through get.
		FutureTask<T> task = new FutureTask<>(c);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	static void waitFor(String what, BooleanSupplier condition) throws Exception {
		// 300 polls 50 ms apart give about 15 seconds. The condition runs on the calling thread,
		// not on the EDT.
		for (int i = 0; i < 300; i++) {
			if (condition.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}
}
