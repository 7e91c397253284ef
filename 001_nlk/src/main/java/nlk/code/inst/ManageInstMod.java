/*
 * Plugs into the core as a module and serves as the resource viewer that opens ManageInstances
 * editors. It adds a "Search/Manage Instances" item to the folder browser popup. The item is
 * enabled only when every selected tree node is a resource whose MIME major type is
 * InstanceEditorMod.MIMETYPE_TEMPLATE_MAJOR_TYPE. Choosing it opens one editor window per selected
 * resource through the ResourceReader overload of getWindowWithDisplayedResource. When a resource
 * has no stored URL, that overload first exports the project folder to an OWL file in the working
 * directory. Concept-map modification events are relayed as row or column updates. They go to the
 * editor stored as the map component's "mi" client property, or otherwise to _mi, which always
 * holds the editor created most recently.
 */
package nlk.code.inst;

import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.event.CoreInitCompletedEvt;
import core.event.MenuItemChosenEvt;
import core.event.PopupOpeningEvt;
import core.util.I18N;
import core.util.ProgressReporter;

import edu.cyverix.exception.GenericXcp;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

import nlk.base.Concept;
import nlk.base.Connection;
import nlk.base.ExtVector;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.code.owlexport.CodeOntologyFolderRecurser;
import nlk.code.owlexport.ExportSessionManager;
import nlk.event.cmap.CMapConceptTextModifiedEvt;
import nlk.event.cmap.CMapEntityAddedEvt;
import nlk.event.cmap.CMapEntityModifiedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapLinkingPhraseTextModifiedEvt;
import nlk.event.cmap.CMapModifyConceptTextEvt;
import nlk.event.code.CodeNodesTaggedEvt;
import nlk.event.code.CodeTagNodesEvt;
import nlk.folderBrowser.FBTree;
import nlk.folderBrowser.FolderBrowserWnd;
import nlk.folderBrowser.FolderNode;
import nlk.folderBrowser.PlaceNode;
import nlk.folderBrowser.ResourceNode;
import nlk.folderBrowser.ViewNode;
import nlk.resio.CMapServerListener;
import nlk.resio.PrivServer;
import nlk.resourceViewers.ResourceViewer;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.FolderFetcher;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;

/**
 * Each core lifecycle callback is implemented here, several of them empty. Of the viewer
 * overloads, only those given a ResourceInfo or a ResourceReader produce something; the rest
 * return null.
 */
public class ManageInstMod implements core.base.Module, ResourceViewer {


    /**
     * Replaced by a new ManageInstances each time handleManageInstances or one of the two building
     * getWindowWithDisplayedResource overloads runs. It is the fallback target for table updates
     * when a map component carries no "mi" client property.
     */
    ManageInstances _mi = null;
    /**
     * Set by initialize. Every menu and event registration goes through it, so initialize must run
     * before addMenus and addEvtHandlers.
     */
    public Core _core;


    public void initialize(Core c) throws Exception {

        _core = c;

        // Publishes this instance through the static getManageInstMod accessor, which returns null
        // until this line has run.
        _this = this;

    }


    /**
     * The standard name of this module.
     */
    @Override
    public String getName() {

        return "Manage Instances";
    }

    /**
     * The standard version of this module.
     */
    public String getVersion() {

        return ("Manage Instances Module - Version 0.1.0");
    }

    /**
     * The standard description of this module.
     */
    public String getDescription() {

        return ("Manage instance for ontologies");
    }

    public void registerDSTypes() throws Exception {

    }


    public void registerPopupTypes() throws Exception {

    }

    public void addMenus() throws Exception {
        // menus and menu items to add

        _core.addPopupMenu(this, "FolderBrowserWndPopup", "Search", new MenuParams("Search", 500));
        // The item path "Search/Manage Instances" must match, character for character, the strings
        // used in addEvtHandlers and handlePopupOpeningEvt, or the handlers and enable votes will
        // not reach this item.
        MenuItemParams mip = new MenuItemParams("Manage Instances",501);
        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","Search/Manage Instances",mip);

    }

