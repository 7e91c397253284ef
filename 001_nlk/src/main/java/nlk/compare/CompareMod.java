/*
 * Adds a Compare panel to each new map side panel, tracks the last activated map window, and
 * relays the WordNet server's state to every panel on the Swing thread. A compare reads the target
 * map on a worker thread, matches it against the focused map, and hands the result rows back to
 * the panels of the requesting window. The handlers share _panels, _wnOnline, _activeWnd and
 * _wordMatchPct. initialize must run before the handlers fire, because the handlers use _core and
 * _i18N.
 */
package nlk.compare;

import core.base.Core;
import core.base.Module;
import core.event.WndActivatedEvt;
import core.util.I18N;

import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.Entity;
import nlk.base.GraphicalConceptMap;
import nlk.base.Node;
import nlk.base.Proposition;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanel;
import nlk.compare.gui.ComparePanel;
import nlk.compare.textCompare.HypernymTextComparator;
import nlk.compare.textCompare.KeywordTextComparator;
import nlk.compare.textCompare.LabelTextComparator;
import nlk.compare.textCompare.SynonymTextComparator;
import nlk.compare.textCompare.TextComparator;
import nlk.compare.textCompare.WNTextComparator;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapSelectVectorOfEntitiesEvt;
import nlk.event.cmapSidePanel.CMapSidePanelCreatedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelEvt;
import nlk.resio.PrivServer;
import nlk.util.FolderFetcher;
import nlk.wordnet.comm.WNCommSupplier;

import us.quadenia.wordnet.client.WNCommListener;

/**
 * Compares the map of a map window with another map: puts a Compare panel in the side panel of
 * every map window, and matches the maps' concepts, linking phrases, connections and
 * propositions by their labels, with the text comparators the user chose.
 */
public class CompareMod implements Module, WNCommListener {

	@Override
	public void initialize(Core core) throws Exception {
		_core = core;
		// The same bundle supplies the button label, the level headings and the WordNet note built
		// in compare.
		_i18N = new I18N("nlk.compare.encodings.CompareMod");
	}

