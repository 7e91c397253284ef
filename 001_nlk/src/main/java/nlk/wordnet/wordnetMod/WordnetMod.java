package nlk.wordnet.wordnetMod;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.MenuSeparatorParams;
import core.event.MenuItemChosenEvt;
import core.event.PopupOpeningEvt;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;
import core.util.CoreOptionPane;
import core.util.I18N;

import java.awt.Point;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.DrawingContext;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.Node;
import nlk.base.StyleSheet;
import nlk.cmap.CMapWnd;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapConceptSelectedEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapLinkingPhraseSelectedEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.cmap.CMapSelectConceptEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeletedEvt;
import nlk.util.CMapComponent;
import nlk.util.IconMapper;
import nlk.wordnet.wordnetWindow.WordnetEditionListener;
import nlk.wordnet.wordnetWindow.WordnetWindow;

/**
 * The Wordnet module controls interaction between the user and the GUI that presents the
 * searching/user interface dialog. For a detailed API reference, see the {@link core.base.Module Module}
 * interface.
 */
public class WordnetMod implements core.base.Module, WordnetEditionListener {

   /**
    * Core module initialization. Stores the core pointer locally.
    */
   public void initialize(Core c) throws Exception {
      _core = c;

      _i18N = new I18N("nlk.wordnet.encodings.WordnetMod");
   }

   /**
    * Initialization step 2. Nothing to be done.
    */
   public void registerDSTypes() throws Exception {
      // nothing to be done
   }


   /**
    * Initialization step 3. Registers popup types.
    */
   public void registerPopupTypes() throws Exception {

      _core.registerPopupType("CMapWndConceptPopup");
      _core.registerPopupType("CMapWndLinkingPhrasePopup");
   }


   /**
    * Initialization step 4. Adds a separator and the wordnet item to the concept and linking phrase
    * popups and to the Tools menu of the CMapWnd.
    */
   public void addMenus() throws Exception {

      MenuItemParams mip = null;

      // adds the wordnet item to the concept popup.
      mip = new MenuSeparatorParams(_WORDNET_CMAPWND_CPTPOPUP_SEPARATOR_ORDER);
      // The same separator name is used in both popups; the separator and item orders place the
      // item right after its separator.
      _core.addPopupMenuItem(this, "CMapWndConceptPopup", "---wn---", mip);

      mip = new MenuItemParams(_i18N.getString("WORDNET_ITEM_NAME"),
         _WORDNET_CMAPWND_CPTPOPUP_ITEM_ORDER);
      _core.addPopupMenuItem(this, "CMapWndConceptPopup", _WORDNET_ITEM_NAME, mip);
      // adds the wordnet item to the linking phrase popup.
      mip = new MenuSeparatorParams(_WORDNET_CMAPWND_LPPOPUP_SEPARATOR_ORDER);
      _core.addPopupMenuItem(this, "CMapWndLinkingPhrasePopup", "---wn---", mip);

      mip = new MenuItemParams(_i18N.getString("WORDNET_ITEM_NAME"),
         _WORDNET_CMAPWND_LPPOPUP_ITEM_ORDER);
      _core.addPopupMenuItem(this, "CMapWndLinkingPhrasePopup", _WORDNET_ITEM_NAME, mip);

     
      

      // adds the wordnet item in the Cmap Wnd Tools menu
      mip = new MenuSeparatorParams(_WORDNET_CMAPWND_SEPARATOR_ORDER);
      // The separator name carries the Tools menu prefix so it lands in that menu, as the item
      // name does.
      _core.addWndMenuItem(this, "CMapWnd", _MAIN_MENU_ENTRY+"---wn---", mip);

      mip = new MenuItemParams(_i18N.getString("WORDNET_ITEM_NAME"),
         _WORDNET_CMAPWND_ITEM_ORDER);
      _core.addWndMenuItem(this, "CMapWnd", _WORDNET_ITEM_NAME_ON_MENU, mip);

   }

