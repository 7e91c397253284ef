/*
 * Modal Swing dialog that collects an ontology's name, namespace prefix/URL pairs and import URLs,
 * shows creator and timestamps, and can open an access-control dialog. The constructors build the
 * layout; showDlg blocks until OK or Cancel hides the dialog and returns which was chosen. After
 * OK, getInput holds the validated name, the namespaces joined as "qname:URL", the trimmed imports
 * and the ACL info. Two inner table models keep editable lists with a blank trailing row for new
 * entries, and getNamespaces and getImports read those lists back. ACL info is either passed in or
 * fetched through the folder fetcher by a worker, which then opens the ACL dialog.
 */
package nlk.code.gui;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import nlk.base.ProjectAclInfo;
import nlk.base.ResourceReference;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.util.FolderFetcher;
import nlk.util.resourceChoosers.SwingWorker;

public class NewOntologyDialog extends CoreDialog {

    /**
     * Passed as the delay argument to the progress dialog's showDialog while ACL info is fetched.
     */
    public static final int PROGRESS_DIALOG_DELAY = 1;
    /**
     * Value showDlg returns by default; _selected starts at this and only the OK handler changes
     * it.
     */
    public static final int CANCEL_SELECTED = 0;
    public static final int OK_SELECTED = 1;
    /**
     * Static because the static name-validation helpers read it as well as the instances.
     */
    protected static I18N _i18N = new I18N("nlk.code.encodings.NewOntologyDialog");
    private int _selected = CANCEL_SELECTED;
    private JTextField _ontologyNameFld;
    private JTable _namespacesTable;
    private JTable _importsTable;
    /**
     * Single result object, filled in by the OK handler and handed out as is by getInput; before
     * OK only the ACL fetch may have set a field.
     */
    private Properties _result = new Properties();
    /**
     * Working ACL info: null means not loaded yet, so the access-control button fetches it before
     * showing the ACL dialog.
     */
    private ProjectAclInfo _projectAclInfo;
    private FolderFetcher _folderFetcher;
    private ResourceReference _folderRef;
    /**
     * Lets the anonymous listeners pass the dialog as the parent of error messages.
     */
    private CoreDialog _thisDlg = this;
    private CoreWnd _parent;

    /**
     * Edit form: layout is built first, then this title replaces the new-ontology title set during
     * layout with a properties title that quotes the name, e.g. the label text followed by 'wine'
     * for name "wine".
     */
    public NewOntologyDialog(String ontologyName, Vector namespaces, Vector imports, String creator, Date timeCreated, Date timeModified, FolderFetcher folderFetcher, ResourceReference folderRef, ProjectAclInfo projectAclInfo, CoreWnd parent) {
        super(parent);
        _folderFetcher = folderFetcher;
        _folderRef = folderRef;
        _parent = parent;

        _projectAclInfo = projectAclInfo;
        createAndLayoutDialog(ontologyName, namespaces, imports, creator, timeCreated, timeModified);
        setTitle(_i18N.getString("propertiesOntologyDialogLabel") + " '" + ontologyName + "'");
    }

    /**
     * New-ontology form: empty name field and the default new-ontology title set by the layout
     * step.
     */
    public NewOntologyDialog(Vector namespaces, Vector imports, String creator, Date timeCreated, Date timeModified, FolderFetcher folderFetcher, ResourceReference folderRef, ProjectAclInfo projectAclInfo, CoreWnd parent) {
        super(parent);
        _folderFetcher = folderFetcher;
        _folderRef = folderRef;
        _parent = parent;

        _projectAclInfo = projectAclInfo;
        createAndLayoutDialog("", namespaces, imports, creator, timeCreated, timeModified);
    }

    /**
     * Returns the same object on every call; its fields are meaningful only after showDlg returned
     * OK_SELECTED.
     */
    public Properties getInput() {
        return _result;
    }

    /**
     * Blocks while the modal dialog is visible; OK or Cancel hides it, and the stored choice is
     * returned.
     */
    public int showDlg() {
        setVisible(true);
        return _selected;
    }

    /**
     * Reads the import model's live list, trims each URI and drops null or blank ones, so a
     * cleared cell adds nothing; e.g. [" a.owl ", "", null] gives [a.owl].
     */
    public Vector getImports() {
        Vector imports = new Vector();
        Vector entries = ((MyImportsTableModel) _importsTable.getModel()).getEntries();
        Enumeration enumEntries = entries.elements();
        while (enumEntries.hasMoreElements()) {
            String uri = (String) enumEntries.nextElement();
            if (uri != null && uri.trim().length() > 0) {
                imports.addElement(uri.trim());
            }
        }
        return imports;
    }

