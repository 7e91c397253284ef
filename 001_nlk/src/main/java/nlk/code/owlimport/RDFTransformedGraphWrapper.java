/*
 * Builds a concept-map graph from a Jena ontology model. Concept vertices stand for RDF nodes, and
 * linking vertices (flag 1) carry phrases such as "are", "is a" or "must be". The constructor
 * copies namespace prefixes, then calls createCompleteView. That method walks classes,
 * AllDifferent groups, properties, individuals and other named subjects through the recursive
 * processNode, which shares one visited table so each RDF node gets one vertex. Optional passes
 * then run in a fixed order: GUI conventions, cloning of multiply referenced vertices, copying the
 * named-class hierarchy back into the graph, merging "is a" leaves, and merging duplicate
 * simple-property links. A single counter, _tgVnum, numbers every vertex added to _tg, and
 * _clhgraph reuses those ids for named classes.
 */
package nlk.code.owlimport;

import com.hp.hpl.jena.ontology.AllDifferent;
import com.hp.hpl.jena.ontology.AllValuesFromRestriction;
import com.hp.hpl.jena.ontology.AnnotationProperty;
import com.hp.hpl.jena.ontology.CardinalityQRestriction;
import com.hp.hpl.jena.ontology.CardinalityRestriction;
import com.hp.hpl.jena.ontology.ComplementClass;
import com.hp.hpl.jena.ontology.DataRange;
import com.hp.hpl.jena.ontology.DatatypeProperty;
import com.hp.hpl.jena.ontology.EnumeratedClass;
import com.hp.hpl.jena.ontology.FunctionalProperty;
import com.hp.hpl.jena.ontology.HasValueRestriction;
import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.IntersectionClass;
import com.hp.hpl.jena.ontology.InverseFunctionalProperty;
import com.hp.hpl.jena.ontology.MaxCardinalityQRestriction;
import com.hp.hpl.jena.ontology.MaxCardinalityRestriction;
import com.hp.hpl.jena.ontology.MinCardinalityQRestriction;
import com.hp.hpl.jena.ontology.MinCardinalityRestriction;
import com.hp.hpl.jena.ontology.ObjectProperty;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.ontology.Ontology;
import com.hp.hpl.jena.ontology.QualifiedRestriction;
import com.hp.hpl.jena.ontology.Restriction;
import com.hp.hpl.jena.ontology.SomeValuesFromRestriction;
import com.hp.hpl.jena.ontology.SymmetricProperty;
import com.hp.hpl.jena.ontology.TransitiveProperty;
import com.hp.hpl.jena.ontology.UnionClass;
import com.hp.hpl.jena.ontology.daml.DAMLClass;
import com.hp.hpl.jena.ontology.daml.DAMLCommon;
import com.hp.hpl.jena.ontology.daml.DAMLDataInstance;
import com.hp.hpl.jena.ontology.daml.DAMLDatatype;
import com.hp.hpl.jena.ontology.daml.DAMLDatatypeProperty;
import com.hp.hpl.jena.ontology.daml.DAMLInstance;
import com.hp.hpl.jena.ontology.daml.DAMLObjectProperty;
import com.hp.hpl.jena.ontology.daml.DAMLOntology;
import com.hp.hpl.jena.ontology.daml.DAMLProperty;
import com.hp.hpl.jena.ontology.daml.DAMLRestriction;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import edu.cyverix.ds.graph.Edge;
import edu.cyverix.ds.graph.Graph;
import edu.cyverix.ds.graph.Vertex;

import java.net.URI;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.base.StyleSheet;
import nlk.cmapToGraph.CmapConnInfo;
import nlk.cmapToGraph.CmapNodeInfo;
import nlk.code.CodeStyles;
import nlk.code.Constants;
import nlk.comment.CommentMod;
import nlk.util.GeneralUtils;
import nlk.util.SortableVector;

public class RDFTransformedGraphWrapper {
    /**
     * Marker value stored under the "anonymous", "IS_ONTCLASS" and "Restr" keys of node info; only
     * equality with this string is tested.
     */
    public static final String TRUE = "TRUE";
    /**
     * Label for placeholder vertices created when a property has no domain or range, or when a
     * cardinality restriction gives a count but no class for the values.
     */
    public static final String UNDETERMINED_NODELABEL = "????";
    /**
     * Appended to fallback type tags such as "Resource" or "DAMLCommon" when no more specific type
     * test succeeds.
     */
    public static final String QMARKS = "  (?)";
    public static final String MARGIN = "   ";
    public static final String DMARGIN = MARGIN + MARGIN;
    /**
     * Printed before a vertex id when processNode meets a node it has already visited, so console
     * output shows reuse rather than creation.
     */
    public static final String VMARK = "^";
    public static final String EOL = GeneralUtils.EOL;
    /**
     * Static stylesheets shared by every wrapper instance. The constructor mutates three of them,
     * so settings made for one import remain visible to later ones. The "1" edge variants style
     * the segment from a source into a linking vertex, and the "2" variants style the segment from
     * the linking vertex to its target.
     */
    static StyleSheet CLASS_STYLESHEET = CodeStyles.getClassNodeStyles();
    static StyleSheet INDIV_STYLESHEET = CodeStyles.getIndividualNodeStyles();
    static StyleSheet PROPT_STYLESHEET = CodeStyles.getPropertyNodeStyles();
    static StyleSheet LITRL_STYLESHEET = CodeStyles.getLiteralNodeStyles();
    static StyleSheet ERR_LITRL_STYLESHEET = CodeStyles.getErrLiteralNodeStyles();
    static StyleSheet CLDEF_EDGE_STYLESHEET = CodeStyles.getClassDefConnectionStyles();
    static StyleSheet CLHIE_EDGE_STYLESHEET = CodeStyles.getClassHierarchyConnectionsStyles();
    static StyleSheet SUBCL_EDGE_STYLESHEET = CodeStyles.getClassConnectionsStyles();
    static StyleSheet EQUIV_EDGE_STYLESHEET = CodeStyles.getEquivalenceConnectionStyles();
    static StyleSheet SUBP1_EDGE_STYLESHEET = CodeStyles.getPropertyConnectionsStyles();
    static StyleSheet SUBP2_EDGE_STYLESHEET = CodeStyles.getPropertyConnectionsStyles();
    static StyleSheet PROP1_EDGE_STYLESHEET = CodeStyles.getDomainRangeConnectionsStyles();
    static StyleSheet PROP2_EDGE_STYLESHEET = CodeStyles.getDomainRangeConnectionsStyles();
    static StyleSheet GENR1_EDGE_STYLESHEET = CodeStyles.getOtherConnectionsStyles();
    static StyleSheet GENR2_EDGE_STYLESHEET = CodeStyles.getOtherConnectionsStyles();

    // Local Boolean set
    static boolean importingEnabled = true;
    /**
     * Import switches are static, so setImportOptions changes them for every later wrapper. Only
     * some are read in the constructor; the others gate behaviour inside processNode and the
     * post-passes.
     */
    static boolean importCloningEnabled = true;
    static boolean addWellKnownNSPrefixes = true;
    static boolean excludeImports = true;
    /**
     * When true, superclass and superproperty targets are restyled as classes or properties, and
     * named superclasses are also added to _clhgraph.
     */
    static boolean inferStyles = false;
    /**
     * Controls whether setType appends "(type)" on a new line of the label;
     * setTypeAppendingToLabel ignores it and always appends.
     */
    static boolean showNodeTypeInLabel = false;
    static boolean addClassHierarchy = true;
    static boolean mergeSimpleProperties = true;
    static boolean useCodeGuiConventions = true;
    static boolean openText = false;
    /**
     * Main output graph. Every vertex id comes from _tgVnum, and concept vertices use flag 0 while
     * linking vertices use flag 1.
     */
    Graph _tg; // ... model as an instance of Graph
    /**
     * Holds only named class vertices, reusing the _tg vertex id and node info object;
     * populateClassHierarchyGraph adds edges that point from superclass to subclass.
     */
    Graph _clhgraph; // ... classes hierarchy graph
    /**
     * Last id handed out; every add to _tg increments it first, so ids start at 1 and never repeat
     * within one wrapper.
     */
    int _tgVnum; // maximum vertex id in _tg
    OntModel _om; // ... will be populated in constructor
    OntModel _omImports;
    /**
     * Maps namespace to generated prefix. Its size, less the offset below, numbers the next "nK"
     * prefix that useNameSpace invents.
     */
    Hashtable _unknownNSpaces; // uri -> prf
    /**
     * Set to 1 when the constructor pre-seeds _unknownNSpaces with the dropped default namespace,
     * so that entry does not shift the generated prefix numbers.
     */
    int _unknownNSpacesOffset = 0;
    NameSpaceTable _nameSpaceTable; // map (prefix -> namespace)
    /**
     * Incremented for anonymous classes and AllDifferent nodes; _anonIndivCounter does the same
     * for anonymous individuals.
     */
    int _anonClassCounter;
    int _anonIndivCounter;
    /**
     * Only the keys matter; values are empty strings. addHalfSubclassEdge adds a key when asked to
     * reverse, and mergeOutgoingLinksWithText reads it to carry the flag over to merged "are"
     * edges.
     */
    Hashtable _edgesToReverse = new Hashtable();    // keys are edges whose arrow should be reversed,
                                                    // after import translation.
                                                    
    public static void setImportOptions(ImportOptionsDlg iod) {
        // The dialog reference only guards against null. Values come from static fields of
        // ImportOptionsDlg, and importingEnabled, addWellKnownNSPrefixes and mergeSimpleProperties
        // are left unchanged.
        if (iod == null)
            return;

        excludeImports = ImportOptionsDlg._excludeImports;
        // The dialog stores a "hide" flag, so it is negated to get the "show type in label"
        // setting.
        showNodeTypeInLabel = !ImportOptionsDlg._hideResourceTypes;
        addClassHierarchy = ImportOptionsDlg._separateClassHierarchy;
        useCodeGuiConventions = ImportOptionsDlg._applyCodeConventions;
        importCloningEnabled = ImportOptionsDlg._clone;
        openText = ImportOptionsDlg._openText;
    }

