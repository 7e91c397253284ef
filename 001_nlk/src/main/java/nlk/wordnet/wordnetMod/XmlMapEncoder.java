/*
 * Serializes a concept map into an XML string that lists its concepts, its linking phrases, the
 * relations between them, and the concepts selected in an optional component. getEncodedMap wraps
 * doEncode. doEncode first snapshots the concepts and linking phrases into arrays, and each
 * element's array position becomes the id written to the XML. findNodeIndex maps connected nodes
 * back to those ids with a linear equals scan. A label table keyed by index and kind is rebuilt on
 * every encoding and stays readable afterwards.
 */
package nlk.wordnet.wordnetMod;

import java.util.Enumeration;
import java.util.Hashtable;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.util.CMapComponent;

import us.quadenia.wordnet.util.parsers.CompareClientXMLParser;

public class XmlMapEncoder {

  public XmlMapEncoder(ConceptMap cmap) {
    if (cmap == null)
      throw new NullPointerException("cmap");
    _cmap = cmap;
  }

  /**
   * The concept map is reached through the component's graphical map, and keeping the component
   * enables the selected-concept section.
   */
  public XmlMapEncoder(CMapComponent cmc) {
    if (cmc == null)
      throw new NullPointerException("cmc");
    _cmc = cmc;
    _cmap = _cmc.getGraphicalConceptMapRef().getConceptMapRef();
  }

  /**
   * Any exception is printed and turned into a null result, so callers must check for null.
   */
  public String getEncodedMap() {
    try {
      return doEncode();
    } catch (Exception ex) {
      System.out.println("XmlMapEncoder :: A problem ocurred  while trying to encode: ");
      ex.printStackTrace();
      return null;
    }
  }

  private String doEncode() {
    // Keys are the index followed by "cpt" or "lp": concept 3 gives "3cpt" and linking phrase 3
    // gives "3lp", so the same index of both kinds never collides.
    _idxTypeToLabel = new Hashtable(100);

    // Both arrays must be filled before writing, because every id below is a position in them.
    _concepts = getConcepts();
    _lphrases = getLinkingPhrases();

    String mapID = _cmap.getId().toString();
    // Only &, < and > are escaped, which is enough for element text.
    String mapTitle = escapeXml(_cmap.getResourceInfoRef().getResourceName());

    StringBuffer sb = new StringBuffer();
    sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    sb.append("<encodedmap version=\"3.0\">\n");
    sb.append("<mapID>").append(mapID).append("</mapID>\n");
    sb.append("<mapTitle>").append(mapTitle).append("</mapTitle>\n");
    sb.append("<conceptList>\n");

    Concept conc = null;
    if (_concepts != null) {

      for (int i = 0; i < _concepts.length; i++) {
        // Labels go inside quoted attributes, and cleaning them is left to removePunctuation.
        String concLabel = cleanLabel(_concepts[i].getLabel());
        sb.append("  <concept label=\"" + concLabel + "\" id=\"" + i + "\"/>\n");
        Integer cint = (Integer) i;
        _idxTypeToLabel.put(cint + "cpt", concLabel);
      }
    }
    sb.append("</conceptList>\n");

    sb.append("<linkingPhraseList>\n");
    LinkingPhrase lp = null;
    if (_lphrases != null) {
      for (int i = 0; i < _lphrases.length; i++) {
        String lpLabel = cleanLabel(_lphrases[i].getLabel());
        sb.append("  <linkingPhrase label=\"" + lpLabel + "\" id=\"" + i + "\"/>\n");
        Integer cint = (Integer) i;
        _idxTypeToLabel.put(cint + "lp", lpLabel);
      }
    }
    sb.append("</linkingPhraseList>\n");

    sb.append("<relationList>\n");
    // A concept A linked through phrase p to concepts B and C yields two rel elements from A, one
    // to B and one to C, both with p's id. A direct concept-to-concept connection yields one rel
    // with lpID -1.
    for (int i = 0; i < _concepts.length; i++) {
      conc = _concepts[i];
      int currConcID = findNodeIndex(conc, _concepts);
      for (Enumeration connEnum = conc.getOutgoingConnectionRefs(); connEnum.hasMoreElements();) {
        Connection conn = (Connection) connEnum.nextElement();
        Node node = conn.getSecondNodeRef();
        int lpIndex = -1;
        int concIndex = -1;
        if (node instanceof LinkingPhrase) {
          lp = (LinkingPhrase) node;
          lpIndex = findNodeIndex(lp, _lphrases);
          for (Enumeration enumAux = lp.getOutgoingConnectionRefs(); enumAux.hasMoreElements();) {
            conn = (Connection) enumAux.nextElement();
            // This cast requires each target of a linking phrase to be a Concept; any other node
            // throws ClassCastException, which getEncodedMap turns into null.
            conc = (Concept) conn.getSecondNodeRef();
            concIndex = findNodeIndex(conc, _concepts);

            // A linking phrase with no outgoing connections produces no rel for that connection.
            sb.append("  <rel fromID=\"" + currConcID + "\" toID=\"" + concIndex + "\" lpID=\"" + lpIndex + "\"/>\n");
          }
        } else if (node instanceof Concept) {
          conc = (Concept) node;
          concIndex = findNodeIndex(conc, _concepts);

          sb.append("  <rel fromID=\"" + currConcID + "\" toID=\"" + concIndex + "\" lpID=\"" + lpIndex + "\"/>\n");
        }
      }
    }
    sb.append("</relationList>\n");

    sb.append("<selectedConceptList>\n");
    if (_cmc != null) {
      // Only GraphicalConcept entries are written; other selected entities are skipped.
      for (Enumeration selConcEnum = _cmc.getSelectedGraphicalEntitys(); selConcEnum.hasMoreElements();) {
        Object  obj = selConcEnum.nextElement();
        if (obj instanceof GraphicalConcept) {
          GraphicalConcept gc = (GraphicalConcept) obj;
          conc = gc.getConceptRef();
          int index = findNodeIndex(conc, _concepts);
          sb.append("  <concept id=\"" + index + "\"/>\n");
        }
      }
    }
    sb.append("</selectedConceptList>\n");

    sb.append("</encodedmap>");
    return sb.toString();
  } //end doEncode

