package nlk.util;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * Helpers for copying resources.
 */
public class CopyUtils {

	/**
	 * The info for a copy of a resource: the same values under a new resource id.
	 */
	public static ResourceInfo cloneResourceInfoForCopy(ResourceInfo ri) {
		ResourceInfo copy = (ResourceInfo) ri.clone();
		// The copy gets a fresh id so that it is not taken for the original resource.
		copy.setNewResourceId(new ObjectId());
		return copy;
	}
}
