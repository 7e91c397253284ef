package core;

import core.base.Core;
import core.base.CoreWnd;

/**
 * A window type for the tests.
 */
public class TestWnd extends CoreWnd {
	public TestWnd(Core core) { super(core); }

	/**
	 * The type name that tests pass to createWnd and to the window menu calls.
	 */
	public static String getStaticWndType() { return "TestWnd"; }
}
