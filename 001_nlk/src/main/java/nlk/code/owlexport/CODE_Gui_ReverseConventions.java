package nlk.code.owlexport;

import edu.cyverix.ds.graph.Graph;
import edu.cyverix.ds.graph.Vertex;

import java.util.StringTokenizer;
import java.util.Vector;

import nlk.base.Node;
import nlk.code.Constants;
import nlk.code.owlimport.CODE_Gui_Conventions;

public class CODE_Gui_ReverseConventions extends CODE_Gui_Conventions {
  
  protected static void reverseAppliedConventions(Graph g)
  {
    msg("\n\nReversing CODE GUI Conventions: ");
    
    // Each pass reads the graph left by the previous one, so the order matters: splitting comes
    // first and copies restriction nodes that the later passes then treat individually.
    try {
      // 1- Undo restrictions merging on same property
      splitMergedSiblingRestrictions(g);
      // 2- Undo anon. class additions
      restoreAnonClasses(g);
      // 3- Fix some node types
      fixSomeTypes(g);
      
    }
    catch (Exception xcp) {
      // Any exception aborts the remaining passes, but it is only printed, so the caller always
      // sees the closing message.
      xcp.printStackTrace();
    }
    
    msg("CODE GUI Conventions Reversed.\n");
  }
  
  
  private static void restoreAnonClasses(Graph g)
  {
    // Re-inserts the anonymous "Things which" class nodes between restriction-on-property
    // nodes and their parents.
    
    int origNumV = g.getNumVertices();
    
    // 1- Get all linking-phrase nodes
    Vector lphrases = new Vector(origNumV);
    Vertex v = g.getFirstVertex();
    int maxvid = 0;
    while (v != null) {   // retrieve all linking phrases
      if (v.getId() > maxvid) maxvid = v.getId();
      if (v.isLinking()) lphrases.addElement(v);
      v = v.getNextVertex();
    }
    // New vertex IDs start above the highest existing ID so they never collide with vertices
    // already in the graph.
    int anonId = maxvid;
    
    // 2- Add the removed anon. classes in each restriction-on-property node
    for (int i=0; i<lphrases.size(); i++) {
      v = (Vertex)lphrases.elementAt(i);
      ParsedNode pnode = (ParsedNode)v.getObject();
      
      // Only restriction-on-property nodes with exactly one parent are handled, because the parent
      // is taken from the first incoming edge.
      if (v.isLinking() && pnode.containsType("restrOnPropArg") && v.getInDegree() == 1) {
        try {
          // Derive restriction type from restriction-on-property node type
          String restrType = deriveRestrictionType(pnode);
          if (restrType != null) {
            int vid = v.getId();
            Vertex vparent = v.getFirstEdgeIn().getSource();
            int parentId = vparent.getId();
            ParsedNode parentNode = (ParsedNode)vparent.getObject();
            String parentLabel = parentNode._label.trim();
            
            // If the restriction-on-prop node holds a vertically collapsed "is defined as" chain --> expand it
            Vector vlines = parseVerticallyCollapsedDefinedAs(pnode);
            if (vlines != null) {
              String property = (String)vlines.elementAt(0);
              String restrTxt = (String)vlines.elementAt(1);
              String definedAsTxt = (String)vlines.elementAt(2);
              String restrType2 = (String)vlines.elementAt(3);
              String definedAsType = (String)vlines.elementAt(4);
              // Check restriction types are the same
              if (!restrType.equals(restrType2)) {
                msg("   Warning: restr types differ: " + restrType + " vs. " + restrType2);
              }
              // Change vertically collapsed restriction-on-prop node to "is defined as" node
              pnode._label = "is defined as" + "\n" + definedAsTxt;
              pnode.addType("is defined as");
              pnode.remType("restrOnPropArg");
              pnode._more = "";
              // Add merged anon class node
              anonId++;
              int anonNodeId = anonId;
              // The first new ID is the anon class and the next is the restriction link, giving
              // parent -> restriction -> anon class -> the old node, which now reads "is defined
              // as".
              addAnonymousClass(g, anonId, definedAsType, pnode._n);
              // Add appropriate restriction on property node
              anonId++;
              int restrLinkId = anonId;
              ParsedNode prestr = new ParsedNode();
              g.addVertex(anonId, prestr, (byte)1);
              prestr.addType("restrOnPropArg");
              prestr._label = property;
              prestr._uri = property;
              prestr._more = restrTxt;
              prestr._n = pnode._n;
              // The vertex is looked up after addVertex, since the node is attached to it only at
              // that point.
              prestr._v = g.getVertex(restrLinkId);
              // Add and remove appropriate relationships
              g.addEdge(parentId, restrLinkId, null);
              g.addEdge(restrLinkId, anonNodeId, null);
              g.addEdge(anonNodeId, vid, null);
              g.removeEdge(parentId, vid);
              // Add the prestr node to the vector to look at it
              lphrases.addElement(prestr._v);
            }
            else {
              // If parent is already "is defined as" then add only direct link to restr-on-prop node
              if (parentLabel.toLowerCase().startsWith("is defined as".toLowerCase())) {
                // Create a node for the anon. class to be restored
                anonId++;
                addAnonymousClass(g, anonId, restrType, pnode._n);
                // Add or remove appropriate relationship
                g.addEdge(parentId, anonId, null);
                g.addEdge(anonId, vid, null);
                g.removeEdge(parentId, vid);
              }
              else {
                // If parent is NOT anon. node already, then add both an "are" predicate as well as anon.
                if (!parentNode._isAnon) {
                  // Create a node for the anon. class to be restored
                  anonId++;
                  addAnonymousClass(g, anonId, restrType, pnode._n);
                  // Add syntharc node for the "are" predicate that was discarded
                  int areId = anonId + 1;
                  ParsedNode areNode = new ParsedNode();
                  areNode._label = "are";
                  areNode.addType("simplePredicate");
                  g.addVertex(areId, areNode, (byte)1);
                  areNode._v = g.getVertex(areId);
                  areNode._n = pnode._n;
                  // Add and remove appropriate relationships
                  g.addEdge(parentId, areId, null);       //   (parent)-->("are")--->(*anon restored*)-->(restriction-on-property)
                  g.addEdge(areId, anonId, null);
                  g.addEdge(anonId, vid, null);
                  g.removeEdge(parentId, vid);
                  anonId++;    // update used vertex ID
                }
              }
            }
            
          }  // if (restrType != null)
        }
        catch (Exception xcp) {
          xcp.printStackTrace();
        }
      }  // if (v.isLinking() && pnode.containsType("restrOnPropArg"))
    }  // for i
    
    // This counts every vertex added, anonymous classes plus the "are" and restriction nodes.
    msg("    " + +(g.getNumVertices()-origNumV) + " anonymous/auxiliary nodes added");
  }
  
