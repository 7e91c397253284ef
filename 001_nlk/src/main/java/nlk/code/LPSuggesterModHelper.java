/*
 * Drives a suggestion drop-down for linking phrase labels in concept map windows, reacting to map,
 * key and window events and posting label changes back to the core. When a map window is shown, a
 * list is built from the default phrases plus the map's own linking phrase labels and stored per
 * window; activating a window swaps its list into the one shared SuggestionBox, and closing it
 * drops the list. Starting a text edit on a linking phrase records the node and action id, and key
 * events then steer the box. Selecting or choosing an entry rewrites the node label through
 * getNewLabel and posts a CMapModifyConceptTextEvt, while ending the edit or deselecting hides the
 * box and clears the current node.
 */
package nlk.code;

import core.base.Core;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.StyleSheet;
import nlk.cmap.CMapWnd;
import nlk.event.cmap.CMapDeselectEntityEvt;
import nlk.event.cmap.CMapEntityLocationModifiedEvt;
import nlk.event.cmap.CMapKeyPressedEvt;
import nlk.event.cmap.CMapKeyTypedEvt;
import nlk.event.cmap.CMapModifyConceptTextEvt;
import nlk.event.cmap.CMapRepaintAllEntitiesEvt;
import nlk.event.cmap.CMapStartTextEditNodeEvt;
import nlk.event.cmap.CMapStopTextEditNodeEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.util.CMapComponent;

/***************************************************************************************************************
 * <p>
 * Shows the suggestions drop down list while a linking phrase is being edited, and keeps
 * a per window list of suggestions built from the default phrases file and the linking
 * phrases of the map.
 * </p>
 * <p>
 * Class Invariant - Does not restrict the list nor change user's list. Merely gives the user
 *                   the option of the selecting from the list.
 * </p>
 *
 */


public class LPSuggesterModHelper implements SuggestionListener
{

	/**
	 * Reads the default phrases from the phrases resource next to this class instead of taking
	 * them as an argument.
	 */
	public LPSuggesterModHelper(Core c, core.base.Module m)
	{
		_core = c;
		_module = m;
		_suggestions = new Hashtable(31);
		_defaultSuggestions = getDefaultSuggestions();
		_suggestionBox = new SuggestionBox();
		_suggestionBox.addSuggestionListener(this);
	}

	/**
	 * Uses the given set as the defaults and also seeds the box with it, in the set's iteration
	 * order.
	 */
	public LPSuggesterModHelper(Core c, core.base.Module m, HashSet defaultSuggestions)
	{
		_core = c;
		_module = m;
		_suggestions = new Hashtable(31);
		_defaultSuggestions = defaultSuggestions;
		Vector defSuggVec = new Vector(defaultSuggestions);
		_suggestionBox = new SuggestionBox(defSuggVec);
		_suggestionBox.addSuggestionListener(this);
	}


	public void cmapKeyTypedEvtHdlr(CMapKeyTypedEvt e)
	{
		// Key events are ignored unless a linking phrase is being edited; every typed key except
		// Enter scrolls the box toward the node's current label, so the list follows what is
		// typed.
		if(_currentSelectedGNode == null)
			return;
		if(!(e._kevt.getKeyCode() == e._kevt.VK_ENTER))
			_suggestionBox.scrollTo(_currentSelectedGNode.getNodeLabel());
	}


	public void cmapKeyPressedEvtHdlr(CMapKeyPressedEvt e)
	{
		if(_currentSelectedGNode == null)
			return;

		// Tab takes the highlighted entry, Up and Down move the highlight, and any key other than
		// Tab or Escape repositions the box through resetLocation.
		if(e._kevt.getKeyCode() == e._kevt.VK_TAB)
			_suggestionBox.selectCurrent();
		else
		{
			if(e._kevt.getKeyCode() == e._kevt.VK_UP)
				_suggestionBox.selectionUp();
			else if(e._kevt.getKeyCode() == e._kevt.VK_DOWN)
				_suggestionBox.selectionDown();

			if (e._kevt.getKeyCode() != e._kevt.VK_ESCAPE)
				_suggestionBox.resetLocation();
		}
	}

