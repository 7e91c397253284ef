package nlk.code.oc;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.util.iterator.Filter;

import java.awt.FlowLayout;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import nlk.code.Constants;
import nlk.code.lint.LintPellet;
import nlk.code.owlimport.OWLImportMod;

/**
 * A class to manage the contents of the semantic space.
 */
public class OntologyContentsManager {
	
	public static String INSTANCE_CONTEXT = "InstanceContext";
	public static String CLASS_CONTEXT = "ClassContext";
	private Set myNamespaces;
	OntModel _mySemanticSpace;
	
	OntDocumentManager odm;
	OntModelSpec oms;
	
	Map myMessagesPerNamespace;
	LintPellet _lintPellet;
	private boolean _needsUpdate;
	public Set _currentlySelectedOntURLs;
		
	String _curentMessage;
	
	/**
	 * Constructor
	 * @param untrimmedNamespaceURLs Set of namespaces to load
	 */
	public OntologyContentsManager(Set untrimmedNamespaceURLs){
		super();
		
		_needsUpdate = true;
		
		myNamespaces = untrimmedNamespaceURLs;
		myMessagesPerNamespace = new Hashtable();

		odm = new OntDocumentManager();
		odm.setProcessImports(true);
		oms = new OntModelSpec(OntModelSpec.OWL_MEM);
		oms.setDocumentManager(odm);
		_mySemanticSpace = ModelFactory.createOntologyModel(oms, null);
		
		Iterator myNamespacesIt = untrimmedNamespaceURLs.iterator();
		while (myNamespacesIt.hasNext()){
			String currentNamespace = (String)myNamespacesIt.next();
			// drop everything up to the first colon
			if (currentNamespace.indexOf(':')>=0){
				currentNamespace = currentNamespace.substring(currentNamespace.indexOf(':') + 1, currentNamespace.length());
			}
			String myMessage = addOntology(currentNamespace);
			if (myMessage != null){
				myMessagesPerNamespace.put(currentNamespace, myMessage);
			}
			
		}		
		// The caller's set object itself becomes the selection used by the namespace filter, so it
		// is shared with myNamespaces. Adding or removing a namespace changes the selection too,
		// until initOntologyContentComponent replaces it. The entries keep any prefix and trailing
		// '#', which is the form the filter compares against.
		_currentlySelectedOntURLs = untrimmedNamespaceURLs;
	}
			
	/**
	 * @param newNamespace
	 * @return true if namespace exists
	 */
	public boolean namespaceExistsInSemanticSpace(String newNamespace) {
		if (!newNamespace.endsWith("#")){
			newNamespace = newNamespace + '#' ;
		}
		if (myNamespaces.contains(newNamespace)){
			return true;
		}
		return false;
	}
	
	/**
	 * Adds namespace to the semantic space
	 * @param newNamespace
	 * @return null if namespace is added correctly, otherwise a message
	 */
	public String addNamespaceToSemanticSpace(String newNamespace) {
		// The same '#' form as in namespaceExistsInSemanticSpace is used, so the set never holds
		// both spellings of one namespace.
		if (!newNamespace.endsWith("#")){
			newNamespace = newNamespace + '#' ;
		}
		if (myNamespaces.contains(newNamespace)){
			return "Already exists";
		}else{
			// The namespace is recorded even when loading fails, so a second call returns "Already
			// exists" rather than trying again.
			myNamespaces.add(newNamespace);
			String myMessage = addOntology(newNamespace);
			if (myMessage != null){
				myMessagesPerNamespace.put(newNamespace, myMessage);
			}
			
			return myMessage;
		}
	}

	/**
	 * Removes namespace from the semantic space and reloads the remaining ones
	 * @param removedNamespace
	 * @return null if namespace is removed correctly, otherwise a message
	 */
	public String removeNamespaceToSemanticSpace(String removedNamespace) {
		if (!removedNamespace.endsWith("#")){
			removedNamespace = removedNamespace + '#' ;
		}
		if (!myNamespaces.contains(removedNamespace)){
			return "Does not exist";
		}else{
			myNamespaces.remove(removedNamespace);
			// Jena cannot unload a single document, so a fresh model is built and every remaining
			// namespace is read again. Messages stored for earlier namespaces are kept.
			_mySemanticSpace = ModelFactory.createOntologyModel(oms, null);
			_needsUpdate = true;
			Iterator myNamespacesIt = myNamespaces.iterator();
			while (myNamespacesIt.hasNext()){
				String currentNamespace = (String)myNamespacesIt.next();
				if (currentNamespace.indexOf(':')>=0 && !currentNamespace.startsWith("//", currentNamespace.indexOf(':') + 1)){
					currentNamespace = currentNamespace.substring(currentNamespace.indexOf(':') + 1, currentNamespace.length());
				}
				String myMessage = addOntology(currentNamespace);
				if (myMessage != null){
					myMessagesPerNamespace.put(currentNamespace, myMessage);
				}
				
			}	
			
			return null;
		}
	}
	
	
	/**
	 * Gets the contents of the ontology currently used.
	 * @param type type of component that should be used.
	 * @param qname where the comment should go
	 * @param currenlySelectedUrls
	 * @return a component to place in the ontology frame
	 */
	public JComponent getOntologyContents(String type, String qname, Set currenlySelectedUrls) {	
		// With no combo type, the combo-based views receive null.
		return getOntologyContents(type, qname, null, currenlySelectedUrls);
	}	
		
