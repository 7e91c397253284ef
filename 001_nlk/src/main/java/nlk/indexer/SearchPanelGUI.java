/*
 * A Swing search panel that takes a query typed into an editable combo box and turns it into index
 * queries for local concept maps, places on servers and the Web, following the options in the
 * restrict panel. A search runs on a daemon thread through a Search object built from a
 * SearchSpec. A heartbeat timer then marks each active worker as needing an update and refreshes
 * the status line until no worker is active. Hits show in a result table that can be regrouped
 * into trees by type, by place or by duplicate id. A double click opens a hit through event round
 * trips to the resource manager and viewers. Past queries are kept in a static vector that is
 * saved to and read from a queries.txt file.
 */
package nlk.indexer;

import core.base.Core;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;

import edu.cyverix.exception.GenericXcp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import nlk.base.AliasResource;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.event.folderBrowser.NewFolderBrowserWndEvt;
import nlk.event.folderBrowser.NewFolderBrowserWndRepEvt;
import nlk.event.resourceManager.GetResourceInfoEvt;
import nlk.event.resourceManager.GetResourceInfoRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.findTool.FindToolMod;
import nlk.indexer.search.GenericSearchWorker;
import nlk.indexer.search.Search;
import nlk.resio.PrivServer;
import nlk.resourceViewers.externalViewer.ExternalViewer;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.GeneralUtils;
import nlk.util.IconMapper;

/**
 * The panel is also a RestrictPanelListener: the restrict panel calls searchChanged when its
 * source checkboxes change, and generateQuery reads the panel's restriction vectors each time a
 * query is built.
 */
public class SearchPanelGUI extends JPanel implements RestrictPanelListener {
    JPanel SearchLayoutPanel = new JPanel();

    ImageIcon _showIcon;
    ImageIcon _hideIcon;

    JLabel whatLabel = new JLabel();
    JButton _searchButton = new JButton();
    JButton _nextButton = new JButton();
    JButton _stopButton = new JButton();
    JLabel whereSearchingLabel = new JLabel();
    JProgressBar _progress = new JProgressBar();
    JComboBox _queryField = new JComboBox();
    JScrollPane _jsp = new JScrollPane();
    
    JPanel _expPanel = new JPanel();
    JLabel openClosedIcon;
    JLabel refineSearchLabel = new JLabel();
    JButton _closeButton = new JButton();

    /**
     * SearchPanelListener objects added by addListener; notifyShowClicked and notifyCloseClicked
     * walk this vector in the order the listeners were added.
     */
    Vector _listeners = new Vector();

    /**
     * True while the refine area is shown. openClosedIcon_mouseReleased flips it and passes the
     * new value to every listener through showClicked.
     */
    boolean _showStatus = false;
    /**
     * Set directly by setRelatedQuery and indirectly by setWsType; when it is true and the user
     * typed the query, startSearch switches the search type to "Extension Search".
     */
    boolean _relatedQuery = false;

    Core _core;
    core.base.Module _module;
    I18N _i18n;
    public 
    Vector _connectionErrorVector = null;
    public 
    Vector _noResultsVector = null;
    public 
    Vector _emptyQueryVector = null;

    protected String _encodedCm;
    /**
     * Cleared by checkQueryAndStart before an Enter-key search and copied into
     * SearchSpec.rootWebQuery whenever a new Search is built.
     */
    public     String _rootWebQuery = null;
    public     String _query = null;
    public     String _rootQuery = null;

    public      String _rootRestrictQuery = null;

    
    // The totals ......
    int _numLocal = 0;
    /**
     * _numLocal, _numServer and _numWeb are reset to zero together by checkQueryAndStart.
     */
    int _numServer = 0;
    int _numWeb = 0;
    public ResultTable _hitsTable;

    // The restriction vectors, taken from the restrict panel
    //   when a query is generated
    public Vector _serverRestriction = null;
    /**
     * generateQuery overwrites these with the restrict panel's own vectors, so after the first
     * query they refer to the same Vector objects as the panel's fields.
     */
    public Vector _folderRestriction = null;
    public Vector _typeRestriction = null;
    public Vector _fieldRestriction = null;
    /**
     * Maps each localized restriction label to the index field name used in a query term;
     * generateQuery uses it both for field restrictions ("title", "desc" and so on) and for type
     * restrictions ("image", "cmap" and so on). The "all" label maps to an empty string.
     */
    public Hashtable _fieldTransTable = null;

    public ResultQueue serverResults = new ResultQueue();

    protected String _wsSearchType = "Selection Search";

    /**
     * One finished flag for each source (local, server, web); each starts true.
     */
    public boolean _localFinished = true;
    public boolean _serverFinished = true;
    public boolean _webFinished = true;

    RestrictPanel _rp;

    // values filled in when the info of a resource is retrieved
    protected String _resName = "", _resDesc = "";
    protected MIMEType _resMIMEType = null;
    /**
     * Holds a folder id that search code can read; the methods here never set it.
     */
    public String _searchFolderId = null;

    public Font PLAIN = GeneralUtils.FONT_TAHOMA_11;
    /**
     * BOLD and PLAIN12 are derived from PLAIN, so they follow whatever face and size PLAIN has:
     * the same size in bold, and one point larger in the plain style.
     */
    public Font BOLD = new Font(PLAIN.getName(), Font.BOLD, PLAIN.getSize());
    public Font PLAIN12 = new Font(PLAIN.getName(), PLAIN.getStyle(), PLAIN.getSize()+1);

    // popup menu for the table
    JPopupMenu _jpum;

    // The id mapper panel
    private IdMapPanel _idmp = null;

    // Constants
    public static final int LOCAL = 0;
    /**
     * LOCAL, SERVER and WEB are the qtype values taken by generateQuery; WEB returns the trimmed
     * text with no restriction terms, and LOCAL and SERVER decide whether folder restrictions
     * apply.
     */
    public static final int SERVER = 1;
    public static final int WEB = 2;
    
    // query suggestions
    private static Vector _queryVec = new Vector();

    // Timing data
    int _totalFound = 0;
    /**
     * _totalFound (declared above) and _elapsedTime are refreshed by updateStatus from the current
     * Search; the time is in milliseconds.
     */
    long _elapsedTime = 0;

    // heartbeat timer
    private Timer heartbeatTimer = new Timer();
    /**
     * A TimerTask can be scheduled only once, so resumeUpdates cancels this task and schedules a
     * new DoRequestUpdates on the shared heartbeatTimer whenever updates resume. currentSearch
     * (below) is null whenever no search is running.
     */
    private TimerTask doRequestUpdates = new DoRequestUpdates();

    // this search
    private Search currentSearch = null;

    public JLabel foundAndTime = null;

    // table of the search workers
    private JTable workersTable;

    // card panel
    private CardPanel displayPane;

    //query field listener
    public JTextField m_textField;

    /**
     * Set true by every key typed in the query editor and cleared after a button press, so it
     * tells startSearch and nextButton_actionPerformed whether the query came from the keyboard.
     */
    private boolean _typedQuery = false;

    // Current Search Thread spawned to execute a query
    private Thread _currentSearchThread;

    // a CMap to constrain the search to
    private CMapComponent _searchCMC = null;

    /**
     * The order matters: _i18n must be set before readStoredQueries, because that call fills the
     * combo box, whose clear-queries entry is a localized string. The combo is filled before init
     * adds the ClearQuery item listener, so filling it cannot fire that listener. enableSearch
     * reads _rp, so rp must be stored first. The panel then starts idle, with Stop and Next
     * disabled.
     */
    public SearchPanelGUI(Core core, core.base.Module m, RestrictPanel rp) {
        _core = core;
        _module = m;
        _rp = rp;

        _i18n = ((SearchMod)SearchMod.getModule()).getI18N();

        readStoredQueries();
        init();
        enableSearch();
        disableStop();
        disableNext();

    }


