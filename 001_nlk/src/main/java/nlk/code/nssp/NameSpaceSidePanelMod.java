/*
 * Adds five "Show ..." entries to the concept popup menu of concept map windows and, when a
 * window's side panel is created, builds a NameSpaceSidePanel for the map in focus and adds it
 * behind a side-panel button. The panel is also stored on the concept map under the transient key
 * "nssp". When a Show entry is chosen, handleShow reads the panel back from that key and asks it
 * for resources related to the selected concept's COMMENT_DISPLAY value. It shortens each resource
 * to a prefixed name with changeURLtoQname and shows the names in a suggester box at the node. If
 * no side panel was ever created for that map, handleShow finds nothing under the key and returns
 * without effect.
 */
package nlk.code.nssp;

import com.hp.hpl.jena.rdf.model.Resource;

import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuSeparatorParams;
import core.event.MenuItemChosenEvt;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import nlk.base.ConceptMap;
import nlk.base.ExtHashtable;
import nlk.base.GraphicalConcept;
import nlk.base.ObjectId;
import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanel;
import nlk.cmapSidePanel.CMapSidePanelButton;
import nlk.code.CodeMod;
import nlk.code.LPSuggesterModHelper;
import nlk.event.cmap.CMapStartTextEditNodeEvt;
import nlk.event.cmapSidePanel.CMapSidePanelCreatedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelEvt;
import nlk.exception.DuplicateElementXcp;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;

public class NameSpaceSidePanelMod implements core.base.Module {

    /**
     * Stores the core for the later registration calls and publishes this instance in the static
     * _this, so initialize must run before addEvtHandlers, addMenus or getNSSPM are of use.
     */
    public void initialize(Core core) throws Exception {
        _core = core;
        Class c = NameSpaceSidePanelMod.class;
        _this = this;
    }
    public void addEvtHandlers() throws Exception {
        int execType = 18;

        // Popup menu
        MenuItemChosenEvt mice = new MenuItemChosenEvt();
        // All five entries share one event object and the one handler; handleShow tells them apart
        // only by the menu label, so these labels must match the strings it compares.
        _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Show Parents", mice, this, "handleShow", execType);
        _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Show Instances", mice, this, "handleShow", execType);
        _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Show Children", mice, this, "handleShow", execType);
        _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Show Domains", mice, this, "handleShow", execType);
        _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Show Ranges", mice, this, "handleShow", execType);
        // Side-panel events go to handleCMapSidePanelEvt, which reacts only to panel creation.
        _core.registerForModuleEvt(this, new CMapSidePanelEvt(), this,
            "handleCMapSidePanelEvt", 18);
    }
    /**
     * Adds the labels that addEvtHandlers registered handlers for, framed by a separator before
     * and after.
     */
    public void addMenus() throws Exception {
        

        MenuItemParams mip = new MenuSeparatorParams ( 18200 );
        _core.addPopupMenuItem(this, "CMapWndConceptPopup", "---", mip);
        
        mip = new MenuItemParams("Show Parents",
                18201, null);
        _core.addPopupMenuItem(this,  "CMapWndConceptPopup", "Show Parents", mip);  
        
        mip = new MenuItemParams("Show Children",
                18202, null);
        _core.addPopupMenuItem(this,  "CMapWndConceptPopup", "Show Children", mip);  
        
        mip = new MenuItemParams("Show Instances",
                18203, null);
        _core.addPopupMenuItem(this,  "CMapWndConceptPopup", "Show Instances", mip);
        
        mip = new MenuItemParams("Show Domains",
                18204, null);
        _core.addPopupMenuItem(this,  "CMapWndConceptPopup", "Show Domains", mip);
        
        mip = new MenuItemParams("Show Ranges",
                18205, null);
        _core.addPopupMenuItem(this,  "CMapWndConceptPopup", "Show Ranges", mip);
        
        mip = new MenuSeparatorParams ( 18206 );
        _core.addPopupMenuItem(this, "CMapWndConceptPopup", "----", mip);
    }
    