	public JComponent getOntologyContents(String type, String qname, String comboType, Set currenlySelectedUrls) {		
		JComponent comp = null;
		OntologyContents jmoc;
		jmoc = initOntologyContentComponent(type, qname,  comboType, currenlySelectedUrls);
		if (jmoc != null)
			comp = jmoc.getOntologyContents();
		else {
			// An unknown type does not throw. It yields a placeholder panel, so the frame always
			// gets a component.
			System.out.println("Unknown OC Type");
			comp = new JPanel(new FlowLayout());
			comp.add(new JLabel("Unknown Ontology components type."));
		}					
		return comp;					
	}
		
	/**
	 * Gets a different view of the ontology contents
	 * @param type
	 * @param qname
	 * @param currenlySelectedUrls
	 * @return a component to place in the ontology frame
	 */
	public JComponent getPossibleOntologyContentsForInstance(String type, String qname, Set currenlySelectedUrls, String conceptName, Set conceptTypes, HashMap propertiesValues) {
		JComponent comp = null;
		OntologyContents jmoc;
		jmoc = initOntologyContentComponent(type, qname, currenlySelectedUrls);
		if (jmoc != null)
			comp = jmoc.getPossibleOntologyContentsForInstance(conceptName, conceptTypes, propertiesValues);
		else {		
			System.out.println("Unknown OC Type");
			comp = new JPanel(new FlowLayout());
			comp.add(new JLabel("Unknown Ontology components type."));
		}	
		return comp;
	}
	
	public JComponent getPossibleOntologyContentsForClass(String type, String qname, Set currenlySelectedUrls, String conceptName, Set conceptSuperclasses) {
		JComponent comp = null;
		OntologyContents jmoc;
		jmoc = initOntologyContentComponent(type, qname, currenlySelectedUrls);
		if (jmoc != null)
			comp = jmoc.getPossibleOntologyContentsForClass(conceptName, conceptSuperclasses);
		else {		
			System.out.println("Unknown OC Type");
			comp = new JPanel(new FlowLayout());
			comp.add(new JLabel("Unknown Ontology components type."));
		}	
		return comp;
	}
	
	public JComponent getPossibleOntologyContentsForProperty(String type, String qname, Set currenlySelectedUrls, String conceptName, Set conceptSuperProperties, String propertyDomain, String propertyRange, String myContext) {
		JComponent comp = null;
		OntologyContents jmoc;
		jmoc = initOntologyContentComponent(type, qname, currenlySelectedUrls);
		if (jmoc != null)
			comp = jmoc.getPossibleOntologyContentsForProperty(conceptName, conceptSuperProperties, propertyDomain, propertyRange, myContext);
		else {		
			System.out.println("Unknown OC Type");
			comp = new JPanel(new FlowLayout());
			comp.add(new JLabel("Unknown Ontology components type."));
		}	
		return comp;
	}
	
	/**
	 * Gets the existing ontology information of an instance to display
	 * @param type Type of Ontology component to use
	 * @param qname Name of the ontology component to look at;
	 * @return a component to place in the ontology frame
	 */
	public JComponent getExistingOntologyInformationForInstance(String type, String qname, Set currenlySelectedUrls, String conceptName, Set conceptTypes, HashMap propertiesValues) {
		JComponent comp = null;
		OntologyContents jmoc;
		jmoc = initOntologyContentComponent(type, qname, currenlySelectedUrls);
		if (jmoc != null)
			comp = jmoc.getExistingOntologyInformationForInstance(conceptName, conceptTypes, propertiesValues);
		else {		
			System.out.println("Unknown OC Type");
			comp = new JPanel(new FlowLayout());
			comp.add(new JLabel("Unknown Ontology components type."));
		}	
		return comp;
	}

	public JComponent getExistingOntologyInformationForClass(String type, String qname, Set currenlySelectedUrls, String conceptName, Set conceptSuperclasses) {
		JComponent comp = null;
		OntologyContents jmoc;
		jmoc = initOntologyContentComponent(type, qname, currenlySelectedUrls);
		if (jmoc != null)
			comp = jmoc.getExistingOntologyInformationForClass(conceptName, conceptSuperclasses);
		else {		
			System.out.println("Unknown OC Type");
			comp = new JPanel(new FlowLayout());
			comp.add(new JLabel("Unknown Ontology components type."));
		}	
		return comp;
	}

