package nlk.folderBrowser;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

import nlk.base.MIMEType;
import nlk.base.ResourceReference;
import nlk.util.FolderFetcher;

/**
 * One resource the user opened: where it is, its name and type, the names of the folders that
 * hold it (innermost first) and when it was opened.
 */
public class HistoryEntry implements Serializable {

	public HistoryEntry(ResourceReference ref, String resourceName, MIMEType mimeType, Vector pathToResource,
			Date accessTime) {
		// The path vector is stored as given, not copied, so later changes to it show up in the
		// entry.
		_ref = ref;
		_resourceName = resourceName;
		_mimeType = mimeType;
		_pathToResource = pathToResource;
		_accessTime = accessTime;
	}

	/**
	 * The folders that hold the resource as one path string, outermost first.
	 */
	public String getPathString() {
		// An entry without a path yields an empty string, so it can still be shown and compared by
		// location.
		return _pathToResource == null ? "" : FolderFetcher.getFolderPathStr(_pathToResource);
	}

	public ResourceReference _ref;
	public String _resourceName;
	public MIMEType _mimeType;
	public Vector _pathToResource;
	public Date _accessTime;

	/**
	 * Kept fixed so that saved histories can still be read while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
}
