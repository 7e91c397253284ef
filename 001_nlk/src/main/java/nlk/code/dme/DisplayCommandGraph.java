/*
 * Turns a graph of named nodes, whose edges carry endpoint marks, into one of three displays. It
 * can build a prefuse graph and show it in a window whose layout runs while the window is active.
 * It can write a CXL concept-map file, result.cxl, then read it back and open it through
 * RefactorMod. It can also insert propositions straight into an existing CMapComponent. All three
 * read the same wrapped graph and match edges to nodes by name. Each output turns endpoint pairs
 * (ARROW, CIRCLE, NULL) into line styles, arrowheads and direction in its own way.
 */
package nlk.code.dme;

import core.util.CoreProgressDialog;

import edu.cmu.tetrad.graph.Edge;
import edu.cmu.tetrad.graph.Endpoint;
import edu.cmu.tetrad.graph.Graph;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JFrame;

import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.StyleSheet;
import nlk.code.CodeStyles;
import nlk.code.inst.InstancePropositionHelper;
import nlk.exception.resio.ResioXcp;
import nlk.refactor.RefactorMod;
import nlk.resio.PrivServer;
import nlk.util.CMapComponent;
import nlk.xml.CXLImporter;

import prefuse.data.Node;
import prefuse.data.Schema;

import us.quadenia.swing.SafeJFrame;

/**
 * <p>Displays a result graph as a prefuse GraphView or as a concept map.</p>
 * @see prefuse.Constants
 * @see prefuse.data.Graph
 */
public class DisplayCommandGraph {

    /**
     * Source graph set once by the constructor; every method reads its nodes and edges and none
     * changes it.
     */
    Graph _graph;
    /**
     * connection appearance kinds
     */
    private  static final int ARROWS = 1;
    /**
     * These ids are only compared with each other in writeResultsCXL, so only their being distinct
     * matters; the DASHED kinds mark edges that have a CIRCLE endpoint.
     */
    private  static final int DASHED_ARROWS = 2;
    private  static final int DASHED_NO_ARROWS = 3;
    private  static final int NO_ARROWS = 4;
    /**
     * Column name for the node label in the prefuse node table; it is also the label field handed
     * to GraphView.
     */
    public static final String LABEL = "label";

    
    
    public DisplayCommandGraph(Graph g) {
        _graph = g;
    }
    
    /**
     * Runs the prefuse "layout" action whenever the window is activated and cancels it on
     * deactivation, so the layout only computes while the user is on this window; the frame is
     * returned so the caller can manage it.
     */
    public JFrame showPrefuse() {
        prefuse.data.Graph g = makePrefuseGraph();
        GraphView view = new GraphView(g, LABEL);

       //  create a new window to hold the visualization
       SafeJFrame frame = new SafeJFrame("p r e f u s e  |  g r a p h v i e w");
        
        frame.setContentPane(view);
        frame.pack();           // layout components in window
        frame.setVisible(true); // show the window
        frame.addWindowListener(
            new WindowAdapter() { 
                public void windowActivated(WindowEvent e) {
                    view.run("layout");
                }
                public void windowDeactivated(WindowEvent e) {
                    view.cancel("layout");
                }
            }
        );
        return frame;
    }
    
