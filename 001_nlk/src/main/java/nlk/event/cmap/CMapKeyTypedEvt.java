package nlk.event.cmap;

import java.awt.event.KeyEvent;

/**
 * Raised when a key is typed in a map component.
 */
public class CMapKeyTypedEvt extends CMapEvt {
	/**
	 * For a typed key, getKeyChar gives the character and getKeyCode is VK_UNDEFINED.
	 */
	public KeyEvent _kevt;

	public CMapKeyTypedEvt() {}
}
