/*
 * Builds a modal dialog with a three-column table of publish places and Add, Remove, Publish and
 * Close buttons. Two parallel vectors hold the places and their check marks, matched by row index.
 * Add and Remove always change both vectors together, and the table model reads them by that
 * index. After showDlg returns, the caller reads either the whole edited list or only the checked
 * places.
 */
package nlk.folderBrowser;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import nlk.base.ResourceInfo;
import nlk.util.FolderFetcher;

/**
 * Lists the places a knowledge model is published to, lets the user add and remove them, and
 * asks which to publish to now. showDlg returns 1 when the user chose to publish; the list is
 * kept apart from the one given until then.
 */
public class PublishDlg extends CoreDialog {

	public PublishDlg(String kmName, Vector publishInfos, final FolderFetcher ff, CoreWnd parent) {
		super(parent, _i18N.getString("publishTitle", new Object[] { kmName }), true);
		for (int i = 0; i < publishInfos.size(); i++) {
			// The rows go into this dialog's own vectors, so adding or removing rows leaves the
			// caller's vector unchanged; every place starts checked.
			_infos.addElement(((PublishInfo) publishInfos.elementAt(i)).clone());
			_publish.addElement(Boolean.TRUE);
		}
		_table = new JTable(_model);
		JButton addBtn = new JButton(_i18N.getString("add"));
		JButton removeBtn = new JButton(_i18N.getString("remove"));
		JButton publishBtn = new JButton(_i18N.getString("publish"));
		JButton closeBtn = new JButton(_i18N.getString("close"));
		addBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				CopyToDialog dlg = new CopyToDialog(_i18N.getString("publishToTitle"), null, ff, _parent, false);
				dlg.setLocationRelativeTo(PublishDlg.this);
				if (dlg.showDlg() == 1) {
					ResourceInfo ri = dlg.getSelectedItem();
					// The new row holds the chosen folder's server id, its resource id and its
					// folder path as one string. Like the other rows, it starts checked.
					_infos.addElement(new PublishInfo(ri.getCachedServerId(), ri.getResourceId(),
							FolderFetcher.getFolderPathStr(ff.getFolderPathNoXcp(ri.getCachedServerId(),
									ri.getCachedProjectId(), ri.getResourceId(), true))));
					_publish.addElement(Boolean.TRUE);
					// A full data-changed event is needed because the row count has changed, not
					// just a cell.
					_model.fireTableDataChanged();
				}
			}
		});
		removeBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// getSelectedRow gives -1 when nothing is selected, and no sorter is set, so the
				// view row equals the index into both vectors.
				int row = _table.getSelectedRow();
				if (row >= 0) {
					_infos.removeElementAt(row);
					_publish.removeElementAt(row);
					_model.fireTableDataChanged();
				}
			}
		});
		publishBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				_selected = 1;
				setVisible(false);
			}
		});
		closeBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(addBtn);
		buttons.add(removeBtn);
		buttons.add(publishBtn);
		buttons.add(closeBtn);
		JScrollPane scroll = new JScrollPane(_table);
		scroll.setPreferredSize(new Dimension(450, 200));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(scroll, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	public int showDlg() {
		_selected = 0;
		setVisible(true);
		return _selected;
	}

	/**
	 * All the places on the list, as the user left it.
	 */
	public Vector getPublishInfos() {
		// This returns the dialog's working vector itself and includes unchecked places, so later
		// changes to it show here too.
		return _infos;
	}

	/**
	 * The places the user chose to publish to now.
	 */
	public Vector getSelectedPublishInfos() {
		// The vectors are walked in step: if _infos holds places A, B, C and only B's box is
		// unchecked, the result is A and C, in that order.
		Vector selected = new Vector();
		for (int i = 0; i < _infos.size(); i++) {
			if (((Boolean) _publish.elementAt(i)).booleanValue())
				selected.addElement(_infos.elementAt(i));
		}
		return selected;
	}

	private AbstractTableModel _model = new AbstractTableModel() {
		public int getRowCount() {
			return _infos.size();
		}

		public int getColumnCount() {
			return 3;
		}

		public String getColumnName(int column) {
			return _i18N.getString(column == 0 ? "publishColumn" : column == 1 ? "locationColumn" : "lastPublishedColumn");
		}

		public Class getColumnClass(int column) {
			// A Boolean column class makes the table draw and edit column 0 as a check box.
			return column == 0 ? Boolean.class : String.class;
		}

		public boolean isCellEditable(int row, int column) {
			// Only the check box column can be edited, so setValueAt is called only for column 0,
			// which is why it ignores the column.
			return column == 0;
		}

		public Object getValueAt(int row, int column) {
			PublishInfo pi = (PublishInfo) _infos.elementAt(row);
			if (column == 0)
				return _publish.elementAt(row);
			if (column == 1)
				return pi._path;
			// A place with no last-published date shows an empty cell.
			return pi._lastPublished == null ? "" : DateFormat.getDateTimeInstance().format(pi._lastPublished);
		}

		public void setValueAt(Object value, int row, int column) {
			_publish.setElementAt(value, row);
		}
	};

	private static I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserWnd");

	private Vector _infos = new Vector();
	private Vector _publish = new Vector();
	private JTable _table;
	private int _selected;
}
