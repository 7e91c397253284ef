/*
 * Translates a concept map into an OWL ontology model through the Jena ontology API. Each
 * constructor first builds a graph from the map's graphical form and wraps each vertex's node in a
 * ParsedNode. It then merges concept vertices that share a normalized label and reverses the
 * applied GUI conventions on that graph. After that it walks the vertices in three passes that
 * create model objects. processParsedNode dispatches on a node's types and recurses into
 * neighbouring vertices, and _visitedNode memoizes each node's result so a vertex reached from
 * several places maps to one model object. Problems are collected per key in _exceptions instead
 * of being thrown; the stream constructor also serializes the model and can append a commented
 * layout block.
 */
package nlk.code.owlexport;

import com.hp.hpl.jena.ontology.AllDifferent;
import com.hp.hpl.jena.ontology.EnumeratedClass;
import com.hp.hpl.jena.ontology.IntersectionClass;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.ontology.Restriction;
import com.hp.hpl.jena.ontology.UnionClass;
import com.hp.hpl.jena.ontology.impl.OntClassImpl;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;

import edu.cyverix.ds.graph.Edge;
import edu.cyverix.ds.graph.Graph;
import edu.cyverix.ds.graph.Vertex;
import edu.cyverix.ds.graph.hvInfo;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.Vector;

import nlk.autolayout.GraphsFromCmap;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.code.Constants;
import nlk.code.owlimport.NameSpaceTable;
import nlk.code.owlimport.RDFTransformedGraphWrapper;
import nlk.util.CMapComponent;
import nlk.util.GeneralUtils;
import nlk.xml.CXLExporter;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Works in one pass at construction time: once a constructor returns, the model in _om is complete
 * and getExceptions reports what could not be exported.
 */
public class CodeCmapParser {
    
    //URIs for the namespaces that we change, if appropriate, when 
    //exporting to OWL
    public static final String xsdURL = "http://www.w3.org/2001/XMLSchema#";
    public static final String rdfsURL = "http://www.w3.org/2000/01/rdf-schema#";
    
      
    /**
     * Component over the graphical map; GraphsFromCmap needs it together with _gcmap to build the
     * vertex graph.
     */
    CMapComponent _cmc;
            
    /**
     * Source of the concept, linking-phrase and connection lists that writePositionData
     * serializes.
     */
    ConceptMap _cmap;
    
    GraphicalConceptMap _gcmap;
    
    /**
     * Holds the vertex graph; after parseNodesAndDecloneGraph every remaining vertex carries a
     * ParsedNode, which is why later passes cast vertex objects to ParsedNode.
     */
    GraphsFromCmap _graphs;
    
    /**
     * Maps each ParsedNode to the model object it produced, or to the string "null" when handling
     * produced nothing; any entry counts as visited.
     */
    Hashtable _visitedNode = null;
    
    /**
     * Maps a key (a ParsedNode, a Node or the output stream) to a Vector of message strings; in
     * the first constructor this table belongs to the caller and is added to, not replaced.
     */
    Hashtable _exceptions = null;
    
    NameSpaceTable _nstable = null;
    
    OntModel _om = null;
    
    /**
     * Appended to the trace prefix at each recursion level so nested processing prints indented.
     */
    final static String MARGIN = "    ";
    
    static final String TRUE = "TRUE";
    
    /**
     * Static and overwritten by every constructor, so it refers to the most recently constructed
     * parser, shared by all instances.
     */
    static CodeCmapParser _this = null;

    /**
     * Exports a concept map into the given in-memory OWL model, using the
     * shared namespace table and collecting problems into the shared
     * exceptions table.
     */
    public CodeCmapParser(ConceptMap cmap, NameSpaceTable globalNSTable, 
                          OntModel globalModel, Hashtable globalExceptions) {
        // Unlike the stream constructor, this one adds no namespace prefixes and writes nothing;
        // the caller owns the model, table and exception map, so several maps can be exported into
        // one model.
        _this = this;
        
        _cmap = cmap;
        _om   = globalModel;
        _exceptions = globalExceptions;
        _gcmap = (GraphicalConceptMap)_cmap.getSelectedGraphicalRepRef();
        _cmc = new CMapComponent(_gcmap);  
        _nstable = globalNSTable;
        _nstable.dump();
        _graphs = new GraphsFromCmap(_gcmap, _cmc);
        // Must come before the convention reversal and the three model passes, because it replaces
        // each vertex object with the ParsedNode those steps read.
        parseNodesAndDecloneGraph();
        CODE_Gui_ReverseConventions.reverseAppliedConventions(_graphs.getGraph());
        // Created fresh per parser, so nodes are memoized only within this export.
        _visitedNode = new Hashtable();
        addParsedNodesToModel();
    }    
    
    /**
     * Exports the concept map shown in the component to an OWL model and
     * writes it to the stream in the given format. Position data is saved
     * when the system property nlk.code.owlexport.savePositionInfo is true.
     */
    public CodeCmapParser(CMapComponent cmc, OutputStream os, 
                          String ontologyFormat) {
        // Boolean.parseBoolean yields false when the property is unset or holds anything other
        // than "true" in any letter case.
        this(cmc, os, ontologyFormat, 
             Boolean.parseBoolean(System.getProperty("nlk.code.owlexport.savePositionInfo")));
    }
   
    public CodeCmapParser(CMapComponent cmc, OutputStream os, 
                          String ontologyFormat, boolean savePositionInfo) {
        _this = this;
        
        _cmc  = cmc;
        _gcmap = _cmc.getGraphicalConceptMapRef();
        _cmap = _gcmap.getConceptMapRef();
        // Starts from the prefixes recorded in the map itself, then adds well-known ones.
        _nstable = NameSpaceTable.getMappingsFromCmap(_cmap);
        _nstable.addWellKnownMappings();
        _nstable.dump();
        _graphs = new GraphsFromCmap(_gcmap, _cmc);
        _exceptions = new Hashtable();
        parseNodesAndDecloneGraph();
        CODE_Gui_ReverseConventions.reverseAppliedConventions(_graphs.getGraph());
        _visitedNode = new Hashtable();
        // A new in-memory OWL model; prefixes go in before any node so URIs can be serialized with
        // their short prefixes.
        _om = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, null);
        addNameSpacesToModel(_om, _nstable);
        addParsedNodesToModel();
        
