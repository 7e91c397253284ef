// Stand-in for the Command experiment engine (edu.cmu.command, not published): the window of the data and results.
package edu.cmu.command.ui;

import edu.cmu.command.algorithms.ConversationData;
import edu.cmu.command.experiment.ExperimentListener;
import edu.cmu.tetrad.graph.Graph;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/** One frame: a tab with the data display's table, and a tab listing the edges of each graph added. */
public class CommandDesktop {
	private final List<ExperimentListener> _listeners = new ArrayList<ExperimentListener>();
	private final DataDisplay _display = new DataDisplay();
	private final JTabbedPane _tabs = new JTabbedPane();
	private JFrame _frame;

	public void addExperimentListener(ExperimentListener l) {
		_listeners.add(l);
	}

	public DataDisplay getDataDisplay() {
		return _display;
	}

	/** The frame, shown, with the data in the display (set if not yet). */
	public JFrame getDataFrame(ConversationData data) {
		if (_frame == null) {
			if (_display.getViewport().getView() == null)
				_display.setData(data);
			_tabs.addTab("Data", _display);
			_frame = new JFrame(data.getName());
			_frame.getContentPane().add(_tabs);
			_frame.setSize(480, 360);
			_frame.setVisible(true);
		}
		return _frame;
	}

	public void addGraph(Graph g, String title) {
		SwingUtilities.invokeLater(() -> _tabs.addTab(title, new JScrollPane(new JList(g.getEdges().toArray()))));
	}
}
