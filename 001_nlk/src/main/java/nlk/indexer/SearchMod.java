/*
 * Adds Edit/Search... to the Views window and, when it is chosen, builds the search window once on
 * the event thread: a SearchPanelGUI with a hidden RestrictPanel to its east. The module listens
 * to the panel's Show/Hide and Close, the panel listens to the restrictions, and later choices
 * only show and raise the same window.
 */
package nlk.indexer;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Search: Edit/Search... in the Views window opens the search window, a SearchPanelGUI with its
 * RestrictPanel beside it, shown and hidden by the panel's Show/Hide.
 */
public class SearchMod implements Module, SearchPanelListener {

	public SearchMod() {
		// getModule returns the instance built last.
		_module = this;
	}

	public static SearchMod getModule() {
		return _module;
	}

	public I18N getI18N() {
		return _i18n;
	}

	@Override
	public void initialize(Core core) throws Exception {
		_core = core;
		_i18n = new I18N("nlk.indexer.encodings.SearchMod");
	}

	@Override
	public String getName() {
		return "SearchMod";
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	public String getDescription() {
		return "Searches My Cmaps, Places and the Web";
	}

	public void registerDSTypes() throws Exception {}
	public void registerPopupTypes() throws Exception {}
	public void addDSInstances() throws Exception {}
	public void getFromCore() throws Exception {}
	public void initCompleted() {}
	public boolean okToTerminate() { return true; }
	public void preliminaryCleanup() throws Exception {}
	public void finalCleanup() {}

	public String getAuthorAddress() {
		return "author@mail.example";
	}

	@Override
	public void addMenus() throws Exception {
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Search...",
				new MenuItemParams(_i18n.getString("searchMenu"), 6400));
	}

	@Override
	public void addEvtHandlers() throws Exception {
		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "Edit/Search...", new MenuItemChosenEvt(), this,
				"handleSearch", 17);
	}

	/**
	 * Opens the search window, made on first use.
	 */
	public void handleSearch(MenuItemChosenEvt mice) {
		SwingUtilities.invokeLater(() -> {
			if (_frame == null) {
				// Created hidden so it takes no room until Show; showClicked then widens the
				// window by its width.
				_rp = new RestrictPanel(_core, this, _i18n);
				_rp.setVisible(false);
				_gui = new SearchPanelGUI(_core, this, _rp);
				_gui.addListener(this);
				_rp.addListener(_gui);
				// the first commit never shows the results popup: give it to the results area
				_gui._expPanel.setComponentPopupMenu(_gui._jpum);
				inheritPopup(_gui._expPanel);
				_frame = new JFrame(_i18n.getString("searchTitle"));
				// Closing goes through the panel's close handler rather than disposing the frame,
				// so the frame and its state are kept for the next open.
				_frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				_frame.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent we) {
						_gui.closeButton_actionPerformed(null);
					}
				});
				_frame.getContentPane().add(_gui, BorderLayout.CENTER);
				_frame.getContentPane().add(_rp, BorderLayout.EAST);
				_frame.setSize(520, 480);
				_frame.setLocationRelativeTo(null);
			}
			_gui.setVisible(true);
			_frame.setVisible(true);
			_frame.toFront();
		});
	}

	/**
	 * Makes every JComponent beneath the container, at any depth, inherit its parent's popup menu,
	 * so a right-click anywhere in the results area reaches the popup set on it.
	 */
	private static void inheritPopup(Container c) {
		for (Component child : c.getComponents())
			if (child instanceof JComponent) {
				((JComponent) child).setInheritsPopupMenu(true);
				inheritPopup((Container) child);
			}
	}

	/**
	 * Shows or hides the restrictions beside the panel, widening or narrowing the window.
	 */
	@Override
	public void showClicked(boolean show) {
		// Returning when nothing changes keeps repeated clicks from widening or narrowing the
		// window twice.
		if (show == _rp.isVisible())
			return;
		int w = _rp.getPreferredSize().width;
		// The height is at least the restrictions' preferred height plus the frame's top and
		// bottom insets; a 520 by 480 frame, a panel preferring 200 by 500 and insets of 30 and 8
		// give 720 by 538 on Show, then 520 by 538 on Hide.
		int h = Math.max(_frame.getHeight(), _rp.getPreferredSize().height + _frame.getInsets().top
				+ _frame.getInsets().bottom);
		_rp.setVisible(show);
		_frame.setSize(_frame.getWidth() + (show ? w : -w), h);
		_frame.validate();
	}

	@Override
	public void closeClicked() {
		_frame.setVisible(false);
	}

	private static SearchMod _module;
	private Core _core;
	private I18N _i18n;
	private JFrame _frame;
	private SearchPanelGUI _gui;
	private RestrictPanel _rp;
}
