package nlk.folderBrowser;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import nlk.event.folderBrowser.ChangeViewNodeLabelEvt;

/**
 * Tree of view nodes in a folder browser window. Nodes are drawn with their own icons, greyed out
 * when not valid. Folders and resources can be renamed in place; the new name is sent to the
 * module as a ChangeViewNodeLabelEvt and reaches the node once the server has renamed it.
 */
public class FBTree extends JTree {

	/**
	 * A path that is expanded because something is dragged over it rather than by the user; the
	 * helper does not ask for passwords when opening it.
	 */
	public static class DragOverTreePath extends TreePath {
		public DragOverTreePath(Object[] path) {
			super(path);
		}
	}

	public FBTree(TreeModel model, FBHelper fbHelper) {
		super(model);
		_fbHelper = fbHelper;
		DefaultTreeCellRenderer renderer = new Renderer();
		setCellRenderer(renderer);
		// The editor shares the renderer, so the edited node keeps its icon beside the text field.
		setCellEditor(new Editor(this, renderer));
		setEditable(true);
	}

	public boolean isPathEditable(TreePath path) {
		Object node = path.getLastPathComponent();
		// Home folders, places and invalid nodes cannot be renamed.
		return ((node instanceof FolderNode && !(node instanceof HomeFolderNode)) || node instanceof ResourceNode)
				&& ((ViewNode) node).isValid();
	}

	/**
	 * Asks the module to rename the node, unless the label is empty or unchanged.
	 */
	static void postLabelChange(FBHelper fbHelper, ViewNode vn, String label) {
		// Blank labels are ignored; the unchanged check compares the label untrimmed.
		if (vn == null || label == null || label.trim().length() == 0 || label.equals(vn.getLabel()))
			return;
		ChangeViewNodeLabelEvt evt = new ChangeViewNodeLabelEvt();
		evt._coreWnd = fbHelper._folderBrowserWnd;
		evt._viewNode = vn;
		evt._newLabel = label;
		// The node is not renamed here; the module handles the event.
		fbHelper._core.postWndEvt(fbHelper._folderBrowserWnd, evt);
	}

	private static class Renderer extends DefaultTreeCellRenderer {
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			if (value instanceof ViewNode) {
				ViewNode vn = (ViewNode) value;
				Icon icon = vn.getIcon(expanded);
				if (icon == null)
					icon = vn instanceof ResourceNode ? getDefaultLeafIcon()
							: expanded ? getDefaultOpenIcon() : getDefaultClosedIcon();
				setIcon(icon);
				// Cleared so a disabled node's icon is derived from this node's icon, not cached
				// from another node.
				setDisabledIcon(null);
				// A disabled home folder is greyed out even when valid.
				setEnabled(tree.isEnabled() && vn.isValid()
						&& !(vn instanceof HomeFolderNode && !((HomeFolderNode) vn).isEnabled()));
			}
			return this;
		}
	}

	private class Editor extends DefaultTreeCellEditor {
		/**
		 * Enter in the text field stops the inner editor, not this one, so the new label is sent
		 * when the editing stops, however it was stopped.
		 */
		Editor(JTree tree, DefaultTreeCellRenderer renderer) {
			super(tree, renderer);
			addCellEditorListener(new CellEditorListener() {
				public void editingStopped(ChangeEvent e) {
					postLabelChange(_fbHelper, _editedNode, (String) getCellEditorValue());
				}

				public void editingCanceled(ChangeEvent e) {
				}
			});
		}

		public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded,
				boolean leaf, int row) {
			// Remembered because editingStopped is not told which node was edited.
			_editedNode = (ViewNode) value;
			return super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
		}

		protected void determineOffset(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf,
				int row) {
			Icon icon = ((ViewNode) value).getIcon(expanded);
			if (icon == null) {
				super.determineOffset(tree, value, isSelected, expanded, leaf, row);
			} else {
				editingIcon = icon;
				// The text field starts after the icon and gap. For example, a 16 px icon with a 4
				// px gap gives an offset of 20.
				offset = renderer.getIconTextGap() + icon.getIconWidth();
			}
		}

		private ViewNode _editedNode;
	}

	private FBHelper _fbHelper;
}