    /**
     * Add Evt handlers.
     */
    public void addEvtHandlers() throws Exception {
        // event handlers to add

        int execType = 18;
        int execType2 = 17;

        MenuItemChosenEvt mice = new MenuItemChosenEvt();

        // Handlers are named by string, so renaming handleManageInstances, handlePopupOpeningEvt,
        // handleModifyEntityEvt or handleEntityAddedEvt means changing the matching string in this
        // method as well.
        _core.registerForPopupMenuItemEvt(this,"FolderBrowserWndPopup","Search/Manage Instances", mice, this, "handleManageInstances",execType);
        _core.registerForPopupMenuItemEnableVoting(this,"FolderBrowserWndPopup","Search/Manage Instances",false);
        // The popup-opening handler recomputes the enable vote every time the folder browser popup
        // opens, so the vote always reflects the current selection.
        _core.registerForPopupEvt(this,"FolderBrowserWndPopup",new PopupOpeningEvt(),this,"handlePopupOpeningEvt",5);

        // Entity-modified events drive every table update in this class. Entity-added events,
        // registered on the next line, are only logged.
        _core.registerForModuleEvt(this,new CMapEntityModifiedEvt(),this,"handleModifyEntityEvt",execType);
        _core.registerForModuleEvt(this,new CMapEntityAddedEvt(),this,"handleEntityAddedEvt",execType);
    }


