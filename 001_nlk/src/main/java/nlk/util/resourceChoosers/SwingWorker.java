package nlk.util.resourceChoosers;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a thread of its own, then finished() on the event dispatch thread; getValue
 * gives what construct returned.
 */
public abstract class SwingWorker {

	public abstract Object construct();

	public void finished() {
	}

	public synchronized Object getValue() {
		return _value;
	}

	public void start() {
		new Thread(getClass().getName()) {
			public void run() {
				Object value = construct();
				// Set under the lock getValue takes, so the value is visible to the event thread
				// when finished() runs.
				synchronized (SwingWorker.this) {
					_value = value;
				}
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						finished();
					}
				});
			}
		}.start();
	}

	private Object _value;
}