    /**
     * Does the whole conversion eagerly. After construction, getTransformedGraph,
     * getEdgesToReverse and getNameSpaceTable return finished results. omImports must be non-null,
     * because it is dereferenced unconditionally below and again for each individual.
     */
    public RDFTransformedGraphWrapper(OntModel om,
            OntModel omImports) throws Exception {
        // Only om is checked; a null omImports fails later with a NullPointerException rather than
        // this message.
        if (om == null)
            throw new IllegalArgumentException("Null model");

        // Sets direction 4 on the stylesheets for the first segment of subproperty, domain/range
        // and generic links. Because the stylesheets are static, every construction repeats the
        // same put.
        SUBP1_EDGE_STYLESHEET.put(
                        "nlk.base.graphicalconnection.direction",
                        Integer.valueOf(4));
        PROP1_EDGE_STYLESHEET.put(
                        "nlk.base.graphicalconnection.direction",
                        Integer.valueOf(4));
        GENR1_EDGE_STYLESHEET.put(
                        "nlk.base.graphicalconnection.direction",
                        Integer.valueOf(4));

        _om = om;
        _omImports = omImports;
        // Fresh graphs for each instance, so the static option flags are the only state carried
        // between imports.
        _tg = new Graph("", 0);
        _clhgraph = new Graph("ClassHierarchy", 0);
        _tgVnum = 0;
        _nameSpaceTable = new NameSpaceTable();
        // Copies every model prefix into _nameSpaceTable, so useNameSpace can abbreviate URIs from
        // those namespaces instead of inventing "nK" prefixes.
        Iterator modelPrefixesIT = _om.getNsPrefixMap().keySet().iterator();
        while (modelPrefixesIT.hasNext()) { // according to Jena doc, this
                                            // includes a mapping for the
                                            // default namespace.
            String currentPrefix = (String) modelPrefixesIT.next();
            _nameSpaceTable.addMapping(currentPrefix,
                            (String) _om.getNsPrefixMap().get(currentPrefix));
        }

        // An incorrect default namespace prefix is dropped and its namespace
        // is counted as an unknown one.
        _unknownNSpaces = new Hashtable();
        // With the entry present and no other unknown namespace yet, the next generated prefix is
        // numbered size 1 + 1 - offset 1 = 1, giving "n1", the same as with no entry at all.
        if (_om.getNsPrefixURI("IncorrectDefaultNameSpacePrefix") != null) {
            _unknownNSpaces.put(om.getNsPrefixURI("IncorrectDefaultNameSpacePrefix"), "");
            _unknownNSpacesOffset = 1;
            _nameSpaceTable.removeMapping("IncorrectDefaultNameSpacePrefix");
            _om.removeNsPrefix("IncorrectDefaultNameSpacePrefix");
        }

        _anonClassCounter = 0;
        _anonIndivCounter = 0;

        // Adds well-known bindings to both models only where a prefix is still unbound, so
        // prefixes the ontology already declares take precedence.
        if (addWellKnownNSPrefixes) {
            doAddWellKnownNSPrefixes(_om);
            doAddWellKnownNSPrefixes(_omImports);
        }

        // These two prints go straight to standard output; most other diagnostics go through msg
        // or msgnoh, whose bodies are empty.
        System.out.println(_om.getNsPrefixMap());
        System.out.println(_omImports.getNsPrefixMap());

        // Fills _tg and, when addClassHierarchy is set, fills and connects _clhgraph; every later
        // step reworks this graph.
        createCompleteView();
        msgnoh("\nComplete view graph has " + _tg.getNumVertices()
                        + " vertices");

        // Runs before cloning, so the conventions see each shared vertex once rather than its
        // per-parent copies.
        if (useCodeGuiConventions)
            CODE_Gui_Conventions.applyConventions(this);

        if (importCloningEnabled)
            doCloning();
        // Hierarchy copies are added after cloning. The cloning pass works on a snapshot taken at
        // its start, so these copies are never split.
        if (addClassHierarchy)
            addClassHierarchyToTotalGraph();

        // Merging "is a" leaves runs after cloning, because cloning is what produces the many
        // single-parent leaf copies that this step collapses by label.
        mergeIsaLeaves();
        if (mergeSimpleProperties) {
            // Each simple property text collapses sibling links with that label from the same
            // source into one link that fans out to all their targets.
            for (int i = 0; i < Constants.SIMPLE_PROPERTIES.length; i++)
                mergeOutgoingLinksWithText(Constants.SIMPLE_PROPERTIES[i]);
            // The mirror step gathers separate "is a" links that point at the same target under
            // one shared link.
            mergeIncomingLinksWithText("is a");
        }
    }

    /**
     * Decides whether a vertex should be split into per-parent copies. It must be a non-anonymous
     * vertex with more than one incoming edge that either has no outgoing edges, or has outgoing
     * edges and is not a linking vertex. Linking vertices with outgoing edges are never cloned, so
     * a phrase shared by many sources keeps its fan-out. The node info must be a CmapNodeInfo.
     */
    private boolean isSuitableForCloning(Vertex v) {
        if (v == null)
            return false;
        CmapNodeInfo cmninf = (CmapNodeInfo) v.getObject();
        if (TRUE.equals((String) cmninf.get("anonymous")))
            return false;
        // Example: a class reached from three sources with no outgoing edges qualifies; with only
        // one incoming edge it never does.
        if (v.getInDegree() > 1) {
            if (v.getOutDegree() == 0)
                return true;
            if (v.getOutDegree() > 0 && !v.isLinking())
                return true;
        }
        return false;
    }

    /**
     * Picks shared concepts with several parents and several children. For these, doCloning moves
     * every incoming edge to a clone, leaving the original as a root that keeps only its outgoing
     * edges.
     */
    private boolean separateAsRoot(Vertex v) {
        if (v == null)
            return false;
        CmapNodeInfo cmninf = (CmapNodeInfo) v.getObject();
        if (TRUE.equals((String) cmninf.get("anonymous")))
            return false;
        if (v.getInDegree() > 1 && v.getOutDegree() > 1 && !v.isLinking())
            return true;
        return false;
    }

    /**
     * Removes the "are" linking vertices hanging off a hierarchy class, but only when every
     * outgoing edge of that class goes to such a link and every target of those links is itself a
     * hierarchy class. In that case addClassHierarchyToTotalGraph redraws the same superclass
     * relations from _clhgraph edges. A class with any other kind of outgoing link keeps all of
     * its "are" links.
     */
    private void removeRedundantAreLinks(Vertex v) {
        if (v == null)
            return;
        // Vertices outside the class hierarchy are left alone, so individuals, properties and
        // anonymous classes keep their "are" links.
        if (_clhgraph.getVertex(v.getId()) == null)
            return;
        boolean allAreLinks = true;
        boolean allChildrenInClassH = true;
        Edge nextEdgeOut;
        for (Edge eout = v.getFirstEdgeOut(); eout != null; eout = nextEdgeOut) {
            // The next edge is read before continuing, matching the removal loop below, where
            // deleting the target vertex detaches the current edge.
            nextEdgeOut = eout.getNextOutEdge();
            Vertex vlink = (Vertex) eout.getTarget();
            CmapNodeInfo vlinkinf = (CmapNodeInfo) vlink.getObject();
            String label = vlinkinf.getLabel();
            if (label == null)
                allAreLinks = false;
            else {
                label = label.trim().toLowerCase();
                // The label is compared after trimming and lower-casing, so " Are " counts. A null
                // label disqualifies the whole vertex.
                if (!vlink.isLinking() || !"are".equals(label))
                    allAreLinks = false;
                else {
                    for (Edge eout2 = vlink.getFirstEdgeOut(); eout2 != null; eout2 = eout2.getNextOutEdge()) {
                        Vertex vchild = eout2.getTarget();
                        if (_clhgraph.getVertex(vchild.getId()) == null) {
                            allChildrenInClassH = false;
                        }
                    }
                }
            }
        }
        // With no outgoing edges both flags stay true, and the removal loop simply does nothing.
        if (allAreLinks && allChildrenInClassH) {
            Edge nextEdgeOut1;
            for (Edge eout = v.getFirstEdgeOut(); eout != null; eout = nextEdgeOut1) {
                nextEdgeOut1 = eout.getNextOutEdge();
                Vertex vlink = (Vertex) eout.getTarget();
                _tg.removeVertex(vlink.getId());
            }
        }
    }

    /**
     * Empty body: every text passed to msg is discarded, so the diagnostic calls throughout have
     * no output effect.
     */
    static void msg(String m)
    {
    }

    /**
     * Also empty, so dumpRDFNode and the progress messages print nothing; only the direct
     * System.out calls and stack traces appear.
     */
    static void msgnoh(String m)    // No header
    {
    }
    /**
     * Runs three passes over a snapshot of the vertices taken before any change, so vertices added
     * during the passes are not visited. First it drops redundant "are" links, then it removes
     * hierarchy classes left isolated, then it splits shared concepts into one clone per extra
     * parent. Clones take ids after _tgVnum, and the counter is advanced at the end.
     */
    private void doCloning() {
        StyleSheet ss = new StyleSheet();
        // The count is fixed here; each pass loops exactly nv times over the snapshot.
        int nv = _tg.getNumVertices();
        Vector vertices = new Vector(nv);
        Vertex v;
        for (v = _tg.getFirstVertex(); v != null; v = v.getNextVertex())
            vertices.addElement(v);
        // First remove redundant are-links
        for (int i = 0; i < nv; i++) {
            v = (Vertex) vertices.elementAt(i);
            removeRedundantAreLinks(v);
        }
        // Second remove disconnected vertices (isa only)
        for (int i = 0; i < nv; i++) {
            v = (Vertex) vertices.elementAt(i);
            // Re-fetches by id because the first pass may have deleted this vertex, and the
            // snapshot still holds the old reference.
            v = _tg.getVertex(v.getId());
            // An isolated class that is also in _clhgraph is dropped, because
            // addClassHierarchyToTotalGraph adds its own copy. When addClassHierarchy is off,
            // _clhgraph stays empty and nothing is removed here.
            if ((v != null) && (v.getInDegree() == 0) && (v.getOutDegree() == 0)) {
                if (_clhgraph.getVertex(v.getId()) != null)
                    _tg.removeVertex(v.getId());
            }
        }
        // Now clone multiple-referenced nodes
        int cloneId = _tgVnum;
        // Clone ids continue from the current maximum, and the final value is written back to
        // _tgVnum so later additions cannot reuse them.
        for (int i = 0; i < nv; i++) {
            v = (Vertex) vertices.elementAt(i);
            int vid = v.getId();
            v = _tg.getVertex(vid);
            if (v == null)
                continue;
            CmapNodeInfo vinf = (CmapNodeInfo) v.getObject();
            String label = vinf == null ? "" : vinf.getLabel();
            if (!isSuitableForCloning(v))
                continue;
            CmapNodeInfo cmninf = (CmapNodeInfo) v.getObject();
            Edge next;
            Edge e = v.getFirstEdgeIn();
            // Normally the first incoming edge stays on the original and only the rest are moved.
            // Example: a leaf class with three parents keeps one parent, and two clones each get
            // one of the other parents. A vertex chosen by separateAsRoot gives up all of its
            // parents.
            if (!separateAsRoot(v))
                e = e == null ? null : e.getNextInEdge();
            for (; e != null; e = next) {
                Vertex source = e.getSource();
                // The edge object of the old connection is fetched and reused on the new one, so
                // the clone's incoming edge keeps its style.
                Object eobj = ((Edge) _tg.getEdge(source.getId(), vid)).getEdgeObject();
                cloneId++;
                // Each clone gets the original's node info object and flags but no outgoing edges;
                // outgoing structure stays only on the original.
                _tg.addVertex(cloneId, cmninf, v.getFlags());
                _tg.addEdge(source.getId(), cloneId, eobj);
                // The next incoming edge is read before removeEdge detaches the current one from
                // the list being walked.
                next = e.getNextInEdge();
                _tg.removeEdge(source.getId(), vid);
            }
        }
        _tgVnum = cloneId;
    }