	@Override
	public String getName() {
		return "compareMod";
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	public String getDescription() {
		return "Compares two concept maps";
	}

	public void registerDSTypes() throws Exception {}
	public void registerPopupTypes() throws Exception {}
	public void addMenus() throws Exception {}
	public void addDSInstances() throws Exception {}
	public void getFromCore() throws Exception {}
	public boolean okToTerminate() { return true; }
	public void preliminaryCleanup() throws Exception {}
	public void finalCleanup() {}

	public String getAuthorAddress() {
		return "author@mail.example";
	}

	@Override
	public void addEvtHandlers() throws Exception {
		// Handlers are registered by method name, so these strings must stay in step with the
		// method names below.
		_core.registerForModuleEvt(this, new CMapSidePanelEvt(), this, "handleCMapSidePanelEvt", 18);
		_core.registerForWndEvt(this, "CMapWnd", new WndActivatedEvt(), this, "handleCMapWndActivated", 18);
	}

	/**
	 * Listens to the WordNet server's state, which the panels show.
	 */
	@Override
	public void initCompleted() {
		// The listener is registered before init is called, so announcements made from init onward
		// can reach this module.
		WNCommSupplier.getInstance().registerCommListener(this);
		WNCommSupplier.getInstance().init();
	}

	/**
	 * Puts a Compare panel in the side panel of a new map window.
	 */
	public void handleCMapSidePanelEvt(CMapSidePanelEvt e) throws Exception {
		// Only side-panel creation matters; every other side-panel event is ignored.
		if (!(e instanceof CMapSidePanelCreatedEvt))
			return;
		CMapWnd wnd = ((CMapSidePanelCreatedEvt) e).getOwnerCMapWnd();
		CMapSidePanel sidePanel = wnd.getSidePanel();
		// If the event comes again for a side panel that already has a Compare button, no second
		// panel is added.
		if (sidePanel.getSidePanelButton(ComparePanel.COMPARE_BUTTON_TYPE) != null)
			return;
		ComparePanel panel = new ComparePanel(_core, this, wnd);
		// One transparent 16×16 image serves as all three button icons.
		ImageIcon blank = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
		sidePanel.addSidePanelButton(blank, blank, blank, _i18N.getString("buttonLabel"),
				ComparePanel.COMPARE_BUTTON_TYPE, panel, this, 4000);
		// The button exists only after addSidePanelButton, so this lookup must follow that call.
		panel.setParentSidePanelButton(sidePanel.getSidePanelButton(ComparePanel.COMPARE_BUTTON_TYPE));
		_panels.addElement(panel);
		// A panel created after the server came online would otherwise never hear that
		// announcement.
		if (_wnOnline)
			panel.announceWnServerOnline(null);
	}

	public void handleCMapWndActivated(WndActivatedEvt e) {
		// The cast relies on this handler being registered only for "CMapWnd" windows.
		_activeWnd = (CMapWnd) e._coreWnd;
	}

	@Override
	public void announceWnServerOnline(String description) {
		// The flag is set at once, on the caller's thread, so panels created later see the current
		// state; only the panel updates are deferred.
		_wnOnline = true;
		forEachPanel(true, description);
	}

	@Override
	public void announceWnServerOffline(String description) {
		_wnOnline = false;
		forEachPanel(false, description);
	}

	private void forEachPanel(boolean online, String description) {
		// Panel updates are queued onto the Swing event thread, whatever thread the announcement
		// arrives on.
		SwingUtilities.invokeLater(() -> {
			for (ComparePanel panel : _panels) {
				if (online)
					panel.announceWnServerOnline(description);
				else
					panel.announceWnServerOffline(description);
			}
		});
	}

	public void setWordMatchPct(int pct) {
		// match uses this as the minimum percentage of matched words; it starts at 60.
		_wordMatchPct = pct;
	}

	/**
	 * Called when the panel empties its results; nothing is kept for a panel between compares.
	 */
	public void reset(ComparePanel panel) {
	}

	public void postDeselectAllEntities() {
		// Until a map window has been activated there is no component to target, so nothing is
		// posted.
		if (_activeWnd == null)
			return;
		CMapDeselectAllEntitiesEvt e = new CMapDeselectAllEntitiesEvt(this);
		// This targets the focused component of the last activated window, which need not be the
		// window whose panel asked.
		e._cmapComp = _activeWnd.getCMapComponentInFocus();
		post(e);
	}

	public void postSelectVectorOfEntities(Vector graphicalEntities) {
		if (_activeWnd == null)
			return;
		CMapSelectVectorOfEntitiesEvt e = new CMapSelectVectorOfEntitiesEvt(this);
		e._cmapComp = _activeWnd.getCMapComponentInFocus();
		e._vEntities = graphicalEntities;
		post(e);
	}

	private void post(nlk.event.cmap.CMapEvt e) {
		// Posting failures are printed and go no further, so callers never see them.
		try {
			_core.postModuleEvt(e);
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
	}

	/**
	 * Compares the window's map with the target map, off the Swing thread, and gives the panel of
	 * the window the results: per map level (10 propositions, 20 connections, 30 linking phrases,
	 * 40 concepts) a heading, then a row per source entity that matches, through the text levels
	 * (10 exact, 15 same words, 20 keyword, 30 synonym, 40 hypernym, 50 substring) given.
	 */
	public void compareMaps(CMapWnd wnd, ResourceInfo tgtInfo, Vector mapLevels, Vector textLevels) {
		// Reading and comparing run on their own thread so the UI stays responsive; results come
		// back through invokeLater.
		new Thread(() -> {
			Vector stats = new Vector();
			try {
				stats = compare(wnd.getCMapComponentInFocus().getGraphicalConceptMapRef(), readMap(tgtInfo), mapLevels,
						textLevels);
			} catch (Exception xcp) {
				xcp.printStackTrace();
				// stats is replaced only on success, so a failure shows a single row with the
				// exception text instead of partial results.
				stats.addElement(new CompareStatistic(xcp.toString(), new Vector()));
			}
			// stats is reassigned above, so the lambda needs this effectively final copy.
			Vector results = stats;
			SwingUtilities.invokeLater(() -> {
				// Only panels belonging to the requesting window receive the rows.
				for (ComparePanel panel : _panels)
					if (panel.getComparePanelCMapWnd() == wnd)
						panel.setStatistics(results);
			});
		}, "Compare maps").start();
	}

	/**
	 * Reads the map afresh from its store.
	 */
	private GraphicalConceptMap readMap(ResourceInfo ri) throws Exception {
		ConceptMap cmap = (ConceptMap) FolderFetcher.getResourceReader(ri.getCachedServerId(), ri.getCachedProjectId(),
				ri.getResourceId(), null, null, _core, this).readResource();
		return (GraphicalConceptMap) cmap.getSelectedGraphicalRepRef();
	}

	private Vector compare(GraphicalConceptMap src, GraphicalConceptMap tgt, Vector mapLevels, Vector textLevels) {
		Vector<TextComparator> comparators = new Vector<>();
		// This order (10, 15, 20, 30, 40, 50) is the order in which match tries the comparators,
		// and it keeps the first one that matches, so the strictest comparator names the match.
		TextComparator[] all = { new LabelTextComparator(LabelTextComparator.EXACT),
				new LabelTextComparator(LabelTextComparator.SAME_WORDS), new KeywordTextComparator(),
				new SynonymTextComparator(), new HypernymTextComparator(),
				new LabelTextComparator(LabelTextComparator.SUBSTRING) };
		for (TextComparator tc : all) {
			// The sequence number is boxed, so textLevels must hold Integers for contains to find
			// it.
			if (!textLevels.contains(tc.getCompareSequenceNum()))
				continue;
			// Each chosen comparator is initialized and given both maps before any label is
			// compared.
			tc.initialize(PrivServer.getWorkingDirectory());
			tc.setContext(src, tgt);
			comparators.addElement(tc);
		}
		ConceptMap s = src.getConceptMapRef();
		ConceptMap t = tgt.getConceptMapRef();
		Vector stats = new Vector();
		// Levels always run in this fixed order, whatever the order of mapLevels.
		for (int level : new int[] { 10, 20, 30, 40 }) {
			if (!mapLevels.contains(level))
				continue;
			Vector rows = new Vector();
			int total = 0;
			if (level == 30 || level == 40) {
				List srcNodes = Collections.list(level == 40 ? s.getConceptRefs() : s.getLinkingPhraseRefs());
				List tgtNodes = Collections.list(level == 40 ? t.getConceptRefs() : t.getLinkingPhraseRefs());
				// Percentages are taken against the source count, so a target entity may match
				// many source entities.
				total = srcNodes.size();
				for (Object o : srcNodes) {
					Node n = (Node) o;
					for (Object p : tgtNodes) {
						// break keeps only the first matching target, so each source node yields
						// at most one row.
						String how = match(comparators, n.getLabel(), ((Node) p).getLabel());
						if (how != null) {
							rows.addElement(row(n.getLabel() + " \u2194 " + ((Node) p).getLabel() + " (" + how + ")", n));
							break;
						}
					}
				}
			} else {
				List srcItems = Collections.list(level == 10 ? s.getPropositionRefs() : s.getConnectionRefs());
				List tgtItems = Collections.list(level == 10 ? t.getPropositionRefs() : t.getConnectionRefs());
				total = srcItems.size();
				for (Object o : srcItems) {
					Node[] sn = nodes((Entity) o);
					for (Object p : tgtItems) {
						Node[] tn = nodes((Entity) p);
						String how = match(comparators, sn, tn);
						if (how != null) {
							// The row carries the item, a proposition's connections, and the
							// item's nodes, so selecting the row highlights all of it.
							Vector entities = new Vector();
							entities.addElement(o);
							if (o instanceof Proposition)
								entities.addAll(Collections.list(((Proposition) o).getConnectionRefs()));
							for (Node n : sn)
								entities.addElement(n);
							rows.addElement(new CompareStatistic("     " + text(sn) + " \u2194 " + text(tn) + " (" + how + ")",
									entities));
							break;
						}
					}
				}
			}
			String[] names = { "propositions", "connections", "linkPhrases", "concepts" };
			// An empty source gives 0 rather than dividing by zero; 3 matches out of 8 give 300 /
			// 8 = 37, because integer division truncates.
			int pct = (total == 0) ? 0 : rows.size() * 100 / total;
			// The heading row has no entities and is added before its rows; names[level / 10 - 1]
			// maps 10 to propositions and 40 to concepts.
			stats.addElement(new CompareStatistic(_i18N.getString("levelHeading", new String[] {
					_i18N.getString(names[level / 10 - 1]), "" + rows.size(), "" + total, "" + pct }), new Vector()));
			stats.addAll(rows);
		}
		// At most one WordNet note is added, after all levels, when any WordNet comparator
		// recorded an exception.
		for (TextComparator tc : comparators)
			if (tc instanceof WNTextComparator && ((WNTextComparator) tc).getException() != null) {
				stats.addElement(new CompareStatistic(_i18N.getString("wordnetUnreachable"), new Vector()));
				break;
			}
		return stats;
	}

	/**
	 * The name of the first comparator by which the labels match with at least the word match %,
	 * or null.
	 */
	private String match(Vector<TextComparator> comparators, String src, String tgt) {
		for (TextComparator tc : comparators) {
			// Comparators that do not match, or that report no words, are skipped, so the ratio
			// below never has a zero total.
			if (tc.compare(src, tgt) == null || tc.getTotalWordCount() <= 0)
				continue;
			// Cross-multiplying avoids rounding: at 60% with 5 words, 3 matched gives 300 >= 300
			// and passes, while 2 matched gives 200 < 300 and fails.
			if (tc.getMatchedWordCount() * 100 >= _wordMatchPct * tc.getTotalWordCount())
				return tc.getComparatorName();
		}
		return null;
	}

	/**
	 * The comparators' names by which every node matches the node in the same place, or null.
	 */
	private String match(Vector<TextComparator> comparators, Node[] src, Node[] tgt) {
		// Items with different node counts never match, because nodes are compared position by
		// position.
		if (src.length != tgt.length)
			return null;
		Vector names = new Vector();
		for (int i = 0; i < src.length; i++) {
			String how = match(comparators, src[i].getLabel(), tgt[i].getLabel());
			if (how == null)
				return null;
			// Each comparator name appears once, in first-seen order; for example, "exact,
			// synonym".
			if (!names.contains(how))
				names.addElement(how);
		}
		return String.join(", ", names);
	}

	private static Node[] nodes(Entity e) {
		if (e instanceof Proposition)
			return ((Proposition) e).getNodes();
		// Anything that is not a proposition is treated as a connection here.
		Connection c = (Connection) e;
		return new Node[] { c.getFirstNodeRef(), c.getSecondNodeRef() };
	}

	private static String text(Node[] nodes) {
		StringBuilder sb = new StringBuilder();
		// An em dash separates the labels, with none before the first.
		for (Node n : nodes)
			sb.append(sb.length() == 0 ? "" : " \u2014 ").append(n.getLabel());
		return sb.toString();
	}

	private static CompareStatistic row(String text, Entity e) {
		Vector entities = new Vector();
		entities.addElement(e);
		// The five leading blanks are one level of indent under the heading.
		return new CompareStatistic("     " + text, entities);
	}

	private Core _core;
	private I18N _i18N;
	private CMapWnd _activeWnd;
	/**
	 * This is read when a panel is created, so the new panel can be told the server is already
	 * online.
	 */
	private boolean _wnOnline = false;
	private int _wordMatchPct = 60;
	private final Vector<ComparePanel> _panels = new Vector<>();
}