  /**
   * Once _concepts is set, the same array is returned, so later encodings reuse the first
   * snapshot. The new array is sized from getNumConcepts and filled in enumeration order.
   */
  protected Concept[] getConcepts() {
    if (_concepts != null) {
      return _concepts;
    } else {
      ConceptMap cm = _cmap;
      int size = cm.getNumConcepts();
      int i = 0;
      Concept[] concepts = new Concept[size];
      for (Enumeration en = cm.getConceptRefs(); en.hasMoreElements(); ) {
        concepts[i++] = (Concept) en.nextElement();
      }
      return concepts;
    }

  }

  /**
   * Returns the first position whose element equals the node, or -1 when none does.
   */
  protected int findNodeIndex(Node node, Node[] nodeArr) {
    int idx = -1;
    for (int i = 0; i < nodeArr.length; i++) {
      if (nodeArr[i].equals(node)) {
        idx = i;
        break;
      }
    }
    return idx;
  }

  protected String cleanLabel(String lbl) {
    //Only remove invalid characters here...
    return CompareClientXMLParser.removePunctuation(lbl);

  }

  private static String escapeXml(String s) {
    if (s == null)
      return s;
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /**
   * Unlike getConcepts, this rebuilds the array on every call.
   */
  protected LinkingPhrase[] getLinkingPhrases() {
    ConceptMap cm = _cmap;
    int size = cm.getNumLinkingPhrases();
    int i = 0;
    LinkingPhrase[] lphrases = new LinkingPhrase[size];
    for (Enumeration en = cm.getLinkingPhraseRefs(); en.hasMoreElements(); ) {
      lphrases[i++] = (LinkingPhrase) en.nextElement();
    }
    return lphrases;
  }

  private Concept[] _concepts = null;
  /**
   * Public so callers can read the index-to-label mapping after getEncodedMap has run.
   */
  public Hashtable _idxTypeToLabel = null;
  private LinkingPhrase[] _lphrases = null;
  private ConceptMap _cmap = null;
  private CMapComponent _cmc = null;
  public final static String INVALID_CHARS ="\r\t\n<>.,:";
}
