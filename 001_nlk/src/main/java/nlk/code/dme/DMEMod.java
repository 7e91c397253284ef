/*
 * Adds a "Tools/Call DME" item to concept map windows and routes it to handleCallDME. That handler
 * writes the focused concept map to a local RDF file and reads it back as an OWL model. It then
 * walks each Experiment instance to find the input data and the algorithm with its parameters.
 * Input data either names a ready data file or is rebuilt by a DataSetManager from select, exclude
 * and substitute rules, which getDSMAction adds to the shared _dsm field. The chosen WDL or RSF
 * experiment is then run, and a non-empty result graph is shown as a new concept map and posted
 * for automatic layout.
 */
package nlk.code.dme;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import core.base.Core;
import core.base.MenuItemParams;
import core.event.MenuItemChosenEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidParameterXcp;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;

import edu.cmu.command.algorithms.ConversationData;
import edu.cmu.command.algorithms.DataUtils;
import edu.cmu.command.experiment.RsfExperiment;
import edu.cmu.command.experiment.WdlExperiment;
import edu.cmu.command.facade.ExperimentFacade;
import edu.cmu.command.ui.CommandDesktop;
import edu.cmu.tetrad.graph.Graph;
import edu.cyverix.ds.graph.AutolayoutParameters;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

import nlk.base.GraphicalConceptMap;
import nlk.code.dme.dsm.DataSetManager;
import nlk.code.dme.dsm.ExcludeAction;
import nlk.code.dme.dsm.SelectAction;
import nlk.code.dme.dsm.SubstituteAction;
import nlk.code.owlexport.CodeCmapParser;
import nlk.code.owlexport.ExportErrorsDlg;
import nlk.event.autolayout.AutolayoutReqEvt;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;

public class DMEMod implements core.base.Module
{
	private I18N			_i18N;
	private Core			_core;
	private DMEMod			_DMEMod;
	/**
	 * Replaced for each Experiment instance whose input data must be transformed; getDSMAction
	 * adds actions to it, so it must be assigned before that method runs.
	 */
	private DataSetManager	_dsm;

	/**
	 * Action kinds passed to getDSMAction; each one picks which acceptance action an include value
	 * becomes.
	 */
	private static final int SELECT = 1;
	private static final int EXCLUDE = 2;
	private static final int SUBSTITUTE = 3;
	

	public DMEMod()
	{
		// no-op
	}

	
	
	public void initialize(Core c)
							throws Exception
	{
		// The menu label and the module description are read from this bundle, so addMenus and
		// getDescription depend on initialize having run first.
		_i18N = new I18N("nlk.code.encodings.DMEMod");
		_core = c;
		_DMEMod = this;		// store a quick reference to this object
	}

	
	
	public void registerDSTypes()
							throws Exception
	{
	}


	
	public void registerPopupTypes()
							throws Exception
	{
		// no popup types are registered
	}	
	
	
	public void addMenus()
							throws Exception
	{
		MenuItemParams mip;

		// The menu path used here must match the one registered in addEvtHandlers, or choosing the
		// item never reaches the handler.
		mip = new MenuItemParams(_i18N.getString("DMEInvoke"),611);
		_core.addWndMenuItem(this,"CMapWnd", "Tools/Call DME", mip);
		
	}



	public void addEvtHandlers()
							throws Exception
	{
		int execType = 17;
		int execType2 = 17;
		MenuItemChosenEvt mice = new MenuItemChosenEvt();
		// The handler is named by a string, so renaming handleCallDME or changing its
		// MenuItemChosenEvt parameter has to be matched here.
		_core.registerForWndMenuItemEvt(this,"CMapWnd","Tools/Call DME",mice,this,"handleCallDME",execType2);
		
	}



	public void addDSInstances()
							throws Exception
	{
	}



	public void getFromCore()
							throws Exception
	{
	}



	public void initCompleted()
	{
		// no-op
	}



	@Override
	public String getName()
	{
		String name = "DME Module";
		return name;
	}



