/*
 * Runs one search query against a remote service on its own thread and delivers each hit either to
 * a ResultListener or into an internal Vector. The constructor gathers every known server id and
 * the distinct accounts of those servers. executeQuery then writes a short command name, the query
 * and those lists, and reads objects until a "finalResult" sentinel or end of stream. A hit
 * arrives either as a native ResourceSearchResult or as a Vector of XML strings, which
 * handleXMLResults converts. If the stream path throws, run falls back to CMQuery.searchServer,
 * and cancelQuery closes the connection to stop a read that is in progress.
 */
package nlk.indexer;

import edu.cyverix.io.CommHelper;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.InvalidParameterXcp;
import nlk.resio.RequestHandler;
import nlk.util.GeneralUtils;
import nlk.util.ServerList;

import us.quadenia.util.Base64FormatException;
import us.quadenia.util.Base64Transcoders;

public class RemoteQueryThread extends Thread {

	String _query;

	/**
	 * Distinct account Vectors gathered from all servers; a duplicate is detected with
	 * Vector.contains, so by equals.
	 */
	Vector _accountsList;

	/**
	 * Server ids in ObjectId string form, in ServerList order.
	 */
	Vector _serverList;

	/**
	 * Filled only when no ResultListener was given; with a listener, hits go to the listener and
	 * this stays empty.
	 */
	Vector _results;

	ResultListener _rl = null;

	int _numResults;

	ObjectId _serviceId;

	String _serviceType;

	int _lastHitNum = 0;

	int _maxHits = 200;

	boolean sendSuccess = false;

	/**
	 * Read timeout used while waiting for hits; the sending phase uses a shorter 30000 ms timeout.
	 */
	public static final int REMOTE_QUERY_TIMEOUT = 120000; // 120 seconds

	private CommHelper _commHelper;

	/**
	 * Set by cancelQuery so the I/O failure caused by closing the socket is swallowed in
	 * executeQuery rather than rethrown.
	 */
	private boolean _canceled;

	public RemoteQueryThread(String query, ObjectId sid, String sType,
		ResultListener rl) {
		// Defaults ask for hits starting at number 0, with at most 200 hits.
		this(query, sid, sType, rl, 0, 200);

	}

	public RemoteQueryThread(String query, ObjectId sid, String sType,
		ResultListener rl, int lastHitNum, int maxHits) {
		_rl = rl;
		_query = query;
		_accountsList = new Vector();
		_results = new Vector();
		_serverList = new Vector();

		// Populate the local list of servers and accounts
		Enumeration e = ServerList.getServerList().getEntirePlacesList()
			.elements();
		while (e.hasMoreElements()) {
			ServerInfo si = (ServerInfo) e.nextElement();
			ObjectId id = new ObjectId(si.getServerId());
			_serverList.add(id.toString());
			Enumeration j = RequestHandler.getAccountsList(id).elements();
			while (j.hasMoreElements()) {
				Vector acc = (Vector) j.nextElement();
				// One account can be listed under several servers; each is sent only once.
				if (!_accountsList.contains(acc)) {
					_accountsList.add(acc);
				}
			}
		}
		_serviceId = sid;
		_serviceType = sType;
		_lastHitNum = lastHitNum;
		_maxHits = maxHits;
	}

	public Vector getResults() {
		return _results;
	}

	public int getNumResults() {
		return _numResults;
	}

	/**
	 * True once the whole query has been written and flushed, even if reading the hits later
	 * fails.
	 */
	public boolean getSuccess() {
		return sendSuccess;
	}

	public void dumpXML(String xml) {
		String funcname = "ICS::RemoteQueryThread::dumpXML:";
		// Puts a line break before every '<' so each tag starts its own log line.
		GeneralUtils.log(xml.replaceAll("<","\n<"), funcname);
	}