	public void cmapStopTextNodeEvtsHdlr(CMapStopTextEditNodeEvt e)
	{
		// Only the end of the tracked node's edit closes the session. The final label is appended
		// to the window's list, which is the same Vector held in _suggestions, so it stays with
		// that window; the box shows it only after the next activation, where cleanupSuggestions
		// keeps it only if it equals a default phrase or a linking phrase label of that map.
		if (e._ge.equals(_currentSelectedGNode))
		{
			_suggestionBox.hideAndDispose();
			//add the last user defined text to the suggestion list
			String newSuggestion = ((GraphicalNode)_currentSelectedGNode).getNodeLabel();
			if (_currentSuggestions != null && !_currentSuggestions.contains(newSuggestion))
				_currentSuggestions.addElement(newSuggestion);
			_currentSelectedGNode = null;
			_actionId = null;
		}
	}

	public void cmapStartTextNodeEvtHdlr(CMapStartTextEditNodeEvt e)
	{
		// Only linking phrases get the box; edits of other nodes are ignored.
		if (e._ge instanceof GraphicalLinkingPhrase)
			showBoxAtNode(e);
	}

	public void showBoxAtNode(CMapStartTextEditNodeEvt e)
	{
		// Records the node and action id so later label changes are posted under the same action;
		// the event's component must sit in a CMapWnd.
		_currentSelectedGNode = (GraphicalNode) e._ge;
		_actionId = e._actionId;
		_suggestionBox.show((CMapWnd)e._cmapComp.getContainingCoreWnd(), (GraphicalNode)_currentSelectedGNode);
	}

	public void cmapEntityLocationModifiedEvtHdlr(CMapEntityLocationModifiedEvt e)
	{
		if (e._ge == null)
			return;
		// Keeps the box attached when the edited node moves; moves of other entities are ignored.
		if (e._ge.equals(_currentSelectedGNode))
			_suggestionBox.resetLocation();
	}

	public void cmapDeselectEntityEvtHdlr(CMapDeselectEntityEvt e)
	{
		// Unlike ending the edit, deselecting leaves _actionId and the suggestion list untouched.
		if(_currentSelectedGNode != null)
		{
			_suggestionBox.hideAndDispose();
			_currentSelectedGNode = null;
		}
	}


	public void resourceWndShownEvtHdlr(ResourceWndShownEvt evt)
	{
		if (!(evt.resWnd instanceof CMapWnd))
			return;

		// Builds this window's list with the defaults first, then each map linking phrase label
		// not already present; for example defaults {is a} with phrases has, is a, has give [is a,
		// has]. The list replaces any earlier one for the window, is loaded into the box and
		// becomes current.
		CMapComponent cmc = ((CMapWnd)evt.resWnd).getCMapComponentInFocus();
		Enumeration lf = cmc.getGraphicalConceptMapRef().getConceptMapRef().getLinkingPhraseRefs();
		//copy the static default suggestions into current suggestions for this frame
		Vector currentSuggestions = new Vector(_defaultSuggestions);

		if (lf.hasMoreElements())
		{
			String nextSuggestion;
			while (lf.hasMoreElements())
			{
				nextSuggestion =  ((LinkingPhrase)lf.nextElement()).getLabel();
				if (!currentSuggestions.contains(nextSuggestion))
					currentSuggestions.addElement(nextSuggestion);
			}
		}

		//add this per frame suggestion list to the per frame table
		_suggestions.put(evt.resWnd, currentSuggestions);

		//add all the local suggestions to the model of JList for current suggestion box
		_suggestionBox.addAllSuggestions(currentSuggestions);
		_currentSuggestions = currentSuggestions;
	}


	public void cmapWndActivatedEvtHdlr(WndActivatedEvt evt)
	{
		// Expects the activated window to be a CMapWnd. The box is cleared first, so entries from
		// the previously active window never carry over, and a window with no stored list leaves
		// the box empty.
		CMapWnd cmapWnd = (CMapWnd)(evt._coreWnd);
		_cmapComp = cmapWnd.getCMapComponentInFocus();

		//get current suggestions from the table of suggestions
		_currentSuggestions = (Vector)_suggestions.get(cmapWnd);

		//clean the model of JList
		_suggestionBox.clearSuggestions();

		//add the local suggestions to the model of JList for current suggestion box
		if(_currentSuggestions != null)
		{
			// Drops learned labels that no longer match this map before reloading the box.
			cleanupSuggestions(_currentSuggestions, _cmapComp.getGraphicalConceptMapRef().getConceptMapRef());			
			_suggestionBox.addAllSuggestions(_currentSuggestions);
		}
	}