   /**
    * Initialization step 5. Registers event handlers.
    */
   public void addEvtHandlers() throws Exception {
      // These values are handed to the core as execution types for the handlers; window-closed
      // handling uses a different one than the rest.
      int execType = 18;
      int windowExecType = 5;
      // register core/user events to call handlers
      _core.registerForWndEvt(this, "CMapWnd",
         new WndActivatedEvt(), this, "handleCMapWindowActivated", execType);
         
      _core.registerForWndEvt(this, "CMapWnd",
          new WndClosedEvt(), this, "handleCMapWindowClosed", windowExecType);

      _core.registerForModuleEvt(this, new CMapConceptSelectedEvt(),
            this, "handleCptSelected", execType);
      
      _core.registerForModuleEvt(this, new CMapLinkingPhraseSelectedEvt(),
            this, "handleLinkingPhraseSelected", execType);
      
      _core.registerForModuleEvt(this, new CMapEntityTextModifiedEvt(),
            this, "handleEntityTextModified", execType);
      
    _core.registerForModuleEvt(this, new CMapVectorOfEntitiesDeletedEvt(),
            this, "handleVectorOfEntitiesDeleted", execType);

      _core.registerForWndMenuItemEvt(this, "CMapWnd",
         _WORDNET_ITEM_NAME_ON_MENU, new MenuItemChosenEvt(),
         this, "handleMenuWordnet", execType);

      _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup",
         _WORDNET_ITEM_NAME, new MenuItemChosenEvt(),
         this, "handleMenuWordnetOnEntity", execType);
      
      _core.registerForPopupMenuItemEvt(this, "CMapWndLinkingPhrasePopup",
    		  _WORDNET_ITEM_NAME, new MenuItemChosenEvt(),
    		  this, "handleMenuWordnetOnEntity", execType);
      
      _core.registerForPopupEvt(this, "CMapWndConceptPopup",
         new PopupOpeningEvt(), this, "handleEntityPopupOpening", execType);
      _core.registerForPopupEvt(this, "CMapWndLinkingPhrasePopup",
          new PopupOpeningEvt(), this, "handleEntityPopupOpening", execType);

      // menu items enable votes

