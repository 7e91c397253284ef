package nlk.event.folderBrowser;

import core.event.ModuleEvt;
import core.util.ProgressReporter;
import java.util.Hashtable;
import java.util.Vector;
import nlk.base.ObjectId;

/**
 * Asks the folder browser to copy maps and shortcuts and fix the links between them.
 */
public class FixAndCopyResourcesEvt extends ModuleEvt {
	/**
	 * All fields start null and only a no-argument constructor exists, so the poster sets each one
	 * directly.
	 */
	public Hashtable _cmapsToCopy;
	public Hashtable _shortcutsToCopy;
	public Hashtable _foldersToFix;
	public Hashtable _idMap;
	public Vector _origSaveEvts;
	public ObjectId _dstServerId;
	public ObjectId _dstFolderId;
	public ProgressReporter _pr;

	public FixAndCopyResourcesEvt() {}
}
