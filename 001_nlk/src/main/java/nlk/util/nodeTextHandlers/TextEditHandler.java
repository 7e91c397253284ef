package nlk.util.nodeTextHandlers;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputMethodEvent;
import java.awt.event.KeyEvent;
import java.text.AttributedCharacterIterator;

import nlk.base.GraphicalNode;
import nlk.util.CMapComponent;

/**
 * Edits the label of a node in place: the characters of the keys given to keyPressed go into the
 * label at the text cursor, replacing the selected text (Enter gives a new line). The edit starts
 * with the whole label selected. The cursor keys move the cursor (Shift extends the selection),
 * Home and End go to the ends of the line, Backspace and Delete remove text.
 */
public class TextEditHandler {

	/** The node edited. */
	public GraphicalNode _ge;

	public TextEditHandler(GraphicalNode ge, CMapComponent cmc) {
		_ge = ge;
		_cmc = cmc;
		// Mark at 0 and caret at the end select the whole label, so the first character typed
		// replaces it.
		_iMark = 0;
		_iCaret = text().length();
		_ge.setEditCaret(_iCaret, _iMark);
	}

	/**
	 * Moves the cursor or removes text for the editing keys, else types the key's character.
	 */
	public void keyPressed(KeyEvent e) {
		String s = text();
		boolean bShift = e.isShiftDown();
		// Bounds of the caret's line. For "ab\ncd" with the caret at 4, lineStart is 3 and lineEnd
		// is 5; at caret 0 the search from -1 finds nothing and gives 0.
		int lineStart = s.lastIndexOf('\n', _iCaret - 1) + 1;
		int lineEnd = s.indexOf('\n', _iCaret);
		if (lineEnd < 0)
			lineEnd = s.length();
		switch (e.getKeyCode()) {
			case KeyEvent.VK_LEFT:
				// Without Shift, an existing selection collapses to its left end instead of moving
				// one further.
				moveTo(hasSelection() && !bShift ? Math.min(_iCaret, _iMark) : Math.max(0, _iCaret - 1), bShift);
				break;
			case KeyEvent.VK_RIGHT:
				moveTo(hasSelection() && !bShift ? Math.max(_iCaret, _iMark) : Math.min(s.length(), _iCaret + 1), bShift);
				break;
			case KeyEvent.VK_HOME:
				moveTo(lineStart, bShift);
				break;
			case KeyEvent.VK_END:
				moveTo(lineEnd, bShift);
				break;
			case KeyEvent.VK_UP:
				if (lineStart > 0) {
					// Keeps the column, clamped to the end of the previous line (lineStart - 1 is
					// its newline). In "ab\ncd" from 4 the caret goes to 1.
					int prevStart = s.lastIndexOf('\n', lineStart - 2) + 1;
					moveTo(Math.min(prevStart + _iCaret - lineStart, lineStart - 1), bShift);
				}
				break;
			case KeyEvent.VK_DOWN:
				if (lineEnd < s.length()) {
					int nextEnd = s.indexOf('\n', lineEnd + 1);
					// lineEnd + 1 starts the next line; the column is clamped to that line's end
					// or the end of the text.
					moveTo(Math.min(lineEnd + 1 + _iCaret - lineStart, (nextEnd < 0) ? s.length() : nextEnd), bShift);
				}
				break;
			case KeyEvent.VK_BACK_SPACE:
				if (hasSelection())
					removeSelectedText();
				else if (_iCaret > 0)
					replace(_iCaret - 1, _iCaret, "");
				// Redrawn even when nothing was removed.
				changed();
				break;
			case KeyEvent.VK_DELETE:
				if (hasSelection())
					removeSelectedText();
				else if (_iCaret < s.length())
					replace(_iCaret, _iCaret + 1, "");
				changed();
				break;
			default:
				char c = e.getKeyChar();
				// Undefined characters, control characters other than Enter's '\n', and Ctrl or
				// Meta combinations return without consuming the event, so other handlers still
				// get them.
				if (c == KeyEvent.CHAR_UNDEFINED || (Character.isISOControl(c) && c != '\n') || e.isControlDown() || e.isMetaDown())
					return;
				insert(String.valueOf(c));
				changed();
		}
		e.consume();
	}

	/**
	 * Types the text an input method has committed.
	 */
	public void processInputMethodEvent(InputMethodEvent e) {
		AttributedCharacterIterator it = e.getText();
		if (it == null)
			return;
		StringBuffer sb = new StringBuffer();
		// Only the committed characters are taken; text still being composed follows them and is
		// left out.
		char c = it.first();
		for (int i = 0; i < e.getCommittedCharacterCount(); i++, c = it.next())
			sb.append(c);
		if (sb.length() > 0) {
			insert(sb.toString());
			changed();
		}
		e.consume();
	}

	public void selectAll() {
		_iMark = 0;
		_iCaret = text().length();
		_ge.setEditCaret(_iCaret, _iMark);
	}

	/**
	 * Puts the selected text on the system clipboard.
	 */
	public void copySelection() {
		if (hasSelection())
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(selection()), null);
	}

	/**
	 * Types the text on the system clipboard, if there is any.
	 */
	public void paste() {
		Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
		try {
			if (t != null && t.isDataFlavorSupported(DataFlavor.stringFlavor))
				insert((String) t.getTransferData(DataFlavor.stringFlavor));
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
	}

	/**
	 * Removes the selected text from the label.
	 *
	 * @return the text removed, or null if nothing was selected
	 */
	public String removeSelectedText() {
		if (!hasSelection())
			return null;
		String removed = selection();
		replace(Math.min(_iCaret, _iMark), Math.max(_iCaret, _iMark), "");
		return removed;
	}

	/**
	 * Ends the edit: the node no longer shows the cursor.
	 */
	public void cleanup() {
		// -1 for both hides the cursor; with _cmc cleared, later calls no longer repaint or
		// redraw.
		_ge.setEditCaret(-1, -1);
		_cmc = null;
	}

	private String text() {
		String s = _ge.getNodeLabel();
		return (s == null) ? "" : s;
	}

	private boolean hasSelection() {
		return _iCaret != _iMark;
	}

	private String selection() {
		return text().substring(Math.min(_iCaret, _iMark), Math.max(_iCaret, _iMark));
	}

	private void insert(String str) {
		// With no selection, start and end are equal, so this is a plain insert at the caret.
		replace(Math.min(_iCaret, _iMark), Math.max(_iCaret, _iMark), str);
	}

	/**
	 * Replaces the text from start to end by str and puts the cursor after it.
	 */
	private void replace(int start, int end, String str) {
		String s = text();
		// start and end must lie within the current label with start <= end, or substring throws.
		_ge.getNodeRef().setLabel(s.substring(0, start) + str + s.substring(end));
		// Caret and mark collapse after the new text, so nothing stays selected.
		_iCaret = _iMark = start + str.length();
		_ge.setEditCaret(_iCaret, _iMark);
	}

	private void moveTo(int iCaret, boolean bExtend) {
		_iCaret = iCaret;
		// Without extend the mark follows the caret, ending any selection.
		if (!bExtend)
			_iMark = iCaret;
		_ge.setEditCaret(_iCaret, _iMark);
		if (_cmc != null)
			_cmc.repaintEntity(_ge);
	}

	/**
	 * Lays the label out again after it changed.
	 */
	private void changed() {
		if (_cmc != null)
			_cmc.redrawEntity(_ge);
	}

	private CMapComponent _cmc;
	private int _iCaret;
	private int _iMark;
}
