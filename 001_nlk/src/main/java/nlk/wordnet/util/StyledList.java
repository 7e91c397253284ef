/*
 * Displays arbitrary objects as a vertical, scrollable list of rows grouped into sections, with a
 * title bar above the list and an optional message bar below it, and lets one row at a time be
 * selected by mouse or by index. Each added object is wrapped in a StyledItem panel, which sits
 * inside a StyledSection panel. The sections stack in a JVerticalPanel inside a JScrollPane. Five
 * collections are kept in step: the user objects and their StyledItems in display order, the
 * section titles and their StyledSections in creation order, and a table from each StyledSection
 * to its items, so an index means the same row in both ordered lists. Selection lives in one
 * shared field, updated both by StyledItem mouse handlers and by setSelectedIndex, and selections
 * are reported to the single registered listener.
 */
package nlk.wordnet.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import nlk.util.GeneralUtils;

/**
 *  This component represents a list of elements that can be shown like sections.
 */
public class StyledList extends JPanel {
    //////////////////
    // Public costants
    /**
     *  If used to specify an index, that means the LAST element in the list.
     */
    public static final int LAST = Integer.MAX_VALUE;
    
    
    //////////////////////
    // Private ad protected constants
    // N.B. All integer constants are expressed in pixels
    private static final Object NULL_SECTION_OBJECT = new Object(); ///Marks elements that belong to no titled section.
    /**
     * Once an existing section holds this many items, addElement adds nothing to it and returns
     * Integer.MIN_VALUE.
     */
    private static final int MAX_ELEMENTS_PER_SECTION = 511;  ///Internal limit on the number of elements in a section.

    private static final Font DEFAULT_WINDOW_TITLE_FONT = GeneralUtils.FONT_TAHOMA_11;
    private static final Font DEFAULT_BOTTOM_MESSAGE_FONT = GeneralUtils.FONT_TAHOMA_11;
    /**
     * Bold variant of the window-title font, with the same name and size, used for section
     * headings.
     */
    private static final Font DEFAULT_SECTION_TITLE_FONT = new Font(DEFAULT_WINDOW_TITLE_FONT.getName(), 
                                                                    Font.BOLD  , 
                                                                    DEFAULT_WINDOW_TITLE_FONT.getSize());
    private static final Font DEFAULT_ITEM_FONT = GeneralUtils.FONT_TAHOMA_11;
    
    private static final Color GENERAL_BACKGROUND_COLOR = Color.white;
    private static final Color GENERAL_FOREGROUND_COLOR = Color.black;
    
    private static final Color WINDOW_TITLE_BACKGROUND_COLOR = new Color(225, 231, 237);
    private static final Color BOTTOM_MESSAGE_BACKGROUND_C0LOR = new Color(225, 231, 237);
    
    private static final Color SELECTED_ITEM_BACKGROUND_COLOR = Color.lightGray;
    private static final Color SELECTED_ITEM_FOREGROUND_COLOR = Color.black;
    
    private static final int GENERAL_HORIZONTAL_MARGIN = 3;
    private static final int GENERAL_VERTICAL_MARGIN = 2;
    private static final Insets GENERAL_INSETS = new Insets(GENERAL_VERTICAL_MARGIN, 
                                                            GENERAL_HORIZONTAL_MARGIN, 
                                                            GENERAL_VERTICAL_MARGIN, 
                                                            GENERAL_HORIZONTAL_MARGIN);
    /**
     * These are the space above and below a section title label, applied through
     * getConstraintsForNewSectionTitle.
     */
    private static final int SECTION_TITLE_TOP_VERTICAL_MARGIN = 6;
    private static final int SECTION_TITLE_BOTTOM_VERTICAL_MARGIN = 2;

    private static final int TITLE_HORIZONTAL_MARGIN = 0;
    private static final int TITLE_VERTICAL_MARGIN = 0;
    private static final Insets TITLE_INSETS = new Insets(TITLE_VERTICAL_MARGIN,
                                                          TITLE_HORIZONTAL_MARGIN,
                                                          TITLE_VERTICAL_MARGIN,
                                                          TITLE_HORIZONTAL_MARGIN);

    private static final int BOTTOM_MESSAGE_HORIZONTAL_MARGIN = 2;
    private static final int BOTTOM_MESSAGE_VERTICAL_MARGIN = 2;
    private static final Insets BOTTOM_MESSAGE_INSETS = new Insets(BOTTOM_MESSAGE_VERTICAL_MARGIN,
                                                          BOTTOM_MESSAGE_HORIZONTAL_MARGIN,
                                                          BOTTOM_MESSAGE_VERTICAL_MARGIN,
                                                          BOTTOM_MESSAGE_HORIZONTAL_MARGIN);
    /**
     * Shown before indented items; non-indented items get a single space instead.
     */
    private static final String INDENTATION_STRING = " - ";
    
