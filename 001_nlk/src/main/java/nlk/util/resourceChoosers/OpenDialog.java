/*
 * A modal or modeless dialog that reads the whole folder tree of the local store when it is built,
 * with one table-of-contents fetch per folder. Selecting a folder in the tree refills the list on
 * the right with that folder's maps. The list's display names and _mapInfos are kept in the same
 * order, which lets getSelectedItem map the selected index back to its ResourceInfo. OK is enabled
 * only while a map is selected, and showDlg returns which button closed the dialog.
 */
package nlk.util.resourceChoosers;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.util.FolderFetcher;

/**
 * Asks for a map of My Cmaps: folders on the left, the maps of the selected folder on the right.
 */
public class OpenDialog extends CoreDialog implements ActionListener
{
	public static final int CANCEL_SELECTED = 0;
	public static final int OK_SELECTED = 1;

	protected I18N _i18N = new I18N("nlk.util.resourceChoosers.encodings.OpenDialog");
	protected FolderFetcher _ff;
	protected int _viewType;
	protected JTree _tree;
	protected List<ResourceInfo> _mapInfos = new ArrayList<ResourceInfo>();
	protected DefaultListModel<String> _names = new DefaultListModel<String>();
	protected JList<String> _list = new JList<String>(_names);
	protected JButton _bOk = new JButton();
	protected ResourceChooser _chooser = new ResourceChooser();
	protected int _result = CANCEL_SELECTED;

	/** The view type is only a hint, kept as given. */
	public OpenDialog(FolderFetcher ff, int viewType, boolean modal, CoreWnd owner)
	{
		super(owner, modal);
		_ff = ff;
		_viewType = viewType;
		setTitle(_i18N.getString("Title"));

		// If the local info cannot be read, this empty root remains. The tree then has one blank
		// node, whose null user object makes refreshList show nothing.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		try
		{
			root = folderNode(ff.getLocalInfo());
		}
		catch (Exception xcp)
		{
			xcp.printStackTrace();
		}
		_tree = new JTree(root)
		{
			public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
			{
				Object o = ((DefaultMutableTreeNode)value).getUserObject();
				return (o instanceof ResourceInfo) ? ((ResourceInfo)o).getResourceName() : "";
			}
		};
		_tree.addTreeSelectionListener(e -> refreshList());

		_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// OK follows the list selection, so it can only accept when a map is chosen.
		_list.addListSelectionListener(e -> _bOk.setEnabled(_list.getSelectedValue() != null));
		_list.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// A double-click on a map presses OK, which goes through actionPerformed like a
				// click on it.
				if (e.getClickCount() == 2 && _list.getSelectedValue() != null)
					_bOk.doClick();
			}
		});

		JButton bCancel = new JButton(_i18N.getString("Cancel_Btn_Text"));
		bCancel.addActionListener(this);
		_bOk.setText(_i18N.getString("Ok_Btn_Text"));
		_bOk.addActionListener(this);
		_bOk.setEnabled(false);
		JPanel pButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pButtons.add(bCancel);
		pButtons.add(_bOk);

		JPanel p = new JPanel(new BorderLayout(5, 5));
		p.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		p.setPreferredSize(new Dimension(520, 360));
		p.add(new JScrollPane(_tree), BorderLayout.WEST);
		p.add(new JScrollPane(_list), BorderLayout.CENTER);
		p.add(pButtons, BorderLayout.SOUTH);
		getContentPane().add(p);
		getRootPane().setDefaultButton(_bOk);
		// Selecting the root fires the tree listener, so the root folder's maps are listed when
		// the dialog opens.
		_tree.setSelectionRow(0);
	}

	/** The entries of folder whose MIME major type is the one given; none if they cannot be read. */
	protected List<ResourceInfo> entries(ResourceInfo folder, String majorType)
	{
		List<ResourceInfo> l = new ArrayList<ResourceInfo>();
		try
		{
			// Only entries whose MIME major type matches are kept. On a failure part way through,
			// the entries matched so far are still returned.
			for (Object o : _ff.getFolderTOC(folder.getCachedServerId(), folder.getResourceId(), "guest", "guest", null))
				if (majorType.equals(((ResourceInfo)o).getResourceMIMETypeRef().getMajorType()))
					l.add((ResourceInfo)o);
		}
		catch (Exception xcp)
		{
			xcp.printStackTrace();
		}
		return l;
	}

	/** The tree of folder and of all the folders below it. */
	protected DefaultMutableTreeNode folderNode(ResourceInfo folder)
	{
		DefaultMutableTreeNode n = new DefaultMutableTreeNode(folder);
		// The recursion reaches every folder below this one, so building the dialog costs one
		// fetch for each folder in the store.
		for (ResourceInfo ri : entries(folder, "x-nlk-project"))
			n.add(folderNode(ri));
		return n;
	}

	/** Shows the maps of the selected folder, sorted by name. */
	protected void refreshList()
	{
		_names.clear();
		_mapInfos.clear();
		ResourceInfo folder = _chooser.getCurrentFolder();
		if (folder == null)
			return;
		_mapInfos.addAll(entries(folder, "x-cmap"));
		// The sort comes before the names are filled so that both lists share one order. For
		// example, "apple", "Banana" and "cherry" sort in that order regardless of case.
		_mapInfos.sort((a, b) -> String.CASE_INSENSITIVE_ORDER.compare(a.getResourceName(), b.getResourceName()));
		for (ResourceInfo ri : _mapInfos)
			_names.addElement(ri.getResourceName());
	}

	public ResourceChooser getResourceChooser()
	{
		return _chooser;
	}

	public int showDlg()
	{
		pack();
		setVisible(true);
		return _result;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Any other source, such as Cancel, only hides the dialog and leaves _result as it is.
		if (e.getSource() == _bOk)
			_result = OK_SELECTED;
		setVisible(false);
	}

	/** The chosen map, or null. */
	public ResourceInfo getSelectedItem()
	{
		int i = _list.getSelectedIndex();
		// The list index is also the index into _mapInfos, because refreshList fills both in the
		// same order.
		return i < 0 ? null : _mapInfos.get(i);
	}

	/** Selects folders of the tree. */
	public class ResourceChooser
	{
		/** Selects and shows the folder with that id on that server, if it is in the tree. */
		public void go(ObjectId serverId, ObjectId folderId)
		{
			// The search is breadth-first and stops at the first match. Nothing changes if no node
			// matches.
			for (Enumeration en = ((DefaultMutableTreeNode)_tree.getModel().getRoot()).breadthFirstEnumeration(); en.hasMoreElements();)
			{
				DefaultMutableTreeNode n = (DefaultMutableTreeNode)en.nextElement();
				ResourceInfo ri = (ResourceInfo)n.getUserObject();
				// The null check skips a root that has no folder. Objects.equals lets a null
				// server id match a null cached id.
				if (ri != null && ri.getResourceId().equals(folderId) && Objects.equals(ri.getCachedServerId(), serverId))
				{
					TreePath tp = new TreePath(n.getPath());
					_tree.setSelectionPath(tp);
					_tree.scrollPathToVisible(tp);
					return;
				}
			}
		}

		/** The info of the selected folder, or null. */
		public ResourceInfo getCurrentFolder()
		{
			TreePath tp = _tree.getSelectionPath();
			// The root of a tree whose local info could not be read gives null here.
			return tp == null ? null : (ResourceInfo)((DefaultMutableTreeNode)tp.getLastPathComponent()).getUserObject();
		}
	}
}
