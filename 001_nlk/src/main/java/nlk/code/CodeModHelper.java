package nlk.code;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.Ontology;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Statement;

import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.event.PopupOpeningEvt;
import core.event.WndOpenedEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidParameterXcp;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JOptionPane;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.Entity;
import nlk.base.ExtHashtable;
import nlk.base.ExtVector;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.base.StyleSheet;
import nlk.cmap.CMapWnd;
import nlk.code.gui.NewOntologyDialog;
import nlk.code.inst.InstancePropositionHelper;
import nlk.code.nssp.NameSpaceSidePanel;
import nlk.code.oc.JTreeOntologyContents;
import nlk.code.owlimport.NameSpaceTable;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddNodeToBigNodeEvt;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.cmap.CMapAddVectorOfEntitiesEvt;
import nlk.event.cmap.CMapCopyEntityEvt;
import nlk.event.cmap.CMapDeleteVectorOfEntitiesEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapDroppedObjectEvt;
import nlk.event.cmap.CMapEntityAddedEvt;
import nlk.event.cmap.CMapEntityEvt;
import nlk.event.cmap.CMapEntitySelectionEvt;
import nlk.event.cmap.CMapEntityStylesAddedEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapMergeNodesEvt;
import nlk.event.cmap.CMapModifyConceptTextEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.cmap.CMapMousePressedEvt;
import nlk.event.cmap.CMapPasteFromClipboardEvt;
import nlk.event.cmap.CMapSelectConceptEvt;
import nlk.event.cmap.CMapSetMapEditModeEvt;
import nlk.event.cmap.CMapVectorOfEntitiesAddedEvt;
import nlk.event.code.CodeNodesTaggedEvt;
import nlk.event.code.CodeTagNodesEvt;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.GetDefaultProjectAclInfoEvt;
import nlk.event.resourceManager.GetDefaultProjectAclInfoRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.folderBrowser.FolderBrowserWnd;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.UserInfo;

/**
 * Contains functionality for the CodeMod class.
 */
public class CodeModHelper
{
    /** Key for namespace mappings copied to the clipboard (see {@link NameSpaceTable}) */
    public static final String COPIED_NAMESPACE_TABLE = "copiedNamespaceTable";
    
    
    
	/** namespace mappings of the map the last copy was made from */
	private NameSpaceTable pastedNameSpaceTable = null;
	
    
	//-------------------------------------------------------------------------
	// Constructors
	//-------------------------------------------------------------------------
	
	/**
	 * Standard constructor.
	 *
	 * @param	core	the program core
	 * @param	codeMod	the code mod
	 * @param	i18N	the string resources
	 */
	public CodeModHelper( Core core, CodeMod codeMod, I18N i18N )
	{
		// Fails fast on null arguments, because every handler dereferences these three fields
		// without checking them.
		if ( core == null )
			throw new NullPointerException( "core" );
		
		if ( codeMod == null )
			throw new NullPointerException( "codeMod" );

		if ( i18N == null )
			throw new NullPointerException( "i18N" );
		
		// These references stay fixed for the helper's lifetime; every posted event names _codeMod
		// as its source module.
		_core = core;
		_codeMod = codeMod;
		_i18N = i18N;
		
		// Built once here and never posted directly; openNewMap copies its entries into the style
		// sheet of each new ontology map.
		_defaultStyleSheet = new StyleSheet();
		_defaultStyleSheet.setName("Default");
		GraphicalConceptMap.addDefaultStyles( _defaultStyleSheet );
		GraphicalConnection.addDefaultStyles( _defaultStyleSheet );
		GraphicalLinkingPhrase.addDefaultStyles( _defaultStyleSheet );
	}





	//-------------------------------------------------------------------------
	// Handle methods
	//-------------------------------------------------------------------------
	