    //////////////////////
    // Private and protected fields
    private LinkedList _objectList = null;
    /**
     * _objectList and _graphicalObjectList hold the user objects and their StyledItems in display
     * order, position for position, so index i in one means row i in the other. _sectionList and
     * _graphicalSectionList pair section titles with StyledSections in the same way, in creation
     * order.
     */
    private LinkedList _sectionList = null;
    private LinkedList _graphicalObjectList = null;
    private LinkedList _graphicalSectionList = null;
    /**
     * Maps each StyledSection to the list of its StyledItems in on-screen order. A section is a
     * key only while that list is non-empty, because removing its last item also removes the
     * entry.
     */
    private Hashtable _graphicalSectionTable = null;
    /**
     * Points back at this list so the inner panels can call its helper methods; it is set first in
     * the constructor because the StyledSection and StyledItem constructors use it.
     */
    private StyledList _styledListInstance = null;
    private String _windowName = null;
    /**
     * The StyledItem currently highlighted, or null; shared by every StyledItem's selectItem and
     * by the public selection methods.
     */
    private StyledItem _selectedItem = null;
    /**
     * Holds a single listener; adding another replaces it.
     */
    private StyledListSelectionListener _listSelectionListener = null;
    /**
     * When true, items render as wrapping JTextArea components and JVerticalPanel estimates its
     * own height; when false, items are single-line JLabels.
     */
    private boolean _wordWrap; ///N.B. Assigned at construction time only.
    private JLabel _windowTitleLabel = null;
    private JLabel _bottomMessageLabel = null;
    /**
     * Holds the section panels, one per grid row; the last section carries a huge weighty, see
     * addSectionToListPane.
     */
    private JVerticalPanel _listPane = null;
    private JScrollPane _listScrollPane = null;
    
    /**
     * Defaults to 3 pixels; the constructor replaces it with its itemVerticalMargin argument,
     * which becomes the top and bottom inset of each item.
     */
    private int _itemVerticalMargin = GENERAL_VERTICAL_MARGIN + 1;
    
    private Font _windowTitleFont = DEFAULT_WINDOW_TITLE_FONT;
    private Font _bottomMessageFont = DEFAULT_BOTTOM_MESSAGE_FONT;
    private Font _sectionTitleFont = DEFAULT_SECTION_TITLE_FONT;
    private Font _itemFont = DEFAULT_ITEM_FONT;
    
