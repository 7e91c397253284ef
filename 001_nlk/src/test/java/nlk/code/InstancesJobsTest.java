/*
 * Tests two ontology jobs in the map program, with the code modules loaded. The first stores an
 * RDF instances resource in a pets folder and opens it in the instance editor, first by a double
 * click and then by the popup item. It draws one individual's relations into the map by a double
 * click on its row, edits two cells, saves, and reads the stored resource back. The second marks a
 * concept as a class, clones it, and checks that Declone opens a new map in which the clones are
 * merged into one node with both propositions.
 */
package nlk.code;

import static nlk.cmap.MapGui.clickEnabledMenu;
import static nlk.cmap.MapGui.clickMenu;
import static nlk.cmap.MapGui.find;
import static nlk.cmap.MapGui.item;
import static nlk.cmap.MapGui.mapWindows;
import static nlk.cmap.MapGui.newWindow;
import static nlk.cmap.MapGui.node;
import static nlk.cmap.MapGui.onEdt;
import static nlk.cmap.MapGui.waitUntil;
import static nlk.cmap.MapGui.window;
import static nlk.folderBrowser.FolderBrowserJobsTest.path;
import static nlk.folderBrowser.FolderBrowserJobsTest.waitForChild;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import core.Gui;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.cmap.MapGui;
import nlk.folderBrowser.FolderBrowserWnd;
import nlk.folderBrowser.ViewNode;
import nlk.resio.PrivServer;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The instance editor and the declone jobs.
 */
class InstancesJobsTest {

	/** The individuals of the pets ontology, as the split OWL import stores them in "instances". */
	static final String INSTANCES = "<rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#' xmlns:p='http://pets.example/pets#'>"
			+ "<rdf:Description rdf:about='http://pets.example/pets#rex'><rdf:type rdf:resource='http://pets.example/pets#Dog'/>"
			+ "<p:hasFriend rdf:resource='http://pets.example/pets#tom'/><p:age rdf:datatype='http://www.w3.org/2001/XMLSchema#int'>5</p:age></rdf:Description>"
			+ "<rdf:Description rdf:about='http://pets.example/pets#tom'><rdf:type rdf:resource='http://pets.example/pets#Cat'/>"
			+ "</rdf:Description></rdf:RDF>";

	@BeforeAll
	static void startProgram() throws Exception {
		// The extra modules are added to MapGui.more before start, so they load with the program.
		MapGui.more.addAll(CodeJobsTest.MODULES);
		MapGui.start();
	}

	@Test
	void manageInstancesShowsTheTableDrawsTheChosenInstanceAndSaves() throws Exception {
		PrivServer ps = PrivServer.getPrivServer();
		// The folder and the instances resource are written straight to the local server, not
		// through the GUI.
		ResourceInfo folder = ps.createFolder(ps.getRootFolderId(), new ResourceInfo("pets", "Ontology folder for pets", "me", "me",
				new MIMEType("x-nlk-project", "x-binary")));
		ResourceInfo ri = ps.saveResource(folder.getResourceId(), new ResourceInfo("instances", "desc", "me", "me",
				new MIMEType("x-inst", "x-storable")), "", INSTANCES.getBytes(StandardCharsets.UTF_8), false);
		CodeJobsTest.openMap(folder.getResourceId(), "Pets map", "Dog");

		FolderBrowserWnd views = (FolderBrowserWnd)window("FolderBrowserWnd");
		// Refresh makes the Views tree show the folder that was created outside it.
		clickMenu(views, "Refresh");
		JTree tree = (JTree)views.getComponentShowing();
		ViewNode pets = waitForChild((ViewNode)tree.getModel().getRoot(), "pets");
		onEdt(() -> { tree.expandPath(path(tree, pets)); return null; });
		ViewNode instances = waitForChild(pets, "instances");

		List<CMapWnd> before = mapWindows();
		Rectangle row = onEdt(() -> tree.getPathBounds(path(tree, instances)));
		// Two press, release and click triples with click counts 1 and 2 form a double click. Only
		// the press carries the button-down mask.
		for (int clicks = 1; clicks <= 2; clicks++)
			for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
				MouseEvent click = new MouseEvent(tree, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_PRESSED
						? InputEvent.BUTTON1_DOWN_MASK : 0, row.x + 5, row.y + 5, clicks, false, MouseEvent.BUTTON1);
				SwingUtilities.invokeAndWait(() -> tree.dispatchEvent(click));
			}
		waitUntil("the Instances map opened by a double click", () -> newWindow(before) != null);
		CMapWnd opened = newWindow(before);
		// The editor must show two rows, one for each individual in INSTANCES.
		waitUntil("its table", () -> find(opened.getContentPane(), JTable.class).getRowCount() == 2);
		// The window from the double click is added to before, so newWindow then finds only the
		// one that the popup item opens.
		before.add(opened);
		javax.swing.MenuSelectionManager msm = javax.swing.MenuSelectionManager.defaultManager();
		// The item must be disabled on the folder and on the map, and each popup is dismissed
		// before the next right-click.
		assertFalse(manageItem(tree, onEdt(() -> tree.getPathBounds(path(tree, pets)))).isEnabled(), "offered on a folder");
		onEdt(() -> { msm.clearSelectedPath(); return null; });
		ViewNode map = waitForChild(pets, "Pets map");
		assertFalse(manageItem(tree, onEdt(() -> tree.getPathBounds(path(tree, map)))).isEnabled(), "offered on a map");
		onEdt(() -> { msm.clearSelectedPath(); return null; });
		AbstractButton manage = manageItem(tree, row);
		assertTrue(manage.isEnabled());
		// The click and the clearing of the menu path run later, in one EDT task, because the
		// click opens the editor.
		SwingUtilities.invokeLater(() -> { manage.doClick(); msm.clearSelectedPath(); });