    public String getName() {
        return "Name Space Side Panel";
    }
    public String getVersion() {
        return "1.0";
    }
    public String getDescription() {
        return "Name Space Side Panel";
    }
    public String getAuthorAddress() {
        return "author@mail.example";
    }
    public boolean okToTerminate() {
        return true;
    }
    public void registerDSTypes() throws Exception {
    }
    public void registerPopupTypes() throws Exception {
    }
    public void addDSInstances() throws Exception {
    }
    public void getFromCore() throws Exception {
    }
    public void initCompleted() {
    }
    public void preliminaryCleanup() throws Exception {
    }
    public void finalCleanup() {
    }
    /**
     * Any side-panel event other than a creation event is ignored.
     */
    public void handleCMapSidePanelEvt(CMapSidePanelEvt e) {
        if (e instanceof CMapSidePanelCreatedEvt) {
            handleCMapSidePanelCreated((CMapSidePanelCreatedEvt) e);
        }
    }
  public void handleCMapSidePanelCreated(CMapSidePanelCreatedEvt e) {
      addComponentToSidePanel(e.getOwnerCMapWnd());
    }
  /**
   * Returns the instance stored by initialize, or null if initialize has not run yet.
   */
  public static NameSpaceSidePanelMod getNSSPM() {
      return _this;
  }
  /**
   * Returns the panel built by the most recent addComponentToSidePanel, or null before the first
   * one.
   */
  public NameSpaceSidePanel getNSSP() {
      return _nssp;
  }
    /**
     * Does nothing when the window's side panel already holds a button of BUTTON_TYPE, so a
     * repeated creation event for the same window never adds a second panel.
     */
    private void addComponentToSidePanel(CMapWnd cmw) {
        CMapComponent cmc = cmw.getCMapComponentInFocus();
        ConceptMap cm = cmc.getGraphicalConceptMapRef().getConceptMapRef();
        CMapSidePanel sidePanel = cmw.getSidePanel();
        CMapSidePanelButton spButton = 
            sidePanel.getSidePanelButton(BUTTON_TYPE);
        if (spButton != null) { // already put on
        } else { // add it on for the first time
            // _nssp is replaced for each new window, so getNSSP reflects only the latest one,
            // while handleShow finds each map's own panel through the concept map key.
            _nssp = new NameSpaceSidePanel(cmc);
            // init must run before getMainPanel, which hands back the component that is sized and
            // placed on the button.
            _nssp.init();
            _NSPanel = _nssp.getMainPanel();

            _NSPanel.addComponentListener(new NameSpaceComponentListener());
            // Minimum and preferred size are both 460 by 293, so layout cannot shrink the panel
            // below its preferred size.
            _NSPanel.setMinimumSize(new Dimension(460, 293));
            _NSPanel.setPreferredSize(new Dimension(460, 293));
            _nssp.setSplitPane(0.9);
            // This transient entry is the only link handleShow uses to find the panel for the map
            // whose popup was used.
            cm.putTrans("nssp", _nssp);
            try {
                // The icon resource is resolved relative to CodeMod's class, and the same icon is
                // passed for all three button states.
                ImageIcon nsIcon = new ImageIcon(CodeMod._mod.getClass().getResource("images/icons/NameSpaceSP.gif"));
                sidePanel.addSidePanelButton(nsIcon, nsIcon,
                                              nsIcon, "This Semantic Space",
                                              BUTTON_TYPE, _NSPanel, this,
                                              4900);
                // The window is recorded only after the button was added; a DuplicateElementXcp
                // skips this line and is swallowed.
                _panelsControlTable.put(cmw, _NSPanel);
            } catch (DuplicateElementXcp xcp) {
            }
        }
    }
    
