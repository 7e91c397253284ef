/*
 * Imports OWL or RDF ontologies into concept maps in the host application, from a local file or
 * from a URL. The two menu handlers collect the source and the options through dialogs.
 * createOntologyCmap then hands the work to an OntologyCreator task and waits for it. readModel
 * loads the document into Jena models, using the syntax that determineOntologyFormat sniffs.
 * createOntologyCmap2 turns the transformed graph into either one map or a project folder of
 * category maps built by splitGraph. Static state (_core, _this, _defaultNamespaceURL, _usedNames,
 * _cmapWnd) is shared across imports, so initialize must run first.
 */
package nlk.code.owlimport;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import core.base.Core;
import core.base.CoreDialog;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.event.MenuItemChosenEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidParameterXcp;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.SysUtils;

import edu.cyverix.ds.graph.AutolayoutParameters;
import edu.cyverix.ds.graph.Edge;
import edu.cyverix.ds.graph.Graph;
import edu.cyverix.ds.graph.Vertex;

import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import nlk.base.ConceptMap;
import nlk.base.DrawingContext;
import nlk.base.Entity;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.cmapToGraph.CmapNodeInfo;
import nlk.cmapToGraph.CmapWrapper;
import nlk.code.MonitoredTask;
import nlk.event.autolayout.AutolayoutReqEvt;
import nlk.event.cmap.CMapModifyEntityLocationEvt;
import nlk.event.cmap.CMapReverseConnectionDirectionEvt;
import nlk.event.cmap.CMapReverseVectorOfConnectionsEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.mom.MomMod;
import nlk.refactor.RefactorMod;
import nlk.resio.PrivServer;
import nlk.resourceViewers.textViewer.TextViewer;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;
import nlk.util.i18nWrapper;

import us.quadenia.swing.MoreInfoPanel;

/**
* Module for importing OWL Ontologies.
*
*/
public class OWLImportMod implements core.base.Module {
	
    /**
     * Fallback namespace used when the namespace typed in the file-import dialog is not a
     * well-formed URL. It has the same value that _defaultNamespaceURL starts with.
     */
    public static final String BASE_ONTOLOGY_URL = "http://cmap.example/default#";

	/**
	 * Name of the key whose value will denote the origin of concept maps that get auto-generated from ontologies.
	 */
	public static final String ORIGIN_OF_ONTOLOGY_CMAP_TAG = "Key describing origin of the cmap ontology";
	/**
	 * Name of the value that will be assigned to the key indicating that the ontology was loaded from the Web.
	 */
	public static final String WEB_ORIGIN_OF_ONTOLOGY_CMAP = "Ontology loaded from the Web";
	/**
	 * Name of the value that will be assigned to the key indicating that the ontology was loaded from the local file system.
	 */
	public static final String FILE_ORIGIN_OF_ONTOLOGY_CMAP = "Ontology loaded from File";
	/**
	 * Name of tag for a cmap that is assigned an imported ontology.
	 * The value associated with this tag will be the URL (or file name) of the loaded ontology.
	 */
	public static final String URL_TAG = "URL of the original ontology";
	
    /**
     * Prefix name under which createOntologyCmap2 keeps a model's own default namespace when it
     * differs from the namespace derived from the import URL, so the original namespace stays
     * mapped.
     */
    public static final String INCORRECT_DEFAULT_NAMESPACE_PREFIX = "IncorrectDefaultNameSpacePrefix";

	protected Hashtable _uriToQName = new Hashtable();
	protected Hashtable _rdfCmapsImported = new Hashtable();
	protected Hashtable _cmapWindowsOpened = new Hashtable();
	protected Hashtable _viewCbox2CmapWnd = new Hashtable();
	protected GetURLDlg _getURLDlg = null;
	/**
	 * Holds the last URL entered; it pre-fills the URL dialog on the next import.
	 */
	protected String _ontURL = "";
	/**
	 * Shared by all imports. The file-import dialog overwrites it, and readModel passes it as the
	 * base URI for the with-imports read when imports are excluded, so a value chosen once carries
	 * over to later imports.
	 */
	protected static String _defaultNamespaceURL = "http://cmap.example/default#";
	protected static i18nWrapper _i18n = new i18nWrapper("nlk.code.owlimport.encodings.OWLImportMod");

	/**
	 * Set to the window opened by the most recent import that showed its map; getCMapWnd returns
	 * it.
	 */
	private static CMapWnd _cmapWnd;
	private static CoreWnd _fbWnd;

	private static Core _core = null;
	private static OWLImportMod _this;
	/**
	 * Copied from the options dialog on each import; createOntologyCmap2 uses it to choose between
	 * a single map and a project of split maps.
	 */
	private boolean splitMap = false;
	/**
	 * Titles already given during one split import. createOntologyCmap2 replaces it with a new
	 * table before creating the split maps, and createCodeCMapWindowFromGraph reads and extends it
	 * whenever a folderId is passed, so it must be set before that call.
	 */
	private static Hashtable _usedNames;
	
	///// MODULE METHODS ////////////////////////////////
	
	public Core getCore() {
    	return _core;
  	}

 	/**
 	 * Returns the instance stored by initialize, or null before initialize has run.
 	 */
 	public static OWLImportMod getOWLImportMod() {
    		return _this;
  	}
  	
 	/**
 	 * Must run before any import: it stores the core and this instance in the statics that every
 	 * import path and event constructor uses.
 	 */
 	public void initialize(Core c) throws Exception {
   		_core = c;
		_this = this;
  	}

    public void registerDSTypes() throws Exception {
    	// none
  	}

  	public void registerPopupTypes() throws Exception {
  		// none
  	}

  	/**
  	 * The Import submenu goes under File in the folder browser window; each item is addressed by
  	 * its path, which must match the path registered in addEvtHandlers.
  	 */
  	public void addMenus() throws Exception {
      	MenuItemParams menuItemParams = null;
      	MenuParams mp = new MenuParams("Import", 8000, KeyEvent.VK_M);
		_core.addWndMenu(this, "FolderBrowserWnd", "File/Import", mp);

      	menuItemParams = new MenuItemParams("Ontology Cmap From XML File...", 1);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "File/Import/Ontology Cmap from XML File...", menuItemParams);

