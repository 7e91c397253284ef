package nlk.code;

import core.base.CoreJWindow;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import nlk.base.GraphicalNode;
import nlk.cmap.CMapWnd;
import nlk.util.CMapComponent;

/**
 * Class to display a list box of suggested text appopriate for the current
 * node.  The list of suggestions is set initially through the constructor
 * and can be extended with <code>addSuggestion(String)</code> and
 * <code>addAllSuggestions(Vector)</code>.
 * <p>
 *
 * PRE: None
 * <p>
 */
public class SuggestionBox
{
	////////////////////////////////////////////////////////////////////// variables

	private final int MAX_BOX_WIDTH = 250;
	private final int VISIBLE_SUGGESTIONS = 6;
	private final int MAX_SCROLLBAR_WIDTH = 10;

	/**
	 * Each index in _suggestions holds the original text of the row at the same index in the list
	 * model. Every add and clear must update both, or clicks and keys report the wrong suggestion.
	 */
	private Vector _listeners;
	private Vector _suggestions;
	private JList _suggestionsList;
	private JScrollPane _scrollPane;

	private GraphicalNode _gn = null;
	private CMapWnd _cwnd = null;
	private CoreJWindow _window = null;

	////////////////////////////////////////////////////////////////////// constructor
	
	/**
	 * Creates an empty list box
	 */
	public SuggestionBox()
	{
		// Passing null is fine here because addAllSuggestions ignores a null vector.
		this(null);
	}//end(suggestionBox())

