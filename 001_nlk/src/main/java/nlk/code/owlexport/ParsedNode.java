/*
 * Turns one concept-map node's label into an export description: a label or URI, a list of
 * lowercased type tags, an anonymous flag and any trailing text. The constructor does all the
 * work. Linking phrases that name a simple property or begin with "is defined as" are tagged and
 * returned at once. For other nodes, continuation lines are joined onto the first line until a
 * parenthesized tag line or a restriction keyword is met. Types are taken from the node's
 * "node_type" attribute, and non-literal names are expanded to URIs by fixNameSpace, which can add
 * new prefixes to the caller's shared NameSpaceTable. Later lines become _more and may add an
 * inferred type. The query methods search the type list case-insensitively.
 */
package nlk.code.owlexport;

import com.hp.hpl.jena.rdf.model.RDFNode;

import edu.cyverix.ds.graph.Vertex;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.base.ExtVector;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.code.Constants;
import nlk.code.owlimport.NameSpaceTable;
import nlk.util.GeneralUtils;

public class ParsedNode {
  Node _n;
  String _label;
  String _uri;
  /**
   * Entries added through addType are lowercased and trimmed, but setType stores the given
   * vector's strings as they are.
   */
  private Vector _type;
  String _more;
  boolean _isAnon;
  Vertex _v;
  RDFNode myRDFNode;

  protected ParsedNode() {
  }

  /**
   * Throws NullPointerException for a null node, and IllegalArgumentException for an empty label,
   * the undefined-node label or a name that cannot form a URI.
   */
  public ParsedNode(Node nd, NameSpaceTable knownNameSpaces) {
    _label = null;
    _uri = null;
    _type = new Vector();

    _more = null;

    _isAnon = false;

    if (nd == null) {
      throw new NullPointerException("null node parameter");
    }
    _n = nd;

    _label = _n.getLabel().trim();

    if (_label == null) {
      throw new NullPointerException("Null label in node");
    }
    if ("".equals(_label)) {
      throw new IllegalArgumentException("Empty label in node");
    }
    if ("????".equals(_label)) {
      throw new IllegalArgumentException("Undefined node");
    }
    String _labelLowerCases = _label.toLowerCase();
    // This check uses the whole lowercased label before any line splitting; on a match _uri stays
    // null and only this one type is recorded.
    if ((_n instanceof LinkingPhrase) && isSimpleProperty(_labelLowerCases)) {
      addType("simplePredicate");
      return;
    }

    if ((_n instanceof LinkingPhrase)
        && (_labelLowerCases.startsWith("is defined as"))) {
      addType("is defined as");
      return;
    }

    String nextToken = null;

    // Splitting on CR and LF means runs of line breaks yield no empty tokens.
    StringTokenizer st = new StringTokenizer(_label, "\n\r");

    int ntokens = st.countTokens();
    if (ntokens == 0) {
      throw new IllegalArgumentException("Can't parse node label: " + _label);
    }
    String token1 = st.nextToken().trim();
    _labelLowerCases = token1.toLowerCase();
    String _freeVar = "Things\nwhich".toLowerCase();
    // A node whose first line starts with "thing" is anonymous: it keeps only that line, gets no
    // URI and no node_type types, and nextToken stays null, so it falls through to the default
    // individual type.
    if (_labelLowerCases.startsWith(_freeVar)
        || _labelLowerCases.startsWith("Thing".toLowerCase())) {
      _isAnon = true;

      _label = token1;
    } else {
      _label = token1;

      // Append continuation lines to the label until a type tag or a
      // property restriction line is reached
      tokens: while (st.hasMoreTokens()) {
        nextToken = st.nextToken();

        // A line wrapped in parentheses is a type tag; nextToken is left holding it so the block
        // below can read it.
        if ((nextToken.charAt(0) == '(')
            && (nextToken.charAt(nextToken.length() - 1) == ')')) {
          break;
        }

        // A line containing any restriction keyword also ends the label; nextToken keeps that
        // line.
        for (int i = 0; i < Constants.NONCARDRESTR_ON_PROPERTIES.length; i++) {
          if (nextToken.indexOf(Constants.NONCARDRESTR_ON_PROPERTIES[i]) >= 0) {
            break tokens;
          }
        }

        for (int i = 0; i < Constants.CARDRESTR_ON_PROPERTIES.length; i++) {
          if (nextToken.indexOf(Constants.CARDRESTR_ON_PROPERTIES[i]) >= 0) {
            break tokens;
          }

        }

        // Example: the label "my:Big\nDog\n(class)" yields _label "my:Big Dog", and the loop stops
        // with nextToken "(class)".
        _label = _label + " " + nextToken;
        // Cleared after each appended line, so nextToken is non-null after the loop only when the
        // loop stopped on a tag or restriction line.
        nextToken = null;
      }

      // getConceptType returns null for an attribute of an unexpected class; _type then stays
      // empty.
      ExtVector cmapNodeType = getConceptType(_n);

      if (cmapNodeType != null) {
        setType(new Vector(cmapNodeType.getVector()));
      }
      // An untyped node, or a typed one with neither "literal" nor an xsd: type, must form a valid
      // URI; literal values keep their raw label. For "my:Big Dog" the URI becomes the namespace
      // for "my" followed by "Big%20Dog".
      if (_type.isEmpty()) {
        _uri = fixNameSpace(_label, knownNameSpaces);
        try {
          new URI(_uri);
          _label = _uri;
        } catch (Exception xcp) {
          throw new IllegalArgumentException("Couldn't parse URI from " + _uri);
        }
      } else if ((!containsType("literal"))
          && (typeStartsWith("xsd:") == null)) {
        _uri = fixNameSpace(_label, knownNameSpaces);
        try {
          new URI(_uri);
          _label = _uri;
        } catch (Exception xcp) {
          throw new IllegalArgumentException("Couldn't parse URI from " + _uri);
        }
      }
    }

    if (nextToken != null) {
      String inferredTypeTag = null;
      if ((nextToken.charAt(0) == '(')
          && (nextToken.charAt(nextToken.length() - 1) == ')')) {
        // "(Class)" gives the inferred tag "Class".
        inferredTypeTag = nextToken.substring(1, nextToken.length() - 1).trim();
      }

      _more = nextToken;

      while (st.hasMoreTokens()) {
        // _more starts as the untrimmed nextToken; every later line is trimmed and joined with a
        // newline.
        _more += ("".equals(_more) ? "" : "\n") + st.nextToken().trim();
      }

      if ((_n instanceof LinkingPhrase)) {
        if (_more == null) {
          msg("Type = " + _type + ", for a property ");
          if (_type.isEmpty()) {
            addType("Property");
          }

        } else if (_type.isEmpty()) {
          // A linking phrase whose type list is still empty here is tagged restronproparg (addType
          // lowercases it).
          addType("restrOnPropArg");
        }

      }

      if ((inferredTypeTag != null)
          && ((_type.isEmpty()) || (!containsType(inferredTypeTag)))) {
        msgnoh("Warning: inferred typetag (" + inferredTypeTag
            + ") different from specified one (" + _type + ")");
        msgnoh("   on node:  " + _label);

        msg("Replacing type " + _type + " with inferred type "
            + inferredTypeTag);
        // The inferred tag is appended to the list; any existing types remain.
        addType(inferredTypeTag);
      }
    }

    if (_type.isEmpty()) {
      // Stored as "individual" because addType lowercases.
      addType("Individual");
    }

  }

