// A stand-in for the index service ("IndexService") of a resource server (a place), answering the program's searches.
package placeserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.indexer.CMIndex;
import nlk.indexer.XMLResult;
import nlk.resio.PrivServer;

/**
 * A stand-in for the index service ("IndexService") of a resource server: it searches the
 * server's store with the program's own index (CMIndex, kept in the temporary directory
 * placeserver-index-SERVERID) and answers only hits in folders that guest or one of the
 * accounts sent may read. After the service's name comes a command, framed the same way:
 * <ul>
 * <li>"queryThread2" (nlk.indexer.RemoteQueryThread), then the serialised query, accounts
 * (Vector of Vector{account, password}), server ids, Integer lastHit and Integer maxHits; the
 * answer is a Vector of the hits lastHit to lastHit+maxHits-1 as XML strings
 * (&lt;sid&gt;&lt;pid&gt;&lt;rid&gt;&lt;title&gt;&lt;description&gt;&lt;mimetype&gt;&lt;thumbnail&gt;&lt;score&gt;
 * and the other stored fields), then a Vector holding the one titled "finalResult".</li>
 * <li>"query" (nlk.indexer.CMQuery.searchServer), then the serialised query; the answer is one
 * Vector of the first 200 hits guest may read.</li>
 * </ul>
 * A query that cannot be run gets no hits.
 */
class IndexService {

	static void serve(PrivServer store, String name, Socket s, InputStream in) throws IOException {
		String command = new String(in.readNBytes(in.read()), StandardCharsets.US_ASCII);
		ObjectInputStream ois = new ObjectInputStream(in);
		Vector page = new Vector();
		try {
			String query = (String) ois.readObject();
			Vector accounts = new Vector();
			int first = 0, max = 200;
			if (command.equals("queryThread2")) {
				accounts = (Vector) ois.readObject();
				ois.readObject(); // the server ids the client knows
				first = (Integer) ois.readObject();
				max = (Integer) ois.readObject();
			}
			int readable = 0;
			for (Object xml : index(store, name).search(query, 0, 100000)) {
				if (!mayRead(store, XMLResult.getXML((String) xml, "pid"), accounts))
					continue;
				if (readable >= first && readable < first + max)
					page.add(xml);
				readable++;
			}
		} catch (Exception xcp) {
			System.out.println("IndexService: " + xcp);
		}
		System.out.println("IndexService: " + command + ", " + page.size() + " hits");
		ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
		oos.writeObject(page);
		if (command.equals("queryThread2")) {
			Vector last = new Vector();
			last.add(XMLResult.element("title", "finalResult") + XMLResult.element("score", 0));
			oos.writeObject(last);
		}
		oos.flush();
	}

	private static synchronized CMIndex index(PrivServer store, String name) throws IOException {
		CMIndex index = _indexes.get(store);
		if (index == null) {
			File dir = new File(System.getProperty("java.io.tmpdir"),
					"placeserver-index-" + store.getServerId().toString().replaceAll("\\W", "_"));
			_indexes.put(store, index = new CMIndex(store, dir, name));
		}
		return index;
	}

	/**
	 * Whether guest or one of the accounts may read the folder.
	 */
	private static boolean mayRead(PrivServer store, String folderId, Vector accounts) {
		Vector tries = new Vector(accounts);
		tries.add(new Vector());
		for (Object o : tries) {
			Vector ap = (Vector) o;
			try {
				store.checkPermission(new ObjectId(folderId), ap.isEmpty() ? null : (String) ap.get(0),
						ap.size() < 2 ? null : (String) ap.get(1), "read");
				return true;
			} catch (Exception xcp) {
				// try the next account
			}
		}
		return false;
	}

	private static final Hashtable<PrivServer, CMIndex> _indexes = new Hashtable<>();
}
