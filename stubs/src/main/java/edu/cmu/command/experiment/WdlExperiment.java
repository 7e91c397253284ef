// Stand-in for the Command experiment engine (edu.cmu.command, not published): the WDL algorithm.
package edu.cmu.command.experiment;

import edu.cmu.command.algorithms.ConversationData;

import java.util.List;

/** Counts a row from a to b when b answers a within the window of ww rows after it. */
public class WdlExperiment extends Experiment {
	private final double _ww, _threshold;

	public WdlExperiment(ConversationData data, List actors, List topics, double ww, int overlap, double threshold,
			boolean topicEnabled, double wordThreshold, double topicThreshold) {
		super(data, actors);
		_ww = ww;
		_threshold = threshold;
	}

	public String getAlgorithmName() {
		return "WDL";
	}

	protected boolean counts(List<String[]> rows, int i) {
		String[] r = rows.get(i);
		for (int j = i + 1; j < rows.size() && j <= i + _ww; j++)
			if (rows.get(j).length > 1 && rows.get(j)[0].equals(r[1]) && rows.get(j)[1].equals(r[0]))
				return true;
		return false;
	}

	protected double threshold() {
		return _threshold;
	}
}