  /**
   * A null attribute gives an empty list, and a String gives a one-element list. An ExtVector is
   * returned as the same object, which is why the constructor copies it. Any other class gives
   * null.
   */
  public ExtVector getConceptType(Node c) {
    ExtVector res = null;
    Object o = c.get("node_type");

    if (o == null) {
      return new ExtVector();
    }
    if ((o instanceof String)) {
      res = new ExtVector();
      res.addElement(o);
      return res;
    }
    if ((o instanceof ExtVector)) {
      return (ExtVector) o;
    }

    return null;
  }

  public Vector getType() {
    return _type;
  }

  public void setType(Vector v) {
    _type = v;
  }

  /**
   * Returns the first type whose lowercase form starts with the lowercased prefix, so "XSD:"
   * matches "xsd:int" and returns "xsd:int".
   */
  public String typeStartsWith(String prefix) {
    String lcPrefix = prefix.toLowerCase();
    for (int i = 0; i < _type.size(); i++) {
      String s = (String) _type.elementAt(i);
      if (s.toLowerCase().startsWith(lcPrefix)) {
        return s;
      }

    }

    return null;
  }

  public String typeEndsWith(String suffix) {
    suffix.toLowerCase();
    for (int i = 0; i < _type.size(); i++) {
      String s = (String) _type.elementAt(i);
      if (s.toLowerCase().endsWith(suffix.toLowerCase())) {
        return s;
      }

    }

    return null;
  }

  public boolean containsType(String type) {
    for (int i = 0; i < _type.size(); i++) {
      String s = (String) _type.elementAt(i);
      if (s.toLowerCase().equalsIgnoreCase(type)) {
        return true;
      }

    }

    return false;
  }

  /**
   * A null type is ignored, and the list is created on demand if it is null.
   */
  public void addType(String type) {
    if (_type == null) {
      _type = new Vector();
    }

    if (type != null) {
      _type.add(type.toLowerCase().trim());
    }

  }

