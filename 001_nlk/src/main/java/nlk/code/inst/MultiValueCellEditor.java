package nlk.code.inst;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * Editor for a table cell holding several values: the cell's own combo box lists them, and the
 * one picked becomes the edited value.
 */
public class MultiValueCellEditor extends DefaultCellEditor {

	public MultiValueCellEditor(JComboBox comboBox) {
		// Edits through the given combo box, whose items are the values offered.
		super(comboBox);
	}
}
