package nlk.placeManager;

import core.base.Core;
import core.base.Module;

import java.util.function.Consumer;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.placeManager.ServerChangedEvt;
import nlk.serverManager.ServerManager;

/**
 * Keeps the user's choices about the known servers (the places): which are the user's own places
 * and which stay hidden in "My Places". A change is announced with ServerChangedEvt.
 */
public class PlaceManagerMod implements Module {

	public PlaceManagerMod() {
		_placeManager = this;
	}

	public static PlaceManagerMod getPlaceManager() {
		return _placeManager;
	}

	/**
	 * Makes the server one of the user's places, or not.
	 */
	public void setPreferred(String serverId, boolean preferred) {
		change(serverId, si -> si.setPreferred(preferred));
	}

	public void setHideInMyPlaces(String serverId, boolean hide) {
		change(serverId, si -> si.setHideInMyPlaces(hide));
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
	 * Changes the known server of that id, if any, and announces it.
	 */
	private void change(String serverId, Consumer<ServerInfo> change) {
		ServerInfo si = ServerManager.getInstance().getServerInfoById(serverId);
		if (si == null)
			return;
		ServerChangedEvt evt = new ServerChangedEvt(this);
		evt._serviceType = si.getServiceType();
		evt._filter = "";
		evt._oldServerInfo = si.getCopy();
		change.accept(si);
		evt._newServerInfo = si;
		try {
			_core.postModuleEvt(evt);
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
	}

	private static PlaceManagerMod _placeManager;

	private Core _core;
}
