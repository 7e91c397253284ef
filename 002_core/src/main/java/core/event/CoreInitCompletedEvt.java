package core.event;

/**
 * Posted once, after every module has run all its start-up phases.
 */
public class CoreInitCompletedEvt extends ModuleEvt {

	/**
	 * Carries no data and no owner, so getOwnerModule returns null.
	 */
	public CoreInitCompletedEvt() {}
}
