package nlk.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;

import nlk.base.ConceptMap;
import nlk.base.DrawingContext;
import nlk.base.ExtColor;
import nlk.base.GraphicalConceptMap;
import nlk.base.Node;
import nlk.base.ResourceGroup;
import nlk.base.ResourceLink;

/**
 * Draws a whole graphical concept map, scaled to fit the component, without editing: for print
 * previews and pictures of maps. It draws with its own drawing context.
 */
public class SimpleCMapComp extends JComponent {

	/** Transient key under which setResourceLinkURLs keeps a resource link's address. */
	static final String URL_KEY = "URL";

	public SimpleCMapComp(GraphicalConceptMap gcm) {
		_gcm = gcm;
		// Images report to this component by default, so it repaints when they finish loading.
		_dc.imgObserver = this;
	}

	/**
	 * Keeps, with each resource link of the map's nodes, the address of the resource it links to.
	 */
	public static void setResourceLinkURLs(ConceptMap cm) {
		// Concepts and linking phrases are both nodes that can hold resource groups.
		Vector vNodes = new Vector();
		for (Enumeration en = cm.getConceptRefs(); en.hasMoreElements();)
			vNodes.add(en.nextElement());
		for (Enumeration en = cm.getLinkingPhraseRefs(); en.hasMoreElements();)
			vNodes.add(en.nextElement());
		for (int i = 0; i < vNodes.size(); i++) {
			for (Enumeration eg = ((Node) vNodes.elementAt(i)).getAllResourceGroupRefs(); eg.hasMoreElements();) {
				for (Enumeration el = ((ResourceGroup) eg.nextElement()).getAllResourceLinkRefs(); el.hasMoreElements();) {
					ResourceLink rl = (ResourceLink) el.nextElement();
					// Links without a resource reference get no address and keep any they had
					// before.
					if (rl.getResourceReferenceRef() != null)
						rl.putTrans(URL_KEY, rl.getResourceReferenceRef().getAbsoluteURL());
				}
			}
		}
	}

	/**
	 * Whether the map's header and footer text are drawn at the top and bottom.
	 */
	public void drawHeadersAndFooters(boolean bDraw) {
		_bHeadersAndFooters = bDraw;
	}

	/**
	 * Computes the map's geometry again and repaints.
	 */
	public void redrawMap() {
		// Call this after the map changes; paint does not recompute the geometry.
		_gcm.computeGraphicalData(_dc);
		repaint();
	}

	public void cleanUpComputedData() {
		_gcm.clearComputedData(_dc);
	}

	/**
	 * Who is told when images drawn become complete.
	 */
	public void setImageObserver(ImageObserver observer) {
		_dc.imgObserver = observer;
	}

	/**
	 * The canvas of the map.
	 */
	@Override
	public Dimension getPreferredSize() {
		return new Dimension(_gcm.getCanvasWidth(), _gcm.getCanvasHeight());
	}

	@Override
	public void paint(Graphics g) {
		// Drawing goes to a copy, so the hints, shift and scale stay off Swing's graphics. The
		// headers are later drawn unscaled on g.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Dimension d = getSize();
		_dc.styleSheet = _gcm.getStyleSheet();
		_dc.graphics = g2;
		ExtColor bg = (ExtColor) _dc.get("nlk.base.graphicalconceptmap.background.color", _gcm.getStyleSheet());
		if (!bg.isTransparent()) {
			g2.setColor(bg);
			g2.fillRect(0, 0, d.width, d.height);
		}
		Rectangle2D area = _gcm.getEditBounds2D(_dc);
		// The area always covers the canvas as well, so entities drawn outside it stay in view.
		Rectangle2D.union(area, new Rectangle(0, 0, _gcm.getCanvasWidth(), _gcm.getCanvasHeight()), area);
		// One factor keeps the proportions: a 400x300 component and an 800x400 area give min(0.5,
		// 0.75) = 0.5. The max with 1 avoids dividing by zero for an empty area.
		double dScale = Math.min(d.width / Math.max(area.getWidth(), 1), d.height / Math.max(area.getHeight(), 1));
		_dc.dScaleFactor = dScale;
		// The area's corner moves to the origin: with area x = -100 and scale 0.5, dTransX is 50.
		_dc.dTransX = -area.getX() * dScale;
		_dc.dTransY = -area.getY() * dScale;
		_dc.rViewArea.setFrame(area);
		// Translating before scaling keeps the shift in component pixels.
		g2.translate(_dc.dTransX, _dc.dTransY);
		g2.scale(dScale, dScale);
		_gcm.iDrawMode = 0;
		_gcm.drawEntity(_dc);
		g2.dispose();
		// This keeps the context from holding a disposed graphics between paints.
		_dc.graphics = null;
		if (_bHeadersAndFooters) {
			ConceptMap cm = _gcm.getConceptMapRef();
			drawCentered(g, cm.getHeaderText(), true);
			drawCentered(g, cm.getFooterText(), false);
		}
	}

	private void drawCentered(Graphics g, String text, boolean bTop) {
		if (text == null || text.trim().length() == 0)
			return;
		g.setFont(GraphicalConceptMap._defaultHeaderFont);
		g.setColor(Color.black);
		FontMetrics fm = g.getFontMetrics();
		int x = (getWidth() - fm.stringWidth(text)) / 2;
		// The text sits 2 pixels inside the top or bottom edge.
		int y = bTop ? fm.getAscent() + 2 : getHeight() - fm.getDescent() - 2;
		g.drawString(text, x, y);
	}

	private GraphicalConceptMap _gcm;
	private DrawingContext _dc = new DrawingContext();
	private boolean _bHeadersAndFooters = false;
}
