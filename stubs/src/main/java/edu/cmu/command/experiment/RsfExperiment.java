// Stand-in for the Command experiment engine (edu.cmu.command, not published): the RSF algorithm.
package edu.cmu.command.experiment;

import edu.cmu.command.algorithms.ConversationData;

import java.util.List;

/** Counts every row between two actors, either way; the seed threshold links them. */
public class RsfExperiment extends Experiment {
	private final int _seed;

	public RsfExperiment(ConversationData data, List actors, List topics, int seedThreshold, int extendThreshold,
			double minInterval, double maxInterval, boolean topicEnabled, double wordThreshold, double topicThreshold) {
		super(data, actors);
		_seed = seedThreshold;
	}

	public String getAlgorithmName() {
		return "RSF";
	}

	protected boolean counts(List<String[]> rows, int i) {
		return true;
	}

	protected double threshold() {
		return _seed;
	}
}
