package nlk.autolayout;

import core.base.Core;
import core.base.Module;
import core.util.CoreOptionPane;
import core.util.I18N;

import edu.cyverix.ds.graph.AutolayoutParameters;

import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JOptionPane;

import nlk.base.Connection;
import nlk.base.ExtPoint;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalNode;
import nlk.event.autolayout.AutolayoutReqEvt;
import nlk.event.cmap.CMapModifyVectorOfEntitiesLocationEvt;
import nlk.util.CMapComponent;

/**
 * Lays a map out with Graphviz: on an AutolayoutReqEvt it hands the nodes (the selected ones, or
 * all) and the connections between them to "dot" (hierarchical) or "neato" (graph), and moves the
 * nodes where it puts them, keeping the top-left corner of the nodes laid out (inside the canvas),
 * with straight connections between them.
 */
public class AutolayoutMod implements Module
{
	public void initialize(Core core) throws Exception
	{
		_core = core;
		_i18N = new I18N("nlk.autolayout.encodings.AutolayoutMod");
	}

	public String getName() { return "Autolayout"; }
	public String getVersion() { return "1.0"; }
	public String getDescription() { return "Lays maps out automatically"; }
	public void registerDSTypes() throws Exception {}
	public void registerPopupTypes() throws Exception {}
	public void addMenus() throws Exception {}
	public void addDSInstances() throws Exception {}
	public void getFromCore() throws Exception {}
	public void initCompleted() {}
	public boolean okToTerminate() { return true; }
	public void preliminaryCleanup() throws Exception {}
	public void finalCleanup() {}
	public String getAuthorAddress() { return "author@mail.example"; }

	/**
	 * Type 17: the layout is done before the request's post returns.
	 */
	public void addEvtHandlers() throws Exception
	{
		_core.registerForModuleEvt(this, new AutolayoutReqEvt(), this, "handleAutolayoutReq", 17);
	}

	public void handleAutolayoutReq(AutolayoutReqEvt e) throws Exception
	{
		CMapComponent cmc = e._cmapComp;
		AutolayoutParameters p = e._parameters;
		Vector<GraphicalNode> nodes = new Vector<>();
		// Maps each laid-out node's model node to its index i; its Graphviz name is "n" + i.
		Hashtable<Object, Integer> index = new Hashtable<>();
		Enumeration en = p._applyToSelOnly ? cmc.getSelectedGraphicalEntitys() : cmc.getAllGraphicalEntitys();
		while (en.hasMoreElements())
		{
			Object o = en.nextElement();
			if (o instanceof GraphicalNode)
			{
				index.put(((GraphicalNode)o).getNodeRef(), nodes.size());
				nodes.add((GraphicalNode)o);
			}
		}
		// Nothing is laid out when the selection holds no nodes.
		if (nodes.isEmpty())
			return;

		StringBuilder dot = new StringBuilder("digraph G {\n");
		if (p._hierarchicalMethod && p._horizHierarchy)
			dot.append("rankdir=LR;\n");
		if (!p._hierarchicalMethod)
			dot.append("overlap=false;\n");
		// Map units become inches at 72 per inch; e.g. a spacing of 36 gives 0.500. Locale.ROOT
		// keeps the decimal separator a dot.
		dot.append(String.format(Locale.ROOT, "nodesep=%.3f; ranksep=%.3f;\n", p._minSpacingX / 72.0, p._minSpacingY / 72.0));
		// Fixed-size boxes with no label keep each node the size of its shape on the map.
		dot.append("node [shape=box, fixedsize=true, label=\"\"];\n");
		int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE;
		for (int i = 0; i < nodes.size(); i++)
		{
			Rectangle r = nodes.get(i).getBounds(cmc.getDrawingContext());
			left = Math.min(left, r.x);
			top = Math.min(top, r.y);
			dot.append(String.format(Locale.ROOT, "n%d [width=%.3f, height=%.3f];\n", i, r.width / 72.0, r.height / 72.0));
		}
		// nodes not yet placed (a map made from a graph has them all at 0,0) stick out of the
		// canvas, where CMapComponent refuses to move them
		left = Math.max(left, 0);
		top = Math.max(top, 0);
		Vector<GraphicalConnection> links = new Vector<>();
		for (en = cmc.getAllGraphicalEntitys(); en.hasMoreElements();)
		{
			Object o = en.nextElement();
			if (!(o instanceof GraphicalConnection))
				continue;
			Connection c = ((GraphicalConnection)o).getConnectionRef();
			// Only connections with both ends among the laid-out nodes go to Graphviz and are
			// straightened.
			Integer from = index.get(c.getFirstNodeRef()), to = index.get(c.getSecondNodeRef());
			if (from != null && to != null)
			{
				dot.append("n").append(from).append(" -> n").append(to).append(";\n");
				links.add((GraphicalConnection)o);
			}
		}
		dot.append("}\n");

		// For each node: centre x, centre y, width and height, in map units.
		double[][] centres = new double[nodes.size()][];
		double height = 0;
		try
		{
			Process proc = new ProcessBuilder(p._hierarchicalMethod ? "dot" : "neato", "-Tplain").start();
			try (OutputStream os = proc.getOutputStream())
			{
				// Closing the stream tells Graphviz that the whole graph has been sent.
				os.write(dot.toString().getBytes(StandardCharsets.UTF_8));
			}
			// -Tplain: "graph scale width height", then "node name x y width height ..." in inches, y up
			BufferedReader in = new BufferedReader(new InputStreamReader(proc.getInputStream(), StandardCharsets.UTF_8));
			for (String line = in.readLine(); line != null; line = in.readLine())
			{
				String[] f = line.trim().split("\\s+");
				if (f[0].equals("graph"))
					height = Double.parseDouble(f[3]);
				else if (f[0].equals("node"))
					centres[Integer.parseInt(f[1].substring(1))] = new double[] { Double.parseDouble(f[2]) * 72,
						Double.parseDouble(f[3]) * 72, Double.parseDouble(f[4]) * 72, Double.parseDouble(f[5]) * 72 };
			}
			proc.waitFor();
		}
		catch (java.io.IOException xcp)
		{
			// This is also shown when the program cannot be started at all, e.g. when it is not on
			// the path.
			CoreOptionPane.showMessage(_i18N.getString("noGraphvizTitle"), _i18N.getString("noGraphviz"), JOptionPane.WARNING_MESSAGE);
			return;
		}

		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
		for (double[] c : centres)
		{
			// If Graphviz reported no position for some node, the map is left unchanged.
			if (c == null)
				return;
			// Flips y, as Graphviz measures up from the bottom; e.g. a height of 4 in (288) and y
			// 72 give 216.
			c[1] = height * 72 - c[1];
			minX = Math.min(minX, c[0] - c[2] / 2);
			minY = Math.min(minY, c[1] - c[3] / 2);
		}
		Vector points = new Vector();
		for (double[] c : centres)
			points.add(new ExtPoint((int)Math.round(c[0] - minX + left), (int)Math.round(c[1] - minY + top)));
		CMapModifyVectorOfEntitiesLocationEvt move = new CMapModifyVectorOfEntitiesLocationEvt(this);
		move._cmapComp = cmc;
		move._vEntities = new Vector(nodes);
		move._vExtPointValues = points;
		// the connections between them lose their bends, so they run straight
		for (GraphicalConnection g : links)
		{
			move._vEntities.add(g);
			// Points pair with entities by position, so each connection's empty vector follows all
			// the node points.
			points.add(new Vector());
		}
		_core.postModuleEvt(move);
	}

	private Core _core;
	private I18N _i18N;
}
