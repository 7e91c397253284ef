package nlk.code;

import att.grappa.Graph;
import att.grappa.GraphParserException;
import att.grappa.GrappaPanel;
import att.grappa.Parser;

import core.base.Core;
import core.base.MenuItemParams;
import core.event.MenuItemChosenEvt;
import core.exception.ImageNotFoundXcp;
import core.util.I18N;
import core.util.ImageLoader;

import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JScrollPane;

import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.ExtImageIcon;
import nlk.base.GraphicalConceptMap;
import nlk.base.LinkingPhrase;
import nlk.cmap.CMapWnd;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;

import us.quadenia.swing.SafeJFrame;

/**
 * Module that draws the "are" links of a concept map as a class hierarchy with Graphviz dot and
 * Grappa.
 */
public class ClassViewMod
    implements core.base.Module {
    protected Core _core;

/******* BEGIN BOILERPLATE ********************************************/
    /**
     * Initializes this Module.
     */
    public void initialize(Core c) throws Exception {
        // Runs before the core is stored; addMenus needs this bundle, so initialize must come
        // first.
        _i18N = new I18N("nlk.code.encodings.ClassViewMod");
        _core = c;
    }
    
    private ExtImageIcon getExtImageIcon(String iconName) {
        try {
            byte[] data = ImageLoader.getImageAsByteArray(this, iconName, "icons");
            return new ExtImageIcon(data);
        } catch (ImageNotFoundXcp xcp) {
            System.out.println("The file was not found for the specified filename");
            return null;
        }
    }    
    
    public String getName() { return "ClassView Module"; }

    public String getVersion() {
        String version = "$Revision$";
        // Keeps the text after the "$Revision: " prefix (11 characters) and drops the trailing "
        // $"; an unexpanded "$Revision$" is shorter than 13 characters and is returned as it is.
        if (version.length() >= 13)
            version = version.substring(11, version.length() -2);
        return version;
    }

    public String getDescription() { 
        return "The Class View Module generates a class hierarchy from an ontology"; 
    }

    public void initCompleted() {
    }

    public String getAuthorAddress() {
        return "classview.author@mail.example";
    }

    public boolean okToTerminate() {
        return true;
    }

     /**
     * Called in order to register any menu items. Module must handle adding
     * items to the splash screen and "Help/Module Detail" as well
     */
    public void addMenus()
        throws Exception {
        // Both windows get the same menu path and id; addEvtHandlers routes each window to its own
        // handler by window name.
        MenuItemParams mip = new MenuItemParams(
            _i18N.getString("NewClassView"), 
            31100);
        _core.addWndMenuItem(this, "FolderBrowserWnd", "File/NewClassView", mip);

        mip = new MenuItemParams(
            _i18N.getString("NewClassView"), 
            31100);
        _core.addWndMenuItem(this, "CMapWnd", "File/NewClassView", mip);

    }

    /**
     * Called in order to register any event handlers for events exposed by other Modules
     */
    public void addEvtHandlers()
        throws Exception {
	// The three local values are equal; only execType2 is passed to the registrations below.
	int execTypeNonSwing = 17;

    int execType = 17;

    int execType2 = 17;

	MenuItemChosenEvt mice = new MenuItemChosenEvt();
	_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
		"File/NewClassView", mice, this, "handleNewClassView", execType2);
	_core.registerForWndMenuItemEvt(this, "CMapWnd",
		"File/NewClassView", mice, this, "handleNewClassViewFromCmap", execType2);

    }

    /**
     * Called in order to register all data with ResourceIndex that this Module
     * wishes to export.
     */
    public void registerDSTypes()
        throws Exception {
    }

    /**
     * Called in order to register popup types for right-clicking on RIDs that were
     * created by this Module. Only called if associated DS registered creatable data.
     */
    public void registerPopupTypes()
        throws Exception {

    }

    /**
     * Called in order to acquire from Core all the DS instances created by other
     * modules.
     */
    public void getFromCore()
        throws Exception {
    	
    }

    /**
     * Called in order to release all DS instances provided by other modules from
     * usage. Use Core.releaseX() on each DS instance created by another Module.
     */
    public void preliminaryCleanup()
        throws Exception {
    }

    /** 
     * Called by Core so that Modules may release any non-DS objects, stop sub-Threads,
     * do anything needed to shutdown.
     */
    public void finalCleanup() {
    }

    /**
     * Called to register all internal data structures with Core
     */
    public void addDSInstances()
        throws Exception {
    }

