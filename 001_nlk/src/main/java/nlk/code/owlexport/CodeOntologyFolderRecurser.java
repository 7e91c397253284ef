/*
 * Exports a folder tree of concept maps and instance files as one Jena OWL ontology written to an
 * output stream. startRecursion opens a progress dialog and starts a RecurserThread. That thread
 * reads namespace prefixes from the folder's keywords, creates the in-memory model and walks the
 * folder depth-first. Instance files are read into their own model and merged in; cmaps go to
 * CodeCmapParser with the shared namespace table, model and exception table. If the walk was not
 * cancelled, the thread writes the model in the chosen format, shows the collected exceptions and
 * reports success. cancel sets a flag that is checked between resources and interrupts the thread.
 */
package nlk.code.owlexport;

import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.code.owlimport.NameSpaceTable;
import nlk.util.GeneralUtils;

public class CodeOntologyFolderRecurser  extends AbstractFolderRecurser implements Cancelable {

  public static final int INSETX = 7;
  public static final int INSETY = 8;
  public static final Dimension BUTTON_SIZE = GeneralUtils.BUTTON_SIZE;

  protected ResourceInfo           _folinfo = null;       //  The folder we recurse into
  protected ExportSessionManager   _session = null;    //  We are able to load cmaps
  protected FileOutputStream       _fos = null;
  protected RecursionProgressDlg  _rdlg = null;
  public RecurserThread          _thread = null;

  protected boolean               _dlgVis = false;       // visibility of progress bar dlg
  /**
   * Set by cancel and by visitResource on interrupt; recurseIntoFolder reads it before each entry
   * and after each subfolder.
   */
  private boolean                 _cancelled = false;

  /**
   * Stays null until run calls parseHeaderInfo, so resources must not be visited before the thread
   * starts.
   */
  private NameSpaceTable          _nstable = null;
  /**
   * Null until run creates it after the header is parsed; every visited resource adds its
   * statements here.
   */
  private OntModel                _om      = null;
  /**
   * Passed to every CodeCmapParser; if it is non-empty after the walk, run builds an errors dialog
   * from it.
   */
  private Hashtable               _xcps    = null;
  String                          _ontologyFormat = "RDF/XML-ABBREV";    // or "N3"  "N-TRIPLES"

  
  /**
   * Only session and folder are checked for null; fos is used only at the end of run, when the
   * model is written and the stream closed.
   */
  public CodeOntologyFolderRecurser(ExportSessionManager session, ResourceInfo folinfo, FileOutputStream fos, 
                                      String ontologyFormat)
  {
    if (session == null || folinfo == null)
        throw new IllegalArgumentException("Null parameter creating FolderRecurser object");

    _folinfo = folinfo;
    _session = session;
    _fos = fos;
    _dlgVis = false;
    _cancelled = false;
    _xcps = new Hashtable();
    _ontologyFormat = ontologyFormat;
  }

  protected void  returnedFromRecursion() {}

  public ResourceInfo  getFolderResInfo()
  {
    return _folinfo;
  }
  
  public ExportSessionManager  getExportSessionMgr()
  {
  	return _session;
  }
  
  /**
   * _rdlg is built before the thread starts, so run and done on the worker thread never see it
   * null; the thread starts before setVisible, so the walk runs while the dialog is displayed.
   */
  public synchronized void  startRecursion(String progressMsg)
  {
    msg(progressMsg);
    _thread = new RecurserThread(this); 
    _dlgVis = true;
    _rdlg = new RecursionProgressDlg(_session.getFolderBrowserWnd(), this, progressMsg, true, 0);
    _thread.start();
    if (_rdlg != null)
      _rdlg.setVisible(_dlgVis);  
  }

  /**
   * The flag is set before the interrupt so the walk stops at its next check, and the dialog
   * closes right away without waiting for the thread; done runs again when run ends.
   */
  public void  cancel()
  {
    msg("Recursion into folder was cancelled");
    _cancelled = true;
    _thread.interrupt();
    msg("\n\nFolder Recurser Thread has been interrupted!\n\n\n");
    done();
  }

  /**
   * Needs startRecursion to have run first, since _rdlg is only created there.
   */
  public void  done()
  {
    _dlgVis = false;
    _rdlg.setVisible(false);
    _rdlg.dispose();
  }

  protected boolean  wasCancelled()
  {
    return _cancelled;
  }

  public class RecurserThread extends Thread {
    CodeOntologyFolderRecurser _fr = null;

