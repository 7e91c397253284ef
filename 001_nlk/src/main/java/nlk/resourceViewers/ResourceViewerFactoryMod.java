/*
 * Keeps a table from MIME type to viewer, filled by registration events, and answers show requests
 * by looking up the viewer for the resource's type through viewer() and asking it for a window or
 * a component. Window requests pass through show() and report failures in the reply's _xcp, while
 * component requests only print failures and reply with a null component. Every handler replies
 * exactly once, whether it succeeds or fails. initialize must run before addEvtHandlers, because
 * register calls through _core.
 */
package nlk.resourceViewers;

import core.base.Core;
import core.base.Module;
import core.event.ModuleEvt;

import edu.cyverix.exception.GenericXcp;

import java.util.Hashtable;

import nlk.base.AliasResource;
import nlk.base.MIMEType;
import nlk.base.ResourceReader;
import nlk.event.resourceViewerFactory.RegisterResourceViewerEvt;
import nlk.event.resourceViewerFactory.ResourceCompShownEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInComponent_SID_PID_ResInfoEvt;
import nlk.event.resourceViewerFactory.ShowResourceInComponent_URL_MIMETypeEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.exception.resio.ResioXcp;
import nlk.util.FolderFetcher;

/**
 * Keeps the viewer registered for each MIME type and answers the requests to show a resource in a
 * window (ResourceWndShownEvt, with the failure in _xcp) or in a component (ResourceCompShownEvt,
 * with a null component on failure) by asking that viewer.
 */
public class ResourceViewerFactoryMod implements Module {

	public ResourceViewerFactoryMod() {
	}

	@Override
	public void initialize(Core core) {
		_core = core;
	}