/******* END BOILERPLATE **********************************************/    

    protected Image _icon = null;
    private I18N _i18N;
    
    /* CONTEXT SENSITIVE MENU STUFF GOES HERE */
    
    private Vector getInclusionFromMap(MenuItemChosenEvt evt) {
	Vector hier = new Vector();
	// Assumes the menu was chosen from a CMapWnd; any other container makes this cast throw, and
	// the caller only logs it.
	CMapWnd cw = (CMapWnd) evt.menuContainer;
	
	CMapComponent cmc = ((CMapComponentWndInterface)cw).getCMapComponentInFocus();
	GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
    ConceptMap cm = gcm.getConceptMapRef();
	
	Enumeration e = cm.getLinkingPhraseRefs();
	while ( e.hasMoreElements() ) {
	    LinkingPhrase lp = (LinkingPhrase)e.nextElement();
	    // Only linking phrases whose label ends in "are" (the subclass phrase) count as hierarchy
	    // links; the match is on the suffix, so any longer label ending in "are" is also taken.
	    if ( lp.getLabel().endsWith( "are" ) ) {
		hier.add( lp );
	    }
	}
	System.out.println( "There are " + hier.size() + " subclass relationships in the map." );
	return hier;
    }
    
    
    /**
     * Collects links from the focused map, writes them as DOT, then lays out and shows the graph;
     * errors are only logged.
     */
    public void handleNewClassViewFromCmap(MenuItemChosenEvt evt) {
		System.out.println( "In ClassViewMod::handleNewClassView" );
		try {
		    Vector hier = getInclusionFromMap(evt);
	    	createDotFile( "classView.dot", hier );
	    	showDotFile( "classView.dot" );
		    
		} catch ( Exception e) {
		    System.out.println( "Exception in ClassViewMod::handleNewClassView " + e );
		    e.printStackTrace();
		}
    }

    
    public void handleNewClassView(MenuItemChosenEvt evt) {
	System.out.println( "In ClassViewMod::handleNewClassView" );
	try {
	    // The ontology source always yields an empty list, so this writes a graph with only the
	    // preamble.
	    Vector hier = getInclusionFromOntology();
	    createDotFile( "classView.dot", hier );
	    showDotFile( "classView.dot" );
	    
	} catch ( Exception e) {
	    System.out.println( "Exception in ClassViewMod::handleNewClassView " + e );
	    e.printStackTrace();
	}
    }
    
    /**
     * Lays out the DOT file with the external "dot" tool and shows the result in a window.
     */
    private void showDotFile(String filename) {
		System.out.println( "You press InitItem: Displaying graph" );
		String af;
		// A null filename still reaches the exec command below as the string "null" for input,
		// while output goes to tmp/rh.dot.
		if ( filename == null ) {
		    af = new File("tmp/rh.dot").getAbsolutePath();
		} else {
	    	af = new File(filename).getAbsolutePath();
		}
		try {
		    // Lays out the file and writes the result over the path given as input, so the parser
		    // below reads the laid-out graph; waitFor makes sure dot has finished before reading.
		    java.lang.Process p = Runtime.getRuntime().exec(new String[] {"dot", "-o", af, String.valueOf(filename)});
		    p.waitFor();
		    Parser program = new Parser( new FileInputStream( af ) );
		    try {
			program.parse();
		    } catch ( Exception ex ) {
			System.err.println("Exception: " + ex.getMessage());
			ex.printStackTrace( System.err );
			// A parse failure ends just this view.
			return;
		    }
		    Graph graf = program.getGraph();
		    GrappaPanel gp = new GrappaPanel (graf);
		    gp.addGrappaListener (new ClassViewGrappaAdapter());
		    gp.setScaleToFit (false);
		    graf.setEditable(true);
		    System.out.println("The graph contains " + (graf.countOfElements(7)) +
				   " elements.");
		    
		    SafeJFrame jf = new SafeJFrame();
		    JScrollPane jsp = new JScrollPane();
		    jf.getContentPane().add(jsp);
		    jsp.setViewportView (gp);
		    jf.pack();
		    jf.setVisible(true);
		    graf.repaint();

		} catch ( GraphParserException gpe ) {
		    System.out.println( "Problem with the parser");
		} catch ( Exception e) {
		    e.printStackTrace();
		}
    }
    /**
     * Writes the subclass hierarchy as a DOT graph to the given file.
     */
    private void createDotFile(String filename, Vector hier) {
	System.out.println("Dumping a DOT file of the Hierarchy");
	FileWriter outStream = null;
	try {
	    File f = new File( filename );
	    System.out.println( "Output file is " + f.getAbsolutePath() 
				+ " R: " + f.canRead() + " W: " + f.canWrite());
	    // FileWriter replaces any existing file, so each view overwrites classView.dot in the
	    // working directory.
	    outStream = new FileWriter( f.getAbsolutePath() );
	    
	    outStream.write("digraph \"Test Graph\" {\n");
	    outStream.write("edge [ style = \"linewidth(1)\" ];\n");
	    outStream.write("graph [\tsize = \"8.5,11\",\n");
	    outStream.write("center = true,\n");
	    outStream.write("rankdir = BT,\n");
	    outStream.write("orientation = landscape ];\n");
	    outStream.write("node [\tlabel = \"\\N\" ];\n");
	    outStream.write("node [    shape = box ];\n");
	    Enumeration e = hier.elements();
	    while ( e.hasMoreElements() ) {
		LinkingPhrase lp = (LinkingPhrase) e.nextElement();
		lp.getLabel();
		Enumeration he = lp.getIncomingConnectionRefs();
		while ( he.hasMoreElements() ) {
		    Connection incoming = (Connection) he.nextElement();
		    Enumeration te = lp.getOutgoingConnectionRefs();
		    while ( te.hasMoreElements() ) {
			Connection outgoing = (Connection) te.nextElement();
			// Writes one edge for every pairing of incoming and outgoing connection, so a phrase
			// with 2 sources and 3 targets writes 6 edges, each from a source concept to a target
			// concept.
			outStream.write( "\"" + 
					 incoming.getFirstNodeRef().getLabel().replace("\\", "\\\\").replace("\"", "\\\"") +
					 "\" -> \""+
					 outgoing.getSecondNodeRef().getLabel().replace("\\", "\\\\").replace("\"", "\\\"") +
					 "\" ; \n" );
		    }
		}
	    }		
	    outStream.write("}\n");

	    // Reached only when every write succeeds; after an IOException the writer is left open.
	    outStream.close();
	} catch (IOException ioe) {
	    System.err.println( "Error writing preamble to dot file " + ioe );
	}

		
    }
    
    private Vector getInclusionFromOntology() {
	// Not implemented yet: always yields an empty hierarchy
	Vector hier = new Vector();
	return hier;
    }
    


}
