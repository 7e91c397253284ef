package nlk.event.cmap;

import java.awt.dnd.DropTargetDropEvent;
import nlk.util.CMapComponent;

/**
 * Raised when an object is dropped on the map component _cmc, over the entity _ge if any.
 */
public class CMapDroppedObjectEvt extends CMapEntityEvt {
	public CMapComponent _cmc;
	public DropTargetDropEvent _dtde;
	/**
	 * Starts false, and this class never sets it, so the one who handles the drop must.
	 */
	public boolean _bWasHandledAlready;

	public CMapDroppedObjectEvt() {}
}