    /**
     * For each linking vertex labelled txt that has exactly one parent, finds other links from the
     * same parent with the same label, one incoming and one outgoing edge each. It reattaches
     * their targets to this vertex and deletes them. Example: A -> "has part" -> B and A -> "has
     * part" -> C become A -> "has part" -> {B, C}. A null label raises an exception that is caught
     * and printed, and the loop moves on.
     */
    private void mergeOutgoingLinksWithText(String txt) {
        boolean areCase = txt.equals("are");
        for (Vertex v = _tg.getFirstVertex(); v != null; v = v.getNextVertex()) {
            Vertex w = v.getNextVertex();
            try {
                CmapNodeInfo cmninf = (CmapNodeInfo) v.getObject();
                String label = cmninf.getLabel();
                // Labels must match exactly here, including case and spacing.
                if (!v.isLinking() || !label.equals(txt))
                    continue;
                // A link with several parents is skipped, because merging its siblings would need
                // a single parent to search from.
                if (v.getInDegree() != 1)
                    continue;
                Edge eout, thisEdge;
                thisEdge = v.getFirstEdgeIn();
                Vertex vclass = thisEdge.getSource();
                Edge nextEdge;
                for (eout = vclass.getFirstEdgeOut(); eout != null; eout = nextEdge) {
                    nextEdge = eout.getNextOutEdge();
                    // Skips the edge that leads to v itself, so v is never merged into itself.
                    if (eout == thisEdge)
                        continue;
                    try {
                        Vertex otherAre = eout.getTarget();
                        CmapNodeInfo cmninfw = (CmapNodeInfo) otherAre.getObject();
                        // Every check on the sibling must pass; otherwise it is left in place
                        // untouched.
                        if (!cmninfw.getLabel().equals(txt))
                            continue;
                        if (otherAre.getInDegree() != 1)
                            continue;
                        if (otherAre.getOutDegree() != 1)
                            continue;
                        Vertex otherAreTarget = otherAre.getFirstEdgeOut().getTarget();
                        if (areCase) {
                            // For "are" links, the new half-edge is registered for reversal only
                            // if the sibling's outgoing half was, so merged hierarchy links keep
                            // their drawing direction.
                            boolean reverse = (_edgesToReverse.get(otherAre.getFirstEdgeOut()) != null);
                            addHalfSubclassEdge(_tg, v.getId(), otherAreTarget.getId(), reverse);
                        } else {
                            addGenericEdge(v, otherAreTarget);
                        }
                        // The sibling link vertex is deleted after its target has been reconnected
                        // to v.
                        _tg.removeVertex(otherAre.getId());
                    } catch (Exception xcp2) {
                        xcp2.printStackTrace();
                    }
                }
            } catch (Exception xcp) {
                xcp.printStackTrace();
            }
        }
    }

    /**
     * Mirror of mergeOutgoingLinksWithText. For a linking vertex labelled txt with one outgoing
     * edge, each other same-labelled link that points at the same target and has one incoming and
     * one outgoing edge gives up its source to this vertex and is deleted. Example: X -> "is a" ->
     * C and Y -> "is a" -> C become {X, Y} -> "is a" -> C.
     */
    private void mergeIncomingLinksWithText(String txt) {
        boolean areCase = txt.equals("are");
        for (Vertex v = _tg.getFirstVertex(); v != null; v = v.getNextVertex()) {
            Vertex w = v.getNextVertex();
            try {
                CmapNodeInfo cmninf = (CmapNodeInfo) v.getObject();
                String label = cmninf.getLabel();
                if (!v.isLinking() || !label.equals(txt))
                    continue;
                // Requires exactly one target, because the search for siblings starts from that
                // target's incoming edges.
                if (v.getOutDegree() != 1)
                    continue;
                Edge ein, thisEdge;
                thisEdge = v.getFirstEdgeOut();
                Vertex vclass = thisEdge.getTarget();
                Edge nextEdge;
                for (ein = vclass.getFirstEdgeIn(); ein != null; ein = nextEdge) {
                    nextEdge = ein.getNextInEdge();
                    if (ein == thisEdge)
                        continue;
                    try {
                        Vertex otherAre = ein.getSource();
                        CmapNodeInfo cmninfw = (CmapNodeInfo) otherAre.getObject();
                        if (!cmninfw.getLabel().equals(txt))
                            continue;
                        if (otherAre.getInDegree() != 1)
                            continue;
                        if (otherAre.getOutDegree() != 1)
                            continue;
                        Vertex otherAreSource = otherAre.getFirstEdgeIn().getSource();
                        // The "are" branch never marks edges for reversal; the constructor calls
                        // this method only with "is a", so the generic branch is the one that
                        // runs.
                        if (areCase)
                            addHalfSubclassEdge(_tg, otherAreSource.getId(), v.getId(), false);
                        else
                            addGenericEdge(otherAreSource, v);
                        _tg.removeVertex(otherAre.getId());
                    } catch (Exception xcp2) {
                        xcp2.printStackTrace();
                    }
                }
            } catch (Exception xcp) {
                xcp.printStackTrace();
            }
        }
    }

    /**
     * Collapses duplicate leaf targets of "is a" links by label. The link's source must have
     * exactly one edge, which is this link, and the target must be reached only by this link and
     * have no outgoing edges. The first such leaf seen for a label is kept, and later leaves with
     * the same label are deleted while their links are pointed at the kept one. Distinct resources
     * whose labels are equal are merged as well.
     */
    private void mergeIsaLeaves() {
        Hashtable isaLeaves = new Hashtable();
        Vertex nextVisa;
        for (Vertex visa = _tg.getFirstVertex(); visa != null; visa = nextVisa) {
            nextVisa = visa.getNextVertex();
            // Only a pure one-in, one-out linking vertex qualifies; the label check comes after it
            // inside the try block.
            if (visa.isLinking() && visa.getInDegree() == 1 && visa.getOutDegree() == 1) {
                try {
                    CmapNodeInfo isainf = (CmapNodeInfo) visa.getObject();
                    String label = isainf.getLabel();
                    if (label.equals("is a")) {
                        Vertex v = visa.getFirstEdgeIn().getSource();
                        Vertex w = visa.getFirstEdgeOut().getTarget();
                        if (v.getInDegree() == 0 && v.getOutDegree() == 1 && w.getInDegree() == 1
                                && w.getOutDegree() == 0) {
                            CmapNodeInfo winf = (CmapNodeInfo) w.getObject();
                            String wlabel = winf.getLabel();
                            // Keyed by the full label text, including any appended "(type)" line.
                            Vertex leaf = (Vertex) isaLeaves.get(wlabel);
                            if (leaf != null) {
                                // Redirects the link to the kept leaf before deleting this leaf;
                                // the link itself is kept.
                                addGenericEdge(visa, leaf);
                                _tg.removeVertex(w.getId());
                            } else
                                isaLeaves.put(wlabel, w);
                        }
                    }
                } catch (Exception xcp) {
                    msgnoh("Xcp collapsing \"is a\" leaves:");
                    xcp.printStackTrace();
                }
            }
        }
    }

    /**
     * Visits the model in a fixed order: classes, AllDifferent groups, object properties, datatype
     * properties, individuals, and then every other named statement subject. Each list is sorted
     * first so vertex creation does not follow Jena's iteration order. One visited table spans all
     * phases, so a node already created while expanding an earlier item is only looked up later. A
     * failure on one item is swallowed and the loop continues.
     */
    private void createCompleteView() {
        // The prefix list is only passed to msgnoh, which discards it.
        Map mp = _om.getNsPrefixMap();
        Set s = mp.entrySet();
        Object elems[] = s.toArray();
        for (int i = 0; i < elems.length; i++)
            msgnoh(elems[i].toString());
        Hashtable visited = new Hashtable();// visited nodes, identified by their
                                            // descriptions. Maps description ->
                                            // Vertex
        Vertex v;

        ExtendedIterator eit = null;
        Enumeration e = null;

        msgnoh("\n\nClasses:");
        // Classes come first, so named classes tend to get the lowest ids and, when the option is
        // set, are registered in _clhgraph before properties refer to them.
        eit = _om.listClasses();
        e = sortIterator((Iterator) eit).elements();
        while (e.hasMoreElements()) {
            try {
                OntClass c = (OntClass) e.nextElement();
                v = processNode(c, MARGIN, visited, null);
            } catch (Exception xcp) {
                msg(xcp.getMessage());
                continue;
            }
        }
        eit.close();

        eit = _om.listAllDifferent();
        e = sortIterator((Iterator) eit).elements();
        while (e.hasMoreElements()) {
            try {
                AllDifferent alld = (AllDifferent) e.nextElement();
                v = processNode(alld, MARGIN, visited, null);
            } catch (Exception xcp) {
                msg(xcp.getMessage());
                continue;
            }
        }
        eit.close();

        msgnoh("\n\nObject Properties:");
        eit = _om.listObjectProperties();
        e = sortIterator((Iterator) eit).elements();
        while (e.hasMoreElements()) {
            try {
                ObjectProperty op = (ObjectProperty) e.nextElement();
                v = processNode(op, MARGIN, visited, null);
            } catch (Exception xcp) {
                msg(xcp.getMessage());
                continue;
            }
        }
        eit.close();

        msgnoh("\n\nDatatype Properties:");
        eit = _om.listDatatypeProperties();
        e = sortIterator((Iterator) eit).elements();
        while (e.hasMoreElements()) {
            try {
                DatatypeProperty dtp = (DatatypeProperty) e.nextElement();
                v = processNode(dtp, MARGIN, visited, null);
            } catch (Exception xcp) {
                msg(xcp.getMessage());
                continue;
            }
        }
        eit.close();

        msgnoh("\n\nIndividuals:");
        eit = _om.listIndividuals(); // returns subjects of "rdf:type" statements
                                     // whose objects are "Classes"
        e = sortIterator((Iterator) eit).elements();
        // The iterator can be closed before the loop because sortIterator has already copied every
        // individual into the vector.
        eit.close();
        while (e.hasMoreElements()) {
            try {
                Individual obj = (Individual) e.nextElement();
                processNode(obj, MARGIN, visited, null);
            } catch (Exception xcp) {
                msg(xcp.getMessage());
            }
        }
        msgnoh("\n\nRest of non anonymous subjects in RDF Statements:");
        // Catches named subjects the typed listings missed, such as untyped resources that only
        // carry other statements. A subject is skipped if it is already in visited (by the same
        // toString key processNode uses), if it is anonymous, or if it can be viewed as an
        // Ontology or an Individual.
        StmtIterator stmit = _om.listStatements(); // returns the (s,p,o) statements
                                                   // making up the model
        while (stmit.hasNext()) {
            boolean skipped = true;
            boolean anon = false;
            Statement st = (Statement) stmit.next();
            Resource res = st.getSubject();
            // Most statements share subjects, so this check keeps repeated subjects cheap.
            if (visited.get(res.toString()) != null) {
                continue;
            }
            if (!res.isAnon()) {
                if (!res.canAs(Ontology.class)) {
                    if (!res.canAs(Individual.class)) {
                        try {
                            v = processNode(res, MARGIN, visited, null);
                            skipped = false;
                        } catch (Exception xcp) {
                            msg(xcp.getMessage());
                        }
                    }
                }
            } else {
                anon = true;
            }
            // Anonymous subjects are skipped silently; only named ones that were not processed are
            // reported, and msgnoh discards the report.
            if (skipped && !anon)
                msgnoh("Named resource skipped: " + res.toString());
        }
        // Runs only after every vertex and "are" link exists, because it reads the "are" links out
        // of _tg.
        if (addClassHierarchy)
            populateClassHierarchyGraph();
    }

