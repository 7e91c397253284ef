/*
 * Builds a dialog that shows a web address resource's title, address, description and keywords as
 * editable fields and, when given, its creator and dates as read-only labels. The constructor adds
 * one grid row per item through field and row, so rows appear in the order of the calls. showDlg
 * resets the result to cancel, shows the dialog and returns what the buttons left in _selected.
 * The getters then read the edited text, and the keywords are split back out of their one
 * comma-joined field.
 */
package nlk.importResource;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nlk.base.MIMEType;

/**
 * Shows and edits a web address resource: its title, address, description and keywords.
 * showDlg returns OK_SELECTED when the user accepts.
 */
public class URLDialog extends CoreDialog {

	public static final int CANCEL_SELECTED = 0;
	public static final int OK_SELECTED = 1;

	public URLDialog(String title, String url, String description, Vector keywords, String creator, Date added,
			Date modified, CoreWnd parent) {
		super(parent);
		_titleFld = field(_i18N.getString("urlTitle"), title);
		_urlFld = field(_i18N.getString("url"), url);
		_descriptionFld = field(_i18N.getString("description"), description);
		// Keywords are joined with ", " into a single field, so ["a", "b"] shows as "a, b" and
		// getKeywords reads it back as the same two keywords.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; keywords != null && i < keywords.size(); i++)
			sb.append(i > 0 ? ", " : "").append(keywords.elementAt(i));
		_keywordsFld = field(_i18N.getString("keywords"), sb.toString());
		// Dates use the medium date-and-time style of the default locale.
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
		if (creator != null)
			row(_i18N.getString("creator"), new JLabel(creator));
		if (added != null)
			row(_i18N.getString("created"), new JLabel(df.format(added)));
		if (modified != null)
			row(_i18N.getString("modified"), new JLabel(df.format(modified)));
		JButton okBtn = new JButton(_i18N.getString("ok"));
		JButton cancelBtn = new JButton(_i18N.getString("cancel"));
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Only OK sets the result; Cancel and closing the window leave the CANCEL_SELECTED
				// that showDlg set.
				_selected = OK_SELECTED;
				setVisible(false);
			}
		});
		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				setVisible(false);
			}
		});
		// Pressing Enter in the dialog triggers OK.
		getRootPane().setDefaultButton(okBtn);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okBtn);
		buttons.add(cancelBtn);
		_form.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(_form, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	public int showDlg() {
		// The reset keeps a dialog that is shown again from reporting an earlier OK.
		_selected = CANCEL_SELECTED;
		setVisible(true);
		return _selected;
	}

	public String getURLTitle() {
		return _titleFld.getText().trim();
	}

	public String getURL() {
		return _urlFld.getText().trim();
	}

	public String getDescription() {
		// Unlike the title and address, the description is returned untrimmed.
		return _descriptionFld.getText();
	}

	public Vector getKeywords() {
		Vector keywords = new Vector();
		// Blank pieces are dropped, so "a, ,b," gives [a, b].
		StringTokenizer st = new StringTokenizer(_keywordsFld.getText(), ",");
		while (st.hasMoreTokens()) {
			String keyword = st.nextToken().trim();
			if (keyword.length() > 0)
				keywords.addElement(keyword);
		}
		return keywords;
	}

	/**
	 * The type of the resource, always a web address.
	 */
	public MIMEType getMIMEType() {
		return new MIMEType("text", "x-url");
	}

	private JTextField field(String label, String text) {
		// A null value shows as an empty field 30 columns wide.
		JTextField fld = new JTextField(text == null ? "" : text, 30);
		row(label, fld);
		return fld;
	}

	private void row(String label, JComponent c) {
		GridBagConstraints gbc = new GridBagConstraints();
		// Each call takes the next row, with the label in column 0 and the component in column 1.
		gbc.gridy = _rows++;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.anchor = GridBagConstraints.WEST;
		_form.add(new JLabel(label), gbc);
		// Weight and fill are set only for the component, so it alone takes any extra width.
		gbc.gridx = 1;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		_form.add(c, gbc);
	}

	private static I18N _i18N = new I18N("nlk.importResource.encodings.URLDialog");

	private int _selected = CANCEL_SELECTED;
	private JPanel _form = new JPanel(new GridBagLayout());
	private int _rows;
	private JTextField _titleFld, _urlFld, _descriptionFld, _keywordsFld;
}
