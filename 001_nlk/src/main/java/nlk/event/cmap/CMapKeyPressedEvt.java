package nlk.event.cmap;

import java.awt.event.KeyEvent;

/**
 * Raised when a key is pressed in a map component.
 */
public class CMapKeyPressedEvt extends CMapEvt {
	/**
	 * Null until the poster sets it; no constructor takes the key event.
	 */
	public KeyEvent _kevt;

	public CMapKeyPressedEvt() {}
}
