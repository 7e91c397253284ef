package nlk.resourceViewers;

import core.base.Core;

/**
 * The window type of resources that no particular viewer shows.
 */
public class GenericResWnd extends ResourceWnd {

	public GenericResWnd(Core core) {
		super(core);
	}

	/**
	 * The static method hides ResourceWnd's, so this class reports GenericResWnd.
	 */
	public static String getStaticWndType() {
		return "GenericResWnd";
	}
}
