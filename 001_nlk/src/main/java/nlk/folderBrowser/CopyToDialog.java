/*
 * Modal dialog that builds a tree of destination folders. The tree holds My Cmaps and either every
 * place or only the source server's place, listed with guest credentials. Subfolders are fetched
 * lazily when a node is about to expand, and only project-type resources are kept. Each node's
 * user object is a Folder wrapping its ResourceInfo. The server id and parent id are copied down
 * to children so that a later fetch knows where to look. showDlg blocks until OK or Cancel; OK is
 * enabled only while a folder is selected.
 */
package nlk.folderBrowser;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.serverManager.ServerManager;
import nlk.util.FolderFetcher;

/**
 * Asks for the folder to copy or move resources to. It offers My Cmaps and the place the
 * resources come from; folders are listed as they are opened. showDlg returns 1 when a folder
 * was chosen.
 */
public class CopyToDialog extends CoreDialog {

	public CopyToDialog(ObjectId srcServerId, FolderFetcher ff, CoreWnd parent, boolean isMove) {
		// The public constructor always offers the copy-permissions box and only picks the title
		// for copying or moving.
		this(_i18N.getString(isMove ? "moveToTitle" : "copyToTitle"), srcServerId, ff, parent, true);
	}

	/**
	 * @param srcServerId the server whose place is offered besides My Cmaps; with null, every place
	 * @param showCopyPerms whether the user may choose to copy the permissions too
	 */
	CopyToDialog(String title, ObjectId srcServerId, FolderFetcher ff, CoreWnd parent, boolean showCopyPerms) {
		super(parent, title, true);
		_ff = ff;
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		// With asksAllowsChildren true, a folder looks expandable before its children are loaded,
		// so the expand event that triggers load can happen.
		_model = new DefaultTreeModel(root, true);
		try {
			ResourceInfo local = ff.getLocalInfo();
			// The local root has no project of its own, so its own resource id is cached as its
			// project id.
			if (local.getCachedProjectId() == null)
				local.cacheProjectId(local.getResourceId());
			root.add(new DefaultMutableTreeNode(new Folder(local, _i18N.getString("myCmapsView"))));
			if (srcServerId == null) {
				Iterator it = ff.getPlaces("guest", "guest", null).iterator();
				while (it.hasNext()) {
					Object place = it.next();
					// Places come back untyped; anything that is not a PlaceInfo is skipped.
					if (place instanceof PlaceInfo)
						addPlace(root, (PlaceInfo) place);
				}
			} else if (!srcServerId.equals(local.getCachedServerId())) {
				ServerInfo si = ServerManager.getInstance().getServerInfoById(srcServerId.toString());
				if (si != null)
					addPlace(root, ff.getPlaceInfo(si, "guest", "guest", null));
			}
		} catch (Exception xcp) {
			// A failure here leaves the tree with whatever nodes were added before it.
			xcp.printStackTrace();
		}
		_tree = new JTree(_model);
		_tree.setRootVisible(false);
		_tree.setShowsRootHandles(true);
		_tree.setCellRenderer(new DefaultTreeCellRenderer() {
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
					boolean leaf, int row, boolean hasFocus) {
				// Passes leaf as false, so every folder is drawn with a folder icon, even one with
				// no subfolders.
				super.getTreeCellRendererComponent(tree, value, sel, expanded, false, row, hasFocus);
				return this;
			}
		});
		_tree.addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillExpand(TreeExpansionEvent evt) {
				load((DefaultMutableTreeNode) evt.getPath().getLastPathComponent());
			}

			public void treeWillCollapse(TreeExpansionEvent evt) {
			}
		});
		final JButton okBtn = new JButton(_i18N.getString("ok"));
		JButton cancelBtn = new JButton(_i18N.getString("cancel"));
		// OK starts disabled and follows the selection, so getSelectedItem is non-null whenever OK
		// is pressed.
		okBtn.setEnabled(false);
		_tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent evt) {
				okBtn.setEnabled(getSelectedItem() != null);
			}
		});
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// _selected is set before hiding; hiding is what makes the modal setVisible in
				// showDlg return.
				_selected = 1;
				setVisible(false);
			}
		});
		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		if (showCopyPerms)
			buttons.add(_copyPermsBox);
		buttons.add(okBtn);
		buttons.add(cancelBtn);
		JScrollPane scroll = new JScrollPane(_tree);
		scroll.setPreferredSize(new Dimension(300, 300));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(scroll, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	public int showDlg() {
		// Reset on each show, so Cancel or closing the window returns 0.
		_selected = 0;
		setVisible(true);
		return _selected;
	}

	/**
	 * The chosen folder, or null.
	 */
	public ResourceInfo getSelectedItem() {
		TreePath path = _tree.getSelectionPath();
		if (path == null)
			return null;
		// Every visible node holds a Folder; the root holds none but is hidden, so it cannot be
		// selected.
		return ((Folder) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject())._ri;
	}

	public boolean getCopyPerms() {
		return _copyPermsBox.isSelected();
	}

	private void addPlace(DefaultMutableTreeNode root, PlaceInfo pi) {
		ResourceInfo ri = pi.getRootFolderInfo();
		if (ri.getCachedServerId() == null)
			ri.cacheServerId(new ObjectId(pi.getServerInfoRef().getServerId()));
		root.add(new DefaultMutableTreeNode(new Folder(ri, pi.getServerInfoRef().getServerName())));
	}

	/**
	 * Lists the folders in a folder the first time it is opened.
	 */
	private void load(DefaultMutableTreeNode node) {
		Folder folder = (Folder) node.getUserObject();
		// The root has no Folder, and a folder that was already opened is not fetched again.
		if (folder == null || folder._loaded)
			return;
		// The flag is set before fetching, so a fetch that fails is not retried on the next
		// expand.
		folder._loaded = true;
		try {
			ResourceInfo parent = folder._ri;
			Vector toc = _ff.getFolderTOC(parent.getCachedServerId(), parent.getResourceId(), "guest", "guest", null);
			for (int i = 0; i < toc.size(); i++) {
				ResourceInfo ri = (ResourceInfo) toc.elementAt(i);
				// Only folder-type resources (major type x-nlk-project) are destinations; other
				// resources are skipped.
				if (!ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project"))
					continue;
				if (ri.getCachedServerId() == null)
					ri.cacheServerId(parent.getCachedServerId());
				if (ri.getCachedProjectId() == null)
					ri.cacheProjectId(parent.getResourceId());
				node.add(new DefaultMutableTreeNode(new Folder(ri, ri.getResourceName())));
			}
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
		// Tells the tree the node's children changed, so the added folders appear.
		_model.nodeStructureChanged(node);
	}

	/** A folder of the tree, named as shown. */
	private static class Folder {
		Folder(ResourceInfo ri, String name) {
			_ri = ri;
			_name = name;
		}

		public String toString() {
			return _name;
		}

		ResourceInfo _ri;
		String _name;
		boolean _loaded;
	}

	private static I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserWnd");

	private FolderFetcher _ff;
	private DefaultTreeModel _model;
	private JTree _tree;
	/**
	 * Created even when not shown; in that case it stays unticked and getCopyPerms returns false.
	 */
	private JCheckBox _copyPermsBox = new JCheckBox(_i18N.getString("copyPermissions"));
	private int _selected;
}