	@Override
	public String getName() {
		return "ResourceViewerFactoryMod";
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	public String getDescription() {
		return "Shows resources with the viewers registered for their types";
	}

	@Override
	public void registerDSTypes() {
	}

	@Override
	public void registerPopupTypes() {
	}

	@Override
	public void addMenus() {
	}

	@Override
	public void addEvtHandlers() {
		// Each handler is named by a string that matches a public method below taking that event
		// type, so renaming a method means changing its string here too.
		register(new RegisterResourceViewerEvt(), "handleRegisterResourceViewerEvt");
		register(new ShowResourceInWnd_ResReaderEvt(), "handleShowResourceInWnd_ResReaderEvt");
		register(new ShowResourceInWnd_Res_ResInfoEvt(), "handleShowResourceInWnd_Res_ResInfoEvt");
		register(new ShowResourceInComponent_SID_PID_ResInfoEvt(), "handleShowResourceInComponent_SID_PID_ResInfoEvt");
		register(new ShowResourceInComponent_URL_MIMETypeEvt(), "handleShowResourceInComponent_URL_MIMETypeEvt");
	}

	@Override
	public void addDSInstances() {
	}

	@Override
	public void getFromCore() {
	}

	@Override
	public void initCompleted() {
	}

	@Override
	public boolean okToTerminate() {
		return true;
	}

	@Override
	public void preliminaryCleanup() {
	}

	@Override
	public void finalCleanup() {
	}

	@Override
	public String getAuthorAddress() {
		return "";
	}

	public void handleRegisterResourceViewerEvt(RegisterResourceViewerEvt evt) {
		// A second registration for the same type replaces the first; Hashtable rejects null keys
		// and values, so a null type or viewer throws NullPointerException.
		_viewers.put(evt.mt, evt.resViewer);
	}

	/**
	 * A shortcut shows what it points to.
	 */
	public void handleShowResourceInWnd_ResReaderEvt(ShowResourceInWnd_ResReaderEvt evt) {
		ResourceWndShownEvt rep = new ResourceWndShownEvt(this);
		ResourceReader reader = evt.resReader;
		try {
			// Only one level of alias is followed: the target's reader is not checked again, so an
			// alias to an alias reaches the viewer registered for the alias type.
			if (reader.getResourceInfo().getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias")) {
				AliasResource alias = (AliasResource) reader.readResource();
				reader = FolderFetcher.getResourceReader(alias.getTargetServerId(), alias.getTargetProjectId(),
						alias.getTargetResourceIdRef(), "", null, _core, this);
			}
			// The info is read after the reader may have been swapped, so for an alias the reply
			// describes the target, not the shortcut.
			rep.resInfo = reader.getResourceInfo();
			rep.resWnd = viewer(rep.resInfo.getResourceMIMETypeRef()).getWindowWithDisplayedResource(reader,
					evt.progressReporter, evt.viewHints, new Hashtable());
			// Windows from this request are always made visible, unlike the Res_ResInfo request,
			// which obeys the event's flag.
			show(rep, true);
		} catch (GenericXcp xcp) {
			rep._xcp = xcp;
		} catch (Exception xcp) {
			// Any other failure, such as a ClassCastException when the alias content is not an
			// AliasResource, is wrapped as ResioXcp 38.
			rep._xcp = new ResioXcp(38, xcp);
		}
		evt.reply(rep);
	}

	public void handleShowResourceInWnd_Res_ResInfoEvt(ShowResourceInWnd_Res_ResInfoEvt evt) {
		ResourceWndShownEvt rep = new ResourceWndShownEvt(this);
		rep.resInfo = evt.resInfo;
		try {
			rep.resWnd = viewer(evt.resInfo.getResourceMIMETypeRef()).getWindowWithDisplayedResource(evt.resource,
					evt.resInfo, null, evt.viewHints, new Hashtable());
			// Only GenericXcp is caught here, which includes the ResioXcp from viewer() when no
			// viewer is registered for the type.
			show(rep, evt._bSetVisible);
		} catch (GenericXcp xcp) {
			rep._xcp = xcp;
		}
		evt.reply(rep);
	}

	/**
	 * Reads the resource from its server, then shows it.
	 */
	public void handleShowResourceInComponent_SID_PID_ResInfoEvt(ShowResourceInComponent_SID_PID_ResInfoEvt evt) {
		ResourceCompShownEvt rep = new ResourceCompShownEvt(this);
		try {
			// The reader is fetched with an empty string and a null argument, and the viewer gets
			// no progress reporter, hint or view objects.
			rep.component = viewer(evt.resInfo.getResourceMIMETypeRef()).getComponentWithDisplayedResource(
					FolderFetcher.getResourceReader(evt.serverId, evt.projectId, evt.resInfo.getResourceId(), "",
							null, _core, this),
					null, null, null);
		} catch (Exception xcp) {
			// On failure rep.component keeps its null value, and the caller sees that null as the
			// failure.
			xcp.printStackTrace();
		}
		evt.reply(rep);
	}

	public void handleShowResourceInComponent_URL_MIMETypeEvt(ShowResourceInComponent_URL_MIMETypeEvt evt) {
		ResourceCompShownEvt rep = new ResourceCompShownEvt(this);
		try {
			rep.component = viewer(evt.mt).getComponentWithDisplayedResource(evt.url, evt.mt, null, null, null);
		} catch (GenericXcp xcp) {
			xcp.printStackTrace();
		}
		evt.reply(rep);
	}

	private void register(ModuleEvt evt, String handler) {
		_core.registerForModuleEvt(this, evt, this, handler, 17);
	}

	/**
	 * @throws ResioXcp 49 if no viewer is registered for the type
	 */
	private ResourceViewer viewer(MIMEType mt) throws ResioXcp {
		// The type must be registered exactly as looked up; no fallback viewer is tried, and a
		// null type makes Hashtable.get throw NullPointerException.
		ResourceViewer viewer = _viewers.get(mt);
		if (viewer == null)
			throw new ResioXcp(49, "no viewer for " + mt);
		return viewer;
	}

	/**
	 * Gives the viewer's window, if it gave one, the info of the resource it shows unless it has
	 * its own, and shows it if asked to.
	 */
	private static void show(ResourceWndShownEvt rep, boolean visible) {
		// instanceof is false for null, so when a viewer returns null, as the external viewer
		// does, neither step runs and the reply carries a null window with no _xcp.
		if (rep.resWnd instanceof ResourceWnd && ((ResourceWnd) rep.resWnd).getResourceInfo() == null)
			((ResourceWnd) rep.resWnd).setResourceInfo(rep.resInfo);
		if (rep.resWnd != null && visible)
			rep.resWnd.setVisible(true);
	}

	private Core _core;
	/**
	 * Hashtable synchronizes each call, so a registration and a lookup from different threads
	 * cannot corrupt the table.
	 */
	private final Hashtable<MIMEType, ResourceViewer> _viewers = new Hashtable<>();
}
