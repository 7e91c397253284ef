package nlk.base;

import java.io.Serializable;

/**
 * The access list of a folder (project) as a server answers it.
 */
public class ProjectACL implements Serializable {

	/**
	 * Keeps aclInfo itself, not a copy, so later changes to it show here.
	 */
	public ProjectACL(ProjectAclInfo aclInfo) {
		_aclInfo = aclInfo;
	}

	private ProjectAclInfo _aclInfo;

	private static final long serialVersionUID = 2893614075412356019L;
}
