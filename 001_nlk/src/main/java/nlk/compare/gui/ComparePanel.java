/*
 * Builds a Swing side panel for comparing the concept map in focus against a chosen target map.
 * The user picks the target through an open dialog, ticks map and text comparison boxes and sets a
 * word-match percentage. startCompare turns the ticked boxes into integer level lists and hands
 * them, with the target, to CompareMod, while the slider sends its value to CompareMod on its own.
 * setStatistics keeps the CompareStatistic vector and fills a one-column table whose cells are
 * wrapping text areas, each sized to its row. Row order matches vector order, so a selected row
 * maps straight back to its statistic, whose source entities are then selected on the map;
 * saveResults writes the same vector to a text file.
 */
package nlk.compare.gui;

import core.base.Core;
import core.util.CoreOptionPane;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import nlk.base.Entity;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanelButton;
import nlk.compare.CompareMod;
import nlk.compare.CompareStatistic;
import nlk.exception.ItemNotFoundXcp;
import nlk.util.FolderFetcher;
import nlk.util.resourceChoosers.OpenDialog;
import nlk.util.resourceChoosers.ViewEntry;

public class ComparePanel
    extends JPanel
{
    public static final String COMPARE_BUTTON_TYPE = "CompareButtonType";

    /**
     * Null until setParentSidePanelButton is called; hideCompareSidePanel dereferences it without
     * a check.
     */
    private CMapSidePanelButton _parentSidePanelButton = null;

    private Hashtable _panelComponents = new Hashtable(); // Hashtable<Object ID ,Object Value>

    private Vector _componentsRequestingUnread = new Vector();

    private CompareMod _compareMod = null;

    private CMapWnd _cmapWnd = null;

    private I18N _i18n = null;

    /**
     * Shared by every sub-panel, the checkboxes and the table grid color, so the grid lines blend
     * into the panel. Field initializers run before the constructor body, so it is set by the time
     * initComponents reads it.
     */
    private Color _backgroundColor = new Color(225, 231, 237);

    Core _core = null;

    /**
     * The chosen target map, or null when none is chosen. The select button and startCompare set
     * it; it is cleared when the chooser is cancelled or when the target equals the source, and it
     * is reused as the starting location of the next chooser.
     */
    private ResourceInfo _targetCmapResInfo = null;

    // COMPARE OPTIONS PANEL CHECKBOXES //

    JCheckBox cbPropositions;

    /**
     * Read only by startCompare, where each ticked map box adds one fixed level value to the map
     * level list.
     */
    JCheckBox cbConnections;

    JCheckBox cbLinkingPhrases;

    JCheckBox cbConcepts;

    JCheckBox cbExact;

    JCheckBox cbSubstring;

    JCheckBox cbSynonym;

    JCheckBox cbKeyword;

    JCheckBox cbHypernym;

    // SAVE BUTTON //

    JButton btSaveResultsAsText;

    // TARGET CMAP NAME TEXTBOX //

    JTextField tfSelectedTarget;

    // COMPARE RESULTS LIST //

    ResultsTable _jlStats;

    /**
     * Holds the CompareStatistic objects from the latest setStatistics call and stays null before
     * the first one. Its element order equals the table row order, which valueChanged relies on to
     * map a selected row index to a statistic. reset empties the table but leaves this vector in
     * place, so saveResults still sees it.
     */
    private Vector _compareStatistics = null;

    /**
     * Alias of this, used at the end of initComponents to apply the initial WordNet-offline state.
     */
    private ComparePanel thisComparePanel = this;

    /**
     * Only compareMod and cmapWnd are checked for null; core is stored as given and later passed
     * to FolderFetcher when a target is chosen.
     */
    public ComparePanel(Core core, CompareMod compareMod, CMapWnd cmapWnd)
    {
        super();

        this._core = core;

        if ( (compareMod == null))
        {
            throw new NullPointerException("compareMod");
        }
        if ( (cmapWnd == null))
        {
            throw new NullPointerException("cmapWnd");
        }

        this._compareMod = compareMod;
        this._cmapWnd = cmapWnd;

        // Must be created before initComponents, which reads every label, tooltip and message from
        // this bundle.
        this._i18n = new I18N("nlk.compare.encodings.CompareMod");

        initComponents();
    }

    /**
     * Sets the compare statistics from the last cmap-compare.
     */
    public void setStatistics(Vector compareStatistics)
    {
        // The caller's vector is kept by reference, so later changes to it show up in row
        // selection and saving; a null argument fails at size().
        _compareStatistics = compareStatistics;
        Vector statStrs = new Vector();
        for (int i = 0; i < _compareStatistics.size(); i++)
        {
            CompareStatistic cs = (CompareStatistic) _compareStatistics.elementAt(i);
            // Each statistic's text becomes one row, in vector order; ResultsTableModel.setValueAt
            // turns its leading five-space runs into indentation and drops a trailing " *".
            String statText = cs.get_statisticString();
            statStrs.add(statText);
        }

        _jlStats.setListData(statStrs);
        // Enabled even for an empty vector; reset is the only place in this class that disables
        // the button.
        btSaveResultsAsText.setEnabled(true);
    }

    public CMapWnd getComparePanelCMapWnd()
    {
        return this._cmapWnd;
    }

    public CMapSidePanelButton getParentCMapSidePanelButton()
    {
        return this._parentSidePanelButton;
    }

    /**
     * Intended to mark the panel as holding unread information; currently does nothing.
     */
    public void setComparePanelIconAsUnread()
    {
    }

    /**
     * Intended to mark the panel's contents as read; currently does nothing.
     */
    public void setComparePanelIconAsRead()
    {
    }

    /**
     * Sets the CMapSidePanelButton that parents this ComparePanel component.
     *
     * @param parentSidePanelButton The CMapSidePanelButton that parents this ComparePanel component
     */
    public void setParentSidePanelButton(CMapSidePanelButton parentSidePanelButton)
    {
        if ( (parentSidePanelButton == null))
        {
            throw new NullPointerException("parentSidePanelButton");
        }
        this._parentSidePanelButton = parentSidePanelButton;
    }

    // Initialize GUI

    private void initComponents()
    {
        // Vertical BoxLayout stacks the rows; each row gets a minimum width of 280 and mostly a
        // maximum width of 500, which BoxLayout honors when stretching.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBackground(_backgroundColor);
        int minWidth = 280;
        setMinimumSize(new Dimension(minWidth, 330));

        JPanel separator;

        final JPanel pnCompareOptionsVertical = new JPanel();
        pnCompareOptionsVertical.setLayout(new BoxLayout(pnCompareOptionsVertical, BoxLayout.Y_AXIS));
        pnCompareOptionsVertical.setBackground(_backgroundColor);

        // Add an empty space at top of panel //
        separator = new JPanel();
        // A 1x10 empty panel serves as a fixed vertical gap, since BoxLayout keeps it between its
        // minimum and maximum sizes.
        separator.setMaximumSize(new Dimension(1, 10));
        separator.setMinimumSize(new Dimension(1, 10));
        pnCompareOptionsVertical.add(separator);

        // Target CMAP title box //
        tfSelectedTarget = new JTextField(_i18n.getString("noTargetCmap"));
        // Disabled so the name changes only through the chooser or startCompare; it shows the
        // target file name without its extension, or the noTargetCmap text.
        tfSelectedTarget.setEnabled(false);

        tfSelectedTarget.setMaximumSize(new Dimension(500, 20));
        tfSelectedTarget.setMinimumSize(new Dimension(minWidth, 20));

        pnCompareOptionsVertical.add(tfSelectedTarget);

        // SELECT TARGET MAP BUTTON //
        final JPanel pnButtons = new JPanel();
        pnButtons.setMaximumSize(new Dimension(500, 30));
        pnButtons.setMinimumSize(new Dimension(minWidth, 30));
        pnButtons.setLayout(new BorderLayout());
        pnButtons.setBackground(_backgroundColor);

        // pnButtonsEast keeps JPanel's default FlowLayout, which places its two buttons side by
        // side in the order added, select then compare; sitting in the EAST slot of pnButtons
        // pushes them to the right edge.
        JPanel pnButtonsEast = new JPanel();
        pnButtons.setLayout(new BorderLayout());
        pnButtonsEast.setBackground(_backgroundColor);
        pnButtons.add(pnButtonsEast, BorderLayout.EAST);

        JButton btSelectTarget = new JButton(_i18n.getString("selectCmap"));
        btSelectTarget.setBackground(_backgroundColor);
        pnButtonsEast.add(btSelectTarget, BorderLayout.CENTER);

        JButton btStartCompare = new JButton(_i18n.getString("compareCmaps"));
        btStartCompare.setBackground(_backgroundColor);
        pnButtonsEast.add(btStartCompare, BorderLayout.EAST);

        pnCompareOptionsVertical.add(pnButtons);

        // Add an empty space //
        separator = new JPanel();
        separator.setMaximumSize(new Dimension(1, 10));
        separator.setMinimumSize(new Dimension(1, 10));
        pnCompareOptionsVertical.add(separator);

        // CMAP COMPARISON OPTIONS //
        JPanel pnOptionsContainer = new JPanel();
        pnOptionsContainer.setBackground(_backgroundColor);
        Border b = BorderFactory.createTitledBorder(_i18n.getString("cmapOptions"));
        pnOptionsContainer.setBorder(b);
        pnOptionsContainer.setLayout(new BoxLayout(pnOptionsContainer, BoxLayout.X_AXIS));
        // Fixed at 280x185 so the two checkbox columns and the "using" label keep their size when
        // the side panel is resized.
        pnOptionsContainer.setMaximumSize(new Dimension(minWidth, 185));
        pnOptionsContainer.setMinimumSize(new Dimension(minWidth, 185));
        pnCompareOptionsVertical.add(pnOptionsContainer);

        JPanel pnCmapCompare = new JPanel();
        pnCmapCompare.setBackground(_backgroundColor);
        pnCmapCompare.setLayout(new BoxLayout(pnCmapCompare, BoxLayout.Y_AXIS));

        cbPropositions = new JCheckBox(_i18n.getString("propositions"));
        cbPropositions.setBackground(_backgroundColor);
        cbPropositions.setToolTipText(_i18n.getString("propositionsTip"));
        // Defaults tick propositions and concepts but not connections or linking phrases; with
        // these, startCompare sends map levels 10 and 40.
        cbPropositions.setSelected(true);
        pnCmapCompare.add(cbPropositions);

        cbConnections = new JCheckBox(_i18n.getString("connections"));
        cbConnections.setBackground(_backgroundColor);
        cbConnections.setToolTipText(_i18n.getString("connectionsTip"));
        pnCmapCompare.add(cbConnections);

        cbLinkingPhrases = new JCheckBox(_i18n.getString("linkPhrases"));
        cbLinkingPhrases.setBackground(_backgroundColor);
        cbLinkingPhrases.setToolTipText(_i18n.getString("linkPhrasesTip"));
        pnCmapCompare.add(cbLinkingPhrases);

        cbConcepts = new JCheckBox(_i18n.getString("concepts"));
        cbConcepts.setBackground(_backgroundColor);
        cbConcepts.setToolTipText(_i18n.getString("conceptsTip"));
        cbConcepts.setSelected(true);
        pnCmapCompare.add(cbConcepts);

        pnOptionsContainer.add(pnCmapCompare);

        // SPACE for PANEL REALIGNMENT //
        JPanel usingPanel = new JPanel();
        usingPanel.setBackground(_backgroundColor);
        usingPanel.setLayout(new BoxLayout(usingPanel, BoxLayout.Y_AXIS));
        JLabel usingLabel = new JLabel(_i18n.getString("using"));
        usingPanel.add(usingLabel);
        separator = new JPanel();
        separator.setMinimumSize(new Dimension(1, 10));
        separator.setMaximumSize(new Dimension(1, 10));
        usingPanel.add(separator);
        pnOptionsContainer.add(usingPanel);

        JPanel pnTextComparison = new JPanel();
        pnTextComparison.setBackground(_backgroundColor);
        pnTextComparison.setLayout(new BoxLayout(pnTextComparison, BoxLayout.Y_AXIS));

        cbExact = new JCheckBox(_i18n.getString("exact"));
        cbExact.setBackground(_backgroundColor);
        cbExact.setToolTipText(_i18n.getString("exactTip"));
        cbExact.setSelected(true);
        pnTextComparison.add(cbExact);

        cbSubstring = new JCheckBox(_i18n.getString("substring"));
        cbSubstring.setBackground(_backgroundColor);
        cbSubstring.setToolTipText(_i18n.getString("substringTip"));
        cbSubstring.setSelected(true);
        pnTextComparison.add(cbSubstring);

        cbKeyword = new JCheckBox(_i18n.getString("keyword"));
        cbKeyword.setBackground(_backgroundColor);
        cbKeyword.setToolTipText(_i18n.getString("keywordTip"));
        cbKeyword.setSelected(true);
        // Keyword and synonym start ticked but disabled, and hypernym starts unticked and
        // disabled. announceWnServerOffline at the end of this method also swaps their tooltips,
        // and only announceWnServerOnline enables them.
        cbKeyword.setEnabled(false);
        pnTextComparison.add(cbKeyword);

        cbSynonym = new JCheckBox(_i18n.getString("synonym"));
        cbSynonym.setBackground(_backgroundColor);
        cbSynonym.setToolTipText(_i18n.getString("synonymTip"));
        cbSynonym.setSelected(true);
        cbSynonym.setEnabled(false);
        pnTextComparison.add(cbSynonym);

        cbHypernym = new JCheckBox(_i18n.getString("hypernym"));
        cbHypernym.setBackground(_backgroundColor);
        cbHypernym.setToolTipText(_i18n.getString("hypernymTip"));
        cbHypernym.setSelected(false);
        cbHypernym.setEnabled(false);
        pnTextComparison.add(cbHypernym);

        pnOptionsContainer.add(pnTextComparison);

        // WORDMATCH COMPARE BAR //
        JPanel labelPanel = new JPanel(new BorderLayout());
        JLabel wordMatchLabel = new JLabel(_i18n.getString("wordMatch"), JLabel.LEFT);
        labelPanel.setBackground(_backgroundColor);
        labelPanel.setMaximumSize(new Dimension(500, 20));
        labelPanel.setMinimumSize(new Dimension(minWidth, 20));
        labelPanel.add(wordMatchLabel, BorderLayout.WEST);
        pnCompareOptionsVertical.add(labelPanel);

        JPanel sliderPanel = new JPanel();
        sliderPanel.setBackground((_backgroundColor));
        sliderPanel.setMaximumSize(new Dimension(500, 60));
        sliderPanel.setMinimumSize(new Dimension(minWidth, 60));

        // The range is 0 to 100 and starts at 60; snapping to the 5-step minor ticks makes
        // released values multiples of 5. Only changes made after construction reach CompareMod,
        // so the starting 60 is not sent by this code.
        final JSlider wordMatchPctSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 60);

        wordMatchPctSlider.setMinorTickSpacing(5);
        wordMatchPctSlider.setMajorTickSpacing(25);
        wordMatchPctSlider.setSnapToTicks(true);
        wordMatchPctSlider.setBackground(_backgroundColor);
        wordMatchPctSlider.setMaximumSize(new Dimension(500, 60));
        wordMatchPctSlider.setMinimumSize(new Dimension(minWidth, 60));

        //Turn on labels at major tick marks.
        wordMatchPctSlider.setPaintLabels(true);
        wordMatchPctSlider.setPaintTicks(true);
        // Keys are autoboxed to Integer, as JSlider label tables require, with one label per major
        // tick.
        Hashtable sliderlabels = new Hashtable(); // Hashtable<Integer, Object>
        sliderlabels.put(0, new JLabel("0%"));
        sliderlabels.put(25, new JLabel("25%"));
        sliderlabels.put(50, new JLabel("50%"));
        sliderlabels.put(75, new JLabel("75%"));
        sliderlabels.put(100, new JLabel("100%"));
        wordMatchPctSlider.setLabelTable(sliderlabels);
        wordMatchPctSlider.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent e)
            {
                JSlider src = (JSlider) e.getSource();
                // Forwarding only when getValueIsAdjusting is false sends one value per drag:
                // dragging from 60 to 75 calls setWordMatchPct once, with 75, instead of once per
                // step.
                if ( (!src.getValueIsAdjusting()))
                    _compareMod.setWordMatchPct(src.getValue());
            }
        });

        sliderPanel.add(wordMatchPctSlider);
        pnCompareOptionsVertical.add(sliderPanel);

        labelPanel = new JPanel();
        JLabel onlyOnlyNoteLabel = new JLabel(_i18n.getString("onlineOnly"), JLabel.LEFT);
        labelPanel.setBackground(_backgroundColor);
        labelPanel.setMaximumSize(new Dimension(500, 40));
        labelPanel.setMinimumSize(new Dimension(minWidth, 40));
        labelPanel.add(onlyOnlyNoteLabel);
        // A plain 10-point font sets this note apart from the controls.
        onlyOnlyNoteLabel.setFont(onlyOnlyNoteLabel.getFont().deriveFont(Font.PLAIN, 10));
        pnCompareOptionsVertical.add(labelPanel);

        // Add an empty space //
        separator = new JPanel();
        separator.setMaximumSize(new Dimension(1, 10));
        separator.setMinimumSize(new Dimension(1, 10));
        pnCompareOptionsVertical.add(separator);

        // Must be assigned before any ResultsRowJTextArea is built, because that constructor and
        // its getPreferredSize read this table's font and size.
        this._jlStats = new ResultsTable();
        this._jlStats.setBackground(this._backgroundColor);
        this._jlStats.setShowVerticalLines(false);

        JPanel pnResults = new JPanel();
        pnResults.setLayout(new BoxLayout(pnResults, BoxLayout.Y_AXIS));
        pnResults.setBackground(this._backgroundColor);
        pnCompareOptionsVertical.add(pnResults);

        JScrollPane statsScroller = new JScrollPane(this._jlStats);
        // With no horizontal scrolling, long results wrap inside their text areas, and row heights
        // are derived from the table width.
        statsScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        statsScroller.setBackground(this._backgroundColor);
        pnResults.add(statsScroller);

        JPanel labelPanel2 = new JPanel();
        labelPanel2.setLayout(new BorderLayout());
        labelPanel2.setBackground(_backgroundColor);
        labelPanel2.setMaximumSize(new Dimension(500, 20));
        labelPanel2.setMinimumSize(new Dimension(minWidth, 20));

        // 2 is the SwingConstants.LEFT alignment.
        JLabel resultsInstructions = new JLabel(_i18n.getString("selectResults"), 2);
        resultsInstructions.setFont(resultsInstructions.getFont().deriveFont(Font.PLAIN, 10));
        labelPanel2.add(resultsInstructions, BorderLayout.WEST);

        pnCompareOptionsVertical.add(labelPanel2);

        // Add an empty space //
        separator = new JPanel();
        separator.setMaximumSize(new Dimension(1, 10));
        separator.setMinimumSize(new Dimension(1, 10));
        pnCompareOptionsVertical.add(separator);

        // ACTION LISTENERS //

        btStartCompare.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent ae)
            {
                startCompare();
            }
        });

        btSelectTarget.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent ae)
            {
                // The chooser opens at the current target, or at the focused source map's resource
                // when no target is chosen yet.
                ResourceInfo navLocationHint = _targetCmapResInfo;
                if ( (navLocationHint == null))
                {
                    navLocationHint = _cmapWnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
                }
                // A cancelled chooser returns null and so drops any earlier target.
                _targetCmapResInfo = selectTargetCmap(navLocationHint);
                if ( (_targetCmapResInfo != null))
                {
                    // Shows the file name up to its last dot, so "plan.v2.map" appears as
                    // "plan.v2"; a name without a dot makes lastIndexOf return -1 and substring
                    // throw.
                    tfSelectedTarget.setText(_targetCmapResInfo.getFilename().substring(0, _targetCmapResInfo.getFilename().lastIndexOf('.')));
                }
                else
                {
                    tfSelectedTarget.setText(_i18n.getString("noTargetCmap"));
                }
            }
        });

        JPanel exportPanel = new JPanel();
        exportPanel.setBackground(this._backgroundColor);
        exportPanel.setLayout(new BorderLayout());
        exportPanel.setMaximumSize(new Dimension(500, 20));
        exportPanel.setMinimumSize(new Dimension(minWidth, 20));

        JButton btReset = new JButton(_i18n.getString("reset"));
        btReset.setBackground(this._backgroundColor);
        exportPanel.add(btReset, BorderLayout.WEST);

        btReset.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                reset();
            }
        });

        this.btSaveResultsAsText = new JButton(_i18n.getString("saveResults"));
        exportPanel.add(this.btSaveResultsAsText, BorderLayout.EAST);

        this.btSaveResultsAsText.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    // The only IOException saveResults lets through comes from closing the writer
                    // after a failed write; it is printed and the panel is left as it is.
                    saveResults();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        });

        pnCompareOptionsVertical.add(exportPanel);

        add(pnCompareOptionsVertical);

        // Lays out the newly added components before the initial WordNet state is applied.
        validate();

        // Initial state for wordnet server = disabled //
        thisComparePanel.announceWnServerOffline("WordNet disabled");
    }

    /**
     * The selection is cleared first, so valueChanged sees an empty selection and returns before
     * any deselect request. The rows are then emptied, CompareMod is told to reset with this
     * panel, and saving is disabled.
     */
    public void reset()
    {
        this._jlStats.clearSelection();
        this._jlStats.setListData(new Vector());
        this._compareMod.reset(this);
        this.btSaveResultsAsText.setEnabled(false);
    }

    /**
     * Returns without writing when the chooser is cancelled or no statistics were ever set. Each
     * statistic goes on its own line with every run of five spaces removed, so "     a b" is
     * written as "a b".
     */
    public void saveResults()
        throws IOException
    {
        File dir = getSaveDirectory();

        if (dir == null || this._compareStatistics == null)
            return;

        FileWriter fw = null;
        try
        {
            // FileWriter replaces any existing content and uses the platform default charset; the
            // chooser has already confirmed any overwrite.
            fw = new FileWriter(dir);

            Enumeration en = this._compareStatistics.elements();
            while (en.hasMoreElements())
            {
                CompareStatistic cs = (CompareStatistic) en.nextElement();
                fw.write(cs.get_statisticString().replaceAll("     ", ""));
                fw.write("\n");
            }
            fw.close();
        }
        catch (Exception e)
        {
            // Any exception while writing ends here: the writer is closed and the exception is not
            // rethrown, so only a failure of this close reaches the caller.
            if (fw != null)
            {
                fw.close();
            }
        }
    }

    /**
     * The last chosen save file, kept across calls so the next chooser opens in its folder.
     */
    private File lastSaveLoc = null;

    /**
     * Shows a save chooser and returns the chosen file, adding ".txt" when its name has no dot:
     * "results" becomes "results.txt", while "results.csv" is kept. Returns null on cancel.
     */
    public File getSaveDirectory()
    {
        // Pop-up File Chooser Dialog
        SysUtils.HandlePossibleJFileChooserBug();
        JFileChooser dirChoose = new JFileChooser()
        {
            public void approveSelection()
            {
                // Declining the overwrite prompt skips super.approveSelection, so the chooser
                // stays open for another choice.
                int res = JOptionPane.YES_OPTION;
                if (getSelectedFile().exists())
                {
                    // Ask before overwriting an existing file
                    res = CoreOptionPane.showConfirmDialog(this, _i18n.getString("Msg_Overwrite_File"));
                    if (res == JOptionPane.YES_OPTION)
                        super.approveSelection();
                }
                else
                    super.approveSelection();
            }
        };

        dirChoose.setFileFilter(new FileFilter()
        {
            public boolean accept(File f)
            {
                // Folders stay visible for navigation; the ".txt" test is case-sensitive, so
                // "A.TXT" is hidden.
                if (f.isDirectory())
                    return true;
                if ( (f.getName().endsWith(".txt")))
                    return true;
                return false;
            }

            public String getDescription()
            {
                return ".txt";
            }
        });

        if (lastSaveLoc != null)
        {
            dirChoose.setCurrentDirectory(lastSaveLoc.getParentFile());
        }
        // Directories can also be approved; a folder named "out" has no dot and comes back as the
        // sibling file "out.txt".
        dirChoose.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        Dimension ddm = dirChoose.getPreferredSize();
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension dm = tk.getScreenSize();

        // Places the chooser at one third of the screen size minus one third of its preferred
        // size, plus 80 px. A 1920x1080 screen and a 500x330 chooser give 640-166+80 = 554 and
        // 360-110+80 = 330.
        int width = dm.width / 3 - ddm.width / 3 + 80;
        int height = dm.height / 3 - ddm.height / 3 + 80;
        dirChoose.setLocation(width, height);
        dirChoose.setVisible(true);
        dirChoose.setDialogTitle(_i18n.getString("Export_Folder_Window_Title"));
        dirChoose.setName(_i18n.getString("Export_Folder_Window_Title"));
        int returnVal = dirChoose.showSaveDialog(dirChoose.getParent());

        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            lastSaveLoc = dirChoose.getSelectedFile();
        }
        else if (returnVal == JFileChooser.CANCEL_OPTION)
        {
            return null;
        }
        // After approval, the extension check looks at the whole name, so "v1.2" counts as having
        // an extension and stays unchanged.
        if ( (lastSaveLoc.getName().indexOf('.') == -1))
        {
            lastSaveLoc = new File(lastSaveLoc.getAbsolutePath() + ".txt");
        }
        return lastSaveLoc;
    }

    /**
     * A one-column table whose cells are ResultsRowJTextArea objects held in ResultsTableModel.
     * The renderer returns those objects themselves, and the selection drives entity highlighting
     * on the map.
     */
    public class ResultsTable
        extends JTable
    {
        public ResultsTable()
        {
            super(new ComparePanel.ResultsTableModel());

            this.setShowVerticalLines(false);
            this.setShowHorizontalLines(true);
            // Horizontal lines are drawn in the panel background color, so rows look separated by
            // gaps rather than by visible lines.
            this.setGridColor(_backgroundColor);

            Font f = this.getFont();
            this.setFont(f.deriveFont(Font.PLAIN, 11));

            this.tableHeader.setReorderingAllowed(false);
        }

        /**
         * Every column class gets a new ResultsCellRenderer on each lookup, so JTable's default
         * renderers are never used here.
         */
        public TableCellRenderer getDefaultRenderer(Class c)
        {
            return new ComparePanel.ResultsCellRenderer();
        }

        /**
         * Clears the model without firing, then refills rows 0 to n-1 in order; each setValueAt
         * appends because the model starts empty. A single data-changed event is fired at the end,
         * and elements other than String fail the cast.
         */
        public void setListData(Vector datav)
        {
            ResultsTableModel model = (ResultsTableModel) this.getModel();
            model.clear(false);
            Enumeration dataEnum = datav.elements();
            for (int r = 0; dataEnum.hasMoreElements(); )
            {
                String s = (String) dataEnum.nextElement();
                model.setValueAt(s, r++, 0);
            }
            model.fireTableDataChanged();
        }

        /**
         * Overrides JTable's selection listener. After super.valueChanged, adjusting events and an
         * empty selection end early; otherwise all map selections are cleared once, then the
         * source entities of each selected row are requested for selection, one request per row.
         */
        public void valueChanged(javax.swing.event.ListSelectionEvent lse)
        {
            super.valueChanged(lse);

            if (lse.getValueIsAdjusting())
            {
                return;
            }
            if ( (lse.getSource() instanceof DefaultListSelectionModel))
            {
                if ( ( (DefaultListSelectionModel) lse.getSource()).isSelectionEmpty())
                {
                    return;
                }
            }

            if ( (ComparePanel.this._compareMod == null)) return;

            // Deselect any previously selected objects on the CMAP //
            ComparePanel.this._compareMod.postDeselectAllEntities();

            // Highlight any relevant objects on the source CMAP //

            int[] selectedStats = ComparePanel.this._jlStats.getSelectedRows();
            for (int i = 0; i < selectedStats.length; i++)
            {
                // Get the chosen CompareStatistic, then get its source CMAP Entities //
                CompareStatistic compStat = (CompareStatistic) ComparePanel.this._compareStatistics.elementAt(selectedStats[i]);
                // The row index is used directly as the index into _compareStatistics, which holds
                // only while the table rows come from the latest setStatistics.
                Vector srcEntities = compStat.get_srcCmapEntities();

                Vector srcGraphicalEntities = new Vector();
                for (int x = 0; x < srcEntities.size(); x++)
                {
                    Entity e = (Entity) srcEntities.elementAt(x);
                    try
                    {
                        // Each entity is looked up by the id of the focused map's graphical map.
                        // Entities with no representation there throw ItemNotFoundXcp, are printed
                        // and skipped, and the others are still posted.
                        srcGraphicalEntities.add(e.getGraphicalRepRef(ComparePanel.this._cmapWnd.getCMapComponentInFocus().getGraphicalConceptMapRef().
                                                                      getId()));
                    }
                    catch (ItemNotFoundXcp e1)
                    {
                        e1.printStackTrace();
                    }
                }

                // Post request to select the GraphicalRepresentations of the results Statistic's source CMAP Entities //

                ComparePanel.this._compareMod.postSelectVectorOfEntities(srcGraphicalEntities);
            }
        }
    }

    /**
     * Text area used as a table cell value; it wraps on word boundaries and estimates its own
     * height so the renderer can size each row.
     */
    public class ResultsRowJTextArea
        extends JTextArea
    {
        /**
         * Pixel width of the whole text in the current font, measured once on the first
         * getPreferredSize with non-empty text; -1 means not measured yet, and later text or font
         * changes are not measured again.
         */
        double textWidth = -1.0;

        double lastWordWidth = -1.0;

        /**
         * Height of one wrapped line, in pixels, used as the unit of row height.
         */
        static final int _rowHeight = 18;

        /**
         * Width taken off the table width to leave room for the vertical scroll bar.
         */
        static final int _vScrollerWidth = 25;

        public ResultsRowJTextArea()
        {
            this("");
        }

        public ResultsRowJTextArea(String textContent)
        {
            super(textContent);

            this.setLineWrap(true);
            this.setWrapStyleWord(true);
            this.setEnabled(true);
            this.setBackground(Color.WHITE);
            this.setOpaque(true);

            // Reads the outer table's font, so an instance can only be built after _jlStats is
            // assigned.
            Font f = ComparePanel.this._jlStats.getFont();
            this.setFont(f);
        }

        /**
         * Width is the table width minus 25, and height is 18 times the line count. A 305 px table
         * leaves 280, and 700 px of text gives 700/280 = 2.5, rounded up to 3 lines, for a height
         * of 54.
         */
        public Dimension getPreferredSize()
        {
            // getSize returns a new Dimension, so editing it below does not resize the table.
            Dimension cellDim = ComparePanel.this._jlStats.getSize();
            cellDim.width -= _vScrollerWidth;
            cellDim.height = _rowHeight;

            String s = this.getText();

            if ( (this.textWidth < 0) && (s.length() > 0))
            {
                FontMetrics fm = this.getFontMetrics(this.getFont());
                this.textWidth = fm.stringWidth(s);
            }

            double dLines = this.textWidth / cellDim.width;
            long lines = Math.round(Math.ceil(dLines));

            // When the text is empty (textWidth -1) or the table has no width yet (negative cell
            // width), lines comes out at 1 or less and the height stays at 18.
            if (lines > 0)
            {
                cellDim.height = (int) lines * _rowHeight;
            }
            return cellDim;
        }
    }

    /* Shows an open dialog for choosing the target map, starting at the server and project of the given
     * resource. Returns null if the dialog is not confirmed. */

    private ResourceInfo selectTargetCmap(ResourceInfo defaultSelection)
    {
        ViewEntry viewer = new ViewEntry(defaultSelection);

        OpenDialog openDlg = new OpenDialog(new FolderFetcher(this._core, this._compareMod), 3, true, this._cmapWnd);

        // defaultSelection must be non-null; its cached server and project decide where the
        // chooser starts browsing.
        openDlg.getResourceChooser().go(defaultSelection.getCachedServerId(), defaultSelection.getCachedProjectId());

        openDlg.centerOnCoreWnd();

        int result = openDlg.showDlg();

        if (result == 0)
        {
            return null;
        }
        else
        {
            ResourceInfo selectedResInfo = openDlg.getSelectedItem();
            openDlg.getResourceChooser().getCurrentFolder();

            return selectedResInfo;
        }
    }

    // FINDS AND Hilights DUPLICATE/SIMILAR CONTENT, BETWEEN 2 CMAPS

    private void startCompare()
    {
        // Get the source map's resource, and ask for a target map if none is selected yet //

        ResourceInfo srcCmapRes = this._cmapWnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();

        // Without a target, the chooser opens at the source map itself; cancelling prints a
        // message and ends the compare with nothing sent to CompareMod.
        if ( (_targetCmapResInfo == null))
        {
            _targetCmapResInfo = selectTargetCmap(srcCmapRes);
            if ( (_targetCmapResInfo == null))
            {
                // The user selected nothing from the available targets
                System.out.println("Still no target cmap selected for compare.");
                return;
            }
            // Uses the same last-dot trimming as the select button.
            this.tfSelectedTarget.setText(_targetCmapResInfo.getFilename().substring(0, _targetCmapResInfo.getFilename().lastIndexOf('.')));
        }

        // The target map cannot be the same as the source.
        if (_targetCmapResInfo.getId().equals(srcCmapRes.getId()))
        {
            // Comparing a map with itself is refused: a warning is shown, the target is forgotten
            // and the text field is reset, so the next compare asks for a target again.
            CoreOptionPane.showMessage(this._cmapWnd, _i18n.getString("noTargetCmap"),
                                       _i18n.getString("targetSameAsSourceCmap"), JOptionPane.WARNING_MESSAGE);
            this._targetCmapResInfo = null;
            this.tfSelectedTarget.setText(_i18n.getString("noTargetCmap"));
            return;
        }

        // Get the map comparison levels selected //
        Vector mapCompLevels = new Vector();

        // Map levels are added in checkbox order, so the list is ascending; the defaults give [10,
        // 40].
        if (cbPropositions.isSelected())
            mapCompLevels.add(Integer.valueOf(10));
        if (cbConnections.isSelected())
            mapCompLevels.add(Integer.valueOf(20));
        if (cbLinkingPhrases.isSelected())
            mapCompLevels.add(Integer.valueOf(30));
        if (cbConcepts.isSelected())
            mapCompLevels.add(Integer.valueOf(40));

        // Get the text match comparison levels selected //
        Vector textCompLevels = new Vector();
        boolean anyWordnet = false;

        // Text levels always contain 15, and substring is appended last, so this list is ascending
        // too.
        if (cbExact.isSelected())
            textCompLevels.add(Integer.valueOf(10));

        // Level 15 is always included
        textCompLevels.add(Integer.valueOf(15));

        // isSelected is read whether or not the box is enabled, so with the defaults keyword and
        // synonym add 20 and 30 even while the WordNet boxes are disabled; the defaults yield [10,
        // 15, 20, 30, 50].
        if (cbKeyword.isSelected())
        {
            textCompLevels.add(Integer.valueOf(20));
            anyWordnet = true;
        }
        if (cbSynonym.isSelected())
        {
            textCompLevels.add(Integer.valueOf(30));
            anyWordnet = true;
        }
        if (cbHypernym.isSelected())
        {
            textCompLevels.add(Integer.valueOf(40));
            anyWordnet = true;
        }
        if (cbSubstring.isSelected())
        {
            textCompLevels.add(Integer.valueOf(50));
        }

        setComparePanelIconAsRead();

        // Let the compare module run the comparison //
        this._compareMod.compareMaps(_cmapWnd, _targetCmapResInfo, mapCompLevels, textCompLevels);
    }

    /**
     * Needs setParentSidePanelButton to have run first.
     */
    private void hideCompareSidePanel()
    {
        _parentSidePanelButton.collapseParentSidePanel();
    }

    /**
     * Enables the three WordNet boxes and restores their own tooltips, leaving their ticked states
     * as they are; a null description prints as nothing.
     */
    public void announceWnServerOnline(String description)
    {
        System.out.println("ComparePanel: WORDNET SERVER ONLINE " + (description != null ? description : ""));
        this.cbKeyword.setEnabled(true);
        this.cbKeyword.setToolTipText(this._i18n.getString("keywordTip"));
        this.cbSynonym.setEnabled(true);
        this.cbSynonym.setToolTipText(this._i18n.getString("synonymTip"));
        this.cbHypernym.setEnabled(true);
        this.cbHypernym.setToolTipText(this._i18n.getString("hypernymTip"));
    }

    /**
     * Mirror of announceWnServerOnline: disables the boxes and shows optionNotAvailable tooltips,
     * leaving their ticked states unchanged, so startCompare still reads them.
     */
    public void announceWnServerOffline(String description)
    {
        System.out.println("ComparePanel: WORDNET SERVER OFFLINE " + (description != null ? description : ""));

        this.cbKeyword.setEnabled(false);
        this.cbKeyword.setToolTipText(this._i18n.getString("optionNotAvailable"));
        this.cbSynonym.setEnabled(false);
        this.cbSynonym.setToolTipText(this._i18n.getString("optionNotAvailable"));
        this.cbHypernym.setEnabled(false);
        this.cbHypernym.setToolTipText(this._i18n.getString("optionNotAvailable"));
    }

    /**
     * Backs ResultsTable with one ResultsRowJTextArea per row; every accessor here ignores the
     * column index.
     */
    private class ResultsTableModel
        extends AbstractTableModel
    {
        private Vector singleColumnRowData = new Vector();

        public ResultsTableModel()
        {
            super();
        }

        public int getColumnCount()
        {
            return 1;
        }

        public int getRowCount()
        {
            return this.singleColumnRowData.size();
        }

        public String getColumnName(int col)
        {
            return _i18n.getString("results");
        }

        public Object getValueAt(int row, int col)
        {
            // Returns the text area itself, which ResultsCellRenderer casts and returns as the
            // cell component.
            return this.singleColumnRowData.elementAt(row);
        }

        public Class getColumnClass(int c)
        {
            return ResultsRowJTextArea.class;
        }

        public boolean isCellEditable(int row, int col)
        {
            return false;
        }

        /**
         * Turns strings into text areas, starting from a left margin of 2. Ten spaces before "Foo
         * *" give two runs, so the margin is 22 and the text is "Foo". A null value becomes an
         * empty row.
         */
        public void setValueAt(Object value, int row, int col)
        {
            ResultsRowJTextArea ta = null;
            if ( (value == null))
            {
                value = "";
            }
            if ( (value instanceof JTextArea))
            {
                // Any JTextArea passes the instanceof test, but only a ResultsRowJTextArea
                // survives the cast.
                ta = (ResultsRowJTextArea) value;
            }
            else
            {
                String s = (String) value;

                // Each leading run of five spaces becomes extra left indent
                int indentInset = 2;
                while (s.startsWith("     "))
                {
                    indentInset += 10;
                    s = s.substring(5);
                }
                if (s.endsWith(" *"))
                {
                    s = s.substring(0, s.length() - 2);
                }

                ta = new ResultsRowJTextArea(s);
                ta.setMargin(new Insets(2, indentInset, 2, 2));
            }

            // A row at or past the end is appended at the end rather than at that index, so rows
            // must be set in ascending order from 0, as setListData does.
            if (this.singleColumnRowData.size() <= row)
            {
                this.singleColumnRowData.add(ta);

            }
            else
            {
                this.singleColumnRowData.setElementAt(ta, row);
            }
        }

        /**
         * The flag lets setListData clear silently and fire once after refilling.
         */
        public void clear(boolean fireTableDataChanged)
        {
            this.singleColumnRowData.clear();

            if (fireTableDataChanged)
            {
                this.fireTableDataChanged();
            }
        }
    }

    /**
     * Uses the ResultsRowJTextArea cell value itself as the rendering component instead of the
     * label that DefaultTableCellRenderer would return.
     */
    private class ResultsCellRenderer
        extends DefaultTableCellRenderer
    {

        public ResultsCellRenderer()
        {
            super();
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean isFocused, int row, int column)
        {
            ResultsRowJTextArea area = (ResultsRowJTextArea) value;

            // Selected rows take the table's selection colors; other rows go back to white, which
            // also undoes earlier selection coloring on the same area.
            if (isSelected)
            {
                area.setForeground(table.getSelectionForeground());
                area.setBackground(table.getSelectionBackground());
            }
            else
            {
                area.setForeground(table.getForeground());
                area.setBackground(Color.WHITE);
            }

            // The area's real height is used once it has one; before layout it is 0, so the
            // estimate from getPreferredSize sets the row height.
            int h = area.getHeight();

            if (h <= 0)
            {
                h = (int) area.getPreferredSize().height;
            }

            // setRowHeight is called only on a change, since each call relayouts and repaints the
            // table and would otherwise run on every render.
            if (table.getRowHeight(row) != h)
            {
                table.setRowHeight(row, h);
            }
            return area;
        }
    }
}