    /**
     * Turns a URI into "prefix:fragment". The namespace is the text before the raw fragment,
     * looked up in _nameSpaceTable; an unknown namespace gets a new "nK" prefix that is recorded
     * in both tables. Example: a URI ending in "#Line" whose namespace is bound to "ex" gives
     * "ex:Line", and with the empty default prefix it gives "Line". When the input fails to parse
     * or has no fragment, the exception is caught and the input is returned unchanged.
     */
    private String useNameSpace(String x) {
        try {
            URI vuri = new URI(x);
            String fragment = vuri.getRawFragment(); // e.g.: Line
            // With no fragment, getRawFragment returns null, and lastIndexOf(null) throws a
            // NullPointerException, so URIs without "#" fall through to the catch and come back
            // whole.
            String namespace = x.substring(0, x.lastIndexOf(fragment));
            String prefix = _nameSpaceTable.getPrefix(namespace);
            String xPrefixed = x;
            if (prefix == null) {
                // Example: with no pre-seeded entry and two namespaces already generated, size 2 +
                // 1 - 0 = 3 gives prefix "n3".
                int nUnknownNSpaces = _unknownNSpaces.size() + 1 - _unknownNSpacesOffset;
                prefix = "n" + nUnknownNSpaces;
                _unknownNSpaces.put(namespace, prefix); // to count the different contexts without a prefix.
                _nameSpaceTable.addMapping(prefix, namespace);
            }
            xPrefixed = prefix + ":" + fragment;
            // The empty default prefix yields ":Line", so the leading colon is stripped.
            if (xPrefixed.charAt(0) != ':')
                return xPrefixed;
            else
                return xPrefixed.substring(1); // removes initial ':' for
                                               // un-prefixed symbols
        } catch (Exception xcp) { // lots of things are NOT URIs, prefixed or
                                  // not.
            return x;
        }
    }