  /**
   * The order of these checks matters: "must be exactly" must be tested before "must be", or a
   * has-value restriction would come out as all-values-from. Returns null for any other text, and
   * throws if _more is null.
   */
  private static String deriveRestrictionType(ParsedNode prestrOnProp)
  {
    String restrLabel = prestrOnProp._label;
    String restrMore = prestrOnProp._more;
    if (restrMore.startsWith("must be exactly")) {
      return "HasValueRestr";                          // 01- (HasValueRestr:someProp,someValue) prop must have value=somevalue
    }
    else if (restrMore.startsWith("must be")) {     
      return "AllValuesFromRestr";                     // 02- (AllValuesFromRestr:someProp,someClass) any fillers of prop must be of type Class
    }
    else if (restrMore.startsWith("can be")) {
      return "SomeValuesFromRestr";                    // 03- (SomeValuesFromRestr:someProp,someClass) exists some filler of prop of type Class
    }
    else if (restrMore.startsWith("exactly")) {
      return "CardinalityRestr";                       // 04- (CardinalityRestr:someProp,someNumberValue) someProp exactly N values
    }
    else if (restrMore.startsWith("at least")) {
      return "MinCardinalityRestr";                    // 05- (MinCardinalityRestr:someProp,someNumberValue) someProp at least N values
    }
    else if (restrMore.startsWith("at most")) {
      return "MaxCardinalityRestr";                    // 06- (MaxCardinalityRestr:someProp,someNumberValue) someProp at most N values
    }
    else {
      String msgtxt = "Can't derive restr. type from restriction on property";
      msg("\n"+msgtxt);
      msg(""+prestrOnProp);
      return null;
    }
  }
  