	public void cmapWndClosedEvtHdlr(WndClosedEvt evt)
	{
		// The current component and list are cleared whichever window closed, so the next
		// activation has to restore them.
		_suggestions.remove(evt._coreWnd);
		_cmapComp = null;
		_currentSuggestions = null;
	}


	@Override
	public void suggestionSelected(String suggestion) {
		// Ignored outside an edit session. Posts the rewritten label but leaves the box open,
		// unlike suggestionChosen; posting failures are printed, not thrown.
		if(_currentSelectedGNode == null || suggestion == null)
			return;


		suggestion = getNewLabel(suggestion);

		//raise concept label changed event
		CMapModifyConceptTextEvt evt = new CMapModifyConceptTextEvt(_module);
		evt._actionId = this._actionId;
		evt._cmapComp = this._cmapComp;
		evt._ge = this._currentSelectedGNode;
		evt._text = suggestion;
		try
		{
			_core.postModuleEvt(evt);
	   }
	   catch(Exception e)
	   {
			e.printStackTrace();
	   }
	}

	public Core get_core() {
		return _core;
	}

	public void set_core(Core _core) {
		this._core = _core;
	}

	public CMapComponent getCmapComp() {
		return _cmapComp;
	}

	public void setCmapComp(CMapComponent _cmapComp) {
		this._cmapComp = _cmapComp;
	}

	@Override
	public void suggestionChosen(String suggestion) {
		if(_currentSelectedGNode == null || suggestion == null)
			return;

		// Hides the box and returns keyboard focus to the map component before posting the new
		// label.
		_suggestionBox.hideAndDispose();

		suggestion = getNewLabel(suggestion);

		//raise concept label changed event
		CMapModifyConceptTextEvt evt = new CMapModifyConceptTextEvt(_module);
		evt._actionId = this._actionId;
		evt._cmapComp = this._cmapComp;
		evt._ge = this._currentSelectedGNode;
		evt._text = suggestion;
		_cmapComp.requestFocus();
		try
		{
			_core.postModuleEvt(evt);
	   }
	   catch(Exception e)
	   {
			e.printStackTrace();
	   }

	   // When setType was given "individual", every graphical view of the edited node also gets
	   // the individual styles.
	   if ("individual".equals(_type))
	   	changeStyle(_currentSelectedGNode.getNodeRef(), CodeStyles.getIndividualNodeStyles());
	}


	private void changeChildrenToLiterals(GraphicalNode gn, ObjectId id)
	{
		// For each outgoing connection of the linking phrase, the node at the end that is not the
		// phrase gets node_type "literal" and the literal styles; one repaint of all entities
		// follows, and nodes that are not linking phrases change nothing.
		Vector changed = new Vector();
		if(gn instanceof GraphicalLinkingPhrase)
		{
			GraphicalLinkingPhrase glp = (GraphicalLinkingPhrase)gn;
			LinkingPhrase lp = glp.getLinkingPhraseRef();
			for(Enumeration e = lp.getOutgoingConnectionRefs(); e.hasMoreElements(); )
			{
				Connection c = (Connection)e.nextElement();
				if(c.getFirstNodeRef().equals(lp))
				{
					c.getSecondNodeRef().put("node_type", "literal");
					changeStyle(c.getSecondNodeRef(), CodeStyles.getLiteralNodeStyles());
					changed.add(c.getSecondNodeRef());
				}
				else if(c.getSecondNodeRef().equals(lp))
				{
					c.getFirstNodeRef().put("node_type", "literal");
					changeStyle(c.getFirstNodeRef(), CodeStyles.getLiteralNodeStyles());
					changed.add(c.getFirstNodeRef());
				}
			}

			CMapRepaintAllEntitiesEvt crae = new CMapRepaintAllEntitiesEvt(_module);
			crae._cmapComp = _cmapComp;
			try
			{
				_core.postModuleEvt(crae);
			}
			catch(Exception xcp)
			{
				System.out.println("stack trace in LPSuggesterModHelper::changeChildrenToLiterals");
				xcp.printStackTrace();
			}
		}
	}