    /**
     * Returns the vertex for an RDF node, creating it and expanding its structure the first time.
     * The vertex is recorded in visited before any recursion, so cycles such as mutual
     * superclasses or inverse properties end at the recorded vertex. Non-RDFNode input, including
     * null, returns null, and callers substitute a placeholder. parentResourceType is read only
     * when an individual is resolved through the imports model.
     */
    public Vertex processNode(Object obj, // NOT necessarily RDFNode
            String tabs, Hashtable visited, String parentResourceType) {

        if (!(obj instanceof RDFNode))
            return null;

        RDFNode r = (RDFNode) obj;
        // The key is the node's toString form, the full URI for named resources;
        // createCompleteView checks visited with the same form.
        String visitedkey = r.toString();
        Vertex v;
        v = (Vertex) visited.get(visitedkey);
        // The initial label is the abbreviated form; the full key is kept for comment display
        // below.
        String withPrefix = useNameSpace(visitedkey);
        if (v != null) {
            System.out.println(tabs + VMARK + " (" + v.getId() + ") " + withPrefix + " (originally \"" + visitedkey
                    + "\")");
            return v;
        }
        CmapNodeInfo cmninf = new CmapNodeInfo(withPrefix, null, 0, 0);
        cmninf.put(CommentMod.COMMENT_DISPLAY, visitedkey);
        // Concept vertices are created with flag 0; linking vertices made by the helpers use flag
        // 1.
        _tgVnum++;
        _tg.addVertex(_tgVnum, cmninf, (byte) 0);
        v = _tg.getVertex(_tgVnum);
        // Must be done before the branches below recurse, or a cycle would create a second vertex
        // for the same node.
        visited.put(visitedkey, v);
        Vertex w;
        Resource sc;
        String typetag = null;
        try {
            // Literal branch: the label becomes the lexical form followed by "(datatype)". The
            // datatype short form is tried first, then the datatype's toString, then the plain tag
            // "literal" when both throw.
            if (r instanceof Literal || r.canAs(Literal.class)) {
                Literal lit = (Literal) r.as(Literal.class);
                try {
                    typetag = _om.shortForm(lit.getDatatypeURI());
                } catch (Exception xcp) {
                    // ... ("java.net.URISyntaxException: Input has a bad symbol at character 32")
                    msg("Datatype: ");
                    try {
                        System.out.println(lit.getDatatype());
                        typetag = lit.getDatatype().toString();
                    } catch (Exception xcp2) {
                        typetag = "literal";
                    }
                }
                String literalLable = lit.getLexicalForm();
                cmninf.setLabel(literalLable);
                cmninf.setStyleSheet(LITRL_STYLESHEET);
                // The type is always appended here, regardless of showNodeTypeInLabel.
                setTypeAppendingToLabel(cmninf, typetag);
            }

            else {
                {
                    // Default tag for a resource that matches none of the tests below, and the tag
                    // used for "other properties" of plain resources.
                    typetag = "Resource" + QMARKS;
                    Resource rr = (Resource) r;
                    // Anonymous vertices are never cloned or separated as roots.
                    if (rr.isAnon())
                        cmninf.put("anonymous", TRUE);

                    // The canAs tests below form an ordered chain, so a resource viewable as
                    // several kinds is handled only by the first kind that matches. AllDifferent,
                    // annotation property and data range are tested before class, and class before
                    // ontology, property, individual and DAML.
                    if (rr.canAs(OntResource.class)) {
                        typetag = "OntResource";
                        // Each distinct member is linked straight from the AllDifferent vertex by
                        // a generic edge, with no phrase vertex between them.
                        if (rr.canAs(AllDifferent.class)) {
                            typetag = "AllDifferentClass";
                            if (rr.isAnon()) {
                                _anonClassCounter++;
                                cmninf.setLabel("All Different");
                                cmninf.put(CommentMod.COMMENT_DISPLAY, "AllDifferentClass " + visitedkey);
                            }
                            setType(cmninf, typetag);
                            cmninf.setStyleSheet(CLASS_STYLESHEET);
                            AllDifferent ad = (AllDifferent) rr.as(AllDifferent.class);
                            ExtendedIterator eit = ad.getDistinctMembers().iterator();
                            Enumeration dmembers = sortIterator((Iterator) eit).elements();
                            eit.close();
                            while (dmembers.hasMoreElements()) {
                                obj = dmembers.nextElement();
                                w = processNode(obj, tabs + MARGIN, visited, typetag);
                                addGenericEdge(v, w);
                            }
                        }

                        else if (rr.canAs(AnnotationProperty.class)) {
                            // Annotation properties only get a type tag; no domain, range or link
                            // structure is built for them.
                            typetag = "AnnotationProperty";
                            setType(cmninf, typetag);
                        }

                        else if (rr.canAs(DataRange.class)) {
                            // The enumerated literals of a data range are linked directly from its
                            // vertex, each literal becoming its own literal vertex.
                            typetag = "DataRangeClass";
                            if (rr.isAnon()) {
                                _anonClassCounter++;
                                cmninf.setLabel("Things\nwhich");
                            }
                            setType(cmninf, typetag);
                            DataRange dr = (DataRange) rr.as(DataRange.class);
                            ExtendedIterator eit = dr.listOneOf();
                            Enumeration literals = sortIterator((Iterator) eit).elements();
                            eit.close();
                            while (literals.hasMoreElements()) {
                                obj = literals.nextElement();
                                w = processNode(obj, tabs + MARGIN, visited, typetag);
                                addGenericEdge(v, w);
                            }
                        }

                        else if (rr.canAs(OntClass.class)) {
                            // Named classes are also registered in _clhgraph under the same id and
                            // node info; anonymous ones get the label "Things\nwhich". Every
                            // class, whatever its kind, then falls through to the superclass,
                            // equivalence and disjointness sections below.
                            typetag = "Class";
                            OntClass oclass = (OntClass) rr.as(OntClass.class);
                            if (oclass.isAnon()) {
                                _anonClassCounter++;
                                cmninf.setLabel("Things\nwhich");
                            } else if (addClassHierarchy)
                                _clhgraph.addVertex(_tgVnum, cmninf, (byte) 0);
                            cmninf.put("IS_ONTCLASS", TRUE);
                            cmninf.setStyleSheet(CLASS_STYLESHEET);

                            if (oclass.canAs(ComplementClass.class)) {
                                typetag = "ComplementClass";
                                setType(cmninf, typetag);
                                ComplementClass compc = (ComplementClass) oclass.as(ComplementClass.class);
                                OntClass complement = compc.getOperand();
                                w = processNode(complement, tabs + MARGIN, visited, typetag);
                                // The complement operand is processed first, so it exists before
                                // the "exact opposite of" phrase links v to it.
                                Vertex link = addGenericLink(v, "exact opposite of");
                                CmapNodeInfo linkInf = (CmapNodeInfo) link.getObject();
                                linkInf.put(CommentMod.COMMENT_DISPLAY, "opposite class(es) of\n" + cmninf.getLabel());
                                addGenericEdge(link, w);
                            }

                            else if (oclass.canAs(IntersectionClass.class)) {
                                // An intersection becomes one "is defined as all of" phrase that
                                // fans out to every operand. Example: a class defined as A and B
                                // gives v -> phrase -> A and phrase -> B.
                                typetag = "AllOfClass";
                                cmninf.put(CommentMod.COMMENT_DISPLAY,
                                        ("Intersection class \n" + (String) cmninf.get(CommentMod.COMMENT_DISPLAY)));
                                setType(cmninf, typetag);
                                Vertex allOfLink = addGenericLink(v, "is defined as\nall of", CLDEF_EDGE_STYLESHEET);
                                CmapNodeInfo linkInf = (CmapNodeInfo) allOfLink.getObject();
                                linkInf.put(CommentMod.COMMENT_DISPLAY, "elements of Intersection class\n"
                                        + cmninf.getLabel());
                                IntersectionClass interc = (IntersectionClass) oclass.as(IntersectionClass.class);
                                ExtendedIterator eit = interc.getOperands().iterator();
                                Enumeration operands = sortIterator((Iterator) eit).elements();
                                eit.close();
                                while (operands.hasMoreElements()) {
                                    obj = operands.nextElement();
                                    w = processNode(obj, tabs + MARGIN, visited, typetag);
                                    addGenericEdge(allOfLink, w);
                                }
                            }

                            else if (oclass.canAs(UnionClass.class)) {
                                // Same shape as an intersection, but with the phrase "is defined
                                // as any of".
                                typetag = "AnyOfClass";
                                cmninf.put(CommentMod.COMMENT_DISPLAY,
                                        ("Union class \n" + (String) cmninf.get(CommentMod.COMMENT_DISPLAY)));
                                setType(cmninf, typetag);
                                Vertex anyOfLink = addGenericLink(v, "is defined as\nany of", CLDEF_EDGE_STYLESHEET);
                                CmapNodeInfo linkInf = (CmapNodeInfo) anyOfLink.getObject();
                                linkInf.put(CommentMod.COMMENT_DISPLAY,
                                        "elements of Union class\n" + cmninf.getLabel());
                                UnionClass unionc = (UnionClass) oclass.as(UnionClass.class);
                                ExtendedIterator eit = unionc.getOperands().iterator();
                                Enumeration operands = sortIterator((Iterator) eit).elements();
                                eit.close();
                                while (operands.hasMoreElements()) {
                                    obj = operands.nextElement();
                                    w = processNode(obj, tabs + MARGIN, visited, typetag);
                                    addGenericEdge(anyOfLink, w);
                                }
                            }

                            else if (oclass.canAs(EnumeratedClass.class)) {
                                // The listed individuals of an enumerated class hang off a single
                                // "is defined as one of" phrase.
                                typetag = "OneOfClass";
                                cmninf.put(CommentMod.COMMENT_DISPLAY,
                                        ("Enumerated class \n" + (String) cmninf.get(CommentMod.COMMENT_DISPLAY)));
                                setType(cmninf, typetag);
                                Vertex oneOfLink = addGenericLink(v, "is defined as\none of", CLDEF_EDGE_STYLESHEET);
                                CmapNodeInfo linkInf = (CmapNodeInfo) oneOfLink.getObject();
                                linkInf.put(CommentMod.COMMENT_DISPLAY, "members of Enumerated class\n"
                                        + cmninf.getLabel());
                                EnumeratedClass ec = (EnumeratedClass) oclass.as(EnumeratedClass.class);
                                ExtendedIterator eit = ec.getOneOf().iterator();
                                Enumeration individuals = sortIterator((Iterator) eit).elements();
                                eit.close();
                                while (individuals.hasMoreElements()) {
                                    obj = individuals.nextElement();
                                    w = processNode(obj, tabs + MARGIN, visited, typetag);
                                    addGenericEdge(oneOfLink, w);
                                }
                            }

                            else if (rr.canAs(Restriction.class)) {
                                // Each restriction kind becomes a phrase of the form
                                // "<property>\n<wording>" from v to the filler. The property text
                                // defaults to "???" when no onProperty vertex is found.
                                typetag = "Restr";
                                cmninf.put("Restr", TRUE);
                                Restriction restr = (Restriction) rr.as(Restriction.class);
                                Vertex onPropVertex = null;
                                String propertyTxt = "???";

                                // Example: onProperty ex:hasPart with allValuesFrom ex:Wheel gives
                                // v -> "ex:hasPart\nmust be" -> ex:Wheel vertex.
                                if (restr.canAs(AllValuesFromRestriction.class)) {
                                    typetag = "AllValuesFromRestr";
                                    setType(cmninf, typetag);
                                    AllValuesFromRestriction avfr = restr.asAllValuesFromRestriction();
                                    Resource ontp = null, res = null;
                                    CmapNodeInfo ninf2;
                                    // Processing the onProperty statements may create property
                                    // vertices; only the first is used for the wording.
                                    Vector lprops = getVOnProperties(avfr, tabs, visited, typetag);
                                    if (lprops.size() > 0)
                                        onPropVertex = (Vertex) lprops.elementAt(0);
                                    if (onPropVertex != null) {
                                        ninf2 = (CmapNodeInfo) onPropVertex.getObject();
                                        // Property labels carry "(type)" on a second line, so only
                                        // the first line goes into the phrase.
                                        propertyTxt = getFirstLine(ninf2.getLabel());
                                    }

                                    res = (Resource) avfr.getAllValuesFrom();
                                    msgnoh(tabs + MARGIN + "AllValuesFrom (for " + cmninf.getLabel() + "):");
                                    Vertex link = addGenericLink(v, propertyTxt + "\nmust be");
                                    Vertex avf = processNode(res, tabs + DMARGIN, visited, typetag);
                                    addGenericEdge(link, avf);
                                }

                                else if (restr.canAs(SomeValuesFromRestriction.class)) {
                                    typetag = "SomeValuesFromRestr";
                                    setType(cmninf, typetag);
                                    SomeValuesFromRestriction svfr = restr.asSomeValuesFromRestriction();
                                    Resource ontp = null, res = null;
                                    CmapNodeInfo ninf2;
                                    Vector lprops = getVOnProperties(svfr, tabs, visited, typetag);
                                    if (lprops.size() > 0)
                                        onPropVertex = (Vertex) lprops.elementAt(0);
                                    if (onPropVertex != null) {
                                        ninf2 = (CmapNodeInfo) onPropVertex.getObject();
                                        propertyTxt = getFirstLine(ninf2.getLabel());
                                    }

                                    res = (Resource) svfr.getSomeValuesFrom();
                                    msgnoh(tabs + MARGIN + "SomeValuesFrom (for " + cmninf.getLabel() + "):");
                                    processNode(res, tabs + DMARGIN, visited, typetag);
                                    Vertex link = addGenericLink(v, propertyTxt + "\ncan be");
                                    Vertex svf = processNode(res, tabs + DMARGIN, visited, typetag);
                                    addGenericEdge(link, svf);
                                }

                                else if (restr.canAs(HasValueRestriction.class)) {
                                    // The value may be a literal or a resource; processNode
                                    // handles both and the phrase reads "must be exactly".
                                    typetag = "HasValueRestr";
                                    setType(cmninf, typetag);
                                    HasValueRestriction hvr = restr.asHasValueRestriction();
                                    Resource ontp = null;
                                    RDFNode rn = null;
                                    CmapNodeInfo ninf2;
                                    Vector lprops = getVOnProperties(hvr, tabs, visited, typetag);
                                    if (lprops.size() > 0)
                                        onPropVertex = (Vertex) lprops.elementAt(0);
                                    if (onPropVertex != null) {
                                        ninf2 = (CmapNodeInfo) onPropVertex.getObject();
                                        propertyTxt = getFirstLine(ninf2.getLabel());
                                    }
                                    rn = hvr.getHasValue();
                                    msgnoh(tabs + MARGIN + "HasValue (for " + cmninf.getLabel() + "):");
                                    Vertex value = processNode(rn, tabs + DMARGIN, visited, typetag);
                                    Vertex link = addGenericLink(v, propertyTxt + "\nmust be exactly");
                                    addGenericEdge(link, value);
                                }

                                else if (restr.canAs(CardinalityRestriction.class)) {
                                    typetag = "CardinalityRestr";
                                    setType(cmninf, typetag);
                                    CardinalityRestriction cr = (CardinalityRestriction) restr.as(CardinalityRestriction.class);
                                    // The filler class is not read for plain cardinality forms.
                                    // Each restriction gets its own new "????" vertex, which is
                                    // not shared through visited. Example: cardinality 2 gives the
                                    // phrase "<property>\nexactly " followed by TXTDIGITS[2].
                                    int k = cr.getCardinality();
                                    Resource ontp = null;
                                    CmapNodeInfo ninf2;
                                    msgnoh(tabs + MARGIN + "Cardinality = " + k + " On Property:");
                                    Vector lprops = getVOnProperties(cr, tabs, visited, typetag);
                                    if (lprops.size() > 0)
                                        onPropVertex = (Vertex) lprops.elementAt(0);
                                    if (onPropVertex != null) {
                                        ninf2 = (CmapNodeInfo) onPropVertex.getObject();
                                        propertyTxt = getFirstLine(ninf2.getLabel());
                                    }
                                    Vertex restrLinkingPhrase = addGenericLink(v, propertyTxt + "\nexactly "
                                            + getDigitText(k));
                                    // Created fresh by addGenericNode and never recorded in
                                    // visited, so each restriction has a separate placeholder.
                                    Vertex vrng = addGenericNode(UNDETERMINED_NODELABEL);
                                    addGenericEdge(restrLinkingPhrase, vrng);
                                }

                                else if (restr.canAs(MaxCardinalityRestriction.class)) {
                                    typetag = "MaxCardinalityRestr";
                                    setType(cmninf, typetag);
                                    MaxCardinalityRestriction maxcr = (MaxCardinalityRestriction) restr.as(MaxCardinalityRestriction.class);
                                    int maxk = maxcr.getMaxCardinality();
                                    Resource ontp = null;
                                    CmapNodeInfo ninf2;
                                    msgnoh(tabs + MARGIN + "MinCardinality = " + maxk + " On Property:");
                                    Vector lprops = getVOnProperties(maxcr, tabs, visited, typetag);
                                    if (lprops.size() > 0)
                                        onPropVertex = (Vertex) lprops.elementAt(0);
                                    if (onPropVertex != null) {
                                        ninf2 = (CmapNodeInfo) onPropVertex.getObject();
                                        propertyTxt = getFirstLine(ninf2.getLabel());
                                    }
                                    Vertex restrLinkingPhrase = addGenericLink(v, propertyTxt + "\nat most "
                                            + getDigitText(maxk));
                                    Vertex vrng = addGenericNode(UNDETERMINED_NODELABEL);
                                    addGenericEdge(restrLinkingPhrase, vrng);
                                }

                                else if (restr.canAs(MinCardinalityRestriction.class)) {
                                    typetag = "MinCardinalityRestr";
                                    MinCardinalityRestriction mincr = (MinCardinalityRestriction) restr.as(MinCardinalityRestriction.class);
                                    setType(cmninf, typetag);
                                    int mink = mincr.getMinCardinality();
                                    Resource ontp = null;
                                    CmapNodeInfo ninf2;
                                    msgnoh(tabs + MARGIN + "MinCardinality = " + mink + " On Property:");
                                    Vector lprops = getVOnProperties(mincr, tabs, visited, typetag);
                                    if (lprops.size() > 0)
                                        onPropVertex = (Vertex) lprops.elementAt(0);
                                    if (onPropVertex != null) {
                                        ninf2 = (CmapNodeInfo) onPropVertex.getObject();
                                        propertyTxt = getFirstLine(ninf2.getLabel());
                                    }
                                    Vertex restrLinkingPhrase = addGenericLink(v, propertyTxt + "\nat least "
                                            + getDigitText(mink));
                                    Vertex vrng = addGenericNode(UNDETERMINED_NODELABEL);
                                    addGenericEdge(restrLinkingPhrase, vrng);
                                }

                                else if (restr.canAs(QualifiedRestriction.class)) {
                                    // Qualified restrictions are reached only when none of the
                                    // earlier restriction tests succeed. They receive only a type
                                    // tag, with no phrase or filler vertex.
                                    typetag = "QualifiedRestr";

                                    if (restr.canAs(CardinalityQRestriction.class)) {
                                        typetag = "CardinalityQRestr";
                                    } else if (restr.canAs(MaxCardinalityQRestriction.class)) {
                                        typetag = "MaxCardinalityQRestr";
                                    } else if (restr.canAs(MinCardinalityQRestriction.class)) {
                                        typetag = "MinCardinalityQRestr";
                                    }
                                    setType(cmninf, typetag);
                                }

                                else {
                                    typetag = "Restr";
                                    setType(cmninf, typetag);
                                }
                                // For every restriction the comment display is replaced by the
                                // type tag, so the full node key is no longer shown there.
                                cmninf.put(CommentMod.COMMENT_DISPLAY, typetag);
                            }
                            
                            else {
                                setType(cmninf, typetag);
                            }

                            Resource cres = (Resource) rr.as(Resource.class);
                            // The profile supplies the subclass predicate, so the same code
                            // follows whichever vocabulary the model's profile uses.
                            StmtIterator stmti = cres.listProperties((_om.getProfile()).SUB_CLASS_OF());
                            if (stmti.hasNext()) {
                                msgnoh(tabs + MARGIN + "Super Classes (using .listProperties(subclassOf)):");
                                while (stmti.hasNext()) {
                                    try {
                                        Statement s = (Statement) stmti.next();
                                        sc = (Resource) s.getObject();
                                        // A superclass that has already been visited returns its
                                        // existing vertex; otherwise it is created and expanded
                                        // here, nested one level deeper.
                                        w = processNode(sc, tabs + DMARGIN, visited, typetag);
                                        if (inferStyles) {
                                            CmapNodeInfo winf = (CmapNodeInfo) w.getObject();
                                            winf.setStyleSheet(CLASS_STYLESHEET);
                                            if (!sc.isAnon() && addClassHierarchy)
                                                _clhgraph.addVertex(w.getId(), winf, w.getFlags());
                                        }
                                        // Builds v -> "are" -> superclass;
                                        // populateClassHierarchyGraph later reads these "are"
                                        // links to build hierarchy edges.
                                        addSubclassEdge(_tg, w, v);
                                    } catch (Exception xcp) {
                                        xcp.printStackTrace();
                                        continue;
                                    }
                                }
                            }
                            ;
                            stmti.close();

                            stmti = oclass.listProperties((_om.getProfile()).EQUIVALENT_CLASS());
                            if (stmti.hasNext()) {
                                msgnoh(tabs + MARGIN + "Equivalent Class of:");
                                Vertex sameAsV = null;
                                while (stmti.hasNext()) {
                                    try {
                                        Statement s = (Statement) stmti.next();
                                        sc = (Resource) s.getObject();
                                        w = processNode(sc, tabs + DMARGIN, visited, typetag);
                                        // One "same class as" phrase is created on the first
                                        // equivalent and reused for the rest, so several
                                        // equivalents share a single phrase.
                                        if (sameAsV == null)
                                            sameAsV = addGenericLink(v, "same class as");
                                        addGenericEdge(sameAsV, w);
                                    } catch (Exception xcp) {
                                        xcp.printStackTrace();
                                        continue;
                                    }
                                }
                            }
                            ;
                            stmti.close();

                            stmti = oclass.listProperties((_om.getProfile()).DISJOINT_WITH());
                            if (stmti.hasNext()) {
                                Vertex cannotBeV = null;
                                msgnoh(tabs + MARGIN + "Disjoint with:");
                                while (stmti.hasNext()) {
                                    try {
                                        Statement s = (Statement) stmti.next();
                                        sc = (Resource) s.getObject();
                                        w = processNode(sc, tabs + DMARGIN, visited, typetag);
                                        // The "cannot be" phrase is likewise created once and
                                        // shared; its comment display is rewritten with the same
                                        // text for each disjoint class.
                                        if (cannotBeV == null) {
                                            cannotBeV = addGenericLink(v, "cannot be");
                                        }
                                        CmapNodeInfo cannotBeInf = (CmapNodeInfo) cannotBeV.getObject();
                                        cannotBeInf.put(CommentMod.COMMENT_DISPLAY, "(disjoint with)");
                                        addGenericEdge(cannotBeV, w);
                                    } catch (Exception xcp) {
                                        xcp.printStackTrace();
                                        continue;
                                    }
                                }
                            }
                            ;
                            stmti.close();
                        }
                        
                        else if (rr.canAs(Ontology.class)) {
                            typetag = "Ontology";
                            setType(cmninf, typetag);
                        }
                        
                        else if (rr.canAs(OntProperty.class)) {
                            // Element 0 is the type tag, or the characteristic symbol for a
                            // characterised object property; it also becomes the comment display.
                            Vector vts = getPropertyTypeAndSymbol(rr);
                            typetag = (String) vts.elementAt(0);
                            cmninf.put(CommentMod.COMMENT_DISPLAY, typetag);
                            try {
                                OntProperty op = (OntProperty) rr.as(OntProperty.class);

                                String label = useNameSpace(op.toString());
                                cmninf.setLabel(label);
                                cmninf.setStyleSheet(PROPT_STYLESHEET);
                                setTypeAppendingToLabel(cmninf, typetag);
                                // A property vertex is turned into a linking vertex so it can sit
                                // between its domain and range like a phrase.
                                v.setAsLinking();

                                OntResource domain = op.getDomain();
                                msgnoh(tabs + MARGIN + "Domain:");
                                Vertex vdom = processNode(domain, tabs + DMARGIN, visited, typetag);
                                // getDomain returns at most one domain here. A missing one makes
                                // processNode return null, and a fresh "????" concept stands in so
                                // the property still has a source.
                                if (vdom == null)
                                    vdom = addGenericNode(UNDETERMINED_NODELABEL);
                                OntResource range = op.getRange();
                                msgnoh(tabs + MARGIN + "Range:");
                                Vertex vrng = processNode(range, tabs + DMARGIN, visited, typetag);
                                if (vrng == null)
                                    vrng = addGenericNode(UNDETERMINED_NODELABEL);

                                // Builds domain -> property -> range, using the PROP1 stylesheet
                                // for the first segment and PROP2 for the second.
                                addPropertyEdges(vdom, v, vrng);

                                StmtIterator stmtiInvOfP = op.listProperties((_om.getProfile()).INVERSE_OF());
                                if (stmtiInvOfP.hasNext()) {
                                    msgnoh(tabs + MARGIN + "InverseOf:");
                                    Vertex invOfV = null;
                                    while (stmtiInvOfP.hasNext()) {
                                        try {
                                            Statement s = (Statement) stmtiInvOfP.next();
                                            Resource invp = (Resource) s.getObject();
                                            // Passing "Property" as the parent type lets an
                                            // individual reached here be reinterpreted as a
                                            // property through the imports model.
                                            w = processNode(invp, tabs + DMARGIN, visited, "Property");
                                            if (invOfV == null)
                                                invOfV = addGenericLink(v, "inverse of");
                                            addGenericEdge(invOfV, w);
                                        } catch (Exception xcp) {
                                            xcp.printStackTrace();
                                            continue;
                                        }
                                    }
                                }
                            
                                StmtIterator stmtiEqP = op.listProperties((_om.getProfile()).EQUIVALENT_PROPERTY());
                                if (stmtiEqP.hasNext()) {
                                    msgnoh(tabs + MARGIN + "Equivalent Property of:");
                                    Vertex samePropAsV = null;
                                    while (stmtiEqP.hasNext()) {
                                        try {
                                            Statement s = (Statement) stmtiEqP.next();
                                            Resource eqp = (Resource) s.getObject();
                                            w = processNode(eqp, tabs + DMARGIN, visited, "Property");
                                            if (samePropAsV == null)
                                                samePropAsV = addGenericLink(v, "same property as");
                                            addGenericEdge(samePropAsV, w);
                                        } catch (Exception xcp) {
                                            xcp.printStackTrace();
                                            continue;
                                        }
                                    }
                                }
                                stmtiEqP.close();
                                StmtIterator stmti = op.listProperties((_om.getProfile()).SUB_PROPERTY_OF());
                                if (stmti.hasNext()) {
                                    msgnoh(tabs + MARGIN + "Super Properties (using .listProperties(subproperty_of)):");
                                    while (stmti.hasNext()) {
                                        try {
                                            Statement stmt = (Statement) stmti.next();
                                            Resource superp = (Resource) stmt.getObject();
                                            w = processNode(superp, tabs + DMARGIN, visited, "Property");
                                            if (inferStyles) {
                                                CmapNodeInfo winf = (CmapNodeInfo) w.getObject();
                                                winf.setStyleSheet(PROPT_STYLESHEET);
                                            }
                                            w.setAsLinking();
                                            // Builds child property -> "subproperty of" -> parent,
                                            // after marking the parent as linking.
                                            addSubpropertyEdge(w, v);
                                        } catch (Exception xcp) {
                                            xcp.printStackTrace();
                                            continue;
                                        }
                                    }
                                }
                                ;
                                stmti.close();
                            } catch (Exception xcp) {
                                // An exception anywhere in the property section skips its
                                // remaining steps; the vertex stays with whatever links it already
                                // has.
                                msgnoh("XCP processing OntProperty " + rr.toString());
                                xcp.printStackTrace();
                            }
                        }
                        
                        else if (rr.canAs(Individual.class)) {
                            // Individuals are styled as individuals unless the imports model says
                            // their URI names a class, data range or property.
                            typetag = "individual";
                            Individual indiv = (Individual) rr.as(Individual.class);
                            cmninf.setStyleSheet(INDIV_STYLESHEET);
                            if (indiv.isAnon()) {
                                msg(tabs + MARGIN + "Anonymous individual: " + indiv.toString());
                                _anonIndivCounter++;
                                cmninf.setLabel("Thing");
                            }
                            try {
                                // Looks the same URI up in the imports model, so something typed
                                // only as an individual here can be shown as the class or property
                                // it is declared as elsewhere.
                                Resource rimp = _omImports.getResource(indiv.getURI());
                                // Imported classes are restyled and, when named, added to
                                // _clhgraph under this vertex's id, so they take part in the
                                // hierarchy.
                                if (rimp.canAs(OntClass.class) || rimp.canAs(DataRange.class)) {
                                    typetag = "Class";
                                    cmninf.setStyleSheet(CLASS_STYLESHEET);
                                    msgnoh(tabs + MARGIN + "Indiv. " + cmninf.getLabel()
                                                    + " represented as Class through imports!");
                                    if (!indiv.isAnon() && addClassHierarchy)
                                        _clhgraph.addVertex(v.getId(), cmninf, v.getFlags());
                                } 
                                else if (rimp.canAs(Property.class) && parentResourceType != null
                                                && parentResourceType.equals("Property")) { // In
                                                                                            // "rdfs:subpropertyOf
                                                                                            // Some_Individual",
                                                                                            // see if the
                                                                                            // individual can be
                                                                                            // represented as
                                                                                            // Property through
                                                                                            // imports
                                    Vector vts = getPropertyTypeAndSymbol(rimp);
                                    // Only when the caller passed "Property" is the individual
                                    // turned into a property-style linking vertex with its type
                                    // appended to the label.
                                    typetag = (String) vts.elementAt(0);
                                    cmninf.put(CommentMod.COMMENT_DISPLAY, typetag);
                                    v.setAsLinking();
                                    setTypeAppendingToLabel(cmninf, typetag);
                                    cmninf.setStyleSheet(PROPT_STYLESHEET);
                                    msgnoh(tabs + MARGIN + "Indiv. " + cmninf.getLabel()
                                                    + " represented as Property through imports!");
                                }
                                else {
                                    msgnoh(tabs + MARGIN + "Imported indiv: " + useNameSpace((rimp.getURI())));
                                }
                            } catch (Exception xcp) {
                                msg("Xcp when resolving type using imports-enabled scheme:");
                                xcp.printStackTrace();
                            }
                            setType(cmninf, typetag);
                            
                            // Only direct types are listed. Each type gets its own "is a" phrase,
                            // which the "is a" merge passes later combine.
                            ExtendedIterator eit = indiv.listRDFTypes(true); // gets "rdf:type"s of the individual
                            Enumeration etypes = sortIterator((Iterator) eit).elements();
                            eit.close();
                            while (etypes.hasMoreElements()) {
                                Object typeRsrc = etypes.nextElement();
                                msgnoh(tabs + MARGIN + "RDFtype: ");
                                w = processNode(typeRsrc, tabs + DMARGIN, visited, typetag);
                                Vertex link = addGenericLink(v, "is a");
                                CmapNodeInfo wninf = (CmapNodeInfo) w.getObject();
                                // The type's vertex is restyled as a class even when it was first
                                // created in another role.
                                wninf.setStyleSheet(CLASS_STYLESHEET);
                                addGenericEdge(link, w);
                            }
                        }
                        
                        else if (rr.canAs(DAMLCommon.class)) {
                            // DAML resources only receive a type tag chosen by the nested tests;
                            // no link structure is built.
                            typetag = "DAMLCommon" + QMARKS;
                            if (rr.canAs(DAMLDatatype.class)) {
                                typetag = "DAMLDataType";
                            } else if (rr.canAs(DAMLInstance.class)) {
                                typetag = "DAMLInstance";
                                if (rr.canAs(DAMLDataInstance.class)) {
                                    typetag = "DAMLDataInstance";
                                }
                            } else if (rr.canAs(DAMLOntology.class)) {
                                typetag = "DAMLOntology";
                            } else if (rr.canAs(DAMLProperty.class)) {
                                typetag = "DAMLProperty";
                                if (rr.canAs(DAMLObjectProperty.class)) {
                                    typetag = "DAMLObjectProperty";
                                } else if (rr.canAs(DAMLDatatypeProperty.class)) {
                                    typetag = "DAMLDatatypeProperty";
                                }
                            } else if (rr.canAs(DAMLClass.class)) {
                                typetag = "DAMLClass";
                                if (rr.canAs(DAMLRestriction.class)) {
                                    typetag = "DAMLRestriction";
                                }
                            }
                            setType(cmninf, typetag);
                        }

                        // The same-as and different-from sections run for every resource that can
                        // be viewed as an OntResource, whichever branch above was taken.
                        StmtIterator SameAsStmti = rr.listProperties((_om.getProfile()).SAME_AS());
                        if (SameAsStmti.hasNext()) {
                            Vertex sameAsV = null;
                            msgnoh(tabs + MARGIN + "Same as:");
                            while (SameAsStmti.hasNext()) {
                                try {
                                    Statement s = (Statement) SameAsStmti.next();
                                    sc = (Resource) s.getObject();
                                    w = processNode(sc, tabs + DMARGIN, visited, typetag);
                                    // Both segments of a same-as link use the equivalence
                                    // stylesheet, unlike other phrases, which use the generic
                                    // ones.
                                    if (sameAsV == null)
                                        sameAsV = addGenericLink(v, "same as", EQUIV_EDGE_STYLESHEET);
                                    addGenericEdge(sameAsV, w, EQUIV_EDGE_STYLESHEET);
                                } catch (Exception xcp) {
                                    xcp.printStackTrace();
                                    continue;
                                }
                            }
                        }
                        ;
                        SameAsStmti.close();

                        StmtIterator DiffFromStmti = rr.listProperties((_om.getProfile()).DIFFERENT_FROM());
                        if (DiffFromStmti.hasNext()) {
                            msgnoh(tabs + MARGIN + "Different From:");
                            Vertex diffFromV = null;
                            while (DiffFromStmti.hasNext()) {
                                try {
                                    Statement s = (Statement) DiffFromStmti.next();
                                    sc = (Resource) s.getObject();
                                    w = processNode(sc, tabs + DMARGIN, visited, typetag);
                                    if (diffFromV == null)
                                        diffFromV = addGenericLink(v, "different from");
                                    addGenericEdge(diffFromV, w);
                                } catch (Exception xcp) {
                                    xcp.printStackTrace();
                                    continue;
                                }
                            }
                        }
                        ;
                        DiffFromStmti.close();
                    }

                    // Considers ALL the other properties:
                    StmtIterator AllProperties = rr.listProperties();
                    // Runs for every resource, including plain ones. The prefix filter assumes the
                    // owl, rdf and rdfs namespaces are bound to exactly those prefixes; otherwise
                    // their predicates are not recognised and appear as extra links.
                    if (AllProperties.hasNext()) {
                        msgnoh(tabs + MARGIN + "Some other properties:");
                        while (AllProperties.hasNext()) {
                            try {
                                Statement s = (Statement) AllProperties.next();
                                Resource pr = s.getPredicate();
                                RDFNode so = s.getObject();
                                String propertyTxt = useNameSpace(pr.toString());
                                if (!propertyTxt.startsWith("owl:") && !propertyTxt.startsWith("rdf:")
                                                && !propertyTxt.startsWith("rdfs:")) {
                                    // Every statement gets its own phrase vertex, so a predicate
                                    // repeated on one subject yields several phrases;
                                    // mergeOutgoingLinksWithText can combine those whose text is a
                                    // simple property.
                                    Vertex vp = addGenericLink(v, propertyTxt);
                                    CmapNodeInfo pninf = (CmapNodeInfo) vp.getObject();
                                    // When the new phrase has no node_type it is tagged
                                    // "individual", which also appends to its label if
                                    // showNodeTypeInLabel is set.
                                    String propertyType = (String) pninf.get("node_type");
                                    if (propertyType == null) {
                                        propertyType = "individual";
                                        setType(pninf, propertyType);
                                    }
                                    vp.setAsLinking();
                                    // The object may be a literal, giving a literal vertex, or a
                                    // resource, which is expanded recursively with the current
                                    // type tag as parent.
                                    Vertex vo = processNode(so, tabs + DMARGIN, visited, typetag);
                                    addGenericEdge(vp, vo);
                                    msgnoh(tabs + MARGIN + "  [" + propertyType + "] " + propertyTxt);
                                }
                            } catch (Exception xcp) {
                                xcp.printStackTrace();
                                continue;
                            }
                        }
                        ;
                    }
                    AllProperties.close();

                }

            }

        }

        catch (Exception xcp) {
            // Errors not caught inside the branches land here. The vertex is still kept and
            // returned, but restyled as an error literal with a cleaned message stored under
            // "COMMENT_NOT_DISPLAY".
            xcp.printStackTrace();
            String txt;
            String msg = xcp.getMessage() != null ? xcp.getMessage() : xcp.toString();
            // An exception with a null message is described by its class name instead.
            int p = msg.indexOf("Cannot convert node ");
            // Keeps only the node text of a conversion error: 20 characters after the start of
            // "Cannot convert node " up to the last " to ". Example: "Cannot convert node X to Y"
            // becomes "X".
            if (p >= 0) {
                msg = msg.substring(p + 20);
                p = msg.lastIndexOf(" to ");
                msg = msg.substring(0, p);
            }
            // Line breaks are removed so the message fits on one line.
            msg = msg.replace("\n", "");
            cmninf.setStyleSheet(ERR_LITRL_STYLESHEET);
            cmninf.put("COMMENT_NOT_DISPLAY", msg);
            txt = useNameSpace(msg);
            msgnoh(tabs + txt + "  (*** XCP ***)");
        }

        // Reached on both the normal and the error path, so every non-null input yields a vertex.
        msgnoh(tabs + "[" + typetag + "] (" + v.getId() + ") " + withPrefix);
        return v;
    } // end of processNode...

