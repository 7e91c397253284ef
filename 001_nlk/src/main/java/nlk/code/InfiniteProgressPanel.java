package nlk.code;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Glass pane that, while started, shades the window, swallows mouse input and shows a text
 * under a ring of turning bars.
 */
public class InfiniteProgressPanel extends JComponent implements ActionListener {

	private final String _text;
	private final int _bars;
	private final float _shield;
	private final int _rampDelay;
	private final Timer _timer;
	private int _frame;
	private long _startTime;

	/**
	 * @param bars number of bars in the ring
	 * @param shield opacity (0 to 1) of the shade over the window
	 * @param fps frames per second of the animation
	 * @param rampDelay milliseconds the shade and ring take to fade in
	 */
	public InfiniteProgressPanel(String text, int bars, float shield, float fps, int rampDelay) {
		_text = text;
		// At least one bar, so the modulo and the angle step below never divide by zero.
		_bars = Math.max(1, bars);
		_shield = shield;
		_rampDelay = rampDelay;
		// Timer period in ms is 1000 / fps, rounded and at least 1. For example, 15 fps gives 67
		// ms.
		_timer = new Timer(Math.max(1, Math.round(1000 / fps)), this);
		setOpaque(false);
		// Having mouse listeners makes this pane the target of mouse events, so they never reach
		// the components beneath it.
		MouseAdapter blocker = new MouseAdapter() {};
		addMouseListener(blocker);
		addMouseMotionListener(blocker);
		addMouseWheelListener(blocker);
	}

	/** Shows the pane and starts the animation. */
	public void start() {
		_frame = 0;
		_startTime = System.currentTimeMillis();
		setVisible(true);
		_timer.start();
	}

	/** Stops the animation and hides the pane; may be called from any thread. */
	public void stop() {
		// The timer is stopped and the pane hidden on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				_timer.stop();
				setVisible(false);
			}
		});
	}

	public void actionPerformed(ActionEvent e) {
		_frame++;
		repaint();
	}

	protected void paintComponent(Graphics g) {
		long elapsed = System.currentTimeMillis() - _startTime;
		// Fade-in fraction from 0 to 1. For example, 250 ms into a 500 ms delay gives 0.5. A zero
		// or negative delay shows everything at full strength at once.
		float ramp = _rampDelay <= 0 ? 1f : Math.min(1f, elapsed / (float) _rampDelay);
		// Drawn on a copy, so the hints and stroke set here stay off the caller's Graphics.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int w = getWidth();
		int h = getHeight();
		// Clamped because Color rejects an alpha outside 0 to 1, which a shield above 1 would
		// give.
		g2.setColor(new Color(1f, 1f, 1f, Math.max(0f, Math.min(1f, _shield * ramp))));
		g2.fillRect(0, 0, w, h);

		double cx = w / 2.0;
		double cy = h / 2.0;
		// The ring's radius is a twelfth of the shorter side, at least 10 px. For example, 600 by
		// 480 gives outer 40, inner 20 and stroke 8.
		double outer = Math.max(10, Math.min(w, h) / 12.0);
		double inner = outer / 2;
		g2.setStroke(new BasicStroke((float) Math.max(2, outer / 5), BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND));
		for (int i = 0; i < _bars; i++) {
			// The bar at the current frame is darkest; the ones behind it fade out.
			int age = ((_frame - i) % _bars + _bars) % _bars;
			// Each step of age loses 1/bars of the alpha. For example, with 12 bars, frame 2 and
			// bar 5, age is (-3 % 12 + 12) % 12 = 9, so alpha is ramp times 3/12.
			float alpha = ramp * (1f - age / (float) _bars);
			g2.setColor(new Color(0.2f, 0.2f, 0.2f, alpha));
			double a = 2 * Math.PI * i / _bars;
			g2.drawLine((int) (cx + inner * Math.cos(a)), (int) (cy + inner * Math.sin(a)),
					(int) (cx + outer * Math.cos(a)), (int) (cy + outer * Math.sin(a)));
		}

		if (_text != null) {
			FontMetrics fm = g2.getFontMetrics();
			g2.setColor(new Color(0f, 0f, 0f, ramp));
			// The text is centred under the ring, 10 px below its outer edge.
			g2.drawString(_text, (float) (cx - fm.stringWidth(_text) / 2.0), (float) (cy + outer + 10 + fm.getAscent()));
		}
		g2.dispose();
	}
}
