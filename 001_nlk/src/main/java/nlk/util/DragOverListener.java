package nlk.util;

import java.awt.dnd.DropTargetDragEvent;

/**
 * Asked, while something is dragged over a map, what the drop would do there.
 */
public interface DragOverListener {

	/**
	 * @return DnDConstants.ACTION_NONE if this listener does not take the drop, else the action
	 */
	int getDropAction(DropTargetDragEvent dtde);
}