    ///////////////
    //Constructors
   /**
     *  Builds the list with a title, an optional bottom message (null for none), the vertical margin of
     *  each item and the word wrap mode. Nothing is built if windowTitle is null.
     */
    public StyledList(String windowTitle, String bottomMessage, int itemVerticalMargin, boolean wordWrap) {
        // With a null title the whole body is skipped, so the collections, panes and labels stay
        // null and no child components are added.
        if (windowTitle != null) {
            // Must be set before any StyledSection or StyledItem is built, since their
            // constructors call helpers through it.
            _styledListInstance = this;
            
            _windowName = windowTitle;
            
            this.setBackground(GENERAL_BACKGROUND_COLOR);
            
            _selectedItem = null;
            _objectList = new LinkedList();
            _sectionList = new LinkedList();
            _graphicalObjectList = new LinkedList();
            _graphicalSectionList = new LinkedList();
            _graphicalSectionTable = new Hashtable();
            // The outer panel stacks three rows: the title at gridy 0, the scrolling list at gridy
            // 1 and the optional bottom message at gridy 2.
            GridBagLayout windowGridBagLayout = new GridBagLayout();
            super.setLayout(windowGridBagLayout);
            
            _wordWrap = wordWrap;
            _itemVerticalMargin = itemVerticalMargin;
            
            _windowTitleLabel = new JLabel(windowTitle, SwingConstants.CENTER);
            _windowTitleLabel.setFont(_windowTitleFont);
            JPanel windowTitlePane = new JPanel();
            windowTitlePane.add(_windowTitleLabel);
            windowTitlePane.setBackground(WINDOW_TITLE_BACKGROUND_COLOR);
            
            JPanel bottomMessagePane = null;
            if (bottomMessage != null) {
                _bottomMessageLabel = new JLabel(bottomMessage, SwingConstants.LEFT);
                _bottomMessageLabel.setFont(_bottomMessageFont);
                bottomMessagePane = new JPanel(new GridBagLayout());
                GridBagConstraints c = new GridBagConstraints();
                c.weightx = 1;
                c.weighty = 1;
                c.anchor = GridBagConstraints.NORTHWEST;
                c.insets = BOTTOM_MESSAGE_INSETS;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.ipadx = 2;
                c.ipady = 2;
                bottomMessagePane.add(_bottomMessageLabel, c);
                bottomMessagePane.setBackground(BOTTOM_MESSAGE_BACKGROUND_C0LOR);
            }
            
            // _listPane uses its own GridBagLayout with one section per row; see
            // addSectionToListPane for how those rows share spare height.
            _listPane = new JVerticalPanel();
            
            _listPane.setBackground(GENERAL_BACKGROUND_COLOR);
            GridBagLayout listGridBagLayout = new GridBagLayout();
            _listPane.setLayout(listGridBagLayout);
            _listPane.setAutoscrolls(true);
            // Horizontal scrolling is never offered, so rows are laid out within the visible width
            // and only a vertical scrollbar can appear.
            _listScrollPane = new JScrollPane(_listPane, 
                                              javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
                                              javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            _listScrollPane.setBorder(BorderFactory.createEmptyBorder()); ///Makes it not have borders
            
            GridBagConstraints c = new GridBagConstraints();
            // Kept so the scroll pane can return to the default insets after the title row used
            // TITLE_INSETS. One constraints object is reused for every row because setConstraints
            // stores a copy.
            Insets defaultInsets = c.insets;
            
            c.gridx = 0;
            c.gridy = 0;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1;
            // The title row gets weighty 0 and the list row weighty 1, so all extra height goes to
            // the list.
            c.weighty = 0;
            c.insets = TITLE_INSETS;
            windowGridBagLayout.setConstraints(windowTitlePane, c);
            this.add(windowTitlePane);            
             
            c.gridx = 0;
            c.gridy = 1;
            c.fill = GridBagConstraints.BOTH;
            c.weightx = 1;
            c.weighty = 1;
            c.anchor = GridBagConstraints.NORTH;
            c.insets = defaultInsets;
            windowGridBagLayout.setConstraints(_listScrollPane, c);
            this.add(_listScrollPane);
            
            if (bottomMessagePane != null) {
                c.gridx = 0;
                c.gridy = 2;
                c.fill = GridBagConstraints.HORIZONTAL;
                // The message row also takes no extra height, which keeps it at its preferred
                // height under the list.
                c.weightx = 0;
                c.weighty = 0;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.anchor = GridBagConstraints.NORTHWEST;
                windowGridBagLayout.setConstraints(bottomMessagePane, c);
                this.add(bottomMessagePane);
            }
            
            this.setBorder(BorderFactory.createLoweredBevelBorder());
        }
    }
    
    ////////////////
    // Public methods
        
    /**
     *  Use this call to insert an Object in the worksheet. If you do not specify an index, the Object is appended.
     */
    public int addElement(Object o) {
        // Appends to the untitled section. NULL_SECTION_OBJECT selects the section that has no
        // title label, and Integer.MAX_VALUE, the same value as LAST, puts the item at its end.
        return this.addElement(o, NULL_SECTION_OBJECT, Integer.MAX_VALUE, false);
    }
    
    public int addElement(Object o, boolean indented) {
        return this.addElement(o, NULL_SECTION_OBJECT, Integer.MAX_VALUE, indented);
    }
        
    /**
     * Appends to the section with this title, matched by equals. A new title creates a section at
     * the bottom of the list.
     */
    public int addElement(Object o, Object sectionTitle, boolean indented) {
        return this.addElement(o, sectionTitle, Integer.MAX_VALUE, indented);
    }
        
    /**
     * Inserts into the untitled section at indexInTitledSection; an index at or beyond that
     * section's size appends.
     */
    public int addElement(Object o, int indexInTitledSection, boolean indented) {
        return this.addElement(o, NULL_SECTION_OBJECT, indexInTitledSection, indented);
    }
    
    /**
     * Returns the new element's position in the whole list as given by _objectList.indexOf, or
     * Integer.MIN_VALUE when o or sectionTitle is null or the section is full. The graphical lists
     * are updated first because the index they produce decides where the object goes in
     * _objectList, which keeps both lists aligned.
     */
    public synchronized int addElement(Object o, Object sectionTitle, int indexInTitledSection, boolean indented) {
        int result = Integer.MIN_VALUE;
        
        if (o != null && sectionTitle != null) {
            ///PART 1: Locating the right Section
            StyledSection graphicalSection = null;
            // A new title gets a fresh StyledSection. An existing title's section is found at the
            // same position in _graphicalSectionList that the title has in _sectionList.
            if(!_sectionList.contains(sectionTitle)) {
                graphicalSection = new StyledSection(sectionTitle);
            }
            else {
                StyledSection possibleGraphicalSection = (StyledSection)_graphicalSectionList.get(_sectionList.indexOf(sectionTitle));
                // A section already holding MAX_ELEMENTS_PER_SECTION items yields null here, which
                // skips the insert.
                graphicalSection = ((LinkedList)_graphicalSectionTable.get(possibleGraphicalSection)).size() < MAX_ELEMENTS_PER_SECTION 
                                ? possibleGraphicalSection
                                : null;
            }
            if (graphicalSection != null) {
                ///PART 2: Adding the new element
                StyledItem graphicalObject = new StyledItem(o, indented, DEFAULT_ITEM_FONT);
                ///  IN GRAPHICAL ELEMENT LISTS
                int indexInObjectList = addInGraphicalObjectLists(graphicalObject, graphicalSection, indexInTitledSection);
                
                ///  IN OBJECT LISTS
                result = addInObjectLists(o, sectionTitle, indexInObjectList);
                
                ///  IN LIST PANE
                addInListPane(graphicalObject, graphicalSection);
            }
        }
        
        return result;
    }
    
    /**
     *  Remove an object from the worksheet at the given index.
     *
     */
    public synchronized void removeElementAt(int index) {
        // Out-of-range indexes are ignored. The steps run in this order for two reasons:
        // removeFromListPane needs the item still in its section list, both to test for a last
        // item and to find the rows to shift; and _sectionList is indexed through
        // _graphicalSectionList, so the graphical section must be removed last.
        if (index < _graphicalObjectList.size() && index >= 0) {
            StyledItem graphicalObjectToDelete = (StyledItem)_graphicalObjectList.get(index);
            if (graphicalObjectToDelete == _selectedItem) {
                _selectedItem = null;
            }
            ///F1. Find which section contains the graphicalObjectToDelete.
            ///F2. Remove it from the list pane (the whole section if it is the only item in it).
            ///F3. Delete graphicalObjectToDelete from its section's graphical object list.
            ///F4. Delete the object from _objectList.
            ///F5. If it was the last item of its section, remove the section from _sectionList.
            ///F6. Remove from _graphicalObjectList.
            ///F7. If it was the last item of its section, remove the graphical section.
            
            ///F1
            StyledSection graphicalSectionContObject = null;
            LinkedList graphicalSectionListInTable = null;
            // Scans the table for the section whose list holds the item. Each StyledItem in
            // _graphicalObjectList was put into exactly one section list by addElement, so a match
            // is found.
            Enumeration graphicalSections = _graphicalSectionTable.keys();
            while (graphicalSectionContObject == null) {
                StyledSection oneSection = (StyledSection)graphicalSections.nextElement();
                LinkedList oneList = (LinkedList)_graphicalSectionTable.get(oneSection);
                if (oneList.contains(graphicalObjectToDelete)) {
                    graphicalSectionContObject = oneSection;
                    graphicalSectionListInTable = oneList;
                }
            }
            
            ///F2
            boolean wasLastItemInSection = false;
            removeFromListPane(graphicalObjectToDelete, graphicalSectionContObject);

            ///F3
            graphicalSectionListInTable.remove(graphicalObjectToDelete);
            // Checked after the removal: zero means the item was the section's only one.
            wasLastItemInSection = graphicalSectionListInTable.size() == 0;                        

            ///F4
            _objectList.remove(index);
            
            ///F5
            if (wasLastItemInSection) {
                 // Uses the position of the graphical section, which is still in
                 // _graphicalSectionList at this point, to drop the matching title.
                 _sectionList.remove(_graphicalSectionList.indexOf(graphicalSectionContObject));
            }

            ///F6
            _graphicalObjectList.remove(graphicalObjectToDelete);///remove element only at the end to ensure consinstency with _objectList

            ///F7
            if (wasLastItemInSection) {
                _graphicalSectionTable.remove(graphicalSectionContObject);
                _graphicalSectionList.remove(graphicalSectionContObject);                
            }
        }
    }
    
     
    /**
     * Replaces all five collections with empty ones and clears the list pane. The selection is
     * dropped without notifying the listener.
     */
    public void removeAllElements() {
        _objectList = new LinkedList();
        _sectionList = new LinkedList();
        _graphicalObjectList = new LinkedList();
        _graphicalSectionList = new LinkedList();
        _graphicalSectionTable = new Hashtable();
            
        // Removes every section panel; revalidate and repaint make the emptied pane redraw.
        _listPane.removeAll();
        _listPane.revalidate();
        _listPane.repaint();
        _listScrollPane.revalidate();
        _listPane.repaint();
        
        _selectedItem = null;
        
        this.revalidate();
    }
    
    /**
    *  Use this call to check "how many things are there in this window"?
    */
    public int getItemCount() {
        return _objectList.size();    
    }
        
    /**
     * Returns null for any index outside 0 to size minus 1 instead of throwing.
     */
    public Object getElementAt(int index) {
        Object result = null;
        
        if (index < _objectList.size() && index >= 0) {
            result = _objectList.get(index);
        }
        
        return result;
    }
    
    /**
     * Matches with equals and returns the first match, or -1 if there is none.
     */
    public int getIndexOf(Object o) {
        return _objectList.indexOf(o);
    }
        
        
    /**
     *  Select the element at the given index.
     *  N.B.: The previous selected object will be UNselected!
     */
    public void setSelectedIndex(int index) {
        // Selects without the double-click flag on the event.
        setSelectedIndex(index, false);
    }
        
    /**
     *  Select the element at the given index; -1 clears the selection.
     *  N.B.: The previous selected object will be UNselected!
     */
    public void setSelectedIndex(int index, boolean generateDoubleClickEvent) {
        // A valid index selects in forced mode, so the listener is notified even when that item is
        // already selected; selectItem deselects the previous item.
        if (index < _graphicalObjectList.size() && index >= 0) {
            StyledItem si = (StyledItem)_graphicalObjectList.get(index);
            si.selectItem(true, generateDoubleClickEvent);
        }
        else if (index == -1 && _selectedItem != null) {
           _selectedItem.graphicalDeselect();
           _selectedItem = null;
        }
    }
    
    public boolean isSelectionEmpty() {
        return _selectedItem == null;
    }
    
    /**
     * Returns -1 when nothing is selected. Otherwise it returns the selected StyledItem's
     * position, which is also the object's index in _objectList.
     */
    public int getSelectedIndex() {
        int result = Integer.MIN_VALUE;
        
        if (_selectedItem == null) {
            result = -1;
        }
        else {
            result = _graphicalObjectList.indexOf(_selectedItem);
        }
        
        return result;
    }
        
     /**
      * Null when nothing is selected; otherwise it reads the object at the same index as the
      * selected StyledItem.
      */
     public Object getSelectedValue() {
        Object result = null;
        
        int selectedIndex = getSelectedIndex();
        if (selectedIndex >= 0) {
            result =  _objectList.get(selectedIndex);
        }
        
        return result;
    }
    
     
     /**
      *  Scrolls the list to make the element at the given index visible. Only index 0 is handled.
      */
     public void ensureIndexIsVisible(int index) {
         if (index == 0) { //The method is supposed to scroll the panel to make the element at index visible.
                           //There is no implementation for the general case (index != 0).
                           //For index == 0, on the contrary, we are sure that the view must be all the way up!
             _listScrollPane.getVerticalScrollBar().setValue(0);
         }
     }
        
        
        /**
         * Keeps only one listener: a later call replaces it, and passing null stops notifications.
         */
        public void addStyledListSelectionListener(StyledListSelectionListener listener) {
            _listSelectionListener = listener;
        }
        
        
        //////////////////
        // Private methods

        private int addInGraphicalObjectLists(Object o, Object sectionTitle, int indexInTitledSection) {
           // addElement calls this with a StyledItem and its StyledSection, whatever the parameter
           // names say. The section joins _graphicalSectionList on first use, and a table entry is
           // created for it.
           if (!_graphicalSectionList.contains(sectionTitle)) {
               _graphicalSectionList.add(sectionTitle);
           }
           
           LinkedList thisObjectList = (LinkedList)_graphicalSectionTable.get(sectionTitle);

           if (thisObjectList == null) {
               thisObjectList = new LinkedList();
               _graphicalSectionTable.put(sectionTitle, thisObjectList);
           }

           // Any index at or past the section's size, including LAST, appends. A negative index
           // makes LinkedList.add throw IndexOutOfBoundsException.
           if (indexInTitledSection >= thisObjectList.size()) {
                thisObjectList.add(o);                   
           }
           else {
               thisObjectList.add(indexInTitledSection, o);
           }

           int indexInGraphicalObjectList;
           // A section holding only the new item is new, so the item goes to the end of the whole
           // list, matching the new section pane that is added at the bottom of _listPane.
           if (thisObjectList.size() <= 1) { // means there was only the current object when calculating the result
               indexInGraphicalObjectList = Integer.MAX_VALUE;
           }
           else {
               // Otherwise the global position comes from the item's neighbours in its section.
               // Example: a section's items a and b sit at global indexes 3 and 4. Inserting c at
               // section index 1 gives a, c, b, so c goes after a at 4 and b moves to 5. Inserting
               // c at section index 0 gives c, a, b, so c takes a's index, 3.
               int newElementIndex = thisObjectList.indexOf(o);
               Object elementBefore = (newElementIndex > 0) ? thisObjectList.get(newElementIndex - 1) : null;
               Object elementAfter = (newElementIndex < thisObjectList.size() - 1) ? thisObjectList.get(newElementIndex + 1) : null;
               if (elementBefore != null) {
                   int indexOfElementBefore = _graphicalObjectList.indexOf(elementBefore);
                   indexInGraphicalObjectList = indexOfElementBefore + 1;
               }
               else { //the new element is the first of its section: it takes the place of the element after it
                   int indexOfElementAfter = _graphicalObjectList.indexOf(elementAfter);
                   indexInGraphicalObjectList = indexOfElementAfter;
               }
           }

           if (indexInGraphicalObjectList >= _graphicalObjectList.size()) {
               _graphicalObjectList.add(o);
           }
           else {
               _graphicalObjectList.add(indexInGraphicalObjectList, o);
           }

           // The index is looked up again because Integer.MAX_VALUE stood for appending.
           // StyledItems compare by identity, so this finds the item just inserted.
           return _graphicalObjectList.indexOf(o); //could be not equal to indexInGraphicalObjectList
        }
        
        /**
         * Puts the object at the index its StyledItem received, keeping _objectList aligned with
         * _graphicalObjectList. A new title is appended to _sectionList, matching the graphical
         * section appended at the same time.
         */
        private int addInObjectLists(Object o, Object sectionTitle, int indexInObjectList) {
            ///  IN OBJECT LISTS
            ///OBJECT REFERENCES:
            ///+_objectList
            ///+_sectionList
            ///--ADDING "SECTION" ELEMENT, only if it is not there yet
             
            if (!_sectionList.contains(sectionTitle)) {
                _sectionList.add(sectionTitle);
            }

            ///--ADDING "OBJECT" ELEMENT
            if (indexInObjectList >= _objectList.size()) {
                _objectList.add(o);
            }
            else {
                _objectList.add(indexInObjectList, o);
            }

            // indexOf uses equals, so if an equal object appears earlier in the list, the returned
            // index is that earlier one.
            return _objectList.indexOf(o); //could be not equal to indexInObjectList           
        }
        
        /**
         * Places the StyledItem in its section's grid. Row 0 is kept for the title label, so an
         * item at section position k goes to gridy k+1.
         */
        private void addInListPane(Component item, JPanel sectionPane) {
            ///add section to the list pane just in case of necessity
            if (!isComponentInListPane(sectionPane)) {
                addSectionToListPane(sectionPane);               
            }

            GridBagLayout sectionGridBagLayout = (GridBagLayout)sectionPane.getLayout();
            LinkedList graphicalObjList = (LinkedList)_graphicalSectionTable.get(sectionPane);
            int newItemIndexInGObjList = graphicalObjList.indexOf(item);
            ///move down the elements that follow the new one
            for (int i=newItemIndexInGObjList + 1; i < graphicalObjList.size(); i++) {
                Component component = (Component)graphicalObjList.get(i);
                // getConstraints returns a copy, so each changed gridy must be written back with
                // setConstraints.
                GridBagConstraints c = sectionGridBagLayout.getConstraints(component);
                c.gridy++;
                sectionGridBagLayout.setConstraints(component, c);
            }

            GridBagConstraints c = getConstraintsForNewElement();
            // The section list already contains the new item, so its position there plus one for
            // the title row gives its grid row; the items after it were moved down first to free
            // that row.
            c.gridy = newItemIndexInGObjList + 1;
            sectionGridBagLayout.setConstraints(item, c);
            sectionPane.add(item);

            sectionPane.revalidate();
        }
        
        /**
         * Linear scan of the list pane's children; the panels compare by identity.
         */
        private boolean isComponentInListPane(Component component) {
            Component[] componentList = _listPane.getComponents();
            boolean found = false;
            for (int i = 0; i < componentList.length && !found; i++) {
                found = componentList[i].equals(component);
            }
            
            return found;
        }
        
        /**
         * Appends a section at the bottom of _listPane with weighty 10000000 and resets all
         * earlier sections to weighty 1. Nearly all spare height then goes to the last row, and
         * with NORTH anchoring the sections stay packed at the top.
         */
        private void addSectionToListPane(Component sectionContainer) {
            ///PART 1: Resetting weighty in all other elements.
            GridBagLayout listGridBagLayout = ((GridBagLayout)_listPane.getLayout());
            Component[] componentList = _listPane.getComponents();
            for (int i = 0; i < componentList.length; i++) {
                GridBagConstraints cComponent = listGridBagLayout.getConstraints(componentList[i]);
                cComponent.weighty = 1;
                listGridBagLayout.setConstraints(componentList[i], cComponent);
            }

            ///PART 2: Adding the component
            GridBagConstraints c = new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 10000000, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0, 0);
            listGridBagLayout.setConstraints(sectionContainer, c);  
            _listPane.add(sectionContainer);
            
            _listPane.revalidate();
        }
        