    /**
     * Dispatches on the event's subclass. For tag events it logs each node's new types. For a
     * concept text change it finds every concept that reaches the edited concept through a linking
     * phrase and updates one table row per triple. For a linking phrase text change it refreshes
     * that phrase's column. Any other event is ignored.
     */
    public void handleModifyEntityEvt(CMapEvt e) {

            if (e instanceof CodeNodesTaggedEvt) {

                CodeNodesTaggedEvt cnte = (CodeNodesTaggedEvt)e;

                // Each undo event in a tag event lists the changed graphical nodes and maps each
                // node id to its new tag values. Those values are only printed here.
                for (int i = 0; i < cnte._undoEvents.size(); i++) {
                    CodeTagNodesEvt codeTagNodesEvt = (CodeTagNodesEvt) cnte._undoEvents.elementAt(i);
                    for (int j = 0; j < codeTagNodesEvt._gEntitiesToChange.size(); j++) {
                        GraphicalNode gn = (GraphicalNode) codeTagNodesEvt._gEntitiesToChange.elementAt(j);
                        ExtVector newTypes = (ExtVector) codeTagNodesEvt._tagValues.get(gn.getId());
                        System.out.println("Changed node "+gn.getNodeLabel()+" to type "+newTypes);
                    }

                }

            } else if (e instanceof CMapConceptTextModifiedEvt) {

                CMapConceptTextModifiedEvt evt = (CMapConceptTextModifiedEvt)e;
                System.out.println("New text is "+evt._text);

                // find root nodes connected to the target node via a linking phrase

                CMapModifyConceptTextEvt undoEvt = (CMapModifyConceptTextEvt)evt._undoEvents.firstElement();
                String previousText = undoEvt._text;

                GraphicalEntity entity = evt._ge;
                Concept targetConcept = (Concept)entity.getEntityRef();

                String uri = (String)targetConcept.get("COMMENT_DISPLAY");

                // These four vectors are parallel: index i in all of them describes one row,
                // namely the root URI, the relation URI, the new target URI and the old target
                // URI. They are appended together, so their sizes stay equal.
                Vector root = new Vector();
                Vector rel = new Vector();
                Vector targ = new Vector();
                Vector oldTarg = new Vector();

                if (targetConcept.hasOutgoingConnections()) {

                }

                // Walks two hops backwards, target ← linking phrase ← concept. For example, with A
                // --"has"--> B, renaming B yields one row built from the COMMENT_DISPLAY values of
                // A, "has" and the rewritten B.
                if (targetConcept.hasIncomingConnections()) {
                    // loop through the incoming connections

                    Enumeration en = targetConcept.getIncomingConnectionRefs();

                    while (en.hasMoreElements()) {
                        Connection con = (Connection)en.nextElement();
                        // Requires that the first node of each connection entering a concept is a
                        // LinkingPhrase.
                        LinkingPhrase lp = (LinkingPhrase)con.getFirstNodeRef();
                        // check to see if this LP has an incoming connection from a concept

                        Enumeration en2 = lp.getIncomingConnectionRefs();

                        while (en2.hasMoreElements()) {
                            Connection con2 = (Connection)en2.nextElement();
                            Object refObj = con2.getFirstNodeRef();
                            // Only Concept nodes on the phrase's incoming side become row
                            // subjects; any other node type is skipped.
                            if (refObj instanceof Concept) {
                                Concept rootConcept = (Concept)refObj;

                                System.out.println("update " + rootConcept.getLabel() + " " + lp.getLabel() + " " + targetConcept.getLabel());
                                // the row is rootConcept label, lp label, new target concept label

                                // each of these three need to be a URI string

                                root.add(rootConcept.get("COMMENT_DISPLAY"));
                                rel.add(lp.get("COMMENT_DISPLAY"));

                                // COMMENT_DISPLAY holds each entity's URI string. The old target
                                // URI is passed along so the table can find the row to replace.
                                // This method never writes the new URI back to the concept.
                                String oldTargetURI = (String)targetConcept.get("COMMENT_DISPLAY");
                                oldTarg.add(oldTargetURI);
                                String newText = updateURI(oldTargetURI,evt._text);

                                targ.add(newText);


                            }

                        }
                    }

                    // Rows are applied only after all triples are collected. The map component's
                    // "mi" client property takes precedence over _mi, and if both are null the row
                    // is dropped without notice.
                    for (int i=0;i<root.size();i++) {
                        String rt = (String)root.elementAt(i);
                        String rl = (String) rel.elementAt(i);
                        String tg = (String) targ.elementAt(i);
                        String ot = (String) oldTarg.elementAt(i);
                        Object compMI = e._cmapComp.getClientProperty("mi");
                        if (compMI != null) {
                            ((ManageInstances)compMI).updateTableRow(rt,rl,tg, ot);

                        } else if (_mi != null) {
                            _mi.updateTableRow(rt,rl,tg, ot);
                        }
                    }

                }

            } else if (e instanceof CMapLinkingPhraseTextModifiedEvt) {
                CMapLinkingPhraseTextModifiedEvt levt = (CMapLinkingPhraseTextModifiedEvt)e;
                System.out.println("New LP text is "+levt._text);

                // update the table column belonging to this linking phrase

                Object compMI = e._cmapComp.getClientProperty("mi");
                if (compMI != null) {
                    ((ManageInstances)compMI).updateTableCol((LinkingPhrase)levt._ge.getEntityRef());
                } else if (_mi != null) {
                    _mi.updateTableCol((LinkingPhrase)levt._ge.getEntityRef());
                }

            }


    }

    /**
     * Given a string containing potentially the local part of a URI, combine the new text with the old URI
     */
    public String updateURI(String uri, String newText) {
        if (uri != null) {
            // A "^^" marks a typed literal. Here the new text replaces everything before the
            // marker, so uri "5^^int" with newText "7" gives "7^^int".
            int caretPos = uri.indexOf("^^");

            if (caretPos >= 0) { // need to keep everything after the ^^
                return newText+uri.substring(caretPos);
            } else { // keep everything up to and including the #

                // Keeps the namespace up to and including "#", so "ex#Old" with "New" gives
                // "ex#New". Without a "#", indexOf returns -1 and the result is just newText.
                return uri.substring(0,uri.indexOf("#")+1)+newText;
            }

        } else return newText;
    }

