package nlk.folderBrowser;

import core.util.I18N;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;

import nlk.base.ObjectId;

/**
 * Placeholder child shown under a folder or place until its contents have been fetched. While the
 * label thread runs, the label counts dots so the user sees that loading is going on.
 */
public class LoadingNode extends ViewNode {

	public LoadingNode(DefaultTreeModel model) {
		this(model, null);
	}

	public LoadingNode(DefaultTreeModel model, ObjectId parentId) {
		super(new ObjectId(), parentId);
		_model = model;
		_label = LOADING;
		// A leaf: the placeholder never takes children.
		setAllowsChildren(false);
	}

	public synchronized void startLoadingLabelThread() {
		// There is at most one label thread per node, so repeated calls do nothing.
		if (_thread != null)
			return;
		_thread = new Thread("FolderBrowser-LoadingNode") {
			public void run() {
				int dots = 0;
				// The loop ends once stopLoadingLabelThread clears or replaces _thread; the field
				// is volatile so this thread sees the change.
				while (_thread == this) {
					// Appends 1, 2, 3, then 0 dots, one step every 500 ms.
					dots = (dots + 1) % 4;
					_label = LOADING + "...".substring(0, dots);
					// The model is updated on the event dispatch thread, because Swing tree models
					// must be changed there.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							_model.nodeChanged(LoadingNode.this);
						}
					});
					try {
						sleep(500);
					} catch (InterruptedException xcp) {
						return;
					}
				}
			}
		};
		// A daemon thread, so a loading label never keeps the application running.
		_thread.setDaemon(true);
		_thread.start();
	}

	public synchronized void stopLoadingLabelThread() {
		if (_thread != null)
			_thread.interrupt();
		// Clearing the field also ends the loop when the interrupt lands outside sleep.
		_thread = null;
		_label = LOADING;
	}

	private static final String LOADING = new I18N("nlk.folderBrowser.encodings.FolderBrowserWnd").getString("loading");

	private DefaultTreeModel _model;
	private volatile Thread _thread;
}