	private void changeStyle(Node n, StyleSheet ss)
	{
		// Sets the style sheet on every graphical representation of the node, so all views of it
		// change together.
		for(Enumeration e = n.getGraphicalRepRefs(); e.hasMoreElements(); )
		{
			((GraphicalNode)e.nextElement()).setStyleSheet(ss);
		}
	}

	private String getNewLabel(String suggestion)
	{
		// Splits the current label into up to three lines and rebuilds it around the suggestion,
		// which becomes the middle line for two and three line phrases or the whole label
		// otherwise; for example "x\ny\nz" with "at least" gives "x\nat least\nz", and "is a" with
		// "must be" gives "<property>\nmust be".
		String label = _currentSelectedGNode.getNodeLabel();
		int slen = label.length();
		String line1, line2, line3;
		int returnPos = label.indexOf("\n");
		int lastReturnPos = label.lastIndexOf("\n");
		boolean wasFourLine = false;

		line1 = "";
		line2 = "";
		line3 = "";
		if (returnPos < 0)
		{
			line1 = label;
		}
		else
		{
			line1 = label.substring(0, returnPos);
			if (lastReturnPos > returnPos)
			{
				line2 = label.substring(returnPos + 1, lastReturnPos);
				// A four line label leaves a newline inside line2: for a three line phrase its
				// first part joins line1, for a two line phrase its second part joins line3, so
				// "a\nb\nc\nd" with "must be" ends as "a\nmust be\nc\nd".
				int extraPos = line2.indexOf("\n");
				if ((extraPos > 0) && (isThreeLineLabel(suggestion)))
				{
					line1 = line1 + "\n" + line2.substring(0,extraPos);
					line2 = line2.substring(extraPos+1);
				}
				line3 = label.substring(lastReturnPos + 1);
				if ((extraPos > 0) && (isTwoLineLabel(suggestion)))
				{
					line3 = line2.substring(extraPos+1) + "\n" + line3;
					line2 = line2.substring(0,extraPos);
					wasFourLine = true;
				}
			}
			else
			{
				line2 = label.substring(returnPos + 1);
			}
		}

		if (isThreeLineLabel(suggestion))
		{
			// A two line phrase in the middle moves up into line1 so the new phrase can take its
			// place, a one line phrase in line1 becomes the <property> placeholder, and an empty
			// last line becomes <n>; for example "x\nmust be" with "at least" gives "x\nmust
			// be\nat least\n<n>".
			if (isTwoLineLabel(line2))
			{
				line1 = line1 + "\n" + line2;
			}
			if (isOneLineLabel(line1))
			{
				line1 = "<property>";
			}
			line2 = "\n" + suggestion;
			if (line3.equals(""))
			{
				line3 = "\n<n>";
			}
			else
			{
				line3 = "\n" + line3;
			}
		}
		else if (isTwoLineLabel(suggestion))
		{
			if (isOneLineLabel(line1))
			{
				line1 = "<property>";
			}
			line2 = "\n" + suggestion;
			// The old third line is kept only when the label had four lines; otherwise the two
			// line phrase ends the label.
			if (wasFourLine)
			{
				line3 = "\n" + line3;
			}
			else
			{
				line3 = "";
			}
		}
		else
		{
			// Any other suggestion replaces the whole label.
			line1 = suggestion;
			line2 = "";
			line3 = "";
		}
		suggestion = line1 + line2 + line3;

		return suggestion;
	}


	/**
	 * These fixed phrase sets decide where a suggestion goes in getNewLabel; they match exactly
	 * and case-sensitively.
	 */
	private boolean isOneLineLabel(String line1)
	{
		return ((line1.equals("????")) || (line1.equals("are")) || (line1.equals("is a")) || (line1.equals("exact opposite of")) || (line1.equals("different from")));
	}