    public Vector getNamespaces() {
        Vector namespaces = new Vector();
        Vector entries = ((MyNamespacesTableModel) _namespacesTable.getModel()).getEntries();
        Enumeration enumEntries = entries.elements();
        while (enumEntries.hasMoreElements()) {
            Vector entry = (Vector) enumEntries.nextElement();
            if (entry.size() == 2) {
                String qName = (String) entry.elementAt(0);
                String uri = (String) entry.elementAt(1);
                if (qName != null && uri != null && qName.trim().length() > 0 && uri.trim().length() > 0) {
                    namespaces.addElement(qName + ":" + uri);
                }
            }
        }
        return namespaces;
    }

    /**
     * Static check used by the OK handler on the trimmed name: rejects empty names, a leading or
     * trailing dot, and any character in the invalid set; e.g. "my.onto" passes while ".onto",
     * "onto." and "a#b" fail with the built-in set.
     */
    public static boolean isNameValid(String name) {

        if (name.length() == 0) {
            return false;
        }
        if (name.startsWith(".")) {
            return false;
        }
        if (name.endsWith(".")) {
            return false;
        }

        String invalidChars = _i18N.getString("invalidCharacters");

        // If the bundle text for the key contains the key name itself, the built-in set of
        // characters is used instead.
        if (invalidChars.indexOf("invalidCharacters") != -1) {
            invalidChars = "\\/:*?\"<>|#%";
        }

        // Each character is looked up in the set; the first match ends the check with false.
        char[] chars = new char[name.length()];
        name.getChars(0, name.length(), chars, 0);
        for (int i = 0; i < chars.length; i++) {
            if (-1 != invalidChars.indexOf(chars[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same source and fallback rule as isNameValid, but spaced for messages: bundle text "ab"
     * becomes "a b", and the built-in set is returned already spaced.
     */
    public static String getInvalidCharacterStringForDisplay() {
        String invalidChars = _i18N.getString("invalidCharacters");

        if (invalidChars.indexOf("invalidCharacters") != -1) {
            return "\\ / : * ? \" < > | # %";
        }


        StringBuffer displayChars = new StringBuffer();
        for (int i = 0; i < invalidChars.length(); i++) {
            if (i != 0) {
                displayChars.append(" ");
            }
            displayChars.append(invalidChars.charAt(i));
        }
        return displayChars.toString();
    }

    /**
     * This method creates the dialog and adds all components to the dialog.
     * It is called by the constructor.
     */
    private void createAndLayoutDialog(String ontologyName, Vector namespaces, Vector imports, String creator, Date timeCreated, Date timeModified) {

        JLabel ontologyNameLbl = new JLabel(_i18N.getString("ontologyName"));
        // 9-point font for the hint lines under the name field and each table.
        Font smallFont = new Font("Dialog", Font.PLAIN, 9);
        JLabel ontologyNameInfo = new JLabel(_i18N.getString("ontologyNameInfo"));
        ontologyNameInfo.setFont(smallFont);
        JLabel namespacesInfo = new JLabel(_i18N.getString("namespacesInfo"));
        JLabel namespacesLbl = new JLabel(_i18N.getString("namespaces"));
        namespacesInfo.setFont(smallFont);
        JLabel importsLbl = new JLabel(_i18N.getString("imports"));
         JLabel importsInfo = new JLabel(_i18N.getString("importsInfo"));
        importsInfo.setFont(smallFont);
        JButton cancelBtn = new JButton(_i18N.getString("cancel"));
        JButton okBtn = new JButton(_i18N.getString("ok"));
        JButton accessControlButton = new JButton(_i18N.getString("accessControlButton"));
        // Starts disabled; its listener below decides between fetching and showing ACL info.
        accessControlButton.setEnabled(false);
         _ontologyNameFld = new JTextField(ontologyName);
        
       
        // Column identifiers double as header names and let getColumn("qname") find the first
        // column.
        Vector columnNamespacesTable = new Vector();
        columnNamespacesTable.addElement("qname");
        columnNamespacesTable.addElement("URL");
        MyNamespacesTableModel namespacesTableModel = new MyNamespacesTableModel(namespaces);
        namespacesTableModel.setColumnIdentifiers(columnNamespacesTable);
        _namespacesTable = new JTable(namespacesTableModel);
        _namespacesTable.getColumn("qname").setPreferredWidth(20);
        _namespacesTable.getTableHeader().setReorderingAllowed( false );
        _namespacesTable.setFont(_ontologyNameFld.getFont());
        // Whole-row and whole-column selection are off; every cell is editable through the model.
        _namespacesTable.setRowSelectionAllowed(false);
        _namespacesTable.getColumnModel().setColumnSelectionAllowed(false);
        _namespacesTable.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Key code 127 is the Delete key; the row under the table's selection is removed,
                // and with nothing selected the index is -1, which removeRow ignores.
                if (e.getKeyCode() == 127) {
                    int selRowIndex = _namespacesTable.getSelectedRow();
                    ((MyNamespacesTableModel) _namespacesTable.getModel()).removeRow(selRowIndex);
                }
            }
        });
        JScrollPane namespacesPane = new JScrollPane(_namespacesTable);
        Vector columnImportsTable = new Vector();
        columnImportsTable.add("URL");
        MyImportsTableModel importsTableModel = new MyImportsTableModel(imports);
        importsTableModel.setColumnIdentifiers(columnImportsTable);
        _importsTable = new JTable(importsTableModel);
        _importsTable.setFont(_ontologyNameFld.getFont());
        _importsTable.setRowSelectionAllowed(false);
        _importsTable.getColumnModel().setColumnSelectionAllowed(false);
        _importsTable.getTableHeader().setReorderingAllowed( false );
        _importsTable.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Same Delete-key removal for the imports table.
                if (e.getKeyCode() == 127) {
                    int selRowIndex = _importsTable.getSelectedRow();
                    ((MyImportsTableModel) _importsTable.getModel()).removeRow(selRowIndex);
                }
            }
        });
        JScrollPane importsPane = new JScrollPane(_importsTable);

