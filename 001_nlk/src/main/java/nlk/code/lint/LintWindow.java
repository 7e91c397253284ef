/*
 * Window with three tabs for the results of an export check. The first tab lists ConstructionError
 * entries, and double-clicking one asks RefactorMod to select its node in its map. The second
 * shows the HTML text given to setText. The third sends query text, prefixed with declarations
 * built from the LintPellet model's namespace prefixes, to LintPellet and shows the result.
 * _errVec backs the error list, and addError resets the list's data from it after each add.
 */
package nlk.code.lint;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import core.base.Core;
import core.base.CoreWnd;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;

import nlk.base.GraphicalNode;
import nlk.refactor.RefactorMod;
import nlk.util.CMapComponent;

public class LintWindow extends CoreWnd {
    private JPanel mainPanel;
    private JButton closeButton;
    private JList errorList;
    private JEditorPane editPane;
    private JEditorPane qResPane;
    private JTextArea queryField;
    private JButton goButton;
    /**
     * Lets the anonymous listeners reach the window, since "this" inside them is the listener.
     */
    LintWindow _thisWnd;
    /**
     * Supplies both the model whose prefixes build the query preamble and the query execution
     * itself.
     */
    LintPellet _lp;

    /**
     * Holds only ConstructionError objects: the cell renderer and the double-click handler cast
     * entries to that type, and list row indexes equal vector positions.
     */
    private Vector _errVec;

