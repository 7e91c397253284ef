// Stand-in for the Tetrad graph library (edu.cmu.tetrad.graph): the mark at one end of an edge.
package edu.cmu.tetrad.graph;

public enum Endpoint {
	TAIL, ARROW, CIRCLE, NULL
}