        setTitle(_i18N.getString("newOntologyDialogLabel"));


        // A null layout and hidden state are set while the dialog is configured; the content pane
        // gets a BorderLayout once the panels exist.
        getContentPane().setLayout(null);
        setVisible(false);
        setResizable(false);
        // Modal, so the setVisible call in showDlg blocks until a button handler hides the dialog.
        setModal(true);


        accessControlButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                // With no ACL info yet, a worker fetches it and opens the ACL dialog when done;
                // otherwise the dialog opens at once on the held info.
                if (_projectAclInfo == null) {
                    new NewOntologyDialog.GetProjectAclThread().start();
                } else {
                    showACLDialog();
                }
            }
        });


        okBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                // The name is trimmed before both checks and before it is stored.
                String newName = _ontologyNameFld.getText().trim();
                String errMsg = null;
                if (newName.length() == 0) {
                    errMsg = _i18N.getString("noName");
                } else if (!isNameValid(newName)) {
                    // The message argument is the raw bundle text, not the built-in fallback set.
                    String[] args = {_i18N.getString("invalidCharacters")};
                    errMsg = _i18N.getString("nameContainsInvalidCharacter", args);
                }
                if (errMsg != null) {
                    CoreOptionPane.showMessage(_thisDlg, _i18N.getString("invalidName"), errMsg, JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Fields are filled only after validation, and _selected is set before hiding,
                // since hiding releases the caller blocked in showDlg.
                _result._ontologyName = newName;
                _result._namespaces = getNamespaces();
                _result._imports = getImports();
                _result._projectAclInfo = _projectAclInfo;
                _selected = OK_SELECTED;
                setVisible(false);
            }
        });


        cancelBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                // Cancel leaves _selected and _result untouched.
                setVisible(false);
            }
        });


        // pMain holds a single panel; pNewOntologyInfos is a two-column grid with labels in column
        // 0 and inputs in column 1.
        JPanel pMain = new JPanel(new GridBagLayout());

        JPanel pNewOntologyInfos = new JPanel(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(13, 13, 0, 5);
        gbc.fill = GridBagConstraints.NONE;

        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        // Row indices are spaced (10, 40, 60, 74 to 77, 100); GridBagLayout gives unused rows no
        // height, so only their order matters.
        add(ontologyNameLbl, gbc, 0, 10, 1, 1, pNewOntologyInfos);
        gbc.insets = new Insets(5, 13, 0, 5);
        add(namespacesLbl, gbc, 0, 40, 1, 1, pNewOntologyInfos);
        add(importsLbl, gbc, 0, 60, 1, 1, pNewOntologyInfos);
    
        gbc.insets = new Insets(13, 5, 0, 13);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        // Column 1 stretches with weightx 1, so widening the dialog widens the field and tables.
        add(_ontologyNameFld, gbc, 1, 10, 1, 1, pNewOntologyInfos);
        gbc.insets = new Insets(1, 5, 3, 13);
        add(ontologyNameInfo, gbc, 1, 11, 1, 1, pNewOntologyInfos);
       
        

        gbc.insets = new Insets(5, 5, 0, 13);
        // weighty 1 with fill BOTH lets the namespaces table take extra height; the hint row under
        // it resets weighty to 0.
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        // Keeps the scroll pane's preferred width but fixes its preferred height at 100 pixels.
        namespacesPane.setPreferredSize(new Dimension(namespacesPane.getPreferredSize().width, 100));
        add(namespacesPane, gbc, 1, 40, 1, 1, pNewOntologyInfos);
        gbc.insets = new Insets(1, 5, 3, 13);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weighty = 0.0;
        add(namespacesInfo, gbc, 1, 41, 1, 1, pNewOntologyInfos);




        gbc.insets = new Insets(5, 5, 0, 13);
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        importsPane.setPreferredSize(new Dimension(importsPane.getPreferredSize().width, 100));
        add(importsPane, gbc, 1, 60, 1, 1, pNewOntologyInfos);
        gbc.insets = new Insets(1, 5, 3, 13);
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(importsInfo, gbc, 1, 61, 1, 1, pNewOntologyInfos);


        Font tenPointFont = new java.awt.Font("Dialog", Font.PLAIN, 10);

        JSeparator separator = new JSeparator();
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.weighty = 0.0;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 13, 5, 13);
        // Separator spans both columns above the creator and timestamp rows.
        add(separator, gbc, 0, 74, 2, 1, pNewOntologyInfos);

        gbc.insets = new Insets(5, 13, 0, 5);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        JLabel creatorLbl = new JLabel(_i18N.getString("creator"));
        creatorLbl.setFont(tenPointFont);
        JLabel creatorTxt = new JLabel(creator);
        creatorTxt.setFont(tenPointFont);
        JLabel timeCreatedLbl = new JLabel(_i18N.getString("timeCreated"));
        timeCreatedLbl.setFont(tenPointFont);
        JLabel timeCreatedTxt = new JLabel();
        // DateFormat.getInstance uses the default locale's short date and time style.
        timeCreatedTxt.setText(java.text.DateFormat.getInstance().format(timeCreated));
        timeCreatedTxt.setFont(tenPointFont);
        JLabel timeModifiedLbl = new JLabel(_i18N.getString("timeModified"));
        timeModifiedLbl.setFont(tenPointFont);
        JLabel timeModifiedTxt = new JLabel();
        timeModifiedTxt.setText(java.text.DateFormat.getInstance().format(timeModified));
        timeModifiedTxt.setFont(tenPointFont);

        add(creatorLbl, gbc, 0, 75, 1, 1, pNewOntologyInfos);
        add(timeCreatedLbl, gbc, 0, 76, 1, 1, pNewOntologyInfos);
        add(timeModifiedLbl, gbc, 0, 77, 1, 1, pNewOntologyInfos);

        gbc.insets = new Insets(5, 5, 0, 13);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 1.0;

        add(creatorTxt, gbc, 1, 75, 1, 1, pNewOntologyInfos);
        add(timeCreatedTxt, gbc, 1, 76, 1, 1, pNewOntologyInfos);
        add(timeModifiedTxt, gbc, 1, 77, 1, 1, pNewOntologyInfos);

        // Fresh constraints for the button row so earlier weights and fills do not carry over.
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.insets = new Insets(17, 13, 13, 5);
        // The access-control button and the OK/Cancel panel both occupy cell (0,100) across two
        // columns; the SOUTHWEST and SOUTHEAST anchors put them at opposite ends.
        add(accessControlButton, gbc, 0, 100, 2, 1, pNewOntologyInfos);

        gbc = new GridBagConstraints();

        JPanel okCancel = new JPanel(new GridBagLayout());

        gbc.insets = new Insets(0, 0, 0, 5);
        okCancel.add(okBtn, gbc);
        gbc.insets = new Insets(0, 5, 0, 0);
        gbc.gridx = 1;
        okCancel.add(cancelBtn, gbc);

        gbc.insets = new Insets(17, 5, 13, 13);
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        // gbc still has gridx 1 from the button panel, but add overwrites every grid field before
        // use.
        add(okCancel, gbc, 0, 100, 2, 1, pNewOntologyInfos);

        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        add(pNewOntologyInfos, gbc, 0, 50, 1, 1, pMain);
        // Replaces the null layout set earlier.
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(pMain, BorderLayout.CENTER);


        // Made resizable after layout; pack then sizes the window to the content's preferred size.
        setResizable(true);
        int minHeight = getContentPane().getPreferredSize().height;
        int minWidth = getContentPane().getPreferredSize().width;

        setSize(minWidth, minHeight);
        pack();
    }

    /**
     * Sets grid position and span on the shared constraints object before adding, so any other
     * settings the caller left on gbc apply to this component too.
     */
    private void add(Component component, GridBagConstraints gbc, int x, int y, int w, int h, Container container) {
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = w;
        gbc.gridheight = h;

        container.add(component, gbc);

    }

    /**
     * Opens the ACL dialog on the working ACL info and adopts its result only when it returns 1;
     * any other return leaves the info unchanged.
     */
    private void showACLDialog() {
        boolean showInherit;

        // Inherit is shown when there is no folder or when the folder's server id differs from its
        // project id; the ACL dialog receives the negation, e.g. equal ids give showInherit false
        // and pass true.
        if (_folderRef == null) {
            showInherit = true;
        } else {
            showInherit = !_folderRef.getServerId().equals(_folderRef.getProjectId());
        }
        String name = _ontologyNameFld.getText().trim();
        // An empty name field falls back to the new-ontology label as the name shown in the ACL
        // dialog.
        if (name.length() == 0) {
            name = _i18N.getString("newOntologyDialogLabel");
        }
        ACLDialog dialog = new ACLDialog(name, _projectAclInfo, _folderFetcher, _folderRef, !showInherit, true, _parent);
        dialog.centerOnScreen();
        if (dialog.showDlg() == 1) {
            _projectAclInfo = dialog.getResult();
        }
    }

    /**
     * Result holder returned by getInput; as an inner class, each instance belongs to a dialog.
     */
    public class Properties {

        public String _ontologyName;
        public Vector _namespaces;
        public Vector _imports;
        public ProjectAclInfo _projectAclInfo = null;
        /**
         * Set only by the ACL fetch: the object as fetched, while _projectAclInfo holds the
         * working value that OK copies in.
         */
        public ProjectAclInfo _origProjectAclInfo = null;

        /**
         * Prints to standard output; expects both lists to be set, which the OK handler does.
         */
        public void print() {
            System.out.println("Name: " + _ontologyName);
            for (int i = 0; i < _namespaces.size(); i++) {
                System.out.println("Namespace: " + (String) _namespaces.elementAt(i));
            }
            for (int i = 0; i < _imports.size(); i++) {
                System.out.println("Imports: " + (String) _imports.elementAt(i));
            }
        }
    }

    /**
     * Fetches the project ACL for the folder while a progress dialog is shown, then opens the ACL
     * dialog with the result.
     */
    private class GetProjectAclThread extends SwingWorker {

        public GetProjectAclThread() {
        }

        /**
         * Returns the fetched info or null; the progress dialog is disposed on both paths before
         * returning.
         */
        public Object construct() {
            CoreProgressDialog dlg = new CoreProgressDialog(_i18N.getString("getACLTitle"), _i18N.getString("getACLText"), "", 1, _parent, true);
            dlg.showDialog(0, true, PROGRESS_DIALOG_DELAY);

            try {

                // Uses the server and resource ids of _folderRef, so this path needs a folder
                // reference.
                ProjectAclInfo aclInfo = _folderFetcher.getProjectAclInfo(_folderRef.getServerId(), _folderRef.getResourceId(), dlg);
                dlg.dispose();
                return aclInfo;

            } catch (ResioXcp xcp) {
                dlg.dispose();
                // An error with code 55 returns null without a message; any other code is reported
                // with its text.
                if (xcp.getCode() != 55) {
                    CoreOptionPane.showMessage(_parent, _i18N.getString("projectAclErrorTitle"), _i18N.getString("projectAclErrorText") + ": " + ResioXcpHelper.getErrorMsg(xcp), JOptionPane.INFORMATION_MESSAGE);
                }
                return null;

            }
        }

        /**
         * Reads the value construct returned; null, from a failed fetch, leaves the state
         * unchanged and opens nothing.
         */
        public void finished() {
            ProjectAclInfo result = (ProjectAclInfo) getValue();

            if (result == null) {
                return;
            }

            // store cloned acl info
            _projectAclInfo = (ProjectAclInfo) result.clone();
            // store original acl info
            _result._origProjectAclInfo = result;

            // The ACL dialog then works on the clone held in _projectAclInfo.
            showACLDialog();

        }
    }

    /**
     * Single-column model over its own list of URIs, reporting one extra row so a new import can
     * be typed into the blank last row.
     */
    private class MyImportsTableModel extends DefaultTableModel {

        public Vector _imports;

        public MyImportsTableModel(Vector imports) {
            // Copies the caller's elements into a new list, so adding or removing rows does not
            // change the passed vector's membership.
            _imports = new Vector(imports.size());
            _imports.addAll(imports);
        }

        public int getColumnCount() {
            return 1;
        }

        public int getRowCount() {
            // The null check covers calls made while DefaultTableModel's constructor runs, before
            // _imports is assigned; otherwise size + 1, e.g. two imports give three rows.
            return _imports == null ? 0 : _imports.size() + 1;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            // The trailing blank row has no element and reads as null.
            if (rowIndex < _imports.size()) {
                return _imports.elementAt(rowIndex);
            } else {
                return null;
            }
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Editing an existing row replaces it; editing the blank row appends and fires a data
            // change so a new blank row appears.
            if (rowIndex < _imports.size()) {
                _imports.setElementAt(aValue, rowIndex);
            } else {
                _imports.addElement(aValue);
                fireTableDataChanged();
            }
        }

        public boolean isCellEditable(int row, int column) {
            return true;
        }

        public void removeRow(int row) {
            // Indices outside the stored list, including -1 and the blank row, remove nothing, yet
            // listeners are still notified.
            if (row >= 0 && row < _imports.size()) {
                _imports.removeElementAt(row);
            }
            fireTableDataChanged();
        }

        public Vector getEntries() {
            return _imports;
        }
    }

    /**
     * Two-column model of qname/URL pairs, each stored as a two-element vector, with the same
     * blank trailing row for adding pairs.
     */
    private class MyNamespacesTableModel extends DefaultTableModel {

        /**
         * Initialised in the declaration, which runs after DefaultTableModel's constructor, hence
         * the null check in getRowCount.
         */
        public Vector _namespaces = new Vector();

        public MyNamespacesTableModel(Vector namespaces) {
            Enumeration enumNamespaces = namespaces.elements();
            while (enumNamespaces.hasMoreElements()) {
                String qnameURI = (String) enumNamespaces.nextElement();
                int indexSeperator = qnameURI.indexOf(":");
                if (indexSeperator > 0) {
                    Vector pair = new Vector(2);
                    String qname = qnameURI.substring(0, indexSeperator);
                    String uri = qnameURI.substring(indexSeperator + 1);
                    pair.addElement(qname);
                    pair.addElement(uri);
                    _namespaces.addElement(pair);
                }
            }
        }

        public int getColumnCount() {
            return 2;
        }

        public int getRowCount() {
            return _namespaces == null ? 0 : _namespaces.size() + 1;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            if (rowIndex < _namespaces.size()) {
                Vector namespace = (Vector) _namespaces.elementAt(rowIndex);
                if (columnIndex == 0) {
                    // Size checks return null for a column a short entry does not hold.
                    return namespace.size() > 0 ? namespace.elementAt(0) : null;
                } else {
                    return namespace.size() > 1 ? namespace.elementAt(1) : null;
                }

            } else {
                return null;
            }
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            Vector namespace;
            if (rowIndex < _namespaces.size()) {
                namespace = (Vector) _namespaces.elementAt(rowIndex);
            } else {
                namespace = new Vector(2);
                // For the blank row rowIndex equals the list size, so the insertion appends the
                // new pair at the end.
                _namespaces.insertElementAt(namespace, rowIndex);
                fireTableDataChanged();
            }
            // each entry holds exactly the qname and the URL
            if (namespace.size() < 2) {
                namespace.setSize(2);
            }
            // Column 0 writes the qname, any other column the URL.
            if (columnIndex == 0) {
                namespace.setElementAt(aValue, 0);

            } else {
                namespace.setElementAt(aValue, 1);
            }
        }

        public boolean isCellEditable(int row, int column) {
            return true;
        }

        /**
         * Same bounds rule as the imports model: out-of-range indices remove nothing but still
         * fire a change.
         */
        public void removeRow(int row) {
            if (row >= 0 && row < _namespaces.size()) {
                _namespaces.removeElementAt(row);
            }
            fireTableDataChanged();
        }

        /**
         * Returns the live list that getNamespaces reads.
         */
        public Vector getEntries() {
            return _namespaces;
        }
    }
}