        /**
         * Must run before the item leaves its section list. A size of 1 means it is the section's
         * only item, so the whole section is removed; otherwise the item's position is used to
         * move the following items up one row.
         */
        private void removeFromListPane(Component item, JPanel sectionPane) {
            if (((LinkedList)_graphicalSectionTable.get(sectionPane)).size() == 1) {
                removeSectionFromListPane(sectionPane);
            }
            else {
                sectionPane.remove(item);
                ///move up the elements that follow the removed one
                LinkedList sectionList = (LinkedList)_graphicalSectionTable.get(sectionPane);
                GridBagLayout sectionGridBagLayout = (GridBagLayout)sectionPane.getLayout();
                int indexOfItem = sectionList.indexOf(item);
                for (int i=indexOfItem + 1; i < sectionList.size(); i++) {
                    Component component = (Component)sectionList.get(i);
                    GridBagConstraints c = sectionGridBagLayout.getConstraints(component);
                    c.gridy--;
                    sectionGridBagLayout.setConstraints(component, c);
                }
            }
            
            _listPane.revalidate();
        }
        
        /**
         * Called while the section is still in _graphicalSectionList. If it is the last section
         * and others exist, the next-to-last one takes over the large weighty, so spare height
         * stays below the remaining sections.
         */
        private void removeSectionFromListPane(Component sectionContainer) {
            _listPane.remove(sectionContainer);
            if (_graphicalSectionList.getLast() == sectionContainer && _graphicalSectionList.size() > 1) {
                 Component nextToLastComp = (Component)_graphicalSectionList.get((_graphicalSectionList.size() - 2));
                 GridBagLayout listGridBagLayout = ((GridBagLayout)_listPane.getLayout());
                 GridBagConstraints cComponent = listGridBagLayout.getConstraints(nextToLastComp);
                 cComponent.weighty = 10000000;
                 listGridBagLayout.setConstraints(nextToLastComp, cComponent);
            }
            
            _listPane.revalidate();        
        }
        
