// A stand-in for the WordNet server the program talks to; it looks words up in WordNet 3.1 with extjwnl.
package wordnetserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.sf.extjwnl.JWNLException;
import net.sf.extjwnl.data.IndexWord;
import net.sf.extjwnl.data.POS;
import net.sf.extjwnl.data.PointerUtils;
import net.sf.extjwnl.data.Word;
import net.sf.extjwnl.data.list.PointerTargetNode;
import net.sf.extjwnl.data.list.PointerTargetNodeList;
import net.sf.extjwnl.dictionary.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import us.quadenia.wordnet.common.ParsedWord;
import us.quadenia.wordnet.common.RelationType;
import us.quadenia.wordnet.common.Synset;

/**
 * A stand-in for the WordNet server, on 127.0.0.1. A connection names its service (one length byte
 * and the name in ASCII), sends one line and gets one serialised object back. "PingService" answers
 * "PING_OK". "wordnetService" reads a request of WNClientCommHandler (the method name and its
 * URL-encoded arguments, separated by tabs) and answers what WNClient expects, or the exception.
 * 
 * <pre>
 * java -cp ... wordnetserver.WordnetServer [port]
 * </pre>
 * 
 * The default port is 5000.
 */
public class WordnetServer {

	public static void main(String[] args) throws Exception {
		WordnetServer server = start((args.length > 0) ? Integer.parseInt(args[0]) : 5000);
		System.out.println("WordnetServer on 127.0.0.1:" + server.getPort());
		// The accepting thread is a daemon.
		Thread.currentThread().join();
	}

