package nlk.profile;

import core.base.CoreDialog;
import core.event.ModuleEvt;

import javax.swing.JPanel;

/**
 * A panel of the preferences dialog. A module adds it with AddProfilePanelEvt; the dialog has it
 * show the current values when it opens and take the entered ones when the user selects OK.
 */
public abstract class ProfilePanel extends JPanel {

	/**
	 * Shows the current values; called each time the dialog opens.
	 *
	 * @param parent the dialog that holds this panel
	 */
	public abstract void initializeValues(CoreDialog parent);

	/**
	 * Takes the entered values.
	 *
	 * @param parent the dialog that holds this panel
	 * @return the event to post once the dialog is closed, or null
	 * @throws Exception if the dialog should stay open: a nlk.basic.VetoCloseException silently,
	 * any other with its message shown
	 */
	public abstract ModuleEvt okSelected(CoreDialog parent) throws Exception;
}
