// Stand-in for the Command experiment engine (edu.cmu.command, not published): hears about experiments.
package edu.cmu.command.experiment;

public interface ExperimentListener {
	void experimentInitiated(ExperimentEvent event);

	void experimentFinished(ExperimentEvent event);

	void actorsSelected(ExperimentEvent event);

	void errorHappened(ExperimentEvent event);
}
