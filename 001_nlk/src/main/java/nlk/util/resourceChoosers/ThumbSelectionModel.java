package nlk.util.resourceChoosers;

import java.util.List;
import java.util.Vector;

/**
 * The selected entries of a thumbnail view and the lead entry among them. Cells are given by row
 * and column of the table model; listeners are told of every change.
 */
public class ThumbSelectionModel {

	/** Told whenever the selection changes. */
	public interface ThumbSelectionListener {
		void selectionChanged();
	}

	public ThumbSelectionModel(ThumbTableModel model) {
		_model = model;
	}

	/**
	 * Empty cells past the last entry are never selected.
	 */
	public boolean isSelected(int row, int column) {
		Object e = _model.getValueAt(row, column);
		return e != null && _selected.contains(e);
	}

	public void setOnlySelection(int row, int column) {
		ViewEntry e = (ViewEntry) _model.getValueAt(row, column);
		_selected.clear();
		if (e != null)
			_selected.addElement(e);
		// An empty cell clears both the selection and the lead.
		_lead = e;
		fireSelectionChanged();
	}

	/**
	 * Adds the entry at the cell to the selection, or takes it out if it is selected.
	 */
	public void toggleSelection(int row, int column) {
		ViewEntry e = (ViewEntry) _model.getValueAt(row, column);
		if (e == null)
			return;
		if (_selected.removeElement(e)) {
			// Taking out an entry passes the lead to the last one still selected, or to none.
			_lead = _selected.isEmpty() ? null : (ViewEntry) _selected.lastElement();
		} else {
			_selected.addElement(e);
			_lead = e;
		}
		fireSelectionChanged();
	}

	public void clearSelection() {
		if (_selected.isEmpty() && _lead == null)
			return;
		_selected.clear();
		_lead = null;
		fireSelectionChanged();
	}

	/**
	 * The selected entries, in the order they were selected.
	 */
	public Vector getSelectedEntries() {
		// A copy, so callers may change it without touching the selection.
		return new Vector(_selected);
	}

	public ViewEntry getLeadEntry() {
		return _lead;
	}

	/**
	 * Selects the entries the model shows for the given ones, which may be entries it showed
	 * before they were replaced, with the given lead entry.
	 */
	public void setSelectedEntries(List entries, ViewEntry lead) {
		_selected.clear();
		for (int i = 0; i < entries.size(); i++) {
			// Entries are matched as they are, then by key, so a selection survives a reload of
			// the model; entries not found are dropped and duplicates kept once.
			ViewEntry e = shown((ViewEntry) entries.get(i));
			if (e != null && !_selected.contains(e))
				_selected.addElement(e);
		}
		lead = shown(lead);
		// The lead falls back to the last selected entry if the given one is not shown or not
		// selected.
		_lead = lead != null && _selected.contains(lead) ? lead
				: _selected.isEmpty() ? null : (ViewEntry) _selected.lastElement();
		fireSelectionChanged();
	}

	private ViewEntry shown(ViewEntry e) {
		if (e == null || _model.getViewEntries().contains(e))
			return e;
		return _model.getViewEntry(e.getKey());
	}

	public void addThumbSelectionListener(ThumbSelectionListener l) {
		_listeners.addElement(l);
	}

	private void fireSelectionChanged() {
		// Iterates a snapshot, so a listener may add listeners while being told.
		Object[] ls = _listeners.toArray();
		for (int i = 0; i < ls.length; i++)
			((ThumbSelectionListener) ls[i]).selectionChanged();
	}

	private ThumbTableModel _model;
	private Vector _selected = new Vector();
	private ViewEntry _lead;
	private Vector _listeners = new Vector();
}
