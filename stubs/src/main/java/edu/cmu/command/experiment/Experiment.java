// Stand-in for the Command experiment engine (edu.cmu.command, not published): an experiment on a data set.
package edu.cmu.command.experiment;

import edu.cmu.command.algorithms.ConversationData;
import edu.cmu.tetrad.graph.Edge;
import edu.cmu.tetrad.graph.EdgeListGraph;
import edu.cmu.tetrad.graph.Endpoint;
import edu.cmu.tetrad.graph.Graph;
import edu.cmu.tetrad.graph.GraphNode;
import edu.cmu.tetrad.graph.Node;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Links two actors when the rows between them that the algorithm counts reach its threshold: an
 * arrow from the actor of the first such row to the other. The topic settings are kept, not used.
 */
public abstract class Experiment {
	protected final ConversationData _data;
	protected final List _actors;

	protected Experiment(ConversationData data, List actors) {
		_data = data;
		_actors = actors;
	}

	public abstract String getAlgorithmName();

	/** Whether row i of rows counts as an exchange between its two actors. */
	protected abstract boolean counts(List<String[]> rows, int i);

	protected abstract double threshold();

	public Graph run() {
		List<String[]> rows = _data.getRows();
		Map<String, String[]> firstRow = new LinkedHashMap<String, String[]>();
		Map<String, Integer> count = new HashMap<String, Integer>();
		for (int i = 0; i < rows.size(); i++) {
			String[] r = rows.get(i);
			if (r.length < 2 || r[0].equals(r[1]) || !_actors.contains(r[0]) || !_actors.contains(r[1]) || !counts(rows, i))
				continue;
			String key = r[0].compareTo(r[1]) < 0 ? r[0] + "\n" + r[1] : r[1] + "\n" + r[0];
			firstRow.putIfAbsent(key, r);
			count.merge(key, 1, Integer::sum);
		}
		EdgeListGraph g = new EdgeListGraph();
		Map<String, Node> nodes = new HashMap<String, Node>();
		for (Map.Entry<String, String[]> e : firstRow.entrySet())
			if (count.get(e.getKey()) >= threshold())
				g.addEdge(new Edge(node(g, nodes, e.getValue()[0]), node(g, nodes, e.getValue()[1]), Endpoint.NULL, Endpoint.ARROW));
		return g;
	}

	private static Node node(EdgeListGraph g, Map<String, Node> nodes, String name) {
		if (!nodes.containsKey(name)) {
			nodes.put(name, new GraphNode(name));
			g.addNode(nodes.get(name));
		}
		return nodes.get(name);
	}
}