    public RecurserThread(CodeOntologyFolderRecurser fr)
    {
      if (fr == null)  throw new IllegalArgumentException("Null parameter(s) creating Recurser Thread in Folder Recurser");
      _fr = fr;
    }

    public void  run()
    {
      try {
        long start = System.currentTimeMillis();        
        // 1- Parse header info to get prefixes/namespaces and imports
        parseHeaderInfo();
        // Instantiate an ontology model
        _om = ModelFactory.createOntologyModel( OntModelSpec.OWL_MEM, null );
        // Prefixes go into the model before any resource is read, so they are in place for the
        // cmap parser and for the written output.
        CodeCmapParser.addNameSpacesToModel(_om, _nstable, false);
        msg("Starting folder recursion...");
        // 2- Start recursion to get terminologies from the folder file
        _fr.recurseIntoFolder(_fr._folinfo);
        long end = System.currentTimeMillis();        
        msg("Recursion into folder took "+((double)(end- start))/1000.0 + " secs");
        // After a cancel nothing is written and no result dialog is shown.
        if (!_fr.wasCancelled()) {
          // 3- Write an output file, by serializing model into output file stream
          boolean writeOk = true;
          try {
            _om.write( _fos, _ontologyFormat );
            // The same serialization is echoed to standard output for the console log.
            _om.write( System.out, _ontologyFormat );
            msg("============================");
            msg("Export to file successful!!! ");
            msg("============================");
            _fos.close();
            msgnoh("");
          }
          catch  (Exception xcp) {
            msg("Exception exporting:");
            xcp.printStackTrace();
            writeOk = false;
          }
          catch  (Error err) {
            msg("Error exporting:");
            err.printStackTrace();
            writeOk = false;
          }
          msg("Folder recurser finished executing");
          // Done exporting the folder: display results
          boolean ok = true;
          // The progress dialog is hidden before any errors or success dialog appears.
          _rdlg.setVisible(false);
          if (_xcps.size() > 0) {
            msg("# Exceptions: "+_xcps.size());
            ExportErrorsDlg eed = new ExportErrorsDlg(_session.getFolderBrowserWnd(), _xcps, null);
            // The errors dialog may list none of the collected exceptions; only when it lists at
            // least one is it shown, and success is then not reported.
            if (eed._eep.getNumListedExceptions() == 0) {
              ok = true;
            }
            else {
              eed.setVisible(true);
              ok = false;
            }
          }
          // Success is reported only when the write raised nothing and no exception was listed.
          if (ok && writeOk) {
            String msg = "Ontology Folder Export finished successfully!";
            msg(msg);
            if (_session != null && _session.getFolderBrowserWnd() != null)
                JOptionPane.showMessageDialog( _session.getFolderBrowserWnd().getDialogParentFrame(),
                                               msg, "Message", JOptionPane.INFORMATION_MESSAGE);
          }
        }
      }
      catch (Exception xcp) {
        msg("Xcp recursing into folder:");
        xcp.printStackTrace();
      }
      // Runs after a normal finish, a cancel, or any Exception caught above.
      _fr.done();
    }

    /**
     * A new table is created even when there are no keywords, so visitResource always finds a
     * table; only String entries that start with "<namespace>" add mappings, and "<import>"
     * entries add nothing.
     */
    private void  parseHeaderInfo()
    {
      Object nsobj = _fr._folinfo.getKeywords();
      _nstable = new NameSpaceTable();
      if (nsobj == null) return;
      msgnoh("\nParsing header info:");
      int parsePos = "<namespace>".length();
      for (Enumeration ek = ((Vector)nsobj).elements(); ek.hasMoreElements();) {
        Object obj = ek.nextElement();
        if (!(obj instanceof String)) continue;
        String str = (String)obj;
        if (str.startsWith("<namespace>")) {
          // (_keywords) <namespace>a:http://ontology.example/a.owl
          try {
            String nspaceMapping = str.substring(parsePos);
            int colonPos = nspaceMapping.indexOf(':');
            String prefix = nspaceMapping.substring(0, colonPos);
            String uri = nspaceMapping.substring(colonPos+1);
            _nstable.addMapping(prefix, uri);
          }
          catch (Exception xcp) {
            xcp.printStackTrace();
          }
        }
        else if (str.startsWith("<import>")) {
          
        }
      }
      _nstable.dump();
      msgnoh("\n");
    }
        
  }
  
  
  /**
   * Pre-order walk: each entry is visited before descending into it, and returnedFromRecursion
   * runs after each subfolder; a failure inside a subfolder is logged and the walk goes on with
   * the next sibling.
   */
  private void  recurseIntoFolder(ResourceInfo folresinfo)
    throws Exception
  {
    ObjectId    sid = folresinfo.getCachedServerId();
    ObjectId    fid = folresinfo.getResourceId();
    Vector    folderTOC = _session.getFolderTOC(sid, fid, null);

    // A folder with no table of contents ends this level without error.
    if (folderTOC == null) {
      msg("Null TOC for folder \"" + folresinfo.getResourceName() + "\", fid= " + fid.toString());
      return;
    }
 
    int        n = folderTOC.size();

    for (int i = 0;  i < n;  i++) {
      if (_cancelled) return;
      
      ResourceInfo    ri = (ResourceInfo) folderTOC.elementAt(i);
      MIMEType        mt = ri.getResourceMIMETypeRef();
      String          rn = "\"" + ri.getResourceName() + "\"";

      visitResource(ri);

      // The "x-nlk-project" major type marks a subfolder.
      if (mt.getMajorType().equals("x-nlk-project") && !_cancelled) {
        try {
          recurseIntoFolder(ri);
        }
        catch (Exception xcp) {
          msg("Xcp recursing into folder " + rn);
          xcp.printStackTrace();
        }

        if (_cancelled)
          return;

        try {
          returnedFromRecursion();
        }
        catch (Exception xcp) {
          msg("Xcp returning from recursion in folder " + rn);
          xcp.printStackTrace();
        }
      }
    }
  }
  
