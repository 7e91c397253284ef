// Stand-in for the Tetrad graph library (edu.cmu.tetrad.graph): a named node.
package edu.cmu.tetrad.graph;

public interface Node {
	String getName();
}
