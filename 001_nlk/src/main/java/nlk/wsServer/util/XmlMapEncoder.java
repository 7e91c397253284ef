/*
 * Builds an XML string describing a concept map: its id and title, its concepts and linking
 * phrases each numbered by array position, the relations between those numbers, and, when a
 * component was given, the concepts selected in it. doEncode fills the concept and phrase arrays
 * first, and every later id is looked up by findNodeIndex in those arrays, so the enumeration
 * order of the map fixes all ids. Every label passes through cleanLabel. getEncodedMap wraps
 * doEncode and turns any exception into a printed stack trace and a null result.
 */
package nlk.wsServer.util;

import java.util.Enumeration;
import java.util.StringTokenizer;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.util.CMapComponent;

/**
 *  Encode an XML representation of a cmap.
 *
 */

public class XmlMapEncoder {



    /**
     * With no component, the selected concept list is written empty.
     */
    public XmlMapEncoder(ConceptMap cmap) {
        if (cmap == null)
            throw new NullPointerException("cmap");

        _cmap = cmap;
    }

    public XmlMapEncoder(CMapComponent cmc) {
        if (cmc == null)
            throw new NullPointerException("cmc");

        _cmc = cmc;
        // The map is reached through the component's graphical map, and the component is kept so
        // its selection can be read during encoding.
        _cmap = _cmc.getGraphicalConceptMapRef().getConceptMapRef();
    }


    /**
     * Returns the map encoded in an XML format
     * or null if an exception occurs.
     *
     * @return the map encoded in an XML format.
     */
    public String getEncodedMap()
    {
        try {
            return doEncode();
        } catch (Exception ex) {
            System.out.println("XmlMapEncoder :: A problem ocurred  while trying to encode: ");
            ex.printStackTrace();
            return null;
        }
    }


    private String doEncode() {
        String concLabel, lpLabel;

        // getConcepts returns the existing array once _concepts is set, so a second encode reuses
        // the concepts from the first call while linking phrases are read again.
        _concepts = getConcepts();
        _lphrases = getLinkingPhrases();

        String mapID = _cmap.getId().toString();
        String mapTitle = _cmap.getResourceInfoRef().getResourceName();
        mapTitle = cleanLabel(mapTitle);

        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
        sb.append("<encodedmap version=\"3.0\">\n");
        sb.append("<mapID>").append(mapID).append("</mapID>\n");
        sb.append("<mapTitle>").append(mapTitle).append("</mapTitle>\n");
        sb.append("<conceptList>\n");
        if (_concepts != null) {
            for (int i = 0; i < _concepts.length; i++) { 
                concLabel = cleanLabel(_concepts[i].getLabel());
                // The id is the loop position, so the third concept is written with id "2" and
                // relations refer to it by that number.
                sb.append("  <concept label=\"" + concLabel + "\" id=\""+i+"\"/>\n");
            }
        }
        sb.append("</conceptList>\n");

        // Linking phrases
        sb.append("<linkingPhraseList>\n");
        if(_lphrases!=null){
            for(int i=0; i<_lphrases.length; i++){
                lpLabel = cleanLabel(_lphrases[i].getLabel());
                sb.append("  <linkingPhrase label=\"" + lpLabel + "\" id=\"" + i + "\"/>\n");
            }
        }
        sb.append("</linkingPhraseList>\n");

        // Relation list
        sb.append("<relationList>\n");
        // Each outgoing connection leads either to a linking phrase, giving one rel line per
        // concept that phrase points to, or straight to a concept, giving one rel line with lpID
        // -1.
        for(int i=0;i<_concepts.length;i++){
            Concept conc = _concepts[i];
            // Lookup is by equals and returns the first matching position, or -1 if the concept is
            // absent.
            int currConcID = findNodeIndex(conc, _concepts);
            Enumeration connEnum = conc.getOutgoingConnectionRefs();
            while(connEnum.hasMoreElements()){
                Connection conn = (Connection)connEnum.nextElement();
                Node node = conn.getSecondNodeRef();
                int lpIndex = -1;
                int concIndex = -1;
                // Example: concept 0 links to phrase 1, which links to concepts 2 and 3, giving
                // rel 0 to 2 with lpID 1 and rel 0 to 3 with lpID 1.
                if(node instanceof LinkingPhrase){
                    LinkingPhrase lp = (LinkingPhrase)node;
                    lpIndex = findNodeIndex(lp, _lphrases);
                    Enumeration enumAux = lp.getOutgoingConnectionRefs();
                    while(enumAux.hasMoreElements()){
                        conn = (Connection)enumAux.nextElement();
                        // Targets of a phrase are cast to Concept; any other node type throws
                        // ClassCastException, which getEncodedMap turns into null. Reassigning
                        // conc here does not change fromID, which uses currConcID taken earlier.
                        conc = (Concept)conn.getSecondNodeRef();
                        concIndex = findNodeIndex(conc,_concepts);
                        sb.append("  <rel fromID=\""+currConcID+"\" toID=\"" + concIndex+"\" lpID=\""+lpIndex+"\"/>\n");
                    }
                }
                else if(node instanceof Concept){
                    conc = (Concept)node;
                    concIndex = findNodeIndex(conc,_concepts);
                    sb.append("  <rel fromID=\""+currConcID+"\" toID=\"" + concIndex+"\" lpID=\""+lpIndex+"\"/>\n");
                }
            }
        }
        sb.append("</relationList>\n");

        // Selected concept list
        sb.append("<selectedConceptList>\n");
        if(_cmc!=null){
            // Only GraphicalConcept entries are written; a selected concept not found in the array
            // gets id -1.
            Enumeration selConcEnum = _cmc.getSelectedGraphicalEntitys();
            while(selConcEnum.hasMoreElements()){
                Object obj = selConcEnum.nextElement();
                if(obj instanceof GraphicalConcept){
                    GraphicalConcept gc = (GraphicalConcept)obj;
                    Concept conc = gc.getConceptRef();
                    int index = findNodeIndex(conc,_concepts);
                    sb.append("  <concept id=\"" + index + "\"/>\n");
                }
            }   
        }
        sb.append("</selectedConceptList>\n");

        sb.append("</encodedmap>");
        return sb.toString();
    }

