package nlk.placeManager;

import core.base.Core;
import core.base.Module;
import core.event.CoreInitCompletedEvt;
import core.event.ModuleEvt;

import java.util.function.Consumer;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.placeManager.ServerChangedEvt;
import nlk.event.placeManager.ServerFoundEvt;
import nlk.event.placeManager.ServerRemovedEvt;
import nlk.serverManager.ServerEvent;
import nlk.serverManager.ServerListener;
import nlk.serverManager.ServerManager;

/**
 * Keeps the user's choices about the known servers (the places): which are the user's own places
 * and which stay hidden in "My Places"; the ServerManager keeps them in the settings. Once the
 * program has started it listens to the ServerManager for the "cmapV3" servers and announces them
 * with ServerFoundEvt, ServerChangedEvt and ServerRemovedEvt, each with copies of the servers.
 */
public class PlaceManagerMod implements Module, ServerListener {

	public PlaceManagerMod() {
		// The constructor sets the shared instance, so getPlaceManager returns null until the
		// module is made, and a second instance replaces the first.
		_placeManager = this;
	}

	public static PlaceManagerMod getPlaceManager() {
		return _placeManager;
	}

	/**
	 * Makes the server one of the user's places, or not.
	 */
	public void setPreferred(String serverId, boolean preferred) {
		change(serverId, si -> ServerManager.getInstance().setPreferred(si, preferred));
	}

	public void setHideInMyPlaces(String serverId, boolean hide) {
		change(serverId, si -> ServerManager.getInstance().setHideInMyPlaces(si, hide));
	}

	/**
	 * Registers with the ServerManager, which checks the servers' status at once.
	 */
	public void handleCoreInitCompletedEvt(CoreInitCompletedEvt evt) throws Exception {
		// This runs only after CoreInitCompletedEvt, which addEvtHandlers registers for, so no
		// server event is posted before the program has started.
		ServerManager.getInstance().addServerListener(SERVICE_TYPE, this, LOCATION_PERIOD, STATUS_PERIOD);
	}

	@Override
	public void handleServerEvent(ServerEvent e) {
		ModuleEvt evt;
		if (e._type == ServerEvent.SERVER_ADDED) {
			ServerFoundEvt sfe = new ServerFoundEvt();
			sfe._serviceType = SERVICE_TYPE;
			sfe._filter = "";
			// Receivers get copies, so later changes that the manager makes to its servers do not
			// alter an event that was already posted.
			sfe._serverInfo = e._serverEntry.getServerInfoRef().getCopy();
			evt = sfe;
		} else if (e._type == ServerEvent.SERVER_STATUS_CHANGED) {
			ServerChangedEvt sce = new ServerChangedEvt(this);
			sce._serviceType = SERVICE_TYPE;
			sce._filter = "";
			sce._oldServerInfo = e._oldServerEntry.getServerInfoRef().getCopy();
			sce._newServerInfo = e._serverEntry.getServerInfoRef().getCopy();
			evt = sce;
		} else {
			// Any event type other than added or status changed is announced as a removal.
			ServerRemovedEvt sre = new ServerRemovedEvt();
			sre._serviceType = SERVICE_TYPE;
			sre._filter = "";
			sre._serverInfo = e._serverEntry.getServerInfoRef().getCopy();
			evt = sre;
		}
		// A failed post is only printed, and the server change it reports still stands.
		try {
			_core.postModuleEvt(evt);
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
	}

	@Override
	public void initialize(Core core) {
		_core = core;
	}

	@Override
	public String getName() {
		return "PlaceManagerMod";
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	public String getDescription() {
		return "Keeps the user's places";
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
		_core.registerForModuleEvt(this, new CoreInitCompletedEvt(), this, "handleCoreInitCompletedEvt", 17);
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

	/**
	 * Changes the known server of that id, if any, and announces it. The manager is locked meanwhile
	 * so that a ping does not replace the server between the copies.
	 */
	private void change(String serverId, Consumer<ServerInfo> change) {
		ServerManager manager = ServerManager.getInstance();
		ServerChangedEvt evt = new ServerChangedEvt(this);
		synchronized (manager) {
			ServerInfo si = manager.getServerInfoById(serverId);
			// For an unknown id nothing changes and no event is posted.
			if (si == null)
				return;
			evt._serviceType = si.getServiceType();
			evt._filter = "";
			evt._oldServerInfo = si.getCopy();
			change.accept(si);
			evt._newServerInfo = si.getCopy();
		}
		// The event is posted after the lock is released, so handlers never run while the manager
		// is locked.
		try {
			_core.postModuleEvt(evt);
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
	}

	/**
	 * Only servers of this type are listened for, but change() takes the type from the server
	 * itself.
	 */
	private static final String SERVICE_TYPE = "cmapV3";
	/** How often the ServerManager is asked to look for new servers, in ms. */
	private static final long LOCATION_PERIOD = 5 * 60 * 1000;
	/** How often the servers' status is checked, in ms. */
	private static final long STATUS_PERIOD = 60 * 1000;

	private static PlaceManagerMod _placeManager;

	private Core _core;
}