	/**
	 * Loads WordNet and starts answering; port 0 takes a free port.
	 */
	public static WordnetServer start(int port) throws IOException, JWNLException {
		WordnetServer server = new WordnetServer(Dictionary.getDefaultResourceInstance(),
				new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
		Thread acceptor = new Thread(server::accept, "WordnetServer " + server.getPort());
		acceptor.setDaemon(true);
		acceptor.start();
		return server;
	}

	private WordnetServer(Dictionary dict, ServerSocket serverSocket) {
		_dict = dict;
		_serverSocket = serverSocket;
	}

	public int getPort() {
		return _serverSocket.getLocalPort();
	}

	public void stop() {
		try {
			_serverSocket.close();
		} catch (IOException xcp) {
			xcp.printStackTrace();
		}
	}

	private void accept() {
		while (!_serverSocket.isClosed()) {
			try {
				Socket s = _serverSocket.accept();
				Thread t = new Thread(() -> serve(s), "WordnetServer connection");
				t.setDaemon(true);
				t.start();
			} catch (IOException xcp) {
				if (!_serverSocket.isClosed())
					xcp.printStackTrace();
			}
		}
	}

	/**
	 * Answers one connection.
	 */
	private void serve(Socket s) {
		try (s) {
			InputStream in = s.getInputStream();
			int length = in.read();
			if (length < 0)
				return;
			String serviceName = new String(in.readNBytes(length), StandardCharsets.US_ASCII);
			String line = readLine(in);
			Object reply;
			if (serviceName.equals("PingService")) {
				reply = "PING_OK"; // to PING_REQUEST:wordnetService://
			} else if (serviceName.equals("wordnetService")) {
				reply = answer(line);
			} else {
				System.out.println("WordnetServer: no service " + serviceName);
				return;
			}
			ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
			oos.writeObject(reply);
			oos.flush();
		} catch (IOException xcp) {
			xcp.printStackTrace();
		}
	}

	/**
	 * Reads up to the end of the line, without reading past it.
	 */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b >= 0 && b != '\n'; b = in.read())
			line.write(b);
		return line.toString(StandardCharsets.UTF_8).trim();
	}

	/**
	 * The reply to a request; one request at a time, as the dictionary's caches are not shared
	 * safely. A failure is replied as an Exception with the failure's text, which serialises for
	 * sure.
	 */
	private synchronized Object answer(String line) {
		try {
			String[] a = line.split("\t", -1);
			for (int i = 1; i < a.length; i++)
				a[i] = URLDecoder.decode(a[i], StandardCharsets.UTF_8);
			switch (a[0]) {
			case "getStringWordsInText":
				return parse(a[1]).toArray(new ParsedWord[0]);
			case "getSynsets":
				return toSynsets(senses(a[1]));
			case "getSynsetsSortedByContext":
				return sortedByContext(a[1], a[2]);
			case "getRelated":
				return toSynsets(related(synsetAt(a[1], a[2]), a[3]));
			case "getCoordinated":
				net.sf.extjwnl.data.Synset ss = synsetAt(a[1], a[2]);
				List<net.sf.extjwnl.data.Synset> coordinated = targets(PointerUtils.getCoordinateTerms(ss));
				coordinated.remove(ss);
				return toSynsets(coordinated);
			case "compare":
				return compare(a[1], a[2]);
			default:
				throw new IllegalArgumentException("no method " + a[0]);
			}
		} catch (Exception xcp) {
			return new Exception(xcp.toString());
		}
	}

	/**
	 * The words of the text that WordNet knows: the longest collocation of up to 3 words starting
	 * at each word, else the base form of the word; unknown words are dropped.
	 */
	private List<ParsedWord> parse(String text) throws JWNLException {
		List<String> tokens = new ArrayList<>();
		for (Matcher m = TOKEN.matcher(text); m.find();)
			tokens.add(m.group());
		List<ParsedWord> words = new ArrayList<>();
		for (int i = 0; i < tokens.size(); i++) {
			ParsedWord pw = null;
			for (int n = Math.min(3, tokens.size() - i); n >= 2 && pw == null; n--) {
				String phrase = String.join(" ", tokens.subList(i, i + n));
				for (IndexWord iw : _dict.lookupAllIndexWords(phrase).getIndexWordArray())
					// Morphological processing can shorten a collocation to one of its words.
					if (pw == null && wordCount(iw.getLemma()) == n) {
						pw = new ParsedWord(iw.getLemma().replace('_', ' '), phrase);
						i += n - 1;
					}
			}
			if (pw == null) {
				String base = baseForm(tokens.get(i));
				if (base != null)
					pw = new ParsedWord(base, tokens.get(i));
			}
			if (pw != null)
				words.add(pw);
		}
		return words;
	}

	/**
	 * The base form of the word in WordNet, the word itself if it is one, else that of the first
	 * part of speech in noun, verb, adjective, adverb order; null if WordNet does not know it.
	 */
	private String baseForm(String word) throws JWNLException {
		String base = null;
		for (POS pos : POS.getAllPOS()) {
			IndexWord iw = _dict.lookupIndexWord(pos, word);
			if (iw != null && (base == null || iw.getLemma().equalsIgnoreCase(word)))
				base = iw.getLemma().replace('_', ' ');
		}
		return base;
	}

	/**
	 * The senses of the word: nouns, verbs, adjectives, adverbs, each in WordNet order. A base form
	 * with fewer words than a collocation (like "ice" for "ice cream") does not count.
	 */
	private List<net.sf.extjwnl.data.Synset> senses(String word) throws JWNLException {
		List<net.sf.extjwnl.data.Synset> senses = new ArrayList<>();
		for (POS pos : POS.getAllPOS()) {
			IndexWord iw = _dict.lookupIndexWord(pos, word);
			if (iw != null && wordCount(iw.getLemma()) == wordCount(word))
				senses.addAll(iw.getSenses());
		}
		return senses;
	}

	private static int wordCount(String s) {
		return s.trim().split("[ _]+").length;
	}

	/**
	 * The senses of the word, sorted (stably) by how many known words of the map's labels, other
	 * than the word, are among the base forms of the words of each sense's gloss and lemmas. A map
	 * that does not parse leaves them in WordNet order.
	 */
	private Synset[] sortedByContext(String map, String word) throws JWNLException {
		List<net.sf.extjwnl.data.Synset> senses = senses(word);
		Set<String> context = new HashSet<>();
		try {
			for (String[] label : labels(map))
				for (ParsedWord pw : parse(label[2]))
					context.add(pw._knownWord.toLowerCase());
		} catch (Exception xcp) {
			System.out.println("WordnetServer: map does not parse: " + xcp);
		}
		context.remove(word.toLowerCase());
		context.remove(String.valueOf(baseForm(word)).toLowerCase());
		Map<net.sf.extjwnl.data.Synset, Integer> scores = new HashMap<>();
		for (net.sf.extjwnl.data.Synset ss : senses) {
			StringBuilder text = new StringBuilder(ss.getGloss());
			for (Word w : ss.getWords())
				text.append(' ').append(w.getLemma().replace('_', ' '));
			Set<String> words = new HashSet<>();
			for (ParsedWord pw : parse(text.toString()))
				words.add(pw._knownWord.toLowerCase());
			words.retainAll(context);
			scores.put(ss, words.size());
		}
		senses.sort((x, y) -> scores.get(y) - scores.get(x));
		return toSynsets(senses);
	}

	private net.sf.extjwnl.data.Synset synsetAt(String pos, String offset) throws JWNLException {
		net.sf.extjwnl.data.Synset ss = _dict.getSynsetAt(POS.getPOSForLabel(pos), Long.parseLong(offset));
		if (ss == null)
			throw new IllegalArgumentException("no " + pos + " synset at " + offset);
		return ss;
	}

	/**
	 * The synsets related by the relation named: direct hypernyms or hyponyms, member, part and
	 * substance holonyms or meronyms, or for synonyms the synset itself.
	 */
	private static List<net.sf.extjwnl.data.Synset> related(net.sf.extjwnl.data.Synset ss, String relation)
			throws JWNLException {
		switch (relation) {
		case RelationType.SYNONYM_NAME:
			return List.of(ss);
		case RelationType.HYPERNYM_NAME:
			return targets(PointerUtils.getDirectHypernyms(ss));
		case "HYPONYM":
			return targets(PointerUtils.getDirectHyponyms(ss));
		case "HOLONYM":
			return targets(PointerUtils.getMemberHolonyms(ss), PointerUtils.getPartHolonyms(ss),
					PointerUtils.getSubstanceHolonyms(ss));
		case "MERONYM":
			return targets(PointerUtils.getMemberMeronyms(ss), PointerUtils.getPartMeronyms(ss),
					PointerUtils.getSubstanceMeronyms(ss));
		default:
			throw new IllegalArgumentException("no relation " + relation);
		}
	}

	/**
	 * The synsets of the lists, each once, in order.
	 */
	private static List<net.sf.extjwnl.data.Synset> targets(PointerTargetNodeList... lists) {
		Set<net.sf.extjwnl.data.Synset> synsets = new LinkedHashSet<>();
		for (PointerTargetNodeList list : lists)
			for (PointerTargetNode node : list)
				synsets.add(node.getSynset());
		return new ArrayList<>(synsets);
	}

	private static Synset[] toSynsets(List<net.sf.extjwnl.data.Synset> synsets) {
		Synset[] result = new Synset[synsets.size()];
		for (int i = 0; i < result.length; i++) {
			net.sf.extjwnl.data.Synset ss = synsets.get(i);
			String[] words = new String[ss.getWords().size()];
			for (int j = 0; j < words.length; j++)
				words[j] = ss.getWords().get(j).getLemma().replace('_', ' ');
			result[i] = new Synset(ss.getPOS().getLabel(), ss.getOffset(), words, ss.getGloss());
		}
		return result;
	}

	/**
	 * The labels of an encoded map: {type, id, label}, with type "cpt" for the concepts and "lp" for
	 * the linking phrases.
	 */
	private static List<String[]> labels(String map) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setErrorHandler(new DefaultHandler()); // throws, without printing
		Element root = builder.parse(new InputSource(new StringReader(map))).getDocumentElement();
		List<String[]> labels = new ArrayList<>();
		String[][] lists = { { "conceptList", "concept", "cpt" }, { "linkingPhraseList", "linkingPhrase", "lp" } };
		for (String[] list : lists)
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
				if (n.getNodeName().equals(list[0]))
					for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
						if (c.getNodeName().equals(list[1]))
							labels.add(new String[] { list[2], ((Element) c).getAttribute("id"),
									((Element) c).getAttribute("label") });
		return labels;
	}

	/**
	 * Matches each label of the source map with each of the target map, word by word. Two words
	 * with the same base form are a KEYWORD on both sides; two that share a synset are SYNONYMs on
	 * both sides; otherwise, when one is among the hypernyms (up to 3 levels, over all its senses)
	 * of the other, the more general word is the HYPERNYM and the other the KEYWORD. The term is the
	 * base form for a keyword, the target's base form for synonyms, and the more general word for a
	 * hypernym.
	 */
	private String compare(String srcMap, String tgtMap) throws Exception {
		List<String[]> srcLabels = labels(srcMap);
		List<String[]> tgtLabels = labels(tgtMap);
		Map<String, List<ParsedWord>> parsed = new HashMap<>();
		for (String[] label : srcLabels)
			parsed.computeIfAbsent(label[2], this::parseQuietly);
		for (String[] label : tgtLabels)
			parsed.computeIfAbsent(label[2], this::parseQuietly);
		Map<String, Set<String>> synsetKeys = new HashMap<>();
		Map<String, Set<String>> hypernyms = new HashMap<>();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><matches>");
		for (String[] src : srcLabels) {
			List<ParsedWord> srcWords = parsed.get(src[2]);
			for (String[] tgt : tgtLabels) {
				List<ParsedWord> tgtWords = parsed.get(tgt[2]);
				StringBuilder words = new StringBuilder();
				for (ParsedWord s : srcWords)
					for (ParsedWord t : tgtWords) {
						String sw = s._knownWord.toLowerCase();
						String tw = t._knownWord.toLowerCase();
						String srcRel = "KEYWORD", tgtRel = "KEYWORD", term = s._knownWord;
						if (!sw.equals(tw)) {
							Set<String> shared = new HashSet<>(info(sw, synsetKeys, hypernyms));
							shared.retainAll(info(tw, synsetKeys, hypernyms));
							if (!shared.isEmpty()) {
								srcRel = tgtRel = RelationType.SYNONYM_NAME;
								term = t._knownWord;
							} else if (hypernyms.get(sw).contains(tw)) {
								tgtRel = RelationType.HYPERNYM_NAME;
								term = t._knownWord;
							} else if (hypernyms.get(tw).contains(sw)) {
								srcRel = RelationType.HYPERNYM_NAME;
							} else {
								continue;
							}
						}
						words.append("<word srcWord=\"").append(escape(s._originalWord)).append("\" srcRel=\"")
								.append(srcRel).append("\" tgtWord=\"").append(escape(t._originalWord))
								.append("\" tgtRel=\"").append(tgtRel).append("\" term=\"").append(escape(term))
								.append("\"/>");
					}
				if (words.length() > 0)
					xml.append("<match srcID=\"").append(escape(src[1])).append("\" srcType=\"").append(src[0])
							.append("\" srcKWCnt=\"").append(srcWords.size()).append("\" tgtID=\"")
							.append(escape(tgt[1])).append("\" tgtType=\"").append(tgt[0]).append("\" tgtKWCnt=\"")
							.append(tgtWords.size()).append("\">").append(words).append("</match>");
			}
		}
		return xml.append("</matches>").toString();
	}

	private List<ParsedWord> parseQuietly(String text) {
		try {
			return parse(text);
		} catch (JWNLException xcp) {
			throw new IllegalStateException(xcp);
		}
	}

	/**
	 * The keys of the synsets of the base form, over all its senses; puts them in synsetKeys and the
	 * lower-case words of its hypernyms up to 3 levels in hypernyms, once per word.
	 */
	private Set<String> info(String word, Map<String, Set<String>> synsetKeys, Map<String, Set<String>> hypernyms)
			throws JWNLException {
		if (!synsetKeys.containsKey(word)) {
			Set<String> keys = new HashSet<>();
			Set<String> general = new HashSet<>();
			List<net.sf.extjwnl.data.Synset> level = senses(word);
			for (net.sf.extjwnl.data.Synset ss : level)
				keys.add(ss.getPOS().getKey() + ss.getOffset());
			for (int depth = 0; depth < 3; depth++) {
				List<net.sf.extjwnl.data.Synset> next = new ArrayList<>();
				for (net.sf.extjwnl.data.Synset ss : level)
					next.addAll(targets(PointerUtils.getDirectHypernyms(ss)));
				for (net.sf.extjwnl.data.Synset ss : next)
					for (Word w : ss.getWords())
						general.add(w.getLemma().replace('_', ' ').toLowerCase());
				level = next;
			}
			synsetKeys.put(word, keys);
			hypernyms.put(word, general);
		}
		return synsetKeys.get(word);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A word: letters and digits, with hyphens or apostrophes inside. */
	private static final Pattern TOKEN = Pattern.compile("[\\p{L}\\p{N}]+(?:['-][\\p{L}\\p{N}]+)*");

	private final Dictionary _dict;
	private final ServerSocket _serverSocket;
}
