package nlk.code.owlimport;

import com.hp.hpl.jena.rdf.model.Model;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import nlk.base.ConceptMap;
import nlk.base.ExtHashtable;
import nlk.code.Constants;

/**
 * Two-way table of namespace prefixes ("" is the default namespace) and namespace URIs. A concept
 * map keeps it as two ExtHashtables, prefix to URI under "<namespace>" and URI to prefix under
 * "<reversenamespace>".
 */
public class NameSpaceTable {

	private Hashtable _uris = new Hashtable();		// prefix -> uri
	private Hashtable _prefixes = new Hashtable();	// uri -> prefix

	public NameSpaceTable() {
	}

	/** Maps the prefix to the URI, replacing any URI it had; the URI's prefix becomes this one. */
	public void addMapping(String prefix, String uri) {
		// Clearing the prefix first hands its old URI's reverse entry to another prefix, if any,
		// instead of leaving it on this one.
		removeMapping(prefix);
		_uris.put(prefix, uri);
		// The URI's reverse entry moves to this prefix even when other prefixes map to it too.
		_prefixes.put(uri, prefix);
	}

	public String getMapping(String prefix) {
		return (String)_uris.get(prefix);
	}

	/** The prefix for the URI, or null; if several prefixes share it, the one mapped last. */
	public String getPrefix(String uri) {
		return (String)_prefixes.get(uri);
	}

	public void removeMapping(String prefix) {
		String uri = (String)_uris.remove(prefix);
		// Nothing more to undo when the prefix was unmapped, or when the URI's reverse entry
		// already names another prefix.
		if (uri == null || !prefix.equals(_prefixes.get(uri)))
			return;
		_prefixes.remove(uri);
		// another prefix for the same URI takes over
		for (Enumeration e = _uris.keys(); e.hasMoreElements();) {
			String p = (String)e.nextElement();
			// With several candidates, which prefix takes over follows the Hashtable's key order.
			if (uri.equals(_uris.get(p))) {
				_prefixes.put(uri, p);
				return;
			}
		}
	}

	/** Enumeration of the prefixes. */
	public Enumeration getKeys() {
		return _uris.keys();
	}

	public int size() {
		return _uris.size();
	}

	public void dump() {
		System.out.println("NameSpaceTable (" + size() + " mappings):");
		for (Enumeration e = getKeys(); e.hasMoreElements();) {
			String p = (String)e.nextElement();
			System.out.println("  " + p + ": " + getMapping(p));
		}
	}

	/** Adds the Constants.WELL_KNOWN_NSPREFIXES entries whose prefix is not mapped yet. */
	public void addWellKnownMappings() {
		for (int i = 0; i < Constants.WELL_KNOWN_NSPREFIXES.length; i++) {
			String uri = Constants.WELL_KNOWN_NSPREFIXES[i][0];
			String prefix = Constants.WELL_KNOWN_NSPREFIXES[i][1];
			// An existing mapping for the prefix wins over the well-known one; each row is URI,
			// then prefix.
			if (getMapping(prefix) == null)
				addMapping(prefix, uri);
		}
	}

	/** The map's mappings; an empty table if it has none. */
	public static NameSpaceTable getMappingsFromCmap(ConceptMap cmap) {
		NameSpaceTable nst = new NameSpaceTable();
		// Either table may be absent from the map; a missing one leaves that side empty.
		Hashtable et = (Hashtable)cmap.get(Constants.NAMESPACE_TAG);
		Hashtable pet = (Hashtable)cmap.get(Constants.NAMESPACE_TAGP);
		if (et != null) {
			for (Enumeration e = et.keys(); e.hasMoreElements();) {
				String p = (String)e.nextElement();
				nst.addMapping(p, (String)et.get(p));
			}
		}
		// keep the map's choice of prefix for a URI that has several
		if (pet != null) {
			for (Enumeration e = pet.keys(); e.hasMoreElements();) {
				String uri = (String)e.nextElement();
				String p = (String)pet.get(uri);
				// A reverse entry is kept only while its prefix still maps to that URI; other
				// entries are ignored.
				if (uri.equals(nst.getMapping(p)))
					nst._prefixes.put(uri, p);
			}
		}
		return nst;
	}

	/** Replaces the map's two namespace tables with this table's mappings. */
	public static void addMappingsToCmap(NameSpaceTable nst, ConceptMap cmap) {
		ExtHashtable et = new ExtHashtable();
		ExtHashtable pet = new ExtHashtable();
		// The map gets new tables filled from this one, so adding to this table later does not
		// change them.
		et.putAll(nst._uris);
		pet.putAll(nst._prefixes);
		cmap.put(Constants.NAMESPACE_TAG, et);
		cmap.put(Constants.NAMESPACE_TAGP, pet);
	}

	public static void addMappingsToModel(NameSpaceTable nst, Model m) {
		for (Enumeration e = nst.getKeys(); e.hasMoreElements();) {
			String p = (String)e.nextElement();
			m.setNsPrefix(p, nst.getMapping(p));
		}
	}

	/**
	 * Adds the pasted mappings whose URI the map lacks; a prefix the map already uses for another
	 * URI gets a number ("ex" becomes "ex1", "" becomes "ns1"). Returns pasted prefix -> prefix
	 * used in the map, for the prefixes that differ.
	 */
	public static Map combineMappingsToCmap(NameSpaceTable nst, ConceptMap cmap) {
		NameSpaceTable mapTable = getMappingsFromCmap(cmap);
		Hashtable changed = new Hashtable();
		boolean added = false;
		for (Enumeration e = nst.getKeys(); e.hasMoreElements();) {
			String p = (String)e.nextElement();
			String uri = nst.getMapping(p);
			// A URI the map already has keeps the map's prefix, and nothing is added for it.
			String chosen = mapTable.getPrefix(uri);
			if (chosen == null) {
				chosen = p;
				// Tries p, then p1, p2 and so on until the map does not use it: with "ex" and
				// "ex1" taken, "ex" becomes "ex2".
				for (int i = 1; mapTable.getMapping(chosen) != null; i++)
					chosen = (p.equals("") ? "ns" : p) + i;
				mapTable.addMapping(chosen, uri);
				added = true;
			}
			if (!chosen.equals(p))
				changed.put(p, chosen);
		}
		// The map's tables are rewritten only when a mapping was added.
		if (added)
			addMappingsToCmap(mapTable, cmap);
		return changed;
	}
}