	/**
	 * Turns each XML string in v into a ResourceSearchResult and counts and delivers it; returns
	 * true as soon as an entry titled "finalResult" is seen, which ends the read loop in
	 * executeQuery and skips the entries after it.
	 */
	public boolean handleXMLResults(Vector v, CMDocScore cmds) {
		String funcname = "ICS::RemoteQueryThread::handleXMLResults:";
		ResourceSearchResult rsr = null;
		for (int i = 0; i < v.size(); i++) {
			String xmlRSR = (String) v.elementAt(i);
			if (xmlRSR != null) {
				String sid = XMLResult.getXML(xmlRSR, "sid");
				String pid = XMLResult.getXML(xmlRSR, "pid");

				// Prefer the original resource id, fall back to "rid"
				String rid = XMLResult.getXML(xmlRSR,"origrid");
				if (rid == null) {
					rid = XMLResult.getXML(xmlRSR,"rid");
				}

				String name = "---";
				String desc = XMLResult.getXML(xmlRSR, "description");
				name = XMLResult.getXML(xmlRSR, "title");

				String mimeType = XMLResult.getXML(xmlRSR, "mimetype");
				// Without a MIME type we use an unknown type
				if (mimeType == null) {
					// With no mimetype element the type falls back to this placeholder; if
					// MIMEType rejects a string, mt stays null.
					mimeType = "x-unknown/x-unknown";
				}
				MIMEType mt = null;
				try {
					mt = new MIMEType(mimeType);
				} catch (InvalidParameterXcp invalidParameterXcp) {
					invalidParameterXcp.printStackTrace();
				}

				String thumbnail = null;

				// Get the thumbnail bytes
				ImageIcon icn = null;
				thumbnail = XMLResult.getXML(xmlRSR, "thumbnail");
				byte[] thbytes = null;
				if (thumbnail != null) {
					try {
						// The thumbnail is Base64 text; on a decode or image error both the icon
						// and the raw bytes are reset to null, so the hit still appears without a
						// picture.
						thbytes = Base64Transcoders.convertB64StringToByteArray(thumbnail);
						icn = new ImageIcon(thbytes);
					} catch (IOException e) {
						GeneralUtils.log(
							"Error converting the thumbnail",
							funcname);
						e.printStackTrace();
						icn = null;
						thbytes = null;
					} catch (Base64FormatException e) {
						GeneralUtils.log(
							"Error converting the thumbnail",
							funcname);
						e.printStackTrace();
						icn = null;
						thbytes = null;
					}
				}

				String score = XMLResult.getXML(xmlRSR, "score");
				// The score element is parsed as a float, e.g. "0.75" gives 0.75f.
				Float f = Float.parseFloat(score);
				rsr = new ResourceSearchResult(
					name,
					desc,
					mt,
					sid,
					pid,
					rid,
					f,
					icn,
					XMLResult.getDefaultRSRInfo(xmlRSR));
				rsr.setThumbnailBytes(thbytes);
			}
			// The sentinel is recognised by its title and is neither counted nor delivered.
			if (xmlRSR != null && rsr.getName() != null) {
				if (rsr.getName().equals("finalResult")) {
					return true;
				}
				_numResults++;
				if (_rl != null) {
					_rl.addResult(rsr);
				} else {
					_results.add(rsr);
				}
			}
		}
		return false;
	}

	@Override
	public void run() {
		String funcname = "ICS::RemoteQueryThread::run:";

		try {
			executeQuery();
		} catch (Exception xcp) {
			GeneralUtils.log("Error sending stream query: " + xcp, funcname);
			GeneralUtils.log("Trying service request method.", funcname);
			/*
			 * A request failed the stream method so we will just
			 * try service requests
			 */
			Vector results = new Vector();
			// Fallback search through service requests; its hits are handed over as one Vector,
			// not one by one, and are not added to _numResults.
			CMQuery.searchServer(_serviceId.toString(), _query, results);
			if (_rl != null) {
				_rl.addResult(results);
			} else {
				_results.addAll(results);
			}
		}
	}

