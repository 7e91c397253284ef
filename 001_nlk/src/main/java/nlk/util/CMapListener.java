package nlk.util;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.cmap.CMapEditMod;
import nlk.event.cmap.CMapCopySelectedEvt;
import nlk.event.cmap.CMapDeleteSelectedEntitiesEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapDroppedObjectEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapKeyPressedEvt;
import nlk.event.cmap.CMapKeyTypedEvt;
import nlk.event.cmap.CMapMousePressedEvt;
import nlk.event.cmap.CMapPasteFromClipboardEvt;
import nlk.event.cmap.CMapSelectAllEntitiesEvt;
import nlk.event.cmap.CMapSelectEntityEvt;
import nlk.event.cmap.CMapStartNewConnectionEvt;

/**
 * Turns the mouse, keys and drops on one map component into edits, carried out by the edit
 * module: a double-click on the background makes a concept and on a node edits its label, a drag
 * moves the selection or, from the background, selects with a rubber band, a drag out of the
 * selected node's mini bar links it to another node (or a new concept) through a new linking
 * phrase; Delete removes the selection, Ctrl+C/V/A copy, paste and select all, and typing on the
 * one selected node edits its label. Presses, keys and drops are also posted for other modules.
 */
public class CMapListener implements MouseListener, MouseMotionListener, MouseWheelListener, KeyListener, DropTargetListener
{
	/**
	 * Static, so shared by the listeners of every map.
	 */
	protected static Vector _vDragOverListeners = new Vector();

	/**
	 * Modules asked, in turn, what a drag over any map may do; the first answer other than
	 * ACTION_NONE is taken.
	 */
	public static void addDragOverListener(DragOverListener l)
	{
		_vDragOverListeners.add(l);
	}

	/**
	 * The gesture mousePressed starts and mouseDragged and mouseReleased carry on; released resets
	 * it to NONE.
	 */
	protected static final int NONE = 0;
	protected static final int MOVING = 1;
	protected static final int SELECTING = 2;
	protected static final int LINKING = 3;

	protected CMapEditMod _mod;
	protected CMapComponent _cmc;
	protected int _gesture = NONE;
	protected boolean _bMoved = false;
	protected Point _ptLast = null;

	public CMapListener(CMapEditMod mod, CMapComponent cmc)
	{
		_mod = mod;
		_cmc = cmc;
	}

	public void mousePressed(MouseEvent e)
	{
		// This listener also hears the items of a resource group's link popup; pressing one opens
		// that link.
		if (e.getSource() instanceof CMapRLPopupMenuItem)
		{
			_cmc.hideResourceGroupLinksPopup();
			_mod.openResourceLink(_cmc, ((CMapRLPopupMenuItem)e.getSource()).getResourceLinkRef());
			return;
		}
		_cmc.hideResourceGroupLinksPopup();
		CMapMousePressedEvt mpe = new CMapMousePressedEvt();
		mpe._mevt = e;
		// Every press, of any button, is posted before it is handled here.
		post(mpe);

		_gesture = NONE;
		_bMoved = false;
		// In map coordinates; mouseDragged takes its deltas from this point.
		_ptLast = _cmc.ComponentToMap(e.getPoint());
		// Platforms differ on whether press or release triggers a popup, so both check.
		if (e.isPopupTrigger())
			showPopup(e);
		// Buttons other than the left only get the popup.
		if (!SwingUtilities.isLeftMouseButton(e))
			return;

		GraphicalEntity ge = _cmc.getEntityAt(_ptLast);
		if (_cmc.isInTextEditMode())
		{
			// A press on the entity whose label is being edited stays with the editor; any other
			// press ends the edit first.
			if (ge == _cmc.getTextEditHandler()._ge)
				return;
			_mod.stopTextEdit(_cmc);
		}

		// The mini bar is tested before the entity type, so it wins over whatever lies under it.
		if (CMapComponent.LINK_CREATION.equals(_cmc.isPtInMiniBar(_ptLast)))
		{
			CMapStartNewConnectionEvt snce = new CMapStartNewConnectionEvt(_mod);
			snce._ge = ge;
			snce._pt = _ptLast;
			post(snce);
			_gesture = LINKING;
		}
		else if (ge instanceof GraphicalResourceGroup)
			_cmc.showResourceGroupLinksPopup((GraphicalResourceGroup)ge);
		else if (ge instanceof GraphicalConceptMap)
		{
			// With Shift or Ctrl held the selection is kept.
			boolean bPlain = !e.isShiftDown() && !e.isControlDown();
			if (bPlain)
				post(new CMapDeselectAllEntitiesEvt(_mod));
			// A plain double-click makes a concept, selects it and starts its label edit, with no
			// rubber band.
			if (bPlain && e.getClickCount() == 2)
			{
				GraphicalConcept gc = _mod.addConceptAt(_cmc, _ptLast, null);
				select(gc);
				_mod.startTextEdit(_cmc, gc, null);
				return;
			}
			_cmc.startDragSelection(_ptLast.x, _ptLast.y);
			_gesture = SELECTING;
		}
		else if (e.getClickCount() == 2 && ge instanceof GraphicalNode)
			_mod.startTextEdit(_cmc, (GraphicalNode)ge, null);
		else
		{
			// Pressing on a selected entity keeps the selection, so all of it moves; Shift adds to
			// it.
			if (!_cmc.isGraphicalEntitySelected(ge))
			{
				if (!e.isShiftDown())
					post(new CMapDeselectAllEntitiesEvt(_mod));
				select(ge);
			}
			_gesture = MOVING;
		}
	}