    /**
     * Uses the same two-hop triple search as the concept branch of handleModifyEntityEvt, but
     * sends each row straight to _mi without checking the component's "mi" property. It assumes
     * every node feeding the linking phrase is a Concept.
     */
    public void handleChangeTypeEvt(CMapEvt e) {
        if (e instanceof CMapConceptTextModifiedEvt) {
            CMapConceptTextModifiedEvt evt = (CMapConceptTextModifiedEvt)e;
            System.out.println("New text is "+evt._text);

            // find root nodes connected to the target node via a linking phrase


            Concept targetConcept = (Concept)evt._ge.getEntityRef();

            if (targetConcept.hasOutgoingConnections()) {

            }

            if (targetConcept.hasIncomingConnections()) {
                // loop through the incoming connections

                Enumeration en = targetConcept.getIncomingConnectionRefs();

                while (en.hasMoreElements()) {
                    Connection con = (Connection)en.nextElement();
                    LinkingPhrase lp = (LinkingPhrase)con.getFirstNodeRef();
                    // check to see if this LP has an incoming connection from a concept

                    Enumeration en2 = lp.getIncomingConnectionRefs();

                    while (en2.hasMoreElements()) {
                        Connection con2 = (Connection)en2.nextElement();
                        Concept rootConcept = (Concept)con2.getFirstNodeRef();

                        // the row is rootConcept label, lp label, new target concept label

                        String oldText = (String)targetConcept.get("COMMENT_DISPLAY");
                        String newText = updateURI(oldText,evt._text);
                        _mi.updateTableRow((String)rootConcept.get("COMMENT_DISPLAY"),(String)lp.get("COMMENT_DISPLAY"),newText, oldText);

                    }
                }

            }

        }


    }

    /**
     * Enables Manage Instances only while every node selected in the tree is an instance resource,
     * the type that the instance editor shows.
     */
    public void handlePopupOpeningEvt(PopupOpeningEvt evt) throws Exception {
        Object c = evt._corePopup.getPopupComponent();
        // If the popup's component is not an FBTree, or nothing is selected (JTree then returns
        // null paths), tp stays null and the vote is false.
        TreePath[] tp = c instanceof FBTree ? ((FBTree)c).getSelectionPaths() : null;
        boolean resources = tp != null;
        // The loop stops at the first non-matching node. For example, selecting an instance
        // resource and then a folder votes false.
        for (int i=0;resources && i<tp.length;i++)
            resources = tp[i].getLastPathComponent() instanceof ResourceNode && InstanceEditorMod.MIMETYPE_TEMPLATE_MAJOR_TYPE.equals(
                    ((ResourceNode)tp[i].getLastPathComponent()).getResourceInfo().getResourceMIMETypeRef().getMajorType());
        evt._corePopup.setMenuItemEnableVote(this,"Search/Manage Instances",resources);
    }

    public void handleEntityAddedEvt(CMapEvt e) {
        System.out.println("Added an Entity");
    }

    /**
     * Acts only on popup invocations and expects the popup's component to be an FBTree. It
     * collects the ResourceInfo of each selected path, then opens one editor window per resource.
     */
    public void handleManageInstances(MenuItemChosenEvt evt) {

        System.out.println("Manage");

        if (!(evt.menuContainer instanceof CorePopup)) return;

        CorePopup cpopup = (CorePopup)evt.menuContainer;
        FBTree fbt = (FBTree)cpopup.getPopupComponent();

        // get the selected resource nodes and their resource info

        System.out.println("Type is "+fbt.getClass());
        TreePath[] tp = fbt.getSelectionPaths();

        if (tp != null) { // if there is at least one selected


            System.out.println("length of tree paths is " + tp.length);
            // there is a selection

            ResourceInfo[] ri = new ResourceInfo[tp.length];
            String[] pnLocation = new String[tp.length];

            for (int i=0;i<tp.length;i++) {
                Object[] treePair = tp[i].getPath();
                System.out.println("Type is "+treePair[0].getClass() + " " + treePair[1].getClass());
                Object lastNode = tp[i].getLastPathComponent();
                ViewNode vn = (ViewNode)treePair[0];

                // Every selected node is a ResourceNode, as the item is enabled only then; a null
                // ResourceInfo is only logged and skipped when showing.
                ri[i] = ((ResourceNode)lastNode).getResourceInfo();
                pnLocation[i] = null;
            }


            // This editor is replaced again by the getWindowWithDisplayedResource call below, so
            // after the loop _mi holds the editor of the last resource opened.
            _mi = new ManageInstances(_core, this);
            for (int i=0;i<tp.length;i++) {
                if (ri[i] != null) {
                    try {
                        // Builds a reader from the cached server, project and resource ids. The
                        // empty view-object table means there is no graphical parent, so the
                        // editor gets a null label. An exception for one resource is printed and
                        // the loop moves on to the next.
                        ResourceWnd wnd = getWindowWithDisplayedResource(FolderFetcher.getResourceReader(ri[i].getCachedServerId(),
                                ri[i].getCachedProjectId(), ri[i].getResourceId(), "", null, _core, this), null, null, new Hashtable());
                        if (wnd != null) wnd.setVisible(true);
                    } catch (Exception xcp) {
                        xcp.printStackTrace();
                    }
                } else {
                    System.out.println("RI "+i+" is null");
                }

            }

        }

    }