    /**
     * Returns the text before the first occurrence of any character of EOL, since StringTokenizer
     * treats each character as a delimiter. A string made only of delimiters, or an empty one,
     * throws NoSuchElementException.
     */
    private static String getFirstLine(String m) {
        if (m == null)
            return null;
        StringTokenizer st = new StringTokenizer(m, EOL);
        return st.nextToken();
    }

    /**
     * A null tag clears node_type. Otherwise the tag is stored, and it is added to the label only
     * when showNodeTypeInLabel is set; each call appends again, so two calls add two type lines.
     */
    private void setType(CmapNodeInfo ninf, String typetag) {
        if (ninf == null)
            return;
        if (typetag == null) {
            ninf.remove("node_type");
        } else {
            ninf.put("node_type", typetag);
            ninf.setLabel(ninf.getLabel() 
                    + (showNodeTypeInLabel ? "\n" + "(" + typetag + ")" : ""));
        }
    }

    /**
     * Same as setType, except the "(type)" line is always appended; used for literals and
     * properties so their kind stays visible.
     */
    private void setTypeAppendingToLabel(CmapNodeInfo ninf, String typetag) {
        if (ninf == null)
            return;
        if (typetag == null) {
            ninf.remove("node_type");
        } else {
            ninf.put("node_type", typetag);
            ninf.setLabel(ninf.getLabel() + "\n" + "(" + typetag + ")");
        }
    }

