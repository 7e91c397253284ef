package nlk.util;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * Holds layers on top of each other, each covering the whole component; the last one added is on
 * top. It is as large as its largest layer wants to be.
 */
public class LayerManagerComponent extends JComponent {

	public LayerManagerComponent() {
		// There is no layout manager; doLayout stretches every layer to the full size.
		setLayout(null);
	}

	public void addLayer(LayerComponent layer) {
		// Index 0 makes the new layer the first child, which Swing paints last, so it lies on top.
		add(layer, 0);
		revalidate();
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension d = new Dimension();
		for (Component c : getComponents()) {
			Dimension dc = c.getPreferredSize();
			d.width = Math.max(d.width, dc.width);
			d.height = Math.max(d.height, dc.height);
		}
		return d;
	}

	@Override
	public void doLayout() {
		for (Component c : getComponents())
			c.setBounds(0, 0, getWidth(), getHeight());
	}

	/**
	 * Layers overlap, so each one is painted over the ones below.
	 */
	@Override
	public boolean isOptimizedDrawingEnabled() {
		// With true, Swing could repaint one layer without the layers over it.
		return false;
	}
}
