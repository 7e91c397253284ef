/*
 * Starts the core once from a module list written into a temporary home directory and registers
 * MapViewer for the MAP type. The tests then drive the viewer factory module through posted module
 * events and FolderFetcher calls. Maps are first stored with SaveResourceEvt so that later steps
 * can reach them by server, folder and resource id. request posts one event and blocks on an
 * EventSynchronizer until one reply of the expected class arrives. MapViewer keeps the last window
 * it built in a static field, which tests read after the factory has shown that window.
 */
package nlk.resourceViewers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import core.base.Core;
import core.base.CoreImp;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.CoreStarter;
import core.util.EventSynchronizer;
import core.util.ProgressReporter;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceViewerFactory.RegisterResourceViewerEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.exception.resio.ResioXcp;
import nlk.util.FolderFetcher;

/**
 * Resources open through the viewer registered for their MIME type, as the folder browser and the
 * other modules ask for them.
 */
@Timeout(120)
class ResourceViewerFactoryModTest {

	/** Shows maps in a window of its own, or as a label with the map's name. */
	static class MapViewer implements ResourceViewer {
		/**
		 * Only the newest window is kept, and each window build overwrites it; volatile makes a
		 * write from whatever thread the factory uses visible to the test thread.
		 */
		static volatile ResourceWnd last;

		/**
		 * Only the ResourceReader component overload and the Resource/ResourceInfo window overload
		 * build anything (the reader window overload delegates to the latter); the URL and
		 * Resource component overloads and the URL window overload return null.
		 */
		public JComponent getComponentWithDisplayedResource(URL url, MIMEType mt, ProgressReporter pr, String hint, Hashtable objects) {
			return null;
		}
		public JComponent getComponentWithDisplayedResource(URL url, ResourceInfo ri, ProgressReporter pr, String hint, Hashtable objects) {
			return null;
		}
		public JComponent getComponentWithDisplayedResource(Resource res, MIMEType mt, ProgressReporter pr, String hint, Hashtable objects) {
			return null;
		}
		public JComponent getComponentWithDisplayedResource(Resource res, ResourceInfo ri, ProgressReporter pr, String hint, Hashtable objects) {
			return null;
		}
		public JComponent getComponentWithDisplayedResource(ResourceReader rr, ProgressReporter pr, String hint, Hashtable objects) {
			// Reached through FolderFetcher.getResourceViewerComponent: the label text is the
			// stored resource's name, which aStoredMapIsShownInAComponent compares.
			return new JLabel(rr.getResourceInfo().getResourceName());
		}
		public ResourceWnd getWindowWithDisplayedResource(URL url, ResourceInfo ri, ProgressReporter pr, String hint, Hashtable objects) {
			return null;
		}
		public ResourceWnd getWindowWithDisplayedResource(Resource res, ResourceInfo ri, ProgressReporter pr, String hint, Hashtable objects) {
			try {
				// The core builds a GenericResWnd, and it is stored in last before returning so a
				// test can inspect the window the factory then shows.
				last = (ResourceWnd) core.createWnd(GenericResWnd.getStaticWndType(), false);
				// Setting the ResourceInfo lets tests compare the shown window's resource id and
				// name with what was requested.
				last.setResourceInfo(ri);
				return last;
			} catch (Exception xcp) {
				// Checked failures are rethrown unchecked because this method declares no checked
				// exceptions.
				throw new RuntimeException(xcp);
			}
		}
		public ResourceWnd getWindowWithDisplayedResource(ResourceReader rr, ProgressReporter pr, String hint, Hashtable objects) {
			try {
				// Reads the whole resource through the reader, then reuses the Resource overload,
				// so both paths set last the same way.
				return getWindowWithDisplayedResource(rr.readResource(), rr.getResourceInfo(), pr, hint, objects);
			} catch (Exception xcp) {
				throw new RuntimeException(xcp);
			}
		}
	}

	/**
	 * The field is static, so JUnit creates one directory for the whole class; start makes it
	 * user.home.
	 */
	@TempDir
	static Path home;

	static Core core;
	static Module module;
	static FolderFetcher ff;
	static ResourceInfo root;