  /**
   * Only "x-inst" and "x-cmap" major types are handled; any other resource is ignored.
   */
  protected void  visitResource(ResourceInfo ri)
  {
    MIMEType mt = ri.getResourceMIMETypeRef();
    
    if (mt.getMajorType().equals("x-inst")) {
      System.out.println("Exporting Instance table file "+ri.getResourceName());
      try {
      String s = _session.loadInstFile(ri);
      
      // Imports are not processed and declared prefixes are kept, so reading the file fetches no
      // other documents; its statements are then added to the shared model.
      OntDocumentManager odm = new OntDocumentManager();
      odm.setProcessImports(false);
      odm.setUseDeclaredPrefixes(true);
      OntModelSpec oms = new OntModelSpec( OntModelSpec.OWL_MEM );
      oms.setDocumentManager(odm);
      OntModel mnoimp = ModelFactory.createOntologyModel(oms, null);
      
      // The text becomes bytes in the platform default charset and is read with a null base URI.
      ByteArrayInputStream bais = new ByteArrayInputStream(s.getBytes());
      mnoimp.read(bais, null);
      
      _om.add(mnoimp);
      }
      catch (Exception xcp) {
        msg("Exception loading/exporting instance file [" + ri.getResourceName() + "]:\n");
        xcp.printStackTrace();
      }
      return;
    }
    if (!mt.getMajorType().equals("x-cmap")) return;
    msgnoh("Using nstable (size="+_nstable.size()+") from visitResource");
    
    try {
      // The parser instance is not kept, so its results can only reach the export through the
      // model and exception table passed to it.
      ConceptMap cmap = _session.loadCMap(ri);
      // Parse cmap info to look for classes and properties and add them to ontology model
      new CodeCmapParser(cmap, _nstable, _om, _xcps);
      
      // Displays progress message on each cmap parsed:
      int counter = 0;
      // The loop only counts concepts for the progress message.
      for (Enumeration concepts = cmap.getConceptRefs(); concepts.hasMoreElements(); counter++) {
        Concept c = (Concept) concepts.nextElement();
      }

      msg("Visiting cmap: " + ri.getResourceName() + "  #concepts=" + counter);
      // The short sleep gives cancel's interrupt a point to end the work, raising
      // InterruptedException.
      Thread.sleep(1L);
    }
    catch (InterruptedException xcp) {
      // Marking the walk cancelled here makes recurseIntoFolder stop at its next check, just as a
      // call to cancel does.
      Thread.currentThread().interrupt();   // restore interrupt status
      _cancelled = true;
    }
    catch (Exception xcp) {
      msg("Exception loading/exploring cmap [" + ri.getResourceName() + "]:\n");
      xcp.printStackTrace();
    }
    catch (Error err) {
      msg("Error loading/exploring cmap [" + ri.getResourceName() + "]:\n");
      err.printStackTrace();
    }

  }

  /**
   * Prefixes each line so console output from this class can be told apart.
   */
  private static void  msg(String m)
  {
    msgnoh("CodeFolderRecurser: " + m);
  }
  
  private static void  msgnoh(String m)
  {
    System.out.println(m);
  }

}
