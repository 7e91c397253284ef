// Stand-in for the Command experiment engine (edu.cmu.command, not published): runs experiments in-process.
package edu.cmu.command.facade;

import edu.cmu.command.experiment.Experiment;
import edu.cmu.command.experiment.ExperimentEvent;
import edu.cmu.command.experiment.ExperimentListener;
import edu.cmu.command.experiment.RsfExperiment;
import edu.cmu.command.experiment.WdlExperiment;
import edu.cmu.command.ui.CommandDesktop;
import edu.cmu.tetrad.graph.Graph;

import java.util.ArrayList;
import java.util.List;

public class ExperimentFacade {
	private final CommandDesktop _ui = new CommandDesktop();
	private final List<ExperimentListener> _listeners = new ArrayList<ExperimentListener>();

	public CommandDesktop getExperimentUi() {
		return _ui;
	}

	public void addExperimentListener(ExperimentListener l) {
		_listeners.add(l);
	}

	public Graph runWdlExperiment(WdlExperiment experiment) {
		return run(experiment);
	}

	public Graph runRsfExperiment(RsfExperiment experiment) {
		return run(experiment);
	}

	/** Tells the listeners at the start, then at the finish with the graph, or of the error. */
	private Graph run(Experiment experiment) {
		for (ExperimentListener l : _listeners)
			l.experimentInitiated(new ExperimentEvent(experiment, null));
		Graph g;
		try {
			g = experiment.run();
		} catch (RuntimeException xcp) {
			for (ExperimentListener l : _listeners)
				l.errorHappened(new ExperimentEvent(experiment, null));
			throw xcp;
		}
		for (ExperimentListener l : _listeners)
			l.experimentFinished(new ExperimentEvent(experiment, g));
		return g;
	}
}