	public void mouseDragged(MouseEvent e)
	{
		Point pt = _cmc.ComponentToMap(e.getPoint());
		if (_gesture == MOVING)
		{
			// The delta is from the last drag point, e.g. from (10,10) to (13,8) moves the
			// selection by (3,-2).
			_cmc.moveSelectedGraphicalEntitysBy(pt.x - _ptLast.x, pt.y - _ptLast.y);
			_bMoved = true;
		}
		else if (_gesture == SELECTING)
			_cmc.updateDragSelection(pt.x, pt.y);
		else if (_gesture == LINKING)
			_cmc.updateNewConnection(pt);
		_ptLast = pt;
	}

	public void mouseReleased(MouseEvent e)
	{
		if (e.isPopupTrigger())
			showPopup(e);
		Point pt = _cmc.ComponentToMap(e.getPoint());
		// A move is reported only if the mouse was dragged, so a plain click records none.
		if (_gesture == MOVING && _bMoved)
			_mod.entitiesMoved(_cmc, null, new Vector(Collections.list(_cmc.getSelectedGraphicalEntitys())));
		else if (_gesture == SELECTING)
			_cmc.stopDragSelection(pt.x, pt.y);
		else if (_gesture == LINKING)
			_mod.finishNewConnection(_cmc, pt);
		_gesture = NONE;
	}

	/**
	 * The component's wheel listener keeps the wheel from its scroll pane, so the wheel is handed
	 * on to it.
	 */
	public void mouseWheelMoved(MouseWheelEvent e)
	{
		// Outside a scroll pane the wheel does nothing.
		JScrollPane sp = _cmc.getContainingScrollPane();
		if (sp != null)
			sp.dispatchEvent(SwingUtilities.convertMouseEvent(_cmc, e, sp));
	}

