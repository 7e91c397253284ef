package nlk.resio;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
 * Entries of the folders of the local store (PrivServer).
 */
public class ProjectManager {

	/**
	 * Makes ri an entry, still without content, of the folder of the local store, so that a plain
	 * save can then store its content; ri takes the times the store gave the entry.
	 *
	 * @throws ResioXcp 6 if there is no such folder, 37 if the folder has an other entry of that
	 *         name and type
	 */
	public static void addResourceInfoToFolder(ObjectId folderId, ResourceInfo ri) throws ResioXcp {
		// Overwrite is off, so an entry of the same name and type already in the folder gives
		// ResioXcp 37 and is not replaced.
		ResourceInfo stored = PrivServer.getPrivServer().saveResource(folderId, ri, null, new byte[0], false);
		// Only the two times are copied back from the stored entry; the other fields of ri stay as
		// the caller set them.
		ri.setTimeResourceAddedRef(stored.getTimeResourceAddedRef());
		ri.setTimeResourceModifiedRef(stored.getTimeResourceModifiedRef());
	}
}