        try {            
            // The model is written to the target stream and then again to standard output as a
            // trace of what was exported.
            _om.write(os, ontologyFormat);
            _om.write(System.out, ontologyFormat);
            msg("============================");
            msg("Export to file successful!!! ");
            msg("============================");            
            // Layout data goes into the same stream after the ontology text, so it must happen
            // before the stream is closed.
            if(savePositionInfo) {
                writePositionData(os);
            }
            os.close();
            msgnoh("");
        } catch(Exception xcp) {
            msg("Exception exporting:");
            xcp.printStackTrace();
            // The stream itself is the key, so the failure shows up under it in getExceptions.
            addExceptionMsg(os, xcp.getMessage());
            
        } catch(Error err) {
            // Errors are caught as well, so the constructor still returns normally and the failure
            // is recorded under the stream.
            msg("Error exporting:");
            err.printStackTrace();
            addExceptionMsg(os, err.getMessage());            
        }
        
    }
    
    /**
     * Convenience form that always includes the well-known prefixes.
     */
    public static void addNameSpacesToModel(OntModel m, NameSpaceTable nstable) {
        addNameSpacesToModel(m, nstable, true);
    }
    
    public static void addNameSpacesToModel(OntModel m, NameSpaceTable nstable, boolean addKnownNS) {

        // Well-known prefixes are added first and the table's own mappings after them.
        if (addKnownNS) {
            RDFTransformedGraphWrapper.doAddWellKnownNSPrefixes(m);
        }
        if (nstable != null) {
            NameSpaceTable.addMappingsToModel(nstable, m);
        }
        
    }
    
    /**
     * Appends the map's concepts, linking phrases, connections and their graphical nodes as XML
     * between a "<!-- Cmap Appearance Data" line and a closing "-->" line, using CXLExporter's
     * writers over a SAX content handler.
     */
    private void writePositionData(OutputStream os) throws Exception {
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));
        writer.write("<!-- Cmap Appearance Data");
        writer.newLine();
        // The serializer writes to os directly, bypassing the writer's buffer; flushing here puts
        // the comment opener ahead of the XML.
        writer.flush();
        // UTF-8 XML with indentation, CRLF line ends and a 256-character line width.
        OutputFormat of = new OutputFormat("XML", "UTF-8", true);
        of.setIndent(1);
        of.setIndenting(true);
        of.setLineSeparator("\r\n");
        of.setLineWidth(256);
        XMLSerializer serializer = new XMLSerializer(os, of);

        // SAX2.0 ContentHandler.
        AttributesImpl atts = new AttributesImpl();
        ContentHandler hd = null;

        hd = serializer.asContentHandler();
        // vGCs and vGLFs are filled by writeNodeList and later read by writeGraphicalNodeList,
        // linking the node lists to their graphical-node lists.
        Vector vGCs = new Vector(11);
        Vector vGLFs = new Vector(11);
        // The table holds every collection CXLExporter expects under the keys below; only vGCs and
        // vGLFs are also read directly here.
        Hashtable htExtraInfo = new Hashtable(6);
        htExtraInfo.put("ResGrps", new Vector(11));
        htExtraInfo.put("ResLinks", new Vector(11));
        htExtraInfo.put("GCs", vGCs);
        htExtraInfo.put("GLFs", vGLFs);
        htExtraInfo.put("GCons", new Vector(11));
        htExtraInfo.put("GResGrps", new Vector(11));
        htExtraInfo.put("GResLinks", new Vector(11));
        htExtraInfo.put("StyleGroups", new Vector(5));
        htExtraInfo.put("StyleSheets", new Vector(11));
        htExtraInfo.put("LocalStyles", new Hashtable(11));
        htExtraInfo.put("Images", new Hashtable(5));
        htExtraInfo.put("ExtraProperties", new Hashtable(11));
        // Start document and cmap root element.
        hd.startDocument();
        hd.startElement("", "cmap", "", atts);

        // Start map element.
        hd.startElement("", "map", "", atts);

        // populate concept elements
        CXLExporter.writeNodeList(hd, atts, "concept", _gcmap, _cmap.getConceptRefs(), htExtraInfo, vGCs);

        // populate linking-phrase elements
        CXLExporter.writeNodeList(hd, atts, "linking-phrase", _gcmap, _cmap.getLinkingPhraseRefs(), htExtraInfo, vGLFs);

        // populate connection elements
        CXLExporter.writeConnectionList(hd, atts, _gcmap, _cmap.getConnectionRefs(), htExtraInfo);

        // generate graphical-nodes elements for concepts
        CXLExporter.writeGraphicalNodeList(hd, atts, "concept", vGCs.elements(), htExtraInfo);

        // generate graphical-nodes elements for linking phrases
        CXLExporter.writeGraphicalNodeList(hd, atts, "linking-phrase", vGLFs.elements(), htExtraInfo);

        // close map
        hd.endElement("", "map", "");

        // close cmap
        hd.endElement("", "cmap", "");

        // Close the XML document.
        hd.endDocument();
        // Closes the comment block; closing the writer also closes os through the
        // OutputStreamWriter.
        writer.write("-->");
        writer.newLine();
        writer.close();
    }   
    
    
    /**
     * Turns each vertex's hvInfo payload into a ParsedNode and merges duplicates. Only a later
     * vertex that is neither linking nor anonymous is merged into the entry stored for its
     * normalized label. For example, with two concepts both labelled "Dog", the second one's edges
     * are copied to the first and the second vertex is removed.
     */
    private void parseNodesAndDecloneGraph() {
        Graph g = _graphs.getGraph();
        Hashtable toflabels = new Hashtable();
        
        // Identify duplicate nodes (with the same topic name) and declone them
        Vertex vnext;
        for(Vertex v = g.getFirstVertex(); v != null; v = vnext) {
            // The successor is read before the body runs, because the body may remove v from the
            // graph.
            vnext = v.getNextVertex();            
            Object obj =  v.getObject(); 
            hvInfo hvi = (hvInfo)obj;

            Node node = (Node)hvi.getObject();
            try {
                ParsedNode pnode = new ParsedNode(node, _nstable);
                // Duplicates are detected on the normalized label, not on the raw text.
                String label = GeneralUtils.normalizeString(pnode._label, true); 
                
                ParsedNode existing = (ParsedNode)toflabels.get(label);
                // toflabels holds the last vertex kept for each label; linking and anonymous
                // vertices also overwrite it, so the vertex merged into may be one of those.
                if(existing != null && !v.isLinking() && !pnode._isAnon) {
                    Vertex origv = existing._v;
                    int oid = origv.getId();
                    int vid = v.getId();
                    for(Edge ein = v.getFirstEdgeIn(); ein != null; ein = ein.getNextInEdge()) {
                        Vertex source = ein.getSource();
                        try {
                            // In-edges of the duplicate are re-pointed to the kept vertex with the
                            // same edge object; if adding an edge fails, it is reported as an
                            // overlap and that edge is not carried over.
                            g.addEdge(source.getId(), oid, ein.getEdgeObject());
                        } catch(Exception xcp) {
                            msgnoh("Warning: incoming edge overlap when decloning for vertex "+label);
                        }
                    }
                    for(Edge eout = v.getFirstEdgeOut(); eout != null; eout = eout.getNextOutEdge()) {
                        Vertex target = eout.getTarget();
                        try {
                            g.addEdge(oid, target.getId(), eout.getEdgeObject());
                        } catch(Exception xcp) {
                            msgnoh("Warning: outgoing edge overlap when decloning for vertex "+label);
                        }
                    }
                    // Removed only after both edge walks, since they iterate the duplicate's own
                    // edge lists.
                    g.removeVertex(vid);
                } else {                
                    // The vertex object is replaced by the ParsedNode and a back link is set, so
                    // processing can move from a node to its vertex's edges.
                    v.setObject(pnode);
                    pnode._v = v;
                    toflabels.put(label, pnode);
                }
            } catch(Exception xcp) {
                xcp.printStackTrace();
                // A node whose ParsedNode cannot be built is dropped from the graph; the failure
                // is recorded unless its trimmed label is "????".
                if(!"????".equals(node.getLabel().trim()))
                    addExceptionMsg(node, xcp.getMessage());
                g.removeVertex(v.getId());
            }
        }
    }

    
    /**
     * Three passes fix the order in which model objects appear. Nodes with a URI and a type ending
     * in "Class" come first, then all non-linking nodes, then linking phrases, whose handling
     * needs the concepts on either side. Nodes already handled in an earlier pass, or through
     * recursion, return their memoized result.
     */
    private void addParsedNodesToModel() {
        Graph g = _graphs.getGraph();
        
              
        for(Vertex v = g.getFirstVertex(); v != null; v = v.getNextVertex()) {
            ParsedNode parsedNode = (ParsedNode)v.getObject();
              
            //must be a class! Otherwise use default CMap interpretation
            if (parsedNode._uri != null && 
                null != parsedNode.typeEndsWith("Class")) {
                // The empty string is the root trace indent; recursive calls extend it by MARGIN.
                processParsedNode(parsedNode, "");
            }
        }        
        
        for(Vertex v = g.getFirstVertex(); v != null; v = v.getNextVertex()) {
            ParsedNode parsedNode = (ParsedNode)v.getObject();
            //non-linking nodes first; linking phrases are handled below
            if(!parsedNode._v.isLinking()) { 
                processParsedNode(parsedNode, "");
            }
        }
        
        for(Vertex v = g.getFirstVertex(); v != null; v = v.getNextVertex()) {
            ParsedNode parsedNode = (ParsedNode)v.getObject();
            //handle property links - these should not be skipped
            if(parsedNode._v.isLinking()) {
                processParsedNode(parsedNode, "");
            }
        }        

    } // private void addParsedNodesToModel() {
      
    
    /**
     * Processes parsedNode according to its types and returns the resulting
     * model object (class, resource, property, literal, restriction) or null.
     * While types remain to be handled, the node is processed again for the
     * next type. If parsedNode has already been visited, the stored result
     * is returned.
     */
    private Object processParsedNode(ParsedNode parsedNode, String tabs) {
        // Each branch below handles one type. Specific names such as "AllOfClass" are tested
        // before the generic "ends with Class" and "ends with Property" checks, because they would
        // match those too.
        if(parsedNode == null) {
            throw new NullPointerException("Null parsedNode");
        }

        // Only the final result is memoized, at the end of this method, unless a handler memoizes
        // earlier. Handlers that do so (properties, AllDifferent, restrictions) stop a cycle that
        // leads back to them.
        if(isVisitedNode(parsedNode)) {
 
            msgnoh(tabs+"^ [" + GeneralUtils.noLongerThan(GeneralUtils.normalizeString(parsedNode._label, false), 30)+"]");

            return _visitedNode.get(parsedNode);
        }
        
        Object r = null; //resource (class, resource, statement, logical expression)

        parsedNode.getType();        
        String thisType = null;
        
        //when this tag is true, then we don't check for remaining types outside the
        //logic of this method, because this method is actually dealing with types on
        //its own, and differently than other methods
        boolean skipCheckingForTags = false; 

        try {
            if(parsedNode.containsType("simplePredicate")) {
                r = handleSimpleProperty(parsedNode, tabs);
                parsedNode.remType("simplePredicate");
            } else if(parsedNode.containsType("is defined as")) {
                // The defining linking phrase yields nothing itself; its targets are read by
                // getDefiningChildren when the parent class is handled.
                r = null;
                parsedNode.remType("is defined as");
            } else if(parsedNode.containsType("AllDifferentClass")) {
                r = handleAllDifferent(parsedNode, tabs);
                parsedNode.remType("AllDifferentClass");
            } else if(parsedNode.containsType("AllOfClass")) {
                r = handleAllOfClass(parsedNode, tabs);
                parsedNode.remType("AllOfClass");
            } else if(parsedNode.containsType("AnyOfClass")) {
                r = handleAnyOfClass(parsedNode, tabs);
                parsedNode.remType("AnyOfClass");
            } else if(parsedNode.containsType("OneOfClass")) {
                r = handleOneOfClass(parsedNode, tabs);
                parsedNode.remType("OneOfClass");
            } else if(null != (thisType = parsedNode.typeEndsWith("Class") )) {
                // The type that matched the suffix is removed, so if the node has other types the
                // next type is handled on the re-dispatch below.
                r = handleOWLClass(parsedNode, tabs);
                parsedNode.remType(thisType);
            } else if(null != (thisType = parsedNode.typeEndsWith("Property") )) {
                r = handleProperty(parsedNode, tabs);
                parsedNode.remType(thisType);
            } else if(null != (thisType = parsedNode.containsSymbolPropertyType())) {
                r = handleProperty(parsedNode, tabs);
                parsedNode.remType(thisType);
            } else if(parsedNode.containsType("individual")) {
                // A linking phrase typed as an individual becomes a property that links its
                // neighbours.
                if(parsedNode._n instanceof LinkingPhrase) {
                    r = handleIndividualLinkingPhrase(parsedNode, tabs);
                } else {
                    r = handleIndividual(parsedNode, tabs);
                }
                parsedNode.remType("individual");
            } else if(parsedNode.containsType("literal")) {
                r = handleLiteral(parsedNode, tabs); 
                // These branches do not remove the type they matched; the flag stops the
                // re-dispatch below from selecting the same type again.
                skipCheckingForTags = true;
            } else if(null != (thisType = parsedNode.containsLiteralType())) {
                r = handleLiteral(parsedNode, tabs); 
                skipCheckingForTags = true;
            } else if(parsedNode.containsType("restrOnPropArg")) {
                r = handleProperty2(parsedNode, tabs);
                skipCheckingForTags = true;
            } else if(null != (thisType = parsedNode.typeEndsWith("Restr"))) {
                r = handleRestriction(parsedNode, tabs);
                skipCheckingForTags = true;
            } else if(parsedNode.containsType("root")) {
                r = handleRootNode(parsedNode, tabs);
                parsedNode.remType("root");
            } else {
                r = handleOtherCases(parsedNode, tabs);
            }
        } catch(Exception xcp) {
            // A handler failure is recorded against the node, and further types are not tried.
            msg("Exception on: [" + parsedNode + "]");
            addExceptionMsg(parsedNode, xcp.getMessage());
            skipCheckingForTags = true;
        }
        
        //is there a symbol type that remains to be processed?
        if(parsedNode.hasMoreTypes() && !skipCheckingForTags) {
            if(parsedNode._isAnon) {
                if (r instanceof OntClassImpl) {
                    OntClassImpl ucl = (OntClassImpl) r;
                    //Fix up the parsed node
                    parsedNode._label = ucl.getId().toString();
                    parsedNode._isAnon = false;
                    
                    //Syntatctic sugar but prevent catching
                    //classCastExceptions
                    parsedNode.myRDFNode = (RDFNode)r;
                }
                 else {
                    System.out.println("Parsed Node " + parsedNode._label + " is Anon but result is not an OntClassImpl");
                 }
            }
            else {
                if(r instanceof OntClassImpl) {
                    OntClassImpl ucl = (OntClassImpl) r;
                    if (parsedNode._label.equals(ucl.isAnon() ? ucl.getId().toString() : ucl.getURI()))
                      System.out.println("Labels are equal");
                    else
                      System.out.println("Labels are not equal");
                }
                else 
                    System.out.println("Parsed Node " + parsedNode._label + " is NOT Anon but result is not an OntClassImpl");
            }
            //completely reset to the unvisited state, same as none of
            //the current types have been processed (so don't remove
            //type, just call processParsedNode again so that the next
            //type is used
            r = processParsedNode(parsedNode, tabs);
        } else {            
            // A null result is stored as the string "null", so callers may get that string back
            // instead of a model object.
            setVisitedNode(parsedNode, r);

            msgnoh(tabs+"["+parsedNode+"] visited!");
        }       

        return r;
    } // private Object processParsedNode(ParsedNode parsedNode, String tabs)...
    
    
    /**
     * Any entry, including the "null" marker, counts as visited, so a node whose handling produced
     * nothing is not retried.
     */
    private boolean isVisitedNode(ParsedNode pnode) {
        if(pnode == null) {
            return false;
        }
        return _visitedNode.get(pnode) != null;
    }
    
    /**
     * A real model object may replace a missing or string entry, or another object. A null or
     * string result never replaces an object already stored: it only logs a warning. This keeps an
     * early memo, such as the one handleProperty sets, from being wiped out by a later failure.
     */
    private void setVisitedNode(ParsedNode pnode, Object obj) {
        if(pnode == null) {
            return;
        }
        
        Object x = _visitedNode.get(pnode);
        if(x == null || x instanceof String) {
            _visitedNode.put(pnode, obj == null? "null" : obj); 
        } else  {
            //x exists and is an object, and you are trying to change it?!
            if(obj == null || obj instanceof String) {
                msg("Warning got error after resource in the model exists for parsed node: " + pnode);
            } else {
                _visitedNode.put(pnode, obj);
            }
        } 
    }
    
    private Object handleOWLClass(ParsedNode parsedNode, String tabs) {
        String classUri = parsedNode._uri;
        
        // Returns the existing class or creates one with this URI; the node's types decide that
        // this is a plain class.
        OntClass cl = _om.createClass(classUri);   
   
        return cl;
    }
    
    private Object handleIndividual(ParsedNode parsedNode, String tabs) {
        String indivUri = parsedNode._uri;
        
        // A plain resource; no rdf:type statement is added here.
        Resource indiv = _om.createResource(indivUri);   
           
        return indiv;
    }


    /**
     * Makes the linking phrase's own resource the predicate and adds one statement per parent and
     * child pair. For example, "Rex" linked through "owns" to "Ball" and "Toy" gives Rex owns Ball
     * and Rex owns Toy.
     */
    private Object handleIndividualLinkingPhrase(ParsedNode parsedNode, String tabs)
        throws Exception {
        // Individuals that are linking phrases are turned into a property
        Property predicate;
        Resource pred = (Resource)handleIndividual(parsedNode, tabs);
        predicate = (Property)pred.as(Property.class);
        Vertex v = parsedNode._v;

        for(Edge ein = v.getFirstEdgeIn(); ein != null; ein = ein.getNextInEdge()) {
            Vertex vparent = ein.getSource();  
            ParsedNode pnparent = (ParsedNode)vparent.getObject();
            Object o = processParsedNode(pnparent, tabs);

            // A parent whose handling produced nothing comes back as the "null" marker string and
            // contributes no statements.
            if (o instanceof String)
            {
                System.out.println("processParsedNode returned " + o);
            }
            else if (o instanceof Resource)
            {
                Resource subject = (Resource)o;
                for(Edge eout = v.getFirstEdgeOut(); eout != null; eout = eout.getNextOutEdge()) {
                    Vertex vchild = eout.getTarget();          
                    ParsedNode pnchild = (ParsedNode)vchild.getObject();               
                    // If a child comes back as the "null" marker, the cast fails and the exception
                    // is recorded against this node by processParsedNode.
                    RDFNode object = (RDFNode)processParsedNode(pnchild, tabs);
                    _om.add(subject, predicate, object);
                }
            }
        }
        return predicate;
    }

    
    /**
     * Builds a union class with the node's URI over the targets of its "is defined as" link; on
     * any failure it records a message and returns null.
     */
    private Object handleAnyOfClass(ParsedNode parsedNode, String tabs) throws Exception {
        String classUri = parsedNode._uri;
    
        UnionClass uClass = null;
        
        try {
            RDFNode[] children = getDefiningChildren(parsedNode, tabs);
            RDFList listChildren = _om.createList(children);
            uClass = _om.createUnionClass(classUri, listChildren);
        } catch(Exception xcp) {
            addExceptionMsg(parsedNode, "Xcp creating AnyOf class: " + xcp.getMessage());
        }        
        
        return uClass;
    }  
    
    /**
     * Same as the union case, but the targets form an intersection class.
     */
    private Object handleAllOfClass(ParsedNode parsedNode, String tabs) throws Exception {
        String classUri = parsedNode._uri;
        
        IntersectionClass iClass = null;
        
        try {
            RDFNode[] children = getDefiningChildren(parsedNode, tabs);
            RDFList listChildren = _om.createList(children);
            iClass = _om.createIntersectionClass(classUri, listChildren);
        } catch(Exception xcp) {
            addExceptionMsg(parsedNode, "Xcp creating AllOf class: " + xcp.getMessage());
            xcp.printStackTrace();
        }
                
        return iClass;
    }
    
    
    
    /**
     * Same pattern again; the targets form the enumeration of the class.
     */
    private Object handleOneOfClass(ParsedNode parsedNode, String tabs) throws Exception {
        String classUri = parsedNode._uri;
        
        EnumeratedClass eClass = null;
        
        try {
            RDFNode[] children = getDefiningChildren(parsedNode, tabs);
            RDFList listChildren = _om.createList(children);
            eClass = _om.createEnumeratedClass(classUri, listChildren);
        } catch(Exception xcp) {
            addExceptionMsg(parsedNode, "Xcp creating OneOf class: " + xcp.getMessage());
            msg("classUri: " + classUri);
            xcp.printStackTrace();
        }
        
        return eClass;
    }
        
    
    
    /**
     * Uses the node's direct non-linking children, not a defining link, and memoizes the result at
     * once so that recursion back into this node returns it.
     */
    private Object handleAllDifferent(ParsedNode parsedNode, String tabs) throws Exception {        
        AllDifferent adiff = null;
        
        try {
            RDFNode[] children = getDirectChildren(parsedNode, tabs);
            RDFList listChildren = _om.createList(children);
            adiff = _om.createAllDifferent(listChildren);
            setVisitedNode(parsedNode, adiff);
        } catch(Exception xcp) {
            addExceptionMsg(parsedNode, "Xcp creating AllDifferent " + xcp.getMessage());
        }
        
        return adiff;
    }
    
    
    /**
     * Collects the results for the concept targets of this node's out-edges, in edge order;
     * linking targets and null results are skipped, so the array can be shorter than the child
     * count.
     */
    private RDFNode[] getDirectChildren(ParsedNode parsedNode, String tabs) {
        Vector vchildren = new Vector();
            
        for(Edge eout = parsedNode._v.getFirstEdgeOut(); eout != null; eout = eout.getNextOutEdge()) {
            Vertex w = eout.getTarget();            
            if(!w.isLinking()) { // process child link but NOT child's link's child
                ParsedNode childpnode = (ParsedNode)w.getObject();
                
                try {
                    Resource child = (Resource)processParsedNode(childpnode, tabs+MARGIN);
                    if (child != null) {
                        vchildren.add(child);
                    }
                } catch(Exception xcp) {
                    // A failing child, for example one whose result is not a Resource, is recorded
                    // against that child and the rest still get collected.
                    addExceptionMsg(childpnode, "Xcp on direct child " + childpnode._label + " of "+ parsedNode._label + ": " + xcp.getMessage());
                }
            }
        }

        int nelems = vchildren.size();
        RDFNode[] arrayChildren = new RDFNode[nelems];
        for(int i = 0; i < nelems; i++) {
            arrayChildren[i] = (RDFNode )vchildren.elementAt(i);
        }       
        
        return arrayChildren;
    }   
    
    /**
     * Finds the first outgoing linking phrase whose lowercased label starts with txt. txt must
     * already be lowercase; for example, a label "Is defined as:" matches "is defined as".
     */
    private ParsedNode findOutgoingLinkWithText(ParsedNode parsedNode, String txt) {
        if(txt == null) {
            return null;
        }
            
        for(Edge eout = parsedNode._v.getFirstEdgeOut(); eout != null; eout = eout.getNextOutEdge()) {
            Vertex w = eout.getTarget();            
            if(w.isLinking()) { // only outgoing linking phrases are checked
                ParsedNode childpnode = (ParsedNode)w.getObject();
                if(childpnode != null && childpnode._label != null 
                && childpnode._label.toLowerCase().startsWith(txt)) {
                    return childpnode;
                }
            }
        }
        return null;
    }   
    
    /**
     * Resolves the targets of the node's first "is defined as" linking phrase, one indent level
     * deeper. Unlike getDirectChildren, it does not skip linking targets. Returns null, after
     * recording a message, when no such link exists.
     */
    private RDFNode[] getDefiningChildren(ParsedNode parsedNode, String tabs) {
        Vector vchildren = new Vector();
            
        ParsedNode definingLink = findOutgoingLinkWithText(parsedNode, "is defined as");
        if(definingLink == null) {
            addExceptionMsg(parsedNode, "Trying to get defining children for node without \"is defined as\" child property");
            return null;
        }
        
        for(Edge eout = definingLink._v.getFirstEdgeOut(); eout != null; eout = eout.getNextOutEdge()) {
            Vertex w = eout.getTarget();            
            ParsedNode childpnode = (ParsedNode)w.getObject();
            
            try {
                Resource child = (Resource)processParsedNode(childpnode,tabs+MARGIN);
                if (child != null) {
                    vchildren.add(child);
                }
            } catch(Exception xcp) {
                addExceptionMsg(childpnode, "Xcp on defining child " + childpnode._label + " of "+ parsedNode._label + ": " + xcp.getMessage());
            }
        }
                
        int nelems = vchildren.size();
        RDFNode[] arrayChildren = new RDFNode[nelems];
        for(int i = 0; i < nelems; i++) {
            arrayChildren[i] = (RDFNode )vchildren.elementAt(i);
        }
        
        return arrayChildren;
    }
    
         
    
    /**
     * Expects the shape restriction node, then an onProperty node typed restrOnPropArg, then a
     * value node. Out-edges are scanned until the first restrOnPropArg target; earlier
     * non-matching edges are passed over without counting.
     */
    private Object handleRestriction(ParsedNode parsedNode, String tabs) {
        
        Restriction r = null; //return value
        
        //only the first onProperty child is used
        int i = 0;

        for(Edge eout = parsedNode._v.getFirstEdgeOut(); eout != null && i < 1; eout = eout.getNextOutEdge()) {
            try {
                Vertex vOnProp = eout.getTarget();

                ParsedNode pnodeProp = (ParsedNode)vOnProp.getObject();
                if(pnodeProp.containsType("restrOnPropArg")) {
                    i++;
                    // The onProperty node resolves through handleProperty2 to a plain property
                    // reference.
                    Resource propRes = (Resource)processParsedNode(pnodeProp, tabs+MARGIN);
                    Property p = (Property)propRes.as(Property.class);

                    RDFNode rnode = null;

                    // the target of the onProperty node is the
                    // restriction's third argument
                    try {
                        // The value node is the onProperty node's first out-edge target. When
                        // there is none, the exception leaves rnode null, which cardinality
                        // restrictions do not need.
                        Edge elinkout = vOnProp.getFirstEdgeOut(); //there should be just one outgoing link from any onProperty concept
                        Vertex v3rdNode = elinkout.getTarget(); //there must be a fixed target here
                        ParsedNode pnode3 = (ParsedNode)v3rdNode.getObject();
                        rnode = (RDFNode)processParsedNode(pnode3, tabs+MARGIN);
                    } catch (Exception xcp) {
                        msgnoh(tabs+"Couldn't process 3rd argument of restriction: " + parsedNode);
                    }

                    // A value that is already a restriction is returned as the result, not wrapped
                    // in a new one.
                    if (rnode instanceof Restriction) { //probably already "visited"
                        r = (Restriction)rnode;
                    } else {
                        r = handleRestriction2(parsedNode, p, pnodeProp, rnode);
                    }
                }
            } catch(Exception xcp) {
                addExceptionMsg(parsedNode, "Xcp handling restriction: " + xcp.getMessage());
                xcp.printStackTrace();
                msg("ParsedNode: " + parsedNode);
            }
        } //for onProperty
        
        return r;
    }
    
    /**
     * Creates the restriction for the node's restriction type with URI ruri. Cardinalities are
     * read from the onProperty node's _more text; for example, "at least 2" gives a minimum
     * cardinality of 2, and missing or tagless text gives 0.
     */
    private Restriction handleRestriction2(ParsedNode parsedNode, 
                                           Property p, 
                                           ParsedNode pnodeProperty, 
                                           RDFNode rnode) throws Exception {
        parsedNode.getType();
        String ruri = parsedNode._uri;
        
        Restriction r = null;
                
        // For a node that isn't anonymous, the value argument is replaced by the node's own
        // myRDFNode, so the computed third argument is used only for anonymous restrictions.
        if(!parsedNode._isAnon) {
            rnode = parsedNode.myRDFNode;
        }

        if(parsedNode.containsType("AllValuesFromRestr")) {
            // The cast requires a Resource value; a literal value fails here and is recorded by
            // handleRestriction.
            r = _om.createAllValuesFromRestriction(ruri, p, (Resource)rnode);  
            parsedNode.remType("AllValuesFromRestr");
        } else if(parsedNode.containsType("HasValueRestr")) {
            r = _om.createHasValueRestriction(ruri, p, rnode);
            parsedNode.remType("HasValueRestr");
        } else if(parsedNode.containsType("SomeValuesFromRestr")) {
            r = _om.createSomeValuesFromRestriction(ruri, p, (Resource)rnode);
            parsedNode.remType("SomeValuesFromRestr");
        } else if(parsedNode.containsType("MinCardinalityRestr")) {
            int minCard = getCardinalityValue(parseCardinalityText(pnodeProperty._more, "at least"));
            r = _om.createMinCardinalityRestriction(ruri, p, minCard);
            parsedNode.remType("MinCardinalityRestr");
        } else if(parsedNode.containsType("MaxCardinalityRestr")) {
            int maxCard = getCardinalityValue(parseCardinalityText(pnodeProperty._more, "at most"));
            r = _om.createMaxCardinalityRestriction(ruri, p, maxCard);
            parsedNode.remType("MaxCardinalityRestr");
        } else if(parsedNode.containsType("CardinalityRestr")) {
            // don't set min and max cardinality for an exact number restriction
            int card = getCardinalityValue(parseCardinalityText(pnodeProperty._more, "exactly"));
            r = _om.createCardinalityRestriction(ruri, p, card);
            parsedNode.remType("CardinalityRestr");
        } else {
            addExceptionMsg(parsedNode, "Type " + parsedNode.getType() + " not yet exported");
        }
        
        // Memoized at once so that the visited entry holds the restriction even before
        // processParsedNode finishes.
        if(r != null) {
            setVisitedNode(parsedNode, r);
        }

        return r;
    }
   
    /**
     * Returns whatever is found after tag in text, or null if
     * tag is not found
     */
    public static String parseCardinalityText(String text, String tag) {   
        // Both strings are trimmed and lowercased, and the first occurrence of the tag is used.
        // For example, " At Most Three " with tag "at most" gives "three". A null tag returns the
        // whole normalized text.
        if(text == null) {
            return null;
        }
        
        String text1 = text.trim().toLowerCase();
        if(tag == null) {
            return text1;
        }
        String tag1 = tag.trim().toLowerCase();
        
        int pfind = text1.indexOf(tag1);
        if(pfind < 0) {
            return null;
        }
        
        String cardValue = text1.substring(pfind + tag1.length()).trim();
        
        return cardValue;
    } 

    /**
     * Turns cardinality text into an int; null or blank text gives 0.
     */
    public static int getCardinalityValue(String txt) {
        if(txt == null) {
            return 0;
        }
        
        txt = txt.trim();
        if(txt.length() == 0) {
            return 0;
        }
            
        // Any first character at or below '9' in char order, which includes digits and signs such
        // as '-', sends the text to Integer.parseInt, which throws NumberFormatException if the
        // whole text is not an integer.
        if(txt.charAt(0) <= '9') { //is a digit
            return Integer.parseInt(txt);
        }
            
        // Otherwise the value is the index of the Constants.TXTDIGITS entry that matches the text
        // ignoring case.
        for(int i = 0; i < Constants.TXTDIGITS.length; i++) {
            if(Constants.TXTDIGITS[i].equalsIgnoreCase(txt)) {
                return i;
            }
        }
            
        throw new IllegalArgumentException("Can't recognize integer from [" + txt + "]");
    }
 
    /**
     * True only for the four symbol strings after trimming; handleProperty reads the same symbols
     * as functional, inverse functional, symmetric and transitive markers.
     */
    public static boolean isSymbolPropertyTypeXXX(String txt) {
        if(txt == null) {
            return false;
        }
        
        txt = txt.trim();
        if(">>=".equalsIgnoreCase(txt)) {
            return true;
        }
        
        if("=<<".equalsIgnoreCase(txt)) {
            return true;
        }
               
        if("=>=>".equalsIgnoreCase(txt)) {
            return true;
        }

        if("<=>".equalsIgnoreCase(txt)) {
            return true;
        }

        return false;
    }

    /**
     * Maps a trimmed, case-insensitive linking phrase to a built-in predicate taken from the
     * model's profile. It then adds subject-predicate-object statements for every in-neighbour and
     * out-neighbour pair; for example, "Dog" linked through "are" to "Animal" gives Dog
     * rdfs:subClassOf Animal.
     */
    private Object handleSimpleProperty(ParsedNode parsedNode, String tabs) throws Exception {
        Property p = null;

        String pred = parsedNode._label.trim();
        if(pred.equalsIgnoreCase("are")) {
            p = _om.getProfile().SUB_CLASS_OF();
        } else if(pred.equalsIgnoreCase("is a")) {
            p = RDF.type;
        } else if(pred.equalsIgnoreCase("same as")) {
            p = _om.getProfile().SAME_AS();
        } else if(pred.equalsIgnoreCase("same class as")) {
            p = _om.getProfile().EQUIVALENT_CLASS();
        } else if(pred.equalsIgnoreCase("subproperty of")) {
            p = _om.getProfile().SUB_PROPERTY_OF();
        } else if(pred.equalsIgnoreCase("same property as")) {
            p = _om.getProfile().EQUIVALENT_PROPERTY();
        } else if(pred.equalsIgnoreCase("exact opposite of")) {
            p = _om.getProfile().COMPLEMENT_OF();
        } else if(pred.equalsIgnoreCase("inverse of")) {
            p = _om.getProfile().INVERSE_OF();
        } else if(pred.equalsIgnoreCase("different from")) {
            p = _om.getProfile().DIFFERENT_FROM();
        } else if(pred.equalsIgnoreCase("cannot be")) {
            p = _om.getProfile().DISJOINT_WITH();
        } else {
            // An unknown phrase aborts this type, and processParsedNode records the message
            // against the node.
            throw new IllegalArgumentException("Non-recognized simple predicate: " + parsedNode);
        }
        
        
        Vertex vpred = parsedNode._v;
        
        for(Edge ein = vpred.getFirstEdgeIn(); ein != null; ein = ein.getNextInEdge()) {
            Vertex vsbj = ein.getSource();  
            ParsedNode pnodeSbj = (ParsedNode)vsbj.getObject();
            
            try {
                Resource sbj = (Resource)processParsedNode(pnodeSbj, tabs+MARGIN);
                 
                for(Edge eout = vpred.getFirstEdgeOut(); eout != null; eout = eout.getNextOutEdge()) {
                    Vertex vobj = eout.getTarget();          
                    ParsedNode pnodeObj = (ParsedNode)vobj.getObject();               
                    try {
                        // Objects are cast to Resource, so a literal or "null" marker object fails
                        // and is recorded without stopping the remaining pairs.
                        RDFNode obj = (Resource)processParsedNode(pnodeObj, tabs+MARGIN);
                        sbj.addProperty(p, obj);
                    } catch(Exception xcp1) {
                        addExceptionMsg(parsedNode, xcp1.getMessage());
                    }
                }
            } catch(Exception xcp2) {
                addExceptionMsg(parsedNode, xcp2.getMessage());
            }
        }    
        
        return p;
    }    
    

    /**
     * Declares a property whose kind comes from the node's types or property symbols, memoizes it,
     * and then sets domain and range from the concept neighbours on either side.
     */
    private Object handleProperty(ParsedNode parsedNode, String tabs) throws Exception {
        Object o = null; 
        
        parsedNode.getType();
        
        try {
            if(parsedNode.containsType("AnnotationProperty")) {
                o = _om.createAnnotationProperty(parsedNode._uri);                
            } else {
                if(parsedNode._uri == null) {
                    msgnoh("**** Warning, creating property using null uri");
                }
                // A generic property is created first and is kept as the result when no more
                // specific kind matches.
                Object o1 = _om.createOntProperty(parsedNode._uri);  
                //ObjectProperty (no datatypeproperty or annotationproperty above)
                if(parsedNode.containsType("ObjectProperty")) {
                    o1 = _om.createObjectProperty(parsedNode._uri);                
                } else if(parsedNode.containsType("DataTypeProperty")) {
                    o1 = _om.createDatatypeProperty(parsedNode._uri);                
                } else if(parsedNode.containsType("FunctionalProperty") || parsedNode.containsType(">>=")) {
                    o1 = _om.createObjectProperty(parsedNode._uri, true);
                } else if(parsedNode.containsType("InverseFunctionalProperty") || parsedNode.containsType("=<<")) {
                    // The object property is created first so that the property is also typed as
                    // an object property, not only as the characteristic class.
                    _om.createObjectProperty(parsedNode._uri);
                    o1 = _om.createInverseFunctionalProperty(parsedNode._uri);                
                } else if(parsedNode.containsType("SymmetricProperty") || parsedNode.containsType("<=>")) {
                    _om.createObjectProperty(parsedNode._uri);
                    o1 = _om.createSymmetricProperty(parsedNode._uri);                
                } else if(parsedNode.containsType("TransitiveProperty") || parsedNode.containsType("=>=>")) {
                    _om.createObjectProperty(parsedNode._uri);
                    o1 = _om.createTransitiveProperty(parsedNode._uri);                
                } else {
                    msgnoh("Warning: generic property? " + parsedNode);
                }    
                o = o1;
            }

            // Memoized before domain and range are resolved, so a neighbour that leads back to
            // this property gets this object instead of recursing.
            setVisitedNode(parsedNode, o); 
            
            //handle property's domain 
            for(Edge ein = parsedNode._v.getFirstEdgeIn(); ein != null; ein = ein.getNextInEdge()) {
                Vertex vdomain = ein.getSource();  
                ParsedNode pnodeDomain = (ParsedNode)vdomain.getObject();
                // Only Concept neighbours give a domain. Jena's setDomain removes any existing
                // domain, so with several concept parents the last one handled remains.
                if(pnodeDomain._n instanceof Concept) {
                    try {
                        Resource domainResource = (Resource)processParsedNode(pnodeDomain, tabs+MARGIN);
                        OntProperty op = (OntProperty)((Property)o).as(OntProperty.class);
                        op.setDomain(domainResource);
                    } catch(Exception xcp) {
                        addExceptionMsg(parsedNode, "Xcp on domain ["+pnodeDomain._label+"] of property " + parsedNode._uri 
                                        + ": " + xcp.getMessage());
                    }
                }
            }   
            
            //handle property's range 
            for(Edge eout = parsedNode._v.getFirstEdgeOut(); eout != null; eout = eout.getNextOutEdge()) {
                Vertex vrange = eout.getTarget();          
                ParsedNode pnodeRange = (ParsedNode)vrange.getObject();               
                // Likewise, each setRange replaces the previous range, so the last concept child
                // handled remains.
                if(pnodeRange._n instanceof Concept) {
                    try {
                        Resource rangeResource = (Resource)processParsedNode(pnodeRange, tabs+MARGIN);
                        OntProperty op = (OntProperty)((Property)o).as(OntProperty.class);
                        op.setRange(rangeResource);
                    } catch(Exception xcp) {
                        addExceptionMsg(parsedNode, "Xcp on range ["+pnodeRange._label+"] of property " + parsedNode._uri 
                                        + ": " + xcp.getMessage());
                    }
                }
            }  
        } catch(Exception xcp) {
            addExceptionMsg(parsedNode, "Xcp creating property: " + xcp.getMessage());
            xcp.printStackTrace();
        }
        
        return o;
    }    
   

    //property2 handles property differently! is not created by declaring but refering
    //to an existing property, as when you connect an onProperty concept such as "has"
    //to "part" - the object "part" did NOT get a destiny, so it is not created with
    //an appropriate type as a side effect, just "referenced"
    private Object handleProperty2(ParsedNode parsedNode, String tabs) {
        Property p = null;
        try {
            p = _om.createProperty(parsedNode._uri);            
        } catch(Exception xcp) {
            addExceptionMsg(parsedNode, "Xcp creating property2: " + xcp.getMessage());
            xcp.printStackTrace();
            msg("ParsedNode: " + parsedNode);
        }
        
        return p;
    }    
    
     
    /**
     * The label is the lexical form. An "xsd:" or "rdfs:" type is expanded to the full namespace
     * URI, added to the node's types and used as the datatype; for example, "xsd:int" becomes the
     * XSD namespace followed by "int". With neither prefix a plain literal is created.
     */
    private Object handleLiteral(ParsedNode parsedNode, String tabs) throws Exception {
        Literal lit = null;
        String thisType = null;
        try {
            if(null != (thisType = parsedNode.typeStartsWith("xsd:"))) {
                parsedNode.addType(xsdURL + thisType.substring(4));
                lit = _om.createTypedLiteral(parsedNode._label, xsdURL + thisType.substring(4));
            } else if(null != (thisType = parsedNode.typeStartsWith("rdfs:"))) {
                parsedNode.addType(rdfsURL + thisType.substring(5));
                lit = _om.createTypedLiteral(parsedNode._label, rdfsURL + thisType.substring(5));
            } else {
                lit = _om.createLiteral(parsedNode._label);
            }
        } catch(Exception xcp) {
            addExceptionMsg(parsedNode, "Couldn't create literal from " + parsedNode.getType()); 
        }
                
        return lit;
    }  
    
    
    /**
     * The fallback for type sets that no branch handles: it records a message naming the types and
     * yields nothing, which is memoized as the "null" marker.
     */
    private Object handleOtherCases(ParsedNode parsedNode, String tabs) throws Exception {
        String msg = "This case (" + parsedNode.getType() + ") not yet exported";
                
        addExceptionMsg(parsedNode, msg);
        
        return null;
    }

    /**
     * Root nodes add nothing to the model.
     */
    private Object handleRootNode(ParsedNode parsedNode, String tabs) {
        return null;
    }

    
    /**
     * Appends msg to the key's message list, creating the list on first use.
     */
    private void addExceptionMsg(Object x, String msg) {
        Vector xMessages = (Vector)_exceptions.get(x);
        if(xMessages == null) {
            xMessages = new Vector();
        }
        xMessages.add(msg);
        _exceptions.put(x, xMessages);
        msgnoh("*** " + msg + ":");
    }
    
    /**
     * Returns the live table, including entries added by other parsers when it was passed in.
     */
    public Hashtable getExceptions() {
        return _exceptions;
    }
    
    private void msg(String m) {
        msgnoh( "CodeCmapParser: " + m);
    }
    
    private void msgnoh(String m) {
        System.out.println(m);
    }
}
