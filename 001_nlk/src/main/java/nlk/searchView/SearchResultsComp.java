/*
 * Shows the resources a search found in a scrolling list, each drawn with its name, its icon and
 * its description as a tooltip. Callers empty the list with clearAll and fill it with addResource.
 * Both queue their change on the Swing event thread, so a search thread can call them, and a clear
 * followed by adds runs in that order. A double-click on a row hands its resource to open. On a
 * thread of its own, open shows a resource that has a "WEB_RESOURCE" attribute through
 * ExternalViewer at its filename as a URL, and any other resource through FolderFetcher.
 */
package nlk.searchView;

import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import nlk.base.ResourceInfo;
import nlk.resourceViewers.externalViewer.ExternalViewer;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;

/**
 * The resources a SearchPanel found, by icon and name; a double-click opens one (a web page in
 * the browser).
 */
public class SearchResultsComp extends JPanel {

	/**
	 * @param wnd the window over which progress and errors show
	 * @param mode the SearchPanel mode
	 */
	public SearchResultsComp(I18N i18n, CoreWnd wnd, Core core, Module module, int mode) {
		super(new BorderLayout());
		_wnd = wnd;
		_core = core;
		_module = module;
		_list.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList l, Object v, int i, boolean s, boolean f) {
				ResourceInfo ri = (ResourceInfo) v;
				// Passing the name rather than the ResourceInfo makes the default renderer's label
				// text the name, while keeping its selection colours.
				JLabel c = (JLabel) super.getListCellRendererComponent(l, ri.getResourceName(), i, s, f);
				c.setIcon(IconMapper.getResourceIcon(ri));
				c.setToolTipText(ri.getResourceDescription());
				return c;
			}
		});
		_list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				// locationToIndex gives -1 on an empty list and the nearest row otherwise, so a
				// double-click below the last row opens the last resource.
				int i = _list.locationToIndex(me.getPoint());
				if (me.getClickCount() == 2 && i >= 0)
					open(_model.get(i));
			}
		});
		JScrollPane sp = new JScrollPane(_list);
		sp.getViewport().setBackground(SearchViewMod.TAB_BACKGROUND_COLOR);
		add(sp);
	}

	/**
	 * Empties the list.
	 */
	public void clearAll() {
		SwingUtilities.invokeLater(() -> _model.clear());
	}

	/**
	 * Adds a resource to the list; may be called off the Swing thread.
	 */
	public void addResource(ResourceInfo ri) {
		SwingUtilities.invokeLater(() -> _model.addElement(ri));
	}

	private void open(ResourceInfo ri) {
		// Opening runs off the event thread, so the list is not held while it runs.
		new Thread(() -> {
			try {
				if (ri.get("WEB_RESOURCE") != null)
					new ExternalViewer(_core).getWindowWithDisplayedResource(new URL(ri.getFilename()), ri, null,
							"SearchView", null);
				else
					FolderFetcher.openResource(ri.getResourceName(), ri.getCachedServerId(), ri.getCachedProjectId(),
							ri.getResourceId(), _wnd, true, _core, _module);
			} catch (Exception xcp) {
				// A failure is only printed; the user gets no message from here.
				xcp.printStackTrace();
			}
		}, "SearchView-Open").start();
	}

	private CoreWnd _wnd;
	private Core _core;
	private Module _module;
	/**
	 * The model is only changed through the invokeLater calls in clearAll and addResource.
	 */
	private DefaultListModel<ResourceInfo> _model = new DefaultListModel<>();
	private JList<ResourceInfo> _list = new JList<>(_model);
}
