package nlk.util.resourceChoosers;

import core.util.I18N;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

import nlk.util.IconMapper;

/**
 * Placeholder entry shown in a thumbnail view while a folder's contents are fetched. While its
 * thread runs, its icon switches between two pictures and the view showing it is repainted.
 */
public class LoadingEntry extends ViewEntry {

	public LoadingEntry(JComponent comp) {
		_comp = comp;
		_name = LOADING;
		_icon = _icon1;
	}

	public synchronized void startLoadingLabelThread() {
		// A second start while the thread runs does nothing.
		if (_thread != null)
			return;
		_thread = new Thread("LoadingEntry") {
			public void run() {
				// Runs until stop clears _thread; _thread is volatile so this loop sees the
				// change, and a thread started later does not keep an old one going.
				while (_thread == this) {
					try {
						// The pictures swap every 500 ms.
						sleep(500);
					} catch (InterruptedException xcp) {
						return;
					}
					_icon = _icon == _icon1 ? _icon2 : _icon1;
					_comp.repaint();
				}
			}
		};
		// Daemon, so a thread that is never stopped does not keep the JVM running.
		_thread.setDaemon(true);
		_thread.start();
	}

	public synchronized void stopLoadingLabelThread() {
		if (_thread != null)
			_thread.interrupt();
		_thread = null;
	}

	/**
	 * The label and both icons are loaded once per class; the icon paths resolve relative to
	 * IconMapper.
	 */
	private static final String LOADING =
			new I18N("nlk.util.resourceChoosers.encodings.ResourceChoosers").getString("loading");
	private static final Icon _icon1 = new ImageIcon(IconMapper.class.getResource("images/thumbnails/loading1.png")),
			_icon2 = new ImageIcon(IconMapper.class.getResource("images/thumbnails/loading2.png"));

	private JComponent _comp;
	private volatile Thread _thread;
}
