/*
 * Lets the user edit a folder's access-control list in a modal dialog with three tabs: one for the
 * folder's own entries and two for default entry sets kept in slots 1 and 2 of the given
 * ProjectAclInfo. Each tab is a MyTabPanel whose MyTableModel works on a clone of its ACL. Entries
 * are added or changed through the modal EditACLEntryDialog, and the tab reads that dialog's
 * public fields once it closes. On OK every tab must hold an "admin" entry, and the three tab
 * results are then merged into one ProjectAclInfo for getResult. A SwingWorker fetches effective
 * permissions through the FolderFetcher, and static helpers read a server's authentication modes
 * from ServerManager.
 */
package nlk.code.gui;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import nlk.base.Authentication;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceReference;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.resio.EffectivePermissions;
import nlk.serverManager.ServerManager;
import nlk.util.BusinessCardPanel;
import nlk.util.FolderFetcher;
import nlk.util.resourceChoosers.SwingWorker;

/**
 * Callers construct the dialog and call showDlg, which blocks because the dialog is modal. They
 * read getResult only when showDlg returned OK_SELECTED. The nested dialogs use OK_SELECTED and
 * CANCEL_SELECTED as their own result codes too.
 */
public class ACLDialog extends CoreDialog
{
    public static final int CANCEL_SELECTED = 0;
    public static final int OK_SELECTED 	= 1;
    /**
     * Passed to CoreProgressDialog both when it is built and as each timing argument of its
     * showDialog call.
     */
    public static final int PROGRESS_DIALOG_DELAY = 1;