	public JComponent getExistingOntologyInformationForProperty(String type, String qname, Set currenlySelectedUrls, String conceptName, Set conceptSuperProperties, String propertyDomain, String propertyRange, String myContext) {
		JComponent comp = null;
		OntologyContents jmoc;
		jmoc = initOntologyContentComponent(type, qname, currenlySelectedUrls);
		if (jmoc != null)
			comp = jmoc.getExistingOntologyInformationForProperty(conceptName, conceptSuperProperties, propertyDomain, propertyRange, myContext);
		else {		
			System.out.println("Unknown OC Type");
			comp = new JPanel(new FlowLayout());
			comp.add(new JLabel("Unknown Ontology components type."));
		}	
		return comp;
	}

	
	/**
	 * This returns the live table, keyed by the namespace as it was passed to addOntology. Entries
	 * are added but never cleared.
	 */
	public Map getCurrentMessages(){
		return myMessagesPerNamespace;
	}

	/**
	 * Returns the Ontology model of the semantic space
	 * @return the ontology model
	 */
	public Model getOntologyContents() {
		return _mySemanticSpace;
	}
	
	
	/**
	 * Gets access to the Pellet wrapper.
	 * @return Instance of the LintPellet to be used as a server to the user's errors.
	 */
	public LintPellet getLintPellet(){
		// The reasoner is rebuilt lazily, only after a successful read or a model rebuild has set _needsUpdate.
		// Repeated calls with no new content reuse the same instance.
		if (_needsUpdate){
			_lintPellet = null;
			_lintPellet = new LintPellet();
			_lintPellet.loadModel(_mySemanticSpace);
			_needsUpdate = false;
		}
		
		return _lintPellet;
	}

	private OntologyContents initOntologyContentComponent(String type, String qname, Set currenlySelectedUrls) {
		return initOntologyContentComponent(type,qname, null, currenlySelectedUrls);
	}
	
	/**
	 * @param type Type of ontology component
	 * @param qname Association qname
	 * @param comboType
	 * @param currenlySelectedUrls
	 * @return the ontology contents component, or null for an unknown type
	 */
	private OntologyContents initOntologyContentComponent(String type, String qname, String comboType, Set currenlySelectedUrls) {
		// Every later call to the getAll* and getSubclassesOf iterators filters against this set.
		// Building a view therefore also changes what those methods return.
		_currentlySelectedOntURLs = currenlySelectedUrls;
		OntologyContents jmoc;
		// The type is matched case-insensitively. comboType is passed only to the tree, combo and
		// list views, and any other type gives null.
		if (type.toLowerCase().equals("jmenu"))
			jmoc = new JMenuOntologyContents(qname, this);
		else if (type.toLowerCase().equals("jtree"))
			jmoc = new JTreeOntologyContents(qname, comboType, this);
		else if (type.toLowerCase().equals("jtable"))
			jmoc = new JTableOntologyContents(qname, this);
		else if (type.toLowerCase().equals("jcombo"))
			jmoc = new JComboOntologyContents(qname, comboType, this);
		else if (type.toLowerCase().equals("jlist"))
			jmoc = new JListOntologyContents(qname, comboType, this);
		else 
			jmoc = null;
		return jmoc;
	}

	private Filter _anonFilter = new Filter() {
		public boolean accept(Object o) {
		  return ((Resource) o).isAnon();
		}
	};

	private Filter _currentlySelectedOntURLsFilter = new Filter() {
		public boolean accept(Object o) {
		  Resource currentConcept = (Resource) o;
		  String currentConceptURL = currentConcept.getURI();
		  String currentConceptNamspace = "";
		  if (currentConceptURL != null && currentConceptURL.indexOf("#") >= 0)
			  currentConceptNamspace = currentConceptURL.substring(0, currentConceptURL.indexOf("#") +1 ) ;
		  
		  boolean notFiltered =  _currentlySelectedOntURLs.contains(currentConceptNamspace); 
		  
		  return notFiltered;
		}
	};
	
	/**
	 * @return returns an iterator over the complete class set
	 */
	public ExtendedIterator getAllClasses() {
		ExtendedIterator myClasses = _mySemanticSpace.listClasses();
		// Anonymous classes are dropped before the namespace filter. Their URI is null, so the
		// namespace filter would map them to "".
		ExtendedIterator myClassesWithoutAnon = myClasses.filterDrop(_anonFilter);		
		ExtendedIterator myClassesWithoutAnonInSelectedNamespaces = myClassesWithoutAnon.filterKeep(_currentlySelectedOntURLsFilter);
		
		return myClassesWithoutAnonInSelectedNamespaces; 
	}	
	
