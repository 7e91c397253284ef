/*
 * JTable that lays out ViewEntry thumbnails in a grid of 110-pixel cells. The column count follows
 * the width. Selection lives in a ThumbSelectionModel rather than in JTable's own selection, and
 * the renderer, mouse handler and selection getters all read that model. Entries are mapped back
 * to the view nodes among the tree model's root children, which is how renames and editability are
 * decided. An in-place rename posts a label change through FBTree instead of changing the cell.
 */
package nlk.folderBrowser;

import core.util.SysUtils;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.DefaultTreeModel;

import nlk.util.resourceChoosers.HomeFolderEntry;
import nlk.util.resourceChoosers.LoadingEntry;
import nlk.util.resourceChoosers.ThumbSelectionModel;
import nlk.util.resourceChoosers.ThumbTableModel;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * Thumbnail view of the children of a tree model's root. A click selects an entry, a click with
 * the multiple-selection modifier adds it to or takes it from the selection. Folders and
 * resources can be renamed in place, as in the trees.
 */
public class FBThumbTable extends JTable {

	public FBThumbTable(ThumbTableModel tableModel, DefaultTreeModel treeModel, FBHelper fbHelper) {
		super(tableModel);
		_tableModel = tableModel;
		_treeModel = treeModel;
		_fbHelper = fbHelper;
		// Selection is kept here instead of in JTable's models; any change repaints the table so
		// the renderer shows it.
		_selectionModel = new ThumbSelectionModel(tableModel);
		_selectionModel.addThumbSelectionListener(new ThumbSelectionModel.ThumbSelectionListener() {
			public void selectionChanged() {
				repaint();
			}
		});
		setTableHeader(null);
		setShowGrid(false);
		setRowHeight(CELL_HEIGHT);
		// Turns off JTable's own row highlighting; the renderer draws the selection from
		// _selectionModel.
		setRowSelectionAllowed(false);
		// Stops typing from starting an edit.
		putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
		setDefaultRenderer(ViewEntry.class, new Renderer());
		DefaultCellEditor editor = new DefaultCellEditor(new JTextField());
		// No real click count reaches Integer.MAX_VALUE, so clicks never start an edit.
		editor.setClickCountToStart(Integer.MAX_VALUE);
		setDefaultEditor(ViewEntry.class, editor);
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				if (!SwingUtilities.isLeftMouseButton(me))
					return;
				int row = rowAtPoint(me.getPoint()), column = columnAtPoint(me.getPoint());
				// A press on an empty cell or outside the grid clears the selection.
				if (getViewEntryAtPoint(me.getX(), me.getY()) == null)
					_selectionModel.clearSelection();
				else if (SysUtils.isMultiSelect(me))
					_selectionModel.toggleSelection(row, column);
				else if (!_selectionModel.isSelected(row, column) || me.getClickCount() == 1)
					_selectionModel.setOnlySelection(row, column);
			}
		});
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent ce) {
				// For example a width of 350 gives 3 columns; a width under 110 gives 0.
				_tableModel.setColumnCount(getWidth() / CELL_WIDTH);
			}
		});
	}

	public DefaultTreeModel getTreeModel() {
		return _treeModel;
	}

	public ThumbSelectionModel getThumbSelectionModel() {
		return _selectionModel;
	}

	/**
	 * The node of the lead selected entry, or null.
	 */
	public ViewNode getSelectedViewNode() {
		// Null when there is no lead entry or no node matches it.
		return nodeFor(_selectionModel.getLeadEntry());
	}

	public Vector getSelectedViewNodes() {
		Vector nodes = new Vector();
		Vector entries = _selectionModel.getSelectedEntries();
		for (int i = 0; i < entries.size(); i++) {
			ViewNode vn = nodeFor(entries.elementAt(i));
			// Entries with no matching node, such as a loading entry, are left out.
			if (vn != null)
				nodes.addElement(vn);
		}
		return nodes;
	}

	public List getSelectedItems() {
		return _selectionModel.getSelectedEntries();
	}

	/**
	 * Selects the entries now shown for the given ones, which may come from before the entries
	 * were replaced.
	 */
	public void setSelectedItems(List items) {
		// No lead entry is given, so none is set.
		_selectionModel.setSelectedEntries(items, null);
	}

	public ViewEntry getFocusItem() {
		return _selectionModel.getLeadEntry();
	}

	public void setFocusItem(ViewEntry item) {
		// Keeps the same selected entries and only moves the lead to item.
		_selectionModel.setSelectedEntries(_selectionModel.getSelectedEntries(), item);
	}

	public ViewEntry getViewEntryAtPoint(int x, int y) {
		Point p = new Point(x, y);
		int row = rowAtPoint(p), column = columnAtPoint(p);
		// rowAtPoint and columnAtPoint return -1 outside the grid.
		if (row < 0 || column < 0)
			return null;
		return (ViewEntry) _tableModel.getValueAt(row, column);
	}

	public int getSelectedRow() {
		// Guards against the field being unset, as when called from the JTable constructor before
		// this class's fields are assigned; with no lead entry, -1 as in JTable.
		return _selectionModel == null || _selectionModel.getLeadEntry() == null ? -1
				: _tableModel.getRowForEntry(_selectionModel.getLeadEntry());
	}

	public int getSelectedColumn() {
		return _selectionModel == null || _selectionModel.getLeadEntry() == null ? -1
				: _tableModel.getColumnForEntry(_selectionModel.getLeadEntry());
	}

	public void clearSelection() {
		super.clearSelection();
		// Same null guard as in getSelectedRow.
		if (_selectionModel != null)
			_selectionModel.clearSelection();
	}

	public boolean isCellEditable(int row, int column) {
		ViewNode vn = nodeFor(_tableModel.getValueAt(row, column));
		// Home folders, places and invalid nodes cannot be renamed, as in FBTree.isPathEditable.
		return ((vn instanceof FolderNode && !(vn instanceof HomeFolderNode)) || vn instanceof ResourceNode)
				&& vn.isValid();
	}

	/**
	 * Takes the name typed in place as a rename of the entry's node.
	 */
	public void setValueAt(Object value, int row, int column) {
		// The typed name is only posted as a rename; the cell itself is not changed here.
		FBTree.postLabelChange(_fbHelper, nodeFor(_tableModel.getValueAt(row, column)), (String) value);
	}

	private ViewNode nodeFor(Object entry) {
		// These entries carry their node directly, so no search is needed.
		if (entry instanceof FolderBrowserMod.ViewNodeEntry)
			return ((FolderBrowserMod.ViewNodeEntry) entry).vn;
		if (!(entry instanceof ViewEntry) || entry instanceof LoadingEntry)
			return null;
		ViewEntry ve = (ViewEntry) entry;
		Object root = _treeModel.getRoot();
		// Linear search of the root's direct children only. A home folder matches by server and
		// folder id, an entry with a resource matches a folder or resource node by resource id,
		// and a place matches by server id.
		for (int i = 0; i < _treeModel.getChildCount(root); i++) {
			Object child = _treeModel.getChild(root, i);
			if (entry instanceof HomeFolderEntry) {
				HomeFolderEntry hfe = (HomeFolderEntry) entry;
				if (child instanceof HomeFolderNode && ((HomeFolderNode) child)._serverId.equals(hfe.getServerId())
						&& ((HomeFolderNode) child)._folderId.equals(hfe.getFolderId()))
					return (ViewNode) child;
			} else if (ve.getResourceInfo() != null) {
				if ((child instanceof FolderNode && ((FolderNode) child).getResourceInfo() != null
						&& ((FolderNode) child).getResourceInfo().getResourceId().equals(ve.getResourceInfo().getResourceId()))
						|| (child instanceof ResourceNode && ((ResourceNode) child).getResourceInfo().getResourceId()
								.equals(ve.getResourceInfo().getResourceId())))
					return (ViewNode) child;
			} else if (ve.isPlace() && child instanceof PlaceNode
					&& ((PlaceNode) child).getServerInfo().getServerId().equals(ve.getServerInfo().getServerId())) {
				return (ViewNode) child;
			}
		}
		return null;
	}

	/** Draws an entry as its icon above its name, highlighted when selected. */
	private class Renderer extends DefaultTableCellRenderer {
		Renderer() {
			setHorizontalAlignment(SwingConstants.CENTER);
			setVerticalTextPosition(SwingConstants.BOTTOM);
			setHorizontalTextPosition(SwingConstants.CENTER);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			boolean selected = _selectionModel.isSelected(row, column);
			// Passes a null value and this model's selection flag, so the default text is blank
			// and focus is never drawn.
			super.getTableCellRendererComponent(table, null, selected, false, row, column);
			ViewEntry entry = (ViewEntry) value;
			setText(entry == null ? null : entry.getName());
			setIcon(entry == null ? null : entry.getIcon());
			// With no disabled icon, Swing draws a greyed copy of the current icon when the cell
			// is disabled.
			setDisabledIcon(null);
			setEnabled(entry == null || entry.isEnabled());
			return this;
		}
	}

	private static final int CELL_WIDTH = 110, CELL_HEIGHT = 110;

	private ThumbTableModel _tableModel;
	private DefaultTreeModel _treeModel;
	private FBHelper _fbHelper;
	private ThumbSelectionModel _selectionModel;
}
