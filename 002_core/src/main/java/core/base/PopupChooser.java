package core.base;

import java.awt.Component;

/**
 * Chooses the popup type to show for a popup trigger on a component.
 */
public interface PopupChooser {

	/**
	 * The result is a popup type name, the kind of string Core.createPopup takes.
	 */
	String getPopupType(CoreWnd wnd, CoreView view, Component comp);
}
