// Stand-in for the Command experiment engine (edu.cmu.command, not published): a table of a data set.
package edu.cmu.command.ui;

import edu.cmu.command.algorithms.ConversationData;

import javax.swing.JScrollPane;
import javax.swing.JTable;

public class DataDisplay extends JScrollPane {
	public void setData(ConversationData data) {
		setViewportView(new JTable(data.getRows().toArray(new Object[0][]), data.getColumns()));
	}
}
