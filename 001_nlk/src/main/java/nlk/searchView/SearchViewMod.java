package nlk.searchView;

import core.base.Core;
import core.base.Module;
import core.util.I18N;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import nlk.event.folderBrowser.AddFolderBrowserTabEvt;
import nlk.folderBrowser.FolderBrowserTab;

/**
 * Puts a Search view into the Views window: a SearchPanel searching My Cmaps, My Places, All
 * Places or the Web for resources of a type.
 */
public class SearchViewMod implements Module {
	/**
	 * The background of the results list's viewport.
	 */
	public static final Color TAB_BACKGROUND_COLOR = Color.white;

	@Override
	public void initialize(Core core) throws Exception {
		_core = core;
		// getFromCore reads _i18n, so initialize must run before it.
		_i18n = new I18N("nlk.searchView.encodings.SearchViewMod");
	}

	@Override
	public String getName() {
		return "SearchViewMod";
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	public String getDescription() {
		return "The Search view of the Views window";
	}

	/**
	 * Module hooks this view has no work for; okToTerminate never holds up shutdown.
	 */
	public void registerDSTypes() throws Exception {}
	public void registerPopupTypes() throws Exception {}
	public void addMenus() throws Exception {}
	public void addEvtHandlers() throws Exception {}
	public void addDSInstances() throws Exception {}
	public void initCompleted() {}
	public boolean okToTerminate() { return true; }
	public void preliminaryCleanup() throws Exception {}
	public void finalCleanup() {}

	public String getAuthorAddress() {
		return "author@mail.example";
	}

	/**
	 * Adds the Search view to the Views window; the folder browser keeps it until it builds the
	 * window, so the window is built with it.
	 */
	@Override
	public void getFromCore() {
		try {
			// The tab gets a blank, fully transparent 16 by 16 icon.
			FolderBrowserTab tab = new FolderBrowserTab(_i18n.getString("tabTitle"),
					new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)));
			// The SearchPanel gets no window and mode 0.
			tab.add(new SearchPanel(_i18n, null, _core, this, 0));
			AddFolderBrowserTabEvt evt = new AddFolderBrowserTabEvt();
			evt._tab = tab;
			evt._view = SEARCH_VIEW;
			// The tab reaches the folder browser only through this module event.
			_core.postModuleEvt(evt);
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
	}

	/**
	 * The view number posted with the tab.
	 */
	private static final int SEARCH_VIEW = 6;
	private Core _core;
	private I18N _i18n;
}
