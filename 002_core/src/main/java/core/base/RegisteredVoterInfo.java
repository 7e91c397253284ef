package core.base;

/**
 * A module's registration for enable voting on one menu item, replayed onto every new window
 * or popup of the type.
 */
public class RegisteredVoterInfo {

	public RegisteredVoterInfo(Module module, String menuSpec, boolean initialVote) {
		_module = module;
		_menuSpec = menuSpec;
		_initialVote = initialVote;
	}

	public Module getModule() {
		return _module;
	}

	public String getMenuSpec() {
		return _menuSpec;
	}

	public boolean getInitialVote() {
		return _initialVote;
	}

	/**
	 * No setters: the values are fixed at construction.
	 */
	private Module _module;
	private String _menuSpec;
	private boolean _initialVote;
}