	/** 
	  * @param name displayed in the title of the dialog.
	  * @param folderFetcher an instance of FolderFetcher (used for determining
	  *						effective permissions)
	  * @param folderRef ResourceReference to the folder.
	  * @param isNewFolder true = the folder does not yet exist.
	  */ 
    public ACLDialog(String name, ProjectAclInfo projectAclInfo, 
					 FolderFetcher folderFetcher, ResourceReference folderRef, 
					 boolean isRoot, boolean isNewFolder,
					 CoreWnd parent)
    {
        super(parent);
		
		// These three fields serve only the effective-permissions lookup. A null folderRef leaves
		// that button disabled for good, because the listener that would enable it is never
		// attached.
		_ff = folderFetcher;
		_folderRef = folderRef;
		_isNewFolder = isNewFolder;
		// Every user-visible string of this dialog and its nested classes comes from this I18N
		// bundle; some are formatted with arguments, such as the folder name in the title.
		_i18N = new I18N("nlk.util.resourceChoosers.encodings.ACLDialog");

		Object args[] = { name };
        setTitle(_i18N.getString("ACLDialogTitle", args));

        // Modal, so the setVisible(true) call in showDlg does not return until the OK or Cancel
        // handler hides the dialog.
        setModal(true);
        setResizable(true);
        
		// The folder's own tab shows the inherit checkbox unless the folder is the root. It is not
		// a defaults panel, so it never offers "use parent defaults". projectAclInfo must be
		// non-null here, because the next two tabs call getDefaultProjectAclInfo on it.
		_thisFolderTab = new MyTabPanel(_i18N.getString("thisTabDescrip"), 
										!isRoot, projectAclInfo, false);
		// The child defaults tab edits slot 1. A null slot makes the tab start with "use parent
		// defaults" checked and its table disabled.
		_childFolderTab = new MyTabPanel(_i18N.getString("childTabDescrip"), 
										 true, 
										 projectAclInfo.
										 	getDefaultProjectAclInfo(1),
										 true);
		// The other defaults tab edits slot 2 in the same way; the OK handler writes each tab back
		// into the slot it was read from.
		_otherFolderTab = new MyTabPanel(_i18N.getString("otherTabDescrip"), 
										 true, 
										 projectAclInfo.
										 	getDefaultProjectAclInfo(2),
										 true);
		
		_tabPane = new JTabbedPane();
		_tabPane.add(_i18N.getString("thisTabTitle"), _thisFolderTab);
		_tabPane.add(_i18N.getString("childTabTitle"), _childFolderTab);
		_tabPane.add(_i18N.getString("otherTabTitle"), _otherFolderTab);
		
        JButton cancelBtn = new JButton(_i18N.getString("cancel"));
        JButton okBtn = new JButton(_i18N.getString("ok"));

        okBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
				// Every tab must have at least one entry with "admin"
				// permission; otherwise the first offending tab is shown.
				
				Component problemTab = null;
				// Tabs are checked in display order. When both the child and the other tab lack an
				// admin entry, the child tab is selected and reported first.
				if(!_thisFolderTab.hasAdmin())
					problemTab = _thisFolderTab;
				else if(!_childFolderTab.hasAdmin())
					problemTab = _childFolderTab;
				else if(!_otherFolderTab.hasAdmin())
					problemTab = _otherFolderTab;

				if(problemTab != null)
				{
					_tabPane.setSelectedComponent(problemTab);
				
					CoreOptionPane.showMessage
						(ACLDialog.this, _i18N.getString("noAdminTitle"), 
						 _i18N.getString("noAdminText"), 
						 JOptionPane.INFORMATION_MESSAGE);
					// Returning here keeps the dialog open and leaves both _selected and
					// _projectAclInfo unchanged, so the user can fix the tab and press OK again.
					return;
				}
				else
				{
					// The result is the this-folder tab model's own ACL object, with the inherit
					// flag just written into it. A defaults tab that uses parent defaults
					// contributes null to its slot.
					_projectAclInfo = _thisFolderTab.getProjectAclInfo();
					_projectAclInfo.setDefaultProjectAclInfo
						(1, 
						 _childFolderTab.getProjectAclInfo());
					_projectAclInfo.setDefaultProjectAclInfo
						(2,
						 _otherFolderTab.getProjectAclInfo());
				}

                // Only this path sets OK_SELECTED; hiding the modal dialog releases the setVisible
                // call in showDlg.
                _selected = OK_SELECTED;
                ACLDialog.this.setVisible(false);
            }
        });
        
        cancelBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // Cancel only records the choice and hides the dialog; _projectAclInfo keeps the
                // value of the last accepted OK, or null if OK was never accepted.
                _selected = CANCEL_SELECTED;
              	setVisible(false);
            }
        });
        
        GridBagLayout layout = new GridBagLayout();
        getContentPane().setLayout(layout);
        
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(13, 13, 5, 13);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weighty = 1;
        gbc.weightx = 1;

        // The tab pane takes all extra space (weights 1, fill BOTH), while the button panel below
        // keeps its own size in the south-east corner.
        add(_tabPane, gbc, 0, 0, 1, 1);
        
		JPanel okCancel = new JPanel(new GridBagLayout());
		gbc = new GridBagConstraints();
		// Inside the button panel OK sits in column 0 and Cancel in column 1, with a 10 pixel gap
		// between them.
		okCancel.add(okBtn, gbc);
		gbc.gridx = 1;
		gbc.insets = new Insets(0, 10, 0, 0);
		okCancel.add(cancelBtn, gbc);
		
        gbc.insets = new Insets(5, 5, 13, 13);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        add(okCancel, gbc, 0, 1, 1, 1);

        // the preferred size of the content is the minimum dialog size
        _minHeight = getContentPane().getPreferredSize().height;
        _minWidth = getContentPane().getPreferredSize().width;

        // pack then sizes the dialog to the content's preferred size, so the dialog opens at the
        // minimum it will later enforce.
        setSize(_minWidth, _minHeight);
        pack();

        // Whenever the content pane is resized below the captured minimum, the short dimension is
        // restored and pack runs again. For example, with a 420 pixel minimum width, dragging to
        // 300 wide calls setSize(420, current height) followed by pack. Both nested dialogs repeat
        // this pattern.
        getContentPane().addComponentListener(new ComponentAdapter() {
          public void componentResized(ComponentEvent e) {
             if (getSize().width < _minWidth) {
               setSize (_minWidth, getSize().height);
               pack();
             }
             if (getSize().height < _minHeight) { 
               setSize (getSize().width, _minHeight);
               pack();
             }
          }
        });
    }
    
    /**
     * Returns CANCEL_SELECTED unless the OK handler accepted the ACLs. The field starts as
     * CANCEL_SELECTED, and only that handler sets OK_SELECTED.
     */
    public int showDlg()
    {
        setVisible(true);
        return _selected;
    }
    
    /**
     * Null until OK has been accepted. After that it is the this-folder ACL, with default slots 1
     * and 2 set from the child and other tabs.
     */
    public ProjectAclInfo getResult() { return _projectAclInfo; }

    /**
     * Whether the server names users from a user directory, that is it offers an authentication
     * mode besides the standard one. False for a server that is not known.
     */
    public static boolean supportsUserDirectory(ObjectId serverId)
    {
        String modes = authenticationModes(serverId);
        // The modes string is split on runs of whitespace, commas and semicolons; a leading
        // separator yields an empty first token, which the length check skips. A string holding
        // the standard token followed by ", X" gives two tokens, and X makes the result true. A
        // string holding only the standard token gives false.
        if (modes != null)
            for (String mode : modes.split("[\\s,;]+"))
                if (mode.length() > 0 && !mode.equals(Authentication.AUTHENTICATION_STANDARD_STR))
                    return true;
        return false;
    }

    /**
     * Whether the server takes accounts with passwords. False for a server that is not known.
     */
    public static boolean supportsStandardAuth(ObjectId serverId)
    {
        String modes = authenticationModes(serverId);
        // This looks for the standard token as a substring of the whole modes string instead of
        // using the token split of supportsUserDirectory.
        return modes != null && modes.contains(Authentication.AUTHENTICATION_STANDARD_STR);
    }

    private static String authenticationModes(ObjectId serverId)
    {
        // Servers are looked up by the string form of the id. An unknown id gives a null
        // ServerInfo and so null modes, which both callers treat as false.
        ServerInfo si = ServerManager.getInstance().getServerInfoById(serverId.toString());
        return si == null ? null : si.getAuthenticationModes();
    }
    
    /**
     * Result code returned by showDlg, either CANCEL_SELECTED or OK_SELECTED.
     */
    private int _selected = CANCEL_SELECTED;
    private I18N _i18N;
	/**
	 * Minimum dialog size, taken from the content's preferred size once the layout is built and
	 * enforced by the resize listener.
	 */
	private int _minWidth = 0, _minHeight = 0;

    private MyTabPanel _thisFolderTab, _childFolderTab, _otherFolderTab;
	private JTabbedPane _tabPane;
    
    /**
     * Merged result built by the OK handler and returned by getResult.
     */
    private ProjectAclInfo _projectAclInfo;

	private FolderFetcher _ff;
	private ResourceReference _folderRef;
	private boolean _isNewFolder;
	
    /**
     * One tab: a description, a table of user ids and permission lists backed by MyTableModel, and
     * Add, Edit and Remove buttons. Depending on the constructor flags it also shows an inherit
     * checkbox, a "use parent defaults" checkbox (defaults panels only) and an
     * effective-permissions button (only the this-folder tab, and only with inherit shown).
     * hasAdmin and getProjectAclInfo are what the OK handler reads.
     */
    private class MyTabPanel extends JPanel
    {
        public MyTabPanel(String description, boolean showInherit, 
						  ProjectAclInfo projectAclInfo, 
						  boolean isDefaultsPanel)
        {
			super(new GridBagLayout());

			_isDefaultsPanel = isDefaultsPanel;

            _addBtn = new JButton(_i18N.getString("add"));
            _removeBtn = new JButton(_i18N.getString("remove"));
			_effectivePermsBtn = new JButton(_i18N.getString
											 ("effectivePermsBtn"));
			// Starts disabled. It can become enabled only through the inherit checkbox listener
			// below, and that listener exists only when a folder reference was given.
			_effectivePermsBtn.setEnabled(false);
			_effectivePermsBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
				    // Each click starts a new GetEffectivePermsThread worker, so the server call
				    // does not run inside the click handler.
				    new GetEffectivePermsThread().start();
				}
			});
            // Remove and Edit stay disabled until MyJTable sees a selected row.
            _removeBtn.setEnabled(false);

            _editBtn = new JButton(_i18N.getString("edit"));
            _editBtn.setEnabled(false);

            _inheritBox = new JCheckBox(_i18N.getString("inherit"));

			// effective permissions can only be looked up when there is a
			// folder reference; the button follows the inherit checkbox.
			if(_folderRef != null)
				_inheritBox.addChangeListener(new ChangeListener() {
					// This listener is registered before the initial setSelected below. A tab
					// whose ACL inherits (also the default when the ACL is null) therefore fires
					// it at once and enables the button. A non-inheriting tab fires nothing, and
					// the button stays disabled.
					public void stateChanged(ChangeEvent ce) {
						_effectivePermsBtn.setEnabled
							(_inheritBox.isSelected());
					}
				});

			// With no ACL the checkbox defaults to inheriting.
			boolean inherit = true;
			if(projectAclInfo != null)
				inherit = projectAclInfo.getInherit();
            _inheritBox.setSelected(inherit);

            Vector columnNames = new Vector();
            columnNames.addElement(_i18N.getString("user"));
            columnNames.addElement(_i18N.getString("permissions"));

            // The model clones the given ACL. A null ACL gives an empty model whose
            // _projectAclInfo stays null until an entry is added or parent defaults are turned
            // off.
            _tableModel = new MyTableModel(projectAclInfo);
            _tableModel.setColumnIdentifiers(columnNames);
            
            // MyJTable receives the Edit and Remove buttons so that selection changes can enable
            // and disable them.
            _table = new MyJTable(_tableModel, _editBtn, _removeBtn);
            _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            _table.addMouseListener(new MouseListener() {
                public void mousePressed(MouseEvent e) {}
                public void mouseEntered(MouseEvent e) {}
                public void mouseExited(MouseEvent e) {}
                public void mouseReleased(MouseEvent e) {}

                public void mouseClicked(MouseEvent e) {
                    // A left double-click works like the Edit button; editEntry does nothing when
                    // no row is selected.
                    if (SysUtils.isLeftClick(e) && e.getClickCount() >= 2) {
                        editEntry();
                    }
                }
            });
            
            // Columns are found by identifier, which is the localized header text set on the model
            // above. Both columns get a renderer that maps special user ids and permission names
            // to display text.
            TableColumn tc = _table.getColumn(columnNames.elementAt(0));
            tc.setPreferredWidth(USER_ID_COLUMN_WIDTH);
            tc.setCellRenderer(new MyTableCellRenderer(_table));

            tc = _table.getColumn(columnNames.elementAt(1));
            tc.setCellRenderer(new MyTableCellRenderer(_table));
            tc.setPreferredWidth(PERMISSIONS_COLUMN_WIDTH);

            JScrollPane scrollPane = new JScrollPane(_table);
            
            // The visible area is the table's current preferred size plus room for four more rows.
            // For example, an empty table with 16 pixel rows gets a 64 pixel high viewport.
            Dimension d = _table.getPreferredSize();
            d.height += _table.getRowHeight() * 4;
            
            _table.setPreferredScrollableViewportSize(d);
            
            _removeBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // The user id is read from the model, because rows come from the ACL's
                    // Hashtable and the id is what identifies the entry. After removal, the
                    // full-table change event makes JTable clear its selection, which disables
                    // Edit and Remove through MyJTable.
                    int index = _table.getSelectedRow();
                    if (index > -1) {
                        String userId = (String) _tableModel.
							getValueAt(index, 0);
                        _tableModel.removeEntry(userId);
                    }
                }
            });
            
            _addBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    addEntry();
                }
            });
            
            _editBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    editEntry();
                }
            });

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.insets = new Insets(10, 10, 0, 0);

            JLabel descripLbl = new JLabel(description);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            // The description label goes in the first cell. Later components use explicit grid
            // rows 10, 20, 22 and 30; GridBagLayout only keeps their order, so the gaps in the
            // numbers take no space.
            add(descripLbl, gbc);
            
            JPanel btnPanel = new JPanel(new GridBagLayout());
            
            gbc.insets = new Insets(0, 0, 0, 0);
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 0;
            gbc.weighty = 0;
            
            // The three buttons stack vertically in their own panel: Add at row 0, then Edit and
            // Remove with 10 pixel gaps. Horizontal fill gives all three the same width.
            btnPanel.add(_addBtn, gbc);
            gbc.insets = new Insets(10, 0, 0, 0);
            gbc.gridy = 1;
            btnPanel.add(_editBtn, gbc);
            gbc.gridy = 2;
            btnPanel.add(_removeBtn, gbc);

			// The button panel sits in column 1 on the table's row, anchored to the bottom of that
			// row.
			gbc.anchor = GridBagConstraints.SOUTH;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets = new Insets(10, 5, 0, 10);
            gbc.gridx = 1;
            gbc.gridy = 10;
            add(btnPanel, gbc);
       	    
			// This checkbox only appears on the 'defaults' panels
			// (not the 'this folder' panel)
			
			_useParentDefaults = new JCheckBox
				(_i18N.getString("useParentDefaults"));

			// The checkbox exists on every tab but is laid out only on defaults panels, and
			// hasAdmin and getProjectAclInfo consult it only there. While it is checked, the
			// table, Add and the inherit checkbox are disabled. Any selection is cleared first, so
			// Edit and Remove also come out disabled.
			_useParentDefaults.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent ce) {
					boolean selected = _useParentDefaults.isSelected();
				
					if(selected && (_table.getSelectedRowCount() > 0))
						_table.removeRowSelectionInterval
							(0, _table.getRowCount() - 1);
								
					_table.setEnabled(!selected);
					_addBtn.setEnabled(!selected);
					_removeBtn.setEnabled(!selected && 
										  (_table.getSelectedRowCount() > 0));
					_editBtn.setEnabled(!selected && 
										(_table.getSelectedRowCount() > 0));
					_inheritBox.setEnabled(!selected);

					// when parent defaults are turned off and there is no
					// ACL yet, start with the folder creator as admin
					if(!selected && (_tableModel._projectAclInfo == null))
					{
						// The ACL is created here, before the creator entry is added. A child tab
						// opened with a null slot 1 then holds a single admin row for the folder's
						// creator once the box is unchecked, so hasAdmin passes at once.
						_tableModel._projectAclInfo = new ProjectAclInfo();
						
						Vector perms = new Vector(1);
						perms.addElement("admin");

						// The creator is stored under the special id "dummy_owner", with the same
						// string as its password, just as EditACLEntryDialog does for its creator
						// choice. The renderer shows this id as the localized creator label.
						_tableModel.addEntry("dummy_owner", 
											 "dummy_owner", 
											 perms);
					}
				}
			});
			
			// The listener above is already registered. A null ACL checks the box and so
			// immediately disables the table, Add and inherit. A non-null ACL leaves the box
			// unchecked, fires nothing, and the controls keep their initial states.
			boolean mustUseParentDefaults = false;
			if(projectAclInfo == null)
				mustUseParentDefaults = true;
			_useParentDefaults.setSelected(mustUseParentDefaults);

			if(isDefaultsPanel)
			{
				// Defaults panels put the "use parent defaults" checkbox at row 22, between the
				// inherit checkbox and the effective-permissions button.
				gbc.insets = new Insets(0, 10, 5, 0);
				gbc.anchor = GridBagConstraints.NORTHWEST;
				gbc.gridx = 0;
				gbc.gridy = 22;
				add(_useParentDefaults, gbc);
			}

            gbc.insets = new Insets(10, 10, 0, 0);
            // The scroll pane takes all extra space in the tab, so enlarging the dialog enlarges
            // the table.
            gbc.fill = GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.weightx = 1;
            gbc.weighty = 1;
            gbc.gridx = 0;
            gbc.gridy = 10;
            add(scrollPane, gbc);

            // Without showInherit neither the inherit checkbox nor the effective-permissions
            // button is laid out. The checkbox still carries the initial inherit value into
            // getProjectAclInfo.
            if (showInherit) 
			{
                gbc.insets = new Insets(7, 10, 0, 0);
                gbc.fill = GridBagConstraints.NONE;
                gbc.weightx = 0;
                gbc.weighty = 0;
                gbc.gridx = 0;
                gbc.gridy = 20;
                add(_inheritBox, gbc);
        
                gbc.insets = new Insets(5, 10, 10, 5);
           		gbc.anchor = GridBagConstraints.SOUTHWEST;
                gbc.gridx = 0;
                gbc.gridy = 30;
        
				// The effective-permissions button appears only on the this-folder tab, at row 30
				// under the inherit checkbox.
				if(!isDefaultsPanel)
					add(_effectivePermsBtn, gbc);
			}
        
        }

		/**
		 * A defaults panel that uses parent defaults always passes. Otherwise every permission
		 * Vector of the model's ACL is scanned for "admin". For example, {u1: [read], u2: [admin]}
		 * passes, while a lone [read, annotate] entry fails, and so does an empty ACL. The scan
		 * needs a non-null model ACL; on defaults panels the unchecking listener creates one.
		 */
		public boolean hasAdmin()
		{
			boolean adminExists = false;

			if(_isDefaultsPanel && _useParentDefaults.isSelected())
				return true;

			Iterator permissionLists = 
				_tableModel.getEntries().values().iterator();
			while(permissionLists.hasNext())
			{
				Vector permissionList = (Vector)permissionLists.next();
				if(permissionList.contains("admin"))
				{
					adminExists = true;
					break;
				}
			}

			return adminExists;
		}

		/**
		 * Returns null for a defaults panel that uses parent defaults. Otherwise it copies the
		 * inherit checkbox into the model's ACL and returns that same object, so the value the OK
		 * handler stores and the tab's table share it. The worker calls this too, which updates
		 * the inherit flag before the lookup.
		 */
		public ProjectAclInfo getProjectAclInfo()
		{
			if(_isDefaultsPanel && _useParentDefaults.isSelected())
				return null;

			_tableModel._projectAclInfo.setInherit(_inheritBox.isSelected());
			return _tableModel._projectAclInfo;
		}

		/*
		 * Handle all this stuff in a separate thread to avoid blocking AWT
		 * thread.
		 */
		private class GetEffectivePermsThread extends SwingWorker
		{
			public GetEffectivePermsThread() {}
		
            /**
             * Shows a progress dialog, asks the FolderFetcher for the effective permissions of the
             * tab's current ACL, and returns them, or null after a ResioXcp. finished reads the
             * returned value back through getValue.
             */
            public Object construct() 
			{
				EffectivePermissions perms = null;

				// The progress dialog is owned by the window that owns ACLDialog. It is disposed
				// both on success and on the ResioXcp path.
				CoreProgressDialog dlg = new CoreProgressDialog
					(_i18N.getString("getEffectivePermsTitle"), 
					 _i18N.getString("getEffectivePermsText"),
					 "", PROGRESS_DIALOG_DELAY, 
					 ACLDialog.this._parent, true);
				dlg.showDialog(PROGRESS_DIALOG_DELAY, true, 
							   PROGRESS_DIALOG_DELAY);

				try
				{
					// For a folder not created yet the lookup goes by project id, otherwise by the
					// folder's resource id. Both branches pass the tab's current ACL, so the
					// result reflects edits not yet confirmed with OK.
					if(_isNewFolder)
						perms = _ff.getEffectivePermissionsForNewFolder
							(_folderRef.getServerId(), 
							 _folderRef.getProjectId(),
							 _thisFolderTab.getProjectAclInfo());
					else
						perms = _ff.getEffectivePermissions
							(_folderRef.getServerId(), 
							 _folderRef.getResourceId(), 
							 _thisFolderTab.getProjectAclInfo());

					dlg.dispose();
				}
				catch(ResioXcp xcp)
				{
					dlg.dispose();
					// One error code is dismissed without a message; any other ResioXcp is
					// reported with the helper's text appended. In both cases perms stays null, so
					// finished shows nothing.
					if(xcp.getCode() != 55)
						CoreOptionPane.showMessage
							(ACLDialog.this, _i18N.getString
							 ("getEffectivePermsErrorTitle"), 
							 _i18N.getString("getEffectivePermsErrorText") +
							 ": " + ResioXcpHelper.getErrorMsg(xcp), 
							 JOptionPane.INFORMATION_MESSAGE);
				}
			
                return perms;
			}

            /**
             * Nothing is shown when construct returned null. Otherwise the effective ACL appears
             * read-only in a plain JTable inside a message dialog, with the same columns and
             * renderers as the tabs but without Edit or Remove buttons.
             */
            public void finished()
			{
				EffectivePermissions perms = 
					(EffectivePermissions) getValue();

				if(perms != null)
				{
					// A separate model is built over the returned ACL; the tab's own model is not
					// involved.
					MyTableModel tableModel = 
						new MyTableModel(perms._projectAclInfo);
					Vector columnNames = new Vector();
					columnNames.addElement(_i18N.getString("user"));
					columnNames.addElement(_i18N.getString("permissions"));

					tableModel.setColumnIdentifiers(columnNames);

					JTable table = new JTable(tableModel);
					
					TableColumn tc = table.getColumn(columnNames.elementAt(0));
					tc.setPreferredWidth(USER_ID_COLUMN_WIDTH);
					tc.setCellRenderer(new MyTableCellRenderer(table));

					tc = table.getColumn(columnNames.elementAt(1));
					tc.setCellRenderer(new MyTableCellRenderer(table));
					tc.setPreferredWidth(PERMISSIONS_COLUMN_WIDTH);

					Dimension d = table.getPreferredSize();
					// The viewport is fixed at ten rows high, e.g. 160 pixels with 16 pixel rows,
					// however many entries the result holds.
					d.height = table.getRowHeight() * 10;
            
					table.setPreferredScrollableViewportSize(d);

					JScrollPane scrollPane = new JScrollPane(table);
            
					JOptionPane.showMessageDialog
						(ACLDialog.this, scrollPane, 
						 _i18N.getString("effectivePermsTitle"), 
						 JOptionPane.PLAIN_MESSAGE);	
				}
			}
		}

        /**
         * Opens the entry dialog in add mode with "read" preselected; the creator choice is
         * offered only on defaults panels. After OK, an id already in the ACL is refused with a
         * message that uses its display form. For example, adding Anonymous when "guest" exists
         * names the localized anonymous label.
         */
        private void addEntry()
        {
            Vector permissions = new Vector();
            permissions.addElement("read");
            
            EditACLEntryDialog entryDlg = new EditACLEntryDialog
				("", permissions, 
				 _parent, true, _isDefaultsPanel);
            entryDlg.setTitle(_i18N.getString("addACLEntry"));
            entryDlg.centerOnScreen();
            
            if(entryDlg.showDlg() == ACLDialog.OK_SELECTED)
            {
                Vector perms = _tableModel.getPermissionsForEntry
					(entryDlg._userId);
                if(perms != null)
                {
					String user = "";
					if(entryDlg._userId.equalsIgnoreCase("guest"))
						user = _i18N.getString("anonymous");
					else if(entryDlg._userId.equalsIgnoreCase("dummy_owner"))
						user = _i18N.getString("creatorOfFolder");
					else
						user = entryDlg._userId;
                    CoreOptionPane.showMessage
						(_parent, 
						 _i18N.getString("duplicateEntryTitle"), 
						 _i18N.getString("duplicateEntryText", 
										 new String[] { user }), 
						 JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
            
                // The id, the password and the Vector the dialog filled are passed to the model,
                // which fires a full-table change.
                _tableModel.addEntry(entryDlg._userId, 
				  					 entryDlg._newPassword, 
									 entryDlg._permissions);
            }
        }
        
        /**
         * Opens the entry dialog in edit mode for the selected row, with the user field disabled.
         * The row's permission Vector is handed to the dialog, which rewrites it in place only on
         * OK. The password changes only when the user set one through the password button, because
         * _newPassword stays null otherwise.
         */
        private void editEntry()
        {
            int index = _table.getSelectedRow();
            if(index > -1)
            {
                String userId = (String) _table.getValueAt(index, 0);
                Vector perms = (Vector) _table.getValueAt(index, 1);
                
                EditACLEntryDialog entryDlg = new EditACLEntryDialog
					(userId, perms, _parent, false, _isDefaultsPanel);
                entryDlg.setTitle(_i18N.getString("editACLEntry"));
                entryDlg.centerOnScreen();
                
                if(entryDlg.showDlg()==ACLDialog.OK_SELECTED)
                {
                    // setPermissionsForEntry also fires the change event that makes the table
                    // re-render the row with the new list.
                    _tableModel.setPermissionsForEntry(userId, entryDlg._permissions);

                    if (entryDlg._newPassword != null) {
                        _tableModel.setPasswordForEntry(userId, entryDlg._newPassword);
                    }
                }
            }
        }
        
        /**
         * Model over a clone of this tab's ACL. Its _projectAclInfo may be null on a defaults tab
         * until parent defaults are turned off or an entry is added.
         */
        private MyTableModel _tableModel;
        private JTable _table;
        private JCheckBox _inheritBox;
		private JButton _effectivePermsBtn;
        private JCheckBox _useParentDefaults;
        private JButton _addBtn, _editBtn, _removeBtn;
		/**
		 * True for the two defaults tabs. It turns on "use parent defaults" handling and the
		 * creator choice in the add dialog.
		 */
		private boolean _isDefaultsPanel;
    }

    /**
     * Modal form for adding or editing one ACL entry. After showDlg returns OK_SELECTED the caller
     * reads _userId, _newPassword (null unless set) and _permissions, which is the caller's own
     * Vector rewritten in place. In add mode the user picks a new account, anonymous ("guest") or,
     * when showCreator is true, the folder's creator ("dummy_owner").
     */
    private class EditACLEntryDialog extends CoreDialog
    {
        public EditACLEntryDialog(String userId, Vector permissions, CoreWnd parent, 
								  boolean newEntry, boolean showCreator) 
        {
            super(parent);

            // Not copied: the OK handler clears and refills this Vector, so the caller's list
            // changes only when OK succeeds.
            _permissions = permissions;
			_userId = userId;
            _newEntry = newEntry;
            // _thisDlg aliases this dialog so that the anonymous listeners can refer to it.
            _thisDlg = this;
            _thisDlg.setModal(true);
            
            JLabel userLbl = new JLabel(_i18N.getString("userLbl"));

			JLabel userInfoLbl = new JLabel(_i18N.getString("userInfoLbl"));
			// A 9 point plain font keeps the hint under the user field small.
			Font smallFont = new Font("Dialog", Font.PLAIN, 9);
			userInfoLbl.setFont(smallFont);

            JLabel passwordLbl = new JLabel(_i18N.getString("passwordLbl"));
            JLabel confirmPasswordLbl = new JLabel(_i18N.getString("passwordConfirmLbl"));
            
            _passwordFld = new JPasswordField(10);
            _confirmPasswordFld = new JPasswordField(10);
            
            /*******************************************************/
            /**** create the widget grouping for new user **********/
            /*******************************************************/
			
            _newUserBtn = new JRadioButton(_i18N.getString("newUserBtn"));
			// Selecting "new user" clears the user field and enables the account and password
			// components; any other choice disables them. The listener uses _userFld and
			// _newUserComponents, both assigned later in this constructor. It first fires from the
			// setSelected(true) call made after both exist, and in edit mode the radio buttons are
			// never laid out.
			_newUserBtn.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent ce) {
					boolean isSelected = _newUserBtn.isSelected();

					if(isSelected) _userFld.setText("");

					Iterator it = _newUserComponents.iterator();
					while(it.hasNext())
						((Component)it.next()).setEnabled(isSelected);
				}
			});

            // The user field only shows the localized label here; the OK handler stores the id
            // "guest" whatever the field's text.
            _anonymousBtn = new JRadioButton(_i18N.getString("anonymous"));
			_anonymousBtn.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent ce) {
					if(_anonymousBtn.isSelected())
					{
						_userFld.setText(_i18N.getString("anonymous"));
						_passwordFld.setText("");
						_confirmPasswordFld.setText("");
					}
				}
			});

            // Works like the anonymous choice, for the creator; OK stores "dummy_owner".
            _creatorBtn = new JRadioButton(_i18N.getString("creatorOfFolder"));
			_creatorBtn.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent ce) {
					if(_creatorBtn.isSelected())
					{
						_userFld.setText(_i18N.getString("creatorOfFolder"));
						_passwordFld.setText("");
						_confirmPasswordFld.setText("");
					}
				}
			});

			// The group keeps at most one user type selected, and in add mode the new-user choice
			// starts selected.
			ButtonGroup group = new ButtonGroup();
			group.add(_newUserBtn);
			group.add(_anonymousBtn);
			group.add(_creatorBtn);

			/*******************************************************/

			JLabel permissionsLbl = new JLabel(_i18N.getString("permissionsLbl"));
            
			// The special ids are shown by their localized labels. In edit mode the field is
			// display-only and _userId keeps the raw id, so editing "guest" shows the anonymous
			// label while OK still keeps "guest".
			_userFld = new JTextField(13);

			if(userId.equalsIgnoreCase("guest"))
				_userFld.setText
					(_i18N.getString("anonymous"));
			else if(userId.equalsIgnoreCase("dummy_owner"))
				_userFld.setText
					(_i18N.getString("creatorOfFolder"));
			else
    			_userFld.setText(userId);
            
			if(!newEntry)
            	_userFld.setEnabled(false);
            
            _adminBox = new JCheckBox(_i18N.getString("adminPerm"));
            _adminBox.setToolTipText(_i18N.getString("adminBoxTooltip"));

            _readBox = new JCheckBox(_i18N.getString("readPerm"));
            _writeResourceBox = new JCheckBox(_i18N.getString("writeResourcesPerm"));
            _writeFolderBox = new JCheckBox(_i18N.getString("writeFolderPerm"));
            _addFolderBox = new JCheckBox(_i18N.getString("addFolderPerm"));
            _annotateBox = new JCheckBox(_i18N.getString("annotatePerm"));

            // An ActionListener fires only on user clicks, not on the setSelected calls below.
            // Unchecking read asks for confirmation. Choice 1 is the second option, "no", which
            // checks the box again.
            _readBox.addActionListener(new ActionListener()
            {
                public void actionPerformed (ActionEvent ae)
                {
                    if (!_readBox.isSelected())
                    {
                        String [] options = { _i18N.getString("yes"), _i18N.getString("no") };
                        int choice = CoreOptionPane.showMessage(
                            EditACLEntryDialog.this, 
                            _i18N.getString("uncheckReadPermTitle"),
                            _i18N.getString("uncheckReadPermText"),
                            options, options[1]);
                        if (choice == 1)
                            _readBox.setSelected(true);
                    }
                }
            });

            // Checking admin checks and locks every other box. Unchecking unlocks them, clears all
            // of them except read, and leaves read checked. The listener is registered before the
            // loading loop, so an entry that already has "admin" opens with the other boxes
            // locked.
            _adminBox.addChangeListener (new ChangeListener()
            {
                public void stateChanged (ChangeEvent ce)
                {
                    boolean isSelected = _adminBox.isSelected();

                    // admin implies every other permission; read stays
                    // checked either way
                    _readBox.setSelected(true);
                    _readBox.setEnabled(!isSelected);

                    _writeResourceBox.setSelected(isSelected);
                    _writeResourceBox.setEnabled(!isSelected);

                    _writeFolderBox.setSelected(isSelected);
                    _writeFolderBox.setEnabled(!isSelected);

                    _addFolderBox.setSelected(isSelected);
                    _addFolderBox.setEnabled(!isSelected);

                    _annotateBox.setSelected(isSelected);
                    _annotateBox.setEnabled(!isSelected);
                }
            });

            // Loads the current permissions into the boxes. "admin" ends the loop, since its
            // listener has already checked everything, and unknown strings are ignored. For
            // example, [read, annotate] checks those two; admin was already unchecked, so no
            // change event fires and the other boxes stay as loaded.
            for (int i = 0; i < _permissions.size(); i++)
            {
                String i_permission = (String)_permissions.elementAt(i);
                if (i_permission.equals("admin"))
                {
                    _adminBox.setSelected(true);
                    break;
                }
                else
                {
                    if (i_permission.equals("read"))
                        _readBox.setSelected(true);
                    else if (i_permission.equals("add_modify_delete_resources"))
                        _writeResourceBox.setSelected(true);
                    else if (i_permission.equals("add_folder"))
                        _addFolderBox.setSelected(true);
                    else if (i_permission.equals("modify_delete_folder"))
                        _writeFolderBox.setSelected(true);
                    else if (i_permission.equals("annotate"))
                        _annotateBox.setSelected(true);
                }
            }

            // The password button is laid out only in edit mode, and only for ids other than
            // "guest" and "dummy_owner".
            JButton passwordBtn = new JButton(_i18N.getString("passwordBtn"));
            JButton cancelBtn = new JButton(_i18N.getString("cancel"));
            JButton okBtn = new JButton(_i18N.getString("ok"));
            
            // The new password is taken, trimmed, from NewPasswordDialog after it returns OK;
            // cancelling leaves _newPassword as it was.
            passwordBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    NewPasswordDialog npd = new NewPasswordDialog(_parent);
                    npd.centerOnScreen();
                    if (npd.showDlg() == ACLDialog.OK_SELECTED) {
                        _newPassword = npd._passwordFld.getText().trim();
                    }
                }
            });
            
            // In add mode the chosen user type sets _userId and _newPassword. In edit mode both
            // keep their values and only the permissions are rebuilt.
            okBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) 
				{
                    if (_newEntry) 
					{
						// Checks run in a fixed order: empty account, invalid account, empty
						// password, invalid password, mismatched confirmation. The first failure
						// shows a message and keeps the dialog open, and nothing is stored until
						// all of them pass.
						if(_newUserBtn.isSelected())
						{
	                        String account = _userFld.getText().trim();
	                        String password = _passwordFld.getText().trim();
	                        
	                        if (account.length() == 0) {
	                            CoreOptionPane.showMessage
									(_thisDlg, _i18N.getString("noAccountTitle"), 
									 _i18N.getString("noAccountText"), 
									 JOptionPane.INFORMATION_MESSAGE);
	                            return;
	                        }
	                        else if (!BusinessCardPanel.isAccountValid(account)) {
	                            CoreOptionPane.showMessage
									(_thisDlg, _i18N.getString("invalidAccountTitle"), 
									 _i18N.getString("invalidAccountText"), 
									 JOptionPane.INFORMATION_MESSAGE);
	                            return;
	                        }
	                        else if (password.length() == 0) {
	                            CoreOptionPane.showMessage
									(_thisDlg, _i18N.getString("noPasswordTitle"), 
									 _i18N.getString("noPasswordText"), 
									 JOptionPane.INFORMATION_MESSAGE);
	                            return;
	                        }
	                        else if (!BusinessCardPanel.isPasswordValid(password)) {
	                            CoreOptionPane.showMessage
									(_thisDlg, _i18N.getString("invalidPasswordTitle"), 
									 _i18N.getString("invalidPasswordText"), 
									 JOptionPane.INFORMATION_MESSAGE);
	                            return;
	                        }
	                        else if (!password.equalsIgnoreCase(
										_confirmPasswordFld.getText().trim())) 
							{
								CoreOptionPane.showMessage
									(_thisDlg, _i18N.getString("passwordsDontMatchTitle"), 
									 _i18N.getString("passwordsDontMatchText"), 
									 JOptionPane.INFORMATION_MESSAGE);
	                            return;
	                        }

	                        _userId = account;
	                        _newPassword = password;
						}
						else if(_anonymousBtn.isSelected())
						{
							// Anonymous and creator entries use their special id as both account
							// and password.
							_userId = "guest";
							_newPassword = "guest";
						}
						else
						{
							_userId = "dummy_owner";
							_newPassword = "dummy_owner";
						}
                    }
                    
                    // The previous contents are kept so that a refused empty selection can be
                    // restored below.
                    Vector previousPermissions = (Vector)_permissions.clone();
                    _permissions.removeAllElements();
                    
                    // Admin is stored alone, since its listener has already checked every other
                    // box in the form. Other permissions are added in a fixed order, so checked
                    // annotate and read give [read, annotate] whatever order they were loaded in.
                    if(_adminBox.isSelected())
					{
                        _permissions.addElement("admin");
					}
                    else
                    {
                        if(_readBox.isSelected()) 
                        _permissions.addElement("read");
                        if(_writeResourceBox.isSelected()) 
                        _permissions.addElement("add_modify_delete_resources");
                        if(_addFolderBox.isSelected()) 
                        _permissions.addElement("add_folder");
                        if(_writeFolderBox.isSelected()) 
                        _permissions.addElement("modify_delete_folder");
                        if(_annotateBox.isSelected()) 
                        _permissions.addElement("annotate");
                    }
                    
                    // An entry with no permissions is refused, and the Vector gets back its
                    // previous contents.
                    if(_permissions.size() == 0)
                    {
                        _permissions.addAll(previousPermissions);
                        CoreOptionPane.showMessage
							(_thisDlg, _i18N.getString("emptyPermissionsTitle"), 
							 _i18N.getString("emptyPermissionsText"), 
							 JOptionPane.INFORMATION_MESSAGE);
                        // For a new entry, _userId and _newPassword may already hold the validated
                        // values here, but the caller reads them only after OK_SELECTED.
                        return;
                    }
                    
                    // Only this path makes showDlg return OK_SELECTED.
                    _selection = ACLDialog.OK_SELECTED;
                    _thisDlg.setVisible(false);
                }
            });
            
            cancelBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    _selection = ACLDialog.CANCEL_SELECTED;
                    _thisDlg.setVisible(false);
                }
            });
            
            // Grid row numbers only set order. Add mode uses rows 0 to 30 for user type, user,
            // hint, password and confirmation, and edit mode uses row 0 for the user. Both then
            // put the permissions at rows 50 to 75 and the buttons at row 90.
            GridBagLayout layout = new GridBagLayout();
            _thisDlg.getContentPane().setLayout(layout);
            
            GridBagConstraints gbc = new GridBagConstraints();
			
            JPanel okCancel = new JPanel(new GridBagLayout());
			okCancel.add(okBtn, gbc);
			gbc.gridx = 1;
			gbc.insets = new Insets(0, 10, 0, 0);
			okCancel.add(cancelBtn, gbc);

			// separate GUI layout code depending on whether or not we're 
			// adding a new entry or modifying an existing one.

			if(newEntry)
			{
				JLabel userTypeLbl = new JLabel(_i18N.getString("userType"));

				JPanel userTypePanel = new JPanel(new GridBagLayout());
				
				gbc = new GridBagConstraints();

				userTypePanel.add(_newUserBtn, gbc);
				gbc.insets = new Insets(0, 5, 0, 0);
				gbc.gridx = 1;
				userTypePanel.add(_anonymousBtn, gbc);
				// The creator radio button is laid out only when showCreator is true, which is on
				// defaults panels.
				if(showCreator)
				{
					gbc.gridx = 2;
					userTypePanel.add(_creatorBtn, gbc);
				}

				gbc = new GridBagConstraints();
				gbc.insets = new Insets(13, 13, 5, 5);
            	gbc.anchor = GridBagConstraints.NORTHEAST;
            	add(userTypeLbl, gbc, 0, 0, 1, 1);
	       	    
				gbc.insets = new Insets(5, 13, 5, 5);
            	add(userLbl, gbc, 0, 10, 1, 1);
            	add(passwordLbl, gbc, 0, 20, 1, 1);

	       	    gbc.insets = new Insets(5, 13, 5, 5);
            	add(confirmPasswordLbl, gbc, 0, 30, 1, 1);
	       	    
            	gbc.anchor = GridBagConstraints.NORTHWEST;
            	gbc.insets = new Insets(13, 5, 5, 13);
            	add(userTypePanel, gbc, 1, 0, 1, 1);
       	    
            	// Only the input column stretches, so widening the dialog widens the fields but
            	// not the labels.
            	gbc.fill = GridBagConstraints.HORIZONTAL;
            	gbc.weightx = 1;
            	gbc.insets = new Insets(5, 5, 0, 13);
            	add(_userFld, gbc, 1, 10, 1, 1);

	       	    gbc.insets = new Insets(2, 5, 5, 13);
            	add(userInfoLbl, gbc, 1, 11, 1, 1);
				
				gbc.insets = new Insets(5, 5, 5, 13);
            	add(_passwordFld, gbc, 1, 20, 1, 1);
	       	    
            	add(_confirmPasswordFld, gbc, 1, 30, 1, 1);

				// These seven components are enabled or disabled together by the new-user radio
				// button's listener.
				_newUserComponents = new Vector(7);
				_newUserComponents.addElement(userLbl);
 				_newUserComponents.addElement(userInfoLbl);
 				_newUserComponents.addElement(passwordLbl);
 				_newUserComponents.addElement(confirmPasswordLbl);
				_newUserComponents.addElement(_userFld);
				_newUserComponents.addElement(_passwordFld);
				_newUserComponents.addElement(_confirmPasswordFld);
				
				// This fires the new-user listener, which clears the user field and enables the
				// account and password components.
				_newUserBtn.setSelected(true);
			}
			else
			{
				gbc.insets = new Insets(13, 13, 5, 5);
            	gbc.fill = GridBagConstraints.NONE;
            	gbc.anchor = GridBagConstraints.NORTHEAST;
				gbc.weightx = 0;
				gbc.weighty = 0;
	       
            	add(userLbl, gbc, 0, 0, 1, 1);
            
				gbc.anchor = GridBagConstraints.NORTHWEST;
                // The password button appears only for ordinary accounts. The user field's right
                // inset is 5 pixels when the button follows it and 13 pixels when the field ends
                // the row.
                if(!_userId.equalsIgnoreCase("guest") && 
				   !_userId.equalsIgnoreCase("dummy_owner")) 
                {
                    gbc.insets = new Insets(13, 5, 5, 13);
                    add(passwordBtn, gbc, 2, 0, 1, 1);
	            	gbc.insets = new Insets(13, 5, 5, 5);
                }
                else
                {
                    gbc.insets = new Insets(13, 5, 5, 13);
                }	
	       
            	gbc.weightx = 1;
            	gbc.fill = GridBagConstraints.HORIZONTAL;
            	gbc.anchor = GridBagConstraints.NORTHWEST;
            	add(_userFld, gbc, 1, 0, 1, 1);
			}
			
            gbc.weightx = 0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.NORTHEAST;
            gbc.insets = new Insets(5, 13, 5, 5);
            add(permissionsLbl, gbc, 0, 50, 1, 1);
            
            gbc.insets = new Insets(0, 5, 0, 13);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            // The permission boxes span two columns, so they also cover the password button's
            // column in edit mode.
            add(_readBox, gbc, 1, 50, 2, 1);
            add(_annotateBox, gbc, 1, 55, 2, 1);
            add(_writeResourceBox, gbc, 1, 60, 2, 1);
            add(_addFolderBox, gbc, 1, 65, 2, 1);
            add(_writeFolderBox, gbc, 1, 70, 2, 1);
            add(_adminBox, gbc, 1, 75, 2, 1);
            
           	gbc.insets = new Insets(13, 5, 13, 13);
           	gbc.anchor = GridBagConstraints.SOUTHEAST;
           	// The OK and Cancel panel spans all three columns and is anchored bottom-right.
           	add(okCancel, gbc, 0, 90, 3, 1);
            
            // the preferred size of the content is the minimum dialog size
            _minHeight = _thisDlg.getContentPane().getPreferredSize().height;
            _minWidth = _thisDlg.getContentPane().getPreferredSize().width;
        
            _thisDlg.setSize(_minWidth, _minHeight);
            _thisDlg.pack();

            _thisDlg.getContentPane().addComponentListener(new ComponentAdapter() {
                public void componentResized(ComponentEvent e) {
                    if (_thisDlg.getSize().width < _minWidth) {
                        _thisDlg.setSize (_minWidth, _thisDlg.getSize().height);
                        _thisDlg.pack();
                    }
                    if (_thisDlg.getSize().height < _minHeight) {
                        _thisDlg.setSize (_thisDlg.getSize().width, _minHeight);
                        _thisDlg.pack();
                    }
                 }
            });
       
        }
        
        /**
         * Blocks until the form is hidden. It returns CANCEL_SELECTED unless the OK handler
         * accepted the input.
         */
        public int showDlg()
        {
            _thisDlg.setVisible(true);
            return _selection;
        }

        /**
         * Sets position and span on the caller's constraints object, which keeps those values
         * afterwards, and adds the component to this dialog's content pane.
         */
        private void add(Component c, GridBagConstraints gbc, int x, int y, int w, int h)
        {
            gbc.gridx=x; gbc.gridy=y; gbc.gridwidth=w; gbc.gridheight=h;
            getContentPane().add(c, gbc);
        }

		// handler for "password" button
        private class NewPasswordDialog extends CoreDialog
        {
            /**
             * Asks for a new password twice; the caller reads _passwordFld directly after showDlg
             * returns OK_SELECTED. Its fields shadow the enclosing dialog's _selection, _minWidth,
             * _minHeight, _thisDlg and _passwordFld, so the code here touches only its own. The
             * _thisDlg initializer runs right after super, before setTitle uses it.
             */
            public NewPasswordDialog(CoreWnd parent) 
            {
                super(parent);
                _thisDlg.setTitle(_i18N.getString("newPasswordTitle"));
                _thisDlg.setModal(true);
                
                JButton cancelBtn = new JButton(_i18N.getString("cancel"));
                JButton okBtn = new JButton(_i18N.getString("ok"));
                
                JLabel passwordLbl = new JLabel(_i18N.getString("passwordLbl"));
                JLabel passwordConfirmLbl = new JLabel(_i18N.getString("passwordConfirmLbl"));
                
                _passwordFld = new JPasswordField(10);
                _passwordConfirmFld = new JPasswordField(10);
                
                okBtn.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                
                        // The same password checks as for a new account, without the account
                        // checks. A mismatch also clears both fields and refocuses the first one,
                        // while the other failures keep the typed text.
                        String password = _passwordFld.getText().trim();
                        if (password.length() == 0) {
                            CoreOptionPane.showMessage
								(_thisDlg, 
								 _i18N.getString("noPasswordTitle"), 
								 _i18N.getString("noPasswordText"), 
								 JOptionPane.INFORMATION_MESSAGE);
                            return;
                        }
                        else if (!BusinessCardPanel.isPasswordValid(password)) {
                            CoreOptionPane.showMessage
								(_thisDlg, 
								 _i18N.getString("invalidPasswordTitle"), 
								 _i18N.getString("invalidPasswordText"), 
								 JOptionPane.INFORMATION_MESSAGE);
                            return;
                        }
                        else if (!password.equalsIgnoreCase
								 (_passwordConfirmFld.getText().trim())) 
                        {
                            CoreOptionPane.showMessage
								(_thisDlg, 
								 _i18N.getString("passwordsDontMatchTitle"), 
								 _i18N.getString("passwordsDontMatchText"), 
								 JOptionPane.INFORMATION_MESSAGE);

							_passwordFld.setText("");
							_passwordConfirmFld.setText("");
							_passwordFld.requestFocus();

                        }
						else
						{
							// Only a password that passes every check sets OK_SELECTED.
							_selection = ACLDialog.OK_SELECTED;
        					_thisDlg.setVisible(false);
						}
                    }
                });
                
                cancelBtn.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        _selection = ACLDialog.CANCEL_SELECTED;
                        _thisDlg.setVisible(false);
                    }
                });
                
                GridBagLayout layout = new GridBagLayout();
                _thisDlg.getContentPane().setLayout(layout);
                
                GridBagConstraints gbc = new GridBagConstraints();
				
		        gbc.insets = new Insets(13, 13, 0, 5);
	            gbc.fill = GridBagConstraints.NONE;
	            gbc.anchor = GridBagConstraints.NORTHWEST;
				gbc.weightx = 0;
				gbc.weighty = 0;
		       
	            // Labels go in column 0 and stretching fields in column 1. The buttons sit in a
	            // FlowLayout panel at row 2, anchored top-right.
	            add(passwordLbl, gbc, 0, 0, 1, 1);
			    gbc.insets = new Insets(5, 13, 0, 5);
		        add(passwordConfirmLbl, gbc, 0, 1, 1, 1);
		       
	            gbc.insets = new Insets(13, 5, 0, 13);
				gbc.weightx = 1;
	            gbc.fill = GridBagConstraints.HORIZONTAL;
		        add(_passwordFld, gbc, 1, 0, 1, 1);
            	gbc.insets = new Insets(5, 5, 0, 13);
				add(_passwordConfirmFld, gbc, 1, 1, 1, 1);
		       
	            gbc.fill = GridBagConstraints.NONE;
				gbc.weightx = 0;
				gbc.weighty = 0;
		       
		        JPanel okCancel = new JPanel();
		        okCancel.add(okBtn);
		        okCancel.add(cancelBtn);
		        gbc.insets = new Insets(5, 5, 13, 13);
		        gbc.anchor = GridBagConstraints.NORTHEAST;
		        add(okCancel, gbc, 1, 2, 1, 1);
                
                // the preferred size of the content is the minimum dialog size
                _minHeight = _thisDlg.getContentPane().getPreferredSize().height;
                _minWidth = _thisDlg.getContentPane().getPreferredSize().width;
            
                _thisDlg.setSize(_minWidth, _minHeight);
                _thisDlg.pack();
            
                _thisDlg.getContentPane().addComponentListener(new ComponentAdapter() {
                    public void componentResized(ComponentEvent e) {
                        if (_thisDlg.getSize().width < _minWidth) {
                            _thisDlg.setSize (_minWidth, _thisDlg.getSize().height);
                            _thisDlg.pack();
                        }
                        if (_thisDlg.getSize().height < _minHeight) {
                            _thisDlg.setSize (_thisDlg.getSize().width, _minHeight);
                            _thisDlg.pack();
                        }
                     }
                });
                
            }

            public int showDlg()
            {
                _thisDlg.setVisible(true);
                return _selection;
            }
        
            private void add(Component c, GridBagConstraints gbc, int x, int y, int w, int h)
            {
                gbc.gridx=x; gbc.gridy=y; gbc.gridwidth=w; gbc.gridheight=h;
                getContentPane().add(c, gbc);
            }

            public int _selection = ACLDialog.CANCEL_SELECTED;
	        private int _minWidth, _minHeight;
            
            private CoreDialog _thisDlg = this;
            
            /**
             * Public so that the caller can read the accepted password.
             */
            public JPasswordField _passwordFld;
            private JPasswordField _passwordConfirmFld;
        }
        
        // Selection is one of {CANCEL_SELECTED, OK_SELECTED}
        public int _selection = ACLDialog.CANCEL_SELECTED;

		private int _minWidth, _minHeight;

        private CoreDialog _thisDlg;
        private JTextField _userFld;
        private JTextField _passwordFld, _confirmPasswordFld;
		
        private JPanel _newUserPanel;
        
        private JCheckBox _adminBox;
        private JCheckBox _readBox, _writeResourceBox, _addFolderBox, _writeFolderBox, _annotateBox;
        
        /**
         * Null unless a password was chosen: add mode always sets it on OK, and edit mode sets it
         * only through the password button.
         */
        public String _newPassword = null;
        
        /**
         * Raw id of the entry, including the special ids "guest" and "dummy_owner".
         */
        public String _userId;
        public Vector _permissions;

        private boolean _newEntry;
        
        private JRadioButton _newUserBtn, _anonymousBtn, _creatorBtn;
		private Vector _newUserComponents;
    }

	/**
	 * Same helper as in EditACLEntryDialog, for ACLDialog's own content pane.
	 */
	private void add(Component c, GridBagConstraints gbc, int x, int y, int w, int h)
    {
        gbc.gridx=x; gbc.gridy=y; gbc.gridwidth=w; gbc.gridheight=h;
        getContentPane().add(c, gbc);
    }

    /**
     * Table model that ignores DefaultTableModel's row storage and reads rows straight from a
     * ProjectAclInfo's permission Hashtable. It works on a clone of the ACL it is given. Add,
     * remove and permission changes fire a full-table change event.
     */
    private class MyTableModel extends DefaultTableModel
    {
        public MyTableModel(ProjectAclInfo projectAclInfo)
        {
			if(projectAclInfo != null) 
				_projectAclInfo = (ProjectAclInfo)projectAclInfo.clone();
        }
        
        public int getColumnCount() {return 2;}
        /**
         * Zero rows while no ACL exists, so JTable asks no values from a null ACL.
         */
        public int getRowCount() { 
		
			if(_projectAclInfo == null)
				return 0;
		
			Hashtable perms = _projectAclInfo.getPermissions();
			return perms.size();
		}
        
        public Object getValueAt(int rowIndex, int columnIndex) 
        { 
			Hashtable entries = _projectAclInfo.getPermissions();
			// Row order is the Hashtable's key order, rebuilt on every call, so a row index names
			// a user only until the next add or remove. With two users, row 1 may name a different
			// user after a third is added.
			String userId = (String)entries.keySet().toArray()[rowIndex];

			// First column is the user name...
			if(columnIndex == 0)
				return userId;

			// Second is the permissions.
			return entries.get(userId);
		}
        
        /**
         * Cells are read-only; all edits go through the entry dialog.
         */
        public boolean isCellEditable(int row, int column) { return false; }
        
        public void removeEntry(String userId) 
        { 
            _projectAclInfo.removeEntry(userId);
            fireTableDataChanged();
        }
        
        public Hashtable getEntries()
        {
            return _projectAclInfo.getPermissions();
        }
        
        /**
         * The ACL is created on the first addition when the model started empty.
         */
        public void addEntry(String userId, String password, Vector perms)
        {
			if(_projectAclInfo == null)
				_projectAclInfo = new ProjectAclInfo();
			_projectAclInfo.addEntry(userId, password, perms);
            fireTableDataChanged();
        }
        
        public Vector getPermissionsForEntry(String userId)
        {
            return _projectAclInfo.getPermissionsForEntry(userId);
        }
        
        public void setPermissionsForEntry(String userId, Vector perms)
        {
			_projectAclInfo.setPermissionsForEntry(userId, perms);
            fireTableDataChanged();
        }

        /**
         * No change event is fired, because passwords are not shown in the table.
         */
        public void setPasswordForEntry(String userId, String password) {
            _projectAclInfo.setPasswordForEntry(userId, password);
        }

		/**
		 * Public because MyTabPanel reads and assigns it directly.
		 */
		public ProjectAclInfo _projectAclInfo;
    }

	// handler for all the settings tables
    private class MyJTable extends JTable
    {
        /**
         * Keeps a table's Edit and Remove buttons enabled only while a row is selected; the tab
         * tables use single selection.
         */
        public MyJTable(TableModel tm, JButton editBtn, JButton removeBtn)
        {
            super(tm);
            _editBtn = editBtn;
            _removeBtn = removeBtn;
            // Set last. Any valueChanged call made from JTable's own constructor happens before
            // the buttons are assigned, sees _ready false, and skips the button update.
            _ready = true;
        }

        // override the default valueChanged method so that the Edit and
        // Remove buttons can be activated and deactivated properly
        public void valueChanged(ListSelectionEvent e)
        {
            super.valueChanged(e);

            if (_ready)
            {
                if (getSelectedRowCount() == 0)
                {
                    _editBtn.setEnabled(false);
                    _removeBtn.setEnabled(false);
                }
                else
                {
                    _editBtn.setEnabled(true);
                    _removeBtn.setEnabled(true);
                }
            }
        }
        private JButton _editBtn = null;
        private JButton _removeBtn = null;
        private boolean _ready = false;
    }

    /**
     * Draws both columns. Permission Vectors become a multi-line text area with one localized
     * label per line. User-id strings are shown with "guest" and "dummy_owner" replaced by their
     * localized labels. Cells follow the table's enabled state, so a tab using parent defaults
     * shows them greyed.
     */
    private class MyTableCellRenderer extends DefaultTableCellRenderer
    {
        /**
         * The table whose row heights this renderer adjusts; each table gets its own renderer
         * instances.
         */
        private JTable _table;
        
        public MyTableCellRenderer(JTable table)
        {
            _table = table;
        }

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean isFocused,
                                                       int row,
                                                       int column)
        {
            if (value instanceof Vector)
            {
                Iterator permissions = ((Vector)value).iterator();
                String permissionsText = "";
                
                while (permissions.hasNext())
                {
                    String permission = (String)permissions.next();
                    // Permission strings outside the six known ones are shown as "unknown".
                    String permissionStr = "unknown";
                    
                    if (permission.equals("read")) 
                        permissionStr = _i18N.getString("readPerm");
                    else if (permission.equals("annotate")) 
                        permissionStr = _i18N.getString("annotatePerm");
                    else if (permission.equals("add_modify_delete_resources")) 
                        permissionStr = _i18N.getString("writeResourcesPerm");
                    else if (permission.equals("add_folder")) 
                        permissionStr = _i18N.getString("addFolderPerm");
                    else if (permission.equals("modify_delete_folder")) 
                        permissionStr = _i18N.getString("writeFolderPerm");
                    else if (permission.equals("admin")) 
                        permissionStr = _i18N.getString("adminPerm");
                    
                    // Lines are joined with newlines and no trailing one, so [read, admin] gives
                    // two lines of localized text.
                    permissionsText += permissionStr;
                    if (permissions.hasNext())
                        permissionsText += "\n";
                }
                
                JTextArea textArea = new JTextArea(permissionsText);
                textArea.setFont(getFont());
                
                if (isSelected) 
				{
                    textArea.setForeground(table.getSelectionForeground());
                    textArea.setBackground(table.getSelectionBackground());
                }
                else 
				{
                    textArea.setForeground(table.getForeground());
                    textArea.setBackground(table.getBackground());
                }
                
                // The row is resized to fit the text area, so a three-line list gets a row three
                // lines high. The resize is posted with invokeLater instead of being done while
                // the cell is rendered. The inequality check ends the cycle: once the row has that
                // height, the next render finds them equal and posts nothing.
                int preferredHeight = textArea.getPreferredSize().height;
                if (_table.getRowHeight(row) != preferredHeight) //avoid infinite loops
                {
                    SwingUtilities.invokeLater(new TableRowHeightRunnable(row, preferredHeight, _table));
                }           
                textArea.setEnabled(_table.isEnabled());
                return textArea;
            } else if (value instanceof String) {
                String userId = (String)value;
                if(userId.equalsIgnoreCase("guest"))
                    value = _i18N.getString("anonymous");
                else if(userId.equalsIgnoreCase("dummy_owner"))
                    value = _i18N.getString("creatorOfFolder");
			}
       
            // Focus is passed as false, so no focus border is drawn.
            Component c = super.getTableCellRendererComponent(
				table, value, isSelected, false, row, column);
			c.setEnabled(_table.isEnabled());
			return c;
        }
    }
    
    /**
     * Sets one row's height when the event queue runs it; the renderer uses it to resize rows
     * after rendering.
     */
    private class TableRowHeightRunnable implements Runnable
    {
        public TableRowHeightRunnable(int row, int height, JTable table)
        {
            _row = row;
            _height = height;
            _table = table;
        }
        
        public void run()
        {
            _table.setRowHeight(_row, _height);
        }
        
        private int _row, _height;
        private JTable _table;
    }

	/**
	 * Preferred widths in pixels of the user and permissions columns, used for the tab tables and
	 * the effective-permissions table.
	 */
	private static final int USER_ID_COLUMN_WIDTH = 100;
	private static final int PERMISSIONS_COLUMN_WIDTH = 225;

}
