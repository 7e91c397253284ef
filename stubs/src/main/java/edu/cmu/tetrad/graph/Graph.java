// Stand-in for the Tetrad graph library (edu.cmu.tetrad.graph): the result graph of the Command experiments.
package edu.cmu.tetrad.graph;

import java.util.List;

/** Nodes and edges in the order they were added. */
public interface Graph {
	int getNumNodes();

	int getNumEdges();

	List getNodes();

	List getEdges();
}
