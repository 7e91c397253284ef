/*
 * Builds a modal dialog that shows a tree of the local folder and of each place's root folder,
 * each with all the folders beneath it, plus a name field, and turns the choice into a new
 * resource info. The constructor fetches the tree through the FolderFetcher by recursing in
 * folderNode. folderNode also records in _nodeToSelect the node that matches the map's cached
 * project and server ids, and that node, or else the first top-level folder, starts selected.
 * actionPerformed sets the result and hides the dialog, and showDlg returns that result once
 * setVisible returns; getResultingResourceInfo then reads the tree selection and the name field.
 */
package nlk.util.resourceChoosers;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.util.FolderFetcher;

/**
 * Asks in which folder of My Cmaps or of a place, and under which name, a map is to be saved. The
 * folder the map is in, if any, is chosen at first.
 */
public class SaveCMapDialog extends CoreDialog implements ActionListener
{
	public static final int CANCEL_SELECTED = 0;
	public static final int OK_SELECTED = 1;

	protected I18N _i18N = new I18N("nlk.util.resourceChoosers.encodings.SaveCMapDialog");
	protected ResourceInfo _ri;
	protected String _author;
	protected String _org;
	protected String _email;
	/**
	 * Set by folderNode when it meets the folder the map is in; if several folders match, the last
	 * one visited wins.
	 */
	protected DefaultMutableTreeNode _nodeToSelect = null;
	protected JTree _tree;
	protected JTextField _tfName;
	protected JButton _bOk = new JButton();
	/**
	 * Stays CANCEL_SELECTED unless the OK button fires an action, which Enter also does because OK
	 * is the default button.
	 */
	protected int _result = CANCEL_SELECTED;

	public SaveCMapDialog(FolderFetcher ff, ResourceInfo ri, String author, String org, String email, CoreWnd cwnd)
	{
		super(cwnd, true);
		_ri = ri;
		_author = author;
		_org = org;
		_email = email;

		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		try
		{
			// The local folder tree is added first, so it is the first child of the hidden root
			// and the fallback selection.
			ResourceInfo riRoot = ff.getLocalInfo();
			root.add(folderNode(ff, riRoot));
			// Entries that are not PlaceInfo are skipped. A failure building one place's subtree
			// is printed and the remaining places are still added, while a failure fetching the
			// local info or the place list leaves the tree with whatever was added so far.
			for (Object place : ff.getPlaces("guest", "guest", null))
			{
				if (!(place instanceof PlaceInfo))
					continue;
				// a place's root folder goes by the place's name
				ResourceInfo placeRoot = (ResourceInfo)((PlaceInfo)place).getRootFolderInfo().clone();
				// The renaming is done on the clone rather than on the info the place holds.
				placeRoot.setResourceName(((PlaceInfo)place).getServerInfoRef().getServerName());
				try
				{
					root.add(folderNode(ff, placeRoot));
				}
				catch (Exception xcp)
				{
					xcp.printStackTrace();
				}
			}
		}
		catch (Exception xcp)
		{
			xcp.printStackTrace();
		}
		_tree = new JTree(root)
		{
			// Shows each node by its resource name; the hidden root has no user object and gets an
			// empty string.
			public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
			{
				Object o = ((DefaultMutableTreeNode)value).getUserObject();
				return (o instanceof ResourceInfo) ? ((ResourceInfo)o).getResourceName() : "";
			}
		};
		_tree.setRootVisible(false);
		_tree.setShowsRootHandles(true);
		// Selects the map's own folder when folderNode found it, otherwise the first top-level
		// folder.
		TreePath tp = new TreePath((_nodeToSelect != null ? _nodeToSelect : (DefaultMutableTreeNode)root.getFirstChild()).getPath());
		_tree.setSelectionPath(tp);
		_tree.scrollPathToVisible(tp);

		// The name field starts with the map's current name.
		_tfName = new JTextField(ri.getResourceName(), 30);
		JPanel pName = new JPanel(new BorderLayout(5, 0));
		pName.add(new JLabel(_i18N.getString("Name_Label_Text")), BorderLayout.WEST);
		pName.add(_tfName, BorderLayout.CENTER);

		JButton bCancel = new JButton(_i18N.getString("Cancel_Btn_Text"));
		bCancel.addActionListener(this);
		_bOk.setText(_i18N.getString("Ok_Btn_Text"));
		_bOk.addActionListener(this);
		JPanel pButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pButtons.add(bCancel);
		pButtons.add(_bOk);

		JPanel pSouth = new JPanel(new BorderLayout());
		pSouth.add(pName, BorderLayout.NORTH);
		pSouth.add(pButtons, BorderLayout.SOUTH);

		JPanel p = new JPanel(new BorderLayout(0, 5));
		p.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		p.add(new JScrollPane(_tree), BorderLayout.CENTER);
		p.add(pSouth, BorderLayout.SOUTH);
		getContentPane().add(p);
		getRootPane().setDefaultButton(_bOk);
	}

	/**
	 * The tree of folder and of all the folders below it.
	 */
	protected DefaultMutableTreeNode folderNode(FolderFetcher ff, ResourceInfo folder) throws Exception
	{
		DefaultMutableTreeNode n = new DefaultMutableTreeNode(folder);
		// Matches when this folder's id is the map's cached project id and both are on the same
		// cached server.
		if (folder.getResourceId().equals(_ri.getCachedProjectId()) && folder.getCachedServerId().equals(_ri.getCachedServerId()))
			_nodeToSelect = n;
		// Only entries whose major MIME type is x-nlk-project are descended into, so maps and
		// other resources do not appear. Each folder costs one getFolderTOC call, so a deep tree
		// means many fetches before the dialog shows.
		for (Enumeration en = ff.getFolderTOC(folder.getCachedServerId(), folder.getResourceId(), "guest", "guest", null).elements(); en.hasMoreElements();)
		{
			ResourceInfo ri = (ResourceInfo)en.nextElement();
			if ("x-nlk-project".equals(ri.getResourceMIMETypeRef().getMajorType()))
				n.add(folderNode(ff, ri));
		}
		return n;
	}

	public int showDlg()
	{
		pack();
		centerOnCoreWnd();
		setVisible(true);
		return _result;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Any other source, here the Cancel button, leaves _result as it was.
		if (e.getSource() == _bOk)
			_result = OK_SELECTED;
		setVisible(false);
	}

	/**
	 * A new resource info with the name and folder chosen; it keeps the description, people,
	 * keywords and type of the map's info, with the author given to the dialog.
	 */
	public ResourceInfo getResultingResourceInfo()
	{
		// The selected node's user object is the folder's ResourceInfo; its cached server id and
		// its resource id become the new info's cached server and project ids.
		ResourceInfo riFolder = (ResourceInfo)((DefaultMutableTreeNode)_tree.getSelectionPath().getLastPathComponent()).getUserObject();
		// The name is trimmed, so " Map 1 " becomes "Map 1".
		ResourceInfo riNew = new ResourceInfo(_tfName.getText().trim(), _ri.getResourceDescription(), _ri.getResourceOwner(), _ri.getResourceCreator(), _ri.getResourceMIMETypeRef());
		riNew.setKeywords(_ri.getKeywords());
		riNew.setResourceAuthorInfo(_author, _email, _org);
		riNew.cacheServerId(riFolder.getCachedServerId());
		riNew.cacheProjectId(riFolder.getResourceId());
		return riNew;
	}
}
