/*
 * Renders each results-table cell as wrapped text in one shared text area, coloured by selection,
 * and sets the row to the wrapped text's height.
 */
package nlk.indexer;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a cell's text in a CellTextArea and makes its row as high as the text.
 */
public class CellAreaRenderer implements TableCellRenderer {

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		_area.setText(value == null ? "" : value.toString());
		_area.setFont(table.getFont());
		_area.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		_area.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		// Fixing the width to the column's and leaving the height open makes the preferred height
		// below that of the text wrapped at that width.
		_area.setSize(table.getColumnModel().getColumn(column).getWidth(), Short.MAX_VALUE);
		int height = _area.getPreferredSize().height;
		if (height > 0 && table.getRowHeight(row) != height)
			table.setRowHeight(row, height);
		return _area;
	}

	private final CellTextArea _area = new CellTextArea();

	{
		_area.setBorder(BorderFactory.createEmptyBorder(3, 4, 3, 4));
	}
}