    public void initI18N() {
        // Creates the I18N object only once, on first call; later calls keep the existing
        // instance.
        if (_i18n == null) {
            _i18n = new I18N(this);
        }
    }

    public void handleCoreInitCompletedEvt(CoreInitCompletedEvt evt) throws Exception {


        System.out.println("++++++++++++++++++++Core inits have been completed in Manage Instances Module++++++++++++++++++++++++++++++++");

    }

    /**
     * Add DSInstances.
     */
    public void addDSInstances() throws Exception {

    }


    public void getFromCore() throws Exception {

    }


    /**
     * Do last-minute initialization of any thick-client objects so everything is ready once init is completed.
     */
    public void initCompleted() {

        System.out.println("Done. \n<Refactor Module> Hello. Init is completed.");

    }

    /**
     * Returns true unconditionally, so this module never holds up termination.
     */
    public boolean okToTerminate() {
        return (true);
    }

    public void preliminaryCleanup() throws Exception {

    }

    public void finalCleanup() {

    }

    public String getAuthorAddress() {

        return ("author@mail.example");
    }


    /**
     * Keyed by the listener itself, so adding the same listener twice leaves one entry. Hashtable
     * throws NullPointerException for a null listener.
     */
    private Hashtable _listeners = new Hashtable();

    public void addListener(CMapServerListener cmapServerListener) {
        _listeners.put(cmapServerListener, cmapServerListener);
    }


    /**
     * Returns the instance stored by initialize, or null if no instance has been initialized yet.
     */
    public static ManageInstMod getManageInstMod() {
        return _this;
    }

    public static ManageInstMod _this;


    public ManageInstances get_mi() {
        return _mi;
    }

    public void set_mi(ManageInstances _mi) {
        this._mi = _mi;
    }

    /**
     * Maps each selected path to a ResourceInfo at the same index. A place node gives its root
     * folder info, a folder node gives its own info, and any other node gives null. The method
     * returns null when nothing is selected.
     */
    ResourceInfo[] getSelectedFromTree(FolderBrowserWnd fbw) {
        FBTree fbt = (FBTree) fbw.getComponentShowing();

        ResourceInfo[] ri = null;

        TreePath[] tp = fbt.getSelectionPaths();

        if (tp != null) { // if there is at least one selected


            System.out.println("length of tree paths is " + tp.length);
            // there is a selection

            ri = new ResourceInfo[tp.length];
            String[] pnLocation = new String[tp.length];

            for (int i=0;i<tp.length;i++) {
                Object[] treePair = tp[i].getPath();
                System.out.println("Type is "+treePair[0].getClass() + " " + treePair[1].getClass());
                Object lastNode = tp[i].getLastPathComponent();
                ViewNode vn = (ViewNode)treePair[0];

                if (lastNode instanceof PlaceNode) {
                    PlaceNode pn = (PlaceNode)lastNode;
                    PlaceInfo placeInfo = pn.getPlaceInfo();
                    ri[i] = placeInfo.getRootFolderInfo();
                    pnLocation[i] = pn.getLabel();
                } else if (lastNode instanceof FolderNode) {
                    ri[i] = ((FolderNode)lastNode).getResourceInfo();
                    pnLocation[i] = null;
                } else {
                    ri[i] = null;
                    pnLocation[i] = null;
                }

            }

        }
        return ri;
    }