  /**
   * Vector.remove drops one occurrence per call, so the loop repeats until neither the exact nor
   * the lowercased form remains.
   */
  public void remType(String type) {
    while ((_type.remove(type)) || (_type.remove(type.toLowerCase())))
      ;
  }

  public String containsSimpleProperty() {
    if (_type.isEmpty()) {
      return null;
    }

    for (int i = 0; i < _type.size(); i++) {
      String s = (String) _type.elementAt(i);
      if (isSimpleProperty(s)) {
        return s;
      }
    }

    return null;
  }

  private boolean isSimpleProperty(String s) {
    for (int j = 0; j < Constants.SIMPLE_PROPERTIES.length; j++) {
      if (Constants.SIMPLE_PROPERTIES[j].equalsIgnoreCase(s)) {
        return true;
      }
    }
    return false;
  }

  /**
   * A plain "literal" entry takes precedence over any entry found in LITERAL_TYPES.
   */
  public String containsLiteralType() {
    String foundType = null;
    if (_type.isEmpty()) {
      return null;
    }
    if (containsType("literal")) {
      return "literal";
    }
    for (int i = 0; i < _type.size(); i++) {
      String s = (String) _type.elementAt(i);
      foundType = isLiteralType(s);
      if (foundType != null) {
        return foundType;
      }
    }

    return null;
  }

  private String isLiteralType(String txt) {
    for (int j = 0; j < Constants.LITERAL_TYPES.length; j++) {
      if (Constants.LITERAL_TYPES[j].equalsIgnoreCase(txt)) {
        return txt;
      }

    }

    return null;
  }

  public String containsSymbolPropertyType() {
    String foundType = null;
    if (_type.isEmpty()) {
      return null;
    }
    for (int i = 0; i < _type.size(); i++) {
      String s = (String) _type.elementAt(i);
      foundType = isSymbolPropertyType(s);
      if (foundType != null) {
        return foundType;
      }
    }

    return null;
  }

  /**
   * Matches one of four arrow symbols after trimming and returns the trimmed text, or null
   * otherwise.
   */
  public String isSymbolPropertyType(String txt) {
    if (txt == null) {
      return null;
    }
    txt = txt.trim();
    if (">>=".equalsIgnoreCase(txt)) {
      return txt;
    }
    if ("=<<".equalsIgnoreCase(txt)) {
      return txt;
    }
    if ("=>=>".equalsIgnoreCase(txt)) {
      return txt;
    }
    if ("<=>".equalsIgnoreCase(txt)) {
      return txt;
    }
    return null;
  }

  public boolean hasMoreTypes() {
    return !_type.isEmpty();
  }

  public static String fixNameSpace(String s, NameSpaceTable nspcTable) {
    if (s == null) {
      return null;
    }

    if (s.equals("")) {
      return "";
    }

    // Spaces become %20 first, so "my:Big Dog" becomes "my:Big%20Dog".
    s = s.replace(" ", "%20");
    String prefix = "";
    // The prefix is the text before the first colon, and only when that colon is not at index 0;
    // otherwise it stays empty.
    if (s.indexOf(":") > 0) {
      prefix = s.substring(0, s.indexOf(":"));
    }
    if ((prefix.equalsIgnoreCase("http")) || (prefix.equalsIgnoreCase("https"))
        || (prefix.equalsIgnoreCase("urn"))
        || ((prefix.length() > 0) && s.startsWith(prefix + "://"))) {
      return s;
    }
    String namespace = nspcTable.getMapping(prefix);

    // An unknown prefix gets a localhost namespace ending in the prefix and "#", recorded in the
    // table for later nodes. If that is not a valid URI, a default namespace is used and nothing
    // is recorded.
    if (namespace == null) {
      namespace = "http://localhost/" + prefix + "#";
      try {
        new URI(namespace);
        nspcTable.addMapping(prefix, namespace);
      } catch (URISyntaxException e) {
        namespace = "http://localhost/default#";
      }
    }
    // Without a colon, indexOf returns -1, so the whole string is appended to the namespace for
    // the empty prefix.
    return namespace + s.substring(s.indexOf(":") + 1, s.length());
  }

  @Override
  public String toString() {
    return GeneralUtils.normalizeString(_label, false) + " (" + _type + ")"
        + (_isAnon ? " Anon" : "")
        + (_more == null ? "" : " " + GeneralUtils.normalizeString(_more, false));
  }

  private static void msg(String m) {
    msgnoh("ParsedNode: " + m);
  }

  private static void msgnoh(String m) {
    System.out.println(m);
  }
}