    /**
     * build a prefuse graph with the nodes and edges of the result graph
     */
    public prefuse.data.Graph makePrefuseGraph() {
        // Edge endpoints are found by node name through the hashtable below, so node names must be
        // unique: with a duplicate name the later node replaces the earlier one in the table and
        // receives all edges for that name.
        int numNodes = _graph.getNumNodes();
        List edges = _graph.getEdges();
        int numRows = edges.size();
        System.out.println("There are " + numRows + " rows.");
        
        prefuse.data.Graph g = new prefuse.data.Graph();

        // The label column has to exist before nodes are added, because each new node's label is
        // set right after it is created.
        g.getNodeTable()
        .addColumns(LABEL_SCHEMA);
        Node[] nodes = new Node[numNodes];

        List dmeNodes = _graph.getNodes();
        Hashtable ht = new Hashtable();;
        for (int i = 0; i < numNodes; i++) {
            edu.cmu.tetrad.graph.Node dmen = (edu.cmu.tetrad.graph.Node) dmeNodes.get(i);
            nodes[i] = g.addNode();
            nodes[i].setString(LABEL, dmen.getName());
            ht.put(dmen.getName(), nodes[i]);
        }
        // Edges are added as node1 to node2 only; endpoint marks are ignored here, unlike in the
        // concept-map outputs.
        for (int i = 0; i < numRows; i++) {
            Edge edge = (Edge) edges.get(i);
            String n1Name = edge.getNode1().getName();
            String n2Name = edge.getNode2().getName();
            Node n1 = (Node) ht.get(n1Name);
            Node n2 = (Node) ht.get(n2Name);
            g.addEdge(n1,n2);
        }
        return g;
    }

  
    /**
     * Writes result.cxl to the working directory and then parses that same file, so the order of
     * these two steps matters. The map is attached to a ResourceInfo bound to the private server's
     * id and root folder before showCMC opens it. On FileNotFoundException or ResioXcp the stack
     * trace is printed and null is returned.
     */
    public CMapComponent show() {
        try {
            writeResultsCXL();
            ConceptMap cm = CXLImporter.getDecodedMap(
                    new BufferedInputStream(
                    new FileInputStream("result.cxl")));

            ObjectId serverId = PrivServer.getPrivServer().getServerId();
            ObjectId folderId = PrivServer.getPrivServer().getRootFolderId();
            ResourceInfo newRI = new ResourceInfo("ResultsMap",
                        "output of experiment", "coe", "coe",
                        new MIMEType("x-cmap", "x-storable"));
            newRI.cacheProjectId(folderId);
            newRI.cacheServerId(serverId);
            return(RefactorMod.getRefactorMod().showCMC(cm,newRI));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ResioXcp resioXcp) {
            resioXcp.printStackTrace();
        }
        return(null);
    }

    /**
     * escape a value for use in an XML attribute
     */
    private static String escapeXml(String s) {
        if (s == null) {
            return null;
        }
        // The ampersand must be replaced first; otherwise the ampersands added for the other
        // entities would be escaped again. Example: "a<b&c" becomes "a&lt;b&amp;c".
        return s.replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;");
    }
    