        /**
         * Fires only when a listener is set and something is selected. The event carries the
         * selected row's index and whether it came from a double click.
         */
        private void postListSelectionListenerEvt(boolean doubleClicked) {
            if (_listSelectionListener != null && _selectedItem != null) {
                StyledListSelectionEvent e = new StyledListSelectionEvent(this, getSelectedIndex(), doubleClicked);
                _listSelectionListener.valueChanged(e);
            }
        }

        /**
         * Returns new constraints on each call for item rows: full width, anchored north, with
         * _itemVerticalMargin above and below. Callers set gridy, and StyledItem also borrows the
         * insets.
         */
        private GridBagConstraints getConstraintsForNewElement() {
            GridBagConstraints c = new GridBagConstraints(0, Integer.MAX_VALUE, 1, 1,
                                                                  1, 1,
                                                                  GridBagConstraints.NORTH, 
                                                                  GridBagConstraints.HORIZONTAL, 
                                                                  new Insets(_itemVerticalMargin,0, _itemVerticalMargin,0),0, 0);
            return c;
        }  
        
        /**
         * Same shape for section titles, with the SECTION_TITLE margins above and below.
         */
        private GridBagConstraints getConstraintsForNewSectionTitle() {
            GridBagConstraints c = new GridBagConstraints(0, Integer.MAX_VALUE, 1, 1,
                                                                  1, 1,
                                                                  GridBagConstraints.NORTH, 
                                                                  GridBagConstraints.HORIZONTAL, 
                                                                  new Insets(SECTION_TITLE_TOP_VERTICAL_MARGIN,0, SECTION_TITLE_BOTTOM_VERTICAL_MARGIN,0),0, 0);
            return c;
        }       
        
        
       //////////////
       // INNER CLASSES
        private class StyledSection extends JPanel {
            /**
             * A panel holding one section's title label, omitted for the untitled sentinel, with
             * its StyledItems stacked beneath in a GridBagLayout.
             */
            private StyledSection(Object sectionTitle) {
               super();
            
               this.setBackground(GENERAL_BACKGROUND_COLOR);
               GridBagLayout gbLayout = new GridBagLayout();
               this.setLayout(gbLayout);
               
               if (!sectionTitle.equals(NULL_SECTION_OBJECT)) {
                   // Underscores in the title's text become spaces, and a leading space indents
                   // the title slightly.
                   JLabel titleLabel = new JLabel(" "+sectionTitle.toString().replace('_',' '), SwingConstants.LEFT);
                   titleLabel.setFont(DEFAULT_SECTION_TITLE_FONT);
                   GridBagConstraints c = _styledListInstance.getConstraintsForNewSectionTitle();
                   c.gridy = 0;
                   gbLayout.setConstraints(titleLabel, c);
                   this.add(titleLabel);
               }
           }
            
