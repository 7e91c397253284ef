/*
 * Bundles a home folder's parent id, name, description, keywords, creator, owner and access list
 * with the caller's credentials and flags into one request. The constructor copies each argument
 * to the field of the same name, except folderOwner, which goes to _owner.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import java.util.Vector;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;

/**
 * Asks the resource manager to create the home folder of a user.
 */
public class CreateDefaultUserHomeFolderEvt extends ModuleEvt {
	public ObjectId _serverId;
	public ObjectId _folderId;
	public String _name;
	public String _description;
	/**
	 * A raw Vector, so the type of its elements is not checked here.
	 */
	public Vector _keywords;
	public String _creator;
	public String _owner;
	public ProjectAclInfo _projectAclInfo;
	public String _account;
	public String _password;
	public ProgressReporter _progressReporter;
	public boolean _isKnowledgeModel;
	public String _email;
	public boolean _createHomeFolderTable;

	public CreateDefaultUserHomeFolderEvt() {}

	public CreateDefaultUserHomeFolderEvt(Module owner, ObjectId serverId, ObjectId folderId,
			String name, String description, Vector keywords, String creator, String folderOwner,
			ProjectAclInfo projectAclInfo, String account, String password,
			ProgressReporter progressReporter, boolean isKnowledgeModel, String email,
			boolean createHomeFolderTable) {
		super(owner);
		_serverId = serverId;
		_folderId = folderId;
		_name = name;
		_description = description;
		_keywords = keywords;
		_creator = creator;
		// The parameter is named folderOwner because owner already names the Module given to the
		// superclass.
		_owner = folderOwner;
		_projectAclInfo = projectAclInfo;
		_account = account;
		_password = password;
		_progressReporter = progressReporter;
		_isKnowledgeModel = isKnowledgeModel;
		_email = email;
		_createHomeFolderTable = createHomeFolderTable;
	}
}
