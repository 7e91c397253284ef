/*
 * Describes a move from a source folder and resource to a destination folder, with separate
 * credentials for each side; there is only one server id, so source and destination share it. The
 * shorter constructor sets _overwrite to false.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;

/**
 * Asks the resource manager to move a resource into another folder of its server.
 */
public class MoveResourceEvt extends ModuleEvt {
	public ObjectId _srcServerId;
	public ObjectId _srcFolderId;
	public ObjectId _srcResourceId;
	public String _srcAccount;
	public String _srcPassword;
	public ObjectId _dstFolderId;
	public String _dstAccount;
	public String _dstPassword;
	/**
	 * False unless the eleven-argument constructor is given true; the empty constructor also
	 * leaves it false.
	 */
	public boolean _overwrite;
	public ProgressReporter _progressReporter;

	public MoveResourceEvt() {}

	/**
	 * Forwards everything with overwrite set to false, so a move built through this form never
	 * asks to replace an existing resource.
	 */
	public MoveResourceEvt(Module owner, ObjectId srcServerId, ObjectId srcFolderId,
			ObjectId srcResourceId, String srcAccount, String srcPassword, ObjectId dstFolderId,
			String dstAccount, String dstPassword, ProgressReporter progressReporter) {
		this(owner, srcServerId, srcFolderId, srcResourceId, srcAccount, srcPassword, dstFolderId,
				dstAccount, dstPassword, false, progressReporter);
	}

	public MoveResourceEvt(Module owner, ObjectId srcServerId, ObjectId srcFolderId,
			ObjectId srcResourceId, String srcAccount, String srcPassword, ObjectId dstFolderId,
			String dstAccount, String dstPassword, boolean overwrite,
			ProgressReporter progressReporter) {
		super(owner);
		_srcServerId = srcServerId;
		_srcFolderId = srcFolderId;
		_srcResourceId = srcResourceId;
		_srcAccount = srcAccount;
		_srcPassword = srcPassword;
		_dstFolderId = dstFolderId;
		_dstAccount = dstAccount;
		_dstPassword = dstPassword;
		_overwrite = overwrite;
		_progressReporter = progressReporter;
	}
}