		waitUntil("the Instances map", () -> newWindow(before) != null);
		CMapWnd wnd = newWindow(before);
		JTable table = find(wnd.getContentPane(), JTable.class);
		waitUntil("the table", () -> table.getRowCount() == 2);
		// Finds rex's row by its first column, whose value ends in #rex. With two rows, the other
		// row is 1 - rex.
		int rex = onEdt(() -> {
			for (int r = 0; r < table.getRowCount(); r++)
				if (String.valueOf(table.getValueAt(r, 0)).endsWith("#rex")) return r;
			return -1;
		});
		Rectangle cell = onEdt(() -> table.getCellRect(rex, 0, true));
		// A MOUSE_CLICKED event with click count 2 and the meta mask on rex's cell draws that
		// individual into the map. The wait then looks for rex, hasFriend and tom as nodes.
		SwingUtilities.invokeAndWait(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
				InputEvent.META_DOWN_MASK, cell.x + 5, cell.y + 5, 2, false, MouseEvent.BUTTON1)));
		CMapComponent cmc = wnd._cmc;
		waitUntil("rex hasFriend tom", () -> node(cmc, "rex") != null && node(cmc, "hasFriend") != null && node(cmc, "tom") != null);

		// With rex in row 0, for example, row 1 gets age 3 and hasFriend rex, while row 0 gets age
		// 6.
		onEdt(() -> {
			for (int c = 0; c < table.getColumnCount(); c++)
				if (table.getColumnName(c).equals("age")) {
					table.setValueAt("3", 1 - rex, c);
					table.setValueAt("6", rex, c);
				} else if (table.getColumnName(c).equals("hasFriend"))
					table.setValueAt("rex", 1 - rex, c);
			return null;
		});
		// Saving writes Oinstances.owl in the working directory and stores the resource again.
		File owl = new File(CMapSettings.getCMapSettings().getWorkingDirectory(), "Oinstances.owl");
		Gui.click(Gui.button(wnd.getContentPane(), "Save"));
		// stored() returns INSTANCES when a read fails, so the inequality also fails until a read
		// succeeds with changed content. The other checks require both edits and a complete RDF
		// document.
		waitUntil("the owl file written and stored", () -> owl.exists() && !stored(ri).equals(INSTANCES)
				&& stored(ri).contains("hasFriend") && stored(ri).contains("age>6</") && stored(ri).trim().endsWith("</rdf:RDF>")
				&& stored(ri).contains("<p:age rdf:datatype=\"http://www.w3.org/2001/XMLSchema#int\">3</p:age>")
				&& stored(ri).contains("<p:hasFriend rdf:resource=\"http://pets.example/pets#rex\"/>"));
	}

	/** Right-clicks the row of the Views tree and gives the popup's Search/Manage Instances item. */
	static AbstractButton manageItem(JTree tree, Rectangle row) throws Exception {
		// A button-3 press flagged as a popup trigger opens the Views popup. Its menu is the first
		// element of the selected menu path.
		SwingUtilities.invokeAndWait(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.BUTTON3_DOWN_MASK, row.x + 5, row.y + 5, 1, true, MouseEvent.BUTTON3)));
		javax.swing.MenuSelectionManager msm = javax.swing.MenuSelectionManager.defaultManager();
		waitUntil("the popup", () -> msm.getSelectedPath().length > 0);
		AbstractButton manage = item(msm.getSelectedPath()[0], "Search/Manage Instances");
		assertNotNull(manage);
		return manage;
	}

	@Test
	void decloneMergesTheConceptsOfOneLabelIntoANewMap() throws Exception {
		CMapWnd wnd = CodeJobsTest.openMap("Pets", "Dog|are|Animal", "Dog|has|Tail");
		CMapComponent cmc = wnd._cmc;
		CodeJobsTest.select(cmc, "Dog");
		clickEnabledMenu(wnd, "Class");
		// node_type is checked through its string form, which must contain Class.
		waitUntil("Dog a class", () -> String.valueOf(node(cmc, "Dog").getNodeRef().get("node_type")).contains("Class"));
		clickEnabledMenu(wnd, "Clone");
		// Cloning the selected Dog leaves two nodes with that label.
		waitUntil("two Dogs", () -> CodeJobsTest.nodes(cmc, "Dog").size() == 2);

		List<CMapWnd> before = mapWindows();
		clickEnabledMenu(wnd, "Declone");
		waitUntil("the decloned map", () -> newWindow(before) != null);
		CMapComponent decloned = newWindow(before)._cmc;
		// The merged Dog must have two outgoing connections. The null check comes first because
		// the enumeration can be null.
		waitUntil("one Dog with both propositions", () -> CodeJobsTest.nodes(decloned, "Dog").size() == 1
				&& node(decloned, "Dog").getNodeRef().getOutgoingConnectionRefs() != null
				&& java.util.Collections.list(node(decloned, "Dog").getNodeRef().getOutgoingConnectionRefs()).size() == 2
				&& node(decloned, "Animal") != null && node(decloned, "Tail") != null);
	}

	/**
	 * Returns INSTANCES on any read error, so the save wait counts a failed read as not yet
	 * changed.
	 */
	static String stored(ResourceInfo ri) {
		try (java.io.InputStream is = PrivServer.getPrivServer().getResourceReader(ri.getCachedProjectId(), ri.getResourceId())
				.getURLToResource().openStream()) {
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception xcp) {
			return INSTANCES;
		}
	}
}