	/**
	 * @return returns an iterator over the instances in the selected namespaces
	 */
	public ExtendedIterator getAllInstances() {
		ExtendedIterator myInstances = _mySemanticSpace.listIndividuals();
		ExtendedIterator myInstancesInSelectedNamespaces = myInstances.filterKeep(_currentlySelectedOntURLsFilter);
		return myInstancesInSelectedNamespaces; 
	}	
	
	public ExtendedIterator getDatatypeProperties() {
		ExtendedIterator myDatatypeProperties = _mySemanticSpace.listDatatypeProperties();
		ExtendedIterator myInstancesInSelectedNamespaces = myDatatypeProperties.filterKeep(_currentlySelectedOntURLsFilter);
		return myInstancesInSelectedNamespaces; 
	}	 	
	
	public ExtendedIterator getObjectProperties() {
		ExtendedIterator myObjectProperties = _mySemanticSpace.listObjectProperties();
		ExtendedIterator myPropertiesInSelectedNamespaces = myObjectProperties.filterKeep(_currentlySelectedOntURLsFilter);
		return myPropertiesInSelectedNamespaces; 
	}
	
	/**
	 * @return an iterator over the root classes in this ontology
	 */
	public ExtendedIterator getRootClasses() {
		// Root classes come straight from the model, without the anonymous or namespace filters.
		return _mySemanticSpace.listHierarchyRootClasses();
	}		
	
	/**
	 * @param oc
	 * @return an iterator over the subclass hierarchy
	 */
	public ExtendedIterator getSubclassesOf(OntClass oc) {
		// The argument true restricts the listing to direct subclasses. The same two filters as in
		// getAllClasses are then applied.
		ExtendedIterator mySubclasses = oc.listSubClasses(true);
		ExtendedIterator mySubclassesWithoutAnon = mySubclasses.filterDrop(_anonFilter);		
		ExtendedIterator mySubclassesWithoutAnonInSelectedNamespaces = mySubclassesWithoutAnon.filterKeep(_currentlySelectedOntURLsFilter);		
		return mySubclassesWithoutAnonInSelectedNamespaces;
	}	

	private String addOntology(String urlToOntology) {
		// A well-known vocabulary namespace is matched against the exact string, including any
		// trailing '#', before anything is stripped. It is never downloaded.
		for (int i = 0; i < Constants.WELL_KNOWN_NSPREFIXES.length; i++) {
			String currentWellKnowNS = Constants.WELL_KNOWN_NSPREFIXES[i][0];
			if (currentWellKnowNS.equals(urlToOntology)){
				return "This is a namespace without corresponding content;\n it defines basic vocabulary";				
			}
		}
		if (urlToOntology.endsWith("#")){
			urlToOntology = urlToOntology.substring(0, urlToOntology.length()-1);
			System.out.println("Removing ending hashmark "+ urlToOntology);
		}
		System.out.println("Trying " + urlToOntology);
		String _myMessage = tryURLToOntology(urlToOntology);
		// retry with an .owl suffix when the plain URL could not be loaded
		if (_myMessage != null && !(urlToOntology.endsWith("owl") || urlToOntology.endsWith(".rdf") || urlToOntology.endsWith(".rdfs"))){
			System.out.println("Adding .owl suffix");
			urlToOntology = urlToOntology + ".owl";
			_myMessage = tryURLToOntology(urlToOntology);
		}
		return _myMessage;
	}
		
	/**
	 * Returns null on success, otherwise a user-facing message. The catch clauses go from specific
	 * to general, so each IO failure keeps its own text, and anything else, including errors
	 * thrown by Jena, becomes a generic message.
	 */
	private String tryURLToOntology(String urlToOntology){ 
		String retVal = null;
		   try {
			   URL ont;
				ont = new URL(urlToOntology);
				   ont.openConnection();
				   String myOntologyFormat = OWLImportMod.determineOntologyFormat(urlToOntology);
				   _mySemanticSpace.read(urlToOntology, myOntologyFormat);

				   // Setting the flag only after a successful read means a failed load leaves the
				   // current reasoner in use.
				   _needsUpdate = true;
			} catch (FileNotFoundException fnf){
		    	retVal = "Could not find file and specified URL.\n" + urlToOntology; 
			} catch (MalformedURLException e) {
				retVal = "This namespace has an incorrect url";
			} catch (SocketTimeoutException sto){
				retVal = "The Socket timed out trying to connect to " + urlToOntology;
			} catch (IOException e) {
		    	retVal = "This is a namespace does not correspond to the active content on the server;\n got error when trying to open connection.";
			} catch (Throwable t) {
		    	retVal = "error loading ontology";
			}
			System.out.println("Trying " + urlToOntology + " returning " + retVal);
			return retVal;
	}	

}
