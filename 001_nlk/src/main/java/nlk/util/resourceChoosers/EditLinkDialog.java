/*
 * A modal properties dialog whose public constructors all chain to one private constructor, which
 * lays out the common rows in a GridBag form, one row per call to row. Each public constructor
 * then adds the rows for its kind of resource and ends with finish, which adds the buttons and
 * packs. The OK button refuses a blank name; otherwise readInput copies every control that was
 * created into the shared Properties object. Folders can also open an ACL dialog, whose accepted
 * result is kept in the same object.
 */
package nlk.util.resourceChoosers;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import nlk.base.ProjectAclInfo;
import nlk.base.ResourceReference;
import nlk.code.gui.ACLDialog;
import nlk.resourceManager.ResourceManagerMod;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;

/**
 * Shows and edits the properties of a resource: its name, description and keywords, with what
 * else its kind has. A folder can be made a knowledge model and have its permissions edited;
 * a folder on a server with home folders can be made the user's home folder; a map has an author
 * and, like other files, a language; a shortcut shows its target. showDlg returns OK_SELECTED
 * when the user accepts, and getInput then holds the values.
 */
public class EditLinkDialog extends CoreDialog {

	public static final int CANCEL_SELECTED = 0;
	public static final int OK_SELECTED = 1;

	/** The values the user accepted. */
	public static class Properties {
		public String _resourceName;
		public String _resourceMIMEType;
		public String _resourceOtherTypeInfo;
		public String _description;
		/**
		 * The keywords readInput took from the comma-separated field, trimmed, with empty ones
		 * dropped.
		 */
		public Vector _keywords;
		public String _author, _organization, _email;
		public Locale _locale;
		/**
		 * _origProjectAclInfo is the folder's permissions before editing. _projectAclInfo is the
		 * last set the user accepted in the permissions dialog, or the starting set for a new
		 * folder.
		 */
		public ProjectAclInfo _projectAclInfo, _origProjectAclInfo;
		public boolean _homeFolder;
		public ResourceReference _rootMapRef;
		public boolean _cacheAdmin;
		public String _admin;
	}

	/**
	 * A new folder, with the permissions it will get.
	 *
	 * @param administrator whether the folder is made for the user, who is then asked for an email
	 *            address
	 */
	public EditLinkDialog(String name, String mimeType, String otherTypeInfo, String description, Vector keywords,
			String creator, Date added, Date modified, long size, FolderFetcher ff, ProjectAclInfo projectAclInfo,
			ResourceReference parentRef, boolean administrator, CoreWnd parent) {
		this(name, mimeType, otherTypeInfo, description, keywords, creator, added, modified, size, parent);
		// Both fields start from the given permissions, so editPermissions has no need to fetch
		// them and first shows exactly these.
		_props._projectAclInfo = _props._origProjectAclInfo = projectAclInfo;
		addFolderFields(ff, parentRef, true);
		// The email row is added after the folder rows and before finish, so it appears just above
		// the buttons.
		if (administrator)
			_emailFld = field(_i18N.getString("email"), "");
		finish();
	}

	/**
	 * An existing folder.
	 */
	public EditLinkDialog(String name, String mimeType, String otherTypeInfo, String description, Vector keywords,
			String creator, Date added, Date modified, long size, FolderFetcher ff, ResourceReference folderRef,
			ResourceReference rootMapRef, boolean isHomeFolder, CoreWnd parent) {
		this(name, mimeType, otherTypeInfo, description, keywords, creator, added, modified, size, parent);
		_props._rootMapRef = rootMapRef;
		_props._homeFolder = isHomeFolder;
		addFolderFields(ff, folderRef, false);
		// The box is offered when the folder already is a home folder, even on a server without
		// default home folders, so it can still be unmarked. Without the box, readInput leaves
		// _homeFolder at the value set above.
		if (isHomeFolder || ResourceManagerMod.supportsDefaultHomeFoldersDirectory(folderRef.getServerId())) {
			_homeFolderBox = new JCheckBox(_i18N.getString("homeFolder"), isHomeFolder);
			row(null, _homeFolderBox);
		}
		finish();
	}

