package nlk.resio;

import java.io.Serializable;

import nlk.base.ProjectAclInfo;

/**
 * The permissions that hold in a folder, its own together with those it inherits.
 */
public class EffectivePermissions implements Serializable {

	/**
	 * The list is kept as given; PrivServer always passes a list it built for this object.
	 */
	public EffectivePermissions(ProjectAclInfo projectAclInfo) {
		_projectAclInfo = projectAclInfo;
	}

	public ProjectAclInfo _projectAclInfo;

	private static final long serialVersionUID = 1L;
}