    /**
     * Returns a two-element vector [tag, symbol]; callers here read only element 0. The tests are
     * ordered, and for object properties only the first matching characteristic is reported.
     */
    private Vector getPropertyTypeAndSymbol(RDFNode r) {
        String typetag = "Property";
        String symbol = "";
        if (r.canAs(ObjectProperty.class)) {
            typetag = "ObjectProperty";
            if (r.canAs(InverseFunctionalProperty.class)) {
                typetag = "InverseFunctionalProperty";
                symbol = "=<<";
            } else if (r.canAs(TransitiveProperty.class)) {
                typetag = "TransitiveProperty";
                symbol = "=>=>";
            } else if (r.canAs(SymmetricProperty.class)) {
                typetag = "SymmetricProperty";
                symbol = "<=>";
            } else if (r.canAs(FunctionalProperty.class)) {
                typetag = "FunctionalProperty";
                symbol = ">>=";
            }
            // Example: an object property that is only functional returns ">>=" as both the tag
            // and the symbol, so its label shows "(>>=)".
            if (!symbol.equals(""))
                typetag = symbol;
        } else if (r.canAs(DatatypeProperty.class)) {
            typetag = "DataTypeProperty";
            // Binds xsd in _nameSpaceTable if missing, so useNameSpace can render XML Schema
            // datatype URIs as "xsd:...".
            if (_nameSpaceTable.getMapping("xsd") == null)
                _nameSpaceTable.addMapping("xsd", "http://www.w3.org/2001/XMLSchema#");
        } else if (r.canAs(AnnotationProperty.class)) {
            typetag = "AnnotationProperty";
        } else if (r.canAs(DAMLProperty.class)) {
            typetag = "DAMLProperty";
        } else if (r.canAs(Property.class)) {
            typetag = "Property";
        }
        Vector result = new Vector(2);
        result.addElement(typetag);
        result.addElement(symbol);
        return result;
    }

    /**
     * Adds a "same as" phrase from v to w, using the equivalence stylesheet on the first segment
     * and the generic default on the second.
     */
    private void processSameAs(Vertex v, Vertex w, Hashtable visited) {
        CmapNodeInfo linkInf;
        Vertex sameAsLink = addGenericLink(v, "same as", EQUIV_EDGE_STYLESHEET);
        linkInf = (CmapNodeInfo) sameAsLink.getObject();
        linkInf.put(CommentMod.COMMENT_DISPLAY, "same as");
        addGenericEdge(sameAsLink, w);
    }

    /**
     * Creates a fresh "are" linking vertex and connects subclass -> "are" -> superclass without
     * reversal. An exception part way through is printed and can leave a half-connected phrase.
     */
    private void addSubclassEdge(Graph g, Vertex superClass, Vertex subClass) {
        try {
            int superClassIdx = superClass.getId();
            int subClassIdx = subClass.getId();
            CmapNodeInfo vlinf = new CmapNodeInfo("are", null, 0, 0);
            vlinf.put(CommentMod.COMMENT_DISPLAY, "subclass of");
            _tgVnum++;
            g.addVertex(_tgVnum, vlinf, (byte) 1); // flags mark the vertex as "linking"
            addHalfSubclassEdge(g, subClassIdx, _tgVnum, false);
            addHalfSubclassEdge(g, _tgVnum, superClassIdx, false);
        } catch (Exception xcp) {
            xcp.printStackTrace();
        }
    }

    /**
     * The inverse layout: superclass -> "are" -> subclass, with both halves marked for reversal,
     * so callers of getEdgesToReverse can draw them pointing from subclass to superclass.
     */
    private void addSubclassEdgeToBeReversed(Graph g, int superClassIdx, int subClassIdx) {
        try {
            CmapNodeInfo vlinf = new CmapNodeInfo("are", null, 0, 0);
            vlinf.put(CommentMod.COMMENT_DISPLAY, "subclass of");
            _tgVnum++;
            g.addVertex(_tgVnum, vlinf, (byte) 1); // flags mark the vertex as "linking"
            addHalfSubclassEdge(g, superClassIdx, _tgVnum, true);
            addHalfSubclassEdge(g, _tgVnum, subClassIdx, true);
        } catch (Exception xcp) {
            xcp.printStackTrace();
        }
    }

    /**
     * Adds one segment of a subclass phrase. Reversed segments use the hierarchy stylesheet and
     * are recorded under the Edge object that getEdge returns after the add.
     */
    private void addHalfSubclassEdge(Graph g, int i, int j, boolean reverse) {
        CmapConnInfo ccinf;
        try {
            if (reverse) {
                ccinf = new CmapConnInfo(CLHIE_EDGE_STYLESHEET);
                g.addEdge(i, j, ccinf);
                _edgesToReverse.put(g.getEdge(i, j), "");
            } else {
                ccinf = new CmapConnInfo(SUBCL_EDGE_STYLESHEET);
                g.addEdge(i, j, ccinf);
            }
        } catch (Exception xcp) {
            xcp.printStackTrace();
        }
    }

