package nlk.resourceViewers;

import core.base.Core;
import core.base.CoreWnd;

import nlk.base.ResourceInfo;

/**
 * A window that shows one resource, e.g. a concept map; it keeps the info of that resource.
 */
public class ResourceWnd extends CoreWnd {

	public ResourceWnd(Core core) {
		super(core);
	}

	/**
	 * Subclasses hide this with their own static type, e.g. GenericResWnd.
	 */
	public static String getStaticWndType() {
		return "ResWnd";
	}

	public ResourceInfo getResourceInfo() {
		return _resourceInfo;
	}

	/**
	 * The info stays null until set. The factory sets it only when the viewer left it null.
	 */
	public void setResourceInfo(ResourceInfo resourceInfo) {
		_resourceInfo = resourceInfo;
	}

	private ResourceInfo _resourceInfo;
}