	@BeforeAll
	static void start() throws Exception {
		// Set before CoreStarter.main so the started core sees the temporary directory as its
		// home.
		System.setProperty("user.home", home.toString());
		System.setProperty("checkForMultipleAppInstances", "false");
		Path list = home.resolve("modules.xml");
		// The module class names the core loads, one per line.
		Files.writeString(list, "nlk.resourceViewers.GenericResWnd\nnlk.basic.BasicMod\n"
				+ "nlk.resourceManager.ResourceManagerMod\nnlk.resourceViewers.ResourceViewerFactoryMod\n");
		CoreStarter.main(new String[] { list.toString().toLowerCase() });
		core = CoreImp.getCore();
		// Every event below is posted as coming from the factory module itself.
		module = core.getModule(ResourceViewerFactoryMod.class.getName());
		ff = new FolderFetcher(core, module);
		// root is the local folder that save stores into and that openResource looks up in.
		root = ff.getLocalInfo();
		RegisterResourceViewerEvt register = new RegisterResourceViewerEvt(module);
		register.mt = MAP;
		register.resViewer = new MapViewer();
		// MAP is a static final field declared further down, but class initialisation has already
		// run it before this @BeforeAll method, so it is not null here.
		core.postModuleEvt(register);
	}

	@Test
	void aStoredMapOpensInItsViewersWindow() throws Exception {
		ResourceInfo ri = save("Opened", new ConceptMap(), MAP);
		// Opens by server id, parent folder id and resource id; the factory calls MapViewer, so
		// last then holds the window shown for this map.
		assertTrue(FolderFetcher.openResource("Opened", root.getCachedServerId(), root.getResourceId(), ri.getResourceId(),
				null, false, core, module));
		assertTrue(MapViewer.last.isShowing());
		assertEquals(ri.getResourceId(), MapViewer.last.getResourceInfo().getResourceId());
	}

	@Test
	void aResourceShownOnRequestStaysHiddenIfAskedTo() throws Exception {
		ConceptMap cm = new ConceptMap();
		ShowResourceInWnd_Res_ResInfoEvt evt = new ShowResourceInWnd_Res_ResInfoEvt(module);
		evt.resource = cm;
		evt.resInfo = new ResourceInfo(cm, "Hidden", "", "me", "me", MAP);
		// Asks the factory not to make the window visible; the reply still carries the built
		// window.
		evt._bSetVisible = false;
		ResourceWndShownEvt shown = (ResourceWndShownEvt) request(evt, new ResourceWndShownEvt());
		assertFalse(shown.resWnd.isShowing());
		assertEquals("Hidden", ((ResourceWnd) shown.resWnd).getResourceInfo().getResourceName());
	}

	@Test
	void aStoredMapIsShownInAComponent() throws Exception {
		ResourceInfo ri = save("Embedded", new ConceptMap(), MAP);
		// The factory reaches MapViewer's ResourceReader overload, which returns a JLabel, hence
		// the cast.
		assertEquals("Embedded", ((JLabel) ff.getResourceViewerComponent(ri)).getText());
	}

	@Test
	void aTypeWithoutAViewerCannotBeOpened() throws Exception {
		// Stored under a MIME type that no viewer was registered for.
		ResourceInfo ri = save("Notes", new ConceptMap(), new MIMEType("x-notes", "x-storable"));
		ResourceWndShownEvt shown = (ResourceWndShownEvt) request(readerEvt(ri), new ResourceWndShownEvt());
		// Instead of a window, the reply carries the failure in _xcp as a ResioXcp, and the test
		// pins its code.
		assertEquals(49, ((ResioXcp) shown._xcp).getCode());
	}

	/**
	 * The MIME type MapViewer is registered under in start.
	 */
	static final MIMEType MAP = new MIMEType("x-cmap", "x-storable");

	static ResourceInfo save(String name, ConceptMap cm, MIMEType mt) throws Exception {
		ResourceInfo ri = new ResourceInfo(cm, name, "", "me", "me", mt);
		// Saves into root with guest credentials and returns the ResourceInfo from the reply,
		// since later lookups by id use what was stored.
		SaveResourceRepEvt rep = (SaveResourceRepEvt) request(new SaveResourceEvt(module, root.getCachedServerId(),
				root.getResourceId(), ri, "guest", "guest", cm, null), new SaveResourceRepEvt());
		return rep._resourceInfo;
	}

	static ShowResourceInWnd_ResReaderEvt readerEvt(ResourceInfo ri) throws Exception {
		ShowResourceInWnd_ResReaderEvt evt = new ShowResourceInWnd_ResReaderEvt(module);
		// The reader is fetched by server, project and resource id, so the resource must already
		// be saved.
		evt.resReader = ff.getResourceReader(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId());
		return evt;
	}

	/**
	 * Posts evt from module and blocks until one event of the reply's class comes back, with a
	 * timeout of 30 set on the synchronizer; the caller casts the returned reply.
	 */
	static ModuleEvt request(ModuleEvt evt, ModuleEvt reply) throws Exception {
		EventSynchronizer sync = new EventSynchronizer(core, module);
		sync.addEventToPost(evt);
		sync.addExpectedReplyEvent(reply);
		sync.setNrExpectedReplies(1);
		sync.setTimeout(30);
		sync.go(0, 17);
		return sync.getReplyEvent();
	}
}
