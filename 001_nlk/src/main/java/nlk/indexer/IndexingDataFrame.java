/*
 * A closable window with a title label above a read-only, scrolling text pane; callers fill both
 * public fields.
 */
package nlk.indexer;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * A window showing what the index holds for a search result.
 */
public class IndexingDataFrame extends JFrame {
	public JLabel titleLabel = new JLabel();
	public JTextPane textPane = new JTextPane();

	public IndexingDataFrame() {
		titleLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		textPane.setEditable(false);
		getContentPane().add(titleLabel, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(textPane), BorderLayout.CENTER);
		// Closing disposes the frame rather than hiding it, so each one opened is let go.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(500, 400);
	}
}
