package us.quadenia.wordnet.client;

import us.quadenia.wordnet.common.ParsedWord;
import us.quadenia.wordnet.common.RelationType;
import us.quadenia.wordnet.common.Synset;

/**
 * Looks words up on a WordNet server. Each call returns null at once when there is no server, and
 * null when the request fails.
 */
public class WNClient {

	/**
	 * A client with no server yet.
	 */
	public WNClient() {
	}

	public WNClient(WNClientCommHandler commHandler) {
		_commHandler = commHandler;
	}

	/**
	 * Makes the client talk to another server.
	 */
	public void setCommHandler(WNClientCommHandler commHandler) {
		_commHandler = commHandler;
	}

	/**
	 * The words of the text that WordNet knows, with their base forms.
	 */
	public ParsedWord[] getStringWordsInText(String text, boolean flag) {
		// The cast is outside request's catch, so a reply of another type throws
		// ClassCastException to the caller.
		return (ParsedWord[]) request("getStringWordsInText", text, flag);
	}

	/**
	 * The senses of the word, nouns first, then verbs, adjectives and adverbs.
	 */
	public Synset[] getSynsets(String word) {
		return (Synset[]) request("getSynsets", word);
	}

	/**
	 * The senses of the word, those closest to the labels of the encoded map first.
	 */
	public Synset[] getSynsetsSortedByContext(String encodedMap, String word) {
		return (Synset[]) request("getSynsetsSortedByContext", encodedMap, word);
	}

	/**
	 * The synsets related to the synset by the relation.
	 */
	public Synset[] getRelated(Synset ss, RelationType relation) {
		return (Synset[]) request("getRelated", ss, relation);
	}

	/**
	 * The coordinate terms of the synset: the other kinds of its hypernyms.
	 */
	public Synset[] getCoordinated(Synset ss) {
		return (Synset[]) request("getCoordinated", ss);
	}

	/**
	 * Compares the labels of two encoded maps; returns the matches as XML.
	 */
	public String compare(String srcEncodedMap, String tgtEncodedMap) {
		return (String) request("compare", srcEncodedMap, tgtEncodedMap);
	}

	private Object request(String method, Object... args) {
		// Read once, so a concurrent setCommHandler cannot split the null check from the call.
		WNClientCommHandler handler = _commHandler;
		if (handler == null)
			return null;
		try {
			return handler.sendRequest(method, args);
		} catch (Exception xcp) {
			// Failures are printed and become null, so callers cannot tell a failed request from
			// having no server.
			System.out.println("WNClient :: " + method + " failed: " + xcp.getMessage());
			return null;
		}
	}

	/**
	 * Volatile so a handler set on one thread is seen by requests on others.
	 */
	private volatile WNClientCommHandler _commHandler;
}
