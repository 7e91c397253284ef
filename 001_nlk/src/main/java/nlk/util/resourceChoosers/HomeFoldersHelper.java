/*
 * Holds the user's home folders as one list in CMapSettings. A single lazily created instance
 * loads that list once, and each add or remove writes the whole list back under the same key. The
 * home folder last chosen is stored apart, under its own key, as a ResourceReference. The methods
 * that use the list are synchronized on the instance.
 */
package nlk.util.resourceChoosers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nlk.base.ObjectId;
import nlk.base.ResourceReference;
import nlk.util.CMapSettings;

/**
 * The user's home folders on servers, and the one last chosen, kept in the settings.
 */
public class HomeFoldersHelper {

	/**
	 * A home folder: its server and folder, with their names as last seen.
	 */
	public static class HomeFolderInfo implements Serializable {

		public HomeFolderInfo(ObjectId serverId, ObjectId folderId, String cachedServerName, String cachedFolderName) {
			this.serverId = serverId;
			this.folderId = folderId;
			this.cachedServerName = cachedServerName;
			this.cachedFolderName = cachedFolderName;
		}

		@Override
		public String toString() {
			return cachedFolderName + " (" + serverId + ":" + folderId + ")";
		}

		public ObjectId serverId;
		public ObjectId folderId;
		public String cachedServerName;
		public String cachedFolderName;

		/**
		 * A fixed serialVersionUID keeps stored instances readable after compatible changes to the
		 * class.
		 */
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Synchronizing makes threads that race on the first call share one instance.
	 */
	public static synchronized HomeFoldersHelper getInstance() {
		if (_instance == null)
			_instance = new HomeFoldersHelper();
		return _instance;
	}

	private HomeFoldersHelper() {
		// When nothing is stored yet, the empty list made by the field initializer is kept.
		ArrayList<HomeFolderInfo> stored = (ArrayList<HomeFolderInfo>) _settings.get(HOME_FOLDERS_KEY);
		if (stored != null)
			_homeFolders = stored;
	}

	public synchronized List<HomeFolderInfo> getHomeFolders() {
		// A copy is returned, so callers can neither change the stored list nor see later changes
		// to it.
		return new ArrayList<HomeFolderInfo>(_homeFolders);
	}

	public synchronized void addHomeFolder(ObjectId serverId, ObjectId folderId, String serverName, String folderName) {
		// Removing the pair first keeps each server and folder pair in the list at most once. A
		// folder that is added again moves to the end with the new names.
		removeHomeFolder(serverId, folderId);
		_homeFolders.add(new HomeFolderInfo(serverId, folderId, serverName, folderName));
		_settings.put(HOME_FOLDERS_KEY, _homeFolders);
	}

	public synchronized void removeHomeFolder(ObjectId serverId, ObjectId folderId) {
		_homeFolders.removeIf(info -> info.serverId.equals(serverId) && info.folderId.equals(folderId));
		// The settings are written even when no entry matched.
		_settings.put(HOME_FOLDERS_KEY, _homeFolders);
	}

	public synchronized boolean isHomeFolder(ObjectId serverId, ObjectId folderId) {
		for (HomeFolderInfo info : _homeFolders)
			if (info.serverId.equals(serverId) && info.folderId.equals(folderId))
				return true;
		return false;
	}

	/**
	 * True if the user has a home folder on the server.
	 */
	public synchronized boolean hasHomeFolder(ObjectId serverId) {
		for (HomeFolderInfo info : _homeFolders)
			if (info.serverId.equals(serverId))
				return true;
		return false;
	}

	/**
	 * @return the home folder last chosen, or null
	 */
	public ResourceReference getSelectedHomeFolder() {
		return (ResourceReference) _settings.get(SELECTED_HOME_FOLDER_KEY);
	}

	public void setSelectedHomeFolder(ObjectId serverId, ObjectId folderId) {
		// The folder is stored whether or not it is in the home folder list.
		_settings.put(SELECTED_HOME_FOLDER_KEY, new ResourceReference(serverId, null, folderId));
	}

	private static final String HOME_FOLDERS_KEY = "homeFolders";
	private static final String SELECTED_HOME_FOLDER_KEY = "selectedHomeFolder";

	private static HomeFoldersHelper _instance;

	private final CMapSettings _settings = CMapSettings.getCMapSettings();
	private ArrayList<HomeFolderInfo> _homeFolders = new ArrayList<HomeFolderInfo>();
}