           /**
            * Adds up the heights of all children, since they stack vertically. StyledItems use
            * their own estimate and the title label its preferred height, and each child adds its
            * top and bottom insets plus its ipad values.
            */
           private int getEstimatedHeight() {
               Component[] comps = this.getComponents();
               int totalHeight = 0;
               for (int i = 0; i < comps.length; i++) {
                   if (comps[i] instanceof StyledItem) {
                       totalHeight += ((StyledItem)comps[i]).getEstimatedHeight();
                   }
                   else {
                       totalHeight += comps[i].getPreferredSize().height;
                   }

                   GridBagConstraints gbc = ((GridBagLayout)this.getLayout()).getConstraints(comps[i]); 
                   int additionalVerticalSpace = gbc.insets.top+gbc.insets.bottom+gbc.ipadx+gbc.ipady;
                   totalHeight += additionalVerticalSpace;
               }

               return totalHeight;   

           }
       }   
        
        private class StyledItem extends JPanel {            
            /**
             * One row: a label in column 0 with the indentation text, and a label or wrapping text
             * area in column 1 showing o.toString(); pressing or double-clicking on the row
             * selects it.
             */
            private StyledItem(Object o, boolean indented, Font font) {
                super();
                
                this.setBackground(GENERAL_BACKGROUND_COLOR);
                
                GridBagLayout gbLayout = new GridBagLayout();
                this.setLayout(gbLayout);
                
                String indentationText = indented ? INDENTATION_STRING : " ";
                JLabel indentationLabel = new JLabel(indentationText);
                indentationLabel.setFont(font);
                // The indentation label reuses the item's top and bottom margin from
                // getConstraintsForNewElement, so it lines up with the text.
                Insets indentationInsets = _styledListInstance.getConstraintsForNewElement().insets;
                GridBagConstraints c = new GridBagConstraints(0, 0, 1, 1, 0 , 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, indentationInsets, 0, 0);
                gbLayout.setConstraints(indentationLabel, c);
                this.add(indentationLabel);
                
                Component textComponent= null; 
                // With word wrap, a JTextArea breaks long text on word boundaries; it cannot take
                // focus, so typing does not reach it.
                if (_wordWrap) {
                    JTextArea textArea = new JTextArea(o.toString());
                    textArea.setFont(font);
                    textArea.setLineWrap(true);
                    textArea.setWrapStyleWord(true);
                    textArea.setEditable(true);
                    textArea.setFocusable(false);
                    textArea.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); /*Keeping the default cursor gives an effect of UNEDITABILITY */
                    textComponent = textArea;
                }
                else {
                   JLabel textLabel = new JLabel(o.toString(), SwingConstants.LEFT);
                   textLabel.setFont(font);
                   textComponent = textLabel;
                }
                
