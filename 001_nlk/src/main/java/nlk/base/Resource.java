/*
 * Gives each stored resource a slot for its ResourceInfo, which a reader sets on the object after
 * loading it.
 */
package nlk.base;

/**
 * A stored resource, described by its ResourceInfo.
 */
public abstract class Resource extends BaseStorableObject {

	public ResourceInfo getResourceInfoRef() {
		return _resourceInfo;
	}

	public void setResourceInfoRef(ResourceInfo ri) {
		_resourceInfo = ri;
	}

	private ResourceInfo _resourceInfo;

	private static final long serialVersionUID = 3604227736902146630L;
}
