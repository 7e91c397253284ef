package nlk.indexer;

import java.io.File;
import java.io.IOException;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field.Store;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.MultiBits;
import org.apache.lucene.index.StoredFields;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Bits;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.resio.PrivServer;
import nlk.util.GeneralUtils;

/**
 * A Lucene index of the folders and resources of a store (PrivServer), brought up to date from
 * the store before each search. The local one (getLocalIndex) indexes My Cmaps in _timeDir. The
 * fields a query may name: contents (the default: all the text), title, desc, keyword, concepts,
 * links, creator, otherinfo, sid (the server id with ':' written as 'a'), parents (the ids of all
 * folders above) and, with the value x, the type fields cmap, image, audio, movie, text, project
 * and knowledgeModel. A hit is the XML of its stored fields (see XMLResult) with its score.
 */
public class CMIndex {

	/** The folder of the local index, which also holds queries.txt. */
	public static String _timeDir = PrivServer.getWorkingDirectory() + File.separator + "index";

	static {
		// Made when the class loads, so the folder exists for queries.txt before any index is
		// opened.
		new File(_timeDir).mkdirs();
	}

	/**
	 * The index of My Cmaps.
	 */
	public static synchronized CMIndex getLocalIndex() throws IOException {
		// One local index per process, made on first use under the class lock.
		if (_local == null)
			_local = new CMIndex(PrivServer.getPrivServer(), new File(_timeDir), null);
		return _local;
	}

	/**
	 * @param serverName the name of the place the hits name as their server; null for the name of
	 *        the store's root folder
	 */
	public CMIndex(PrivServer store, File dir, String serverName) throws IOException {
		// The folder is made first so the index can be created in it on the first update.
		dir.mkdirs();
		_store = store;
		_dir = FSDirectory.open(dir.toPath());
		_serverName = serverName;
	}

	/**
	 * The hits first to first+max-1 of the query, best first, each as XML.
	 * 
	 * @throws ParseException if the query is not in the query syntax
	 */
	public synchronized Vector search(String query, int first, int max) throws Exception {
		// Parsed before updating, so a bad query fails without touching the index.
		Query q = parse(query);
		// Every search first walks the whole folder tree of the store.
		update();
		Vector hits = new Vector();
		// A store that has never had an entry indexed has no index and gives no hits.
		if (!DirectoryReader.indexExists(_dir))
			return hits;
		try (DirectoryReader reader = DirectoryReader.open(_dir)) {
			IndexSearcher searcher = new IndexSearcher(reader);
			// Asks for the best first+max documents and then skips the first ones. For example,
			// first 10 and max 5 fetch 15 and return hits 10 to 14. A max below 1 counts as 1.
			TopDocs td = searcher.search(q, first + Math.max(max, 1));
			StoredFields sf = searcher.storedFields();
			for (int i = first; i < td.scoreDocs.length; i++) {
				ScoreDoc sd = td.scoreDocs[i];
				hits.add(sf.document(sd.doc).get("xml") + XMLResult.element("score", sd.score));
			}
		}
		return hits;
	}

	/**
	 * The query for the text in the classic query syntax; one with no clause, such as +("*"),
	 * matches everything. A field name left empty (":word") stands for the default field.
	 */
	public static Query parse(String query) throws ParseException {
		if (query == null || query.trim().length() == 0)
			return new MatchAllDocsQuery();
		QueryParser qp = new QueryParser("contents", ANALYZER);
		qp.setSplitOnWhitespace(true);
		// A single word the analyzer splits into several terms is searched as a phrase.
		qp.setAutoGeneratePhraseQueries(true);
		// Removes a colon at the start or after whitespace or '(', so ":word" becomes "word" and
		// "(:a" becomes "(a"; a colon inside "title:x" stays.
		Query q = qp.parse(query.replaceAll("(^|[\\s(]):", "$1"));
		// A query the analyzer left with no clause would match nothing, so it matches everything
		// instead.
		if (q == null || (q instanceof BooleanQuery && ((BooleanQuery) q).clauses().isEmpty()))
			return new MatchAllDocsQuery();
		return q;
	}