                GridBagConstraints c1 = _styledListInstance.getConstraintsForNewElement();
                c1.gridx = 1;
                c1.gridy = 0;
                // The huge weightx gives the text column nearly all spare width, leaving the
                // indentation label at its own size.
                c1.weightx = 1000000;
                c1.weighty = 1;
                c.anchor = GridBagConstraints.WEST;
                gbLayout.setConstraints(textComponent, c1);
                this.add(textComponent);
                
                // The listener is added to the panel and to each child, after both children exist,
                // so presses on any part of the row reach the same handler.
                StyledItemMouseListener siMouseListener = new StyledItemMouseListener(this);
                this.addMouseListener(siMouseListener);
                Component[] component2 = this.getComponents();
                for (int i = 0; i < component2.length; i++) {
                    component2[i].addMouseListener(siMouseListener);
                }
           }
            
           /**
            * Estimates the row height as the tallest child, since the children sit side by side.
            * For a text area, the line count is the text's pixel width divided by the list width
            * less 30, plus one; for example, 450 px of text in a 230 px list gives 450/200+1 = 3
            * lines. Each line counts as the font height plus 2, and the insets are added. With no
            * width yet, one line is assumed.
            */
           public int getEstimatedHeight() {
               int result = Integer.MIN_VALUE;

               Component[] component = this.getComponents();
               for (int i = 0; i < component.length; i++) {
                   int componentHeight;
                   if (component[i] instanceof JTextArea) {
                       JTextArea textArea = (JTextArea)component[i];
                       
                       GridBagConstraints gbc = ((GridBagLayout)this.getLayout()).getConstraints(component[i]); 
                       int additionalSpaceInObject = gbc.insets.top+gbc.insets.bottom+gbc.ipadx+gbc.ipady;
                       int availableWidth = _styledListInstance.getSize().width - 30;
                       int estimateNumberOfLines = availableWidth > 0 ? (textArea.getFontMetrics(textArea.getFont()).stringWidth(textArea.getText()) / availableWidth) + 1 : 1;
                       componentHeight = estimateNumberOfLines * (textArea.getFontMetrics(textArea.getFont()).getHeight() + 2) + additionalSpaceInObject;
                   }
                   else {
                       componentHeight = component[i].getPreferredSize().height;
                   }

                   result = (result < componentHeight) ? componentHeight : result;
               }

               return result;
           }