    public void init() {
        setSize(478,410);
        setLayout(new GridBagLayout());
        setBorder(new EmptyBorder(new Insets(13,13,13,13)));

        GridBagConstraints gbc = new GridBagConstraints();
        GridBagConstraints gbc2 = new GridBagConstraints();

        // 1st row - query
        gbc.gridx = 0;
        // The outer grid has two columns: column 0 holds the label, the query row, the status
        // label, the progress bar, the result area and the show/hide link; column 1 holds Next,
        // Stop and Close.
        gbc.gridy = 0;
        //what
        whatLabel.setText(_i18n.getString("What"));
        whatLabel.setFont(BOLD);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        add(whatLabel,gbc);
        JPanel searchPanel = new JPanel();
        searchPanel.setLayout(new GridBagLayout());
        gbc2 = new GridBagConstraints();
        gbc2.anchor = GridBagConstraints.CENTER;
        gbc2.gridx = 0;
        gbc2.gridy = 0;
        // queryfield
        _queryField.setFont(PLAIN);
        _queryField.setEditable(true);
        // Keystrokes reach the combo's editor component, not the combo box itself, so the key
        // listener goes on the editor text field; SymKey accepts events from either source.
        m_textField = (JTextField) _queryField.getEditor().getEditorComponent();
        m_textField.addKeyListener(new SymKey());
        // Item events come from choosing an entry in the drop-down; ClearQuery reacts only to the
        // clear-queries entry.
        _queryField.addItemListener(new ClearQuery());
        _queryField.setRenderer(new MyComboBoxRenderer(_queryField.getRenderer()));
        gbc2.fill = GridBagConstraints.HORIZONTAL;
        gbc2.insets = new Insets(0,0,0,0);
        gbc2.weightx = 1.0;
        searchPanel.add(_queryField,gbc2);
        //go
        _searchButton.setText(_i18n.getString("Go"));
        _searchButton.setFont(PLAIN);
        _searchButton.setActionCommand("Search");
        // Only the left and right margins change, to 12 pixels; the top and bottom come from the
        // button's current margin. The same pattern is used for Next, Stop and Close.
        _searchButton.setMargin(new Insets(_searchButton.getMargin().top,12,_searchButton.getMargin().bottom,12));
        gbc2.fill = GridBagConstraints.NONE;
        gbc2.insets = new Insets(0,11,0,0);
        gbc2.gridx = 1;
        gbc2.weightx = 0;
        searchPanel.add(_searchButton,gbc2);
        //next
        _nextButton.setText(_i18n.getString("next"));
        _nextButton.setFont(PLAIN);
        _nextButton.setActionCommand("Next");
        _nextButton.setMargin(new Insets(_nextButton.getMargin().top,12,_nextButton.getMargin().bottom,12));
        //add to gbc
        gbc.gridy++;
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.insets = new Insets(11,0,0,0);
        add(searchPanel,gbc);
        gbc.gridx = 1;
        gbc.insets = new Insets(11,11,0,0);
        gbc.weightx = 0;
        add(_nextButton,gbc);

        // 2nd row - searches in
        whereSearchingLabel.setFont(PLAIN);
        whereSearchingLabel.setText(_i18n.getString("SearchingIn")+" "+_i18n.getString("MyCMaps")
            +", "+_i18n.getString("Places")+", "+_i18n.getString("and")+" "+_i18n.getString("theWeb"));
        gbc.gridy++;
        gbc.gridx = 0;
        gbc.insets = new Insets(13,0,0,0);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        add(whereSearchingLabel,gbc);

        // 3rd row - progress and stop button
        _progress.setString("");
        gbc.gridy++;
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(5,0,0,0);
        gbc.weightx = 1;
        add(_progress,gbc);
        _stopButton.setText(_i18n.getString("Stop"));
        _stopButton.setFont(PLAIN);
        _stopButton.setActionCommand("Stop");
        _stopButton.setMargin(new Insets(_stopButton.getMargin().top,12,_stopButton.getMargin().bottom,12));
        gbc.gridx = 1;
        gbc.insets = new Insets(5,11,0,0);
        gbc.weightx = 0;
        add(_stopButton,gbc);

        // 4th row - 
        // border
        _expPanel.setLayout(new BorderLayout());
        _expPanel.setBorder(new LineBorder(new Color(170,170,170)));
        
        gbc.gridy++;
        gbc.gridx = 0; 
        gbc.gridwidth = 2; 
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH; 
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(9,0,0,0); 
        add(_expPanel,gbc);

        // Holds the per-worker table that showWorkers fills from the current Search; it shares the
        // double-click listener with the hits table.
        workersTable = new JTable();
        workersTable.addMouseListener(new MyMouseListener());

        // A card panel with two cards, "hitsTable" and "workersTable"; showHits and showWorkers
        // choose between them.
        displayPane = new CardPanel();

        // set up the JscrollPane for the result table
        _jsp.setOpaque(false); 
        _jsp.getViewport().setBackground(Color.white);
        _jsp.setVerticalScrollBarPolicy
            (JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        // A Swing component has one parent, so adding _jsp to displayPane below takes it out of
        // _expPanel, and displayPane then takes the BorderLayout center.
        _expPanel.add(_jsp,BorderLayout.CENTER);

        // Set up the resut table
        _hitsTable = new ResultTable();
        // The drag gesture listener is tied to this table, so result rows can be dragged out of
        // the panel.
        SearchResultDragGestureListener srdgl 
            = new SearchResultDragGestureListener(_hitsTable);
        _hitsTable.setUpDrag(srdgl);
        _hitsTable.setShowGrid(false);
        // set up the font
        _hitsTable.setFont(PLAIN);
        // open results on double click
        _hitsTable.addMouseListener(new MyMouseListener());
        // renderer for text area cells
        _hitsTable.setDefaultRenderer(CellTextArea.class, new CellAreaRenderer());
        // Removing the column header leaves the result table without a header row inside the
        // scroll pane.
        _jsp.setColumnHeaderView(null);
        _jsp.setColumnHeader(null);
        _jsp.getViewport().setView(_hitsTable);
        _hitsTable.setBounds(0,0,449,0);
        displayPane.add(_jsp, "hitsTable");

        displayPane.add(new JScrollPane(workersTable), "workersTable");

        _expPanel.add(displayPane, BorderLayout.CENTER);

        // the Statement
        JLabel exp = new JLabel("  "+_i18n.getString("tableBorder"));
        exp.setFont(PLAIN);
        _expPanel.add(exp,BorderLayout.SOUTH);

        // 5th row - 
        // show/hide icons
        try{
            // The class object is used only to find the icons; the resource names are relative, so
            // they resolve against the class's own package, in an encodings folder beside it.
            Class searchPanelClass = Class.forName("nlk.indexer.SearchPanelGUI");
            _showIcon = new ImageIcon(searchPanelClass.getResource("encodings/show_icon.gif"));
            _hideIcon = new ImageIcon(searchPanelClass.getResource("encodings/hide_icon.gif"));
        }catch(ClassNotFoundException cnfe){
            System.out.println("Couldn't find the searchpanel class");
        }

        JPanel refinePanel = new JPanel();
        refinePanel.setLayout(new GridBagLayout());
        gbc2 = new GridBagConstraints();

        // The arrow label starts with the "show" icon, matching _showStatus being false;
        // openClosedIcon_mouseReleased swaps the icon and the label text together.
        openClosedIcon = new JLabel(_showIcon);
        refinePanel.add(openClosedIcon,gbc2);
        openClosedIcon.setVisible(true);
        refineSearchLabel.setText(_i18n.getString("Show"));
        refineSearchLabel.setFont(PLAIN);
        gbc2.gridx = 1;
        gbc2.insets = new Insets(0,5,0,0);
        refinePanel.add(refineSearchLabel,gbc2);

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.insets = new Insets(11,0,0,0);
        gbc.gridwidth = 1;
        add(refinePanel,gbc);

        // close button
        _closeButton.setText(_i18n.getString("Close"));
        _closeButton.setFont(PLAIN);
        _closeButton.setActionCommand("jbutton");
        _closeButton.setMargin(new Insets(_closeButton.getMargin().top,12,_closeButton.getMargin().bottom,12));
        gbc.gridx = 1;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(11,11,0,0);
        add(_closeButton,gbc);

        // add listeners
        SymAction lSymAction = new SymAction();
        // One SymAction object serves all four buttons and tells them apart by comparing the event
        // source with each button field.
        _searchButton.addActionListener(lSymAction);
        _nextButton.addActionListener(lSymAction);
        _closeButton.addActionListener(lSymAction);
        _stopButton.addActionListener(lSymAction);
        SymMouse aSymMouse = new SymMouse();
        openClosedIcon.addMouseListener(aSymMouse);

        // these will be used by the restrict dialog
        _serverRestriction = new Vector();
        // Empty until generateQuery replaces them; openClosedIcon_mouseReleased passes the field
        // and type vectors to the restrict panel's boxes.
        _folderRestriction = new Vector();
        _typeRestriction = new Vector();
        _fieldRestriction = new Vector();

        _fieldTransTable = new Hashtable();
        _fieldTransTable.put(_i18n.getString("sAll"),"");
        _fieldTransTable.put(_i18n.getString("sCMap"), "cmap");
        _fieldTransTable.put(_i18n.getString("sImage"), "image");
        _fieldTransTable.put(_i18n.getString("sSound"), "audio");
        _fieldTransTable.put(_i18n.getString("sMovie"), "movie");
        _fieldTransTable.put(_i18n.getString("sText"), "text");
        _fieldTransTable.put(_i18n.getString("sMOM"), "mom");
        _fieldTransTable.put(_i18n.getString("sDT"), "discussionThread");
        _fieldTransTable.put(_i18n.getString("sProject"), "project");
        _fieldTransTable.put(_i18n.getString("sKnowledgeModel"), "knowledgeModel");
        _fieldTransTable.put(_i18n.getString("sKnowledgeSoup"), "soup");

        _fieldTransTable.put(_i18n.getString("sConcept"), "concepts");
        _fieldTransTable.put(_i18n.getString("sLinkingPhrase"), "links");
        _fieldTransTable.put(_i18n.getString("sTitle"), "title");
        _fieldTransTable.put(_i18n.getString("sDescription"), "desc");
        _fieldTransTable.put(_i18n.getString("sKeyword"), "keyword");
        _fieldTransTable.put(_i18n.getString("sDisplayedComment"), "dispComment");
        _fieldTransTable.put(_i18n.getString("sHiddenComment"), "hidComment");
        _fieldTransTable.put(_i18n.getString("sCreator"), "creator");

        // popups for the table
        aActionListener menuListener = new aActionListener();

        // The menu items are not localized, because aActionListener chooses the action by the
        // ending of each item's title ("place", "type", "score", "duplicates", "Workers");
        // renaming an item breaks that dispatch.
        _jpum = new JPopupMenu();
        JMenuItem jmi = new JMenuItem("Sort by place");
        jmi.addActionListener(menuListener);
        _jpum.add(jmi);

        jmi = new JMenuItem("Sort by type");
        jmi.addActionListener(menuListener);
        _jpum.add(jmi);

        jmi = new JMenuItem("Sort by score");
        jmi.addActionListener(menuListener);
        _jpum.add(jmi);

        jmi = new JMenuItem("Check for duplicates");
        jmi.addActionListener(menuListener);
        _jpum.add(jmi);

        jmi = new JMenuItem("Show Workers");
        jmi.addActionListener(menuListener);
        _jpum.add(jmi);

        // these are the messages display in the results panel in certain cases
        _connectionErrorVector = new Vector();
        // Each error entry pairs a localized headline with a second line of text, which may be
        // empty.
        _connectionErrorVector.add(
            ResourceSearchResult.createErrorResult
                (_i18n.getString("conerror"),_i18n.getString("conerror2")));
        _noResultsVector = new Vector();
        _noResultsVector.add(ResourceSearchResult.createErrorResult
                             (_i18n.getString("noLocalResults"), ""));
        _noResultsVector.add(ResourceSearchResult.createErrorResult
                             (_i18n.getString("noPlacesResults"), ""));
        _noResultsVector.add(ResourceSearchResult.createErrorResult
                             (_i18n.getString("noWebResults"), ""));
        _emptyQueryVector = new Vector();
        _emptyQueryVector.add(ResourceSearchResult.createErrorResult
                              (_i18n.getString("empQuery"), _i18n.getString("empQuery2")));
    }

    public class ClearQuery implements ItemListener {

        /**
         * Item events fire for both deselection and selection, so the state check keeps
         * clearQueries from running twice; the separator entry is not a string and is skipped
         * first.
         */
        public void itemStateChanged(ItemEvent ice) {

            Object itemSelected = ice.getItem();
            if (itemSelected instanceof JSeparator) {
                return;
            }
            if (itemSelected.equals(_i18n.getString("clearQueries")) &&
                ice.getStateChange() == ItemEvent.SELECTED ) {
                clearQueries();
            }
        }
    }

    /** Update the combobox with data from a new query
     *  @param query The new query string to be added to the combo box */
    public void updateQueryField(String query) {
        // Rebuilds the list from the static _queryVec, which keeps the oldest query at index 0, so
        // entries are added newest first. For example, [a, b, c] gives c, b, a, then a separator,
        // then the clear-queries entry. An empty history gives a single "" entry, so that index 0
        // always exists.
        _queryField.removeAllItems();
        
        int numQueries = _queryVec.size();
        for (int i = numQueries; i > 0; i--) {
            String q = (String) _queryVec.elementAt(i - 1);
                _queryField.addItem(q);
            }
        if (numQueries == 0) {
            _queryField.addItem("");
        } else {
            _queryField.addItem(new JSeparator());
            _queryField.addItem(_i18n.getString("clearQueries"));
        }
        // A non-blank query becomes the selected, editable text even if it is not in the list;
        // otherwise the first entry is selected, which is the newest query or "".
        if (query != null && query.trim().length() != 0) {
            _queryField.setSelectedItem(query);
        }
        else _queryField.setSelectedIndex(0);
    }

    /** Remove the list of prior queries */
    public void clearQueries() {
        // Clears the history shared by all panels, because _queryVec is static, then overwrites
        // queries.txt with an empty file and leaves the combo box with one "" entry.
        System.out.println("Clearing stored queries");
        _queryVec.removeAllElements();
        writeStoredQueries();
        updateQueryField(null);
    }
    
    /** get the original query string, by removing the prefix surrounding the query
     *  used in related searches
     *  @param query The query string from which to extract the prefix from
     *  @return the query string sans prefix */
    public String getOrigQuery(String query) {
        // Strips the related-search prefix and returns the text up to the first occurrence of the
        // suffix, or to the end where the user removed the suffix.
        String prefix = _i18n.getString("wrPrefix");
        String suffix = _i18n.getString("wrSuffix");
        // For example, with prefix P and suffix S, "PcatS" gives "cat", and "Pcat" with the suffix
        // deleted gives "cat"; text without the prefix is returned unchanged.
        if (query.startsWith(prefix)) {
            int end = query.indexOf(suffix);
            return query.substring(prefix.length(), end < 0 ? query.length() : end);
        } else {
            return query;
        }
    }

    /** Add a new query to the list of querie stored on disk.
     *  @param query The new query */
    public void addToStoredQueries(String query) {
        // Blank text and the clear-queries label are never stored. The check trims, but the stored
        // value is the query as passed; setQueryField trims before calling.
        if (query.trim().equals("") || query.trim().equals(_i18n.getString("clearQueries"))) return;
        // A query already in the history keeps its old place and is not moved to the end; the file
        // is rewritten only when the vector changes, but the combo box is rebuilt either way so
        // the query is selected.
        if (_queryVec.contains(query)) {
            // do nothing
        } else {
            // With 15 entries, the oldest goes before the new query is appended.
            if (_queryVec.size() >= 15) {
                // For example, a 15-entry history drops the oldest query at index 0 and then
                // appends the new one at index 14, so the history never holds more than 15.
                _queryVec.removeElementAt(0);
            }

            _queryVec.add(query);
            writeStoredQueries();
        }
        updateQueryField(query);
    }
    
    /** Read the queries file containing strings that are previous queries.
     *  stores them in a vector and updates the combo box */
    public void readStoredQueries() {
        // The history file sits in CMIndex._timeDir and holds one query per line, oldest first,
        // which is the order writeStoredQueries uses.
        String dir =  CMIndex._timeDir + File.separator + "queries.txt";
        BufferedReader reader = null;
        String queryLine="";
        // The vector is emptied first so the file is the only source; a missing or unreadable file
        // is only printed and leaves the history empty.
        if (_queryVec != null) {
            _queryVec.removeAllElements();
        }
        // read in the queries file
        try {
            reader = new BufferedReader(new FileReader(dir));
            queryLine = reader.readLine();
            while (queryLine != null) {
                _queryVec.add(queryLine);
                queryLine = reader.readLine();
            }
        } catch (Exception e) {
            System.out.println("Exception reading in stored queries file " + e);
        } finally {
            // The combo box is rebuilt only when the file was opened; it then selects the last
            // line read, which is the newest query.
            if (reader != null) {
                try {
                reader.close();
                } catch (Exception e) {}
                    if (_queryVec.size() > 0) {
                        updateQueryField((String) _queryVec
                            .elementAt(_queryVec.size() - 1));
                    } else {
                        updateQueryField(null);
                    }
                } 
        }
    }
    
    /** Write the stored queries vector out to the queries file */
    public void writeStoredQueries() {
        // FileWriter without an append flag replaces the whole file, so the file always mirrors
        // _queryVec after each change.
        String dir =  CMIndex._timeDir + File.separator + "queries.txt";
        BufferedWriter writer = null;
        
            try {
                writer = new BufferedWriter(new FileWriter(dir));
                // write each query from the query vector to the query file
                Enumeration e = _queryVec.elements();
                while (e.hasMoreElements()) {
                    String q = (String) e.nextElement();
                    writer.write(q + '\n');
                }
            } catch (Exception e) {
                System.out.println("Exception writing out stored queries file");
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Exception e) {
                    }
                }
            }
    }
    
    /**
     * The panel itself is the content, so callers embed this object directly.
     */
    public JComponent getContentPane() {
        return this;
    }

    public JComponent getSplashPane() {
        // this module does not have a splash panel
        return null;
    }

    // Listen for menu events on the popups for table
    class aActionListener implements ActionListener {
        /**
         * Items are matched by the ending of their text. "Show Workers" passes currentSearch,
         * which may be null; showWorkers then does nothing.
         */
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            // right now, only events are from menu items
            if (object instanceof JMenuItem) {
                JMenuItem jmi = (JMenuItem)object;
                String title = jmi.getText();
                if (title.endsWith("place")) sortByPlace();
                else if (title.endsWith("type")) sortByType();
                else if (title.endsWith("score")) sortByScore();
                else if (title.endsWith("duplicates")) checkForDuplicates();
                else if (title.endsWith("Workers")) showWorkers(currentSearch);
            }
        }
    }

    // -------------------- Sort the results by type
    public void sortByType() {
        // Groups the current table rows by the user-friendly name of each result's MIME type into
        // a Hashtable of Vectors, keeping row order inside each group. A type with no friendly
        // name goes under "Unknown". For example, rows of type A, B and A give {A: [row0, row2],
        // B: [row1]}.
        System.out.println("Sorting by type");

        // Get the model
        ResultTableModel rtm = (ResultTableModel)_hitsTable.getModel();
        Hashtable smap = new Hashtable();
        // iterate over the table
        for (int i = 0; i < rtm.getRowCount(); i++) {
            // get the search for this row
            SearchResult sr = rtm.getResult(i);
            MIMEType mType = sr.getMIMEType();
            String type = IconMapper.getUserFriendlyName(mType.toString());
            if (type == null) type = "Unknown";
            System.out.println("Type is " + type + " : " + mType.toString());
            // check the table
            Object store = smap.get(type);
            Vector res;
            // if it's there, use vector, otherwise new one
            if (store != null) {
                res = (Vector) store;
                res.add(sr);
            } else {
                res = new Vector();
                res.add(sr);
            }
            smap.put(type,res);
        }

        // showIdMap puts one tree panel in the viewport; the lines after it build a second panel
        // from the same map and put that one in the viewport. _idmp ends up pointing at that
        // second panel, which is the object MyMouseListener compares event sources with.
        showIdMap(smap, "Sorting results by Type");
        // create the IdMap
        IdMap idm = new IdMap(smap, "Sorting results by Type");
        // create the panel using the idm and add the listeners
        _idmp = new IdMapPanel(idm);
        _idmp.getTree().addMouseListener(new MyMouseListener());
        _idmp.addMouseListener(new MyMouseListener());
        // replace jsp view
        _jsp.getViewport().add(_idmp);        
        // show Idths
        _idmp.setVisible(true);        
        _idmp.invalidate();
        _jsp.getViewport().setViewPosition(new Point(0,0));
   }

    // -------------------- Sort the results by Server/Folder
    public void sortByPlace() {
        // Groups rows by place. Resource rows whose sid, pid and rid are all "0" are left out, and
        // any result that is neither a resource nor a web result is skipped.
        System.out.println("Sorting by place");

        // Get the model
        ResultTableModel rtm = (ResultTableModel)_hitsTable.getModel();
        Hashtable smap = new Hashtable();
        // iterate over the table
        for (int i = 0; i < rtm.getRowCount(); i++) {
            // get the search for this row
            SearchResult sr = rtm.getResult(i);
            if (sr instanceof ResourceSearchResult) {
                ResourceSearchResult rsr = (ResourceSearchResult)sr;
                // Check the resource id - if it isn't filled in don't add it to the list .....
                if (rsr.getSid().equals("0") && rsr.getPid().equals("0") && rsr.getRid().equals("0")) {
                    System.out.println("Resource ID is 0 for row " + i);
                } else {
                    String server = rsr.getServer();
                    // Cuts the server name at the first backslash or slash, so "host/folder"
                    // becomes "host". Because the test is > 0, a separator at index 0 is not cut.
                    if (server.indexOf("\\") > 0) server = server.substring(0,server.indexOf("\\"));
                    if (server.indexOf("/") > 0) server = server.substring(0,server.indexOf("/"));
                    // check the table
                    Object store = smap.get(server);
                    Vector res;
                    // if it's there, use vector, otherwise new one
                    if (store != null) {
                        res = (Vector) store;
                        res.add(rsr);
                    } else {
                        res = new Vector();
                        res.add(rsr);
                    }
                    smap.put(server,res);
                }
            } else if (sr instanceof WebSearchResult) {
                // Web results are grouped by their server string as is, with no cutting.
                WebSearchResult wsr = (WebSearchResult)sr;
                // check the table
                Object store = smap.get(wsr.getServer());
                Vector res;
                // if it's there, use vector, otherwise new one
                if (store != null) {
                    res = (Vector) store;
                    res.add(wsr);
                } else {
                    res = new Vector();
                    res.add(wsr);
                }
                smap.put(wsr.getServer(),res);
            } else {
                System.out.println("Not checking duplicates on non-resource results");
            }
        }
        showIdMap(smap, "Sorting results by Server");

        // create the IdMap
        IdMap idm = new IdMap(smap, "Sorting results by Server");
        // create the panel using the idm and add the listeners
        _idmp = new IdMapPanel(idm);
        _idmp.getTree().addMouseListener(new MyMouseListener());
        _idmp.addMouseListener(new MyMouseListener());
        // replace jsp view
        _jsp.getViewport().add(_idmp);        
        // set bounds
        _idmp.setBounds(0,0,449,0);
        // show Idths
        _idmp.setVisible(true);        
        _idmp.invalidate();
        _jsp.getViewport().setViewPosition(new Point(0,0));
   }

    // show the current idmap in the left panel
    public void showIdMap(Hashtable ht, String title) {
        // create the IdMap
        IdMap idm = new IdMap(ht, title);
        // create the panel using the idm and add the listeners
        _idmp = new IdMapPanel(idm);
        // A new listener is added to the new panel and its tree each time; the panel being
        // replaced keeps its own listeners.
        _idmp.getTree().addMouseListener(new MyMouseListener());
        _idmp.addMouseListener(new MyMouseListener());
        // replace jsp view
        _jsp.remove(_hitsTable);
        // A JViewport holds a single view, so adding the tree panel replaces whatever view it
        // held.
        _jsp.getViewport().add(_idmp);        
        // set bounds
        _idmp.setBounds(0,0,449,0);
        // show Idths
        _idmp.setVisible(true);        
        _idmp.invalidate();
        _jsp.getViewport().setViewPosition(new Point(0,0));

    }

    // -------------------- Sort the results by Score
    public void sortByScore() {
        // Without a current search there is no model to go back to, so the call does nothing.
        // Otherwise showHits puts the search's hit model back on the table, and the table replaces
        // any tree panel in the viewport.
        if (currentSearch != null) {
            System.out.println("Sorting by score");
            showHits(currentSearch);

            // remove the scrolling panel for the hitstable
            if (_idmp != null) {
                _jsp.remove(_idmp);
                _jsp.getViewport().add(_hitsTable);
            }
            _hitsTable.setBounds(0,0,449,0);
            _hitsTable.invalidate();
            _jsp.getViewport().setViewPosition(new Point(0,0));
        }
    }

    // -------------------- Check the results for duplicates
    public void checkForDuplicates() {
        // Finds duplicates by resource id (rid) alone, so the same rid from different servers or
        // folders counts as a duplicate. Each map value lists the row indexes, as strings, where
        // that rid appears.
        System.out.println("Checking for duplicates in result set");
        Hashtable idmap = new Hashtable();
        // Get the model
        ResultTableModel rtm = (ResultTableModel)_hitsTable.getModel();
        int numDuplicates = 0;
        // iterate over the table
        for (int i = 0; i < rtm.getRowCount(); i++) {
            // get the search for this row
            SearchResult sr = rtm.getResult(i);
            if (sr instanceof ResourceSearchResult) {
                ResourceSearchResult rsr = (ResourceSearchResult)sr;
                
                // Check the resource id - if it isn't filled in don't add it to the list .....
                if (rsr.getSid().equals("0") && rsr.getPid().equals("0") && rsr.getRid().equals("0")) {
                    System.out.println("Resource ID is 0 for row " + i);
                } else {
                    // check the table
                    Object store = idmap.get(rsr.getRid());
                    // numDuplicates counts extra rows, not groups: a rid seen on rows 2, 5 and 9
                    // adds 2 to it, and the map holds ["2", "5", "9"] for that rid.
                    Vector res;
                    // if it's there, use vector, otherwise new one
                    if (store != null) {
                        System.out.println("Found a duplicate");
                        numDuplicates++;
                        res = (Vector) store;
                        res.add(Integer.toString(i));
                    } else {
                        res = new Vector();
                        res.add(Integer.toString(i));
                    }
                    idmap.put(rsr.getRid(),res);
                }
            } else {
                System.out.println("Not checking duplicates on non-resource results");
            }
        }
        // prune map of entries that are not duplicated
        Enumeration e = idmap.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            Vector v = (Vector) idmap.get(key);
            System.out.println("Size of vec is " + v.size());
            // Ids seen only once are removed from the map, so the tree shows only rids found on
            // two or more rows; with no duplicates the tree has no groups.
            if (v.size() <= 1) {
                idmap.remove(key);
            }
        }
        
        showIdMap(idmap, "Duplicate Resoruces");
        System.out.println("There were " + numDuplicates + " duplicate records.");
    }

    public void addListener(SearchPanelListener spl) {
        _listeners.add(spl);
    }

    /**
     * Passes the state that openClosedIcon_mouseReleased has just set, so listeners see the new
     * visibility.
     */
    public void notifyShowClicked() {
        Enumeration e = _listeners.elements();
        while (e.hasMoreElements()) {
            SearchPanelListener spl = (SearchPanelListener)e.nextElement();
            spl.showClicked(_showStatus);
        }
    }

    public void notifyCloseClicked() {
        Enumeration e = _listeners.elements();
        while (e.hasMoreElements()) {
            SearchPanelListener spl = (SearchPanelListener)e.nextElement();
            spl.closeClicked();
        }        
    }

    /**
     * Stop and Close both go through stopSearch; Search and Next differ in that Next restarts the
     * existing Search instead of building a new one.
     */
    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            if (object == _searchButton) {
                searchButton_actionPerformed(event);
            }
            else if (object == _closeButton) {
                closeButton_actionPerformed(event);
            }
            else if (object == _stopButton) {
                stopButton_actionPerformed(event);
            }
            else if (object == _nextButton) {
                nextButton_actionPerformed(event);
            }
        }
    }

    // set whether or not this is a related query search
    public void setRelatedQuery(boolean val) {
        _relatedQuery = val;
    }

    // get whether or not this is a related query search
    public boolean getRelatedQuery() {
        return _relatedQuery;
    }
    
    // these are for setting the disabled state
    //   of the different buttons
    void disableNext() {
        _nextButton.setEnabled(false);
    }

    void enableNext() {
        _nextButton.setEnabled(true);
    }

    void disableSearch() {
        _searchButton.setEnabled(false);
    }

    void enableSearch() {
    	// Enabling needs some location to be chosen; with none chosen the method returns and
    	// leaves the button as it was, so it does not disable it.
    	if (!anyLocationSelected())
        return;
        _searchButton.setEnabled(true);
    }

    void enableStop() {
        _stopButton.setEnabled(true);
    }

    void disableStop() {
        _stopButton.setEnabled(false);
    }

    /**
     * restart=true makes startSearch call showNextStatus and restart on the existing Search and
     * skip building a new SearchSpec; the typed flag decides whether the query is added to the
     * history.
     */
    void nextButton_actionPerformed(ActionEvent event) {
        startSearch(_typedQuery, true);
        _typedQuery = false;
    }

    /**
     * True when any of the three source checkboxes is ticked, or when the restrict button is
     * selected and at least one folder restriction exists, even if no checkbox is ticked.
     */
    boolean anyLocationSelected() {
    	boolean isSelected = _rp._cmapCheckBox.isSelected() || _rp._webCheckBox.isSelected() 
    	  	|| _rp._placesCheckBox.isSelected();    		  
    	return isSelected 
    	   || ((_rp.restrictSearchButton.isSelected()) && (!_rp._folderRestriction.isEmpty()));
    }
    
    void searchButton_actionPerformed(ActionEvent event) {
        // an empty query does not start a search
        if (!getQueryField().equals("")) {
            // A running search, shown by Stop being enabled, is stopped first, so only one Search
            // is live at a time.
            if (_stopButton.isEnabled()) {
                stopSearch();
            }

            if (anyLocationSelected()) {
                resetStatus();
                startSearch(_typedQuery);
            } else {
                whereSearchingLabel.setText(_i18n.getString("PleaseSelect"));
            }
            _typedQuery = false;
        } else {
            // An empty query starts nothing; it only resets the editor to an empty selection.
            _queryField.setSelectedItem("");
        }
    }

    void closeButton_actionPerformed(ActionEvent event) {
        stopSearch();
        setVisible(false);
        notifyCloseClicked();
    }

    void stopButton_actionPerformed(ActionEvent event) {
        stopSearch();
    }

    class SymMouse extends java.awt.event.MouseAdapter {
        public void mouseReleased(MouseEvent event) {
            Object object = event.getSource();
            if (object == openClosedIcon) {
                openClosedIcon_mouseReleased(event);
            }
        }
    }

    void openClosedIcon_mouseReleased(MouseEvent event) {
        if (_showStatus == true) {
            _showStatus = false;
            openClosedIcon.setIcon(_showIcon);
            refineSearchLabel.setText(_i18n.getString("Show"));
            notifyShowClicked();
        }
        else {
            _showStatus = true;
            openClosedIcon.setIcon(_hideIcon);
            // Before the refine area opens, the current field and type restrictions are pushed
            // into the restrict panel's boxes so they show the selections of the last generated
            // query.
            _rp._sf.setBoxes(_fieldRestriction, _typeRestriction);
            refineSearchLabel.setText(_i18n.getString("Hide"));
            notifyShowClicked();
        }
    }

    public void searchChanged(
        boolean cmap, boolean place, boolean web,
        boolean folder, boolean types
    ) {
        // Check to see if we are currently doing something
        // if yes, then we can't change our search
        if (currentSearch == null) {
            // The label is updated only while idle; during a search it keeps showing the totals
            // from updateStatus. With no source chosen it asks the user to select one and does not
            // call enableSearch.
            whereSearchingLabel.setFont(PLAIN);
            if (!cmap && !place && !web) {
                StringBuffer newLabel = new StringBuffer(
                _i18n.getString("PleaseSelect"));
                whereSearchingLabel.setText(newLabel.toString());
                return;
            }

            enableSearch();

            StringBuffer newLabel = new StringBuffer(
                _i18n.getString("SearchingIn")+" ");
            boolean needComma = false;
            // position in the list before which "and" is written
            int andPlace = -1;
            // andPlace ends as one less than the number of chosen sources, which is the position
            // of the last source, where "and" is written. For example, all three give 2: after My
            // CMaps (writePlace 1) and Places (writePlace 2), "and" goes before the Web. One
            // source gives 0, which becomes -1 so no "and" is written, and "SearchingIn2" replaces
            // the opening words.
            boolean needWith = false;
            int writePlace = 0;

            /* Text specific piece */
            if (cmap) andPlace++;
            if (place) andPlace++;
            if (web) andPlace++;
            if (andPlace <=0) {
                newLabel = new StringBuffer(_i18n.getString("SearchingIn2")+" ");
            }
            if (andPlace == 0) andPlace = -1;
  
            // check for the need for With
            if (types) {
                needWith = true;
            }
            if (cmap) {
                if (_rp._myCmapsRestriction) {
                    newLabel.append(_i18n.getString("some")+" ");
                }
                newLabel.append(_i18n.getString("MyCMaps"));
                needComma = true;
                writePlace++;
            }
            if (place) {
                if (needComma) {
                    newLabel.append(", ");
                    needComma = false;
                }
                // With two sources, such as CMaps and Web, andPlace is 1 and the second source
                // gets the "and". A places restriction adds "in" after it, and each restricted
                // source gets "some".
                if (andPlace == writePlace) {
                    newLabel.append(_i18n.getString("and")+" ");
                    if (_rp._placesRestriction) {
                        newLabel.append(_i18n.getString("in")+" ");
                    }
                }
                if (_rp._placesRestriction) {
                    newLabel.append(_i18n.getString("some")+" ");
                }
                newLabel.append(_i18n.getString("Places"));
                needComma = true;
                writePlace++;
            }
            if (web) {
                if (needComma) {
                    newLabel.append(", ");
                    needComma = false;
                }
                if (andPlace == writePlace) {
                    newLabel.append(_i18n.getString("and")+" ");
                }
                newLabel.append(_i18n.getString("theWeb"));
                needComma = true;
                writePlace++;
            }
            // Type restrictions only add a trailing "with restrictions" phrase; the folder
            // argument does not change the label.
            if (needWith) {
                newLabel.append(" "+_i18n.getString("withRestrictions"));
            }
            whereSearchingLabel.setText(newLabel.toString());
        }
    }

    // -------------------- Return the escaped query string .....
    public String escapeSpecialCharacters(String query) {
        StringBuffer res = new StringBuffer();
        char specialChars[] = { '+', '-' };
        for (int j = 0; j < query.length(); j++) {
            // Escapes '+' and '-' only when they follow a character other than a space or the
            // grouping '(', so a leading operator such as "+cat", "(+cat" or " -dog" keeps its
            // query meaning while "a-b" becomes "a\-b". The first character is never escaped
            // because of the j>0 test.
            for (int i=0; i<specialChars.length; i++) {
                if (	query.charAt(j) == specialChars[i] &&
                    j>0 && query.charAt(j-1)!=' ' && query.charAt(j-1)!='(' ) {
                        res.append("\\");
                    }
            }
            res.append(query.charAt(j));
        }
        return res.toString();
    }

    // -------------------- Return the updated query string
    //  the search engine handles the implicit ANDs
    public String addExplicitAnd(String qs) {
        // Only trims; the search engine treats spaces between terms as AND. generateQuery calls
        // this method and not addExplicitAnd2.
        return(qs.trim());
    }      

    public String addExplicitAnd2(String qs) {
        String res = "";
        String nextTok = null;
        qs.trim();
        // Spaces and double quotes are both delimiters and are also returned as tokens, so quoted
        // text can be copied exactly and spaces can be looked at one token ahead.
        StringTokenizer st = new StringTokenizer(qs, " \"", true);
        // The loop goes on while tokens remain or while a lookahead token read after a space is
        // still waiting to be handled.
        while (st.hasMoreTokens() || (!st.hasMoreTokens() && nextTok != null)) {
            String tok;
            if(nextTok == null) {
                tok = st.nextToken();
            }
            else {
                tok = nextTok;
                nextTok = null;
            }
            // A quoted phrase is copied as is up to and including the closing quote, so no AND is
            // added inside it.
            if (tok.equals("\"")) {
                res += tok;
                // copy the quoted string up to the closing quote
                do {
                    tok = st.nextToken();
                    res += tok;
                }while(! tok.equals("\""));
            }
            else if (tok.equals(" ")) {
                // A run of spaces collapses to one separator. An AND or OR that follows is written
                // in upper case between single spaces, and the spaces after it are skipped. For
                // example, "cat  or dog" becomes "cat OR dog".
                nextTok = st.nextToken();
                while (nextTok.equals(" ")) {
                    nextTok = st.nextToken();
                }
                if (nextTok.equalsIgnoreCase("AND") || nextTok.equalsIgnoreCase("OR")) {
                    res += " " + nextTok.toUpperCase() + " ";
                    nextTok = st.nextToken();
                    while (nextTok != null && nextTok.equals(" "))
                        nextTok = st.nextToken();
                }
                else {
                    // Any other following word gets an explicit AND, so "cat dog" becomes "cat AND
                    // dog"; the word itself stays in nextTok for the next pass.
                    res += " AND ";
                }
            }
            else res += tok;
        }
        System.out.println("Explict ANDED querystring is " + res);
        return res;
    }      

     // -------------------- Return the search query
     public String generateQuery(String qfi, int qtype) {
         // A query of exactly "*" means match all. For it the search term is left out, and only
         // the type and folder clauses are emitted.
         boolean allTypes = false;
         if (qfi.equals("")) return "";
         if (qfi.equals("*")) allTypes = true;

        // The Web query is the trimmed user text, with no grouping, escaping or restriction terms.
        if (qtype == WEB) {
            System.out.println("Generated Query for Web is " + qfi.trim());
            return (qfi.trim());
        }
        
        // ANDify the query
        qfi = addExplicitAnd(qfi.trim());
        // group the query unless it is quoted
        if (allTypes || (qfi.charAt(0) == '"' && qfi.charAt(qfi.length()-1) == '"'))
        	;
        else
        	qfi = '(' + qfi + ')';

        // escape the special characters in the queries
        String qf = escapeSpecialCharacters(qfi);

        // The restrict panel's vectors are copied into this panel at each call, so a query always
        // reflects the panel's current choices.
        _typeRestriction = _rp._typeRestriction;
        _fieldRestriction = _rp._fieldRestriction;
        _folderRestriction = _rp._folderRestriction;
        _serverRestriction = _rp._serverRestriction;

        // The term clause is "+( ... )". For example, "cat dog" with field labels that map to
        // title and desc gives "+(title:(cat dog) OR desc:(cat dog))", and with no field
        // restriction gives "+((cat dog))".
        StringBuffer qRes = new StringBuffer();
        // the term itself is required
        if (!allTypes) qRes.append("+(");

        if ( _fieldRestriction.size() > 0 ) {
            // A match-all query cannot be limited to fields, so the whole query becomes "" and no
            // search term is produced.
            if (allTypes) return "";
            System.out.println( "There are " + _fieldRestriction.size() + " field restrictions." );
            // add the fields to the search with 'Or'
            for ( int i = 0; i < _fieldRestriction.size(); i++ ) {
                String fieldLabel = (String) _fieldRestriction.get( i );
                String field = (String) _fieldTransTable.get( fieldLabel );
                if ( i == 0 ) {
                    qRes.append( field + ":" + qf );
                }
                else {
                    qRes.append( " OR " + field + ":" + qf );
                }
            }
        }
        else {
            System.out.println( "There are no field restrictions." );
            if (!allTypes) qRes.append( qf );
        }
        if (!allTypes) qRes.append(")");
        // types get a "+"
        if (_typeRestriction.size() > 0) {
            // Changes the interface as well: any type restriction unticks the Web source checkbox
            // before the clause is built.
            _rp._webCheckBox.setSelected( false );
            // add the fields to the search with 'And'
            if (!allTypes) qRes.append( " AND ");
            // Each type adds a "type:x" term, and the terms are joined by OR. For example, "*"
            // with one type that maps to image gives "+(image:x)", while "cat" with the same type
            // gives "+((cat)) AND +(image:x)".
            qRes.append("+(");
            System.out.println( "There are " + _typeRestriction.size() + " type restrictions." );
            for ( int i = 0; i < _typeRestriction.size(); i++ ) {
                String typeLabel = (String) _typeRestriction.get( i );
                String type = (String) _fieldTransTable.get( typeLabel );
                if ( i == 0 ) {
                    qRes.append( type + ":" + "x");
                }
                else {
                    qRes.append( " OR " + type + ":" + "x");
                }
            }
            qRes.append(")");
        }
        else {
            System.out.println( "There are no type restrictions." );
        }

        // If the folder restriction vec is > 0, AND the query with
        // the OR of all folder/server conditions
        if (_folderRestriction.size() > 0 && _rp.restrictSearchButton.isSelected()) {
        	// Not restricting for server
            if (!_rp._placesRestriction && qtype == SERVER) {
                // When the folder list exists but the source being built is not restricted, the
                // query for that source leaves out the location clause; the log text reads "Server
                // query" for both branches.
                System.out.println("Server query is " + qRes.toString());
                return qRes.toString();
            }
			// Or for cmaps
            else if (!_rp._myCmapsRestriction && qtype == LOCAL) {
                System.out.println("Server query is " + qRes.toString());
                return qRes.toString();
            }
            else {
                // Add an And to the query with folderid subterm and serverId
                // If no space before the sid in the string, you can get the field wrong
                // Add all of the folder restriction to the subterm, so basically...
                //  .... AND + ( (fid = 'something-2' and sid = 'something') OR (fid = 'something-1' and sid = 'something') )
                qRes.append(" AND +(");
                System.out.println("There are " + _folderRestriction.size() + " folder restrictions.");
                // Folder and server lists are read at the same index, so they must be the same
                // length. For example, one entry gives " AND +((parents:F AND  sid:S ))".
                for ( int i = 0; i < _folderRestriction.size(); i++ ) {
                    String folder = (String) _folderRestriction.get(i);
                    String server = (String) _serverRestriction.get(i);
                    
                    // the ':' in the server id would otherwise be taken as a field separator
                    server = server.replace(':','a');
                    String folderString = "";
                    // A null folder restricts by server only, giving "( sid:S )".
                    if (folder != null) {
                        folderString = "(parents:" + folder + " AND ";
                    } else {
                        folderString = "(";
                    }
                    if ( i == 0 ) {
                        qRes.append( folderString + " sid:" + server + " )");
                    }
                    else {
                        qRes.append( " OR " + folderString + " sid:" + server + " )");
                    }
                }
                qRes.append(")");
            }                
        } else {
            System.out.println( "There are no folder restrictions." );
        }
        // The result for LOCAL or SERVER is built from the "+(" term clause, an optional " AND
        // +(...)" type clause and an optional " AND +(...)" location clause, in that order.
        String qResStr = qRes.toString();
        return  qResStr;
    }

    // if the user hits enter when in the query field,
    //   we treat this as if they hit the search button
    class SymKey extends java.awt.event.KeyAdapter {
        /**
         * The Enter key arrives as keyTyped with '\n', which queryField_keyTyped handles.
         */
        public void keyTyped(KeyEvent event) {
            Object object = event.getSource();
            if (object ==_queryField || object == m_textField) {
                queryField_keyTyped(event);
            }
        }        
    }

    /**
     * Enter is ignored here; any other key enables or disables Search according to whether the
     * editor text is blank.
     */
    void queryField_keyReleased(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.VK_ENTER) {
            if (m_textField.getText().trim().equals("")) {
                disableSearch();
            } else {
                enableSearch();
            }
        }
    }

    void queryField_keyTyped(KeyEvent event) {
        // Enter with a non-empty query stops any running search and then starts a new one that is
        // always added to the history; Enter with an empty query only resets the selection.
        if (event.getKeyChar() == '\n') {
            // if the user hits enter, we act as if search was hit
            if (!getQueryField().equals("")) {
                stopSearch();
                checkQueryAndStart();
            } else {
                _queryField.setSelectedItem("");
            }
        }

        // Set after the Enter handling, so it marks the next button-driven search as typed until a
        // button press clears it.
        _typedQuery = true;
    }

    private void checkQueryAndStart() {
        // erase remembered search
        _rootWebQuery = null;
        // An Enter-key search forgets the remembered root Web query and the per-source totals
        // before it starts.
        _numLocal = 0;
        _numServer = 0;
        _numWeb = 0;

        // see if we are starting a related search
        if (_relatedQuery) {
            // set the query
            String query = getQueryField();
            // remove related search prefix and suffix strings
            int prefixLen = _i18n.getString("wrPrefix").length();
            int suffixLen = _i18n.getString("wrSuffix").length();
            if (	query.startsWith(_i18n.getString("wrPrefix"))
              && query.endsWith(_i18n.getString("wrSuffix")) ) {
                    query = query.substring(prefixLen,
                    query.length() - suffixLen);
            }

        }

        // Always starts a new Search (restart false) and adds the query to the history.
        startSearch(true);

    }

    // inner listener classes
    private class MyMouseListener extends MouseAdapter {

        public void mouseReleased(MouseEvent event) {
            // this is left button double clicked on a row
            Object obj = event.getSource();
            // The full modifier mask is compared below, so only button 1 with exactly Ctrl, or
            // exactly Alt, opens the metadata view; adding Shift, for example, opens the resource
            // instead.
            int modifiers = event.getModifiers();
            SearchResult sr = null;
            System.out.println("Modifiers are " + modifiers);
            // Only a double click with the left button does anything. The source can be the hits
            // table, the current tree panel or any tree that has this listener.
            if (event.getClickCount() == 2 && event.getButton() == MouseEvent.BUTTON1) {
                // getSelectedRow is -1 when no row is selected; the row is passed to the model as
                // is.
                if (obj == _hitsTable) {
                    int row = _hitsTable.getSelectedRow();
                    ResultTableModel rtm = (ResultTableModel)_hitsTable.getModel();
                    sr = rtm.getResult(row);
                } else if (obj == _idmp) {
                    // getRowForLocation returns -1 when the click misses every row; tree node user
                    // objects are IdMapCellRenderer objects that carry their SearchResult.
                    int selRow = _idmp.getTree().getRowForLocation(event.getX(), event.getY());
                    TreePath selPath = _idmp.getTree().getPathForLocation(event.getX(), event.getY());
                    if (selRow != -1) {
                        Object o = selPath.getPathComponent(selPath.getPathCount() - 1);
                        DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)o;
                        IdMapCellRenderer cr = (IdMapCellRenderer)dmtn.getUserObject();
                        sr = cr.getSearchResult();
                    }
                } else if (obj instanceof JTree) {
                    // Covers the tree inside an IdMapPanel, because the listener is also added to
                    // each panel's tree.
                    JTree t = (JTree)obj;
                    int selRow = t.getRowForLocation(event.getX(), event.getY());
                    TreePath selPath = t.getPathForLocation(event.getX(), event.getY());
                    if (selRow != -1) {
                        Object o = selPath.getPathComponent(selPath.getPathCount() - 1);
                        DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)o;
                        IdMapCellRenderer cr = (IdMapCellRenderer)dmtn.getUserObject();
                        sr = cr.getSearchResult();
                    }
                }
                // Resource rows whose sid, pid and rid are all "0" are placeholders and are never
                // opened; web results skip this check.
                if (sr != null) {
                    if (sr instanceof ResourceSearchResult) {
                        ResourceSearchResult rsr = (ResourceSearchResult) sr;
                        // Check the resource id - if it isn't filled in don't try to open
                        if (rsr.getSid().equals("0") && rsr.getPid().equals("0") && rsr.getRid().equals("0")) {
                            // nothing - don't do anything
                        } else {
                            if (modifiers == (InputEvent.BUTTON1_MASK | InputEvent.CTRL_MASK)
                                || modifiers == (InputEvent.BUTTON1_MASK | InputEvent.ALT_MASK)) {
                                // bring up the metadata for this record here
                                IndexingDataFrame idf = new IndexingDataFrame();
                                // The metadata view shows the stored index text with the score
                                // appended and newlines inserted before '<' characters; numFound
                                // shifts each insert point by the newlines already added. The
                                // concept resources follow, one per line.
                                idf.titleLabel.setText(_i18n.getString("Idf")+sr.getName());
                                String nt = ((ResourceSearchResult)sr)._indexData;
                                StringBuffer sb = new StringBuffer(nt);
                                sb.append("Score: " + sr.getScore());
                                int indx = 0;
                                int numFound = 0;
                                // put a newline before each tag
                                for (indx = nt.indexOf("<"); indx > 0; indx = nt.indexOf("<", indx + numFound + 1)) {
                                    sb.insert(indx + numFound,"\n");
                                    numFound++;
                                }
                                sb.append("\n\nConceptResources\n\n");
                                Vector crs = ((ResourceSearchResult)sr).getConceptResources();
                                Enumeration e = crs.elements();
                                while (e.hasMoreElements()) {
                                    sb.append(e.nextElement() + "\n");
                                }
                                
                                idf.textPane.setText(sb.toString());
                                idf.setVisible(true);
                            } else {
                                // open the resource
                                System.out.println("Opening the resource...");
                                // Opening is handed to openResult, which works on a background
                                // thread, so this listener returns at once.
                                openResult(sr);
                            }
                        }
                    } else {
                        // open the Web  resource
                        openResult(sr);
                    }
                }
            }
        }
    }

    // resource open progress dialog
    protected void openResult(SearchResult sri) {
        // The result is copied into a final local so the anonymous thread can use it.
        final SearchResult sr = sri;

        // The open runs on its own daemon thread because each EventSynchronizer.go call waits for
        // a reply, which would otherwise block the Swing event thread. The progress dialog is
        // disposed once the open method returns.
        Thread t = new Thread("SearchPanelGUI-Progress") {
            public void run() {
            CoreProgressDialog progressDialog
                = new CoreProgressDialog(_i18n.getString("openingResult"),
                _i18n.getString("opening")+" " +
                sr.getName() + " ...","", 1,
                false, 0, 0, _i18n.getString("Cancel"), true);
            // The dialog is shown before the open starts, and the open methods get it so the
            // resource readers can report progress into it.
            progressDialog.showDialog(1,true);
            if (sr instanceof ResourceSearchResult) {
            openRResult((ResourceSearchResult)sr, progressDialog);
            } else if (sr instanceof WebSearchResult) {
            openWResult((WebSearchResult)sr, progressDialog);
            } else if (sr instanceof CBRSearchResult) {
            openCResult((CBRSearchResult)sr, progressDialog);
            }
            progressDialog.dispose();
        }
        };
        t.setDaemon(true);
        t.start();

    }

    /**
     * The result's pid is passed as the folder id.
     */
    protected void openRResult(ResourceSearchResult rsr, CoreProgressDialog cpd) {
        openCMap(
            rsr.getSid(),
            rsr.getPid(),
            rsr.getRid(), cpd);
    }

    /**
     * A web hit is shown in an external viewer as an HTML page with fixed, descriptive resource
     * info; a malformed URL or a viewer error is only printed.
     */
    protected void openWResult(WebSearchResult wsr, CoreProgressDialog cpd) {
        ExternalViewer ev = new ExternalViewer(_core);
        URL u;
        try {
            u = new URL(wsr.getUrl());
            try {
                ev.getWindowWithDisplayedResource
                ( u,
                new ResourceInfo("web page","web page", "you", "web search",
                new MIMEType("text", "html") ),
                cpd,
                "Web Result",
                null
            );
            } catch (GenericXcp xcp) {
                System.out.println("Caught a generic exeception displaying search result " + xcp);
            }
        }
        catch (MalformedURLException mue) {
            System.out.println("Caught a malformed url exeception displaying search result " + mue);
            }
    }

    protected void openCResult(CBRSearchResult csr, CoreProgressDialog cpd) {
    }

    protected void openCMap(String s_sid, String s_fid,
    final String s_rid, CoreProgressDialog cpd) {
      try {
            System.out.println("           Opening " + s_sid+", "+s_fid+", "+s_rid);

            // The first character of the server id is normalized to upper case and the second is
            // replaced by ':', whatever it is. For example, "sa123" gives "S:123", and "C:9" stays
            // "C:9". Ids that start with any other letter are left alone.
            ObjectId sid = null, fid = null, rid = null;
            if (s_sid.startsWith("S") == true || s_sid.startsWith("s") == true) {
            	s_sid = "S:" + s_sid.substring(2);
            } else if (s_sid.startsWith("C") == true || s_sid.startsWith("c") == true) {
            	s_sid = "C:" + s_sid.substring(2);
            }
            System.out.println("Changed to Opening " 
            		+ s_sid+", "+s_fid+", "+s_rid);
            sid = new ObjectId(s_sid);
            fid = new ObjectId(s_fid);
            rid = new ObjectId(s_rid);

            // a local id must refer to this server
            ObjectId thisId = PrivServer.getPrivServer().getServerId();

            // A local ("C") server id that differs from this server's id is replaced by this
            // server's id before the reader is requested.
            if (s_sid.startsWith("C") && !sid.equals(thisId)) {
                // this value shouldn't be there, for the moment force replacement
            	System.out.println("Server ID requested is "+sid.toString()+" and this id is "+thisId.toString()+" resetting it. Probably means index needs to be rebuilt.");
                sid = thisId;
            }

            // The reader is asked for with the guest name and password, and the progress dialog is
            // passed along so it can report progress.
            GetResourceReaderEvt getResourceReaderEvt = 
                new GetResourceReaderEvt(_module, 
                sid, // serverId
                fid, // folderId or larger context
                rid, // resourceId
                "guest", "guest", cpd);

            // Each lookup posts one event and blocks until exactly one reply of the expected class
            // arrives; openCMap and getIcon use the same pattern.
            EventSynchronizer eventSync = new EventSynchronizer(_core, _module);
            eventSync.addEventToPost(getResourceReaderEvt);
            eventSync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
            eventSync.setNrExpectedReplies(1);
            eventSync.setTimeout(-1);
            eventSync.go(0, 17);

            GetResourceReaderRepEvt repEvt = 
                (GetResourceReaderRepEvt)eventSync.getReplyEvent();
            // A null reader ends the open. An access error dialog appears only when the reply
            // carries an exception; without one the method returns silently.
            if (repEvt._resourceReader == null) {
                if (repEvt._exception != null) {
                    JOptionPane.showMessageDialog(new JFrame(),_i18n.getString("accessError"));
                    repEvt._exception.printStackTrace();
                    System.out.println("code: "+repEvt._exception.getCode());

                }
                return;
            }
            
            ResourceReader rr = repEvt._resourceReader;
            ResourceInfo ri = rr.getResourceInfo();
            MIMEType mt = ri.getResourceMIMETypeRef();
            String majorType = mt.getMajorType();
            
            String realMajorType = null;
            
            // For an alias, the resource info may carry the MIME type of its target; realMajorType
            // stays null for other resources.
            MIMEType realMIMEType = (MIMEType)ri.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
            if (realMIMEType != null) {
            	realMajorType = realMIMEType.getMajorType();
            }

            boolean openAliasFolder = false;
            
            // An alias whose target is a project is opened like a real folder: its target server,
            // project and resource ids replace the ids used for the folder browser.
            if (majorType.equals("x-nlk-alias") && "x-nlk-project".equals(realMajorType)) {
                AliasResource ar = (AliasResource)rr.readResource();

                // Treat this alias like a real folder...
                sid = ar.getTargetServerId();
                fid = ar.getTargetProjectId();
                rid = ar.getTargetResourceIdRef();
                
                openAliasFolder = true;
            }

            // Projects, and aliases to projects, open in a new folder browser window; any error in
            // the reply is rethrown and then printed by the catch below.
            if (majorType.equals("x-nlk-project") || openAliasFolder) {
                try {
                NewFolderBrowserWndEvt nfbwe =
                    new NewFolderBrowserWndEvt
                    ( _module,
                    sid,
                    fid,
                    rid );
                EventSynchronizer nbEventSync = new EventSynchronizer(_core, _module);
                nbEventSync.addEventToPost(nfbwe);
                nbEventSync.addExpectedReplyEvent(new NewFolderBrowserWndRepEvt());
                nbEventSync.setNrExpectedReplies(1);
                nbEventSync.setTimeout(-1);    
                nbEventSync.go(0, 17);

                NewFolderBrowserWndRepEvt nbRepEvt =
                (NewFolderBrowserWndRepEvt)nbEventSync.getReplyEvent();
                if (nbRepEvt._xcp != null) {
                throw nbRepEvt._xcp;
                    }
                } catch (Exception xcp) {
                    System.out.println("stack trace #1 in CMIndexSearch::openCMap opening a folder");
                    xcp.printStackTrace();
            }
        }
        else {
            // Every other resource is shown from the reader already fetched, with the
            // "FolderBrowser" view hint.
            try {
                ShowResourceInWnd_ResReaderEvt showResourceEvt =
                    new ShowResourceInWnd_ResReaderEvt( _module );
                showResourceEvt.resReader = rr;
                showResourceEvt.viewHints = "FolderBrowser";
                showResourceEvt.progressReporter = cpd;
                EventSynchronizer eventSync2 = new EventSynchronizer(_core, _module);
                eventSync2.addEventToPost(showResourceEvt);
                eventSync2.addExpectedReplyEvent(new ResourceWndShownEvt());
                eventSync2.setNrExpectedReplies(1);
                eventSync2.setTimeout(-1);
                eventSync2.go(0, 17);

                ResourceWndShownEvt shownEvt = (ResourceWndShownEvt)eventSync2.getReplyEvent();
                // highlight the search terms in the opened cmap
                if (shownEvt.resWnd instanceof CMapComponentWndInterface) {
            		// It might not be showing right away....let's sleep a little
            		Thread.sleep(5000);
            		// When the opened window shows a concept map, the current query text is
            		// highlighted with the find tool after a fixed 5-second pause. This uses the
            		// query field at that moment, which may differ from the query that found the
            		// hit.
            		CMapComponent cmc = ((CMapComponentWndInterface)shownEvt.resWnd).getCMapComponentInFocus();
                    FindToolMod.getFindToolMod().findAll(cmc, getQueryField());
                }
                
            } catch (Exception xcp) {
                System.out.println("stack trace #1 in CMIndexSearch::openCMap");
                xcp.printStackTrace();
            }
        }

        } catch (Exception xcp) {
            System.out.println("stack trace #2 in CMIndexSearch::openResource");
            xcp.printStackTrace();
        }
    }

    // get the info of a resource, remember its name, description and type,
    //   and return its icon
    protected ImageIcon getIcon(String s_sid, String s_fid, String s_rid) {
        // Sets _resName, _resDesc and _resMIMEType as side effects before returning the icon; any
        // failure is printed and gives null.
        try {
            // restore the ':' of the server id
            s_sid = s_sid.replace('a', ':');
            // Reverses the ':' to 'a' substitution made in generateQuery by replacing every 'a' in
            // the server id, so "Sa12ab" becomes "S:12:b".
            ObjectId sid = new ObjectId(s_sid);
            ObjectId fid = new ObjectId(s_fid);
            ObjectId rid = new ObjectId(s_rid);

            GetResourceInfoEvt getResourceInfoEvt =
                new GetResourceInfoEvt(_module,
                sid,
                fid,
                rid,
                "guest", "guest", null);

            EventSynchronizer eventSync = new EventSynchronizer(_core, _module);
            eventSync.addEventToPost(getResourceInfoEvt);
            eventSync.addExpectedReplyEvent(new GetResourceInfoRepEvt());
            eventSync.setNrExpectedReplies(1);
            eventSync.setTimeout(-1);
            eventSync.go(0, 17);

            GetResourceInfoRepEvt repEvt =
                (GetResourceInfoRepEvt)eventSync.getReplyEvent();
            if (repEvt._resourceInfo == null) {
                return null;
            }
            _resName = repEvt._resourceInfo.getResourceName();
            _resDesc = repEvt._resourceInfo.getResourceDescription();
            _resMIMEType = repEvt._resourceInfo.getResourceMIMETypeRef();
            return IconMapper.getResourceIcon(repEvt._resourceInfo);
        } catch (Exception xcp) {
            System.out.println("stack trace #2 in FBHelper::openResource");
            xcp.printStackTrace();
            return null;
        }
    }

    /**
     * Only the exact string "Selection Search" clears the related-query flag; any other type sets
     * it.
     */
    public void setWsType(String type) {
        _wsSearchType = type;
        if (type.equals("Selection Search"))
            _relatedQuery = false;
        else
            _relatedQuery = true;
    }

    public String getEncodedCm() {
        return _encodedCm;
    }

    public void setEncodedCm(String new_encodedCm) {
        _encodedCm = new_encodedCm;
    }

    public String getQueryField() {
        // The selected item is trimmed and has any related-search wrapper removed; the separator
        // row is no query.
        String res = _queryField.getSelectedItem() instanceof String s ? s : null;
        // Trimmed before the prefix check, so leading spaces do not hide a related-search prefix.
        if (res != null) {
            return getOrigQuery(res.trim());
        } else {
            return "";
        }
    }

    /**
     * Setting the query only adds it to the stored history and selects it there; that does not
     * start a search.
     */
    public void setQueryField(String new_queryField) {
        addToStoredQueries(new_queryField.trim());
    }

    public String getRootWebQuery() {
        return _rootWebQuery;
    }

    public void setRootWebQuery(String new_rootWebQuery) {
        _rootWebQuery = new_rootWebQuery;
    }

    // querystr cannot be null here    
    // rejects queries starting with a wildcard, closes unbalanced quotes
    // and removes empty quoted terms
    public String checkQuery(String query) {
    	// delete empty quotes
    	query = query.replaceAll("\"\"", ""); 

        // Runs after empty quote pairs are removed. A query that starts with '?' or '*', or has "
        // *" or " ?" after its first character, gives the sentinel string. For example, "cat *dog"
        // is rejected, while "cat*" passes.
        if (query.startsWith("?") || query.startsWith("*") || query.indexOf(" *") > 0 || query.indexOf(" ?") > 0)
            return "!@#$PrefixWildcard!@#$";
        else if (oddNumberOfQuotationMarks(query))
            return checkQuery(query + '"');
        
        else if (!query.equals("") && query.charAt(0) == '"' && query.charAt(query.length()-1) == '"') {
            // An odd count first gets a closing quote added, and the text is checked again. For
            // example, "\"cat" becomes "\"cat\"", the inner "cat" is checked, and "\"cat\"" is
            // returned. A quoted phrase that is blank inside gives "".
            String inquotes = query.substring(1, query.length()-1);
            String leftOver = checkQuery(inquotes.trim());
            if (leftOver.equals("") || leftOver.equals("\"\"")) {
                return "";
            } else {
                return '"' + leftOver + '"';
            }
        }
        return query;
    }

    
    /**
     * Counts every double quote, escaped or not, and reports whether the count is odd.
     */
    private boolean oddNumberOfQuotationMarks(String query) {
    	int j = 0;
    	for (int i = 0; i < query.length(); i++) {
    		if (query.charAt(i) == '"') {
    			j++;
    		}
    	}
    	return (j%2 != 0);	
    }

    /**
     * Starts a new Search rather than restarting the current one.
     */
    public boolean startSearch(boolean addQueryInit) {
        boolean res = startSearch(addQueryInit,false);
        return res;
    }
    
    public boolean startSearch(boolean addQueryInit, final boolean restart) {
        String iquery = getQueryField().trim();
        final boolean addQuery = addQueryInit;
        
        // The table is cleared first, so a rejected query still empties the results.
        _hitsTable.clear();
        final String query = checkQuery(iquery);
        
        // A query that starts with a wildcard is rejected before any search state changes: the
        // status label shows a bold warning and false is returned.
        if (query.equals("!@#$PrefixWildcard!@#$")) {
            whereSearchingLabel.setFont(BOLD);
            whereSearchingLabel.setText(_i18n.getString("NoWildcard"));
            repaint();
            return false;
        }
        // if the user typed the query, set the search source by the ecb
        if (_relatedQuery & _typedQuery) {
            // Only a typed query in related mode changes the search type, and from then on
            // _wsSearchType is "Extension Search".
            setWsType("Extension Search");
        }
        // Nothing starts for the clear-queries label, or for an empty query with no source chosen;
        // the method then returns false with Stop and Next unchanged.
        if (query.equals(_i18n.getString("clearQueries")) ||
           (    query.equals("") &&
            !_rp._cmapCheckBox.isSelected() && !(_rp._myCmapsRestriction && _rp.restrictSearchButton.isSelected()
            ) &&
            !_rp._placesCheckBox.isSelected() && !(_rp._placesRestriction && _rp.restrictSearchButton.isSelected()) &&
            !_rp._webCheckBox.isSelected()) ) {
            return false;
        }

        // These interface changes run on the calling thread; the search itself runs on the thread
        // created below.
        disableNext();
        enableStop();
        _progress.setIndeterminate(true);
        repaint();
        // The body reads the panel's fields from the search thread. It stores the query, then
        // either builds a new Search or wakes the current one, starts it, arms the heartbeat and
        // shows its hit model.
        Runnable doSearch = new Runnable( ) {
                public void run( ) {
                    if (addQuery) {
                        addToStoredQueries(query);
                    }

                    if (!restart) {

                    	// Each source gets its own query string from generateQuery. A source is
                    	// searched when its checkbox is ticked or, for local and places, when the
                    	// restrict button is selected and that source is restricted.
                    	SearchSpec ss = new SearchSpec();
                        ss.localQuery = generateQuery(query, LOCAL);
                        ss.serverQuery = generateQuery(query, SERVER);
                        ss.webQuery = generateQuery(query, WEB);
                        ss.searchLocal = _rp._cmapCheckBox.isSelected() || (_rp._myCmapsRestriction && _rp.restrictSearchButton.isSelected());
                        ss.searchServer =  _rp._placesCheckBox.isSelected() || (_rp._placesRestriction && _rp.restrictSearchButton.isSelected());
                        ss.searchWeb = _rp._webCheckBox.isSelected();
                        ss.rootWebQuery = _rootWebQuery;
                        ss.encodedCm = _encodedCm;
                        ss.wsSearchType = _wsSearchType;
                        ss.restrictSelected = _rp.restrictSearchButton.isSelected();
                        ss.restrictedLocations = _rp._serverRestriction;
                        ss.typeRestrictions = _rp._typeRestriction;
                        ss.typeRestrictSelected = _rp._typeRestriction != null && _rp._typeRestriction.size() > 0;

                        ss.cmc = _searchCMC;

                        currentSearch = new Search(ss);
                    }
                    else {
                        // A restart needs a previous Search; the Next button uses this path to
                        // fetch more results from the existing workers.
                        currentSearch.showNextStatus(); // change visual feedback while searching
                        currentSearch.restart(); // wake up the threads
                    }

                    // starting the search reruns the threads and resets the timer
                    currentSearch.start();

                    // enable heartbeat to resumeUpdates
                    resumeUpdates();
                    showHits(currentSearch);

                }
            };

        // The static counter gives each search thread a distinct name; the thread is a daemon so
        // it never keeps the program alive.
        _currentSearchThread = new Thread(doSearch,"SearchThread_"+(_searchThreadId++));
        _currentSearchThread.setDaemon(true);
        _currentSearchThread.start();
        
        return true;
    }

    private static int _searchThreadId = 0;
    
    private void stopSearch() {
        if (currentSearch != null) {
            System.out.println("Stopping Search");
            // disable heartbeat -- suspendUpdates
            suspendUpdates();

            // ask threads to stop
            currentSearch.stop();

        }

        // The progress bar and the final status are updated even when no search is running.
        _progress.setIndeterminate(false);

        // give feedback
        updateStatus();

        // updateStatus must run before currentSearch is cleared, because it reads the totals and
        // elapsed time from that Search.
        disableStop();
        enableSearch();
        currentSearch = null;
    }

    /**
     * The table model comes from the Search, so its rows fill in while workers run; each call adds
     * a new status listener to the model.
     */
    private void showHits(Search search) {
        if (_hitsTable == null) {
            try {Thread.sleep(500);} catch (InterruptedException ie) {}
        }

        if (search != null) {
            TableModel tm = search.getHitsTableModel();
            tm.addTableModelListener(new MyTableModelListener());
            _hitsTable.setModel(tm);
            displayPane.showCard("hitsTable");
        }
    }


    /**
     * Switches the card to the worker table; the other card keeps its data.
     */
    private void showWorkers(Search search) {

    	if (search != null) {
    		workersTable.setModel(search.getWorkersTableModel());
    		displayPane.showCard("workersTable");
    	}
    }

    /**
     * Cancels the current heartbeat task, which cannot be scheduled again, and tells every worker
     * it needs no further updates.
     */
    private void suspendUpdates() {
        if (currentSearch != null) {
            // disable heartbeat

            doRequestUpdates.cancel();

            // tell threads to suspend updates when finished with job
            ListIterator workersItr = currentSearch.getWorkers().listIterator();
            while (workersItr.hasNext()) {
                GenericSearchWorker worker = (GenericSearchWorker)workersItr.next();
                worker.setUpdateNeeded(false);
            }
        }
    }

    /**
     * The first worker with status 0 or 1 counts as active. The task is then replaced, because a
     * cancelled TimerTask cannot be rescheduled, and the new one runs after 500 ms and then every
     * 1000 ms. The early return skips the repaint below.
     */
    private void resumeUpdates() {
        // enable the heartbeat if we have active searches

        if (currentSearch != null) {

            boolean noSearchers = true;

            ListIterator workersItr = currentSearch.getWorkers().listIterator();
            while (workersItr.hasNext()) {
                GenericSearchWorker worker = (GenericSearchWorker)workersItr.next();
                switch (worker.getStatus()) {
                    // not started or started
                    case 0:
                    case 1:

                        // at least one active
                        noSearchers = false;
                        doRequestUpdates.cancel();
                        doRequestUpdates = new DoRequestUpdates();
                        heartbeatTimer.schedule(doRequestUpdates,500,1000);
                        return;

                } // end switch

            } // end worker loop

            // If every worker has already finished, the search is stopped here, so Stop turns off
            // and Search turns back on.
            if (noSearchers) {

                // no active searches
                System.out.println("Canceling Search because there are no searchers");
                stopSearch();
            }

        }
        repaint();
    }

    /** Reset the status and totals in the status window
     */
    private void resetStatus() {
        // Shows zero found and zero seconds, which updateStatus then overwrites as results arrive.
        String msg = _i18n.getString("searchTotalFound") + " 0"
        + _i18n.getString("searchElapsedTime") + " 0.0 "+_i18n.getString("secs");
        whereSearchingLabel.setFont(PLAIN);
        whereSearchingLabel.setText(msg);
        repaint();
    }

    private void updateStatus() {
        if (currentSearch != null) {

            _elapsedTime = currentSearch.getElapsedTime();
            _totalFound = currentSearch.getHitsTableModel().getRowCount();

            String timeString = " ";


            // From one second up, the time is whole minutes and seconds, truncated. For example,
            // 125400 ms gives 125 s, which is 2 mins and 5 secs, and 61000 ms gives 1 min and 1
            // sec. Below one second it is a fraction, so 800 ms gives " 0.8 secs".
            if (_elapsedTime >= 1000) {

                int elapsedSeconds = (int)(_elapsedTime / 1000.0);
                int elapsedMinutes = elapsedSeconds / 60;

                if (elapsedMinutes > 0) {
                    if (elapsedMinutes > 1)
                        timeString = " " + elapsedMinutes + " " + _i18n.getString("mins") + " " + _i18n.getString("and") + " ";
                    else
                        timeString = " " + elapsedMinutes + " " + _i18n.getString("min") + " "  + _i18n.getString("and") + " ";

                    elapsedSeconds -= 60 * elapsedMinutes;
                }

                if (elapsedSeconds > 1)
                    timeString += elapsedSeconds + " " + _i18n.getString("secs");
                else
                    timeString += elapsedSeconds + " " + _i18n.getString("sec");

            } else {
                timeString += _elapsedTime / 1000.0 + " " + _i18n.getString("secs");
            }


            // The total shown is the row count minus the correction from
            // GenericSearchWorker.getResultTotalCorrection.
            String msg = _i18n.getString("searchTotalFound") + " " +
                (_totalFound-GenericSearchWorker.getResultTotalCorrection()) +
                _i18n.getString("searchElapsedTime") + timeString;

            whereSearchingLabel.setFont(PLAIN);
            whereSearchingLabel.setText(msg);

            repaint();
        }
    }

    // heartbeat timer
    private class DoRequestUpdates extends TimerTask {

        /**
         * Runs on the Timer thread and hands its work to the Swing event thread, where Stop and
         * Close clear the search. It marks active workers as needing an update and refreshes the
         * status line once per worker.
         */
        public void run() {
            // The invokeLater body reads and clears panel state on the event thread, in the same
            // place where Stop and Close change it.
            EventQueue.invokeLater(new Runnable() {
                public void run() {

                    // if all searches have finished/died, we got no update to do

                    boolean cancelThis = true;

                    if (currentSearch != null) {

                        ListIterator workersItr = currentSearch.getWorkers().listIterator();
                        while (workersItr.hasNext()) {
                            GenericSearchWorker worker = (GenericSearchWorker)workersItr.next();
                            // Status 0 or 1 marks a worker as still active; only such workers are
                            // asked to publish an update, and one of them keeps the heartbeat
                            // alive.
                            switch (worker.getStatus()) {
                                // not started or started
                                case 0:
                                case 1:
                                    worker.setUpdateNeeded(true);
                                    cancelThis = false;
                                    break;
                            } // end switch

                            // The status line is refreshed once per worker in the loop, not just
                            // once per tick.
                            updateStatus();

                        } // end worker loop
                    }

                    if (cancelThis) {
                        System.out.println("Canceling Search");
                        stopProgress();
                        // The Runnable has no cancel method, so this call cancels the enclosing
                        // DoRequestUpdates task and stops the heartbeat. The Next button is then
                        // enabled only if some worker has more results to fetch.
                        cancel();
                        setNextButtonStatus();
                        enableSearch();
                        disableStop();
                    }
                }
            });
        }
    }

    public void setNextButtonStatus() {
        boolean enable = false;
        if (currentSearch != null) {
            Iterator i = currentSearch.getWorkers().listIterator();
            while (i.hasNext()) {
                GenericSearchWorker gsw = (GenericSearchWorker)i.next();
                String siteName = gsw.getSiteName();
                // Each worker is asked about its own site name; one worker with more results is
                // enough to enable Next.
                if (gsw.moreResultsToGet(siteName)) {
                    enable = true;
                }
            }
        }

        if (enable) {
            enableNext();
        } else {
            disableNext();
        }
    }

    public void stopProgress() {
        Runnable stopIt = new Runnable() {
            public void run() {
                _progress.setIndeterminate(false);
            }
        };

        // Progress bar changes are posted to the event queue, so any thread may call this.
        EventQueue.invokeLater(stopIt);
    }

    private class MyComboBoxRenderer implements ListCellRenderer {
        JSeparator _separator;
        ListCellRenderer _renderer;

        public MyComboBoxRenderer(ListCellRenderer renderer) {
            _renderer = renderer;
        }

        public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {
            // The separator entry is returned as its own component. Other values go to the combo's
            // original renderer, whose component is cast to JLabel.
            if (value != null && value instanceof JSeparator) {
                return (JSeparator) value;
            } else {
                JLabel c = (JLabel) _renderer.getListCellRendererComponent(
                list,
                value,
                index,
                isSelected,
                cellHasFocus);
                // if it is clearQueries, make the font bold italic.
                if (value != null && value.equals(_i18n.getString("clearQueries"))) {
                // The clear-queries entry is drawn bold italic so it stands apart from stored
                // queries.
                c.setFont(c.getFont().deriveFont(Font.BOLD | Font.ITALIC));
                }
            return c;
            }
        }
    }


    private class MyTableModelListener implements TableModelListener {
        public void tableChanged(TableModelEvent e) {
            TableModel tm = _hitsTable.getModel();

            if (tm instanceof ResultTableModel) {
                // on inserts update the status while searching
                if (e.getType() == TableModelEvent.INSERT) {

                    // Only row inserts on a ResultTableModel count, and only while Stop is
                    // enabled, so totals update live while a search runs.
                    if (_stopButton.isEnabled()) updateStatus();
                }

            }

        }
    }

	/**
	 * @param c The CMap to constrain the search to
	 */	
	public void setCMC(CMapComponent c) {
		// Only new searches copy this map into SearchSpec.cmc; a restart with Next keeps the map
		// it started with.
		_searchCMC = c;
	}

	/**
	 * @return the CMap the search is constrained to
	 */
	public CMapComponent getCMC() {
		return _searchCMC;
	}
}
