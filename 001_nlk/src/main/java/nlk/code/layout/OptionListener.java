package nlk.code.layout;

import javax.swing.JPanel;

/**
 * An interface for options objects that need to be able to associate their settings with the data model in some
 * programmatic way.
 * 
 */
public interface OptionListener {
	/**
	 * Compiles the settings in a popup dialog into a configuration object.
	 * 
	 * @param jp
	 *            The JPanel used in the popup.
	 * @return A configuration object built from the panel's settings.
	 */
	public Object packageOptions(JPanel jp);
}