  	/**
 	 * Creates a list box with the supplied list of default suggestions.
 	 * 
 	 * @param defaultSuggestions List of suggestions to display
  	 */
  	public SuggestionBox(Vector defaultSuggestions)
  	{
		// list to store support listeners
		_listeners = new Vector(2);
  		
		// pick reasonable sized modellist to use when adding elements to list
		DefaultListModel lm = new DefaultListModel();
	
		// list to store actual suggestions
		_suggestions = new Vector();
  		
		// JList for displaying suggestions
		_suggestionsList = new JList(lm);
		// Single selection, so getSelectedIndex names the one row the listeners are told about.
		_suggestionsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_suggestionsList.setVisibleRowCount(VISIBLE_SUGGESTIONS);

		// set to listen to mouse clicks
		_suggestionsList.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent evt)
			{
				// A single click only reports a selection, and a double click reports a choice.
				// Clicks with Alt or Meta held notify nobody.
				if (evt.getClickCount() == 1 && !evt.isAltDown() && !evt.isMetaDown())
				{
					int index = _suggestionsList.getSelectedIndex();
					if (index >= 0)
					{
						suggestionSelected((String)_suggestions.elementAt(index));
					}
				}
				else if (evt.getClickCount() == 2 && !evt.isAltDown() && !evt.isMetaDown())
				{
					int index = _suggestionsList.getSelectedIndex();
					if (index >= 0)
					{
						String suggestion = (String)_suggestions.elementAt(index);
						suggestionChosen(suggestion);
					}
				}
			}
		});

		// add key listner to list so can respond to enter/space while on suggestion box
		 _suggestionsList.addKeyListener(new KeyAdapter()
		 {
			 public void keyPressed(KeyEvent e)
			 {
				 if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE)
				 {
					 //get selected suggestion
					 String suggestion = (String)_suggestions.elementAt(_suggestionsList.getSelectedIndex());
					 suggestionChosen(suggestion);
				 }
				 else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
				 {
					 hideAndDispose();
				 }
			 }
		 });
	
		// now fill with default values if any
		addAllSuggestions(defaultSuggestions);
		
  		// JScrollPane to contain list
		_scrollPane = new JScrollPane();
		_scrollPane.getViewport().setView(_suggestionsList);
		_scrollPane.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);

		// set size of horizontal scrollbar
		JScrollBar sb = _scrollPane.getHorizontalScrollBar();
		Dimension d = sb.getPreferredSize();
		// This is the thickness of the horizontal bar, so it is the height that gets capped.
		d.height = MAX_SCROLLBAR_WIDTH;
		sb.setPreferredSize(d);
		_scrollPane.setHorizontalScrollBar(sb);

		// set size of vertical scrollbar
		sb = _scrollPane.getVerticalScrollBar();
		d = sb.getPreferredSize();
		d.width = MAX_SCROLLBAR_WIDTH;
		sb.setPreferredSize(d);
		_scrollPane.setVerticalScrollBar(sb);

		// set fixed size of scroll pane
		d = _scrollPane.getPreferredSize();
		// The width is fixed at 250 and the height stays what the six visible rows ask for.
		d.width = MAX_BOX_WIDTH;
		_scrollPane.setPreferredSize(d);
	}

	////////////////////////////////////////////////////////////////////// public methods
	
	/**
	 * Clears out all current suggestions
	 */
	public void clearSuggestions()
	{
		((DefaultListModel)_suggestionsList.getModel()).clear();
		_suggestions.clear();
	}

	/**
	 * Adds a single suggestion, inserting it in appropriate place in the listbox
	 * 
	 * @param suggestion Suggestion to be added
	 */
	public void addSuggestion(String suggestion)
	{
		// Newlines become spaces so each suggestion fits on one row. Listeners still get the
		// original text from _suggestions.
		String displayedSuggestion = suggestion.replaceAll("\n", " ");
		
		DefaultListModel lm = (DefaultListModel)_suggestionsList.getModel();
		
		// This keeps the display list sorted by String.compareTo, which is case-sensitive, with a
		// linear scan for the first greater entry. An entry equal to an existing row is dropped,
		// so "a\nb" is ignored when "a b" is already listed.
		for (int i = 0; i < lm.size(); i++)
		{
			int comp = displayedSuggestion.compareTo((String)lm.elementAt(i));
			if (comp < 0)
			{
				lm.insertElementAt(displayedSuggestion, i);
				_suggestions.insertElementAt(suggestion, i);
				return;
			}
			else if (comp == 0)
			{
				return;
			}
		}
		
		lm.addElement(displayedSuggestion);
		_suggestions.addElement(suggestion);
	}
	
	/**
	 * Adds a set of suggestions to current ones
	 * 
	 * @param suggestions Vector of suggestions
	 */
	public void addAllSuggestions(Vector suggestions)
	{
		// null is OK
		if (suggestions == null)
		{
			return;
		}
		
		// loop through all adding to list
		int numEntries = suggestions.size();
		for (int i = 0; i < numEntries; i++)
		{
			addSuggestion((String)suggestions.elementAt(i));
		}
	}
	
	/**
	 * Adds a single suggestion without trying to sort it properly.
	 * 
	 * @param suggestion Suggestion to be added
	 */
	public void addSuggestionNoSort(String suggestion)
	{
		// This appends at the end without checking for duplicates. Rows added this way can break
		// the sort that addSuggestion relies on when it looks for an insertion point.
		String displayedSuggestion = suggestion.replaceAll("\n", " ");
		
		DefaultListModel lm = (DefaultListModel)_suggestionsList.getModel();
		lm.addElement(displayedSuggestion);
		_suggestions.addElement(suggestion);
	}
	
	/**
	 * Adds a <code>SuggestionListener</code> to get called when selections are
	 * made
	 * 
	 * @param listener
	 */
	public void addSuggestionListener(SuggestionListener listener)
	{
		// Nothing removes duplicates, so a listener added twice is notified twice.
		_listeners.addElement(listener);
	}
	
	/** Method to show the suggestion box as an (almost) standard JWindow,
	 * positioned next to the given node.
	 * 
	 * PRE: cmapWnd non-null
	 * POST: Suggestion box is visible at the left edge of the node, below its
	 * vertical middle
	 * 
	 * @param cmapWnd Reference to the window containing the node we are creating
	 * suggestions for
	 * @param gn Reference to graphical node we are creating suggestions for
	 */
	public void show(CMapWnd cmapWnd, GraphicalNode gn)
	{
		// create the window
		_window = new CoreJWindow(cmapWnd);
		
		// The window never takes keyboard focus, so typing stays where it was and the box is
		// driven through selectionUp, selectionDown and selectCurrent.
		_window.setFocusable(false);
		_window.setFocusableWindowState(false);

		// add the pane to this box
		_window.getContentPane().add(_scrollPane);

		// mark where we want to be; this code shows list box next to the selected node
		setLocation(cmapWnd, gn);

		// size the window
		_window.pack();

		// and make it visible
		_window.setVisible(true);
	}

	/**
	 * Public method to hide and dispose the window
	 * When creating a new window, suggestion list must first be hidden/disposed
	 */
	public void hideAndDispose()
	{
		if (_window != null)
		{
			_window.setVisible(false);
			_window.removeAll();
			_window.dispose();
			// After this, setVisible and resetLocation do nothing until show builds a new window.
			_window = null;
		}
	}

	/**
	 * Allows hiding window without disposing it completely
	 * 
	 * @param visible Boolean indicating if the window is to be visible or not
	 */
	public void setVisible(boolean visible)
	{
		if (_window != null)
		{
			_window.setVisible(visible);
		}
	}

	/**
	 * Method for causing highlight bar to move up/down appropriately corresponding
	 * to node the user is typing in. If no match found, nothing stays selected
	 * 
	 * @param label Concept label to determine if exists in suggestion list
	 */
	public void scrollTo(String label)
	{
		// find the first suggestion starting with the label;
		// if its never found, clear the selection so that Tab keeps the typed text
		DefaultListModel lm = (DefaultListModel)_suggestionsList.getModel();
		int i = 0;
		// The index is advanced while each row is tested, so i ends one past the match. For
		// ["apple", "banana", "cherry"] and "ba", the loop stops with i = 2, and the decrement
		// below gives 1. An empty label matches the first row.
		while (i < lm.size() && !((String)lm.elementAt(i++)).startsWith(label))
		{
			if (i >= lm.size())
			{
				_suggestionsList.clearSelection();
				return;
			}
		}
		
		// index below 0 only happens for an empty list; select 1st row then
		if (--i < 0)
		{
			_suggestionsList.setSelectedIndex(0);
		}
		else
		{
			_suggestionsList.setSelectedIndex(i);
		}

		// check to see if new selection is above visible area
		if (_suggestionsList.getFirstVisibleIndex() > i)
		{
			// scroll window to put new selection 1st on list
			_suggestionsList.ensureIndexIsVisible(i);
		}
		// checks for when scrolling downward below visible area, but too close to bottom to scroll
		else
		{
			// bottom visible index = scrollPaneRows.getFirstVisibleIndex () + scrollPaneRows.getVisibleRowCount () - 1
			int selected = i + _suggestionsList.getVisibleRowCount() - 1;
			// For example, with the selection at 3, six visible rows and five rows in total, the
			// target is 8 and gets capped at 4, the last row.
			int size = _suggestionsList.getModel().getSize() - 1;
			if (selected > size)
			{
				_suggestionsList.ensureIndexIsVisible(size);
			} // end(selected...size)
			else
			{
				_suggestionsList.ensureIndexIsVisible(selected);
			}
		}
	}

	/**
	 * Allows the map window to tell suggestion box to reset its location.
	 */
	public void resetLocation ()
	{
		// This reuses the map window and node stored by the last placement. It does nothing while
		// no window exists.
		setLocation (_cwnd, _gn);
	}

	/**
	 * Selects the current suggestion in box, notifying listeners that it was chosen. Does nothing
	 * while none is selected.
	 */
	public void selectCurrent ()
	{
		// get selected suggestion
		int index = _suggestionsList.getSelectedIndex ();
		if (index >= 0)
			suggestionChosen ((String)_suggestions.elementAt (index));
	}

	/**
	  * Moves selection up 1 row in box and notifies listeners of the newly
	  * selected suggestion
	  */
	public void selectionUp()
	{
		// just return if trying to move up and at top of list
		int nextSelection = _suggestionsList.getSelectedIndex() - 1;
		if (nextSelection >= 0)
		{
			_suggestionsList.setSelectedIndex(nextSelection);
			_suggestionsList.ensureIndexIsVisible(nextSelection);
			suggestionSelected((String)_suggestions.elementAt(nextSelection));
		}
	}// end(selectionUp())

	/** 
	 * Moves selection down 1 row in box and notifies listeners of the newly
	 * selected suggestion
	 */
	public void selectionDown()
	{
		// just return if trying to move down and at bottom of list
		int nextSelection = _suggestionsList.getSelectedIndex() + 1;
		// With nothing selected the index starts at -1, so moving down selects the first row.
		// Moving up from no selection does nothing.
		if (nextSelection < _suggestionsList.getModel().getSize())
		{
			_suggestionsList.setSelectedIndex(nextSelection);
			_suggestionsList.ensureIndexIsVisible(nextSelection);
			suggestionSelected((String)_suggestions.elementAt(nextSelection));
		}
	}// end(selectionDown())

	/////////////////////////////////////////////////////////////////////// private methods

	 /** Method which sets the location of the window relative to the node
	  * and remembers the window and node for later resets.
	  * 
	  * PRE: None; does nothing if the window has not been created
	  * POST: Suggestion box has been set to display at the left edge of the
	  * current selected node, below its vertical middle
	  */
	 private void setLocation(CMapWnd cwnd, GraphicalNode gn)
	 {
		 // The window must exist first, so show creates it before calling this.
		 if (_window == null)
		 {
			 return;
		 }
		 // These are stored even when gn is null, so a later reset uses the same pair.
		 _gn = gn;
		 _cwnd = cwnd;
		 CMapComponent comp = cwnd.getCMapComponentInFocus ();
		 Point gnPoint = null;
		 
		 if (gn != null)
		 {
			 // set below halfway point; keeps selected concept/highlight bar viewable
			 gnPoint = comp.MapToComponent(gn.getX(),
					 gn.getY() + gn.getHeight()/2);

			 SwingUtilities.convertPointToScreen(gnPoint, comp);

			 // if we are trying to set it to the same location it's currently at, bail
			 if(_window.isShowing() && _window.getLocationOnScreen().equals(gnPoint))
			 {
				 return;
			 }

			 _window.setLocation(gnPoint);
		 }
	 }

	 /**
	  * Notifies listeners that user has selected a suggestion
	  */
	 private void suggestionSelected(String suggestion)
	 {
		 // Listeners are called in the order they were added.
		 if (_listeners.isEmpty())
		 {
			 return;
		 }

		 for (int i = 0; i < _listeners.size(); i++)
		 {
			 ((SuggestionListener)_listeners.elementAt(i)).suggestionSelected(suggestion);
		 }
	 }
	 
	 /**
	 * Notifies listeners that user has chosen a suggestion
	 */
	private void suggestionChosen(String suggestion)
	{
		if (_listeners.isEmpty())
		{
			return;
		}	
	
		for (int i = 0; i < _listeners.size(); i++)
		{
			((SuggestionListener)_listeners.elementAt(i)).suggestionChosen(suggestion);
		}	
	}
  }//end(SuggestionBox)