	public void mouseClicked(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mouseMoved(MouseEvent e) {}

	/**
	 * Keys that a key binding (the menu shortcuts, the scroll pane's arrows) took are left alone.
	 * While a label is edited, Enter and Escape end the edit and other keys go to the editor.
	 */
	public void keyPressed(KeyEvent e)
	{
		if (e.isConsumed())
			return;
		int code = e.getKeyCode();
		// Meta counts as Ctrl for the shortcuts.
		boolean bCtrl = e.isControlDown() || e.isMetaDown();

		if (bCtrl && code == KeyEvent.VK_C)
			post(new CMapCopySelectedEvt(_mod));
		else if (bCtrl && code == KeyEvent.VK_V)
			post(new CMapPasteFromClipboardEvt(_mod));
		else if (bCtrl && code == KeyEvent.VK_A)
			post(new CMapSelectAllEntitiesEvt());
		else if (_cmc.isInTextEditMode())
		{
			// Shift+Enter goes to the editor rather than ending the edit.
			if (code == KeyEvent.VK_ESCAPE || (code == KeyEvent.VK_ENTER && !e.isShiftDown()))
				_mod.stopTextEdit(_cmc);
			else
				_cmc.getTextEditHandler().keyPressed(e);
		}
		else if (code == KeyEvent.VK_DELETE || code == KeyEvent.VK_BACK_SPACE)
			post(new CMapDeleteSelectedEntitiesEvt(_mod));
		else if (!bCtrl && !e.isAltDown() && e.getKeyChar() != KeyEvent.CHAR_UNDEFINED && !Character.isISOControl(e.getKeyChar()))
		{
			Enumeration en = _cmc.getSelectedGraphicalEntitys();
			Object o = en.hasMoreElements() ? en.nextElement() : null;
			if (o instanceof GraphicalNode && !en.hasMoreElements())
				_mod.startTextEdit(_cmc, (GraphicalNode)o, e);
		}

		// Every key not consumed is posted, including those handled above.
		CMapKeyPressedEvt kpe = new CMapKeyPressedEvt();
		kpe._kevt = e;
		post(kpe);
	}

	public void keyTyped(KeyEvent e)
	{
		CMapKeyTypedEvt kte = new CMapKeyTypedEvt();
		kte._kevt = e;
		post(kte);
	}

	public void keyReleased(KeyEvent e) {}

	public void dragEnter(DropTargetDragEvent dtde)
	{
		dragOver(dtde);
	}

	public void dragOver(DropTargetDragEvent dtde)
	{
		// Listeners are asked in the order they were added.
		for (int i = 0; i < _vDragOverListeners.size(); i++)
		{
			int action = ((DragOverListener)_vDragOverListeners.elementAt(i)).getDropAction(dtde);
			if (action != DnDConstants.ACTION_NONE)
			{
				dtde.acceptDrag(action);
				return;
			}
		}
		// With no listener answering, text is accepted as a copy and anything else refused.
		if (dtde.isDataFlavorSupported(DataFlavor.stringFlavor))
			dtde.acceptDrag(DnDConstants.ACTION_COPY);
		else
			dtde.rejectDrag();
	}

	public void dropActionChanged(DropTargetDragEvent dtde)
	{
		dragOver(dtde);
	}

	public void dragExit(DropTargetEvent dte) {}

	/**
	 * The drop is offered to the modules first; the edit module takes it when none did.
	 */
	public void drop(DropTargetDropEvent dtde)
	{
		// The drop is accepted before the modules see it, so they can read its data.
		dtde.acceptDrop(dtde.getDropAction());
		CMapDroppedObjectEvt doe = new CMapDroppedObjectEvt();
		doe._dtde = dtde;
		doe._cmc = _cmc;
		doe._ge = _cmc.getEntityAt(_cmc.ComponentToMap(dtde.getLocation()));
		post(doe);
		// Read right after post, so a module must set it while handling the event.
		if (!doe._bWasHandledAlready)
			_mod.dropText(_cmc, dtde);
		// Reported complete whether or not anything took the drop.
		dtde.dropComplete(true);
	}

	/**
	 * Selects the entity under the mouse if it is not selected already, then shows the popup that
	 * fits the selection: one concept, one linking phrase, one connection, several entities or
	 * nothing. A link icon has no popup.
	 */
	protected void showPopup(MouseEvent e)
	{
		GraphicalEntity ge = _cmc.getEntityAt(_cmc.ComponentToMap(e.getPoint()));
		if (ge instanceof GraphicalResourceGroup)
			return;
		// A press on the background leaves the selection as it is.
		if (ge != null && !(ge instanceof GraphicalConceptMap) && !_cmc.isGraphicalEntitySelected(ge))
		{
			post(new CMapDeselectAllEntitiesEvt(_mod));
			select(ge);
		}
		Vector sel = new Vector(Collections.list(_cmc.getSelectedGraphicalEntitys()));
		String type = "CMapWndNoSelectionNoBackgroundPopup";
		// One selected entity that is neither a concept nor a linking phrase counts as a
		// connection.
		if (sel.size() > 1)
			type = "CMapWndMultipleEntitiesPopup";
		else if (sel.size() == 1)
			type = (sel.firstElement() instanceof GraphicalConcept) ? "CMapWndConceptPopup"
					: (sel.firstElement() instanceof GraphicalLinkingPhrase) ? "CMapWndLinkingPhrasePopup"
					: "CMapWndConnectionPopup";
		// The popup is placed in component coordinates, not map ones.
		_mod.showPopup(_cmc, type, e.getX(), e.getY());
	}

	protected void select(GraphicalEntity ge)
	{
		CMapSelectEntityEvt see = new CMapSelectEntityEvt(_mod);
		see._ge = ge;
		post(see);
	}

	protected void post(CMapEvt e)
	{
		_mod.post(e, _cmc);
	}
}
