package nlk.indexer;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JTree;

/**
 * Shows an IdMap as a fully expanded tree; it shows its container's popup menu.
 */
public class IdMapPanel extends JPanel {

	public IdMapPanel(IdMap idm) {
		super(new BorderLayout());
		setBackground(Color.white);
		setInheritsPopupMenu(true);
		_tree = new JTree(idm);
		_tree.setInheritsPopupMenu(true);
		// getRowCount grows as rows open, so the loop also reaches nested rows and expands the
		// whole tree.
		for (int i = 0; i < _tree.getRowCount(); i++)
			_tree.expandRow(i);
		add(_tree, BorderLayout.CENTER);
	}

	public JTree getTree() {
		return _tree;
	}

	private JTree _tree;
}