    public LintWindow(Core core, LintPellet lp) {
        super(core); 
        // Must run first: the following lines use mainPanel, editPane, errorList and both buttons,
        // which it creates.
        $$$setupUI$$$();
        _thisWnd = this;
        _lp = lp;
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add("Center", mainPanel);
        _errVec = new Vector();
        // The consistency text from LintPellet is rendered as HTML, not shown as plain text.
        editPane.setContentType("text/html");
        setSize(600,300);
        errorList.setCellRenderer( new CECellRenderer());
        MouseListener CEMouseListener = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    // locationToIndex maps the click point to a row; the index is then used
                    // directly as a position in _errVec.
                    int index = errorList.locationToIndex(e.getPoint());
                    System.out.println("Double clicked on Item " + index);
                    ConstructionError ce = (ConstructionError)_errVec.elementAt(index);
                    GraphicalNode gn = ce.getGN();
                    CMapComponent cmc = ce.getCMC();
                    // Skips the placeholder entry, whose node and component are both null.
                    if (gn != null && cmc != null) {
                        RefactorMod.getRefactorMod().postSelect(gn,cmc);
                    }
                }
            }
        };
        errorList.addMouseListener(CEMouseListener);

        closeButton.addActionListener(
            new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Hides the window before destroy releases it.
                    _thisWnd.setVisible(false);
                    _thisWnd.destroy();
                }
            }
        );

        goButton.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        System.out.println("You selected to run a query");
                        String preamble = getPreamble();
                        // A null preamble means LintPellet or its model or prefix map is missing,
                        // so no query is run.
                        if (preamble==null) {
                            qResPane.setText("Could not get the preamble for the query.");
                            return;
                        }
                        // The query typed by the user follows the prefix lines, so its prefixed
                        // names resolve against the model's namespaces.
                        String qStr = preamble + queryField.getText();
                        System.out.println("query is "+qStr);
                        String result=_lp.performQuery(qStr);
                        if (result==null) {
                            // For a null result, the typed query is echoed in bold with newlines
                            // turned into HTML breaks, so the user sees which query gave nothing.
                            qResPane.setText("Result of query <br><br>"+
                                              "<b>"+
                                              queryField.getText().replaceAll("\\n","<br>").replaceAll("<", "\\<").replaceAll("http","_http")+
                                              "</b>"+
                                              "<br> was null.");
                        } else {
                            qResPane.setText(result);
                        }
                    }
                }
        );
    }

    /**
     * Builds one "prefix key: <uri>" line per entry in the model's prefix map. For example, a map
     * with the single key rdf gives its own line plus a fallback default line, because no key
     * equals "default"; a map that already has "default" gets no extra line. Line order follows
     * the map's iteration order.
     */
    public String getPreamble() {
        String res = "";
        boolean foundDefault  = false;
        // Null, not an empty string, is the signal the Go button checks for.
        if (_lp== null || _lp.model==null || _lp.model.getNsPrefixMap()==null) {
            return null;
        }
        Map ht = _lp.model.getNsPrefixMap();
        Iterator keyIter = ht.keySet().iterator();
        while (keyIter.hasNext()) {
            String key = (String)keyIter.next();
            String uri = (String) ht.get(key);
            if (key.equals("default")) {
                foundDefault = true;
            }
            String prefixString = "prefix "+key+": <"+uri+">\n";
            System.out.println(prefixString);
            res += prefixString;
        }
        if (!foundDefault) {
            // Ensures queries that use the default: prefix still have a declaration when the model
            // defines none.
            res += "prefix default: <http://localhost/default#>\n";
        }
        return res;
    }

    public void setText(String txt) {
        // Replaces the whole content of the consistency tab.
        editPane.setText(txt);
    }

    public void addError(ConstructionError ce) {
        _errVec.add(ce);
        // Each add passes the whole vector again, so the list always shows every entry in the
        // order added.
        errorList.setListData(_errVec);
    }

    public void remError(String errmsg) {
        _errVec.remove(errmsg);
    }

    public void remError(int i) {
        _errVec.remove(i);
    }

    /**
     * Builds the Swing component tree of the window.
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout(0, 0));
        mainPanel.setMaximumSize(new Dimension(800, 800));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new BorderLayout(0, 0));
        mainPanel.add(panel1, BorderLayout.NORTH);
        final JLabel label1 = new JLabel();
        label1.setFont(new Font("Verdana", Font.BOLD, 12));
        label1.setText("Check ontology for export");
        panel1.add(label1, BorderLayout.WEST);
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridBagLayout());
        panel1.add(panel2, BorderLayout.EAST);
        closeButton = new JButton();
        closeButton.setText("Close");
        GridBagConstraints gbc;
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel2.add(closeButton, gbc);
        final JTabbedPane tabbedPane1 = new JTabbedPane();
        mainPanel.add(tabbedPane1, BorderLayout.CENTER);
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new BorderLayout(0, 0));
        tabbedPane1.addTab("Construction Check", panel3);
        final JScrollPane scrollPane1 = new JScrollPane();
        panel3.add(scrollPane1, BorderLayout.CENTER);
        errorList = new JList();
        // This empty model is replaced as soon as addError calls setListData.
        final DefaultListModel defaultListModel1 = new DefaultListModel();
        errorList.setModel(defaultListModel1);
        scrollPane1.setViewportView(errorList);
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new BorderLayout(0, 0));
        tabbedPane1.addTab("Consistency Check", panel4);
        final JScrollPane scrollPane2 = new JScrollPane();
        scrollPane2.setMaximumSize(new Dimension(32767, 32767));
        scrollPane2.setMinimumSize(new Dimension(400, 200));
        scrollPane2.setPreferredSize(new Dimension(557, 300));
        scrollPane2.setRequestFocusEnabled(false);
        panel4.add(scrollPane2, BorderLayout.WEST);
        editPane = new JEditorPane();
        editPane.setMaximumSize(new Dimension(32767, 32767));
        editPane.setMinimumSize(new Dimension(357, 300));
        editPane.setPreferredSize(new Dimension(457, 250));
        editPane.setText("");
        scrollPane2.setViewportView(editPane);
        final JPanel panel5 = new JPanel();
        // Four columns by eleven rows. The query area spans column 3, rows 1 to 6; Go sits in
        // column 4, row 1; the result pane spans columns 3 and 4, rows 9 to 11.
        panel5.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:399px:grow,fill:d:grow", "center:d:noGrow,top:4dlu:noGrow,top:3dlu:noGrow,top:3dlu:noGrow,center:d:noGrow,top:16dlu:noGrow,center:max(d;4px):noGrow,top:3dlu:noGrow,center:max(d;4px):noGrow,top:3dlu:noGrow,center:d:grow"));
        tabbedPane1.addTab("Query", panel5);
        final JLabel label2 = new JLabel();
        label2.setText("Query");
        CellConstraints cc = new CellConstraints();
        panel5.add(label2, cc.xy(1, 1));
        final JLabel label3 = new JLabel();
        label3.setText("Result");
        panel5.add(label3, cc.xy(1, 9));
        goButton = new JButton();
        goButton.setText("Go");
        panel5.add(goButton, cc.xy(4, 1));
        final JScrollPane scrollPane3 = new JScrollPane();
        panel5.add(scrollPane3, cc.xywh(3, 9, 2, 3, CellConstraints.FILL, CellConstraints.FILL));
        qResPane = new JEditorPane();
        // Query results are set as HTML, so the null-result message's tags render.
        qResPane.setContentType("text/html");
        scrollPane3.setViewportView(qResPane);
        final JScrollPane scrollPane4 = new JScrollPane();
        panel5.add(scrollPane4, cc.xywh(3, 1, 1, 6, CellConstraints.FILL, CellConstraints.FILL));
        queryField = new JTextArea();
        scrollPane4.setViewportView(queryField);
    }

    /**
     * Returns the same panel the constructor places in the content pane's center.
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
    /**
     * One label is reused for every row; each call resets its text, colors, enabled state and font
     * from the list and the row's state.
     */
    class CECellRenderer extends JLabel
            implements ListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList list,Object value,int index,boolean isSelected,boolean cellHasFocus) {
            // Shows only the message text; the node and component stay hidden in the entry.
            String s = ((ConstructionError)value).getError();
            setText(s);
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            }
            else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            setEnabled(list.isEnabled());
            setFont(list.getFont());
            // Without opacity the label would not paint the selection and list background colors
            // set above.
            setOpaque(true);
            return this;
        }
    }
}
