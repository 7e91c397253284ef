/*
 * Describes a new folder under _folderId with its name, description, keywords, creator, owner and
 * access list, plus the caller's credentials. Three constructors chain to the longest, which alone
 * stores the fields. The two shorter ones supply defaults for the copy-or-move fields, and the
 * first also for the keywords and the knowledge-model flag.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import java.util.Vector;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceReference;

/**
 * Asks the resource manager to create a folder in the folder _folderId.
 */
public class CreateFolderEvt extends ModuleEvt {
	public ObjectId _serverId;
	public ObjectId _folderId;
	public String _name;
	public String _description;
	public Vector _keywords;
	public String _creator;
	public String _owner;
	public ProjectAclInfo _projectAclInfo;
	public String _account;
	public String _password;
	public ProgressReporter _progressReporter;
	public boolean _isKnowledgeModel;
	/**
	 * Set to 0 by both shorter constructors; any other value comes only through the full
	 * constructor, together with _srcFolderRef and _srcPath.
	 */
	public int _logicalCopyOrMove;
	public ResourceReference _srcFolderRef;
	public String _srcPath;

	public CreateFolderEvt() {}

	public CreateFolderEvt(Module owner, ObjectId serverId, ObjectId folderId, String name,
			String description, String creator, String folderOwner, ProjectAclInfo projectAclInfo,
			String account, String password, ProgressReporter progressReporter) {
		// Example: this form stores _keywords as null, _isKnowledgeModel as false,
		// _logicalCopyOrMove as 0 and both source fields as null.
		this(owner, serverId, folderId, name, description, null, creator, folderOwner,
				projectAclInfo, account, password, progressReporter, false, 0, null, null);
	}

	public CreateFolderEvt(Module owner, ObjectId serverId, ObjectId folderId, String name,
			String description, Vector keywords, String creator, String folderOwner,
			ProjectAclInfo projectAclInfo, String account, String password,
			ProgressReporter progressReporter, boolean isKnowledgeModel) {
		// Keeps the given keywords and knowledge-model flag, but still sets _logicalCopyOrMove to
		// 0 and both source fields to null.
		this(owner, serverId, folderId, name, description, keywords, creator, folderOwner,
				projectAclInfo, account, password, progressReporter, isKnowledgeModel, 0, null,
				null);
	}

	public CreateFolderEvt(Module owner, ObjectId serverId, ObjectId folderId, String name,
			String description, Vector keywords, String creator, String folderOwner,
			ProjectAclInfo projectAclInfo, String account, String password,
			ProgressReporter progressReporter, boolean isKnowledgeModel, int logicalCopyOrMove,
			ResourceReference srcFolderRef, String srcPath) {
		super(owner);
		_serverId = serverId;
		_folderId = folderId;
		_name = name;
		_description = description;
		_keywords = keywords;
		_creator = creator;
		// folderOwner goes to _owner because owner already names the Module passed to super.
		_owner = folderOwner;
		_projectAclInfo = projectAclInfo;
		_account = account;
		_password = password;
		_progressReporter = progressReporter;
		_isKnowledgeModel = isKnowledgeModel;
		_logicalCopyOrMove = logicalCopyOrMove;
		_srcFolderRef = srcFolderRef;
		_srcPath = srcPath;
	}
}