    /**
     * Each concept uses the node name as both id and label, which lets connections use names as
     * from-id and to-id. Appearance entries are collected in cal and written after the connection
     * list, and each one shares its id with its connection.
     */
    public void writeResultsCXL() {
        String head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
        "<cmap xmlns=\"http://cmap.quadenia.us/xml/cmap.dtd\" " +
        "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" " +
        "xmlns:meta=\"http://openoffice.org/2000/meta\">\n" +
        "    <map>\n";
        
        String tail = "    </map>\n" +
        "</cmap>";
        List nodes = _graph.getNodes();
        try {
            String cal = "<connection-appearance-list>\n";
            // Counter shared by each connection and its appearance; it is incremented before use,
            // so ids start at 1.
            int caIds =0;
            FileWriter fw = new FileWriter("result.cxl");
            fw.write(head);
            
            
            fw.write("<concept-list>\n");
            for (int i=0; i<nodes.size(); i++) {
                edu.cmu.tetrad.graph.Node tnode =  (edu.cmu.tetrad.graph.Node) nodes.get(i);
                fw.write("<concept id=\"" + escapeXml(tnode.getName()) + 
                        "\" label=\"" + escapeXml(tnode.getName()) + "\"/>"  + "\n");
            }
            fw.write("</concept-list>\n");
            
            List edges = _graph.getEdges();
            int numEdges = edges.size();
            
            fw.write("<connection-list>\n");
            for (int i = 0; i < numEdges; i++) {
                Edge edge = (Edge) edges.get(i);
                String n1Name = edge.getNode1().getName();
                String n2Name = edge.getNode2().getName();
                int id = 0;
                boolean reverse = false;
                boolean bidirectional = false;
                // Maps endpoint pairs to a kind and direction. ARROW,ARROW gives a solid
                // bidirectional arrow. ARROW,CIRCLE gives a reversed dashed arrow. ARROW with
                // anything else gives a reversed solid arrow, so the arrowhead lands on node1.
                // NULL,ARROW gives a solid arrow. NULL,CIRCLE gives dashed with no arrowhead.
                // Other NULL pairs give solid with no arrowhead. CIRCLE,ARROW gives a dashed
                // arrow. Other CIRCLE pairs give dashed with no arrowhead. Any other endpoint1
                // leaves id at 0.
                if (edge.getEndpoint1().equals(Endpoint.ARROW)) {
                    if (edge.getEndpoint2().equals(Endpoint.ARROW)) {
                        id = ARROWS;
                        bidirectional = true;
                    } else if (edge.getEndpoint2().equals(Endpoint.CIRCLE)) {
                        reverse = true; // flip
                        id = DASHED_ARROWS;
                        
                    } else {
                        reverse = true; // flip
                        id = ARROWS;
                    }
                } else if (edge.getEndpoint1().equals(Endpoint.NULL)) {
                    if (edge.getEndpoint2().equals(Endpoint.ARROW)) {
                        id = ARROWS;
                    } else if (edge.getEndpoint2().equals(Endpoint.CIRCLE)) {
                        id = DASHED_NO_ARROWS;
                    } else {
                        id = NO_ARROWS;
                    }
                } else if (edge.getEndpoint1().equals(Endpoint.CIRCLE)) {
                    if (edge.getEndpoint2().equals(Endpoint.ARROW)) {
                        id = DASHED_ARROWS;
                    } else {
                        id = DASHED_NO_ARROWS;
                    }
                }
                // Swapping after the kind is chosen puts the end that carried the arrow at to-id.
                // Example: A with ARROW, B with TAIL is written from B to A.
                if (reverse) {
                    String tempname =n2Name;
                    n2Name = n1Name;
                    n1Name = tempname;
                }
                caIds++;
                fw.write("<connection id=\"" + caIds + "\" from-id=\"" + escapeXml(n1Name) + "\" to-id=\"" + escapeXml(n2Name) + "\"");
                if (bidirectional) {
                    fw.write(" isBidirectional=\"true\"/>\n"); 
                } else {
                    fw.write("/>\n"); 
                }
                if (id == ARROWS) {
                    cal = cal.concat("<connection-appearance id=\"" + caIds + "\" style=\"solid\" " +
                            "thickness=\"2\" type=\"straight\" arrowhead=\"yes\"/>\n");
                } else if (id == NO_ARROWS) {
                    cal = cal.concat("<connection-appearance id=\"" + caIds + "\" style=\"solid\" " +
                            "thickness=\"2\" type=\"straight\" arrowhead=\"no\"/>\n");
                } else if (id == DASHED_ARROWS) {
                    cal = cal.concat("<connection-appearance id=\"" + caIds + "\" style=\"dashed\" " +
                            "thickness=\"2\" type=\"straight\" arrowhead=\"yes\"/>\n");
                } else {
                    cal = cal.concat("<connection-appearance id=\"" + caIds + "\" style=\"dashed\" " +
                            "thickness=\"2\" type=\"straight\" arrowhead=\"no\"/>\n");
                }
                System.out.println("Edge: " + i + " " + n1Name + " -> " + n2Name);
            }
            fw.write("</connection-list>");
            cal = cal.concat("</connection-appearance-list>\n");
            // The appearance list is written only after the whole connection list, since it was
            // built up during the edge loop.
            fw.write(cal);
            fw.write(tail);
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Adds each edge as a proposition to the given map through InstancePropositionHelper, showing
     * progress over the edge count. Node names starting with "sub:" lose that prefix and get the
     * class node style; all other names get the individual style. Example: "sub:Animal" becomes
     * "Animal" with the class style.
     */
    public void makeAndDisplayGraph(CMapComponent cmc) {
        InstancePropositionHelper iph = new InstancePropositionHelper(
                cmc,RefactorMod.getRefactorMod()._core);
        
        // node styles for classes and individuals
        StyleSheet classStyle = CodeStyles.getClassNodeStyles();
        StyleSheet indivStyle = CodeStyles.getIndividualNodeStyles();

        List edges = _graph.getEdges();
        int numEdges = edges.size();
        CoreProgressDialog cpd = new CoreProgressDialog(
                "Displaying Results","Building result graph",
                "",2,cmc.getContainingCoreWnd(),false);
        cpd.setRange(0,numEdges);
        cpd.setVisible(true);
        
        for (int i = 0; i < numEdges; i++) {
            Edge edge = (Edge) edges.get(i);
            String n1Name = edge.getNode1().getName();
            String n2Name = edge.getNode2().getName();
            System.out.println("Edge: " + i + " " + n1Name + " -> " + n2Name);
            
            StyleSheet n1Style;
            if (n1Name.startsWith("sub:")) {
                n1Name = n1Name.substring(4);
                n1Style = classStyle;
            } else 
                n1Style = indivStyle;
            
            StyleSheet n2Style;
            if (n2Name.startsWith("sub:")) {
                n2Name = n2Name.substring(4);
                n2Style = classStyle;
            } else 
                n2Style = indivStyle;

            // When endpoint1 is an arrow and endpoint2 is not, the names and their node styles are
            // swapped together, so the proposition points toward the original node1. With a circle
            // at endpoint2 the connection line style is set to 4. Only ss1 goes into the style
            // array, in the order node1, node2, connection.
            if (edge.getEndpoint1().equals(Endpoint.ARROW)) {
                StyleSheet ss1;
                if (edge.getEndpoint2().equals(Endpoint.ARROW)) {
                    ss1 = CodeStyles.getBiDirectionalConnectionsStyles();
                    CodeStyles.getBiDirectionalConnectionsStyles();
                } else {
                    String tempname =n2Name;
                    n2Name = n1Name;
                    n1Name = tempname;
                    StyleSheet tss = n2Style;
                    n2Style = n1Style;
                    n1Style = tss;

                    ss1 = CodeStyles.getToFromConnectionsStyles();
                    StyleSheet ss2 = CodeStyles.getToFromConnectionsStyles();
                    if (edge.getEndpoint2().equals(Endpoint.CIRCLE)) {
                        ss1.put("nlk.base.graphicalconnection.line.style",
                                Integer.valueOf(4));
                        ss2.put("nlk.base.graphicalconnection.line.style",
                                Integer.valueOf(4));
                    }
                }

                iph.insertProposition(n1Name,n2Name,
                        new StyleSheet[]{n1Style,n2Style,ss1});
                
            } else if (edge.getEndpoint1().equals(Endpoint.NULL)) {
                StyleSheet ss1;
                if (edge.getEndpoint2().equals(Endpoint.ARROW)) {
                    ss1 = CodeStyles.getToFromConnectionsStyles();
                    CodeStyles.getToFromConnectionsStyles();
                } else {

                     ss1 = CodeStyles.getNoArrowsConnectionsStyles();
                     StyleSheet ss2 = CodeStyles.getNoArrowsConnectionsStyles();
                     if (edge.getEndpoint2().equals(Endpoint.CIRCLE)) {
                         ss1.put("nlk.base.graphicalconnection.line.style",
                                 Integer.valueOf(4));
                         ss2.put("nlk.base.graphicalconnection.line.style",
                                 Integer.valueOf(4));
                     }
                }
                iph.insertProposition(n1Name,n2Name,
                        new StyleSheet[]{n1Style,n2Style,ss1});
            } else if (edge.getEndpoint1().equals(Endpoint.CIRCLE)) {
                StyleSheet ss1;
                StyleSheet ss2;
                if (edge.getEndpoint2().equals(Endpoint.ARROW)) {
                    ss1 = CodeStyles.getToFromConnectionsStyles();
                    ss2 = CodeStyles.getToFromConnectionsStyles();
                } else {
                     ss1 = CodeStyles.getNoArrowsConnectionsStyles();
                     ss2 = CodeStyles.getNoArrowsConnectionsStyles();;
                }
                ss1.put("nlk.base.graphicalconnection.line.style",
                        Integer.valueOf(4));
                ss2.put("nlk.base.graphicalconnection.line.style",
                        Integer.valueOf(4));
                iph.insertProposition(n1Name,n2Name,
                        new StyleSheet[]{n1Style,n2Style,ss1});

            }
            // An edge whose endpoint1 matches none of the three branches adds no proposition, but
            // it still counts toward progress here.
            cpd.updateUnitsCompleted(i,numEdges);
        }
        cpd.setVisible(false);

    }
    
    /**
      * Schema for nodes in results graph.
      */
     public static final Schema LABEL_SCHEMA = new Schema();
     static {
          // Filled in the class's static initializer, so the column exists before any
          // makePrefuseGraph call; nodes default to an empty label until one is set.
          LABEL_SCHEMA.addColumn(LABEL, String.class, "");
     }
}
