package us.quadenia.wordnet.client;

import edu.cyverix.io.CommHelper;
import edu.cyverix.io.RequestSender;
import edu.cyverix.net.HostConnectionInfo;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import us.quadenia.wordnet.common.RelationType;
import us.quadenia.wordnet.common.Synset;

/**
 * Sends requests to one WordNet server, on a connection of its own each, to the service
 * "wordnetService". A request is one line: the method name and its arguments, separated by tabs,
 * each URL-encoded in UTF-8; a Synset is sent as two arguments, its part of speech and offset, and
 * a RelationType as its name. The reply is one serialised object.
 */
public class WNClientCommHandler {

	/** The time in ms allowed to connect, and to wait for the reply. */
	public static final int TIMEOUT = 20000;

	public WNClientCommHandler(HostConnectionInfo hci) {
		_hci = hci;
	}

	/**
	 * Sends the request and returns the reply.
	 * 
	 * @throws Exception if the server cannot be reached, or the reply is an exception
	 */
	public Object sendRequest(String method, Object... args) throws Exception {
		StringBuilder line = new StringBuilder(method);
		for (Object arg : args) {
			if (arg instanceof Synset) {
				Synset ss = (Synset) arg;
				// A Synset takes two fields, so the server sees one argument more per synset; the
				// offset is a number and needs no encoding.
				line.append('\t').append(encode(ss.getType())).append('\t').append(ss.getOffset());
			} else if (arg instanceof RelationType) {
				line.append('\t').append(encode(((RelationType) arg).getName()));
			} else {
				// Null goes as an empty field, so the server cannot tell null from "".
				line.append('\t').append(encode((arg == null) ? "" : arg.toString()));
			}
		}
		Object reply;
		CommHelper helper = RequestSender.talkToService(_hci, SERVICE_NAME, TIMEOUT);
		try {
			// Bounds the wait for the reply to TIMEOUT ms.
			helper.getSocket().setSoTimeout(TIMEOUT);
			helper.sendLine(line.toString());
			reply = helper.receiveObject();
		} finally {
			// Closed in every case, before the reply is looked at.
			helper.closeConnection();
		}
		// An exception sent as the reply is thrown here as if raised locally.
		if (reply instanceof Exception)
			throw (Exception) reply;
		return reply;
	}

	private static String encode(String s) {
		// Tabs become %09 and line breaks %0A, so no argument can split the fields or end the
		// line.
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static final String SERVICE_NAME = "wordnetService";

	private final HostConnectionInfo _hci;
}