	public void hndlShowTags( MenuItemChosenEvt evt )
		throws Exception
	{
		// Finds the map component from a popup's component or from the focused component of a map
		// window. Any other container makes the method return without output.
		CMapComponent cmapComponent = null;
		if ( evt.menuContainer instanceof CorePopup ) {
			CorePopup popup = (CorePopup)evt.menuContainer;
			cmapComponent = (CMapComponent)popup.getPopupComponent();
		} else if ( evt.menuContainer instanceof CMapComponentWndInterface ) {
			CoreWnd cmapWnd = (CoreWnd)evt.menuContainer;
			cmapComponent = ((CMapComponentWndInterface)cmapWnd).getCMapComponentInFocus();
		} else {
			return;
		}
		
		// Diagnostic output only: prints each selected node's label and its type vector to
		// standard output and skips connections. A "node_type" value that is neither a String nor
		// an ExtVector prints as null, because getNodeType returns null for it.
		java.util.Enumeration e = cmapComponent.getSelectedGraphicalEntitys();
		while ( e.hasMoreElements() ) {
			Object o = e.nextElement();
			if ( o instanceof GraphicalNode ) {
				GraphicalNode gn = (GraphicalNode)o;
				Node n = gn.getNodeRef();
				ExtVector v = getNodeType( n );
				System.out.println(n.getLabel() + ": " + v );
			}
		}
	}
	
	
	/**
	 * The window is cast to CMapComponentWndInterface, so this handler must only receive events
	 * for map windows.
	 */
	public void hndlCMapWndOpened(WndOpenedEvt evt) {
		CMapComponent cmc = ((CMapComponentWndInterface)evt._coreWnd).getCMapComponentInFocus();
		
		// Switches the focused component to edit mode 4. A failure to post is printed and does not
		// stop the styling step below.
		CMapSetMapEditModeEvt cmeme = new CMapSetMapEditModeEvt(_codeMod);
		cmeme._cmapComp = cmc;
		cmeme._editMode = 4;
		cmeme._evtAuthenticator = _codeMod;
		
		try {
			_core.postModuleEvt(cmeme);
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
	
		// SAVED_ONCE is a transient value on the resource info, and openNewMap sets it to 0. A map
		// whose info lacks the key (null) or holds another value is left untouched, so only
		// freshly created ontology maps get the flag and style below.
		Integer savedOnce = (Integer)cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getTrans("SAVED_ONCE");
		if ( savedOnce != null && savedOnce.intValue() == 0 ) {
			// mark the map as an ontology map
			ConceptMap cm = cmc.getGraphicalConceptMapRef().getConceptMapRef();
			// Stored on the ConceptMap itself; openNewMap sets the same flag, so a new map carries
			// it both before and after the window opens.
			cm.put("IS_ONTOLOGY_CMAP", "TRUE");
			
			// set the connection direction style of the map
			StyleSheet ss = new StyleSheet();
			// The style is applied to the graphical concept map entity (_ge below), not to
			// individual connections, and _bModifyDefault is false.
			ss.put("nlk.base.graphicalconnection.direction", Integer.valueOf(5));
			
			CMapAddStylesEvt cmase = new CMapAddStylesEvt(_codeMod);
			cmase._actionId = CMapEvt.ignoreActionId;
			cmase._bModifyDefault = false;
			cmase._cmapComp = cmc;
			cmase._ge = cmc.getGraphicalConceptMapRef();
			cmase._styles = ss;

			try {
				_core.postModuleEvt(cmase);
			} catch (Exception xcp) {
				xcp.printStackTrace();
			}
		}
	}
	

	/** handle text updates **/
	public void hndlEntityTextModifiedEvt( CMapEntityTextModifiedEvt evt ) {
	    // Without a "<namespace>" table the edit is ignored, so maps with no prefixes never get
	    // URIs or type updates from text changes.
	    ConceptMap cmap = evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef();
	    ExtHashtable et = (ExtHashtable)cmap.get( "<namespace>" );
	    ExtHashtable pet = (ExtHashtable)cmap.get( "<reversenamespace>" );
	    if ( et == null )
	        return;
	    
	    if ( evt._ge instanceof GraphicalNode ) {
	        GraphicalNode gn = (GraphicalNode)evt._ge;
	        
	        String newText = evt._text;
			boolean hasQname = false;
	        // A prefix is recognised only when the first colon comes before the first newline. For
	        // example, "ex:Dog" gives qname "ex" and shortName "Dog", while "a\nb:c" has nlPos 1
	        // and qnPos 3, so it has no qname and shortName is the whole text. The shortName keeps
	        // everything after the colon, including any later newlines.
	        int qnPos = newText.indexOf(":");
	        int nlPos = newText.indexOf("\n");
	        if ( nlPos < 0 ) { nlPos = newText.length(); }
	        
	        String qname = "";
	        String shortName = "";
	        if ( qnPos >= 0 && qnPos < nlPos ) {
	            hasQname = true;
	            qname = newText.substring(0,qnPos);
	            shortName = newText.substring(qnPos + 1);
	        } else {
				hasQname = false;
	            shortName = newText;
	        }
	        // Strips one leading parenthesis from the prefix, so "(xsd:string" looks up "xsd".
	        if ( qname.startsWith("(") ) { qname = qname.substring(1); }
	        
	        String uri = (String)gn.getNodeRef().get("COMMENT_DISPLAY");
	        // With no explicit prefix, qname is the empty string, so this first lookup already
	        // targets the default namespace stored under "". The warning below appears only when a
	        // prefix was typed and is unknown. Both kinds of miss then fall back to "" and then to
	        // "default".
	        String qnURI = (String)et.get(qname);
	        if ( qnURI == null )
		    {
		        if ( hasQname )
		            CoreOptionPane.showMessage("Warning adding node","could not find qname "+qname+".  You should choose a new qname", JOptionPane.ERROR_MESSAGE);

				// fall back to the default namespace
				qnURI = (String)et.get( "" );
				if ( qnURI == null )
					qnURI = (String)et.get( "default" );
		    }
			
			Node node = gn.getNodeRef();
			// The URI is the namespace followed by the short name with no separator, so the
			// namespace string must end in its own separator such as "#" or "/". If no namespace
			// is found, the previous COMMENT_DISPLAY stays as it was.
			if ( qnURI != null )
				node.put("COMMENT_DISPLAY",qnURI + shortName);
			
			// update this node's type
			if (node instanceof Concept) {
				getNodeType((Concept)gn.getNodeRef());
				// Text comparisons ignore case and accept a space or a newline, so "things WHICH"
				// and "Things\nwhich" both match. A Class labelled that way, or an individual
				// labelled "Thing", gains the "things which" tag; any other text removes the tag
				// if it is present. addNodeType does not add the tag a second time.
				if  ( containsType( (Concept)node, "Class" ) && (newText.equalsIgnoreCase("Things which") || newText.equalsIgnoreCase("Things\nwhich")) )
				{
					addNodeType((Concept)node, "things which" );
				} else if ( containsType( (Concept)node, "individual" ) && newText.equalsIgnoreCase("Thing") )
				{
					addNodeType( (Concept)node, "things which" );
				} else
					// We may have changed from a "things which" to something else
					if ( containsType( (Concept)node, "things which" ) )
					{
					remType( (Concept)node, "things which" );
				}
			}
			
	    }
	}
		
	
	
	
	/**
	 * Mirrors text font and colour changes from a node onto the internal label node inside its big
	 * node. Style events whose originating module is _codeMod are ignored, so only changes coming
	 * from other modules are mirrored.
	 */
	public void hndlEntityStylesAddedEvt( CMapEntityStylesAddedEvt evt ) {
		// find the original node and apply the font styles to that node
	    
	    if ( evt.getOriginatingModule() == _codeMod )
			return;
		
	    if ( evt._ge instanceof GraphicalNode ) {
			GraphicalNode gnToChange = null;
			
			Node n = ((GraphicalNode)evt._ge).getNodeRef();
			
			// find the original node (which should be in a big node)
			Enumeration en = n.getNodeWithinBigNodeRefs();
			while ( en.hasMoreElements() ) {
				Entity ent = (Entity)en.nextElement();
				if ( ent instanceof Node ) {
					if ( ent.get( "code.nn.label" ) != null ) {
						// this is the original node
						try {
							// If the graphical form cannot be fetched, the error is printed and
							// the loop still breaks, leaving gnToChange null, so no styles are
							// applied.
							gnToChange = (GraphicalNode)ent.getGraphicalRepRef( evt._cmapComp.getGraphicalConceptMapRef().getId() );
						} catch  (Exception xcp) {
							xcp.printStackTrace();
						}
						break;
					}
				}
			} // end while
			
			if ( gnToChange != null ) {
				StyleSheet ss = new StyleSheet();
				
				// Each changed key is reduced to its suffix starting at ".text.font" or
				// ".text.color", and every style key of the target that contains that suffix
				// receives the value. For example, "nlk.base.graphicalconcept.text.font.size"
				// yields ".text.font.size". Keys such as border styles contain neither marker and
				// are skipped.
				String[] possibleSSKeys = gnToChange.getStyleSheetKeys();
				Enumeration keys = evt._styles.getAllKeys();
				while ( keys.hasMoreElements() ) {
					String key = (String)keys.nextElement();
					int index = -1;
					index = key.indexOf(".text.font");
					if ( index == -1 ) {
						index = key.indexOf(".text.color");
					}
					if ( index == - 1 ) {
						// skip past this key
						continue;
					}
					String style = key.substring(index);
					for ( int i = 0; i < possibleSSKeys.length; i++ ) {
						if ( possibleSSKeys[i].indexOf(style) != -1 ) {
							ss.put(possibleSSKeys[i], evt._styles.get(key));
						}
					}
				}
				// Posts only when at least one key was mapped. The event reuses the source event's
				// _name but carries ignoreActionId rather than the source's action id.
				if ( ss.getAllKeys().hasMoreElements() ) {
					CMapAddStylesEvt cmase = new CMapAddStylesEvt(_codeMod);
					cmase._actionId = CMapEvt.ignoreActionId;
					cmase._bModifyDefault = false;
					cmase._cmapComp = evt._cmapComp;
					cmase._ge = gnToChange;
					cmase._name = evt._name;
					cmase._styles = ss;

					try {
						_core.postModuleEvt(cmase);
					} catch (Exception xcp) {
						xcp.printStackTrace();
					}
				}
			}
		}
	}
	

	
	/**
	 * Flow: find the folder browser, resolve the creator name and local folder, fetch the folder's
	 * default ACL, show NewOntologyDialog, create the ontology folder with the chosen namespaces
	 * and imports, then open a new map with a root node. Reply errors go through handleException.
	 */
	public void hndlNewOntologyReqEvt(MenuItemChosenEvt evt)
		throws Exception
	{
		FolderBrowserWnd folderBrowserWnd;
	
		// find component
		if ( evt.menuContainer instanceof CorePopup ) {
			CorePopup popup = (CorePopup)evt.menuContainer;
			folderBrowserWnd = (FolderBrowserWnd)popup.getComponentsWindow();
		} else if ( evt.menuContainer instanceof CoreWnd ) {
			folderBrowserWnd = (FolderBrowserWnd)evt.menuContainer;
		} else
			return;	
		
		// get user name
		if ( _cmapSettings == null )
			_cmapSettings = (CMapSettings)_core.getAppSettings();
		UserInfo userInfo = UserInfo.getUserInfo( _cmapSettings );
		// Falls back to the localised "Default_Creator" text when no user info exists.
		String creator = (userInfo != null) ? userInfo.getName() : _i18N.getString( "Default_Creator" );
		
		
		FolderFetcher folderFetcher = new FolderFetcher(_core, _codeMod);

		// The local folder info is fetched once and reused, so every later request targets the
		// same server and folder ids.
		if ( _localInfo == null )
			_localInfo = folderFetcher.getLocalInfo();

		ObjectId serverId = _localInfo.getCachedServerId();
		ObjectId folderId = _localInfo.getResourceId();
		// The ACL request always uses the fixed "guest"/"guest" credentials, whoever the current
		// user is.
		GetDefaultProjectAclInfoEvt gdpaiEvt = new GetDefaultProjectAclInfoEvt( _codeMod, serverId, folderId, "guest", "guest", null );
		
		// The synchronizer posts the request and collects exactly one expected reply of type
		// GetDefaultProjectAclInfoRepEvt, which getReplyEvent returns below.
		EventSynchronizer eventSync  = new EventSynchronizer( _core, _codeMod );
		eventSync.addEventToPost( gdpaiEvt );
		eventSync.addExpectedReplyEvent( new GetDefaultProjectAclInfoRepEvt() );
		eventSync.setNrExpectedReplies( 1 );
		eventSync.setTimeout( -1 );
		eventSync.go( 0L, 17 );
		
		GetDefaultProjectAclInfoRepEvt repEvt = (GetDefaultProjectAclInfoRepEvt)eventSync.getReplyEvent();

		// A reply carrying an exception shows an error dialog and stops here, before the dialog is
		// built.
		if ( repEvt._exception != null ) {
			handleException( _i18N.getString( "getDefaultPermsErrorTitle" )
							 , _i18N.getString( "getDefaultPermsErrorText" )
							 , repEvt._exception
							 , folderBrowserWnd );
			return;
		}
		
		ProjectAclInfo projectAclInfo = repEvt._defaultProjectAclInfo;
		// A "dummy_owner" entry in the default ACL is replaced with the current user's account and
		// password before the dialog sees it.
		if ( projectAclInfo.getPermissions().containsKey( "dummy_owner" ) )
			projectAclInfo.replaceEntry( "dummy_owner", userInfo.getAccount(), userInfo.getPassword() );
		
		ResourceReference parentReference = new ResourceReference( serverId, folderId, folderId );
		NewOntologyDialog newOntologyDlg = new NewOntologyDialog( new Vector(), new Vector(), creator, new Date(), new Date(), folderFetcher, parentReference, projectAclInfo, folderBrowserWnd );

		// Centred on screen, then shown. Any showDlg result other than 1 returns without creating
		// anything.
		SysUtils.centerDialog(newOntologyDlg);
		
		// show the dlg
		if (newOntologyDlg.showDlg() != 1)
			return;
		
		// get the dlg's input
		NewOntologyDialog.Properties properties = newOntologyDlg.getInput();
		// Only ResioXcp is caught here; other exceptions from createFolder propagate to this
		// handler's caller.
		try {
			createFolder( userInfo
						  , properties._ontologyName
						  , properties._namespaces
						  , properties._imports
						  , serverId
						  , folderId
						  , properties._projectAclInfo );
		} catch ( ResioXcp xcp ) {
			handleException( _i18N.getString( "errorCreatingFolderTitle" )
							 , _i18N.getString( "errorCreatingFolderText"
											   , new String[] { properties._ontologyName } )
							 , xcp
							 , folderBrowserWnd );
			return;
		}
		
		// Runs only after folder creation succeeded. The new map is tied to folderId, the folder
		// the request was made from, and its root node is labelled with the ontology name.
		openNewMap( serverId, folderId, userInfo.getName(), properties._ontologyName );
	}

	
	/**
	 * Set equality that ignores order and duplicates: ["Class","root"] and
	 * ["root","Class","Class"] are equivalent. Comparison uses String equals, so case matters, and
	 * every element must be a String.
	 */
	public boolean areEquivalent(ExtVector a, ExtVector b) {
		return allAinB(a,b) && allAinB(b,a);
	}

	// true if every element of a is contained in b
	private boolean allAinB( ExtVector a, ExtVector b ) {
		Enumeration e = a.elements();
		while (e.hasMoreElements()) {
			String s = (String)e.nextElement();
			if (!b.contains(s)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads "node_type", which can take three forms. If it is absent, the method returns an empty
	 * vector that is not stored. A single String is wrapped in a new vector, and changes to that
	 * vector are lost unless passed to setNodeType. A stored ExtVector is returned as is, so
	 * changing it changes the concept's tag directly. Any other value type gives null.
	 */
	public ExtVector getNodeType(Node c) {
		ExtVector res = null;
		Object o = c.get("node_type");
		if ( o == null ) {
			return new ExtVector();
		}
		if ( o instanceof String ) {
			res = new ExtVector();
			res.addElement(o);
			return res;
		}
		
		if ( o instanceof ExtVector ) {
			return (ExtVector)o;
		}
		
		return null;
	}
	
	
	/**
	 * Always stores the vector form, which replaces an earlier single String value.
	 */
	public void setNodeType(Node c, ExtVector ev) {
		c.put( "node_type", ev );
	}
	
	
	/**
	 * "individual", "Class", "owl class" and "literal" are treated as mutually exclusive primary
	 * types. Adding one of them, or any type with "class" after position 0, drops the existing
	 * primary types, keeps the rest and appends the new type. For example, ["Class","things
	 * which"] plus "individual" gives ["things which","individual"], and re-adding "Class" to
	 * ["Class"] moves it to the end without duplicating it.
	 */
	public void addNodeType(Node c, String type) {
		ExtVector _nodeTypes = getNodeType(c);
		ExtVector nodeTypes = new ExtVector();
		Set filteredTypes = new HashSet();
		filteredTypes.add("individual");
		filteredTypes.add("Class");
		filteredTypes.add("owl class");
		filteredTypes.add("literal");
		if ( type.equals("individual") || type.equals("Class") || type.indexOf("class") > 0 || type.equals("literal") )
		{
			// Copies the non-primary types into a new vector, so the stored tag is replaced rather
			// than edited in place.
			Enumeration _nodeTypesEn = _nodeTypes.elements();
			while( _nodeTypesEn.hasMoreElements() )
			{
				String currentElement	= (String)_nodeTypesEn.nextElement();
				if ( !filteredTypes.contains(currentElement) )
				{
					nodeTypes.addElement(currentElement);
				}
			}
			
			nodeTypes.addElement( type );
			setNodeType( c, nodeTypes );
		} else {
			// but don't add the same type more than once
			if (!containsType(c,type))
				{
					// Secondary types are appended only when no entry matches them ignoring case.
					// The vector may be the live stored one or a new wrapper, so it is written
					// back either way.
					_nodeTypes.addElement(type);
					setNodeType(c,_nodeTypes);
				}
		}
	}
	
	
	/**
	 * Matches ignoring case, so "CLASS" finds "Class". Every stored entry must be a String.
	 */
	public boolean containsType(Node c, String type) {
		ExtVector v = getNodeType(c);
		for (int i = 0; i < v.size(); i++) {
			String s = (String)v.elementAt(i);
			if (s.toLowerCase().equalsIgnoreCase(type)) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Removes the first exact match; if there is none, it tries the all-lowercase form, so "Things
	 * Which" still removes "things which". At most one occurrence is removed.
	 */
	public void remType(Node c, String type) {
		ExtVector v = getNodeType(c);
		if (!v.removeElement(type)) {
			//Maybe it was all lowercase
			v.removeElement(type.toLowerCase());
		}
		
		// Always writes the vector back, even when nothing was removed, which turns a
		// single-String tag or an absent tag into a stored vector.
		setNodeType(c,v);
	}
	
	
	/**
	 * Runs for each added concept. It fills in a URI when one is missing and tags the concept as
	 * "Class" unless it already has one of the excluded types.
	 */
	public void hndlCMapAddConceptEvt(CMapAddConceptEvt evt) {
		GraphicalConcept gConcept = (GraphicalConcept)evt._ge;
		Concept c = gConcept.getConceptRef();
		
		
		String conceptLable = c.getLabel();
		
		//Don't try to figure out the URI for internal labels, since they do not
		// have a prefix, but will apply from their parent
		if ( conceptLable.startsWith("<") )
			return;
		
		// A URI that is already set, such as one stored by the drop handler before it posts the
		// add event, is kept and no derivation happens.
		String uri = (String)c.get("COMMENT_DISPLAY");

		// derive the URI from the namespace table unless it is already set
		if ( uri == null ) {
			ConceptMap cmap = evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef();
			ExtHashtable et = (ExtHashtable)cmap.get( "<namespace>" );
			ExtHashtable pet = (ExtHashtable)cmap.get( "<reversenamespace>" );

			if ( et != null ) {
				// For "ex:Dog" with ex mapped, the URI is that namespace followed by "Dog". A
				// label without a colon uses the namespace under "" or else "default". An unknown
				// prefix prints a message and returns before the type is tagged. If the table
				// itself is missing, the method continues to the type tagging.
				if ( conceptLable.indexOf(':') >= 0 ) {
					String conceptPrefix = conceptLable.substring(0,conceptLable.indexOf(':'));
					if (et.get(conceptPrefix) == null) {
						System.out.println("Prefix for " + conceptLable + " is " + conceptPrefix + " but is not in the Namespacetable");
						return;
					}
					uri = et.get(conceptPrefix) + conceptLable.substring(conceptLable.indexOf(':') + 1);
				} else if ( et.get("") != null ) {
					uri = et.get("") + conceptLable;
				} else if ( et.get("default") != null ) {
					uri = et.get("default") + conceptLable;
				} else {
					System.out.println("Prefix for " + conceptLable + " can not be found in the Namespacetable");
					return;
				}
				c.put( "COMMENT_DISPLAY", uri );
			} else System.out.println("Namespacetable is null ");
		}

		
		// Nodes tagged literal, individual, AnyOfClass, things which or OneOfClass keep their
		// types; any other node has "Class" appended.
		ExtVector nodeType = getNodeType(c);
		
		// skip this node if already marked as individual or literal node.
		if ( nodeType != null && ( nodeType.contains("literal") || nodeType.contains("individual") || nodeType.contains("AnyOfClass") || nodeType.contains("things which") || nodeType.contains("OneOfClass") ) )
			return;

		// setNodeType is needed because getNodeType may have returned a new wrapper or empty
		// vector instead of the stored one.
		nodeType.addElement("Class");
		setNodeType(c,nodeType);
	}
	
	/**
	 * The position is stored in component coordinates; the popup handlers later convert it with
	 * ComponentToMap to place new nodes.
	 */
	public void hndlCMapMousePressedEvt( CMapMousePressedEvt evt ) {
		_lastMousePos = evt._mevt.getPoint();
		
		int clickCount = evt._mevt.getClickCount();
		// Only a double click with Shift creates an individual, and one with Ctrl creates a
		// literal. If both keys are held, Shift wins. Single clicks only record the position.
		boolean shiftClicked = ( clickCount == 2 ? evt._mevt.isShiftDown() : false );
		boolean ctrlClicked = ( clickCount == 2 ? evt._mevt.isControlDown() : false );
		if ( !shiftClicked && !ctrlClicked ) {
			return;
		}
		
		CMapComponent cmapComponent = evt._cmapComp;
		Point mousePoint = cmapComponent.ComponentToMap( evt._mevt.getPoint() );

		// One action id groups node creation, deselection and selection as a single user action.
		ObjectId actionId = new ObjectId();
		
		GraphicalConcept gConcept = null;

		if ( shiftClicked ) {	// create individual node
			StyleSheet individualStyles = CodeStyles.getIndividualNodeStyles();
			gConcept = createGraphicalConcept( cmapComponent, _i18N.getString( "Default_New_Individual_Text" ), individualStyles, mousePoint, actionId, "individual" );
		} else if ( ctrlClicked ) {	// create literal node
			StyleSheet literalStyles = CodeStyles.getLiteralNodeStyles();
			gConcept = createGraphicalConcept( cmapComponent, _i18N.getString( "Default_New_Literal_Text" ), literalStyles, mousePoint, actionId, "literal" );
		} else {
			System.out.println( "CodeMod: Unexpected error in hndlCMapMousePressedEvt()" );
			return;
		}
		
		
		// Deselects all entities and then selects the new node, so it ends up as the only
		// selection.
		CMapEntityEvt cmapEntityEvt = new CMapDeselectAllEntitiesEvt( _codeMod );
		cmapEntityEvt._actionId = actionId;
		cmapEntityEvt._ge = gConcept;
		cmapEntityEvt._cmapComp = cmapComponent;

		try {
			_core.postModuleEvt( cmapEntityEvt );
		} catch ( Exception xcp ) {
			System.out.println( "CodeMod: Cannot deselect entities." );
			xcp.printStackTrace();
		}
		
		// select the new node
		cmapEntityEvt = new CMapSelectConceptEvt( _codeMod );
		cmapEntityEvt._actionId = actionId;
		cmapEntityEvt._ge = gConcept;
		cmapEntityEvt._cmapComp = cmapComponent;

		try {
			_core.postModuleEvt( cmapEntityEvt );
		} catch ( Exception xcp ) {
			System.out.println( "CodeMod: Cannot select new entity." );
			xcp.printStackTrace();
		}

	}
	
	
	/**
	 * Uses only the first selected concept. Nothing happens when no concept is selected or when
	 * that concept has no COMMENT_DISPLAY URI.
	 */
	public void hndlShowInOntology(MenuItemChosenEvt evt) {
		// get component
		CMapComponent cmapComponent = null;
		CoreWnd cmapWnd = null;

		if ( evt.menuContainer instanceof CorePopup ) {
			CorePopup popup = (CorePopup)evt.menuContainer;
			cmapComponent = (CMapComponent)popup.getPopupComponent();
			cmapWnd = popup.getComponentsWindow();
		} else if ( evt.menuContainer instanceof CMapComponentWndInterface ) {
			cmapWnd = (CoreWnd)evt.menuContainer;
			cmapComponent = ((CMapComponentWndInterface)cmapWnd).getCMapComponentInFocus();
		} else
			return;
		
		// get the selected nodes
		Vector selectedNodes = getSelectedNodes(cmapComponent);
		if ( selectedNodes == null || selectedNodes.size() <= 0 )
			return;
		
		// The URI is handed to a new ShowOntologyTerm built with this helper's core and CodeMod.
		GraphicalConcept gc = (GraphicalConcept)selectedNodes.firstElement();
		Concept c = gc.getConceptRef();
		String uri = (String)c.get("COMMENT_DISPLAY");
		if ( uri != null ) {
			ShowOntologyTerm sot = new ShowOntologyTerm( _core, _codeMod );
			sot.showURI(uri);
		}
	}
	
	
	
	/**
	 * Clones each selected concept independently; cloneNode creates a new action id per node, so
	 * each node's cloning is a separate action.
	 */
	public void hndlCloneReqEvt(MenuItemChosenEvt evt)
	{
		// get component
		CMapComponent cmapComponent = null;
		CoreWnd cmapWnd = null;

		if ( evt.menuContainer instanceof CorePopup ) {
			CorePopup popup = (CorePopup)evt.menuContainer;
			cmapComponent = (CMapComponent)popup.getPopupComponent();
			cmapWnd = popup.getComponentsWindow();
		} else if ( evt.menuContainer instanceof CMapComponentWndInterface ) {
			cmapWnd = (CoreWnd)evt.menuContainer;
			cmapComponent = ((CMapComponentWndInterface)cmapWnd).getCMapComponentInFocus();
		} else
			return;
		


		// get the selected nodes
		Vector selectedNodes = getSelectedNodes(cmapComponent);

		
		// clone nodes one by one
		Enumeration enumNodes = selectedNodes.elements();
		// Each selected concept is unmerged through uncloneNode, one merge event per concept.
		while(enumNodes.hasMoreElements())
		{
			GraphicalConcept gConcept = (GraphicalConcept)enumNodes.nextElement();	
			cloneNode(gConcept, cmapComponent);
		}
	}
	

	
	/**
	 * Merges the clones of each selected concept back into it through uncloneNode.
	 */
	public void hndlUncloneReqEvt(MenuItemChosenEvt evt)
	{
		// get component
		CMapComponent cmapComponent = null;
		CoreWnd cmapWnd = null;

		if ( evt.menuContainer instanceof CorePopup ) {
			CorePopup popup = (CorePopup)evt.menuContainer;
			cmapComponent = (CMapComponent)popup.getPopupComponent();
			cmapWnd = popup.getComponentsWindow();
		} else if ( evt.menuContainer instanceof CMapComponentWndInterface ) {
			cmapWnd = (CoreWnd)evt.menuContainer;
			cmapComponent = ((CMapComponentWndInterface)cmapWnd).getCMapComponentInFocus();
		} else
			return;
		
		// get the selected nodes
		Vector selectedNodes = getSelectedNodes(cmapComponent);

		
		// unclone nodes one by one
		Enumeration enumNodes = selectedNodes.elements();
		while(enumNodes.hasMoreElements())
		{
			GraphicalConcept gConcept = (GraphicalConcept)enumNodes.nextElement();	
			uncloneNode(gConcept, cmapComponent);
		}
	}
	
	
	
	/**
	 * Maps the menu spec to a type name; both the window menu path "Edit/Change/…" and the popup
	 * path "Change/…" are accepted. An unknown spec throws a plain Exception.
	 */
	public void hndlTypeChangeReqEvt(MenuItemChosenEvt evt)
		throws Exception
	{
		// get component
		CMapComponent cmapComponent = null;

		if ( evt.menuContainer instanceof CorePopup ) {
			CorePopup popup = (CorePopup)evt.menuContainer;
			cmapComponent = (CMapComponent)popup.getPopupComponent();
		} else if ( evt.menuContainer instanceof CMapComponentWndInterface ) {
			CoreWnd cmapWnd = (CoreWnd)evt.menuContainer;
			cmapComponent = ((CMapComponentWndInterface)cmapWnd).getCMapComponentInFocus();
		} else
			return;


		// get the selected nodes
		Vector selectedNodes = getSelectedNodes(cmapComponent);

		String newType=null;
		if ( evt.menuSpec.equalsIgnoreCase("Edit/Change/changeToClass") || evt.menuSpec.equalsIgnoreCase("Change/changeToClass") )
		{
			newType="Class";
		} else if ( evt.menuSpec.equalsIgnoreCase("Edit/Change/changeToIndividual") || evt.menuSpec.equalsIgnoreCase("Change/changeToIndividual") )
		{
			newType="individual";
		} else if ( evt.menuSpec.equalsIgnoreCase("Edit/Change/changeToLiteral") || evt.menuSpec.equalsIgnoreCase("Change/changeToLiteral") )
		{
			newType="literal";
		} else if ( evt.menuSpec.equalsIgnoreCase("Edit/Change/changeToThingsWhich") || evt.menuSpec.equalsIgnoreCase("Change/changeToThingsWhich") )
		{
			newType="things which";
		} else
		{
			throw new Exception();
		}

		// A single action id covers the restyling, relabelling and final tag event for the whole
		// selection.
		ObjectId actionId = new ObjectId();
		Hashtable newTypeTags = new Hashtable();
		
		// change nodes
		Enumeration enumSelectedNodes = selectedNodes.elements();
		while(enumSelectedNodes.hasMoreElements())
		{
			GraphicalConcept gConcept = (GraphicalConcept)enumSelectedNodes.nextElement();
			Concept concept = gConcept.getConceptRef();
			// When no type is stored yet, Util.determineNodeType infers one and stores it, so the
			// original type is known before changeNodeType rewrites the tags.
			ExtVector originalType = getNodeType(gConcept.getConceptRef());
			
			// if no type is stored yet, determine and store it before changing it
			if ( originalType.isEmpty() ) {
				originalType = Util.determineNodeType( gConcept );
				if ( originalType != null )
					setNodeType( concept, originalType );
			}
			
			// Records the new type by graphical entity id; the CodeTagNodesEvt posted after the
			// loop applies it through hndlCodeTagNodesEvt, which also prepares an undo event.
			newTypeTags.put( gConcept.getId(), newType );
			// Posts the new style, rewrites the type tags and updates the window's type-change
			// menu votes.
			changeNodeType( gConcept, cmapComponent, CodeStyles.getNodeStyles( newType ), newType, actionId );
			if ( newType.equals("AnyOfClass") ) {
				changeNodeText( gConcept, cmapComponent, "any of", actionId );
			} else if ( newType.equals("things which") ) {
				// an individual becomes "Thing", anything else "Things which"
				if ( originalType.contains( "individual" ) ) {
					changeNodeText( gConcept, cmapComponent, "Thing", actionId );
				} else { 
					changeNodeText( gConcept, cmapComponent, "Things\nwhich", actionId );
				}
			} else if ( newType.equals("OneOfClass") ) {
				changeNodeText( gConcept, cmapComponent, "one of", actionId );
			}
				
		}
		
		// Posted after the loop so that one tag event covers every selected node.
		CodeTagNodesEvt ctnEvt = new CodeTagNodesEvt( _codeMod );
		ctnEvt._actionId = actionId;
		ctnEvt._gEntitiesToChange = selectedNodes;
		ctnEvt._tagType = "node_type";
		ctnEvt._tagValues = newTypeTags;
		ctnEvt._cmapComp = cmapComponent;
		_core.postModuleEvt( ctnEvt );
	}
	
	
	
	/**
	 * Restyles every selected connection with either the domain/range style or the class
	 * connection style; other selected entities are ignored.
	 */
	public void hndlConnChangeReqEvt( MenuItemChosenEvt evt )
		throws Exception
	{
		// get component
		CMapComponent cmapComponent = null;
		if ( evt.menuContainer instanceof CorePopup ) {
			CorePopup popup = (CorePopup)evt.menuContainer;
			cmapComponent = (CMapComponent)popup.getPopupComponent();
		} else if ( evt.menuContainer instanceof CMapComponentWndInterface ) {
			CoreWnd cmapWnd = (CoreWnd)evt.menuContainer;
			cmapComponent = ((CMapComponentWndInterface)cmapWnd).getCMapComponentInFocus();
		} else
			return;


		// get the selected connections
		Vector selectedConns = getSelectedConnections(cmapComponent);

		String newType=null;
		StyleSheet newStyle;
		if ( evt.menuSpec.equalsIgnoreCase("Edit/changeToPropertyConn") || evt.menuSpec.equalsIgnoreCase("changeToPropertyConn") )
		{
			newStyle = CodeStyles.getDomainRangeConnectionsStyles( );
		} else if ( evt.menuSpec.equalsIgnoreCase("Edit/changeToClassConn") || evt.menuSpec.equalsIgnoreCase("changeToClassConn") )
		{
			newStyle = CodeStyles.getClassConnectionsStyles( );
		} else
		{
			throw new Exception();
		}


		// "change" connections
		CMapAddStylesEvt cmapAddStylesEvt;
		// One action id covers all connections. A failed post is printed and the loop continues
		// with the rest.
		ObjectId newId = new ObjectId( );
		Enumeration e = selectedConns.elements( );
		while( e.hasMoreElements( ) )
		{
			cmapAddStylesEvt = new CMapAddStylesEvt( _codeMod );
			cmapAddStylesEvt._cmapComp = cmapComponent;
			cmapAddStylesEvt._ge = (GraphicalEntity)e.nextElement( );
			cmapAddStylesEvt._styles = newStyle;
			cmapAddStylesEvt._actionId = newId;
			cmapAddStylesEvt._bModifyDefault = false;
			try
			{
				_core.postModuleEvt( cmapAddStylesEvt );
			} catch ( Exception xcp )
			{
				xcp.printStackTrace( );
			}
		}
	}


	/**
	 * Drops a trailing "(…)" suffix: "hello\n(en)" becomes "hello". Only the text before the first
	 * "(" is kept, so "a (b) c" becomes "a". A label starting with "(" is unchanged, and a label
	 * with "(" but no ")" is returned unchanged with a message.
	 */
	private String removeParens( String label )
	{
		int openPos = label.indexOf( "(" );
		if ( openPos > 0 )
		{
			int closePos = label.indexOf( ")" );
			if ( closePos < 0 )
			{
				System.out.println( "Open paren, but no close" );
				return label;
			}
			String newLabel = label.substring( 0, openPos );
			return newLabel.trim( );
		}

		return label;
	}


	/**
	 * The menu container must be a CorePopup.
	 */
	public void hndlLangReqEvt( MenuItemChosenEvt evt )
		throws Exception
	{
		CorePopup popup = (CorePopup)evt.menuContainer;
		CMapComponent cmapComponent = (CMapComponent)popup.getPopupComponent( );
		cmapComponent.ComponentToMap( _lastMousePos );
		String type = evt.menuSpec;
		// The language code is whatever follows "Literal/Lang/", so "Literal/Lang/en" gives "en".
		type = type.substring( "Literal/Lang/".length( ) );
		System.out.println( "Language is " + type );

		Vector nodes = getSelectedNodes( cmapComponent );
		ObjectId actionId = new ObjectId( );
		for ( int i = 0; i < nodes.size( ); i++ )
		{
			GraphicalConcept gc = (GraphicalConcept)nodes.elementAt( i );
			// Only literal nodes are relabelled, from "hello\n(de)" to "hello\n(en)"; other nodes
			// just print a message.
			if ( Util.determineNodeType( gc ).contains( "literal" ) )
			{
				String oldLabel = gc.getNodeLabel( );
				String newLabel = removeParens( oldLabel );
				newLabel += "\n(" + type + ")";
				changeNodeText( gc, cmapComponent, newLabel, actionId );
			} else
			{
				System.out.println( "Node was not a literal" );
			}
		}

	}


	/**
	 * The popup container is cast directly to CorePopup, so this handler only works from the
	 * context menu.
	 */
	public void hndlTypeReqEvt( MenuItemChosenEvt evt )
		throws Exception
	{
		CorePopup popup = (CorePopup)evt.menuContainer;
		CMapComponent cmapComponent = (CMapComponent)popup.getPopupComponent( );
		cmapComponent.ComponentToMap( _lastMousePos );

		String type = evt.menuSpec;
		// The datatype is the text after "Literal/Type/", so "Literal/Type/xsd:int" gives
		// "xsd:int".
		type = type.substring( "Literal/Type/".length( ) );
		System.out.println( "Type is " + type );

		Vector nodes = getSelectedNodes( cmapComponent );
		ObjectId actionId = new ObjectId( );
		for ( int i = 0; i < nodes.size( ); i++ )
		{
			GraphicalConcept gc = (GraphicalConcept)nodes.elementAt( i );
			// A literal "42" becomes "42\n(xsd:int)", replacing any earlier parenthesised suffix.
			if ( Util.determineNodeType( gc ).contains( "literal" ) )
			{
				String oldLabel = gc.getNodeLabel( );
				String newLabel = removeParens( oldLabel );
				newLabel += "\n(" + type + ")";
				changeNodeText( gc, cmapComponent, newLabel, actionId );
			} else
			{
				// A node that is not a literal is relabelled with the type name itself.
				changeNodeText( gc, cmapComponent, type, actionId );
			}

		}
	}


	/**
	 * The popup container is cast directly to CorePopup, so this handler serves the context menu
	 * only.
	 */
	public void hndlNewEntityReqEvt(MenuItemChosenEvt evt)
		throws Exception
	{
		// get component
		CorePopup popup = (CorePopup)evt.menuContainer;
		// The node is placed at the last mouse press recorded by hndlCMapMousePressedEvt,
		// converted to map coordinates.
		CMapComponent cmapComponent = (CMapComponent)popup.getPopupComponent();


		// map location
		Point location = cmapComponent.ComponentToMap(_lastMousePos);
		
		
		// get type
		StyleSheet newStyles = null;
		String newType = null;
		String newLabel = null;
		if (evt.menuSpec.equalsIgnoreCase("New/newClass")) {
			newLabel = _i18N.getString( "Default_New_Class_Text" );
			newType = "Class";
			newStyles = CodeStyles.getClassNodeStyles();
		}
		else if (evt.menuSpec.equalsIgnoreCase("New/newIndividual")) {
			newLabel = _i18N.getString( "Default_New_Individual_Text" );
			newType="individual";
			newStyles = CodeStyles.getIndividualNodeStyles();
		}
		else if ( evt.menuSpec.equalsIgnoreCase( "New/newLiteral" ) ) {
			newLabel = _i18N.getString( "Default_New_Literal_Text" );
			newType = "literal";
			newStyles = CodeStyles.getLiteralNodeStyles();
		}
		else if ( evt.menuSpec.equalsIgnoreCase( "New/newThingsWhich" ) ) {
			// a class labelled "Things which", which the text handler tags as "things which"
			newLabel = "Things\nwhich";
			newType = "Class";
			newStyles = CodeStyles.getClassNodeStyles();
		}
		else {
			throw new Exception("CodeModHelper: Unknown request.");
		}

		ObjectId actionId = new ObjectId();
		// Creation posts the add event and tags the type; its position is pushed away from
		// negative edges by createGraphicalConcept.
		GraphicalConcept gConcept = createGraphicalConcept( cmapComponent, newLabel, newStyles, location, actionId, newType );
		// Posts the label again as a text change under the same action id, after the add event.
		changeNodeText( gConcept, cmapComponent, newLabel, actionId );
	}


	/**
	 * Wraps each selected concept in a separate new big node with its own internal label.
	 */
	public void hndlNameClassReqEvt(MenuItemChosenEvt evt)
		throws Exception
	{
		// get component
		CMapComponent cmapComponent = null;
		if ( evt.menuContainer instanceof CorePopup ) {
			CorePopup popup = (CorePopup)evt.menuContainer;
			cmapComponent = (CMapComponent)popup.getPopupComponent();
		} else if ( evt.menuContainer instanceof CMapComponentWndInterface ) {
			CoreWnd cmapWnd = (CoreWnd)evt.menuContainer;
			cmapComponent = ((CMapComponentWndInterface)cmapWnd).getCMapComponentInFocus();
		} else
			return;


		// get the selected node
		Vector selectedNodes = getSelectedNodes(cmapComponent);
		Enumeration enumSelectedNodes = selectedNodes.elements();
		while(enumSelectedNodes.hasMoreElements())
		{
			GraphicalConcept gConcept = (GraphicalConcept)enumSelectedNodes.nextElement();

			// add this node to a big node
			nestInBigNode(cmapComponent, gConcept);
		}
	}
	// eof handle methods




	//-------------------------------------------------------------------------
	// Event handling: some other CodeMod-related events
	//-------------------------------------------------------------------------

	public void hndlCodeTagNodesEvt(CodeTagNodesEvt evt)
	{
		// Collects each entity's previous tag value by graphical id before changing it; entities
		// without a previous value get no entry.
		Hashtable originalTagValues = new Hashtable();
		
		Enumeration enumGEntities = evt._gEntitiesToChange.elements();
		while(enumGEntities.hasMoreElements())
		{
			GraphicalConcept gConcept = (GraphicalConcept)enumGEntities.nextElement();
			Concept concept = gConcept.getConceptRef();
			// Every entity in _gEntitiesToChange must be a GraphicalConcept, because each one is
			// cast before its tag is read.
			Object prevTagValue = concept.get(evt._tagType);
			if(prevTagValue != null)
				originalTagValues.put(gConcept.getId(), prevTagValue);

			Object newTagValue = evt._tagValues.get(gConcept.getId());
			
			if(newTagValue != null)
			{
				// For "node_type", a String is merged through addNodeType, so its primary-type
				// rule applies, while an ExtVector replaces the tag outright. Other tag types are
				// stored as given.
				if(evt._tagType.equals("node_type"))
				{
					if(newTagValue instanceof String)
					{
						addNodeType(concept, (String)newTagValue);
					}
					else if(newTagValue instanceof ExtVector)
					{
						setNodeType(concept, (ExtVector)newTagValue);
					}
				}
				else
				{
					concept.put(evt._tagType, newTagValue);
				}
			}
			else
			{
				// A missing new value removes an ordinary tag but leaves "node_type" unchanged.
				if(!evt._tagType.equals("node_type"))
				{
					concept.remove(evt._tagType);
				}
			}
		}
		
		
		// The reply carries the same action id and component as the request.
		CodeNodesTaggedEvt replyEvt = new CodeNodesTaggedEvt(_codeMod);
		replyEvt._actionId = evt._actionId;
		replyEvt._cmapComp = evt._cmapComp;
		

		
		// The undo event is another CodeTagNodesEvt for the same entities and tag type, carrying
		// the values seen before the change, so replaying it runs through this same handler. For
		// ordinary tags, entities that had no value get the tag removed.
		CodeTagNodesEvt undoEvt = new CodeTagNodesEvt(_codeMod);
		undoEvt._actionId = evt._actionId;
		undoEvt._cmapComp = evt._cmapComp;
		undoEvt._gEntitiesToChange = evt._gEntitiesToChange;
		undoEvt._tagType = evt._tagType;
		undoEvt._tagValues = originalTagValues;
		replyEvt._undoEvents.add(undoEvt);
		
		evt.reply( replyEvt );
	}
	
	
	/**
	 * Recomputes the type, clone and naming menu votes and the connection menu votes whenever the
	 * map's selection changes.
	 */
	public void hndlEntitySelectionEvt(CMapEntitySelectionEvt cme)
	{
		enableDisableMenuItems((CMapWnd)cme._cmapComp.getContainingCoreWnd()
								,cme._cmapComp.getSelectedGraphicalEntitys()
								,cme._cmapComp.getGraphicalConceptMapRef());
		// A second call to getSelectedGraphicalEntitys is needed because the first enumeration has
		// already been used up by enableDisableMenuItems.
		setConnChangeMenuItems(cme._cmapComp.getContainingCoreWnd(), cme._cmapComp.getSelectedGraphicalEntitys());
	}
	
	
	public void hndlViewNodeSelectedEvt(ViewNodeSelectedEvt evt)
	{
		// "File/newOntology" is enabled only when the selected folder-browser node is a local root
		// folder.
		if(evt._isLocal && evt._isRootFolder)
			enableDisableMenuItems((FolderBrowserWnd)evt._folderBrowserWnd, true);
		else
			enableDisableMenuItems((FolderBrowserWnd)evt._folderBrowserWnd, false);
	}
	
	
	public void hndlViewNodeDeselectedEvt(ViewNodeDeselectedEvt evt)
	{
		enableDisableMenuItems((FolderBrowserWnd)evt._folderBrowserWnd, false);		
	}
	
	
	public void hndlPopupOpeningEvt(PopupOpeningEvt evt)
	{
		// The popup's items use the window menu names without their "Edit/" prefix, so each vote
		// is copied from the window menu, such as "Edit/clone" to "clone". The first failure is
		// printed and skips the remaining items.
		CMapWnd cmapWnd = (CMapWnd)evt._corePopup.getComponentsWindow();
		

		// enable/disable clone menu item
		try
		{
			// getMenuItemEnableVote returns the vote this module last set on the window menu item.
			boolean isSelected = cmapWnd.getMenuItemEnableVote(_codeMod, "Edit/clone");
			evt._corePopup.setMenuItemEnableVote(_codeMod, "clone", isSelected);
	
	
			// enable/disable unclone menu item
			isSelected = cmapWnd.getMenuItemEnableVote(_codeMod, "Edit/unclone");
			evt._corePopup.setMenuItemEnableVote(_codeMod, "unclone", isSelected);		
	
	
			// enable/disable change type menu items
			isSelected = cmapWnd.getMenuItemEnableVote(_codeMod, "Edit/Change/changeToClass");
			evt._corePopup.setMenuItemEnableVote(_codeMod, "Change/changeToClass", isSelected);
	
	
			isSelected = cmapWnd.getMenuItemEnableVote(_codeMod, "Edit/Change/changeToIndividual");
			evt._corePopup.setMenuItemEnableVote(_codeMod, "Change/changeToIndividual", isSelected);
			
			
			isSelected = cmapWnd.getMenuItemEnableVote( _codeMod, "Edit/Change/changeToLiteral" );
			evt._corePopup.setMenuItemEnableVote( _codeMod, "Change/changeToLiteral", isSelected );
	

			// enable/disable "name this class" menu item
			isSelected = cmapWnd.getMenuItemEnableVote(_codeMod, "Edit/nameThisClass");
			evt._corePopup.setMenuItemEnableVote(_codeMod, "nameThisClass", isSelected);
		}
		catch(Exception xcp)
		{
			xcp.printStackTrace();
		}		
	}
	
	/**
	 * Takes a snapshot of the source map's prefix mappings at copy time; each copy replaces the
	 * previous snapshot, which the next paste reads.
	 */
	public void hndlCopy(CMapCopyEntityEvt cme) {
		CMapComponent myCMapComponent = cme._cmapComp;
		
		GraphicalConceptMap myGraphicalConceptMap = myCMapComponent.getGraphicalConceptMapRef();
		ConceptMap myConceptMap = myGraphicalConceptMap.getConceptMapRef();
		
		pastedNameSpaceTable = NameSpaceTable.getMappingsFromCmap(myConceptMap);
	}
	
	public void hndlPasteFromClipboard(CMapEntityAddedEvt cme) {
		
		// Only entity-added events caused by a paste are handled; other additions return at once.
		ModuleEvt myOriginatingEvt = cme.getOriginatingEvt();
		if ( !(myOriginatingEvt instanceof CMapPasteFromClipboardEvt) )
			return;
		
		
		// Without a prior copy in this helper there is no mapping to bring across, so the paste is
		// left as is.
		if ( pastedNameSpaceTable == null ) {
			return;
		}
		
		
		final NameSpaceTable myNameSpaceTable = new NameSpaceTable();
		
		final java.util.Vector myGraphicalNodes = new java.util.Vector();
		
	
		// A single added entity arrives in _ge, while a batch arrives through
		// CMapVectorOfEntitiesAddedEvt._vEntities; both paths apply the same label filter.
		if ( cme._ge != null ) {
			if ( ( cme._ge instanceof GraphicalNode ) ) {
				String myGraphicalNodeLable = ((GraphicalNode)cme._ge).getNodeLabel();
				boolean skipProperty = false;
				// Nodes whose labels contain an entry of Constants.SIMPLE_PROPERTIES, "????" (the
				// target label the drop handler uses when a range is unknown) or "is defined as"
				// are skipped.
				for ( int i = 0; i < Constants.SIMPLE_PROPERTIES.length; i++ ) {
					if ( myGraphicalNodeLable.indexOf( Constants.SIMPLE_PROPERTIES[i] ) >= 0) {
						skipProperty = true;
					}
				}
				if ( myGraphicalNodeLable.indexOf(  "????" ) >= 0 ) {
					skipProperty = true;
				}
				if ( myGraphicalNodeLable.indexOf( "is defined as" ) >= 0 ) {
					skipProperty = true;
				}
				if ( !skipProperty ) {
					myGraphicalNodes.add(cme._ge);
				}
			}
		} else {
			if ( ((cme instanceof CMapVectorOfEntitiesAddedEvt)) ) {
				final CMapVectorOfEntitiesAddedEvt myCMapVectorOfEntitiesAddedEvt = (CMapVectorOfEntitiesAddedEvt)cme;
				if ( myCMapVectorOfEntitiesAddedEvt._vEntities != null ) {
					Iterator _vEntitiesIT = myCMapVectorOfEntitiesAddedEvt._vEntities.iterator();
					while ( _vEntitiesIT.hasNext() ) {
						Object currentEntity = _vEntitiesIT.next();
						if ( currentEntity instanceof GraphicalNode ) {
							String myGraphicalNodeLable = ((GraphicalNode)currentEntity).getNodeLabel();
							boolean skipProperty = false;
							for ( int i = 0; i < Constants.SIMPLE_PROPERTIES.length; i++ ) {
								if ( myGraphicalNodeLable.indexOf( Constants.SIMPLE_PROPERTIES[i] ) >= 0) {
									skipProperty = true;
								}
							}
							if ( myGraphicalNodeLable.indexOf(  "????" ) >= 0 ) {
								skipProperty = true;
							}
							if ( myGraphicalNodeLable.indexOf( "is defined as" ) >= 0 ) {
								skipProperty = true;
							}
							if ( !skipProperty	) {
								myGraphicalNodes.add(currentEntity);
							}
						}
	
					}
				}
			}
		}
		
		// For each kept node, the prefix is the text before a colon at index 1 or later; "ex:Dog"
		// gives "ex", while "Dog" or ":Dog" gives "". Only prefixes known in the copied table are
		// carried over.
		if ( myGraphicalNodes.size() > 0 ) {
	
			Iterator myGraphicalNodesIT = myGraphicalNodes.iterator();		
			
			while ( myGraphicalNodesIT.hasNext() ) {
	
				GraphicalNode currentGraphicalNode = (GraphicalNode) myGraphicalNodesIT.next();
				String currentGraphicalNodeLabel = currentGraphicalNode.getNodeLabel();
				
				String currentGraphicalNodeLabelPrefix;
				if (  currentGraphicalNodeLabel.indexOf(':') > 0 ) {
					currentGraphicalNodeLabelPrefix = currentGraphicalNodeLabel.substring(0,currentGraphicalNodeLabel.indexOf(':'));
				}
				else {
					currentGraphicalNodeLabelPrefix = ( "" );
				}
				if ( pastedNameSpaceTable.getMapping(currentGraphicalNodeLabelPrefix) != null ) {
					myNameSpaceTable.addMapping(currentGraphicalNodeLabelPrefix, pastedNameSpaceTable.getMapping(currentGraphicalNodeLabelPrefix));
				}
			}
			
			CMapComponent myCmapComponent = cme._cmapComp;
			GraphicalConceptMap myGraphicalConceptMap = myCmapComponent.getGraphicalConceptMapRef();
			ConceptMap myConceptMap = myGraphicalConceptMap.getConceptMapRef();
			
			// Merges the collected prefixes into the target map. The returned map's values are
			// used below as replacement prefixes for the source prefixes it names.
			Map changedPrefixed = NameSpaceTable.combineMappingsToCmap(myNameSpaceTable, myConceptMap);
			
			if ( !changedPrefixed.isEmpty() ) {
				Iterator myGraphicalNodesIT1 = myGraphicalNodes.iterator();
				
				while ( myGraphicalNodesIT1.hasNext() ) {
					final GraphicalNode currentGraphicalNode = (GraphicalNode) myGraphicalNodesIT1.next();
					final String currentGraphicalNodeLabel = currentGraphicalNode.getNodeLabel();
					
					String currentGraphicalNodeLabelPrefix;
					if (  currentGraphicalNodeLabel.indexOf(':') > 0 ) {
						currentGraphicalNodeLabelPrefix = currentGraphicalNodeLabel.substring(0,currentGraphicalNodeLabel.indexOf(':'));
					}
					else {
						currentGraphicalNodeLabelPrefix = ( "" );
					}
					// A renamed prefix rewrites the label directly: "ex:Dog" with ex renamed to
					// ex1 becomes "ex1:Dog", and a label with no prefix whose "" entry was renamed
					// to p becomes "p:Dog".
					if ( changedPrefixed.containsKey(currentGraphicalNodeLabelPrefix) ) {
						String newGraphicalNodeLabel = currentGraphicalNodeLabel;
						if (  currentGraphicalNodeLabel.indexOf(':') > 0 ) {
							newGraphicalNodeLabel = ((String)changedPrefixed.get(currentGraphicalNodeLabelPrefix))  + ":" + currentGraphicalNodeLabel.substring(currentGraphicalNodeLabel.indexOf(':')+1, currentGraphicalNodeLabel.length());
						}
						else {
							newGraphicalNodeLabel = ((String)changedPrefixed.get(currentGraphicalNodeLabelPrefix))  + ":" + currentGraphicalNodeLabel;
						}
						
						// The label is changed on the node itself and then redrawn, not through a
						// posted text event.
						currentGraphicalNode.getNodeRef().setLabel(newGraphicalNodeLabel);
						myCmapComponent.redrawEntity(currentGraphicalNode);
						
						
					}
				}
				
				
			}

				// Refreshes the namespace side panel stored under the transient key "nssp", if one
				// is attached. This happens only when at least one node was kept.
				NameSpaceSidePanel nssp = (NameSpaceSidePanel)myConceptMap.getTrans("nssp");
				if (nssp != null) {
					nssp.updateNameSpaceSPTable();
				}
		}
	}
	
	/**
	 * Handles drops from the ontology contents tree onto a node, a linking phrase or the map
	 * background, turning the dropped URL into a prefixed name.
	 */
	public void handleCMapDroppedObjectEvt( CMapDroppedObjectEvt e ) {
		// this method is used to support a drop from the ontology browser
		
		if ( e._bWasHandledAlready )
		{
			// somebody else handled it
			return;
		}
		
		// Drops that land on anything other than a node or the map background are ignored.
		if ( e._ge == null || !( ( e._ge instanceof GraphicalNode ) || (e._ge instanceof GraphicalConceptMap) ) ) {
			return;
		}
		
		// Only the first flavor the transferable offers is examined.
		Transferable transferable = e._dtde.getTransferable();
		DataFlavor [] flavors = transferable.getTransferDataFlavors ();
		// The drop must include the copy action; move-only or empty drop actions return.
		int dropAction = e._dtde.getDropAction();

		// only copy drops are handled
		if (!(dropAction != DnDConstants.ACTION_NONE && (DnDConstants.ACTION_COPY & dropAction) != 0)) return;
		
		
		// A null first flavor means there is nothing usable to read.
		if (flavors [0] == null) return;
		
			
		// Flavors are compared by reference against the four constants of JTreeOntologyContents.
		if ( (flavors [0] == JTreeOntologyContents.OntologyClassURLFlavor) 
				|| (flavors [0] == JTreeOntologyContents.OntologyIndividualURLFlavor) 
				|| (flavors [0] == JTreeOntologyContents.OntologyDatatypePropertyURLFlavor) 
				|| (flavors [0] == JTreeOntologyContents.OntologyObjectPropertyURLFlavor) )
		{
			// get the dropped data; failures are ignored
			String data = null;

			try
			{
				data = (String)transferable.getTransferData(flavors [0]);
			}
			catch (UnsupportedFlavorException e1) {}
			catch (IOException e1) {}
			
			// A failed read leaves data null, and the drop is ignored without any message.
			if (data == null) return;

			// extract the URL from the dropped data
			transferable = new StringSelection( data );
			
			try {
				// The string is wrapped in a StringSelection so SysUtils.getURLInTransferable can
				// pull a URL from it; a null result ends handling.
				String url = SysUtils.getURLInTransferable(transferable);
				if (url == null){
					return;
				}
				
				String origUrl = url;
				
				// With a "#", the key is the segment between the last "/" and "#":
				// "a/onto/animals#Dog" gives key "animals", local name "Dog" and namespace
				// "a/onto/animals#". Without a "#", the last "/" acts as the separator and the key
				// is the segment before it: "a/onto/animals/Dog" gives key "animals" and namespace
				// "a/onto/animals/".
				int hashPos = url.indexOf("#");
				int slashPos = url.lastIndexOf("/");
				if ( hashPos < 0 ) {
					hashPos = slashPos;
					slashPos = url.lastIndexOf("/", hashPos - 1);
				}
				String key = url.substring(slashPos+1,hashPos);
				String findString = url.substring(hashPos+1);
				url = url.substring(0, hashPos+1);
				
				
				// Returns the existing prefix if this namespace is already mapped, so a dropped
				// term reuses it. An empty prefix makes the label the bare local name.
				key = updateMapNamespace( key, url, e._cmc.getGraphicalConceptMapRef().getConceptMapRef() );
				String uri = "";
				if (!key.equals("")){
					uri = key + ":" + findString;
				}
				else uri = findString;
				
				CMapComponent cmc = e._cmc;
				GraphicalEntity auxGE = e._ge;
				ObjectId actionId = new ObjectId();
				
				// Dropping a class or individual on the background creates a node, and dropping
				// one on a concept relabels and restyles it. A property dropped on a concept
				// inserts a proposition, and a property dropped on a linking phrase relabels it.
				if ((auxGE instanceof GraphicalConceptMap)
						&& ((flavors [0] == JTreeOntologyContents.OntologyClassURLFlavor)
								|| (flavors [0] == JTreeOntologyContents.OntologyIndividualURLFlavor))){
					//if I'm dropping a class or individual onto the map, create a new node

					int dropX = e._dtde.getLocation().x;
					// The drop point is in component coordinates and is converted to map
					// coordinates before the node is placed.
					int dropY = e._dtde.getLocation().y;
					// map location
					Point scaledPt = cmc.ComponentToMap( new Point( dropX, dropY ) );

					// The label holds the prefixed name, and COMMENT_DISPLAY holds the full
					// dropped URL. hndlCMapAddConceptEvt derives a URI only when COMMENT_DISPLAY
					// is unset, so this one stays.
					Concept c = new Concept(uri);
					c.put("COMMENT_DISPLAY",origUrl);
					
					GraphicalConcept gc = new GraphicalConcept(c);
				// A failure to position the node is printed, and the node is still added.
				try {
					Point pt = scaledPt;
					gc.setX(pt.x);
					gc.setY(pt.y);
				} catch (Exception xcp) { xcp.printStackTrace(); }
					
				
					StyleSheet ss = null;
					
					if ( flavors [0] == JTreeOntologyContents.OntologyClassURLFlavor )
					{
						ss = CodeStyles.getClassNodeStyles();
						c.put("node_type", "Class");
					}
					else
					{
						ss = CodeStyles.getIndividualNodeStyles();
						c.put("node_type", "individual");						
					}
					
					if ( ss != null )
					{
						gc.setStyleSheet(ss);
					}

					// The node's type and style are set before the add event is posted.
					CMapAddConceptEvt cme = new CMapAddConceptEvt(_codeMod);
					cme._actionId = actionId;
					cme._ge = gc;
					cme._cmapComp = cmc;
					_core.postModuleEvt(cme);
					// Setting the flag makes later drop handlers that check it return early, as
					// this method does at its start.
					e._bWasHandledAlready = true;
				} else if ((auxGE instanceof GraphicalConcept)
						&& ((flavors [0] == JTreeOntologyContents.OntologyClassURLFlavor)
								|| (flavors [0] == JTreeOntologyContents.OntologyIndividualURLFlavor))){
					// dropping a class or individual onto a node renames and restyles it
					GraphicalNode sourceGraphicalNode = (GraphicalNode) auxGE;
					((GraphicalConcept)auxGE).getConceptRef().put("COMMENT_DISPLAY", origUrl);
					// The URL is stored on the concept before the text change is posted, so the
					// relabel and the URI agree.
					final CMapModifyEntityTextEvt cmree = new CMapModifyEntityTextEvt();
					cmree._cmapComp = cmc;
					cmree._ge = sourceGraphicalNode;
					cmree._text = uri;
					cmree._actionId = actionId;
					_core.postModuleEvt(cmree);
					e._bWasHandledAlready = true;
					
					// Restyles the node to match the dropped kind under the same action id as the
					// relabel.
					StyleSheet ss = null;
					if ( flavors [0] == JTreeOntologyContents.OntologyClassURLFlavor )
					{
						ss = CodeStyles.getClassNodeStyles();
					}
					else
					{
						ss = CodeStyles.getIndividualNodeStyles();
					}
					
					if ( ss != null )
					{
						final CMapAddStylesEvt cmese = new CMapAddStylesEvt(_codeMod);
						cmese._actionId = actionId;
						cmese._cmapComp = cmc;
						cmese._ge = auxGE;
						cmese._styles = ss;
						cmese._bModifyDefault = false;
						_core.postModuleEvt(cmese);
					}
				} else if ((auxGE instanceof GraphicalConcept)
						&& ((flavors [0] == JTreeOntologyContents.OntologyDatatypePropertyURLFlavor)
								|| (flavors [0] == JTreeOntologyContents.OntologyObjectPropertyURLFlavor))){
					
					//instead of adding a linking phrase to the end, connect with a new node
					RDFNode range = null;
					
					// Looks up the property's rdfs:range in the Jena model held by the namespace
					// side panel. Without a side panel, the range stays unknown.
					GraphicalConcept sourceGraphicalNode = (GraphicalConcept) auxGE;
				
					//Get the range of the predicate
					InstancePropositionHelper iph = new InstancePropositionHelper(cmc, _core);
					// The side panel is found through the same transient "nssp" key the paste
					// handler uses.
					NameSpaceSidePanel nssp = (NameSpaceSidePanel)cmc.getGraphicalConceptMapRef().getConceptMapRef().getTrans("nssp");
					if (nssp != null) {
						Model m = nssp.getModel();

						Property p = m.getProperty(origUrl);
					
						Statement rangeStmt = p.getProperty( m.getProperty("http://www.w3.org/2000/01/rdf-schema#range") );
						if (rangeStmt != null) {
							range = rangeStmt.getObject();
						}
					}
					
					
					// With no known range, the target gets the label "????" and the type "class".
					String targetConc = "????";
					String type = "class";
					// A literal range gives a literal target, and a range viewable as an
					// Individual gives an individual. Any other range keeps the type "class".
					if (range != null){
						if (range.isLiteral()){
							type = "literal";
						} else if ((range.canAs(Individual.class))){
							type = "individual";
						} else if ((range.canAs(Ontology.class))){
							type = "class";
						}
						targetConc = range.toString();
						
						// A range URI is shortened only when both "#" and "/" occur past position
						// 0 and the reverse table knows its namespace, giving "prefix:Local", or
						// just "Local" for the empty prefix. Otherwise the full string is kept.
						int thashPos = targetConc.indexOf("#");
						int tslashPos = targetConc.lastIndexOf("/");
					
						if ((thashPos > 0) && (tslashPos > 0)){
							String tkey = targetConc.substring(tslashPos+1,thashPos);
							String turl = targetConc.substring(0, thashPos+1);
							String tlocalName = targetConc.substring(thashPos+1);

							String qname = getQname( turl, cmc.getGraphicalConceptMapRef().getConceptMapRef() );
							if ( qname != null ) {
								if (qname.equals("")){
									targetConc = tlocalName;
								} else {
									targetConc = qname + ":" + tlocalName;
								}
							}
						}
					} 
					
					// The node type is read straight from the concept so that both the
					// single-String form and the vector form are recognised.
					Concept conceptRef = sourceGraphicalNode.getConceptRef();
					// a property dropped onto a class gets a "must be" restriction
					Object typeObj = ((Concept)conceptRef).get("node_type");
					// A property dropped on a Class gets "\nmust be" appended to the predicate
					// label.
					if ( (typeObj instanceof String && ((String)typeObj).equals("Class")) || ((typeObj instanceof ExtVector) && ((ExtVector)typeObj).contains("Class")) ) {
						uri += "\nmust be";
					}


					// InstancePropositionHelper adds the linking phrase and the target concept
					// joined to the source concept.
					iph.insertProposition(conceptRef, conceptRef.getLabel(), uri, targetConc, type, false);
					
				} else if ((auxGE instanceof GraphicalLinkingPhrase)
						&& ((flavors [0] == JTreeOntologyContents.OntologyDatatypePropertyURLFlavor)
								|| (flavors [0] == JTreeOntologyContents.OntologyObjectPropertyURLFlavor))){
					// dropping a property onto a linking phrase renames it
					GraphicalNode sourceGraphicalNode = (GraphicalNode) auxGE;
					((GraphicalLinkingPhrase)auxGE).getLinkingPhraseRef().put("COMMENT_DISPLAY", origUrl);
					// The URL is stored on the linking phrase before the text change is posted.
					final CMapModifyEntityTextEvt cmree = new CMapModifyEntityTextEvt();
					cmree._cmapComp = cmc;
					cmree._ge = sourceGraphicalNode;
					cmree._text = uri;
					cmree._actionId = actionId;
					_core.postModuleEvt(cmree);
					e._bWasHandledAlready = true;
				}
				

			}
			catch (EvtHandlersFailedXcp evtHandlersFailedXcp)
			{
				evtHandlersFailedXcp.printStackTrace();
			}
			catch (InvalidParameterXcp invalidParameterXcp)
			{
				invalidParameterXcp.printStackTrace();

			}

		}
	}
	
	/**
	 * Reverse lookup from namespace to prefix; returns null when the map has no reverse table or
	 * the namespace is unknown.
	 */
	private String getQname( String url, ConceptMap cmap ) {
		ExtHashtable pet = (ExtHashtable)cmap.get( "<reversenamespace>" );
		if ( pet == null ) return null;
		return (String)pet.get( url );
	}
	
	/**
	 * Makes sure the namespace has a prefix in the map and returns the prefix to use.
	 */
	private String updateMapNamespace( String key, String url, ConceptMap cmap ) {
		ExtHashtable et = (ExtHashtable)cmap.get( "<namespace>" );
		ExtHashtable pet = (ExtHashtable)cmap.get( "<reversenamespace>" );
		if ( et == null ) {
			et = new ExtHashtable();
		}
		if ( pet == null ) {
			pet = new ExtHashtable();
		}
		// reuse an existing prefix for this url
		else {
			// An already-mapped namespace keeps its prefix, and neither table is changed.
			String qname = (String)pet.get( url );
			if ( qname != null ) {
				return qname;
			}
		}

		// Writes both directions. A key already bound to a different namespace is rebound in the
		// forward table.
		et.put( key, url );
		pet.put( url, key );
		// Storing the tables is needed when they were just created; existing tables are stored
		// again under the same keys.
		cmap.put( "<namespace>", et );
		cmap.put( "<reversenamespace>", pet );
		return key;
	}
	
	
	



	//-------------------------------------------------------------------------
	// Fields
	//-------------------------------------------------------------------------
	
    protected Core _core = null;
    protected CodeMod _codeMod = null;
    protected I18N _i18N = null;
    /**
     * Application settings, loaded on first use by hndlNewOntologyReqEvt.
     */
    protected CMapSettings _cmapSettings = null;
    /**
     * Local folder info, fetched once and reused for every later new-ontology request.
     */
    protected ResourceInfo _localInfo = null;

	/**
	 * Built by the constructor from the default map, connection and linking-phrase styles;
	 * openNewMap copies its entries into each new map.
	 */
	protected StyleSheet _defaultStyleSheet = null;

	
	/**
	 * Last mouse-press point in component coordinates; null until the first press.
	 */
	protected Point _lastMousePos;
	
	//-------------------------------------------------------------------------
	// Helper methods
	//-------------------------------------------------------------------------
	
	private Vector getSelectedNodes(CMapComponent cmapComponent)
	{
		// Keeps only GraphicalConcept entries, in selection order; an empty vector means no
		// concepts are selected.
		Vector selectedNodes = new Vector();
		Enumeration enumEntities = cmapComponent.getSelectedGraphicalEntitys();
		while(enumEntities.hasMoreElements())
		{
			GraphicalEntity gEntity = (GraphicalEntity)enumEntities.nextElement();
			if(gEntity instanceof GraphicalConcept)
			{
				selectedNodes.addElement(gEntity);
			}
		}
		
		return selectedNodes;
	}

	
	private Vector getSelectedConnections(CMapComponent cmapComponent)
	{
		// Keeps only GraphicalConnection entries; an empty result makes hndlConnChangeReqEvt post
		// nothing.
		Vector selectedConns = new Vector( );
		Enumeration enumEntities = cmapComponent.getSelectedGraphicalEntitys( );
		while ( enumEntities.hasMoreElements( ) )
		{
			GraphicalEntity gEntity = (GraphicalEntity)enumEntities.nextElement( );
			if ( gEntity instanceof GraphicalConnection )
			{
				selectedConns.addElement( gEntity );
			}
		}

		return selectedConns;
	}
	
	
	/**
	 * Splits a concept with several connections into one copy per connection. Each copy sits
	 * beside its neighbour and has a new connection in the original direction, all copies share
	 * one cloneId, and the original is removed afterwards. All of this happens under one action
	 * id.
	 */
	private void cloneNode(GraphicalConcept gConcept, CMapComponent cmapComponent)
	{
		ObjectId actionId = new ObjectId();
		Concept cloneConcept = (Concept)gConcept.getConceptRef();
		// The container id selects the graphical forms belonging to the same map view as the
		// concept.
		ObjectId containerId = gConcept.getGraphicalContainerId( );
		Enumeration enumOutgoingConnections = cloneConcept.getOutgoingConnectionRefs( );
		Enumeration enumIncomingConnections = cloneConcept.getIncomingConnectionRefs( );
		
		
		// A single clone id is created per call, so every copy made here can be recognised as a
		// clone of the same node.
		String cloneId = (new ObjectId()).toString();
		Vector gEntitiesToBeAdded = new Vector();
		
		try {
			// Outgoing links give copies connected from the copy to the neighbour, whose node is
			// the connection's second node.
			while ( enumOutgoingConnections.hasMoreElements( ) ) {
				Connection connection = (Connection)enumOutgoingConnections.nextElement( );
						
				// get graphical connection
				GraphicalConnection gConnection = (GraphicalConnection)connection.getGraphicalRepRef( containerId );
				
				// get the other graphical node
				GraphicalNode gNode = (GraphicalNode)connection.getSecondNodeRef( ).getGraphicalRepRef( containerId );
				
				// get location for new clone
				Point newLocation = getLocation(gConcept, gNode, cmapComponent);
				
				// create clone
				GraphicalConcept newGConcept = createClone(gConcept, newLocation, cloneId);
				gEntitiesToBeAdded.addElement(newGConcept);
				
				// create connection
				GraphicalConnection newGConnection = makeConnection(newGConcept, gNode);
				gEntitiesToBeAdded.addElement(newGConnection);
		
			}

			
			// Incoming links give copies connected from the neighbour, the connection's first
			// node, to the copy.
			while ( enumIncomingConnections.hasMoreElements( ) ) {
				Connection connection = (Connection)enumIncomingConnections.nextElement( );
						
				// get graphical connection
				GraphicalConnection gConnection = (GraphicalConnection)connection.getGraphicalRepRef( containerId );
				
				// get the other graphical node
				GraphicalNode gNode = (GraphicalNode)connection.getFirstNodeRef( ).getGraphicalRepRef( containerId );
				
				// get location for new clone
				Point newLocation = getLocation(gConcept, gNode, cmapComponent);
				
				// create clone
				GraphicalConcept newGConcept = createClone(gConcept, newLocation, cloneId);
				gEntitiesToBeAdded.addElement(newGConcept);
				
				// create connection
				GraphicalConnection newGConnection = makeConnection(gNode, newGConcept);
				gEntitiesToBeAdded.addElement(newGConnection);
		
			}

						
			// add clones to map
			CMapAddVectorOfEntitiesEvt cavoeEvt = new CMapAddVectorOfEntitiesEvt(_codeMod);
			// The copies and new connections are added in one event before the original is deleted
			// in a second event under the same action id.
			cavoeEvt._actionId = actionId;
			cavoeEvt._bRepaintRequested = true;
			cavoeEvt._cmapComp = cmapComponent;
			cavoeEvt._vEntities = gEntitiesToBeAdded;
			_core.postModuleEvt(cavoeEvt);			
			
			
			// remove the original node from map
			Vector gEntitiesToBeRemoved = new Vector();
			// Only the original concept is deleted here.
			gEntitiesToBeRemoved.addElement(gConcept);
			CMapDeleteVectorOfEntitiesEvt cdvoeEvt = new CMapDeleteVectorOfEntitiesEvt(_codeMod);
			cdvoeEvt._actionId = actionId;
			cdvoeEvt._bRepaintRequested = true;
			cdvoeEvt._cmapComp = cmapComponent;
			cdvoeEvt._vEntities = gEntitiesToBeRemoved;
			_core.postModuleEvt(cdvoeEvt);
			
		} catch (Exception xcp) {
			// Any failure, such as a type createClone cannot style, prints a message and stops.
			// Events already posted are not withdrawn.
			msg ( "Cannot clone concept." ); xcp.printStackTrace();
		}

	}
	
	
	/**
	 * Gathers every other concept in the map whose label exactly matches this one, case included,
	 * and merges them into this node with a single event. Matching is by label only; cloneId is
	 * not checked.
	 */
	private void uncloneNode(GraphicalConcept gConcept, CMapComponent cmapComponent)
	{
		ObjectId containerId = gConcept.getGraphicalContainerId( );
		
		Vector unclonegConcepts = new Vector( );
		ConceptMap cmap = gConcept.getConceptRef( ).getConceptMapRef( );
		String conceptLabel = gConcept.getConceptRef( ).getLabel( );
				
		try {
			// Every concept with the same label must have a graphical form in this container,
			// because each one is cast and compared.
			Enumeration enumConcepts = cmap.getConceptRefs( );
			while( enumConcepts.hasMoreElements( ) ) {
				Concept concept = (Concept)enumConcepts.nextElement( );
				// The node's own graphical form is excluded by comparing graphical ids.
				if ( concept.getLabel( ).equals( conceptLabel ) ) {
					GraphicalConcept gUncloneConcept = (GraphicalConcept)concept.getGraphicalRepRef( containerId );
					if ( !gUncloneConcept.getId( ).equals( gConcept.getId( ) ) ) {
						unclonegConcepts.addElement( gUncloneConcept );
					}
				}
			}
			

			// uncloning can be done with only one event
			CMapMergeNodesEvt evt = new CMapMergeNodesEvt(_codeMod);
			// The merge uses a new action id rather than one shared with other nodes.
			evt._actionId = new ObjectId();
			evt._bRepaintRequested = true;
			evt._cmapComp = cmapComponent;
			evt._ge = gConcept;
			evt._vNodesToMerge = unclonegConcepts;
			_core.postModuleEvt( evt );

		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
		
	}
	
	
	/**
	 * Copies the node for cloning and gives the copy a style based on its inferred type and the
	 * shared cloneId.
	 */
	private GraphicalConcept createClone(GraphicalConcept gConcept, Point newLocation, String cloneId)
		throws Exception
	{
		// Type precedence is Class, then individual, then literal. Any other type throws, which
		// aborts the whole clone in cloneNode.
		ExtVector nodeType = Util.determineNodeType(gConcept);
		
		
		if(nodeType == null)
		{
			throw new Exception("cannot access node type");
		}
		
		
		StyleSheet nodeStyles = null;
		
		if(nodeType.contains("Class"))
		{
			nodeStyles = CodeStyles.getClassNodeStyles();
		}
		else if(nodeType.contains("individual"))
		{
			nodeStyles = CodeStyles.getIndividualNodeStyles();
		}
		else if ( nodeType.contains( "literal" ) ) {
			nodeStyles = CodeStyles.getLiteralNodeStyles();
		}
		else
		{
			throw new Exception("cannot assing type");
		}
		
		// The copy is made with an empty hashtable passed to copyForGUICutCopyPaste, and its
		// position is then set to the computed location.
		GraphicalConcept clone = (GraphicalConcept)gConcept.copyForGUICutCopyPaste(new Hashtable());
 		clone.setX(newLocation.x);
		clone.setY( newLocation.y );

		// all clones of one node share the same clone id
        clone.getConceptRef().put("cloneId", cloneId);

		return clone;
	}
	

	/**
	 * The connection runs from firstGNode to secondGNode and always uses the class connection
	 * style.
	 */
	private GraphicalConnection makeConnection(GraphicalNode firstGNode, GraphicalNode secondGNode)
		throws Exception
	{
		Connection connection = new Connection(firstGNode.getNodeRef(), secondGNode.getNodeRef());
		GraphicalConnection gConnection = new GraphicalConnection(connection);
		gConnection.setStyleSheet(CodeStyles.getClassConnectionsStyles());
		gConnection.setFirstGraphicalNodeRef(  firstGNode );
		gConnection.setSecondGraphicalNodeRef( secondGNode );

		return gConnection;
	}
	
	/*
	* Returns the position for a clone of gConcept next to gNode: to the left
	* of gNode if gConcept lies left of it, otherwise to the right, vertically
	* centered on gNode.
	*/
	private Point getLocation(GraphicalConcept gConcept, GraphicalNode gNode, CMapComponent cmapComponent)
	{
		Point location = new Point();
		
		try {
			// For a neighbour at x=100 with width 40 and height 20, a clone source left of it
			// (x<100) gives factor -1 and newX 60; otherwise factor 3 gives 220. In both cases
			// newY = y + 10.
			Rectangle nodeBounds = gNode.getBounds(cmapComponent.getDrawingContext());		
			Rectangle conceptBounds = gConcept.getBounds(cmapComponent.getDrawingContext());
			
			// find space on left or right side of reference node
			double factor = (conceptBounds.getX() < nodeBounds.getX() ? -1.0 : 3.0);
			
			// assign new position
			int newX = (int)(nodeBounds.getX() + factor*nodeBounds.width);
			// The vertical position is offset by half the neighbour's height from its y value.
			int newY = (int)(nodeBounds.getY() + (1.0*nodeBounds.height)/2.0);
			
			location = new Point(newX, newY);
		}
		catch (Exception xcp)
		{
			xcp.printStackTrace();
			// A failure to measure either node places the clone at (10,10).
			location = new Point(10, 10);
		}
		return location;
	}


	/**
	 * Builds the concept, tags its type, positions it and posts the add event under the caller's
	 * action id. The graphical concept is returned even when posting fails.
	 */
	private GraphicalConcept createGraphicalConcept(CMapComponent cmapComponent, String label, StyleSheet styles, Point location, ObjectId actionId, String nodeType)
	{
		Concept concept = new Concept(label);

		// create graphical concept
		GraphicalConcept gConcept = new GraphicalConcept(concept);
		gConcept.setStyleSheet(styles);
		
		// The type is tagged before the add event is posted, so hndlCMapAddConceptEvt finds
		// individual or literal already set and does not add Class.
		addNodeType(concept, nodeType);
		
		// map location
		try
		{
			// The check treats the point as the node's centre. If half the width would reach past
			// zero, the x value becomes half the width, so location.x 30 with width 80 gives
			// 30-40<0 and x=40. The y value follows the same rule.
			Rectangle r = gConcept.getBounds(cmapComponent.getDrawingContext());
			gConcept.setX((int)(location.x - 1.0*r.width/2.0 < 0 ? r.width/2 : location.x));
			gConcept.setY((int)(location.y - 1.0*r.height/2.0 < 0 ? r.height/2 : location.y));
		}
		catch (Exception xcp)
		{
			msg( "Cannot create concept." ); xcp.printStackTrace();
		}

		
		// create an event
		CMapAddConceptEvt cme = new CMapAddConceptEvt(_codeMod);
		// The caller's action id groups this addition with the caller's other events.
		cme._actionId = actionId;
		cme._ge = gConcept;
		cme._cmapComp = cmapComponent;
		try
		{
			_core.postModuleEvt(cme);
		}
		catch(Exception xcp)
		{
			msg( "Cannot create concept" ); xcp.printStackTrace();
		}		

		return gConcept;
	}


	/**
	 * Creates a concept labelled like the big node to act as its visible label inside it, styled
	 * with the internal label styles and the big node's text styles.
	 */
	private GraphicalConcept createInternalLabel(CMapComponent cmapComponent, GraphicalConcept gBigNode, ObjectId actionId)
	{
		// The new concept copies the big node's current label, so a later rename of the big node
		// does not change it.
		Concept c = new Concept(gBigNode.getNodeLabel());
		GraphicalConcept gc = new GraphicalConcept(c);

		
		// get internal node styles
		StyleSheet ssNew = new StyleSheet();
		// The big node's style sheet may be null; then only the internal label styles apply.
		StyleSheet bigNodeStyles = gBigNode.getStyleSheet();
		StyleSheet ssNNL = CodeStyles.getInternalNodeLabelStyles();
		Enumeration keys = ssNNL.getAllKeys();
		String key = null;
		Object value = null;
		while(keys.hasMoreElements())
		{
			key = (String)keys.nextElement();
			if((value = ssNNL.get(key)) != null)
				ssNew.put(key, value);
		}
		
		// set internal node's font styles identical to big node
		if (bigNodeStyles != null ) {
			// Colour, font name, size and style override the internal label defaults so that the
			// label text matches the big node.
			if((value = bigNodeStyles.get("nlk.base.graphicalconcept.text.color")) != null)
				ssNew.put("nlk.base.graphicalconcept.text.color", value);
			if((value = bigNodeStyles.get("nlk.base.graphicalconcept.text.font.name")) != null)
				ssNew.put("nlk.base.graphicalconcept.text.font.name", value);
			if((value = bigNodeStyles.get("nlk.base.graphicalconcept.text.font.size")) != null)
				ssNew.put("nlk.base.graphicalconcept.text.font.size", value);	
			if((value = bigNodeStyles.get("nlk.base.graphicalconcept.text.font.style")) != null)
				ssNew.put("nlk.base.graphicalconcept.text.font.style", value);			
		}
		
		gc.setStyleSheet(ssNew);

		
		// map location
		Rectangle r = gBigNode.getBigNodeBounds(cmapComponent.getDrawingContext());
		// Uses the big node's bounds when available and its plain bounds otherwise, then places
		// the label at the top-left corner.
		if ( r == null ) {
			r = gBigNode.getBounds(cmapComponent.getDrawingContext());
		}
		try
		{
			gc.setX(r.x);
			gc.setY(r.y);
		}
		catch (Exception xcp)
		{
			xcp.printStackTrace();
		}
		
	
		CMapAddConceptEvt cmapAddConceptEvt = new CMapAddConceptEvt(_codeMod);
		cmapAddConceptEvt._actionId = actionId;
		cmapAddConceptEvt._ge = gc;
		cmapAddConceptEvt._cmapComp = cmapComponent;
		try
		{
			_core.postModuleEvt(cmapAddConceptEvt);
		}
		catch(Exception xcp)
		{
			xcp.printStackTrace();
		}		

		return gc;
	}

	
	/**
	 * Restyles the node, then rewrites its type tags so only the new primary type remains. Class
	 * or individual nodes tagged "things which" are relabelled, and the window's type menu votes
	 * are refreshed. The action id must not be null.
	 */
	private ObjectId changeNodeType(GraphicalConcept gConcept, CMapComponent cmapComponent, StyleSheet newStyles, String nodeType, ObjectId actionId)
	{
		if(actionId == null)
		{
			throw new NullPointerException("actionId");
		}
			
		// The style change is posted first and shares the caller's action id.
		CMapAddStylesEvt cmapAddStylesEvt = new CMapAddStylesEvt(_codeMod);
		cmapAddStylesEvt._cmapComp = cmapComponent;
		cmapAddStylesEvt._ge = gConcept;
		cmapAddStylesEvt._styles = newStyles;
		cmapAddStylesEvt._actionId = actionId;
		cmapAddStylesEvt._bModifyDefault = false;
		try
		{
			_core.postModuleEvt(cmapAddStylesEvt);
		}
		catch(Exception xcp)
		{
			xcp.printStackTrace();
		}
		
		Concept concept = gConcept.getConceptRef();

		
		// addNodeType already drops the other primary types. The explicit removals below repeat
		// this and also catch differently cased entries through remType's lowercase retry.
		addNodeType(concept, nodeType);
		// The relabel in each branch uses a new action id, so it is not grouped with the caller's
		// type change.
		if ( nodeType.equals( "Class" ) ) {
			remType( concept, "individual" );
			remType( concept, "literal");
			// update "things which" label to "Things which"
			if (containsType( concept, "things which" ) ) {
				// A class marked "things which" gets the label "Things\nwhich".
				changeNodeText( gConcept, cmapComponent, "Things\nwhich", new ObjectId() );
			}
		} else if (nodeType.equals("individual")) {
			remType( concept, "Class" );
			remType(concept,"literal");
			// update "things which" label to "Thing"
			if (containsType( concept, "things which" ) ) {
				changeNodeText( gConcept, cmapComponent, "Thing", new ObjectId() );
			}
		} else if (nodeType.equals("literal")) {
			remType( concept, "Class" );
			remType( concept, "individual" );
			if (containsType( concept, "things which" ) ) {
				remType( concept, "things which" );
			}
		}
		
		// Only the new type is passed, so the menu votes reflect this node alone even when several
		// nodes are being changed.
		ExtVector ev = new ExtVector();
		ev.addElement(nodeType);
		setTypeChangeMenuItmes(cmapComponent.getContainingCoreWnd(), ev);
		
		return actionId;
	}


	/**
	 * Posts a text change for the concept and returns the caller's action id; a null id is
	 * rejected before anything is posted.
	 */
	private ObjectId changeNodeText(GraphicalConcept gConcept, CMapComponent cmapComponent, String newLabel, ObjectId actionId)
	{
		if(actionId == null)
		{
			throw new NullPointerException("actionId");
		}
		CMapModifyConceptTextEvt cmapModifyConceptTextEvt = new CMapModifyConceptTextEvt(_codeMod);
		cmapModifyConceptTextEvt._actionId = actionId;
		cmapModifyConceptTextEvt._cmapComp = cmapComponent;
		cmapModifyConceptTextEvt._ge = gConcept;
		cmapModifyConceptTextEvt._text = newLabel;
		
		try
		{
			_core.postModuleEvt(cmapModifyConceptTextEvt);
		}
		catch(Exception xcp)
		{
			xcp.printStackTrace();
		}
		
		return actionId;
	}


	/**
	 * Creates a new Class node at the concept's position and puts the concept inside it as a big
	 * node. It then adds an internal label node tagged "code.nn.label", all under one action id.
	 */
	private void nestInBigNode(CMapComponent cmapComponent, GraphicalConcept gConcept)
	{
		gConcept.getConceptRef();
		
		// The concept's current x and y become the requested location for the new big node.
		Point location = new Point(gConcept.getX(), gConcept.getY());
		ObjectId actionId = new ObjectId();
		// The big node starts with the localised default class text; createInternalLabel copies
		// that text for the label.
		GraphicalConcept gBigNode = createGraphicalConcept( cmapComponent, _i18N.getString( "Default_New_Class_Text" ), CodeStyles.getClassNodeStyles(), location, actionId, "Class" );
	
		// The concept is nested first, so the big node's bounds include it before the internal
		// label is positioned.
		CMapAddNodeToBigNodeEvt cmapAddNodeToBigNodeEvt = new CMapAddNodeToBigNodeEvt(_codeMod);
		cmapAddNodeToBigNodeEvt._actionId = actionId;
		cmapAddNodeToBigNodeEvt._cmapComp = cmapComponent;
		cmapAddNodeToBigNodeEvt._ge = gConcept;
		cmapAddNodeToBigNodeEvt._geBigNode = gBigNode;

		try
		{
			_core.postModuleEvt(cmapAddNodeToBigNodeEvt);
		}
		catch(Exception xcp)
		{
			xcp.printStackTrace();
		}
		
		// create and add internal node label
		GraphicalConcept gc = createInternalLabel(cmapComponent, gBigNode, actionId);
		// The tag marks this node as the big node's label, the marker hndlEntityStylesAddedEvt
		// looks for when mirroring text styles.
		gc.getConceptRef().put("code.nn.label",Boolean.valueOf(true));

		cmapAddNodeToBigNodeEvt = new CMapAddNodeToBigNodeEvt(_codeMod);
		cmapAddNodeToBigNodeEvt._actionId = actionId;
		cmapAddNodeToBigNodeEvt._cmapComp = cmapComponent;
		cmapAddNodeToBigNodeEvt._ge = gc;
		cmapAddNodeToBigNodeEvt._geBigNode = gBigNode;
		
		try
		{
			_core.postModuleEvt(cmapAddNodeToBigNodeEvt);
		}
		catch(Exception xcp)
		{
			xcp.printStackTrace();
		}
			
	}


	/**
	 * Sets the folder browser's vote for creating a new ontology; failures are printed.
	 */
	private void enableDisableMenuItems(FolderBrowserWnd folderBrowserWnd, boolean enable)
	{
		try
		{
			folderBrowserWnd.setMenuItemEnableVote(_codeMod
												   ,"File/newOntology"
												   ,enable);
		}
		catch(Exception xcp)
		{
			xcp.printStackTrace();
		}
	}

	
	/**
	 * The first entity sets the reference type and the clone, unclone and naming flags; each later
	 * entity can only clear those flags. A non-concept anywhere disables the type and naming
	 * items; later in the selection it also disables clone and unclone.
	 */
	private void enableDisableMenuItems(CMapWnd cmapWnd, Enumeration selectedGraphicalEntities, GraphicalConceptMap gCMap)
	{
		boolean mixedNodeTypeSelection = false;
		
		if(cmapWnd == null)
			return;		
		// With an empty selection, the type and naming items are disabled and the clone votes stay
		// as they were.
		if(!selectedGraphicalEntities.hasMoreElements())
		{
			setAllTypeChangeMenuItems(cmapWnd, false);
			setNameThisClassMenuItems(cmapWnd, false);
			return;
		}
		// The first entity is handled separately because its type is the reference the rest are
		// compared against.
		GraphicalEntity gEntity = (GraphicalEntity)selectedGraphicalEntities.nextElement();
		if(!(gEntity instanceof GraphicalConcept))
		{
			setAllTypeChangeMenuItems(cmapWnd, false);
			setNameThisClassMenuItems(cmapWnd, false);
			return;
		}
		Concept concept = (Concept)((GraphicalConcept)gEntity).getConceptRef();

		ExtVector typeAllNodes = getNodeType(concept);

		
		// check on is cloneable and uncloneable
		boolean enableClone = isCloneable(concept);
		boolean enableUnclone = isUncloneable(concept);
		boolean enableNameThisClass = isNameable(concept);

		
		// Each further concept narrows the flags with a logical AND.
		while(selectedGraphicalEntities.hasMoreElements())
		{
			gEntity = (GraphicalEntity)selectedGraphicalEntities.nextElement();
			if(!(gEntity instanceof GraphicalConcept))
			{
				setAllTypeChangeMenuItems(cmapWnd, false);
				setUnCloneMenuItems(cmapWnd, false, false);
				setNameThisClassMenuItems(cmapWnd, false);
				return;
			}

			concept = (Concept)((GraphicalConcept)gEntity).getConceptRef();			
			ExtVector thisNodeType = getNodeType(concept);


			// The selection counts as mixed when type vectors differ as sets or when the reference
			// type is empty or null.
			if(typeAllNodes != null && !typeAllNodes.isEmpty())
			{		
				if( thisNodeType != null && areEquivalent(typeAllNodes, thisNodeType) )
				{
					// type stays unchanged
				}
				else
				{
					// this node has a different type
					mixedNodeTypeSelection = true;
				}
			}
			else
			{
				mixedNodeTypeSelection = true;
			}

			if(enableNameThisClass)
				enableNameThisClass = isNameable( concept);
			if(enableClone)
				enableClone = isCloneable(concept);
			if(enableUnclone)
				enableUnclone = isUncloneable(concept);
		}
		

		// A uniform selection disables only the item for its own type; a mixed one enables all
		// three type items.
		if(typeAllNodes != null && !mixedNodeTypeSelection)
			setTypeChangeMenuItmes(cmapWnd, typeAllNodes);
		else
			setAllTypeChangeMenuItems(cmapWnd, true);

		// Clone and unclone votes are set together from the combined flags.
		setUnCloneMenuItems(cmapWnd, enableClone, enableUnclone);
		setNameThisClassMenuItems(cmapWnd, enableNameThisClass);
	}
	

	/**
	 * Returns true if the concept is not cloned yet and has more than one
	 * connection. Incoming connections are only counted when there is at
	 * most one outgoing connection.
	 */
	private boolean isCloneable(Concept concept)
	{
		// Outgoing connections are counted first; incoming ones are added only when there is at
		// most one outgoing. One outgoing and one incoming make 2, so the concept is cloneable,
		// while two outgoing already count as 2.
		int numConnections = 0;
		Enumeration enumConnections = concept.getOutgoingConnectionRefs();
		while( enumConnections.hasMoreElements() )
		{
			++numConnections;
			enumConnections.nextElement();
		}
		
		if ( numConnections <= 1 )
		{
			enumConnections = concept.getIncomingConnectionRefs();
			while( enumConnections.hasMoreElements() )
			{
				++numConnections;
				enumConnections.nextElement();
			}
		}
		

		// A concept already carrying a cloneId is never cloneable again.
		if(numConnections > 1 && concept.get("cloneId")==null)
			return true;
		else
			return false;
	}


	/**
	 * Returns true if the concept is a clone.
	 */
	private boolean isUncloneable(Concept concept)
	{
		if(concept.get("cloneId") != null)
			return true;
		else
			return false;
	}	


	private boolean isNameable(Concept concept)
{
    // Nameable means a non-empty type, no parent big node, and one of AnyOfClass, "things which"
    // or OneOfClass. The comparison is case-sensitive.
    final ExtVector thisNodeType = getNodeType(concept);
	
	// no nodetype ...not nameable
    if(thisNodeType.isEmpty())
		return false;

	// already nested in a big node ..not nameable
	if(concept.getParentBigNodeRef() != null)
		return false;

	
	// no class (AnyOfClass, thingsWhich, oneOf) ..not nameable
	if(!thisNodeType.contains("AnyOfClass") && !thisNodeType.contains("things which") && !thisNodeType.contains("OneOfClass"))
		return false;


	return true;
}


	/**
	 * Sets the same vote on the three type-change items; a null window is skipped.
	 */
	private void setAllTypeChangeMenuItems(CoreWnd coreWnd, boolean enable)
	{
		try
		{
			if (coreWnd != null )
			{
				coreWnd.setMenuItemEnableVote(_codeMod
											  ,"Edit/Change/changeToClass"
											  ,enable);
				coreWnd.setMenuItemEnableVote(_codeMod
											  ,"Edit/Change/changeToIndividual"
											  ,enable);
				coreWnd.setMenuItemEnableVote(_codeMod
											  ,"Edit/Change/changeToLiteral"
											  ,enable);
			}
		}
		catch(Exception xcp)
		{
			xcp.printStackTrace();		
		}
	}


	/**
	 * Starts from all items enabled, then disables the item for the node's current type, with
	 * Class taking precedence over individual.
	 */
	private void setTypeChangeMenuItmes(CoreWnd coreWnd, ExtVector typeNodes)
	{
		// Enabling all items first clears any vote left from an earlier selection.
		setAllTypeChangeMenuItems(coreWnd, true);
		try
		{
			// Types other than Class and individual disable nothing, so all three items stay
			// enabled.
			if(typeNodes.contains("Class"))
			{
				coreWnd.setMenuItemEnableVote(_codeMod
											  ,"Edit/Change/changeToClass"
											  ,false);
			}
			else if (typeNodes.contains("individual"))
			{
				coreWnd.setMenuItemEnableVote(_codeMod
											  ,"Edit/Change/changeToIndividual"
											  ,false);
			}
		}
		catch(Exception xcp)
		{
			xcp.printStackTrace();		
		}
	}	
	
	
	/**
	 * Sets the clone and unclone votes independently; a null window is skipped.
	 */
	private void setUnCloneMenuItems(CoreWnd coreWnd, boolean enableClone, boolean enableUnclone)
	{
		try
		{
			if (coreWnd != null )
			{
				coreWnd.setMenuItemEnableVote(_codeMod
											  ,"Edit/clone"
											  ,enableClone);
				coreWnd.setMenuItemEnableVote(_codeMod
											  ,"Edit/unclone"
											  ,enableUnclone);
			}
		}
		catch(Exception xcp)
		{
			xcp.printStackTrace();		
		}						
	}
	
	
	/**
	 * Sets the "Edit/nameThisClass" vote when a window is present.
	 */
	private void setNameThisClassMenuItems(CoreWnd coreWnd, boolean enableNameThisClass)
	{
		try
		{
			if (coreWnd != null )
				coreWnd.setMenuItemEnableVote(_codeMod, "Edit/nameThisClass", enableNameThisClass);
		}
		catch(Exception xcp)
		{
			xcp.printStackTrace();		
		}										
	}


	/** Enables the connection type items when the selection holds connections, the entities they restyle. */
	private void setConnChangeMenuItems(CoreWnd coreWnd, Enumeration selectedGraphicalEntities)
	{
		// The enumeration is used up, so callers must pass a fresh one. For example, a node and a
		// connection selected together enable both items.
		boolean enable = false;
		while(selectedGraphicalEntities.hasMoreElements())
		{
			Object o = selectedGraphicalEntities.nextElement();
			enable |= o instanceof GraphicalConnection;
		}
		try
		{
			if (coreWnd != null )
			{
				coreWnd.setMenuItemEnableVote(_codeMod, "Edit/changeToPropertyConn", enable);
				coreWnd.setMenuItemEnableVote(_codeMod, "Edit/changeToClassConn", enable);
			}
		}
		catch(Exception xcp)
		{
			xcp.printStackTrace();
		}
	}


	/**
	 * Creates the ontology folder with header info built from the namespaces and imports, and
	 * returns the new folder's resource info. It waits for the single CreateFolderRepEvt reply.
	 */
	protected ResourceInfo createFolder(
		UserInfo userInfo
		, String ontologyName
		, Vector namespaces
		, Vector imports
		, ObjectId serverId
		, ObjectId folderId
		, ProjectAclInfo projectAclInfo
	)
		throws Exception
	{
		// The user's name serves as both creator and owner of the new folder.
		String creator = userInfo.getName();
		String owner = creator;
		String account = "guest";
		String password = "guest";
		// Util.generateHeaderInfo turns the dialog's namespaces and imports into the folder header
		// stored with the folder.
		Vector headerInfo = Util.generateHeaderInfo( namespaces, imports );

		// The request uses the fixed "guest"/"guest" account, while the ACL passed in governs
		// later access.
		CreateFolderEvt cfEvt = new CreateFolderEvt(
			_codeMod
			, serverId
			, folderId
			, ontologyName
			, "", headerInfo
			, creator
			, owner
			, projectAclInfo
			, account
			, password
			, null
			, true );
		// The synchronizer posts the request and collects one CreateFolderRepEvt reply.
		EventSynchronizer eventSync = new EventSynchronizer( _core, _codeMod );
		eventSync.addEventToPost( cfEvt );
		eventSync.addExpectedReplyEvent( new CreateFolderRepEvt() );
		eventSync.setNrExpectedReplies( 1 );
		eventSync.setTimeout( -1 );
		eventSync.go( 0L, 17 );

		CreateFolderRepEvt repEvent = (CreateFolderRepEvt)eventSync.getReplyEvent();

		// A missing reply raises a NullPointerException, and an exception carried in the reply is
		// rethrown, so callers see every failure as an exception.
		if ( repEvent == null )
		{
			throw new NullPointerException( "FBHelper::createFolder:CreateFolderRepEvt" );
		}
		if ( repEvent._exception != null )
		{
			throw repEvent._exception;
		}

		return repEvent._resourceInfo;
	}


	/**
	 * Shows an error dialog for a failed operation unless the exception means the user cancelled.
	 */
	private void handleException( String title, String text, Exception xcp, CoreWnd coreWnd )
	{
		// a cancelled operation shows no error
		if(xcp.getMessage()!=null && xcp.getMessage().equals("cancelSelected")) return;

		String displayText = text+"\n";
		int code;
		// ResioXcp errors add their helper message, and code 37 returns silently. Other exceptions
		// print their stack trace and add the generic "unexpectedClientError" text.
		if(xcp instanceof ResioXcp)
		{
			code = ((ResioXcp)xcp).getCode();
			if ( code == 37 )
			{
				return;
			}
			displayText += ResioXcpHelper.getErrorMsg((ResioXcp)xcp);
		}
		else
		{
			xcp.printStackTrace();
			displayText += _i18N.getString("unexpectedClientError");
		}

		// ok button
		String[] options = new String[1];
		options[0] = _i18N.getString("ok");

		// Delayed progress dialogs are switched off while the message is shown and switched back
		// on in finally, even if showing the dialog throws.
		CoreProgressDialog.setEnableDelayedDialogs(false);
		try
		{
			do
			{
				// The message offers a single OK button.
				code = CoreOptionPane.showMessage(coreWnd, title, displayText, options, options[0]);
				// A result of 1 leads to the cancel confirmation; "no" shows the error again,
				// while "yes" (0) ends the loop. Any other result from the error message returns
				// at once.
				if(code != 1)
					return;
				String[] options2 = new String[2];
				options2[0] = _i18N.getString("yes");
				options2[1] = _i18N.getString("no");
				code = CoreOptionPane.showMessage(coreWnd, _i18N.getString("cancelConfirmTitle"), _i18N.getString("cancelConfirmTxt"), options2, options2[1]);
			} while(code != 0); // repeat until the user confirms with "yes"
		}
		finally
		{
			CoreProgressDialog.setEnableDelayedDialogs(true);
		}
	}


	/**
	 * Builds and shows a new ontology map, then places a root node labelled with the ontology name
	 * at (80,30).
	 */
	private void openNewMap(ObjectId serverId, ObjectId folderId, String creator, String name)
		throws Exception
	{
		// The canvas is 500 by 500, and the ontology flag is set before the window opens.
		ConceptMap cmap = new ConceptMap();
		GraphicalConceptMap gCmap = new GraphicalConceptMap(cmap);
		gCmap.setCanvasWidth(500);
		gCmap.setCanvasHeight(500);
		cmap.put("IS_ONTOLOGY_CMAP", "TRUE");

		// Copies _defaultStyleSheet entry by entry so that edits to this map's styles do not reach
		// the shared default sheet; null values are skipped.
		StyleSheet styles = new StyleSheet();
		Enumeration enumKeys = _defaultStyleSheet.getAllKeys();

		while(enumKeys.hasMoreElements())
		{	
			String key = (String)enumKeys.nextElement();
			Object value = _defaultStyleSheet.get(key);
			if(value != null)
			{
                styles.put(key, value);
			}
		}		
		gCmap.setStyleSheet(styles);

		// The map starts as "Untitled" with the x-cmap/x-storable MIME type, and the creator is
		// given twice.
		ResourceInfo resourceInfo = new ResourceInfo(
			cmap,
			"Untitled",
			"Ontology CMap",
			creator,
			creator,
			new MIMEType("x-cmap", "x-storable"));
		resourceInfo.cacheProjectId(folderId);
		resourceInfo.cacheServerId(serverId);
		// SAVED_ONCE 0 is what makes hndlCMapWndOpened flag and style the map when its window
		// opens.
		resourceInfo.putTrans("SAVED_ONCE", 0);
		cmap.setResourceInfoRef(resourceInfo);
		
		// show new cmap
		EventSynchronizer eventSync = new EventSynchronizer( _core, _codeMod );
		// Shows the map through an event and waits for the ResourceWndShownEvt that returns the
		// opened window.
		ShowResourceInWnd_Res_ResInfoEvt sriwEvt = new ShowResourceInWnd_Res_ResInfoEvt(_codeMod);
		sriwEvt.resource = cmap;
		sriwEvt.resInfo = cmap.getResourceInfoRef();
		eventSync.addEventToPost( sriwEvt );
		eventSync.addExpectedReplyEvent( new ResourceWndShownEvt() );
		eventSync.setNrExpectedReplies( 1 );
		eventSync.setTimeout( -1 );
		eventSync.go( 0L, 17 );

		ResourceWndShownEvt rwsEvt = (ResourceWndShownEvt)eventSync.getReplyEvent();
		// The reply's window is cast to CMapWnd to reach the component the root node is added to.
		CMapComponent cmapComp = (CMapComponent)((CMapWnd)rwsEvt.resWnd).getCMapComponentInFocus();
		// The root node is tagged "root", which is not one of the primary types, so addNodeType
		// simply appends it.
		Concept concept = new Concept( name );
		addNodeType( concept, "root" );
		GraphicalConcept gConcept = new GraphicalConcept(concept);
		gConcept.setStyleSheet(CodeStyles.getRootNodeStyles());
		gConcept.setX(80);
		gConcept.setY(30);

		// The root node is added directly to the component rather than through a posted add event.
		cmapComp.addGraphicalEntity(gConcept, gCmap, false,true);		
	}


	/**
	 * Debug output only: shape 2 prints "rounded" and 1 prints "square", and other values print
	 * nothing. The style must hold an Integer.
	 */
	protected void printStyle(StyleSheet styles)
	{
		int borderShape = ((Integer)styles.get("nlk.base.graphicalconcept.border.shape")).intValue(); 

		if(borderShape == 2)
		{
			msg( "Border shape: rounded" );
		}
		else if(borderShape == 1)
		{
			msg( "Border shape: square" );
		}
	}
	
	
	/**
	 * Debug output: prints each concept's raw "node_type" value, which may be a String, a vector
	 * or null.
	 */
	protected void printTypesOfNodes(ConceptMap cmap)
	{
		Enumeration enumConcepts = cmap.getConceptRefs();
		while(enumConcepts.hasMoreElements())
		{
			Concept concept = (Concept)enumConcepts.nextElement();
			msg( "Type of concept " + concept.getLabel() + " is " + concept.get("node_type") );
		}
	}
	
	
	/**
	 * Prefixes every debug line with the class name on standard output.
	 */
	protected static void msg(String m)
	{
		System.out.println( "CodeModHelper: " + m );
	}
	
	// eof helper methods
}
