/*
 * Runs CoreStarter.main with -t on a module list in a temporary file and checks the whole startup.
 * It checks TestMod's lifecycle calls and their order, delivery of CoreInitCompletedEvt, disposal
 * of the startup frame, the event trace window showing that event, and TestWnd as the only window
 * type.
 */
package core.util;

import static org.junit.jupiter.api.Assertions.*;

import core.Gui;
import core.TestMod;
import core.base.CoreImp;
import core.event.CoreInitCompletedEvt;

import java.awt.Frame;
import java.awt.TextArea;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CoreStarterTest {

	@Test
	void startRunsEveryPhaseAnnouncesInitAndTracesEvents(@TempDir Path dir) throws Exception {
		System.setProperty("checkForMultipleAppInstances", "false");
		Path list = dir.resolve("modules.xml");
		// A # comment line and a trailing // comment are included, so the test also checks that
		// both are skipped when class names are read.
		Files.writeString(list, "# test modules\ncore.TestWnd\ncore.TestMod // the module\n");

		CoreStarter.main(new String[] {"-t", list.toString().toLowerCase()});

		TestMod mod = TestMod.last;
		assertEquals(Arrays.asList("initialize", "registerDSTypes", "registerPopupTypes", "addMenus",
			"addEvtHandlers", "addDSInstances", "getFromCore", "initCompleted"), mod.phases);
		// Waits half a second first, as the event may reach TestMod after main has returned.
		Thread.sleep(500);
		assertTrue(mod.received.stream().anyMatch(e -> e instanceof CoreInitCompletedEvt));
		assertFalse(CoreStarter.getStartupFrame().isDisplayable());
		Frame trace = (Frame)Gui.waitForWindow(w -> w instanceof Frame && "Trace Of All Events".equals(((Frame)w).getTitle()));
		TextArea text = (TextArea)findTextArea(trace);
		assertTrue(text.getText().contains("CoreInitCompletedEvt"), text.getText());
		assertArrayEquals(new String[] {"TestWnd"}, CoreImp.getCore().getWndTypes());
		trace.dispose();
	}

	/**
	 * Depth-first search that returns the first AWT TextArea found, or null.
	 */
	private static java.awt.Component findTextArea(java.awt.Container c) {
		for (java.awt.Component k : c.getComponents()) {
			if (k instanceof TextArea) return k;
			if (k instanceof java.awt.Container) {
				java.awt.Component t = findTextArea((java.awt.Container)k);
				if (t != null) return t;
			}
		}
		return null;
	}
}
