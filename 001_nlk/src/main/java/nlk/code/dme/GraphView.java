/*
 * Shows a prefuse graph in a panel: the constructor registers the graph, its renderers and a
 * looping action list named "layout" with one Visualization, and a Display draws it with drag, pan
 * and zoom controls. Nothing moves until run("layout") is called, and cancel("layout") stops it
 * again.
 */
package nlk.code.dme;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

import prefuse.Display;
import prefuse.Visualization;
import prefuse.action.ActionList;
import prefuse.action.RepaintAction;
import prefuse.action.assignment.ColorAction;
import prefuse.action.layout.graph.ForceDirectedLayout;
import prefuse.activity.Activity;
import prefuse.controls.DragControl;
import prefuse.controls.PanControl;
import prefuse.controls.ZoomControl;
import prefuse.data.Graph;
import prefuse.render.DefaultRendererFactory;
import prefuse.render.LabelRenderer;
import prefuse.util.ColorLib;
import prefuse.visual.VisualItem;

/**
 * A prefuse display of a graph: the nodes as boxes labelled by a column, the edges as lines, laid
 * out by the force-directed action "layout" while it runs. Nodes can be dragged.
 */
public class GraphView extends JPanel {
	private static final String GRAPH = "graph";
	/**
	 * Prefuse names the node and edge tables of a graph added under "graph" by these child group
	 * names, so both depend on GRAPH.
	 */
	private static final String NODES = "graph.nodes";
	private static final String EDGES = "graph.edges";

	private final Visualization _vis = new Visualization();

	public GraphView(Graph g, String labelField) {
		super(new BorderLayout());
		_vis.add(GRAPH, g);
		LabelRenderer label = new LabelRenderer(labelField);
		label.setRoundedCorner(8, 8);
		_vis.setRendererFactory(new DefaultRendererFactory(label));

		// Activity.INFINITY makes the list repeat until cancelled, so each step colours the items,
		// moves them one force step and repaints.
		ActionList layout = new ActionList(Activity.INFINITY);
		layout.add(new ColorAction(NODES, VisualItem.FILLCOLOR, ColorLib.rgb(200, 220, 255)));
		layout.add(new ColorAction(NODES, VisualItem.STROKECOLOR, ColorLib.gray(80)));
		layout.add(new ColorAction(NODES, VisualItem.TEXTCOLOR, ColorLib.gray(0)));
		layout.add(new ColorAction(EDGES, VisualItem.STROKECOLOR, ColorLib.gray(120)));
		layout.add(new ForceDirectedLayout(GRAPH));
		layout.add(new RepaintAction());
		_vis.putAction("layout", layout);

		Display display = new Display(_vis);
		display.setPreferredSize(new Dimension(600, 500));
		// Half the 600 by 500 preferred size, so the origin starts near the middle of the view.
		display.pan(300, 250);
		display.addControlListener(new DragControl());
		display.addControlListener(new PanControl());
		display.addControlListener(new ZoomControl());
		add(display, BorderLayout.CENTER);
	}

	public void run(String action) {
		_vis.run(action);
	}

	public void cancel(String action) {
		_vis.cancel(action);
	}
}