	/**
	 * A map, with its author.
	 */
	public EditLinkDialog(String name, String mimeType, String otherTypeInfo, String description, Vector keywords,
			String creator, Date added, Date modified, long size, String author, String organization, String email,
			Locale locale, CoreWnd parent) {
		this(name, mimeType, otherTypeInfo, description, keywords, creator, added, modified, size, parent);
		_authorFld = field(_i18N.getString("author"), author);
		_organizationFld = field(_i18N.getString("organization"), organization);
		_emailFld = field(_i18N.getString("email"), email);
		addLocaleField(locale);
		finish();
	}

	/**
	 * A shortcut, with its target.
	 */
	public EditLinkDialog(String name, String description, Vector keywords, String creator, Date added,
			Date modified, long size, String targetName, String targetMIMEType, String targetOtherTypeInfo,
			Vector targetPath, CoreWnd parent) {
		// A null MIME type means no type row, and _resourceMIMEType stays null. The target rows
		// are labels only, so nothing about the target can be edited.
		this(name, null, null, description, keywords, creator, added, modified, size, parent);
		info(_i18N.getString("targetName"), targetName);
		info(_i18N.getString("targetType"), IconMapper.getUserFriendlyName(targetMIMEType));
		info(_i18N.getString("targetLocation"), FolderFetcher.getFolderPathStr(targetPath));
		finish();
	}

	/**
	 * Any other resource.
	 */
	public EditLinkDialog(String name, String mimeType, String otherTypeInfo, String description, Vector keywords,
			String creator, Date added, Date modified, long size, Locale locale, CoreWnd parent) {
		this(name, mimeType, otherTypeInfo, description, keywords, creator, added, modified, size, parent);
		addLocaleField(locale);
		finish();
	}

	private EditLinkDialog(String name, String mimeType, String otherTypeInfo, String description, Vector keywords,
			String creator, Date added, Date modified, long size, CoreWnd parent) {
		// Instance fields such as _form are already set when this body runs, because field
		// initializers run right after the superclass constructor returns.
		super(parent, _i18N.getString("properties"), true);
		_props._resourceMIMEType = mimeType;
		_props._resourceOtherTypeInfo = otherTypeInfo;
		_form.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		_nameFld = field(_i18N.getString("name"), name);
		// The area shows 3 rows of 25 columns and wraps long descriptions at word boundaries.
		_descriptionArea = new JTextArea(description == null ? "" : description, 3, 25);
		_descriptionArea.setLineWrap(true);
		_descriptionArea.setWrapStyleWord(true);
		row(_i18N.getString("description"), new JScrollPane(_descriptionArea));
		_keywordsFld = field(_i18N.getString("keywords"), keywordsText(keywords));
		if (mimeType != null)
			info(_i18N.getString("type"), IconMapper.getUserFriendlyName(mimeType));
		if (creator != null)
			info(_i18N.getString("creator"), creator);
		// Both dates use the default locale's medium date and time form.
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
		if (added != null)
			info(_i18N.getString("created"), df.format(added));
		if (modified != null)
			info(_i18N.getString("modified"), df.format(modified));
		// The row is left out for a size of 0 or less. The size is passed as a String, so 2048
		// shows as "2048", without digit grouping.
		if (size > 0)
			info(_i18N.getString("size"), _i18N.getString("bytes", new Object[] { String.valueOf(size) }));
	}

	/**
	 * Shows the dialog until the user accepts or cancels it.
	 */
	public int showDlg() {
		// This is reset before each showing, so a showing closed by Cancel or by the window
		// returns CANCEL_SELECTED even after an earlier OK. The dialog is modal, so setVisible
		// blocks until a button hides it.
		_selected = CANCEL_SELECTED;
		setVisible(true);
		return _selected;
	}

