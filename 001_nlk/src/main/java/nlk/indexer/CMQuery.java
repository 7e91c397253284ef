package nlk.indexer;

import core.util.I18N;

import edu.cyverix.io.CommHelper;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.resio.RequestHandler;
import nlk.util.GeneralUtils;

/**
 * Queries made outside a Search: of My Cmaps, and the plain request to a place's index service
 * that RemoteQueryThread falls back to.
 */
public class CMQuery {

	/** The name of a place's index service. */
	public static final String SERVICE = "IndexService";

	/**
	 * Opens the index of My Cmaps.
	 */
	public static void init() {
		// A failure here is only logged, so init never throws and a later search opens the index
		// again.
		try {
			CMIndex.getLocalIndex();
		} catch (Exception xcp) {
			GeneralUtils.log("cannot open the index: " + xcp, "CMQuery::init:");
		}
	}

	/**
	 * The hits of the query in My Cmaps (ResourceSearchResults, best first), or null if the
	 * search failed.
	 */
	public static Vector submitLocal(String q) {
		try {
			Vector results = new Vector();
			// Each hit must be an XML string; any other element fails the cast, and the whole
			// search then returns null.
			for (Object xml : CMIndex.getLocalIndex().search(q, 0, 1000))
				results.add(XMLResult.toResult((String) xml));
			return results;
		} catch (Exception xcp) {
			GeneralUtils.log("search failed: " + xcp, "CMQuery::submitLocal:");
			// Null, unlike an empty Vector, tells the caller the search failed rather than found
			// nothing.
			return null;
		}
	}

	/**
	 * Adds to out the hits of the query at the server, asked in one plain request (after the
	 * service's name, the command "query" framed as the service's name is, then the serialised
	 * query; the answer is a Vector of XML results); if that fails, adds the connection-error row.
	 */
	public static void searchServer(String sid, String q, Vector out) {
		CommHelper ch = null;
		try {
			ch = RequestHandler.talkToService(new ObjectId(sid), SERVICE);
			OutputStream os = ch.getSocket().getOutputStream();
			byte[] command = "query".getBytes(StandardCharsets.US_ASCII);
			// One length byte, then the ASCII bytes: "query" goes as 5 and five bytes. write(int)
			// keeps only the low 8 bits, so a command must stay under 256 bytes.
			os.write(command.length);
			os.write(command);
			ch.sendObject(q);
			for (Object xml : (Vector) ch.receiveObject())
				out.add(XMLResult.toResult((String) xml));
		} catch (Exception xcp) {
			GeneralUtils.log("no answer from " + sid + ": " + xcp, "CMQuery::searchServer:");
			// Hits added before the failure stay in out, and the error row goes after them.
			out.add(messageRow("conerror", "conerror2"));
		} finally {
			// ch is still null when talkToService threw, so there is nothing to close.
			if (ch != null)
				ch.closeConnection();
		}
	}

	/**
	 * A row that shows the search window's messages of those keys (key2 may be null).
	 */
	public static ResourceSearchResult messageRow(String key, String key2) {
		I18N i18n = new I18N("nlk.indexer.encodings.SearchMod");
		return ResourceSearchResult.createErrorResult(i18n.getString(key), key2 == null ? "" : i18n.getString(key2));
	}
}