    // Populates _clhgraph (semantic aspects, not graphical).
    private void populateClassHierarchyGraph() {
        // The _tg vertices are collected first because the loops below read _tg edges while adding
        // to _clhgraph.
        Vector vv = new Vector();
        Vertex vc;
        for (vc = _clhgraph.getFirstVertex(); vc != null; vc = vc.getNextVertex()) {
            Vertex tv = _tg.getVertex(vc.getId());
            vv.addElement(tv);
        }
        for (int i = 0; i < vv.size(); i++) {
            Vertex v = (Vertex) vv.elementAt(i);
            for (Edge eout = v.getFirstEdgeOut(); eout != null; eout = eout.getNextOutEdge()) {
                Vertex w = eout.getTarget();
                CmapNodeInfo wninf = (CmapNodeInfo) w.getObject();
                // Only "are" phrases (compared ignoring case) lead to superclasses.
                if (wninf.getLabel().equalsIgnoreCase("are")) {
                    for (Edge out2 = w.getFirstEdgeOut(); out2 != null; out2 = out2.getNextOutEdge()) {
                        Vertex x = out2.getTarget();
                        // Targets outside _clhgraph, such as anonymous classes or restrictions,
                        // give no hierarchy edge.
                        Vertex vsuperc = _clhgraph.getVertex(x.getId());
                        if (vsuperc != null) {
                            try {
                                // Hierarchy edges point from superclass to subclass and carry no
                                // edge object.
                                _clhgraph.addEdge(vsuperc.getId(), v.getId(), null);
                            } catch (Exception xcp) {
                                msg("Exception populating Class Hierarchy Graph:");
                                xcp.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        // Delete orphan vertices
        Vertex next;
        // After this loop _clhgraph keeps only named classes related by subclassing to at least
        // one other named class.
        for (vc = _clhgraph.getFirstVertex(); vc != null; vc = next) {
            next = vc.getNextVertex();
            if (vc.getInDegree() == 0 && vc.getOutDegree() == 0)
                _clhgraph.removeVertex(vc.getId());
        }
    }

    /**
     * Appends a second, separate copy of the class tree to _tg. Each hierarchy vertex becomes a
     * new vertex that reuses its node info, and each hierarchy edge becomes a reversed "are"
     * phrase between the copies. Example: hierarchy vertices 5 (super) and 9 (sub) with _tgVnum at
     * 40, visiting 5 first, give copies 41 and 42 and phrase 43, with edges 41 -> 43 -> 42 both
     * marked for reversal.
     */
    private void addClassHierarchyToTotalGraph() {
        // Maps hierarchy id to copy id, both stored as strings and parsed back to ints below.
        Hashtable vidMap = new Hashtable();
        Vertex vc;
        // All copies are created before any edge, so both ends of each edge already have an id in
        // vidMap.
        for (vc = _clhgraph.getFirstVertex(); vc != null; vc = vc.getNextVertex()) {
            _tgVnum++;
            _tg.addVertex(_tgVnum, vc.getObject(), vc.getFlags());
            vidMap.put("" + vc.getId(), "" + _tgVnum);
        }
        for (vc = _clhgraph.getFirstVertex(); vc != null; vc = vc.getNextVertex()) {
            int superClassId = Integer.parseInt((String) vidMap.get("" + vc.getId()));
            for (Edge eout = vc.getFirstEdgeOut(); eout != null; eout = eout.getNextOutEdge()) {
                Vertex wc = eout.getTarget();
                int subClassId = Integer.parseInt((String) vidMap.get("" + wc.getId()));
                addSubclassEdgeToBeReversed(_tg, superClassId, subClassId);
            }
        }
    }

    /**
     * Builds "key: value;  " for each key in the stylesheet, or an empty string for null.
     */
    private String styleSheetToString(StyleSheet ss) {
        String s = "";
        if (ss == null)
            return s;
        Enumeration e = ss.getAllKeys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            Object value = ss.get(key);
            s = s + key + ": " + value.toString() + ";  ";
        }
        return s;
    }

    /**
     * Child -> "subproperty of" -> parent through a new linking vertex; the SUBP1 stylesheet
     * styles the segment into the phrase and SUBP2 the segment out of it.
     */
    private void addSubpropertyEdge(Vertex parent, Vertex child) {
        CmapConnInfo ccinf1 = new CmapConnInfo(SUBP1_EDGE_STYLESHEET);
        CmapConnInfo ccinf2 = new CmapConnInfo(SUBP2_EDGE_STYLESHEET);
        CmapNodeInfo vlinf = new CmapNodeInfo("subproperty of", null, 0, 0);
        _tgVnum++;
        _tg.addVertex(_tgVnum, vlinf, (byte) 1);
        Vertex linkNode = _tg.getVertex(_tgVnum);
        _tg.addEdge(child.getId(), linkNode.getId(), ccinf1);
        _tg.addEdge(linkNode.getId(), parent.getId(), ccinf2);
    }

    /**
     * Adds no vertex: the property vertex itself sits between domain and range.
     */
    private void addPropertyEdges(Vertex vdomain, Vertex vpropt, Vertex vrange) {
        CmapConnInfo ccinf1 = new CmapConnInfo(PROP1_EDGE_STYLESHEET);
        CmapConnInfo ccinf2 = new CmapConnInfo(PROP2_EDGE_STYLESHEET);
        _tg.addEdge(vdomain.getId(), vpropt.getId(), ccinf1);
        _tg.addEdge(vpropt.getId(), vrange.getId(), ccinf2);
    }

    /**
     * The default stylesheet is GENR2, the one for the segment leaving a phrase toward its target.
     */
    private void addGenericEdge(Vertex parent, Vertex child) {
        addGenericEdge(parent, child, GENR2_EDGE_STYLESHEET);
    }

    private void addGenericEdge(Vertex parent, Vertex child, StyleSheet ss) {
        CmapConnInfo ccinf = new CmapConnInfo(ss);
        _tg.addEdge(parent.getId(), child.getId(), ccinf);
    }

    /**
     * Creates a linking phrase vertex, connects parent to it with GENR1 and returns it, so the
     * caller can attach one or more targets.
     */
    private Vertex addGenericLink(Vertex parent, String text) {
        CmapNodeInfo vlinf = new CmapNodeInfo(text, null, 0, 0);
        _tgVnum++;
        _tg.addVertex(_tgVnum, vlinf, (byte) 1);
        Vertex linkNode = _tg.getVertex(_tgVnum);
        addGenericEdge(parent, linkNode, GENR1_EDGE_STYLESHEET);
        return linkNode;
    }

    /**
     * Same as the other addGenericLink, but the caller chooses the stylesheet for the
     * parent-to-phrase segment.
     */
    private Vertex addGenericLink(Vertex parent, String text, StyleSheet ss) {
        CmapNodeInfo vlinf = new CmapNodeInfo(text, null, 0, 0);
        _tgVnum++;
        _tg.addVertex(_tgVnum, vlinf, (byte) 1);
        Vertex linkNode = _tg.getVertex(_tgVnum);
        addGenericEdge(parent, linkNode, ss);
        return linkNode;
    }

    /**
     * Creates an unconnected concept vertex with flag 0 and no visited entry; the caller is
     * expected to connect it.
     */
    private Vertex addGenericNode(String text) {
        CmapNodeInfo vinf = new CmapNodeInfo(text, null, 0, 0);
        _tgVnum++;
        _tg.addVertex(_tgVnum, vinf, (byte) 0);
        Vertex node = _tg.getVertex(_tgVnum);
        return node;
    }

    /**
     * Numbers 0 to 9 come from Constants.TXTDIGITS; any other value, including negatives, is
     * written in decimal, so 12 gives "12" and -1 gives "-1".
     */
    private static String getDigitText(int n) {
        if (n < 0 || n >= 10)
            return "" + n;
        return Constants.TXTDIGITS[n];
    }

    /**
     * Drains the iterator into a SortableVector and sorts it, so the iterator is used up and the
     * ordering rule is SortableVector's.
     */
    public static Vector sortIterator(Iterator it) {
        SortableVector sv = new SortableVector();
        while (it.hasNext())
            sv.addElement(it.next());
        sv.sort();
        return sv;
    }

    // The restriction's list of "onProperties" should contain at most one element. However some
    // imported models seem to have more than 1; callers use the first one (if any).
    private Vector getVOnProperties(Restriction restr, String tabs, Hashtable visited, String parentResourceType) {
        // Each onProperty object is processed one nesting level deeper. A failing statement is
        // skipped, so the vector may be shorter than the statement count, and callers keep "???"
        // when it is empty.
        Vector vprops = new Vector();
        Vertex v;
        StmtIterator stmti = restr.listProperties((_om.getProfile()).ON_PROPERTY());
        if (stmti.hasNext()) {
            while (stmti.hasNext()) {
                try {
                    Statement s = (Statement) stmti.next();
                    Resource onprop = (Resource) s.getObject();
                    v = (Vertex) processNode(onprop, tabs + DMARGIN, visited, parentResourceType);
                    vprops.addElement(v);
                } catch (Exception xcp) {
                    xcp.printStackTrace();
                    continue;
                }
            }
        }
        stmti.close();
        return vprops;
    }

    /**
     * Returns the field itself, so changes made by the caller affect this wrapper's graph.
     */
    public Graph getTransformedGraph() {
        return _tg;
    }

    /**
     * Only the keys are enumerated, which are the Edge objects registered by addHalfSubclassEdge.
     */
    public Enumeration getEdgesToReverse() {
        return _edgesToReverse.keys();
    }

    /**
     * Holds the model's prefixes plus any xsd and generated "nK" mappings added during the
     * conversion.
     */
    public NameSpaceTable getNameSpaceTable() {
        return _nameSpaceTable;
    }

    /**
     * Every line goes through msgnoh, whose body is empty, so this produces no output as written.
     */
    public static void dumpRDFNode(String title, RDFNode rn) {
        if (rn instanceof Resource) {
            Resource r = (Resource) rn;
            msgnoh(title + " (Resource):");
            msgnoh("  toString = " + r.toString());
            msgnoh("  URI      = " + r.getURI());
            msgnoh("  Name Spc.= " + r.getNameSpace());
            msgnoh("  Loc.Name = " + r.getLocalName());
            msgnoh("  isAnon?  = " + r.isAnon());
            msgnoh("  Id       = " + (r.isAnon() ? r.getId().toString() : "<N/A>"));
            msgnoh("  canAsOntology?    = " + r.canAs(Ontology.class));
            msgnoh("  canAsRestriction? = " + r.canAs(Restriction.class));
        }
        else if (rn instanceof Literal) {
            Literal lit = (Literal) rn;
            msgnoh(title + " (Literal):");
            msgnoh("  toString = " + lit.toString());
        }
        msgnoh("");
    }

    /**
     * Each table row holds the namespace URI in column 0 and the prefix in column 1. A prefix
     * already bound in the model is left unchanged.
     */
    public static void doAddWellKnownNSPrefixes(Model m) {
        int np = Constants.WELL_KNOWN_NSPREFIXES.length;
        for (int i = 0; i < np; i++) {
            String prefix = Constants.WELL_KNOWN_NSPREFIXES[i][1];
            if (m.getNsPrefixURI(prefix) == null) {
                String uri = Constants.WELL_KNOWN_NSPREFIXES[i][0];
                m.setNsPrefix(prefix, uri);
            }
        }
    }
 
}