    /**
     * The I18N instance used by this module. Initially null; created by initI18N.
     */
    public I18N _i18n = null;

    CMapComponent _cmc = null;

    CoreWnd _cwnd = null;

    /**
     * Given only a URL and a MIME type, this viewer builds no component and returns null.
     */
    @Override
    public JComponent getComponentWithDisplayedResource(URL url, MIMEType mt, ProgressReporter progressListener, String viewHint, Hashtable viewObjects) throws GenericXcp {
        return null;
    }

    @Override
    public JComponent getComponentWithDisplayedResource(URL url, ResourceInfo resInfo, ProgressReporter progressReporter, String viewHint, Hashtable viewObjects) throws GenericXcp {
        // When a graphical node parent is supplied, the editor's label is its node's
        // COMMENT_DISPLAY, falling back to the node's plain label. This overload relies on _mi
        // having been created by an earlier call.
        GraphicalNode gn = (GraphicalNode)viewObjects.get("RL_GRAPHICAL_NODE_PARENT");
        CMapComponent cmc = null;
        if (gn != null) {
            Node n = gn.getNodeRef();
            String label = (String) n.get("COMMENT_DISPLAY");
            if (label == null) {
                label = n.getLabel();
            }
            cmc = _mi.show(resInfo,label);
        } else {
            cmc = _mi.show(resInfo,null);
        }
        return cmc;
    }

    @Override
    public JComponent getComponentWithDisplayedResource(Resource resource, MIMEType mt, ProgressReporter progressReporter, String viewHint, Hashtable viewObjects) throws GenericXcp {
        return null;
    }

    /**
     * Works like the URL overload above, reusing the current _mi rather than creating a new
     * editor.
     */
    @Override
    public JComponent getComponentWithDisplayedResource(Resource resource, ResourceInfo resInfo, ProgressReporter progressReporter, String viewHint, Hashtable viewObjects) throws GenericXcp {
        GraphicalNode gn = (GraphicalNode) viewObjects.get("RL_GRAPHICAL_NODE_PARENT");
        CMapComponent cmc = null;
        if (gn != null) {
            Node n = gn.getNodeRef();
            String label = (String) n.get("COMMENT_DISPLAY");
            if (label == null) {
                label = n.getLabel();
            }
            cmc = _mi.show(resInfo,label);

        } else {
            cmc = _mi.show(resInfo,null);

        }
        return cmc;
    }

    @Override
    public JComponent getComponentWithDisplayedResource(ResourceReader resReader, ProgressReporter progressReporter, String viewHint, Hashtable viewObjects) throws GenericXcp {
        return null;
    }


    @Override
    public ResourceWnd getWindowWithDisplayedResource(URL url, ResourceInfo resInfo, ProgressReporter progressReporter, String viewHint, Hashtable viewObjects) throws GenericXcp {
        return null;
    }

    /**
     * Creates a fresh editor, replacing _mi, so later table updates without an "mi" client
     * property go to this window. The label rule is the same as in the component overloads.
     */
    @Override
    public ResourceWnd getWindowWithDisplayedResource(Resource resource, ResourceInfo resInfo, ProgressReporter progressReporter, String viewHint, Hashtable viewObjects) throws GenericXcp {
        _mi = new ManageInstances(_core, this);
        GraphicalNode gn = (GraphicalNode) viewObjects.get("RL_GRAPHICAL_NODE_PARENT");
        CMapComponent cmc = null;
        if (gn != null) {
            Node n = gn.getNodeRef();
            String label = (String) n.get("COMMENT_DISPLAY");
            if (label == null) {
                label = n.getLabel();
            }
            cmc = _mi.show(resInfo, label, false);
        } else {
            cmc = _mi.show(resInfo, null, false);
        }
        // The window returned is the core window containing the editor's component, cast to
        // ResourceWnd.
        return (ResourceWnd)cmc.getContainingCoreWnd();
    }