      	menuItemParams = new MenuItemParams("Ontology Cmap From URL...", 2);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "File/Import/Ontology Cmap from URL...", menuItemParams);
  	}

 	public void addEvtHandlers() throws Exception {
  		// Each handler is named by its method name as a string, so renaming
  		// handleImportOntologyFromXML or handleImportOntologyFromURL needs the matching change
  		// here.
  		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "File/Import/Ontology Cmap from XML File...", new MenuItemChosenEvt(), this, "handleImportOntologyFromXML", 17);
		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "File/Import/Ontology Cmap from URL...", new MenuItemChosenEvt(), this, "handleImportOntologyFromURL", 17);
  	}

	public void addDSInstances() throws Exception {
		// none
  	}

  	public void getFromCore() throws Exception {
  	   	// none
  	}

  	public void initCompleted() {
  		// nothing
  	}

  	@Override
  	public String getName() {
      	return "OWLImportMod";
  	}

  	public String getVersion() {
      return "3.0";
  	}

  	public String getDescription() {
      return _i18n.getstr("module_description");
  	}

  	public boolean okToTerminate() {
      return true;
  	}

  	public void preliminaryCleanup() throws Exception {
   		// nothing
  	}

  	public void finalCleanup() {
 		// nothing
  	}

 	public String getAuthorAddress() {
    	return "maintainer@mail.example;";
 	}
  	
  	
  	///// MODULE-SPECIFIC METHODS ///////////////////////////
	
  	public void handleImportOntologyFromXML(MenuItemChosenEvt mice) throws Exception {
  		
  		
  		// Flow: pick a file, confirm the options and the namespace, build the map or maps, then
  		// optionally show the raw file text. Any exception is printed and reported in an error
  		// dialog instead of propagating.
  		try {
  			
  			msg("Importing Ontology");  			
  			Enumeration folderBrowserInstances = _core.getAllWndInstances("FolderBrowserWnd");
  			// Only the first folder browser window is used. It is kept in _fbWnd, which
  			// createOntologyCmap later hands to OntologyCreator.
  			_fbWnd = (CoreWnd)folderBrowserInstances.nextElement();
  			
     		SysUtils.HandlePossibleJFileChooserBug();
     		JFileChooser jfc = new JFileChooser();
     		jfc.setDialogTitle("Ontology Import");   		
     		// Only an explicit cancel aborts here; any other result of the chooser goes on to the
     		// options dialog.
     		if (jfc.showOpenDialog(_fbWnd.getContentPane()) == JFileChooser.CANCEL_OPTION) {
			    jfc.setVisible(false);
			    return;
		    }
		    // The dialog is seeded with the namespace kept from the previous import.
		    ImportOptionsDlgWithNamespace iod = new ImportOptionsDlgWithNamespace(_fbWnd.getDialogParentFrame(), this, _defaultNamespaceURL);
		    iod.setVisible(true);
		    if (iod._okayed == true) {
		    	_defaultNamespaceURL = iod.getMyNamespaceText().trim();	
		    	// A malformed namespace is replaced by BASE_ONTOLOGY_URL rather than rejected. For
		    	// example, typing abc with no scheme makes the URL constructor throw, so the
		    	// default is used.
		    	try {
		    		// only checks that the namespace is a well-formed URL
		            new URL(_defaultNamespaceURL);
		        } catch(MalformedURLException e) {
		        	_defaultNamespaceURL = BASE_ONTOLOGY_URL;
		        }	    	
		    	// Options are passed to RDFTransformedGraphWrapper through a static call ahead of
		    	// createOntologyCmap, because readModel later reads that class's static import
		    	// flags.
		    	RDFTransformedGraphWrapper.setImportOptions(iod);	
		    	// splitMap is taken from the dialog class's static field, not from the instance.
		    	splitMap = ImportOptionsDlgWithNamespace._splitMap;
		    } else {
		    	jfc.setVisible(false);
		    	return;
		    }
   			jfc.setVisible(false);
		   	// Blocks until the import task thread finishes, so the text view below opens after the
		   	// maps are built.
		   	createOntologyCmap(jfc.getSelectedFile());
		    if (ImportOptionsDlg._openText == true) {
				TextViewer tv = new TextViewer(this, _core);
				URL fileURL;
				// The text view is opened through a file: URL built from the absolute path.
				fileURL = new URL("file://" + jfc.getSelectedFile().getAbsolutePath());
				JComponent jc = tv.getComponentWithDisplayedResource(fileURL, new MIMEType("text/plain"), null, "", null);				
				CoreDialog cd = new CoreDialog(_fbWnd, _ontURL);
				cd.setSize(450,600);
				cd.getContentPane().add(jc);
				cd.centerOnCoreWnd();
				cd.setVisible(true);
			}
		} catch (Exception xcp) {
		    msg("\n\n\nXCP importing from URL: ");
		    xcp.printStackTrace();
		    JOptionPane.showMessageDialog(_fbWnd.getDialogParentFrame(),
		        "Exception generated while trying to import from file:\n" + xcp.getMessage(),
		        "Ontology Import Exception ",
		        JOptionPane.ERROR_MESSAGE);	
  		}
  	}
 
  
  	/**
  	 * Shows the URL dialog pre-filled with the last URL, plus an expandable panel of example
  	 * addresses, and then the import options dialog. The import runs only when both dialogs are
  	 * okayed; if requested, the raw text view opens afterwards.
  	 */
  	public void handleImportOntologyFromURL(MenuItemChosenEvt mice) throws Exception {
  		Enumeration folderBrowserInstances = _core.getAllWndInstances("FolderBrowserWnd");
  		CoreWnd fbWnd = (CoreWnd)folderBrowserInstances.nextElement();

  		msg("Display URL entry dialog");  		

		// The dialog must be kept in _getURLDlg, because readOntologyFromURL hides it and then
		// clears the field.
		_getURLDlg = new GetURLDlg(fbWnd.getDialogParentFrame(), this, _ontURL);
		String examplesText = "Examples to try:\n" 
			+ "http://www.purl.org/net/ontology/beer.owl \t\n"
			+ "http://www.w3.org/TR/owl-guide/wine.rdf \t\n"
			+ "http://archive.astro.umd.edu/ont/Science.owl \t\n"
			+ "http://sweet.jpl.nasa.gov/ontology/earthrealm.owl"; 
		
		JTextArea examples = new JTextArea(examplesText );
		examples.setBackground(_getURLDlg.getBackground());
			
		// MoreInfoPanel wraps the dialog's own content together with the examples area, and pack
		// then resizes the dialog to fit.
		MoreInfoPanel mip = new MoreInfoPanel(_getURLDlg.getContentPane(), examples);
		_getURLDlg.setContentPane(mip);
		_getURLDlg.pack();
		_getURLDlg.setVisible(true);
		if (_getURLDlg.wasOkayed() == true) {
			// Stored before the import runs, so the next dialog opens with this URL.
			_ontURL = _getURLDlg.getUrlText();
			ImportOptionsDlg iod = new ImportOptionsDlg(fbWnd.getDialogParentFrame(), this);
		    iod.setVisible(true);
		    if (iod._okayed == true) {
		    	RDFTransformedGraphWrapper.setImportOptions(iod);	
		    	splitMap = ImportOptionsDlg._splitMap;
		    	// Exceptions from the import itself are caught inside readOntologyFromURL, but the
		    	// text viewer below can still throw to the caller.
		    	readOntologyFromURL(_ontURL);
		    	if (ImportOptionsDlg._openText == true) {
					TextViewer tv = new TextViewer(this, _core);
					JComponent jc = tv.getComponentWithDisplayedResource(new URL(_ontURL), new MIMEType("text/plain"), null, "", null);
					CoreDialog cd = new CoreDialog(fbWnd, _ontURL);
					cd.setSize(450,600);
					cd.getContentPane().add(jc);
					cd.centerOnCoreWnd();
					cd.setVisible(true);
				}
		    }
		}	
	} // end method

	/**
	 * Synchronized on this module, like the createOntologyCmap overloads it calls, so imports
	 * through this module run one at a time.
	 */
	private synchronized void readOntologyFromURL(String url) {
		try {
			// Trimmed here so stray spaces from the dialog never reach the reader.
			_ontURL = url.trim();
			_getURLDlg.setVisible(false);
			_getURLDlg = null;	
			msgnoh("\n\nThis is the URL: " + _ontURL + "\n");
	
			 createOntologyCmap(_ontURL);
			
		} catch (Exception xcp) {
		    msg("\n\n\nXCP importing from URL: ");
		    xcp.printStackTrace();
		    JOptionPane.showMessageDialog(null,
		        "Exception generated while trying to import from URL:\n" + xcp.getMessage(),
		        "OWL Import Exception ",
		        JOptionPane.ERROR_MESSAGE);
		}
	} // end method
  	
  	/**
  	 * Shows the created window by default.
  	 */
  	public synchronized Vector createOntologyCmap(String url) throws Exception {
  		return createOntologyCmap(url, true);
  	}
  	
  	/**
  	 * After creating the OntologyCreator, the calling thread sleeps half a second, then joins the
  	 * creator's task thread and returns its result cast to a Vector.
  	 */
  	public synchronized Vector createOntologyCmap(String url, boolean showWindow) throws Exception {
		OntologyCreator oc = new OntologyCreator(url, _fbWnd, this, showWindow);
  		Thread.sleep(500L);
		oc.getTaskThread().join();
		return (Vector)oc.getResult();
  	}
  	
  	/**
  	 * File variant: there is no pause before the join and no showWindow flag.
  	 */
  	public synchronized Vector createOntologyCmap(File f) throws Exception {
		OntologyCreator oc = new OntologyCreator(f, _fbWnd, this);
		oc.getTaskThread().join();
		return (Vector)oc.getResult();
  	}	
  	  	  	
	/**
	 * Pairs the model read without imports with the one read with imports. readModel makes both
	 * the same object unless imports are excluded.
	 */
	static class Models {

		private Model _m;
		private Model _mi;

		public Models(Model m, Model mi) {
			_m = m;
			_mi = mi;
		}

		public Model getModel() {
			return _m;
		}

		public Model getModelWithImports() {
			return _mi;
		}

	}

	/**
	 * Guesses the serialization by streaming the document and matching short patterns against the
	 * last four characters read. Any error, including an unreachable URL, yields RDF/XML-ABBREV,
	 * and no exception leaves the method.
	 */
	public static String determineOntologyFormat(String url) {
		
		String foundOntologyFormat = null;
			
		boolean N3_or_TURTLE = false;
		
		try {
						
        URLConnection conn;
		conn = new URL(url).openConnection();
		String encoding = conn.getContentEncoding();
        InputStreamReader myURLInputStream = null;
        // The Content-Encoding header is used as the charset name only when the server sends one;
        // otherwise the platform default decodes the stream.
        if (encoding==null) {
			myURLInputStream = new InputStreamReader(conn.getInputStream());
		} else {
			myURLInputStream = new InputStreamReader(conn.getInputStream(), encoding);
		}
		
        // these are checked in successive order
        // therefore previousPreviousPreviousChar is one before previousPreviousChar, before previousChar
		char previousChar = (char)'0';
		// '0' fills the window slots before four characters have been read, and it matches none of
		// the patterns.
		char previousPreviousChar = (char)'0';
		char previousPreviousPreviousChar = (char)'0';
		    	
    	// The loop reads until a format is found or the end of the stream is reached, and falls
    	// back to the defaults below when no pattern matched.
    	while (true) {
   
        	int _currentChar = myURLInputStream.read();
			if (_currentChar == -1) {
				break;
			}
		
           	char currentChar = (char)_currentChar;

			// '@' followed by 'p', as in a @prefix directive, switches the search to the N3 and
			// Turtle patterns. The flag stays set for the rest of the stream.
			if ( (currentChar == 'p') && (previousChar == '@') ) {
				N3_or_TURTLE = true;
			}		
		
			if (N3_or_TURTLE) {	
				
				// A lone 'a' between spaces marks N3. For example, after a @prefix line, a
				// statement of the form ex:x a ex:C stops the scan here.
				if ( (currentChar == ' ') && (previousChar == 'a') && (previousPreviousChar == ' ') ) {
					foundOntologyFormat = "N3";
					break;
				}
					
				// The four characters 'df:t', as in rdf:type, mark Turtle.
				if ( (currentChar == 't') && (previousChar == ':') && (previousPreviousChar == 'f') && (previousPreviousPreviousChar == 'd')	) {
					foundOntologyFormat = "TURTLE";
					break;
				}
			} else { // (!N3_or_TURTLE)
				
				//  looking for <rdf...
				if ( (currentChar == 'f') && (previousChar == 'd') && (previousPreviousChar == 'r') && (previousPreviousPreviousChar == '<')	) {
					// Checked only while no '@p' has been seen, so an RDF/XML document is
					// recognised at its first '<rdf'.
					foundOntologyFormat = "RDF/XML-ABBREV";
					break;
				}

				//  looking for <htt...
				if ( (currentChar == 't') && (previousChar == 't') && (previousPreviousChar == 'h') && (previousPreviousPreviousChar == '<')	) {
					// '<htt' is taken to be a line that opens with an absolute URI in angle
					// brackets, and the document is labelled N-Triples.
					foundOntologyFormat = "N-TRIPLE";
					break;
				}
			}
		    
		    // Shifts the window by one character. For example, after '<', 'r' and 'd' the three
		    // slots hold 'd', 'r' and '<', so the next 'f' completes '<rdf'.
		    previousPreviousPreviousChar = previousPreviousChar;
			previousPreviousChar = previousChar;
			previousChar = currentChar;
    	} // end while
    
		myURLInputStream.close(); 

		} catch (FileNotFoundException e) {
            // Every failure, from a missing file to a bad URL, falls back to RDF/XML-ABBREV.
            return "RDF/XML-ABBREV";
        } catch (IOException e) {
            return "RDF/XML-ABBREV";
        } catch (Exception e) {
            return "RDF/XML-ABBREV";
        } 
        
        // "RDF/XML-ABBREV", "RDF/XML", "N-TRIPLE", "TURTLE" (or "TTL") and "N3"
        if (foundOntologyFormat == null) {
			// A document that contained '@p' but matched neither the N3 nor the Turtle pattern is
			// treated as N3; any other document with no match is treated as RDF/XML-ABBREV.
			if (N3_or_TURTLE) {
				return "N3";
			}  				
        	return "RDF/XML-ABBREV";
		}
		
		return foundOntologyFormat;
					
	}

	/**
	 * File variant: it turns the path into a file: URL string, so file and web sources share the
	 * same reader.
	 */
	static synchronized Models readModel(File f, OntologyCreator oc) throws Exception {
		String fileURL = "file:" + f.getAbsolutePath();
		msg("fileURL: " + fileURL);
		return readModel(fileURL, oc);
	}

	/**
	 * Reads the ontology at the given URL into a model without imports and a model with imports.
	 */
	static Models readModel(String url, OntologyCreator oc) throws Exception {
		// The with-imports model uses a document manager that follows owl:imports and keeps the
		// prefixes declared in the document.
		OntDocumentManager odmi = new OntDocumentManager();
		odmi.setProcessImports(true);
		odmi.setUseDeclaredPrefixes(true);
		OntModelSpec omsi = new OntModelSpec(OntModelSpec.OWL_MEM);
		omsi.setDocumentManager(odmi); 
		OntModel mimp = ModelFactory.createOntologyModel(omsi, (Model)null);
		OntModel mnoimp = null;

        // The format is sniffed over a separate connection before the model reads the URL again.
        String myOntologyFormat = determineOntologyFormat(url);  
        
		// With imports excluded, two models are read. The with-imports model is read only when
		// importing is enabled, using _defaultNamespaceURL as its base, and otherwise stays empty;
		// the second model is read with import processing turned off.
		if (RDFTransformedGraphWrapper.excludeImports == true) {
			if (RDFTransformedGraphWrapper.importingEnabled == true) {
				mimp.read(url, _defaultNamespaceURL, myOntologyFormat);
			}
						
			// A cancel seen between the two reads makes readModel return null, which callers must
			// handle.
			if (oc.isCancelled()) {
				return null;
			}

    		OntDocumentManager odm = new OntDocumentManager();
    		odm.setProcessImports(false);
		    odm.setUseDeclaredPrefixes(true);	
			OntModelSpec oms = new OntModelSpec(OntModelSpec.OWL_MEM);
			oms.setDocumentManager(odm); 
			mnoimp = ModelFactory.createOntologyModel(oms, (Model)null);
			mnoimp.read(url, myOntologyFormat);
			
		} else {
			// Without exclusion a single read fills one model, which serves as both entries of
			// Models.
			mimp.read(url, myOntologyFormat);
			mnoimp = mimp;
		}
		return new Models(mnoimp, mimp);
	}


	
	
	/**
	 * Copies every property statement of each individual into a new model with the same
	 * specification, writes that model to instances.owl in the working directory, and posts a
	 * SaveResourceEvt so the file is stored as an instances resource in the given folder.
	 */
	void saveInstances(OntModel model, ObjectId serverId, ObjectId folderId) {
		ResourceInfo riNew = new ResourceInfo("instances", "desc", "me", "me", new MIMEType("x-inst", "x-storable"));
		// Failures while caching the ids are ignored, so the resource info may lack its server or
		// folder.
		try {
			riNew.cacheServerId(serverId);
			riNew.cacheProjectId(folderId);
		} catch (Exception e) {
		}

		UserInfo _userInfo;
		CMapSettings cmapSettings;

		// Owner, creator and author all come from the user info when both the settings and the
		// user info exist; otherwise the values given to the constructor remain.
		cmapSettings = (CMapSettings)this._core.getAppSettings();
		if (cmapSettings != null) {
			//get user info and set resource data
			_userInfo = UserInfo.getUserInfo(cmapSettings);
			if (_userInfo != null) {
				riNew.setResourceOwnerInfo(_userInfo.getName(), _userInfo.getEmail(), _userInfo.getOrganization());
				riNew.setResourceCreatorInfo(_userInfo.getName(), _userInfo.getEmail(), _userInfo.getOrganization());
				riNew.setResourceAuthorInfo(_userInfo.getName(), _userInfo.getEmail(), _userInfo.getOrganization());
			}
		}
		try {
			OntModel indOM = (OntModel)ModelFactory.createOntologyModel(model.getSpecification());
			msgnoh("\n\nIndividuals:");
			ExtendedIterator eit = null;
			Enumeration e = null;
			eit = model.listIndividuals();
			// Individuals are visited in the order sortIterator gives. The Jena iterator is closed
			// once the sorted collection has been built.
			e = RDFTransformedGraphWrapper.sortIterator(eit).elements();
			eit.close();
			while (e.hasMoreElements()) {
				// A failing individual is logged and skipped, and the remaining individuals are
				// still copied.
				try {
					Individual obj = (Individual) e.nextElement();
					StmtIterator si = obj.listProperties();
					while (si.hasNext()) {
						Statement st = si.nextStatement();
						indOM.add(st);
					}
				} catch (Exception xcp) {
					msg(xcp .getMessage());
				}
			}

			String tempFileName = CMapSettings.getCMapSettings().getWorkingDirectory() + File.separator + "instances.owl";
			File f = new File(tempFileName);
			// The file is only marked for deletion when the JVM exits; it is not removed after the
			// save.
			f.deleteOnExit();
			URL fileURL = f.toURL();
			FileWriter fw = new FileWriter(f);
			// The model is written before the writer is closed, and closing the writer flushes the
			// file that the save event points to.
			indOM.write(fw);
			indOM.close();
			fw.close();				
			
			// The event is built with RefactorMod as its source and is posted through
			// RefactorMod's core.
			SaveResourceEvt sre = new SaveResourceEvt(RefactorMod.getRefactorMod(), serverId, folderId, riNew, "guest", "guest", fileURL, null);
			
			// Posting failures are only printed, and the import continues.
			try {
				RefactorMod.getRefactorMod()._core.postModuleEvt(sre);	
			} catch (EvtHandlersFailedXcp evtHandlersFailedXcp) {
				evtHandlersFailedXcp.printStackTrace();
			} catch (InvalidParameterXcp invalidParameterXcp) {
				invalidParameterXcp.printStackTrace();
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}


	/**
	 * Turns the read models into concept maps. It first aligns the default namespace with the URL
	 * and builds the transformed graph. It then either creates one map and reverses the marked
	 * edges, or creates a project folder with one saved map per category subgraph. Returns the
	 * created CMapComponents, or null as soon as a cancel is seen; t is the start time used in the
	 * timing message.
	 */
	Vector createOntologyCmap2(long t, Models models, OntologyCreator oc, boolean showWindow, String myURL, File myFile) throws Exception{

		Vector createdCmaps = new Vector();
 		ObjectId projectId = null;

		String currentDefaulPrefix;
		String myURLBasedPrefix;

		// The namespace adjustment applies only to URL imports. The URL gains a '#' when it has
		// none; for example, a URL ending in beer.owl gives a prefix ending in beer.owl#.
		if (myURL != null) {
			currentDefaulPrefix = models.getModel().getNsPrefixURI("");
			myURLBasedPrefix = myURL; 
			if  (myURL.lastIndexOf('#') < 0) {
				myURLBasedPrefix = myURLBasedPrefix+ "#";
			}
			// When the model has no default prefix, both models get the URL-based one.
			if (currentDefaulPrefix == null) {
                models.getModel().setNsPrefix("", myURLBasedPrefix);
                models.getModelWithImports().setNsPrefix("", myURLBasedPrefix);		
        	} else {
        		// A different default prefix (compared ignoring case) is replaced in the
        		// no-imports model and kept under INCORRECT_DEFAULT_NAMESPACE_PREFIX, with '#'
        		// added when missing. The with-imports model just receives the URL-based default.
        		// When the prefixes are equal, both models are left as they are.
        		if (myURLBasedPrefix.equalsIgnoreCase(currentDefaulPrefix) == false) {
        			models.getModel().setNsPrefix("", myURLBasedPrefix);
        			if  (currentDefaulPrefix.lastIndexOf('#') < 0) {
        				currentDefaulPrefix = currentDefaulPrefix+ "#";
        			}
                	models.getModel().setNsPrefix(INCORRECT_DEFAULT_NAMESPACE_PREFIX, currentDefaulPrefix);		
                	models.getModelWithImports().setNsPrefix("", myURLBasedPrefix);		
        		}
        	}
		}

        // The casts require readModel to have built OntModels.
        RDFTransformedGraphWrapper tgWrap = new RDFTransformedGraphWrapper((OntModel)models.getModel(), (OntModel)models.getModelWithImports());

		if (oc.isCancelled()) {
			return null;
		}

		Graph gMainGraph = tgWrap.getTransformedGraph();
		
		if (splitMap == false) {
		
			// folderId is null here, so createCodeCMapWindowFromGraph asks the folder browser for
			// the selected folder.
			Vector vout = createCodeCMapWindowFromGraph(gMainGraph, tgWrap.getNameSpaceTable(), oc, showWindow, myURL, myFile, null);
			if (vout == null) {
				return null;
			}
			
			// createCodeCMapWindowFromGraph returns the component at index 0 and the wrapper at
			// index 1.
			CMapComponent cmapComp = (CMapComponent)vout.elementAt(0);
			CmapWrapper cmapWrap = (CmapWrapper)vout.elementAt(1);
			
			// One event is posted per edge, and all of them share one action id. Each edge is
			// looked up in the wrapper to get its drawn connection.
			ObjectId aid = new ObjectId();
			Enumeration enumEdgesToReverse = tgWrap.getEdgesToReverse();
			while (enumEdgesToReverse.hasMoreElements()) {
				if (oc.isCancelled()) {
					return null;
				}
				Edge e = (Edge)enumEdgesToReverse.nextElement();
				GraphicalConnection gc = cmapWrap.getGConnectionForEdge(e);
				CMapReverseConnectionDirectionEvt crcdev = new CMapReverseConnectionDirectionEvt(_this);
				crcdev._cmapComp = cmapComp;
				crcdev._ge = gc;
				crcdev._bRepaintRequested = true;
				crcdev._actionId = aid;
				_core.postModuleEvt(crcdev);
			}		
		
			// Only file imports look for stored appearance data in the source file.
			if (myFile != null) {
				restoreOntologyMapAppearance(myFile, cmapWrap.getCmap(), cmapComp);
			}
			
			createdCmaps.add(cmapComp);

		} else {	
			// The project name is the last path segment of the URL, or the file name, without its
			// extension. For example, .../wine.rdf and wine.rdf both give wine. A URL with no '/'
			// leaves the name empty.
			String projectName = "";
			if (myURL != null) {
		 		int lastSlash = myURL.lastIndexOf('/');
				if (lastSlash > -1) {
					projectName = myURL.substring(lastSlash + 1);
				}	
			} else if (myFile != null) {
				projectName = myFile.getName();
			} 
				
			int dotIndex = projectName.lastIndexOf('.');
			if (dotIndex > -1) {
				projectName = projectName.substring(0, dotIndex);
			}				

            ObjectId serverId = PrivServer.getPrivServer().getServerId();
			ObjectId rootFolderId = PrivServer.getPrivServer().getRootFolderId();
			String owner = PrivServer.getPrivServer().getResourceInfo(rootFolderId).getResourceOwner();
			// if projectName exists, append or increment a trailing -n until it is free
			MIMEType projectMimeType = new MIMEType("x-nlk-project", "x-binary");			
			// While a project with this name already exists in the root folder, incrementName adds
			// or bumps a -n suffix; for example, wine becomes wine-1 and then wine-2.
			projectId = PrivServer.getPrivServer().findResourceIdByNameAndMIMEType(rootFolderId, projectName, projectMimeType);
			
			while(projectId != null) {
				projectName = incrementName(projectName);
				projectId = PrivServer.getPrivServer().findResourceIdByNameAndMIMEType(rootFolderId, projectName, projectMimeType);
			}
	    	
		    if (projectId == null) {
			    new ResourceInfo(projectName, "Ontology folder for " + projectName, owner, owner, projectMimeType);
				CreateFolderEvt cfe = new CreateFolderEvt(this, serverId, rootFolderId, projectName, "Ontology folder for " + projectName, new Vector(), owner, owner, ProjectAclInfo.createDefaultProjectAclInfo(), "", "", null, false);
				// The folder is created synchronously: the synchronizer posts the event and waits
				// for one CreateFolderRepEvt, whose resource info gives the new project id.
				EventSynchronizer eventSync = new EventSynchronizer(_core,  _this);
				eventSync.addEventToPost(cfe);
				eventSync.addExpectedReplyEvent(new CreateFolderRepEvt());
				eventSync.setNrExpectedReplies(1);
				eventSync.setTimeout(-1);
				eventSync.go(0, 17);

				CreateFolderRepEvt repEvt = (CreateFolderRepEvt)eventSync.getReplyEvent();
				ResourceInfo newPRI = repEvt._resourceInfo;
				projectId = newPRI.getResourceId();
			}
			System.out.println("++>   Project ID is " + projectId);

			ResourceInfo projectResInfo = PrivServer.getPrivServer().getResourceInfo(projectId);

			// Each namespace mapping is stored on the project as a keyword of the form
			// <namespace>key:value.
			Enumeration e = tgWrap.getNameSpaceTable().getKeys();
			while (e.hasMoreElements()) {
				String key = (String)e.nextElement();
				String val = tgWrap.getNameSpaceTable().getMapping(key);

				projectResInfo.addKeyword("<namespace>" + key + ":" + val);
			}
			PrivServer.getPrivServer().setResourceInfo(projectId, projectResInfo);

			// The instances are saved into the new project before any map is created.
			saveInstances((OntModel)models.getModel(), serverId, projectId);

			// splitGraph groups the connected components into category graphs, and each non-empty
			// category becomes one map.
			Vector foundSubgraphs = splitGraph(gMainGraph);

			// A fresh name table for this split import; createCodeCMapWindowFromGraph reads and
			// fills it.
			_usedNames = new Hashtable();
			int totalNum = foundSubgraphs.size();
			int numCompleted = 0;
			// The progress range runs from 0 to the number of category graphs.
			CoreProgressDialog cpd = new CoreProgressDialog("Importing Ontology", "Creating " + totalNum + " ontology maps", "", 2, (CoreWnd)null, false, 0, 0, false);
			cpd.setRange(0,totalNum);
			cpd.setVisible(true);
			Iterator foundSubgraphsIt = foundSubgraphs.iterator();
			while (foundSubgraphsIt.hasNext()) {
				Graph currentGraph = (Graph)foundSubgraphsIt.next();
	 			// !splitMap is false on this path, so these maps are not shown. Passing projectId
	 			// makes createCodeCMapWindowFromGraph file each map in the project and name it
	 			// after its graph.
	 			Vector vout = createCodeCMapWindowFromGraph(currentGraph, tgWrap.getNameSpaceTable(), oc, !splitMap && showWindow, myURL, myFile, projectId);
				if (vout == null) {
					cpd.setVisible(false);
					return null;
				}
	 			CMapComponent cmapComp = (CMapComponent)vout.elementAt(0);
				CmapWrapper cmapWrap = (CmapWrapper)vout.elementAt(1);
				ConceptMap cmap = cmapComp.getGraphicalConceptMapRef().getConceptMapRef();
				// Marks each split map on its concept map.
				cmap.put("Ontology is split on import or one file", "true");  
				// collect the edges of the current subgraph
 				Set currentGraphEdges = new HashSet();
				// This is the edge set of the category graph, used below to find the edges to
				// reverse.
				Enumeration currentGraphEdgesEn = currentGraph.getEnumerationEdges();
				while (currentGraphEdgesEn.hasMoreElements()) {
					currentGraphEdges.add(currentGraphEdgesEn.nextElement());
				}
			// Only the class-hierarchy map gets reversals. An edge to reverse from the full graph
			// matches an edge here when both the source labels and the target labels are equal, so
			// one edge can match several. The matched connections are keys of a Hashtable, so each
			// is reversed once, and all of them go in a single event.
			if (cmap.getResourceInfoRef().getResourceName().equals("Class Hierarchies")) {

				ObjectId aid = new ObjectId();
					Hashtable newEdgesToReverse = new Hashtable();
					int numEdgesToReverse = 0;
					int numEdgesFound = 0;
					int numEdgesNotFound = 0;
					boolean foundEdge = false;
 					Enumeration enumEdgesToReverse = tgWrap.getEdgesToReverse();
					while (enumEdgesToReverse.hasMoreElements()) {
						numEdgesToReverse++;
						if (oc.isCancelled()) {
							cpd.setVisible(false);
							return null;
						}
 						Edge e1 = (Edge)enumEdgesToReverse.nextElement();
						foundEdge = false;
						Iterator currentEdges = currentGraphEdges.iterator();
						while (currentEdges.hasNext()) {
							Edge ce = (Edge)currentEdges.next();
							Vertex ceSource = ce.getSource();
							Vertex eSource = e1.getSource();
							Vertex ceTarget = ce.getTarget();
							Vertex eTarget = e1.getTarget();
							CmapNodeInfo ceSCNI = (CmapNodeInfo)ceSource.getObject();
							CmapNodeInfo ceTCNI = (CmapNodeInfo)ceTarget.getObject();
							CmapNodeInfo eSCNI = (CmapNodeInfo)eSource.getObject();
							CmapNodeInfo eTCNI = (CmapNodeInfo)eTarget.getObject();

							if ((ceSCNI.getLabel().equals(eSCNI.getLabel())) && (ceTCNI.getLabel().equals(eTCNI.getLabel()))) {
								System.out.println("They are equal");
								newEdgesToReverse.put(cmapWrap.getGConnectionForEdge(ce), "add");
								foundEdge = true;
							}
						}
						if (foundEdge) {
							numEdgesFound++;
						} else {
							numEdgesNotFound++;
						}
					}

					// An edge counts as found when it has at least one match.
					System.out.println("Found "+numEdgesFound+" of "+numEdgesToReverse+" leaving "+numEdgesNotFound);
					Vector edges = new Vector(newEdgesToReverse.keySet());

					CMapReverseVectorOfConnectionsEvt cmr = new CMapReverseVectorOfConnectionsEvt();
					cmr._cmapComp = cmapComp;
					cmr._vEntities = edges;
					cmr._bRepaintRequested = true;
					cmr._actionId = aid;
					_core.postModuleEvt(cmr);

			}

			createdCmaps.add(cmapComp);
			// Each map is saved through RefactorMod as soon as it is built.
			RefactorMod.getRefactorMod().save(cmapComp);
			numCompleted++;
			// Percentage of maps done; for example, 3 of 5 gives 60.
			cpd.updatePercentageCompleted((int)(1.0f*numCompleted/(1.0f*totalNum)*100.0f));
			cpd.invalidate();
			cpd.repaint();
			}
			System.out.println("Created "+ createdCmaps.size() + " maps.");

			System.out.println("saved "+ _usedNames.size() + " maps.");
			
			cpd.setVisible(false);
		}
		// end creating project
		
		if (projectId != null) {
			// Only the split path sets projectId, so only split imports reach createMom, which is
			// given a new CMapWnd.
			MomMod.getMomMod().createMom(projectId, new CMapWnd(_core));
		}

		msg("Done importing, time it took == "+ (System.currentTimeMillis() - t) + " msecs");
		return createdCmaps;
	} 
	
	/**
	 * Appends or bumps a trailing -number. For example, wine gives wine-1 and wine-9 gives
	 * wine-10. my-map gives my-map-1, because the text after its last hyphen is not a number.
	 */
	public static String incrementName(String projectName) {
		// Look for a trailing -n, if found, parse and increment
		// all we want is a nice increasing number.
		int hyPos = projectName.lastIndexOf("-");
		if (hyPos < 0) {
			return projectName + "-1";
		} else {
			String lastNumber = projectName.substring(hyPos+1);
			int num = 0;
			try {
				num = Integer.parseInt(lastNumber);
				return projectName.substring(0, hyPos+1) +(num+1);
			} catch (Exception e) {
				return projectName + "-1";
			}
		}
	}

	/**
	 * Reads the source file line by line and collects every line after the first line that
	 * contains '<!-- Cmap Appearance Data', except lines containing '-->'. OWLAppearanceImporter
	 * parses the collected text as CXL. Each node's 'x,y' entry is then applied with a
	 * CMapModifyEntityLocationEvt; for example, '120,45' sets x to 120 and y to 45.
	 */
	private void restoreOntologyMapAppearance(File f, ConceptMap cmap, CMapComponent cmapComp) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
		StringBuffer buffer = new StringBuffer(1024);
		boolean found = false;
		String s;
		while ((s=reader.readLine()) != null) {
			if (!found) {
				found = s.contains("<!-- Cmap Appearance Data");
			} else {
				if (!s.contains("-->")) {
					buffer.append(s);
					buffer.append('\n');
				}
			}
		}
		reader.close();
		// Files without the marker keep the autolayout positions.
		if (!found) return; // appearance data not found (no <!-- Cmap Appearance Data -->)
		// getBytes here uses the platform charset.
		OWLAppearanceImporter appearanceImporter = new OWLAppearanceImporter(new ByteArrayInputStream(buffer.toString().getBytes()));
		appearanceImporter.readCXL();
		Hashtable appearanceMap = appearanceImporter.getNodeAppearanceTable(cmap);
		Iterator it = appearanceMap.keySet().iterator();
		while (it.hasNext()) {
			ObjectId id = (ObjectId)it.next();
			String x_y = (String)appearanceMap.get(id);
			// Tokens after the second are ignored; a missing token or a non-number throws out of
			// the method.
			StringTokenizer tokenizer = new StringTokenizer(x_y, ",");
			int x = Integer.valueOf(tokenizer.nextToken());
			int y = Integer.valueOf(tokenizer.nextToken());
			CMapModifyEntityLocationEvt evt = new CMapModifyEntityLocationEvt(_this);
			Entity entity = (Entity)cmap.getEntityRef(id);
			evt._ge = entity.getSelectedGraphicalRepRef();
			evt._cmapComp = cmapComp;
			evt._x = x;
			evt._y = y;
			_core.postModuleEvt(evt);
		}
	}
 	
	
	/**
	 * Shows the window and files the map in the folder selected in the folder browser.
	 */
	public static synchronized Vector createCodeCMapWindowFromGraph(Graph gMainGraph, NameSpaceTable nst, MonitoredTask mtask, String myURL, File myFile) throws Exception {
		return createCodeCMapWindowFromGraph(gMainGraph, nst, mtask, true, myURL, myFile, null);
	}
		
	/**
	 * Builds a ConceptMap from the graph through CmapWrapper and tags it as an ontology map with
	 * its origin and namespaces. It then sets the map's resource info and folder, computes its
	 * drawing data, requests autolayout, and optionally opens it in a window. Returns the
	 * CMapComponent and the CmapWrapper, or null when the task is found cancelled at one of its
	 * checks.
	 */
	public static synchronized Vector createCodeCMapWindowFromGraph(Graph gMainGraph, NameSpaceTable nst, MonitoredTask mtask, boolean showWindow, String myURL, File myFile, ObjectId folderId) throws Exception {

		CmapWrapper cmapWrap = new CmapWrapper(gMainGraph, _core, _this);
		if (mtask.isCancelled()) {
			return null;
		}

		ConceptMap cmap = cmapWrap.getCmap();
		
		// The title defaults to Untitled. For a URL it is the last path segment without its
		// extension; for example, .../Science.owl gives Science.
		String cmapTitle = "Untitled";
		MIMEType cmapType = new MIMEType("x-cmap","x-storable");
		if (myURL != null) {
			cmap.put(OWLImportMod.ORIGIN_OF_ONTOLOGY_CMAP_TAG, OWLImportMod.WEB_ORIGIN_OF_ONTOLOGY_CMAP);
			cmap.put(OWLImportMod.URL_TAG, myURL);
			int lastSlash = myURL.lastIndexOf('/');
			if (lastSlash > -1) {
				cmapTitle = myURL.substring(lastSlash + 1);
				int dotIndex = cmapTitle.lastIndexOf('.');
				if (dotIndex > -1) {
					cmapTitle = cmapTitle.substring(0, dotIndex);
				}
			}
		} else if (myFile != null) {
			cmap.put(OWLImportMod.ORIGIN_OF_ONTOLOGY_CMAP_TAG, OWLImportMod.FILE_ORIGIN_OF_ONTOLOGY_CMAP);					
			cmap.put(OWLImportMod.URL_TAG, myFile.getName());
			cmapTitle = myFile.getName();	
			int dotIndex = cmapTitle.lastIndexOf('.');
			if (dotIndex > -1) {
				cmapTitle = cmapTitle.substring(0, dotIndex);
			}			
		}
		
		// Set on every map this method builds, whatever its origin.
		cmap.put("IS_ONTOLOGY_CMAP", "TRUE");
		
		if (nst != null) {
			NameSpaceTable.addMappingsToCmap(nst, cmap);
		}

		ResourceInfo ri = new ResourceInfo(cmap, cmapTitle, "Ontology CMap", " ", " ", new MIMEType("x-cmap","x-storable"));

		// A folder passed in, as on the split path, is used together with the private server's id.
		if (folderId != null) {
			String projectFolderName = cmapTitle;
			ri.cacheProjectId(folderId);
			ri.cacheServerId(PrivServer.getPrivServer().getServerId());
		} else {
			// get selected project
			EventSynchronizer eventSync = new EventSynchronizer(_core,  _this);
			// Otherwise the folder browser is asked for its selected node and the reply is
			// awaited. A missing folder or server falls back to the private server's root folder
			// or server id.
			GetSelectedViewNodeEvt gsvne= new GetSelectedViewNodeEvt(_this);
			eventSync.addEventToPost(gsvne);
			eventSync.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());
			eventSync.setNrExpectedReplies(1);
			eventSync.setTimeout(-1);
			eventSync.go(0, 17);

			GetSelectedViewNodeRepEvt repEvt = (GetSelectedViewNodeRepEvt)eventSync.getReplyEvent();

			if (mtask.isCancelled()) {
				return null;
			}
			if (repEvt._folderId != null) {
				ri.cacheProjectId(repEvt._folderId);
			} else {
				ri.cacheProjectId(PrivServer.getPrivServer().getRootFolderId());
			}
			if (repEvt._serverId != null) {
				ri.cacheServerId(repEvt._serverId);
			} else {
				ri.cacheServerId(PrivServer.getPrivServer().getServerId());
			}
		}
		ri.putTrans("SAVED_ONCE",0);
		ri.putTrans("NODIALOG", 1);
		
		cmap.setResourceInfoRef(ri);

		CMapComponent cmapComp = new CMapComponent( (GraphicalConceptMap) cmap.getSelectedGraphicalRepRef() );
		DrawingContext dc = cmapComp.getDrawingContext();
		GraphicalConceptMap gcm = cmapComp.getGraphicalConceptMapRef();
		// Graphical data is cached per drawing context in the map's transient table, and it is
		// computed only when absent, before the layout request.
		Hashtable ht = (Hashtable)gcm.getTrans(dc);
		if (ht == null) {
			ht = gcm.computeGraphicalData(dc);
			gcm.putTrans(dc, ht);
		}
		if (mtask.isCancelled()) {
			return null;
		}

		msg("Posting AutolayoutReqEvt");

		// Vertical hierarchical layering, with a minimum spacing of 32 horizontally and 48
		// vertically.
		AutolayoutParameters alp = new AutolayoutParameters();
		alp._lpLayering = true;
		alp._horizHierarchy = false;
		alp._levelExpansionEnabled = false;
		alp._hierarchicalMethod = true; 
		alp._verbose = false;
		alp._lineShape = 1;
		alp._minSpacingX = 32; 
		alp._minSpacingY = 48; 
		AutolayoutReqEvt alre = new  AutolayoutReqEvt(_this, cmapComp, alp);
		_core.postModuleEvt(alre);
		

		//test if a map already exists in the folderId with cmapTitle
		if (folderId != null) {
			 // In a project the title comes from the category graph's name, such as Class
			 // Hierarchies. '?' becomes 'x', ':' becomes '-', and tabs and line breaks become
			 // spaces, so a:b? gives a-bx.
			 cmapTitle = gMainGraph.getName();
			cmapTitle = cmapTitle.replace("?", "x");  
			cmapTitle = cmapTitle.replace(":", "-"); 
			cmapTitle = cmapTitle.replace("\n", " ");
			cmapTitle = cmapTitle.replace("\t", " ");
			cmapTitle = cmapTitle.replace("\r", " ");

			// The title is incremented only while it is both recorded in _usedNames and found in
			// the folder as a concept map; the final title is then recorded in _usedNames.
			while ((_usedNames.get(cmapTitle) != null) && (PrivServer.getPrivServer().findResourceIdByNameAndMIMEType(folderId, cmapTitle, cmapType) != null)) {
				cmapTitle = incrementName(cmapTitle);
			}

			_usedNames.put(cmapTitle, "used");
			System.out.println("Import Title is " + cmapTitle);
			// The renamed resource info is set on the map again.
			ri.setResourceName(cmapTitle);
			cmap.setResourceInfoRef(ri);
		}

		Vector vout = new Vector(2);
		vout.addElement(cmapComp);
		vout.addElement(cmapWrap);
		// When shown, the window opened by the reply replaces cmapComp, in the returned Vector too.
		if (showWindow == true) {
			// The window is opened through an event, and the reply carries that window; it is also
			// stored in _cmapWnd for getCMapWnd.
			ShowResourceInWnd_Res_ResInfoEvt shre = new ShowResourceInWnd_Res_ResInfoEvt(_this);
			shre.resource = cmap;
			shre.resInfo = cmap.getResourceInfoRef();
			shre._bSetVisible = showWindow;

			EventSynchronizer eventSync = new EventSynchronizer(_core,  _this);
			eventSync.addEventToPost(shre);
			eventSync.addExpectedReplyEvent(new ResourceWndShownEvt());
			eventSync.setNrExpectedReplies(1);
			eventSync.setTimeout(-1);
			eventSync.go(0, 17);

			ResourceWndShownEvt rwse = (ResourceWndShownEvt)eventSync.getReplyEvent();
			_cmapWnd = ((CMapWnd)(rwse.resWnd));
			cmapComp = ((CMapWnd)(rwse.resWnd)).getCMapComponentInFocus();
			vout.setElementAt(cmapComp, 0);

			if (mtask.isCancelled()) {
				return null;
			}
		}

	return vout;

	} // end createCodeCMapWindowFromGraph()


	public CMapWnd getCMapWnd() {
		return _cmapWnd;
	}


	/**
	 * Puts each connected component into one category graph, judged by the labels of its linking
	 * vertices. Returns the non-empty categories in this order: class hierarchies, individuals,
	 * properties, same-as, different-from.
	 */
	private Vector splitGraph(Graph originalGraph) {
		Vector mySubgraphs = findsSperateSubraphs(originalGraph);
		Vector myResult = new Vector();

		Graph collectedClassHierarchies = new Graph("Class Hierarchies", 0);
		Graph collectedIndividualsDefinitions = new Graph("Individuals Definitions", 0);
		Graph collectedPropertiesDefinitions = new Graph("Properties Definitions", 0);
		Graph collectedSameAsDefinitions = new Graph("Same-As Definitions", 0);
		Graph collectedDifferentFromDefinitions = new Graph("Different-from Definitions", 0);
		
		Iterator mySubgraphsIt = mySubgraphs.iterator();

		while (mySubgraphsIt.hasNext()) {
			Graph currentSubgraph = (Graph)mySubgraphsIt.next();
			boolean foundTyp = false;
			boolean foundOtherProperty = false;
			//find the typ nodes of the vertex list, then we stick them in its collection we are done
			
			Vertex currentVertex = currentSubgraph.getFirstVertex();
			// The first 'same as', 'different from' or 'is a' linking vertex found ends the scan
			// with foundTyp set; 'same as' and 'different from' also merge the component into
			// their own collection. Otherwise, any linking label other than 'are' marks the
			// component as property definitions. A component with only 'are' links, or no linking
			// vertex at all, goes to class hierarchies.
			while (currentVertex != null) {
				if (currentVertex.isLinking()) {
					if (currentVertex.getObject() instanceof CmapNodeInfo) {
						CmapNodeInfo currentVertexInfo = (CmapNodeInfo)currentVertex.getObject();
						String currentVertexName = currentVertexInfo.getLabel();
						if (currentVertexName.equals("same as")) {
							combineGraphInFirstGraph(collectedSameAsDefinitions, currentSubgraph);
							foundTyp = true;
							break;
						}
						if (currentVertexName.equals("different from")) {
							combineGraphInFirstGraph(collectedDifferentFromDefinitions, currentSubgraph);
							foundTyp = true;
							break;
						}

						if (currentVertexName.equals("is a")) {
							foundTyp = true;
							break;
						}
						// if break is not called at all
						// cycle through all linking nodes
						// if we don't find "is a" anywhere
						// then it goes to some form of property
						if (!( ( (currentVertexName.equals("are")) || (currentVertexName.equals("same as")) || (currentVertexName.equals("different from")) ) )) {
							foundOtherProperty = true;						
						}
						
						
					}
				}
				currentVertex = currentVertex.getNextVertex();
			} // end while next vertex

			if (foundTyp == false) {
				if (foundOtherProperty == true) {
					combineGraphInFirstGraph(collectedPropertiesDefinitions, currentSubgraph);
				} else {
					combineGraphInFirstGraph(collectedClassHierarchies, currentSubgraph);
				}
			}
			
		}
		// Empty categories are dropped, so the result can hold fewer than five graphs, or none.
		if (collectedClassHierarchies.getNumVertices()>0) {
			myResult.add(collectedClassHierarchies);
		}
		if (collectedIndividualsDefinitions.getNumVertices()>0) {
			myResult.add(collectedIndividualsDefinitions);
		}
		if (collectedPropertiesDefinitions.getNumVertices()>0) {
			myResult.add(collectedPropertiesDefinitions);
		}
		
		if (collectedSameAsDefinitions.getNumVertices()>0) {
			myResult.add(collectedSameAsDefinitions);
		}
		if (collectedDifferentFromDefinitions.getNumVertices()>0) {
			myResult.add(collectedDifferentFromDefinitions);
		}

		return myResult;
	}
			
		

	/** 
	 * Splits the graph into its connected subgraphs.
	 */
	private Vector findsSperateSubraphs(Graph originalGraph) { 
		
		// Walks the vertices in list order, and each unvisited vertex starts a depth-first search;
		// the vertices it reaches form one subgraph. Edges are followed in both directions, so a
		// graph with an edge A-B and a lone vertex C gives two subgraphs.
		Vector subgraphs = new Vector();
		Set visitedNodes = new HashSet();
			
		Vertex currentNode = originalGraph.getFirstVertex();
		while (currentNode != null) {
			if (!visitedNodes.contains(currentNode)) {
				Vector foundSubgraphNodes = new Vector();		
				visitSubgraphNode (currentNode, foundSubgraphNodes);	
				// Each subgraph is created with an empty name; splitGraph names the merged
				// category graphs.
				subgraphs.add(originalGraph.getSubgraph("", foundSubgraphNodes));
				visitedNodes.addAll(foundSubgraphNodes);
			}
			currentNode = currentNode.getNextVertex();
		}

		return subgraphs;	
	}


	
	/**
	 * Copies the vertices with their ids, objects and flags first, so every edge's endpoints
	 * exist. It then copies each edge once by walking only the in-edge lists, since each edge is
	 * an in-edge of its target alone. Null graphs are ignored.
	 */
	private void combineGraphInFirstGraph(Graph masterGraph, Graph addedGraph) {
		if (masterGraph == null) {
			return;
		}
		if (addedGraph == null) {
			return;
		}

		Vertex currentVertex = addedGraph.getFirstVertex();
			while (currentVertex != null) {
			masterGraph.addVertex(currentVertex.getId(), currentVertex.getObject(), currentVertex.getFlags());
			currentVertex = currentVertex.getNextVertex();
		}

		currentVertex = addedGraph.getFirstVertex();
			while (currentVertex != null) {
				Edge currentEdge = currentVertex.getFirstEdgeIn();
				while (currentEdge != null) {
					masterGraph.addEdge(currentEdge.getSource().getId(), currentEdge.getTarget().getId(), currentEdge.getEdgeObject());
					currentEdge = currentEdge.getNextInEdge();
				}
				currentVertex = currentVertex.getNextVertex();
			}
	}
	
	
	
	/**
	 * Recursive depth-first walk that adds each reached vertex to the vector. The vector also
	 * serves as the visited set, so cycles end the recursion.
	 */
	private void visitSubgraphNode(Vertex currentNode, Vector _foundSubgraphNodes) {
    Vertex nextNode;
    Edge currentEdge;
 
    _foundSubgraphNodes.add(currentNode);
    Enumeration currentNodeEdgesIt = nodeEdges(currentNode);
 
	    while (currentNodeEdgesIt.hasMoreElements()) {
			currentEdge = (Edge) currentNodeEdgesIt.nextElement();
			// take the node at the other end of the edge
			nextNode = currentEdge.getTarget();
			// For an in-edge the target is the current vertex, so its source is taken instead. A
			// self-loop leads back to the same vertex, which is already listed.
			if (nextNode == currentNode) {
				nextNode = currentEdge.getSource();
			    }
				
				if (!_foundSubgraphNodes.contains(nextNode)) {
			   	 visitSubgraphNode( nextNode, _foundSubgraphNodes );
					}
		    }
	}

	/**
	 * Collects the in-edges and then the out-edges of the vertex into one enumeration.
	 */
	private Enumeration nodeEdges( Vertex _node ) {
	    Vector ve = new Vector();
	    Edge currentEdge;

	        currentEdge = _node.getFirstEdgeIn();
	        while (currentEdge != null) {
	            ve.addElement(currentEdge);
	            currentEdge = currentEdge.getNextInEdge();
	        }
        
	    	currentEdge = _node.getFirstEdgeOut();
	        while (currentEdge != null) {
	            ve.addElement(currentEdge);
	            currentEdge = currentEdge.getNextOutEdge();
	        }   
	        
	        return ve.elements();
	}
	
	
	

  	/**
  	 * Looks up a localized string by its key.
  	 */
  	static String intl(String key) {
  		return _i18n.getstr(key);
  	}

  	static void msg(String m) {
  		System.out.println("OWLImportMod: " + m);
  	}
  	
  	
	/**
	 * Prints the message without the module-name prefix.
	 */
	static void msgnoh(String m) {
  		System.out.println(m);
  	}
}