	public Properties getInput() {
		// This is the same object every time. After a cancel it holds only the values the
		// constructors set, such as the MIME type and permissions, and no name or description.
		return _props;
	}

	private void addFolderFields(final FolderFetcher ff, final ResourceReference ref, final boolean isNewFolder) {
		// The box starts checked only when the resource's MIME type is the knowledge-model type.
		// For a new folder, ref is the parent folder.
		_kmBox = new JCheckBox(_i18N.getString("knowledgeModel"), KNOWLEDGE_MODEL.equals(_props._resourceMIMEType));
		row(null, _kmBox);
		JButton permissionsBtn = new JButton(_i18N.getString("permissions"));
		permissionsBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				editPermissions(ff, ref, isNewFolder);
			}
		});
		row(null, permissionsBtn);
	}

	private void editPermissions(FolderFetcher ff, ResourceReference ref, boolean isNewFolder) {
		try {
			// For an existing folder, the original permissions are fetched the first time the
			// button is pressed and kept for later presses.
			if (_props._origProjectAclInfo == null)
				_props._origProjectAclInfo = ff.getProjectAclInfo(ref.getServerId(), ref.getResourceId(), null);
			// Reopening the permissions dialog starts from the last accepted edit, not from the
			// original. A cancel in that dialog keeps the earlier value.
			ProjectAclInfo acl = _props._projectAclInfo != null ? _props._projectAclInfo : _props._origProjectAclInfo;
			// The name passed is the text currently in the name field, so it may differ from the
			// stored name.
			ACLDialog dlg = new ACLDialog(_nameFld.getText(), acl, ff, ref, false, isNewFolder, _parent);
			dlg.centerOnScreen();
			if (dlg.showDlg() == ACLDialog.OK_SELECTED)
				_props._projectAclInfo = dlg.getResult();
		} catch (Exception xcp) {
			try {
				// Any failure in fetching or editing the permissions is reported here. An
				// exception from showException itself is dropped, so the properties dialog stays
				// open.
				FolderFetcher.showException(_i18N.getString("permissionsErrorTitle"),
						_i18N.getString("permissionsErrorText", new Object[] { _nameFld.getText() }), xcp, false, true,
						_parent);
			} catch (Exception cancelled) {
			}
		}
	}

	private void addLocaleField(Locale locale) {
		Locale[] locales = Locale.getAvailableLocales();
		// The locales are sorted by display name in the default locale, which is also how the
		// renderer shows them.
		Arrays.sort(locales, new Comparator() {
			public int compare(Object o1, Object o2) {
				return ((Locale) o1).getDisplayName().compareTo(((Locale) o2).getDisplayName());
			}
		});
		_localeBox = new JComboBox(locales);
		// JComboBox does not change its selection to an item that is not in its list. A locale
		// missing from the available ones therefore leaves the first locale in sorted order
		// selected.
		_localeBox.setSelectedItem(locale != null ? locale : Locale.getDefault());
		_localeBox.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				return super.getListCellRendererComponent(list, value == null ? "" : ((Locale) value).getDisplayName(),
						index, isSelected, cellHasFocus);
			}
		});
		row(_i18N.getString("language"), _localeBox);
	}

	/**
	 * This must run after every row has been added, because pack sizes the dialog around the form
	 * as it stands.
	 */
	private void finish() {
		JButton okBtn = new JButton(_i18N.getString("ok"));
		JButton cancelBtn = new JButton(_i18N.getString("cancel"));
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// A name of only spaces is refused. The dialog stays open with the cursor in the
				// name field, and nothing is read.
				if (_nameFld.getText().trim().length() == 0) {
					_nameFld.requestFocus();
					return;
				}
				// The input is read before the dialog is hidden and before OK is recorded, so
				// showDlg's caller always finds it filled in.
				readInput();
				_selected = OK_SELECTED;
				setVisible(false);
			}
		});
		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				setVisible(false);
			}
		});
		// As the default button, OK is pressed by Enter in the single-line fields.
		getRootPane().setDefaultButton(okBtn);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okBtn);
		buttons.add(cancelBtn);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(_form, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	private void readInput() {
		// The name and email are trimmed. The description, author and organization are kept as
		// typed.
		_props._resourceName = _nameFld.getText().trim();
		_props._description = _descriptionArea.getText();
		_props._keywords = new Vector();
		// For example, "a, ,b," becomes the two keywords a and b. A keyword cannot contain a
		// comma, because the comma is taken as a separator.
		StringTokenizer st = new StringTokenizer(_keywordsFld.getText(), ",");
		while (st.hasMoreTokens()) {
			String keyword = st.nextToken().trim();
			if (keyword.length() > 0)
				_props._keywords.addElement(keyword);
		}
		// The null checks let each control update Properties only for the kinds of resource that
		// have it. A folder's MIME type is replaced by one of the two folder types, depending on
		// the box.
		if (_kmBox != null)
			_props._resourceMIMEType = _kmBox.isSelected() ? KNOWLEDGE_MODEL : FOLDER;
		if (_homeFolderBox != null)
			_props._homeFolder = _homeFolderBox.isSelected();
		if (_authorFld != null) {
			_props._author = _authorFld.getText();
			_props._organization = _organizationFld.getText();
		}
		if (_emailFld != null)
			_props._email = _emailFld.getText().trim();
		if (_localeBox != null)
			_props._locale = (Locale) _localeBox.getSelectedItem();
	}

	private JTextField field(String label, String text) {
		JTextField fld = new JTextField(text == null ? "" : text, 25);
		row(label, fld);
		return fld;
	}

	private void info(String label, String text) {
		row(label, new JLabel(text == null ? "" : text));
	}

	private void row(String label, Component c) {
		GridBagConstraints gbc = new GridBagConstraints();
		// Each call takes the next grid row. The component always goes in column 1, so unlabelled
		// boxes and buttons line up under the fields.
		gbc.gridy = _rows++;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		if (label != null)
			_form.add(new JLabel(label), gbc);
		gbc.gridx = 1;
		gbc.weightx = 1;
		// Buttons and check boxes keep their preferred width. Fields and other components stretch
		// across the extra width that weightx gives column 1.
		gbc.fill = c instanceof JButton || c instanceof JCheckBox ? GridBagConstraints.NONE
				: GridBagConstraints.HORIZONTAL;
		_form.add(c, gbc);
	}

	private static String keywordsText(Vector keywords) {
		StringBuffer sb = new StringBuffer();
		// A null vector gives "". ["a", "b"] gives "a, b", which readInput splits back into the
		// same two keywords.
		for (int i = 0; keywords != null && i < keywords.size(); i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(keywords.elementAt(i));
		}
		return sb.toString();
	}

	/**
	 * These are the two MIME types readInput chooses between for a folder, according to the
	 * knowledge-model box.
	 */
	private static final String FOLDER = "x-nlk-project/x-binary", KNOWLEDGE_MODEL = "x-nlk-project/x-nlk-knowledgemodel";

	/**
	 * This is static because the private constructor uses it in its super call, where instance
	 * fields cannot be used yet.
	 */
	private static I18N _i18N = new I18N("nlk.util.resourceChoosers.encodings.ResourceChoosers");

	private Properties _props = new Properties();
	private int _selected = CANCEL_SELECTED;
	private JPanel _form = new JPanel(new GridBagLayout());
	private int _rows;
	/**
	 * A field stays null when its row was not made for this kind of resource, and readInput relies
	 * on that.
	 */
	private JTextField _nameFld, _keywordsFld, _authorFld, _organizationFld, _emailFld;
	private JTextArea _descriptionArea;
	private JCheckBox _kmBox, _homeFolderBox;
	private JComboBox _localeBox;
}
