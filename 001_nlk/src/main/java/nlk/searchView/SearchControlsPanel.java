package nlk.searchView;

import core.util.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The query, where to search (0 My Cmaps, 1 My Places, 2 All Places, 3 the Web), the resource
 * type (0 any, 1 Cmaps, 2 clip art, 3 images, 4 text, 5 movies, 6 audio) and one button that
 * searches or, while searching, stops.
 */
public class SearchControlsPanel extends JPanel {

	/**
	 * @param loc where to search at first
	 * @param mt the type at first
	 * @param mode the SearchPanel mode; in modes other than 0 where and the type are fixed
	 */
	public SearchControlsPanel(I18N i18n, int loc, int mt, int mode) {
		super(new GridBagLayout());
		_i18n = i18n;
		setOpaque(false);
		_where = new JComboBox(new String[] { i18n.getString("myCmaps"), i18n.getString("myPlaces"),
				i18n.getString("allPlaces"), i18n.getString("web") });
		_type = new JComboBox(new String[] { i18n.getString("anyType"), i18n.getString("cmaps"),
				i18n.getString("clipArt"), i18n.getString("images"), i18n.getString("text"),
				i18n.getString("movies"), i18n.getString("audio") });
		// loc must lie in 0–3 and mt in 0–6; other values outside -1 make setSelectedIndex throw
		// IllegalArgumentException. -1 selects nothing, and the getters then return -1.
		_where.setSelectedIndex(loc);
		_type.setSelectedIndex(mt);
		// In modes other than 0 the user cannot change them, so the getters keep returning loc and
		// mt.
		_where.setEnabled(mode == 0);
		_type.setEnabled(mode == 0);
		_button.setText(i18n.getString("search"));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(4, 4, 0, 4);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy = 0;
		c.gridx = 0;
		// The query takes columns 0–1 and the button column 2. Each row below puts its label in
		// column 0 and its box across 1–2, so all rows span three columns.
		c.gridwidth = 2;
		c.weightx = 1;
		add(_query, c);
		c.gridx = 2;
		c.gridwidth = 1;
		c.weightx = 0;
		add(_button, c);
		row(1, "where", _where);
		row(2, "type", _type);
	}

	private void row(int y, String key, JComboBox box) {
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(4, 4, 0, 4);
		// gridx is left at RELATIVE, so the label lands in column 0 and the box right after it.
		c.anchor = GridBagConstraints.WEST;
		c.gridy = y;
		add(new JLabel(_i18n.getString(key)), c);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 2;
		c.weightx = 1;
		add(box, c);
	}

	/**
	 * The listener is told when the button is pressed or Enter is typed in the query.
	 */
	public void addActionListener(ActionListener l) {
		_button.addActionListener(l);
		// A JTextField fires its action on Enter. The listener therefore gets the same event from
		// two sources.
		_query.addActionListener(l);
	}

	public String getQuery() {
		return _query.getText();
	}

	public int getSearchBounds() {
		return _where.getSelectedIndex();
	}

	public int getSearchType() {
		return _type.getSelectedIndex();
	}

	/**
	 * Shows Stop while searching and Search otherwise; may be called off the Swing thread.
	 */
	public void setSearchStatus(boolean searching) {
		// Only the text toggles here. Listeners get the same action in both states and must know
		// from their own state whether to start or stop.
		SwingUtilities.invokeLater(() -> _button.setText(_i18n.getString(searching ? "stop" : "search")));
	}

	private I18N _i18n;
	private JTextField _query = new JTextField(12);
	private JButton _button = new JButton();
	private JComboBox _where, _type;
}
