/*
 * Runs an ontology import as a MonitoredTask: a constructor records a URL or a file, and doTask
 * reads the models through OWLImportMod.readModel. Unless cancelled, it then builds the concept
 * map with createOntologyCmap2, keeping the value for getResult. The URL wins when set; on an
 * exception result stays null, the trace is printed, and a dialog shows the message when the
 * window is shown.
 */
package nlk.code.owlimport;

import core.base.CoreWnd;

import java.io.File;

import javax.swing.JOptionPane;

import nlk.code.MonitoredTask;

public class OntologyCreator extends MonitoredTask {
	public OntologyCreator(String url, CoreWnd parentWnd, OWLImportMod mod) {
		this(parentWnd, "Ontology Import", "Reading ontology from " + url, true, 0, 0, mod);
		this.url = url;
		// Set last: doTask spins until it sees this volatile flag, and the write makes url,
		// assigned just before, visible to that thread.
		constructed = true;
	}
	
	public OntologyCreator(String url, CoreWnd parentWnd, OWLImportMod mod, boolean showWindow) {
		this(parentWnd, "Ontology Import", "Reading ontology from " + url, true, 0, 0, mod, showWindow);
		// Stored in the field as well as passed on, because doTask reads _showWindow.
		this._showWindow = showWindow;
		this.url = url;
		constructed = true;
	}
	
	public OntologyCreator(File f, CoreWnd parentWnd, OWLImportMod mod) {
		this(parentWnd, "Ontology Import", "Reading " + f.getAbsolutePath(), true, 0, 0, mod);
		this.f = f;
		constructed = true;
	}
	
	/**
	 * Leaves constructed unset, so doTask keeps waiting until a caller sets it after filling url
	 * or f.
	 */
	public OntologyCreator(CoreWnd parentWnd, String dlgTitle, String dlgLabel, boolean cancelButton, int maxProgress, int dlgDelay, OWLImportMod mod) {
		super(parentWnd, dlgTitle, dlgLabel, cancelButton, maxProgress, dlgDelay);
		this.mod = mod;
	}
	
	public OntologyCreator(CoreWnd parentWnd, String dlgTitle, String dlgLabel, boolean cancelButton, int maxProgress, int dlgDelay, OWLImportMod mod, boolean show) {
		super(parentWnd, dlgTitle, dlgLabel, cancelButton, maxProgress, dlgDelay, show);
		this.mod = mod;
	}
		
	public void doTask() {
		msg("Entering doTask()");
		// the super constructor starts this thread before the fields below are set
		while (!constructed)
			Thread.yield();
		long t = System.currentTimeMillis();
		OWLImportMod.Models models = null;
		try {
			if(url != null) {
				models = OWLImportMod.readModel(url, this);
			}
			else {
				models = OWLImportMod.readModel(f, this);
			}						
			if(!isCancelled()) {
				// t is the time in milliseconds taken before the models were read.
				result = mod.createOntologyCmap2(t, models, this, _showWindow, url, f);
			}
		}
		catch(Exception xcp) {
			if(_showWindow) {
				JOptionPane.showMessageDialog(getProgressDlg(), xcp.getMessage(), "Ontology Import Exception", JOptionPane.ERROR_MESSAGE);
			}
			xcp.printStackTrace();
		}
		msg("Finished doTask()");
	}
	
	public Object getResult() { return result; }
	
	protected void msg(String x) {
		System.out.println("OntologyCreator: " + x);
	}
	
	OWLImportMod mod;
	String url;
	File f;
	Object result = null;
	boolean _showWindow = true;
	volatile boolean constructed; // no initializer, which would run after this thread has started
}