    /**
     * Exports the ontology in the given folder to filename and returns true once the export thread
     * has finished. Any exception prints a trace, shows an error dialog and makes the method
     * return false.
     */
    public boolean generateOWLFile(String filename, ResourceInfo folderInfo) {

        // This is the serialization name handed to the recurser, which writes the ontology in that
        // format.
        String ontologyFormat = "RDF/XML-ABBREV";

        try {

            FileOutputStream fos = new FileOutputStream(filename);

             CodeOntologyFolderRecurser ofr =

                        new CodeOntologyFolderRecurser(new ExportSessionManager( _core, this),
                                folderInfo, fos, ontologyFormat);


                ofr.startRecursion("Creating OWL file from Ontology folder " + folderInfo.getResourceName());

                // The join blocks until the recursion thread ends, so the file is fully written
                // before true is returned and callers can open it at once.
                ofr._thread.join(); // wait for the export thread to finish


                return true;



        } catch (Exception xcp) {
            System.out.println("\n\n\nXCP exporting: "); xcp.printStackTrace();

            JOptionPane.showMessageDialog(
                    null, // no parent component
                    "Exception generated while exporting Ontology:\n" +
                            xcp.getMessage(), "Exception ", JOptionPane.ERROR_MESSAGE);


        }
        return false;
    }

    /**
     * Resolves a URL for the editor. It uses the reader's stored URL when there is one; otherwise
     * it exports the resource's project folder to a temporary OWL file and uses that file's URL. A
     * malformed URL or a failed export yields null instead of a window.
     */
    @Override
    public ResourceWnd getWindowWithDisplayedResource(ResourceReader resReader, ProgressReporter progressReporter, String viewHint, Hashtable viewObjects) throws GenericXcp {
        _mi = new ManageInstances(_core, this);
        ResourceInfo resInfo = resReader.getResourceInfo();
        URL storedURL;
        String tfURL = "";
        try {
            storedURL = resReader.getURLToResource();
            if (storedURL != null) {
                tfURL = storedURL.toExternalForm();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        GraphicalNode gn = (GraphicalNode) viewObjects.get("RL_GRAPHICAL_NODE_PARENT");
        ObjectId owlFileId = null;

        if (gn != null) {
            owlFileId = (ObjectId)gn.getGraphicalConceptMapRef().getConceptMapRef().get("The RID of the hidden cmap containing the owlfile part");
        }

        if (storedURL == null) { // generate the OWL file into a temporary file


            // The folder comes from the resource's cached project id, so the export covers the
            // whole project that contains the resource.
            ResourceInfo folderInfo = PrivServer.getPrivServer().getResourceInfo(resInfo.getCachedProjectId());

            // The file name is "I" plus the folder name plus ".owl" in the working directory; a
            // folder named "Animals" gives IAnimals.owl. Exporting the same folder again
            // overwrites that file.
            String tempFileName = CMapSettings.getCMapSettings().getWorkingDirectory() + File.separator + "I" + folderInfo.getResourceName() + ".owl";

            // On failure generateOWLFile has already shown an error dialog, so this method just
            // returns null.
            if (!generateOWLFile(tempFileName,folderInfo)) return null;

            try {
                tfURL = (new File(tempFileName).toURL()).toExternalForm();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            }
        }

            CMapComponent cmc = null;
            if (gn != null) {

                Node n = gn.getNodeRef();
                String label = (String) n.get("COMMENT_DISPLAY");
                if (label == null) {
                    label = n.getLabel();
                }
                // The four-argument show also receives the URL string, either the stored URL or
                // the generated file's URL.
                cmc = _mi.show(resInfo, label, tfURL, false);
            } else {
                cmc = _mi.show(resInfo, null, tfURL, false);

            }
        return (ResourceWnd)cmc.getContainingCoreWnd();

    }
}