	/**
	 * Indexes the entries that are new or changed (in time, place or folders above) since the
	 * last time, and drops those that are gone.
	 */
	private void update() throws Exception {
		Map<String, String> stamps = new HashMap<>();
		if (DirectoryReader.indexExists(_dir))
			try (DirectoryReader reader = DirectoryReader.open(_dir)) {
				// Deleted documents are skipped; live is null when none are deleted.
				Bits live = MultiBits.getLiveDocs(reader);
				StoredFields sf = reader.storedFields();
				for (int i = 0; i < reader.maxDoc(); i++)
					if (live == null || live.get(i)) {
						// Only id and stamp are loaded, not the stored XML.
						Document d = sf.document(i, Set.of("id", "stamp"));
						stamps.put(d.get("id"), d.get("stamp"));
					}
			}
		Set<String> seen = new HashSet<>();
		IndexWriter writer = null;
		try {
		// The server name is looked up once per update and goes into each document written.
		String server = (_serverName != null) ? _serverName
				: _store.getResourceInfo(_store.getRootFolderId()).getResourceName();
		// Breadth-first walk; each entry holds the folder id, the ids of the folders above it
		// separated by spaces, and its slash path.
		Vector<Object[]> folders = new Vector<>(); // {id, ids above, path}
		// The root folder itself is never indexed, only what lies under it.
		folders.add(new Object[] { _store.getRootFolderId(), "", "/" });
		while (!folders.isEmpty()) {
			Object[] f = folders.remove(0);
			// The folders above a child are this folder's ancestors plus this folder. For the root
			// this is just its own id, as the leading space is trimmed.
			String parents = (f[1] + " " + f[0]).trim();
			for (Object o : _store.getFolderTOC((ObjectId) f[0])) {
				ResourceInfo ri = (ResourceInfo) o;
				String id = ri.getResourceId().toString();
				if (PrivServer.isFolder(ri))
					folders.add(new Object[] { ri.getResourceId(), parents, f[2] + ri.getResourceName() + "/" });
				// The stamp joins the modification time (0 when none), the folders above and the
				// path. Renaming or moving a folder therefore re-indexes everything under it. For
				// example, an entry with no time in folder F under root R gets "0|R F|/F/".
				String stamp = (ri.getTimeResourceModifiedRef() == null ? 0 : ri.getTimeResourceModifiedRef().getTime())
						+ "|" + parents + "|" + f[2];
				// Marked as seen before the unchanged entries are skipped, so the loop below does
				// not delete them.
				seen.add(id);
				if (stamp.equals(stamps.get(id)))
					continue;
				// A writer is opened only when something changed, so an unchanged store takes no
				// write lock.
				if (writer == null)
					writer = new IndexWriter(_dir, new IndexWriterConfig(ANALYZER));
				// Replaces any document with the same id, so an entry never appears twice.
				writer.updateDocument(new Term("id", id), document(ri, parents, server, (String) f[2], stamp));
			}
		}
		// Entries in the index that the walk did not reach are removed.
		for (String id : stamps.keySet())
			if (!seen.contains(id)) {
				if (writer == null)
					writer = new IndexWriter(_dir, new IndexWriterConfig(ANALYZER));
				writer.deleteDocuments(new Term("id", id));
			}
		} finally {
			// Closing commits the changes. Doing it in finally releases the write lock even when
			// the walk fails.
			if (writer != null)
				writer.close();
		}
	}