            /**
             * Deselects any other selected item, then selects this one. Without forcedSelection, a
             * press on the already selected item changes nothing and fires no event; forced calls
             * always fire. A double click on an unselected item thus fires two events: one with
             * false from the first press, and one with true from mouseClicked.
             */
            private void selectItem(boolean forcedSelection, boolean withDoubleClickedSelection) {
                if (_selectedItem != null && _selectedItem != this) {
                    _selectedItem.graphicalDeselect();
                }
                
                if (forcedSelection || _selectedItem != this) {
                    graphicalSelect();
                    _selectedItem = this;
                    _styledListInstance.postListSelectionListenerEvt(withDoubleClickedSelection);
                }
            }

            /**
             * Restores the normal colours on the row panel and on each child.
             */
            private void graphicalDeselect() {
                this.setBackground(GENERAL_BACKGROUND_COLOR);
                this.setForeground(GENERAL_FOREGROUND_COLOR);
                Component[] component = this.getComponents();
                for (int i = 0; i < component.length; i++) {
                    component[i].setBackground(GENERAL_BACKGROUND_COLOR);
                    component[i].setForeground(GENERAL_FOREGROUND_COLOR);
                }
            }

            /**
             * Applies the selection colours to the panel and to each child, so the whole row shows
             * as selected.
             */
            private void graphicalSelect() {
                this.setBackground(SELECTED_ITEM_BACKGROUND_COLOR);
                this.setForeground(SELECTED_ITEM_FOREGROUND_COLOR);
                Component[] component = this.getComponents();
                for (int i = 0; i < component.length; i++) {
                    component[i].setBackground(SELECTED_ITEM_BACKGROUND_COLOR);
                    component[i].setForeground(SELECTED_ITEM_FOREGROUND_COLOR);
                }
            }

           /**
            * Shared by the row panel and its children, so all of them select the same StyledItem.
            */
           private class StyledItemMouseListener extends MouseAdapter {
                private StyledItemMouseListener(StyledItem item) {
                    super();
                    _item = item;
                }
                
                @Override
                public void mouseClicked(MouseEvent e) {
                    // Only the second or a later click of a series counts; single clicks are
                    // already handled in mousePressed.
                    if (e.getClickCount() >= 2) {
                        _item.selectItem(true, true);
                    }
                }
                
                @Override
                public void mousePressed(MouseEvent e) {
                    _item.selectItem(false, false);
                }
                
               
                private StyledItem _item = null;
            }
        }
        
       /**
        * The list pane; with word wrap on, its preferred size is computed from estimates rather
        * than from the layout.
        */
       private class JVerticalPanel extends JPanel {
           
           ////////////////////////
           // Extension of the Layout
           @Override
           public Dimension getPreferredSize() { 
               Dimension result = null;
               // The height is the sum of each section's estimate plus its insets and ipad values.
               // The width is reported as 1, so the unwrapped length of the text does not drive
               // the preferred width.
               if (_wordWrap) {
                   int totalHeight = 0;
                   Component[] comps = this.getComponents();
                   for (int i = 0; i < comps.length; i++) {
                       // Every child of this pane is a StyledSection, since only
                       // addSectionToListPane adds to it.
                       totalHeight += ((StyledSection)comps[i]).getEstimatedHeight();
                       
                       GridBagConstraints gbc = ((GridBagLayout)this.getLayout()).getConstraints(comps[i]); 
                       int additionalVerticalSpace = gbc.insets.top+gbc.insets.bottom+gbc.ipadx+gbc.ipady;
                       totalHeight += additionalVerticalSpace;
                   }
                   
                   result = new Dimension(1, totalHeight);
               }
               else {
                  // Without word wrap, the GridBagLayout's own preferred size is used.
                  result = super.getPreferredSize();
               }
               
               return result;
           }
       }
}