	private boolean isTwoLineLabel(String suggestion)
	{
		return ((suggestion.equals("must be")) || (suggestion.equals("must be exactly")) || (suggestion.equals("can be")) || (suggestion.equals("(>>=)")) || (suggestion.equals("(=<<)")) || (suggestion.equals("(<=>)")) || (suggestion.equals("(=>=>)")) || (suggestion.equals("(ObjectProperty)")) || (suggestion.equals("(DataTypeProperty)")) || (suggestion.equals("cannot be")));
	}

	private boolean isThreeLineLabel(String suggestion)
	{
		return ((suggestion.equals("at least")) || (suggestion.equals("at most")) || (suggestion.equals("exactly")));
	}


	public GraphicalNode getCurrentSelectedGNode() {
		return _currentSelectedGNode;
	}

	public void setCurrentSelectedGNode(GraphicalNode _currentSelectedGNode) {
		this._currentSelectedGNode = _currentSelectedGNode;
	}

	/**
	 * Non-null only while a linking phrase is being edited, and it gates the key and suggestion
	 * handlers.
	 */
	private GraphicalNode _currentSelectedGNode = null;
	private Core _core;
	private core.base.Module _module;
	private ObjectId _actionId = null;
	/**
	 * Maps each shown map window to its suggestion Vector; _currentSuggestions refers to the
	 * active window's entry.
	 */
	private Hashtable _suggestions;
	private HashSet _defaultSuggestions;
	private SuggestionBox _suggestionBox;
	private Vector _currentSuggestions;
	private CMapComponent _cmapComp = null;
	private static final String LP_SUGGESTIONS = "lpSuggestions.txt";


	//keep only the suggestions that are default phrases or linking phrases of the given map
	private void cleanupSuggestions(Vector suggestions, ConceptMap cmap)
	{
		// Collects this map's linking phrase labels for the membership tests below.
		HashSet linkingPhrases = new HashSet();
		LinkingPhrase lp;
		String label;
		for (Enumeration enumLP = cmap.getLinkingPhraseRefs(); enumLP.hasMoreElements();)
		{
			lp = (LinkingPhrase)enumLP.nextElement();
			label = lp.getLabel();
			label.replaceAll("\n", "");
			label.replaceAll("\t", "");
			linkingPhrases.add(label);
		}

		// The index advances only past kept entries, because removeElementAt shifts later entries
		// down one place. Entries that are neither defaults nor linking phrase labels of this map
		// are removed, and the kept ones stay in order.
		int i = 0;
		// remove those words which are not hard coded defined default words and
		//are not existing as linking phrases in present cmap
		while (i < suggestions.size())
		{
			if (_defaultSuggestions.contains(suggestions.elementAt(i)))
			{
				i++;
				continue;
			}
			else if (linkingPhrases.contains(suggestions.elementAt(i)))
			{
				i++;
				continue;
			}
			else
			{
				suggestions.removeElementAt(i);
			}
		}
	}


	private HashSet getDefaultSuggestions()
	{
		HashSet suggestions = new HashSet();
		// The file is looked up relative to this class's package. A missing file gives an empty
		// set after a message, a read error keeps the lines read so far, and each line is trimmed
		// before being added, with duplicates merged by the set.
		URL resource = LPSuggesterModHelper.class.getResource(LP_SUGGESTIONS);
		if(resource == null)
		{
			System.err.println("Missing linking phrase file '" + LP_SUGGESTIONS + "'");
			return suggestions;
		}
		try
		{
			InputStreamReader  iReader= new InputStreamReader(resource.openStream());
			BufferedReader bReader = new BufferedReader(iReader);
			String phrase;
			while((phrase = bReader.readLine()) != null)
			{
				phrase = phrase.trim();
				suggestions.add(phrase);
			}

			bReader.close();
		}
		catch(Exception xcp)
		{
			xcp.printStackTrace();
		}

		return suggestions;
	}



	protected static void msg(String m) {
		System.out.println("(LPSuggesterMod) " + m);
	}

	/**
	 * Only the value "individual" has an effect, in suggestionChosen.
	 */
	public void setType(String _type) {
		this._type = _type;
	}

	private String _type = null;
}