	private Document document(ResourceInfo ri, String parents, String server, String path, String stamp) {
		MIMEType mt = ri.getResourceMIMETypeRef();
		String keywords = (ri.getKeywords() == null) ? "" : String.join(" ", ri.getKeywords());
		StringBuilder concepts = new StringBuilder(), links = new StringBuilder(), crs = new StringBuilder();
		// Only concept maps are read for their concepts and links. If reading fails, it is logged
		// and the entry is indexed from its info alone.
		if ("x-cmap".equals(mt.getMajorType()))
			try {
				ConceptMap cm = (ConceptMap) _store.getResourceReader(ri.getCachedProjectId(), ri.getResourceId())
						.readResource();
				for (Enumeration e = cm.getConceptRefs(); e.hasMoreElements();) {
					Concept c = (Concept) e.nextElement();
					concepts.append(c.getLabel()).append('\n');
					// Each linked resource adds a line of the form "concept: resource name".
					for (Enumeration g = c.getResourceGroupRefs(); g.hasMoreElements();)
						for (Enumeration l = ((ResourceGroup) g.nextElement()).getResourceLinkRefs(); l.hasMoreElements();)
							crs.append(c.getLabel()).append(": ").append(((ResourceLink) l.nextElement()).getResourceName())
									.append('\n');
				}
				for (Enumeration e = cm.getLinkingPhraseRefs(); e.hasMoreElements();)
					links.append(((LinkingPhrase) e.nextElement()).getLabel()).append('\n');
			} catch (Exception xcp) {
				GeneralUtils.log("cannot read " + ri.getResourceName() + ": " + xcp, "CMIndex::document:");
			}
		String sid = _store.getServerId().toString();
		String title = ri.getResourceName(), desc = ri.getResourceDescription(), creator = ri.getResourceCreator();
		Document d = new Document();
		// Indexed as one untokenized term, so Term("id", id) matches it exactly on update and
		// delete.
		d.add(new StringField("id", ri.getResourceId().toString(), Store.YES));
		// Stored only, not searchable; update compares it to decide whether to re-index.
		d.add(new StoredField("stamp", stamp));
		text(d, "contents", title + "\n" + desc + "\n" + keywords + "\n" + concepts + links + creator);
		text(d, "title", title);
		text(d, "desc", desc);
		text(d, "keyword", keywords);
		text(d, "concepts", concepts.toString());
		text(d, "links", links.toString());
		text(d, "creator", creator);
		text(d, "otherinfo", ri.getResourceOtherTypeInfo());
		// ':' separates field and value in the query syntax, so it is replaced to let a server id
		// be written in a query.
		text(d, "sid", sid.replace(':', 'a'));
		text(d, "parents", parents);
		// Each type field holds "x", so a query like "cmap:x" selects by type.
		for (String type : types(mt))
			text(d, type, "x");
		// The thumbnail goes into the XML as Base64 text.
		byte[] thumb = ri.getThumbnail();
		d.add(new StoredField("xml", XMLResult.element("sid", sid)
				+ XMLResult.element("pid", ri.getCachedProjectId())
				+ XMLResult.element("rid", ri.getResourceId())
				+ XMLResult.element("title", title)
				+ XMLResult.element("description", desc)
				+ XMLResult.element("mimetype", mt)
				+ XMLResult.element("thumbnail", thumb == null ? null : Base64.getEncoder().encodeToString(thumb))
				+ XMLResult.element("owner", ri.getResourceOwner())
				+ XMLResult.element("creator", creator)
				+ XMLResult.element("keywords", keywords)
				+ XMLResult.element("otherinfo", ri.getResourceOtherTypeInfo())
				+ XMLResult.element("created", date(ri.getTimeResourceAddedRef()))
				+ XMLResult.element("modified", date(ri.getTimeResourceModifiedRef()))
				+ XMLResult.element("locale", ri.getLocale())
				+ XMLResult.element("server", server)
				+ XMLResult.element("folderPath", path)
				+ XMLResult.element("realMimeType", ri.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY))
				+ XMLResult.element("realOtherinfo", ri.get(ResourceInfo.ALIAS_TARGET_OTHERTYPEINFO_KEY))
				+ XMLResult.element("conceptResources", crs.length() == 0 ? null : crs)));
		return d;
	}

	/**
	 * The type fields of a MIME type.
	 */
	private static String[] types(MIMEType mt) {
		// Types not listed get no type field and match none of the type queries.
		switch (mt.getMajorType()) {
		case "x-cmap":
			return new String[] { "cmap" };
		case "x-tpl":
			return new String[] { "template" };
		case "image":
			return new String[] { "image" };
		case "audio":
			return new String[] { "audio" };
		case "video":
			return new String[] { "movie" };
		case "text":
			return new String[] { "text" };
		case "x-nlk-project":
			// Knowledge models get both fields, so "project:x" finds them too.
			return "x-nlk-knowledgemodel".equals(mt.getMinorType()) ? new String[] { "project", "knowledgeModel" }
					: new String[] { "project" };
		default:
			return new String[0];
		}
	}

	private static void text(Document d, String field, String value) {
		// Searchable but not stored; shown data comes from the stored XML. null is indexed as
		// empty.
		d.add(new TextField(field, (value == null) ? "" : value, Store.NO));
	}

	/**
	 * A date as ExtDate(String) reads it back.
	 */
	@SuppressWarnings("deprecation")
	private static String date(java.util.Date date) {
		// GMT text form, the form ExtDate(String) parses.
		return (date == null) ? null : date.toGMTString();
	}

	/**
	 * The same analyzer indexes and parses, so query terms match indexed ones.
	 */
	private static final Analyzer ANALYZER = new StandardAnalyzer();

	private static CMIndex _local;

	private final PrivServer _store;
	private final FSDirectory _dir;
	private final String _serverName;
}
