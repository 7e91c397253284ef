package nlk.util.resourceChoosers;

import nlk.base.ResourceInfo;

/**
 * Names a resource that has just been added, by its resource info.
 */
public class ResourceIdentity {

	public ResourceIdentity(ResourceInfo resourceInfo) {
		_resourceInfo = resourceInfo;
	}

	/**
	 * Set once by the constructor; the field is public, so holders can still reassign it.
	 */
	public ResourceInfo _resourceInfo;
}