    /**
     * The array is sized by getNumConcepts and filled in enumeration order, so the count and the
     * enumeration must agree.
     */
    protected Concept[] getConcepts() {
        if (_concepts !=null)
            return _concepts;

        ConceptMap cm = _cmap;

        int i=0;
        int size = cm.getNumConcepts();
        Concept[] concepts = new Concept[size];

        Enumeration en = cm.getConceptRefs();
        while (en.hasMoreElements()) {
            concepts[i++] = (Concept) en.nextElement();
        }
        return concepts;
    }

    /**
     * Linear search by equals; the first match wins and -1 means not found.
     */
    protected int findNodeIndex(Node node, Node[] nodeArr){
        int i=0,idx=-1;
        for(i=0;i<nodeArr.length;i++){
            if(nodeArr[i].equals(node)){
                idx = i;
                break;
            }
        }
        return idx;
    }

    protected String cleanLabel(String s){
        String cleanPhrase = "";
        // Listed characters act only as separators and are dropped; periods inside tokens are
        // removed and words are rejoined with single spaces. Example: "Hello, world. <x>" gives
        // tokens "Hello", "world.", "x>" and the result "Hello world x>". A null label makes
        // StringTokenizer throw NullPointerException.
        StringTokenizer strtok = new StringTokenizer(s," ,:;'\"?/[]{}!@#$%^&*()=+<");
        while(strtok.hasMoreTokens()){
            String word = strtok.nextToken();
            word = word.replaceAll("[.]","");
            cleanPhrase += word + " ";
        }
        return cleanPhrase.trim();
    }

    /**
     * Same filling rule as getConcepts, but without reusing an earlier array.
     */
    protected LinkingPhrase[] getLinkingPhrases(){
        ConceptMap cm = _cmap;

        int i=0;
        int size = cm.getNumLinkingPhrases();
        LinkingPhrase[] lphrases = new LinkingPhrase[size];

        Enumeration en = cm.getLinkingPhraseRefs();
        while (en.hasMoreElements()) {
            lphrases[i++] = (LinkingPhrase) en.nextElement();
        }

        return lphrases;
    }


    public static final String INVALID_CHARS = "\r\t\n<>.,:";
    private Concept[] _concepts = null;
    private LinkingPhrase[] _lphrases = null;
    private ConceptMap _cmap = null;
    private CMapComponent _cmc = null;
}