    /**
     * The target component comes from the popup when the menu container is a CorePopup, or from
     * the focused component when it is a map window; any other container ends the call.
     */
    public void handleShow(MenuItemChosenEvt evt) {
        CMapComponent cmc = null;
        CoreWnd cwnd = null;
        if (evt.menuContainer instanceof CorePopup) {
            CorePopup cpopup = (CorePopup) evt.menuContainer;
            cmc = (CMapComponent) cpopup.getPopupComponent();
            cwnd = cpopup.getComponentsWindow();
        } else if (evt.menuContainer instanceof CMapComponentWndInterface) {
            cwnd = (CoreWnd) evt.menuContainer;
            CMapComponentWndInterface cmcwi = (CMapComponentWndInterface) cwnd;
            cmc = cmcwi.getCMapComponentInFocus();
        } else { return; }
        ConceptMap cm = cmc.getGraphicalConceptMapRef().getConceptMapRef();
        NameSpaceSidePanel nssp = (NameSpaceSidePanel) cm.getTrans("nssp");
        if (nssp == null) { return; }
        
        // Only the first selected entity is used, and it is treated as a concept.
        GraphicalConcept gc = (GraphicalConcept)
        cmc.getSelectedGraphicalEntitys().nextElement();
        // The COMMENT_DISPLAY value serves as the URL for the lookups; when it is null or empty hs
        // stays empty and no box is shown.
        String url = (String) gc.getConceptRef().get("COMMENT_DISPLAY");
        HashSet hs = new HashSet();
        if (url != null && !url.equals("")) {
            Set resSet = null;
            if (evt.menuSpec.equals("Show Parents")) {
                resSet = nssp.getSuperClasses(url);
            }else if (evt.menuSpec.equals("Show Children")) {
                resSet = nssp.getSubClasses(url);
            }else if (evt.menuSpec.equals("Show Instances")) {
                resSet = nssp.getInstances(url);
            }else if (evt.menuSpec.equals("Show Domains")) {
                resSet = nssp.getDomains(url);
            }else if (evt.menuSpec.equals("Show Ranges")) {
                resSet = nssp.getRanges(url);
            }
            // Result elements may be Resources or HashSets of Resources; for a HashSet only the
            // first element its iterator yields is used. An element of neither kind leaves r at
            // the previous value, which the set hs absorbs as a duplicate.
            if (resSet != null && resSet.size() > 0) {
                Resource r = null;
                Iterator iterator = resSet.iterator();
                while (iterator.hasNext()) {
                    Object o = iterator.next();
                    if (o instanceof HashSet) {
                        HashSet reshs = (HashSet) o;
                        r = (Resource) reshs.iterator().next();
                    } else if (o instanceof Resource) {
                        r = (Resource) o;
                    }
                    if (r != null) {
                        String resourceStr = r.toString();
                        String qstr = changeURLtoQname(cm,resourceStr);
                        hs.add(qstr);
                        System.out.println("Adding " + qstr);
                    }
                }
            }else {
                // An empty or null result adds one message: "No parents defined" for Show Parents
                // and "No instances defined" for every other entry.
                if (evt.menuSpec.equals("Show Parents")) {
                    hs.add("No parents defined");
                }else
                    hs.add("No instances defined");
            }
        }
        if (hs != null && hs.size() > 0) {
            Vector myvec = new Vector(hs);
            Collections.reverse(myvec);
            // The suggester receives the set of names and is bound to the component and node; the
            // start-edit event built below, with a fresh ObjectId, tells showBoxAtNode where to
            // place the box.
            LPSuggesterModHelper smh = new LPSuggesterModHelper(_core, this, hs);
            smh.setType("individual");
            smh.setCmapComp(cmc);
            smh.setCurrentSelectedGNode(gc);
            
            CMapStartTextEditNodeEvt sevt = new CMapStartTextEditNodeEvt();
            sevt._actionId = new ObjectId();
            sevt._cmapComp = cmc;
            sevt._ge = gc;
                         
            smh.showBoxAtNode(sevt);
        }
    }
 
  /**
   * Splits a URL at its first '#' and looks the namespace part, '#' included, up in the map's
   * "<reversenamespace>" table. For "base/animals#Dog" the key is "base/animals#" and the local
   * name is "Dog"; a prefix "an" gives "an:Dog", an empty prefix gives "Dog". When there is no
   * entry, no '#' after the first character, or no '/', the URL is returned unchanged.
   */
  public String changeURLtoQname( ConceptMap cmap, String url) {
    ExtHashtable et = (ExtHashtable) cmap.get("<namespace>");
    ExtHashtable pet =  (ExtHashtable) cmap.get("<reversenamespace>");
    int thashPos = url.indexOf("#");
    int tslashPos = url.lastIndexOf("/");
    if (thashPos > 0 && tslashPos > 0) {
        //we will work with this url
        String tprefix = url.substring(tslashPos+1, thashPos);
        String turl = url.substring(0, thashPos+1);
        String tlocalName = url.substring(thashPos + 1);
        String qname = (String) pet.get(turl);
        if (qname != null) {
            if (qname.equals(""))
                return tlocalName;
            else return (qname + ":" + tlocalName); 
            
        }else return url; //we didn't find any
    }else return url; //we didn't find any hashes, so we will leave this url alone
    
  }
    
    /**
     * Attached to the side panel in addComponentToSidePanel; every callback is empty, so showing,
     * hiding, moving or resizing the panel triggers nothing here.
     */
    class NameSpaceComponentListener implements ComponentListener {
        public void componentHidden(ComponentEvent e) {
        }
        public void componentMoved(ComponentEvent e) {
        }
        public void componentResized(ComponentEvent e) {
        }
        public void componentShown(ComponentEvent e) {
        }
    }
    
  /**
   * Serves both as the type given when the button is added and as the key used to detect that it
   * is already present.
   */
  public static String BUTTON_TYPE = "NameSpaceSidePanel";
  JPanel _NSPanel = null;
  private Core _core;
  /**
   * Maps each map window to the main panel added to its side panel.
   */
  private Hashtable _panelsControlTable = new Hashtable();
  private NameSpaceSidePanel _nssp;
  /**
   * Static, so it holds the instance that last ran initialize.
   */
  private static NameSpaceSidePanelMod _this;

}
