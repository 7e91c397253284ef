package nlk.indexer;

import javax.swing.JTextArea;

/**
 * The text of a result row, wrapped at word ends.
 */
public class CellTextArea extends JTextArea {

	public CellTextArea() {
		setLineWrap(true);
		setWrapStyleWord(true);
		// Opaque, so the selection background set by the renderer is painted.
		setOpaque(true);
	}
}