	/**
	 * Runs the query over a connection to the configured service.
	 * @throws Exception
	 */
	public void executeQuery() throws Exception {
		executeQuery(RequestHandler.talkToService(_serviceId, _serviceType));
	}

	public void executeQuery(CommHelper ch) throws Exception {
		String funcname = "ICS::RemoteQueryThread::executeQuery:";
		_commHelper = ch;

		OutputStream os = null;
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		Socket sock = null;

		GeneralUtils.log("Setting up connection to: " + _serviceId, funcname);
		_numResults = 0;
		try {
			sock = ch.getSocket();

			// Short timeout while sending the query; it is raised to REMOTE_QUERY_TIMEOUT once the
			// hits are awaited.
			sock.setSoTimeout(30000);
			os = sock.getOutputStream();

			// Send the stream command
			byte[] nameBytes = new String("queryThread2").getBytes();
			Integer len = nameBytes.length;
			os.write(len.byteValue());
			os.write(nameBytes);
			os.flush();

			oos = new ObjectOutputStream(os);
			// Flushing writes the object stream header at once, so the peer can build its
			// ObjectInputStream before any query objects arrive.
			oos.flush();

			// The peer must read these five objects in this order; the two ints are boxed to
			// Integer.
			oos.writeObject(_query);
			oos.writeObject(_accountsList);
			oos.writeObject(_serverList);
			oos.writeObject(_lastHitNum);
			oos.writeObject(_maxHits);
			oos.flush();

			GeneralUtils.log("Done sending query.", funcname);
			sendSuccess = true;
			ois = new ObjectInputStream(sock.getInputStream());

			sock.setSoTimeout(REMOTE_QUERY_TIMEOUT);

			boolean finished = false;
			CMDocScore cmds = new CMDocScore();
			ResourceSearchResult rsr = null;
			// Loops until the sentinel arrives; an end of stream or an I/O error also leaves the
			// loop through the catch blocks below.
			while (!finished) {
				Object o = ois.readObject();
				if (o instanceof Vector /* XML */) {
					finished = handleXMLResults((Vector) o, cmds);
				} else { // Native Object
					rsr = (ResourceSearchResult) o;
				}
				if (rsr != null) {
					GeneralUtils.log("Received object " + rsr.getName(), funcname);
					if (rsr.getName() != null) {
						if (rsr.getName().equals("finalResult")) {
							finished = true;
							continue;
						}
						_numResults++;
						if (_rl != null) {
							_rl.addResult(rsr);
						} else {
							_results.add(rsr);
						}
					}
				}
			}
		} catch (EOFException eof) {
			// End of stream counts as a normal finish, so the method returns and no fallback is
			// triggered; only a stream that ended with no hits and no cancel is logged.
			if ((!_canceled) && (_numResults == 0)) /*
			 * An empty result set, should not return
			 * this but most likely will
			 */ {
				GeneralUtils.log("Server did not find any matches (EOF).", funcname);
				// EOF is not thrown here as an empty result is not an error
			}
		} catch (MalformedURLException mue) {
			throw mue;
		} catch (IOException ioe) {
			// After cancelQuery the socket error is expected and dropped; otherwise it reaches
			// run, which starts the fallback search.
			if (!_canceled) {
				throw ioe;
			}
		} finally {
			if (ch != null) {
				// The connection is closed on every exit path, including after the sentinel.
				ch.closeConnection();
			}
		}
	}

	public void cancelQuery() {
		String funcname = "ICS::RemoteQueryThread::cancelQuery:";
		// Does nothing before executeQuery has stored a CommHelper or after a first cancel;
		// closing the connection makes the blocked readObject fail.
		if ((!_canceled) && (_commHelper != null)) {
			GeneralUtils.log("Canceling query for: "
				+ _commHelper.getSocket().getRemoteSocketAddress(), funcname);
			_canceled = true;
			_commHelper.closeConnection();
		}
	}

}