      _core.registerForWndMenuItemEnableVoting(this, "CMapWnd",
         _WORDNET_ITEM_NAME_ON_MENU, false);
      _core.registerForPopupMenuItemEnableVoting(this,
         "CMapWndConceptPopup", _WORDNET_ITEM_NAME, false);
           _core.registerForPopupMenuItemEnableVoting(this,
     		    "CMapWndLinkingPhrasePopup", _WORDNET_ITEM_NAME, false);
      

   }

   /**
    * Initialization step 6. Nothing to be done.
    */
   public void addDSInstances() throws Exception {
      // nothing to be done
   }

   /**
    * Initialization step 7. Nothing to be done.
    */
   public void getFromCore() throws Exception {
      //nothing to be done
   }

   /**
    * Initialization step 8. Nothing to be done.
    */
   public void initCompleted() {
      //nothing to be done
   }

   /**
    * @return the module name.
    */
   @Override
   public String getName() {
      return "wordnetMod";
   }

   /**
    * @return the module version.
    */
   public String getVersion() {
      return "1.0";
   }

   /**
    * @return the module description.
    */
   public String getDescription() {
      return "Wordnet Module";
   }

   /**
    * Indicates whether it is ok to terminate, which in this
    * case is always true.
    * @return true
    */
   public boolean okToTerminate() {
      return true;
   }

   /**
    * Nothing to be done.
    */
   public void preliminaryCleanup() throws Exception {
      //nothing to be done
   }

   /**
    * Nothing to be done.
    */
   public void finalCleanup() {
      //nothing to be done
   }

   /**
    * Called to inform other entities on the address to ask module questions.
    * @return questions address.
    */
   public String getAuthorAddress() {
      return "author@mail.example";
   }

   @Override
   public void addStringAsNewConcept(String str) {
      // Does nothing when no cmap window has been activated or the last one was closed.
      if (_currentCMapComponent != null) {
         try {
            //create event
            CMapAddConceptEvt addConceptEvent = new CMapAddConceptEvt();
            GraphicalConcept gc = new GraphicalConcept(new Concept(str));
            //make the stylesheet overriding all default values at once
            //this code copies the keys and values from the actual cmap stylesheet and the default (of
            //the cmap) stylesheet, if any to the new stylesheet
            
                    
            StyleSheet ssNew = new StyleSheet();
            StyleSheet cmSS = null;
            StyleSheet cmDNSS = null;
            try {
               cmSS = _currentCMapComponent.getGraphicalConceptMapRef().getStyleSheet();
               cmDNSS = _currentCMapComponent.getGraphicalConceptMapRef().getDefaultNamedStyleSheet();
            }
            catch (Exception e) {
            }
            // Falls back to the drawing context's static default sheet when the map sheet is
            // unavailable or lookup threw.
            if (cmSS == null) {
               _currentCMapComponent.getDrawingContext();
               cmSS = DrawingContext.defaultStyleSheet;
            }
            //make the copy starting with the cmap styleSheet (if any) or the default styleSheet
            Enumeration enCMKeys = cmSS.getAllKeysStartingWith(
             "nlk.base.GraphicalConcept.");
            while (enCMKeys.hasMoreElements()) {
               String key = (String) enCMKeys.nextElement();
               Object value = cmSS.get(key);
               if (value!=null) ssNew.put(key, value);
            }
            //override the default values for the styleSheet in the cmap (if there is one cmDNSS)
            
            if (cmDNSS != null) {
               //remove all keys that start with the concept prefix
               enCMKeys = cmDNSS.getAllKeysStartingWith(
                "nlk.base.GraphicalConcept.");
               while (enCMKeys.hasMoreElements()) {
                  String key = (String) enCMKeys.nextElement();
                  ssNew.remove(key);
               }
               //set the style sheet parent to the cmap default stylesheet.
               ssNew.setParent(cmDNSS);
            }
            //assign the new stylesheet to the concept
            
            gc.setStyleSheet(ssNew);          
            
            //take next available point
            Point freePoint = getFreePointInCurrentCMapComponent();
            gc.setX(freePoint.x);
            gc.setY(freePoint.y);
            addConceptEvent._ge = gc;
            addConceptEvent._cmapComp = _currentCMapComponent;
            // Add, then deselect all, then select the new concept: the order leaves the new
            // concept as the only selection.
            _core.postModuleEvt(addConceptEvent);
            //deselect current selections in cmap area
            CMapDeselectAllEntitiesEvt cMapDeselectAll = new CMapDeselectAllEntitiesEvt();
            cMapDeselectAll._cmapComp = _currentCMapComponent;
            _core.postModuleEvt(cMapDeselectAll);
            //select the added concept, so that any further modification target it
            CMapSelectConceptEvt cMapSelectedCpt = new CMapSelectConceptEvt();
            cMapSelectedCpt._ge = gc;
            cMapSelectedCpt._cmapComp = _currentCMapComponent;
            _core.postModuleEvt(cMapSelectedCpt);
                        
         }
         catch (Exception e) {
            e.printStackTrace();
         }
      }

   }
   
   @Override
   public void replaceString(String replaceStr, String withStr) {
	    if (_currentLookedUpGraphicalEntity!=null) {
		   	  boolean stillValid = false;
			  // The looked-up entity may have been removed from its map since the lookup;
			  // membership is checked by identity among concepts and then linking phrases before
			  // editing it.
			  Node node = (Node)_currentLookedUpGraphicalEntity.getEntityRef();
			  ConceptMap cmap = node.getConceptMapRef();
			  //if concept map exists and node is in it
			  if (cmap!=null) {
				 boolean found = false;
				 Enumeration concepts = cmap.getConceptRefs();
				 while (concepts.hasMoreElements() && !found) {
					if (concepts.nextElement()==node) found = true;
				 }
				 if (!found) {
				    Enumeration linkingPhrases = cmap.getLinkingPhraseRefs();
				    while (linkingPhrases.hasMoreElements() && !found) {
				       if (linkingPhrases.nextElement()==node) found = true;
				    }					
				 }
				 //if node is in cmap
				 if (found) {
					 //calculate replacement
					 String newLabel = node.getLabel().replaceAll(replaceStr, withStr);
					 //find containing cmapWnd
					 CMapComponent cMapComponent = getCMapComponentFromCMap(cmap);
					 //prepare and send text modification event
					 if (cMapComponent!=null) {
						 try {
							 CMapModifyEntityTextEvt modifyEntityTextEvent = new CMapModifyEntityTextEvt();
							 modifyEntityTextEvent._ge = _currentLookedUpGraphicalEntity;
							 modifyEntityTextEvent._cmapComp = cMapComponent;
							 modifyEntityTextEvent._text = newLabel;
							 _core.postModuleEvt(modifyEntityTextEvent);
							 stillValid = true;
						 }
						 catch (Exception e) {
							 e.printStackTrace();
						 }
					 }
				 }
			  }
			  // The looked-up entity is forgotten whenever the edit could not be posted, so later
			  // replacements do not target a stale node.
			  if (!stillValid) {
				  _currentLookedUpGraphicalEntity = null;
			  }		  
	   }
   }

   @Override
   public String getEncodedActiveCMap() {
      String result = null;
      if (_currentCMapComponent != null) {
         // Returns null when no cmap component is current.
         result = new XmlMapEncoder(_currentCMapComponent).getEncodedMap();
      }
      return result;
   }

   @Override
   public void announceConnectionLost(String description, boolean wasActive) {
      //the dialog is shown only if the connection was active
      if (wasActive) showLostConnectionDialog();
      if (_currentCMapComponent!=null) {
		  try {
			  _currentCMapComponent.getContainingCoreWnd().
			  setMenuItemEnableVote(this, _WORDNET_ITEM_NAME_ON_MENU, false);
		  }
		  catch (Exception e) {
			  e.printStackTrace();
		  }
	  }
   }
    
   @Override
   public void announceConnectionRestored(String description) {
      if (_currentCMapComponent!=null) {
		  try {
			  _currentCMapComponent.getContainingCoreWnd().
			  setMenuItemEnableVote(this, _WORDNET_ITEM_NAME_ON_MENU, true);
		  }
		  catch (Exception e) {
			  e.printStackTrace();
		  }
	  }
   }

   /*-------------------------------------------------------------------------------*
    * **************************************** EVENT HANDLERS ********************* *
    * *-----------------------------------------------------------------------------*/
   
   

	//function binded to cmap window activated
	public void handleCMapWindowActivated(WndActivatedEvt e) throws Exception {
		//register that this cmap is the active one
		if (_wordnetWindow==null) {
		   ImageIcon cmapHeadIcon = IconMapper.getCMapHeadIcon();
	           // The window is created lazily on the first activation of any cmap window, so
	           // handlers that run only after activation can use it.
	           _wordnetWindow = new WordnetWindow(this, cmapHeadIcon);
		}
		_currentCMapComponent = ((CMapWnd) e._coreWnd).getCMapComponentInFocus();
		// The item's enable vote follows whether the window can be shown, re-evaluated on every
		// activation.
		e._coreWnd.setMenuItemEnableVote(this, _WORDNET_ITEM_NAME_ON_MENU, _wordnetWindow==null?false:_wordnetWindow.isShowable());
		
    }
	
	//function binded to cmap window closed
	public void handleCMapWindowClosed(WndClosedEvt e) {
    	 //register that the cmap in focus is not available
    	 _currentCMapComponent = null;
    	 	//if we had looked up for one GE, but that GE is no longer available, discard that one as well.
    	    if (_currentLookedUpGraphicalEntity!=null) {
    	    	  //see the GraphicalConceptMap in the CMapComponent, and compare it against the concept map referred 
    	    	  //by the last looked up graphical entity
    	    	  CMapComponent currLookedUpGECMapComp =getCMapComponentFromCMap(((Node)_currentLookedUpGraphicalEntity.getEntityRef()).getConceptMapRef());
    	    	  CMapComponent thisWndCMapComp =(CMapComponent) (((CMapWnd) e._coreWnd).getCMapComponentInFocus());
    	    	  //if they match, clean up the GE - window bond.
    	    	  if (currLookedUpGECMapComp==thisWndCMapComp) {
    	    		  cleanUpCurrentLookedUpGE();
    	    	   }
    	    }    	 
    }
	
	//function binded to concept selected
	public void handleCptSelected(CMapConceptSelectedEvt e) {
    	 //register apperance of selected cpt
		_currentSelectedGraphicalEntity = e._ge;		  
   	
   }

	//function binded to linking phrase selected
	public void handleLinkingPhraseSelected(CMapLinkingPhraseSelectedEvt e) {
		_currentSelectedGraphicalEntity = e._ge;
      
   }

	//function binded to entity text modified
	public void handleEntityTextModified(CMapEntityTextModifiedEvt e) {
   		//adapt the window behaviour
   		if (e._ge==_currentLookedUpGraphicalEntity) {
			_wordnetWindow.updateSelectedConceptWords(
					((Node)_currentLookedUpGraphicalEntity.getEntityRef()).getLabel());
   		}
   		
  }

	//function binded to entity deleted
	public void handleVectorOfEntitiesDeleted(CMapVectorOfEntitiesDeletedEvt e) {
		// When the looked-up entity is null, contains(null) is asked of the deleted collection,
		// which is false unless it holds a null.
		if (e.getEntities().contains(_currentLookedUpGraphicalEntity)) {
    		//clean 
    		cleanUpCurrentLookedUpGE();
    	}
   }
	
	//called when wordnet was invoked from a node in the cmap
	public void handleMenuWordnetOnEntity(MenuItemChosenEvt e) throws Exception {
		if (_wordnetWindow.isShowable()) {
			lookUpForEntityLabel();
			_wordnetWindow.showWindow(false);
		}
	}

	//called when the wordnet popup is opening
	public void handleEntityPopupOpening(PopupOpeningEvt e) {
	 	 //enable item if the wordnet window can be shown
		 try {
	  	  	e._corePopup.
	  	  	 setMenuItemEnableVote(this,_WORDNET_ITEM_NAME,_wordnetWindow.isShowable());	
		 }
		 catch (Exception exc) {
			exc.printStackTrace();
		 }
	}
	
	//called from wordnet main menu
	public void handleMenuWordnet(MenuItemChosenEvt e) throws Exception {
		if (_wordnetWindow.isShowable()){
			   //take the selected entity only if it is the single selection
			   _currentSelectedGraphicalEntity = null;
			   if (_currentCMapComponent!=null) {
				      Enumeration selectedGraphicalEntitys = _currentCMapComponent.getSelectedGraphicalEntitys();
				      if (selectedGraphicalEntitys.hasMoreElements()) {
					    GraphicalEntity ge = (GraphicalEntity) selectedGraphicalEntitys.nextElement();
					    // Taken only when exactly one entity is selected.
					    if (!selectedGraphicalEntitys.hasMoreElements()) {
						  _currentSelectedGraphicalEntity = ge;
					    }
				     }
			     }		
				 //look up for the selected concept
				 if (_currentSelectedGraphicalEntity!=null) {
					   lookUpForEntityLabel();
					   _wordnetWindow.showWindow(false);
				 }
				 else {
					   _wordnetWindow.showWindow(true);
				 }							
		 }
 	}
 
 	
 	private void lookUpForEntityLabel() {
 		// Only concepts and linking phrases have labels here; any other selected entity type
 		// leaves the looked-up entity unchanged.
 		if (_currentSelectedGraphicalEntity!=null) {
 			String entityLabel = null;
 			if (_currentSelectedGraphicalEntity instanceof GraphicalConcept) {
 				entityLabel = ((GraphicalConcept) _currentSelectedGraphicalEntity).getConceptRef().getLabel();
 			}
 			else if (_currentSelectedGraphicalEntity instanceof GraphicalLinkingPhrase) {
 				entityLabel = ((GraphicalLinkingPhrase) _currentSelectedGraphicalEntity).getLinkingPhraseRef().getLabel();
 			}
 			if (entityLabel!=null) {
 				_wordnetWindow.lookForLabel(entityLabel);
 				_currentLookedUpGraphicalEntity = _currentSelectedGraphicalEntity;
 			}
 		}
 	}
 	
 	private void cleanUpCurrentLookedUpGE() {
		_currentLookedUpGraphicalEntity = null;
		_wordnetWindow.updateSelectedConceptWords(null); 		
 	}
 	
	private CMapComponent getCMapComponentFromCMap(ConceptMap cmap) {
	    CMapComponent result = null;
	    if (cmap!=null) {
	      try {
		       boolean found = false;
		       Enumeration cmapWndInstances = _core.getAllWndInstances("CMapWnd");
		       // Stops at the first window whose focused component shows the given map; result is
		       // reset to null when none matches.
		       while (cmapWndInstances.hasMoreElements() && !found) {
		    	   result = (CMapComponent) ((CMapWnd) cmapWndInstances.nextElement()).getCMapComponentInFocus();
		    	   found = result.getGraphicalConceptMapRef().getConceptMapRef()==cmap;
		       }
		       result = found?result:null;
	      }
	      catch (Exception e) {
	    	  e.printStackTrace();
	      }
	    }
	    return result;
	}
	
	
	/**
	 * Returns null when no cmap component is current; callers must check that before reading the
	 * point.
	 */
	private Point getFreePointInCurrentCMapComponent() {
	      Point result = null;
	      if (_currentCMapComponent != null) {
	         Point gCMapPoint = new Point();
	         Point logicalPoint = new Point(0, 0);
	         //this loop finds a point in the cmap wnd that is not used by any other entity
	         do {
	            // Cell (i,j) maps to pixel (100+80*i, 100+40*j); for example cell (2,1) is
	            // (260,140).
	            gCMapPoint.move(_INITIAL_PASTE_POINT_X + _PASTE_INCREMENT_X * logicalPoint.x,
	                  _INITIAL_PASTE_POINT_Y + _PASTE_INCREMENT_Y * logicalPoint.y);
	            updateToNextCoordinate(logicalPoint);
	         }
	         while (!(_currentCMapComponent.getEntityAt(gCMapPoint) instanceof GraphicalConceptMap));
	         result = gCMapPoint;
	      }
	      return result;
	   }
	   
	   /**
	    * This method loads in the next value to consider for gCMapPoint.x and gCMapPoint.y.
	    */
	   private void updateToNextCoordinate(Point p) {
	      if (p != null) {
	         int newX = 0;
	         int newY = 0;
	         // The walk enumerates grid cells shell by shell: from (0,0) it visits
	         // (0,1),(1,0),(1,1),(0,2),(1,2),(2,0),(2,1),(2,2),(0,3)... so every cell with
	         // max(x,y)=n is tried before any with n+1.
	         if (p.x == p.y) {
	            newX = 0;
	            newY = p.y + 1;
	         }
	         else if (p.x + 1 == p.y) {
	            newX = p.x + 1;
	            newY = 0;
	         }
	         else if (p.x < p.y - 1) {
	            newX = p.x + 1;
	            newY = p.y;
	         }
	         else if (p.y < p.x) {
	            newX = p.x;
	            newY = p.y + 1;
	         }
	         p.x = newX;
	         p.y = newY;
	      }
	   }
	   
	   private void showLostConnectionDialog() {
		      CoreOptionPane.showMessage(_i18N.getString("MSG_TITLE_TOOL"),
		              _i18N.getString("MSG_COM_LOST") + _i18N.getString("MSG_SEARCH_RESTART"),
		              JOptionPane.ERROR_MESSAGE);
		}
	   
	   private void showConnectionRestoredDialog(String description) {
		      CoreOptionPane.showMessage(_i18N.getString("MSG_TITLE"),
		              _i18N.getString("MSG_COMUNICATION_RESTORED") + _i18N.getString("MSG_NOW_ABLE"),
		              JOptionPane.WARNING_MESSAGE);
		}
	   
   /*-------------------------------------------------------------------------------*
    * ******************* CONSTANTS AND INSTANCE VARIABLES ************************* *
    * *-----------------------------------------------------------------------------*/
