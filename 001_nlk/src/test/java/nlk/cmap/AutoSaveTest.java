/*
 * Starts the program with the auto-save interval at one second and saves the sample map under a
 * name. It then adds a concept and waits until the modified mark clears with no save command
 * given. Finally it reads the stored map back through a FolderFetcher to check that the new
 * concept is in it.
 */
package nlk.cmap;

import static nlk.cmap.MapGui.*;
import static org.junit.jupiter.api.Assertions.*;

import core.Gui;

import java.awt.Point;
import java.awt.Window;

import javax.swing.JTextField;

import nlk.base.ConceptMap;
import nlk.base.ResourceInfo;
import nlk.util.FolderFetcher;

import org.junit.jupiter.api.Test;

/**
 * Auto-save, with the interval setting at one second.
 */
class AutoSaveTest {

	@Test
	void aModifiedMapThatWasSavedIsSavedAgainByItself() throws Exception {
		start("autosave.interval", "1");
		CMapWnd w = openSampleMap();

		clickMenu(w, "Save As...");
		Window dlg = dialogWith("Save");
		JTextField name = find(dlg, JTextField.class);
		onEdt(() -> { name.setText("Auto Map"); return null; });
		Gui.click(Gui.button(dlg, "Save"));
		// The window title changes to the new name once Save As has finished, so the edit that
		// follows lands in a saved map.
		waitUntil("the map is saved", () -> "Auto Map".equals(w.getTitle()));

		MapWindowTest.addConcept(w._cmc, new Point(60, 300), "Snow");
		// A null MAP_MODIFIED entry on the resource info means the automatic save has run.
		waitUntil("the map is saved by itself", () -> map(w._cmc).getResourceInfoRef().getTrans("MAP_MODIFIED") == null);

		ResourceInfo ri = map(w._cmc).getResourceInfoRef();
		ConceptMap stored = (ConceptMap)new FolderFetcher(core, core.getModule("nlk.cmap.CMapEditMod"))
			.getResourceReader(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId()).readResource();
		assertTrue(labels(stored.getConceptRefs()).contains("Snow"));
	}
}
