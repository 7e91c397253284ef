package nlk.compare.textCompare;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.Node;
import nlk.wordnet.comm.WNCommSupplier;
import nlk.wordnet.wordnetMod.XmlMapEncoder;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import us.quadenia.wordnet.client.WNClient;
import us.quadenia.wordnet.client.WNCommListener;
import us.quadenia.wordnet.common.PhraseMatch;
import us.quadenia.wordnet.common.WordMatch;
import us.quadenia.wordnet.util.parsers.CompareClientXMLParser;

/**
 * WordnetTextCompareProvider implements a concept map matching service using
 * Wordnet as a knowledgebase.
 *
 */
public class WordnetTextCompareProvider implements WNCommListener
{
    private static final int SYNSET_LOOKUP_MAX = 1;

    /** Handle to the local wordnet client */
    private static WNClient _wnClient = null;

    /** Flag indicating whether or not client is currently connected to server */
    private static boolean _wnServerOnline = true;

    /** Working directory, set by the first instance created */
    private static String _workDir = null;

    /** Last exception encountered during matching operation */
    private Exception _wnException = null;

    /** Source concept map for matching operation */
    private GraphicalConceptMap _sourceCmap = null;

    /** Target concept map for matching operation */
    private GraphicalConceptMap _targetCmap = null;

    /** String representing the XML encoded source concept map that
     * can be sent to a wordnet client for matching */
    private String _sourceEncodedCmap = null;

    /** String representing the XML encoded target concept map that
     * can be sent to a wordnet client for matching */
    private String _targetEncodedCmap = null;

    /** XML Encoder for source map.  Object also reused by {runCompare()} */
    private XmlMapEncoder sourceMapEncoder = null;

    /** XML Encoder for target map.  Object also reused by {runCompare()} */
    private XmlMapEncoder targetMapEncoder = null;

    public static final String WN_EXCEPTION = "WORDNET_EXCEPTION";

    private Hashtable _srcPhraseToTgtMatches = null;

    /**
     * Returns the reference to the source concept map used in comparer.
     */
    public GraphicalConceptMap getSourceCmap()
    {
        return _sourceCmap;
    }

    public GraphicalConceptMap getTargetCmap()
    {
        return _targetCmap;
    }

    /**
     * Removes characters that cause problems in comparison.
     */
    public String checkChars(String s)
    {
        if (s == null)
        return s;
        
        // Each '?' becomes a space rather than being removed, so the trim below only clears the
        // ones at the ends.
        s = s.replace('?',' ');

        s= s.trim();

        return s;
    }

    /**
     * GetPhraseMatches --
     *
     * Returns a vector of all PhraseMatches for a give phrase.
     */
    public Vector getPhraseMatches(String srcPhrase)
    {
        Vector pmVector = (Vector) _srcPhraseToTgtMatches.get(srcPhrase);
        return pmVector;
    }


    /**
     *  Find the phrase matches for two phrases.  The comparison results
     *  are computed on the first call.
     */
    public synchronized PhraseMatch getPhraseMatch (String srcPhrase, String tgtPhrase)
    {
        PhraseMatch pm;
        // The match table is built once, on the first lookup, and reused afterwards; the method is
        // synchronized so two callers cannot both start a compare.
        if (_srcPhraseToTgtMatches == null) _srcPhraseToTgtMatches = runCompare();

        // Table keys are source labels, so the source phrase is stripped of punctuation before
        // lookup and must then equal a label exactly.
        String sp = CompareClientXMLParser.removePunctuation(srcPhrase);

        Vector pmVector = (Vector) _srcPhraseToTgtMatches.get(sp);
        // A phrase with no match entries returns null, which callers cannot tell apart from a
        // failed compare without checking getException().
        if (pmVector == null) return null;

        for (int p=0; p<pmVector.size();p++)
        {
            pm = (PhraseMatch) pmVector.elementAt(p);
            // The target phrase is stripped of punctuation the same way and compared for exact
            // equality; the first PhraseMatch with an equal target wins.
            String tp = CompareClientXMLParser.removePunctuation(tgtPhrase);
            if (tp.equals(pm._tgtPhrase))
            {
                    return pm;
            }
        }

        return null;
    }


