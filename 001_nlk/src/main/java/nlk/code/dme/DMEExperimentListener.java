/*
 * Listens for experiment events and prints progress to the console. When an experiment finishes,
 * it adds the result graph to the desktop given at construction, under the title "Result graph".
 */
package nlk.code.dme;

import edu.cmu.command.experiment.Experiment;
import edu.cmu.command.experiment.ExperimentEvent;
import edu.cmu.command.experiment.ExperimentListener;
import edu.cmu.command.ui.CommandDesktop;
import edu.cmu.tetrad.graph.Graph;

public class DMEExperimentListener implements ExperimentListener {

	CommandDesktop _desktop;
	
	public DMEExperimentListener(CommandDesktop desktop) {
		_desktop = desktop;
	}
	
	public void experimentInitiated(ExperimentEvent event) {
		System.out.println("The experiment has started.");		
		Experiment e = event.getExperiment();
		if (e != null)
			System.out.println("Experiment algorithm name is " + e.getAlgorithmName());
		else
			System.out.println("Experiment is null");
	}

	public void experimentFinished(ExperimentEvent event) {
		System.out.println("The experiment has finished.");
		// The result graph's node and edge counts are printed before the graph is handed to the
		// desktop.
		Graph resultGraph = event.getResultGraph();
		System.out.println("Result graph has " + resultGraph.getNumNodes() + " nodes and " + resultGraph.getNumEdges() + " edges.");
		_desktop.addGraph(resultGraph, "Result graph");
	}	

	public void actorsSelected(ExperimentEvent event) {
		System.out.println("New actors have been selected.");		
	}

	public void errorHappened(ExperimentEvent event) {
		System.out.println("Some error happend during the experiment");		
	}

	
}
