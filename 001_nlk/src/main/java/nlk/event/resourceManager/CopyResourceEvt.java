/*
 * Describes a copy of one resource from a source server and folder to a destination folder, with a
 * separate account and password for each side. Three constructors chain into the last one, which
 * alone stores the fields. The two shorter ones fill the arguments they lack with null or false.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ConceptMap;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * Asks the resource manager to copy a resource into a folder; answered by CopyResourceRepEvt.
 */
public class CopyResourceEvt extends ModuleEvt {
	public ObjectId _srcServerId;
	public ObjectId _srcFolderId;
	public ObjectId _srcResourceId;
	public String _srcAccount;
	public String _srcPassword;
	public ObjectId _dstServerId;
	public ObjectId _dstFolderId;
	public ResourceInfo _dstResourceInfo;
	/**
	 * Null unless the longest constructor is used, because both shorter ones pass null for it.
	 */
	public ConceptMap _cmap;
	public String _dstAccount;
	public String _dstPassword;
	/**
	 * Both flags are false, and _srcPath and _dstPath are null, when the shortest constructor is
	 * used.
	 */
	public boolean _overwrite;
	public boolean _logicalMove;
	public String _srcPath;
	public String _dstPath;
	public ProgressReporter _progressReporter;

	public CopyResourceEvt() {}

	public CopyResourceEvt(Module owner, ObjectId srcServerId, ObjectId srcFolderId,
			ObjectId srcResourceId, String srcAccount, String srcPassword, ObjectId dstServerId,
			ObjectId dstFolderId, ResourceInfo dstResourceInfo, String dstAccount,
			String dstPassword, ProgressReporter progressReporter) {
		// Example: a call with only ids, the resource info and credentials yields _cmap null,
		// _overwrite and _logicalMove false, and both paths null.
		this(owner, srcServerId, srcFolderId, srcResourceId, srcAccount, srcPassword, dstServerId,
				dstFolderId, dstResourceInfo, null, dstAccount, dstPassword, false, false, null,
				null, progressReporter);
	}

	public CopyResourceEvt(Module owner, ObjectId srcServerId, ObjectId srcFolderId,
			ObjectId srcResourceId, String srcAccount, String srcPassword, ObjectId dstServerId,
			ObjectId dstFolderId, ResourceInfo dstResourceInfo, String dstAccount,
			String dstPassword, boolean overwrite, boolean logicalMove, String srcPath,
			String dstPath, ProgressReporter progressReporter) {
		// Matches the full constructor except that cmap is always null; every other argument
		// passes through unchanged.
		this(owner, srcServerId, srcFolderId, srcResourceId, srcAccount, srcPassword, dstServerId,
				dstFolderId, dstResourceInfo, null, dstAccount, dstPassword, overwrite, logicalMove,
				srcPath, dstPath, progressReporter);
	}

	public CopyResourceEvt(Module owner, ObjectId srcServerId, ObjectId srcFolderId,
			ObjectId srcResourceId, String srcAccount, String srcPassword, ObjectId dstServerId,
			ObjectId dstFolderId, ResourceInfo dstResourceInfo, ConceptMap cmap, String dstAccount,
			String dstPassword, boolean overwrite, boolean logicalMove, String srcPath,
			String dstPath, ProgressReporter progressReporter) {
		// Assigns each argument to its field by reference, so the ResourceInfo and ConceptMap
		// objects are shared with the caller.
		super(owner);
		_srcServerId = srcServerId;
		_srcFolderId = srcFolderId;
		_srcResourceId = srcResourceId;
		_srcAccount = srcAccount;
		_srcPassword = srcPassword;
		_dstServerId = dstServerId;
		_dstFolderId = dstFolderId;
		_dstResourceInfo = dstResourceInfo;
		_cmap = cmap;
		_dstAccount = dstAccount;
		_dstPassword = dstPassword;
		_overwrite = overwrite;
		_logicalMove = logicalMove;
		_srcPath = srcPath;
		_dstPath = dstPath;
		_progressReporter = progressReporter;
	}
}