    private  Hashtable runCompare()
    {
        Hashtable srcPhraseToTgtMatches = new Hashtable();

        try
        {
            String srcEncodedMapWithMatches;
            // Both maps were encoded in the constructor, so this sends whatever they held then;
            // later edits to the maps are not seen.
            srcEncodedMapWithMatches = _wnClient.compare(_sourceEncodedCmap, _targetEncodedCmap);
            System.out.println(srcEncodedMapWithMatches);

            CompareClientXMLParser srcMatchParser =
              new CompareClientXMLParser(srcEncodedMapWithMatches);


            NodeList nodeList, wordList;
            Element wordElem;
            nodeList = srcMatchParser.getMatchNodeList();

            int i;

            // A null node list is treated like an empty result and yields an empty table.
            for (i = 0; (nodeList!=null) && (i < nodeList.getLength()); i++)
            {
                Element elem = (Element) nodeList.item(i);

                // A missing or non-numeric srcID, tgtID or keyword count throws
                // NumberFormatException. That ends the loop, but entries already added are kept.
                int srcID = Integer.parseInt(elem.getAttribute("srcID"));
                String srcType = elem.getAttribute("srcType");
                int  srcKWCnt = Integer.parseInt(elem.getAttribute("srcKWCnt"));

                int tgtID = Integer.parseInt(elem.getAttribute("tgtID"));
                String tgtType = elem.getAttribute("tgtType");
                int tgtKWCnt = Integer.parseInt(elem.getAttribute("tgtKWCnt"));

                // Labels are looked up by ID joined with type, e.g. ID 3 and type "concept" give
                // the key "3concept". A pair the encoder does not know yields a null label.
                String srcLabel = (String)sourceMapEncoder._idxTypeToLabel.get(srcID+srcType);
                String tgtLabel = (String)targetMapEncoder._idxTypeToLabel.get(tgtID+tgtType);

                PhraseMatch pm = new PhraseMatch(srcLabel, tgtLabel, srcKWCnt, tgtKWCnt);

                wordList = elem.getElementsByTagName("word");

                for (int w = 0; w < wordList.getLength(); w++)
                {

                    wordElem = (Element) wordList.item(w);
                    String srcWord = wordElem.getAttribute("srcWord");
                    String srcRel = wordElem.getAttribute("srcRel");
                    String tgtWord = wordElem.getAttribute("tgtWord");
                    String tgtRel = wordElem.getAttribute("tgtRel");
                    String term = wordElem.getAttribute("term");

                    WordMatch wm = new WordMatch(srcID, srcType, srcWord, srcRel, srcKWCnt,
                                          tgtID, tgtType, tgtWord, tgtRel, tgtKWCnt, term);

                    pm.addMatch(wm);
                }

                // Several match elements can share a source label, so each label maps to a Vector
                // that collects all of its PhraseMatches in document order.
                Vector existingV = (Vector) srcPhraseToTgtMatches.get(srcLabel);
                if (existingV == null)
                {
                    existingV = new Vector();
                    srcPhraseToTgtMatches.put(srcLabel, existingV);
                }

                existingV.add(pm);
            }
        }
        catch (Exception e)
        {
            // Any failure is stored rather than thrown, and the partial table is still returned
            // and cached, so the compare is not retried.
            _wnException=e;
        }

        return srcPhraseToTgtMatches;
    }

    public Exception getException()
    {
        return _wnException;
    }

    /**
     * Connects to the wordnet client and XML encodes both concept maps.
     */
    public WordnetTextCompareProvider(String workingDirectory, GraphicalConceptMap sourceMap,
                               GraphicalConceptMap targetMap)
    {
        // The working directory is static and kept from the first instance; the argument to later
        // constructors is ignored.
        if (_workDir == null)
        {
            _workDir = workingDirectory;
        }

        WNCommSupplier commSupplier;

        commSupplier = WNCommSupplier.getInstance();

        // Register as comm listener so we know when server goes online and offline
        commSupplier.registerCommListener ((WNCommListener)this);

        //Annex into the communications pipeline
        commSupplier.init();
        // The client is static, so every construction replaces the one shared by all instances.
        _wnClient = commSupplier.getClient();

        // The server is marked online by default here, before any status report from the supplier.
        announceWnServerOnline("Default online");

        _sourceCmap = sourceMap;
        _targetCmap = targetMap;

        // The encoders are kept as fields because runCompare() needs their ID-and-type to label
        // tables to decode the results.
        sourceMapEncoder = new XmlMapEncoder(sourceMap.getConceptMapRef());
        _sourceEncodedCmap = sourceMapEncoder.getEncodedMap();
        targetMapEncoder = new XmlMapEncoder(targetMap.getConceptMapRef());
        _targetEncodedCmap = targetMapEncoder.getEncodedMap();
    }


    /**
     * GetAllPhrases returns an array containing all concepts and linking phrases
     * froma given conceptMap
     */
    public String[] getAllPhrases(ConceptMap cm)
    {
        // The array is sized from the two counts; if the enumerations yield more nodes than
        // counted, an ArrayIndexOutOfBoundsException results.
        String[] phrases =
            new String[cm.getNumConcepts() + cm.getNumLinkingPhrases()];

        int i=0;
        for (Enumeration e = cm.getConceptRefs(); e.hasMoreElements();)
        {
            Node c = (Node) e.nextElement();
            phrases[i]=c.getLabel();
            i++;
        }

        for (Enumeration e = cm.getLinkingPhraseRefs(); e.hasMoreElements();)
        {
            Node c = (Node) e.nextElement();
            phrases[i]=c.getLabel();
            i++;
        }

        return phrases;
    }

    /**
     * Called by comm supplier to inform us of change in status of WN Server
     */
    public void announceWnServerOnline(String description)
    {
        _wnServerOnline = true;
        System.out.println("WnTextComp: WORDNET SERVER ONLINE " +
                           (description != null ? description : ""));
    }

    public void announceWnServerOffline(String description)
    {
        _wnServerOnline = false;
        System.out.println("WnTextComp: WORDNET SERVER OFFLINE " +
                           (description != null ? description : ""));
    }

    private long lastStartTime = System.currentTimeMillis();
    private void recordTime(String operationDesc)
    {
    }
}