private static String _WORDNET_WND_NAME = "Dictionary and Thesaurus";
private static String _WORDNET_ITEM_NAME = "Dictionary and Thesaurus ...";
private static String _MAIN_MENU_ENTRY = "Tools/";
private static String _WORDNET_ITEM_NAME_ON_MENU = _MAIN_MENU_ENTRY + _WORDNET_ITEM_NAME;

private static int _WORDNET_CMAPWND_SEPARATOR_ORDER = 2500;
private static int _WORDNET_CMAPWND_ITEM_ORDER = 2900;

private static int _WORDNET_CMAPWND_CPTPOPUP_SEPARATOR_ORDER = 8000;
private static int _WORDNET_CMAPWND_CPTPOPUP_ITEM_ORDER = 8100;
private static int _WORDNET_CMAPWND_LPPOPUP_SEPARATOR_ORDER = 8000;
private static int _WORDNET_CMAPWND_LPPOPUP_ITEM_ORDER = 8100;
private static int _WORDNET_CMAPWND_CONTEXTUAL_ITEM_ORDER = 7600;

private static int _INITIAL_PASTE_POINT_X = 100;
private static int _INITIAL_PASTE_POINT_Y = 100;
private static int _PASTE_INCREMENT_X = 80;
private static int _PASTE_INCREMENT_Y = 40;
protected Core _core = null;
protected CMapComponent _currentCMapComponent = null;
protected GraphicalEntity _currentSelectedGraphicalEntity = null;
protected GraphicalEntity _currentLookedUpGraphicalEntity = null;

protected WordnetWindow _wordnetWindow = null;
protected static I18N _i18N;

}
