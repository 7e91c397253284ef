package nlk.event.profile;

import core.base.Module;
import core.event.ModuleEvt;
import java.awt.GridBagConstraints;
import nlk.profile.ProfilePanel;

/**
 * Asks the profile module to add the panel _panel under the tab _tabTitle.
 */
public class AddProfilePanelEvt extends ModuleEvt {
	public ProfilePanel _panel;
	public String _tabTitle;
	/**
	 * The constraints object is kept by reference, so changing it after the event is sent changes
	 * where the panel goes.
	 */
	public GridBagConstraints _gbc;

	public AddProfilePanelEvt() {}

	/**
	 * @param gbc where the panel goes in the group of its tab
	 */
	public AddProfilePanelEvt(Module owner, ProfilePanel panel, String tabTitle, GridBagConstraints gbc) {
		super(owner);
		_panel = panel;
		_tabTitle = tabTitle;
		_gbc = gbc;
	}
}