	public String getVersion()
	{
		// Only a string longer than 13 characters is trimmed, by dropping its first 11 and last 2
		// characters: "$Revision: 1.5 $" has 16 characters and yields "1.5", while the short
		// unexpanded form is returned unchanged.
		String version = "$Revision$";		// get a CVS version
		// remove the CVS cruft from the version
		if (version.length() > 13)
			version = version.substring(11,version.length() - 2);
		return version;
	}



	public String getDescription()
	{
		return _i18N.getString("module_description");
	}
	

	
	public boolean okToTerminate()
	{
		// can always terminate
		return true;
	}
	
	
	
	public void preliminaryCleanup()	
							throws Exception
	{
	}
	

	
	public void finalCleanup()	
	{
	}


	
	public String getAuthorAddress()
	{
		return "maintainer@example.com";
	}


	
	public String fixLiteralString(String literalString)
	{
		// Cuts at the first caret, so "0.5^^xsd:double" becomes "0.5"; a string with no caret, or
		// one that starts with a caret, is returned whole.
		int pos = literalString.indexOf("^");		// strip the datatype suffix of a literal
		return ((pos > 0)? literalString.substring(0,pos):literalString);
	}



	/**
	 * Runs in stages: export the map, parse experiments, resolve the data URL and algorithm
	 * settings, run the experiment, then display and lay out the result. Every failure ends with a
	 * message box and a return, and any Throwable left over is caught at the end, so nothing
	 * escapes to the caller.
	 */
	public void handleCallDME(MenuItemChosenEvt evt)
	{
		//Load the cmap data
		CMapComponent cmc = ((CMapComponentWndInterface)evt.menuContainer).getCMapComponentInFocus();
		GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
		gcm.getConceptMapRef();
		
		// A fixed relative name, so each run overwrites the same file in the working directory.
		String inputFileName = "experiment.out";
		
		// Set defaults for parameters.
		double ww = -1.0;
		// -1 marks any WDL or topic setting that the algorithm individual does not state; it is
		// passed to the experiment as is.
		int ol = -1;
		double wdlThresh = -1.0;
		boolean topicEnabled = false;
		double wordThresh = -1.0;
		double topicThresh = -1.0;
		
		// Stays null unless a data source is resolved; it is checked after each instance, before
		// the algorithm is read.
		URL newDataURL = null;
		
		// Stays empty unless an algorithm individual is found. The RSF values stay as strings
		// until the experiment is built.
		String algName = "";
		String st = "";
		String et = "";
		String mini = "";
		String maxi = "";
		
        CoreProgressDialog cpd = new CoreProgressDialog("Running Experiment", "Reading experiment map", "", 1, false);
        // Because the dialog stays on top, every exit path below hides it before showing a
        // message.
        cpd.setAlwaysOnTop(true);
        cpd.setVisible(true);
        
        try {
            try
            {
                FileOutputStream fos = new FileOutputStream(inputFileName);
                // The parser gets the open stream and the RDF/XML-ABBREV syntax name; problems
                // found in the map are collected in getExceptions instead of being thrown.
                CodeCmapParser cmpsr = new CodeCmapParser(cmc,fos,"RDF/XML-ABBREV");
                boolean ok = true;
                if((cmpsr.getExceptions()).size() > 0)
                {
                    System.out.println("# Exceptions: "+(cmpsr.getExceptions()).size());
                    ExportErrorsDlg eed = new ExportErrorsDlg(cmc.getContainingCoreWnd(), cmpsr.getExceptions(),cmc);
                    // Errors are shown only when the dialog lists some. Either way the run goes on
                    // and reads whatever was written.
                    if (eed._eep.getNumListedExceptions() == 0)
                        ok = true;
                    else
                    {
                        eed.setVisible(true);
                        ok = false;
                    }
                }
                // Closing here flushes the file before model.read loads it back.
                fos.close();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            
            String ns = "http://cmap.quadenia.us/coe/dme.owl#";
            // OWL_MEM is an in-memory model without inference, so listInstances returns only
            // individuals whose Experiment type is stated directly.
            OntModel model = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM);
            try {
                model.read(new File(inputFileName).toURI().toURL().toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            OntClass rExp = model.getOntClass(ns+"Experiment");
            if(rExp == null)
            {
                cpd.setVisible(false);
                cpd.dispose();
                CoreOptionPane.showMessage("Error processing Experiment","No experiments of type \""+ns+"Experiment\" were defined.",JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // Each instance overwrites the shared locals above, so the single run after the loop
            // uses the data and algorithm of the last instance processed.
            ExtendedIterator ei = rExp.listInstances();
            
            while(ei.hasNext())
            {
            
            
                Individual oc = (Individual)ei.next();
                System.out.println("Instance: "+oc.toString());
    
                Property inputDataOP = model.getProperty(ns+"inputData");
                Property algorithmOP = model.getProperty(ns+"hasAlgorithm");
    
                Property substituteOP = model.getProperty(ns+"substitute");
                Property excludeOP = model.getProperty(ns+"exclude");
                // Select rules hang off the property named select, held in exclusiveOP.
                Property exclusiveOP = model.getProperty(ns+"select");
                Property includeOP = model.getProperty(ns+"include");
                Property dataOP = model.getProperty(ns+"dataFile");
    
                System.out.println("ip = "+inputDataOP+ " ap = "+algorithmOP);
                RDFNode inputDataNode = oc.getPropertyValue(inputDataOP);
                RDFNode algorithmNode = oc.getPropertyValue(algorithmOP);
                
                // An experiment without inputData stops the whole run, not just this instance.
                if(inputDataNode == null)
                {
                    cpd.setVisible(false);
                    cpd.dispose();
                    CoreOptionPane.showMessage("Error processing Experiment","Could not recognize input data",JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                    
                // Literal input data leaves newDataURL unchanged; on the first instance it is
                // still null, so the check further down stops the run.
                if(inputDataNode.isLiteral())
                {
                    System.out.println("Input data is a literal");
                }
                else if(inputDataNode.isResource())
                {
                    System.out.println("Input data has further specification ");
                    
                    ResourceImpl inputRI = (ResourceImpl)inputDataNode;
                    // Lists the statements of the input resource to standard output for inspection
                    // only.
                    StmtIterator iterator = inputRI.listProperties();
                    while(iterator.hasNext())
                    {
                        Statement stmt = (Statement)iterator.next();
                        System.out.println(stmt.toString());
                    }
                    
                    //Two cases; first the data specifed is already combined with we do not need to create it
                    //Or we need to collaspe this sub graph to create it...
                    
                    RDFNode dataNode = safeGetProperty(inputRI,dataOP);
                    if(dataNode == null)
                    {
                        cpd.setVisible(false);
                        CoreOptionPane.showMessage("Error processing Data set","Error geting transformed data list from "+inputRI.toString(),JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                    // The dataFile value, without its datatype suffix, is either a URL or the
                    // source handed to DataSetManager.
                    String datafile = fixLiteralString(dataNode.toString());
                    
                    // The rdf:type decides the case. With no type the URL is reset to null and
                    // rejected below. A DataSet type uses the data file directly as a URL. Any
                    // other type means the data is built through DataSetManager.
                    RDFNode inputType = safeGetProperty(inputRI,model.getProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"));
                    if(inputType == null)
                    {
                        newDataURL = null;
                    }
                    else if(inputType.equals(model.getOntClass(ns+"DataSet")))
                    {
                        //Do Not do anyhting, the data string points to a data file to be loaded 
                        newDataURL = new URL(datafile);
                    }
                    else
                    {
                        //Need to create the DataSetManager then process it.
                        _dsm = new DataSetManager(datafile); 
                            
            
                        RDFNode exclusiveNode = safeGetProperty(inputRI,exclusiveOP);
                        RDFNode excludeNode = safeGetProperty(inputRI,excludeOP);
                        RDFNode substituteNode = safeGetProperty(inputRI,substituteOP);
            
                        // Actions are added in this fixed order, select, then exclude, then
                        // substitute; a missing rule node adds nothing.
                        getDSMAction(exclusiveNode,includeOP,SELECT);
                        getDSMAction(excludeNode,includeOP,EXCLUDE);
                        getDSMAction(substituteNode,includeOP,SUBSTITUTE);
                        
                        cpd.updateUpperMessage("Processing data set");
                        
                        try {
                            // process returns the URL of the transformed data; a missing source
                            // file ends the run with a message.
                            newDataURL = _dsm.process();
                        } 
                        catch (FileNotFoundException e)
                        {
                            e.printStackTrace();
                            cpd.setVisible(false);
                            CoreOptionPane.showMessage("Error processing Data set","Could not find the data set",JOptionPane.INFORMATION_MESSAGE);
                            return;
                        }
                    }
                }
                
                if(newDataURL == null)
                {
                    cpd.setVisible(false);
                    cpd.setVisible(false);
                    cpd.dispose();
                    CoreOptionPane.showMessage("Error processing Data set","Could not create the output file",JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                
                cpd.updateUpperMessage("Setting algorithm parameters");
                
                // A literal algorithm leaves algName unchanged, so with no earlier value the run
                // later stops with an unrecognized algorithm.
                if(algorithmNode.isLiteral())
                {
                    System.out.println("Algorithm is a literal");
                }
                else if(algorithmNode.isResource())
                {
                    System.out.println("Algorithm has further specification ");
                    // The individual's local name is matched exactly against "WDL" and "RSF"; any
                    // other name ends the run.
                    Individual algClass = (Individual)algorithmNode.as(Individual.class);
                    algName = algClass.getLocalName();                
                    System.out.println("Algorithm name is "+algName);
                    StmtIterator si = algClass.listProperties();
                    while(si.hasNext())
                    {
                        Statement stmt = (Statement)si.next();
                        String localName = stmt.getPredicate().getLocalName();
                        RDFNode obj = stmt.getObject();
                        if(obj.isLiteral())
                            System.out.println("Alg is "+localName+" "+fixLiteralString(obj.toString()));
                    }
                    
                    if(algName.equals("WDL")){
                        String val;
                        
                        // WDL values are parsed at once; a non-numeric value throws
                        // NumberFormatException, which the outermost catch turns into a message.
                        val = getStringValue(algClass, model, "http://cmap.quadenia.us/coe/command.owl#hasWindowWidth");
                        if (val != null) ww = Double.parseDouble(val);
                        
                        val = getStringValue(algClass, model, "http://cmap.quadenia.us/coe/command.owl#hasOverlap");
                        if (val != null) ol = Integer.parseInt(val);
                        
                        val = getStringValue(algClass, model, "http://cmap.quadenia.us/coe/command.owl#hasWDLThreshold");
                        if (val != null) wdlThresh = Double.parseDouble(val);
                        
                    } else if  (algName.equals("RSF")){
                        // RSF values are kept as raw strings and may be null when the property is
                        // absent.
                        st = getStringValue(algClass, model, "http://cmap.quadenia.us/coe/command.owl#hasSeedThreshold");
                      	et = getStringValue(algClass, model, "http://cmap.quadenia.us/coe/command.owl#hasExtendThreshold");
                      	mini = getStringValue(algClass, model, "http://cmap.quadenia.us/coe/command.owl#hasMinInterval");
                      	maxi = getStringValue(algClass, model, "http://cmap.quadenia.us/coe/command.owl#hasMaxInterval");
                    } else {
                        cpd.setVisible(false);
                        cpd.dispose();
                        CoreOptionPane.showMessage("Error processing Experiment","Could not recognize algorithm type",JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                    
                    String val;
                    
                    // Topic settings are read for both algorithms and keep their defaults when
                    // absent.
                    val = getStringValue(algClass, model, "http://cmap.quadenia.us/coe/command.owl#topicAnalysisEnabled");
                    if (val != null) topicEnabled = Boolean.parseBoolean(val);
                    
                    val = getStringValue(algClass, model, "http://cmap.quadenia.us/coe/command.owl#hasWordThreshold");
                    if (val != null) wordThresh = Double.parseDouble(val);
                    
                    val = getStringValue(algClass, model, "http://cmap.quadenia.us/coe/command.owl#hasTopicThreshold");
                    if (val != null) topicThresh = Double.parseDouble(val);
                }
                System.out.println("Input data is "+fixLiteralString(inputDataNode.toString()));
                System.out.println("Algorithm is "+algorithmNode);
            }
            
            //Now we can run the analysis...
    
            cpd.updateUpperMessage("Beginning Experiment...");
            
            try
            {
                // The same listener is registered with the desktop and with the facade, so it gets
                // events from both.
                ExperimentFacade exp = new ExperimentFacade();
                CommandDesktop desktop = exp.getExperimentUi();
                DMEExperimentListener dmeExperimentListener = new DMEExperimentListener(desktop);
                desktop.addExperimentListener(dmeExperimentListener);
                exp.addExperimentListener(dmeExperimentListener);
                
                
                //Just hard code everything in for now...
                // Load data
                ConversationData data = DataUtils.loadConversationDataCsv(newDataURL);
                // The name and frame title are fixed, whatever data file was used.
                data.setName("Scenario 1");
                //Show data in the UI
                desktop.getDataDisplay().setData(data);
                desktop.getDataFrame(data).setTitle("COE Data (" + data.getName() + ")");
                // Saves "scenario1" under the key "data" in the user preference tree.
                Preferences.userRoot().put("data", "scenario1");
                
                
                Graph resultGraph;
                // Parameters the map did not state reach WdlExperiment as -1.
                if (algName.equals("WDL")) {
                    WdlExperiment experiment = new WdlExperiment(data, data.getActors(), data.getTopics(), ww, ol, wdlThresh,
    		                topicEnabled, 
    		                wordThresh, 
    		                topicThresh);
                    
                    
                    resultGraph = exp.runWdlExperiment(experiment);
                } else if (algName.equals("RSF")){
                    try
    		        {
    	                // A null or non-numeric seed or extend value makes Integer.parseInt throw
    	                // NumberFormatException, which is handled here. A null min or max interval
    	                // makes Double.parseDouble throw NullPointerException instead, which falls
    	                // through to the outermost catch.
    	                RsfExperiment experiment = new RsfExperiment(data, data.getActors(), data.getTopics(), 
    	                        Integer.parseInt(st), Integer.parseInt(et), Double.parseDouble(mini), Double.parseDouble(maxi), 
    	                        topicEnabled, 
    	                        wordThresh, 
    	                        topicThresh);
    	                
    	                resultGraph = exp.runRsfExperiment(experiment);
    		        }
    		        catch(NumberFormatException nfe)
    		        {
    		            cpd.setVisible(false);
                        cpd.dispose();
                        CoreOptionPane.showMessage("Error processing Experiment","Exception reading algorithm parameters "+st+","+et+","+mini+","+maxi,JOptionPane.INFORMATION_MESSAGE);
                        return;
    		        }
                } else {
                    cpd.setVisible(false);
                    cpd.dispose();
                    CoreOptionPane.showMessage("Error processing Experiment","Could not recognize algorithm type "+algName,JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                // An empty graph ends the run with a notice; no concept map is created.
                if( resultGraph.getNumNodes() == 0)
                {
                    cpd.setVisible(false);
                    cpd.dispose();
                    CoreOptionPane.showMessage("Finished Experiment","The experiment produced no results.",JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                cpd.updateUpperMessage("Displaying results...");
                
                // show builds the concept map for the graph and returns its component, which the
                // layout request targets.
                DisplayCommandGraph gcg = new DisplayCommandGraph(resultGraph);
                CMapComponent newcmc = gcg.show();
                //now layout the cmap...
                //POST THE AUTO LAYOUT EVENT TO THE ENCODER: 
                AutolayoutParameters alp = new AutolayoutParameters();
                // Asks for a hierarchical, vertical layering layout with at least 32 units
                // horizontal and 48 units vertical spacing between items.
                alp._lpLayering = true;
                alp._horizHierarchy = false;
                alp._levelExpansionEnabled = false;
                alp._hierarchicalMethod = true;
                alp._verbose = false;
                alp._lineShape = 1;
                alp._minSpacingX= 32;
                alp._minSpacingY= 48;
                AutolayoutReqEvt alre = new AutolayoutReqEvt(this,newcmc,alp);
                
                try
                {
                    // A failed layout request is only printed; the result map stays shown and the
                    // dialog is hidden below.
                    _core.postModuleEvt(alre);
                }
                catch (EvtHandlersFailedXcp evtHandlersFailedXcp)
                {
                    evtHandlersFailedXcp.printStackTrace();
                }
                catch (InvalidParameterXcp invalidParameterXcp)
                {
                    invalidParameterXcp.printStackTrace();
                }
                
                
                cpd.setVisible(false);
                System.out.println("Done with experiment.");
                return;
                
            }
            catch(Exception e)
            {
                e.printStackTrace();
                // Rethrown so the outer catch hides the dialog and reports the message.
                throw e;
            }            
        } 
        catch (Throwable t)
        {
            // Catches any Throwable, including the runtime errors of parsing and casting above,
            // and shows its message text.
            cpd.setVisible(false);
            cpd.dispose();
            CoreOptionPane.showMessage("Error processing Experiment","Msg: " + t.getMessage(),JOptionPane.INFORMATION_MESSAGE);
            return;
        }
	}



    /**
     * Turns each value of prop on a rule node into one acceptance action on _dsm. A null or
     * literal node adds nothing. For SELECT and EXCLUDE the value is the operand; for SUBSTITUTE
     * both the value and the rule node itself are passed.
     */
    private void getDSMAction(RDFNode node, Property prop, int action)
    {
        if(node == null || node.isResource() == false)
            return;
        
        ResourceImpl excluRI = (ResourceImpl)node;
        StmtIterator si = excluRI.listProperties(prop);
        while(si.hasNext())
        {
            Statement stmt = si.nextStatement();
            String obj = stmt.getObject().toString();
            // The subject is always the rule node itself, so every substitution from one node uses
            // the same second operand.
            String sub = stmt.getSubject().toString();
            switch(action)
            {
                case SELECT:
                    System.out.println("Select "+obj);
                    _dsm.addAcceptanceAction(new SelectAction(obj));
                    break;
                    
                case EXCLUDE:
                    System.out.println("Exclude "+obj);
                    _dsm.addAcceptanceAction(new ExcludeAction(obj)); 
                    break;
                    
                case SUBSTITUTE:
                    System.out.println("Substitute "+obj+" with "+sub);
                    _dsm.addAcceptanceAction(new SubstituteAction(obj, sub));
                    break;
            }
                    
        }
    }



    /**
     * Returns null when the property name is null or the individual has no value for it; otherwise
     * it returns the value with its datatype suffix removed. Callers treat null as "keep the
     * default".
     */
    public String getStringValue(Individual algClass, Model model, String property)
    {
        if(property == null)
            return null;
        
        RDFNode node = algClass.getPropertyValue(model.getProperty(property));
        if(node == null)
            return null;
        
        return fixLiteralString(node.toString());
        
    }


    /**
     * Prints every statement of the resource to standard output.
     */
    private void showProperties(ResourceImpl ri)
    {
        StmtIterator si = ri.listProperties();
        while(si.hasNext())
        {
            Statement s = si.nextStatement();
            System.out.println(s);
        }
    }
    
    /**
     * Returns the object of a statement with this property, or null when either argument is null
     * or no such statement exists.
     */
    private RDFNode safeGetProperty(ResourceImpl ri,Property prop)
    {
        if(ri == null || prop == null)
            return null;
        
        // When several values exist, Jena's getProperty returns just one of them, so any extra
        // values are ignored.
        Statement s = ri.getProperty(prop);
        if(s != null)
            return s.getObject();
        else
            return null;
    }



}
