/*
 * Lets the user find words in a map: findAll splits the search text and each node label into
 * lowercase words of letters and digits. It collects the graphical nodes that share at least one
 * word with the text. It then posts a deselect-all event and, if anything matched, a select event
 * for that set, both through the core that initialize stored. The remaining module callbacks do
 * nothing.
 */
package nlk.findTool;

import core.base.Core;
import core.base.Module;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import nlk.base.GraphicalNode;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapSelectVectorOfEntitiesEvt;
import nlk.util.CMapComponent;

/**
 * Finds words in a map: selects the concepts and linking phrases whose labels hold them.
 */
public class FindToolMod implements Module {

	public FindToolMod() {
		// The static instance is whichever object was built last; getFindToolMod returns null
		// until one is built.
		_findToolMod = this;
	}

	public static FindToolMod getFindToolMod() {
		return _findToolMod;
	}

	@Override
	public void initialize(Core core) throws Exception {
		// post needs this core, so findAll must not run before initialize.
		_core = core;
	}

	@Override
	public String getName() {
		return "FindToolMod";
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	public String getDescription() {
		return "Finds words in a map";
	}

	public void registerDSTypes() throws Exception {}
	public void registerPopupTypes() throws Exception {}
	public void addMenus() throws Exception {}
	public void addEvtHandlers() throws Exception {}
	public void addDSInstances() throws Exception {}
	public void getFromCore() throws Exception {}
	public void initCompleted() {}
	public boolean okToTerminate() { return true; }
	public void preliminaryCleanup() throws Exception {}
	public void finalCleanup() {}

	public String getAuthorAddress() {
		return "author@mail.example";
	}

	/**
	 * Selects, alone, the nodes of the map whose labels hold a word of the text (ignoring case).
	 */
	public void findAll(CMapComponent cmc, String text) {
		if (cmc == null || text == null)
			return;
		Set<String> words = new HashSet<>(Arrays.asList(words(text)));
		// split keeps a leading empty word, for example " red" gives "" and "red", so it is
		// removed here.
		words.remove("");
		Vector found = new Vector();
		for (Enumeration e = cmc.getAllGraphicalEntitys(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (o instanceof GraphicalNode)
				for (String w : words(((GraphicalNode) o).getNodeLabel()))
					if (words.contains(w)) {
						found.addElement(o);
						// The break adds each node at most once, however many of its words match.
						break;
					}
		}
		CMapDeselectAllEntitiesEvt deselect = new CMapDeselectAllEntitiesEvt(this);
		deselect._cmapComp = cmc;
		// Deselect is posted even when nothing matches, so a search with no hits clears the old
		// selection.
		post(deselect);
		if (found.isEmpty())
			return;
		CMapSelectVectorOfEntitiesEvt select = new CMapSelectVectorOfEntitiesEvt(this);
		select._cmapComp = cmc;
		select._vEntities = found;
		post(select);
	}

	private static String[] words(String s) {
		// For example "Blue-Sky 2" gives "blue", "sky" and "2"; a null label gives no words.
		return (s == null) ? new String[0] : s.toLowerCase().split("[^\\p{L}\\p{N}]+");
	}

	private void post(CMapEvt e) {
		try {
			// A failed post is printed and not rethrown, so findAll still returns normally.
			_core.postModuleEvt(e);
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
	}

	private static FindToolMod _findToolMod;
	private Core _core;
}