  private static void fixSomeTypes(Graph g)
  {
    Vertex v = g.getFirstVertex();
    while (v != null) {
      // The next vertex is read before the body runs so the walk still moves on if the body
      // changes the graph.
      Vertex vnext = v.getNextVertex();
      ParsedNode pnode = (ParsedNode)v.getObject();
      
      try {
        if (v.isLinking() && pnode.containsType("restrOnPropArg") && v.getInDegree() == 1) {
          // Derive restriction type from restriction-on-property node type
          String restrType = deriveRestrictionType(pnode);
          Vertex vparent = v.getFirstEdgeIn().getSource();
          ParsedNode parentPNode = (ParsedNode)vparent.getObject();
          
          // The parent's "restrOnPropArg" type is replaced by the derived restriction type, but
          // only when the parent does not already carry that type.
          if ( restrType != null && !parentPNode.containsType(restrType) ){
            msg("Assigned type "+restrType+" to\n\t"+pnode+"\n\tbecause of child restr. on property");
            parentPNode.remType("restrOnPropArg");
            parentPNode.addType(restrType);
          }
        }
      }
      catch (Exception xcp) {
        xcp.printStackTrace();
      }
      
      v = vnext;
    }  // while
    
  }
  
  private static ParsedNode addAnonymousClass(Graph g, int anonId, String type, Node n)
  {
    String anonLabel = "Things\nwhich";
    ParsedNode panon = new ParsedNode();
    // A "Things which" node is a vertex of flag 0, while linking nodes get flag 1.
    panon._isAnon = true;  // distinguishes anon. nodes from those in the original CMap
    panon._label = anonLabel;
    panon.addType(type);
    g.addVertex(anonId, panon, (byte)0);
    panon._v = g.getVertex(anonId);
    panon._n = n;
    return panon;
  }

  /**
   * Returns null unless the node has at least one child, label and more together hold exactly
   * three non-empty lines, and both the restriction and class wording are recognized. Example:
   * "hasPart / must be / all of" gives [hasPart, must be, all of, AllValuesFromRestr, AllOfClass].
   */
  private static Vector parseVerticallyCollapsedDefinedAs(ParsedNode pnode)
  {
    if (pnode == null) return null;
    Vertex v = pnode._v;
    if (v == null) return null;
    // A vertically collapsed node holds three lines in label+more:
    //   property, restriction text ("must be exactly", "must be", "can be"),
    //   class definition text ("any of", "all of", "one of").
    // Returns those three lines followed by the restriction type and the anon. class type.
    
    if (v.getOutDegree() >= 1) {
      Vector vout = new Vector();
      String allText = pnode._label + "\n" + pnode._more;  // label\nmore
      StringTokenizer st = new StringTokenizer(allText,"\n\r");
      if (st.countTokens() == 3) {
        String token1 = st.nextToken().trim();   // property
        String token2 = st.nextToken().trim();   // must be (exactly)
        String token3 = st.nextToken().trim();   // all of
  
        vout.addElement(token1);
        vout.addElement(token2);
        vout.addElement(token3);
        
        if (token2.equalsIgnoreCase("must be exactly")) {
          vout.addElement("HasValueRestr");
        }
        else if (token2.equalsIgnoreCase("must be")) {
          vout.addElement("AllValuesFromRestr");
        }
        else if (token2.equalsIgnoreCase("can be")) {
          vout.addElement("SomeValuesFromRestr");
        }
        
        // Four elements mean the restriction line matched one of the three phrases.
        if (vout.size() != 4) return null;
        
        if (token3.equalsIgnoreCase("any of")) {
          vout.addElement("AnyOfClass");
        }
        else if (token3.equalsIgnoreCase("all of")) {
          vout.addElement("AllOfClass");
        }
        else if (token3.equalsIgnoreCase("one of")) {
          vout.addElement("OneOfClass");
        }
        
        if (vout.size() == 5) return vout;
      }
    }
       
    return null;
  }
  
