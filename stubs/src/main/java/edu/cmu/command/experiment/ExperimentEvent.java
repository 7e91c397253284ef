// Stand-in for the Command experiment engine (edu.cmu.command, not published): what listeners are told.
package edu.cmu.command.experiment;

import edu.cmu.tetrad.graph.Graph;

public class ExperimentEvent {
	private final Experiment _experiment;
	private final Graph _resultGraph;

	public ExperimentEvent(Experiment experiment, Graph resultGraph) {
		_experiment = experiment;
		_resultGraph = resultGraph;
	}

	public Experiment getExperiment() {
		return _experiment;
	}

	/** The result, once the experiment has finished; null before. */
	public Graph getResultGraph() {
		return _resultGraph;
	}
}
