/*
 * Adds a "Check Exportability" item to the concept map window's Tools menu and handles it. The
 * handler writes the focused map to a temporary OWL file through CodeCmapParser. If the errors
 * dialog lists any of the parser's exceptions, that dialog is shown and checking stops. Otherwise
 * LintPellet checks the saved file, a LintWindow shows its text, and a walk over the map's
 * concepts adds construction errors to the same window. Both menu methods use the core stored by
 * initialize.
 */
package nlk.code.lint;

import core.base.Core;
import core.base.MenuItemParams;
import core.event.MenuItemChosenEvt;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;

import javax.swing.JOptionPane;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.ExtVector;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.code.owlexport.CodeCmapParser;
import nlk.code.owlexport.ExportErrorsDlg;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;

public class LintMod implements core.base.Module {
    /**
     * Set by initialize; addMenus and addEvtHandlers dereference it, so initialize must run before
     * them.
     */
    private Core _core;

    public LintMod() {
    }
    public void initialize(Core c) throws Exception {
        _core = c;
    }
    public void registerDSTypes() throws Exception {
    }
    public void registerPopupTypes() throws Exception {
    }
    public void addMenus() throws Exception {
        MenuItemParams mip = null;
        mip = new MenuItemParams("Check Exportability", 612);
        // The window type "CMapWnd" and path "Tools/checkExport" must match the strings in
        // addEvtHandlers, or choosing the item reaches no handler.
        _core.addWndMenuItem(this, "CMapWnd", "Tools/checkExport", mip);
    }
    public void addEvtHandlers() throws Exception {
        int execType = 17;
        MenuItemChosenEvt mice = new MenuItemChosenEvt();
        // The handler is named by a string, so renaming handleCheckExport requires changing this
        // argument too.
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "Tools/checkExport", mice,
            this, "handleCheckExport", execType);
    }
    public void addDSInstances() throws Exception {
    }
    public void getFromCore() throws Exception {
    }

    public void initCompleted() {
    }

    @Override
    public String getName() {
        return "LintMod";
    }

    public String getVersion() {
        return "0.1";
    }

    public String getDescription() {
        return "Module to check for unexportable content in ontologies";
    }

    public boolean okToTerminate() {
        return true;
    }

    public void preliminaryCleanup() throws Exception {
    }

    public void finalCleanup() { 
    }

    public String getAuthorAddress() {
        return null;
    }

    public void handleCheckExport(MenuItemChosenEvt evt) {
        // The menu container is the window registered as "CMapWnd"; the map checked is the one in
        // focus there.
        CMapComponent cmc = ((CMapComponentWndInterface)evt.menuContainer).getCMapComponentInFocus();
        GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
        gcm.getConceptMapRef();
        // Before checking for unexportable content, first try parsing
        File tmpSav = new File("tmpSav.owl");
        // The relative file resolves against the working directory, and every check overwrites the
        // same file; its URI is what LintPellet later reads.
        String uriToSav = tmpSav.toURI().toString();
        try {
            FileOutputStream fos =  new FileOutputStream(tmpSav);
            CodeCmapParser cmpsr = new CodeCmapParser(cmc, fos, "RDF/XML-ABBREV");
            boolean ok = true;
            // Exceptions collected by the parser are inspected right after it is built from the
            // stream and the syntax name.
            if (cmpsr.getExceptions().size()>0) {
                System.out.println("# Exceptions: "+cmpsr.getExceptions().size());
                ExportErrorsDlg eed = new ExportErrorsDlg(cmc.getContainingCoreWnd(), cmpsr.getExceptions(), cmc);
                // The dialog may list none of the parser's exceptions; in that case it is not
                // shown and checking goes on as if there were none.
                if (eed._eep.getNumListedExceptions()==0) {
                    ok= true;
                } else {
                    eed.setVisible(true);
                    ok = false;
                }
            }
            if (ok) {
                // The stream is closed before LintPellet reads the file by URI, so the written
                // content is complete on disk.
                fos.close();
                LintPellet lp = new LintPellet();
                String errors = lp.checkOntology(uriToSav);
                LintWindow lw = new LintWindow(_core,lp);
                lw.setVisible(true);
                lw.setText(errors);
                // Runs after the window is visible, so construction errors appear in its first
                // tab.
                getConstructionErrors(lw,cmc);
            }
        } catch (Exception xcp) {
            System.out.println("\n\n\nXCP exporting: ");
            xcp.printStackTrace();
            // Any exception from export, checking or window setup ends here as a modal error
            // dialog with its message.
            JOptionPane.showMessageDialog(cmc.getContainingCoreWnd().getDialogParentFrame(),
                    "Exception generated while trying to write Cmap Ontology:\n"+xcp.getMessage(),
                    "Exception ",JOptionPane.ERROR_MESSAGE);
        }
    }
    /**
     * Node types are stored either as one String or as an ExtVector of them. For example,
     * node_type "literal" or a vector holding "literal" both match "literal"; a missing value or
     * any other kind of object gives false.
     */
    private boolean hasOrIsType(Concept c, String type) {
        Object typeObj = c.get("node_type");
        if (typeObj instanceof String) {
            String typeStr = (String) typeObj;
            return typeStr.equals(type);
        } else if (typeObj instanceof ExtVector) {
            ExtVector typeVec = (ExtVector) typeObj;
            return typeVec.contains(type);
        }

        return false; 
    }
    private void getConstructionErrors(LintWindow lw, CMapComponent cmc) {
        GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
        ConceptMap cm = gcm.getConceptMapRef();
        boolean added = false;
        Enumeration e = cm.getConceptRefs();
        while (e.hasMoreElements()) {
            Concept c = (Concept)e.nextElement();
            // The first graphical representation is the one selected on double-click; this assumes
            // every concept has at least one.
            GraphicalConcept gc = (GraphicalConcept)c.getGraphicalRepRefs().nextElement();
            // The only rule checked: a concept typed literal must have no outgoing connections.
            if (hasOrIsType(c, "literal")) {
                if (c.hasOutgoingConnections()) {
                    lw.addError(new ConstructionError("Literal "+c.getLabel()+" cannot have outgoing links",gc, cmc));
                    added = true;
                }
            }
        }
        // With no errors, a placeholder entry with null node and component keeps the list
        // non-empty; LintWindow ignores double-clicks on it because of those nulls.
        if (!added) {
            lw.addError(new ConstructionError("No errors found", null, null));
        }
    }
}
