// Stand-in for the att.grappa graph library (not on Maven Central): a Swing panel that draws a laid-out graph.
package att.grappa;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * Draws each node as a labelled box at its pos and each edge as a line between node centres;
 * clicks and tool tips go to the GrappaListeners.
 */
public class GrappaPanel extends JPanel {

	private static final int MARGIN = 10;

	private final Graph _graph;
	private final List<GrappaListener> _listeners = new ArrayList<GrappaListener>();
	private boolean _scaleToFit;
	private Element _selected;

	/** Graph bounds in points: min x, min y, max x, max y. */
	private double _minX, _minY, _maxX, _maxY;
	private double _scale = 1;

	public GrappaPanel(Graph graph) {
		_graph = graph;
		graph._panels.add(this);
		setBackground(Color.WHITE);
		setToolTipText("");
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				Element elem = elementAt(e.getX(), e.getY());
				GrappaPoint pt = toGraph(e.getX(), e.getY());
				for (GrappaListener l : new ArrayList<GrappaListener>(_listeners)) {
					l.grappaClicked(_graph, elem, pt, e.getModifiers(), GrappaPanel.this);
				}
			}
		});
	}

	public void addGrappaListener(GrappaListener l) {
		_listeners.add(l);
	}

	/** When true the graph is scaled to the panel size, otherwise drawn at one pixel per point. */
	public void setScaleToFit(boolean fit) {
		_scaleToFit = fit;
		repaint();
	}

	/** Marks elem (or nothing, for null) as selected and repaints. */
	void select(Element elem) {
		_selected = elem;
		repaint();
	}

	public Dimension getPreferredSize() {
		graphBounds();
		return new Dimension((int) Math.ceil(_maxX - _minX) + 2 * MARGIN, (int) Math.ceil(_maxY - _minY) + 2 * MARGIN);
	}

	public String getToolTipText(MouseEvent e) {
		Element elem = elementAt(e.getX(), e.getY());
		GrappaPoint pt = toGraph(e.getX(), e.getY());
		for (GrappaListener l : _listeners) {
			String tip = l.grappaTip(_graph, elem, pt, e.getModifiers(), this);
			if (tip != null) {
				return tip;
			}
		}
		return null;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		layoutScale();
		List<Node> nodes = new ArrayList<Node>();
		List<Edge> edges = new ArrayList<Edge>();
		_graph.collect(nodes, edges);
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setStroke(new BasicStroke(1f));
		for (Edge e : edges) {
			Line2D line = edgeLine(e);
			if (line != null) {
				g2.setColor(e == _selected ? Color.RED : Color.BLACK);
				g2.draw(line);
			}
		}
		Font font = g2.getFont().deriveFont((float) Math.max(1, 14 * _scale));
		g2.setFont(font);
		FontMetrics fm = g2.getFontMetrics();
		for (Node n : nodes) {
			Rectangle2D box = nodeBox(n);
			if (box == null) {
				continue;
			}
			g2.setColor(Color.WHITE);
			g2.fill(box);
			g2.setColor(n == _selected ? Color.RED : Color.BLACK);
			g2.draw(box);
			String[] lines = n.label().split("\n", -1);
			double y = box.getCenterY() - lines.length * fm.getHeight() / 2.0 + fm.getAscent();
			for (String line : lines) {
				g2.drawString(line, (float) (box.getCenterX() - fm.stringWidth(line) / 2.0), (float) y);
				y += fm.getHeight();
			}
		}
		g2.dispose();
	}

	/** Computes the graph bounds from the node boxes. */
	private void graphBounds() {
		List<Node> nodes = new ArrayList<Node>();
		_graph.collect(nodes, new ArrayList<Edge>());
		_minX = _minY = Double.MAX_VALUE;
		_maxX = _maxY = -Double.MAX_VALUE;
		for (Node n : nodes) {
			GrappaPoint c = n.center();
			if (c != null) {
				_minX = Math.min(_minX, c.x - n.width() / 2);
				_maxX = Math.max(_maxX, c.x + n.width() / 2);
				_minY = Math.min(_minY, c.y - n.height() / 2);
				_maxY = Math.max(_maxY, c.y + n.height() / 2);
			}
		}
		if (_minX > _maxX) {
			_minX = _minY = _maxX = _maxY = 0;
		}
	}

	/** Computes the bounds and the scale for the current panel size. */
	private void layoutScale() {
		graphBounds();
		_scale = 1;
		double w = _maxX - _minX;
		double h = _maxY - _minY;
		if (_scaleToFit && w > 0 && h > 0) {
			_scale = Math.min((getWidth() - 2 * MARGIN) / w, (getHeight() - 2 * MARGIN) / h);
			_scale = Math.max(_scale, 0.01);
		}
	}

	/** Screen position of a graph point (Graphviz y points up, the screen's down). */
	private Point2D toScreen(GrappaPoint p) {
		return new Point2D.Double(MARGIN + (p.x - _minX) * _scale, MARGIN + (_maxY - p.y) * _scale);
	}

	private GrappaPoint toGraph(int x, int y) {
		layoutScale();
		return new GrappaPoint((x - MARGIN) / _scale + _minX, _maxY - (y - MARGIN) / _scale);
	}

	private Rectangle2D nodeBox(Node n) {
		GrappaPoint c = n.center();
		if (c == null) {
			return null;
		}
		Point2D s = toScreen(c);
		double w = n.width() * _scale;
		double h = n.height() * _scale;
		return new Rectangle2D.Double(s.getX() - w / 2, s.getY() - h / 2, w, h);
	}

	private Line2D edgeLine(Edge e) {
		GrappaPoint t = e.getTail().center();
		GrappaPoint h = e.getHead().center();
		if (t == null || h == null) {
			return null;
		}
		return new Line2D.Double(toScreen(t), toScreen(h));
	}

	/** The node whose box holds the screen point, else the edge within 4 pixels of it, else null. */
	private Element elementAt(int x, int y) {
		layoutScale();
		List<Node> nodes = new ArrayList<Node>();
		List<Edge> edges = new ArrayList<Edge>();
		_graph.collect(nodes, edges);
		for (int i = nodes.size() - 1; i >= 0; i--) {
			Rectangle2D box = nodeBox(nodes.get(i));
			if (box != null && box.contains(x, y)) {
				return nodes.get(i);
			}
		}
		for (Edge e : edges) {
			Line2D line = edgeLine(e);
			if (line != null && line.ptSegDist(x, y) <= 4) {
				return e;
			}
		}
		return null;
	}
}