  private static void splitMergedSiblingRestrictions(Graph g)
  {
    msg("  Splitting merged restrictions on same property:");
    
    // 1- Get all linking-phrase nodes
    Vector lphrases = new Vector(g.getNumVertices());
    Vertex v = g.getFirstVertex();
    int maxvid = 0;
    while (v != null) {   // retrieve all linking phrases
      if (v.getId() > maxvid) maxvid = v.getId();
      if (v.isLinking()) lphrases.addElement(v);
      v = v.getNextVertex();
    }
    int count = 0, anonId = maxvid;
    
    // 2- Split sibling restrictions merged in a node into their corresponding nodes
    for (int i=0; i<lphrases.size(); i++) {
      v = (Vertex)lphrases.elementAt(i);
      ParsedNode pnode = (ParsedNode)v.getObject();
      
      if (v.isLinking() && pnode.containsType("restrOnPropArg") && v.getInDegree() == 1) {
        try {
          // Parse the restrictions merged into the restriction-on-property node
          Vector vmsr = parseMergedSiblingRestrictions(v);
          // vmsr: 0=property name
          //       1=Vector of non cardinality restr.
          //       2=Vector of cardinality restr.
          
          if (vmsr != null) {
            count++;
            String property = (String)vmsr.elementAt(0);
            // The node keeps only the first non-cardinality restriction; each other restriction
            // becomes a new sibling under the same parent.
            String nonCardR = (String) ((Vector)vmsr.elementAt(1)).elementAt(0);
            pnode._more = nonCardR;
            // Get the parent of the restric.-on-property node
            Vertex parent = v.getFirstEdgeIn().getSource();
            // make copies of the restriction-on-property node to reflect the other restrictions
            Vector vcr = (Vector)vmsr.elementAt(2);
            Vector vncr = (Vector)vmsr.elementAt(1);
            vcr.addAll(vncr.subList(1, vncr.size()));
            for (int j=0; j<vcr.size(); j++) {
              String cardR = (String) vcr.elementAt(j);
              anonId++;
              ParsedNode psibling = new ParsedNode();
              g.addVertex(anonId, psibling, (byte)1);
              Vertex vsibling = g.getVertex(anonId);
              psibling._label = pnode._label;
              psibling._more = cardR;
              psibling._uri = pnode._uri;
              // A sibling copies the label, URI, type, anon flag and node of the original, so only
              // _more differs between them.
              psibling.setType(pnode.getType());
              psibling._isAnon = pnode._isAnon;
              psibling._n = pnode._n;
              psibling._v = vsibling;
              g.addEdge(parent.getId(), anonId, null);
            }
          }
        }
        catch (Exception xcp) {
          xcp.printStackTrace();
        }
      }  // if
    }  // for loop
    
    msg("    "+count+" merged sibling restrictions split.");
  }
  
  
  protected static Vector parseMergedSiblingRestrictions(Vertex v)
  /* params v: vertex for restriction on property node
   * return: parsed vector if there are multiple restrictions --> vout.elementAt(0) = first line of label+more (property)
   *                                                              vout.elementAt(1) = Vector of non-cardinality restr. in label+more
   *                                                              vout.elementAt(2) = Vector of cardinality restr. in label+more
   *         null  otherwise
   */
  {
    Vector vout = new Vector();    // 0:property name; 1:Vector of non card.restrictions; 2:Vector of card.restrictions;
    Vector vncr = new Vector();    // Vector of non-cardinality property restrictions
    Vector vcr = new Vector();     // Vector of     cardinality property restrictions
    try {
      ParsedNode pnode = (ParsedNode)v.getObject();
      // A null label or null more is treated as empty, so the tokenizer still gets a string.
      String full_label = (pnode._label == null ? "" : pnode._label) + "\n" + (pnode._more == null ? "" : pnode._more);
      StringTokenizer st = new StringTokenizer(full_label,"\n\r");

      vout.addElement(st.nextToken());    // label=hasMember;
      int countNonCard = 0, countCard = 0;
      nextToken:
      while (st.hasMoreTokens()) {
       String token = st.nextToken();
       // check non-cardinality property restrictions
       for (int i=0; i<Constants.NONCARDRESTR_ON_PROPERTIES.length; i++) {
         if (token.startsWith(Constants.NONCARDRESTR_ON_PROPERTIES[i])) {
           vncr.addElement(token);    
           // A line that matches a non-cardinality prefix skips the cardinality check, so no line
           // goes into both vectors.
           continue nextToken;
         }
       }
       // check cardinality property restrictions
       for (int i=0; i<Constants.CARDRESTR_ON_PROPERTIES.length; i++) {
         if (token.startsWith(Constants.CARDRESTR_ON_PROPERTIES[i])) {
           vcr.addElement(token);
           break;
         }
       }
      }
      
      // Returns null unless there is at least one of each kind, so a node holding a single
      // restriction is left as it is. Any exception, such as an empty label, also gives null.
      if (vncr.size() <= 0 || vcr.size() <= 0) return null;    // must have at least one restr. and one card. restr.
      
      vout.addElement(vncr);
      vout.addElement(vcr);
      return vout;
    }
    catch (Exception e) {
      return null;
    }
  }

  
}
